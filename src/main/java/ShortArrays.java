/**
 * Helpers for short arrays stored in blocks of eight.
 */
public final class ShortArrays
{
	/**
	 * Returns the number of eight-element blocks in the specified short array.
	 * 
	 * @param array
	 * @return block count
	 */
	public static int blockCount(short[] array)
	{
		// A partial block is dropped: length 20 gives 2.
		return array.length >> 3;
	}

	/**
	 * Casts an object into a short array.
	 * 
	 * @param object
	 * @return short array
	 */
	public static short[] asShortArray(Object object)
	{
		return (short[])object;
	}

	/*
	 * Reads a block count followed by that many eight-element blocks.
	 */
	public static short[] readShortArray(StreamReader reader)
	{
		int n = reader.readShortValue();
		// A count of 3 reads 3 << 3 = 24 shorts.
		return reader.readShortArray(n << 3);
	}
}
