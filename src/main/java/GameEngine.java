/*
 * Root widget that serves as the game's engine. The constructor registers it as GameState2's input
 * handler, and getInstance and the static helpers read it from there. It also sizes itself from
 * renderer data and installs action-code remaps. selectItem keeps at most one focused slot and
 * sends select, deselect and hold-repeat actions to the current root widget, and updateTimer
 * repeats the hold action while a slot stays focused before passing the tick to the state node.
 * Pausing saves the size and releases the selection, and resuming lays out again only if the size
 * has changed.
 */
import javax.microedition.midlet.MIDlet;

/**
 * Central game engine -- handles input and update cycles.
 */
public class GameEngine extends SceneNode2 {
    // --- Constants ---------------------------------------------------------

    /** UI action ID sent repeatedly while a slot stays held. */
    private static final int ACTION_HOLD_REPEAT = -119;
    /** UI action ID fired on target selection. */
    private static final int ACTION_TARGET_SELECTED = -120;
    /** UI action ID fired on target deselection. */
    private static final int ACTION_TARGET_DESELECTED = -121;
    /** Number of action code slots. */
    private static final int COOLDOWN_SLOTS = 26;

    public static int engineTimeout = 2000;

    public boolean paused;

    public Widget overlay;

    public int timer;

    // --- Engine state ------------------------------------------------------

    /** Widget that receives the slot events. */
    public Widget root;

    /** Components that get the per-frame update. */
    public SceneNode state;

    /** Per-slot remapping of action codes (0 keeps the code). */
    public short[] cooldowns;

    /** Size saved when pausing. */
    public short[] rect;

    /** Currently highlighted action/effect slot (0 = none). */
    public int focusId;

    /** When set, pressing another slot only releases the held one. */
    public boolean active;

    /** Set during exitApp. */
    public boolean quitting;
    public byte mode;

    public GameEngine() {
        cooldowns = new short[COOLDOWN_SLOTS];

        focusId = 0;
        active = true;
        mode = 0;

        rect = ShortPair.createPair();

        state = new SceneNode();
        // Must happen before any static helper runs, since getInstance and getState read this
        // handler.
        GameState2.instance().inputHandler = this;
        root = this;

        short[] boundsVec = Renderer.getSpecialData();
        setBounds(Rect.getX(boundsVec), Rect.getY(boundsVec),
                  Rect.getWidth(boundsVec), Rect.getHeight(boundsVec));

        // Remaps: slots 22, 23 and 25 report code 6, slots 20 and 24 report code 5. For example,
        // getCooldown(22) returns 6.
        setCooldown(22, 6);
        setCooldown(23, 6);
        setCooldown(20, 5);
        setCooldown(24, 5);
        setCooldown(25, 6);
    }

    public void onInit() {
    }

    public void onLayout() {
    }

    public void onMessage(int param1, int param2) {
    }

    public static void exitApp() {
        // The overlay gets its exit event before the platform shuts down.
        notifyExit();
        shutdown();
    }

    public static void shutdown() {
        thesimspool.Platform.shutdown();
    }

    public final void applyLayout() {
        // The selection is released first, then the current size is stored in rect, the value
        // refreshRect later compares against.
        releaseSelection();
        short[] sizeVec = rect;
        ShortPair.copyPairInto(getSize(), sizeVec);
        onLayout();
    }

    public final void setPosition(int x, int y) {
        placeAt(x, y, true);
    }

    public final void pauseGame() {
        if (!paused) {
            invalidate();
            setPaused(true);
        }
    }

    public final void resumeGame() {
        if (paused) {
            invalidate();
            setPaused(false);
        }
    }

    /**
     * Pausing saves the size through applyLayout, and resuming lays out again only when
     * refreshRect finds a different size.
     */
    public final void setPaused(boolean newPaused) {
        if (paused != newPaused) {
            paused = newPaused;
            if (newPaused) {
                applyLayout();
            } else {
                refreshRect();
            }
        }
    }

