/*
 * Static helpers that act on GameObject records through their data, values and attrs slots: focus
 * changes with leave and enter events, visibility propagation, text measurement, sorted key
 * lookup, queueing, drawing, sound setup, volume, locale and picture mirroring. Dispatcher
 * instances also hold picture data (size, pixels, palette, flags) with links to a source picture
 * and a mirrored copy. Focus sits in a holder's data[4]; switchTo computes the chain depths of the
 * old and new focus, and unwind posts -128 events to leave the old chain bottom-up and enter the
 * new one top-down. Many methods branch on the object's type number and leave some types
 * untouched. Shared static state includes the cached locale and the parentIndex links used by
 * isAncestor.
 */
import java.util.Vector;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

public final class Dispatcher {
    public static int total;
    public static int count;
    public short[] palette;
    public static int selected;
    public static int[] offsets;
    public Dispatcher next;
    public static GameObject focus;
    public static short[] shortTable;
    public static Object monitor;
    public static int step;
    public short width;
    public static GameObject pending;
    public static int[] indexTable;
    public static GameObject last;
    /**
     * Picture passed to Bitmap.render by applyPixels; assignFrame points a slot's picture at the
     * row picture it has just rendered.
     */
    public Dispatcher source;
    public Dispatcher sibling;
    public static Controller controller;
    /**
     * Pictures of kind 3 are skipped by applyPixels.
     */
    public byte kind;
    public static int timer;
    /**
     * Cached result of getLocale; 0 marks it as not yet computed, so the property lookup runs
     * again while it stays 0.
     */
    public static short locale;
    public short height;
    public Image image;
    public static GameObject[] objects;
    /**
     * Bit 0x20000 makes buildMirror convert through the palette instead of direct colors.
     */
    public int flags;
    /**
     * Set by buildMirror to the reversed copy of this picture.
     */
    public Dispatcher mirror;
    /**
     * Buffer that buildMirror fills with width*height bytes after allocate.
     */
    public byte[] pixels;
    /**
     * Parent index per node, walked by isAncestor; -1 ends a chain.
     */
    public static short[] parentIndex;

    /**
     * Children come first: the list starts at data[3] and follows each child's data[0], and every
     * child is handled before the parent posts its own -122 event (flag 1 on, 0 off). When turning
     * off the object that the current root holds in data[4], focus is first reset through switchTo
     * on the current root. Types 139, 56, 82, 150 and 87 only get that focus check, with no
     * recursion and no event.
     */
    public static void propagateVisibility(boolean enabled, GameObject obj) {
        short type = obj.type;
        if (type != 139 && type != 56 && type != 82 && type != 150 && type != 87) {
            if (!enabled) {
                GameObject root = AppText.current();
                if ((GameObject) root.data[4] == obj) {
                    switchTo(root, AppText.current());
                }
            }
            for (GameObject child = (GameObject) obj.data[3]; child != null; child = (GameObject) child.data[0]) {
                propagateVisibility(enabled, child);
            }
            int flag;
            if (enabled) {
                flag = 1;
            } else {
                flag = 0;
            }
            Codec.post(obj, -122, flag, obj);
            return;
        }
        if (!enabled) {
            GameObject root = AppText.current();
            if ((GameObject) root.data[4] == obj) {
                switchTo(root, AppText.current());
            }
        }
    }

    /**
     * Copies the first three values, or four when the target is type 7, and returns the target;
     * the source needs at least as many entries.
     */
    public static GameObject copyValues(GameObject from, GameObject to) {
        if (to.type != 7) {
            to.values[0] = from.values[0];
            to.values[1] = from.values[1];
            to.values[2] = from.values[2];
            return to;
        }
        to.values[0] = from.values[0];
        to.values[1] = from.values[1];
        to.values[2] = from.values[2];
        to.values[3] = from.values[3];
        return to;
    }

