/**
 * Drives turns on top of a GameState. tickState clears buffers, re-runs player setup and subsystem
 * init, then updates, and handleMessage does the same around reading state when its flag is set.
 * On player 0's turn, processTurn drains the active stage and, when timed, sends the slot index
 * and state through buffer 2 of the app's map.
 */
public final class GameController {
    public GameState state;
    public int pendingIndex;
    public int selectedSlot;

    public GameController() {
        pendingIndex = 0;
        selectedSlot = -1;
        state = new GameState();
    }

    public final void tickState() {
        resetBuffers();
        state.setupPlayers();
        state.initSubsystems();
        state.onPause();
        state.updateAll();
        SlotManager manager = SlotManager.getInstance();
        // On player 0's tick with the root slot active, the active stage's current score becomes
        // its best.
        if (manager.isRootActive()) {
            if (GameState.getCurrentPlayer() == 0) {
                StageState stage = manager.activeSlot;
                stage.best = stage.score;
            }
        }
    }

    public final void processTurn() {
        int currentPlayer = GameState.getCurrentPlayer();
        if (currentPlayer == 0) {
            state.markWaiting();
            drainQueue();
            boolean timed = state.isTimed();
            if (timed) {
                sendPacket();
            }
        }
    }

    public final void handleMessage(SaveBuffer buffer) {
        boolean ready = buffer.readFlag();
        // Nothing is read past the flag when it is false, so the slot and the state stay
        // untouched.
        if (ready) {
            int idx = buffer.readByte();
            selectedSlot = idx;
            resetBuffers();
            state.setupPlayers();
            state.initSubsystems();
            state.readState(buffer);
            state.updateAll();
        }
    }

    private void writeMessage(SaveBuffer buffer) {
        byte idx = (byte) selectedSlot;
        buffer.writeByte(idx);
        state.writeState(buffer);
        buffer.writeFlag(true);
    }

    private void drainQueue() {
        StageState stage = SlotManager.getInstance().activeSlot;
        // Loops until the stage reports no flag, so clearActive must eventually clear it.
        while (stage.hasFlag()) {
            stage.clearActive();
        }
    }

    public final void resetBuffers() {
        state.reset();
        state.clearPlayers();
    }

    public final void sendPacket() {
        GameApp app = GameApp.current();
        Focus srv = app.getMap();
        SaveBuffer buf = srv.getBuffer(2);
        writeMessage(buf);
    }
}
