// 화면 작업 전환기 — 로드 중(pending), 대기(next), 완료(finished), 해제 중(current) 슬롯
public final class TaskScheduler extends DefaultListener {

  /**
   * A task moves through pending while loading, finished while shown and current while being
   * unloaded, with next holding one queued request; its subState 0 to 4 tracks the step.
   */
  public ScreenTask pending;
  public ScreenTask next;
  public ScreenTask finished;
  public ScreenTask current;
  public RendererDelegate loader;
  /**
   * While busy is true, submit does not store new tasks and unlocks them at once.
   */
  public boolean busy;

  public TaskScheduler() {
    this.loader = new RendererDelegate();
    // The loader is linked back to this scheduler; activate registers it and onChanged unregisters
    // it once no transition remains.
    this.loader.owner = this;
  }

  @Override
  public final void onChanged(int oldPos, int newPos) {
    // Unloading runs first and loading proceeds only while no task is being unloaded, so the
    // outgoing screen is released before the incoming one advances.
    if (this.hasCurrent()) {
      this.advanceUnload();
    }
    if (this.hasPending() && !this.hasCurrent()) {
      this.advanceLoad();
    }
    if (!this.canStartNext()) {
      this.loader.unregister();
    }
  }

  // 새 작업 등록 — 진행 중 전환이 없으면 바로 시작, 있으면 대기 슬롯에 넣음
  public final void submit(ScreenTask task) {
    // Example: with one task shown and nothing in flight, a new task becomes pending and the shown
    // one becomes current for unloading. During a transition the newest request replaces next, and
    // the replaced one is unlocked.
    if (!this.busy) {
      pauseTask(task);
      if (!this.canStartNext()) {
        this.activate(task, this.finished);
        return;
      }
      if (this.hasNext()) {
        TaskScheduler.resumeTask(this.next);
        this.next = task;
        return;
      }
      this.next = task;
      return;
    }
    TaskScheduler.resumeTask(task);
  }

  private boolean canStartNext() {
    // True only while a transition is underway: no finished task yet and something pending or
    // unloading.
    return this.finished == null && (this.hasPending() || this.hasCurrent()) ? true : false;
  }

  private void activate(ScreenTask pending, ScreenTask finished) {
    GameScreen2 cv = GameScreen2.getInstance2();
    // Input is cleared, pending starts loading and the given finished task is set up for
    // unloading; finished stays empty until the new task completes.
    cv.clearInput();
    this.pending = pending;
    this.current = finished;
    this.finished = null;
    this.loader.register();
  }

  private boolean hasNext() {
    return this.next != null ? true : false;
  }
  private boolean hasPending() {
    return this.pending != null ? true : false;
  }
  private boolean hasCurrent() {
    return this.current != null ? true : false;
  }

  private void advanceLoad() {
    ScreenTask active = this.pending;
    GameScreen2 app = GameScreen2.getInstance2();

    // 0: 바인딩 + attach (잠금 상태를 잠시 바꾼 뒤 복원)
    if (active.subState == 0) {
      ResourceCache cache = app.getEffects();
      // swapLocked returns the previous lock state, which is restored after binding and attach so
      // this step leaves the cache as it found it.
      boolean prev = cache.swapLocked(true);
      ActionDispatcher2.dispatchAction(active);
      active.attach();
      // Moving to subState 1 lets the same call fall through to the frame check below.
      active.subState = 1;
      cache.swapLocked(prev);
    }

    // 1: 렌더러가 없으면 만들고, 있으면 프레임 시작 후 화면 숨김
    if (active.subState == 1) {
      if (active.isFrameReady()) {
        // Two passes are needed: the first creates the renderer, sizes it to the view and loads
        // from the frame; a later pass draws and moves to 2.
        if (active.renderer == null) {
          active.createRenderer();
          NullHandler r = active.renderer;
          r.owner = active;
          r.setBounds(app.viewX, app.viewY,
                      app.viewWidth, app.viewHeight);
          active.loadFromFrame();
        }
        else {
          TaskScheduler.initTask(active);
          active.draw();
          active.subState = 2;
          ScreenHolder view = app.getPainter();
          view.setVisible(false);
        }
      }
      // subState 1 always returns, so step 2 runs on a later change.
      return;
    }

    // 2: 표시되면 완료 처리, 대기 작업이 있으면 이어서 시작
    if (active.subState == 2) {
      if (active.isVisible()) {
        app.resetScreen();
        this.finished = active;
        this.pending = null;
        active.subState = 3;
        if (this.hasNext()) {
          // A queued task starts loading at once and the task just shown becomes current, so it is
          // unloaded next.
          this.activate(this.next, active);
          this.next = null;
        }
        else {
          active.updateRenderer();
        }
      }
    }
  }

  private void advanceUnload() {
    ScreenTask done = this.current;
    // Step 3 becomes 4 at once; the task is then released only after isActive reports true.
    if (done.subState == 3) {
      done.subState = 4;
    }
    if (done.subState == 4 && done.isActive()) {
      if (this.hasNext()) {
        // A queued next replaces the task being loaded, and the replaced pending task is unlocked.
        TaskScheduler.resumeTask(this.pending);
        this.pending = this.next;
        this.next = null;
      }
      ScreenTask active = this.pending;
      GameScreen2 app = GameScreen2.getInstance2();
      // 다음 작업이 아직 준비되지 않았거나, 같은 작업인데 저장 코드가 다르면 화면을 보이게 하고 대기
      boolean notReady = active != null && !active.isFrameReady();
      boolean keepShown = notReady || (active == done && done.info.getCode() != OptionsState.getStoredShort());
      ScreenHolder view = app.getPainter();
      // The return happens only on the pass that makes the painter visible; when keepShown holds
      // but the painter is already visible, the unload goes ahead.
      if (keepShown && !view.visible) {
        view.setVisible(true);
        return;
      }
      TaskScheduler.finishTask(this.current);
      this.current = null;
      app.getEffects().tickSlots();
    }
  }

  private static void finishTask(ScreenTask task) {
    TaskScheduler.detachTask(task);
    task.detach();
    // subState returns to 0 so the same task can be submitted and loaded again.
    task.subState = 0;
    task.releaseRenderer();
    TaskScheduler.resumeTask(task);
  }

  private static void pauseTask(ScreenTask task) {
    task.lock();
  }

  private static void resumeTask(ScreenTask task) {
    task.unlock();
  }

  private static void initTask(ScreenTask task) {
    GameScreen2 app = GameScreen2.getInstance2();
    task.drawFrame(app);
  }

  private static void detachTask(ScreenTask task) {
    // Pairs with initTask: drawFrame receives the app when a task is drawn in and null when it is
    // released.
    task.drawFrame(null);
  }

}
