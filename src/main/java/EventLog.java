/**
 * What one shot of the player at the table did. While the balls run, addPiece notes each contact
 * between balls and record each cushion an object ball hits; after the turn is judged, collect
 * turns the TurnState into event bits. FrameStats reads them for its frame and run counts and
 * ButtonStateBank for the message after the shot. clear empties the log for the next shot.
 * <p>
 * Bits: the TurnState's own flags (16 cue ball potted, 32 no ball hit, 64 wrong ball first in
 * 9-ball, 1024, 0x8000 groups chosen, ...) plus 128 the first ball hit was of the other group,
 * 2048 the frame is lost, 4096 the frame is won, 8192 a ball potted off a cushion or another
 * ball, 16384 the 8 hit first too early, 65536 a foul (ball in hand), 131072 the run ends (the
 * turn passes or the frame is over).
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
        if ((turn.flags & 4) != 0) {
            bits |= 128;
        }
        if ((turn.flags & 8) != 0) {
            bits |= 16384;
        }
        if ((turn.bits & 4) != 0) {
            bits |= 4096;
        }
        if ((turn.bits & 8) != 0) {
            bits |= 2048;
        }
        if (value > 0 && (contacts > 1 || cushions > 0)) {
            bits |= 8192;
        }
        if ((turn.bits & 0x300) != 0) {
            bits |= 65536;
        }
        if ((turn.bits & 0xE) != 0) {
            bits |= 131072;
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
