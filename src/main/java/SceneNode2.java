/**
 * Container widget that keeps its children as a singly linked list through firstChild, each
 * child's sibling and lastChild, plus a scroll offset. draw moves into content coordinates,
 * optionally clips to its own bounds, and paints the visible children in list order.
 * computeScrollOffset and snapTo scroll a descendant into view. readFrom loads offsets and
 * children from a stream and attaches each child with setContainer. handleEvent type 13 moves
 * bounds between this node and a TransformNode.
 */
public class SceneNode2 extends Widget {
    public short offsetX;
    public short offsetY;
    public boolean clipping;
    public byte zIndex = -1;

    public Widget firstChild;
    public Widget lastChild;

    public static SceneNode2 cast3(Object obj) {
        return (SceneNode2) obj;
    }

    public final void setOffset(short dx, short dy) {
        this.offsetX = dx;
        this.offsetY = dy;
        // setOffset replaces the scroll offset, while shift adds to it. Both repaint.
        super.invalidate();
    }

    public final void shift(short dx, short dy) {
        this.offsetX += dx;
        this.offsetY += dy;
        super.invalidate();
    }

    // Writes into out how far this node has to scroll to bring target into view;
    // when target is larger than this node, vertical picks its far edge instead of its near one.
    public final void computeScrollOffset(short[] out, Widget target, boolean vertical) {
        int scrollX = 0;
        int scrollY = 0;
        int offsetX = 0;
        int offsetY = 0;

        // Each ancestor's position minus its own scroll is summed, giving the target's position in
        // this node's content.
        SceneNode2 ancestor = target.container;
        while (ancestor != null && ancestor != this) {
            scrollX += ancestor.left - ancestor.offsetX;
            scrollY += ancestor.top - ancestor.offsetY;
            ancestor = ancestor.container;
        }

        // A target outside this subtree needs no scrolling.
        if (ancestor == null) {
            ShortPair.setFirst((short)0, out);
            ShortPair.setSecond((short)0, out);
            return;
        }

        offsetX = scrollX + target.left - this.offsetX;
        offsetY = scrollY + target.top - this.offsetY;

        int maxOffX = offsetX + target.width - width;
        int maxOffY = offsetY + target.height - height;

        boolean wider = target.width > width;
        boolean taller = target.height > height;

        int resultX = 0;
        int resultY = 0;

        if (wider) {
            resultX = vertical ? maxOffX : offsetX;
        } else {
            // Example: width 100 with the target at content x 120 and width 30 gives maxOffX 50,
            // so the node scrolls 50. With the target at -20, the result is -20.
            if (offsetX < 0) resultX = offsetX;
            if (maxOffX > 0) resultX = maxOffX;
        }

        if (taller) {
            resultY = vertical ? maxOffY : offsetY;
        } else {
            if (offsetY < 0) resultY = offsetY;
            if (maxOffY > 0) resultY = maxOffY;
        }

        ShortPair.setFirst((short)resultX, out);
        ShortPair.setSecond((short)resultY, out);
    }

    public final void snapTo(Widget target, boolean vertical) {
        short[] scroll = ShortPair.createPair();
        computeScrollOffset(scroll, target, vertical);
        shift(ShortPair.getFirst(scroll), ShortPair.getSecond(scroll));
    }

    public final void appendChild(Widget child) {
        Widget last = lastChild;
        // Clearing sibling makes the appended child end the list.
        child.sibling = null;
        if (last != null) {
            last.sibling = child;
        } else {
            firstChild = child;
        }
        lastChild = child;
        child.invalidate();
    }

    public final void removeChild(Widget child) {
        Widget next = child.sibling;
        Widget prev = findPrevious(child);

        // Removing the tail makes its predecessor the new tail, or null if it was the only child.
        if (next == null) {
            lastChild = prev;
        }

        if (prev != null) {
            prev.sibling = next;
        } else {
            // With no predecessor the child was the head, so the head moves to the next child.
            firstChild = next;
        }

        child.sibling = null;
        child.invalidate();
    }

    public final Widget findPrevious(Widget child) {
        Widget prev = null;
        Widget current = firstChild;
        while (current != null && child != current) {
            prev = current;
            current = current.sibling;
        }
        return prev;
    }

    public final short childCount() {
        short count = 0;
        Widget current = firstChild;
        while (current != null) {
            count++;
            current = current.sibling;
        }
        return count;
    }

