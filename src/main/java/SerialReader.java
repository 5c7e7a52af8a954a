/**
 * Reads one indexed record from an IndexTable stream as a table of objects, decoding
 * variable-length shorts, big-endian int arrays and object references. Loading moves through
 * state: 0 idle, 1 pending, 3 header, 4 objects, 6 loaded; load either resumes at once or hands
 * the reader to RecordQueue, and resume seeks to the record offset only when starting from state
 * 1. References can point into readers registered in parentFrames by reading their objects arrays,
 * so those readers must already hold objects.
 */
public final class SerialReader {
   public ResourceStreamReader stream;
   public int childCount;
   public SerialReader[] parentFrames;
   public int objectIndex;
   public int objectCount;
   public Object[] pendingObjects;
   public int objectTableSize;
   public int pendingIndex;
   public Object[] objects;
   public int refCounter;
   public short refIndex;
   public IndexTable dataSource;
   public byte state = 0;
   public static boolean gcEnabled;

   public final void setChildCount(int count) {
      this.childCount = count;
      this.parentFrames = new SerialReader[this.childCount];
   }

   public final void setChild(int index, SerialReader child) {
      this.parentFrames[index] = child;
   }

   /**
    * Collects garbage first when gcEnabled, which the static initializer sets.
    */
   public final void load(boolean resumeInBackground) {
      if(gcEnabled) {
         Runtime.getRuntime().gc();
      }

      if(resumeInBackground) {
         RecordQueue.addEntry(this, GameContext.getInstance().itemList);
      } else {
         this.state = (byte)1;
         this.resume();
      }

   }

   /**
    * A reader still loading is taken off the queue but keeps its partial objects; otherwise the
    * objects are dropped.
    */
   public final void unload() {
      if(this.isLoading()) {
         RecordQueue.removeEntry(this, GameContext.getInstance().itemList);
         this.state = (byte)0;
      } else {
         this.objects = null;
         this.state = (byte)0;
      }

   }

   public final boolean isLoaded() {
      return this.state == 6;
   }

   public final boolean isLoading() {
      return this.state != 6 && this.state != 0;
   }

   public static boolean isSupported() {
      return true;
   }

   /**
    * Index -1 takes the next sequential object from refCounter, which a completed load resets to
    * 0.
    */
   public final Object getObject(int index) {
      if(index == -1) {
         index = this.refCounter++;
      }

      return this.objects[index];
   }

   public final int getInt(int index) {
      return ((Integer)this.getObject(index)).intValue();
   }

   public final Object readObject(byte type, boolean first, boolean readType) {
      return this.readObjectValue(type, first, readType);
   }

   private byte readByte2() {
      return this.stream.readByte();
   }

   private int readInt2() {
      return this.stream.readInt();
   }

   public final boolean readBoolean() {
      FrameCounter.tick();
      return this.checkBoolean();
   }

   private boolean checkBoolean() {
      FrameCounter.tick();
      return this.readByte2() != 0;
   }

   // Variable-length value: the low bit of each byte marks that another byte follows.
   private short readShortValue() {
      // Each byte carries seven data bits above its flag. Example: bytes 5, 4 give 2 from the
      // first, then 4 shifted to bit 7 and up, so 258; a single byte 6 gives 3.
      byte first = this.readByte();
      int value = first >> 1;
      if((first & 1) != 0) {
         byte second = this.readByte();
         value = second << 6 & -128 | value & 127;
         if((second & 1) != 0) {
            value = this.readByte() << 13 & -16384 | value & 16383;
         }
      }

      return (short)value;
   }

   public final byte readByte() {
      FrameCounter.tick();
      return this.readByteRaw();
   }

   private byte readByteRaw() {
      FrameCounter.tick();
      return this.readByte2();
   }

   public final short readShort() {
      FrameCounter.tick();
      return this.readShortRaw();
   }

   private short readShortRaw() {
      FrameCounter.tick();
      return this.readShortValue();
   }

   public final int readInt() {
      FrameCounter.tick();
      return this.readIntRaw();
   }

   private int readIntRaw() {
      FrameCounter.tick();
      return this.readInt2();
   }

   public final byte[] readBytes(int count) {
      FrameCounter.tick();
      return this.readByteArray(count);
   }

   public final short[] readShorts(int count) {
      FrameCounter.tick();
      return this.readShortArray(count);
   }

   public final int[] readInts(int count) {
      FrameCounter.tick();
      return this.readIntArray(count);
   }

   private byte[] readByteArray(int count) {
      ResourceStreamReader in = this.stream;
      byte[] b = new byte[count];
      in.readInto(b, 0, count);
      return b;
   }

