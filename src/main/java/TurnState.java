/**
 * Collects one turn's tiles, calls and discards, then turns them into a result bitmask (bits),
 * diagnostic flags and an outcome code. reset clears the per-turn counters and, depending on the
 * level, recomputes pivot or skipSeq from the board. During the turn, beginStep, noteDiscard and
 * recordTile fill in the seen array, the counts and the active/ready state. resolve then picks one
 * resolver by toggle screen, current player and level, and applyPending may reassign players'
 * selectedIndex before choosing outcome. save and load serialize a subset of the fields in a
 * shared order.
 */
public final class TurnState {
    public boolean pending;
    public boolean active;
    public int packed;
    public GameState owner;
    public int flags;
    public int discards;
    public int pivot;
    public int phase;
    public boolean skipSeq;
    public int outcome;
    public boolean done;
    public int lastTile;
    public int limit;
    public int tileCount;
    public boolean ready;
    public int callCount;
    public boolean zeroSeen;
    public int hits;
    public MatchTracker queue;
    public boolean[] seen;
    public int bits;

    /**
     * Besides setting phase, takes limit from the board's pieceCount; limit bounds the scans in
     * reset, findPivot, hasNoTiles and pickSide.
     */
    public void initPhase() {
        this.phase = 2;
        this.limit = GameApp.current().getScores().state.stateView.pieceCount;
    }

    public int resolve() {
        GameState state = GameApp.current().getScores().state;
        int mode = GameState.getCurrentLevel();
        // An active toggle screen takes precedence over every resolver: its enabled value goes
        // through addBit, and it is deactivated so the override applies only to this resolve.
        ToggleScreen ts = (ToggleScreen) BlockRegistry.loadBlock(1, GameApp.current().getSlots());
        if (ts.active) {
            this.addBit(ts.enabled);
            ts.deactivate();
        }
        else if (GameState.getCurrentPlayer() == 2) {
            this.resolveDirect();
        }
        else if (mode == 0) {
            this.resolveMode0();
        }
        else if (mode == 1) {
            this.resolveMode1();
        }
        else if (mode == 2) {
            this.resolveMode2();
        }

        // 0x40000 is added only when the chosen resolver already set some flag and the current
        // player's mode is valid.
        if (this.flags != 0 && state.currentPlayer.isModeValid()) {
            this.flags |= 0x40000;
        }

        if (this.pending) {
            this.flags |= 0x8000;
        }

        // Runs after the resolver so it can read the bits that resolver set; it may change outcome
        // and players' selectedIndex, but the returned bits are left as they are.
        this.applyPending();

        return this.bits;
    }

    /**
     * The queue gets every step, but only the first call after reset fixes lastTile (queueTile
     * when tile is 0, else tile) and evaluates canAccept. Later calls can only clear active
     * through shouldDefer, never set it again. For example, beginStep(0, 5, false) as the first
     * call gives lastTile 5.
     */
    public void beginStep(int tile, int queueTile, boolean hasReaction) {
        this.queue.push(tile, queueTile);
        int count = this.callCount + 1;
        this.callCount = count;
        if (count == 1) {
            if (tile == 0) {
                this.lastTile = queueTile;
            }
            else {
                this.lastTile = tile;
            }

            this.active = this.canAccept();
        }

        if (this.active) {
            this.active = this.shouldDefer(hasReaction);
        }
    }

    public void noteDiscard(int tile, boolean hasReaction) {
        // zeroSeen is only set for tile 0 discarded without a reaction; once set, shouldDefer can
        // no longer clear active.
        if (!hasReaction && tile == 0) {
            this.zeroSeen = true;
        }

        ++this.discards;
    }

