/**
 * Panel that, on press, decides whether first-run mode 4 applies and otherwise picks mode 2, 3 or
 * 5 from the current player's state; key and release input are ignored.
 */
public final class ReadyState extends Panel {
   public boolean firstRun = true;

   public final void onKey(int key, int delta) {
   }

   public final void onPress(int buttonMask) {
      this.firstRun = true;
      int spriteFlags = this.game.spriteSet.bits;
      this.game.handleKeys(spriteFlags);
      int player = GameState.getCurrentPlayer();
      // firstRun stays true only for player 0 or 1 with bit 2 of the sprite flags set and a
      // nonzero button mask.
      if (player != 0 && player != 1) {
         this.firstRun = false;
      } else {
         if ((spriteFlags & 2) != 0) {
            if (buttonMask == 0) {
               this.firstRun = false;
            }
         } else {
            this.firstRun = false;
         }

         if ((this.game.volume & 0x447f) == 0) {
            this.game.setVolume(0x8000);
         }
      }

      this.onUpdate();
   }

   public final void onUpdate() {
      ScoreTracker pr = this.game.currentPlayer;
      if (this.firstRun) {
         this.setMode(4);
      } else if (pr.canUse()) {
         this.setMode(2);
      } else if (pr.isModeValid()) {
         this.setMode(3);
      } else {
         this.setMode(5);
      }
   }

   public ReadyState(GameState game, PanelController pc, BoardScreen bs) {
      super(game, pc, bs);
   }

   public final void onRelease(int buttonMask) {
   }
}