    /**
     * Copies the text in data[6] into the label in data[7]; an inactive label is disabled instead
     * of drawn, otherwise it is drawn at its own width plus the width of the optional data[4]
     * object.
     */
    public static void updateLabel(GameObject obj) {
        AppText.assign(new AppText((AppText) obj.data[6]), (GameObject) obj.data[7]);
        short offset = 0;
        if ((GameObject) obj.data[4] != null) {
            offset = Bitmap.measure((GameObject) obj.data[4]);
        }
        if (((GameObject) obj.data[7]).active == 0) {
            Codec.setEnabled(false, (GameObject) obj.data[7]);
            return;
        }
        thesimspool.drawText((short) (Bitmap.measure((GameObject) obj.data[7]) + offset), Codec.styleOf((GameObject) obj.data[7]), obj);
    }

    public static int measureText(AppText text, int start, int length, boolean flag, Codec codec) {
        Codec metrics = codec.metrics;
        Dispatcher glyphs = codec.glyphs;
        int remaining = length;
        int sum = 0;
        int pos = start;
        // A negative length means up to the end of the text: start 2 in a 5-byte text gives 3
        // characters. A zero count, or one made of trailing characters only, returns 0.
        if (length < 0) {
            remaining = AppText.length(text.bytes) - start;
        }
        if (remaining > 0) {
            boolean first = true;
            byte lastChar;
            // Trailing characters that take no room are not counted.
            do {
                lastChar = text.bytes[start + remaining - 1];
            } while ((lastChar == -1 || lastChar == 10 || glyphIndex(lastChar, metrics) == 255) && --remaining > 0);
            // remaining is tested before it is decremented, so isLast is true only for the final
            // counted character and isFirst only for the first.
            while (remaining-- > 0) {
                int previous = sum;
                int at = pos;
                pos++;
                byte ch = text.bytes[at];
                boolean isFirst = first;
                boolean isLast;
                if (remaining <= 0) {
                    isLast = true;
                } else {
                    isLast = false;
                }
                sum = previous + thesimspool.advance(glyphs, ch, isFirst, isLast, flag, metrics);
                first = false;
            }
        }
        return sum;
    }

    // Binary search over the sorted keys starting at index 7; table[6] caches the last hit.
    public static int findIndex(int key, short[] table) {
        // table[0] holds the key count, keys sit at 7 to 7+count-1, and the result is the index of
        // the largest key not above the search key. The cached index and the one after it are
        // tried first; the slot after the last index wraps to 0, which counts as no upper bound.
        if (table[6] != -1) {
            short cached = table[6];
            short following;
            if (cached < table[0] - 1) {
                following = (short) (cached + 1);
            } else {
                following = 0;
            }
            short candidate = following;
            if (table[7 + cached] <= key && (following == 0 || table[7 + following] > key)) {
                return cached;
            }
            short afterCandidate;
            if (candidate < table[0] - 1) {
                afterCandidate = (short) (candidate + 1);
            } else {
                afterCandidate = 0;
            }
            if (table[7 + candidate] <= key && (afterCandidate == 0 || table[7 + afterCandidate] > key)) {
                table[6] = candidate;
                return candidate;
            }
        }
        // Example with keys 10, 20, 30, 40 and key 25: mid 2 sees 30, so high and mid become 1; 20
        // is lower, so low becomes 1 and mid 2; high now equals low and index 1 is cached and
        // returned. An exact match returns at once.
        int mid = table[0] >> 1;
        int high = table[0] - 1;
        int low = 0;
        while (high != low) {
            short value = table[7 + mid];
            if (value < key) {
                low = mid;
                int half = high - mid >> 1;
                // The step after raising low is at least 1, so mid always moves and the loop ends.
                if (half <= 0) {
                    half = 1;
                }
                mid += half;
                continue;
            }
            if (value <= key) {
                table[6] = (short) mid;
                return mid;
            }
            high = mid - 1;
            mid = high - (high - low >> 1);
        }
        // Reached when the key is below the first entry, for example key 5 with keys 10 to 40. The
        // cache is cleared, and if table[5] holds a different non-zero key the search repeats with
        // that fallback key; otherwise -1.
        if (low == 0 && table[7] > key) {
            table[6] = -1;
            if (table[5] != 0 && table[5] != key) {
                return findIndex(table[5], table);
            }
            return -1;
        }
        table[6] = (short) low;
        return low;
    }