    /**
     * The actor's depth indexes the 16-entry seen array. Depth 0 is marked and counted but skips
     * the hits and ready logic.
     */
    public void recordTile(Actor actor) {
        int depth = actor.getDepth();
        this.seen[depth] = true;
        ++this.tileCount;
        int mode = GameState.getCurrentLevel();
        if (depth != 0) {
            // In levels 0 and 1 a hit means the tile passes isAllowed; in level 2 it depends on
            // canAccept for lastTile, which can also add flags as a side effect.
            if ((mode == 0 || mode == 1) && this.isAllowed(depth) || mode == 2 && this.canAccept()) {
                ++this.hits;
            }

            // The check repeats on each tile while ready is false and stops once it is true. For
            // example, with suit 0, depths 10 then 3 give false and then true.
            if (!this.ready) {
                if (mode == 0 || mode == 1) {
                    int suit = GameApp.current().getScores().state.currentPlayer.selectedIndex;
                    if (suit == -1) {
                        this.ready = true;
                        return;
                    }
                    this.ready = suitOf(depth) == suit;
                    return;
                }
                if (mode == 2) {
                    this.ready = true;
                }
            }
        }
    }

    /**
     * Picks the first held piece from index 1 up to limit - 1; if none is held, pivot keeps its
     * earlier value (1 from the constructor).
     */
    private void findPivot() {
        PuzzleBoard board = this.owner.stateView;
        for (int i = 1; i < this.limit; ++i) {
            if (board.getPiece(i).isHeld()) {
                this.pivot = i;
                return;
            }
        }
    }

    /**
     * Clears only per-turn data; phase, outcome, done, pending and packed carry over between
     * turns.
     */
    public void reset() {
        this.tileCount = 0;
        this.hits = 0;
        this.callCount = 0;
        this.discards = 0;
        // 18 is the value canAccept and the resolvers compare lastTile against to tell that no
        // beginStep has fixed a tile yet.
        this.lastTile = 18;
        this.zeroSeen = false;
        this.bits = 0;
        this.flags = 0;
        this.active = false;
        this.ready = false;
        int mode = GameState.getCurrentLevel();
        // Level 2 recomputes pivot, levels 0 and 1 recompute skipSeq from the current player's
        // selection, and other levels leave both unchanged.
        if (mode != 0 && mode != 1) {
            if (mode == 2) {
                this.findPivot();
            }
        }
        else {
            this.skipSeq = this.isSequenceOpen(GameApp.current().getScores().state.currentPlayer.selectedIndex);
        }

        for (int i = 0; i < this.limit; ++i) {
            this.seen[i] = false;
        }

        this.queue.reset();
    }

    /**
     * Same acceptance rules as canAccept but with no flag side effects. Player 2 and unknown
     * levels accept everything, and level 2 accepts only the pivot. In levels 0 and 1, skipSeq
     * allows only tile 8, no selection allows anything except 8, and otherwise suits must match.
     * For example, suit 1 accepts tile 12 but rejects tile 8, since suitOf(8) is -1.
     */
    public boolean isAllowed(int tile) {
        if (GameState.getCurrentPlayer() == 2) {
            return true;
        }

        int mode = GameState.getCurrentLevel();
        if (mode != 0 && mode != 1) {
            if (mode == 2) {
                return tile == this.pivot;
            }

            return true;
        }

        int suit = GameApp.current().getScores().state.currentPlayer.selectedIndex;
        if (this.skipSeq) {
            return tile == 8;
        }
        if (suit == -1) {
            return tile != 8;
        }
        return suit == suitOf(tile);
    }

    /**
     * Suit 1 scans pieces 9 to 15 and any other suit except -1 scans 1 to 7; the result is true
     * only when none of them is held.
     */
    public boolean isSequenceOpen(int suit) {
        if (suit == -1) {
            return false;
        }

        int start = 1;
        if (suit == 1) {
            start = 9;
        }

        int end = start + 7;
        PuzzleBoard board = this.owner.stateView;
        for (; start < end; ++start) {
            if (board.getPiece(start).isHeld()) {
                return false;
            }
        }

        return true;
    }

    /**
     * Index 0 is never checked, so a held piece 0 alone still counts as no tiles.
     */
    private boolean hasNoTiles() {
        PuzzleBoard board = this.owner.stateView;
        for (int i = 1; i < this.limit; ++i) {
            if (board.getPiece(i).isHeld()) {
                return false;
            }
        }

        return true;
    }

