/*
 * Decodes a compact object stream into game objects and drives a state switch between indexed
 * entries. It also holds two geometry and lookup helpers. readValue reads a short header. It
 * either builds a new value, keeping it in the reader's cache at the next free slot, or returns
 * null, or resolves a back reference through chunk tables and then that cache. Typed objects are
 * built empty and handed to readBody, which picks the fields to read by the object's counter and
 * calls readValue again for nested values. processQueue runs the exit work for the current entry,
 * selects a requested one, dispatches to it and repeats until no request is left.
 */
import java.util.Vector;

public final class Dispatcher {
    public static int frameCount = 0;
    public static boolean active = true;
    public static GameObject currentObject;
    public Dispatcher buffer;
    public int depth;
    public short[] data;
    public static int mode;
    public static int[] table;
    public static short[] lookupTable;
    public static Object sharedObject;
    public static int itemCount;
    public short value;
    public static GameObject selectedObject;
    public static int[] indices;
    public static GameObject pendingObject;
    public byte type;
    public static int total;
    public static int level;

    // Reads the body of a serialized object from the stream, chosen by the
    // object's type id.
    private static void readBody(GameObject obj, GameObject target) {
        switch (target.counter) {
            case 56:
                Codec.readHeader(obj, target);
                short frameFlags = getWidth(obj);
                // palette holds three expanded components and is handed with the target's slot 2
                // array to applyColor.
                short[] targetFlags = (short[]) target.slots[2];
                short[] palette = new short[3];
                // Expand an RGB565 colour into 8-bit components
                palette[0] = (short) (((frameFlags & 0xF800) >> 8) | 0x7);
                palette[1] = (short) (((frameFlags & 0x07E0) >> 3) | 0x3);
                palette[2] = (short) (((frameFlags & 0x001F) << 3) | 0x7);
                thesimspool.applyColor(palette, targetFlags);
                return;
            case 150:
                copyStyle(obj, target);
                return;
            case 61:
                loadObjectData(obj, target);
                return;
            case 105:
                loadObjectData(obj, target);
                // A negative count skips applyIndex, but both boolean flags are still read first
                // so the stream stays in step.
                int count = thesimspool.readInt(obj);
                target.flags[4] = (short) (AppText.readBoolean(obj) ? 1 : 0);
                target.flags[3] = (short) (AppText.readBoolean(obj) ? 1 : 0);
                if (count >= 0) {
                    Codec.applyIndex(count, false, target);
                }
                return;
            case 109:
                thesimspool.readCommon(obj, target);
                return;
            case 182:
                Codec.readFields(obj, target);

                // useType is true, so the type byte comes from the stream and the -58 passed here
                // is not used. The same holds for slot 7 and the other useType calls.
                target.slots[4] = (GameObject) readValue((byte) -58, true, false, obj);

                target.slots[7] = (GameObject) readValue((byte) 13, true, false, obj);
                // The text in the nested frame's slot 3 is copied into this target's slot 6 before
                // the frame is linked.
                Codec.copyData((AppText) ((GameObject) target.slots[7]).slots[3],
                        (AppText) target.slots[6]);
                thesimspool.linkFrame(target, (GameObject) target.slots[7]);

                short pos = getWidth(obj);
                target.flags[5] = pos;

                target.flags[1] = (short) (AppText.readBoolean(obj) ? 1 : 0);
                target.flags[2] = (short) (AppText.readBoolean(obj) ? 1 : 0);
                target.flags[3] = (short) (AppText.readBoolean(obj) ? 1 : 0);

                // attachFrame runs only after the position and all three flags are stored, so the
                // attached frame sees a fully read target.
                thesimspool.attachFrame((GameObject) target.slots[4], target);
                return;

            case 131:
                thesimspool.readCommon(obj, target);
                // With useType false, type 11 is forced: a short array whose length comes from the
                // stream.
                short[] compressed = (short[]) readValue((byte) 11, false, false, obj);
                target.slots[2] = compressed;
                return;

            case 139:
                Codec.readHeader(obj, target);
                return;

            case 201:
                int wordCount = thesimspool.readInt(obj);
                // The upper bound keeps 4 * wordCount within int range, so the byte array size and
                // the read length below cannot overflow.
                if (wordCount < 0 || wordCount > Integer.MAX_VALUE / 4) {
                    throw new RuntimeException("invalid word count: " + wordCount);
                }
                target.attributes[1] = wordCount;
                byte[] bytes = new byte[4 * target.attributes[1]];
                // The raw bytes are read from the object's slot 1 rather than through the other
                // helpers that take obj itself.
                Codec.readFully(bytes, 0, target.attributes[1] * 4, (GameObject) obj.slots[1]);

                int length = target.attributes[1];
                int[] words = new int[length];
                int end = length << 2;
                int wordIndex = 0;
                int offset = 0;

                // Pack every four bytes into one big-endian int
                while (offset < end) {
                    words[wordIndex++] = (bytes[offset++] << 24) | ((bytes[offset++] & 255) << 16)
                            | ((bytes[offset++] & 255) << 8) | (bytes[offset++] & 255);
                }

                target.slots[0] = words;
                return;

            case 87:
                // Slot 2 is cleared before copyStyle runs. Slot 3 is then filled with a node whose
                // type byte is read from the stream.
                target.slots[2] = null;
                copyStyle(obj, target);
                target.slots[3] = (Dispatcher) readValue((byte) -57, true, false, obj);
                int statfrac1 = thesimspool.readInt(obj);
                target.attributes[0] = statfrac1;
                AppText.applyValue(target.attributes[0], target);
                return;

            case 78:
                Codec.readFields(obj, target);
                target.slots[4] = (GameObject) readValue((byte) -58, true, false, obj);
                target.flags[1] = (short) (AppText.readBoolean(obj) ? 1 : 0);
                target.flags[3] = (short) (AppText.readBoolean(obj) ? 1 : 0);
                target.flags[2] = (short) (AppText.readBoolean(obj) ? 1 : 0);
                target.flags[5] = Bitmap.readByte(obj);
                target.flags[4] = Bitmap.readByte(obj);
                return;
            case 163:
                byte[] name;
                // The name is an int length prefix followed by that many bytes.
                name = Bitmap.readBytes(thesimspool.readInt(obj), obj);
                target.slots[0] = name;
                return;
            case 82:
                Codec.readHeader(obj, target);
                target.slots[3] = null;
                target.slots[3] = (AppText) readValue((byte) 12, false, false, obj);
                target.slots[2] = (Codec) readValue((byte) 24, false, false, obj);
                target.index = Bitmap.readByte(obj);
                // This width value is read but not kept.
                getWidth(obj);
                target.mode = (short) (AppText.readBoolean(obj) ? 1 : 0);
                thesimspool.finishLoad(target);
                // Defaults are applied only when the boolean just read was false.
                if (target.mode == 0) {
                    Codec.setDefaults(true, target);
                }
                return;

            case 110:
                target.attributes[2] = thesimspool.readInt(obj);
                target.visible = (short) (AppText.readBoolean(obj) ? 1 : 0);
                target.attributes[1] = thesimspool.readInt(obj);

                Vector elements = (Vector) target.slots[0];
                count = thesimspool.readInt(obj);
                // Existing elements are dropped, so the vector ends up holding exactly count
                // freshly read values. Each one takes its type byte from the stream, because the
                // 255 passed in is not used when useType is true.
                elements.removeAllElements();
                elements.ensureCapacity(count);
                for (int ii = 0; ii < count; ii++) {
                    elements.addElement((GameObject) readValue((byte) 255, true, false, obj));
                }

                target.active = 0;
                return;
            default:
                // Any counter without its own case falls back to reading only the common fields.
                Codec.readFields(obj, target);
        }
    }

