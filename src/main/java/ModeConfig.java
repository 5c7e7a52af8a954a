/**
 * Switches five game slots together: applyMode writes fixed nonzero values to slots 9, 11, 12, 13
 * and 15 when set is nonzero, otherwise zeros, and returns value unchanged.
 */
public final class ModeConfig {
   public static int getVersion() {
      return 2;
   }

   public static int applyMode(int set, int value) {
      GameApp game = GameScreen2.getInstance2();
      if(set != 0) {
         game.setSlot(9, 1);
         game.setSlot(11, 3);
         game.setSlot(12, 5);
         game.setSlot(13, 4);
         game.setSlot(15, 2);
      } else {
         game.setSlot(9, 0);
         game.setSlot(11, 0);
         game.setSlot(12, 0);
         game.setSlot(13, 0);
         game.setSlot(15, 0);
      }

      return value;
   }
}
