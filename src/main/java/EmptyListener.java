/**
 * Accepts all input callbacks and ignores them.
 */
public final class EmptyListener extends InputHandler {
    public EmptyListener(GameState router, GameScreen screen, BaseController controller) {
        super(router, screen, controller);
    }

    @Override public final void onStart(int source) {
    }

    @Override public final void onMove(int x, int y) {
    }

    @Override public final void onFinish(int source) {
    }
}