    /**
     * Check if the current size equals the given dimensions.
     *
     * @param width  expected width
     * @param height expected height
     */
    public final boolean matchesPosition(int width, int height) {
        short[] getVec = ShortPair.copyPair(getSize());
        if (ShortPair.getFirst(getVec) == width && ShortPair.getSecond(getVec) == height) {
            return true;
        }
        return false;
    }

    public static int getTimeout() {
        return engineTimeout;
    }

    public static int currentTimeMs() {
        // The cast keeps only the low 32 bits of the millisecond clock, so the value wraps and can
        // be negative.
        return (int) System.currentTimeMillis();
    }

    public static boolean hasStoreKey(ByteString key) {
        return thesimspool.Platform.tryOpenUrl(ByteUtil.bufferToString(key));
    }

    public static SceneNode getState() {
        return getInstance().state;
    }

    public static int getStoreSize() {
        return thesimspool.Platform.getImplType();
    }

    public static ByteString getAppVersion() {
        ByteString verKey = new ByteString(buildAppKey());
        // The MIDlet-Version property must equal the key that buildAppKey assembles. On a mismatch
        // the key is returned with -Error appended.
        if (new ByteString(getAppProperty2(ByteUtil.stringToBuffer("MIDlet-Version")))
                .contentEquals(verKey)) {
            return verKey;
        }
        verKey.append(ByteUtil.stringToBuffer("-Error"));
        return verKey;
    }

    public static ByteString buildAppKey() {
        // The key is three parts joined by dots.
        ByteString dot = new ByteString(ByteUtil.stringToBuffer("."));
        ByteString key = new ByteString(getSepOne());
        key.append(dot);
        key.append(new ByteString(getSepEleven()));
        key.append(dot);
        key.append(new ByteString(getSepColon()));
        return key;
    }

    public static ByteString getAppProperty2(ByteString str) {
        // A NullPointerException during the lookup and a missing property both give the text NULL,
        // so stringToBuffer always gets a non-null string.
        String prop = "NULL";
        try {
            prop = ((MIDlet) GameState2.instance().pool).getAppProperty(
                    ByteUtil.bufferToString(str));
        } catch (NullPointerException ignore) {
        }
        if (prop == null) {
            prop = "NULL";
        }
        return ByteUtil.stringToBuffer(prop);
    }

    public static byte getSepOne() {
        return 1;
    }

    public static byte getSepEleven() {
        return 11;
    }

    public static short getSepColon() {
        return 58;
    }

    public static GameEngine getInstance() {
        return GameState2.instance().inputHandler;
    }

    public static ByteString newBuffer() {
        return new ByteString();
    }

    public static ByteString newEmptyBuffer() {
        return new ByteString();
    }

    public final void clearSelection() {
        focusId = 0;
    }

    public final int getCooldown(int slot) {
        // A zero entry means no remap, so the slot number itself is the action code.
        if (cooldowns[slot] != 0) {
            slot = cooldowns[slot];
        }
        return slot;
    }

    public final void setCooldown(int slot, int cooldown) {
        // Changing a remap drops any focus, so no held slot keeps sending an outdated code.
        clearSelection();
        cooldowns[slot] = (short) cooldown;
    }

    public final boolean selectItem(int id, boolean resetTimer) {
        // Id 0 means no slot, so nothing changes and false is returned.
        if (id == 0) {
            return false;
        }

        int codeWord = getCooldown(id);
        int currentId = focusId;
        Widget cb = this.root;

        // resetTimer true releases a slot: the focused id is cleared and a deselect action is
        // sent.
        if (resetTimer) {
            if (currentId == id) {
                this.focusId = 0;
                cb.dispatchEvent(cb, ACTION_TARGET_DESELECTED, codeWord);
            } else if (this.active) {
                // Releasing an id that is not focused releases the focused one instead when active
                // is set. If nothing is focused, the recursive call returns false at once.
                selectItem(currentId, true);
            }
        } else {
            // Press while another slot is focused: that slot is released first. When active is
            // clear, the pressed id is selected again, now with focus empty.
            if (currentId != 0) {
                selectItem(currentId, true);
                if (!this.active) {
                    selectItem(id, false);
                }
            } else {
                this.focusId = id;
                // MAX_VALUE marks a fresh press so that updateTimer can start the initial hold
                // delay.
                this.timer = Integer.MAX_VALUE;
                cb.dispatchEvent(cb, ACTION_TARGET_SELECTED, codeWord);
                // The select handler may switch the root, and the first hold-repeat goes out only
                // if the root is unchanged.
                if (this.root == cb) {
                    cb.dispatchEvent(cb, ACTION_HOLD_REPEAT, codeWord);
                }
            }
        }
        return true;
    }

