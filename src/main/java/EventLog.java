/**
 * What one shot of the player at the table did. While the balls run, addPiece notes each ball
 * the moving ball meets and record each cushion a ball hits; after the turn is judged, collect
 * turns the TurnState into event bits. FrameStats reads them for its hit and run counts and
 * ButtonStateBank for the message after the shot. clear empties the log for the next shot.
 * <p>
 * Bits: the TurnState's own flags (fouls 4, 8, 16, 32, 64; 1, 2, 1024 on the break; 256 won,
 * 512 lost; 0x8000 groups chosen; 0x40000) plus 128 a ball potted off another ball, 2048 the
 * turn passes, 4096 a ball potted and the turn goes on, 8192 two or more balls potted,
 * 16384 a ball potted after a cushion, 65536 the break, 131072 the run ends.
 */
public final class EventLog {
    public int bits;
    /** Object balls that fell in this shot; the stage scores each. */
    public int count;
    /** Legal balls potted, what this shot adds to the run. */
    public int value;
    /** How far this shot moved the run on; ButtonStateBank compares it with the run. */
    public int offset;
    /** Ball-to-ball contacts. */
    public int contacts;
    /** Cushion hits by object balls. */
    public int cushions;

    public EventLog() {
        clear();
    }

    public final void clear() {
        bits = 0;
        count = 0;
        value = 0;
        offset = 0;
        contacts = 0;
        cushions = 0;
    }

    public final void addPiece(Actor piece) {
        contacts++;
    }

    public final void record(PuzzleBoard board, int cell) {
        // The cue ball (cell 0) off a cushion makes no bank shot.
        if (cell != 0) {
            cushions++;
        }
    }

    public final void collect(TurnState turn, PuzzleBoard board, ScoreTracker player) {
        bits |= turn.flags;
        count = turn.hasTile(0) ? turn.tileCount - 1 : turn.tileCount;
        value = turn.hits;
        offset = value;
        if ((turn.bits & 1) != 0) {
            bits |= 4096;
        } else {
            bits |= 2048;
        }
        if ((turn.bits & 0xE) != 0) {
            bits |= 131072;
        }
        if (value > 0 && contacts > 1) {
            bits |= 128;
        }
        if (value > 0 && cushions > 0) {
            bits |= 16384;
        }
        if (count >= 2) {
            bits |= 8192;
        }
        if (turn.phase == 2) {
            bits |= 65536;
        }
    }

    public final boolean test(int mask) {
        return (bits & mask) != 0;
    }

    public final boolean has(int bit) {
        return test(bit);
    }

    public final boolean hasFlag(int bit) {
        return test(bit);
    }
}
