/**
 * Panel that toggles widescreen on the first game.prevState stages. onPress, for player 0 or 1,
 * sets menu slot 1 to mode 1, turns each stage widescreen and resets it. Any other player finishes
 * at once through onUpdate, and both paths play sound 4 and show message 5. onRelease turns
 * widescreen off. onKey finishes once no stage is busy, and key code 5 finishes directly.
 * Finishing stops the stages, clears menu slot 1 and sets mode 1.
 */
public final class ToggleController extends Panel {
    
    public final void onPress(int keyCode) {
        GameState game = this.game;

        int player = GameState.getCurrentPlayer();

        if (player != 0 && player != 1)
            onUpdate();
        else {
            final int menuId = 1;

            GameApp.current().getMenu().setSlotMode(
                    menuId, 1);

            for (int l = 0; l < game.prevState; l++) {
                Stage layer = host.slotState(l);
                layer.setWidescreen(true);
                layer.reset();
            }
        }

        int id = 4;

        {
            GameApp app = GameApp.current();
            app.getCamera().playSound(id);
        }

        host.showMessage(0x0005, 3);
    }

    public final void onRelease(int keyCode) {
        for (int l = 0; l < game.prevState; l++) {
            Stage lb = host.slotState(l);
            lb.setWidescreen(false);
        }
    }

    public final void onUpdate() {
        for (int i = 0; i < game.prevState; i++)
            host.slotState(i).stop();

        GameApp.current().getMenu().clearSlot(1);

        final int id = 1;
        setMode(id);
    }

    public final void onKey(int code, int nRepeats) {
        boolean isActive = true;

        // Every stage is checked, and a single busy one postpones finishing until a later key
        // tick.
        for (int i = game.prevState - 1; i >= 0; i--) {
            Stage lb = host.slotState(i);

            if (lb.isBusy())
                isActive = false;
        }

        if (isActive)
            finish();
    }

    private void finish() {
        onUpdate();
    }

    public ToggleController(GameState game, PanelController controller, BoardScreen screen) {
        super(game, controller, screen);
    }

    public final boolean handleKeyCode(int code) {
        switch (code) {
        case 5:
            finish();
            break;
        }

        // False is returned even when code 5 was handled.
        return false;
    }
}
