/**
 * Routes a panel's key events to the game's current player and to the panel input. Keys 1 to 4
 * show a bar in canHandle and hide it in handleKeyCode, and both methods always return false. Keys
 * 5 and 7 swap the layer tiles and latch a held key. While a key is latched, onKey only switches
 * mode, and onRelease clears the latch. onKey, canHandle and handleKeyCode do nothing while
 * input's main timer is active; canHandle and handleKeyCode also need host.cursor.state to be 0.
 */
public final class KeyInputHandler2 extends Panel {
    /**
     * -1 means no key is latched. handleKeyCode stores the opposite key (7 for key 5, 5 for key
     * 7), and onRelease resets it for any key.
     */
    public int heldKey = -1;

    public KeyInputHandler2(GameState game, PanelController host, BoardScreen board) {
        super(game, host, board);
    }

    public final void onKey(int key, int param) {
        if (input.isMainTimerActive()) {
            return;
        }
        // A latched key takes priority, so param is not forwarded until onRelease clears the
        // latch.
        if (this.heldKey != -1) {
            setMode(this.heldKey);
            return;
        }
        GameState gs = this.game;
        // The value is forwarded only when frameCount is nonzero and timer is positive.
        if (gs.frameCount != 0 && gs.timer > 0) {
            gs.currentPlayer.applyValue(gs.frameCount, gs.timer, param);
        }
    }

    public final void onPress(int key) {
       GameState game = this.game;
       MotionState sub = game.currentPlayer.stream;
       // Phases are re-randomized before buildVector runs, so computeSegment sees the new phases.
       if (key == 5) {
          sub.randomizePhases();
       }
       game.group.computeSegment(sub.buildVector(2), GameState.isPaused());
       input.onExit();
       input.clearState();
       game.setVolume(4096);
       input.swapLayerTiles(true);
       input.updateCursorPosition();
    }

    public final void onRelease(int key) {
       if (key == 5) {
          game.currentPlayer.stream.randomizePhases();
       }
       // The latch is cleared whatever key is released, so a release of any key ends the mode
       // switch in onKey.
       this.heldKey = -1;
    }

    public final void onEnter() {
       input.updateCursorPosition();
    }

    public final boolean canHandle(int key) {
       // The bar mapping is key 1 to bar 0, 2 to 2, 3 to 1 and 4 to 3; handleKeyCode hides the
       // same bars.
       if (this.heldKey == -1 && !input.isMainTimerActive() && this.host.cursor.state == 0) {
          if (key == 1) {
             input.setBarVisible(0, true);
          } else if (key == 2) {
             input.setBarVisible(2, true);
          } else if (key == 3) {
             input.setBarVisible(1, true);
          } else if (key == 4) {
             input.setBarVisible(3, true);
          }
          // applyValue runs for every key that passes the guard, including keys outside 1 to 4.
          this.game.currentPlayer.applyValue(key, 0, 0);
       }
       return false;
    }

    public final boolean handleKeyCode(int key) {
       if (this.heldKey == -1 && !input.isMainTimerActive() && this.host.cursor.state == 0) {
          if (key == 5) {
             input.swapLayerTiles(false);
             this.heldKey = 7;
          } else if (key == 7) {
             input.swapLayerTiles(false);
             this.heldKey = 5;
          } else if (key == 1) {
             input.setBarVisible(0, false);
          } else if (key == 2) {
             input.setBarVisible(2, false);
          } else if (key == 3) {
             input.setBarVisible(1, false);
          } else if (key == 4) {
             input.setBarVisible(3, false);
          }
       }
       return false;
    }
}
