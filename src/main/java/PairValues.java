/**
 * Two ints saved to and restored from a SaveBuffer as one byte each, in index order, so writeTo
 * and readFrom must be paired.
 */
public final class PairValues {
    public int[] values = new int[2];

    public PairValues() {
        for (int i = 0; i < this.values.length; i++) {
            this.values[i] = 0;
        }

    }

    public final void writeTo(SaveBuffer buffer) {
        for (int i = 0; i < 2; ++i) {
            // The cast keeps only the low 8 bits, so only values that fit in a byte are written
            // unchanged.
            buffer.writeByte((byte) this.values[i]);
        }

    }

    public final void readFrom(SaveBuffer buffer) {
        for (int i = 0; i < 2; ++i) {
            this.values[i] = buffer.readByte();
        }

    }

    public final void setValue(int index, int value) {
        this.values[index] = value;
    }

    public final int getValue(int index) {
        return this.values[index];
    }
}
