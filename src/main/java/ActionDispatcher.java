/**
 * Maps numeric system key codes and event types to game actions, often by passing another code
 * back into handleKey, so one key can set off a chain of others. handleSystemKey sets the
 * GameState mode or count, or the top screen's nextState, before it forwards a code. createAction
 * builds and places a screen for two of the event types. Any code not matched here goes to the
 * InputRouter superclass.
 */
public final class ActionDispatcher extends InputRouter {
  @Override
  public final boolean handleSystemKey(int keyType) {
    boolean handled = true;
    Game game = Game.getInstance();
    SyncController settings = game.getSettings();
    GameState state = settings.store;
    Focus map = game.getMap();
    OptionsState options = game.getStats();
    switch (keyType) {
      case -112: {
        // The default follow-up 127 is used when map slot 1 is not valid.
        int nextKey = 127;
        if (map.get(1).isValid()) {
          // State is read from slot 1 unless notInPhaseTwo is true. The follow-up is -101 if the
          // state is then active; otherwise the settings are reset and 127 is sent.
          if (!state.notInPhaseTwo()) {
            settings.readState(map.get(1));
          }
          if (state.isActive()) {
            nextKey = -101;
          } else {
            settings.reset();
          }
        }
        handleKey(nextKey);
        break;
      }
      case -65:
        options.reset();
        handleKey(-103);
        break;
      case -49:
        handleKey(-99);
        break;
      case -48:
        handleKey(-45);
        break;
      case -41:
        GameState.setMode(1);
        handleKey(127);
        break;
      case -40:
        GameState.setMode(0);
        handleKey(-112);
        break;
      case -30:
        handleKey(-103);
        break;
      case 1:
        GameState.setMode(2);
        handleKey(127);
        break;
      case 3:
        GameState.setCount(0);
        handleKey(23);
        break;
      case 4:
        GameState.setCount(1);
        handleKey(23);
        break;
      case 21:
        ((GameScreen) NodeStack.headNode(screen)).nextState = 2;
        break;
      case 22:
        ((GameScreen) NodeStack.headNode(screen)).nextState = 7;
        break;
      case 23:
        // A nonzero status sends -99 in place of -54.
        if (GameState.getStatus() != 0) {
          handleKey(-99);
          break;
        }
        handleKey(-54);
        break;
      case 25:
        GameState.setMode(0);
        GameState.setCount(0);
        handleKey(26);
        break;
      case 26:
        handleKey(-99);
        break;
      default:
        handled = false;
    }
    // Unmatched codes leave handled false, so the superclass gets the key.
    if (!handled) {
      handled = super.handleSystemKey(keyType);
    }
    return handled;
  }

  @Override
  public final Actor createAction(int eventType) {
    Actor n = null;
    switch (eventType) {
      case -54:
        handleKey(-99);
        break;
      case -47:
        handleKey(-81);
        n = new ConfigScreen();
        n.setPosition(33, 786456);
        ((SceneScreen) n).timer = new CharacterMover();
        break;
      case 127:
        n = new KeypadPanel();
        n.setPosition(28, 753687);
        ((SceneScreen) n).timer = new CharacterMover();
        ((SceneScreen) n).panel = new Panel();
        break;
      default:
        break;
    }
    // Event types that build nothing here, including -54, are handed to the superclass.
    if (n == null) {
      n = super.createAction(eventType);
    }
    return n;
  }
}
