public final class KeyInputHandler2 extends Panel {
    public int heldKey = -1;

    public KeyInputHandler2(GameState game, PanelController host, BoardScreen board) {
        super(game, host, board);
    }

    /**
     * Ignored while input is busy. With a key held it only switches mode; otherwise it forwards
     * the event only when frameCount is non-zero and timer is positive.
     */
    public final void onKey(int key, int param) {
        if (input.isBusy()) {
            return;
        }
        if (this.heldKey != -1) {
            setMode(this.heldKey);
            return;
        }
        GameState gs = this.game;
        if (gs.frameCount != 0 && gs.timer > 0) {
            gs.currentPlayer.onEvent(gs.frameCount, gs.timer, param);
        }
    }

    public final void onPress(int key) {
       GameState game = this.game;
       MotionState sub = game.currentPlayer.motion;
       if (key == 5) {
          sub.randomizePhases();
       }
       game.group.add(sub.buildVector(2), GameState.isPaused());
       input.clearInput();
       input.resetInput();
       game.setVolume(4096);
       input.setLocked(true);
       input.refresh();
    }

    public final void onRelease(int key) {
       if (key == 5) {
          game.currentPlayer.motion.randomizePhases();
       }
       this.heldKey = -1;
    }

    public final void onEnter() {
       input.refresh();
    }

    /**
     * Keys 1 to 4 map to input keys 0, 2, 1, 3, so 2 and 3 cross over. Always returns false.
     */
    public final boolean canHandle(int key) {
       if (this.heldKey == -1 && !input.isBusy() && this.host.cursor.step == 0) {
          if (key == 1) {
             input.setKey(0, true);
          } else if (key == 2) {
             input.setKey(2, true);
          } else if (key == 3) {
             input.setKey(1, true);
          } else if (key == 4) {
             input.setKey(3, true);
          }
          this.game.currentPlayer.onEvent(key, 0, 0);
       }
       return false;
    }

    public final boolean handleKeyCode(int key) {
       if (this.heldKey == -1 && !input.isBusy() && this.host.cursor.step == 0) {
          // Key 5 holds mode 7 and key 7 holds mode 5; onRelease clears heldKey.
          if (key == 5) {
             input.setLocked(false);
             this.heldKey = 7;
          } else if (key == 7) {
             input.setLocked(false);
             this.heldKey = 5;
          } else if (key == 1) {
             input.setKey(0, false);
          } else if (key == 2) {
             input.setKey(2, false);
          } else if (key == 3) {
             input.setKey(1, false);
          } else if (key == 4) {
             input.setKey(3, false);
          }
       }
       return false;
    }
}
