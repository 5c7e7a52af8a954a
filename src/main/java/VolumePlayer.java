/*
 * Keeps one PlayerWrapper with looping, a 0–255 volume and play flags, guarding each state access
 * with the GameSession instance lock. setPlayer stops and closes the wrapper it replaces, then
 * reapplies looping and volume to the new one. start prefetches, then starts only under set
 * conditions. stop deallocates.
 */
import javax.microedition.media.Controllable;
import javax.microedition.media.control.VolumeControl;

public final class VolumePlayer
{
  public PlayerWrapper player;
  
  public boolean looping;
  
  public short volume = 255;
  
  public boolean playRequested;
  
  public boolean suppressed;
  
  private boolean isPlayerStarted()
  {
    boolean started = false;
    synchronized (GameSession.getInstance())
    {
      if (player != null) {
        // 400 is the value of Player.STARTED in javax.microedition.media.
        started = player.getPlayerState() == 400;
      }
    }
    return started;
  }
  
  public final void setLooping(boolean enable)
  {
    synchronized (GameSession.getInstance())
    {
      looping = enable;
      if (player != null) {
        // A loop count of -1 repeats indefinitely; 1 plays once.
        player.player.setLoopCount(enable ? -1 : 1);
      }
    }
  }
  
  public final void setPlayer(PlayerWrapper playerWrapper)
  {
    synchronized (GameSession.getInstance())
    {
      if (player != null)
      {
        if ((isPlayerStarted()) || (isPlayRequested())) {
          stop();
        }
        // Passing the wrapper already held, when it has a live player, returns early and keeps its
        // settings. Any other replaced wrapper is closed unless its state is 300.
        if ((player != playerWrapper) || (player.player == null))
        {
          if (player.getPlayerState() != 300) {
            player.closePlayer();
          }
        }
        else {
          return;
        }
      }
      player = playerWrapper;
      if (player != null)
      {
        if (playerWrapper.player == null) {
          player.createPlayer();
        }
        setLooping(looping);
        setVolume(volume);
      }
    }
  }
  
  public final void start()
  {
    // 200 and 300 are the values of Player.REALIZED and Player.PREFETCHED. Prefetch runs outside
    // the lock, and any Throwable from starting is swallowed.
    if (player.getPlayerState() == 200) {
      player.prefetch();
    }
    try
    {
      synchronized (GameSession.getInstance())
      {
        if ((player.getPlayerState() == 300) && (!suppressed) && (!GameSession.getInstance().isEnabledFlag())) {
          player.player.start();
        }
      }
    }
    catch (Throwable t) {}
  }
  
  public final void setVolume(short volume)
  {
    try
    {
      synchronized (GameSession.getInstance())
      {
        this.volume = volume;
        if (player != null)
        {
          VolumeControl volumeControl = (VolumeControl)((Controllable)player.player).getControl("VolumeControl");
          if (volumeControl != null) {
            // Maps 0–255 to 0–100 with integer division: 255 gives 100 and 128 gives 50.
            volumeControl.setLevel(volume * 100 / 255);
          }
        }
      }
    }
    catch (Exception e) {}
  }
  
  public final short getVolume()
  {
    short currentVolume = 0;
    synchronized (GameSession.getInstance())
    {
      currentVolume = volume;
    }
    return currentVolume;
  }
  
  private boolean isPlayRequested()
  {
    boolean requested = false;
    synchronized (GameSession.getInstance())
    {
      requested = playRequested;
    }
    return requested;
  }
  
  public final void stop()
  {
    if (player == null) {
      return;
    }
    synchronized (GameSession.getInstance())
    {
      // Deallocates and clears playRequested only when the player is playing or a play was
      // requested. The nested locking on the same object is reentrant.
      if ((isPlayerStarted()) || (isPlayRequested()))
      {
        player.deallocate();
        playRequested = false;
      }
    }
  }
}
