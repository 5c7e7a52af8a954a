/**
 * On activate it shows, and on deactivate it hides, the app view picked by width. Widths 5 to 8
 * pick views 1 to 4, any other width picks view 6, and a null view is skipped.
 */
public final class SoundTrack extends Block {
   private void applyState(boolean visible) {
      int index = 6;
      switch(this.width) {
      case 5:
         index = 1;
         break;
      case 6:
         index = 2;
         break;
      case 7:
         index = 3;
         break;
      case 8:
         index = 4;
      }

      GameView view = ActorArrays.getAt(index, GameApp.current().getViews());
      if (view != null) {
         view.setVisible(visible);
      }

   }

   public void activate(int value) {
      super.activate(value);
      this.applyState(true);
   }

   public void deactivate() {
      super.deactivate();
      this.applyState(false);
   }
}
