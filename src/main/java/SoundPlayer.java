/*
 * Controls one background music player through a MusicPlayer wrapper whose inner player gives
 * volume and loop control. Every read and write of the flags and the volume happens under the
 * monitor of GameSession.getInstance(), and methods that call each other inside it rely on Java
 * monitors being reentrant. setPlayer swaps players and reapplies the stored loop flag and volume,
 * startPlayer prefetches and starts, and stopPlayer reopens a player that has finished or is
 * flagged as looping.
 */
import javax.microedition.media.Controllable;
import javax.microedition.media.control.VolumeControl;

// BGM 플레이어 — 볼륨, 반복, 재생 상태 관리
public final class SoundPlayer {
  public MusicPlayer player;
  public boolean looping;
  public boolean playing;
  public boolean paused;
  public short volume;

  {
    // Volume is kept on a 0 to 255 scale and starts at full.
    volume = 255;
  }

  public final boolean isPlaying() {
    boolean result;
    synchronized (GameSession.getInstance()) {
      result = this.playing;
    }
    return result;
  }

  private boolean isLooping() {
    boolean result;
    synchronized (GameSession.getInstance()) {
      result = this.looping;
    }
    return result;
  }

  private boolean isFinished() {
    boolean result;
    synchronized (GameSession.getInstance()) {
      result = this.player != null && this.player.getState() == 400;
    }
    return result;
  }

  public final void setPlayer(MusicPlayer player) {
    synchronized (GameSession.getInstance()) {
      if (this.player != null) {
        // Before a switch the old player is reset if finished or looping; asking for the same
        // player that already has an inner player stops here, otherwise the old one is closed
        // unless its state is 300.
        if (this.isFinished() || this.isLooping()) {
          this.stopPlayer();
        }
        if (this.player == player && this.player.player != null) {
          return;
        }
        if (this.player.getState() != 300) {
          this.player.close();
        }
      }
      this.player = player;
      if (this.player != null) {
        if (player.player == null) {
          this.player.create();
        }
        // The new player receives the stored playing flag as its loop setting and the stored
        // volume, so both settings carry over a player change.
        this.setLooping(this.playing);
        this.setVolume(this.volume);
      }
    }
  }

  public final void stopPlayer() {
    if (this.player == null) return;
    synchronized (GameSession.getInstance()) {
      if (this.isFinished() || this.isLooping()) {
        this.restart();
      }
    }
  }

  private void restart() {
    synchronized (GameSession.getInstance()) {
      // looping is cleared before reopening, so a later stopPlayer restarts again only once the
      // player reaches state 400.
      this.looping = false;
      this.player.reopen();
      this.setVolume(this.volume);
      this.setLooping(this.playing);
    }
  }

  public final void startPlayer() {
    if (this.player.getState() == 200) {
      this.player.prefetch();
    }
    try {
      synchronized (GameSession.getInstance()) {
        // Start happens only from state 300, when not paused and while the session flag is off; a
        // Throwable from these calls is caught here, while the prefetch above sits outside the
        // try.
        if (this.player.getState() == 300 && !paused && !GameSession.getInstance().isEnabledFlag()) {
          this.player.player.start();
        }
      }
    }
    catch (Throwable throwable) {
    }
  }

  public final void setVolume(short vol) {
    try {
      synchronized (GameSession.getInstance()) {
        this.volume = vol;
        if (this.player != null) {
          VolumeControl control = (VolumeControl)((Controllable)this.player.player).getControl("VolumeControl");
          if (control != null) {
            // Maps 0 to 255 onto the 0 to 100 range of VolumeControl with integer division: 255
            // gives 100, 128 gives 50. The volume is stored even without a player or control, so
            // setPlayer can apply it later.
            control.setLevel(this.volume * 100 / 255);
          }
        }
      }
    }
    catch (Exception exception) {
    }
  }

  public final short getVolume() {
    short result;
    synchronized (GameSession.getInstance()) {
      result = this.volume;
    }
    return result;
  }

  public final void setLooping(boolean loop) {
    synchronized (GameSession.getInstance()) {
      // The flag is stored in playing; a loop count of -1 repeats without end and 1 plays once.
      this.playing = loop;
      if (this.player != null) {
        this.player.player.setLoopCount(loop ? -1 : 1);
      }
    }
  }
}
