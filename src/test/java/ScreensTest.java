import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

/**
 * The startup screens: StartupSequence dispatches -105, which stacks the screens; each -106 pops
 * one and EventSink shows the next, down to the main menu.
 */
public class ScreensTest {

    private static ComponentFactory hub() {
        return GameApp.current().getHud();
    }

    private static Widget2 head() {
        return LinkedQueues.head(hub().state);
    }

    /** Waits (frames run on the game's own thread) until the switcher has shown this screen. */
    private static void waitShown(thesimspool midlet, Widget2 screen) throws InterruptedException {
        for (int i = 0; i < 500; i++) {
            synchronized (midlet) {
                if (hub().commandSink.lastScene == screen) {
                    return;
                }
            }
            Thread.sleep(20);
        }
        assertSame(screen, hub().commandSink.lastScene);
    }

    @Test
    public void startupScreensLeadToTheMainMenu() throws InterruptedException {
        thesimspool midlet = StartTest.startMidlet();
        for (int i = 0; i < 500 && head() == null; i++) {
            Thread.sleep(20);
        }
        Class[] order = {SettingsScene.class, FrameCounter.class, TimedScene.class, ActorScreen.class,
                RoundScreen.class, StartScreen.class};
        synchronized (midlet) {
            // The language screen is stacked only while the locale gave no language and nothing is saved.
            assertEquals(LevelTable.defaultLevel() == 2 && !GameApp.current().getStats().hasSaved,
                    head() instanceof ZoomMenuItem);
            if (head() instanceof ZoomMenuItem) {
                hub().dispatch(-106);
            }
            // Each -106 pops one screen; the switcher keeps only the newest of the screens it has not
            // shown yet, so the main menu is the one shown at the end.
            for (int i = 0; i < order.length; i++) {
                assertEquals(order[i], head().getClass());
                if (i < order.length - 1) {
                    hub().dispatch(-106);
                }
            }
        }
        StartScreen menu = (StartScreen) head();
        waitShown(midlet, menu);

        // The main menu: down moves the selection, fire chooses the entry (its command pushes a screen).
        PoolCanvas canvas = StartTest.canvasOf(midlet);
        int before = menu.itemList.currentIndex;
        canvas.keyPressed(canvas.getKeyCode(Canvas.DOWN));
        canvas.keyReleased(canvas.getKeyCode(Canvas.DOWN));
        assertEquals(before + 1, menu.itemList.currentIndex);
        canvas.keyPressed(canvas.getKeyCode(Canvas.FIRE));
        canvas.keyReleased(canvas.getKeyCode(Canvas.FIRE));
        assertNotSame(menu, head());
    }

    @Test
    public void aChosenLanguageSticks() throws InterruptedException {
        thesimspool midlet = StartTest.startMidlet();
        synchronized (midlet) {
            hub().dispatch(-4);
            ZoomMenuItem languages = (ZoomMenuItem) head();
            // Key -117 picks language 8 and pops the screen; the language is set when it is released.
            assertTrue(languages.isKeyPressed(-117));
            assertNotSame(languages, head());
        }
        for (int i = 0; i < 500 && Settings.getLevel() != 8; i++) {
            Thread.sleep(20);
        }
        assertEquals(8, Settings.getLevel());
        assertTrue(GameApp.current().getStats().hasSaved);
    }
}
