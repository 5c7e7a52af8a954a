/**
 * Loads a sprite and then a byte array from a stream, initialises the inherited tile from both,
 * and keeps the sprite so that setBytes can later re-apply new bytes to it.
 */
public final class DataHolder
extends ImageTile {
    public Sprite data;

    public static DataHolder fromObject(Object obj) {
        return (DataHolder) obj;
    }

    public final void readData(StreamReader reader) {
        Sprite source = Sprite.cast(reader.readObject((byte) -20, true, false));
        this.copyFrom(source);
        byte[] tileData = ByteArrays.castBytes(reader.readObject((byte) 3, false, false));
        this.applyBytes(source, tileData);
        this.data = source;
    }

    private void applyBytes(Sprite source, byte[] tileData) {
        this.initFromBytes(source, tileData);
    }

    /**
     * Uses the sprite kept by readData, so readData must run first.
     */
    public final void setBytes(byte[] bytes) {
        this.applyBytes(this.data, bytes);
    }
}
