/**
 * Panel that ignores key and release events, shows message (5, 3) on press, and queues mode 13 on
 * update.
 */
public final class MenuScreen2 extends Panel {

 public MenuScreen2(GameState g, PanelController pc, BoardScreen i) {
  super(g, pc, i);
 }

 public final void onKey(int k, int s) {

 }

 public final void onPress(int k) {
  host.showMessage(5, 3);
 }

 public final void onRelease(int k) {

 }

 public final void onUpdate() {
  setMode(13);
 }

}
