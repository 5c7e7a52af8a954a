/*
 * Static helpers that read and write GameObject and Unit state through numbered slots in the refs,
 * ints and shorts arrays, often choosing behaviour from an object's type code. They cover a cached
 * sorted-key lookup, a variable-length integer decoder, a byte-to-value table, media Player setup
 * and teardown, an optional browser launch, drawing that either goes straight to a Graphics or is
 * shifted by the target's offsets, linked-list and activation updates, and a fixed level-to-cost
 * table. Player and state reads are bracketed by Unit.lockGlobal and Simulation.releaseThread, and
 * every such path reaches the release call. The public static fields are shared by all callers.
 */
import java.io.ByteArrayInputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.midlet.MIDlet;

public final class GameCanvas extends Canvas
{
    public static boolean running = true;
    public boolean dirty;
    public static int w;
    public static int h;
    public static short[] sineTable;
    public static GameObject currentObject;
    public static int[] xTable;
    public static int[] yTable;
    public static thesimspool pool;
    public int state;
    public static short lastKey = 0;
    public static boolean dirtyFlag = false;
    public static int counter = 0;
    public static GameObject[] objects;
    public static GameObject[] backObjects;
    public GameObject current = null;
    public static int sum;
    public static thesimspool mainPool;
    public static int[] colors;
    public static short[] shortValues;
    public static int total;

    /**
     * Resets the child's cursor in ints[1] to 0 and then takes three items in a row with index -1.
     * The call order decides placement: the first item goes to refs[6], the second to
     * refs[4].refs[0] and the third to refs[3].refs[0].
     */
    public static void initLinks(GameObject obj)
    {
        GameObject child = (GameObject)obj.refs[2];
        child.ints[1] = 0;
        GameObject first = (GameObject)Simulation.nextItem(-1, child);
        obj.refs[6] = first;
        GameObject second = (GameObject)Simulation.nextItem(-1, child);
        ((GameObject)obj.refs[4]).refs[0] = second;
        GameObject third = (GameObject)Simulation.nextItem(-1, child);
        ((GameObject)obj.refs[3]).refs[0] = third;
    }

    public static short getOffsetValue(int index, GameObject obj)
    {
        // The scaled value has 92 added and is then cut to a short, so results above 32767 wrap
        // around.
        return (short)(ByteBuffer.scaleByFixed(index, obj) + 92);
    }

    // slots[0] holds the entry count, slots[6] the cached index and the sorted keys start at slots[7]
    public static int findSlotIndex(int value, short[] slots)
    {
        // Fast path that tests the cached index and then its successor before any search. With
        // count 3, keys 10, 20, 30, cache 0 and value 25, index 0 fails because 20 > 25 is false,
        // index 1 passes because 20 <= 25 < 30, and 1 is cached and returned.
        if (slots[6] != -1)
        {
            short current = slots[6];
            // At the last index the successor wraps to 0, and the next == 0 test then treats the
            // last key as having no upper bound.
            short next = current < slots[0] - 1 ? (short)(current + 1) : 0;
            short nextIndex = next;

            if (slots[7 + current] <= value && (next == 0 || slots[7 + next] > value))
            {
                return current;
            }

            short after = nextIndex < slots[0] - 1 ? (short)(nextIndex + 1) : 0;

            if (slots[7 + nextIndex] <= value && (after == 0 || slots[7 + after] > value))
            {
                slots[6] = nextIndex;
                return nextIndex;
            }
        }

        // Binary search for the last key that is <= value. With keys 10, 20, 30 and value 25: mid
        // 1 holds 20 < 25, so low becomes 1 and mid 2; 30 > 25 gives high 1, the loop ends with
        // low 1, and 1 is returned.
        int mid = slots[0] >> 1;
        int high = slots[0] - 1;
        int low = 0;

        while (high != low)
        {
            short item = slots[7 + mid];

            if (item < value)
            {
                low = mid;
                int step = high - mid >> 1;

                if (step <= 0)
                {
                    // The step is kept at least 1 so mid always moves forward and the loop cannot
                    // stall once high - mid is 1.
                    step = 1;
                }

                mid += step;
            }
            else if (item > value)
            {
                high = mid - 1;
                mid = high - (high - low >> 1);
            }
            else
            {
                // An exact key match ends the search at once and becomes the new cached index.
                slots[6] = (short)mid;
                return mid;
            }
        }

        // The value lies below the first key, so no entry fits and the cache is cleared. slots[5]
        // is then tried as a fallback. The check that it differs from value stops the recursion
        // after one level.
        if (low == 0 && slots[7] > value)
        {
            slots[6] = -1;

            if (slots[5] != 0 && slots[5] != value)
            {
                return findSlotIndex(slots[5], slots);
            }

            return -1;
        }
        else
        {
            slots[6] = (short)low;
            return low;
        }
    }

