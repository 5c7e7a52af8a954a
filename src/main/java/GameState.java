/**
 * Holds one match's mutable state: up to four player trackers, a 20-entry history of state values
 * with scheduler times, fixed-size event tables, and references to the board, turn, solver and
 * button subsystems. initSubsystems creates those subsystems and reset nulls them, so it must run
 * again before any method that uses stateView, spriteSet, actorHolder or pathfinder. During play
 * the record methods feed pushState and the event tables, and updateStateIndex moves the cursor
 * through the history as the solver scheduler plays back. writeState and readState handle the same
 * fields in the same order.
 */
public final class GameState {
    /**
     * Used as the number of filled player slots: player loops run below it and turn rotation is
     * taken modulo it; setupPlayers sets it to 2.
     */
    public int prevState;
    /**
     * isRunning treats 2 as stopped; onPause sets 0, and markPaused and readState set 1.
     */
    public int nextState;
    public boolean active;
    public boolean finished;
    /**
     * -1 means no event. writeState moves 4 on to 2, 3 or 5, and 8 to 10 on to 11; isBusy and
     * isFinished group the other values.
     */
    public int pendingEvent;
    public int score;
    public int frameCount;
    public int timer;
    public int volume;
    /**
     * historyStates and stateTimes are parallel: stateCount entries are in use, entry 0 is state 0
     * at time 0 after resetStates, and cursor indexes the entry being played.
     */
    public int[] historyStates;
    public int[] stateTimes;
    /**
     * Parallel event tables filled up to eventCount by recordMove and cleared over indices 0 to
     * 49, with times set to FixedMath.zero() and indices set to -1.
     */
    public int[] historyTimes;
    public int[] eventDelays;
    /**
     * Indexed by actor depth over 0 to 15; an eventTimes value of -1 means recordEvent has not yet
     * classified that depth.
     */
    public int[] eventIds;
    public int[] eventTimes;
    public int cursor;
    public int stateCount;
    public int eventCount;
    public boolean transitionPending;
    public boolean locked;
    public PuzzleBoard stateView;
    public RouteSolver group;
    public ButtonStateBank pathfinder;
    /**
     * Only the first prevState slots are filled, by setupPlayers; the rest stay null.
     */
    public ScoreTracker[] players = new ScoreTracker[4];
    public ScoreTracker currentPlayer;
    public TurnState spriteSet;
    public Solver actorHolder;
    public EventLog flags;

    /**
     * These static accessors go through GameApp.current().getScores(). The player field selects
     * the setup in setupPlayers and gates timed play and scoring, and the level field feeds
     * onPause and the input records.
     */
    public static int getCurrentPlayer() {
        return GameApp.current().getScores().pendingIndex;
    }

    public static void setCurrentPlayer(int player) {
        GameApp.current().getScores().pendingIndex = player;
    }

    public static void setCurrentLevel(int level) {
        GameApp.current().getScores().selectedSlot = level;
    }

    public static int getCurrentLevel() {
        return GameApp.current().getScores().selectedSlot;
    }

    public GameState() {
        this.stateTimes = new int[20];
        this.historyStates = new int[20];
        this.historyTimes = FixedMath.randomInts(50);
        this.eventDelays = new int[50];
        this.eventIds = FixedMath.randomInts(16);
        this.eventTimes = new int[16];
        this.pendingEvent = -1;
        this.nextState = 2;
        this.prevState = 2;
        this.transitionPending = true;
        this.frameCount = 0;
        this.volume = 128;
        this.flags = new EventLog();
        for(int i = 0; i < 4; i++) {
            this.players[i] = null;
        }
        resetStates();
    }

    /**
     * stateView is built first because the route solver takes it; reset nulls all five, so call
     * this again after a reset.
     */
    public final void initSubsystems() {
        this.stateView = new PuzzleBoard(this);
        this.group = new RouteSolver(this.stateView);
        this.spriteSet = new TurnState(this);
        this.actorHolder = new Solver(this);
        this.pathfinder = new ButtonStateBank();
    }

