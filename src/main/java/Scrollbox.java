/**
 * A container that scrolls an inner content container over a fixed array of items, with optional
 * forward and back arrow controls. scrollToSelected sets the content offset from the first and
 * last visible items, and updateLayout then refreshes arrow visibility and enabled state using
 * Container.computeOffset. move and scroll step through items one at a time, and handleSecondary
 * maps input events to arrow highlighting and scrolling. With horizontal set, positions are
 * compared on y and height; otherwise on x and width. load reads arrows, content, flags and items,
 * then sets the initial offset.
 */
public class Scrollbox extends Container {
    public ControlRouter backArrow;
    /**
     * Length of the items array; count is how many leading entries are filled and must not exceed
     * it.
     */
    public int capacity;
    public int count;
    public ControlRouter forwardArrow;
    public boolean horizontal = true;
    public LayoutItem[] items;
    public Container content;
    public boolean centered;

    public static Scrollbox cast2(Object obj) {
        return (Scrollbox) obj;
    }

    public final void setItem(int index, LayoutItem item) {
        this.items[index] = item;
    }

    public final LayoutItem getItem(int index) {
        return this.items[index];
    }

    public final void setArrowState(int state) {
        // Both arrows are assumed to be present together, because only forwardArrow is checked for
        // null.
        if (this.forwardArrow != null) {
            boolean z = false;
            if (state != 0) {
                z = true;
            }
            this.forwardArrow.setSelected(z);
            this.backArrow.setSelected(z);
        }
    }

    public final void scrollToSelected() {
        if (this.count > 0) {
            // getFirstVisible and getLastVisible return the first and last visible items inside
            // the content.
            LayoutItem selected = getFirstVisible();
            LayoutItem lastVisible = getLastVisible();
            Container cont = this.content;
            boolean scrollable = false;
            if (this.horizontal) {
                // The items are scrollable when the span from the first item's start to the last
                // item's end exceeds the content's size on the scroll axis.
                if (lastVisible.getBottom() - selected.y > cont.height) {
                    scrollable = true;
                }
            } else if (lastVisible.getRight() - selected.x > cont.width) {
                scrollable = true;
            }
            short x = cont.offsetX;
            short y = cont.offsetY;
            // Center the items when they all fit, otherwise align to the first visible one.
            if (this.centered && !scrollable) {
                if (this.horizontal) {
                    // Centers the items: with content height 100, first y 0 and last bottom 60, y
                    // is -(100+0-60)/2 = -20, so the items are drawn 20 below the top.
                    y = (short) (-((cont.height + selected.y) - lastVisible.getBottom()) / 2);
                } else {
                    x = (short) (-((cont.width + selected.x) - lastVisible.getRight()) / 2);
                }
            } else if (this.horizontal) {
                // Otherwise the first visible item is aligned to the start of the view; the other
                // axis keeps its current offset.
                y = selected.y;
            } else {
                x = selected.x;
            }
            cont.setOffset(x, y);
        }
        // Runs even when there are no items, so arrows are hidden for an empty list.
        updateLayout();
    }

    public final void updateLayout() {
        updateArrowVisibility();
        updateArrowStates();
    }

    public final LayoutItem[] createItems() {
        return new LayoutItem[this.capacity];
    }

    public void updateArrowStates() {
        if (this.forwardArrow != null && this.count > 0) {
            short[] p = ShortPair.create();
            Container cont = this.content;
            // Back is enabled when the first visible item lies above the view (negative y scroll)
            // and forward when the last lies below it; only the y axis is checked here.
            cont.computeOffset(p, getFirstVisible(), false);
            this.backArrow.setEnabled(ShortPair.getY(p) < 0);
            cont.computeOffset(p, getLastVisible(), true);
            this.forwardArrow.setEnabled(ShortPair.getY(p) > 0);
        }
    }

    public final void updateArrowVisibility() {
        if (this.forwardArrow != null) {
            boolean enabled = false;
            if (this.count > 0) {
                short[] p = ShortPair.create();
                Container cont = this.content;
                cont.computeOffset(p, getFirstVisible(), false);
                boolean left = ShortPair.getX(p) == 0;
                boolean top = ShortPair.getY(p) == 0;
                cont.computeOffset(p, getLastVisible(), true);
                boolean right = ShortPair.getX(p) == 0;
                boolean bottom = ShortPair.getY(p) == 0;
                // Arrows are shown when either end item needs any scroll on either axis, that is,
                // when the items do not all fit.
                if (!left || !top || !right || !bottom) {
                    enabled = true;
                }
            }
            this.forwardArrow.setVisible(enabled);
            this.backArrow.setVisible(enabled);
        }
    }

