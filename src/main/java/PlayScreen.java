/**
 * Play-phase panel that reacts to key and press events through the shared game state, its current
 * ScoreTracker and that tracker's MotionState. onPress resets the motion state, recomputes the
 * group's segment, picks the input layer from the stats flag and clears input through onEnter.
 * onKey and handleKeyCode feed key values into applyRange depending on game.timer, with 250 as the
 * dividing value.
 */
public final class PlayScreen extends Panel {

    public final void onKey(final int n, final int mod) {
        final ScoreTracker player = game.currentPlayer;
        final MotionState combo = player.stream;

        // Ranges are applied here only while frameCount is nonzero and the timer is above 250;
        // handleKeyCode covers a timer of 250 or less.
        if (game.frameCount != 0 && game.timer > 250) {
            final int newMode = MathUtil.minOf(mod, 75);
            player.applyRange(game.frameCount, game.timer, newMode);
        }
        if (combo.dirty && GameApp.current().getStats().enabled) {
            game.group.computeSegment(combo.buildVector(2), GameState.isPaused());
        }
    }

    public PlayScreen(final GameState gameState, final PanelController panelContainer, BoardScreen boardScreen) {
        super(gameState, panelContainer, boardScreen);
    }

    public final void onPress(final int eid) {
        final ScoreTracker player = game.currentPlayer;
        final MotionState combo = player.stream;

        game.active = false;
        combo.counter = FixedMath.zero();
        combo.setReversed(true);

        // Event ids 6, 7 and -1 skip applyPosition.
        if (!player.canUse() && 6 != eid && 7 != eid && -1 != eid) {
            player.applyPosition();
        }

        game.group.computeSegment(combo.buildVector(2), GameState.isPaused());

        if (GameApp.current().getStats().enabled) {
            input.selectLayer(17);
        } else {
            input.selectLayer(0);
        }

        onEnter();

        // The sum is computed in int arithmetic, so the volume passed is 32768.
        game.setVolume(Short.MAX_VALUE + 1);
        host.showMessage(5, 2);
    }

    public final void onRelease(int n) {
    }

    public final void onEnter() {
        input.clearState();
        input.onExit();
    }

    public final void onUpdate() {
    }

    public final boolean handleKeyCode(final int n) {
        final ScoreTracker player = game.currentPlayer;
        if (5 == n) {
            if (player.visible) {
                setMode(6);
            } else {
                setMode(7);
            }
        }
        else if (7 == n && player.isModeValid()) {
            setMode(3);
        } else if (game.timer <= 250) {
            player.applyRange(n, 0, 0);
        }
        // Reports every key as unhandled.
        return false;
    }
}
