/**
 * Gathers what happens in one round through recordInput, recordEvent and recordPlay, and finish
 * turns it into a result bit set and a flags word, then picks the next stage from those bits.
 * Board cells 1 to 7 and 9 to 15 form groups 0 and 1, while cells 0 and 8 belong to neither. Most
 * decisions compare plays with the group of game.current. reset clears counters and seen marks,
 * advanceStage moves nextStage into stage, and writeState/readState carry part of the state in one
 * fixed order.
 */
public final class RoundState {
  public GameState game;
  public boolean[] seen;
  public int stage;
  public int nextStage;
  public int inputs;
  public int count;
  public int pendingInput;
  public MatchTracker tracker;
  public int hits;
  public int matches;
  public boolean grouped;
  public boolean matched;
  public boolean hold;
  public int result;
  public int flags;
  public int limit;
  public boolean carry;
  public boolean pending;
  public boolean conflict;

  /**
   * readState reads these back in exactly this order; stage and nextStage are cut to one byte.
   */
  public final void writeState(PacketBuffer buffer) {
    buffer.writeByte((byte) this.stage);
    buffer.writeByte((byte) this.nextStage);
    buffer.writeInt(this.result);
    buffer.writeBool(this.matched);
    buffer.writeBool(this.grouped);
    buffer.writeInt(this.limit);
    buffer.writeBool(this.carry);
  }

  public final void readState(PacketBuffer buffer) {
    this.stage = buffer.readByte();
    this.nextStage = buffer.readByte();
    this.result = buffer.readInt();
    this.matched = buffer.readBool();
    this.grouped = buffer.readBool();
    this.limit = buffer.readInt();
    this.carry = buffer.readBool();
  }

  public final void setupDefaults() {
    this.stage = 2;
    // limit bounds the seen scans in reset, pickGroup and noneBlocked, so it must not exceed the
    // 16 entries of seen.
    this.limit = GameClient.getInstance2().getSettings().gameState.board.activeCount;
  }

  public final int finish() {
    GameState game;
    int flags;
    game = GameClient.getInstance2().getSettings().gameState;
    flags = GameState.getCount();

    // Mode 2 takes precedence over the count; a count other than 0 or 1 runs no resolver.
    if (GameState.getMode() == 2) {
      resolveEarly();
    } else if (flags == 0) {
      resolveFullRound();
    } else if (flags == 1) {
      resolveOtherRound();
    }

    if ((this.flags != 0) && game.current.isActive()) {
      this.flags |= 0x40000;
    }

    // This is checked after resolving, because pickGroup, called by the resolvers, can set
    // conflict, and applyFlags then clears it.
    if (this.conflict) {
      this.flags |= 0x8000;
    }

    applyFlags();
    return (this.result);
  }

  public final void recordInput(int value, int flags, boolean findPair) {
    this.tracker.onInput(value, flags);

    // Only the first input since reset sets pendingInput (flags when value is 0) and decides
    // pending; later inputs can only turn pending off through shouldHold.
    if (++this.inputs == 1) {
      if (value == 0) {
        this.pendingInput = flags;
      } else {
        this.pendingInput = value;
      }

      this.pending = canAct();
    }

    if (pending) {
      pending = shouldHold(findPair);
    }
  }

  public final void recordEvent(int value, boolean flag) {
    if ((!flag) && (value == 0)) {
      this.hold = true;
    }

    this.count++;
  }

  public final void recordPlay(PhysicsBody body) {
    int stage;
    int limit;
    int index;
    stage = body.getCode();
    // The cell is marked and counted before the stage-0 return, so a play of cell 0 still shows in
    // isMarked(0) and hits.
    this.seen[stage] = true;
    this.hits++;
    limit = GameState.getCount();

    if (stage == 0) {
      return;
    }

    if ((limit == 0) || (limit == 1)) {
      if (isAllowed(stage)) {
        this.matches++;
      }
    }

    // Once matched is true it stays so until reset; while false, each play rechecks it, and a
    // current group of -1 matches any play.
    if ((!this.matched) && ((limit == 0) || (limit == 1))) {
      index = GameClient.getInstance2().getSettings().gameState.current.group;

      if (index == -1) {
        this.matched = true;
        return;
      }

      this.matched = (groupOf(stage) == index);
    }
  }

