/**
 * Records a chain of up to 18 tile ids built from pairs given to push. The first pair must be tile
 * 0 followed by a tile the board allows. Each later pair extends the chain when one of its tiles
 * equals the last entry, and its other tile is appended. Value 18 marks an unused slot. failed
 * latches on a bad start or overflow, and every match check then returns false.
 */
public final class MatchTracker {
    public boolean failed;

    public int[] slots;

    public TurnState board;

    private boolean isEmpty() {
        boolean is = cursor == -1;
        return is;
    }

    private boolean isFull() {
        // Cursor 17 is the last index, so a push at that point sets failed instead of writing.
        boolean is = cursor >= 17;
        return is;
    }

    public final void reset() {
        failed = false;

        final int kNextMatch = -1;
        cursor = kNextMatch;

        // Every slot gets 18, the empty marker that the match checks compare against.
        for (int i = 0; i < 18; i++)
            slots[i] = 18;
    }

    private boolean matchesAt(int row) {
        TurnState game = board;

        // Board bit 2 rules out any match.
        if (0 != (game.bits & 2)) {
            return false;
        }

        boolean score = false;

        // On level 2 the tile only has to be present. Other levels also need it to be allowed.
        if (GameState.getCurrentLevel() == 2) {
            score = game.hasTile(slots[row]);
        } else if (game.isAllowed(slots[row])
                && game.hasTile(slots[row]))
            score = true;

        return score;
    }

    public MatchTracker(TurnState game) {
        slots = new int[18];
        board = game;
        reset();
    }

    public final void push(int tile1, int tile2) {
        if (!failed) {
            if (isEmpty()) {
                if (tile1 == 0 && board.isAllowed(tile2)) {
                    slots[++cursor] = tile1;
                    slots[++cursor] = tile2;
                } else {
                    failed = true;
                }
            } else if (!isFull()) {
                
                // Example: chain 0,4 with push(4,7) becomes 0,4,7, and then push(2,7) appends 2. A
                // pair touching neither the last entry nor failing anything is ignored.
                if (slots[cursor] == tile1) {
                    slots[++cursor] = tile2;
                } else {
                    if (slots[cursor] == tile2) {
                        slots[++cursor] = tile1;
                    }
                }
            } else {
                failed = true;
            }
        }
    }

    public final boolean matchesPattern() {
        boolean expected = false;

        // Needs the chain to start at 0 with two real tiles after it, tile 0 off the board, an
        // active board, and the last chain tile passing matchesAt.
        if (!failed)
            if (slots[0] == 0)
                if ((slots[1] != 18) && (slots[1] != 0))
                    if ((slots[2] != 18) && (slots[2] != 0))
                        if (!board.hasTile(0))
                            if (board.active)
                                if (matchesAt(cursor))
                                    expected = true;

        return expected;
    }

    
    public final boolean matchesSpecial() {
        boolean expected = false;

        byte tgt1 = 0;
        byte tgt2 = 1;
        byte tgt3 = 9;

        // Needs the chain to start exactly 0, 1, 9 with tile 0 off the board, an active board and
        // tile 9 present.
        if (!failed)
            if (slots[0] == tgt1)
                if (slots[1] == tgt2)
                    if (slots[2] == tgt3)
                        if (!board.hasTile(tgt1))
                            if (board.active)
                                if (board.hasTile
                                        (tgt3))

                                    expected = true;

        return expected;
    }

    public final boolean matchesQuad() {
        boolean expected = false;

        byte tgt1 = 0;
        // Same as matchesPattern but with three real tiles after 0, and the check is made on slot
        // 3 rather than the last entry.
        if (!failed)
            if (slots[0] == tgt1)
                if ((slots[1] != 18) && (slots[1] != 0))
                    if ((slots[2] != 18) && (slots[2] != 0))
                        if ((slots[3] != 18) && (slots[3] != 0))
                            if (!board.hasTile(tgt1))
                                if (board.active)
                                    if (matchesAt(3))
                                        expected = true;

        return expected;
    }

    /**
     * Slot 1 is the first tile after the starting 0.
     */
    public final int getSecond() {
        int id = 1;
        int second = slots[id];
        return second;
    }

    
    public int cursor;
}