    public static void enqueue(GameObject item, GameObject queue) {
        // Only a queue with status 0 accepts items; otherwise the item is released at once. An
        // accepted item's values[2] is incremented, then it is linked right away when the queue is
        // not busy, or else parked in data[2], where a newer item releases and replaces any item
        // already waiting, so at most one waits.
        if (queue.status == 0) {
            item.values[2] = item.values[2] + 1;
            if (!isBusy(queue)) {
                link(item, (GameObject) queue.data[0], queue);
                return;
            }
            if ((GameObject) queue.data[2] != null) {
                AppText.release((GameObject) queue.data[2]);
                queue.data[2] = item;
                return;
            }
            queue.data[2] = item;
            return;
        }
        AppText.release(item);
    }

    public static boolean isReady(final GameObject gameObject) {
        // data[7] is optional but data[12] must be present and ready; the object must also be
        // active and the current root's data[9].data[11].data[1] valid.
        final boolean ready = gameObject.data[7] == null || Bitmap.isReady((GameObject) gameObject.data[7]);
        return AppText.isActive(gameObject) && Bitmap.isValid((GameObject) ((GameObject) ((GameObject) AppText.current().data[9]).data[11]).data[1]) && ready && gameObject.data[12] != null && Bitmap.isReady((GameObject) gameObject.data[12]);
    }

    public static int[] newIntArray3(final int n, final int n2, final int n3) {
        final int[] array = new int[3];
        array[0] = n;
        array[1] = n2;
        array[2] = n3;
        return array;
    }

    public static int[] newIntArray(final int n) {
        final int[] array = new int[n];
        for (int i = 0; i < n; ++i) {
            array[i] = 0;
        }
        return array;
    }

    public static short[] getPalette(final GameObject gameObject) {
        return (short[]) gameObject.data[6];
    }

    public static void setAlpha(final byte b, final GameObject gameObject) {
        // indexOfChild reads this slot back as a byte when matching keys.
        gameObject.attrs[4] = b;
    }

    public static short[] newExtent(GameObject obj) {
        return thesimspool.makePair(Codec.getWidth(obj), Codec.getHeight(obj));
    }

    public static void updateBorders(final boolean b, final GameObject gameObject) {
        // true picks colors 29 for data[10] and 27 for data[9], false picks 28 and 26; afterwards
        // the data[20] object has values[2] cleared, is invalidated and moved to 0,0.
        final GameObject gameObject2 = (GameObject) gameObject.data[10];
        short[] colors;
        if (b) {
            colors = (short[]) gameObject.data[29];
        }
        else {
            colors = (short[]) gameObject.data[28];
        }
        Bitmap.applyColors(colors, gameObject2);
        final GameObject gameObject3 = (GameObject) gameObject.data[9];
        short[] colors2;
        if (b) {
            colors2 = (short[]) gameObject.data[27];
        }
        else {
            colors2 = (short[]) gameObject.data[26];
        }
        Bitmap.applyColors(colors2, gameObject3);
        ((GameObject) gameObject.data[20]).values[2] = 0;
        thesimspool.invalidate((GameObject) gameObject.data[20]);
        Codec.moveTo(0, 0, (GameObject) gameObject.data[20]);
    }

    public static GameObject getNext(GameObject obj) {
        return (GameObject) obj.data[0];
    }

    public static boolean isStateEqual(final int n, final GameObject gameObject) {
        if (n == gameObject.values[13]) {
            return true;
        }
        return false;
    }

    public static boolean isAncestor(short node, short ancestor) {
        short[] links = parentIndex;
        // A node counts as its own ancestor; reaching -1 before the ancestor gives false.
        for (; node != ancestor; node = links[node]) {
            if (node == -1) {
                return false;
            }
        }
        return true;
    }