    /**
     * Children are rebound first, so the lookup in slot 2 sees the updated tree before its result
     * is cached in slot 18.
     */
    private static void prepare(GameObject obj) {
        rebindChildren(obj);
        GameObject newViewport = (GameObject) Bitmap.findChild(-1, (GameObject) obj.slots[2]);
        obj.slots[18] = newViewport;
    }

    /**
     * Builds one segment record in owner.slots[2][index] from the endpoints (seg1, seg2) and
     * (seg3, seg4). rand is used as a running id, so the five helper points get ids rand to
     * rand+4.
     */
    public static void buildSegment(int rand, int index, int seg1, int seg2, int seg3,
            int seg4, int angle2, int angle3, int angle4, GameObject owner) {
        Bitmap[] segments = (Bitmap[]) owner.slots[2];
        // The start direction is the negated cosine and sine of angle2, while the end direction
        // uses angle3 without negation.
        Bitmap startPoint = new Bitmap(rand++, seg1, seg2, -AppText.cosine(16, angle2),
                -AppText.sine(16, angle2), 0);
        Bitmap endPoint = new Bitmap(rand++, seg3, seg4, AppText.cosine(16, angle3),
                AppText.sine(16, angle3), 0);
        // Subtraction binds tighter than >>, so this is (seg3 - seg1) >> 1, half the x delta
        // rounded toward negative infinity.
        final int halfDx = seg3 - seg1 >> 1;
        int halfDy = seg4 - seg2 >> 1;
        int midX = seg1 + halfDx;
        int midY = seg2 + halfDy;

        // (-halfDy, halfDx) is the half-delta turned a quarter turn, which gives a direction
        // perpendicular to the segment.
        final int normalX = -halfDy;
        final int normalY = halfDx;
        // The squares are shifted down by 16 in long arithmetic, treating the coordinates as 16.16
        // fixed point without overflowing int during the multiply.
        final int sqr1 = (int) (((long) normalX * normalX) >> 16);
        final int sqr2 = (int) (((long) normalY * normalY) >> 16);
        final int dist = integerSqrt(16, (int) (sqr1 + sqr2));
        // Normalise the perpendicular vector in 16.16 fixed point
        final int invLength = (int) (4611686018427387904L / (long) dist >> 30);
        final int unitX = (int) (((long) invLength * normalX) >> 16);
        final int unitY = (int) (((long) invLength * normalY) >> 16);

        Bitmap normalPoint = new Bitmap(rand++, seg1, seg2, normalX, normalY, 0);

        // The base point sits at the midpoint, moved angle4 units along the unit normal.
        int baseX = midX + ((int) (((long) unitX * angle4) >> 16));
        int baseY = midY + ((int) (((long) unitY * angle4) >> 16));
        Bitmap basePoint = new Bitmap(rand++, baseX, baseY, normalX, normalY, 0);

        // The tip is 7658 units further along the normal, and its direction is reversed.
        int tipDx = (int) (((long) unitX * 7658) >> 16);
        int tipDy = (int) (((long) unitY * 7658) >> 16);
        Bitmap tipPoint = new Bitmap(rand++, baseX + tipDx,
                baseY + tipDy, -normalX, -normalY, 0);
        // 3829 is half of 7658, so the segment's own point lies midway between base and tip. The
        // second stored point is 6658 units past the base.
        segments[index] = new Bitmap(index, baseX + ((int) (((long) unitX * 3829) >> 16)),
                baseY + ((int) (((long) unitY * 3829) >> 16)), startPoint, endPoint, normalPoint, basePoint, tipPoint,
                baseX + ((int) (((long) unitX * 6658) >> 16)),
                baseY + ((int) (((long) unitY * 6658) >> 16)), midX, midY, 1);
    }

