/**
 * Thin wrapper that forwards playback, volume and looping calls to its own SoundPlayer, created in
 * the constructor, and remembers a MediaFormat owner whose format player it hands to that
 * SoundPlayer.
 */
public final class ChannelWrapper {
   public SoundPlayer queue;
   public MediaFormat target;

   public final boolean isReady() {
      return this.queue.isPlaying();
   }

   /**
    * Each slot gets a fresh wrapper with its own SoundPlayer; a count of zero yields an empty
    * array.
    */
   public static ChannelWrapper[] createArray(int count) {
      ChannelWrapper[] channels = new ChannelWrapper[count];

      for(int i = 0; i < count; ++i) {
         channels[i] = new ChannelWrapper();
      }

      return channels;
   }

   public final void reset() {
      this.queue.stopPlayer();
   }

   public final void setOwner(MediaFormat target) {
      this.target = target;
      SoundPlayer queue = this.queue;
      MusicPlayer player = null;
      // A null target passes a null player, clearing it.
      if(target != null) {
         player = target.format;
      }

      queue.setPlayer(player);
   }

   public final void clear() {
      this.queue.startPlayer();
   }

   public final void setValue(short value) {
      this.queue.setVolume(value);
   }

   public final short getValue() {
      return this.queue.getVolume();
   }

   public final void setFlag(boolean enabled) {
      this.queue.setLooping(enabled);
   }

   public ChannelWrapper() {
      this.queue = new SoundPlayer();
   }
}
