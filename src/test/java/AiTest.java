import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The computer opponent: RouteSearch searches the table of a game against the computer and plays its shot. */
public class AiTest {

    @Test
    public void theComputerChoosesTheEasyPotAndPotsIt() throws InterruptedException {
        thesimspool midlet = RulesTest.start();
        synchronized (midlet) {
            // Its tables (gamelib reader 9), read in as the frame loop reads queued loads.
            BufferSlot tables = GameApp.current().getSound().getSlot(294921);
            for (int i = 0; i < 100 && !tables.isSourceReady(); i++) {
                PacketQueue.drain(GameState2.instance().queue);
            }
            GameState game = RulesTest.newFrame(0);
            PuzzleBoard table = game.stateView;
            for (int i = 1; i < 16; i++) {
                table.getPiece(i).resetToIdle();
            }
            // The cue ball is on its spot (0.5, 1.5). Ball 1 lies straight between it and the corner
            // pocket at (1, 2); ball 9 lies far up the table, off every pocket's line.
            table.getPiece(1).resetTo(49152, 114688);
            table.getPiece(9).resetTo(32768, 39322);
            game.currentPlayer = game.getPlayer(1);
            game.handleKeys(0);

            RouteSearch computer = (RouteSearch) game.currentPlayer;
            computer.attach(tables);
            // A ball was struck in this rack before (FrameStats.active), so the shot comes from the search.
            GameApp.current().getInput().markFinished();
            computer.onReset();
            computer.onTick();
            assertEquals(1, computer.work.status);
            assertEquals(5, computer.work.mode);
            assertTrue(game.active);

            // The shot it set up (aim and force in its MotionState) is played by the game's Solver.
            game.updateCamera();
            Solver solver = game.actorHolder;
            for (int i = 0; i < 1000 && !solver.busy; i++) {
                solver.solve(100);
                solver.scheduler.readCursor = solver.scheduler.fillPos;
            }
            assertTrue(!table.getPiece(1).isHeld());
            assertTrue(table.getPiece(9).isHeld());
        }
    }
}
