/**
 * Keeps the SlotManager slot for the current state's stage in step with this scene. switchState
 * runs the superclass switch, then unpauses that slot and binds the new state to the backdrop.
 * release clears the slot's container before the superclass release.
 */
public class BaseScene extends PopupScreen {
    public void release() {
        SlotManager.getInstance().findSlot(this.currentState().stage).setContainer((SceneNode2) null);
        super.release();
    }

    public void switchState(int state) {
        super.switchState(state);
        SlotManager manager = SlotManager.getInstance();
        manager.findSlot(this.currentState().stage).setPaused(false);
        manager.bindSlot(this.currentState(), this.backdrop);
    }

    public void completePending() {
        super.completePending();
    }

}
