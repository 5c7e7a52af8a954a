/** handles slot data loading and release */
public final class KeySlots {
    /**
     * Read by loadSlot, which passes its negation to StreamReader.finish. Swap it through
     * exchangeFlag when the old value is still needed.
     */
    public boolean dirty;

    /**
     * Stores newValue and returns the value it replaced, in a single call.
     */
    public final boolean exchangeFlag(boolean newValue) {
        boolean old = this.dirty;
        this.dirty = newValue;
        return old;
    }

    /**
     * Holds one BufferSlot per slotIndex(key), for 48 indexes. Each starts null and is created on
     * first use by storeSlot. A key must map below 48 to index this array.
     */
    public BufferSlot[] entries;
    /**
     * Holds one packed word per columnIndex(key). It keeps the use count that countAt reads and
     * the level recorded by updateSlot. columnIndex and slotIndex use the same field, so a key's
     * state word and its entry share an index.
     */
    public int[] states;
    public LevelLoader store;

    public KeySlots() {
        this.entries = null;
        this.states = null;
        // The store reads from a new engine buffer with the bytes of "gamelib" appended. loadSlot
        // opens readers from it by index through countFor.
        this.store = new LevelLoader(GameEngine.newBuffer().concat(ByteUtil.stringToBuffer("gamelib")));
        this.entries = new BufferSlot[48];
        this.states = new int[48];
    }

    /**
     * Tests only the top bit. Every negative key has it, including the negative ones listed in
     * fillSlots, and countFor adds a level-dependent offset for such keys.
     */
    public static boolean hasSignBit(int value) {
        return BitOps.hasAllBits(value, Integer.MIN_VALUE);
    }

    /**
     * True when the use count stored for the key in states is positive.
     */
    private boolean hasCount(int key) {
        if (countAt(key) > 0) return true;
        else return false;
    }

    /**
     * Walks all 48 entries and skips empty ones. An entry is released only if it has a source, the
     * source is ready, it is flagged, and its level differs from Settings.getLevel().
     */
    public final void tickAll() {
        int i = 0;
        while (i < 48) {
            BufferSlot entry = this.entries[i];
            if (entry == null) {
                ++i;
                continue;
            }

            if (entry.hasSource()) {
                if (entry.isSourceReady()) {
                    boolean flush = entry.isFlagged() && entry.getSlot() != Settings.getLevel();
                    if (flush) entry.release();
                }
            }
            ++i;
        }
    }


    /**
     * Writes the key's dependency keys into dependencies from index 0 and returns how many it
     * wrote, at most 11, which fits the 21-slot arrays. A key with no case returns 0, which ends
     * the recursion in loadSlot, updateSlot, clearSlot and processEntry. For example, 1146915
     * lists 360459, which lists -2145550289 and 1441836. 1441836 lists defaultKey() 262152, which
     * has no case.
     */
    private int fillSlots(int key, int[] dependencies, short level) {
        int count = 0;

        switch (key) {
            case 32769:
                dependencies[0] = 131076;
                count = 1;
                break;

            case 98307:
                dependencies[0] = 1441836;
                count = 1;
                break;

            case 622611:
                // These two dependencies come from StageState at call time, so this key's list can
                // differ between calls.
                dependencies[0] = StageState.maxLevel();
                dependencies[1] = StageState.maxBonus();
                count = 2;
                break;

            case 1376298:
                dependencies[0] = 1441836;
                count = 1;
                break;

            case 360459:
                dependencies[0] = -2145550289;
                dependencies[1] = 1441836;
                count = 2;
                break;

            case 1441836:
                dependencies[0] = defaultKey();
                count = 1;
                break;

            case 393228:
            case 720918:
                dependencies[0] = 1441836;
                count = 1;
                break;

            case 1048608:
                dependencies[0] = 1441836;
                dependencies[1] = -2145877971;
                dependencies[2] = 163845;
                dependencies[3] = -2145714130;
                dependencies[4] = 131076;
                dependencies[5] = 98307;
                dependencies[6] = 622611;
                dependencies[7] = 655380;
                dependencies[8] = 688149;
                count = 9;
                break;

            case 327690:
                dependencies[0] = 720918;
                count = 1;
                break;

            case 753687:
            case 819225:
            case 851994:
            case 884763:
            case 917532:
            case 950301:
            case 983070:
            case 1015839:
            case 1081377:
            case 1114146:
            case 1212453:
            case 1245222:
            case 1277991:
            case 1310760:
            case 1343529:
            case 1409067:
                dependencies[0] = 1441836;
                dependencies[1] = -2145877971;
                dependencies[2] = 163845;
                dependencies[3] = -2145714130;
                dependencies[4] = 131076;
                dependencies[5] = 98307;
                count = 6;
                break;

            case 1146915:
                dependencies[0] = 1441836;
                dependencies[1] = -2145877971;
                dependencies[2] = 163845;
                dependencies[3] = -2145550289;
                dependencies[4] = 294921;
                dependencies[5] = 98307;
                dependencies[6] = 327690;
                dependencies[7] = 360459;
                dependencies[8] = 393228;
                dependencies[9] = 720918;
                dependencies[10] = 622611;
                count = 11;
                break;

            // Both keys depend only on -2145877971, which has no case of its own, so the chain
            // stops there.
            case -2145714130:
            case -2145550289: {
                dependencies[0] = -2145877971;
                count = 1;
            }
            break;
        }
        return count;
    }