  public final void reset() {
    GameState game;
    int index;
    int limit;
    this.hits = 0;
    this.matches = 0;
    this.inputs = 0;
    this.count = 0;
    // 18 means no input yet: canAct refuses it, and the resolvers treat it, with count 0, as an
    // empty round.
    this.pendingInput = 18;
    this.hold = false;
    this.result = 0;
    this.flags = 0;
    this.pending = false;
    this.matched = false;

    limit = GameState.getCount();

    // In other counts grouped keeps its previous value.
    if ((limit == 0) || (limit == 1)) {
      game = GameClient.getInstance2().getSettings().gameState;
      this.grouped = isFree(game.current.group);
    }

    for (index = 0; index < this.limit; index++) {
      this.seen[index] = false;
    }

    this.tracker.reset();
  }

  public final boolean isAllowed(int stage) {
    GameState game;
    int index;
    int flags;

    if (GameState.getMode() == 2) {
      return (true);
    }

    flags = GameState.getCount();

    if ((flags == 0) || (flags == 1)) {
      game = GameClient.getInstance2().getSettings().gameState;
      index = game.current.group;

      // A free group allows only cell 8, and no current group allows all but 8; otherwise the cell
      // must lie in the current group, so 0 and 8 never qualify.
      if (this.grouped) {
        return (stage == 8);
      }

      if (index == -1) {
        return (stage != 8);
      }

      return (index == groupOf(stage));
    }

    return (true);
  }

  public final boolean isFree(int group) {
    Arena board;
    int index;
    int limit;

    if (group == -1) {
      return (false);
    }

    // Group 1 gives limit 16 and scans cells 9 to 15; any other group gives limit 8 and scans
    // cells 1 to 7.
    limit = 1;

    if (group == 1) {
      limit = 9;
    }

    limit += 7;
    board = this.game.board;

    // checks the seven cells that belong to the group
    for (index = limit - 7; index < limit; index++) {
      if (board.getCell(index).isPersistent()) {
        return (false);
      }
    }

    return (true);
  }

  public final void advanceStage() {
    this.stage = this.nextStage;
    // nextStage falls back to 4 until applyFlags picks another.
    this.nextStage = 4;
  }

  private boolean noneBlocked() {
    Arena board;
    boolean result;
    int index;
    result = true;
    board = this.game.board;

    // Starting at 1 leaves cell 0 unchecked.
    for (index = 1; index < this.limit; index++) {
      if (board.getCell(index).isPersistent()) {
        result = false;
        break;
      }
    }

    return (result);
  }

  public RoundState(GameState game) {
    int index;
    this.seen = new boolean[16];
    this.game = game;
    this.stage = 4;
    this.nextStage = 4;
    this.pendingInput = 18;
    this.result = 0;
    this.flags = 0;
    this.tracker = new MatchTracker(this);

    for (index = 0; index < 16; index++) {
      this.seen[index] = false;
    }
  }

  public final boolean isMarked(int value) {
    return (this.seen[value]);
  }

  /**
   * Cells 0 and 8, and values outside 1 to 15, have no group.
   */
  private static int groupOf(int value) {
    if ((1 <= value) && (value <= 7)) {
      return (0);
    }

    if ((9 <= value) && (value <= 15)) {
      return (1);
    }

    return (-1);
  }

  public final boolean isReady() {
    return (tracker.canMatchPair());
  }

  public final boolean isLocked() {
    if ((this.result & 2) != 0) {
      return (true);
    }

    return (false);
  }

