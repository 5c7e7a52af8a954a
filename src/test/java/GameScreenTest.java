import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

/**
 * The game screen (-8 PanelController): a shot played with the keys through the controller's own
 * key path (Widget2.dispatchKey -> canUse/isAllowed -> panel.canHandle/handleKeyCode, frames ->
 * onResize -> panel.onKey), and a left game resumed by continue (-112).
 */
public class GameScreenTest {

    /** Panels seen as main panel, in order, while the test polls. */
    private final StringBuilder seen = new StringBuilder();

    private int last = -2;

    /** Starts the MIDlet and waits until the startup sequence is over and its screens are stacked. */
    private static thesimspool start() throws InterruptedException {
        thesimspool midlet = RulesTest.start();
        StartTest.waitStacked();
        return midlet;
    }

    /**
     * Sets the play mode (0 against the computer, 1 two players; table set 0), sends a command and
     * waits until a -8 screen other than old has loaded and runs.
     */
    private static PanelController play(thesimspool midlet, int mode, int command, PanelController old)
            throws InterruptedException {
        synchronized (midlet) {
            GameState.setCurrentPlayer(mode);
            GameState.setCurrentLevel(0);
            StartTest.hub().dispatchGlobal(command);
        }
        for (int i = 0; i < 500; i++) {
            synchronized (midlet) {
                Widget2 head = StartTest.head();
                if (head instanceof PanelController && head != old && head.count == 3) {
                    return (PanelController) head;
                }
            }
            Thread.sleep(20);
        }
        fail("no -8 screen ran after command " + command);
        return null;
    }

    /** Polls (frames run on the game's thread) until the main panel is one of the wanted ones. */
    private int waitPanel(thesimspool midlet, PanelController screen, String wanted) throws InterruptedException {
        for (int i = 0; i < 2000; i++) {
            int panel;
            synchronized (midlet) {
                panel = screen.mainPanel;
            }
            if (panel != last) {
                seen.append(panel).append(' ');
                last = panel;
            }
            if ((" " + wanted + " ").indexOf(" " + panel + " ") >= 0) {
                return panel;
            }
            Thread.sleep(5);
        }
        return last;
    }

    /** Fire (pressed, then released) once the view's panel animations have run out. */
    private static void fire(thesimspool midlet, PanelController screen, PoolCanvas canvas) throws InterruptedException {
        for (int i = 0; i < 400; i++) {
            synchronized (midlet) {
                if (!screen.view.isMainTimerActive() && !screen.view.isTopTimerActive()) {
                    break;
                }
            }
            Thread.sleep(5);
        }
        canvas.keyPressed(canvas.getKeyCode(Canvas.FIRE));
        Thread.sleep(100);
        canvas.keyReleased(canvas.getKeyCode(Canvas.FIRE));
    }

    @Test(timeout = 60000)
    public void aShotIsAimedPoweredAndPlayed() throws InterruptedException {
        thesimspool midlet = start();
        PanelController screen = play(midlet, 1, 23, null);
        PoolCanvas canvas = StartTest.canvasOf(midlet);

        // The intro and the turn panel lead a human player to ball in hand (3) or aiming (5).
        int panel = waitPanel(midlet, screen, "3 5");
        if (panel == 3) {
            fire(midlet, screen, canvas);
            panel = waitPanel(midlet, screen, "5");
        }
        assertEquals(seen.toString(), 5, panel);

        // Fire in the aim panel goes to spin (6) or straight to power (7); fire in spin to power.
        fire(midlet, screen, canvas);
        panel = waitPanel(midlet, screen, "6 7");
        if (panel == 6) {
            fire(midlet, screen, canvas);
            panel = waitPanel(midlet, screen, "7");
        }
        assertEquals(seen.toString(), 7, panel);

        // Fire pressed stops the power meter, its release strikes: the shot panel follows, then
        // the cue strike, the playback and the panel after the shot. Fire in the shot panel
        // scrolls the table view to the cue ball at once, here from 2 px outside its band.
        fire(midlet, screen, canvas);
        if (waitPanel(midlet, screen, "8 9 10 11 1") == 8) {
            synchronized (midlet) {
                ShopPanel view = (ShopPanel) screen.view;
                for (int i = 0; view.activeSlot.offsetY < 60; i++) {
                    view.selectLayer(i);
                }
                view.scrollOffset = (short) (view.activeSlot.offsetY + 4 - 50);
            }
            canvas.keyPressed(canvas.getKeyCode(Canvas.FIRE));
            canvas.keyReleased(canvas.getKeyCode(Canvas.FIRE));
        }
        panel = waitPanel(midlet, screen, "11 1");
        assertTrue(seen.toString(), seen.toString().indexOf("7 8 ") >= 0);
        assertTrue(seen.toString(), seen.toString().indexOf("9 10 ") >= 0);
        synchronized (midlet) {
            assertEquals(screen.mainPanel, GameApp.current().getScores().state.pendingEvent);
        }
    }

    /**
     * A game against the computer is saved when its screen is left (here for the "quit?" screen,
     * -13, that its right soft key opens); back in the main menu, -112 finds it in save buffer 2
     * and resumes it (-101) on the panel where it was left instead of the intro.
     */
    @Test
    public void continueResumesTheGameWhereItWasLeft() throws InterruptedException {
        thesimspool midlet = start();
        PanelController screen = play(midlet, 0, 26, null);
        int panel = waitPanel(midlet, screen, "2 3 5");
        synchronized (midlet) {
            StartTest.hub().dispatch(-13);
        }
        for (int i = 0; i < 500 && screen.count != 0; i++) {
            Thread.sleep(20);
        }
        synchronized (midlet) {
            StartTest.hub().dispatch(-103);
        }
        PanelController resumed = play(midlet, 0, -112, screen);
        synchronized (midlet) {
            assertEquals(panel, resumed.mainPanel);
        }
    }

    /**
     * Against the computer (26 -> -99, mode 0) the player shoots until the turn passes; the
     * computer's panel (2) then searches a shot (RouteSearch.onTick), plays it (8, 9, 10) and the
     * game goes on to the next turn after the panel that follows the shot (11).
     */
    @Test
    public void theComputerPlaysItsTurnWithAComputedShot() throws InterruptedException {
        thesimspool midlet = start();
        PanelController screen = play(midlet, 0, 26, null);
        PoolCanvas canvas = StartTest.canvasOf(midlet);
        int panel = waitPanel(midlet, screen, "2 3 5");
        for (int shot = 0; shot < 4 && panel != 2; shot++) {
            if (panel == 3) {
                fire(midlet, screen, canvas);
                waitPanel(midlet, screen, "5");
            }
            fire(midlet, screen, canvas);
            if (waitPanel(midlet, screen, "6 7") == 6) {
                fire(midlet, screen, canvas);
                waitPanel(midlet, screen, "7");
            }
            fire(midlet, screen, canvas);
            waitPanel(midlet, screen, "11");
            panel = waitPanel(midlet, screen, "2 3 5");
        }
        assertEquals(seen.toString(), 2, panel);
        synchronized (midlet) {
            assertTrue(GameApp.current().getScores().state.currentPlayer instanceof RouteSearch);
        }
        int mark = seen.length();
        for (int i = 0; i < 3 && waitPanel(midlet, screen, "11") != 11; i++) {
            // the playback may take longer than one wait
        }
        assertTrue(seen.toString(), seen.toString().indexOf("2 8 9 10 11 ", mark - 2) >= 0);
        // After the shot the game goes on (the frames still run): a next turn begins.
        assertTrue(seen.toString(), waitPanel(midlet, screen, "1 2 3 4 5") != 11);
    }
}