    /**
     * The only dependency of key 1441836.
     */
    private static int defaultKey() {
        return 262152;
    }

    // loads a slot together with its nested dependencies
    private BufferSlot loadSlot(int key, short index, int value) {
        BufferSlot loaded;
        int i;
        int flagged = 0;
        boolean exists;
        int[] dependencies = new int[21];
        // The dependency count is needed before the reader is created, because a new reader is
        // sized with setCount.
        int dependenciesCount = this.fillSlots(key, dependencies, index);
//		get holder slot
        BufferSlot slot = this.slotAt(key);
//		check if slot data was loaded previously
        exists = slot != null && slot.hasSource();
        // A slot that has a source reuses its reader. Otherwise a fresh reader is opened at
        // countFor(key, index).
        StreamReader loader;
        if (!exists) {
//		first load: open a new reader for this key
            loader = this.store.readerAt(this.countFor(key, index));
            loader.setCount(dependenciesCount);
//		otherwise reuse the existing reader
        } else loader = slot.source;

        // Dependencies are loaded depth-first, so every child slot is stored before its parent.
        // Each child's reader is attached only to a parent built in this call. If any child is
        // flagged, the parent is flagged as well.
        for (i = 0; i < dependenciesCount; i++) {
            loaded = this.loadSlot(dependencies[i], index, value);
//			slot was entirely new, embed dependency reader into its parent
            if (!exists) loader.setChild(i, loaded.source);
//			and count flagged dependencies
            if (loaded.isFlagged()) flagged++;
        }
        // A reader that is already done or pending is not finished again, which matters when the
        // reader is reused.
        if (!loader.isDone() && !loader.isPending()) loader.finish(!this.dirty);

        // Each call adds one user to the slot, including when it is reused. So getSlot(1376298)
        // twice gives 2 users on 1376298 and on 1441836 and 262152 below it.
        if (!exists) slot = this.storeSlot(loader, key, index, value);
        slot.addUsers(1);
        if (flagged > 0) slot.setFlagged();
        return slot;
    }

    /**
     * Computes the reader index: a field of the key, plus, for keys with the sign bit set, the
     * position of level in the current effects list.
     */
    private int countFor(int key, short level) {
        int amount = BitOps.extractField(key, 1073709056, 15);
        int bonus = 0;
        if (KeySlots.hasSignBit(key)) bonus = GameApp.current().getEffects().indexOf(level);
        return amount + bonus;
    }

    /**
     * Reuses the BufferSlot object already at the key's index and only attaches the new reader,
     * key and level to it.
     */
    private BufferSlot storeSlot(StreamReader loader, int key, short level, int isBonus) {
        int index = slotIndex(key);
        BufferSlot slot = this.entries[index];

        if (slot == null) slot = this.entries[index] = new BufferSlot();
        slot.attach(loader, key, level);
        return slot;
    }

    /**
     * May return null when no slot was ever stored for this key.
     */
    private BufferSlot slotAt(int key) {
        return this.entries[slotIndex(key)];
    }