  private boolean canAct() {
    GameState game;
    boolean canAct;
    int group;
    int mode;
    canAct = false;

    if (this.pendingInput == 18) {
      return (canAct);
    }

    if (GameState.getMode() == 2) {
      return (true);
    }

    mode = GameState.getCount();

    if ((mode != 0) && (mode != 1)) {
      return (true);
    }

    game = GameClient.getInstance2().getSettings().gameState;
    group = game.current.group;
    canAct = true;

    // A refusal also sets flags 8 (cell 8 with no current group) or flags 4 (cell outside the
    // current group).
    if (this.grouped) {
      canAct = (this.pendingInput == 8);
    } else if (group == -1) {
      if (this.pendingInput == 8) {
        this.flags |= 8;
        canAct = false;
      }
    } else if (group != groupOf(this.pendingInput)) {
      this.flags |= 4;
      return (false);
    }

    return (canAct);
  }

  private boolean shouldHold(boolean findPair) {
    int flags;
    boolean hold;
    hold = true;
    flags = GameState.getCount();

    // This returns false only at stage 0 in count 0 or 1, with findPair set and no recordEvent
    // call that had value 0 and flag false.
    if (((flags == 0) || (flags == 1)) && (stage == 0)) {
      if ((!this.hold) && (findPair)) {
        hold = false;
      }
    }

    return (hold);
  }

  private int pickGroup() {
    boolean groupA;
    boolean groupB;
    int index;
    int group;
    groupA = false;
    groupB = false;

    // Despite the names, groupA marks group 1 and groupB marks group 0. For example, pending with
    // only cell 3 seen yields group 0 and sets conflict; seeing cell 0, both groups or neither
    // yields -1.
    if (!this.seen[0]) {
      for (index = 0; index < this.limit; index++) {
        if (this.seen[index]) {
          group = groupOf(index);

          if (group == 1) {
            groupA = true;
          }

          if (group == 0) {
            groupB = true;
          }
        }
      }
    }

    if (((this.pending) && (groupA != groupB))) {
      this.conflict = true;
      return ((groupB) ? 0 : 1);
    }

    return (-1);
  }

  private void applyFlags() {
    GameState game;
    int turn;
    int index;
    int albus;
    int sister;

    // Result bits 4 or 8 skip both the slot assignment and the stage choice, leaving nextStage
    // unchanged.
    if ((this.result & 12) != 0) {
      return;
    }

    if (this.conflict) {
      this.conflict = false;

      albus = 0;
      sister = 1;

      // Result 0x10, set when the group resolves to 1, swaps the pair: with turn 5 (parity 1),
      // slots 1 and 3 get group 1 and slots 0 and 2 get group 0.
      if ((this.result & 16) != 0) {
        sister = 0;
        albus = 1;
      }

      turn = GameClient.getInstance2().getSettings().gameState.current.turn % 2;
      game = GameClient.getInstance2().getSettings().gameState;

      // slots alternate between the two groups, starting from the current turn
      for (index = 0; index < game.startLevel; index++) {
        game.getSlot(index).group = ((index % 2 == turn) ? albus : sister);
      }
    }

    // 0x100 gives stage 1 and takes precedence over 0x200, which gives stage 0; otherwise stage 3.
    if ((this.result & 256) != 0) {
      this.nextStage = 1;
    } else if ((this.result & 512) != 0) {
      this.nextStage = 0;
    } else {
      this.nextStage = 3;
    }
  }

