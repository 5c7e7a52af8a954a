/**
 * Holds a view's item count, size and offset along with state flags; setOffset records in moved
 * whether the stored offset changed, and the helpers test the item count.
 */
public final class Viewport {

    public int index;
    public boolean changed;
    public boolean moved;
    public boolean scrollable;
    public boolean enabled;
    public boolean focusable;
    public boolean wrapped;
    public int count;
    public int width;
    public int height;
    public short offsetX;
    public short offsetY;

    public Viewport(final int count, final int width) {
        this.enabled = true;
        this.count = count;
        this.width = width;
    }

    public static boolean isDisabled() {
        return false;
    }

    // Stores the position shifted by 4 and records whether it changed
    public final void setOffset(final short x, final short y) {
        // The short casts wrap: an x of -32765 stores 32767.
        final short newX = (short)(x - 4);
        final short newY = (short)(y - 4);
        // Example: setOffset(10, 10) stores 6 and 6 and sets moved; an identical second call
        // leaves moved false and the offset unchanged.
        this.moved = (this.offsetX != newX || this.offsetY != newY);
        if (this.moved) {
            this.offsetX = newX;
            this.offsetY = newY;
        }
    }

    public final boolean isLarge() {
        return this.count > 8;
    }

    public final boolean isNonEmpty() {
        return this.count != 0;
    }

    public final boolean isFocusableActive() {
        return this.focusable && this.isNonEmpty();
    }
}
