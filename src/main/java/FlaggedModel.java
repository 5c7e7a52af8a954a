/**
 * Draws one sprite read during load, using a tiled draw when either flip flag is set and a clipped
 * draw otherwise.
 */
public class FlaggedModel extends LayoutItem {
    public Sprite model;
    public boolean flagFlipX;
    public boolean flagFlipY;
    public boolean flagRotate;
    public boolean flagOpaque;

    @Override
    public void render(ClippedSprite target) {
        Sprite sprite = this.model;
        // An item with no sprite draws nothing.
        if (sprite == null) {
            return;
        }
        // On the tiled path, the whole sprite is the source region and the rotate and opaque flags
        // are ignored.
        if (this.flagFlipX || this.flagFlipY) {
            short s = sprite.width;
            short s2 = sprite.height;
            target.drawTiled(sprite, sprite.width, sprite.height, (short) 0, (short) 0, (short) 0, (short) 0, s, s2, this.x, this.y, this.width, this.height);
            return;
        }
        target.drawClipped(sprite, this.x, this.y, (short) 0, (short) 0, this.width, this.height, this.flagRotate, this.flagOpaque);
    }

    @Override
    public void load(SerialReader reader) {
        // The base fields are read first because the reader is consumed in order.
        super.load(reader);
        this.model = Sprite.cast(reader.readObject((byte) -20, true, false));
        // One byte packs the flags as 1 flipX, 2 flipY, 4 rotate and 8 opaque; a byte of 5 sets
        // flipX and rotate.
        byte readByte = reader.readByte();
        this.flagFlipX = (readByte & 1) != 0;
        this.flagFlipY = (readByte & 2) != 0;
        this.flagRotate = (readByte & 4) != 0;
        this.flagOpaque = (readByte & 8) != 0;
    }

    public static FlaggedModel cast(Object obj) {
        return (FlaggedModel) obj;
    }
}
