/**
 * Base screen that holds a GameState, a PanelController and a BoardScreen, with empty hooks by
 * default. handleKeyCode runs onUpdate only for key code 5 and returns false, and setMode stores a
 * mode in the controller's queueD.
 */
public class Panel {

    public PanelController host;
    public GameState game;
    public void onPress(int i) {
    }
    public void onUpdate() {
    }
    public void onExit() {
    }
    public boolean handleKeyCode(int i) {
        if (i == 5) {
             onUpdate();
        }
        return false;
    }
    public void onKey(int key, int type) {
    }
    public final void setMode(int m) {
        host.queueD = m;
    }

    public BoardScreen input;
    public Panel(GameState state, PanelController ctrl, BoardScreen screen) {
        game = state;
        host = ctrl;
        input = screen;
    }
    public void onEnter() {
    }
    public void onRelease(int i) {
    }
    public boolean canHandle(int a1) {
       return false;
    }
}