    public static boolean matchesFlag(int value, GameObject obj)
    {
        if (value == obj.ints[13])
        {
            return true;
        }

        return false;
    }

    public static void fillRange(GameObject obj, int start, int end, GameObject other)
    {
        // The cursor restarts at 0 on each call. Each pass reads an object at the cursor and
        // advances the cursor, then reads an Integer with index -1. Both results are written at
        // position start of other's parallel arrays in refs[2] and refs[3]. Nothing is written
        // when start >= end.
        obj.ints[1] = 0;

        for (; start < end; ++start)
        {
            int index = obj.ints[1];
            GameObject item = (GameObject)Simulation.nextItem(index, obj);
            obj.ints[1] = index + 1;
            ((GameObject[])other.refs[2])[start] = item;
            ((int[])other.refs[3])[start] = ((Integer)Simulation.nextItem(-1, obj)).intValue();
        }
    }

    public static boolean openLink(ByteBuffer link, boolean openNow, GameObject obj)
    {
        // The link is the name of a property. A literal value of NULL or an empty C string means
        // there is nothing to open.
        ByteBuffer loaded = ByteBuffer.loadFromProperty(link);

        if (Simulation.bytesEqual(ByteBuffer.fromString("NULL"), loaded))
        {
            return false;
        }

        if (loaded.data[0] == 0)
        {
            return false;
        }

        boolean launched = false;
        thesimspool host = mainPool;
        String url = ByteBuffer.readString(loaded, 0, Unit.cStringLength(loaded.data));
        ByteBuffer launchKey = ByteBuffer.fromString("Browser-Launch-Enabled");
        ByteBuffer propertyBuffer = ByteBuffer.loadFromProperty(launchKey);
        String enabledText = ByteBuffer.readString(propertyBuffer, 0, Unit.cStringLength(propertyBuffer.data));

        // A launch is tried only when the Browser-Launch-Enabled property reads exactly 1, so a
        // missing or different value returns false.
        if (enabledText != null && enabledText.equals("1"))
        {
            try
            {
                // In the openNow case the URL is stored on the host as pending and the host is
                // shut down without calling platformRequest here. Otherwise the MIDP
                // platformRequest result is used: true means the request is handled only after the
                // MIDlet exits, so the host is shut down.
                if (openNow)
                {
                    host.launchPending = true;
                    host.launchUrl = url;
                    Simulation.shutdown(host);
                }
                else if (((MIDlet)host).platformRequest(url))
                {
                    Simulation.shutdown(host);
                }

                // Reaching this point counts as launched even when platformRequest returned false.
                // Any Throwable skips this line, so the method returns false.
                launched = true;
            }
            catch (Throwable error)
            {
            }
        }

        return launched;
    }

    public static short getLevelValue(GameObject obj)
    {
        return obj.posY;
    }

    public static void insertNode(GameObject obj, GameObject other)
    {
        // Only when other.code is 0 is obj counted in ints[2] and stored. Otherwise obj goes
        // straight to decrementCounter.
        if (other.code == 0)
        {
            obj.ints[2] += 1;

            if (!Unit.hasSpawned(other))
            {
                linkSource(obj, (GameObject)other.refs[0], other);
            }
            else if ((GameObject)other.refs[2] != null)
            {
                // A previous holder in refs[2] is passed to decrementCounter before obj replaces
                // it.
                decrementCounter((GameObject)other.refs[2]);
                other.refs[2] = obj;
            }
            else
            {
                other.refs[2] = obj;
            }
        }
        else
        {
            decrementCounter(obj);
        }
    }

