/**
 * Actor whose flags start at 1; its overrides only defer to Actor.
 */
public class FlaggedActor extends Actor {
   public final boolean acceptsCommand(int cmd) {
      return super.acceptsCommand(cmd);
   }

   public final void detach() {
      super.detach();
   }

   public FlaggedActor() {
      this.flags = 1;
   }
}
