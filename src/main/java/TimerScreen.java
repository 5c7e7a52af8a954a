/**
 * Screen that, once drawn, registers its listener, shows the same tile on children 4 and 3 and
 * plays sound 0. onChanged sums the reported deltas and, past 3000, unregisters the listener,
 * resets the count and calls hasPermission(-106). Frames count as ready only once the audio queue,
 * reset on attach, is done.
 */
public final class TimerScreen extends FlaggedActor {
   public int elapsed;

   public final boolean isFrameReady() {
      return super.isFrameReady() && GameScreen2.getInstance2().getAudio().queue.isDone();
   }

   public final void onChanged(int id, int delta) {
      this.elapsed += delta;
      if (this.elapsed > 3000) {
         this.listener.unregister();
         this.elapsed = 0;
         this.hasPermission(-106);
      }

   }

   public final void attach() {
      super.attach();
      GameScreen2.getInstance2().getAudio().queue.reset();
   }

   public final void draw() {
      super.draw();
      this.listener.register();
      int tile = TextUtil.roundValue(OptionsState.getStoredShort());
      TileSprite.fromObject2(this.children.getChild(4)).selectTile(tile);
      TileSprite.fromObject2(this.children.getChild(3)).selectTile(tile);
      SoundEffects audio = GameScreen2.getInstance2().getAudio();
      audio.play(0);
      audio.enabled = true;
   }
}