    /**
     * Players stay assigned and the flags object is cleared rather than replaced, while every
     * subsystem reference becomes null.
     */
    public final void reset() {
        this.pendingEvent = -1;
        this.nextState = 2;
        this.stateView = null;
        this.group = null;
        this.spriteSet = null;
        this.actorHolder = null;
        this.active = false;
        this.score = 0;
        this.locked = false;
        this.finished = false;
        this.transitionPending = true;
        this.frameCount = 0;
        this.timer = 0;
        this.volume = 128;
        resetStates();
        resetEvents();
        this.flags.clear();
        this.pathfinder = null;
    }

    public final void setupPlayers() {
        // Player modes 0 and 2 pair a ScoreTracker with a RouteSearch in slot 1, and mode 1 uses
        // two ScoreTrackers; any other value leaves the slots and prevState unchanged.
        switch(getCurrentPlayer()) {
            case 0:
            case 2:
                this.prevState = 2;
                this.players[0] = new ScoreTracker(0);
                this.players[1] = new RouteSearch(1);
                break;
            case 1:
                this.prevState = 2;
                this.players[0] = new ScoreTracker(0);
                this.players[1] = new ScoreTracker(1);
                break;
        }
        this.currentPlayer = this.players[0];
    }

    public final void clearPlayers() {
        for(int i = 0; i < 4; i++) {
            this.players[i] = null;
        }
    }

    /**
     * Runs onReset on each player, resets the solver, restores volume to 128 and clears the event
     * tables, in that order.
     */
    public final void updateAll() {
        updateSubsystems();
        updateCounters();
        resetVolume();
        resetEvents();
    }

    public final void markPaused() {
        this.nextState = 1;
    }

    public final boolean isActive() {
        // False once finished, with no pending event, or at events 12 and 13; true for every other
        // pending value.
        if(this.finished) return false;
        if(-1 == this.pendingEvent) return false;
        if(12 == this.pendingEvent || 13 == this.pendingEvent) return false;
        return true;
    }

    public final boolean isTimed() {
        // Timed play needs a running state, player mode 0 and a level from 0 to 2, so level -1 or
        // 3 gives false.
        if(!isRunning()) return false;
        if(getCurrentPlayer() != 0) return false;
        if(getCurrentLevel() <= -1 || getCurrentLevel() >= 3) return false;
        return true;
    }

    public final boolean isRunning() {
        if(2 != this.nextState) return true;
        return false;
    }

    public final void writeState(SaveBuffer buf) {
        // Event 4 resolves by the current player: 2 if canUse, else 3 if the mode is valid, else
        // 5.
        if(this.pendingEvent == 4) {
            if(this.currentPlayer.canUse()) {
                this.pendingEvent = 2;
            } else if(this.currentPlayer.isModeValid()) {
                this.pendingEvent = 3;
            } else {
                this.pendingEvent = 5;
            }
        } else if(this.pendingEvent >= 8 && this.pendingEvent <= 10) {
            // Events 8 to 10 finish the solve, resolve the turn, record history and land on 11
            // before saving.
            FrameBuffer r = this.actorHolder.scheduler;
            // Solves in slices of solveTimed(500), moving readCursor up to fillPos after each
            // slice, until solved.
            while(!this.actorHolder.busy) {
                this.actorHolder.solveTimed(500);
                r.readCursor = r.fillPos;
            }
            r.reset();
            TurnState turn = this.spriteSet;
            // Either bit of mask 0xC in the resolve result ends the game.
            if((turn.resolve() & 0xC) != 0) {
                this.finished = true;
            }
            updateHistory();
            setVolume(turn.flags);
            this.actorHolder.updateAll(0);
            // From 11 on, later saves only refresh the solver with updateAll(0).
            this.pendingEvent = 11;
        } else if(this.pendingEvent == 11) {
            this.actorHolder.updateAll(0);
        }
        // Field order here must match readState: volume, pending event, finished, current slot
        // index, each player, board, turn state.
        buf.writeInt(this.volume);
        buf.writeInt(this.pendingEvent);
        buf.writeBool(this.finished);
        buf.writeInt(this.currentPlayer.slotIndex);
        for(int i = 0; i < this.prevState; i++) {
            this.players[i].writeState(buf);
        }
        this.stateView.writeState(buf);
        this.spriteSet.save(buf);
    }

