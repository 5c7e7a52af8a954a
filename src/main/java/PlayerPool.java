/*
 * Pool of four MusicPlayer slots, each stamped with a use counter for least-recently-used reuse,
 * that also listens for players reaching end of media or stopping. acquire returns a free slot on
 * request; otherwise it picks the oldest slot, preferring players with the same MIME type, and
 * frees that player before returning its index. assign and release lock on the pool itself, while
 * acquire and playerUpdate lock on the GameSession instance.
 */
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;

public final class PlayerPool implements PlayerListener {
  public int[] lastUsed;
  public MusicPlayer[] players = new MusicPlayer[4];
  public int counter;

  public PlayerPool() {
    lastUsed = new int[4];
  }

  public final void assign(MusicPlayer newPlayer, int index) {
    synchronized (this) {
      players[index] = newPlayer;
      // The counter increases with each assignment, so a lower stamp means an older assignment.
      lastUsed[index] = counter++;
    }
  }

  public final void release(MusicPlayer old) {
    synchronized (this) {
      for (int i = 0; i < 4; i++) {
        if (players[i] == old) {
          players[i] = null;
          break;
        }
      }
    }
  }

  public final int acquire(boolean mustBeFree, String mimeType) {
    int bestAge = Integer.MAX_VALUE;
    int bestIndex = -1;
    MusicPlayer[] players = this.players;
    synchronized (GameSession.getInstance()) {
      for (int i = 0; i < 4; i++) {
        if (players[i] == null) {
          // With mustBeFree the first empty slot wins. Otherwise empty slots are skipped, and -1
          // is returned if all four are empty.
          if (mustBeFree) {
            return i;
          }
        } else {
          // Players with another MIME type are reused only as a last resort
          int age = lastUsed[i]
              + ((players[i].mimeType == mimeType) ? 0 : 0x70000000);
          // Example: a same-type player stamped 9 scores 9 and beats a different-type player
          // stamped 2, which scores 0x70000002.
          if (age < bestAge) {
            bestAge = age;
            bestIndex = i;
          }
        }
      }
      if (bestIndex != -1) {
        MusicPlayer p = players[bestIndex];
        // The chosen player is released if panel 0's queue is using it; otherwise it is closed.
        for (int i = 0; i < 1; i++) {
          if (GameSession.getInstance().panels[i].queue.player == p) {
            p.release();
            return bestIndex;
          }
        }
        p.close();
      }
    }
    return bestIndex;
  }

  @Override
  public final void playerUpdate(Player player, String event, Object eventData) {
    MusicPlayer[] players = this.players;

    if (event != PlayerListener.END_OF_MEDIA && event != PlayerListener.STOPPED) {
      return;
    }

    // Slot players first, then the pooled ones
    int[] playerTypes = new int[] { 1, 4 };
    int n2 = playerTypes.length;

    synchronized (GameSession.getInstance()) {
      // Only a player back in the prefetched state is reopened. A panel's player also has its
      // value and playing flag applied again.
      if (player.getState() == Player.PREFETCHED) {
        outer:
        for (int i = 0; i < n2; i++) {
          for (int j = 0; j < playerTypes[i]; j++) {
            MusicPlayer p;
            if (i == 0) {
              p = GameSession.getInstance().panels[j].queue.player;
            } else {
              p = players[j];
            }
            if (p != null && p.player == player) {
              p.reopen();
              if (i == 0) {
                GameSession.getInstance().panels[j]
                    .setValue(GameSession.getInstance().panels[j]
                        .getValue());
                GameSession.getInstance().panels[j]
                    .setFlag(GameSession.getInstance().panels[j].queue.playing);
              }
              break outer;
            }
          }
        }
      }
    }
  }

  public static void setEnabled(boolean enabled) {
    GameSession.getInstance().enabled = enabled;
    if (enabled) {
      GameSession.getInstance().updatePanels();
    }
  }

  public static boolean isEnabled() {
    return GameSession.getInstance().enabled;
  }

}
