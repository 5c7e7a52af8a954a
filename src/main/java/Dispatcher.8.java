/*
 * Routes input, builds widgets and lays out and labels game objects, mostly by switching on a
 * GameObject's counter field or on an integer type code. Almost every method reads and writes the
 * untyped slots and attributes arrays of GameObject and casts entries to a fixed type, so callers
 * must have filled those indices with those types. handleAction turns directional states into
 * cursor moves or sounds, and createByCode and createMenuEntry build widgets per code.
 * layoutChildren positions a frame, label, badge and content row, and buildMenuText picks a
 * resource string and shows it through the object in slot 14. Shared state lives in static fields,
 * chiefly currentObject, whose slot 4 holds the thesimspool MIDlet used for app properties and the
 * display.
 */
import java.util.Vector;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Image;

public final class Dispatcher {
    public Image image;
    public static GameObject[] objectPool;
    public Dispatcher parent;
    public static int frameCount;
    public short height;
    public byte[] buffer1;
    public static int frameCount2;
    public static int frameCounter;
    public byte alpha;
    public static short[] lookupTable;
    public static int mode;
    public static int[] indexTable;
    public static short column;
    public static short[] columns;
    public static int maxSteps;
    public static GameObject rootObject;
    public static int elapsed;
    /**
     * Slot 4 must hold the thesimspool MIDlet: readAppProperty reads app properties from it and
     * vibrateOrApply gets the Display from it.
     */
    public static GameObject currentObject;
    public static boolean active2;
    public static thesimspool pool;
    /**
     * Passed to AppText.launch when createMenuEntry handles codes -22 and -23.
     */
    public static thesimspool mainPool;

    /**
     * Every branch returns false. Callers see only the side effects: cursor moves, sounds, input
     * forwarding or setting active.
     */
    public static boolean handleAction(int state, GameObject target) {
        switch(target.counter) {
        case 177:
            if(target.attributes[0] != -1 || thesimspool.isBlocked((GameObject) target.slots[1]) || AppText.pendingCount((GameObject) ((GameObject) target.slots[0]).slots[7]) != 0)
                return false;
            // States 1–4 map to cursor directions 0, 2, 1, 3, so states 2 and 3 swap. Any other
            // state moves nothing.
            if(state == 1)
                Bitmap.moveCursor(0, true, (GameObject) target.slots[1]);
            else
            if(state == 2)
                Bitmap.moveCursor(2, true, (GameObject) target.slots[1]);
            else
            if(state == 3)
                Bitmap.moveCursor(1, true, (GameObject) target.slots[1]);
            else
            if(state == 4)
                Bitmap.moveCursor(3, true, (GameObject) target.slots[1]);
            // Once the guard has passed, this runs for every state, including values outside 1–4,
            // and forwards the raw state rather than the mapped one.
            TextReader.sendInput(state, 0, 0, (GameObject) ((GameObject) target.slots[2]).slots[3]);
            return false;

        case 127:
            // Only state 5 activates, and only when the slot-1 object is not held and slot 0's
            // slot-7 object has no pending entries.
            if(state == 5 && !thesimspool.isHeld((GameObject) target.slots[1]) && AppText.pendingCount((GameObject) ((GameObject) target.slots[0]).slots[7]) == 0)
                target.active = 1;
            return false;

        case 52:
            GameObject gameobject = (GameObject) target.slots[13];
            gameobject.attributes[4] = state;
            gameobject.attributes[5] = 0;
            // slots[10] is an array of children and attributes[5] selects the current one. The
            // state goes to that child through the same switch, so nested 52 nodes pass it down
            // level by level.
            GameObject gameobject1 = ((GameObject[]) target.slots[10])[target.attributes[5]];
            handleAction(state, gameobject1);
            return false;

        case 159:
            // Same 1→0, 2→2, 3→1, 4→3 mapping as case 177, but it plays a sound and has no
            // blocking guard.
            if(state == 1)
                playSound(0, true, (GameObject) target.slots[1]);
            else
            if(state == 2)
                playSound(2, true, (GameObject) target.slots[1]);
            else
            if(state == 3)
                playSound(1, true, (GameObject) target.slots[1]);
            else
            if(state == 4)
                playSound(3, true, (GameObject) target.slots[1]);
            return false;
        }
        return false;
    }

