/**
 * Draws a sprite inside the widget's bounds, tiled across the area when mirrorX or mirrorY is set
 * and otherwise drawn once with the flipped and rotated flags. readFrom loads the sprite and one
 * flag byte whose bits 0 to 3 set mirrorX, mirrorY, flipped and rotated.
 */
public class ItemDef extends Widget
{
    public boolean flipped;
    public boolean mirrorX, mirrorY;
    public boolean rotated;

    public Sprite sprite;


    public final void setSprite(Sprite sprite)
    {
        this.sprite = sprite;

        if (this.sprite != null && !(mirrorX || mirrorY))
        {
            // take the sprite's size unless it is tiled
            setSize(this.sprite.width, this.sprite.height);
        }
    }

    public void readFrom(StreamReader reader)
    {
        super.readFrom(reader);
        
        sprite = Sprite.cast(reader.readObject((byte) -20, true, false));
        // A byte of 0x5 sets mirrorX and flipped and clears the other two.
        byte flags = reader.readSignedByte();
        mirrorX = (flags & 0x1) != 0;
        mirrorY = (flags & 0x2) != 0;
        flipped = (flags & 0x4) != 0;
        rotated = (flags & 0x8) != 0;

    }
    public void draw(ClipRegion g)
    {
        // Without a sprite nothing is drawn.
        if (sprite == null)
            return;
        else if (mirrorX || mirrorY)
        {
            short spriteWidth = sprite.width; 
            short spriteHeight = sprite.height; 
            // The whole sprite, from 0,0 at its own size, is the tile source.
            g.tileClipped(sprite, sprite.width, sprite.height, (short) 0, (short) 0, (short) 0, (short) 0, spriteWidth, spriteHeight, left, top, width, height);
        }
        else
            g.fillClipped(sprite, left, top, (short) 0, (short) 0, width, height, flipped, rotated);
    }
    public final void setFlipped(boolean newFlipped)
    {
        // Invalidates only when the value actually changes.
        if (flipped != newFlipped)
        {
            flipped = newFlipped;
            invalidate();
        }
    }
    /**
     * Sets the sprite turned by angle degrees: 180 draws it mirrored both ways (flipped and
     * rotated), any other angle unturned.
     */
    public final void setSpriteAngle(Sprite sprite, short angle)
    {
        setSprite(sprite);
        flipped = angle == 180;
        rotated = angle == 180;
        invalidate();
    }
    public static ItemDef from(Object obj)
    {
        return (ItemDef) obj;
    }

}
