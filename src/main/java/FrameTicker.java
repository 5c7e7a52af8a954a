/**
 * Polls GameEngine time every 100 ms into the game's lastCode until finished is set or the thread
 * is interrupted. When the gap since the last poll exceeds GameEngine.getTimeout(), it passes the
 * old time to markPause and then calls pauseApp and startApp.
 */
public final class FrameTicker implements Runnable {
    private thesimspool game;

    public FrameTicker() {
    }

    public FrameTicker(thesimspool parent) {
        this.game = parent;
    }

    public final void run() {
        try {
            this.game.lastCode = GameEngine.currentTimeMs();
            while(!this.game.finished) {
                int currentTime = GameEngine.currentTimeMs();
                if(currentTime - this.game.lastCode > GameEngine.getTimeout()) {
                    this.game.markPause(this.game.lastCode);
                    this.game.pauseApp();
                    this.game.startApp();
                }
                this.game.lastCode = currentTime;
                Thread.sleep(100);
            }
        } catch(InterruptedException unused) {
        }
    }
}
