/**
 * ListMenu whose state is the SlotManager's activeSlot. switchState detaches the slot for the
 * current stage, sets the stage again and marks a refresh as pending. onResize finishes that
 * refresh only once the slot found for the stage reports ready. Finishing it clamps selectedIndex
 * and, in mode 3, raises the selected item. load, updateWorker and runController each re-apply the
 * current stage. The popup is hidden on pause and in updateWorker, and shown in runController.
 */
public class PopupScreen extends ListMenu {
    public SceneNode2 popup;
    public boolean pendingRefresh;
    public SceneNode2 backdrop;

    public void setPaused(boolean pauseState) {
        super.setPaused(pauseState);
        // Pausing hides the popup, whichever way pauseState goes.
        if (this.popup != null) this.popup.setVisible(false);
    }

    public PopupScreen() {
        super(1);
    }

    @Override
    public void onResize(int newWidth, int newHeight) {
        super.onResize(newWidth, newHeight);
        // Nothing to finish unless switchState has run since the last completion.
        if (!this.pendingRefresh) return;

        if (!SlotManager.getInstance().findSlot(this.currentState().stage).isReady()) return;

        this.completePending();
    }

    @Override
    public void load() {
        super.load();
        this.switchState(this.currentState().stage);
    }

    public final void updateFocus() {
        if (this.mode == 3) this.itemList.getItem(this.selectedIndex).raise();
    }

    public void release() {
        // References and the pending flag are dropped before ListMenu's own release runs. The
        // controller is taken out of the state first, if present.
        this.backdrop = null;
        this.popup = null;
        this.pendingRefresh = false;
        if (this.controller != null) {
            BaseSceneLayer movement = this.controller;
            movement.removeFromState();
        }
        super.release();
    }

    public StageState currentState() {
        SlotManager manager = SlotManager.getInstance();
        return manager.activeSlot;
    }

    public void switchState(int _stage) {
        SlotManager manager = SlotManager.getInstance();
        GameApp.current().invalidate();
        boolean state_switched = this.currentState() != manager.activeSlot;

        manager.findSlot(this.currentState().stage).setContainer((SceneNode2) null);
        this.currentState().setStage(_stage, state_switched);
        this.pendingRefresh = true;
    }

    public void completePending() {
        this.pendingRefresh = false;
        // Keeps the selection inside the list. For example, index 5 with 3 items becomes 2. An
        // empty list gives -1.
        this.selectedIndex = MathUtil.minOf(this.selectedIndex, this.itemList.count - 1);
        this.updateFocus();
    }

    public void updateWorker() {
        super.updateWorker();
        this.switchState(this.currentState().stage);
        BaseSceneLayer movement = this.controller;
        movement.addToState();
        if (this.popup != null) this.popup.setVisible(false);
    }

    public void initState() {
        super.initState();
    }

    public void runController() {
        super.runController();
        if (this.popup != null) this.popup.setVisible(true);
        this.switchState(this.currentState().stage);
    }

    public boolean isHandleReady() {
        // Ready only when ListMenu is ready, a handle exists with its source ready, and the
        // stage's slot is ready.
        if (super.isHandleReady() && this.handle != null && this.handle.isSourceReady()
                && SlotManager.getInstance().findSlot(this.currentState().stage).isReady()) {
            return true;
        }
        return false;
    }
}
