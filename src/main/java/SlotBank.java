/**
 * Holds up to seven scene nodes, each with a count, filled from a StreamReader's values, and moves
 * each node's depth between 0 and its count. load fetches a buffer slot from the sound system.
 * isReady must hold before prepare reads slot 5 from that slot. readSlots fills slots 0 and 1 from
 * another reader. setSlotMode starts a node, and isSlotDone reports when it has reached its end.
 */
public final class SlotBank {
    public SceneNode[] slots = new SceneNode[7];
    public int[] slotCounts = new int[7];
    public StreamReader reader;
    public BufferSlot cache;

    public SlotBank() {
        for (int i = 0; i < this.slots.length; i++) {
            this.slots[i] = null;
        }

        for (int i = 0; i < this.slotCounts.length; i++) {
            this.slotCounts[i] = 0;
        }

    }

    public final void load() {
        this.cache = GameApp.current().getSound().getSlot(1179684);
    }

    public final boolean isReady() {
        return this.cache != null && this.cache.isSourceReady();
    }

    /**
     * Dereferences cache.source, so call this only after isReady returns true.
     */
    public final void prepare() {
        this.reader = this.cache.source;
        this.readSlotRange(this.reader, 5, 6);
    }

    public final void readSlots(StreamReader source) {
        this.readSlotRange(source, 0, 2);
    }

    public final void reset() {
        this.clearRange(0, 2);
    }

    public final void setSlotMode(int slot, int mode) {
        this.applySlotMode(slot, mode, false);
    }

    private void applySlotMode(int slot, int mode, boolean restart) {
        this.applySlot(slot, mode, restart, 0);
    }

    private void applySlot(int slot, int mode, boolean restart, int offset) {
        SceneNode node = this.slots[slot];
        // Mode 1 starts at depth 0 plus offset; any other mode starts at the slot's count minus
        // offset. setSlotMode always passes offset 0 and restart false.
        int depth = mode == 1 ? 0 + offset : this.slotCounts[slot] - offset;
        int start = depth;
        node.depth = depth;
        node.setFlags(FixedMath.shl(16, mode));
        node.addToState();
        if (restart) {
            node.resetState();
            node.resume();
            node.pause();
        }

        node.resume();
        node.layoutChildren(0, start);
    }

    public final void clearSlot(int slot) {
        if (this.slots[slot] != null) {
            this.slots[slot].pause();
            this.slots[slot].removeFromState();
        }

    }

    public final void refreshSlot(int slot) {
        SceneNode node = this.slots[slot];
        // Snaps the node to its end depth: the count when the flags read as positive, 0 otherwise.
        // clearSlot then pauses the node and removes it from the state.
        if (FixedMath.isPositive(node.getFlags())) {
            node.setDepth(this.slotCounts[slot]);
            node.layoutChildren(this.slotCounts[slot], 0);
        } else {
            node.setDepth(0);
            node.layoutChildren(0, 0);
        }

        this.clearSlot(slot);
    }

    public final boolean isSlotDone(int slot) {
        SceneNode node = this.slots[slot];
        boolean done;
        // With positive flags the node is done once depth reaches the count; otherwise it is done
        // at 0 or below.
        if (FixedMath.isPositive(node.getFlags())) {
            done = node.depth >= this.slotCounts[slot];
        } else {
            done = node.depth <= 0;
        }

        return done;
    }

    /**
     * Values are read in pairs from index 0: the node, then its count through getInt(-1), which
     * advances valueIndex. Example: values [a, 10, b, 20] over slots 0 to 2 give slots[0] = a with
     * count 10 and slots[1] = b with count 20. The upper bound is exclusive, so prepare fills only
     * slot 5.
     */
    private void readSlotRange(StreamReader source, int from, int to) {
        source.valueIndex = 0;

        for (int slot = from; slot < to; ++slot) {
            int index = source.valueIndex;
            SceneNode node = SceneNode.asSceneNode(source.getObject(index));
            source.valueIndex = index + 1;
            this.slots[slot] = node;
            this.slotCounts[slot] = source.getInt(-1);
        }

    }

    /**
     * Each node is paused and detached before its reference is dropped; reset covers only slots 0
     * and 1.
     */
    private void clearRange(int from, int to) {
        for (int slot = from; slot < to; ++slot) {
            this.clearSlot(slot);
            this.slots[slot] = null;
        }

    }
}