    public static AppText readAppProperty(AppText key) {
        // Callers always get a non-null AppText. The literal text "NULL" stands for a missing
        // property or for a NullPointerException anywhere in the lookup, such as an empty
        // currentObject.
        String s = "NULL";

        try {
            s = ((thesimspool) currentObject.slots[4]).getAppProperty(TextReader.toJavaString(key));
        } catch(NullPointerException npe) {}
        if(s == null)
            s = "NULL";
        return AppText.fromString(s);
    }

    public static int resolveIndex(int i, GameObject gameobject) {
        // slots[7] is a remap table in which a zero entry means "keep the index". With table[3] =
        // 9 the method returns 9, and with table[3] = 0 it returns 3. Only one lookup is done, so
        // remaps are not chained.
        if(((short[]) gameobject.slots[7])[i] != 0)
            i = ((short[]) gameobject.slots[7])[i];
        return i;
    }

    // Combines two 16.16 fixed-point coordinates (x * |x|, rounded) into one value.
    public static int hashPosition(GameObject cell, GameObject grid) {
        int idx = cell.attributes[0];
        int tiles = cell.attributes[0];
        // For attributes[0] = 0x10000 this gives 0x10000 + 0x10000 = 0x20000. Times 7 is 0xE0000,
        // and rounding gives 14. The <<16 >>16 pair keeps only the low 16 bits as a signed value.
        int w = (int) ((long)idx * (long)(tiles < 0 ? -tiles : tiles) >> 16) + 0x10000;
        w = w * 7 + 0x8000 >> 16 << 16 >> 16;
        idx = cell.attributes[2];
        tiles = cell.attributes[2];
        // The second value is weighted by 15. With attributes[2] = 0 it rounds to 7, adding 105,
        // so the example cell hashes to 14 + 105 = 119.
        w += ((((int) ((long)idx * (long)(tiles < 0 ? -tiles : tiles) >> 16) + 0x10000) * 7 + 0x8000 >> 16 << 16 >> 16) * 15);
        return w;
    }

    public static boolean isSpotClear(int row, GameObject grid) {
        Bitmap bitmap = ((Bitmap[]) grid.slots[0])[row];
        int x = bitmap.posX;
        int y = bitmap.posY;
        // Both bounds are inclusive: a point exactly at attributes[8] or attributes[2] still
        // counts as inside.
        if(x < 0 || x > grid.attributes[8] || y < 0 || y > grid.attributes[2])
            return false;
        for(int i = 0; i < grid.attributes[1]; i++) {
            if(i == row)
                continue;
            Bitmap bitmap2 = ((Bitmap[]) grid.slots[0])[i];
            // Entries whose mask has none of the low five bits set are ignored as obstacles.
            if((bitmap2.mask & 0x1f) == 0)
                continue;
            int dx = x - bitmap2.posX;
            int dy = y - bitmap2.posY;
            // The products are taken in long before the shift, so large offsets do not wrap before
            // scaling. With dx = 4096 and dy = 0 the sum is 256, below 272, so the spot is
            // blocked. With dx = 4352 it is 289, and this entry does not block.
            if((int) ((long)dx * (long)dx >> 16) + (int) ((long)dy * (long)dy >> 16) < 272)
                return false;
        }

        return true;
    }

    public static boolean containsObject(GameObject item, GameObject objectpool) {
        // Vector.indexOf matches with equals, so an equal but distinct object also counts as
        // contained. slots[0] must hold a Vector.
        int k = ((Vector) objectpool.slots[0]).indexOf(item);
        return k >= 0;
    }

    public static void redrawObject(GameObject dirtyobject) {
        AppText.invalidate(dirtyobject);
        thesimspool.setFrame(resolveTarget(dirtyobject).attributes[0], dirtyobject);
    }

