/*
 * Static helpers that read and update GameObject instances by position, pulling typed values out
 * of their slots, ints and shorts arrays and passing them on to Engine, DataBuffer, Unit and
 * Simulation. Several helpers branch on obj.type and recurse into a slot until they reach the
 * object that holds the data, as in stopPlayer, flushLayer and getFirstByte. State is shared
 * through Simulation.getRoot() and Engine.globals, so helpers such as swapMode, allTilesFilled and
 * getSharedPanel act on objects that many callers see. The pose helpers set bounds before
 * resetting and updating motion, and that order matters because updateMotion reads the reset
 * value.
 */
import java.util.Vector;
import javax.microedition.lcdui.Graphics;
import javax.microedition.media.Player;
import javax.microedition.midlet.MIDlet;

/**
 * Main class
 */
public class thesimspool extends MIDlet implements Runnable {

    public boolean initialized;
    /**
     * The cast to int keeps only the low 32 bits of the millisecond clock, so the value can be
     * negative and wraps around.
     */
    public int startTime = (int) System.currentTimeMillis();
    /**
     * running and finished are volatile so that a write made on one thread, such as the Runnable
     * thread, is seen by the other threads.
     */
    public volatile boolean running;
    public Thread thread;
    public boolean paused;
    public boolean started;
    public int state;
    /**
     * Starts at -1, which is outside the 0-based range of a slot index.
     */
    public int lastSlot = -1;
    public volatile boolean finished;

    /**
     * Picks the bounds for slots 11 and 10 from slots 31/32 and 29/30, then zeroes ints[2] of slot
     * 20 and recomputes its motion. Here visible picks the lower index of each pair, while
     * applyArmPose picks the higher one.
     */
    public static void applyLegPose(boolean visible, GameObject obj) {
        GameObject arm = (GameObject) obj.slots[11];

        short[] bounds;
        if (visible) {
            bounds = (short[]) obj.slots[31];
        } else {
            bounds = (short[]) obj.slots[32];
        }

        DataBuffer.setBounds(bounds, arm);

        GameObject leg2 = (GameObject) obj.slots[10];
        if (visible) {
            bounds = (short[]) obj.slots[29];
        } else {
            bounds = (short[]) obj.slots[30];
        }
        DataBuffer.setBounds(bounds, leg2);

        ((GameObject) obj.slots[20]).ints[2] = 0;

        // ints[2] is cleared before updateMotion, so the motion is recomputed from zero and not
        // from a stale value. setRange(0, 0) then resets the range of the same object.
        Engine.updateMotion((GameObject) obj.slots[20]);
        DataBuffer.setRange(0, 0, (GameObject) obj.slots[20]);
    }

    /**
     * Mirrors applyLegPose for slots 9 and 8, using bounds from slots 28/27 and 26/25, then resets
     * and updates slot 19.
     */
    public static void applyArmPose(boolean visible, GameObject obj) {
        GameObject arm = (GameObject) obj.slots[9];

        short[] bounds;
        if (visible) {
            bounds = (short[]) obj.slots[28];
        } else {
            bounds = (short[]) obj.slots[27];
        }

        DataBuffer.setBounds(bounds, arm);

        GameObject leg2 = (GameObject) obj.slots[8];
        if (visible) {
            bounds = (short[]) obj.slots[26];
        } else {
            bounds = (short[]) obj.slots[25];
        }
        DataBuffer.setBounds(bounds, leg2);

        ((GameObject) obj.slots[19]).ints[2] = 0;

        Engine.updateMotion((GameObject) obj.slots[19]);
        DataBuffer.setRange(0, 0, (GameObject) obj.slots[19]);
    }

    public static short getLimit(GameObject obj) {
        return obj.clipY;
    }