    public final void readState(SaveBuffer buf) {
        this.volume = buf.readInt();
        this.pendingEvent = buf.readInt();
        this.finished = buf.readBool();
        // Saved slot index of the current player; the players must already exist, so setupPlayers
        // runs before this.
        int i = buf.readInt();
        for(int i2 = 0; i2 < this.prevState; i2++) {
            this.players[i2].readState(buf);
        }
        this.currentPlayer = this.players[i];
        this.stateView.readState(buf);
        this.spriteSet.load(buf);
        // Marks the game running so that isRunning reports true after a load.
        this.nextState = 1;
    }

    public final void updateCamera() {
        MotionState stream = this.currentPlayer.stream;
        // In phase 2 the offset is random: x comes from randomShort over 0 to 32700, and y is
        // toRaw(-3277) plus randomShort over 0 to 6554, each passed through toRaw. Otherwise it is
        // zeroed only when canUse is false and left as it is when canUse is true.
        if(this.spriteSet.phase == 2) {
            int x = FixedMath.toRaw(MathUtil.randomShort((short) 0, (short) 32700));
            int offsetY = FixedMath.toRaw(MathUtil.randomShort((short) 0, (short) 6554));
            stream.setOffset(FixedMath.add(FixedMath.toRaw(-3277), offsetY), x);
        } else if(!this.currentPlayer.canUse()) {
            stream.setOffset(FixedMath.zero(), FixedMath.zero());
        }
        Vec3 tmp = new Vec3();
        Vec3 ret = new Vec3();
        // generatePair fills both vectors, which become the two end points given to setEdge.
        stream.generatePair(tmp, ret);
        this.actorHolder.setEdge(tmp.x, tmp.y, tmp.z, ret.x, ret.y, ret.z);
    }

    public final void handleKeys(int cmd) {
        PuzzleBoard sv = this.stateView;
        // Within each pair one bit wins, 512 over 256 and 1024 over 2048, so pressing both moves
        // only by the first.
        if((cmd & 512) != 0) {
            sv.moveToward(0, 1, true);
        } else if((cmd & 256) != 0) {
            sv.moveToward(0, 0, true);
        }
        if((cmd & 1024) != 0) {
            sv.moveToward(8, 2, true);
        } else if((cmd & 2048) != 0) {
            sv.moveToward(9, 2, true);
        }
        // Clears the event tables as resetEvents does, then rotates the turn if the turn state's
        // flag is set.
        for(int i = 15; i >= 0; i--) {
            this.eventIds[i] = FixedMath.zero();
            this.eventTimes[i] = -1;
        }
        for(int i2 = 49; i2 >= 0; i2--) {
            this.historyTimes[i2] = FixedMath.zero();
            this.eventDelays[i2] = -1;
        }
        this.eventCount = 0;
        if(this.spriteSet.isFlagSet()) {
            // Rotation example: with prevState 2, slot 1 goes to (1 + 1) % 2 = 0.
            this.currentPlayer = this.players[(this.currentPlayer.slotIndex + 1) % this.prevState];
        }
        // The resets run after currentPlayer is final, so it is the new player's stream that gets
        // reset.
        this.currentPlayer.stream.reset();
        this.spriteSet.reset();
        this.actorHolder.reset();
        this.flags.clear();
        this.pathfinder.resetFlags();
    }

    private void updateSubsystems() {
        for(int i = 0; i < this.prevState; i++) {
            this.players[i].onReset();
        }
    }

    private void updateCounters() {
        this.actorHolder.reset();
    }

    private void resetVolume() {
        this.volume = 128;
    }

    private void resetEvents() {
        this.eventCount = 0;
        for(int i = 49; i >= 0; i--) {
            this.historyTimes[i] = FixedMath.zero();
            this.eventDelays[i] = -1;
        }
        for(int i = 15; i >= 0; i--) {
            this.eventIds[i] = FixedMath.zero();
            this.eventTimes[i] = -1;
        }
    }

