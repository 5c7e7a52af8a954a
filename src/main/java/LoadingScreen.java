public final class LoadingScreen extends Panel {
    /**
     * Set only in onPress, so onUpdate and onKeyEvent need a press first.
     */
    public Stage loader;

    public LoadingScreen(BoardState game, PanelController controller, BoardScreen parent) {
        super(game, controller, parent);
    }

    public final void onPress(int deltaTime) {
        this.loader = Resources.loadStage(this.game.currentPlayer.cursor);
        this.loader.reset();
    }

    public final void onRelease(int deltaTime) {
    }

    public final void onUpdate() {
        this.loader.stop();
        // Done is checked before ready, so mode 2 wins over 3. Mode 5 is the fallback.
        if (this.game.currentPlayer.isDone()) {
            this.setMode(2);
            return;
        } else {
            if (this.game.currentPlayer.isReady()) {
                this.setMode(3);
                return;
            }
            this.setMode(5);
        }
    }

    public final void onKeyEvent(int key, int key_state) {
        // wait until the loader has finished
        if (this.loader.isBusy()) return;
        this.onUpdate();
    }
}
