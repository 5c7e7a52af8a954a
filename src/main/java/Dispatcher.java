/*
 * Static helpers that work on GameObject records through their slots, attributes and flags arrays.
 * Together they read object data from a codec, bind a sound setting to a channel's player, ramp
 * volume, clip and paint child visuals, and derive a screen clip from a chain of ancestors. They
 * also toggle enabled state with events, run movement timers, stamp frames with a tick, seek in
 * segmented streams and fill clipped rectangles. The static initializer builds the shared object
 * pools and tables that other code reads through the public static fields.
 */
import java.io.InputStream;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Player;

/**
 * Carries per-instance link and image fields next to the static state filled in by the initializer
 * below.
 */
public final class Dispatcher {
    public static int lastSlot;
    public static boolean active2 = true;
    public static int frameCount;
    public short[] values;
    public static int lastIndex;
    public static int[] indexTable;
    public Dispatcher next;
    public static GameObject focusObject;
    public static short[] lookupTable;
    public static Object lock;
    public static int frameCount2;
    public short height;
    public static GameObject currentObject;
    public static int[] scratch;
    public static GameObject rootObject;
    public Dispatcher head;
    public Dispatcher parent;
    public static Renderer activeMode;
    public byte alpha;
    public static int maxSteps;
    public static short counter2;
    public short flags;
    public static boolean active;
    public static int frameCounter;
    public Image image;
    public static GameObject[] objectPool;
    public static GameObject[] mainPool;
    public static int selectedIndex;
    public static thesimspool pool;
    public int depth;
    public static int counter;
    public Dispatcher followNode;
    public boolean dirty;
    public byte[] buffer2;
    public static thesimspool secondaryPool;
    public static int totalCount;
    public static short[] columns;

    static {
        byte[] unsetRow = {-1, -1, -1, -1, -1};
        byte[] threeRow = {3, 3, 3, -1, 3};
        byte[] rampRow = {-1, -1, 0, 1, 3};
        lock = new Object();
        scratch = new int[] {
            16, 16, 10, 1, 7, 3, 2, 4, 5, 7,
            3, 2, 3, 6, 4, 3
        };
        maxSteps = 58;
        indexTable = new int[8];
        mainPool = new GameObject[50];
        // Each of the 50 main pool entries is built up front with the same constructor argument,
        // so later code reuses them instead of allocating.
        for (int i = 0; i < 50; i++) {
            mainPool[i] = new GameObject(7);
        }
        lastIndex = -1;
        GameObject[] spare = new GameObject[20];
        for (int i = 0; i < 20; i++) {
            spare[i] = new GameObject(114);
        }
        frameCount = 6;
        frameCounter = 1;
        frameCount2 = 3;
        counter = 3;
        // With the counts set above, totalCount is 6 + 1 + 3 + 3 = 13, so lastSlot becomes 12, the
        // last valid index of a 13-entry range.
        totalCount = frameCount + frameCounter + frameCount2 + counter;
        lastSlot = totalCount - 1;
        objectPool = new GameObject[100];
        for (int i = 0; i < 100; i++) {
            objectPool[i] = new GameObject(156);
        }
        selectedIndex = -1;
        active = true;
        lookupTable = new short[] {
            4, 5, 6, 8, 9, 1
        };
        counter2 = 0;
        columns = new short[] {
            -1, -1, -1, 162, 153, -1, -1, -1, 139, 5,
            -1, -1, 180, -1, -1, -1, 122, -1, -1, 111,
            180, -1, -1, 153, -1, -1, 122, 162, -1, 138,
            -1, -1, 55, -1, 153, 122, 50, -1, 188, 123,
            -1, 162, 132, -1, 122, -1, -1, -1, 112, 153,
            137, -1, 121, -1, 111, -1, 139, -1, 122, 8,
            122, 8, -1, 111, -1, -1, 111, 153, -1, -1,
            162, -1, -1, 5, 162, 138, 111, -1, 8, 162,
            130, 122, 139, 8, -1, -1, 102, 150, -1, 83,
            -1, 183, 36, -1, -1, -1, -1, -1, 162, -1,
            111, 122, 8, 162, 122, 61, -1, -1, 31, 5,
            5, -1, -1, 111, -1, -1, 5, -1, -1, -1,
            148, 123, -1, -1, 138, -1, -1, 122, -1, 153,
            50, 109, 123, 162, 138, -1, 153, 8, 176, 5,
            -1, -1, -1, -1, -1, -1, 122, -1, 123, -1,
            139, 181, 181, 181, 55, 153, -1, -1, 153, 122,
            -1, 122, -1, -1, -1, 162, -1, 152, -1, -1,
            123, -1, -1, -1, 128, 162, 153, 122, 2, -1,
            121, 121, 8, -1, -1, -1, 153, -1, 153, 162,
            -1, 181, 152, -1, -1, 5, -1, 153, -1, -1,
            152, -1
        };
    }