    /**
     * Scores item 2 of the stage table once per ball that fell, then item 1 once if the turn queue is empty.
     */
    private void playSounds(int soundCount) {
        for(int i = 0; i < soundCount; i++) {
            SlotManager.getInstance().activeSlot.addScore(2);
        }
        if(this.spriteSet.isQueueEmpty()) {
            SlotManager.getInstance().activeSlot.addScore(1);
        }
    }

    private void sendToRenderer() {
        FrameStats rand = GameApp.current().getInput();
        ScoreTracker player = this.currentPlayer;
        // Steps are recorded only when canUse is false, and the stage scores only in mode 0.
        if(!player.canUse()) {
            FixedMath.normalizeValue(player.stream.counter);
            rand.recordStep(getCurrentPlayer(), getCurrentLevel(), this.flags);
            if(getCurrentPlayer() == 0) {
                playSounds(this.flags.count);
                if(this.flags.has(4096)) {
                    SlotManager.getInstance().activeSlot.addScore(0);
                }
            }
        }
        if(this.flags.has(2048) || this.flags.has(4096)) {
            rand.recordHit(getCurrentPlayer(), getCurrentLevel(), this.flags);
        }
    }

    /**
     * Queue 0 records a move between fromIdx and toIdx relative to the top state, and queue 2 a
     * single piece; nothing is pushed unless a case matches. Example: with top 3, queue 0 with
     * fromIdx 3 and toIdx 5 pushes 5, while fromIdx 3 with toIdx 0 pushes nothing.
     */
    private void pushState(int queue, int fromIdx, int toIdx) {
        int cur = this.historyStates[this.stateCount - 1];
        int state = 18;
        boolean zIsFilled = false;
        if(queue == 0) {
            // In phase 2 the default state 18 is pushed only when the top state is 0.
            if(this.spriteSet.phase == 2) {
                if(cur == 0) zIsFilled = true;
            } else if(fromIdx == cur && toIdx != 0) {
                zIsFilled = true;
                state = toIdx;
            } else if(toIdx == cur && fromIdx != 0) {
                zIsFilled = true;
                state = fromIdx;
            }
        } else if(queue == 2) {
            if(fromIdx == this.historyStates[this.stateCount - 1]) {
                zIsFilled = true;
                // The search starts below the top entry, or at index 0 when only one entry exists.
                int i3 = this.stateCount > 1 ? this.stateCount - 2 : this.stateCount - 1;
                Actor actor = this.stateView.getPiece(i3);
                // Walks back to the nearest history index whose board piece is held and not
                // moving; if none is found i3 reaches -1 and state stays 18.
                while((!actor.isHeld() || actor.isMoving()) && i3 >= 0) {
                    i3--;
                    if(i3 >= 0) actor = this.stateView.getPiece(i3);
                }
                state = i3 == -1 ? 18 : this.historyStates[i3];
            }
        }
        if(zIsFilled) {
            // When the scheduler still holds the top entry's frame, the top entry is replaced
            // rather than a new one appended.
            if(this.actorHolder.scheduler.hasFrame(this.stateTimes[this.stateCount - 1])) {
                this.stateCount--;
            }
            this.historyStates[this.stateCount] = state;
            // Stamped with the scheduler's fill position, so updateStateIndex moves the cursor
            // here once playback passes it.
            this.stateTimes[this.stateCount] = this.actorHolder.scheduler.fillPos;
            this.stateCount++;
        }
    }

    /**
     * Starts play: resets input records, loads the board for the current level, restarts the turn
     * phase, and sets pending event 0 and running state 0.
     */
    public final void onPause() {
        GameApp.current().getInput().resetState();
        this.stateView.setLevel(getCurrentLevel());
        this.spriteSet.initPhase();
        this.finished = false;
        this.pendingEvent = 0;
        this.nextState = 0;
    }

    public final void updateHistory() {
        // Flags are collected first because sendToRenderer and the button bank read them; the
        // phase is restored last.
        this.flags.collect(this.spriteSet, this.stateView, this.currentPlayer);
        sendToRenderer();
        FrameStats rand = GameApp.current().getInput();
        this.pathfinder.update(getCurrentPlayer(), this.flags, rand);
        this.spriteSet.restorePhase();
    }