  private void resolveFullRound() {
    GameState game;
    int limit;
    int group;
    game = GameClient.getInstance2().getSettings().gameState;
    group = game.current.group;

    // No event and no input since reset is an empty round: at stage 2 it gives 0x200, otherwise
    // 0x100.
    if ((this.count == 0) && (this.pendingInput == 18)) {
      this.flags |= 0x20;

      if (this.stage == 2) {
        this.result |= 0x200;
      } else {
        this.result |= 0x100;
      }
    }

    if (isMarked(0)) {
      if (this.stage == 2) {
        this.flags |= 0x01;
        this.result |= 0x200;
      } else {
        this.flags |= 0x10;
        this.result |= 0x100;
      }
    }

    if (this.stage == 2) {
      if (isMarked(8)) {
        this.flags |= 0x02;
        this.result |= 1024;
      }

      // Result 1 needs some input, at least one hit and no play of cell 0 or 8; otherwise 2, plus
      // 0x200 when there was no input or cell 0 was played.
      if ((this.inputs > 0) && (!isMarked(0))) {
        if ((this.hits > 0) && (!isMarked(8))) {
          this.result |= 1;
        } else {
          this.result |= 2;
        }
      } else {
        this.result |= 2;
        this.result |= 0x200;
      }
    } else if ((isMarked(8)) && (GameState.getMode() != 2)) {
      // Both outcomes set result 4 or 8, so applyFlags leaves nextStage and the slots alone.
      limit = ((this.pending) && (this.grouped) && (!isMarked(0))) ? 1 : 0;
      this.result |= ((limit != 0) ? 0x04 : 0x08);
      this.flags |= ((limit != 0) ? 0x100 : 0x200);
    } else {
      this.result |= (((this.pending) && (this.matched) && (!isMarked(0)))
          ? 0x01 : 0x02);

      // With no current group, one is derived from the cells seen; 0x40 marks that none could be
      // picked.
      if (group == -1) {
        group = pickGroup();
      }

      if (group == 0) {
        this.result |= 0x20;
      } else if (group == 1) {
        this.result |= 0x10;
      } else {
        this.result |= 0x40;
      }

      if (!this.pending) {
        this.result |= 0x100;
      }
    }
  }

  private void resolveOtherRound() {
    GameState game;
    int limit;
    int group;
    game = GameClient.getInstance2().getSettings().gameState;
    group = game.current.group;

    // This resolver never sets 0x100: empty rounds, cell 0 and non-pending rounds all use 0x200.
    if ((this.count == 0) && (this.pendingInput == 18)) {
      this.flags |= 0x20;
      this.result |= 0x200;
    }

    if (isMarked(0)) {
      if (this.stage == 2) {
        this.flags |= 0x01;
      } else {
        this.flags |= 0x10;
      }

      this.result |= 0x200;
    }

    if (this.stage == 2) {
      if (isMarked(8)) {
        this.flags |= 0x02;
        this.result |= 1024;
      }

      if ((this.inputs > 0) && (!isMarked(0))) {
        if ((this.hits > 0) && (!isMarked(8))) {
          this.result |= 1;
        } else {
          this.result |= 2;
        }
      } else {
        this.result |= 2;
        this.result |= 0x200;
      }
    } else if (((isMarked(8)) && (GameState.getMode() != 2))) {
      limit = ((this.pending) && (this.grouped) && (!isMarked(0))) ? 1 : 0;
      this.result |= ((limit != 0) ? 0x04 : 0x08);
      this.flags |= ((limit != 0) ? 0x100 : 0x200);
    } else {
      // A carry from the previous finish forces result 1 even without a pending match.
      limit = ((this.carry) || ((this.pending) && (this.matched)
          && (!isMarked(0)))) ? 1 : 0;

      this.result |= ((limit != 0) ? 0x01 : 0x02);

      if (group == -1) {
        group = pickGroup();
      }

      if (group == 0) {
        this.result |= 0x20;
      } else if (group == 1) {
        this.result |= 0x10;
      } else {
        this.result |= 0x40;
      }

      if (!this.pending) {
        this.result |= 0x200;
      }
    }

    // carry turns on after a 0x200 round that is not grouped and turns off at the next finish, so
    // it never holds for two finishes in a row.
    this.carry = ((((this.result & 512) != 0) && (!this.carry))
        && (!this.grouped));
  }

  private void resolveEarly() {
    int mode;

    if (isMarked(0)) {
      mode = GameState.getCount();

      // In mode 2, cell 0 gives 0x200 at stage 2 or count 1, otherwise 0x100.
      if ((this.stage == 2) || (mode == 1)) {
        this.result |= 0x200;
      } else {
        this.result |= 0x100;
      }
    }

    // When no cell from 1 to limit-1 is persistent, bits 4 and 8 are both set, so applyFlags
    // returns at once.
    if (noneBlocked()) {
      this.result |= 12;
    }
  }

}
