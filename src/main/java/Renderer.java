/**
 * Keeps one shared ClipRegion in a static field: create and init build it from the given array and
 * report whether it is non-null, and the getters return it or its sizes and bounds arrays.
 */
public final class Renderer
{
    public static ClipRegion instance;
    
    public static boolean create(int[] staticSta)
    {
        ClipRegion region = ClipRegion.create(staticSta);
        instance = null;
        instance = region;
        return instance != null;
    }

    public static void dispose()
    {
        instance.finish();
    }

    public static ClipRegion getInstance()
    {
        return instance;
    }
    
    private static int[] frameData()
    {
        return instance.sizes;
    }
    
    public static short[] getSpecialData()
    {
        return instance.bounds;
    }

    public static int[] getFrameData()
    {
        return frameData();
    }

    public static boolean init(int[] staticSta)
    {
        return create(staticSta);
    }


}
