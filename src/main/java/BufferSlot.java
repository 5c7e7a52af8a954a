/**
 * flags packs the user count in the low 14 bits (16383), the flagged bit at 16384 and the slot in
 * bits 16 to 23.
 */
public final class BufferSlot {
   public StreamReader source;
   public int flags;
   public int typeCode = 48;

   /**
    * Closes the source only when it is done or pending, but always drops it and clears every flag.
    */
   public void release() {
      if(this.source != null) {
         if(this.source.isDone() || this.source.isPending()) {
            this.source.closeBlock();
         }

         this.source = null;
      }

      this.flags = 0;
   }

   /**
    * Does not clear flags first, so an earlier count and the flagged bit carry over.
    */
   public void attach(StreamReader source, int typeCode, short slot) {
      this.source = source;
      this.typeCode = typeCode;
      this.setSlot(slot);
      if(KeySlots.hasSignBit(typeCode)) {
         this.setFlagged();
      }

   }

   public void addUsers(int count) {
      this.flags = BitOps.addToField(this.flags, count, 16383, 0);
   }

   public boolean hasSource() {
      return this.source != null;
   }

   public int getUsers() {
      return BitOps.extractField(this.flags, 16383, 0);
   }

   private void setSlot(short slot) {
      this.flags = BitOps.replaceField(this.flags, slot, 16711680, 16);
   }

   public boolean isFlagged() {
      return BitOps.hasAllBits(this.flags, 16384);
   }

   public void setFlagged() {
      this.flags = BitOps.setBits(this.flags, 16384);
   }

   public boolean isSourceReady() {
      return this.source != null && this.source.isDone();
   }

   public short getSlot() {
      return (short)BitOps.extractField(this.flags, 16711680, 16);
   }
}
