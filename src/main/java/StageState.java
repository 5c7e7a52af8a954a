/**
 * Holds one slot's progress: stage, counters, score with its tier, three flags with counters, a
 * log and a bank. addScore turns a log entry into points, capped by bonusFor to stay below the
 * threshold two tiers up, and climbTiers then raises tier against the tierScore table. read
 * restores, in write's order and only when its flag is set, the fields write stores. setStage
 * unloads the slot through SlotManager when the stage changes from a value other than 6, and
 * applyStage loads the stage's text and resets its counters.
 */
public final class StageState {
    public static int STAGE_MAX = 6;
    public static int START = 1;
    public static int BASE = 3;
    public static int FLAG_COUNT = 3;
    /**
     * TOTAL is 6 + 1 + 3 + 3 = 13 and LAST_INDEX is 12, the highest tierScore case.
     */
    public static int TOTAL = STAGE_MAX + START + BASE + FLAG_COUNT;
    public static int LAST_INDEX = TOTAL - 1;

    public boolean active;
    public int stage;
    public int lives;
    public int tokens;
    public int bonus;
    public int extra;
    public int score;
    public int best;
    public int tier;
    public ByteString position;
    public Track log;
    public boolean[] flags;
    public int[] values;
    public PairValues bank;

    /**
     * Gives the score threshold for tiers 0 to 12, rising in order. Any other index gives 0.
     */
    private static int tierScore(int i) {
        switch (i) {
            case 0:
                return 1;
            case 1:
                return 50;
            case 2:
                return 100;
            case 3:
                return 150;
            case 4:
                return 200;
            case 5:
                return 300;
            case 6:
                return 500;
            case 7:
                return 700;
            case 8:
                return 900;
            case 9:
                return 1200;
            case 10:
                return 1500;
            case 11:
                return 1700;
            case 12:
                return 2000;
            default:
                return 0;
        }
    }

    private static int noTier() {
        return -1;
    }

    public static int maxScore() {
        // tierScore(12), i.e. 2000.
        return tierScore(TOTAL - 1);
    }

    public StageState() {
        flags = new boolean[3];
        values = new int[3];
        // stage starts at 6 so the setStage call inside resetAll does not unload the slot during
        // construction.
        stage = 6;
        bank = new PairValues();
        position = new ByteString();
        resetAll();
    }

    public void write(SaveBuffer os) {
        os.writeBool(active);
        // The five counters that follow are written as bytes, so values outside the byte range
        // wrap.
        os.writePadded(position, 6);
        os.writeByte((byte) stage);
        os.writeByte((byte) lives);
        os.writeByte((byte) tokens);
        os.writeByte((byte) bonus);
        os.writeByte((byte) extra);
        os.writeInt(score);
        os.writeInt(tier);
        // Only the log's count is stored; read discards it and starts an empty log.
        os.writeInt(log.getCount());
        for (int i = 0; i < 3; i++) {
            os.writeBool(isFlagSet(i));
            os.writeInt(getValue(i));
        }
        bank.writeTo(os);
        os.writeFlag(true);
    }

    public void read(SaveBuffer is) {
        // best is neither written nor read, so it keeps its current value.
        if (is.readFlag()) {
            active = is.readBool();
            new ByteString();
            setPosition(is.readString());
            // Goes through setStage, so a changed stage unloads this slot from SlotManager.
            setStageAndReset(is.readByte());
            lives = is.readByte();
            tokens = is.readByte();
            bonus = is.readByte();
            extra = is.readByte();
            score = is.readInt();
            tier = is.readInt();
            is.readInt();
            resetLog();
            for (int i = 0; i < 3; i++) {
                setFlag(i, is.readBool());
                setValue(i, is.readInt());
            }
            bank.readFrom(is);
        }
    }

    public void resetAll() {
        active = false;
        setStageAndReset(0);
        lives = 3;
        tokens = 0;
        bonus = 0;
        extra = 0;
        score = 0;
        best = 0;
        tier = -1;
        setPosition(new ByteString());
        // log is rebuilt, only bank values 0 and 1 are zeroed, every flag is cleared and every
        // counter is set to -1.
        log = null;
        resetLog();
        resetFlags();
        for (int i = 0; i < flags.length; i++) {
            flags[i] = false;
        }
        for (int i = 0; i < 3; i++) {
            setValue(i, -1);
        }
    }

    public void reset() {
        resetAll();
    }

    private void applyStage() {
        int resId = -1;
        // Maps stages 0 to 5 to text object ids. Any other stage leaves -1.
        switch (stage) {
            case 0:
                resId = 11;
                break;
            case 1:
                resId = 15;
                break;
            case 2:
                resId = 17;
                break;
            case 3:
                resId = 14;
                break;
            case 4:
                resId = 16;
                break;
            case 5:
                resId = 18;
                break;
        }

        // The text is read at once: the load is done now rather than queued for the frame loop.
        boolean queued = GameApp.current().getSound().exchangeFlag(true);
        // The value returned by the first exchangeFlag call is handed back afterwards, so the
        // caller's setting is restored.
        BufferSlot slot = GameApp.current().getSound().getSlot(-2145877971);
        GameApp.current().getSound().exchangeFlag(queued);
        setPosition(ByteString.fromObject(slot.source.getObject(resId)));
        lives = 3;
        tokens = 0;
        bonus = 0;
        extra = 0;
        GameApp.current().getSound().processEntry(slot);
    }

