/**
 * Stores keyed frames of small integer vectors in one short array, with values packed one or two
 * bytes each, and samples them. interpolate finds the frame whose key is at or before a position,
 * can blend linearly with the next frame, and wraps around a loop offset. createBuffer sizes the
 * array and setSample fills one frame. findIndex caches the last frame found in the header so that
 * rising positions skip the search.
 */
public final class WaveformCodec {
    /**
     * Staging for interpolate: the frame's values sit at 0 to 3 and the next frame's at 4 to 7, so
     * interpolation assumes at most four values per frame.
     */
    public static int[] scratch = new int[8];

    public static short[] readShorts(StreamReader reader) {
        return reader.readShortArray(reader.readShortValue());
    }

    // Header layout: [0] frame count, [1] values per frame, [2] bytes per value, [3] shift,
    // [4] interpolation flag, [5] loop offset, [6] cached frame index; then frame keys, then packed values.
    public static short[] createBuffer(short frames, byte bytesPerValue, byte shift, byte valuesPerFrame) {
        // Packed data is rounded up to whole shorts. Example: 3 frames of 3 one-byte values need 9
        // bytes, which is 5 shorts; adding 7 header entries and 3 keys gives 15 in all.
        // Interpolation starts on, with no loop and no cached frame.
        short[] buffer = new short[(frames * bytesPerValue * valuesPerFrame + 1 >> 1) + (7 + frames)];
        buffer[0] = frames;
        buffer[2] = (short) bytesPerValue;
        buffer[3] = (short) shift;
        buffer[1] = (short) valuesPerFrame;
        buffer[4] = 1;
        buffer[5] = 0;
        buffer[6] = -1;
        return buffer;
    }

    public static void interpolate(int position, int[] out, short[] buffer) {
        short valueCount = buffer[1];
        short loopOffset = buffer[5];
        int[] values = WaveformCodec.scratch;
        if (loopOffset != 0) {
            position = MathUtil.wrapIndex(position, loopOffset);
        }
        int index = findIndex(position, buffer);
        readRow(index, values, 0, buffer);
        if (buffer[4] == 1) {
            readRow(index + 1, values, 4, buffer);
            int from = clampIndex(index, buffer);
            int to = clampIndex(index + 1, buffer);
            short start = buffer[7 + from];
            int end = buffer[7 + to];
            // The next frame lies past the loop point.
            if (from > to) {
                if (position < end) {
                    position += loopOffset;
                }
                end += loopOffset;
            }
            int span = end - start;
            if (span != 0) {
                int half = MathUtil.absInt(span >> 1);
                for (int k = 0; k < valueCount; k++) {
                    // Example: keys 10 and 20, values 0 and 100, position 15 give 500, half is 5,
                    // and (500 + 5) / 10 = 50. For negative sums the rounding term is one smaller
                    // in magnitude before the truncating division.
                    int weighted = (end - position) * values[k] + (position - start) * values[4 + k];
                    int rounding;
                    if (weighted < 0) {
                        rounding = -half + 1;
                    } else {
                        rounding = half;
                    }
                    values[k] = (weighted + rounding) / span;
                }
            }
        }
        for (int k = 0; k < valueCount; k++) {
            out[k] = values[k];
        }
    }

    public static void setSample(int index, short key, int[] values, short[] buffer) {
        buffer[7 + index] = key;
        for (int k = 0; k < buffer[1]; k++) {
            // The caller's array is shifted in place by the negated shift field before it is
            // packed.
            values[k] >>= -buffer[3];
        }
        writeRow(index, values, buffer);
    }

    public static void setLoopFlag(byte flag, short[] buffer) {
        buffer[4] = (short) flag;
    }

    public static void setLoopOffset(short offset, short[] buffer) {
        buffer[5] = offset;
    }

