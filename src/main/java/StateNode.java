/**
 * Container nodes chained through next, with game.rootScreen as the head and game.saveFlag
 * recording a pending step. pushState sets the flag and sends -117, which runs step on the target
 * node. -116 unlinks the nodes from sender up to the receiver, and -118 detaches each one. -115
 * forwards down the chain or, at its end, makes the receiver the root and unwinds.
 */
public final class StateNode extends Container
{
  public StateNode next;

  /**
   * When the head has a successor, that successor is pushed with flag 1; otherwise the game state
   * is reset and the root cleared.
   */
  private static void unwind(int reason)
  {
    GameApp game = GameApp.getInstance();
    StateNode head = game.rootScreen;
    StateNode prev = head;
    StateNode next = prev.next;
    if (next != null)
    {
      pushState((byte)1, next, reason);
    }
    else
    {
      game.resetState();
      game.rootScreen = null;
      prev.setOwner(null);
    }
  }

  /**
   * Flag 1 makes this node the root after sending -116 to the old root, and flag 2 detaches next.
   * The flag is always cleared to 0 afterwards.
   */
  private void step()
  {
    GameApp game = GameApp.getInstance();
    byte saveFlag = game.saveFlag;
    LayoutItem candidate = saveFlag == 1 ? game.rootScreen : this.next;
    LayoutItem next = candidate;
    Container overlay = null;
    if (next != null)
    {
      if (owner == null) {
        overlay = next.owner;
      }
      if (saveFlag == 1)
      {
        dispatchEvent(next, -116, -1);
        game.rootScreen = this;
      }
      else if (saveFlag == 2) {
        next.setOwner(null);
      }
      if (overlay != null) {
        setOwner(overlay);
      }
    }
    game.clearMenu();
    removeFromDisplay();
    game.saveFlag = 0;
  }

  private void forward(LayoutItem sender, int evt, int arg)
  {
    setOwner(null);
    next.dispatchEvent(sender, evt, arg);
  }

  public final boolean handleSecondary(LayoutItem sender, int evt, int arg)
  {
    boolean handled = false;
    switch (evt)
    {
      case -118:
        sender.setOwner(null);
        handled = true;
        break;
      case -117:
        step();
        handled = true;
        break;
      case -116:
      {
        StateNode nextAfterRemove;
        // Walks from sender along next, breaking each link before notifying the following node.
        // sender must reach this node through next.
        for (StateNode current = (StateNode)sender; current != this; current = nextAfterRemove) {
          nextAfterRemove = current.next;
          current.next = null;
          nextAfterRemove.dispatchEvent(current, -118, -1);
        }
        handled = true;
        break;
      }
      case -115:
        if (this.next != null) {
          forward(sender, evt, arg);
        } else {
          GameApp game = GameApp.getInstance();
          dispatchEvent(game.rootScreen, -116, -1);
          game.rootScreen = this;
          game.saveFlag = 0;
          unwind(-3);
        }
        handled = true;
        break;
    }
    return handled;
  }

  private static void pushState(byte flag, StateNode state, int arg)
  {
    GameApp game = GameApp.getInstance();
    // Only arg -2 links state in front of the current root.
    if (arg == -2) {
      state.next = game.rootScreen;
      game.rootScreen = state;
    }
    game.saveFlag = flag;
    game.resetState();
    state.dispatchEvent(game.rootScreen, -117, arg);
  }
}