    public void move(int dir, boolean scroll) {
        LayoutItem item = null;
        short[] p = ShortPair.create();
        LayoutItem[] items = this.items;
        // Find the first visible item lying outside the view in the given direction.
        if (dir == 1) {
            int i = 0;
            while (i < this.count) {
                // Going forward, takes the first visible item whose bottom-aligned scroll is
                // positive, meaning it extends below the view.
                this.content.computeOffset(p, items[i], true);
                if (ShortPair.getY(p) <= 0 || !items[i].visible) {
                    i++;
                } else {
                    item = items[i];
                    break;
                }
            }
        } else {
            // Going back, scans from the end for the nearest visible item that starts above the
            // view.
            for (int i2 = this.count - 1; i2 >= 0; i2--) {
                this.content.computeOffset(p, items[i2], false);
                if (ShortPair.getY(p) < 0 && items[i2].visible) {
                    item = items[i2];
                    break;
                }
            }
        }
        if (item != null) {
            // A text block scrolls by a fixed step equal to its font's count() plus kind, in the
            // direction of dir, rather than jumping to the whole block.
            if (item instanceof TextBlock) {
                Slot f = ((TextBlock) item).font;
                this.content.moveOffset((short) 0, (short) (dir * (f.count() + f.kind)));
            } else {
                Container cont = this.content;
                // Forward moves align the item's far edge, so a tall item shows its bottom;
                // backward moves show its top.
                cont.scrollIntoView(item, dir == 1);
            }
            updateArrowStates();
            // Arrows and event -111 with argument 0 are updated only when an item was found to
            // scroll to.
            dispatchEvent(this, -111, 0);
        }
    }

    /**
     * Hook for unhandled direction events; here it handles nothing.
     */
    public boolean handleAction(int iA1, int iA2) {
        return false;
    }

    public final LayoutItem getFirstVisible() {
        LayoutItem[] items = this.items;
        for (int i = 0; i < this.count; i++) {
            if (items[i].visible && this.content.hasAncestor((LayoutItem) items[i].owner)) {
                return items[i];
            }
        }
        // Falls back to the first slot even if that item is hidden; callers check count is
        // positive first.
        return items[0];
    }

    public final LayoutItem getLastVisible() {
        LayoutItem[] items = this.items;
        for (int i = this.count - 1; i >= 0; i--) {
            if (items[i].visible && this.content.hasAncestor((LayoutItem) items[i].owner)) {
                return items[i];
            }
        }
        // With count 0 this would index -1, which is why callers check count first.
        return this.items[this.count - 1];
    }

    public void scroll(int dir) {
        move(dir, true);
    }

    public boolean handleSecondary(LayoutItem item, int event, int iA) {
        if (event == -114) {
            scrollToSelected();
            return true;
        }
        if (event == -128) {
            setArrowState(iA);
            // Event -128 selects both arrows when its argument is nonzero, and is not consumed so
            // other handlers still see it.
            return false;
        }
        if (event == -125) {
            boolean highF = this.forwardArrow != null && this.forwardArrow.hasAncestor(item);
            boolean highB = this.backArrow != null && this.backArrow.hasAncestor(item);
            // Arguments 0 and 2 on either arrow raise event -111 with 1, then processing continues
            // to the base handler.
            if ((iA == 0 || 2 == iA) && (highF || highB)) {
                dispatchEvent(this, -111, 1);
            }
        } else if (event == -121 || event == -120 || event == -119) {
            int dir = 0;
            // Only the keys for the scroll axis map to a direction: 1 and 2 when horizontal is
            // set, 3 and 4 otherwise.
            if (this.horizontal) {
                if (iA == 1) {
                    dir = -1;
                } else if (iA == 2) {
                    dir = 1;
                }
            } else if (iA == 3) {
                dir = -1;
            } else if (iA == 4) {
                dir = 1;
            }
            if (dir != 0) {
                // A directional event on an empty list is consumed without doing anything.
                if (this.count <= 0) {
                    return true;
                }
                if (this.forwardArrow != null) {
                    ControlRouter arrow = dir == 1 ? this.forwardArrow : this.backArrow;
                    boolean state = true;
                    // Event -121 clears the arrow highlight and the other two set it; without
                    // arrows, -121 instead raises event -111 with 1.
                    if (-121 == event) {
                        state = false;
                    }
                    arrow.setHighlighted(state);
                } else if (-121 == event) {
                    dispatchEvent(this, -111, 1);
                }
                // Only event -119 actually scrolls.
                if (event == -119) {
                    scroll(dir);
                }
                return true;
            }
            if (handleAction(event, iA)) {
                return true;
            }
        }
        return super.handleSecondary(item, event, iA);
    }

    public void load(SerialReader reader) {
        super.load(reader);
        this.forwardArrow = ControlRouter.castFrom2(reader.readObject((byte) 16, true, false));
        this.backArrow = ControlRouter.castFrom2(reader.readObject((byte) 16, true, false));
        this.content = Container.cast(reader.readObject((byte) 4, true, false));
        this.horizontal = reader.readBoolean();
        this.centered = reader.readBoolean();
        // count items are read into an array sized by capacity, so capacity must be at least
        // count.
        this.count = reader.readInt();
        this.capacity = reader.readInt();
        this.items = createItems();
        for (int i = 0; i < this.count; i++) {
            LayoutItem item = LayoutItem.castFrom(reader.readObject((byte) -58, true, false));
            this.items[i] = item;
        }
        // The initial offset is set only when SerialReader.isSupported() is true.
        if (SerialReader.isSupported()) {
            scrollToSelected();
        }
    }
}
