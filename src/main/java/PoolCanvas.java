import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/**
 * The screen of the game: it hands size, painting, keys and visibility to the engine. Keys become
 * the engine's slot ids: 1 to 4 up, down, left, right, 5 fire, 7 to 16 the digits 0 to 9, 17 '*',
 * 18 '#', 20 the left soft key, 22 the right soft key and 23 clear (the engine maps 20 to 5, 22
 * and 23 to 6).
 */
public final class PoolCanvas extends Canvas {
    public thesimspool midlet;

    public PoolCanvas(thesimspool midlet) {
        this.midlet = midlet;
        setFullScreenMode(true);
    }

    protected void sizeChanged(int w, int h) {
        if (midlet.started && GameState2.instance().inputHandler != null) {
            synchronized (midlet) {
                GameEngine.getInstance().setPosition(w, h);
            }
        }
    }

    /**
     * The area asked for is marked dirty and every dirty rectangle is drawn by the engine through
     * the ClipGraphics that Renderer holds.
     */
    protected void paint(Graphics g) {
        synchronized (midlet) {
            ClipGraphics clip = (ClipGraphics) Renderer.getInstance();
            if (clip == null) {
                return;
            }
            short x = (short) g.getClipX();
            short y = (short) g.getClipY();
            short w = (short) g.getClipWidth();
            short h = (short) g.getClipHeight();
            clip.graphics = g;
            clip.storeClip(x, y, w, h);
            clip.addRect(x, y, w, h);
            clip.mergeRects();
        }
    }

    protected void keyPressed(int keyCode) {
        key(keyCode, false);
    }

    protected void keyReleased(int keyCode) {
        key(keyCode, true);
    }

    protected void hideNotify() {
        synchronized (midlet) {
            GameEngine.getInstance().pauseGame();
        }
    }

    protected void showNotify() {
        synchronized (midlet) {
            GameEngine.getInstance().resumeGame();
        }
    }

    private void key(int keyCode, boolean release) {
        int slot = slotOf(keyCode);
        synchronized (midlet) {
            GameEngine.getInstance().selectItem(slot, release);
        }
    }

    public final int slotOf(int keyCode) {
        if (keyCode >= KEY_NUM0 && keyCode <= KEY_NUM9) {
            return 7 + keyCode - KEY_NUM0;
        }
        if (keyCode == KEY_STAR) {
            return 17;
        }
        if (keyCode == KEY_POUND) {
            return 18;
        }
        if (keyCode == -6) {
            return 20;
        }
        if (keyCode == -7) {
            return 22;
        }
        if (keyCode == -8) {
            return 23;
        }
        int action = 0;
        try {
            action = getGameAction(keyCode);
        } catch (IllegalArgumentException e) {
        }
        switch (action) {
            case UP:
                return 1;
            case DOWN:
                return 2;
            case LEFT:
                return 3;
            case RIGHT:
                return 4;
            case FIRE:
                return 5;
        }
        return 0;
    }
}
