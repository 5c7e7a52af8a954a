/**
 * Key handling for the board. canHandle and handleKeyCode only record intent, either the armed
 * flag or a pending mode, and both always return false. onKey then applies a pending mode or
 * advances the current player's counter, and onPress commits by building a vector and resetting
 * the input state. canHandle, handleKeyCode and onKey do nothing while the board's top timer is
 * active.
 */
public final class KeyController extends Panel {
    public boolean armed;
    /**
     * -1 means no pending mode. handleKeyCode sets it to 8, 6 or 5, onKey applies it with setMode
     * without clearing it, and only onPress resets it.
     */
    public int pendingState;

    {
        this.pendingState = -1;
    }

    public KeyController(GameState game, PanelController host, BoardScreen input) {
        super(game, host, input);
    }

    public final void onKey(int keyCode, int counter) {
        if (input.isTopTimerActive()) {
            return;
        }
        MotionState motion;
        if (pendingState != -1) {
            setMode(pendingState);
            return;
        }
        // The counter does not advance while armed. onRelease disarms.
        if (!armed) {
            motion = game.currentPlayer.stream;
            motion.advanceCounter(counter);
            this.input.updateHintPosition();
        }
    }

    public final void onPress(int state) {
        GameState game = this.game;
        MotionState motion = game.currentPlayer.stream;
        // State 6 randomises the counter before the vector is built from it.
        if (state == 6) {
            motion.randomizeCounter();
        }
        Vec3 vector = motion.buildVector(2);
        game.group.computeSegment(vector, GameState.isPaused());
        this.input.onExit();
        this.input.clearState();
        this.pendingState = -1;
        this.game.currentPlayer.stream.advanceCounter(0);
        this.input.swapTopLayerTiles(true);
        this.game.setVolume(8192);
    }

    public final void onRelease(int keyCode) {
        if (keyCode == 6) {
            this.game.currentPlayer.stream.randomizeCounter();
        }
        this.armed = false;
    }

    public final void onEnter() {
        this.input.updateHintPosition();
        this.input.clearState();
    }

    public final boolean canHandle(int keyCode) {
        if (keyCode == 5) {
            if (!this.input.isTopTimerActive() && this.host.cursor.state == 0) {
                this.armed = true;
            }
        }
        return false;
    }

    public final boolean handleKeyCode(int keyCode) {
        if (!this.input.isTopTimerActive() && this.host.cursor.state == 0) {
            if (keyCode == 5) {
                this.input.swapTopLayerTiles(false);
                this.pendingState = 8;
            }
            else if (keyCode == 7) {
                this.input.swapTopLayerTiles(false);
                // Key 7 picks mode 6 when the current player is visible, otherwise mode 5.
                if (this.game.currentPlayer.visible) {
                    this.pendingState = 6;
                }
                else {
                    this.pendingState = 5;
                }

            }
        }
        return false;
    }
}
