/**
 * Scrollable list that keeps its items in an array sized by capacity, positions a content node
 * over them and drives a pair of previous/next toggle indicators. readFrom fills the fields in
 * stream order and may call scrollToFocus, which sets the content offset and then calls
 * refreshState. refreshState recomputes indicator visibility (updateBoundary) and enablement
 * (updateEdges) from the scroll offsets of the first and last visible items. handlePost turns
 * directional key events into a direction of -1 or 1, updates the matching indicator and, for
 * event -119, calls scrollBy, which moves the content through moveFocus and re-evaluates the
 * edges. The indicators are meant to be both present or both absent, since most checks test
 * nextIndicator alone before using both.
 */
public class ListView extends SceneNode2 {

    /**
     * Selects the axis used for direction keys, overflow tests and alignment; true means vertical.
     */
    public boolean vertical = true;
    public boolean centered;
    public int count;
    public SceneNode2 content;
    public ToggleItem prevIndicator;
    public ToggleItem nextIndicator;
    /**
     * Slots 0 to count-1 hold the list; the array length is capacity, so count must not exceed it.
     */
    public Widget[] items;

    // Shows both indicators unless the first and last items sit exactly at the content edges
    public final void updateBoundary() {
        if (this.nextIndicator == null) {
            return;
        }

        boolean enable = false;
        if (this.count > 0) {
            // One pair is reused for both offset queries, so the first item's components are saved
            // into booleans before the second call overwrites them.
            final short[] thread = ShortPair.createPair();
            this.content.computeScrollOffset(thread, findFirstFocusable(), false);
            final boolean firstX = ShortPair.getFirst(thread) == 0;
            final boolean firstY = ShortPair.getSecond(thread) == 0;
            this.content.computeScrollOffset(thread, findLastFocusable(), true);
            final boolean lastX = ShortPair.getFirst(thread) == 0;
            // Example: first item at (0,0) and last at (0,0) leave enable false and hide both
            // indicators, while any nonzero component shows them; with count 0 they stay hidden.
            enable = (!firstX || !firstY || !lastX || ShortPair.getSecond(thread) != 0);
        }
        nextIndicator.setVisible(enable);
        prevIndicator.setVisible(enable);
    }

    public void updateEdges() {
        if (nextIndicator == null || count <= 0) {
            return;
        }

        final short[] thread = ShortPair.createPair();

        this.content.computeScrollOffset(thread, findFirstFocusable(), false);
        // Only the second component is checked: prev is enabled while the first item's offset is
        // negative, next while the last item's offset is positive.
        this.prevIndicator.setEnabled(ShortPair.getSecond(thread) < 0);

        this.content.computeScrollOffset(thread, findLastFocusable(), true);
        this.nextIndicator.setEnabled(ShortPair.getSecond(thread) > 0);
    }

    /**
     * Hook for direction events whose key is not a direction; returning true here keeps
     * super.handlePost from seeing the event.
     */
    public boolean handleUnhandled(final int evt, final int index) {
        return false;
    }

    public boolean handlePost(final Widget widget, final int event, final int key) {
        boolean handle = false;
        if (event == -114) {
            scrollToFocus();
            handle = true;
        }
        else if (event == -128) {
            // Event -128 copies key into the indicators' checked state and returns false at once,
            // so super.handlePost is never reached.
            setEnabled(key);
            return false;
        }
        else if (event == -125) {
            final boolean onNext = this.nextIndicator != null && this.nextIndicator.isDescendantOf(widget);
            final boolean onPrev = this.prevIndicator != null && this.prevIndicator.isDescendantOf(widget);
            // Keys 0 and 2 on a widget that contains either indicator fire event -111 with 1;
            // handle stays false, so super still gets the event.
            if ((key == 0 || 2 == key) && (onNext || onPrev)) {
                dispatchEvent(this, -111, 1);
            }
        }
        else if (event == -121 || event == -120 || event == -119) {
            int direction = 0;
            // Vertical lists react to keys 1 and 2, horizontal ones to 3 and 4; any other key
            // leaves direction 0.
            if (this.vertical) {
                if (key == 1) {
                    direction = -1;
                }
                else if (key == 2) {
                    direction = 1;
                }
            }
            else if (key == 3) {
                direction = -1;
            }
            else if (key == 4) {
                direction = 1;
            }
            if (direction != 0) {
                if (this.count > 0) {
                    if (this.nextIndicator != null) {
                        final ToggleItem pressed = (direction == 1) ? this.nextIndicator : this.prevIndicator;
                        // The indicator for the direction is shown pressed for -120 and -119 and
                        // released for -121.
                        pressed.setPressed(-121 != event);
                    }
                    else if (-121 == event) {
                        dispatchEvent(this, -111, 1);
                    }
                    if (event == -119) {
                        scrollBy(direction);
                    }
                }
                // A recognised direction counts as handled even when the list is empty.
                handle = true;
            }
            else {
                handle = handleUnhandled(event, key);
            }
        }
        if (!handle) {
            handle = super.handlePost(widget, event, key);
        }
        return handle;
    }

    public final void refreshState() {
        updateBoundary();
        updateEdges();
    }

    public final Widget findFirstFocusable() {
        for (int i = 0; i < this.count; ++i) {
            // An item qualifies when it is visible and content is a descendant of its container;
            // if none does, items[0] is returned, so callers guard with count > 0.
            if (this.items[i].visible && this.content.isDescendantOf((Widget) this.items[i].container)) {
                return this.items[i];
            }
        }
        return this.items[0];
    }