    private static int findIndex(int position, short[] buffer) {
        // Tries the cached frame, then the frame after it (wrapping to 0), before searching. The
        // last frame matches any position at or past its key.
        if (buffer[6] != -1) {
            short cached = buffer[6];
            short next;
            if (cached < buffer[0] - 1) {
                next = (short) (cached + 1);
            } else {
                next = 0;
            }
            short candidate = next;
            if (buffer[7 + cached] <= position && (next == 0 || buffer[7 + next] > position)) {
                return cached;
            }
            short afterCandidate;
            if (candidate < buffer[0] - 1) {
                afterCandidate = (short) (candidate + 1);
            } else {
                afterCandidate = 0;
            }
            if (buffer[7 + candidate] <= position && (afterCandidate == 0 || buffer[7 + afterCandidate] > position)) {
                buffer[6] = candidate;
                return candidate;
            }
        }
        // Binary search for the last key at or below position.
        int mid = buffer[0] >> 1;
        int high = buffer[0] - 1;
        int low = 0;
        while (high != low) {
            short key = buffer[7 + mid];
            if (key < position) {
                low = mid;
                int step = high - mid >> 1;
                if (step <= 0) {
                    step = 1;
                }
                mid += step;
                continue;
            }
            if (key <= position) {
                buffer[6] = (short) mid;
                return mid;
            }
            high = mid - 1;
            mid = high - (high - low >> 1);
        }
        // When position is before the first key, the cache is cleared. With a loop offset set, the
        // search is repeated at the loop offset; otherwise -1 is returned, which clampIndex turns
        // into the last or first frame.
        if (low == 0 && buffer[7] > position) {
            buffer[6] = -1;
            if (buffer[5] != 0 && buffer[5] != position) {
                return findIndex((int) buffer[5], buffer);
            }
            return -1;
        }
        buffer[6] = (short) low;
        return low;
    }

    private static void readRow(int index, int[] out, int offset, short[] buffer) {
        short frames = buffer[0];
        short bytesPerValue = buffer[2];
        short valueCount = buffer[1];
        int dataStart = 7 + frames;
        // pos starts as a byte offset; for two-byte values it is halved into a short index inside
        // the data area.
        int pos = clampIndex(index, buffer) * bytesPerValue * valueCount;
        if (bytesPerValue > 1) {
            pos = (pos >> 1) + dataStart;
        }
        for (int k = 0; k < valueCount; k++) {
            short value;
            if (bytesPerValue == 2) {
                value = buffer[pos];
            } else {
                // An even byte offset reads the high byte of its short and an odd one the low
                // byte; the byte cast sign-extends. Example: pos 0 shifts by 8 and takes the high
                // byte of the first data short.
                value = (byte) (buffer[dataStart + (pos >> 1)] >> ((~pos & 1) << 3));
            }
            pos++;
            out[k + offset] = value;
        }
    }

    private static void writeRow(int index, int[] values, short[] buffer) {
        int dataStart = 7 + buffer[0];
        short bytesPerValue = buffer[2];
        int pos = index * (bytesPerValue * buffer[1]);
        if (bytesPerValue > 1) {
            pos = (pos >> 1) + dataStart;
        }
        for (int k = 0; k < buffer[1]; k++) {
            int value = values[k];
            if (bytesPerValue == 2) {
                buffer[pos] = (short) value;
            } else {
                int slot = dataStart + (pos >> 1);
                // The shift binds before &, so the other byte of the short is kept while the new
                // byte fills this offset's half. Unlike readRow, index is not clamped here.
                buffer[slot] = (short) (buffer[slot] & 255 << ((pos & 1) << 3) | (value & 0xff) << ((~pos & 1) << 3));
            }
            pos++;
        }
    }

    private static int clampIndex(int index, short[] buffer) {
        short frames = buffer[0];
        // Out-of-range indices wrap when a loop offset is set, going from below 0 to the last
        // frame and from past the end to 0. Without a loop offset they clamp to the nearest end.
        return index < 0 ? (buffer[5] != 0 ? frames - 1 : 0) : (index >= frames ? (buffer[5] != 0 ? 0 : frames - 1) : index);
    }

    public static short[] asShortArray(Object value) {
        return (short[]) value;
    }
}
