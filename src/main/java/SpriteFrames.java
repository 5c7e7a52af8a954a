/**
 * Holds frame records of eight shorts each in frameData, plus the sheet they are drawn from, both
 * loaded by readFrom. Entries 0 to 3 of a record are passed to the draw calls, entries 4 and 5 are
 * offsets from the base point, and entries 6 and 7 are returned by readShort and peekShort.
 */
public final class SpriteFrames extends ShortSource
{
	public short[] frameData;
	public SpriteImage sheet;

	public static SpriteFrames from (Object o) { return (SpriteFrames) o; }

	public final short readShort (int index)
	{
		return frameData[(index << 3) + 6];
	}

	public final short peekShort (int index)
	{
		return frameData[(index << 3) + 7];
	}

	public final int length()
	{
		return ShortArrays.length(frameData);
	}

	public final void writeRecord (int index, ClippedSprite clip,
	                             short baseX, short baseY,
	                             short tileW, short tileH,
	                             boolean flipX, boolean flipY,
	                             boolean tiled, boolean wrapped)
	{
		int base = index << 3;
		short[] data = this.frameData;
		short drawX;
		// Flipping mirrors the offset inside the record's extent, for example extent 40, offset 5
		// and width 10 give baseX + 5 unflipped and baseX + 25 flipped.
		if (flipX)
			drawX = (short) (baseX + data[base + 6] - data[base + 4] - data[base + 2]);
		else
			drawX = (short) (baseX + data[base + 4]);
		short drawY;
		if (flipY)
			drawY = (short) (baseY + data[base + 7] - data[base + 5] - data[base + 3]);
		else
			drawY = (short) (baseY + data[base + 5]);
		// Tiled or wrapped records go to drawTiled with positions relative to the base, plus the
		// tile size.
		if (!tiled && !wrapped)
			clip.drawClipped(sheet, drawX, drawY, data[base + 0], data[base + 1],
			                   data[base + 2], data[base + 3], flipX, flipY);
		else
			clip.drawTiled(sheet, data[base + 6], data[base + 7],
			                (short)(drawX - baseX), (short)(drawY - baseY),
			                data[base + 0], data[base + 1], data[base + 2], data[base + 3],
			                baseX, baseY, tileW, tileH);
	}

	public final void drawSimple (int index, ClippedSprite clip,
	                             short baseX, short baseY,
	                             boolean flipX, boolean flipY)
	{
		// A zero tile size with both flags false always takes the drawClipped branch.
		writeRecord(index, clip, baseX, baseY, (short)0, (short)0, flipX, flipY, false, false);
	}

	public final void readFrom (SerialReader reader)
	{
		frameData = ShortArrays.toShorts(reader.readObject((byte) 0x0a, false, false));
		sheet = SpriteImage.fromObject(reader.readObject((byte) -0x14, true, false));
	}
}