    /**
     * Only reads, and writes nothing. Bitmap.extractBits with mask 32767 and shift 0 turns id into
     * an index, which then picks an element of the GameObject array held in slot 1 of o.
     */
    public static GameObject setTypeValue(int id, GameObject o) {
        return ((GameObject[]) o.slots[1])[Bitmap.extractBits(id, 32767, 0)];
    }

    /**
     * The reads must follow the stream's order exactly: header, three objects, two booleans, then
     * two ints, and then the sprite records.
     */
    private static void loadObjectData(GameObject codec, GameObject bitmap) {
        Codec.readHeader(codec, bitmap);
        bitmap.slots[5] = ((GameObject) readValue((byte) 20, true, false, codec));
        bitmap.slots[6] = ((GameObject) readValue((byte) 20, true, false, codec));
        bitmap.slots[7] = ((GameObject) readValue((byte) 4, true, false, codec));
        bitmap.flags[1] = (short) (AppText.readBoolean(codec) ? 1 : 0);
        bitmap.flags[2] = (short) (AppText.readBoolean(codec) ? 1 : 0);
        bitmap.attributes[1] = thesimspool.readInt(codec);
        bitmap.attributes[0] = thesimspool.readInt(codec);
        // attributes[0] sets the array size, but attributes[1] sets how many sprites are read, so
        // the read count must not exceed the size or the store throws
        // ArrayIndexOutOfBoundsException.
        bitmap.slots[4] = new GameObject[bitmap.attributes[0]];
        for (int i = 0; i < bitmap.attributes[1]; i++) {
            GameObject sprite = ((GameObject) readValue((byte) 198, true, false, codec));
            ((GameObject[]) bitmap.slots[4])[i] = sprite;
        }
        Bitmap.initObject(bitmap);
    }

    /**
     * A null codec leaves settings null, so the channel's slot 0 ends up cleared and no player is
     * created.
     */
    public static void setPlayerTarget(Codec codec, Codec player) {
        player.source = codec;
        GameObject bitmap = player.channel;
        GameObject settings = codec != null ? codec.sound : null;
        // The whole swap runs under the lock returned by getCachedOverlay(), so a concurrent
        // caller cannot see a half-replaced setting.
        synchronized (getCachedOverlay()) {
            if (((GameObject) bitmap.slots[0]) != null) {
                if (AppText.isPlaying(bitmap) || AppText.isPaused(bitmap)) {
                    Codec.stop(bitmap);
                }
                // The channel is stopped first either way. It then keeps its current setting only
                // when the new one is the same object and that object already holds a Player in
                // slot 2.
                if (((GameObject) bitmap.slots[0]) == settings && ((Player) ((GameObject) bitmap.slots[0]).slots[2]) != null) {
                    return;
                }
                // An old setting whose state is 300 is left alone. Any other state is disposed
                // with stopPlayer, or with AppText.close when its counter is 154.
                if (AppText.getState(((GameObject) bitmap.slots[0])) != 300) {
                    if (((GameObject) bitmap.slots[0]).counter != 154) {
                        stopPlayer(((GameObject) bitmap.slots[0]));
                    } else {
                        AppText.close(((GameObject) bitmap.slots[0]));
                    }
                }
            }
            bitmap.slots[0] = settings;
            if (((GameObject) bitmap.slots[0]) != null) {
                if (((Player) settings.slots[2]) == null) {
                    Codec.createPlayer(((GameObject) bitmap.slots[0]));
                }
                // Looping is on whenever the channel's active field is non-zero.
                Codec.setLooping(bitmap.active != 0, bitmap);
                setTypeValue(bitmap.colour, bitmap);
            }
        }
    }

