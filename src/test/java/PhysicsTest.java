import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Ball physics: a shot simulated by the game's Solver on the game's table (PuzzleBoard). */
public class PhysicsTest {

    /** A table with the cue ball alone on its spot, (0.5, 1.5), and the Solver that moves it. */
    private static GameState table() throws InterruptedException {
        StartTest.startMidlet();
        GameState game = new GameState();
        game.stateView = new PuzzleBoard(game);
        game.spriteSet = new TurnState(game);
        game.actorHolder = new Solver(game);
        game.currentPlayer = new ScoreTracker(0);
        game.stateView.setLevel(3);
        game.actorHolder.reset();
        return game;
    }

    /** Plays the shot and solves until every ball rests, consuming the frames as a screen would. */
    private static void shoot(GameState game, int velX, int velZ) {
        Solver solver = game.actorHolder;
        solver.setEdge(velX, 0, velZ, 0, 0, 0);
        for (int i = 0; i < 1000 && !solver.busy; i++) {
            solver.solve(100);
            solver.scheduler.readCursor = solver.scheduler.fillPos;
        }
        assertTrue(solver.busy);
    }

    @Test
    public void aBallShotIntoTheCornerFallsIntoThePocket() throws InterruptedException {
        GameState game = table();
        Actor ball = game.stateView.getPiece(0);
        // 2 units a second towards the corner pocket at (1, 2)
        shoot(game, 92682, 92682);
        assertTrue(ball.sizeY < 0);
        assertTrue(!ball.isHeld());
    }

    @Test
    public void aBallBouncesOffTheCushion() throws InterruptedException {
        GameState game = table();
        Actor ball = game.stateView.getPiece(0);
        // 2 units a second straight at the side cushion x = 1
        shoot(game, 131072, 0);
        assertEquals(1, ball.state);
        assertTrue(ball.offsetX < 65536 - Actor.getFlagMask());
        assertTrue(ball.offsetX < 65536 / 2 + 65536 / 4);
        assertEquals(65536 * 3 / 2, ball.offsetY);
    }

    @Test
    public void aBallRollingAlongTheSideCushionFallsIntoTheCornerPocket() throws InterruptedException {
        GameState game = table();
        Actor ball = game.stateView.getPiece(0);
        ball.resetTo(3000, 65536 * 3 / 2);
        // 2 units a second straight along the cushion x = 0, towards the corner pocket at (0, 2)
        shoot(game, 0, 131072);
        assertTrue(!ball.isHeld());
    }
}
