/**
 * Panel that drives idle and timeout behaviour from key ticks. While the game is over, onKey
 * advances running actors and calls onCancel after 800 idle ticks. It calls onUpdate once elapsed
 * ticks reach 2000, or 4000 when finished, with the logic idle and the state locked. onPress
 * resets both counters and may select the highest active slot; onRelease clears that selection.
 */
public final class IdleTimerState extends Panel {
    public int lastItem = -1;
    public int idleTicks;
    public int elapsedTicks;

    public final void onKey(int key, int delta) {
        GameState gs = this.game;
        Solver actors = gs.actorHolder;
        BoardController logic = this.host.cursor;

        // Let running actors advance first
        boolean busy = actors.hasActive();
        if (busy && logic.isGameOver()) {
            // busy becomes the result of updateAll, so actors that finish on this tick let the
            // idle count start at once.
            busy = actors.updateAll(delta);
            actors.scheduler.fillBuffer();
        }

        if (!busy && logic.isGameOver()) {
            this.idleTicks += delta;
            // Example: with delta 16, fifty calls reach 800, then onCancel fires and the count
            // restarts at zero.
            if (this.idleTicks >= 800) {
                logic.onCancel();
                this.idleTicks = 0;
            }
        }

        boolean logicIdle = !logic.isActive();

        this.elapsedTicks += delta;
        boolean pass = this.game.finished
                ? (logicIdle && this.elapsedTicks >= 4000)
                : (logicIdle && this.elapsedTicks >= 2000);

        if (pass && gs.locked && !this.host.layout.isActive()) {
            this.onUpdate();
        }
    }

    public IdleTimerState(GameState game, PanelController controller, BoardScreen screen) {
        super(game, controller, screen);
    }

    private int computeIdleAction() {
        // Returns 5 unless the current player is 2 or flag 4096 is set, either of which gives 6.
        return GameState.getCurrentPlayer() != 2 && !this.game.flags.test(4096) ? 5 : 6;
    }

    public final void onPress(int button) {
        GameState state = this.game;
        this.elapsedTicks = 0;
        this.idleTicks = 0;
        if (state.actorHolder.hasActive()) {
            this.host.cursor.onConfirm();
        }

        // A slot is selected only when the current player cannot act or the game is finished; -1
        // means there is nothing to select.
        if (!state.currentPlayer.canUse() || state.finished) {
            this.lastItem = state.pathfinder.pickHighestActive();
            if (this.lastItem != -1) {
                SlotPanel selector = this.host.input;
                selector.selectSlot(this.lastItem);
                selector.onPress();
            }
        }

        if (this.game.finished) {
            GameApp.current().getCamera().playSound(this.computeIdleAction());
        }

    }

    public final void onRelease(int button) {
        this.game.actorHolder.updateAll(0);
        this.host.input.onRelease();
        this.lastItem = -1;
        this.host.layout.stop();
    }

    public final void onUpdate() {
        if (this.game.finished) {
            this.setMode(13);
            ComponentFactory hud = GameApp.current().getHud();
            if (GameState.getCurrentPlayer() == 0) {
                hud.dispatchGlobal(-48);
            } else {
                hud.dispatch(-47);
            }
        } else {
            this.setMode(1);
        }

    }
}