    public final void deselectCurrent() {
        selectItem(focusId, true);
    }

    public final void refreshRect() {
        // A layout runs only when the current size differs from the size saved in rect.
        if (!this.matchesPosition(ShortPair.getFirst(this.rect), ShortPair.getSecond(this.rect))) {
            applyLayout();
        }
    }

    public final void releaseSelection() {
        deselectCurrent();
    }

    public final void placeAt(int param1, int param2, boolean param3) {
        // The new renderer keeps its current third size component and takes x and y from the
        // arguments.
        int[] NOT_SHIFTED = IntVec3.of(param1, param2, IntVec3.getZ(Renderer.getInstance().sizes));
        int[] frameVec = IntVec3.copyOf(Renderer.getFrameData());
        IntVec3.setX(param1, frameVec);
        IntVec3.setY(param2, frameVec);
        Renderer.create(NOT_SHIFTED);
        setSize((short) param1, (short) param2);
    }

    /** The root left the tree: slot events go to the engine itself again. */
    public final void clearRoot() {
        this.root = this;
    }

    public final void switchRoot(Widget newRoot) {
        Widget newRootSelf = newRoot.getSelf();

        Widget oldRoot = this.root;
        this.root = newRootSelf;
        // The depth difference tells reparent how many levels one side must climb before the two
        // chains meet.
        reparent(oldRoot, newRootSelf, newRootSelf.depth() - oldRoot.depth());
    }

    // Walks both widgets up to their common ancestor, hiding the old chain
    // and showing the new one; levels is the depth difference still to cover.
    public static void reparent(Widget node, Widget useChild, int levels) {
        // Reaching the same widget ends the walk at the common ancestor.
        if (node == useChild) {
            return;
        }

        int remaining = levels;
        Widget entered = null;

        // If the old side is at least as deep, it is hidden and climbs one level.
        if (levels <= 0) {
            node.sendVisibility(false);
            node = node.container;
            remaining = levels + 1;
        }

        // If the new side is at least as deep, it climbs and is remembered. At equal depth both
        // sides climb. For example, depths 3 and 1 give levels -2, so the old side climbs twice
        // before both move together.
        if (levels >= 0) {
            entered = useChild;
            useChild = useChild.container;
            remaining--;
        }

        reparent(node, useChild, remaining);

        // Showing after the recursion makes the new chain visible from the common ancestor
        // downward.
        if (entered != null) {
            entered.sendVisibility(true);
        }
    }

    public static void notifyExit() {
        GameEngine engine = getInstance();
        // The quitting flag makes sure the overlay gets event -115 only once, however often exit
        // is requested.
        if (!engine.quitting) {
            Widget oldOverlay = engine.overlay;
            if (oldOverlay != null) {
                oldOverlay.dispatchEvent(oldOverlay, -115, -1);
            }
            engine.quitting = true;
        }
    }

    public final void updateTimer(int param1, int param2) {
        int focus = this.focusId;
        int timer = this.timer;

        if (focus != 0) {
            // A fresh press turns into -350, so the first repeat waits until param2 values sum
            // past 500, and later repeats come each time they pass 150 again.
            if (timer == Integer.MAX_VALUE) {
                timer = -350;
            } else {
                timer += param2;
                if (timer > 150) {
                    root.dispatchEvent(root, ACTION_HOLD_REPEAT, getCooldown(focus));
                    timer = 0;
                }
            }
        }

        this.timer = timer;
        // The tick reaches the state node on every call, whether or not a slot is focused.
        state.onMessage(param1, param2);
    }
}
