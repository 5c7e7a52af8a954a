/**
 * A layout node that owns children in a singly linked list (first, last and each child's sibling
 * link) and draws them shifted by a scroll offset. Adding, removing and reordering children keep
 * first and last consistent and request repaints. computeOffset walks owner links to find how far
 * the offset must move to show a nested item; scrollIntoView and Scrollbox use it. render
 * translates the graphics by position minus offset and, when clipped, narrows the clip to the
 * visible area before painting the children in list order.
 */
public class Container extends LayoutItem {
    public LayoutItem first;
    public LayoutItem last;
    /**
     * Starts at -1 and is replaced by load from the stream.
     */
    public byte drawOrder = -1;
    public boolean clipped;
    public short offsetX;
    public short offsetY;

    public static Container cast(Object obj) {
        return (Container) obj;
    }

    public final void setOffset(short ox, short oy) {
        this.offsetX = ox;
        this.offsetY = oy;
        super.requestRepaint();
    }

    public final void moveOffset(short dx, short dy) {
        // The short casts wrap on overflow, so very large accumulated offsets roll over.
        this.offsetX = (short) (this.offsetX + dx);
        this.offsetY = (short) (this.offsetY + dy);
        super.requestRepaint();
    }

    public final void scrollIntoView(LayoutItem item, boolean align) {
        short[] p = ShortPair.create();
        computeOffset(p, item, align);
        moveOffset(ShortPair.getX(p), ShortPair.getY(p));
    }

    public final void paintChildren(ClippedSprite graphics) {
        // Children are painted in list order, so later siblings draw over earlier ones.
        for (LayoutItem child = this.first; child != null; child = child.sibling) {
            if (child.visible) {
                child.render(graphics);
            }
        }
    }

    public final void moveAfter(LayoutItem item, LayoutItem previous) {
        // Does nothing when there is at most one child or item would follow itself; previous must
        // be a current child other than item.
        if (this.last != this.first && item != previous) {
            removeChild(item);
            LayoutItem next = previous.sibling;
            if (next == null) {
                // If previous was the tail, item becomes the new tail.
                this.last = item;
            }
            item.sibling = next;
            previous.sibling = item;
        }
    }

    public final LayoutItem getChild(int idx) {
        LayoutItem child = this.first;
        // Walks idx links from the head; an index at or past the child count reaches null.
        for (int i = 0; i < idx; i++) {
            child = child.sibling;
        }
        return child;
    }

    public final void addChild(LayoutItem item) {
        LayoutItem last = this.last;
        // The sibling link is cleared first so the appended item always terminates the list.
        item.sibling = null;
        if (last != null) {
            last.sibling = item;
        } else {
            this.first = item;
        }
        this.last = item;
        item.requestRepaint();
    }

    public final void removeChild(LayoutItem item) {
        LayoutItem next = item.sibling;
        // item must be a child of this container; findPrevious returns null when item is the head.
        LayoutItem prev = findPrevious(item);
        if (next == null) {
            // Removing the tail makes its predecessor the new tail, which is null when the list
            // empties.
            this.last = prev;
        }
        if (prev != null) {
            prev.sibling = next;
        } else {
            this.first = next;
        }
        item.sibling = null;
        item.requestRepaint();
    }

    public final LayoutItem findPrevious(LayoutItem item) {
        LayoutItem child = this.first;
        LayoutItem found = null;
        // Stops at item or at the end of the list, returning the node just before where it
        // stopped.
        while (child != null && item != child) {
            found = child;
            child = child.sibling;
        }
        return found;
    }

