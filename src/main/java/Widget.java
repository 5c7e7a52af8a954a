/**
 * Base of a widget tree. Each widget has bounds relative to its container and a visibility flag,
 * and the container link is used to compute absolute coordinates, bubble events upward and test
 * attachment to the engine. Bounds changes invalidate the renderer region both before and after
 * the change, so the old and new areas are both redrawn. Codes 1 to 5 read or write bounds and
 * visibility through a TransformNode, and readFrom loads the same fields from a stream.
 */
public abstract class Widget extends GameComponent {
    public Widget sibling;
    public SceneNode2 container;
    public boolean visible;
    public short left;
    public short width;
    public short height;
    public short top;

    {
        this.visible = true;
    }

    public static Widget cast2(Object obj) {
        return (Widget)obj;
    }

    /**
     * Detaches before attaching: the widget is deactivated and removed from the old container,
     * then appended to the new one and reactivated. Passing null only detaches.
     */
    public final void setContainer(SceneNode2 value) {
        SceneNode2 prior = this.container;
        if (prior != null) {
            this.propagateActive(false);
            prior.removeChild(this);
        }
        this.container = value;
        if (value != null) {
            value.appendChild(this);
            this.propagateActive(true);
        }
    }

    public final void raise() {
        GameEngine.getInstance().switchRoot(this);
    }

    public final void sendVisibility(boolean value) {
        // Sends code -128 up the container chain with priority 1 for visible and 0 for hidden.
        this.dispatchEvent(this, -128, value ? 1 : 0);
    }

    public Widget getSelf() {
        return this;
    }

    public final boolean hasFocus() {
        // Because isDescendantOf walks up from its argument, this is true when this widget is the
        // engine root or one of the root's containers.
        return this.isDescendantOf(GameEngine.getInstance().root);
    }

    /**
     * True when this widget is target itself or one of target's containers, which makes this
     * widget an ancestor of target. A null target gives false.
     */
    public final boolean isDescendantOf(Widget target) {
        Widget current = target;
        while (current != null) {
            if (current == this) {
                return true;
            }
            current = current.container;
        }
        return false;
    }

    /**
     * Counts this widget and every container above it, so a widget with no container has depth 1.
     */
    public final int depth() {
        int count = 0;
        Widget current = this;

        while (true) {
            ++count;
            Widget next = current.container;
            current = next;
            if (next == null) {
                break;
            }
        }
        return count;
    }

    /**
     * Offers the event to this widget and then to each container in turn, trying handleEvent
     * before handlePost at every level. The walk stops at the first call that returns true, or
     * after the topmost widget.
     */
    public final void dispatchEvent(Widget source, int code, int priority) {
        Widget current = this;
        do {
            if (current.handleEvent(source, code, priority)) break;
            if (current.handlePost(source, code, priority)) break;
            current = current.container;
        } while (current != null);
    }

    public boolean handleEvent(Widget sender, int code, int priority) {
        return false;
    }

    public boolean handlePost(Widget sender, int code, int priority) {
        return false;
    }

    public abstract void draw(ClipRegion item);

    /**
     * Invalidating before and after covers both the old and the new rectangle, with
     * onBoundsChanged running in between.
     */
    public final void setBounds(short x, short y, short width, short height) {
        this.invalidate();
        this.left = x;
        this.top = y;
        this.width = width;
        this.height = height;
        this.onBoundsChanged();
        this.invalidate();
    }

    public final void setPosition(short x, short y) {
        this.invalidate();
        this.left = x;
        this.top = y;
        this.onBoundsChanged();
        this.invalidate();
    }

    /**
     * Absolute Y: adds the container's absolute top minus its offsetY, recursively up the chain.
     * The short cast wraps on overflow.
     */
    public final short getTop() {
        SceneNode2 parent = this.container;

        return parent != null ? (short)(this.top + parent.getTop() - parent.offsetY) : this.top;
    }

    public final short getLeft() {
        SceneNode2 parent = this.container;

        return parent != null ? (short)(this.left + parent.getLeft() - parent.offsetX) : this.left;
    }

    /**
     * Inclusive bottom edge in the container's coordinates; for example, top 10 with height 5
     * gives 14.
     */
    public final short getBottom() {
        return (short)(this.top + this.height - 1);
    }

    public final short getRight() {
        return (short)(this.left + this.width - 1);
    }

    public final void setSize(short width, short height) {
        this.invalidate();
        this.width = width;
        this.height = height;
        this.onBoundsChanged();
        this.invalidate();
    }

