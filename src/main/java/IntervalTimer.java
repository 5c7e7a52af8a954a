/**
 * Adds each onChanged delta to elapsed; once the total passes 3000, it unregisters the listener,
 * resets the total and calls hasPermission(-106). Each draw registers the listener again.
 */
public final class IntervalTimer extends FlaggedActor {
    public int elapsed;

    @Override
    public final void onChanged(int i, int i2) {
        this.elapsed += i2;
        if (this.elapsed > 3000) {
            Listener.unregister();
            // The reset to 0 drops any overshoot past 3000.
            this.elapsed = 0;
            hasPermission(-106);
        }
    }

    @Override
    public final void draw() {
        super.draw();
        Listener.register();
    }
}
