/**
 * Keeps one stored record as a byte buffer whose first 4 bytes hold a big-endian CRC32 of the
 * bytes from offset 4 up to limit. Mode 0 loads the record through RecordStorage and sets
 * checksumOk by comparing that CRC, while modes 1 and 2 start an empty buffer for writing.
 * readInt, readBytes, writeInt and writeBytes share one position cursor, and writes extend limit.
 * close must come last, because for writing modes it stamps the CRC and saves the buffer.
 */
public final class ChunkStream extends AbstractSink {
   public byte mode;
   public int declaredLength;
   public int position;
   public boolean checksumOk;
   public int limit;
   public ByteString source;
   public byte[] buffer;
   public int storedLength;
   public byte[] scratch;

   public static boolean canOpen(ByteString key) {
      return RecordStorage.exists(key);
   }

   /**
    * Modes 1 and 2 allocate the header plus length bytes and put position and limit just past the
    * header. For example, length 10 gives a 14-byte buffer with position and limit at 4. Mode 0
    * loads the stored record instead.
    */
   private ChunkStream(ByteString key, byte mode, int length, boolean unused) {
      this.scratch = new byte[4];
      this.mode = mode;
      // -1 marks the record size as not yet known, so resolveLength asks RecordStorage for it.
      this.storedLength = -1;
      this.source = new ByteString(key);
      switch(this.mode) {
      case 0:
         this.initialize();
         return;
      case 1:
      case 2:
         int headerSize = this.getHeaderSize();
         this.declaredLength = headerSize + length;
         this.buffer = new byte[this.declaredLength];
         this.storedLength = headerSize;
         this.position = headerSize;
         this.limit = headerSize;
         this.checksumOk = true;
      default:
      }
   }

   public int readInt() {
      byte[] bytes = this.buffer;
      int start = this.position;
      int next = this.position + 1;
      // Big-endian: the first byte lands in the top eight bits.
      int value = (bytes[start] & 255) << 24 | (this.buffer[next++] & 255) << 16 | (this.buffer[next++] & 255) << 8 | this.buffer[next] & 255;
      this.position += 4;
      return value;
   }

   public int readBytes(byte[] target, int length) {
      System.arraycopy(this.buffer, this.position, target, 0, length);
      this.position += length;
      return length;
   }

   public int writeBytes(byte[] data, int length) {
      System.arraycopy(data, 0, this.buffer, this.position, length);
      this.position += length;
      // limit only grows, so rewriting earlier bytes such as the checksum header leaves it
      // unchanged.
      if (this.position > this.limit) {
         this.limit = this.position;
         this.storedLength = this.position;
      }

      return length;
   }

   public void writeInt(int value) {
      byte[] bytes = this.scratch;
      bytes[0] = (byte)(255 & value >> 24);
      bytes[1] = (byte)(255 & value >> 16);
      bytes[2] = (byte)(255 & value >> 8);
      bytes[3] = (byte)(255 & value);
      this.writeBytes(bytes, 4);
   }

   private void initialize() {
      // If the record size is not positive, storedLength stays -1, no buffer is made and
      // checksumOk ends false.
      this.resolveLength();
      this.declaredLength = this.storedLength;
      if (this.declaredLength > 0) {
         this.buffer = new byte[this.declaredLength];
      }

      // loadSource replaces the buffer with the loaded bytes; the allocation above only decides
      // whether loading is tried.
      if (this.buffer != null && this.loadSource() != -1) {
         this.checksumOk = this.verifyChecksum();
      } else {
         this.checksumOk = false;
      }
   }

   private boolean verifyChecksum() {
      boolean valid = false;
      // A record with no bytes past the header never validates.
      if (this.storedLength > this.getHeaderSize()) {
         int computed = (int)Crc32.crc32(this.buffer, this.getHeaderSize(), this.limit - this.getHeaderSize());
         this.position = 0;
         int stored = this.readInt();
         this.position = this.getHeaderSize();
         if (computed == stored) {
            valid = true;
         }
      }

      return valid;
   }

   private void writeChecksum() {
      int checksum = (int)Crc32.crc32(this.buffer, this.getHeaderSize(), this.limit - this.getHeaderSize());
      this.position = 0;
      this.writeInt(checksum);
   }

   private int loadSource() {
      this.buffer = RecordStorage.loadBytes(this.source);
      int length;
      if (this.buffer == null) {
         length = -1;
      } else {
         this.declaredLength = this.buffer.length;
         this.storedLength = this.declaredLength;
         length = this.declaredLength;
         this.limit = this.declaredLength;
         this.position = this.getHeaderSize();
      }

      return length;
   }

   private int resolveLength() {
      if (this.storedLength >= 0) {
         return this.storedLength;
      } else {
         int size = RecordStorage.getRecordSize(this.source);
         if (size > 0) {
            this.storedLength = size;
         }

         return this.storedLength;
      }
   }

   private static int headerSize() {
      return 4;
   }

   private int getHeaderSize() {
      return headerSize();
   }

   public ChunkStream(ByteString key, byte mode, int length) {
      this(key, mode, length, true);
   }

   public void close() {
      if (this.mode != 0) {
         // Mode 0 streams are dropped without saving. Writing modes get the CRC stamped at offset
         // 0 and the bytes up to limit saved. After close, buffer and source are null, so the
         // stream cannot be used again.
         this.writeChecksum();
         RecordStorage.saveBytes(this.source, this.buffer, this.limit);
      }

      this.buffer = null;
      this.source = null;
   }
}
