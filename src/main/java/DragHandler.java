/**
 * Panel that turns a press, repeated key ticks and a release into a solve run. onPress clears the
 * score and the accumulated delta and selects layer 0. onKey then sums each delta and either runs
 * a timed solve, once onUpdate has set dragging, or a stepped solve that moves the frame buffer's
 * play position. onRelease resolves the turn, can mark the game finished and clears dragging.
 * onExit selects the layer for the current state view, but only while an input slot is active.
 */
public final class DragHandler extends Panel {
    public DragHandler(GameState game, PanelController panel, BoardScreen screen) {
        super(game, panel, screen);
    }

    public final void onUpdate() {
        dragging = true;
    }

    public final void onPress(int arg1) {
        GameState game = this.game;

        game.currentPlayer.stream.setReversed(false);

        // Both counters restart at zero, so the next onKey measures movement from this press.
        game.score = totalDelta = 0;

        input.selectLayer(0);
    }

    public final void onRelease(int arg1) {
        GameState game = this.game;

        TurnState  turn = game.spriteSet;
        int        bits = turn.resolve();

        // Either bit 0x4 or bit 0x8 in the resolved bits marks the game finished.
        if (0 != (bits & 0xc)) {
            game.finished = true;
        }

        game.updateHistory();
        game.setVolume(turn.flags);
        GameApp.current().getMenu().clearSlot(0);
        dragging = false;
    }

    public final void onKey(int code, int delta) {
        // A completed menu slot 0 is refreshed before this tick is handled.
        if (GameApp.current().getMenu().isSlotDone(0)) {
            GameApp.current().getMenu().refreshSlot(0);
        }

        totalDelta += delta;

        GameState   game = this.game;
        Solver solver = game.actorHolder;
        FrameBuffer draw  = solver.scheduler;

        boolean solved = false;
        if (dragging) {
            final int arg1 = 500;
            solver.solveTimed(arg1);
            // After the timed solve the read cursor jumps to the fill position.
            draw.readCursor = draw.fillPos;

            // A busy solver means a state change: the buffer is reset, the state index advances
            // and a transition is flagged.
            if (solver.busy) {
                draw.reset();
                game.updateStateIndex();
                game.transitionPending = true;
            }
            solved = true;
        } else {
            int arg2 = delta;
            solver.solve(arg2);

            // Movement since press, e.g. deltas 3 and 5 with score 0 give moveDx 8.
            int moveDx = totalDelta - game.score;

            int left = draw.playPos;
            int right = draw.entryAt(moveDx);

            if (left != right) {
                draw.playPos = right;
                game.updateStateIndex();

                game.transitionPending = true;
                // The read cursor keeps the old play position, so playback starts from there.
                draw.readCursor = left;
            }

            // Solved only when the play position did not move and a frame exists at it.
            solved = draw.hasFrame(right) && left == right;
        }

        // Mode 11 is entered only when the solver is still busy after a solved tick.
        if (solver.busy && solved) {
            final int id = 11;
            setMode(id);
        }
    }

    public final void onExit() {
        if (input.activeSlot != null) {
            int state = game.currentStateView();
            input.selectLayer(state);
        }
    }

    public boolean dragging;
    public int totalDelta;
}
