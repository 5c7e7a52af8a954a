/*
 * Describes a sprite by its byte data, width and height, with subclasses supplying its Image.
 */
import javax.microedition.lcdui.Image;

public abstract class Sprite
{
    public byte[] data;
    public short width, height;

    public Sprite()
    {
        data = null;
    }
    public abstract Image getImage();
    
    public static Sprite cast(Object obj)
    {
        return (Sprite) obj;
    }

}