    public static void drawColoredLine(short x1, short y1, short x2, short y2, short[] color, GameObject obj) {
        // The offsets are added in int arithmetic, so a short coordinate plus an offset cannot
        // wrap before drawing. Example: x1=32000 and offsetX=1000 give 33000.
        int xx1 = x1 + obj.offsetX;
        int yy1 = y1 + obj.offsetY;
        int xx2 = x2 + obj.offsetX;
        int yy2 = y2 + obj.offsetY;
        // The clip comes from the object's own clip fields and must be set before the draw, or the
        // line would be clipped to whatever clip the shared Graphics in slot 7 last had.
        Engine.setClip2(obj.clipX, obj.clipY, obj.clipWidth, obj.clipHeight, obj);
        ((Graphics) obj.slots[7]).setColor(color[0], color[1], color[2]);
        ((Graphics) obj.slots[7]).drawLine(xx1, yy1, xx2, yy2);
    }

    public static void loadLevel(DataBuffer buffer, GameObject obj) {
        obj.slots[3] = buffer;
        // The length comes from Unit.cStringLength over the buffer's bytes and is stored in
        // ints[0] before wrapText, which runs on the same object.
        int len = Unit.cStringLength(((DataBuffer) obj.slots[3]).bytes);
        obj.ints[0] = len;

        Engine.wrapText(obj);

        short newPosition = 0;
        if ((0 >= obj.shorts[1]) && (obj.shorts[1] > 0)) {
            newPosition = (short) (obj.shorts[1] - 1);
        }
        // shorts[0] is written before processState so that the call sees the new position.
        obj.shorts[0] = newPosition;

        DataBuffer.processState(obj);
    }

    /**
     * Sets root slots 9, 11, 12, 13 and 15 to 1, 3, 5, 4 and 2 when length is nonzero, or all of
     * them to 0 otherwise. It then swaps length into ints[0] and returns the old value. Example:
     * ints[0]=2 and swapMode(0) clear those root slots, leave ints[0]=0 and return 2.
     */
    public static int swapMode(int length, GameObject obj) {
        GameObject p = Simulation.getRoot();

        if (length != 0) {
            setSlot(9, 1, p);
            setSlot(11, 3, p);
            setSlot(12, 5, p);
            setSlot(13, 4, p);
            setSlot(15, 2, p);
        } else {
            setSlot(9, 0, p);
            setSlot(11, 0, p);
            setSlot(12, 0, p);
            setSlot(13, 0, p);
            setSlot(15, 0, p);
        }

        int n = obj.ints[0];
        obj.ints[0] = length;

        return n;
    }

    public static int getScore(GameObject obj) {
        return Engine.readInt(obj);
    }

    public static void updateObjects(GameObject obj) {
        GameObject obj2 = null;
        // The Vector size is read again on every pass, and null elements are skipped. Type-105
        // objects are hidden, while type-167 objects are walked recursively through their own slot
        // 0 Vector.
        for (int i = 0; i < ((Vector) obj.slots[0]).size(); i++) {
            obj2 = (GameObject) ((Vector) obj.slots[0]).elementAt(i);
            if (obj2 != null) {
                if (Unit.rangeContains(obj2.type, (short) 105)) {
                    obj2.visible = 0;
                } else if (Unit.rangeContains(obj2.type, (short) 167)) {
                    updateObjects(obj2);
                }
            }
        }
    }

    public static void finishStep(int mode, GameObject obj) {

        Unit.setMode(mode, obj);

        // Mode 1 sets a fixed count of 65536. Any other mode negates the current count, so 300
        // becomes -300 and -300 becomes 300. The motion update and root refresh follow in both
        // cases.
        if (mode == 1) {
            DataBuffer.setCount(65536, (GameObject) obj.slots[3]);
        } else {
            DataBuffer.setCount(-Engine.getCount((GameObject) obj.slots[3]), (GameObject) obj.slots[3]);
        }

        Engine.updateMotion((GameObject) obj.slots[3]);

        refreshFromRoot(obj);
    }

    public static void readColor(GameObject obj, short[] color) {
        // Each byte is masked with 255, so a signed byte such as -1 is stored as 255. The
        // components are read in the order of color[0..2].
        color[0] = (short) (Unit.nextByte(obj) & 255);
        color[1] = (short) (Unit.nextByte(obj) & 255);
        color[2] = (short) (Unit.nextByte(obj) & 255);
    }

