/**
 * Keeps up to 20 reusable Profile entries, the first count of them active and placed by createdAt
 * when added. add fills the spare slot list[count] and merges it in, collectHits copies a leading
 * run, and removeFirstN rotates handled entries into the spare area; Profiles are overwritten and
 * moved, never reallocated.
 */
public final class CollisionList {
   public Profile[] removed;
   public int count;
   public Profile[] tempList;
   public Profile[] list;

   public final Profile first() {
      return this.list[0];
   }

   /**
    * Needs at least one active entry and output room for count entries; stops at the first entry
    * for which isLess(toRaw(66), diff) is false and returns the number copied, list[0] included.
    */
   public final int collectHits(Profile[] output) {
      int startTime = FixedMath.normalizeValue(this.list[0].createdAt);
      int count = 1;
      output[0] = this.list[0];

      for(int i = 1; i < this.count; ++i) {
         int diff = FixedMath.absolute(FixedMath.subtract(startTime, this.list[i].createdAt));
         if(!FixedMath.isLess(FixedMath.toRaw(66), diff)) {
            break;
         }

         output[i] = this.list[i];
         ++count;
      }

      return count;
   }

   /**
    * Each pass shifts active entries down and parks the old head just past the new count, keeping
    * its Profile for reuse; n must not exceed count.
    */
   public final void removeFirstN(int n) {
      for(int i = 0; i < n; ++i) {
         Profile removed = this.list[0];
         --this.count;

         for(int j = 0; j < this.count; ++j) {
            this.list[j] = this.list[j + 1];
         }

         this.list[this.count] = removed;
      }

   }

   public final void applyMask(int mask) {
      for(int i = 0; i < this.count; ++i) {
         Profile entry = this.list[i];
         entry.createdAt = FixedMath.subtract(mask, entry.createdAt);
      }

   }

   public final void add(int time, Footprint store, PhysicsBody owner, int speed, int lifetime) {
      if(FixedMath.isLess(FixedMath.toRaw(66), time)) {
         time = FixedMath.zero();
      }

      Profile entry = this.list[this.count];
      entry.createdAt = time;
      entry.store = store;
      entry.owner = owner;
      entry.records.speed = speed;
      entry.records.elapsed = FixedMath.zero();
      entry.records.lifetime = lifetime;
      if(this.count == 0) {
         ++this.count;
      } else {
         int newCount = 0;
         int removedCount = 0;
         boolean inserted = false;

         for(int i = 0; i < this.count; ++i) {
            Profile current = this.list[i];
            // A duplicate store and owner pair returns early with count unchanged, so the
            // overwritten slot stays spare; count must stay below 20 for that slot to exist.
            if(current.store == store && current.owner == owner) {
               return;
            }

            // Related means the new store is solid and the entry refers to it, or the entry refers
            // to the new owner; a smaller new time drops the new entry, a greater one evicts the
            // old, and an equal one keeps both.
            if(store.isSolid() && (current.store == store || current.owner == store) || current.store == owner || current.owner == owner) {
               if(FixedMath.isLess(time, current.createdAt)) {
                  return;
               }

               if(FixedMath.isGreater(time, current.createdAt)) {
                  this.removed[removedCount++] = current;
                  if(!inserted) {
                     this.tempList[newCount++] = entry;
                     inserted = true;
                  }
               } else if(FixedMath.isEqual(time, current.createdAt)) {
                  this.tempList[newCount++] = current;
                  if(!inserted) {
                     this.tempList[newCount++] = entry;
                     inserted = true;
                  }
               }
            } else if(FixedMath.isAtLeast(time, current.createdAt)) {
               // Unrelated entries keep their order, with the new one placed before the first
               // whose createdAt is not above time; if never placed, it stays at list[count] and
               // ends up last.
               if(!inserted) {
                  this.tempList[newCount++] = entry;
                  inserted = true;
               }

               this.tempList[newCount++] = current;
            } else {
               this.tempList[newCount++] = current;
            }
         }

         for(int i = 0; i < newCount; ++i) {
            this.list[i] = this.tempList[i];
            this.tempList[i] = null;
         }

         // Evicted Profiles go just past the active range as spares; removed holds at most four.
         for(int i = 0; i < removedCount; ++i) {
            this.list[newCount + i] = this.removed[i];
            this.removed[i] = null;
         }

         this.count = this.count + 1 - removedCount;
      }

   }

   public final boolean isEmpty() {
      return this.count == 0;
   }

   public CollisionList() {
      this.list = new Profile[20];
      this.removed = new Profile[4];
      this.tempList = new Profile[20];

      for(int i = 0; i < 20; ++i) {
         this.list[i] = new Profile();
      }

   }
}
