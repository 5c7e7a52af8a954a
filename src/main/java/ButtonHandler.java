/**
 * Input handler whose start shows label 5, 3 on the screen and whose pause requests pending state
 * 10; move and finish ignore input.
 */
public final class ButtonHandler extends InputHandler {
   public final void onStart(int i) {
      this.screen.showLabel(5, 3);
   }

   public final void onMove(int dx, int dz) {
   }

   public final void onPause() {
      this.setLevel(10);
   }

   public final void onFinish(int step) {
   }

   public ButtonHandler(GameState display, GameScreen screen, BaseController input) {
      super(display, screen, input);
   }
}
