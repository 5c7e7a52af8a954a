/**
 * Maps resource indexes to offsets in one shared stream and hands out SerialReader frames bound to
 * an index, which seek to that offset when they load.
 */
public final class IndexTable {
   public ByteString source;
   public int[] offsets = null;
   public ResourceStreamReader stream;

   public final SerialReader createFrame(int index) {
      SerialReader frame = new SerialReader();
      frame.dataSource = this;
      frame.refIndex = (short)index;
      return frame;
   }

   /**
    * Skips two leading ints, then reads a variable-length count and that many offsets; the extra
    * final slot stays zero.
    */
   private void readOffsets() {
      SerialReader reader = new SerialReader();
      reader.stream = this.stream;
      reader.readInt();
      reader.readInt();
      short len = reader.readShort();
      this.offsets = new int[len + 1];

      for(int i = 0; i < len; ++i) {
         int offset = reader.readInt();
         this.offsets[i] = offset;
      }

   }

   private static byte getFormatFlag() {
      return 0;
   }

   /**
    * Opens the stream only once; later calls return at once.
    */
   public final void open() {
      if(this.stream == null) {
         this.stream = new ResourceStreamReader(this.source);
         if(getFormatFlag() == 0) {
            this.readOffsets();
         }

      }
   }

   public IndexTable(ByteString source) {
      this.source = new ByteString(source);
      this.open();
   }
}