    public static int findNearestIndex(int x, int y, GameObject obj) {
        int dist = Integer.MAX_VALUE;
        int minIndex = 7;

        // Only the first six Units in slot 2 are checked. The strict < keeps the earliest index on
        // a tie, and 7 is returned only when every distance equals Integer.MAX_VALUE.
        for (int i = 0; i < 6; i ++) {
            int d = Unit.distance(x, y, ((Unit[]) obj.slots[2])[i]);
            if (d < dist) {
                dist = d;
                minIndex = i;
            }
        }

        return minIndex;
    }

    /**
     * Overwrites ints[0..2] of the slot 3 object with scoreA, 0 and scoreB before computeLength
     * reads them, so whatever that object held there before is lost.
     */
    public static int computeDistance(int scoreA, int scoreB, GameObject obj) {
        ((GameObject) obj.slots[3]).ints[0] = scoreA;
        ((GameObject) obj.slots[3]).ints[1] = 0;
        ((GameObject) obj.slots[3]).ints[2] = scoreB;
        return Simulation.computeLength((GameObject) obj.slots[3]);
    }

    // Stores a row of values; unless two shorts per value are used, values are packed as bytes.
    public static void packRow(int count, short cnt, int[] buffer, short[] word) {
        // word works as a header plus data: word[0] is the data offset past the 7-entry header,
        // word[1] the values per row, word[2] the storage width and word[3] the negated shift.
        // Each value is shifted right by -word[3] before it is stored.
        word[7 + count] = cnt;
        for (int i = 0; i < word[1]; i++) {
            buffer[i] = buffer[i] >> (-word[3]);
        }
        int idx0 = 7 + word[0];
        short idx2 = word[2];
        // When the width is 2, idx1 becomes an absolute index into word. Otherwise it stays a byte
        // index relative to idx0. Example: width 1, three values per row and count=2 give byte
        // indices 6, 7 and 8.
        int idx1 = count * (idx2 * word[1]);
        if (idx2 > 1) {
            idx1 = idx0 + (idx1 >> 1);
        }

        for (int i = 0; i < word[1]; i++) {
            int value = buffer[i];

            if (idx2 == 2) {
                word[idx1] = (short) value;
            } else {
                int pos = idx0 + (idx1 >> 1);
                // An even byte index writes the high byte and keeps the low byte. An odd index
                // writes the low byte and keeps the high byte. So indices 6, 7 and 8 go to the
                // high and low bytes of idx0+3 and then the high byte of idx0+4.
                word[pos] = (short) ((word[pos] & 255 << ((idx1 & 1) << 3)) | ((value & 255) << ((~idx1 & 1) << 3)));
            }

            idx1++;
        }
    }

    public static void stopPlayer(GameObject obj) {

        // Type 167 is only marked visible, and type 88 forwards to its slot 0 object. Every other
        // type stops the Player held in slot 2 of its slot 0 object.
        switch (obj.type) {
            case 167: {
                     obj.visible = 1;
                     return; 
                    }

            case 88: {
                    stopPlayer((GameObject) obj.slots[0]);
                    return;
                }

            default: {
                        // lockGlobal is paired with releaseThread on both the early return and the
                        // normal path. Any Throwable from stop() is swallowed and still falls
                        // through to the release.
                        Unit.lockGlobal();
                        try {
                            if (!Engine.isPlaying(obj)) {
                                Simulation.releaseThread();
                                return;
                            }

                            Player p = (Player) ((GameObject) obj.slots[0]).slots[2];
                            p.stop();

                            // clipHeight=1 is set only after stop() has returned normally.
                            obj.clipHeight = 1;
                        } catch (Throwable th) {
                        }
                        Simulation.releaseThread();
                        return;
                    }
        }
    }

    public static int evaluateChoice(GameObject obj) {
        boolean hasEnemy = false;
        boolean hasAlly = false;

        // The scan is skipped completely when flag 0 is set. Otherwise it covers ints[6] flags and
        // groups each set index by Unit.sectorOf.
        if (!((boolean[]) obj.slots[0])[0]) {
            for (int i = 0; i < obj.ints[6]; i++) {
                if (((boolean[]) obj.slots[0])[i]) {
                    int sectorKind = Unit.sectorOf(i);
                    if (sectorKind == 1) {
                        hasEnemy = true;
                    }
                    if (sectorKind == 0) {
                        hasAlly = true;
                    }
                }
            }
        }

        // A choice is made only when clipX is nonzero and exactly one sector kind was seen: 0 when
        // only kind-0 sectors are set, 1 when only kind-1 sectors are set. The object is then
        // marked visible. Any mix, no hits or clipX=0 return -1.
        if (obj.clipX != 0 && (hasAlly != hasEnemy)) {
            obj.visible = 1;

            if (hasAlly) {
                return 0;
            } else {
                return 1;
            }
        }
        return -1;
    }

