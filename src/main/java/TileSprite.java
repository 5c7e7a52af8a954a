/**
 * Draws one tile from a ShortSource at the model's position and size. selectTile picks the tile
 * and resizes to it, and render does nothing until a tile map is set.
 */
public final class TileSprite extends FlaggedModel {

    public final void setTileMap(ShortSource s) {

        this.tileMap = s;
        selectTile(tileIndex);

    }

    public final void selectTile(int desired) {

        ShortSource t = tileMap;
        if (t != null) {

            // The index wraps by the map length, so a negative desired stays negative and an empty
            // map throws ArithmeticException. A flip flag keeps the current width or height
            // instead.
            tileIndex = desired % t.length();
            short w = t.readShort(tileIndex);
            short h = t.peekShort(tileIndex);
            if (flagFlipX) {
                w = width;
            }
            if (flagFlipY) {
                h = height;
            }
            setSize(w, h);

        }

    }

    public final void render(ClippedSprite g) {

        if (tileMap == null) {
            return;
        }
        tileMap.writeRecord(tileIndex, g, x, y, width, height, flagRotate, flagOpaque, flagFlipX, flagFlipY);

    }

    public final void load(SerialReader h) {

        model = null;

        super.load(h);

        tileMap = ShortSource.cast(h.readObject((byte) 199, true, false));

        tileIndex = h.readInt();
        selectTile(tileIndex);

    }

    public static TileSprite fromObject2(Object o) {

        return (TileSprite) o;

    }

    @SuppressWarnings("WeakerAccess")
    public int tileIndex;
    public ShortSource tileMap;

}
