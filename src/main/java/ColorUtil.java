/** Helpers for RGB colors stored as short arrays */

public final class ColorUtil {
    public static int getR(short c[]) { return c[0]; }

    /**
     * Setters truncate their value to 16 bits.
     */
    public static void setR(int r, short c[]) { c[0] = (short) r; }
    public static int getG(short c[]) { return c[1]; }

    public static void setG(int g, short c[]) { c[1] = (short) g; }
    public static int getB(short c[]) { return c[2]; }

    public static void setB(int b, short c[]) { c[2] = (short) b; }
    
    /**
     * Throws ClassCastException if o is not a short[].
     */
    public static short[] asShortArray(Object o) { return (short[]) o; }

    /** Unpacks the RGB565 color to short array */
    public static short[] unpackColor(short pc) {
      // Each channel's bits are moved to the top of a byte and the low bits are filled with ones:
      // 0xFFFF gives (255,255,255), while 0 gives (7,3,7), not pure black.
      return makeColor((short) ((pc & 0xf800) >> 8 | 7),
          (short) ((pc & 0x7e0) >> 3 | 3),
          (short) ((pc & 0x1f) << 3 | 7));
    }



    /**
     * Creates a new array of rgb vectors.
     * @param l The number of rgb vectors.
     * @return The new array of rgb vectors.
     */
    public static short[][] newArrays(int l) {
      short[][] colors = new short[l][];
      for (int i = 0; i < l; ++i) {
        // Each entry is a separate zeroed color, not a shared array.
        colors[i] = newColor();
      }
      return colors;
    }
  
    public static boolean equalsColor(short c1[], short c2[]) {
      if (c2[0] == c1[0] && c2[1] == c1[1] && c2[2] == c1[2]) {
        return true;
      }
      return false;
    }
  
    public static short[] copyColor(short c[], short copy[]) {
      // Writes into copy, which needs at least 3 elements, and returns it.
      copy[0] = c[0];
      copy[1] = c[1];
      copy[2] = c[2];
      return copy;
    }

    /** Creates the short array representing the given color (rgb)
     *  @param r red
     *  @param g green
     *  @param b blue
     *  @return Rgb values in short array
     */
    private static short[] makeColor(int r, int g, int b) {
      short[] color = new short[3];
      color[0] = (short) r;
      color[1] = (short) g;
      color[2] = (short) b;
      return color;
    }

    public static short[] newColor() {
      return new short[3];
    }
    

    /**
     * Reads an rgb color from the binary reader.
     * @param input The input stream to read from.
     * @param vec   The target vector to deserialize into.
     */
  
    public static void readColor(StreamReader input, short vec[]) {
      // Consumes three bytes in red, green, blue order, each passed through Crc32.unsignedByte.
      vec[0] = (short) Crc32.unsignedByte(input.readSignedByte());
      vec[1] = (short) Crc32.unsignedByte(input.readSignedByte());
      vec[2] = (short) Crc32.unsignedByte(input.readSignedByte());
    }

  }