    public final void recordMove(Actor actor1, Actor actor2, boolean extendX, int extendY) {
        int a1 = actor1.getDepth();
        int a2 = actor2.getDepth();
        if(this.spriteSet != null) {
            this.spriteSet.beginStep(a1, a2, extendX);
        }
        // An event is appended when the table is empty or when FixedMath.isGreater reports
        // toRaw(1311) greater than the last event's time minus extendY.
        if(this.eventCount == 0 || FixedMath.isGreater(FixedMath.toRaw(1311), FixedMath.subtract(this.historyTimes[this.eventCount - 1], extendY))) {
            // This is the larger of the two actor targets; -1 from maxOf means no entry is added.
            int index = MathUtil.maxOf(actor1.target, actor2.target);
            if(index != -1) {
                this.historyTimes[this.eventCount] = extendY;
                this.eventDelays[this.eventCount] = index;
                this.eventCount++;
            }
        }
        // The move is always pushed to history, with the two actors' depths as from and to.
        pushState(0, a1, a2);
        if(!this.currentPlayer.canUse()) {
            this.flags.addPiece(actor2);
        }
        GameApp.current().getInput().markFinished();
    }

    public final void recordAction(Actor actor, int time) {
        if(this.spriteSet != null) {
            this.spriteSet.recordTile(actor);
        }
        // Stored per depth; pushState then uses queue 2 with target 16.
        this.eventIds[actor.getDepth()] = time;
        pushState(2, actor.getDepth(), 16);
    }

    public final void recordEvent(Actor actor) {
        int depth = actor.getDepth();
        // Only the first classification per depth is kept until the tables are cleared.
        if(this.eventTimes[depth] == -1) {
            this.eventTimes[depth] = actor.classifyCollision();
        }
    }

    public final void addFrames(int ticks) {
        this.timer += ticks;
    }

    public final void clearFrames() {
        this.timer = 0;
    }

    public final ScoreTracker getPlayer(int i) {
        return this.players[i];
    }

    public final int currentStateView() {
        return this.historyStates[this.cursor];
    }

    public final void resetStates() {
        // Leaves a single entry, state 0 at time 0, with the cursor on it.
        this.cursor = 0;
        this.stateCount = 1;
        this.stateTimes[this.cursor] = 0;
        this.historyStates[this.cursor] = 0;
    }

    public final void updateStateIndex() {
        int i = this.actorHolder.scheduler.playPos;
        // Advances to the last entry whose time the scheduler playback position has passed; equal
        // times do not advance.
        while(this.cursor + 1 < this.stateCount && i > this.stateTimes[this.cursor + 1]) {
            this.cursor++;
        }
    }

    public final void setKey(int cell, boolean shouldReverse) {
        if(this.spriteSet != null) {
            this.spriteSet.noteDiscard(cell, shouldReverse);
        }
        // Flags record the cell only when canUse is false, as in recordMove and sendToRenderer.
        if(!this.currentPlayer.canUse()) {
            this.flags.record(this.stateView, cell);
        }
    }

    public final void markWaiting() {
        this.finished = true;
    }

    public final boolean isBusy() {
        // True for pending events 2, 3, 5, 6 and 7.
        if(this.pendingEvent != 3) {
            if(this.pendingEvent != 5) {
                if(this.pendingEvent != 6) {
                    if(this.pendingEvent != 7) {
                        if(this.pendingEvent != 2) return false;
                        return true;
                    }
                }
            }
        }
        return true;
    }

    public final boolean isFinished() {
        // True for 5, 6 and 7, a subset of the isBusy values.
        if(this.pendingEvent != 5 && this.pendingEvent != 6) {
            return this.pendingEvent == 7;
        }
        return true;
    }

    public final void setVolume(int sfxVolume) {
        this.volume = sfxVolume;
        // Setting any volume explicitly also clears locked.
        this.locked = false;
    }

    public static boolean isPaused() {
        return true;
    }
}
