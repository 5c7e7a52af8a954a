/**
 * Holds a sprite image plus a table of eight shorts per cell, and draws one cell into a clip
 * region, mirroring the placement offset on flipped axes; rotated or mirrored cells take a tiled
 * path with offsets relative to the centre.
 */
public final class SpriteFrame extends PixelSource
{
    public short[] frameData;
    public Sprite frameImage;

    public static SpriteFrame cast7(Object o)
    {
        return (SpriteFrame) o;
    }

    public final short getX(int index)
    {
        // Reads the seventh short of the cell's eight-short block; getY reads the eighth.
        return frameData[(index << 3) + 6];
    }

    public final short getY(int index)
    {
        return frameData[(index << 3) + 7];
    }

    public final int size()
    {
        return ShortArrays.blockCount(frameData);
    }

    public final void setCell(int cellIndex, ClipRegion clip, short centerX, short centerY, short originX, short originY, boolean flipH, boolean flipV, boolean rotated, boolean mirrored)
    {
        int index = cellIndex << 3;
        short[] data = frameData;

        // Example: centerX 10 with data[6] 32, data[4] 4 and data[2] 8 gives 14 unflipped and
        // 10+32-4-8 = 30 when flipped.
        short regionX = flipH ? (short) (centerX + data[index + 6] - data[index + 4] - data[index + 2]) : (short) (centerX + data[index + 4]);
        short regionY = flipV ? (short) (centerY + data[index + 7] - data[index + 5] - data[index + 3]) : (short) (centerY + data[index + 5]);

        if (rotated || mirrored)
        {
            clip.tileClipped(frameImage, data[index + 6], data[index + 7], (short) (regionX - centerX), (short) (regionY - centerY),
                    data[index], data[index + 1], data[index + 2], data[index + 3], centerX, centerY, originX, originY);
        }
        else
        {
            clip.fillClipped(frameImage, regionX, regionY, data[index], data[index + 1], data[index + 2], data[index + 3], flipH, flipV);
        }
    }

    public final void setCellSimple(int cellIndex, ClipRegion clip, short x, short y, boolean flipH, boolean flipV)
    {
        // Passes zero origins and no rotation or mirroring, so this call always takes the
        // fillClipped path.
        setCell(cellIndex, clip, x, y, (short) 0, (short) 0, flipH, flipV, false, false);
    }

    public final void readFrom(StreamReader reader)
    {
        frameData = ShortArrays.asShortArray(reader.readObject((byte) 10, false, false));
        frameImage = Sprite.cast(reader.readObject((byte) -20, true, false));
    }
}