    public static GameObject getActive() {
        // Reads slot 18 of the object in the root's slot 9; it returns null if nothing is stored
        // there.
        return (GameObject) ((GameObject) AppText.getRoot().slots[9]).slots[18];
    }

    /**
     * attributes[5] is the current entry index into slots[10], and attributes[6] is a requested
     * next index, with -1 meaning none.
     */
    public static void processQueue(GameObject obj) {
        if (thesimspool.hasPending(obj)) {
            // A pending current entry is resolved before any switch, even when no switch follows.
            resolveNode(((GameObject[]) obj.slots[10])[obj.attributes[5]]);
        }
        if (obj.attributes[6] != -1) {
            int oldIndex = obj.attributes[5];
            int newIndex = obj.attributes[6];
            // Both indices are cleared before the exit work and dispatch. Any new request made
            // during them is then seen by the recursive call, and the recursion ends once
            // attributes[6] stays -1.
            obj.attributes[5] = -1;
            obj.attributes[6] = -1;
            GameObject entry = ((GameObject[]) obj.slots[10])[oldIndex];
            int value;

            // The switch runs exit work chosen by the type of the entry being left. Types without
            // a case skip straight to selecting the new entry.
            switch (entry.counter) {
                case 16:
                    GameObject panel = (GameObject) entry.slots[2];
                    GameObject owner = (GameObject) panel.slots[6];
                    // The panel is made visible only when bit 4 or bit 8 of the owner's state
                    // flags is set.
                    if ((thesimspool.getStateFlags(owner) & 12) != 0) {
                        panel.visible = 1;
                    }

                    thesimspool.refresh(panel);
                    thesimspool.setState(owner.attributes[5], panel);
                    Bitmap.setFrame(0, (GameObject) ((GameObject) AppText.getRoot().slots[9]).slots[0]);
                    entry.active = 0;
                    entry.attributes[0] = 0;
                    break;
                case 35:
                    panel = (GameObject) ((GameObject) AppText.getRoot().slots[9]).slots[11];
                    // The value is scaled by 10 and shifted down 16, treating it as a 16.16
                    // fraction. For example, 49152 * 10 = 491520, and >> 16 gives 7, which selects
                    // effect 10. Values over 7 give 11, and values of 4 or less give 9.
                    value = ((GameObject) ((GameObject) ((GameObject) entry.slots[2]).slots[3]).slots[0]).attributes[3];
                    value *= 10;
                    value >>= 16;
                    byte effect;
                    if (value > 7) {
                        effect = 11;
                    } else if (value > 4) {
                        effect = 10;
                    } else {
                        effect = 9;
                    }

                    AppText.startEffect(effect, false, panel);
                    // The 500 timer starts only for the highest band, and only when the child is
                    // not locked.
                    if (Codec.isLocked((GameObject) ((GameObject) entry.slots[2]).slots[3]) == false && value > 7) {
                        Codec.startTimer(500);
                    }
                    break;
                case 44:
                    AppText.setMode(0, (GameObject) ((GameObject) entry.slots[2]).slots[2]);
                    thesimspool.setEnabled(false,
                            (GameObject) ((GameObject) ((GameObject) entry.slots[0]).slots[8]).slots[3]);
                    entry.attributes[1] = -1;
                    AppText.selectTab(2, (GameObject) ((GameObject) AppText.getRoot().slots[9]).slots[0]);
                    Codec.refreshView((GameObject) ((GameObject) entry.slots[0]).slots[16]);
                    break;
                case 101:
                    value = 0;
                    // This clears the selection on the first attributes[7] items of the entry's
                    // slot 14 array. The bound comes from a different object than the array.
                    while (value < ((GameObject) entry.slots[2]).attributes[7]) {
                        GameObject item = ((GameObject[]) ((GameObject) entry.slots[0]).slots[14])[value];
                        Codec.setSelected(false, item);
                        ++value;
                    }
                    break;
                case 127:
                    GameObject child;
                    // The child is reset only when the switch goes to index 6. The entry is marked
                    // inactive in every case.
                    if (newIndex == 6) {
                        child = (GameObject) ((GameObject) ((GameObject) entry.slots[2]).slots[3]).slots[0];
                        resetNode(child);
                    }
                    entry.active = 0;
                    break;
                case 159:
                    child = (GameObject) ((GameObject) entry.slots[2]).slots[3];
                    AppText.resetPanel((GameObject) entry.slots[1]);
                    if (Codec.isLocked(child) == false) {
                        child = (GameObject) ((GameObject) entry.slots[1]).slots[64];
                        thesimspool.setEnabled(false, child);
                    }
                    break;
                case 177:
                    // The item is reset only when moving to index 5, but attributes[0] is set to
                    // -1 on every exit.
                    if (newIndex == 5) {
                        GameObject target = (GameObject) ((GameObject) entry.slots[2]).slots[3];
                        target = (GameObject) target.slots[0];
                        Bitmap.resetItem(target);
                    }
                    entry.attributes[0] = -1;
                    break;
            }

            Bitmap.selectItem(newIndex, (GameObject) obj.slots[13]);
            obj.attributes[5] = newIndex;
            // Selecting the entry that attributes[7] points at clears attributes[7].
            if (obj.attributes[7] == obj.attributes[5]) {
                obj.attributes[7] = -1;
            }

            // The new entry receives the index it was entered from.
            dispatch(oldIndex, ((GameObject[]) obj.slots[10])[obj.attributes[5]]);
            processQueue(obj);
        }
    }

