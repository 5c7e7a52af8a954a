/**
 * Lets text be measured, drawn and sized per character through one object, with every call passed
 * on to the glyph layout and the sprite frame used as its working buffer. load must run first,
 * because it fills both fields and links the frame's data to the layout's character map.
 */
public final class CodecReader {

    public byte flags;
    public GlyphLayout codec;
    public SpriteFrame buffer;

    public static CodecReader cast(Object obj) {
        return (CodecReader) obj;
    }

    public final int read(ByteString text) {
        // Measures the whole string: start index 0, length text.length(), with measuring on.
        return readCount(text, 0, text.length());
    }

    private int readCount(ByteString text, int length, int repeatCount) {
        return readRange(text, length, repeatCount, true);
    }

    private int readFlagged(byte flags1, boolean flags2, boolean flags3, boolean flags4) {
        return this.codec.measureChar(this.buffer, flags1, flags2, flags3, flags4);
    }

    public final int readFlaggedAll(byte flags, boolean all, boolean layer) {
        return readFlagged(flags, all, layer, true);
    }

    /**
     * The second argument is the start index and the third is the count; readCount passes them in
     * that order.
     */
    public final int readRange(ByteString text, int charIndex, int length, boolean measure) {
        return this.codec.measureRange(this.buffer, text, charIndex, length, measure);
    }

    public final void draw(ClipRegion ctx, ByteString text, short x, short y, int startY, int maxHeight) {
        this.codec.paintRange(this.buffer, ctx, text, x, y, startY, maxHeight);
    }

    public final int available() {
        return this.codec.getFirstGlyph();
    }

    public final void load(StreamReader in) {
        // Reads the layout, then the frame, then one flags byte, so the stream must hold them in
        // that order.
        this.codec = GlyphLayout.fromObject(in.readObject((byte) 13, false, false));
        this.buffer = SpriteFrame.cast7(in.readObject((byte) 9, true, false));
        this.flags = in.readSignedByte();
        // The frame shares the layout's character map, and buildIndex then indexes that array over
        // the frame's size.
        this.buffer.frameData = this.codec.charMap;
        short[] data = this.buffer.frameData;
        int frameCount = this.buffer.size();
        this.codec.buildIndex(data, frameCount);
    }
}
