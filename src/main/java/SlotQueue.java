/**
 * Keeps a fixed pool of 20 Session objects in entries, of which the first count are live; scratch
 * and merged are reorder buffers used only inside add. add fills the pooled slot at entries[count]
 * and then rebuilds the live order. collect reads a group from the front, and dropFirst retires
 * front entries by rotating them behind the live part, so no Session is allocated after
 * construction. offsetAll rewrites seeds of live entries only.
 */
public final class SlotQueue {

    public Session[] entries = new Session[20];
    public int count;
    public Session[] scratch;
    public Session[] merged;

    /**
     * Only the first count entries change; pooled slots past count keep their seeds.
     */
    public final void offsetAll(int i) {
        for (int i1 = 0; i1 < count; i1++) {
            Session session = entries[i1];
            session.seed = FixedMath.subtract(i, session.seed);
        }
    }

    /**
     * Every slot is filled up front because add writes into entries[count] without allocating.
     */
    public SlotQueue() {
        merged = new Session[4];
        scratch = new Session[20];
        for (int i = 0; i < 20; i++) {
            entries[i] = new Session();
        }
    }

    /**
     * Precondition: count is below 20, since the new data goes into entries[count] before any
     * check; on an early return that slot stays outside the live range.
     */
    public final void add(int onsetSeed, CellHasher timbreState, Actor timbreHandler, int attackTimeMs, int initialVelocityFx, int terminalVelocityFx) {
        // Onsets below toRaw(66) snap to zero; collect uses the same value as its grouping
        // tolerance.
        if (FixedMath.isLess(FixedMath.toRaw(66), onsetSeed)) {
            onsetSeed = FixedMath.zero();
        }
        Session session = entries[count];
        session.seed = onsetSeed;
        session.state = timbreState;
        session.handler = timbreHandler;
        session.buffer.x = attackTimeMs;
        session.buffer.y = initialVelocityFx;
        session.buffer.z = terminalVelocityFx;
        if (count == 0) {
            count++;
            return;
        }
        int nScratch = 0;
        int nMerged = 0;
        int inserted = 0;
        // One pass copies entries into scratch and places the new session once, just before the
        // first entry for which isGreater(onsetSeed, entry.seed) holds; if none does, nothing is
        // merged and the session still sits at entries[count], so it becomes the last live entry
        // when count grows.
        for (int i = 0; i < count; i++) {
            Session entry = entries[i];
            // An entry with the same state and the same handler makes the call a no-op.
            if (entry.state == timbreState && entry.handler == timbreHandler) {
                return;
            }
            if ((timbreState.isEmpty() && (entry.state == timbreState || entry.handler == timbreState))
                || entry.state == timbreHandler || entry.handler == timbreHandler) {
                // A related entry for which isLess(onsetSeed, entry.seed) holds cancels the whole
                // add.
                if (FixedMath.isLess(onsetSeed, entry.seed)) {
                    return;
                }
                if (FixedMath.isGreater(onsetSeed, entry.seed)) {
                    // Related entries go to merged and end up just past the live range, so each
                    // lowers the final count; at most 4 fit. Example: count 3, one merged entry
                    // gives nScratch 3, that entry at index 3, and a new count of 3.
                    merged[nMerged++] = entry;
                    if (inserted == 0) {
                        scratch[nScratch++] = session;
                        inserted = 1;
                    }
                } else if (FixedMath.isAtMost(onsetSeed, entry.seed)) {
                    scratch[nScratch++] = entry;
                    if (inserted == 0) {
                        scratch[nScratch++] = session;
                        inserted = 1;
                    }
                }
            } else if (FixedMath.isGreater(onsetSeed, entry.seed)) {
                if (inserted == 0) {
                    scratch[nScratch++] = session;
                    inserted = 1;
                }
                scratch[nScratch++] = entry;
            } else {
                scratch[nScratch++] = entry;
            }
        }
        // Writing scratch and then merged back keeps all count+1 pooled objects in the array, and
        // nulling the buffers leaves them empty for the next add.
        for (int k = 0; k < nScratch; k++) {
            entries[k] = scratch[k];
            scratch[k] = null;
        }
        for (int k = 0; k < nMerged; k++) {
            entries[nScratch + k] = merged[k];
            merged[k] = null;
        }

        count = (count + 1) - nMerged;
    }

    public final Session first() {
        return entries[0];
    }

    public final int collect(Session[] out) {
        // Requires count >= 1. out gets the leading entries whose seeds lie within toRaw(66) of
        // the first, stopping at the first gap.
        int seed = FixedMath.toFixed(entries[0].seed);
        int found = 1;
        out[0] = entries[0];

        for (int i = 1; i < count; i++) {
            int delta = FixedMath.absolute(FixedMath.subtract(seed, entries[i].seed));
            if (!FixedMath.isLess(FixedMath.toRaw(66), delta)) {
                break;
            }
            out[i] = entries[i];
            found++;
        }
        return found;
    }

    /**
     * Each round shifts the live entries down one and parks the removed Session in the last live
     * slot, where add can reuse it; n must not exceed count.
     */
    public final void dropFirst(int n) {
        int i = 0;
        while (i < n) {
            Session session = entries[0];
            count--;
            for (int j = 0; j < count; j++) {
                entries[j] = entries[j + 1];
            }
            entries[count] = session;
            i++;
        }
    }

    public final boolean isEmpty() {
        if (count == 0) {
            return true;
        }
        return false;
    }

}