    public static int maxLevel() {
        return 655380;
    }

    public static int maxBonus() {
        return 688149;
    }

    public void setStage(int value, boolean flag) {
        // Stage 6 counts as none loaded, so changing away from it never unloads. An unchanged
        // stage is not unloaded either.
        if (6 != stage) {
            if (value != stage) {
                SlotManager mgr = SlotManager.getInstance();
                mgr.unloadSlot(this);
            }
        }
        stage = value;
        if (flag) {
            applyStage();
        }
    }

    private void setStageAndReset(int value) {
        setStage(value, false);
    }

    /**
     * Replaces the text with a copy of position2 (resetAll clears it with an empty one).
     */
    public void setPosition(ByteString position2) {
        position.assign(position2);
    }

    public int tierIndex() {
        final int t = tier;
        int index = 0;

        // Groups tiers into 0 to 5, e.g. tier 6 gives 3 and tier 12 gives 5. -1 and any unlisted
        // value give 0.
        switch (t) {
            case -1:
                index = 0;
                break;
            case 0:
            case 1:
                index = 1;
                break;
            case 2:
            case 3:
            case 4:
                index = 2;
                break;
            case 5:
            case 6:
            case 7:
                index = 3;
                break;
            case 8:
            case 9:
            case 10:
            case 11:
                index = 4;
                break;
            case 12:
                index = 5;
                break;
        }
        return index;
    }

    private void applyTier(int t) {
        if (-1 != t) {
            setFlag(t, true);
        }
    }

    private int bonusFor(int i, int i2) {
        // i is the old score and i2 the delta. A set flag, or tier at LAST_INDEX, yields no
        // points.
        int i3 = i + i2;
        if (hasFlag() || tier >= LAST_INDEX) {
            i2 = 0;
        }
        // keep the new score below the tier after next
        if (i2 > 0 && tier < TOTAL - 2) {
            // Example: tier 1, score 80, delta 100. The sum 180 is at least tierScore(3) = 150, so
            // the delta becomes 150 - 1 - 80 = 69 and the score lands at 149.
            if (i3 >= tierScore(tier + 2)) {
                i2 = tierScore(tier + 2) - 1 - i;
            }
        }
        return i2;
    }

    private void climbTiers() {
        boolean keepGoing = true;
        // Raises tier one step at a time while score meets the next threshold, stopping at 12.
        while (keepGoing && tier < LAST_INDEX) {
            int next = tier + 1;
            if (score >= tierScore(next)) {
                tier = next;
                applyTier(noTier());
                continue;
            }
            keepGoing = false;
        }
    }

    public void addScore(int i) {
        // Ignored unless SlotManager reports the root active.
        if (!SlotManager.getInstance().isRootActive()) {
            return;
        }
        int oldScore = score;
        int raw = log.get(i);
        int delta = quantize(raw);
        if (delta > 0) {
            // This local bonus shadows the field. Only a positive capped amount changes score.
            int bonus = bonusFor(oldScore, delta);
            if (bonus > 0) {
                score += bonus;
                climbTiers();
            }
        }
    }

    private static int quantize(int i) {
        // The absolute value is taken between the two 16-bit shifts, so the sign of the log entry
        // is dropped.
        return FixedMath.shiftRight(16, FixedMath.absolute(FixedMath.shiftLeftFixed(i, 16)));
    }

    public boolean hasFlag() {
        boolean found = false;
        for (int i = 0; i < 3; i++) {
            if (isFlagSet(i)) {
                found = true;
            }
        }
        return found;
    }

    public int activeFlag() {
        // Returns the highest set index, or -1 when none is set.
        int found = -1;
        for (int i = 0; i < 3; i++) {
            if (isFlagSet(i)) {
                found = i;
            }
        }
        return found;
    }

    private boolean isFlagSet(int index) {
        return flags[index];
    }

    private void setFlag(int index, boolean value) {
        flags[index] = value;
    }

    private int getValue(int index) {
        return values[index];
    }

    private void setValue(int index, int value) {
        values[index] = value;
    }

    public void clearActive() {
        // Requires a set flag: with none, activeFlag gives -1 and the array access throws. The
        // flag's counter rises by one as the flag is cleared.
        int idx = activeFlag();
        int newValue = getValue(idx) + 1;
        setValue(idx, newValue);
        setFlag(idx, false);
    }

    private void resetFlags() {
        // Only bank indexes 0 and 1 are zeroed.
        for (int i = 0; i < 2; i++) {
            bank.setValue(i, 0);
        }
    }

    public void bank() {
        // Fills bank from the SlotManager slot for the current stage.
        SlotManager.getInstance().findSlot(stage).readSprites(bank);
    }

    private void resetLog() {
        log = null;
        log = new ItemCostTable();
    }
}