    public static short getIndexValue(GameObject obj)
    {
        return obj.offsetX;
    }

    public static short getModeValue(GameObject obj)
    {
        return obj.mode;
    }

    public static void initBuffers(int[] values, GameObject obj)
    {
        // Allocates four 3-element short buffers and one 3-element int buffer. values must have at
        // least two entries, because values[0] and values[1] seed the slot table and values[0]
        // also seeds ints[1].
        obj.refs[3] = new short[3];
        obj.refs[4] = new short[3];
        obj.refs[5] = new short[3];
        obj.refs[2] = new short[3];
        obj.refs[0] = new int[3];
        obj.ints[0] = -1;
        obj.status = 1;

        int[] copy = Unit.copyVector(values);
        obj.refs[1] = copy;

        short[] slots = thesimspool.toShortArray((short)0, (short)0, (short)values[0], (short)values[1]);
        obj.refs[6] = slots;
        obj.ints[1] = values[0];
    }

    public static boolean isLayoutValid(GameObject obj)
    {
        boolean result = true;

        // With no anchor object in refs[6] the layout counts as valid.
        if ((GameObject)obj.refs[6] != null)
        {
            short edge = (short)(thesimspool.getAnchor((GameObject)obj.refs[6]) + 4);
            int left = edge < obj.shorts[1] + 56 ? 1 : 0;
            int leftFlag = left;
            int positive = obj.shorts[1] > 0 ? 1 : 0;
            int positiveFlag = positive;
            // The right limit is the scroll in shorts[1] plus 132. Example: scroll 10 with anchor
            // 50 gives edge 54 < 66, and the scroll is positive, so the layout is invalid.
            int right = edge > obj.shorts[1] + 188 - 56 ? 1 : 0;
            int small = obj.shorts[1] < 124 ? 1 : 0;

            // Invalid when the edge is left of the window while scrolled past 0, or right of the
            // window while the scroll is below 124.
            if ((leftFlag == 0 || positiveFlag == 0) && (right == 0 || small == 0))
            {
                result = true;
            }
            else
            {
                result = false;
            }
        }

        return result;
    }

    public static boolean hasBytes(GameObject obj)
    {
        if (Unit.nextByte(obj) != 0)
        {
            return true;
        }

        return false;
    }

    public static void releaseItem(int index, GameObject obj)
    {
        int slot = findIndexOf(index, 32767, 0);
        int value = ((int[])obj.refs[2])[slot];
        int zero = 0;
        // The packed replacement is computed first but written back only after the recursive
        // releases below, so nested calls still see the old value in this slot.
        int packed = Simulation.computeCount(value, -1, 65535, zero);

        if (findIndexOf(packed, 65535, zero) == 0)
        {
            int slot2 = findIndexOf(index, 32767, 0);
            GameObject child = ((GameObject[])obj.refs[1])[slot2];

            // The child is released only when it is present, thesimspool.isAudible reports true
            // for it, and the lookup on its ints[1] returns 0.
            if (child != null && thesimspool.isAudible(child))
            {
                if (findIndexOf(child.ints[1], 16383, zero) == 0)
                {
                    thesimspool.release(child);
                }
            }
        }

        int[] list = new int[21];
        // Up to 21 linked indices are read and each is released in turn, which recursively covers
        // the whole chain under index.
        int count = readIndexList(index, list, obj);

        for (int i = 0; i < count; ++i)
        {
            releaseItem(list[i], obj);
        }

        ((int[])obj.refs[2])[slot] = packed;
    }

    public static void initGameState(GameObject obj)
    {
        obj.ints[3] = 0;
        obj.ints[2] = 0;
        Unit unit = new Unit(18, 1);
        obj.refs[1] = unit;
        obj.ints[0] = 0;
        obj.ints[1] = 0;
        GameObject child = new GameObject(7);
        obj.refs[0] = child;
    }