    public static boolean allTilesFilled(GameObject obj) {
        if (obj.slots[2] == null || !DataBuffer.isLinked((GameObject) obj.slots[2])) {
            return false;
        }
        GameObject root = Simulation.getRoot();
        GameObject obj2 = (GameObject) root.slots[9];
        GameObject[] trab = (GameObject[]) obj2.slots[13];

        boolean tilesComplete = true;
        for (int i = 0; i < 6; i++) {
            // null entries in the six-entry array count as filled. Any non-null entry that is not
            // linked makes the result false.
            if ((trab[i] != null) && !DataBuffer.isLinked(trab[i])) {
                tilesComplete = false;
                break;
            }
        }

        if (tilesComplete) {
            return true;
        }
        
        return false;
    }

    public static void updateAudio(boolean mode, boolean active, boolean disabled, GameObject obj) {
        // Nothing is sent while shorts[1] is 0. Command -127 goes out only when mode differs from
        // the copy cached in shorts[3], so repeated calls with the same mode send it once. Command
        // -124 is sent on every call while mode and active are both true.
        if (obj.shorts[1] != 0) {
            short current = (short) (mode ? 1 : 0);
            if (current != obj.shorts[3]) {
                obj.shorts[3] = current;
                handleCommand(obj, -127, mode ? 1 : 0, obj);
            }

            if (mode) {
                if (active) {
                    handleCommand(obj, -124, disabled ? 1 : 0, obj);
                }
            }
        }
    }

    public static void drawBlock(GameObject data, GameObject obj) {
        // Type 95 objects are left untouched. Other types get the first two ints of data's slot 0
        // array written into two cells.
        if (obj.type != 95) {
            Unit.setCell(1, 0, ((int[]) data.slots[0])[0], obj);
            Unit.setCell(2, 1, ((int[]) data.slots[0])[1], obj);
        }
    }

    public static void resetSlot(int idx, GameObject obj) {
        GameObject target = ((GameObject[]) obj.slots[2])[idx];
        // A negative count resets depth and range to 0. Otherwise the per-index value from the
        // slot 3 int array is used for both, and the slot bookkeeping is reset afterwards in
        // either case.
        boolean inactive = Engine.getCount(target) < 0;

        if (inactive) {
            DataBuffer.setDepthRecursive(0, target);
            DataBuffer.setRange(0, 0, target);
        } else {
            DataBuffer.setDepthRecursive(((int[]) obj.slots[3])[idx], target);
            DataBuffer.setRange(((int[]) obj.slots[3])[idx], 0, target);
        }
        DataBuffer.resetSlots(idx, obj);
    }

    public static void writeInt(int value, GameObject obj) {
        if (obj.type != 142) {
            // The value is written big-endian through the 4-byte scratch buffer in slot 1.
            // Example: 65538 is written as 0, 1, 0, 2.
            byte[] buffer = (byte[]) obj.slots[1];
            buffer[0] = (byte) ((value >> 24) & 255);
            buffer[1] = (byte) ((value >> 16) & 255);
            buffer[2] = (byte) ((value >> 8) & 255);
            buffer[3] = (byte) ((value) & 255);
            Simulation.writeBytes(buffer, 4, obj);
            return;
        }
        // Type 142 writes two shorts instead, high half first: 65538 gives 1 then 2, and -1 gives
        // -1 then -1.
        writeShortTo((short) ((value & 4294901760L) >> 16), obj);
        writeShortTo((short) (value & 65535), obj);
    }

