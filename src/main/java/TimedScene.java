/**
 * Scene whose worker update adds its controller, shows a level-derived frame and plays sound 0
 * with muting set. onResize accumulates delta, and past 3000 it removes the controller and passes
 * key code -106 to isKeyPressed. load also calls acquireSecond on the camera's sequence, and
 * isHandleReady waits for isSecondReady as well.
 */
public final class TimedScene extends FlaggedWidget {
    public int elapsed;

    public final void updateWorker() {
        super.updateWorker();
        controller.addToState();
        // The same level-derived frame is shown on the animated sprites held at values 4 and 3.
        int frame = SlotUtil.toRotationCode(Settings.getLevel());
        AnimatedTileSprite.cast(reader.getObject(4)).showTile(frame);
        AnimatedTileSprite.cast(reader.getObject(3)).showTile(frame);
        SoundController sound = GameApp.current().getCamera();
        sound.playSound(0);
        sound.muted = true;
    }

    public final void onResize(int value, int delta) {
        // Example: deltas of 1000 fire on the fourth call, because 3000 is not above the limit;
        // elapsed then restarts at 0.
        this.elapsed += delta;
        if (this.elapsed > 3000) {
            controller.removeFromState();
            this.elapsed = 0;
            this.isKeyPressed(-106);
        }
    }

    public final void load() {
        super.load();
        GameApp.current().getCamera().sequence.acquireSecond();
    }

    public final boolean isHandleReady() {
        return super.isHandleReady() && GameApp.current().getCamera().sequence.isSecondReady() ? true : false;
    }
}
