/*
 * Plays in-memory audio through a Mobile Media API Player created from the data bytes and
 * mimeType. The player is registered as a listener on the shared pool of the GameSession
 * singleton, and creation, prefetch, release and close all synchronize on that singleton. prefetch
 * reserves a pool slot before prefetching and assigns the slot to this player; release and close
 * give the slot back. loadData must supply the bytes before create can build a player.
 */
import java.io.ByteArrayInputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;

public final class MusicPlayer {
    public Player player;
    public String mimeType = new String();
    public byte[] data = ByteArrays.nullBytes();

    public final void prefetch() {
        if (this.player == null) {
            create();
        }
        GameSession manager = GameSession.getInstance();
        boolean bFirstTry = true;
        boolean m_interrupted = false;
        // Retry until the player is prefetched or no slot can be reserved.
        while (!m_interrupted) {
            try {
                synchronized (manager) {
                    int index;
                    // State 300 is Player.PREFETCHED, so the loop ends once the player is
                    // prefetched or the pool returns -1 for no slot.
                    if (this.player.getState() != 300 && (index = manager.pool.acquire(bFirstTry, this.mimeType)) != -1) {
                        this.player.prefetch();
                        manager.pool.assign(this, index);
                    } else {
                        m_interrupted = true;
                    }
                }
            } catch (Throwable th) {
                // Any failure while acquiring or prefetching causes another pass with bFirstTry
                // false.
                bFirstTry = false;
            }
        }
    }

    public final void release() {
        try {
            synchronized (GameSession.getInstance()) {
                GameSession.getInstance().pool.release(this);
                // The slot is returned before deallocating; any error is ignored.
                this.player.deallocate();
            }
        } catch (Throwable th) {
        }
    }

    public final void close() {
        synchronized (GameSession.getInstance()) {
            GameSession.getInstance().pool.release(this);
            try {
                this.player.close();
            } catch (Exception e) {
            }
            // Dropping the reference makes later getState calls return 0 and the next prefetch
            // create a new player.
            this.player = null;
        }
        Runtime.getRuntime().gc();
    }

    public final int getState() {
        // 0 is not a Player state constant and means no player exists.
        int state = 0;
        synchronized (GameSession.getInstance()) {
            if (this.player != null) {
                state = this.player.getState();
            }
        }
        return state;
    }

    public final void reopen() {
        synchronized (GameSession.getInstance()) {
            // Java monitors are reentrant, so the nested locks in close and create are taken again
            // without blocking.
            close();
            create();
        }
    }

    public final void create() {
        try {
            synchronized (GameSession.getInstance()) {
                this.player = Manager.createPlayer(new ByteArrayInputStream(ByteArrays.passThrough(this.data)), this.mimeType);
                // The pool receives player events and keeps track of slots through them.
                this.player.addPlayerListener(GameSession.getInstance().pool);
                // Realizing here means prefetch only has to take the player from realized to
                // prefetched.
                this.player.realize();
            }
        } catch (Throwable th) {
        }
    }

    public final void loadData(StreamReader message) {
        this.data = ByteArrays.read(message);
    }
}