    // Returns the character class flags of a byte.
    public static int classifyChar(byte c) {
        // The single-byte checks compare the signed byte c, which is why 173 appears as (byte)
        // -83. The range checks use the unsigned nc. Example: 'a' (97) gives 644, the digit '5'
        // gives 1156, and byte -20 (nc 236) gives 644.
        int nc = c & 255;
        int rc = 0;

        if (c == 0) rc = 14;
        else if (c == 32 || c == 29 || c == (byte) -83 || c == 9) {
            rc = 14;
        } else if (c == 13 || c == 10 || c == 13) {
            rc = 30;
        } else if (c == 31) {
            rc = 32;
        } else if (c == 13) {
            rc = 30;
        } else if (nc <= 47) {
            rc = 2180;
        } else if (nc <= 57) {
            rc = 1156;
        } else if (nc <= 64) {
            rc = 2180;
        } else if (nc <= 90) {
            rc = 644;
        } else if (nc <= 96) {
            rc = 2180;
        } else if (nc <= 122) {
            rc = 644;
        } else if (nc <= 191) {
            rc = 2180;
        } else if (nc <= 255) {
            rc = 644;
        } else {
            rc = 2180;
        }
        return rc;
    }

    public static void clampSelection(GameObject obj) {
        // Only negative values are raised to 0. The child at that index is moved under the root
        // before it is activated.
        if (obj.ints[7] < 0) {
            obj.ints[7] = 0;
        }
        DataBuffer.moveNode(Engine.getChild(obj.ints[7], (GameObject) obj.slots[18]), Simulation.getRoot());

        setActiveAt(obj.ints[7], true, (GameObject) obj.slots[18]);
    }

    public static int getKindIndex(GameObject obj) {
        // The listed types keep their kind index in ints[1], and every other type keeps it in
        // ints[0].
        switch (obj.type) {
            case 160:
            case 95:
            case 209:
                return obj.ints[0];

            case 100:
            case 175:
            case 46:
            case 165:
            case 147:
            case 134:
            case 72:
            case 122:
            case 123:
            case 92:
                return obj.ints[1];

            default:
                return obj.ints[0];
        }
    }

    public static byte getCharAt(GameObject obj) {
        if (obj.shorts[3] != 0) {
            // While shorts[3] is set, the result is a digit built from ints[4], so ints[4]=9 gives
            // '2'.
            return (byte) (('0' + (obj.ints[4] - 7)));
        } else {
            byte c = ((DataBuffer) obj.slots[5]).bytes[obj.ints[0]];
            // When shorts[1] is set, lowercase bytes are shifted up by the 'a' to 'A' distance, so
            // 'c' gives 'C'.
            if (obj.shorts[1] != 0) {
                int delta = c - 97;
                if (delta >= 0 && delta < 26) {
                    return (byte) ('A' + delta);
                }
            }
            return c;
        }
    }

    public static void spawnParticle(GameObject src, GameObject obj) {
        GameObject child = new GameObject(newRootObject(), 7);

        DataBuffer.initDefaults(src);
        // Each random short is multiplied by 6. The largest result, 32767*6=196602, fits in an
        // int.
        child.ints[0] = DataBuffer.randomShort((short) 0, Short.MAX_VALUE) * 6;
        child.ints[1] = DataBuffer.randomShort((short) 0, Short.MAX_VALUE) * 6;
        child.ints[2] = DataBuffer.randomShort((short) 0, Short.MAX_VALUE) * 6;
        DataBuffer.setupRange(child, 16, src);
    }

    public static void setBounds(int x, int y, int z, int objType, int monsterType, GameObject obj) {
        // x, y and z go to ints 0, 1 and 11, and the two type values go to ints 9 and 10.
        obj.ints[1] = y;
        obj.ints[0] = x;
        obj.ints[11] = z;
        obj.ints[9] = objType;
        obj.ints[10] = monsterType;
    }

    public static void flushLayer(GameObject obj) {
        // A type-200 object wraps another object in slot 0. That inner object is cleared and then
        // flushed recursively, so it also gets the layout, reset and flag=0 path.
        if (obj.type != 200) {
            Engine.layoutBoard(obj);
            Unit.resetAll(obj);
            obj.flag = 0;
        } else {
            clearItem((GameObject) obj.slots[0]);
            Engine.clearBoard((GameObject) obj.slots[0]);
            flushLayer((GameObject) obj.slots[0]);
        }
    }