    /**
     * Field order must match load exactly; phase, outcome and pivot are narrowed to a byte, and
     * the counters, seen, flags, active and pending are not stored.
     */
    public void save(SaveBuffer buf) {
        buf.writeByte((byte) this.phase);
        buf.writeByte((byte) this.outcome);
        buf.writeInt(this.bits);
        buf.writeBool(this.ready);
        buf.writeBool(this.skipSeq);
        buf.writeInt(this.limit);
        buf.writeBool(this.done);
        buf.writeByte((byte) this.pivot);
        buf.writeInt(this.packed);
    }

    public void load(SaveBuffer buf) {
        this.phase = buf.readByte();
        this.outcome = buf.readByte();
        this.bits = buf.readInt();
        this.ready = buf.readBool();
        this.skipSeq = buf.readBool();
        this.limit = buf.readInt();
        this.done = buf.readBool();
        this.pivot = buf.readByte();
        this.packed = buf.readInt();
    }

    public boolean hasTile(int i) {
        return this.seen[i];
    }

    /**
     * Tiles 1 to 7 map to 0 and 9 to 15 map to 1; 0, 8 and anything above 15 return -1, which
     * never equals a real selection.
     */
    private static int suitOf(int i) {
        if (1 <= i && i <= 7) {
            return 0;
        }

        if (9 <= i && i <= 15) {
            return 1;
        }

        return -1;
    }

    /**
     * The result comes entirely from the queue's matchesPattern.
     */
    public boolean isQueueEmpty() {
        return this.queue.matchesPattern();
    }

    public boolean isFlagSet() {
        return (this.bits & 2) != 0;
    }

    /**
     * Judges lastTile and records the reason for a rejection in flags: 64 for a level-2 tile other
     * than the pivot, 8 for tile 8 with no selection, 4 for a suit mismatch. The skipSeq branch
     * rejects without adding a flag.
     */
    private boolean canAccept() {
        if (this.lastTile == 18) {
            return false;
        }
        if (GameState.getCurrentPlayer() == 2) {
            return true;
        }
        int mode = GameState.getCurrentLevel();
        if (mode != 0 && mode != 1) {
            if (mode == 2) {
                boolean match = this.lastTile == this.pivot;
                if (!match) {
                    this.flags |= 64;
                }

                return match;
            }

            return true;
        }

        int suit = GameApp.current().getScores().state.currentPlayer.selectedIndex;
        boolean accepted = true;
        if (this.skipSeq) {
            accepted = this.lastTile == 8;
        }
        else if (suit == -1) {
            if (this.lastTile == 8) {
                this.flags |= 8;
                accepted = false;
            }
        }
        else if (suit != suitOf(this.lastTile)) {
            this.flags |= 4;
            accepted = false;
        }

        return accepted;
    }

    /**
     * Returns false only in levels 0 to 2 when phase is 0, no zero discard was seen and the step
     * has a reaction; beginStep then clears active.
     */
    private boolean shouldDefer(boolean hasReaction) {
        boolean result = true;
        int mode = GameState.getCurrentLevel();
        if ((mode == 0 || mode == 1 || mode == 2) && this.phase == 0 && !this.zeroSeen && hasReaction) {
            result = false;
        }

        return result;
    }

    /**
     * Returns a side only when active and the seen tiles fall in exactly one suit; if tile 0 was
     * seen, no scan happens and -1 results. A returned side also sets pending so applyPending
     * spreads it to players. For example, seen tiles 3 and 5 only give hasLow alone, so 0.
     */
    private int pickSide() {
        boolean hasLow = false;
        boolean hasHigh = false;
        if (!this.seen[0]) {
            for (int tile = 0; tile < this.limit; ++tile) {
                if (this.seen[tile]) {
                    int family = suitOf(tile);
                    if (family == 1) {
                        hasHigh = true;
                    }
                    if (family == 0) {
                        hasLow = true;
                    }
                }
            }
        }

        if (this.active && hasLow != hasHigh) {
            this.pending = true;
            return hasLow ? 0 : 1;
        }
        return -1;
    }

