/**
 * Static helpers for reading byte arrays from a StreamReader. readPayload always consumes a short
 * count, but reads count * 3 + 4 bytes only when StreamReader.isSupported() is true, and otherwise
 * returns the array passed in.
 */
public final class ByteArrays {
   public static byte[] nullBytes() {
      return (byte[])null;
   }

   private static int computeLength(short count) {
      return count * getMultiplier() + 4;
   }

   private static int getMultiplier() {
      return 3;
   }

   public static byte[] passThrough(byte[] bytes) {
      return bytes;
   }

   public static byte[] readPayload(StreamReader reader, byte[] bytes) {
      short count = reader.readShortValue();
      if (StreamReader.isSupported()) {
         // Example: a count of 10 reads 34 bytes.
         bytes = reader.readBytes(computeLength(count));
      }

      return bytes;
   }

   /**
    * An int length, then that many bytes (a MediaFormat's player data).
    */
   public static byte[] read(StreamReader reader) {
      int length = reader.readIntValue();
      return reader.readBytes(length);
   }

   public static byte[] castBytes(Object value) {
      return (byte[])value;
   }
}
