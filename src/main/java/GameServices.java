// 서브시스템 인스턴스 등록소
public final class GameServices {
  /**
   * All fields stay null, and frameCount 0, until initialize runs; calling it again replaces every
   * subsystem with a new instance.
   */
  public Counter config;
  public SpriteBank menus;
  public ResourceCache clock;
  public PendingPackets drawer;
  public ActionDispatcher renderCache;
  public PieceEffectHandler sceneLoader;
  public Settings audio;
  public ScreenHolder timeline;
  public SizeTable input;
  public TaskScheduler tasks;
  public StartupSequence startup;
  public OptionsState layout;
  public Focus cache;
  public SyncController events;
  public int frameCount;
  public SoundEffects resources;

  // 모든 서브시스템 생성
  public final void initialize() {
    this.input   = new SizeTable();
    this.resources  = new SoundEffects();
    this.layout   = new OptionsState();
    new ScrollHelper();
    this.clock  = new ResourceCache();
    this.timeline = new ScreenHolder();
    this.cache   = new Focus();
    this.startup = new StartupSequence();
    this.events   = new SyncController();
    // frameCount takes the value returned by ModeConfig.getVersion at setup; nothing in this class
    // changes it afterwards.
    this.frameCount = ModeConfig.getVersion();
    this.sceneLoader   = new PieceEffectHandler();
    this.drawer    = new PendingPackets();
    this.tasks = new TaskScheduler();
    this.config = NodeStack.newContainer();
    this.renderCache      = new ActionDispatcher();
    this.menus       = new SpriteBank();
    // bind receives both tasks and config, so it must stay after the lines that create them; moved
    // earlier it would be handed nulls.
    this.renderCache.bind(this.tasks, this.config);
    this.audio    = new Settings();
  }
}
