/**
 * Pairs a SerialReader payload with packedState, whose bits 0 to 13 hold a count, bit 14 a mark
 * and bits 16 to 23 a kind. assign stores the payload, index and kind, and marks the entry when
 * ResourceCache flags the index. release unloads a loaded or loading payload and zeroes every
 * packed bit.
 */
public final class SlotEntry {

    public final void release() {

        if (payload != null) {

            if (payload.isLoaded() || payload.isLoading()) {
                payload.unload();
            }
            payload = null;

        }
        packedState = 0;

    }

    public final void assign(SerialReader payload, int index, short kind) {

        this.payload = payload;
        this.bitWidth = index;

        setKind(kind);

        // An existing mark is not cleared here, so an entry reused without release keeps it.
        if (ResourceCache.isFlagged(index)) {
            mark();
        }

    }

    public final boolean isPayloadReady() {

        return payload != null && payload.isLoaded();

    }

    public final boolean hasPayload() {

        return payload != null;

    }

    public final boolean isMarked() {

        return BitUtils.anyBitSet(packedState, 1 << 14);
        
    }

    public final int getCount() {

        return BitUtils.maskedUnsignedShift(packedState, 0x3FFF, 0);

    }

    public final void setCount(int value) {

        packedState = BitUtils.addToBits(packedState, value, 0x3FFF, 0);

    }

    public final short getKind() {

        return (short) BitUtils.maskedUnsignedShift(packedState, 0xFF0000, 16);

    }

    /**
     * @param kind stored in bits 16 to 23
     */
    private void setKind(short kind) {

        packedState = BitUtils.replaceBits(packedState, kind, 0xFF0000, 16);

    }

    public final void mark() {

        packedState = BitUtils.setBits(packedState, 1 << 14);
    }

    public SerialReader payload;
    public int bitWidth = 31;
    public int packedState;

}