    private static void assignFrame(int slot, int row, int column, GameObject obj) {
        // Frame tables hold five columns per row, so row 1, column 2 picks entry 7. The row
        // picture is rendered first, then becomes the slot picture's source, and the slot is
        // redrawn last so it shows the new pixels.
        applyPixels(((byte[][]) obj.data[6])[row * 5 + column], ((Dispatcher[]) obj.data[8])[row]);
        ((Dispatcher) ((GameObject[]) obj.data[7])[slot].data[3]).source = ((Dispatcher[]) obj.data[8])[row];
        redrawIfNeeded(((GameObject[]) obj.data[7])[slot]);
    }

    public static void redrawIfNeeded(GameObject obj) {
        short type = obj.type;
        // Types 83 and 89 are never redrawn here.
        if (type != 83 && type != 89) {
            redraw(obj);
            return;
        }
    }

    public static void drawLine(short x1, short y1, short x2, short y2, short[] color, GameObject obj) {
        // Coordinates are relative to the object and shifted by its x and y; the clip is set from
        // its level, top, active and extent before drawing with the Graphics in data[7].
        int startX = x1 + obj.x;
        int startY = y1 + obj.y;
        int endX = x2 + obj.x;
        int endY = y2 + obj.y;
        AppText.setClip(obj.level, obj.top, obj.active, obj.extent, obj);
        ((Graphics) obj.data[7]).setColor(color[0], color[1], color[2]);
        ((Graphics) obj.data[7]).drawLine(startX, startY, endX, endY);
    }

    public static short getValue(GameObject obj) {
        return Codec.getValue(obj);
    }

    public static short getY(GameObject obj) {
        return obj.y;
    }

    private static void prepareSound(GameObject obj, Codec codec) {
        String contentType;
        // Codes 2, 9, 11, 12 and any code outside 0 to 12 get "Undefined".
        switch (thesimspool.formatOf(obj)) {
            case 0:
                contentType = "audio/x-wav";
                break;
            case 1:
                contentType = "audio/midi";
                break;
            case 2:
                contentType = "Undefined";
                break;
            case 3:
                contentType = "audio/vnd.qcelp";
                break;
            case 4:
                contentType = "audio/aac";
                break;
            case 5:
                contentType = "audio/x-tone-seq";
                break;
            case 6:
                contentType = "application/x-smaf";
                break;
            case 7:
                contentType = "text/x-imelody";
                break;
            case 8:
                contentType = "audio/mpeg";
                break;
            case 9:
                contentType = "Undefined";
                break;
            case 10:
                contentType = "audio/amr";
                break;
            case 11:
                contentType = "Undefined";
                break;
            case 12:
                contentType = "Undefined";
                break;
            default:
                contentType = "Undefined";
                break;
        }
        // A new player record replaces codec.player and gets its content type in data[1] before
        // startPlayer runs.
        codec.player = new GameObject(163);
        codec.player.data[1] = contentType;
        startPlayer(obj, codec.player);
    }

    public static int rangeGroup(final int n) {
        // 1 to 7 give 0, 9 to 15 give 1; 0, 8 and all others give -1.
        if (1 <= n && n <= 7) {
            return 0;
        }
        if (9 <= n && n <= 15) {
            return 1;
        }
        return -1;
    }

    public static int maskBits(final int n, final int n2, final int n3, final int n4) {
        // Clears the bits of n3 in n, then ORs in n2 shifted by n4; the mask is not shifted and
        // the shifted value is not masked. Example: n 0xFF, n2 2, n3 0x0C, n4 2 gives 0xF3 | 0x08
        // = 0xFB.
        return n & ~n3 | n2 << n4;
    }

