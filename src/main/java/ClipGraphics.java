/*
 * Draws through a MIDP Graphics object for the clip region it extends. Region-relative calls shift
 * coordinates by offsetX and offsetY. The Graphics clip is narrowed for each clipped fill or tile,
 * and drawRects and flush reset it to the region's rectangle. The graphics field must be assigned
 * before any drawing call, since every method dereferences it.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ClipGraphics extends ClipRegion {
    public Graphics graphics;

    public ClipGraphics(int[] bounds) {
        super(bounds);
    }

    /**
     * Draws one line between the two offset points. The clip is reset to the whole region first,
     * so a clip narrowed by an earlier fill or tile cannot cut the line.
     */
    public final void drawRects(short x1, short y1, short x2, short y2, short[] color) {
        int startX = x1 + this.offsetX;
        int startY = y1 + this.offsetY;
        int endX = x2 + this.offsetX;
        int endY = y2 + this.offsetY;
        setClipRect((int) this.clipLeft, (int) this.clipTop, (int) this.clipWidth, (int) this.clipHeight);
        this.graphics.setColor(ColorUtil.getR(color), ColorUtil.getG(color), ColorUtil.getB(color));
        this.graphics.drawLine(startX, startY, endX, endY);
    }

    public final void drawSegment(short x, short y, short width, short height, int red, int green, int blue) {
        this.graphics.setColor(red, green, blue);
        fillClipped((short) (x + this.offsetX), (short) (y + this.offsetY), width, height);
    }

    /**
     * Unlike drawSegment, this adds no offset and leaves the clip unchanged, so the rectangle
     * lands at raw coordinates inside whatever clip is current.
     */
    public final void drawSegmentOffset(short x, short y, short width, short height, int red, int green, int blue) {
        Watchdog.tick();
        this.graphics.setColor(red, green, blue);
        this.graphics.fillRect(x, y, width, height);
    }

    /**
     * The clip is set to the destination rectangle first. Without a transform, the whole image is
     * drawn shifted so that (srcX, srcY) lands on (x, y), and the clip trims it to width by
     * height. Anchor 20 is TOP | LEFT. The clip stays narrowed until flush or drawRects resets it.
     */
    public final void drawTile(Sprite sprite, int x, int y, int srcX, int srcY, int width, int height, byte transform) {
        Image image = sprite.getImage();
        setClipRect(x, y, width, height);
        if (transform != 0) {
            this.graphics.drawRegion(image, srcX, srcY, width, height, transform, x, y, 20);
        } else {
            this.graphics.drawImage(image, x - srcX, y - srcY, 20);
        }
    }

    public final void drawAt(Sprite sprite, int x, int y) {
        Image image = sprite.getImage();
        this.graphics.drawImage(image, x, y, 20);
    }

    public final void flush() {
        setClipRect((int) this.clipLeft, (int) this.clipTop, (int) this.clipWidth, (int) this.clipHeight);
    }

    private void setClipRect(int x, int y, int width, int height) {
        this.graphics.setClip(x, y, width, height);
    }

    /**
     * Intersects the rectangle with the region and clips to the result. Example: clipLeft 10 and
     * clipWidth 100 give a right edge of 110, so x 100 with width 30 becomes a fill 10 wide at x
     * 100. A rectangle wholly outside the region gets a zero or negative size and fills nothing.
     */
    private void fillClipped(short x, short y, short width, short height) {
        int clipRight = this.clipLeft + this.clipWidth;
        int right = x + width;
        int clipBottom = this.clipTop + this.clipHeight;
        int bottom = y + height;
        if (this.clipLeft > x) {
            x = this.clipLeft;
        }

        if (this.clipTop > y) {
            y = this.clipTop;
        }

        if (clipRight < right) {
            right = clipRight;
        }

        if (clipBottom < bottom) {
            bottom = clipBottom;
        }

        short clippedWidth = (short) (right - x);
        short clippedHeight = (short) (bottom - y);
        this.setClipRect((int) x, (int) y, (int) clippedWidth, (int) clippedHeight);
        this.graphics.fillRect(x, y, clippedWidth, clippedHeight);
    }
}
