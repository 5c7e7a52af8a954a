/*
 * Draws filled rectangles, lines and image regions onto a MIDP Graphics, shifting by the inherited
 * origin and limiting output with the inherited clip area. The graphics field must be set before
 * any drawing call. fillClippedRect and drawSprite leave the Graphics clip narrowed to what they
 * drew, applyShape and reset restore the full clip area, and drawAt draws under whatever clip is
 * current.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ClippedRenderer extends ClippedSprite {
    public Graphics graphics;

    public final void drawRow(final short x, final short y, final short w, final short h, final int red, final int green, final int blue) {
        graphics.setColor(red, green, blue);
        fillClippedRect((short) (x + originX), (short) (y + originY), w, h);
    }

    public final void drawRowOffset(final short x, final short y, final short w, final short h, final int red, final int green, final int blue) {
        FrameCounter.tick();

        graphics.setColor(red, green, blue);

        // drawn without the origin offset
        graphics.fillRect(x, y, w, h);
    }

    public final void applyShape(final short x0, final short y0, final short x1, final short y1, final short[] rgb) {
        final int x02d = x0 + originX;
        final int y02d = y0 + originY;

        final int x12d = x1 + originX;
        final int y12d = y1 + originY;

        setClipRect(clipLeft, clipTop, clipHeight, clipWidth);
        graphics.setColor(ColorUtils.getRed(rgb), ColorUtils.getGreen(rgb), ColorUtils.getBlue(rgb));
        graphics.drawLine(x02d, y02d, x12d, y12d);
    }

    public final void drawSprite(final ImageAsset sprite, final int screenX, final int screenY, final int regionX, final int regionY, final int regionW, final int regionH, final byte transform) {
        final Image img = sprite.getImage();
        setClipRect(screenX, screenY, regionW, regionH);

        // Without a transform the whole image is drawn shifted so the region lands at the target
        // point, and the clip set above hides the rest; anchor 20 is TOP|LEFT.
        if (transform != Graphics.TRANS_NONE) {
            graphics.drawRegion(img, regionX, regionY, regionW, regionH, transform, screenX, screenY, 20);
        } else {
            graphics.drawImage(img, screenX - regionX, screenY - regionY, 20);
        }
    }

    public final void drawAt(final ImageAsset sprite, final int x, final int y) {
        final Image img = sprite.getImage();
        graphics.drawImage(img, x, y, 20);
    }

    private void setClipRect(final int x1, final int y1, final int w2, final int w3) {
        graphics.setClip(x1, y1, w2, w3);
    }

    public final void reset() {
        setClipRect(clipLeft, clipTop, clipHeight, clipWidth);
    }

    /**
     * Intersects the rectangle with the clip area before filling. Example: clip left 0, top 0,
     * clipHeight 100 and clipWidth 50, with a rect at -10, 5 sized 30 by 60, give x0 0, right 20
     * and bottom 50, so a 20 by 45 fill. A rect wholly outside gets a zero or negative size, and
     * fillRect then draws nothing.
     */
    private void fillClippedRect(short x0, short y0, final short w, final short h) {
        final int clipRight = clipLeft + clipHeight;
        int right = x0 + w;
        final int clipBottom = clipTop + clipWidth;
        int bottom = y0 + h;

        if (clipLeft > x0) {
            x0 = clipLeft;
        }

        if (clipTop > y0) {
            y0 = clipTop;
        }

        if (clipRight < right) {
            right = clipRight;
        }

        if (clipBottom < bottom) {
            bottom = clipBottom;
        }

        final short width = (short) (right - x0);
        final short height = (short) (bottom - y0);
        setClipRect(x0, y0, width, height);
        graphics.fillRect(x0, y0, width, height);
    }

    public ClippedRenderer(final int[] key) {
        super(key);
    }
}
