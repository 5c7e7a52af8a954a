/**
 * A panel driving a solver. A press resets the game state, scheduler and camera. A key feeds the
 * solver, unless the scheduler is full or busy and input has ended, in which case mode 9 is set.
 */
public final class ScreenController extends Panel
{

  public final void onRelease(int key) {}

  public final void onPress(int key)
  {
    GameState game = this.game;
    FrameBuffer soundBuffer = game.actorHolder.scheduler;
    game.resetStates();
    soundBuffer.reset();
    game.updateCamera();
    input.selectLayer(0);
    game.setVolume(32768);
    host.showMessage(5, 3);
  }

  public final void onKey(int key, int state)
  {
    Solver solver = game.actorHolder;
    if (solver.scheduler.isFull() || solver.busy) {
      if (input.checkEndCondition()) {
        setMode(9);
        return;
      }
    }
    solver.solve(state);
  }

  public final void onUpdate()
  {
    // input must be a ShopPanel. It scrolls by 500 until the end condition holds.
    while (!input.checkEndCondition()) {
      ((ShopPanel)input).dragScroll(500);
    }
  }

  public ScreenController(GameState game, PanelController host, BoardScreen input)
  {
    super(game, host, input);
  }
}
