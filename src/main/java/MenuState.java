// 메뉴 선택 상태 — 방향 키로 슬롯 선택, 키 5 로 확정
public final class MenuState extends InputHandler {

  public MenuState(GameState display, GameScreen screen, BaseController input) {
    super(display, screen, input);
  }

  public final void onEnter() {
    this.input.prepare();
  }

  // 대기 중 키가 있고 250 을 넘기면 해당 슬롯을 자동 실행
  public final void onMove(int elapsed, int elapsedVal) {
    // Example: pending 2, timer 300 and elapsedVal 120 draw slot 2 with 75, since minInt caps the
    // value; timer exactly 250 fires nothing, because the test is strictly greater.
    GameState display = this.display;
    RingBuffer state = display.timeline.scheduler;
    if (display.pending != 0 && display.timer > 250) {
      int clampedElapsed = RandomUtil.minInt(elapsedVal, 75);
      display.current.drawSlot(display.pending, clampedElapsed);
      state.reset();
    }
    // The scheduler is also reset on every move while ready is set, and onStart sets ready to
    // true.
    if (display.ready) {
      state.reset();
    }
    int defIdx = CursorTarget.defaultIndex();
    // The highlight is recomputed on each move from whether the board accepts the default cursor
    // index, the same test onKey applies before allowing key 5.
    this.screen.setHighlight(display.board.isValidAt(defIdx));
  }

  public final void onStart(int mode) {
    GameState display = this.display;
    CursorTarget cursor = display.current;
    MeshState pixels = cursor.buffer;
    // finished is cleared, the mesh flag dropped and the mesh marked dirty; input activation and
    // the volume change happen only when the cursor is not blocked, and onFinish undoes the
    // activation under the same test.
    display.finished = false;
    pixels.setFlagged(false);
    display.ready = true;
    pixels.dirty = true;
    if (!cursor.isBlocked()) {
      this.input.setActive2(true);
      this.input.prepare();
      display.setVolume(16384);
    }
    int idx = CursorTarget.defaultIndex();
    this.input.selectHandler(idx);
    this.screen.showLabel(5, 2);
  }

  public final void onFinish(int mode) {
    CursorTarget cursor = this.display.current;
    this.input.release();
    if (!cursor.isBlocked()) {
      this.input.setActive2(false);
    }
  }

  // 키 1..4 눌림 → 대응 슬롯 표시
  public final boolean onCommand(int key) {
    // Keys map to slots out of order: key 1 to slot 0, key 2 to slot 2, key 3 to slot 1, key 4 to
    // slot 3; onKey clears slots with the same map, so both must change together.
    if (key == 1) {
      this.input.setSlot(0, true);
    }
    else if (key == 2) {
      this.input.setSlot(2, true);
    }
    else if (key == 3) {
      this.input.setSlot(1, true);
    }
    else if (key == 4) {
      this.input.setSlot(3, true);
    }
    return false;
  }

  // 키 5 → 유효하면 상태 3, 키 1..4 → 슬롯 실행 후 표시 해제
  public final boolean onKey(int keyCode) {
    GameState display = this.display;
    Object currMode = null;
    int key = keyCode;
    if (key == 5) {
      int h = CursorTarget.defaultIndex();
      if (display.board.isValidAt(h)) {
        // Key 5 moves to level 3 only when the board accepts the default index; otherwise it does
        // nothing, and both handlers always return false.
        this.setLevel(3);
      }
    }
    else if (key == 1 || key == 2 || key == 3 || key == 4) {
      // With timer at most 250 the slot is drawn here with 0; above 250 onMove draws the pending
      // slot instead.
      if (display.timer <= 250) {
        this.display.current.drawSlot(key, 0);
      }
      if (key == 1) {
        this.input.setSlot(0, false);
      }
      else if (key == 2) {
        this.input.setSlot(2, false);
      }
      else if (key == 3) {
        this.input.setSlot(1, false);
      }
      else if (key == 4) {
        this.input.setSlot(3, false);
      }
    }
    return false;
  }
}
