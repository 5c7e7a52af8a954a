/**
 * Panel that drives a loading Stage for the current player. onPress fetches that player's Stage
 * from host.slotState and resets it, so a press must come before any update or key. Key events are
 * ignored while the stage is busy. Once it is not busy, onUpdate stops it and picks mode 2 if the
 * player canUse(), mode 3 if its mode is valid, and mode 5 otherwise.
 */
public final class LoadingScreen extends Panel {
    /**
     * Set only in onPress, so onUpdate and onKey need a press first.
     */
    public Stage loader;

    public LoadingScreen(GameState game, PanelController controller, BoardScreen parent) {
        super(game, controller, parent);
    }

    public final void onPress(int deltaTime) {
        this.loader = this.host.slotState(this.game.currentPlayer.slotIndex);
        this.loader.reset();
    }

    public final void onRelease(int deltaTime) {
    }

    public final void onUpdate() {
        this.loader.stop();
        if (this.game.currentPlayer.canUse()) {
            this.setMode(2);
            return;
        } else {
            if (this.game.currentPlayer.isModeValid()) {
                this.setMode(3);
                return;
            }
            this.setMode(5);
        }
    }

    public final void onKey(int key, int key_state) {
        // wait until the loader has finished
        if (this.loader.isBusy()) return;
        this.onUpdate();
    }
}