    /**
     * Counter 31 always takes the default constructor, whatever the type. Codes with no case, such
     * as -103, also end in Bitmap.createDefault.
     */
    public static GameObject createByCode(int type, GameObject gameobject) {
        if(gameobject.counter == 31)
            return Bitmap.createDefault(type, gameobject);
        GameObject z;
        GameObject y;

        GameObject w;
        y = w = z = null;
        switch(type) {
        case -64:
            w = new GameObject(188);
            Bitmap.initPanel(26, 0x100020, -65, -97, 10, w);
            break;

        case -39:
            y = new GameObject(true, 75);
            thesimspool.initWidget(13, 0x108021, y);
            GameObject gameobject2 = new GameObject(true, 25);
            thesimspool.attach(gameobject2, y);
            break;

        case -47:
            // Sends event -81 to the passed object before building, unlike the other cases.
            TextReader.sendEvent(-81, gameobject);
            y = new GameObject(155);
            thesimspool.initWidget(33, 0x17802F, y);
            GameObject gameobject1 = new GameObject(25);
            thesimspool.attach(gameobject1, y);
            break;

        case 127:
            y = new GameObject(34);
            thesimspool.initWidget(28, 0x148029, y);
            GameObject gameobject3 = new GameObject(25);
            thesimspool.attach(gameobject3, y);
            GameObject gameobject5 = new GameObject(80);
            // Cases 127, -38, -68 and -25 put a GameObject(80) in slot 14, which buildMenuText
            // needs as its text target.
            y.slots[14] = gameobject5;
            break;

        case -37:
            y = new GameObject(false, 75);
            thesimspool.initWidget(14, 0x108021, y);
            GameObject gameobject4 = new GameObject(true, 25);
            thesimspool.attach(gameobject4, y);
            break;

        case -68:
        case -25:
            z = new GameObject(23);
            // Code -68 gives attributes[10] = 5 and attributes[9] = -97. Code -25 gives 4 and
            // -103.
            int rows = type != -68 ? 4 : 5;
            int col = type != -68 ? -103 : -97;
            z.attributes[1] = 0x120024;
            z.attributes[0] = 12;
            z.attributes[10] = rows;
            z.attributes[9] = col;
            GameObject gameobject8 = new GameObject(80);
            z.slots[14] = gameobject8;
            thesimspool.attach(new GameObject(25), z);
            break;

        case -54:
            y = new GameObject(124);
            thesimspool.initWidget(16, 0x110022, y);
            GameObject gameobject6 = new GameObject(true, 25);
            thesimspool.attach(gameobject6, y);
            break;

        case -38:
            // Opens the parent of the root's slot 9 / slot 7 object before the widget is built.
            Bitmap.open(getParent((GameObject)((GameObject) AppText.getRoot().slots[9]).slots[7]));
            y = new GameObject(186);
            thesimspool.initWidget(30, 0x16002C, y);
            GameObject gameobject7 = new GameObject(25);
            thesimspool.attach(gameobject7, y);
            GameObject gameobject11 = new GameObject(80);
            y.slots[14] = gameobject11;
            break;

        case -36:
            y = new GameObject(134);
            thesimspool.initWidget(29, 0x15002A, y);
            GameObject gameobject9 = new GameObject(25);
            thesimspool.attach(gameobject9, y);
            break;

        default:
            break;
        }
        // Each case sets at most one of w, y and z. These checks gather that result into y, and an
        // empty result falls through to the default.
        if(w != null)
            y = w;
        if(z != null)
            y = z;
        if(y == null)
            y = Bitmap.createDefault(type, gameobject);
        return y;
    }

    public static void applyByteValue(int i, GameObject gameobject) {
        // Any nonzero value enables, but the alpha is the low byte only. 200 becomes -56, and 256
        // enables with alpha 0.
        setEnabled(i != 0, gameobject);
        setAlpha((byte)i, (GameObject) gameobject.slots[0]);
    }

    public static int integerSqrt(int shift, int i) {
        // Returns floor(sqrt(i · 2^shift)). With shift 16 and i = 4 this is sqrt(262144) = 512,
        // that is sqrt(i) scaled by 256. A negative i gives NaN, which casts to 0.
        return (int)Math.sqrt((long)i << shift);
    }