    public static void clearColumn(int index, GameObject obj)
    {
        // refs[14] is used as a triangular table where a row is larger than its column. Pairs with
        // a smaller partner sit in row index, and pairs with a larger partner sit in column index
        // of the later rows. Both get -65536, and ints[0] bounds the rows.
        for (int i = 0; i < index; ++i)
        {
            ((int[][])obj.refs[14])[index][i] = -65536;
        }

        for (int i = index + 1; i < obj.ints[0]; ++i)
        {
            ((int[][])obj.refs[14])[i][index] = -65536;
        }
    }

    public static boolean isInRange(int value, int low, int high)
    {
        if (value >= low && value <= high)
        {
            return true;
        }

        return false;
    }

    public static void closeBuffer(GameObject obj)
    {
        // Data is written and persisted only when status is nonzero. The buffers in refs[0] and
        // refs[2] are dropped in every case.
        if ((byte)obj.status != 0)
        {
            int index = (int)Unit.readFrame((byte[])obj.refs[0], Simulation.getVersion(), obj.ints[2] - Simulation.getVersion());
            obj.ints[1] = 0;
            thesimspool.writeInt(index, obj);
            ByteBuffer.persistRecord((ByteBuffer)obj.refs[2], (byte[])obj.refs[0], obj.ints[2], true);
        }

        obj.refs[0] = null;
        obj.refs[2] = null;
    }

    public static boolean startPlayer(GameObject obj)
    {
        Unit.lockGlobal();

        try
        {
            // Builds the Player from the byte array in refs[0] with the content type string in
            // refs[1]. realize() is called at once so that failures appear here.
            Player player = Manager.createPlayer(new ByteArrayInputStream((byte[])obj.refs[0]), (String)obj.refs[1]);
            obj.refs[2] = player;
            ((Player)obj.refs[2]).realize();
        }
        catch (Throwable error)
        {
            // A Player that was created but failed to realize is closed and cleared, so refs[2] is
            // non-null only after success.
            if ((Player)obj.refs[2] != null)
            {
                ((Player)obj.refs[2]).close();
            }

            obj.refs[2] = null;
        }

        // Runs after both success and failure, because the catch block swallows every Throwable.
        Simulation.releaseThread();

        if ((Player)obj.refs[2] != null)
        {
            return true;
        }

        return false;
    }

    public static void setSoundState(ByteBuffer link, GameObject obj)
    {
        GameObject child = (GameObject)obj.refs[8];
        boolean hasLink;

        if (link != null)
        {
            hasLink = true;
        }
        else
        {
            hasLink = false;
        }

        // The sound child in refs[8] is active exactly when a link is given. Its value and slot
        // are set only in that case.
        setActive(hasLink, child);

        if (link != null)
        {
            int value = Unit.lookupValue(link, (GameObject)((GameObject)obj.refs[8]).refs[2]);
            Unit.setSlot(link, (GameObject)obj.refs[8]);
            GameObject target = (GameObject)obj.refs[8];
            ByteBuffer.setSource((short)value, ByteBuffer.getMode((GameObject)obj.refs[8]), target);
        }
    }

    public static boolean isFinishedState(GameObject obj)
    {
        boolean result = false;

        switch (obj.type)
        {
            // Type 88 forwards to the wrapped object in refs[0], and the recursion goes as deep as
            // the chain of type-88 objects.
            case 88:
                result = isFinishedState((GameObject)obj.refs[0]);
                break;

            case 167:
                // Type 167 is unfinished only when status is 0 and ints[1] is nonzero.
                if (obj.status == 0 && obj.ints[1] != 0)
                {
                    result = false;
                }
                else
                {
                    result = true;
                }

                break;

            default:
                // Other types read posY under the global lock, and a nonzero value means finished.
                Unit.lockGlobal();
                short alpha = obj.posY;
                Simulation.releaseThread();

                if (alpha != 0)
                {
                    result = true;
                }
                else
                {
                    result = false;
                }
        }

        return result;
    }

    public static int getDeltaX(Unit unit)
    {
        int delta = 0;

        // In move type 3, deltaX holds a direction code shared with getDeltaY: 0 gives +65536, 1
        // gives -65536, and any other code gives 0 here. Other move types return deltaX unchanged.
        if (unit.moveType == 3)
        {
            if (unit.deltaX == 0)
            {
                delta = 65536;
            }
            else if (unit.deltaX == 1)
            {
                delta = -65536;
            }
        }
        else
        {
            return unit.deltaX;
        }

        return delta;
    }

