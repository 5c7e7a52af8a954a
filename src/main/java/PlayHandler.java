/**
 * Input handler for active play. It reseeds and clears the current mesh buffer when play starts.
 * On each move it stops a blocked cursor target, and runs the timeline action once the game has
 * finished with that target active.
 */
public final class PlayHandler extends InputHandler {
  public PlayHandler(GameState game, GameScreen owner, BaseController ai) {
    super(game, owner, ai);
  }

  @Override
  public final void onStart(int mode) {
    GameState game = this.display;
    MeshState buffer = game.current.buffer;
    MeshState.reset();
    buffer.nextSeed();
    game.finished = false;
    buffer.setFlagged(false);
    buffer.dirty = true;
    game.setVolume(32768);
  }

  @Override
  public final void onEnter() {
    input.w();
  }

  @Override
  public final void onFinish(int outcome) {
  }

  @Override
  public final void onMove(int dx, int dz) {
    GameState game = this.display;
    CursorTarget q = game.current;
    // A game that is already finished goes to level 5 without touching the target.
    if (game.finished) {
      setLevel(5);
    } else {
      if (q.isBlocked()) {
        q.onStop();
        if (game.finished) {
          if (q.isActive()) {
            game.ready = true;
            game.timeline.action.run();
          }
        }
      }
    }
  }

}
