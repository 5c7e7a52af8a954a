public final class TimedScene extends FlaggedWidget {
    public int elapsed;

    public final void updateWorker() {
        super.updateWorker();
        LocalData.begin();
        int frame = ValueMapper.map(GameState.currentValue());
        AnimTile.cast(ObjectTable.getObject(4)).switchState(frame);
        AnimTile.cast(ObjectTable.getObject(3)).switchState(frame);
        SoundController sound = GameApp.current().getSoundController();
        sound.playSound(0);
        sound.muted = true;
    }

    public final void onResize(int value, int delta) {
        this.elapsed += delta;
        if (this.elapsed > 3000) {
            LocalData.delayedUpdate();
            this.elapsed = 0;
            this.postEvent(-106);
        }
    }

    public final void load() {
        super.load();
        GameApp.current().getSoundController().fader.start();
    }

    public final boolean isHandleReady() {
        return super.isHandleReady() && GameApp.current().getSoundController().fader.isDone() ? true : false;
    }
}