    public final Widget findLastFocusable() {
        for (int i = this.count - 1; i >= 0; --i) {
            if (this.items[i].visible && this.content.isDescendantOf((Widget) this.items[i].container)) {
                return this.items[i];
            }
        }
        // Falls back to the last slot when no item qualifies.
        return this.items[this.count - 1];
    }

    public void scrollBy(final int direction) {
        moveFocus(direction, true);
    }

    // Finds the first visible item lying beyond the view in the given direction and scrolls to it
    public void moveFocus(final int direction, final boolean snap) {
        // target stays -1 when no visible item lies beyond the view; then nothing moves and no
        // event is sent.
        short target = -1;
        final short[] thread = ShortPair.createPair();
        final Widget[] array = this.items;
        if (direction == 1) {
            // Forward scans from the start for the first visible item whose trailing offset (flag
            // true) has a positive second component.
            for (short index = 0; index < this.count; ++index) {
                this.content.computeScrollOffset(thread, array[index], true);
                if (ShortPair.getSecond(thread) > 0) {
                    if (array[index].visible) {
                        target = index;
                        break;
                    }
                }
            }
        }
        else {
            // Backward scans from the end using the leading offset (flag false), looking for a
            // negative second component.
            for (short index = (short)(this.count - 1); index >= 0; --index) {
                this.content.computeScrollOffset(thread, array[index], false);
                if (ShortPair.getSecond(thread) < 0) {
                    if (array[index].visible) {
                        target = index;
                        break;
                    }
                }
            }
        }
        if (target >= 0) {
            if (array[target] instanceof TextWrapper) {
                final CodecReader font = ((TextWrapper)array[target]).font;
                final SceneNode2 view = this.content;
                // Text items move by one line: direction times the font's available() plus flags,
                // e.g. 12 and 2 give a shift of 14 or -14 on the second axis.
                view.shift((short)0, (short)(direction * (font.available() + font.flags)));
            }
            else {
                final SceneNode2 view = this.content;
                final Widget widget = array[target];
                // Other items are snapped into view, aligned according to whether the move is
                // forward.
                view.snapTo(widget, direction == 1);
            }
            updateEdges();
            // Event -111 with 0 reports the scroll only after the edges are updated.
            dispatchEvent(this, -111, 0);
        }
    }

    public final void scrollToFocus() {
        if (this.count > 0) {
            final Widget first = findFirstFocusable();
            final Widget last = findLastFocusable();
            final SceneNode2 view = this.content;
            boolean overflow;
            if (this.vertical) {
                // True when the span from the first item's leading edge to the last item's
                // trailing edge exceeds the view size on the list's axis.
                overflow = (last.getBottom() - first.top > view.height);
            }
            else {
                overflow = (last.getRight() - first.left > view.width);
            }
            short x = view.offsetX;
            short y = view.offsetY;
            // A centered list that fits is offset by half the free space, e.g. height 100,
            // first.top 0, last bottom 60 gives y = -(100 + 0 - 60) / 2 = -20; otherwise the first
            // item is aligned to the view start. The other axis keeps its current offset.
            if (this.centered && !overflow) {
                if (this.vertical) {
                    y = (short)(-(view.height + first.top - last.getBottom()) / 2);
                }
                else {
                    x = (short)(-(view.width + first.left - last.getRight()) / 2);
                }
            }
            else if (this.vertical) {
                y = first.top;
            }
            else {
                x = first.left;
            }
            view.setOffset(x, y);
        }
        // Runs even for an empty list, which hides the indicators.
        refreshState();
    }

    public final void setEnabled(final int state) {
        if (this.nextIndicator == null) {
            return;
        }
        // Any nonzero state checks both indicators; zero clears them.
        this.nextIndicator.setChecked(0 != state);
        this.prevIndicator.setChecked(0 != state);
    }

    public void readFrom(final StreamReader reader) {
        // Fields are read in a fixed order that must match the stream: indicators, content, the
        // two flags, count, capacity, then count items.
        super.readFrom(reader);
        this.nextIndicator = ToggleItem.castFrom(reader.readObject((byte)20, true, false));
        this.prevIndicator = ToggleItem.castFrom(reader.readObject((byte)20, true, false));
        this.content = SceneNode2.cast3(reader.readObject((byte)4, true, false));
        this.vertical = reader.readBoolean();
        this.centered = reader.readBoolean();
        this.count = reader.readIntValue();
        this.capacity = reader.readIntValue();
        // capacity must be read first, since createSlots sizes the array from that field.
        this.items = createSlots();
        for (int i = 0; i < this.count; ++i) {
            final Widget widget = Widget.cast2(reader.readObject((byte)(-58), true, false));
            this.items[i] = widget;
        }
        // Initial positioning happens only when StreamReader.isSupported() returns true.
        if (StreamReader.isSupported()) {
            this.scrollToFocus();
        }
    }

    public final void setSlot(final int index, final Widget widget) {
        items[index] = widget;
    }

    public final Widget getSlot(final int index) {
        return this.items[index];
    }

    public final Widget[] createSlots() {
        return new Widget[capacity];
    }
    /**
     * Length of the items array; must be set before createSlots is called.
     */
    public int capacity;

    public static ListView castFrom(final Object o) {
        // Plain cast: null passes through and any other type throws ClassCastException.
        return (ListView)o;
    }
}
