/**
 * Loads and reference-counts up to 31 resource slots, indexed by the low 15 bits of an id.
 * loadSlot follows collectLinked's fixed link table depth-first: each linked id is loaded before
 * its payload becomes a child of a new frame from the IndexTable opened over "gamelib".
 * applyEffect and removeEffect walk the same links to raise and lower per-id counters in slotIds,
 * and release a payload when its counter reaches zero. refreshSlot and tickSlots release marked
 * slots loaded for a kind other than OptionsState's stored short.
 */
public final class ResourceCache {
    public static boolean isFlagged(int i) {
        // Only the sign bit counts: -2146435044 is flagged and 131076 is not.
        return BitUtils.anyBitSet(i, Integer.MIN_VALUE);
    }

    public IndexTable loader;
    /**
     * Each counter word holds the reference count in bits 0-15, the low byte of the stored short
     * it was counted under in bits 16-23, and zero in bits 24-31.
     */
    public int[] slotIds = null;
    public SlotEntry[] slots = null;
    public boolean lockedFlag;

    public ResourceCache() {
        this.loader = new IndexTable(GameApp.emptyBuffer().appendTo(ByteStrings.toBuffer("gamelib")));
        // Both arrays have 31 entries and ids index them by their low 15 bits, so every id used
        // must map below 31; 884763 maps to 27.
        this.slots = new SlotEntry[31];
        this.slotIds = new int[31];
    }

    public final SlotEntry getSlotAt(int i) {
        // Loads the id with the current stored short as its kind, at depth 0.
        return loadSlot(i, OptionsState.getStoredShort(), 0);
    }

    public final void refreshSlot(SlotEntry slot) {
        short kind = slot.getKind();
        // After setCount(-1), the re-read count decides whether the payload is still held.
        slot.setCount(-1);
        int count = slot.getCount();
        int i = slot.bitWidth;
        // An unreferenced slot is released outright, while a referenced one is released only when
        // it is marked and was loaded for another kind.
        if (count == 0 && !hasChildren(i)) {
            slot.release();
        }
        if (count == 0 && hasChildren(i)) {
            boolean z = false;
            if (slot.isMarked() && kind != OptionsState.getStoredShort()) {
                z = true;
            }
            if (z) {
                slot.release();
            }
        }
        int[] linked = new int[21];
        int collectLinked = collectLinked(i, linked, kind);
        // Linked slots are refreshed recursively under the same rules.
        for (int i2 = 0; i2 < collectLinked; i2++) {
            refreshSlot(slotAt(linked[i2]));
        }
    }

    private boolean hasChildren(int i) {
        return countOf(i) > 0;
    }

    public final void applyEffect(int i) {
        int cacheIndex = cacheIndex(i);
        int i2 = this.slotIds[cacheIndex];
        short storedShort = OptionsState.getStoredShort();
        boolean hasChildren = hasChildren(i);
        if (hasChildren) {
            int i3 = 0;
            // Builds the high half this id would carry under the current short; a mismatch means
            // its counts were recorded under another short.
            int replaceBits = BitUtils.replaceBits(0, storedShort, 16711680, 16);
            int replaceBits2 = BitUtils.replaceBits(replaceBits, 0, -16777216, 24);
            if (replaceBits2 != (i2 & ~0xffff)) {
                i3 = 1;
            }
            hasChildren = i3 != 0;
        }
        int[] linked = new int[21];
        int collectLinked = collectLinked(i, linked, storedShort);
        // Links are counted under the current short before the old counts are dropped, so a shared
        // link never reaches zero in between.
        for (int i4 = 0; i4 < collectLinked; i4++) {
            applyEffect(linked[i4]);
        }
        if (hasChildren) {
            // The old short comes from bits 16-23, so removal uses the kind the links were added
            // with.
            int collectLinked2 = collectLinked(i, linked, (short) BitUtils.maskedUnsignedShift(i2, 16711680, 16));
            for (int i5 = 0; i5 < collectLinked2; i5++) {
                removeEffect(linked[i5]);
            }
        }
        // For example, a word of 0x00050002 under short 5 becomes 0x00050003.
        int addToBits = BitUtils.addToBits(i2, 1, 65535, 0);
        int replaceBits3 = BitUtils.replaceBits(addToBits, storedShort, 16711680, 16);
        int replaceBits4 = BitUtils.replaceBits(replaceBits3, 0, -16777216, 24);
        this.slotIds[cacheIndex] = replaceBits4;
    }

    public final void removeEffect(int i) {
        int cacheIndex = cacheIndex(i);
        int i2 = this.slotIds[cacheIndex];
        // The short is read before the decrement, so linked ids are released under the short they
        // were counted with.
        short maskedUnsignedShift = (short) BitUtils.maskedUnsignedShift(i2, 16711680, 16);
        int addToBits = BitUtils.addToBits(i2, -1, 65535, 0);
        // The payload is released only when the count falls to zero, and only if the slot's own
        // count is also zero.
        if (BitUtils.maskedUnsignedShift(addToBits, 65535, 0) == 0) {
            int slotIndex = slotIndex(i);
            SlotEntry slot = this.slots[slotIndex];
            if (slot != null && slot.hasPayload() && slot.getCount() == 0) {
                slot.release();
            }
        }
        int[] linked = new int[21];
        int collectLinked = collectLinked(i, linked, maskedUnsignedShift);
        for (int i3 = 0; i3 < collectLinked; i3++) {
            removeEffect(linked[i3]);
        }
        this.slotIds[cacheIndex] = addToBits;
    }

