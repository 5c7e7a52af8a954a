/**
 * Turns key codes into screen changes on a node stack. dispatchKey tries the special, menu, then
 * system handlers in that order and stops at the first that reports the key handled. Menu keys
 * push, pop or clear screens built by createAction and submit the new top to the scheduler sink,
 * while system keys flip option flags and often re-enter handleKey with another code. bind must
 * supply the stack and sink before any key arrives, since every push and submit uses them.
 */
public class InputRouter {
  public Counter screen;
  public TaskScheduler sink;
  public final boolean handleKey(int code) {
    return dispatchKey(code);
  }
  /**
   * Only -98 is special: it runs onUpdate on the stack's head, which runAction skips when the
   * stack is empty.
   */
  public final boolean handleSpecialKey(int code) {
    boolean result = true;
    Counter gameScreen = screen;
    switch (code) {
      case -98:
        runAction(NodeStack.headNode(gameScreen));
        break;
      default:
        result = false;
    }
    return result;
  }
  public final boolean dispatchKey(int code) {
    // Order matters: handleMenuKey's default branch calls createAction for any code it doesn't
    // list, so a system code such as -101 first reaches createAction, gets null and only then
    // falls through to handleSystemKey.
    boolean result = handleSpecialKey(code);
    if (result == false) {
      result = handleMenuKey(code);
    }
    if (result == false) {
      result = handleSystemKey(code);
    }
    return result;
  }
  public boolean handleSystemKey(int code) {
    boolean result = true;
    GameScreen2 screen = GameScreen2.getInstance2();
    SyncController settings = screen.getSettings();
    OptionsState stats = screen.getStats();
    // Several cases re-enter handleKey: -99 first performs -104 (clear the stack, push the -8
    // screen) and then resets all settings; -29 sends the current settings before -96 restarts.
    switch (code) {
      case -101:
        handleKey(-104);
        break;
      case -99:
        handleKey(-104);
        settings.resetAll();
        break;
      case -96:
        screen.restart();
        break;
      case -94:
        OptionsState.setGlobalFlag(false);
        break;
      case -93:
        OptionsState.setGlobalFlag(true);
        break;
      case -84:
        OptionsState.setSavedFlag(false);
        break;
      case -83:
        OptionsState.setSavedFlag(true);
        break;
      case -60:
        stats.flagB = false;
        break;
      case -59:
        stats.flagB = true;
        break;
      case -29:
        settings.sendCurrent();
        handleKey(-96);
        break;
      case -28:
        settings.update();
        handleKey(-103);
        break;
      case -27:
        settings.store.setPhaseOne();
        handleKey(-97);
        break;
      default:
        result = false;
        break;
    }
    return result;
  }
  public final boolean handleMenuKey(int code) {
    boolean result = true;
    Counter screen = this.screen;
    switch (code) {
      // Codes -106 and -97 both pop the top screen and submit the one beneath; -102 resubmits the
      // top without popping.
      case -106:
        performCurrent();
        break;
      case -105:
        runSequence();
        break;
      case -104:
        NodeStack.clearAll(screen);
        performAction(createAction(-8));
        break;
      case -103:
        NodeStack.clearAll(screen);
        performAction(createAction(-7));
        break;
      case -102:
        performNext();
        break;
      case -100:
        NodeStack.clearAll(screen);
        performAction(createAction(-39));
        break;
      case -97:
        performCurrent();
        break;
      case -81:
        NodeStack.clearAll(screen);
        break;
      default:
        // Any other code becomes a pushed screen if createAction builds one; a null result reports
        // the code unhandled.
        Actor action = createAction(code);
        if (action != null) {
          performAction(action);
        }
        else {
          result = false;
        }
    }
    return result;
  }
  public Actor createAction(int key) {
    Actor action = null;
    ShopForm sysScreenABigText2 = null;
    LayoutPanel intervalTimer = null;
    SceneScreen gameScreen = null;
    GameState status = GameScreen2.getInstance2().getSettings().store;
    SyncController settings = GameScreen2.getInstance2().getSettings();
    // Keys that only re-enter handleKey build nothing here, so after the switch they reach
    // createFallbackAction, which returns null for them.
    switch (key) {
      case -78:
      case -53:
        handleKey(-99);
        break;
      case -75:
      case -74:
      case -73:
      case -72:
        intervalTimer = new LayoutPanel();
        // Keys -72 to -75 share one layout with ids shifted by -72 minus key: key -73 gives 1, so
        // 27 and 24; key -75 gives 3, so 29 and 26.
        intervalTimer.setup(11, 622611, 26 + (-72 - key), 23 + (-72 - key), 0, 7, -97, 6);
        break;
      case -67:
        intervalTimer = new LayoutPanel();
        intervalTimer.setup(15, 622611, 18, 19, 0, 7, -97, 6);
        break;
      case -66:
      case -10:
        action = new SoundToggle(key == -10);
        action.setPosition(17, 557073);
        ((SceneScreen) action).timer = new PlayerTrack();
        break;
      case -45:
        handleKey(-47);
        break;
      case -43:
        handleKey(25);
        break;
      case -26:
        action = new IntervalTimer();
        action.setPosition(2, 425997);
        break;
      case -14:
        ShopForm sysScreenAProductList = new ShopForm();
        sysScreenAProductList.initialize(25, 655380, -28, -97, 9);
        sysScreenABigText2 = sysScreenAProductList;
        break;
      case -13:
        ShopForm sysScreenA3 = new ShopForm();
        // The confirm code is -29 when the store says the maximum score should update, else -96.
        sysScreenA3.initialize(24, 655380, status.shouldUpdateMaxScore() ? -29 : -96, -97, 8);
        sysScreenABigText2 = sysScreenA3;
        break;
      case -12:
        gameScreen = new SetupPacketSender();
        gameScreen.setPosition(9, 524304);
        break;
      case -11:
        gameScreen = new BaseMenu(1);
        gameScreen.setPosition(10, 491535);
        gameScreen.timer = new PlayerTrack();
        break;
      case -9:
        gameScreen = new FixedPanel();
        gameScreen.setPosition(19, 589842);
        gameScreen.timer = new PlayerTrack();
        break;
      case -8:
        action = new GameScreen(status);
        action.setPosition(37, 688149);
        break;
      case -7:
        // Settings are reset before their screen is built, so the screen starts from reset values.
        settings.reset();
        gameScreen = new SettingsScreen();
        gameScreen.setPosition(7, 458766);
        gameScreen.timer = new PlayerTrack();
        break;
      case -6:
        action = new TimerScreen();
        action.setPosition(3, 393228);
        break;
      case -5:
        ShopForm sysScreenB = new Screen();
        sysScreenB.initialize(5, 655380, -83, -84, 15);
        sysScreenABigText2 = sysScreenB;
        break;
      case -4:
        gameScreen = new FunctionKeyHandler();
        gameScreen.setPosition(18, 819225);
        gameScreen.timer = new PlayerTrack();
        break;
      case -3:
        gameScreen = new FunctionKeyHandler();
        gameScreen.setPosition(6, 819225);
        gameScreen.timer = new PlayerTrack();
        break;
      default:
        break;
    }
    // Only one of these locals is set per key; this order picks the result, and the fallback runs
    // only when no branch built anything.
    if (sysScreenABigText2 != null) {
      action = sysScreenABigText2;
    }
    else if (intervalTimer != null) {
      action = intervalTimer;
    }
    else if (gameScreen != null) {
      action = gameScreen;
    }
    else if (action == null) {
      action = createFallbackAction(key);
    }
    return action;
  }
  public final Actor createFallbackAction(int key) {
    Actor action = null;
    LayoutPanel sysScreenA1 = null;
    Settings loc = GameScreen2.getInstance2().getCursor();
    if (key == -16) {
      sysScreenA1 = new LayoutPanel();
      sysScreenA1.setup(20, 622611, 20, 21, 0, 7, -97, 6);
      action = sysScreenA1;
    }
    else if (key == -20 || key == -21) {
      int purchase = -22;
      if (key == -21) {
        purchase = -23;
      }
      ShopForm sysScreenABigTextCAT = new ShopForm();
      sysScreenABigTextCAT.initialize(22, 655380, purchase, -97, 14);
      action = sysScreenABigTextCAT;
    }
    else if (key == -17) {
      SceneScreen pagedMenu = new PagedMenu();
      pagedMenu.setPosition(21, 851994);
      pagedMenu.timer = new PlayerTrack();
      pagedMenu.panel = new CharacterMover();
      action = pagedMenu;
    }
    else if (key == -15) {
      // Key -15 builds the same paged menu as -17.
      action = createFallbackAction(-17);
    }
    else if (key == -22) {
      boolean isDebugBuild = Settings.isDebug();
      boolean catCodeExists = GameApp.hasPreference(new ByteString(Settings.buyUri(loc.buffer)));
      // Returns the -103 settings screen unless the debug check passes and the preference for the
      // URI exists; in that case the result is null.
      if (!isDebugBuild || !catCodeExists) {
        action = createAction(-103);
      }
    }
    else if (key == -23) {
      boolean isDebugBuild = Settings.isDebug();
      boolean avgCodeExists = GameApp.hasPreference(new ByteString(Settings.catUri(loc.buffer)));
      if (!isDebugBuild || !avgCodeExists) {
        action = createAction(-103);
      }
    }
    return action;
  }
  public final boolean runSequence() {
    // zero-terminated list of screens to stack up
    int[] sequence = new int[]{-7, -44, -39, -6, -26, -5, -3, -1, -2, 0};
    // The loop stops at the 0 sentinel, so 0 can't appear as a real entry.
    for (int i = 0; sequence[i] != 0; i++) {
      Actor action = createAction(sequence[i]);
      if (action != null) {
        // Screens at originX 6 are stacked only when the variant is 2 and flagA is clear; others
        // are pushed whenever built. Only the final head is submitted, not each pushed screen.
        if (action.originX != 6 || (SizeTable.getVariant() == 2 && !GameScreen2.getInstance2().getStats().flagA)) {
          NodeStack.pushNode(action, screen);
        }
      }
    }
    enqueue(NodeStack.headNode(screen));
    return true;
  }
  public static void runAction(Actor action) {
    if (action != null) {
      action.onUpdate();
    }
  }
  public final void performAction(Actor action) {
    NodeStack.pushNode(action, screen);
    enqueue(action);
  }
  public final void performCurrent() {
    Counter screen = this.screen;
    // Popping first means the submitted screen is the one beneath the removed top.
    NodeStack.popNode(screen);
    Actor stackActorTop = NodeStack.headNode(screen);
    if (stackActorTop != null) {
      enqueue(stackActorTop);
    }
  }
  public final void performNext() {
    Actor stackActor = NodeStack.headNode(screen);
    if (stackActor != null) {
      sink.submit(stackActor);
    }
  }
  public final void enqueue(Actor screen) {
    sink.submit(screen);
  }
  public final void bind(TaskScheduler manager, Counter screen) {
    sink = manager;
    this.screen = screen;
  }
}
