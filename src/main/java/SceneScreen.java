/**
 * A screen actor whose attach acquires two effect slots, loads the audio queue, opens an optional
 * timer and makes two tickers, and whose isFrameReady waits until the audio queue, timer and
 * background slot payload are ready. loadFromFrame then pulls the header model and both gauge
 * sprites out of the image set acquired in attach. draw renders them into the behavior container,
 * with one index from a stored option picking both gauge tiles. detach releases both slots, drops
 * the drawn pieces, flushes running tickers and clears the page buffers before the base detach.
 */
public class SceneScreen extends Actor {
  public CharacterMover panel;
  public SlotEntry bgSprite;
  public int scrollOffset;
  public short[][] pageBuffers = new short[15][];
  public FlaggedModel header;
  public SlotEntry imageSet;
  public TileSprite leftGauge;
  public TileSprite rightGauge;
  public PlayerTrack timer;
  public Ticker spriteA;
  public Ticker spriteB;

  public SceneScreen() {
    allowMultiplePointers = 2;
  }

  public void draw() {
    super.draw();
    this.header.render(this.behavior);
    this.header.setVisible(true);

    // The same index goes to both gauges, so they always select the same tile.
    int difficultyIndex = TextUtil.codeToIndex(OptionsState.getStoredShort());

    this.rightGauge.selectTile(difficultyIndex);
    this.rightGauge.render(this.behavior);
    this.rightGauge.setVisible(true);

    this.leftGauge.selectTile(difficultyIndex);
    this.leftGauge.render(this.behavior);
    this.leftGauge.setVisible(true);
    // Timer and panel are optional and are only touched when set.
    if (this.timer != null) {
      this.timer.render(this.behavior);
      this.timer.setLooping(false);
    }
    if (this.panel != null) {
      this.panel.showOverlay(this.behavior);
    }
    // A later detach hands this value to spriteA as its remaining time.
    scrollOffset = 0;
  }

  public void loadFromFrame() {
    super.loadFromFrame();
    if (timer != null)
      timer.load();
    if (panel != null)
      panel.loadAssets();
    // Needs imageSet from attach: payload object 0 is the header, 1 the right gauge and 2 the left
    // gauge.
    rightGauge = TileSprite.fromObject2(imageSet.payload.getObject(1));
    leftGauge = TileSprite.fromObject2(imageSet.payload.getObject(2));
    this.header = FlaggedModel.cast(imageSet.payload.getObject(0));
  }

  public void attach() {
    super.attach();
    if (this.timer != null) {
      this.timer.open();
    }
    // Both slots acquired here are released in detach, and bgSprite also gates isFrameReady.
    this.bgSprite = GameScreen2.getInstance2().getEffects().acquire(-2146271203);

    GameScreen2.getInstance2().getAudio().queue.load();

    this.imageSet = GameScreen2.getInstance2().getEffects().acquire(131076);

    // New tickers are made on each attach and dropped in detach.
    this.spriteB = new Ticker();
    this.spriteA = new Ticker();
  }

  public final boolean isVisible() {
    return super.isVisible();
  }

  public void detach() {
    if (this.timer != null) {
      this.timer.close();
    }
    if (this.panel != null) {
      this.panel.detach();
    }
    if (this.bgSprite != null) {
      GameScreen2.getInstance2().getEffects().release(this.bgSprite);
      this.bgSprite = null;
    }
    if (this.imageSet != null) {
      GameScreen2.getInstance2().getEffects().release(this.imageSet);
      this.imageSet = null;
    }
    if (this.rightGauge != null) {
      this.rightGauge.render((Container) null);
      this.rightGauge = null;
    }
    if (this.leftGauge != null) {
      this.leftGauge.render((Container) null);
      this.leftGauge = null;
    }
    if (this.header != null) {
      this.header.render((Container) null);
      this.header = null;
    }
    // Only running tickers are flushed; spriteA first gets scrollOffset as its remaining time and
    // event (0, 0).
    if ((this.spriteB != null) && (this.spriteB.isRunning())) {
      TextUtil.flushBuffer(this.spriteB);
    }
    if ((this.spriteA != null) && (this.spriteA.isRunning())) {
      this.spriteA.timeLeft = this.scrollOffset;
      this.spriteA.onEvent(0, 0);
      TextUtil.flushBuffer(this.spriteA);
    }
    this.spriteB = null;
    this.spriteA = null;

    clearPageBuffers();

    super.detach();
  }

  public boolean isFrameReady() {
    // A missing timer counts as ready; otherwise it must be playing.
    boolean timerReady = (this.timer == null) || (this.timer.isPlaying());

    // bgSprite is null before attach and after detach, so the frame is not ready then.
    return (super.isFrameReady())
        && (GameScreen2.getInstance2().getAudio().queue.isLoaded())
        && (timerReady)
        && (bgSprite != null)
        && (bgSprite.isPayloadReady());
  }

  public final boolean isActive() {
    return super.isActive();
  }

  /**
   * Reads the text at payload index i of the background slot and passes it to the panel's
   * removeItem; without a panel it does nothing.
   */
  public final void showPage(int i) {
    if (this.panel != null) {
      ByteString pageText = ByteString.readFrom(this.bgSprite.payload.getObject(i));
      this.panel.removeItem(pageText);
    }
  }

  /**
   * Sets each of the 15 page buffer slots to null.
   */
  public final void clearPageBuffers() {
    for (int i = 0; i < 15; i++) {
      if (this.pageBuffers[i] != null) {
        this.pageBuffers[i] = null;
        this.pageBuffers[i] = null;
      }
    }
  }
}