    public static short scaleOffset(int v, GameObject obj) {
        // The value is the product shifted right by 16 twice, which is a 32-bit shift, plus 20.
        // Example: ints[0]=131072 and v=196608 give 6+20=26.
        return (short) ((short) ((int) ((long) obj.ints[0] * v >> 16) >> 16) + 20);
    }

    public static void setCursor(GameObject obj, int size, int disabled) {
        // Layout runs first, then the entry at index size is deactivated, and then both slot 5 and
        // slot 6 get the same opacity.
        Unit.layoutCanvas(obj);
        setActiveAt(size, false, obj);

        setOpacity((byte) disabled, (GameObject) obj.slots[5]);
        setOpacity((byte) disabled, (GameObject) obj.slots[6]);
    }

    public static void ensureSurface(GameObject obj) {
        // The surface is created only once and cached in slot 1, and later calls reuse it.
        if (obj.slots[1] == null) {
            GameObject surface = Simulation.createObject(196614, (GameObject) ((GameObject) Simulation.getRoot().slots[9]).slots[6]);

            obj.slots[1] = surface;
        }
    }

    public static void setPosition(int a, int b, GameObject obj) {
        // Both branches store a in ints[0] and b in ints[1].
        if (obj.type != 10) {
            obj.ints[1] = b;
            obj.ints[0] = a;
        } else {
            obj.ints[1] = b;
            obj.ints[0] = a;
        }
    }

    public static void linkParent(GameObject f, int fIdx, GameObject obj) {
        switch (obj.type) {
            case 121: {
                    obj.slots[0] = f;
                    obj.ints[0] = fIdx;
                    break;
                }

            default: {
                    obj.slots[0] = f;
                    obj.ints[0] = fIdx;
                    break;
                }
        }
    }

    public static void resetObject(GameObject obj) {
        DataBuffer.refreshPosition(obj);
        // The state dispatched is ints[0] of the second root, and it is sent after the position
        // refresh and before slot 5 is refreshed.
        Simulation.dispatchState(Simulation.getSecondRoot(obj).ints[0], obj);
        refreshFromRoot((GameObject) obj.slots[5]);
        if (obj.slots[19] != null) {
            Engine.setActive(false, (GameObject) obj.slots[19]);
        }
    }

    public static byte getFirstByte(GameObject obj) {
        // Type 15 returns the byte at index 1 of its array. Type 164 follows slot 2, and every
        // other type follows slot 1 until a type-15 object is reached.
        switch (obj.type) {
            case 15:
                return ((byte[]) obj.slots[0])[1];

            case 164:
                return getFirstByte((GameObject) obj.slots[2]);

            default:
                return getFirstByte((GameObject) obj.slots[1]);
        }
    }

    public static int indexOfType(GameObject obj, int type) {
        int numChild = obj.ints[1];

        for (int i = 0; i < numChild; i++) {
            GameObject child = Engine.getChild(i, obj);
            // Only the low byte of shorts[4] is compared, after the cast to byte. The result is -1
            // when no child matches.
            if ((byte) child.shorts[4] == type) {
                return i;
            }
        }

        return -1;
    }

    public static GameObject pickTarget(GameObject obj) {
        GameObject[] kids = (GameObject[]) obj.slots[4];

        // Returns the first enabled child whose target is chained to slot 7. If none matches,
        // kids[0] is returned whether or not it is enabled.
        for (int i = 0; i < obj.ints[1]; i++) {
            if (Engine.isEnabledNode(kids[i])) {
                if (Unit.isChainedTo(Simulation.getTarget(kids[i]), (GameObject) obj.slots[7])) {
                    return kids[i];
                }
            }
        }

        return kids[0];
    }

    public static void bindPalette(int data, GameObject obj) {
        // Both items are taken from the slot 2 list: the first at index data and the second at the
        // fixed index 5.
        DataBuffer shard = (DataBuffer) Simulation.nextItem(data, (GameObject) obj.slots[2]);
        GameObject aura = (GameObject) Simulation.nextItem(5, (GameObject) obj.slots[2]);

        Unit.sendMessage(shard, aura);
    }

