/**
 * Runs a menu phase of an InputHandler. onStart refreshes the services, resets lastKey and
 * restarts the mesh state at 0. onKey records a level choice for key 5 or 7, and the next onMove
 * applies it through setLevel. Until then, onMove keeps feeding value into the mesh state. onMove,
 * onKey and onCommand do nothing when BaseController.isSupported() is true.
 */
public final class MenuState2 extends InputHandler {

    /**
     * -1 means no choice has been made yet. Key 5 stores level 5 and key 7 stores level 3.
     */
    public int lastKey = -1;

    /**
     * Set by command 5 to stop onMove from updating the mesh state. onFinish clears it again.
     */
    public boolean pendingSelect;

    public MenuState2(GameState gameScreen, GameScreen gameScreen2, BaseController gameScreen3) {
        super(gameScreen, gameScreen2, gameScreen3);
    }

    public final void onEnter() {
        ServiceFactory.clearMenu();
    }

    public final void onStart(int mode) {
        GameState disp = this.display;
        MeshState simulation = disp.current.buffer;

        if (mode == 3) {
            simulation.nextSeed();
        }

        disp.helper.apply(simulation.buildVector(2), GameState.isEnabled());

        ServiceFactory.reset();
        ServiceFactory.refresh();

        this.lastKey = -1;
        this.display.current.buffer.updateState(0);
        ServiceFactory.setEnabled(true);
        this.display.setVolume(8192);
    }

    public final void onMove(int code, int value) {
        if (BaseController.isSupported()) return;

        if (this.lastKey != -1) {
            setLevel(this.lastKey);
        } else if (!this.pendingSelect) {
            this.display.current.buffer.updateState(value);
            ServiceFactory.clearMenu();
        }
    }

    public final void onFinish(int mode) {
        if (mode == 3) {
            this.display.current.buffer.nextSeed();
        }
        this.pendingSelect = false;
    }

    public final boolean onCommand(int id) {
        if (id == 5 && !BaseController.isSupported()) {
            this.pendingSelect = true;
        }
        return false;
    }

    public final boolean onKey(int key) {
        if (BaseController.isSupported()) return false;

        if (key == 5) {
            ServiceFactory.setEnabled(false);
            this.lastKey = 5;
        } else if (key == 7) {
            ServiceFactory.setEnabled(false);
            this.lastKey = 3;
        }

        return false;
    }
}
