public final class KeyInputHandler extends Panel {
    public KeyInputHandler(GameState game, PanelController ctrl, BoardScreen screen) {
        super(game, ctrl, screen);
    }

    @Override
    public final void onKey(int key, int holdTime) {
        GameState gs = this.game;
        FrameBuffer fb = gs.actorHolder.scheduler;
        // Layout is applied here only once frames exist and the timer has passed 250; hold time is
        // capped, so a hold of 120 is applied as 75.
        if(gs.frameCount != 0 && gs.timer > 250) {
            int limited = MathUtil.minOf(holdTime, 75);
            gs.currentPlayer.applyLayout(gs.frameCount, limited);
            fb.reset();
        }
        // A pending transition, set by onPress, resets the scheduler even when the step above did
        // not run.
        if(gs.transitionPending) {
            fb.reset();
        }
        int pos = ScoreTracker.zero();
        host.setQueueActive(gs.stateView.isCellFree(pos));
    }

    /**
     * Marks a transition pending so the next onKey resets the scheduler.
     */
    @Override
    public final void onPress(int keyCode) {
        GameState gs = this.game;
        ScoreTracker cur = gs.currentPlayer;
        MotionState st = cur.stream;
        gs.active = false;
        st.setReversed(false);
        gs.transitionPending = true;
        st.dirty = true;
        if(!cur.canUse()) {
            input.setPaused(true);
            input.clearState();
            this.game.setVolume(0x4000);
        }
        int pos = ScoreTracker.zero();
        input.selectLayer(pos);
        host.showMessage(5, 2);
    }

    @Override
    public final void onRelease(int keyCode) {
        ScoreTracker cur = game.currentPlayer;
        input.onExit();
        // Input is deactivated under the same condition that onPress activates it.
        if(!cur.canUse()) {
            input.setPaused(false);
        }
    }

    @Override
    public final void onExit() {
        input.clearState();
    }

    /**
     * Maps actions 1 to 4 to directions 0, 2, 1, 3 as pressed; always returns false.
     */
    @Override
    public final boolean canHandle(int action) {
        if(action == 1) input.setSlotState(0, true);
        else if(action == 2) input.setSlotState(2, true);
        else if(action == 3) input.setSlotState(1, true);
        else if(action == 4) input.setSlotState(3, true);
        return false;
    }

    @Override
    public final boolean handleKeyCode(int keyCode) {
        GameState gs = game;
        // Key 5 dispatches only while the cell at ScoreTracker.zero() is free.
        if(keyCode == 5) {
            int pos = ScoreTracker.zero();
            if(gs.stateView.isCellFree(pos)) {
                setMode(5);
            }
        } else if(keyCode == 1 || keyCode == 2 || keyCode == 3 || keyCode == 4) {
            // The complement of the onKey threshold: at or below 250 the layout is applied at
            // once with zero hold.
            if(gs.timer <= 250) {
                game.currentPlayer.applyLayout(keyCode, 0);
            }
            // Same key-to-direction mapping as canHandle, but releasing the direction.
            if(keyCode == 1) input.setSlotState(0, false);
            else if(keyCode == 2) input.setSlotState(2, false);
            else if(keyCode == 3) input.setSlotState(1, false);
            else if(keyCode == 4) input.setSlotState(3, false);
        }
        return false;
    }
}