    /**
     * Steps a volume level in attributes[3] between 0 and 65536, bouncing off each end. The
     * enabled field holds the direction, where 0 means falling.
     */
    public static void fadeVolume(int i, GameObject j) {
        int k = i < 150 ? i : 150;
        // Shifting left 16 and right 10 multiplies by 64, so a step of 100 moves the level by
        // 6400, and anything over 150 is capped at 9600.
        int l = (k << 16) >> 10;
        if (j.enabled == 0) {
            l = -l;
        }
        int i1 = j.attributes[3] + l;
        // Each bound flips the direction. For example, a level of 60000 rising by 9600 gives
        // 69600, which is clamped to 65536 with enabled set to 0, so the next call falls.
        if (i1 > 65536) {
            i1 = 65536;
            j.enabled = 0;
        } else if (i1 < 0) {
            i1 = 0;
            j.enabled = 1;
        }
        j.attributes[3] = i1;
        Bitmap.applyVolume(j);
    }

    /**
     * Translates by the visual's position less its originX and flags[0] offsets, then paints. The
     * same translation is undone at the end whether or not anything was drawn.
     */
    public static void drawClipped(GameObject bitmap, GameObject visual) {
        short l = (short) (visual.enabled - visual.originX);
        short i1 = (short) (visual.colour - visual.flags[0]);
        moveBy(l, i1, bitmap);
        if (visual.mode != 0) {
            // The clip is read relative to the current translation, so the intersection below
            // works in the same space as the visual's rectangle.
            short j1 = (short) (Codec.getClipX(bitmap) - thesimspool.getTranslateX(bitmap));
            short k1 = (short) (Bitmap.getClipY(bitmap) - getHeight(bitmap));
            short l1 = Codec.getClipWidth(bitmap);
            short i2 = thesimspool.getClipHeight(bitmap);
            short j2 = visual.originX;
            short k2 = visual.flags[0];
            // Intersects clip and visual as edges. With a clip from 0 of width 100 and a visual
            // from 80 of width 50, the left edge is 80 and the right is min(100, 130) = 100,
            // giving width 20.
            int k3 = j1 + l1;
            int l3 = j2 + visual.originY;
            int i4 = k1 + i2;
            int j4 = k2 + visual.visible;
            if (j1 > j2) {
                j2 = j1;
            }
            if (k1 > k2) {
                k2 = k1;
            }
            if (k3 < l3) {
                l3 = k3;
            }
            if (i4 < j4) {
                j4 = i4;
            }
            short clipWidth = (short) (l3 - j2);
            short clipHeight = (short) (j4 - k2);
            // When there is no overlap, nothing is painted and the clip is not touched.
            if (clipWidth > 0 && clipHeight > 0) {
                Codec.setClipRect(j2, k2, clipWidth, clipHeight, bitmap);
                Codec.paintChild(bitmap, visual);
                // restore the previous clip
                Codec.setClipRect(j1, k1, l1, i2, bitmap);
            }
        } else {
            Codec.paintChild(bitmap, visual);
        }
        moveBy((short) -l, (short) -i1, bitmap);
    }

