/**
 * Block that locks the score state while it is active. activate sets the lock after the superclass
 * runs, and deactivate clears it after the superclass runs.
 */
public final class PauseScene extends Block {
    public final void activate(int value) {
        super.activate(value);
        GameApp.current().getScores().state.locked = true;
    }

    public final void deactivate() {
        super.deactivate();
        GameApp.current().getScores().state.locked = false;
    }
}