    public static int getDeltaY(Unit unit)
    {
        int delta = 0;

        // The direction code is still read from deltaX. Codes 2 and 3 map to +65536 and -65536,
        // and codes 0 and 1 give 0.
        if (unit.moveType == 3)
        {
            if (unit.deltaX == 2)
            {
                delta = 65536;
            }
            else if (unit.deltaX == 3)
            {
                delta = -65536;
            }
        }
        else
        {
            return unit.deltaY;
        }

        return delta;
    }

    public static void drawHud(GameObject obj)
    {
        Object unused = null;
        GameObject child = ((GameObject[])obj.refs[7])[0];
        // Places the object in refs[67] 10 units up and left of the first child in refs[7]. The
        // vertical scroll in shorts[1] is also subtracted from the y value.
        Unit.setPosition((short)(ByteBuffer.getCategory(child) - 10 - 0), (short)(thesimspool.getAnchor(child) - 10 - 0 - obj.shorts[1]), (GameObject)obj.refs[67]);
        ByteBuffer.updateLinks(obj);
    }

    public static void drawFillRect(short x, short y, short width, short height, int red, int green, int blue, GameObject obj)
    {
        // Only type 73 paints straight onto the Graphics in refs[7] with no offset. Other types
        // shift the rectangle by offsetX and offsetY.
        if (obj.type != 73)
        {
            ByteBuffer.fillColoredRect((short)(x - obj.offsetX), (short)(y - obj.offsetY), width, height, red, green, blue, obj);
        }
        else
        {
            ((Graphics)obj.refs[7]).setColor(red, green, blue);
            ((Graphics)obj.refs[7]).fillRect(x, y, width, height);
        }
    }

    public static void attachLink(GameObject obj, GameObject other)
    {
        if (other.type != 95)
        {
            // Both branches move the node. Type 95 skips the step that pushes the shorts[2] flag
            // down to the children.
            thesimspool.moveNode((GameObject)obj.refs[2], other);
            setAllActive(other.shorts[2] != 0, other);
        }
        else
        {
            thesimspool.moveNode((GameObject)obj.refs[2], other);
        }
    }

    // Variable-length value: the low bit of each byte tells whether another byte follows
    public static short readCompactInt(GameObject obj)
    {
        // Example with bytes 3 and 4: the first gives value 1 and has its continue bit set. The
        // second contributes (4 >> 1) << 7 = 256, so the result is 257. The shifts are arithmetic,
        // so a single byte of 0xFE yields -1.
        int value = 0;
        byte first = Unit.nextByte(obj);
        value = first >> 1;

        if ((first & 1) != 0)
        {
            byte second = Unit.nextByte(obj);
            // Bits 1 to 7 of the second byte become bits 7 to 13, and the low 7 bits from the
            // first byte are kept.
            value = second << 6 & -128 | value & 127;

            if ((second & 1) != 0)
            {
                byte third = Unit.nextByte(obj);
                // Bits of the third byte land from bit 14 upward. The final short cast drops
                // anything above bit 15.
                value = third << 13 & -16384 | value & 16383;
            }
        }

        return (short)value;
    }

    public static boolean isActiveState(GameObject obj)
    {
        // The field that means active depends on the type. Types without a case, and type 12, use
        // code.
        switch (obj.type)
        {
            case 64:
                return obj.active != 0;

            case 157:
                if (obj.ints[0] != 0)
                {
                    return true;
                }

                return false;

            case 12:
                return obj.code != 0;

            case 40:
                return obj.status != 0;

            default:
                return obj.code != 0;
        }
    }

    public static void resetLinks(GameObject obj)
    {
        // A held object in refs[4] is refreshed against the root's link before refs[4], the count
        // in shorts[1] and the table are cleared.
        if ((GameObject)obj.refs[4] != null)
        {
            GameObject child = (GameObject)((GameObject)Simulation.getRoot().refs[9]).refs[6];
            refreshState((GameObject)obj.refs[4], child);
        }

        obj.refs[4] = null;
        obj.shorts[1] = 0;
        clearTable(obj);
    }

