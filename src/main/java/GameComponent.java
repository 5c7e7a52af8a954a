/**
 * Base for components that add or remove themselves in the engine's state node, the node that
 * GameEngine.updateTimer sends onMessage to on each tick. onMessage and handleEvent are empty
 * hooks for subclasses.
 */
public class GameComponent {
    public static GameComponent cast(Object obj) {
        return (GameComponent) obj;
    }

    public final void addToState() {
        GameEngine.getState().addChild(this);
    }

    public final boolean isRegistered() {
        return (GameEngine.getState().hasChild(this));
    }

    public void onMessage(int param1, int param2) {
    }

    public void handleEvent(int id, boolean dispatch, TransformNode msg) {
    }

    public final void removeFromState() {
        GameEngine.getState().removeChild(this);
    }
}