    /**
     * Sets the root object's clip to the part of this box that shows through its parent. It does
     * so only when every ancestor is visible and the topmost ancestor is the active screen.
     */
    public static void updateLayout(GameObject bitmap) {
        GameObject root = rootObject;
        short i = Bitmap.getBoxX(bitmap);
        short j = getVolume(bitmap);
        short k = Bitmap.getBoxWidth(bitmap);
        short l = Codec.getBoxHeight(bitmap);
        GameObject ancestor = Codec.getParent(bitmap);
        if (ancestor != null) {
            GameObject topmost = bitmap;
            short i1 = 0;
            short j1 = 0;
            // Builds the absolute offset by adding each ancestor's box position less its originX
            // and flags[0] scroll offsets.
            for (; ancestor != null; ancestor = Codec.getParent(ancestor)) {
                if (!thesimspool.isVisible(ancestor)) {
                    return;
                }
                i1 = (short) (i1 + Bitmap.getBoxX(ancestor) - ancestor.originX);
                j1 = (short) (j1 + getVolume(ancestor) - ancestor.flags[0]);
                topmost = ancestor;
            }
            if (AppText.getActiveScreen() != topmost) {
                return;
            }
            short k1 = (short) (i + i1);
            short l1 = (short) (j + j1);
            // Gives the parent's inner area in absolute terms: the accumulated offset plus the
            // parent's own originX and flags[0].
            short i2 = (short) (i1 + Codec.getParent(bitmap).originX);
            short j2 = (short) (j1 + Codec.getParent(bitmap).flags[0]);
            int k2 = i2 + Bitmap.getBoxWidth(Codec.getParent(bitmap));
            int l2 = k1 + k;
            int i3 = j2 + Codec.getBoxHeight(Codec.getParent(bitmap));
            int j3 = l1 + l;
            // Keeps the larger left and top edges and the smaller right and bottom edges, which is
            // the overlap of the box and its parent.
            if (i2 > k1) {
                k1 = i2;
            }
            if (j2 > l1) {
                l1 = j2;
            }
            if (k2 < l2) {
                l2 = k2;
            }
            if (i3 < j3) {
                j3 = i3;
            }
            thesimspool.setClip(k1, l1, (short) (l2 - k1), (short) (j3 - l1), root);
        } else {
            // A box with no parent is clipped only when it is itself the active screen, and then
            // to its own box unchanged.
            if (bitmap == AppText.getActiveScreen()) {
                thesimspool.setClip(i, j, k, l, root);
            }
        }
    }

    /**
     * Stores the x offset between the two positions in attributes[0] and the y offset in
     * attributes[2], and zeroes attributes[1].
     */
    public static void setOffsets(Bitmap bitmap, Bitmap visual, GameObject bitmap1) {
        bitmap1.attributes[0] = visual.posX - bitmap.posX;
        bitmap1.attributes[1] = 0;
        bitmap1.attributes[2] = visual.posY - bitmap.posY;
        bitmap1.attributes[1] = 0;
    }

    /**
     * Objects whose counter is 184 forward the change to the object in their slot 0. All others
     * act only when the flag differs from the stored flags[1].
     */
    public static void setEnabled(boolean flag, GameObject j) {
        if (j.counter != 184) {
            if ((flag ? 1 : 0) != j.flags[1]) {
                if (!flag) {
                    // On disable, a set flags[2] is cleared with event -125 and the focus is
                    // dropped, both before flags[1] changes.
                    if (j.flags[2] != 0) {
                        j.flags[2] = 0;
                        Codec.sendEvent(j, -125, 2, j);
                    }
                    Bitmap.setFocused(false, j);
                }
                j.flags[1] = (short) (flag ? 1 : 0);
                Codec.sendEvent(j, -126, flag ? 1 : 0, j);
                // A newly disabled object held in the active screen's slot 4 is swapped out
                // through swapChild.
                if (j.flags[1] == 0 && thesimspool.contains((GameObject) ((GameObject) AppText.getActiveScreen().slots[4]), j)) {
                    swapChild(j, AppText.getActiveScreen());
                }
            }
        } else {
            setEnabled(flag, (GameObject) j.slots[0]);
            thesimspool.setEnabled(flag, (GameObject) j.slots[0]);
        }
    }