    public static void markSeen(int index, GameObject obj)
    {
        // The queued action 3 + index runs only the first time an index is marked, and later calls
        // do nothing.
        if (((int[])obj.refs[0])[index] == 0)
        {
            ((int[])obj.refs[0])[index] = 1;
            runQueuedAction(3 + index, (GameObject)thesimspool.getCurrent().refs[2]);
        }
    }

    public static void setSource(ByteBuffer first, ByteBuffer second, GameObject obj)
    {
        // Type 173 forwards everything to the object in refs[16] and then updates its motion.
        // Other types store the second buffer, refresh links and sound, and reinitialise the root.
        if (obj.type != 173)
        {
            int flag;

            if (second != null)
            {
                flag = 1;
            }
            else
            {
                flag = 0;
            }

            obj.shorts[2] = (short)flag;
            obj.refs[7] = second;
            updateLinks(obj);
            setSoundState(first, obj);
            thesimspool.initRoot(obj);
        }
        else
        {
            setSource(first, second, (GameObject)obj.refs[16]);
            updateMotion((GameObject)obj.refs[16]);
        }
    }

    public static void setAllActive(boolean active, GameObject obj)
    {
        obj.shorts[2] = (short)(active ? 1 : 0);

        // Up to three children in refs[7] are visited and empty slots are skipped. Only children
        // whose active value actually changes are relinked.
        for (int i = 0; i < 3; ++i)
        {
            if (((GameObject[])obj.refs[7])[i] != null)
            {
                GameObject child = ((GameObject[])obj.refs[7])[i];

                if (child.active != (active ? 1 : 0))
                {
                    child.active = (short)(active ? 1 : 0);
                    ByteBuffer.updateLinks(child);
                }
            }
        }
    }

    public static int getHeight(int index, GameObject obj)
    {
        GameObject child = (GameObject)Simulation.nextItem(index, (GameObject)obj.refs[2]);
        child = getChild(child.ints[2], child);
        // The byte cast keeps the low 8 bits of shorts[4] with sign extension, so a stored 200
        // comes back as -56.
        return (byte)child.shorts[4];
    }

    public static void initLayouts(GameObject obj)
    {
        // Linking refs[5] under code 1001 into refs[23] is skipped when ints[13] equals 2.
        if (!matchesFlag(2, obj))
        {
            thesimspool.linkParent((GameObject)obj.refs[5], 1001, (GameObject)obj.refs[23]);
            updateMotion((GameObject)obj.refs[23]);
        }

        updateMotion((GameObject)obj.refs[14]);
        obj.ints[10] = 1000;
        obj.ints[11] = 1003;
    }

    public static void createChildren(GameObject obj)
    {
        GameObject first = new GameObject(obj, 83);
        obj.refs[5] = first;
        // The second child is built on the first one, so refs[5] must be filled before this line.
        GameObject second = new GameObject((GameObject)obj.refs[5], 214);
        obj.refs[1] = second;
        GameObject third = new GameObject(obj, 203);
        obj.refs[6] = third;
        GameObject fourth = new GameObject(obj, 137);
        obj.refs[2] = fourth;
        GameObject fifth = new GameObject(187);
        obj.refs[0] = fifth;
    }

    public static void drawObject(GameObject obj, int x, int y, GameObject other)
    {
        // Type 73 draws the image directly at x, y with anchor 20, which is Graphics.TOP |
        // Graphics.LEFT. Other targets go through drawSprite shifted by their offsets.
        if (other.type != 73)
        {
            Simulation.drawSprite(obj, (short)(x - other.offsetX), (short)(y - other.offsetY), (short)0, (short)0, thesimspool.getX(obj), Simulation.getStatus(obj), false, false, other);
        }
        else
        {
            Image image = getImage(obj);
            ((Graphics)other.refs[7]).drawImage(image, x, y, 20);
        }
    }

