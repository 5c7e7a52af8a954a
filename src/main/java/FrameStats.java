/**
 * Tracks statistics for three slots (0 to 2): hit and miss counts from recordHit, and run totals
 * from recordStep, where a run is summed until a breaking step reports it. cleanHits counts only
 * hits seen while reported is still false, so the first break stops them. reset clears everything;
 * resetState clears only the pending run and the two flags and keeps the counters. write and read
 * move all of it through a SaveBuffer.
 */
public final class FrameStats {
   public int[] hits;
   public int[] misses;
   public int[] cleanHits;
   public int[] currentRun;
   public int[] peakRun;
   public int[] totalRun;
   public int pendingRun;
   public boolean active;
   public boolean reported;

   private void resetRun() {
      this.pendingRun = 0;
      this.active = false;
      this.reported = false;
   }

   public FrameStats() {
      this.hits = new int[3];
      this.misses = new int[3];
      this.cleanHits = new int[3];
      this.currentRun = new int[3];
      this.peakRun = new int[3];
      this.totalRun = new int[3];
      this.reset();
   }

   public void reset() {
      for(int index = 0; index < 3; ++index) {
         this.hits[index] = 0;
         this.misses[index] = 0;
         this.cleanHits[index] = 0;
         this.currentRun[index] = 0;
         this.peakRun[index] = 0;
         this.totalRun[index] = 0;
      }

      this.resetRun();
   }

   public void resetState() {
      this.resetRun();
   }

   /**
    * When the leading flag is false, nothing is read and every field keeps its current value.
    */
   public void read(SaveBuffer buffer) {
      if (buffer.readFlag()) {
         for(int index = 0; index < 3; ++index) {
            this.hits[index] = buffer.readInt();
            this.misses[index] = buffer.readInt();
            this.cleanHits[index] = buffer.readInt();
            this.currentRun[index] = buffer.readInt();
            this.peakRun[index] = buffer.readInt();
            this.totalRun[index] = buffer.readInt();
         }

         this.pendingRun = buffer.readInt();
         this.active = buffer.readBool();
         this.reported = buffer.readBool();
      }

   }

   public void write(SaveBuffer buffer) {
      for(int index = 0; index < 3; ++index) {
         buffer.writeInt(this.hits[index]);
         buffer.writeInt(this.misses[index]);
         buffer.writeInt(this.cleanHits[index]);
         buffer.writeInt(this.currentRun[index]);
         buffer.writeInt(this.peakRun[index]);
         buffer.writeInt(this.totalRun[index]);
      }

      buffer.writeInt(this.pendingRun);
      buffer.writeBool(this.active);
      buffer.writeBool(this.reported);
      buffer.writeFlag(true);
   }

   /**
    * Only source 0 with slot 0, 1 or 2 counts. A hit is an event with flag 4096; anything else is
    * a miss.
    */
   public void recordHit(int source, int slot, EventLog info) {
      boolean hit = info.hasFlag(4096);
      if (source == 0 && (slot == 0 || slot == 1 || slot == 2)) {
         if (hit) {
            this.hits[slot]++;
            if (!this.reported) {
               this.cleanHits[slot]++;
               return;
            }
         } else {
            this.misses[slot]++;
         }
      }

   }

   public void markFinished() {
      this.active = true;
   }

   /**
    * For source 0 the amount is added to totalRun and currentRun before the break test, so a
    * breaking step still counts. Example: currentRun 5, peak 5 and amount 3 give 8 and 8, then a
    * break resets currentRun to 0 while peakRun stays 8.
    */
   public void recordStep(int source, int slot, EventLog info) {
      if (slot == 0 || slot == 1 || slot == 2) {
         boolean ignored = info.hasFlag(64);
         boolean breaking = info.hasFlag(65536);
         int amount = info.value;
         if (source == 0) {
            this.totalRun[slot] += amount;
            this.currentRun[slot] += amount;
            if (this.currentRun[slot] > this.peakRun[slot]) {
               this.peakRun[slot] = this.currentRun[slot];
            }
         }

         // A step breaks the run when flag 131072 is set, or, for source 2, when flag 65536 is set
         // or the amount is 0. Otherwise the amount joins pendingRun unless flag 64 is set.
         if (info.hasFlag(131072) || source == 2 && (breaking || amount == 0)) {
            if (source == 0) {
               this.currentRun[slot] = 0;
            }

            this.pendingRun = 0;
            this.reported = true;
         } else {
            if (!ignored) {
               this.pendingRun += amount;
            }

         }
      }
   }

   public int getTotal(int slot) {
      return this.getHits(slot) + this.getMisses(slot);
   }

   /**
    * Integer percentage rounded down: 3 hits and 1 miss give 300 / 4 = 75. With no events it
    * returns 0 instead of dividing.
    */
   public int getHitRatio(int slot) {
      int total;
      int ratio = total = this.getTotal(slot);
      if (total != 0) {
         int scaledHits = 100 * this.getHits(slot);
         ratio = scaledHits / ratio;
      }

      return ratio;
   }

   public int getHits(int slot) {
      return this.hits[slot];
   }

   private int getMisses(int slot) {
      return this.misses[slot];
   }

   public int getCleanHits(int slot) {
      return this.cleanHits[slot];
   }

   public int getPeakRun(int slot) {
      return this.peakRun[slot];
   }

   public int getTotalRun(int slot) {
      return this.totalRun[slot];
   }

   public boolean isPending() {
      return !this.reported;
   }
}