    public static void layoutChildren(GameObject g) {
        GameObject frame = Bitmap.getChild(0, g);
        GameObject content = Bitmap.getChild(1, g);
        GameObject firstItem = Bitmap.getItem(0, g);
        GameObject label = Bitmap.getChild(1, frame);
        GameObject badge = Bitmap.getChild(2, frame);
        short i = Bitmap.getWidth(g);
        short j = TextReader.getHeight(g);
        short k = Bitmap.getWidth(firstItem);
        short l = TextReader.getHeight(firstItem);
        short m = getVolume(firstItem);
        short n = Bitmap.getWidth(label);
        short i1 = TextReader.getHeight(label);
        // The label's x offset. It is zero when the label is exactly 17 wide, and negative when
        // the label is narrower.
        int j1 = n - 17;
        // Width left for type-82 item children: the full width minus a label width on each side.
        short k1 = (short)(i - n * 2);
        AppText.setPosition(n, (short)0, content);
        thesimspool.setSize(k, l, content);
        // Badge, label and content are cached in slots 5–7 of g for later use.
        g.slots[5] = badge;
        g.slots[6] = label;
        g.slots[7] = content;
        thesimspool.setSize(i, j, frame);
        AppText.setPosition((short)0, (short)0, frame);
        short l1;
        // With a 17-wide label, the label is centred on the first item's height. For example m =
        // 4, l = 30 and i1 = 10 give y = 4 + 10 = 14 at x = 0. Otherwise it is centred on the
        // frame's first child.
        if(j1 == 0) {
            int l2 = m + (l - i1) / 2;
            l1 = (short)l2;
            AppText.setPosition((short)0, l1, label);
        } else {
            l1 = (short)(m + (TextReader.getHeight(Bitmap.getChild(0, frame)) - i1) / 2);
            AppText.setPosition((short)j1, l1, label);
        }
        // The badge sits at the right edge, as far in as the label is wide, on the label's row.
        AppText.setPosition((short)(i - n), l1, badge);
        int count = g.attributes[1];
        int i2 = 0;
        for(int j2 = 0; j2 < count; j2++) {
            GameObject k2 = Bitmap.getItem(j2, g);
            thesimspool.addChild(content, k2);
            AppText.setPosition((short)i2, m, k2);
            // Every item advances x by the first item's width, so items are laid out as if all
            // were that wide. The short cast wraps past 32767.
            i2 = (short)(i2 + k);
            GameObject l2 = Bitmap.getChild(0, k2);
            // instanceof is false for null, so items without a first child are skipped too.
            if(!(l2 instanceof GameObject) || !isAncestor(l2.counter, (short)82))
                continue;
            l2 = Bitmap.getChild(0, k2);
            int j3 = TextReader.getHeight(k2);
            thesimspool.setSize(k1, (short)j3, l2);
        }

        // Runs only after every child has been positioned and sized.
        Bitmap.commitLayout(g);
    }

    public static void updatePanel(GameObject gameobject) {
        Bitmap.bind(gameobject, (GameObject) AppText.getRoot().slots[6]);
    }

    public static void buildMenuText(GameObject gameobject) {
        AppText thestring = new AppText();
        // State 2 joins the bytes of the root's slot 2 / slot 3 text and resource 30 into the new
        // text.
        if(matchesState(2, gameobject)) {
            AppText thestring1 = (AppText) Bitmap.getResource(30, (GameObject) gameobject.slots[2]);
            appendBytes(((AppText) ((GameObject) defaultRoot().slots[2]).slots[3]).bytes, thestring);
            appendBytes(thestring1.bytes, thestring);
        } else
        if(matchesState(3, gameobject)) {
            GameObject gameobject2 = (GameObject) defaultRoot().slots[2];
            AppText thestring2;
            // Pooled objects use resource 24 plus their variant and are reset once it has been
            // read. Others use 18 plus their index.
            if(isPooled(gameobject2)) {
                thestring2 = (AppText) Bitmap.getResource(24 + TextReader.getVariant(gameobject2), (GameObject) gameobject.slots[2]);
                thesimspool.reset(gameobject2);
            } else {
                thestring2 = (AppText) Bitmap.getResource(18 + AppText.getIndex(gameobject2), (GameObject) gameobject.slots[2]);
            }
            TextReader.append(thestring2, thestring);
        } else {
            // The fallback uses resource 16 plus a value from randomRange(0, 1).
            AppText thestring3 = (AppText) Bitmap.getResource(16 + randomRange((short)0, (short)1), (GameObject) gameobject.slots[2]);
            TextReader.append(thestring3, thestring);
        }
        ((GameObject) gameobject.slots[14]).attributes[6] = 3000;
        thesimspool.setText(thestring, null, (GameObject) gameobject.slots[14]);
        TextReader.display((GameObject) gameobject.slots[14]);
    }

