/**
 * Deserializes an image: it reads image metadata, copies it into this resource, then reads the raw
 * bytes and loads them against that metadata.
 */
public final class ChunkLoader extends ImageResource {

  public final void readFields(SerialReader reader) {
    ImageData image = ImageData.cast(reader.readObject((byte) -20, true, false));
    copyFrom(image);
    byte[] imageByteData = ByteUtil.asBytes(reader.readObject((byte) 3, false, false));
    storeChunk(image, imageByteData);
  }

  private void storeChunk(ImageData image, byte[] imageByteData) {
    loadFrom(image, imageByteData);
  }
}
