/*
 * Rebuilds a serialized image record as one byte buffer and decodes it with Image.createImage,
 * caching the Image, width and height. readFields fills the buffer from the reader, and
 * setImageData then writes the payload into it from offset 33.
 */
import javax.microedition.lcdui.Image;

public class ImageResource extends Resource {
   public Image image;

   /**
    * Returns the offset just past the copied bytes, so nested calls fill the buffer in sequence.
    */
   public static int copyInto(SerialReader reader, int count, byte[] buffer, int offset) {
      reader.readBytesRange(buffer, offset,  count);
      return offset + count;
   }

   public final void setImageData(byte[] buffer, byte[] payload) {
      // Offsets 33..36 get a big-endian length whose top two bytes are zero, so payload.length - 4
      // must fit in 16 bits; the buffer needs at least 41 + payload.length bytes.
      int payloadLength = payload.length - 4;
      buffer[33] = 0;
      buffer[34] = 0;
      buffer[35] = (byte)(payloadLength >>> 8);
      buffer[36] = (byte)(payloadLength & 255);
      ByteStrings.writeChars("", buffer, 37);
      System.arraycopy(payload, 0, buffer, 41, payload.length);
      Image created = Image.createImage(buffer, 0, buffer.length);
      this.width = (short)created.getWidth();
      this.height = (short)created.getHeight();
      this.image = created;
   }

   public final void loadFrom(Resource source, byte[] payload) {
      this.setImageData(source.data, ByteUtil.identity(payload));
      this.data = null;
   }

   public final Image getImage() {
      return this.image;
   }

   public void readFields(SerialReader reader) {
      int length = reader.readInt();
      short colorCount = reader.readShort();
      short chunkSize = reader.readShort();
      boolean keepData = reader.readBoolean();
      int headerSize = 33;
      // Example: colorCount 2 gives colorBytes 18 and headerSize 51; this region is skipped over,
      // not read from the stream.
      int colorBytes = colorCount * 3;
      if (colorCount > 0) {
         colorBytes += 12;
         headerSize = 33 + colorBytes;
      }

      if (chunkSize > 0) {
         headerSize += chunkSize + 12;
         length -= chunkSize + 4;
      }

      // Works out to headerSize + length - 3 bytes.
      byte[] buffer = new byte[headerSize + (4 + length - 21 + 10 + 4)];
      int offset = copyInto(reader, 17, buffer, ByteStrings.writeChars("", buffer, 0)) + colorBytes;
      if (chunkSize > 0) {
         buffer[offset++] = 0;
         buffer[offset++] = 0;
         buffer[offset++] = (byte)(chunkSize >>> 8);
         buffer[offset++] = (byte)(chunkSize & 255);
         offset = copyInto(reader, chunkSize + 4, buffer, ByteStrings.writeChars("", buffer, offset));
      }

      ByteStrings.writeChars("", buffer, copyInto(reader, length - 21, buffer, ByteStrings.writeChars("", buffer, copyInto(reader, 4, buffer, offset))));
      this.setImageData(buffer, ByteUtil.identity(ByteUtil.asBytes(reader.readObject((byte)3, false, false))));
      // Without keepData the built buffer is dropped after decoding, and loadFrom writes into
      // source.data, so it needs a source that kept its buffer.
      if (!keepData) {
         buffer = null;
      }

      this.data = buffer;
   }

   /**
    * Copies only the dimensions; image and data are left as they were.
    */
   public final void copyFrom(Resource source) {
      this.width = source.width;
      this.height = source.height;
   }
}
