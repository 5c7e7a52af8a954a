/**
 * A growable list of ints whose backing array is created lazily and enlarged by at least growStep
 * slots at a time. size counts the used slots and can be smaller than the array length.
 */
public final class IntArrayList {

    public int growStep;
    public int size;
    public int[] data;

    public IntArrayList() {
        this.data = null;
        // There is no array until the first setSize or load, and the growth step defaults to 32.
        this.growStep = 32;
    }

    public IntArrayList(int initialCapacity, int growStep) {
        this.data = null;
        this.growStep = growStep;
        if (initialCapacity != 0) {
            this.data = new int[initialCapacity];
        }
    }

    public final int getAt(int index) {
        return this.data[index];
    }

    /**
     * The value comes before the index, and a write is checked only against the array length, not
     * against size.
     */
    public final void setAt(int value, int index) {
        this.data[index] = value;
    }

    public final void setSize(int newSize) {
        ensureCapacity(newSize);
        this.size = newSize;
    }

    public final int capacity() {
        if (this.data == null) {
            return 0;
        }
        return this.data.length;
    }

    private void ensureCapacity(int minCapacity) {
        int cap = capacity();
        if (cap >= minCapacity) {
            return;
        }
        // grow by at least growStep elements
        if (minCapacity - cap < this.growStep) {
            // For example, with capacity 32, growStep 32 and a request for 40, the gap of 8 is
            // below 32, so the array becomes 64.
            minCapacity = cap + this.growStep;
        }
        int[] newData = new int[minCapacity];
        // Only the first size entries are copied, and the remaining slots start at zero.
        for (int i = 0; i < this.size; i++) {
            newData[i] = this.data[i];
        }
        this.data = newData;
    }

    private void readData(StreamReader in) {
        // Reads the count first and then exactly that many ints, replacing any earlier array.
        this.size = in.readIntValue();
        this.data = in.readIntArray(this.size);
    }

    public final void load(StreamReader in) {
        readData(in);
    }

    public static IntArrayList cast(Object object) {
        return (IntArrayList) object;
    }
}