    public static void vibrateOrApply(int value, GameObject obj) {
        switch(obj.counter) {
        case 99:
            if(obj.active != 0) {
                // Display.vibrate takes a duration in milliseconds. It runs only while the object
                // is active.
                Display.getDisplay((thesimspool) currentObject.slots[4]).vibrate(value);
                System.currentTimeMillis();
            }
            break;

        case 120:
            int v = value;
            TextReader.update((GameObject) obj.slots[1]);
            if(-1 == value)
                v = AppText.getOffset(((GameObject[]) obj.slots[2])[0]) < 0 ? obj.attributes[1] : 0;

            for(int i2 = 0; i2 < obj.attributes[2]; i2++) {
                // Only children whose attributes[2] is still zero take the value, so preset values
                // are kept.
                if(((GameObject[]) obj.slots[2])[i2].attributes[2] == 0)
                    ((GameObject[]) obj.slots[2])[i2].attributes[2] = v;
                thesimspool.start(((GameObject[]) obj.slots[2])[i2]);
                TextReader.moveTo(0, 0, ((GameObject[]) obj.slots[2])[i2]);
            }

            if(obj.visible != 0)
                obj.active = 0;
            break;

        default:
            obj.attributes[3] = 1;
            obj.attributes[4] = value;
            TextReader.update(obj);
            // Counter 130 keeps its attributes[5]. Every other counter has it cleared.
            if(obj.counter != 130)
                obj.attributes[5] = 0;
            break;
        }
    }

    public static void copyString(int start, int offset, AppText text) {
        // Shifts a zero-terminated string left in place, deleting offset bytes at start. With
        // "abcdef\0", start 1 and offset 2, the result begins "adef\0". The terminator is copied
        // too, and a zero byte must exist at or after start + offset or the array bound is
        // exceeded.
        int i = start;
        do
            text.bytes[i] = text.bytes[i + offset];
        while(text.bytes[i++] != 0);
    }

    public static void advanceSequence(int step, GameObject obj) {
        // flags[5] is the length limit for the slot-6 text. A full text stops the step before
        // anything changes.
        if(AppText.lengthOf(((AppText) obj.slots[6]).bytes) >= obj.flags[5])
            return;
        thesimspool.pause(obj);
        obj.attributes[4] = step;
        // slots[8] holds range starts indexed by step, so index step + 1 must exist. With table
        // {0,3,3,4}, step 1 stops at the next check because 3 == 3, after the pause and state
        // update have already happened.
        obj.attributes[0] = ((int[]) obj.slots[8])[obj.attributes[4]];
        if(obj.attributes[0] == ((int[]) obj.slots[8])[obj.attributes[4] + 1])
            return;
        int id = thesimspool.currentType(obj);
        thesimspool.putByte(obj.attributes[2], (byte)id, (AppText) obj.slots[6]);
        flushCommand(obj);
        // A range longer than one entry, with flags[3] clear, sets attributes[3] to 800 and layout
        // mode 0. In the example table, step 2 (3 versus 4 − 1) is a single entry and takes mode
        // 1.
        if(obj.flags[3] == 0 && ((int[]) obj.slots[8])[obj.attributes[4]] != ((int[]) obj.slots[8])[obj.attributes[4] + 1] - 1) {
            obj.attributes[3] = 800;
            layoutText(0, obj);
        } else {
            layoutText(1, obj);
        }
        TextReader.post(obj, -110, 1, obj);
    }