   private short[] readShortArray(int count) {
      short[] v = new short[count];

      for(int i = 0; i < count; ++i) {
         v[i] = this.readShortValue();
      }

      return v;
   }

   private int[] readIntArray(int count) {
      byte[] b = new byte[count * 4];
      this.stream.readInto(b, 0, count * 4);
      int[] v = new int[count];
      int bi = 0;
      int vi = 0;

      // Packs each four bytes big-endian, the first keeping its sign: 0, 0, 1, 2 give 258.
      for(int bEnd = count << 2; bi < bEnd; v[vi++] = b[bi++] << 24 | (b[bi++] & 255) << 16 | (b[bi++] & 255) << 8 | b[bi++] & 255) {
         ;
      }

      return v;
   }

   public final void markPending() {
      this.state = (byte)1;
   }

   private void loadFrom(ResourceStreamReader bs) {
      this.stream = bs;
      // The first boolean chooses the path; false leads to state 3, which reads the header.
      if(this.state == 1) {
         this.state = (byte)(this.readBoolean() ? 2 : 3);
      }

      int count = 0;
      if(this.state == 3) {
         // Skips a list of variable-length shorts, then reads the object table size and the count
         // of pending objects, which sizes the buffer that references index into.
         int skipCount = this.readInt();

         for(int i = 0; i < skipCount; ++i) {
            this.readShort();
         }

         count = this.readInt();
         this.allocateObjects(count);
         this.objectCount = this.readInt();
         this.pendingObjects = new Object[this.objectCount];
         this.objectIndex = this.pendingIndex = 0;
         this.state = (byte)4;
      }

      if(this.state == 4) {
         // Top-level objects fill the table in order; pending objects live only until loading
         // ends.
         while(this.objectIndex < count) {
            this.objects[this.objectIndex] = this.readObject((byte)0, true, true);
            ++this.objectIndex;
         }

         this.refCounter = 0;
         this.pendingObjects = null;
         this.state = (byte)6;
      }

      // The stream is dropped so the reader holds no reference to the table's shared stream
      // between loads.
      this.stream = null;
   }

   public final void resume() {
      IndexTable table = this.dataSource;
      table.open();
      ResourceStreamReader bs = table.stream;
      if(this.state == 1) {
         // Otherwise reading continues from wherever the shared table stream stands.
         bs.seek(table.offsets[this.refIndex]);
      }

      this.loadFrom(bs);
      if(gcEnabled) {
         Runtime.getRuntime().gc();
      }

   }

   // 0 reads a new object, 1 is null, anything else refers back into the parent frames or the pending objects.
   private Object readObjectValue(byte type, boolean first, boolean readType) {
      short src = this.readShort();
      if(src == 0) {
         return this.readNewObject(type, first);
      } else if(src == 1) {
         return null;
      } else {
         // Example: src 5 becomes 3; a first parent with objectTableSize 2 leaves 1, so with no
         // other parent the result is pendingObjects[1] if objectCount exceeds 1. Null parents are
         // skipped, and an index past everything yields null.
         src = (short)(src - 2);

         for(int i = 0; i < this.childCount; ++i) {
            SerialReader parent = this.parentFrames[i];
            if(parent != null) {
               if(src < parent.objectTableSize) {
                  return parent.objects[src];
               }

               src = (short)(src - parent.objectTableSize);
            }
         }

         if(src < this.objectCount) {
            return this.pendingObjects[src];
         } else {
            return null;
         }
      }
   }

   private Object readNewObject(byte type, boolean first) {
      if(first) {
         type = this.readByte();
      }

      // The slot is reserved before ObjectDeserializer runs, so objects it reads meanwhile take
      // later slots, and this one is filled only after it returns.
      int index = this.pendingIndex;
      this.pendingIndex = index + 1;
      Object[] pending = this.pendingObjects;
      Object value = ObjectDeserializer.readValue(this, type);
      pending[index] = value;
      return value;
   }

   private void allocateObjects(int objectCount) {
      this.objectTableSize = objectCount;
      this.objects = new Object[objectCount];
   }

   public final int readBytesRange(byte[] dest, int offset, int length) {
      return this.stream.readInto(dest, offset, length);
   }

   /**
    * Uses stream.readInt directly, without the FrameCounter ticks readInt adds, and converts with
    * FixedMath.fromFixed.
    */
   public final int readCount() {
      return FixedMath.fromFixed(this.readInt2());
   }

   static {
      FixedMath.emptyValue();
      gcEnabled = true;
   }
}
