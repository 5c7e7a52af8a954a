public final class FrameCounter extends FlaggedWidget {
    public int elapsed;

    /**
     * Handle activation comes after the base update.
     */
    @Override
    public final void updateWorker() {
        super.updateWorker();
        handle.activate();
    }

    @Override
    public final void onResize(int width, int height) {
        // Once the accumulated height passes 3000, this stops, clears, and posts -106.
        elapsed += height;
        if (elapsed > 3000) {
            handle.deactivate();
            elapsed = 0;
            post(-106);
        }
    }
}
