/**
 * Flushes the screen script's pending packets when the action lacks flag 4 and finishes them when
 * it has it, then applies mode 1 if flag 4 or 2 is set and originX isn't 13, else mode 0.
 */
public final class ActionDispatcher2 {
  public static void dispatchAction(Actor action){
    PendingPackets s = GameScreen2.getInstance2().getScript();
    if (!action.hasFlag(4))
      s.flushStageTwo();
    else
      s.finishStageTwo();
    notifyAction(action);
  }

  private static void notifyAction(Actor action) {
    int mode = GameScreen2.getInstance2().getMode();
    if (!(action.hasFlag(4) || action.hasFlag(2)) || action.originX == 13) {
      ModeConfig.applyMode(0, mode);
    } else {
      ModeConfig.applyMode(1, mode);
    }
  }

}