    public final Widget childAt(int index) {
        Widget current = firstChild;
        // There is no bounds check: index equal to the count returns null, and a larger index
        // throws NullPointerException.
        for (int i = 0; i < index; i++) {
            current = current.sibling;
        }
        return current;
    }

    public final void moveToEnd(Widget child) {
        // Lists with zero or one child are left as they are.
        if (lastChild != firstChild) {
            removeChild(child);
            appendChild(child);
        }
    }

    public final void insertAfter(Widget child, Widget after) {
        // after must already be in this list. The tail pointer moves if after was the last child.
        if (lastChild != firstChild && child != after) {
            removeChild(child);

            Widget next = after.sibling;
            if (next == null) {
                lastChild = child;
            }

            child.sibling = next;
            after.sibling = child;
        }
    }

    public void draw(ClipRegion clip) {
        // Children are drawn relative to position minus scroll, so growing the offset moves
        // content up and left.
        short renderX = (short)(left - offsetX);
        short renderY = (short)(top - offsetY);

        clip.translate(renderX, renderY);

        if (clipping) {
            short clipX = clip.getLeft();
            short clipY = clip.getTop();
            short clipW = clip.clipWidth;
            short clipH = clip.clipHeight;
            short parentX = offsetX;
            short parentY = offsetY;
            int clipRight = clipX + clipW;
            int parentRight = parentX + width;
            int clipBottom = clipY + clipH;
            int parentBottom = parentY + height;

            // The visible area is the scrolled window, offset up to offset plus size, intersected
            // with the current clip.
            if (clipX > parentX) {
                parentX = clipX;
            }
            if (clipY > parentY) {
                parentY = clipY;
            }
            if (clipRight < parentRight) {
                parentRight = clipRight;
            }
            if (clipBottom < parentBottom) {
                parentBottom = clipBottom;
            }

            short intersectW = (short)(parentRight - parentX);
            short intersectH = (short)(parentBottom - parentY);

            // An empty intersection paints nothing. Otherwise the previous clip is restored after
            // painting.
            if (intersectW > 0 && intersectH > 0) {
                clip.setClip(parentX, parentY, intersectW, intersectH);
                paintChildren(clip);
                clip.setClip(clipX, clipY, clipW, clipH);
            }
        } else {
            paintChildren(clip);
        }

        // Translating back keeps nested draws balanced for the parent.
        clip.translate((short)(-renderX), (short)(-renderY));
    }

    public final void paintChildren(ClipRegion clip) {
        Widget current = firstChild;
        while (current != null) {
            if (current.visible) {
                current.draw(clip);
            }
            current = current.sibling;
        }
    }

    public final void deactivate(boolean deactivating) {
        super.deactivate(deactivating);

        Widget current = firstChild;
        while (current != null) {
            current.deactivate(deactivating);
            current = current.sibling;
        }

        // The subtree is notified after the children, with 1 for deactivating and 0 otherwise.
        dispatchEvent(this, -122, deactivating ? 1 : 0);
    }

    public void readFrom(StreamReader reader) {
        super.readFrom(reader);
        // Read order is offsets, clipping, z index, child count and then the children, and it must
        // match the writer.
        offsetX = reader.readShortValue();
        offsetY = reader.readShortValue();
        clipping = reader.readBoolean();
        zIndex = reader.readSignedByte();

        short childCount = reader.readShortValue();
        for (int i = 0; i < childCount; i++) {
            Object obj = reader.readObject((byte)-58, true, false);
            Widget childRef = Widget.cast2(obj);
            childRef.setContainer(this);
        }
    }

    public final void handleEvent(int type, boolean interacting, TransformNode data) {
        if (interacting) {
            switch (type) {
                case 13:
                    short[] bounds = data.getBoundsVec();
                    short x = Rect.getX(bounds);
                    short y = Rect.getY(bounds);
                    short w = Rect.getWidth(bounds);
                    short h = Rect.getHeight(bounds);

                    // Shifting the offset by the same distance as the move keeps the content
                    // still. For example, left going from 10 to 30 with offset 0 to 20 keeps
                    // renderX at 10.
                    short oldX = this.left;
                    short oldY = this.top;
                    setBounds(x, y, w, h);
                    shift((short)(x - oldX), (short)(y - oldY));
                    return;
                default:
                    break;
            }
        } else {
            switch (type) {
                case 13:
                    // A non-interacting type 13 reports this node's bounds back into data.
                    data.setOffsetAndSize(this.left, this.top, this.width, this.height);
                    break;
                default:
                    super.handleEvent(type, interacting, data);
            }
            return;
        }
        super.handleEvent(type, interacting, data);
    }
}
