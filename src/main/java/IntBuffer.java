/**
 * Holds an int array with a separate logical size. It is filled from a SerialReader as a count
 * followed by that many ints, or grown by setSize, which copies only the first size elements.
 */
public final class IntBuffer {

	private void readFrom(SerialReader serialreader) {
		size = serialreader.readInt();
		data = serialreader.readInts(size);
	}

	public final void load(SerialReader serialreader) {
		readFrom(serialreader);
	}

	public IntBuffer() {
		data = null;
		growth = 32;
	}

	public final int getCapacity() {
		return data == null ? 0 : data.length;
	}

	public static IntBuffer fromObject(Object obj) {
		return (IntBuffer) obj;
	}

	public IntBuffer(int i, int j) {
		data = null;
		growth = j;
		if (i != 0)
			data = new int[i];
	}

	public final void setElement(int val, int index) {
		data[index] = val;
	}

	public final int getElement(int index) {
		return data[index];
	}

	public final void setSize(int i) {
		ensureCapacity(i);
		size = i;
	}

	private void ensureCapacity(int i) {
		int j = getCapacity();
		if (j >= i)
			return;
		// Grows by at least the growth step: capacity 10, growth 32 and a request for 15 allocates
		// 42.
		if (i - j < growth)
			i = j + growth;
		int grown[] = new int[i];

		for (int k = 0; k < size; k++)
			grown[k] = data[k];

		data = grown;
	}

	public int data[];
	public int size;
	public int growth;
}