    public static boolean hasContent(GameObject obj) {
        switch (obj.type) {
            case 152: {
                    if (obj.slots[1] != null) {
                        return true;
                    }
                    break;
                }

            default: {
                        // Only the low byte of flag is tested, and values 6 and 0 mean no content.
                        // Type 152 instead depends only on slot 1 being non-null.
                        if ((byte) obj.flag == 6 || (byte) obj.flag == 0) {
                            break;
                        }

                        return true;
                    }
        }
        return false;
    }

    public static boolean isRightOfPivot(GameObject obj) {
        // Compares the clipY values of ancestor 0 and of the slot 5 object.
        if (getLimit(getAncestor(0, (GameObject) obj.slots[5])) > getLimit((GameObject) obj.slots[5])) {
            return true;
        }
        return false;
    }

    public static int sumOffsets(int value, GameObject obj) {
        return ((int[]) obj.slots[3])[value] + ((int[]) obj.slots[2])[value];
    }

    public static short[] currentFrame(GameObject obj) {
        // A nonzero flag reads from the frame table in slot 7 and zero reads from slot 8, both
        // indexed by ints[0].
        if (obj.flag != 0) {
            return ((short[][]) obj.slots[7])[obj.ints[0]];
        } else {
            return ((short[][]) obj.slots[8])[obj.ints[0]];
        }
    }

    public static void resetState(GameObject obj) {
        // The slots are cleared and the object hidden before the view refresh and releaseSlots
        // run.
        obj.slots[20] = null;
        obj.slots[19] = null;
        obj.visible = 0;
        if (obj.slots[5] != null) {
            Unit.refreshView((GameObject) obj.slots[5]);
        }
        Engine.releaseSlots(obj);
    }

    public static void initRoot(GameObject obj) {
        obj.ints[0] = 68;
        // Parent and child are linked both ways: the child goes into slot 0, and the child's slot
        // 4 points back to obj.
        GameObject child = new GameObject(104);
        obj.slots[0] = child;
        ((GameObject) obj.slots[0]).slots[4] = obj;
    }

    public static void checkRefresh(GameObject obj) {
        switch (obj.type) {
            case 164: {
                    // Only type 164 is handled. The text is rewrapped only when clipWidth is
                    // nonzero and shorts[2] differs from clipY.
                    if (obj.clipWidth == 0 || obj.shorts[2] == getLimit(obj)) {
                        return;
                    }
                    Engine.wrapText(obj);
                    return;
                }

        }
    }

    public static boolean isPaused() {
        return isEnabled(Unit.currentUnit());
    }

    public static int getModeValue(GameObject obj) {
        // Types 28 and 157 keep the mode in ints[0], and all other types keep it in ints[9].
        switch (obj.type) {
            case 28:
                return obj.ints[0];

            case 157:
                return obj.ints[0];

            default:
                return obj.ints[9];
        }
    }

    // Clamps the line to 0..124 and refreshes the view when it changes.
    public static void setCursorLine(short line, GameObject obj) {
        if (line < 0) {
            line = 0;
        } else if (line > 124) {
            line = 124;
        }
        // Example: 200 is clamped to 124. If the line was already 124, neither refreshScroll nor
        // processState runs.
        if (obj.shorts[1] != line) {
            obj.shorts[1] = line;
            if (getModeValue((GameObject) obj.slots[12]) == 3) {
                Engine.refreshScroll(obj);
            }
            DataBuffer.processState(obj);
        }
    }

    // Lazily creates the shared object kept in the global slot 3.
    public static GameObject getSharedPanel() {
        if (Engine.globals.slots[3] == null) {
            GameObject globals = Engine.globals;
            GameObject panel = new GameObject(118);
            globals.slots[3] = panel;
        }
        return (GameObject) Engine.globals.slots[3];
    }

    public static boolean isWaiting(GameObject obj) {
        // True while the slot 19 object is unfinished and its ints[2] is below 600.
        if (!Engine.isFinished((GameObject) obj.slots[19]) && ((GameObject) obj.slots[19]).ints[2] < 600) {
            return true;
        }
        return false;
    }
}