    public static boolean isComplete(int index, GameObject obj) {
        GameObject counter = ((GameObject[]) obj.data[2])[index];
        int descending;
        // A counter with negative direction is done at 0 or below; any other is done once
        // values[2] reaches the limit at the same index in data[3].
        if (AppText.direction(counter) < 0) {
            descending = 1;
        } else {
            descending = 0;
        }
        boolean done;
        if (descending == 0) {
            if (counter.values[2] >= ((int[]) obj.data[3])[index]) {
                done = true;
            } else {
                done = false;
            }
        } else if (counter.values[2] <= 0) {
            done = true;
        } else {
            done = false;
        }
        return done;
    }

    public static short getLevel(GameObject obj) {
        return obj.level;
    }

    private static void loadFlags(GameObject source, GameObject target) {
        // Codec.init runs before the image load, whose result goes to data[2]. Flag bits 1, 2, 4
        // and 8 become 0 or 1 in y, attrs[0], active and x: flags 5 give y 1, attrs[0] 0, active
        // 1, x 0.
        Codec.init(source, target);
        Dispatcher loaded = (Dispatcher) loadImage((byte) -20, true, false, source);
        target.data[2] = loaded;
        byte bits = Bitmap.flagsOf(source);
        int first;
        if ((bits & 1) != 0) {
            first = 1;
        } else {
            first = 0;
        }
        target.y = (short) first;
        int second;
        if ((bits & 2) != 0) {
            second = 1;
        } else {
            second = 0;
        }
        target.attrs[0] = (short) second;
        int third;
        if ((bits & 4) != 0) {
            third = 1;
        } else {
            third = 0;
        }
        target.active = (short) third;
        int fourth;
        if ((bits & 8) != 0) {
            fourth = 1;
        } else {
            fourth = 0;
        }
        target.x = (short) fourth;
    }

    public static boolean hasMarkedEntry(GameObject obj) {
        GameObject list = (GameObject) ((GameObject) obj.data[10]).data[5];
        // Scans from the last entry down to index 1 for bit 0x200.
        for (int i = list.values[1] - 1; i > 0; i--) {
            if ((((Bitmap[]) list.data[0])[i].flags & 0x200) != 0) {
                return true;
            }
        }
        return false;
    }

    public static void clearChildren(GameObject obj) {
        // Every type loses data[0] and gets values[0] -1; type 120 also clears its codec state and
        // nulls the first values[2] entries of data[2] before dropping that array.
        if (obj.type != 120) {
            obj.data[0] = null;
            obj.values[0] = -1;
            return;
        }
        obj.data[0] = null;
        obj.values[0] = -1;
        Codec.clear(obj);
        for (int i = 0; i < obj.values[2]; i++) {
            ((GameObject[]) obj.data[2])[i] = null;
        }
        obj.data[2] = null;
    }

    public static GameObject findById(int id, GameObject obj) {
        Object found = null;
        // The size is read once; entries are matched by Codec.getId, the first match wins, and
        // null means none matched.
        int size = ((Vector) ((GameObject) obj.data[0]).data[0]).size();
        for (int i = 0; i < size; i++) {
            GameObject entry = (GameObject) ((Vector) ((GameObject) obj.data[0]).data[0]).elementAt(i);
            if (Codec.getId(entry) == id) {
                return entry;
            }
        }
        return null;
    }

    public static void translate(short dx, short dy, GameObject obj) {
        short type = obj.type;
        // Types 2 and 178 shift x and y without a redraw; other types add dx to y and dy to
        // attrs[0], then redraw.
        if (type != 2 && type != 178) {
            obj.y += dx;
            obj.attrs[0] = (short) (obj.attrs[0] + dy);
            redraw(obj);
            return;
        }
        obj.x += dx;
        obj.y += dy;
    }

    public static void resetTables(GameObject obj) {
        // Fills 50 entries of data[9] with 0 and data[8] with -1, then 16 entries of data[13] with
        // 0 and data[12] with -1, so those arrays must be at least that long.
        obj.values[0] = 0;
        for (int i = 49; i >= 0; i--) {
            ((int[]) obj.data[9])[i] = 0;
            ((int[]) obj.data[8])[i] = -1;
        }
        for (int i = 15; i >= 0; i--) {
            ((int[]) obj.data[13])[i] = 0;
            ((int[]) obj.data[12])[i] = -1;
        }
    }

