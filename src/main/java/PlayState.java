// 플레이 진행 상태
public final class PlayState extends InputHandler {

  // 진행이 막혀 있고 입력이 준비되면 화면을 숨기고 상태 6 으로 전환
  public final void onMove(int tick, int elapsed) {
    GameState display = this.display;
    Router router = display.timeline;
    // The state counts as blocked when the scheduler is idle or the router is running; once the
    // input is also ready it hides the painter and goes to level 6 without solving steps.
    boolean blocked = router.scheduler.isIdle() || router.running;
    if (blocked && input.isReady()) {
      GameScreen2.getInstance2().getPainter().setVisible(false);
      this.setLevel(6);
      return;
    }
    ScreenHolder painter = GameScreen2.getInstance2().getPainter();
    // Otherwise the painter shows only while the input is ready and not blocked, and solveSteps
    // advances the router by elapsed on each move.
    painter.setVisible(!blocked && input.isReady());
    router.solveSteps(elapsed);
  }

  // 입력이 준비될 때까지 대기
  public final void onPause() {
    // The caller is held until the input is ready, scrolling by 500 on each pass; input must be a
    // BoardPanel for the cast to hold.
    while (!input.isReady()) {
      ((BoardPanel)input).scrollTo(500);
    }
  }

  public PlayState(GameState display, GameScreen screen, BaseController input) {
    super(display, screen, input);
  }

  public final void onStart(int intent) {
    GameState display = this.display;
    RingBuffer state = display.timeline.scheduler;
    display.resetCursor();
    state.reset();
    display.applyTiming();
    this.input.selectHandler(0);
    display.setVolume(32768);
    this.screen.showLabel(5, 3);
  }

  public final void onFinish(int intent) {
  }
}
