/**
 * A Block whose activate runs Block's activation, then deactivates at once.
 */
public final class RestartableTask extends Block {
   public void activate(int value) {
      super.activate(value);
      this.deactivate();
   }

   public void deactivate() {
      super.deactivate();
   }
}
