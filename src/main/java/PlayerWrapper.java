/*
 * Wraps a MIDP Player built from in-memory media bytes and a MIME type, making each player call
 * while holding the GameSession singleton's lock so it is serialised with the session engine's
 * attach and detach bookkeeping. loadData stores the bytes, createPlayer realises a player from
 * them, prefetch attaches it to engine slots, and deallocate and closePlayer detach it again.
 */
import java.io.ByteArrayInputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;

public final class PlayerWrapper {
    public Player player;
    public String mimeType = new String();
    public byte[] mediaData = ByteHelper.emptyBytes();

    public final void prefetch() {
        if (player == null) {
            createPlayer();
        }
        GameSession lock = GameSession.getInstance();
        boolean success = true;
        boolean done = false;
        // Repeats while the player is not PREFETCHED (300) and the engine returns an index; a
        // prefetch that throws makes the next nextIndex call receive false.
        while (!done) {
            try {
                synchronized (lock) {
                    int index;
                    if (player.getState() != 300
                            && (index = lock.engine.nextIndex(success, mimeType)) != -1) {
                        player.prefetch();
                        lock.engine.attach(this, index);
                    } else {
                        done = true;
                    }
                }
            } catch (Throwable t) {
                success = false;
            }
        }
    }

    public final void deallocate() {
        try {
            GameSession session = GameSession.getInstance();
            synchronized (session) {
                GameSession.getInstance().engine.detach(this);
                player.deallocate();
            }
        } catch (Throwable t) {
        }
    }

    /**
     * Clearing player makes the next prefetch build a new one from mediaData.
     */
    public final void closePlayer() {
        GameSession session = GameSession.getInstance();
        synchronized (session) {
            GameSession.getInstance().engine.detach(this);
            try {
                player.close();
            } catch (Exception ex) {
            }
            player = null;
        }
    }

    public final int getPlayerState() {
        // With no player this returns 0, the value of Player.CLOSED.
        int state = 0;
        GameSession session = GameSession.getInstance();
        synchronized (session) {
            if (player != null) {
                state = player.getState();
            }
        }
        return state;
    }

    public final void loadData(StreamReader reader) {
        mediaData = ByteHelper.readBytes(reader);
    }

    public final void createPlayer() {
        try {
            GameSession session = GameSession.getInstance();
            synchronized (session) {
                player = Manager.createPlayer(
                        new ByteArrayInputStream(ByteHelper.wrapBytes(mediaData)),
                        mimeType);
                player.realize();
            }
        } catch (Throwable t) {
        }
    }
}