    public static void fillArea(short x, short y, short w, short h, int red, int green, int blue, GameObject obj) {
        // Type 178 draws at the given coordinates on its own Graphics; other types first subtract
        // the object's x and y to get object-relative coordinates for fillRect.
        if (obj.type != 178) {
            fillRect((short) (x - obj.x), (short) (y - obj.y), w, h, red, green, blue, obj);
            return;
        }
        ((Graphics) obj.data[7]).setColor(red, green, blue);
        ((Graphics) obj.data[7]).fillRect(x, y, w, h);
    }

    public static void resetValues(GameObject obj) {
        // values[0] starts at 0x10000000 (1 << 28), the other three at 0.
        obj.values[0] = 268435456;
        obj.values[1] = 0;
        obj.values[2] = 0;
        obj.values[3] = 0;
    }

    private static int computeSlope(final int n, final int n2, final int n3) {
        // The difference is widened to long before the 16-bit shift, so it cannot overflow before
        // the division. Example: n 0, n2 4, n3 -8 gives (8 << 16) / 4 = 131072. n2 equal to n
        // throws ArithmeticException.
        return (int) (((long) (-n - n3) << 16) / (n2 - n));
    }

    public static void applyPixels(byte[] data, Dispatcher target) {
        if (target.kind != 3) {
            Bitmap.render(target.source, data, target);
            return;
        }
    }

    public static void assignFrames(GameObject frames, GameObject target) {
        // Type 83 targets are skipped; slot 1 takes row 0 and slot 2 takes row 1, with columns
        // from the int array in frames.data[0].
        if (target.type != 83) {
            assignFrame(1, 0, ((int[]) frames.data[0])[0], target);
            assignFrame(2, 1, ((int[]) frames.data[0])[1], target);
            return;
        }
    }

    public static void setDirection(int direction, GameObject obj) {
        // After Bitmap.reset, status becomes 1 and values[4] gains 0x20 for direction 1 or 0x40
        // for any other; the bit is ORed in, not replaced.
        Bitmap.reset(obj);
        obj.values[8] = direction;
        obj.status = 1;
        if (obj.values[8] == 1) {
            obj.values[4] = obj.values[4] | 0x20;
            return;
        }
        obj.values[4] = obj.values[4] | 0x40;
    }

    public static void showText(int index, GameObject obj) {
        // Nothing happens without a text holder in data[14]; the text is entry index of
        // data[12].data[0].
        if ((GameObject) obj.data[14] != null) {
            thesimspool.setText((AppText) Bitmap.textAt(index, (GameObject) ((GameObject) obj.data[12]).data[0]), null, (GameObject) obj.data[14]);
        }
    }

    // Walks both chains up to their common ancestor: the old chain is left bottom-up,
    // the new one is entered top-down.
    private static void unwind(GameObject from, GameObject to, int depth) {
        // depth is the new chain's depth minus the old one's. At zero or below the old side climbs
        // and gets -128 with 0; at zero or above the new side climbs and is deferred, so at zero
        // both climb. Deferred -128 events with 1 are posted after the recursive call returns, so
        // the node nearest the common ancestor is entered first. Example: depths 3 and 1 give -2;
        // the old side climbs alone twice, then both climb together.
        if (from == to) {
            return;
        }
        int remaining = depth;
        GameObject deferred = null;
        if (depth <= 0) {
            GameObject leaving = from;
            Codec.post(leaving, -128, 0, leaving);
            from = Codec.getParent(from);
            remaining = depth + 1;
        }
        if (depth >= 0) {
            deferred = to;
            to = Codec.getParent(to);
            remaining--;
        }
        unwind(from, to, remaining);
        if (deferred != null) {
            Codec.post(deferred, -128, 1, deferred);
        }
    }

