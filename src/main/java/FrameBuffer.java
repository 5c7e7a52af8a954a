public final class FrameBuffer {
    /**
     * Each piece holds x, y, z, four matrix values and its encoded state.
     */
    private static final int SHORTS_PER_ENTRY = 8;

    public PuzzleBoard source;
    /** The frame played back (readEntry); fillPos is the last frame that fillBuffer wrote. */
    public int playPos;
    public int fillPos;
    public int readCursor;
    public int[] data = null;

    public FrameBuffer(PuzzleBoard board) {
        this.source = board;
        // -1 means no frame is filled yet. The first fillBuffer() advances fillPos to frame 0.
        this.fillPos = -1;
        this.readCursor = -1;
        this.data = FixedMath.randomInts(bufferSize());
    }

    public final void reset() {
        this.fillPos = -1;
        this.readCursor = -1;
        this.playPos = 0;
        fillBuffer();
    }

    public final boolean hasFrame(int index) {
        return index >= this.fillPos;
    }

    public final int available() {
        return this.fillPos - this.readCursor;
    }

    public final int readEntry(int entryIndex, Vec3 outVector, Transform2D outTransform) {
        // 16 pieces × 8 ints = 128 ints per frame, and 32000 ints hold 250 frames. Example:
        // playPos 3, entry 5 gives 3·128 + 5·8 = 424.
        int offset = ((entryIndex * SHORTS_PER_ENTRY) + (this.playPos * 128)) % bufferSize();
        outVector.x = this.data[offset];
        outVector.y = this.data[offset + 1];
        outVector.z = this.data[offset + 2];
        outTransform.setValues(
            this.data[offset + 3],
            this.data[offset + 4],
            this.data[offset + 5],
            this.data[offset + 6]
        );
        return this.data[offset + 7];
    }

    public final void fillBuffer() {
        // fillPos is advanced before writing. After 250 frames the modulo wraps to offset 0 and
        // overwrites the oldest frame.
        this.fillPos++;
        int m = (this.fillPos * 128) % bufferSize();
        for (int i = 0; i < 16; i++) {
            int offset = m + (i * SHORTS_PER_ENTRY);
            Actor p = source.getPiece(i);
            this.data[offset] = p.offsetX;
            this.data[offset + 1] = p.sizeY;
            this.data[offset + 2] = p.offsetY;
            Transform2D lastMatrix = p.path;
            this.data[offset + 3] = lastMatrix.xx;
            this.data[offset + 4] = lastMatrix.yx;
            this.data[offset + 5] = lastMatrix.xy;
            this.data[offset + 6] = lastMatrix.yy;
            this.data[offset + 7] = FixedMath.toRaw(p.state);
        }
    }

    private static int bufferSize() {
        return 32000;
    }

    public final boolean hasData() {
        return available() > 0;
    }

    public final boolean isFull() {
        // 250 is the number of 128-int frames that fit in 32000 ints.
        return available() >= 250;
    }

    public final int entryAt(int offset) {
        // Example: offset 100 gives 100/32 = 3, capped at fillPos.
        return MathUtil.minOf(offset / 32, this.fillPos);
    }
}
