/**
 * Runs one SceneNode between depth 0 and limit. Each onResize passes the height to the item. Once
 * the item's depth reaches the end its flags point toward, restart parks it at that end and the
 * owner gets event 1 for this slot. handle is added to state when starting and removed per item
 * when parking.
 */
public final class ActionSequence extends Binding {
    public int count;
    public HandlerContainer handle;
    public int limit;
    public boolean running;
    public boolean repeating;
    public SceneNode[] items = null;

    private void notifyOwner() {
        if (owner != null) {
            owner.dispatchEvent(null, 1, slot);
        }
    }

    public ActionSequence(SceneNode item, int count) {
        this(item, count, false);
    }

    private ActionSequence(SceneNode item, int count, boolean repeating) {
        this.count = 1;
        this.limit = count;
        this.repeating = repeating;
        running = true;
        handle = new HandlerContainer();
        handle.handler = this;
        items = new SceneNode[this.count];
        items[0] = item;
    }

    @Override
    public final void onResize(int width, int height) {
        for (int i2 = 0; i2 < count; i2++) {
            items[i2].onMessage(0, height);
        }

        // A limit of -1 turns the end check off; e.g. with limit 10 and positive flags the end is
        // reached once depth is 10 or more.
        if (-1 != limit && (
                (FixedMath.isNegative(items[0].getFlags()) && items[0].depth <= 0)
                        || (FixedMath.isPositive(items[0].getFlags()) && items[0].depth >= limit))) {
            stopNow();
            // Only a repeating sequence clears running, inside startWith, so only such a sequence
            // starts again from the other end here.
            if (!running) {
                stop();
            }
            notifyOwner();
        }
    }

    public final void stop() {
        startWith(-1);
    }

    @Override
    public final void release() {
        super.release();
        stopNow();
        for (int i = 0; i < count; i++) {
            items[i] = null;
        }
        items = null;
    }

    @Override
    public final void bind(HandlerContainer handler, int slotId) {
        super.bind(handler, slotId);
    }

    public final void restart(int state) {
        if (-1 == state) {
            state = FixedMath.isPositive(items[0].getFlags()) ? limit : 0;
        }

        for (int i = 0; i < count; i++) {
            items[i].depth = state;
            items[i].onMessage(0, 0);
            items[i].resetState();
            handle.removeFromState();
        }
    }

    private void startWith(int state) {
        handle.addToState();

        // This is the opposite end from restart: 0 for positive flags, limit otherwise, and only
        // items still at depth 0 take it.
        if (-1 == state) {
            state = FixedMath.isPositive(items[0].getFlags()) ? 0 : this.limit;
        }

        for (int i = 0; i < count; i++) {
            if (items[i].depth == 0) {
                items[i].depth = state;
            }
            items[i].resume();
            items[i].onMessage(0, 0);
        }

        if (repeating) {
            running = false;
        }
    }

    private void stopNow() {
        restart(-1);
    }
}