    public static void linkSource(GameObject obj, GameObject first, GameObject second)
    {
        // After the root is processed, second is pointed at obj and first and its refs[0] link is
        // cleared before the selection in refs[4] is clamped.
        ByteBuffer.moveNodeRecursive(Simulation.getRoot(), Simulation.getRoot());
        second.refs[1] = obj;
        second.refs[3] = first;
        second.refs[0] = null;
        thesimspool.clampSelection((GameObject)second.refs[4]);
    }

    public static void setTimerValue(int value, GameObject obj)
    {
        // Any object other than type 200 redirects to the root's refs[9].refs[7]. The call
        // recurses again if that object is not type 200 either.
        if (obj.type != 200)
        {
            setTimerValue(value, (GameObject)((GameObject)Simulation.getRoot().refs[9]).refs[7]);
        }
        else
        {
            obj.ints[1] = value;
        }
    }

    public static boolean isFull(GameObject obj)
    {
        // Type 68 is full once ints[1] - ints[2] reaches 250. Other types are full once ints[0]
        // reaches 17.
        if (obj.type != 68)
        {
            if (obj.ints[0] >= 17)
            {
                return true;
            }

            return false;
        }

        if (obj.ints[1] - obj.ints[2] >= 250)
        {
            return true;
        }

        return false;
    }

    private static void setKeys(int value, int[] keys, int count, int position, GameObject obj)
    {
        obj.ints[1] = value;
        obj.refs[0] = new int[count];
        obj.ints[0] = count;
        obj.ints[2] = position;

        // Copies the first count keys into a new array, so keys must hold at least count entries.
        for (int i = 0; i < count; ++i)
        {
            ((int[])obj.refs[0])[i] = keys[i];
        }
    }

    private static void setFlagValue(short flag, GameObject obj)
    {
        if (obj.type != 181)
        {
            // For types other than 181, the flag is packed into bits 16 to 23 of ints[1] (mask
            // 0xFF0000, shift 16).
            int packed = ByteBuffer.setBits(obj.ints[1], flag, 16711680, 16);
            obj.ints[1] = packed;
        }
        else
        {
            // Type 181 accepts the flag only if Unit.indexOf finds it and falls back to 6
            // otherwise.
            if (Unit.indexOf(flag, obj) != -1)
            {
                obj.code = flag;
            }
            else
            {
                obj.code = 6;
            }
        }
    }

    public static void initTimers(GameObject obj)
    {
        obj.ints[1] = 68;
        obj.ints[4] = 0;
        obj.ints[0] = 0;
        obj.ints[3] = 0;
        GameObject first = new GameObject(201);
        obj.refs[4] = first;
        GameObject second = new GameObject(201);
        obj.refs[3] = second;
    }

    public static void closePlayer(GameObject obj)
    {
        // Without a Player there is nothing to close, and the global lock is not taken.
        if ((Player)obj.refs[2] == null)
        {
            return;
        }

        Unit.lockGlobal();
        Unit.setActive(obj, (GameObject)thesimspool.getInstance().refs[0]);

        try
        {
            ((Player)obj.refs[2]).close();
        }
        catch (Exception error)
        {
        }

        // The reference is cleared even when close() threw, and the lock is released afterwards.
        obj.refs[2] = null;
        Simulation.releaseThread();
    }

    public static void releaseChild(GameObject obj)
    {
        if ((GameObject)obj.refs[18] != null)
        {
            // ints[2] of the held child is saved into ints[7] before the reference is dropped.
            obj.ints[7] = ((GameObject)obj.refs[18]).ints[2];
            obj.refs[18] = null;
        }

        thesimspool.releaseResources(obj);
    }

    public static boolean isPlayerReady(GameObject obj)
    {
        GameObject child = (GameObject)obj.refs[0];

        if (child != null && (Player)child.refs[2] != null)
        {
            Unit.lockGlobal();
            boolean ready;

            // 400 is the value of Player.STARTED, so ready means the Player is currently playing.
            if (child != null && ByteBuffer.getPlayerState(child) == 400)
            {
                ready = true;
            }
            else
            {
                ready = false;
            }

            Simulation.releaseThread();
            return ready;
        }
        else
        {
            return false;
        }
    }