    public static void setVolume(short volume, GameObject obj) {
        try {
            // Changes are made under the lock of getActive(). The level 0 to 255 is scaled to
            // percent, so 128 gives 12800 / 255 = 50. The level is stored even without a player in
            // data[0], and any exception is ignored.
            synchronized (getActive()) {
                obj.level = volume;
                if ((GameObject) obj.data[0] != null) {
                    VolumeControl control = (VolumeControl) ((Player) ((GameObject) obj.data[0]).data[2]).getControl("VolumeControl");
                    if (control != null) {
                        control.setLevel(volume * 100 / 255);
                    }
                }
            }
            return;
        } catch (Exception e) {
            return;
        }
    }

    public static void setActive(boolean active, GameObject obj) {
        // Stores 0 or 1 in attrs[2] and copies it to up to three children in data[7]; only
        // children whose active value changes are redrawn.
        obj.attrs[2] = (short) (active ? 1 : 0);
        for (int i = 0; i < 3; i++) {
            if (((GameObject[]) obj.data[7])[i] != null) {
                GameObject child = ((GameObject[]) obj.data[7])[i];
                if (child.active != (active ? 1 : 0)) {
                    child.active = (short) (active ? 1 : 0);
                    redrawIfNeeded(child);
                }
            }
        }
    }

    public static short getLocale() {
        if (locale != 0) {
            return locale;
        }
        // Force-Locale code 2 is kept as is; code 1 falls back to the microedition.locale system
        // property, using "NULL" when it is missing or cannot be read.
        AppText forced = new AppText(readProperty(AppText.fromString("Force-Locale")));
        locale = AppText.code(forced);
        if (locale == 2) {
            locale = 2;
            return locale;
        }
        if (locale == 1) {
            String name = "NULL";
            try {
                name = System.getProperty("microedition.locale");
            } catch (Exception e) {}
            if (name == null) {
                name = "NULL";
            }
            locale = AppText.code(AppText.fromString(name));
        }
        // If normalizing still gives 1 and the property starts with "auto-", the part after those
        // five characters is coded and normalized instead; any remaining 1 becomes 2, so 1 is
        // never returned.
        locale = normalizeLocale(locale);
        if (locale == 1) {
            AppText prefix = Bitmap.substring(0, 5, forced);
            if (thesimspool.startsWith(AppText.fromString("auto-"), prefix)) {
                locale = normalizeLocale(AppText.code(Bitmap.substring(5, -1, forced)));
            }
        }
        if (locale == 1) {
            locale = 2;
        }
        return locale;
    }

    public static void removeEntry(byte key, GameObject obj) {
        // Only the first byte equal to key is removed; the 20 positions in data[8] past it are
        // decremented so they keep pointing at the same bytes: after removal at 3, a stored 5
        // becomes 4 while 3 stays.
        int position = AppText.indexOf(key, 0, (AppText) obj.data[5]);
        if (position >= 0) {
            deleteAt(position, 1, (AppText) obj.data[5]);
            for (int i = 0; i < 20; i++) {
                if (((int[]) obj.data[8])[i] > position) {
                    ((int[]) obj.data[8])[i]--;
                }
            }
        }
    }

    public static void advanceItem(GameObject obj) {
        // values[9] is a cursor into data[25] and must be a valid index; the current item is
        // invalidated and sent event 1006 through data[5] before the cursor moves on.
        thesimspool.invalidate(((GameObject[]) obj.data[25])[obj.values[9]]);
        Codec.dispatch((GameObject) obj.data[5], 1006, ((GameObject[]) obj.data[25])[obj.values[9]]);
        obj.values[9] = obj.values[9] + 1;
    }

    public static void activate(GameObject obj) {
        // Only type 86 acts: the object in data[9].data[4] gets state 1 and its data[0] object
        // gets mode 1.
        if (obj.type != 86) {
            return;
        }
        GameObject target = (GameObject) ((GameObject) obj.data[9]).data[4];
        Codec.setState(1, target);
        AppText.setMode(1, (GameObject) target.data[0]);
    }

