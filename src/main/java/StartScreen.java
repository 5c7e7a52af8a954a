/**
 * List menu with id 1 that also acquires the camera sequence's second resource on load and reports
 * ready only when that resource is ready too. updateWorker removes entry -15 when animations are
 * off and plays sound 0 once.
 */
public final class StartScreen extends ListMenu {
    public StartScreen() {
        super(ID_START_SCREEN);
    }

    public final void load() {
        super.load();
        GameApp.current().getCamera().sequence.acquireSecond();
    }

    public final void release() {
        super.release();
    }

    public final boolean isHandleReady() {
        if (!super.isHandleReady())
            return false;
        return GameApp.current().getCamera().sequence.isSecondReady();
    }

    private static final int ID_START_SCREEN = 1;

    public final void updateWorker() {
        super.updateWorker();

        // Without animation support the menu entry keyed -15 is removed.
        if (!GameApp.current().getAnimations().isEnabled()) {
            SlotUtil.removeItem(itemList, SlotUtil.indexOfItem(itemList, -15));
        }

        SoundController media = GameApp.current().getCamera();

        if (!media.muted) {
            final int sound = 0;
            media.playSound(sound);

            // muted serves as a played-once flag here, so later worker updates stay silent.
            media.muted = true;
        }
    }
}
