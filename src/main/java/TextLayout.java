/**
 * Maps byte text to the glyphs of a bitmap font and draws or measures it. load reads table[0] and
 * sizes the table. buildIndex fills table[1] with the lowest glyph code, table[2] with the code
 * span and table[3..] with a code-to-glyph lookup. drawText and measureChar go through that lookup
 * via lookupIndex. Glyph records are 8 shorts long, with the code at short 7 when indexing and
 * shorts 2, 4 and 6 used for spacing.
 */
public final class TextLayout {
    public static TextLayout cast(Object obj) {
        return (TextLayout) obj;
    }

    public short[] table = null;
    public short[] source;

    public final TextLayout load(SerialReader reader) {
        this.source = ShortArrays.from(reader.readObject((byte) 10, false, false));
        // The length read must be at least 3 plus the code span for buildIndex to fit.
        this.table = new short[reader.readInt()];
        this.table[0] = reader.readShort();
        return this;
    }

    public final void buildIndex(short[] glyphs, int i) {
        // A nonzero span means the index is already built, so it is built only once.
        if (this.table[2] == 0) {
            short[] index = this.table;
            // The codes of the first and last records are taken as the range, so records must be
            // sorted by code; codes 32 and 126 give a span of 95, filling table[3] to table[97].
            int i2 = glyphs[7] & 255;
            int i3 = glyphs[((i - 1) << 3) + 7] & 255;
            for (int i4 = i2; i4 <= i3; i4++) {
                // Gaps get -1, which the & 255 in lookupIndex turns into 255, the not-found value.
                index[3 + i4 - i2] = -1;
            }
            for (int i5 = 0; i5 < i; i5++) {
                // Only the low byte of each glyph number is stored, so glyph 255 cannot be told
                // apart from a gap.
                index[3 + ((glyphs[(i5 << 3) + 7] & 255) - i2)] = (short) i5;
            }
            index[1] = (short) i2;
            index[2] = (short) (1 + (i3 - i2));
        }
    }

    public final short firstCode() {
        return this.table[0];
    }

    public final void drawText(SpriteFrames frames, ClippedSprite target, ByteString text, short s, short s2, int i, int i2) {
        // A count of 0 draws nothing, and a negative count means everything from i to the end.
        if (i2 == 0) {
            return;
        }
        if (i2 < 0) {
            i2 = text.length() - i;
        }
        boolean z = true;
        if (i2 <= 0) {
            return;
        }
        do {
            // Control bytes become 0 and are skipped, and bytes with no glyph are skipped without
            // moving the pen.
            byte b = normalizeChar(text.byteAt(i));
            int i3 = i + 1;
            if (b != 0) {
                int lookupIndex = lookupIndex(b);
                if (lookupIndex != 255) {
                    // Only the first drawn glyph is shifted left by its short 4.
                    s = drawGlyph(frames, target, lookupIndex, s, s2, z);
                    z = false;
                }
            }
            i = i3;
            i2--;
        } while (i2 != 0);
    }

    private short drawGlyph(SpriteFrames frames, ClippedSprite target, int i, short s, short s2, boolean z) {
        int i2 = i << 3;
        short[] frameData = frames.frameData;
        if (z) {
            s = (short) (s - frameData[i2 + 4]);
        }
        frames.writeRecord(i, target, s, s2, frameData[i2 + 6], frameData[i2 + 7], false, false, false, false);
        // Returns the next pen x: for s = 10 with short 4 = 1 and short 6 = 8, a first glyph is
        // drawn at 9 and the next one starts at 18.
        return (short) (s + frameData[i2 + 6] + frameData[i2 + 4]);
    }

    private int lookupIndex(byte b) {
        // With table[1] = 32, byte 65 gives entry 33, read from table[36]; bytes below table[1],
        // or at or past the span, give 255.
        short s = (short) ((b & 255) - (this.table[1] & 255));
        if (s < 0 || s >= (this.table[2] & 255)) {
            return 255;
        }
        return this.table[3 + s] & 255;
    }

    private byte normalizeChar(byte b) {
        int i = b & 255;
        // Bytes 10, 13, 29, 31 and 255 are dropped, and bytes 160 and 30 are drawn as a space.
        if (i == 10 || i == 13 || i == 31 || i == 29 || i == 255) {
            return (byte) 0;
        }
        return (i == 160 || i == 30) ? (byte) 32 : b;
    }

    public final int measureRange(SpriteFrames frames, ByteString text, int i, int i2, boolean z) {
        int i3 = 0;
        if (i2 < 0) {
            i2 = text.length() - i;
        }
        if (i2 <= 0) {
            return 0;
        }
        int i4 = i;
        boolean z2 = true;
        while (true) {
            // Trailing bytes that are 255, line feeds or unmapped are trimmed first, so they add
            // no width.
            byte byteAt = text.byteAt((i + i2) - 1);
            if (byteAt != -1 && byteAt != 10 && lookupIndex(byteAt) != 255) {
                break;
            }
            i2--;
            if (i2 <= 0) {
                break;
            }
        }
        while (i2 > 0) {
            int i5 = i2 - 1;
            int i6 = i4 + 1;
            // z2 flags the first character, and i5 reaching zero flags the last one.
            i3 += measureChar(frames, text.byteAt(i4), z2, i5 <= 0, z);
            z2 = false;
            i2 = i5;
            i4 = i6;
        }
        return i3;
    }

    public final int measureChar(SpriteFrames frames, byte b, boolean z, boolean z2, boolean z3) {
        short[] frameData = frames.frameData;
        int lookupIndex = lookupIndex(normalizeChar(b));
        if (lookupIndex == 255) {
            return 0;
        }
        int i = lookupIndex << 3;
        // The last character uses short 2 instead of short 6 when z3 is set. Every character
        // except the first adds short 4, which matches drawText, where the first glyph's shift
        // cancels that term.
        int i2 = (z2 && z3) ? frameData[i + 2] : frameData[i + 6];
        return !z ? i2 + frameData[i + 4] : i2;
    }
}
