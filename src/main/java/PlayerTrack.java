// 선택된 항목 위치를 따라가는 트랙 표시 (슬롯 32769)
public final class PlayerTrack {
  public SlotEntry player;
  public Container track;
  public boolean looping;   // true 면 트랙 높이를 항목 높이에 맞춤, 아니면 14
  /**
   * started stays false until the first accepted onSelect sizes the track bar; close sets it back
   * so the next track is sized again.
   */
  public boolean started;

  private static boolean isMusicEvent(int id) {
    return id == 1 || id == 7 || id == 8 || id == 11;
  }

  public PlayerTrack() {
    this(false);
  }

  /**
   * Needs open first and a ready payload: the track is object 0 of the slot's payload.
   */
  public final void load() {
    track = Container.cast(player.payload.getObject(0));
  }

  public final void open() {
    GameScreen2 app = GameScreen2.getInstance2();
    // Takes the effect slot at 32769, which load, isPlaying and close all use.
    player = app.getEffects().getSlotAt(32769);
  }

  public final void close() {
    if (player != null) {
      // Looping and owner on the track are cleared only when the payload is ready; the slot is
      // handed back through refreshSlot either way and the reference dropped.
      if (player.isPayloadReady()) {
        this.setLooping(false);
        this.setTrack(null);
      }
      started = false;
      GameScreen2 app = GameScreen2.getInstance2();
      app.getEffects().refreshSlot(player);
      player = null;
    }
  }

  private PlayerTrack(boolean looping) {
    this.looping = looping;
  }

  public final boolean isPlaying() {
    return player != null && player.isPayloadReady();
  }

  public final void setLooping(boolean playerby) {
    if (track != null) {
      track.setLooping(playerby);
    }
  }

  // 첫 호출에서 트랙 크기를 정하고, 매번 항목의 y 위치로 이동
  public final void onSelect(LayoutItem attachNode) {
    // Only menu items whose drawOrder is 1, 7, 8 or 11 move the track; any other node returns at
    // once.
    if (!(attachNode instanceof MenuItem && isMusicEvent(((MenuItem)attachNode).drawOrder))) {
      return;
    }
    if (!started) {
      MenuItem note = (MenuItem)attachNode;
      LayoutItem noteShape = ((MenuItem)attachNode).getChild(0);
      ColorSprite trackBar = (ColorSprite)track.getChild(0);
      // Example: track width 200 and the item's first child at absolute x 41 give ax 40 and aw
      // 160, so the bar runs from one pixel left of that child to the track's right edge; its
      // height is the item's height when looping, else 14.
      short ax = (short)(ShortPair.getX(noteShape.getAbsoluteArray()) - 1);
      short aw = (short)(track.width - ax);
      short firstNoteHeight;
      if (looping) {
        firstNoteHeight = note.height;
      }
      else {
        firstNoteHeight = 14;
      }
      trackBar.setSize(aw, firstNoteHeight);
      trackBar.setPosition(ax, (short)0);
      track.setSize(track.width, (short)(firstNoteHeight));
    }
    // Every accepted call moves the track to the item's absolute y, keeps its x and sets its
    // looping from whether the item is focused.
    short ay = (short)(ShortPair.getY(attachNode.getAbsoluteArray()) - 0);
    track.setPosition(ShortPair.getX(track.getPositionArray()), ay);
    track.setLooping(((MenuItem)attachNode).focused);
    if (!started) {
      started = true;
    }
  }

  public final void setTrack(Container playerTrack) {
    if (track != null) {
      track.setOwner(playerTrack);
    }
  }
}