    public final void setVisible(boolean value) {
        // Returns early when the value is unchanged, so onVisibilityChanged and invalidation run
        // only on a real change.
        if (this.visible == value) {
            return;
        }
        this.visible = value;
        this.onVisibilityChanged();
        this.invalidate();
    }

    public void onVisibilityChanged() {
    }

    public void onBoundsChanged() {
    }

    public void invalidate() {
        ClipRegion renderer = Renderer.getInstance();
        renderer.intersectWith(this);
    }

    /**
     * Inserts child after this widget in this widget's own container, which must be set, making
     * the two siblings rather than parent and child.
     */
    public final void addChild(Widget child) {
        this.container.insertAfter(this, child);
        this.invalidate();
    }

    public final boolean isAttachedToRoot() {
        Widget current = this;
        Widget last = null;

        do {
            last = current;
            current = current.container;
        } while (current != null);
        // True only when the topmost widget in the container chain is the engine instance itself.
        return last == GameEngine.getInstance();
    }

    public void deactivate(boolean flag) {
        // Only the false case does anything: it clears the engine root if this widget is that
        // root.
        if (!flag) {
            GameEngine engine = GameEngine.getInstance();
            if (engine.root == this) {
                engine.clearRoot();
            }
        }
    }

    public void readFrom(StreamReader reader) {
        this.left = reader.readShortValue();
        this.top  = reader.readShortValue();
        this.width  = reader.readShortValue();
        this.height = reader.readShortValue();
        // After the four shorts comes a signed flags byte, whose bit 0 gives visibility.
        int flags = reader.readSignedByte();
        this.visible = (flags & 1) != 0;
    }

    /**
     * With set, codes 1 to 3 take an X and Y pair from target: 1 moves, 2 resizes and 3 resizes
     * around the current centre, while 4 sets full bounds and 5 sets visibility. Without set, the
     * same codes write the current values into target. Other codes go to GameComponent.
     */
    public void handleEvent(int code, boolean set, TransformNode target) {
        if (set) {
            short arg0 = 0;
            short arg1 = 0;
            switch (code) {
                case 1:
                case 2:
                case 3:
                    arg0 = target.getX();
                    arg1 = target.getY();
            }

            switch (code) {
                case 1: {
                    this.setPosition(arg0,arg1);
                    return;
                }
                case 2: {
                    this.setSize(arg0,arg1);
                    return;
                }
                case 3: {
                    // Keeps the centre: with left 0, width 100 and a new width of 40, the new left
                    // is 0 + 50 - 20 = 30.
                    this.setBounds((short)(this.left + (this.width >> 1) - (arg0 >> 1)),
                                   (short)(this.top + (this.height >> 1) - (arg1 >> 1)),
                                   arg0,arg1);
                    return;
                }
                case 4: {
                    short[] bounds = target.getBoundsVec();
                    this.setBounds(Rect.getX(bounds),
                                   Rect.getY(bounds),
                                   Rect.getWidth(bounds),
                                   Rect.getHeight(bounds));
                    return;
                }
                case 5: {
                    this.setVisible(target.isXOdd());
                    return;
                }
                default: {
                    super.handleEvent(code, set, target);
                    return;
                }
            }
        }

        switch (code) {
            case 1: {
                target.setOffset(this.left, this.top);
                return;
            }
            case 2:
            // Codes 2 and 3 both report the size.
            case 3: {
                target.setOffset(this.width, this.height);
                return;
            }
            case 4: {
                target.setOffsetAndSize(this.left, this.top, this.width, this.height);
                return;
            }
            case 5: {
                target.setFlip(this.visible);
                return;
            }
            default: {
                super.handleEvent(code, set, target);
                return;
            }
        }
    }

    public final void propagateActive(boolean flag) {
        // Only acts while the container chain reaches the engine, so detached subtrees are neither
        // invalidated nor deactivated.
        if (this.isAttachedToRoot()) {
            this.invalidate();
            this.deactivate(flag);
        }
    }

    public final short[] getSize() {
        return ShortPair.newPair(this.width, this.height);
    }

    public final short[] getOrigin() {
        return ShortPair.newPair(this.left, this.top);
    }

    public final short[] getAbsoluteOrigin() {
        return ShortPair.newPair(this.getLeft(), this.getTop());
    }

    public final void setRect(short[] value) {
        this.setBounds(Rect.getX(value), Rect.getY(value), Rect.getWidth(value), Rect.getHeight(value));
    }

    public final short[] getRect() {
        return Rect.makeRect(this.left, this.top, this.width, this.height);
    }
}
