/**
 * Holds two buffer slots obtained from the sound component and reads media formats from their
 * sources. readFormat maps an index through StateMapper and reads that object from the second slot
 * for indices 0 to 3 or from the first for 4 to 20, so the matching slot must be acquired first.
 */
public final class ResourceLoader
{
    public BufferSlot firstSlot;
    public BufferSlot secondSlot;
    private static boolean isLowIndex(int index)
    {
        return 0 <= index && index < 4;

    }
    
    private static boolean isHighIndex(int index)
    {
        return 4 <= index && index < 21;

    }

    public ResourceLoader()
    {
        firstSlot = null;
        secondSlot = null;
    }
    
    public final MediaFormat readFormat(int index)
    {
        MediaFormat format = null;
        StreamReader reader = null;
        
        int streamIndex = StateMapper.mapState(index);
        // A negative mapped index returns null without touching either slot.
        if (streamIndex >= 0)
        {
            if (isLowIndex(index))
                reader = secondSlot.source;
            else if (isHighIndex(index))
                reader = firstSlot.source;
            format = MediaFormat.cast(reader.getObject(streamIndex));
        }
        return format;
    }
    
    public final void acquireSecond()
    {
        // Acquiring is skipped while a slot is held; releasing hands it back and clears the field
        // so the next acquire fetches a new one.
        if (secondSlot == null)
            secondSlot = GameApp.current().getSound().getSlot(196614);
    }
    
    public final void releaseSecond()
    {
        if (secondSlot != null)
        {
            GameApp.current().getSound().processEntry(secondSlot);
            secondSlot = null;
        }
    }
    
    public final boolean isSecondReady()
    {
        return secondSlot != null && secondSlot.isSourceReady();
    }
    
    public final void acquireFirst()
    {
        if (firstSlot == null)
            firstSlot = GameApp.current().getSound().getSlot(229383);
    }
    
    public final void releaseFirst()
    {
        if (firstSlot != null)
        {
            GameApp.current().getSound().processEntry(firstSlot);
            firstSlot = null;
        }
    }
    
    public final boolean isFirstReady()
    {
        return firstSlot != null && firstSlot.isSourceReady();
    }
}