    private static void setPriority(int priority, GameObject obj) {
        // Other types delegate to the object at data[9].data[7] of the current root; getPriority
        // follows the same route.
        if (obj.type != 84) {
            setPriority(priority, (GameObject) ((GameObject) AppText.current().data[9]).data[7]);
            return;
        }
        obj.values[0] = priority;
    }

    public static void link(GameObject first, GameObject second, GameObject target) {
        // The current root's focus is reset before the links change; then first goes to data[1],
        // second to data[3], data[0] is cleared and data[4] refreshed.
        switchTo(AppText.current(), AppText.current());
        target.data[1] = first;
        target.data[3] = second;
        target.data[0] = null;
        Codec.refresh((GameObject) target.data[4]);
    }

    public static int getPriority(GameObject obj) {
        if (obj.type != 84) {
            return getPriority((GameObject) ((GameObject) AppText.current().data[9]).data[7]);
        }
        return obj.values[0];
    }

    public static boolean isFull(GameObject obj) {
        // Type 85 is full when values[1] minus values[2] reaches 250; other types when values[0]
        // is 17 or more.
        if (obj.type != 85) {
            if (obj.values[0] >= 17) {
                return true;
            }
            return false;
        }
        if (obj.values[1] - obj.values[2] >= 250) {
            return true;
        }
        return false;
    }

    public static void switchTo(GameObject obj, GameObject holder) {
        // The resolved object becomes the holder's focus. Depths count nodes up to the top
        // including the object itself, so a top-level object has depth 1; their difference tells
        // unwind which chain to climb first.
        GameObject target = AppText.resolve(obj);
        GameObject previous = (GameObject) holder.data[4];
        holder.data[4] = target;
        GameObject walker = target;
        int newDepth = 0;
        do {
            newDepth++;
            walker = Codec.getParent(walker);
        } while (walker != null);
        int targetDepth = newDepth;
        GameObject oldWalker = previous;
        int oldDepth = 0;
        do {
            oldDepth++;
            oldWalker = Codec.getParent(oldWalker);
        } while (oldWalker != null);
        unwind(previous, target, targetDepth - oldDepth);
    }

    public static GameObject getWatchdog(GameObject obj) {
        // Type 124 uses the root's data[3]; every other type uses data[2].
        if (obj.type != 124) {
            return (GameObject) getRoot().data[2];
        }
        return (GameObject) getRoot().data[3];
    }

    public static int indexOfChild(GameObject obj, int key) {
        int size = obj.values[1];
        for (int i = 0; i < size; i++) {
            // Keys must fit a byte because the stored value is narrowed first: a stored 200
            // compares as -56. The first values[1] children are searched, and -1 means no match.
            if ((byte) Bitmap.childAt(i, obj).attrs[4] == key) {
                return i;
            }
        }
        return -1;
    }

    public static GameObject lookup(int key, GameObject obj) {
        return thesimspool.lookup(key, Bitmap.defaultStyle(), 0, obj);
    }

    // Builds a copy with the pixel order reversed (turned by 180 degrees).
    public static void buildMirror(byte[] sourcePixels, byte[] colors, Dispatcher picture) {
        // Entry i takes source entry width*height-1-i, so in a 3x2 picture target[0] is source[5].
        // Flag 0x20000 selects conversion through the picture's palette, and the result is kept in
        // picture.mirror.
        Dispatcher mirrored = new Dispatcher(3);
        allocate(picture.width, picture.height, mirrored);
        byte[] target = mirrored.pixels;
        int from = picture.width * picture.height;
        for (int i = 0; i < picture.width * picture.height; i++) {
            from--;
            target[i] = sourcePixels[from];
        }
        if ((picture.flags & 0x20000) != 0) {
            Bitmap.convertPaletted(target, colors, picture.width, picture.height, picture.palette, mirrored);
        } else {
            Bitmap.convert(target, colors, picture.width, picture.height, mirrored);
        }
        picture.mirror = mirrored;
    }
}
