public class BaseScene extends PopupScreen {
    public void release() {
        SlotManager.getInstance().findSlot(this.currentState().id).setNode((SceneNode2) null);
        super.release();
    }

    public void switchState(int state) {
        super.switchState(state);
        SlotManager manager = SlotManager.getInstance();
        manager.findSlot(this.currentState().id).setActive(false);
        manager.attach(this.currentState(), this.backdrop);
    }

    public void completePending() {
        super.completePending();
    }

}
