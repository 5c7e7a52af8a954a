/**
 * Keeps up to four players, each with a rising order stamp, so that the oldest can be reused.
 * findFreeSlot returns an empty slot when allowed, or else evicts the best candidate and returns
 * its index for store to refill. release clears a slot.
 */
public final class SlotPool {
    public PlayerWrapper[] slots;
    public int[] slotOrder;
    public int nextOrder;

    public SlotPool() {
        this.slots = new PlayerWrapper[4];
        this.slotOrder = new int[4];
    }

    /**
     * Lower stamps are older. Type strings are compared by reference, and a mismatch adds
     * 0x70000000, so any same-type slot beats every other: stamp 5 with a match and stamp 1
     * without score 5 and 0x70000001, and the first is chosen. Returns -1 when every slot is empty
     * and new slots are not allowed.
     */
    public final int findFreeSlot(boolean allowNewSlot, String preferredMime) {
        int i;
        int bestSlot = -1;
        int bestPriority = Integer.MAX_VALUE;
        PlayerWrapper[] activeSlots = this.slots;
        synchronized (GameSession.getInstance()) {
            for (i = 0; i < 4; ++i) {
                int priority;
                PlayerWrapper slot = activeSlots[i];
                if (slot == null) {
                    if (allowNewSlot) {
                        return i;
                    }
                    continue;
                }
                int age = this.slotOrder[i];
                int mimePenalty = slot.mimeType == preferredMime ? 0 : 0x70000000;
                if ((priority = age + mimePenalty) >= bestPriority) continue;
                bestPriority = priority;
                bestSlot = i;
            }
            i = bestSlot;
            if (i == -1) {
                return i;
            }
            PlayerWrapper evictedPlayer = activeSlots[i];
            int playerIdx = 0;
            // Only panel 0 is checked; a player in use there is deallocated, and any other player
            // is closed.
            while (playerIdx < 1) {
                if (GameSession.getInstance().panels[playerIdx].track.player == evictedPlayer) {
                    evictedPlayer.deallocate();
                    return i;
                }
                ++playerIdx;
            }
            evictedPlayer.closePlayer();
            return i;
        }
    }

    public final void store(PlayerWrapper player, int position) {
        synchronized (this) {
            this.slots[position] = player;
            // The stamp rises with every store, so slots stored earlier rank older.
            this.slotOrder[position] = this.nextOrder++;
        }
    }

    public static boolean isEnabled() {
        return GameSession.getInstance().enabled;
    }

    public final void release(PlayerWrapper player) {
        synchronized (this) {
            int idx = 0;
            while (idx < 4) {
                if (this.slots[idx] == player) {
                    this.slots[idx] = null;
                    break;
                }
                ++idx;
            }
        }
    }

    public static void setEnabled(boolean enabled) {
        GameSession.getInstance().enabled = enabled;
        // Enabling also refreshes the session's panels.
        if (enabled) {
            GameSession.getInstance().updatePanels();
        }
    }
}
