/**
 * Helpers treating a color as a three-element short array holding red, green and blue in that
 * order; setters and makeRgb truncate to short.
 */
public final class ColorUtils {
   public static short[] newRgb() {
      return new short[3];
   }

   private static short[] makeRgb(int red, int green, int blue) {
      short[] res = new short[3];
      res[0] = (short)red;
      res[1] = (short)green;
      res[2] = (short)blue;
      return res;
   }

   // Expands an RGB565 value to 8-bit channels.
   public static short[] unpack565(short rgb565) {
      // The low bits of each channel are filled with ones, so 0 expands to 7, 3, 7 and 0xFFFF to
      // 255, 255, 255.
      int red = (rgb565 & '\uf800') >> 8 | 7;
      int green = (rgb565 & 2016) >> 3 | 3;
      int blue = (rgb565 & 31) << 3 | 7;
      return makeRgb((short)red, (short)green, (short)blue);
   }

   public static short[] fromObject(Object o) {
      return (short[])o;
   }

   public static short[][] createRgbArray(int count) {
      short[][] array = new short[count][];

      for(int i = 0; i < count; ++i) {
         array[i] = newRgb();
      }

      return array;
   }

   /**
    * Reads three bytes in red, green, blue order, each passed through Crc32.toUnsigned, and
    * overwrites the given array.
    */
   public static void readRgb(SerialReader serialReader, short[] rgb) {
      rgb[0] = (short)Crc32.toUnsigned(serialReader.readByte());
      rgb[1] = (short)Crc32.toUnsigned(serialReader.readByte());
      rgb[2] = (short)Crc32.toUnsigned(serialReader.readByte());
   }

   /**
    * Copies into and returns the destination, so a color can be filled and handed on in one call.
    */
   public static short[] copyRgb(short[] from, short[] to) {
      to[0] = from[0];
      to[1] = from[1];
      to[2] = from[2];
      return to;
   }

   public static int getRed(short[] rgb) {
      return rgb[0];
   }

   public static void setRed(int red, short[] rgb) {
      rgb[0] = (short)red;
   }

   public static int getGreen(short[] rgb) {
      return rgb[1];
   }

   public static void setGreen(int green, short[] rgb) {
      rgb[1] = (short)green;
   }

   public static int getBlue(short[] rgb) {
      return rgb[2];
   }

   public static void setBlue(int blue, short[] rgb) {
      rgb[2] = (short)blue;
   }
}
