import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The rules: the game's GameState and TurnState judge a shot of an 8-ball frame between two players. */
public class RulesTest {

    /**
     * Starts the MIDlet and waits for its startup sequence to end. Callers hold the MIDlet's lock
     * (the game's frame loop) while they use the game.
     */
    static thesimspool start() throws InterruptedException {
        thesimspool midlet = StartTest.startMidlet();
        for (int i = 0; i < 500 && GameApp.current().state2.startupSequence != null; i++) {
            Thread.sleep(20);
        }
        return midlet;
    }

    /** A frame set up as the game starts one (GameController.tickState), past its break shot. */
    static GameState newFrame(int mode) {
        GameState.setCurrentPlayer(mode);
        GameState.setCurrentLevel(0);
        GameController controller = GameApp.current().getScores();
        controller.tickState();
        GameState game = controller.state;
        game.spriteSet.phase = 3;
        game.handleKeys(0);
        return game;
    }

    /** Plays the shot out and judges it, as the game does before it saves a shot in flight. */
    private static void judge(GameState game) {
        game.pendingEvent = 8;
        game.writeState(new SaveBuffer(8192));
    }

    @Test
    public void theCueBallInAPocketIsAFoulAndGivesTheOtherPlayerBallInHand() throws InterruptedException {
        synchronized (start()) {
            GameState game = newFrame(1);
            ScoreTracker shooter = game.currentPlayer;
            // From its spot (0.5, 1.5) the cue ball runs into the corner pocket at (1, 2), touching nothing.
            game.actorHolder.setEdge(92682, 0, 92682, 0, 0, 0);
            judge(game);
            assertTrue(!game.stateView.getPiece(0).isHeld());
            assertTrue((game.spriteSet.flags & 16) != 0);
            assertFalse(game.finished);

            // The next turn starts as ReadyState starts it: the cue ball comes back for the other player.
            game.handleKeys(game.spriteSet.bits);
            assertTrue(game.stateView.getPiece(0).isHeld());
            assertSame(game.getPlayer(1), game.currentPlayer);
            assertTrue(shooter != game.currentPlayer);
            assertEquals(1, game.spriteSet.phase);
        }
    }

    @Test
    public void pottingTheEightAfterTheOwnGroupWinsTheFrame() throws InterruptedException {
        synchronized (start()) {
            GameState game = newFrame(1);
            game.currentPlayer.selectedIndex = 0;
            PuzzleBoard table = game.stateView;
            for (int i = 1; i <= 7; i++) {
                table.getPiece(i).resetToIdle();
            }
            game.handleKeys(0);
            // The cue ball meets the 8 first and the 8 drops, as the Solver reports them.
            game.recordMove(table.getPiece(0), table.getPiece(8), false, 65536);
            table.getPiece(8).reset();
            game.recordAction(table.getPiece(8), 131072);
            judge(game);
            assertTrue(game.finished);
            assertTrue((game.spriteSet.flags & 256) != 0);
            assertTrue(game.flags.has(4096));
            assertFalse(game.isActive());
        }
    }
}
