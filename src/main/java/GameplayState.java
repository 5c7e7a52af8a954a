/**
 * Runs the gameplay phase of an InputHandler. onStart resets the current mesh state, pushes its
 * vector to the helper, picks ServiceFactory mode 17 or 0 from the stats flag and then calls
 * onEnter. After that, onMove and onKey drive the cursor target's drawStack, and keys 5 and 7
 * switch the level.
 */
public final class GameplayState extends InputHandler {

    public GameplayState(GameState display, GameScreen controller, BaseController host) {
        super(display, controller, host);
    }

    public final void onStart(int mode) {
        GameState myDisplay = this.display;
        MeshState simulation = myDisplay.current.buffer;
        myDisplay.finished = false;
        simulation.counter = FixedMath.zero();
        simulation.setFlagged(true);

        if (!myDisplay.current.isBlocked() && mode != 4 && mode != -1) {
            myDisplay.current.snapToClosest();
        }

        myDisplay.helper.apply(simulation.buildVector(2), GameState.isEnabled());

        if (GameScreen2.getInstance2().getStats().enabled) {
            ServiceFactory.setMode(17);
        } else {
            ServiceFactory.setMode(0);
        }

        onEnter();
        myDisplay.setVolume(32768);
        ByteUtil.setPair(5, 2);
    }

    public final void onEnter() {
        ServiceFactory.reset();
        ServiceFactory.refresh();
    }

    public final void onFinish(int mode) {
    }

    public final void onPause() {
    }

    public final void onMove(int code, int value) {
        GameState display = this.display;
        CursorTarget sim = display.current;
        MeshState simulation = sim.buffer;

        // onMove draws only when timer is above 250, and onKey draws only at or below it, so any
        // one timer value uses just one of the two paths. minInt caps value at 75 before it is
        // passed on.
        if (display.pending != 0 && display.timer > 250) {
            int limit = RandomUtil.minInt(value, 75);
            sim.drawStack(display.pending, display.timer, limit);
        }

        // This is the same stats condition onStart uses to choose mode 17, limited here to frames
        // where the mesh is dirty.
        if (simulation.dirty && GameScreen2.getInstance2().getStats().enabled) {
            display.helper.apply(simulation.buildVector(2), GameState.isEnabled());
        }
    }

    public final boolean onKey(int key) {
        CursorTarget sim = display.current;

        if (key == 5) {
            setLevel(4);
        } else if (key == 7 && sim.isActive()) {
            setLevel(2);
        } else if (display.timer <= 250) {
            sim.drawStack(key, 0, 0);
        }

        return false;
    }
}
