/**
 * Runs a four-state board cycle driven by keys and board messages. From state 0 a confirm key (10)
 * places the current player's cells and moves to state 1; in states 1 and 2 any key except 25 or 6
 * moves to state 3. onMessage ends state 3 at state 0 once board.depth falls to 0 or below, and
 * ends state 1 at state 2 once depth reaches 400. readFrom must run before the cell and view
 * methods, which use the objects it reads.
 */
public final class BoardController extends GameComponent
{
    public GameState game;
    public int state;
    public SceneNode2 view;
    public SceneNode board;
    public AnimatedTileSprite[] cells0;

    public AnimatedTileSprite[] cells1;
    
    public BoardController(GameState game)
    {
        this.game = game;
        this.state = 0;
        this.cells0 = new AnimatedTileSprite[2];
        for (int i = 0; i < cells0.length; i++)
            cells0[i] = null;
        this.cells1 = new AnimatedTileSprite[2];
        for (int i = 0; i < cells1.length; i++)
            cells1[i] = null;
    }

    /**
     * Primary tiles: cellState 1 with cellSet 1 gives 2 + 2 + 1 = 5, so with both arguments 0 or 1
     * the range is 2 to 5; secondaryIndex drops the offset of 2 and gives 0 to 3.
     */
    private static int primaryIndex(int cellState, int cellSet)
    {
        return (2 + (cellSet * 2)) + cellState;
    }
    
    private static int secondaryIndex(int cellState, int cellSet)
    {
        return cellState + (cellSet * 2);
    }

    private void placeCell(int cellIndex, int cellSet)
    {
        // (i + 1) % 2 picks the other cell and the other set: cellIndex 1 with cellSet 0 shows
        // tile 3 on cells0[1] and tile 4 on cells0[0].
        int otherIndex = (cellIndex + 1) % 2;
        int otherSet = (cellSet + 1) % 2;

        cells0[cellIndex].showTile(primaryIndex(1, cellSet));
        cells0[otherIndex].showTile(primaryIndex(0, otherSet));

        SlotManager slotManager = SlotManager.getInstance();
        // Exactly one token in the active slot hides both secondary sprites.
        if (slotManager.activeSlot.tokens == 1)
        {
            cells1[cellIndex].setVisible(false);
            cells1[otherIndex].setVisible(false);
        }
        else
        {
            cells1[cellIndex].setVisible(true);
            cells1[otherIndex].setVisible(true);
            cells1[cellIndex].showTile(secondaryIndex(1, cellSet));
            cells1[otherIndex].showTile(secondaryIndex(0, otherSet));
        }
    }

    private void clearCells()
    {
        for (int i = 0; i < cells0.length; i++)
        {
            cells0[i].showTile(0);
            cells1[i].setVisible(false);
        }
    }

    public final void reset()
    {
        board.addToState();
        board.resetState();
        setState(0);
        clearCells();

    }

    public final void onKey(int event)
    {
        if (event == 25 || event == 6)
            return;
        else if (isGameOver() || isBonus())
            transition(3);
        else if (isIdle())
        {
            switch (event)
            {
            case 10:
                onConfirm();
                break;
            }
        }
    }

    public final void onConfirm()
    {
        ScoreTracker tracker = game.currentPlayer;
        int selectedIndex = tracker.selectedIndex;
        // A selectedIndex of -1 skips placement, but the move to state 1 still happens.
        if (-1 != selectedIndex)
        {
            placeCell(tracker.slotIndex, selectedIndex);
        }
        transition(1);
    }

    public final void onCancel()
    {
        transition(3);
    }

    private void setState(int newState)
    {
        view.setVisible(newState != 0);
        state = newState;
    }

    private void setStateAndDepth(int newState, int depth)
    {
        setState(newState);
        board.resetState();
        board.depth = depth;
        removeFromState();
    }

    private void transition(int newState)
    {
        setState(newState);
        // State 1 sets the board flags to powerOfTwo(16); any other state stores the negation of
        // the current flags.
        if (newState == 1)
            board.setFlags(FixedMath.powerOfTwo(16));
        else
            board.setFlags(FixedMath.negate(board.getFlags()));
        board.resume();
        addToState();
    }

    public final void release()
    {
        // board is null after a first release, so a second call skips this block.
        if (board != null)
        {
            board.onMessage(0, 0);
            board.removeFromState();
            board = null;
        }
        removeFromState();
        view = null;
    }

    public final void onMessage(int msg, int a3)
    {
        if (isTimed())
        {
            // The limit is written back as the depth, so an overshoot such as -3 or 412 is stored
            // as 0 or 400.
            if (board.depth <= 0)
                setStateAndDepth(0, 0);
        }
        else if (isBonus())
        {
            if (board.depth >= 400)
                setStateAndDepth(2, 400);
        }
    }

    private boolean isIdle()
    {
        return state == 0;
    }

    public final boolean isGameOver()
    {
        return state == 2;
    }

    private boolean isBonus()
    {
        return state == 1;
    }

    private boolean isTimed()
    {
        return state == 3;
    }

    public final boolean isActive()
    {
        return state != 0;
    }

    public final void readFrom(StreamReader reader)
    {
        view = SceneNode2.cast3(reader.getObject(11));
        board = SceneNode.asSceneNode(reader.getObject(13));

        for (int i = 0; i < 2; i++)
        {
            cells0[i] = AnimatedTileSprite.cast(reader.getObject(14 + i));
            cells1[i] = AnimatedTileSprite.cast(reader.getObject(16 + i));
        }
    }
}
