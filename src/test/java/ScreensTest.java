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

    /** Waits (frames run on the game's own thread) until the switcher has shown this screen. */
    private static void waitShown(thesimspool midlet, Widget2 screen) throws InterruptedException {
        for (int i = 0; i < 500; i++) {
            synchronized (midlet) {
                if (StartTest.hub().commandSink.lastScene == screen) {
                    return;
                }
            }
            Thread.sleep(20);
        }
        assertSame(screen, StartTest.hub().commandSink.lastScene);
    }

    @Test
    public void startupScreensLeadToTheMainMenu() throws InterruptedException {
        thesimspool midlet = StartTest.startMidlet();
        StartTest.waitStacked();
        Class[] order = {SettingsScene.class, FrameCounter.class, TimedScene.class, ActorScreen.class,
                RoundScreen.class, StartScreen.class};
        synchronized (midlet) {
            // The language screen is stacked only while the locale gave no language and nothing is saved.
            assertEquals(LevelTable.defaultLevel() == 2 && !GameApp.current().getStats().hasSaved,
                    StartTest.head() instanceof ZoomMenuItem);
            if (StartTest.head() instanceof ZoomMenuItem) {
                StartTest.hub().dispatch(-106);
            }
            // Each -106 pops one screen; the switcher keeps only the newest of the screens it has not
            // shown yet, so the main menu is the one shown at the end.
            for (int i = 0; i < order.length; i++) {
                assertEquals(order[i], StartTest.head().getClass());
                if (i < order.length - 1) {
                    StartTest.hub().dispatch(-106);
                }
            }
        }
        StartScreen menu = (StartScreen) StartTest.head();
        waitShown(midlet, menu);

        // The main menu: down moves the selection, fire chooses the entry (its command pushes a screen).
        PoolCanvas canvas = StartTest.canvasOf(midlet);
        int before = menu.itemList.currentIndex;
        canvas.keyPressed(canvas.getKeyCode(Canvas.DOWN));
        canvas.keyReleased(canvas.getKeyCode(Canvas.DOWN));
        assertEquals(before + 1, menu.itemList.currentIndex);
        canvas.keyPressed(canvas.getKeyCode(Canvas.FIRE));
        canvas.keyReleased(canvas.getKeyCode(Canvas.FIRE));
        assertNotSame(menu, StartTest.head());
    }

    @Test
    public void aChosenLanguageSticks() throws InterruptedException {
        thesimspool midlet = StartTest.startMidlet();
        synchronized (midlet) {
            StartTest.hub().dispatch(-4);
            ZoomMenuItem languages = (ZoomMenuItem) StartTest.head();
            // Key -117 picks language 8 and pops the screen; the language is set when it is released.
            assertTrue(languages.isKeyPressed(-117));
            assertNotSame(languages, StartTest.head());
        }
        for (int i = 0; i < 500 && Settings.getLevel() != 8; i++) {
            Thread.sleep(20);
        }
        assertEquals(8, Settings.getLevel());
        assertTrue(GameApp.current().getStats().hasSaved);
    }
}
