/**
 * Base callback that adds itself to, removes itself from or tests membership in the
 * GameApp.getSprites() collection; onEvent does nothing unless overridden.
 */
public class Listener {
   public void onEvent(int first, int second) {
   }

   public static Listener fromObject(Object value) {
      return (Listener)value;
   }

   public final void register() {
      GameApp.getSprites().add(this);
   }

   public final void unregister() {
      GameApp.getSprites().remove(this);
   }

   public final boolean isRegistered() {
      return GameApp.getSprites().contains(this);
   }
}
