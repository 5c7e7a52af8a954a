/**
 * Handles input for a game panel: onKey sets mode 8 while the game is active and otherwise ticks
 * the current player's tracker when it can be used, and onPress resets the tracker's stream,
 * clears active and sets volume 32768.
 */
public final class GamePanel extends Panel
{

    public GamePanel(GameState input, PanelController input1, BoardScreen input2)
    {
        super(input, input1, input2);
    }

    public final void onEnter()
    {
        input.clearState();
    }

    public final void onKey(int eventCode, int state)
    {
        GameState game = this.game;
        ScoreTracker tracker = game.currentPlayer;
        if (game.active)
        {
            setMode(8);
        }
        else if (!tracker.canUse())
        {
        }
        else
        {
            tracker.onTick();
            // The game is read again after onTick; a transition is flagged and the scheduler reset
            // only when it is active and the tracker's mode is valid.
            if (!game.active)
            {
            }
            else if (!tracker.isModeValid())
            {
            }
            else
            {
                game.transitionPending = true;
                game.actorHolder.scheduler.reset();
            }
        }
    }

    public final void onPress(int state)
    {
        GameState game = this.game;
        ScoreTracker tracker = game.currentPlayer;
        tracker.stream.reset();
        tracker.stream.randomizeCounter();
        game.active = false;
        tracker.stream.setReversed(false);
        tracker.stream.dirty = true;
        game.setVolume(32768);
    }

    public final void onRelease(int state)
    {
    }
}