    private void applyPending() {
        // When bit 4 or 8 is set, nothing changes here, including outcome and any pending side.
        if ((this.bits & 0xc) != 0) {
            return;
        }

        if (this.pending) {
            this.pending = false;
            int side = 0;
            int otherSide = 1;
            if ((this.bits & 0x10) != 0) {
                side = 1;
                otherSide = 0;
            }
            int slot = GameApp.current().getScores().state.currentPlayer.slotIndex % 2;
            GameState state = GameApp.current().getScores().state;
            // players alternate between the two sides, starting from the current slot's parity
            int parity = 0;
            // For example, with slot 1 and side 0, players 0, 2, … get 1 and players 1, 3, … get
            // 0.
            for (int index = 0; index < state.prevState; ++index) {
                state.getPlayer(index).selectedIndex = parity == slot ? side : otherSide;
                parity = parity == 0 ? 1 : 0;
            }
        }

        // 0x100 is tested before 0x200, so outcome is 1 when both are set; with neither set,
        // outcome is 3.
        if ((this.bits & 0x100) != 0) {
            this.outcome = 1;
            return;
        }
        if ((this.bits & 0x200) != 0) {
            this.outcome = 0;
            return;
        }
        this.outcome = 3;
    }

    /**
     * The phase-2 branch and the seen[8] branch return early, so the side bits and the inactive
     * 256 bit are only reached in the final branch.
     */
    private void resolveMode0() {
        int side = GameApp.current().getScores().state.currentPlayer.selectedIndex;
        if (this.discards == 0 && this.lastTile == 18) {
            this.flags |= 32;
            if (this.phase == 2) {
                this.bits |= 512;
            }
            else {
                this.bits |= 256;
            }
        }

        if (this.seen[0]) {
            if (this.phase == 2) {
                this.flags |= 1;
                this.bits |= 512;
            }
            else {
                this.flags |= 16;
                this.bits |= 256;
            }
        }

        if (this.phase == 2) {
            if (this.seen[8]) {
                this.flags |= 2;
                this.bits |= 1024;
            }

            // Bit 1 needs at least one step call, no tile 0, at least one recorded tile and no
            // tile 8; every other case gets bit 2.
            if (this.callCount > 0 && !this.seen[0]) {
                if (this.tileCount > 0 && !this.seen[8]) {
                    this.bits |= 1;
                    return;
                }

                this.bits |= 2;
                return;
            }

            this.bits |= 2;
            this.bits |= 512;
            return;
        }

        if (this.seen[8] && GameState.getCurrentPlayer() != 2) {
            boolean defer = this.active && this.skipSeq && !this.seen[0];
            this.bits |= defer ? 4 : 8;
            this.flags |= defer ? 256 : 512;
            return;
        }

        this.bits |= (this.active && this.ready && !this.seen[0]) ? 1 : 2;
        // Without a selection, falls back to pickSide, which may set pending; -1 from it leads to
        // bit 64.
        if (side == -1) {
            side = this.pickSide();
        }

        if (side == 0) {
            this.bits |= 32;
        }
        else if (side == 1) {
            this.bits |= 16;
        }
        else {
            this.bits |= 64;
        }

        if (!this.active) {
            this.bits |= 256;
        }
    }

    /**
     * seen is fixed at 16 entries; outcome starts at 4, the same value restorePhase puts back.
     */
    public TurnState(GameState owner) {
        this.seen = new boolean[16];
        this.owner = owner;
        this.phase = 4;
        this.outcome = 4;
        this.lastTile = 18;
        this.bits = 0;
        this.flags = 0;
        this.pivot = 1;
        this.queue = new MatchTracker(this);
        for (int i = 0; i < 16; ++i) {
            this.seen[i] = false;
        }
    }

    /**
     * Moves the last outcome into phase, so the next turn's resolvers branch on it.
     */
    public void restorePhase() {
        this.phase = this.outcome;
        this.outcome = 4;
    }

