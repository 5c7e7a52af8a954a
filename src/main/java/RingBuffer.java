/**
 * Records snapshots of 16 cells from an Arena in a circular array of 62 frames, three ints per
 * cell: cellX, cellY and raw flags. advance bumps writeIndex and overwrites that frame, while
 * readEntry reads the frame chosen by cursor rather than writeIndex.
 */
public final class RingBuffer {

	private static int getBufferSize() {
		return 16 * 3 * 62;
	}

	public final void reset() {
		// Starting from -1 makes the advance below record frame 0.
		readIndex = writeIndex = -1;
		cursor = 0;
		advance();
	}

	public final boolean isFull() {
		return getCount() >= 31;
	}

	public RingBuffer(Arena grid) {
		entries = null;
		source = grid;
		readIndex = writeIndex = -1;
		entries = FixedMath.randomInts(getBufferSize());
	}

	public final boolean isNearlyFull() {
		return getCount() >= 2 * 31;
	}

	public final int getWordAt(int i) {
		return RandomUtil.minInt(i / 32, writeIndex);
	}

	public final boolean isAtOrBeyond(int i) {
		return i >= writeIndex;
	}

	public final int getCount() {
		return writeIndex - readIndex;
	}

	public final int readEntry(int i, Vec3 vec3) {
		// Wraps across frames: cursor 63 and slot 2 give 3024 + 6 = 3030, which is 54 after mod
		// 2976.
		int j = cursor * 3 * 16 + i * 3;
		j %= getBufferSize();
		vec3.x = entries[j + 0];
		vec3.y = FixedMath.zero();
		vec3.z = entries[j + 1];
		return entries[j + 2];
	}

	public final void advance() {
		writeIndex++;
		
		int i = 3 * 16 * writeIndex;
		i %= getBufferSize();
		for (int l = 0; l < 16; l++) {
			int i1 = i + l * 3 + 0;
			PhysicsBody body = source.getCell(l);
			entries[i1++] = body.cellX;
			entries[i1++] = body.cellY;
			entries[i1++] = FixedMath.toRaw(body.flags);
		}

	}

	public int entries[];
	public Arena source;
	public int readIndex;
	public int writeIndex;
	public int cursor;
}
