/**
 * Container that forwards handleEvent to its listener and onEvent to the listener's onChanged;
 * listener must be set first.
 */
public class RendererDelegate extends Container {
   public DefaultListener listener;

   public final boolean handleEvent(Widget source, int first, int second) {
      return this.listener.handleEvent(source, first, second);
   }

   public void onEvent(int first, int second) {
      this.listener.onChanged(first, second);
   }
}
