/**
 * Base input handler with empty hooks for subclasses, holding the game state, screen and
 * controller it was built with.
 */
public class InputHandler {
   public GameState display;
   public GameScreen screen;
   public BaseController input;

   public void onStart(int i) {
   }

   /**
    * Key code 5 triggers onPause; the result is always false.
    */
   public boolean onKey(int keyCode) {
      if(keyCode == 5) {
         this.onPause();
      }

      return false;
   }

   public void onFinish(int i) {
   }

   public boolean onCommand(int command) {
      return false;
   }

   public void onEnter() {
   }

   public void onReset() {
   }

   public void onPause() {
   }

   public void onMove(int dx, int dz) {
   }

   /**
    * Only records the request in the screen's pendingState.
    */
   public final void setLevel(int level) {
      this.screen.pendingState = level;
   }

   public InputHandler(GameState display, GameScreen screen, BaseController input) {
      this.display = display;
      this.screen = screen;
      this.input = input;
   }
}
