/**
 * Panel whose press, key and release callbacks are empty, so any input routed to it is ignored.
 */
public final class EmptyListener extends Panel {
    public EmptyListener(GameState router, PanelController screen, BoardScreen controller) {
        super(router, screen, controller);
    }

    @Override public final void onPress(int source) {
    }

    @Override public final void onKey(int x, int y) {
    }

    @Override public final void onRelease(int source) {
    }
}
