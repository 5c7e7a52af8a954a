public final class StartScreen extends ListMenu {
    public StartScreen() {
        super(ID_START_SCREEN);
    }

    public final void load() {
        super.load();
        // The loader is started here, and isHandleReady stays false until it reports ready.
        GameApp.getInstance().getCamera().loader.start();
    }

    public final void release() {
        super.release();
    }

    public final boolean isHandleReady() {
        if (!super.isHandleReady())
            return false;
        return GameApp.getInstance().getCamera().loader.isReady();
    }

    private static final int ID_START_SCREEN = 1;

    public final void updateWorker() {
        super.updateWorker();

        // Without animation support the menu entry keyed -15 is removed.
        if (!GameApp.getInstance().getAnimations().isAvailable()) {
            Slot.removeItem(itemList, Slot.indexOfItem(itemList, -15));
        }

        SoundController media = GameApp.getInstance().getCamera();

        // muted serves as a once flag, so sound 0 plays on the first update only.
        if (!media.muted) {
            final int sound = 0;
            media.playSound(sound);

            media.muted = true;
        }
    }
}