    public static short getTotalLength(GameObject obj)
    {
        GameObject child = (GameObject)obj.refs[1];

        if (child != null)
        {
            // Adds up the chain down refs[1]. Example: posY 10 with a child of posY 5 and offsetY
            // 2 and no grandchild gives 10 + 5 - 2 = 13.
            return (short)(obj.posY + getTotalLength(child) - child.offsetY);
        }
        else
        {
            return obj.posY;
        }
    }

    public static boolean isTopActive()
    {
        return ((GameObject)((GameObject)Simulation.getRoot().refs[9]).refs[12]).status != 0;
    }

    // refs[2] holds the first code, the table size and then the mapped values
    public static int lookupByte(byte value, GameObject obj)
    {
        // Both bytes are compared as unsigned. Example: first code 65 with a table size of 3 maps
        // value 66 to delta 1, which reads entry [3]. Any value outside the table returns 255.
        short delta = (short)((value & 255) - (((short[])obj.refs[2])[0] & 255));

        if (delta >= 0 && delta < (((short[])obj.refs[2])[1] & 255))
        {
            return ((short[])obj.refs[2])[2 + delta] & 255;
        }
        else
        {
            return 255;
        }
    }

    public static void setPausedState(boolean paused)
    {
        thesimspool.setActive(paused, Unit.currentUnit());
    }

    public static GameObject getChildAt(int index, GameObject obj)
    {
        while (true)
        {
            // Follows refs[0] until an object of type 5 holds the child array. The chosen child
            // then has bit 25 set (33554432 = 1 << 25).
            if (obj.type != 5)
            {
                obj = (GameObject)obj.refs[0];
                continue;
            }

            GameObject child = ((GameObject[])obj.refs[0])[index];
            setFlag(33554432, child);
            return child;
        }
    }

    public static void attachSprite(short value, GameObject obj)
    {
        GameObject child = thesimspool.allocate(0, (GameObject)obj.refs[5]);
        Unit.setPosition(ByteBuffer.getLevel(obj), value, child);
        ByteBuffer.refreshPosition(obj);
    }

    public static void moveChild(GameObject obj, GameObject other)
    {
        GameObject next = (GameObject)other.refs[2];
        // Appends obj as the new tail. refs[2] is the tail, and refs[3] is set as the head only
        // when the list was empty.
        obj.refs[0] = null;

        if (next != null)
        {
            next.refs[0] = obj;
        }
        else
        {
            other.refs[3] = obj;
        }

        other.refs[2] = obj;
        ByteBuffer.updateLinks(obj);
    }

    public static void addSprite(short value, GameObject obj)
    {
        GameObject child = thesimspool.allocate(0, (GameObject)obj.refs[5]);
        Unit.setPosition(value, Simulation.getMode(obj), child);
        ByteBuffer.refreshPosition(obj);
    }

    public static void flagUnit(Unit unit)
    {
        // Only units with one of the bits in mask 350 set are marked changed and reflected.
        if ((unit.flags & 350) != 0)
        {
            unit.changed = true;
            unit.reflected = true;
            thesimspool.reflect(unit);
        }
    }

    public static void handleMessage(GameObject obj)
    {
        // Only types 101 and 173 react, and other types are ignored.
        switch (obj.type)
        {
            case 101:
                thesimspool.dispatchEvent(-98, (GameObject)((GameObject)obj.refs[9]).refs[5]);
                break;

            case 173:
                thesimspool.resetState(-9, obj);
                break;
        }
    }

    public static int getCostForLevel(int level)
    {
        int cost = 0;

        // Levels 0 to 12 have fixed costs that rise from 1 to 2000. Any other level, including
        // negatives, costs 0.
        switch (level)
        {
            case 0:
                cost = 1;
                break;

            case 1:
                cost = 50;
                break;

            case 2:
                cost = 100;
                break;

            case 3:
                cost = 150;
                break;

            case 4:
                cost = 200;
                break;

            case 5:
                cost = 300;
                break;

            case 6:
                cost = 500;
                break;

            case 7:
                cost = 700;
                break;

            case 8:
                cost = 900;
                break;

            case 9:
                cost = 1200;
                break;

            case 10:
                cost = 1500;
                break;

            case 11:
                cost = 1700;
                break;

            case 12:
                cost = 2000;
                break;
        }

        return cost;
    }
}
