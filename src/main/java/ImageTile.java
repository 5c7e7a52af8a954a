/*
 * Builds an image from a stream. readData reads size fields and copies raw sections from the
 * reader into a freshly sized byte buffer, with ByteUtil.writeChars calls between the sections. It
 * then passes that buffer and a separately read body to loadImage, which writes the body length
 * into the buffer, copies the body in and decodes the result with Image.createImage. The assembled
 * buffer can be kept in data, so initFromBytes can build another image from it with a new body.
 */
import javax.microedition.lcdui.Image;

public class ImageTile extends Sprite {
    public Image image;

    /**
     * Copies only the size; image and data are left as they are.
     */
    public final void copyFrom(Sprite src) {
        this.width = src.width;
        this.height = src.height;
    }

    public static int readInto(StreamReader reader, int length, byte[] dest, int offset) {
        reader.readRaw(dest, offset, length);
        return offset + length;
    }

    public final Image getImage() {
        return this.image;
    }

    /**
     * The header array is changed in place and must hold at least 41 + body.length bytes. Bytes 33
     * to 36 receive body.length - 4 as a big-endian value whose top two bytes are zero. The body
     * is copied in starting at offset 41.
     */
    public final void loadImage(byte[] header, byte[] body) {
        int length = body.length - 4;
        header[33] = (byte) 0;
        header[34] = (byte) 0;
        header[35] = (byte) (length >>> 8);
        header[36] = (byte) (length & 0xff);
        ByteUtil.writeChars("", header, 37);
        System.arraycopy(body, 0, header, 41, body.length);
        Image loadedOne = Image.createImage(header, 0, header.length);
        this.width = (short) loadedOne.getWidth();
        this.height = (short) loadedOne.getHeight();
        this.image = loadedOne;
    }

    /**
     * Needs from.data, which readData keeps only when its keep flag was true; otherwise it is
     * null. This tile's own data is then cleared.
     */
    public final void initFromBytes(Sprite from, byte[] body) {
        this.loadImage(from.data, ByteArrays.passThrough(body));
        this.data = null;
    }

    public void readData(StreamReader reader) {
        int length = reader.readIntValue();
        short paletteSize = reader.readShortValue();
        short alphaSize = reader.readShortValue();
        boolean keepData = reader.readBoolean();
        int headerSize = 33;
        // Each palette entry takes 3 bytes, plus 12 when a palette exists. Example: 16 entries
        // give 60 palette bytes and a 93-byte header.
        int paletteBytes = paletteSize * 3;
        if (paletteSize > 0) {
            paletteBytes += 12;
            headerSize = 33 + paletteBytes;
        }

        if (alphaSize > 0) {
            headerSize += alphaSize + 12;
            length -= alphaSize + 4;
        }

        byte[] bytes = new byte[headerSize + (4 + length - 21 + 10 + 4)];
        // After the leading writeChars call and 17 raw bytes, pos jumps past the palette area
        // without writing into it.
        int pos = readInto(reader, 17, bytes, ByteUtil.writeChars("", bytes, 0)) + paletteBytes;
        if (alphaSize > 0) {
            bytes[pos++] = (byte) 0;
            bytes[pos++] = (byte) 0;
            bytes[pos++] = (byte) (alphaSize >>> 8);
            bytes[pos++] = (byte) (alphaSize & 0xff);
            pos = readInto(reader, alphaSize + 4, bytes, ByteUtil.writeChars("", bytes, pos));
        }

        ByteUtil.writeChars("", bytes, readInto(reader, length - 21, bytes, ByteUtil.writeChars("", bytes, readInto(reader, 4, bytes, pos))));
        this.loadImage(bytes, ByteArrays.passThrough(ByteArrays.castBytes(reader.readObject((byte) 3, false, false))));
        if (!keepData) {
            bytes = null;
        }

        this.data = bytes;
    }
}