    public final boolean swapLocked(boolean locked) {
        // Returns the previous value so a caller can restore it afterwards.
        boolean value = this.lockedFlag;
        this.lockedFlag = locked;
        return value;
    }

    public static boolean isEnabled() {
        return true;
    }

    public final void tickSlots() {
        for (int i = 0; i < 31; i++) {
            SlotEntry slot = this.slots[i];
            // Only slots with a ready payload are checked, and of those only marked ones loaded
            // for another kind are released.
            if (slot != null && slot.hasPayload() && slot.isPayloadReady()) {
                boolean z = false;
                if (slot.isMarked() && slot.getKind() != OptionsState.getStoredShort()) {
                    z = true;
                }
                if (z) {
                    slot.release();
                }
            }
        }
    }

    private static int primaryKey() {
        return 229383;
    }

    /**
     * A fixed link table: it returns how many ids were written, or 0 for unlisted ids. 294921
     * yields 327690 and 360459, and 884763 yields primaryKey's 229383. No chain in the table loops
     * back, so recursion over it ends, and the longest entry fills 7 of the 21 places.
     */
    private int collectLinked(int i, int[] linked, short s) {
        switch (i) {
            case -2146271203:
            case -2146107362:
                linked[0] = -2146435044;
                return 1;
            case 32769:
                linked[0] = 131076;
                return 1;
            case 98307:
                linked[0] = 884763;
                return 1;
            case 294921:
                linked[0] = 327690;
                linked[1] = 360459;
                return 2;
            case 393228:
            case 458766:
            case 491535:
            case 524304:
            case 557073:
            case 589842:
            case 622611:
            case 655380:
            case 753687:
            case 786456:
            case 819225:
            case 851994:
                linked[0] = 884763;
                linked[1] = -2146435044;
                linked[2] = 163845;
                linked[3] = -2146271203;
                linked[4] = 131076;
                linked[5] = 98307;
                return 6;
            case 688149:
                linked[0] = 884763;
                linked[1] = -2146435044;
                linked[2] = 163845;
                linked[3] = -2146107362;
                linked[4] = 262152;
                linked[5] = 98307;
                linked[6] = 294921;
                return 7;
            case 884763:
                linked[0] = primaryKey();
                return 1;
            default:
                return 0;
        }
    }

    private SlotEntry loadSlot(int i, short s, int i2) {
        short s2 = s;
        int[] linked = new int[21];
        int collectLinked = collectLinked(i, linked, s2);
        SlotEntry slotAt = slotAt(i);
        // A slot that already has a payload is reused as it is; otherwise a new frame is taken
        // from the loader at computeCost's position, with room for every link.
        boolean z = slotAt != null && slotAt.hasPayload();
        SerialReader reader = z ? slotAt.payload : this.loader.createFrame(computeCost(i, s2));
        if (!z) {
            reader.setChildCount(collectLinked);
        }
        int i3 = 0;
        int i4 = i2;
        for (int i5 = 0; i5 < collectLinked; i5++) {
            // Each linked id is loaded first, and its payload is attached only to a newly made
            // frame.
            SlotEntry loadSlot = loadSlot(linked[i5], s2, i4);
            if (!z) {
                reader.setChild(i5, loadSlot.payload);
            }
            if (loadSlot.isMarked()) {
                i3++;
            }
        }
        // Loading is started only once per frame, and the flag passed is the inverse of
        // lockedFlag.
        if (!reader.isLoaded() && !reader.isLoading()) {
            reader.load(true ^ this.lockedFlag);
        }
        SlotEntry storeSlot = !z ? storeSlot(reader, i, s2, i4) : slotAt;
        // The count is set to 1 on every load, not incremented.
        storeSlot.setCount(1);
        // Any marked link marks this slot too, so marks spread up the chain.
        if (i3 > 0) {
            storeSlot.mark();
        }
        return storeSlot;
    }

    private int computeCost(int i, short s) {
        int i2 = 0;
        // Bits 15-29 of the id give the base, and flagged ids add the animation index for the
        // kind; 884763 gives 27.
        int maskedUnsignedShift = BitUtils.maskedUnsignedShift(i, 1073709056, 15);
        if (isFlagged(i)) {
            i2 = GameScreen2.getInstance2().getAnimations().indexFor(s);
        }
        return maskedUnsignedShift + i2;
    }

    private SlotEntry storeSlot(SerialReader reader, int i, short s, int i2) {
        int slotIndex = slotIndex(i);
        SlotEntry slot = this.slots[slotIndex];
        // The entry object is created once per index and reused, with assign replacing its
        // contents.
        if (slot == null) {
            slot = new SlotEntry();
            this.slots[slotIndex] = slot;
        }
        slot.assign(reader, i, s);
        return slot;
    }

    private SlotEntry slotAt(int i) {
        return this.slots[slotIndex(i)];
    }

    private int countOf(int i) {
        // The low 16 bits of the counter word are the reference count.
        return BitUtils.maskedUnsignedShift(this.slotIds[cacheIndex(i)], 65535, 0);
    }

    private static int slotIndex(int i) {
        // slotIndex and cacheIndex use the same mask, so a slot and its counter share one index.
        return BitUtils.maskedUnsignedShift(i, 32767, 0);
    }

    private static int cacheIndex(int i) {
        return BitUtils.maskedUnsignedShift(i, 32767, 0);
    }
}
