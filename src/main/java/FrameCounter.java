/**
 * Sums the height passed to onResize; once the sum passes 3000 it removes the controller from
 * state, resets the sum and calls isKeyPressed(-106).
 */
public final class FrameCounter extends FlaggedWidget {
    public int elapsed;

    /**
     * Frame ticks are registered after the base update.
     */
    @Override
    public final void updateWorker() {
        super.updateWorker();
        controller.addToState();
    }

    @Override
    public final void onResize(int width, int height) {
        elapsed += height;
        if (elapsed > 3000) {
            controller.removeFromState();
            elapsed = 0;
            isKeyPressed(-106);
        }
    }
}