    public static int fillSlots(int state, int[] target, short i, GameObject gameobject) {
        // Writes a fixed list of codes for the given state into target and returns how many it
        // wrote. target needs room for 11 entries. Entries past the count are untouched, and an
        // unknown state writes nothing and returns 0. Some outputs are themselves keys, so 360459
        // yields 393228, which yields two more codes.
        switch(state) {
        case -2145484747:
        case -2145320906:
            target[0] = -2145648588;
            return 1;

        case 32769:
            target[0] = 131076;
            return 1;

        case 98307:
            target[0] = 1671219;
            return 1;

        case 360459:
            target[0] = 393228;
            target[1] = 753687;
            return 2;

        case 393228:
            target[0] = -2145320906;
            target[1] = 1671219;
            return 2;

        case 425997:
            target[0] = 1671219;
            return 1;

        case 655380:
            target[0] = 688149;
            target[1] = 720918;
            return 2;

        case 753687:
            target[0] = 1671219;
            return 1;

        case 786456:
        case 851994:
        case 884763:
        case 917532:
        case 950301:
        case 983070:
        case 1015839:
        case 1048608:
        case 1114146:
        case 1146915:
        case 1179684:
        case 1310760:
        case 1343529:
        case 1376298:
        case 1441836:
        case 1474605:
        case 1507374:
        case 1540143:
        case 1572912:
        case 1638450:
            target[0] = 1671219;
            target[1] = -2145648588;
            target[2] = 163845;
            target[3] = -2145484747;
            target[4] = 131076;
            target[5] = 98307;
            return 6;

        case 1081377:
            target[0] = 1671219;
            target[1] = -2145648588;
            target[2] = 163845;
            target[3] = -2145484747;
            target[4] = 131076;
            target[5] = 98307;
            target[6] = 655380;
            target[7] = 688149;
            target[8] = 720918;
            return 9;

        case 1212453:
        case 1409067:
            target[0] = 1671219;
            target[1] = -2145648588;
            target[2] = 163845;
            target[3] = -2145484747;
            target[4] = 131076;
            target[5] = 98307;
            target[6] = 327690;
            return 7;

        case 1245222:
            target[0] = 1671219;
            target[1] = -2145648588;
            target[2] = 163845;
            target[3] = -2145320906;
            target[4] = 294921;
            target[5] = 98307;
            target[6] = 360459;
            target[7] = 393228;
            target[8] = 425997;
            target[9] = 753687;
            target[10] = 655380;
            return 11;

        case 1605681:
            target[0] = 1671219;
            return 1;

        case 1671219:
            target[0] = 262152;
            return 1;

        default:
            break;
        }
        return 0;
    }

    // Control characters become 0, non-breaking and record-separator spaces become plain spaces.
    public static byte normalizeChar(byte b, TextReader source) {
        // Masking with 255 lets signed bytes match. (byte)0xA0, which is -96, becomes 32, and 0xFF
        // becomes 0. Every other byte comes back unchanged.
        char c = (char)(b & 255);
        if(c == '\n' || c == '\r' || c == '\037' || c == '\035' || c == '\u00ff')
            return 0;
        return c != '\u00a0' && c != '\036' ? b : (byte)32;
    }

    public static GameObject createMenuEntry(int i, GameObject gameobject) {
        GameObject e = null;
        // Read on every call, so the root's slot 9 / slot 13 object must exist even for codes that
        // never use it.
        GameObject onject1 = (GameObject) ((GameObject) AppText.getRoot().slots[9]).slots[13];
        if(i == -16) {
            e = new GameObject(200);
            Bitmap.initGrid(20, 0xF801F, 20, 21, 0, 7, -97, 6, e);
        } else
        if(i == -17) {
            e = new GameObject(136);
            thesimspool.initWidget(21, 0x190032, e);
            GameObject gameobject2 = new GameObject(25);
            thesimspool.attach(gameobject2, e);
        } else
        if(i == -15)
            e = createMenuEntry(-17, gameobject);
        else
        if(i == -22) {
            AppText thestring = (AppText) onject1.slots[1];
            AppText thestring1 = AppText.fromString("MG_BUYURI_");
            AppText thestring2 = new AppText(appendBytes(thestring.bytes, thestring1));
            // Launches the joined text through mainPool, then builds an entry for code -103. That
            // code has no case in createByCode, so the result comes from Bitmap.createDefault.
            AppText.launch(TextReader.toJavaString(thestring2), false, mainPool);
            e = createByCode(-103, gameobject);
        } else
        if(i == -23) {
            AppText thestring3 = (AppText) onject1.slots[1];
            AppText thestring4 = AppText.fromString("MG_CATURI_");
            AppText thestring5 = new AppText(appendBytes(thestring3.bytes, thestring4));
            AppText.launch(TextReader.toJavaString(thestring5), false, mainPool);
            e = createByCode(-103, gameobject);
        }
        // Codes other than -15, -16, -17, -22 and -23 return null.
        return e;
    }

    public static int max(int i, int j) {
        // Returns i only when strictly larger; ties return j, which has the same value.
        return i <= j ? j : i;
    }
    
}
