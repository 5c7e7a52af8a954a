/**
 * Holds a block's width, height, count and its own copy of the data array; load replaces all of
 * them, copying the first count values, and activate and deactivate set or clear the active flag.
 */
public class Block
{
    public int width;
    public int data[];
    public int count;
    public int height;
    public boolean active;

    public Block()
    {
        width = 1 | 0x10;
        data = null;
    }

    public final void load(int width, int[] data, int count, int height)
    {
        this.width = width;
        this.data = new int[count];
        this.count = count;
        this.height = height;
        for (int i = 0; i < count; i++)
            this.data[i] = data[i];
    }

    public void activate(int index)
    {
        active = true;
    }

    public void deactivate()
    {
        active = false;
    }

}
