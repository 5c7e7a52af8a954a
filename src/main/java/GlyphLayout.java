/**
 * Maps text bytes to glyph records and uses them to paint or measure strings. glyphWidths is a
 * lookup table: slot 1 holds the first character code, slot 2 the number of codes covered, and the
 * slots from 3 on the glyph index for each code. Each glyph record in the frame data is eight
 * shorts, read at +2, +4, +6 and +7, the last being its character code. filterChar runs before
 * every lookup.
 */
public final class GlyphLayout {
    public short[] glyphWidths;
    public short[] charMap;

    public static GlyphLayout fromObject(Object obj) {
        return (GlyphLayout) obj;
    }

    /**
     * Builds the table only once; a nonzero count in slot 2 means it already exists. The range
     * comes from the first and last records, so records must be in ascending code order. Codes 65
     * to 67 in three records give slot 1 = 65, slot 2 = 3 and slots 3 to 5 = 0, 1, 2.
     */
    public final void buildIndex(short[] widths, int endCode) {
        if (this.glyphWidths[2] != 0) {
            return;
        }

        int firstChar = widths[7] & 0xFF;
        int lastChar = widths[(endCode - 1 << 3) + 7] & 0xFF;
        short[] idx = this.glyphWidths;
        int ci = firstChar;
        while (ci <= lastChar) {
            // Gaps get -1, which lookupIndex reads as 255 after masking, meaning no glyph.
            idx[3 + ci - firstChar] = -1;
            ci++;
        }
        for (ci = 0; ci < endCode; ci++) {
            int ascii = widths[(ci << 3) + 7] & 0xFF;
            idx[3 + ascii - firstChar] = (short) ci;
        }

        idx[1] = (short) firstChar;
        idx[2] = (short) (lastChar - firstChar + 1);
    }

    public GlyphLayout() {
        this.glyphWidths = null;
    }

    public final short getFirstGlyph() {
        return this.glyphWidths[0];
    }

    /**
     * The first glyph is moved left by its +4 value so the run begins at x. With x 10, a +4 value
     * of 2 and a +6 value of 8, it is drawn at 8 and the next x is 18.
     */
    private short drawGlyph(SpriteFrame spr, ClipRegion gc, int index, short x, short y, boolean first) {
        short[] data = spr.frameData;
        int offset = (int) (index << 3);

        short advance = data[offset + 4];
        short bearing = data[offset + 6];

        if (first) {
            x -= advance;
        }

        spr.setCell(index, gc, x, y, bearing, data[offset + 7], false, false, false, false);

        return (short) (x + bearing + advance);
    }

    public final void paintRange(SpriteFrame spr, ClipRegion gc, ByteString text, short x, short y, int offset, int length) {
        // A zero length draws nothing and a negative length means up to the end; filtered and
        // unmapped bytes still use up the count.
        if (length == 0) {
            return;
        }
        if (length < 0) {
            length = text.length() - offset;
        }
        boolean first = true;
        while (true) {
            byte ch = this.filterChar(text.byteAt(offset++));
            if (ch != 0) {
                int glyphIdx = this.lookupIndex(ch);
                if (glyphIdx != 255) {
                    x = this.drawGlyph(spr, gc, glyphIdx, x, y, first);
                    first = false;
                }
            }
            length--;
            if (length == 0) break;
        }
    }

    private int lookupIndex(byte ch) {
        // Codes outside the table give 255; with slot 1 = 32, byte 65 reads slot 36.
        short key = (short) ((ch & 0xFF) - (this.glyphWidths[1] & 0xFF));
        if (key >= 0 && key < (this.glyphWidths[2] & 0xFF)) {
            return this.glyphWidths[3 + key] & 0xFF;
        }
        return 255;
    }

    public final int measureChar(SpriteFrame spr, byte ch, boolean first, boolean last, boolean trim) {
        short[] data = spr.frameData;
        ch = this.filterChar(ch);

        int index = this.lookupIndex(ch);
        if (index == 255) {
            return 0;
        }

        int offset = (int) (index << 3);
        int w;
        // The +2 width replaces +6 only for the last byte when trim is set, and +4 is added for
        // every byte except the first, matching the shift in drawGlyph.
        if (!last || !trim) {
            w = data[offset + 6];
        } else {
            w = data[offset + 2];
        }
        if (!first) {
            w += data[offset + 4];
        }
        return w;
    }

    public final int measureRange(SpriteFrame spr, ByteString text, int offset, int length, boolean trim) {
        int total = 0;
        int offset2 = offset;
        if (length < 0) {
            length = text.length() - offset;
        }
        if (length > 0) {
            boolean first = true;
            boolean last = false;
            // Drop trailing bytes that have no glyph
            while (true) {
                int end = offset + length - 1;
                byte tail = text.byteAt(end);
                boolean trimmable = tail == (byte) 255 || tail == 10 || this.lookupIndex(tail) == 255;
                if (!trimmable) break;
                length--;
                if (length <= 0) break;
            }
            while (length-- > 0) {
                // last is true only for the final byte measured.
                last = length <= 0;
                byte ch = text.byteAt(offset2++);
                total += this.measureChar(spr, ch, first, last, trim);
                first = false;
            }
        }
        return total;
    }

    public final GlyphLayout readFrom(StreamReader reader) {
        this.charMap = ShortArrays.asShortArray(reader.readObject((byte) 10, false, false));
        // Only slot 0 is read. Slot 2 stays 0, so buildIndex fills the table on its first call.
        this.glyphWidths = new short[reader.readIntValue()];
        this.glyphWidths[0] = reader.readShortValue();
        return this;
    }

    private byte filterChar(byte ch) {
        // Bytes 255, 10, 13, 29 and 31 become 0, which paintRange skips; 160 and 30 are treated as
        // a space.
        int uch = ch & 0xFF;
        switch (uch) {
            case 255: 
            case 10: 
            case 13: 
            case 29: 
            case 31: {
                return 0;
            }
        }
        if (uch == 160 || uch == 30) {
            ch = 32;
        }
        return ch;
    }
}
