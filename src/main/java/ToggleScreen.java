/**
 * When activated, records whether power is nonzero and sends HUD event 22, unless the current
 * player is 2, which deactivates it instead.
 */
public final class ToggleScreen extends Block {
    public boolean enabled;

    @Override
    public final void activate(int power) {
        super.activate(power);

        GameApp app = GameApp.current();
        if (GameState.getCurrentPlayer() != 2) {
            this.enabled = power != 0;
            app.getHud().dispatch(22);
        } else {
            deactivate();
        }
    }

    @Override
    public final void deactivate() {
        super.deactivate();
    }
}