    /**
     * Gives slots 20, 19 and 21 the same reset: clear slot 0, set attributes[0] to -1, reset, and
     * set state 0. The object is then rebuilt by whichever path its counter 29 test selects.
     */
    public static void resetSlots(GameObject i) {
        ((GameObject) i.slots[20]).slots[0] = null;
        ((GameObject) i.slots[20]).attributes[0] = -1;
        thesimspool.reset(((GameObject) i.slots[20]));
        AppText.setState(0, ((GameObject) i.slots[20]));
        ((GameObject) i.slots[19]).slots[0] = null;
        ((GameObject) i.slots[19]).attributes[0] = -1;
        thesimspool.reset(((GameObject) i.slots[19]));
        AppText.setState(0, ((GameObject) i.slots[19]));
        ((GameObject) i.slots[21]).slots[0] = null;
        ((GameObject) i.slots[21]).attributes[0] = -1;
        thesimspool.reset(((GameObject) i.slots[21]));
        AppText.setState(0, ((GameObject) i.slots[21]));
        if (i.counter != 29) {
            Codec.rebuild(i);
        } else {
            Codec.rebuildList(i);
        }
    }

    /**
     * States 0 and 1 count down a delay in attributes[4]. State 2 moves the object by
     * attributes[0] in x and attributes[1] in y once per period of attributes[2]. Any other state
     * does nothing.
     */
    public static void advanceTimer(int interval, GameObject timer) {
        switch (timer.attributes[3]) {
            case 0:
            case 1:
                if (timer.attributes[4] <= interval) {
                    // Entering state 2 breaks into the stepping code below, so the same interval
                    // is taken off again there. A delay of 30 with an interval of 50 therefore
                    // leaves -20, and one step follows.
                    timer.attributes[3] = 2;
                    break;
                } else {
                    timer.attributes[4] -= interval;
                    return;
                }
            case 2:
                break;
            default:
                return;
        }
        timer.attributes[4] -= interval;
        // Catches up on every missed period. Remaining 10, interval 35 and period 10 give -25,
        // then steps at -25, -15 and -5 before stopping at 5. The period must be positive or this
        // loop never ends.
        while (timer.attributes[4] <= 0) {
            int j = timer.attributes[0];
            int k = timer.attributes[1];
            int l = AppText.getPositionX(timer);
            thesimspool.setPositionX((short) (j + l), timer);
            l = fetchValue(timer);
            Codec.setPositionY((short) (k + l), timer);
            timer.attributes[4] += timer.attributes[2];
        }
    }

    /**
     * Stamps the entry for id with the current tick, recursing into the ids that fillSlots lists
     * for it. When testFlag holds and the stored tick differs, the children listed under the old
     * tick are cleared.
     */
    public static void updateFrame(int id, GameObject gameObject) {
        int index = Bitmap.extractBits(id, 32767, 0);
        int j = ((int[]) gameObject.slots[2])[index];
        short i = Bitmap.currentTick();
        boolean flag = false;
        if (testFlag(id, gameObject)) {
            // the stored tick lives in the upper 16 bits
            int stamp = maskBits(maskBits(0, i, 16711680, 16), 0, -16777216, 24);
            flag = stamp != (j & 0xFFFF0000);
        }
        // fillSlots writes child ids into this 21-entry buffer and returns how many it wrote, so
        // no id may list more than 21 children.
        int ai[] = new int[21];
        int count = fillSlots(id, ai, i, gameObject);
        for (int n = 0; n < count; n++) {
            int child = ai[n];
            updateFrame(child, gameObject);
        }
        if (flag) {
            count = fillSlots(id, ai, (short) Bitmap.extractBits(j, 16711680, 16), gameObject);
            for (int n = 0; n < count; n++) {
                int child = ai[n];
                AppText.clearFrame(child, gameObject);
            }
        }
        // The new word puts 1 under mask 65535, puts the tick under mask 16711680 at shift 16, and
        // zeroes the bits under mask -16777216.
        int frame = maskBits(Codec.setBits(j, 1, 65535, 0), i, 16711680, 16);
        frame = maskBits(frame, 0, -16777216, 24);
        ((int[]) gameObject.slots[2])[index] = frame;
    }

