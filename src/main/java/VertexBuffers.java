/**
 * Holds five byte buffers, each wrapped in a new ByteString, and an optional Sprite.
 */
public final class VertexBuffers {

    @SuppressWarnings("CanBeFinal")
    public ByteString vertexBuf;
    public ByteString normalBuf;
    public ByteString indexBuf;
    public ByteString colorBuf;
    public ByteString uvBuf ;
    public Sprite sprite;

    public VertexBuffers(ByteString dr, ByteString normals, ByteString indices, ByteString uvDr, ByteString colors) {

        // Each argument goes into its own new ByteString; sprite stays null unless the
        // six-argument form is used.
        this.vertexBuf  = new ByteString(dr);
        this.normalBuf = new ByteString(normals);
        this.colorBuf = new ByteString(colors);
        this.uvBuf = new ByteString(uvDr);
        this.indexBuf = new ByteString(indices);

    }

    /**
     * The shop's form (SlotScreen): the same five copies plus the product's picture, which is kept
     * as given.
     */
    public VertexBuffers(ByteString dr, ByteString normals, ByteString indices, ByteString uvDr, ByteString colors, Sprite sprite) {
        this(dr, normals, indices, uvDr, colors);
        this.sprite = sprite;
    }

}