    /**
     * Reads the use-count field of the key's state word.
     */
    private int countAt(int key) {
        int column = columnIndex(key);
        return BitOps.extractField(this.states[column], 65535, 0);
    }

    /**
     * Registers one more use of the key at the current level, recursing into every dependency
     * first. level_changed holds only when the count is already positive. It compares the level
     * field built from the current level (top byte zeroed) with the upper 16 bits of the stored
     * word. Dependencies of the previous level are then cleared, so counts stay balanced when the
     * list differs per level.
     */
    public final void updateSlot(int key) {
        int column = columnIndex(key);
        int prevState = this.states[column];
        short level = Settings.getLevel();

        boolean level_changed = this.hasCount(key) && BitOps.replaceField(BitOps.replaceField(0, level, 16711680, 16), 0, -16777216, 24) != (prevState & -65536);

        int total_count, i;
        int[] dependencies = new int[21];
        total_count = this.fillSlots(key, dependencies, level);
//		update dependencies
        for (i = 0; i < total_count; i++) updateSlot(dependencies[i]);
//		clear out the dependencies of the previous level
        if (level_changed) {
            short prev_level = (short) BitOps.extractField(prevState, 16711680, 16);
            total_count = this.fillSlots(key, dependencies, prev_level);
            for (i = 0; i < total_count; i++) this.clearSlot(dependencies[i]);
        }
//		increment the use count and store the current level
        int new_state = BitOps.replaceField(BitOps.replaceField(BitOps.addToField(prevState, 1, 65535, 0), level, 16711680, 16), 0, -16777216, 24);
        this.states[column] = new_state;
    }

    /**
     * Undoes one updateSlot. The stored level is used so the dependencies cleared are the same
     * ones that were counted.
     */
    public final void clearSlot(int key) {
        int column = columnIndex(key);
        int prevState = this.states[column];
        short prev_level = (short) BitOps.extractField(prevState, 16711680, 16);
        // The count drops by one. At zero, the entry is released only if it has a source and
        // getUsers() is 0. Dependencies are cleared for the stored level, not the current one.
        int new_state = BitOps.addToField(prevState, -1, 65535, 0);
        if (BitOps.extractField(new_state, 65535, 0) == 0) {
            int rIndex = slotIndex(key);
            BufferSlot holder = this.entries[rIndex];
            if (holder != null && holder.hasSource()) if (holder.getUsers() == 0) holder.release();
        }
        int[] dependencies = new int[21];
        int total_count = this.fillSlots(key, dependencies, prev_level);

        int i;
        for (i = 0; i < total_count; i++) this.clearSlot(dependencies[i]);
        this.states[column] = new_state;
    }

    /**
     * Loads the key at the current level. The value argument is 0, and storeSlot does not use it.
     */
    public final BufferSlot getSlot(int key) {
        return loadSlot(key, Settings.getLevel(), 0);
    }

    /**
     * The entry's own level is read before release and used to resolve its dependencies, matching
     * the level it was loaded with.
     */
    public final void processEntry(BufferSlot entry) {
        short level = entry.getSlot();
        // Releases an entry with getUsers() 0 when no user counts it, or when it is flagged and
        // its level is no longer current. It then walks its dependencies the same way.
        entry.addUsers(-1);
        boolean unused = entry.getUsers() == 0;
        if (unused && !this.hasCount(entry.typeCode)) entry.release();

        if (unused && this.hasCount(entry.typeCode)) {
            boolean flushed = entry.isFlagged() && level != Settings.getLevel();
            if (flushed) entry.release();
        }
        int i;
        int[] dependencies = new int[21];
        int total_count = this.fillSlots(entry.typeCode, dependencies, level);
        for (i = 0; i < total_count; i++) this.processEntry(this.slotAt(dependencies[i]));
    }

    /**
     * Always reports true.
     */
    public static boolean isEnabled() {
        return true;
    }

    /**
     * Gives the same result as slotIndex. Keep the two in step, or the state words and entries
     * will no longer line up.
     */
    private static int columnIndex(int key) {
        return BitOps.extractField(key, 32767, 0);
    }

    private static int slotIndex(int key) {
        return BitOps.extractField(key, 32767, 0);
    }
}