    /**
     * For any object whose counter is not 32, the offset is only stored in attributes[0].
     * Otherwise it is split into a row, stored in attributes[0], and a column, consumed by
     * skipping bytes.
     */
    public static void seekStream(int offset, GameObject bitmap) {
        if (bitmap.counter != 32) {
            bitmap.attributes[0] = offset;
            return;
        }
        int frameCount = AppText.getLength(bitmap);
        int framesPerRow = bitmap.attributes[3];
        int targetRow;
        int targetCol;
        // An offset past the end clamps to the last row. With a length of 25 and 10 per row, that
        // gives row 2 and column 25 - 20 = 5. An offset of 13 gives row 1, column 3.
        if (offset >= frameCount) {
            targetRow = (frameCount - 1) / framesPerRow;
            targetCol = frameCount - targetRow * framesPerRow;
        } else {
            targetRow = offset / framesPerRow;
            targetCol = offset % framesPerRow;
        }
        // Within the same row and at or past the current position in attributes[2], the stream
        // only skips the difference forward. Otherwise it is reopened at the start of the target
        // row.
        if (targetRow == bitmap.attributes[0] && targetCol >= bitmap.attributes[2]) {
            targetCol -= bitmap.attributes[2];
        } else {
            bitmap.attributes[0] = targetRow;
            AppText.reopenStream(bitmap);
            Bitmap.openSegment(bitmap.attributes[0], bitmap);
        }
        int skipped = 0;
        long lastSkip = -1;
        try {
            // skip may return fewer bytes than asked, so it is retried until the column is reached
            // or a call returns 0.
            while (skipped < targetCol && lastSkip != 0) {
                lastSkip = ((InputStream) bitmap.slots[2]).skip(targetCol - skipped);
                skipped = (int) (skipped + lastSkip);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        // The position in attributes[2] grows by the bytes actually skipped, even when an
        // exception stops the loop early.
        bitmap.attributes[2] += skipped;
    }

    /**
     * Prepares the object, releases the graphics held in slot 7 and refreshes slot 14 when
     * present. It then points slots 9 and 8 at children 0 and 1 of the object in slot 11's slot 0.
     */
    private static void rebindChildren(GameObject o) {
        thesimspool.prepare(o);
        if (((GameObject) o.slots[7]) != null) {
            releaseGraphics((GameObject) o.slots[7]);
        }
        if (((GameObject) o.slots[14]) != null) {
            thesimspool.refresh((GameObject) o.slots[14]);
        }
        o.slots[9] = (GameObject) Bitmap.getChild(0, ((GameObject) ((GameObject) o.slots[11]).slots[0]));
        o.slots[8] = (GameObject) Bitmap.getChild(1, ((GameObject) ((GameObject) o.slots[11]).slots[0]));
    }

    /**
     * Fills a rectangle with the given RGB color after moving it by the index and originX offsets.
     * The rectangle is first cut to the area at colour/originY with size mode by enabled, and that
     * area is marked dirty before drawing.
     */
    public static void fillRectColor(short x, short y, short w, short h, int clear, int i, int j, GameObject gameObject) {
        ((Graphics) gameObject.slots[7]).setColor(clear, i, j);
        short left = (short) (x + gameObject.index);
        short top = (short) (y + gameObject.originX);
        short i1 = left;
        short j1 = top;
        int k1 = gameObject.colour + gameObject.mode;
        int l1 = left + w;
        int i2 = gameObject.originY + gameObject.enabled;
        int j2 = top + h;
        // Like the other clip helpers, this keeps the larger left and top edges and the smaller
        // right and bottom edges. A rectangle at 5 of width 20 against an area from 10 of width
        // 100 becomes 10 to 25, width 15.
        if (gameObject.colour > left) {
            i1 = gameObject.colour;
        }
        if (gameObject.originY > top) {
            j1 = gameObject.originY;
        }
        if (k1 < l1) {
            l1 = k1;
        }
        if (i2 < j2) {
            j2 = i2;
        }
        short width = (short) (l1 - i1);
        short height = (short) (j2 - j1);
        AppText.markDirty(i1, j1, width, height, gameObject);
        ((Graphics) gameObject.slots[7]).fillRect(i1, j1, width, height);
    }
}