    /**
     * Unlike mode 0, no branch returns early, so the done update at the end always runs. The
     * empty-turn and tile-0 cases set 512 whatever the phase, and a set done forces the win bit.
     */
    private void resolveMode1() {
        int side = GameApp.current().getScores().state.currentPlayer.selectedIndex;
        if (this.discards == 0 && this.lastTile == 18) {
            this.flags |= 32;
            this.bits |= 512;
        }

        if (this.seen[0]) {
            if (this.phase == 2) {
                this.flags |= 1;
            }
            else {
                this.flags |= 16;
            }

            this.bits |= 512;
        }

        if (this.phase == 2) {
            if (this.seen[8]) {
                this.flags |= 2;
                this.bits |= 1024;
            }

            if (this.callCount > 0 && !this.seen[0]) {
                if (this.tileCount > 0 && !this.seen[8]) {
                    this.bits |= 1;
                }
                else {
                    this.bits |= 2;
                }
            }
            else {
                this.bits |= 2;
                this.bits |= 512;
            }
        }
        else if (this.seen[8] && GameState.getCurrentPlayer() != 2) {
            boolean defer = this.active && this.skipSeq && !this.seen[0];
            this.bits |= defer ? 4 : 8;
            this.flags |= defer ? 256 : 512;
        }
        else {
            boolean won = this.done || (this.active && this.ready && !this.seen[0]);
            this.bits |= won ? 1 : 2;
            if (side == -1) {
                side = this.pickSide();
            }

            if (side == 0) {
                this.bits |= 32;
            }
            else if (side == 1) {
                this.bits |= 16;
            }
            else {
                this.bits |= 64;
            }

            if (!this.active) {
                this.bits |= 512;
            }
        }

        // done flips: with 512 set, done false and skipSeq false it becomes true, and on the next
        // call the true done forces bit 1 and turns done back to false.
        this.done = (this.bits & 512) != 0 && !this.done && !this.skipSeq;
    }

    /**
     * Used for player 2; bits 12 sets both 4 and 8, which makes applyPending skip reassignment and
     * leave outcome unchanged.
     */
    private void resolveDirect() {
        if (this.seen[0]) {
            int mode = GameState.getCurrentLevel();
            if (this.phase != 2 && mode != 1) {
                this.bits |= 256;
            }
            else {
                this.bits |= 512;
            }
        }

        if (this.hasNoTiles()) {
            this.bits |= 12;
        }
    }

    private void resolveMode2() {
        if (this.seen[0]) {
            this.flags |= 16;
        }

        if (this.seen[9]) {
            if (this.active && !this.seen[0]) {
                this.bits |= 4;
                this.flags |= 256;
            }
            else {
                // 2306 is 2048 | 256 | 2.
                this.bits |= 2306;
                this.flags |= 1024;
            }
        }
        else if (this.active && !this.seen[0]) {
            this.bits |= this.ready ? 1 : 2;
        }
        else {
            this.bits |= 258;
            if (this.discards == 0 && this.lastTile == 18) {
                this.flags |= 32;
            }
        }

        // A per-slot counter counts consecutive inactive resolves; once it reaches 3, bits 8 and
        // flags 512 are added, and an active turn resets it to 0.
        ScoreTracker tracker = GameApp.current().getScores().state.currentPlayer;
        if (!this.active) {
            this.writeCounter(tracker, this.readCounter(tracker) + 1);
            if (this.readCounter(tracker) >= 3) {
                this.bits |= 8;
                this.flags |= 512;
            }
        }
        else {
            this.writeCounter(tracker, 0);
        }
    }

    /**
     * Applies the same bit pair as the seen[8] branches of modes 0 and 1: true gives flags 256 and
     * bits 4, false gives 512 and 8.
     */
    private void addBit(boolean flag) {
        this.flags |= flag ? 256 : 512;
        this.bits |= flag ? 4 : 8;
    }

    // packed keeps a two-bit counter per slot
    private int readCounter(ScoreTracker tracker) {
        // Slot n occupies bits 2n and 2n+1. For example, slotIndex 2 with packed 0b110000 masks to
        // 0b110000 and shifts right 4, giving 3.
        int offset = tracker.slotIndex;
        return (3 << offset * 2 & this.packed) >> offset * 2;
    }

    /**
     * Clears the slot's two bits, then ORs in the shifted count. For example, slot 1 with count 2
     * clears bits 2 and 3, then ORs in 8.
     */
    private void writeCounter(ScoreTracker tracker, int count) {
        int offset = tracker.slotIndex;
        this.packed = ~(3 << 2 * offset) & this.packed;
        this.packed = count << 2 * offset | this.packed;
    }
}
