/**
 * A menu screen that loads the audio queue on attach and is ready only after that queue loads;
 * draw removes the list entry found by -15 when the cursor is unsupported and plays sound 0 once,
 * marking audio enabled.
 */
public final class SettingsScreen extends BaseMenu {
  public final void detach() {
    super.detach();
  }

  public SettingsScreen() {
    super(1);
  }

  public final boolean isFrameReady() {
    if ((super.isFrameReady()) && (GameScreen2.getInstance2().getAudio().queue.isLoaded()))
      return true;
    return false;
  }

  public final void attach() {
    super.attach();

    GameScreen2.getInstance2().getAudio().queue.load();
  }

  public final void draw() {
    super.draw();
    if (!GameScreen2.getInstance2().getCursor().isSupported()) {
      TextUtil.removeItem(this.list, TextUtil.findIndex(this.list, -15));
    }
    SoundEffects sfx = GameScreen2.getInstance2().getAudio();
    if (!sfx.enabled) {
      sfx.play(0);
      sfx.enabled = true;
    }
  }
}