    // Stores in p the scroll needed to bring item into view; zero if item is not inside this container.
    public final void computeOffset(short[] p, LayoutItem item, boolean align) {
        int dx = 0;
        int dy = 0;
        int totalX = 0;
        int totalY = 0;
        Container parent;
        // Adds each intermediate parent's position minus its own scroll offset, giving item's
        // coordinates in this container's content space.
        for (parent = item.owner; parent != null && parent != this; parent = parent.owner) {
            totalX += parent.x - parent.offsetX;
            totalY += parent.y - parent.offsetY;
        }
        if (parent == null) {
            ShortPair.setX((short) 0, p);
            ShortPair.setY((short) 0, p);
            return;
        }
        // left and top are item's near edges relative to the visible area; right and bottom are
        // how far its far edges extend past this container's width and height.
        int left = (totalX + item.x) - this.offsetX;
        int top = (totalY + item.y) - this.offsetY;
        int right = (left + item.width) - this.width;
        int bottom = (top + item.height) - this.height;
        boolean wideItem = item.width > this.width;
        boolean tallItem = item.height > this.height;
        // For a wider item, align chooses the right edge, otherwise the left edge.
        if (wideItem) {
            dx = align ? right : left;
        } else {
            // When the item fits, right is at most left, so only one of these branches can apply;
            // for width 100, offsetX 0 and item x 120 width 30, left is 120 and right 50, giving
            // dx 50.
            if (left < 0) {
                dx = left;
            }
            if (right > 0) {
                dx = right;
            }
        }
        // Same rule vertically: align picks the bottom edge for an over-tall item.
        if (tallItem) {
            dy = align ? bottom : top;
        } else {
            if (top < 0) {
                dy = top;
            }
            if (bottom > 0) {
                dy = bottom;
            }
        }
        ShortPair.setX((short) dx, p);
        ShortPair.setY((short) dy, p);
    }

    public final void onHidden(boolean hidden) {
        super.onHidden(hidden);
        // The hidden state is pushed down to every child before this container reports its own
        // change.
        for (LayoutItem child = this.first; child != null; child = child.sibling) {
            child.onHidden(hidden);
        }
        int iA2 = 0;
        if (hidden) {
            iA2 = 1;
        }
        // Event -122 carries 1 when hidden and 0 when shown.
        dispatchEvent(this, -122, iA2);
    }

    public void render(ClippedSprite graphics) {
        // Children are drawn in content coordinates, so the scroll offset is subtracted from the
        // container's position before translating.
        short x = (short) (this.x - this.offsetX);
        short y = (short) (this.y - this.offsetY);
        graphics.translate(x, y);
        if (this.clipped) {
            // Intersect the current clip with the container's visible area; skip painting if empty.
            short cx = graphics.getRelativeX();
            short cy = graphics.getRelativeY();
            short cw = graphics.getWidth();
            short ch = graphics.getHeight();
            // The visible area in translated space spans offsetX to offsetX+width and offsetY to
            // offsetY+height; each side is tightened to the current clip.
            short left = this.offsetX;
            short top = this.offsetY;
            int right = cx + cw;
            int dw = left + this.width;
            int bottom = cy + ch;
            int dh = top + this.height;
            if (cx > left) {
                left = cx;
            }
            if (cy > top) {
                top = cy;
            }
            if (right < dw) {
                dw = right;
            }
            if (bottom < dh) {
                dh = bottom;
            }
            short w = (short) (dw - left);
            short h = (short) (dh - top);
            if (w > 0 && h > 0) {
                graphics.setBounds(left, top, w, h);
                paintChildren(graphics);
                // Restores the caller's clip so siblings drawn after this container are not
                // limited by it.
                graphics.setBounds(cx, cy, cw, ch);
            }
        } else {
            paintChildren(graphics);
        }
        // Undoes the earlier translation; every path through render reaches this line.
        graphics.translate((short) (-x), (short) (-y));
    }

    public void load(SerialReader message) {
        super.load(message);
        // Fields are read in this fixed order after the base fields, so it must match the order in
        // which the stream was written.
        this.offsetX = message.readShort();
        this.offsetY = message.readShort();
        this.clipped = message.readBoolean();
        this.drawOrder = message.readByte();
        for (int iNumItems = message.readShort(); iNumItems > 0; iNumItems--) {
            LayoutItem item = LayoutItem.castFrom(message.readObject((byte) -58, true, false));
            // setOwner is relied on to attach each loaded child to this container.
            item.setOwner(this);
        }
    }
}
