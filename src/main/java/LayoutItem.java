/**
 * Base for UI items arranged in a tree through owner links. Each item keeps its position relative
 * to its owner, plus its size, as shorts. Absolute coordinates come from walking up the owner
 * chain and subtracting each owner's scroll offsets. Geometry setters request a repaint before and
 * after each change, and events bubble from an item up through its owners until one of them
 * handles the event. Visibility callbacks fire only while the item's root is the app.
 */
public abstract class LayoutItem extends Listener {

    public boolean visible;
    public LayoutItem sibling;
    public Container owner;
    public short width;
    public short height;
    public short x;
    public short y;

    public static LayoutItem castFrom(Object o) {
        return (LayoutItem) o;
    }

    public LayoutItem() {
        this.visible = true;
    }

    /**
     * updateVisibility(false) must run before owner changes, because it checks isTopLevel against
     * the old owner chain. For the same reason, true is reported only after the new owner is set
     * and addChild has run.
     */
    public final void setOwner(Container o) {
        Container os = this.owner;

        if (os != null) {
            this.updateVisibility(false);
            os.removeChild(this);
        }

        this.owner = o;

        if (o != null) {
            o.addChild(this);
            this.updateVisibility(true);
        }
    }

    public final void updateVisibility(boolean shown) {
        if (this.isTopLevel()) {
            this.requestRepaint();
            this.onHidden(shown);
        }
    }

    public final void setActive(boolean active) {
        int value = active ? 1 : 0;
        this.dispatchEvent(this, -128, value);
    }

    public LayoutItem self() {
        return this;
    }

    // true when the app's current screen is this item or one of its descendants
    public final boolean containsCurrentScreen() {
        return this.hasAncestor(GameApp.getInstance().currentScreen);
    }

    /**
     * Recurses through the owners. An item at y 10 inside an owner at absolute y 50 scrolled by
     * offsetY 20 gives 10 + 50 - 20 = 40. The sum is narrowed back to short, so large totals wrap.
     */
    public final short getAbsoluteY() {
        short y = this.y;
        Container os = this.owner;

        if (os != null) {
            y += os.getAbsoluteY() - os.offsetY;
        }

        return y;
    }

    public final short getAbsoluteX() {
        short x = this.x;
        Container os = this.owner;

        if (os != null) {
            x += os.getAbsoluteX() - os.offsetX;
        }

        return x;
    }

    /**
     * The edge is inclusive: y 10 with height 5 gives 14, and height 0 gives 9, one above the top.
     */
    public final short getBottom() {
        return (short) (this.y + this.height - 1);
    }

    public final short getRight() {
        return (short) (this.x + this.width - 1);
    }

    public final void removeFromDisplay() {
        GameApp.getInstance().changeScreen(this);
    }

    /**
     * Reads four shorts and then one byte, in this order. Only bit 0 of the byte decides visible.
     */
    public void load(SerialReader reader) {
        this.x = reader.readShort();
        this.y = reader.readShort();
        this.width = reader.readShort();
        this.height = reader.readShort();
        this.visible = (reader.readByte() & 1) != 0;
    }

    /**
     * Repainting both before and after the change marks the old area and the new area dirty.
     */
    public final void setBounds(short x, short y, short width, short height) {
        this.requestRepaint();
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
        this.onPositionChanged();
        this.requestRepaint();
    }

    // true when the root of this item's owner chain is the app itself
    public final boolean isTopLevel() {
        // Walks to the root of the owner chain. A detached item is its own root, so it counts as
        // top level only if it is the app.
        LayoutItem m;

        LayoutItem sim = this;
        do {
            m = sim;
            sim = m.owner;
        } while (sim != null);

        return m == GameApp.getInstance();
    }

    public abstract void render(ClippedSprite sprite);

    /**
     * The direction matters: this is true when this item is o itself or one of o's owners, so o
     * lies inside this item.
     */
    public final boolean hasAncestor(LayoutItem o) {
        for (LayoutItem r = o; r != null; r = r.owner) {
            if (r == this) {
                return true;
            }
        }

        return false;
    }

    /**
     * Counts this item and every owner above it, so a detached item has depth 1.
     */
    public final int depth() {
        int v = 0;
        LayoutItem m = this;

        do {
            ++v;
            m = m.owner;
        } while (m != null);

        return v;
    }

    public final void setVisible(boolean visible) {
        if (this.visible == visible) return;

        this.visible = visible;
        this.onSizeChanged();
        this.requestRepaint();
    }

    public final void setPosition(short x, short y) {
        this.requestRepaint();
        this.x = x;
        this.y = y;
        this.onPositionChanged();
        this.requestRepaint();
    }

    public final void setSize(short width, short height) {
        this.requestRepaint();
        this.width = width;
        this.height = height;
        this.onPositionChanged();
        this.requestRepaint();
    }

    public final void moveTo(LayoutItem other) {
        Container s = this.owner;
        s.moveAfter(this, other);
        this.requestRepaint();
    }

    /**
     * Each item in turn gets handleEvent and then handleSecondary. The walk moves to the owner
     * only if both return false, and it stops after the root. setActive sends event -128 with data
     * 1 or 0 along this path.
     */
    public final void dispatchEvent(LayoutItem m, int event, int data) {
        LayoutItem sim = this;

        while (!sim.handleEvent(m, event, data)) {
            if (sim.handleSecondary(m, event, data)) {
                break;
            }

            sim = sim.owner;
            if (sim == null) {
                break;
            }
        }
    }

    public boolean handleEvent(LayoutItem m, int event, int data) {
        return false;
    }

    public boolean handleSecondary(LayoutItem m, int event, int data) {
        return false;
    }

    public final short[] getAbsoluteArray() {
        return ShortPair.ofValues(this.getAbsoluteX(), this.getAbsoluteY());
    }

    public final short[] getBoundsArray() {
        return RectUtils.createRect(this.x, this.y, this.width, this.height);
    }

    public final short[] getSizeArray() {
        return ShortPair.ofValues(this.width, this.height);
    }

    /**
     * Only hiding does anything here: if this item is the app's current screen, that screen is
     * cleared.
     */
    public void onHidden(boolean shown) {
        if (shown) return;

        GameApp app = GameApp.getInstance();
        if (app.currentScreen != this) return;

        app.clearScreen();
    }

    public final short[] getPositionArray() {
        return ShortPair.ofValues(this.x, this.y);
    }

    public final void setBoundsFromArray(short[] bounds) {
        this.setBounds(RectUtils.getX(bounds), RectUtils.getY(bounds), RectUtils.getWidth(bounds), RectUtils.getHeight(bounds));
    }

    public final void requestRepaint() {
        MusicHolder reg = MusicHolder.getCurrent();
        reg.markDirty(this);
    }

    public void onPositionChanged() {
    }

    public void onSizeChanged() {
    }
}