    public static boolean isBusy(GameObject obj) {
        // Only states 2 and 3 of attributes[4] count as busy.
        return obj.attributes[4] == 2 || obj.attributes[4] == 3;
    }

    // Reads one value from the stream. A header of 0 introduces a new value
    // that is stored in the object table, 1 means null, and anything else is a
    // back reference into the already read tables.
    public static Object readValue(byte target, boolean useType, boolean y, GameObject counter) {
        // Headers of 2 and up are back references; header minus 2 is the index across all tables.
        // When useType is true, the target byte is replaced by a type byte read from the stream.
        // The parameter y is not read.
        short header = getWidth(counter);
        Object result;

        if (header == 0) {

            byte typeId = target;

            if (useType) {
                typeId = Bitmap.readByte(counter);
            }

            // The slot is taken before the value is read, so nested values read while building
            // this one get later slots. The cache entry itself is filled only after reading
            // finishes.
            int slot = counter.attributes[2];
            ++counter.attributes[2];

            Object[] cache = (Object[]) counter.slots[4];

            GameObject object;
            switch (typeId) {
                case -4:
                    result = new Short(getWidth(counter));
                    break;
                case -3:
                    result = new Byte(Bitmap.readByte(counter));
                    break;
                case -2:
                    result = new Boolean(AppText.readBoolean(counter));
                    break;
                case 1:
                    // Each typed object id builds a GameObject whose constructor argument matches
                    // a readBody case label, except id 4 with 8, which has no label there.
                    object = new GameObject(150);
                    readBody(counter, object);
                    result = object;
                    break;
                case 2:
                    Dispatcher node = new Dispatcher(3);
                    result = node;
                    AppText.readNode(counter, node);
                    break;
                case 3:
                    // The byte count is derived from the width, for example 5 * 3 + 4 = 19 bytes.
                    result = Bitmap.readBytes(getWidth(counter) * 3 + 4, counter);
                    break;
                case 4:
                    object = new GameObject(8);
                    readBody(counter, object);
                    result = object;
                    break;
                case 5:
                    object = new GameObject(56);
                    readBody(counter, object);
                    result = object;
                    break;
                case 6:
                    object = new GameObject(87);
                    readBody(counter, object);
                    result = object;
                    break;
                case 7:
                    Dispatcher pairNode = new Dispatcher(2);
                    result = pairNode;
                    AppText.readNode(counter, pairNode);
                    break;
                case 8:
                    // The width is multiplied by 8, so a width of 2 reads 16 shorts.
                    result = Bitmap.readShortArray(getWidth(counter) << 3, counter);
                    break;
                case 9:
                    object = new GameObject(110);
                    readBody(counter, object);
                    result = object;
                    break;
                case 10:
                    object = new GameObject(131);
                    readBody(counter, object);
                    result = object;
                    break;
                case 11:
                    result = Bitmap.readShortArray(getWidth(counter), counter);
                    break;
                case 12:
                    AppText text = new AppText();
                    result = text;
                    int length = getWidth(counter);
                    text.bytes = null;
                    text.bytes = Bitmap.readBytes(length, counter);
                    break;
                case 13:
                    object = new GameObject(82);
                    readBody(counter, object);
                    result = object;
                    break;
                case 14:
                    object = new GameObject(201);
                    readBody(counter, object);
                    result = object;
                    break;
                case 15:
                    Codec shape = new Codec(3);
                    result = shape;
                    // Both shape ids choose between readShape and readShapeBody by the kind set
                    // when the Codec was constructed.
                    if (shape.kind != 4) {
                        readShape(counter, shape);
                    } else {
                        Codec.readShapeBody(counter, shape);
                    }
                    break;
                case 16:
                    Codec polygon = new Codec(1);
                    result = polygon;
                    // The polygon's data is read as a nested id 8 value. This means it can itself
                    // be a back reference or null.
                    polygon.data = (short[]) readValue((byte) 8, false, false, counter);
                    int size = thesimspool.readInt(counter);
                    polygon.values = new short[size];
                    short first = getWidth(counter);
                    polygon.values[0] = first;
                    break;
                case 17:
                    Dispatcher quadNode = new Dispatcher(4);
                    result = quadNode;
                    AppText.readNode(counter, quadNode);
                    break;
                case 18:
                    result = new Integer(thesimspool.readInt(counter));
                    break;
                case 19:
                    short[] shorts = new short[3];
                    result = shorts;
                    AppText.readShorts(counter, shorts);
                    break;
                case 20:
                    object = new GameObject(78);
                    readBody(counter, object);
                    result = object;
                    break;
                case 21:
                    object = new GameObject(105);
                    readBody(counter, object);
                    result = object;
                    break;
                case 22:
                    object = new GameObject(61);
                    readBody(counter, object);
                    result = object;
                    break;
                case 23:
                    object = new GameObject(182);
                    readBody(counter, object);
                    result = object;
                    break;
                case 24:
                    Codec largeShape = new Codec(4);
                    result = largeShape;
                    if (largeShape.kind != 4) {
                        readShape(counter, largeShape);
                    } else {
                        Codec.readShapeBody(counter, largeShape);
                    }
                    break;
                default:
                    // An unknown id still uses up a slot and stores null in it.
                    result = null;
                    break;
            }

            cache[slot] = result;
        } else if (header == 1) {
            result = null;
        } else {
            // Example of the lookup: header 7 gives index 5. With chunk sizes 3 and 4, it skips
            // the first chunk to leave 2, then returns entries[2] of the second chunk.
            header = (short) (header - 2);
            int chunkCount = counter.attributes[5];

            for (int chunkIndex = 0; chunkIndex < chunkCount; ++chunkIndex) {
                GameObject chunk = ((GameObject[]) counter.slots[2])[chunkIndex];
                // Null chunks are skipped without reducing the index.
                if (chunk != null) {
                    if (header < chunk.attributes[3]) {
                        Object[] entries = (Object[]) chunk.slots[3];
                        return entries[header];
                    }

                    header = (short) (header - chunk.attributes[3]);
                }
            }

            // An index past every chunk and past attributes[4] in the cache gives null rather than
            // an exception.
            if (header < counter.attributes[4]) {
                Object[] cache = (Object[]) counter.slots[4];
                result = cache[header];
            } else {
                result = null;
            }
        }

        return result;
    }

    // Returns the exact table entry, else the last one with the same low 12 bits, else 1.
    private static short findTableEntry(short argument) {
        short fallbackResult = 1;

        // Only the first five table entries are searched. An exact match returns at once, and a
        // later low-12-bit match replaces an earlier one. For example, 0x1005 against 0x2005 at
        // slot 1 and 0x3005 at slot 3 gives 0x3005.
        for (int resultSlot = 0; resultSlot < 5; resultSlot++) {

            if (argument == lookupTable[resultSlot])
                return lookupTable[resultSlot];

            if ((argument & 0xFFF) == (lookupTable[resultSlot] & 0xFFF))
                fallbackResult = lookupTable[resultSlot];
        }

        return fallbackResult;
    }

}
