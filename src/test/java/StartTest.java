import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.FileDescriptor;
import java.io.FileOutputStream;
import java.io.PrintStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/** The start: MicroEmulator (headless) runs the MIDlet, which builds the game and shows its Canvas. */
public class StartTest {

    /**
     * Starts the MIDlet thesimspool in MicroEmulator without a window (memory record stores, the
     * system class loader, the given MicroEmulator options before the MIDlet's name, such as
     * --propertiesjad) and returns it once its Canvas is shown. Other tests may use it.
     */
    public static thesimspool startMidlet(String... options) throws InterruptedException {
        // A MIDlet left running by an earlier test is ended first: its threads would drive the new game.
        if (GameState2.instance() != null && !GameState2.instance().pool.finished) {
            thesimspool.Platform.shutdown();
        }
        System.setProperty("java.awt.headless", "true");
        // ResourceStreamReader finds /gamelib.0 through the class of System.out, which must come
        // from this class path (java.io.PrintStream's own loader sees no application resources).
        System.setOut(new PrintStream(new FileOutputStream(FileDescriptor.out), true) {});
        String[] args = {"--rms", "memory", "--appclassloader", "system"};
        String[] all = new String[args.length + options.length + 1];
        System.arraycopy(args, 0, all, 0, args.length);
        System.arraycopy(options, 0, all, args.length, options.length);
        all[all.length - 1] = "thesimspool";
        Headless.main(all);
        MIDlet midlet = MIDletBridge.getCurrentMIDlet();
        for (int i = 0; i < 100 && Display.getDisplay(midlet).getCurrent() == null; i++) {
            Thread.sleep(50);
        }
        return (thesimspool) midlet;
    }

    /** The game's command hub (ComponentFactory), which switches its screens. */
    public static ComponentFactory hub() {
        return GameApp.current().getHud();
    }

    /** The screen on top of the hub's stack. */
    public static Widget2 head() {
        return LinkedQueues.head(hub().state);
    }

    /** Waits (frames run on the game's own thread) until the startup has stacked its screens. */
    public static void waitStacked() throws InterruptedException {
        for (int i = 0; i < 500 && head() == null; i++) {
            Thread.sleep(20);
        }
    }

    /** The Canvas of a started MIDlet, as the display shows it. */
    public static PoolCanvas canvasOf(thesimspool midlet) {
        return (PoolCanvas) Display.getDisplay(midlet).getCurrent();
    }

    @Test
    public void startBuildsTheGamePaintsItAndTakesKeys() throws InterruptedException {
        thesimspool midlet = startMidlet();
        PoolCanvas canvas = canvasOf(midlet);
        assertNotNull(canvas);
        assertTrue(GameEngine.getInstance() instanceof GameApp);
        assertSame(midlet, GameState2.instance().pool);

        // The engine draws every dirty rectangle through the ClipGraphics that Renderer holds.
        Image image = Image.createImage(canvas.getWidth(), canvas.getHeight());
        Graphics g = image.getGraphics();
        GameEngine.getInstance().invalidate();
        canvas.paint(g);
        ClipGraphics clip = (ClipGraphics) Renderer.getInstance();
        assertSame(g, clip.graphics);
        assertTrue(!clip.hasRects());

        // Key 5 is slot 12 while held; its release ends the hold. The lock keeps frames out meanwhile.
        synchronized (midlet) {
            canvas.keyPressed(Canvas.KEY_NUM5);
            assertEquals(12, GameEngine.getInstance().focusId);
            canvas.keyReleased(Canvas.KEY_NUM5);
            assertEquals(0, GameEngine.getInstance().focusId);
        }
    }

    @Test
    public void aSizeChangedWhileHiddenIsLaidOutOnReturn() throws InterruptedException {
        thesimspool midlet = startMidlet();
        PoolCanvas canvas = canvasOf(midlet);
        int w = canvas.getWidth();
        int h = canvas.getHeight();
        canvas.hideNotify();
        canvas.sizeChanged(h, w);
        canvas.showNotify();
        synchronized (midlet) {
            assertEquals(h, ShortPair.getFirst(GameEngine.getInstance().rect));
            assertEquals(w, ShortPair.getSecond(GameEngine.getInstance().rect));
        }
    }

    @Test
    public void aTypedBlockCodeTogglesItsBlock() throws InterruptedException {
        thesimspool midlet = startMidlet();
        Hud hud = GameApp.current().getBoard();
        GameView view = GameApp.current().getViews()[2];
        // Keys 8 7 8 1 (slots 15 14 15 8) are the code of the SoundTrack block that shows view 2.
        int[] code = {15, 14, 15, 8};
        synchronized (midlet) {
            for (int i = 0; i < 2 * code.length; i++) {
                assertTrue(!hud.consumeKey(code[i % 4], false));
                assertTrue(!hud.consumeKey(code[i % 4], true));
                if (i == 3) {
                    assertTrue(view.visible);
                }
            }
        }
        assertTrue(!view.visible);
    }

    @Test
    public void exitEndsTheMidlet() throws InterruptedException {
        thesimspool midlet = startMidlet();
        GameApp.current().restartGame();
        assertTrue(midlet.finished);
        // MicroEmulator's launcher takes the place of the ended MIDlet.
        assertNotSame(midlet, MIDletBridge.getCurrentMIDlet());
    }
}
