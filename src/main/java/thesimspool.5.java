/*
 * Static helpers that act on GameObject nodes by reading and writing their shared slots, values
 * and tiles arrays at fixed indices, so each caller must supply objects whose arrays hold the
 * expected types at those positions. dispatchAction and applyCommandOp move values between a
 * view's int array and an object in either direction, chosen by the update flag. Other helpers
 * build or tear down linked child objects, handle menu key codes in three stages, load a
 * RecordStore record and check its CRC32, and do fixed-point math for rotation terms and speed
 * clamping. The instance fields are MIDlet and thread lifecycle flags.
 */
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;

public class thesimspool extends MIDlet implements Runnable {
    public boolean active;
    /**
     * Volatile because the class is a Runnable, so these flags may be written on one thread and
     * read on another without locking.
     */
    public volatile boolean running;
    /**
     * The cast keeps only the low 32 bits of the millisecond clock, so only differences between
     * values truncated the same way are meaningful.
     */
    public int startTime = (int) System.currentTimeMillis();
    public volatile boolean stopRequested;
    public Thread thread;
    public boolean dirty;
    public boolean paused;
    public volatile boolean repaintRequested;
    public String errorMessage;
    public boolean started;
    public int frameCount;

    /**
     * Routes by obj.count; update true pushes values from view into obj, update false pulls obj
     * state back into view's int array at indices 4 and up.
     */
    public static void dispatchAction(int code, boolean update, GameObject view, GameObject obj)
    {
        switch (obj.count)
        {
        case 30:
        case 127:
        case 164:
            applyCommandOp(code, update, view, obj);
            return;

        case 42:
            switch (code)
            {
            case 8:
            {
                if (update)
                {
                    // view.slots[1] holds base values at 0..2 and offsets at 4..6; the offsets are
                    // added only when the low byte of view.flag is nonzero.
                    int pos[] = (int[])view.slots[1];
                    short triple[] = new short[3];
                    if ((byte)view.flag != 0)
                    {
                        // The sum is cut to a byte and masked, giving 0..255; for example 200 +
                        // 100 = 300 becomes 44.
                        triple[0] = (short)((byte)(pos[0] + pos[4]) & 0xff);
                        triple[1] = (short)((byte)(pos[1] + pos[5]) & 0xff);
                        triple[2] = (short)((byte)(pos[2] + pos[6]) & 0xff);
                    } else
                    {
                        triple[0] = (short)((byte)pos[0] & 0xff);
                        triple[1] = (short)((byte)pos[1] & 0xff);
                        triple[2] = (short)((byte)pos[2] & 0xff);
                    }
                    // Only a changed triple is copied in and reprocessed, so an unchanged one does
                    // not trigger processState.
                    if (!ByteBuffer.equalsTriple(triple, (short[])obj.slots[2]))
                    {
                        Unit.copyTriple(triple, (short[])obj.slots[2]);
                        ByteBuffer.processState(obj);
                        return;
                    }
                    // Leads to the return after the inner switch.
                    break;
                }
                // Pull direction: the stored triple is written into the view's offset slots 4..6.
                short bufferPos[] = (short[])obj.slots[2];
                int pos[] = (int[])view.slots[1];
                pos[4] = bufferPos[0];
                pos[5] = bufferPos[1];
                pos[6] = bufferPos[2];
                return;
            }

            default:
                applyCommandOp(code, update, view, obj);
                break;
            }
            return;

        // These counts ignore every code, in both directions.
        case 74:
        case 105:
        case 136:
        case 143:
        case 157:
        case 166:
        case 167:
        case 211:
            return;

        case 198:
            if (code == 7)
            {
                if (update)
                {
                    int pos[] = (int[])obj.slots[4];
                    // The loop runs once, with i = 0, so only pos[0] is set.
                    for (int i = 0; i < 1; i++)
                    {
                        pos[i] = ((int[])view.slots[1])[i];
                        if ((byte)view.flag != 0)
                        {
                            pos[i] += ((int[])view.slots[1])[4 + i];
                        }
                    }

                    layoutFrame(pos[0], obj);
                    return;
                }
                // Pull direction for code 7: obj.values[0] goes into view offset slot 4.
                int bufferPos[] = new int[1];
                bufferPos[0] = obj.values[0];
                for (int i = 0; i < 1; i++)
                {
                    ((int[])view.slots[1])[4 + i] = bufferPos[i];
                }
            } else
            {
                applyCommandOp(code, update, view, obj);
            }
            return;

        default:
            // Only code 13 is handled here; every other code falls through to applyCommandOp
            // below.
            if (update)
            {
                if (code == 13)
                {
                    short rect[] = Simulation.computePadding(view);
                    short curX = rect[0];
                    short curY = rect[1];
                    short width = rect[2];
                    short height = rect[3];
                    // Read before setLayout is called; moveBy then gets the difference from the
                    // new origin, so a new origin of 30,12 with previous 20,10 moves by 10,2.
                    short prevX = obj.alpha;
                    short prevY = obj.color;
                    ByteBuffer.setLayout(curX, curY, width, height, obj);
                    Simulation.moveBy((short)(curX - prevX), (short)(curY - prevY), obj);
                    return;
                }
            } else
            {
                if (code == 13)
                {
                    // Pull direction for code 13 writes obj's alpha, color, mode and visible into
                    // the view as a rectangle.
                    Simulation.setRect(obj.alpha, obj.color, obj.mode, obj.visible, view);
                    return;
                }
            }
            applyCommandOp(code, update, view, obj);
            return;
        }
    }

    public static void updateSprite(GameObject view, GameObject obj)
    {
        if (obj.count != 128)
        {
            // Builds a new canvas in slots[1], registers it under slots[6] at index 1, and adds a
            // kind-167 renderer as its child in slots[5].
            GameObject canvas = new GameObject(currentFrame(obj));
            obj.slots[1] = canvas;
            setEnabled(true, (GameObject)obj.slots[1]);
            ByteBuffer.setParent((GameObject)obj.slots[6], 1, (GameObject)obj.slots[1]);
            GameObject renderer = new GameObject(167);
            obj.slots[5] = renderer;
            ByteBuffer.addChild((GameObject)obj.slots[1], (GameObject)obj.slots[5]);
            refreshFromRoot((GameObject)obj.slots[5]);
            GameCanvas.stopPlayback((GameObject)obj.slots[5]);
            refreshFromRoot((GameObject)obj.slots[4]);
            GameCanvas.stopPlayback((GameObject)obj.slots[4]);
            // getAncestor(1, ...) goes through slots[3] and then one slots[0] hop; the outer call
            // with depth 0 just takes slots[3] of that result.
            Unit.applyMove(view, getAncestor(0, getAncestor(1, (GameObject)obj.slots[6])), getCurrent());
            GameObject current = getCurrent();
            GameObject animation = Unit.findEntry(view.values[0], current);
            obj.slots[0] = animation;
            boolean firstEntry;
            // The flag passed on is true only when values[0] is exactly 1.
            if (1 == obj.values[0])
            {
                firstEntry = true;
            } else
            {
                firstEntry = false;
            }
            GameCanvas.setFlagState(firstEntry, (GameObject)obj.slots[0]);
            // Depth 2 is slots[3] of slots[6], then two slots[0] hops.
            GameObject target = getAncestor(2, (GameObject)obj.slots[6]);
            obj.slots[3] = target;
            // The message is a new ByteBuffer built from view.slots[3].
            Unit.sendMessage(new ByteBuffer((ByteBuffer)view.slots[3]), (GameObject)obj.slots[3]);
            return;
        }
        GameObject skill = Simulation.getContainer((GameObject)obj.slots[8]);
        if (obj.count != 189)
        {
            // The tiles saved in tiles[3] and tiles[4] are released only while a previous object
            // is still held in slots[5].
            if ((GameObject)obj.slots[5] != null)
            {
                GameCanvas.releaseTile(obj.tiles[3], obj);
                GameCanvas.releaseLayer(obj.tiles[4], obj);
            }
            int hadSelection;
            if ((GameObject)obj.slots[5] != null)
            {
                hadSelection = 1;
            } else
            {
                hadSelection = 0;
            }
            // Playback stops and slots[5] is replaced when there was a previous object or there is
            // a new one; if both are null, nothing changes here.
            if (hadSelection != 0 || skill != null)
            {
                GameCanvas.stopPlayback(obj);
                obj.slots[5] = skill;
            }
            if (skill != null)
            {
                // The new tile and layer are stored so a later call can release them; values 2, 0
                // and 1 are reset to 25, -1 and 0.
                short layer = ByteBuffer.getLayer(obj);
                obj.tiles[3] = layer;
                short value = Simulation.readShort(obj);
                obj.tiles[4] = value;
                obj.values[2] = 25;
                obj.values[0] = -1;
                obj.values[1] = 0;
                if (!Simulation.isAffordable(obj))
                {
                    GameCanvas.vibrate(1000, obj);
                }
            }
        } else
        {
            GameCanvas.stopPlayback(obj);
            obj.slots[5] = skill;
        }
        // Reached on every path of the count-128 branch, linking view to slots[9].
        Unit.linkChild(view, (GameObject)obj.slots[9]);
    }

    /**
     * Writes 2 into the int array in slots[0]; an index outside that array throws
     * ArrayIndexOutOfBoundsException.
     */
    public static void setFlag(int index, GameObject obj)
    {
        ((int[])obj.slots[0])[index] = 2;
    }

    public static void setSlot(int index, int value, GameObject obj)
    {
        // values[1] is reset before the store, and the value is cut to a short, so 70000 is stored
        // as 4464.
        obj.values[1] = 0;
        ((short[])obj.slots[7])[index] = (short)value;
    }

    /**
     * Three stages: keys -98, -107 and -108 first, then a second key switch, then
     * Simulation.dispatchCommand; the result is true when any stage handles the key.
     */
    public static boolean handleKey2(int key, GameObject obj)
    {
        boolean handled = true;
        GameObject root = (GameObject)obj.slots[0];
        if (key == -98)
        {
            GameObject target = Simulation.getSecondChild(root);
            if (target != null)
            {
                GameCanvas.releaseObject(target);
            }
        } else
        if (key == -107)
        {
            GameObject target = Simulation.getSecondChild(root);
            // Kind index 23 is left in place; any other second child is released before a kind -24
            // object is created and its point copied.
            if (target != null && getKindIndex(target) != 23)
            {
                if (target != null)
                {
                    GameCanvas.releaseObject(target);
                }
                Simulation.copyPoint(GameCanvas.createObject(-24, obj), obj);
            }
        } else
        if (key == -108)
        {
            Unit.updateNode(obj);
        } else
        {
            handled = false;
        }
        // Carries the first stage's result; the second stage runs only when it is false.
        boolean result = handled;
        if (!handled)
        {
            boolean matched = true;
            GameObject menu = (GameObject)obj.slots[0];
            switch (key)
            {
            case -106:
                Unit.updateNode(obj);
                break;

            case -105:
            {
                // zero-terminated list of entries to add to the menu
                int actions[] = {
                    -7, -44, -39, -6, -26, -5, -3, -1, -2, 0
                };
                // Stops at the 0 entry, so 0 itself is never passed to createObject.
                for (int k = 0; actions[k] != 0; k++)
                {
                    GameObject child = GameCanvas.createObject(actions[k], obj);
                    // A child of kind index 6 is added only when there are exactly two records and
                    // the flag of the root's slots[9].slots[17] object is 0; other non-null
                    // children are always added.
                    if (child != null && (getKindIndex(child) != 6 || Unit.getRecordCount() == 2 && ((GameObject)((GameObject)Simulation.getRoot().slots[9]).slots[17]).flag == 0))
                    {
                        Simulation.appendChild(child, (GameObject)obj.slots[0]);
                    }
                }
                // An extra kind -24 entry is added after the list while the root is not settled.
                if (!Unit.isSettled(Simulation.getRoot()))
                {
                    GameObject parent = (GameObject)obj.slots[0];
                    Simulation.appendChild(GameCanvas.createObject(-24, obj), parent);
                }
                GameCanvas.linkNode(Simulation.getSecondChild((GameObject)obj.slots[0]), (GameObject)obj.slots[1]);
                break;
            }

            case -104:
                // Keys -104, -103 and -100 share a pattern: skipUntil(0, menu), then copy the
                // point of a newly created object of a fixed code.
                Simulation.skipUntil(0, menu);
                Simulation.copyPoint(GameCanvas.createObject(-8, obj), obj);
                break;

            case -103:
                Simulation.skipUntil(0, menu);
                Simulation.copyPoint(GameCanvas.createObject(-7, obj), obj);
                break;

            case -102:
            {
                GameObject target = Simulation.getSecondChild((GameObject)obj.slots[0]);
                if (target != null)
                {
                    GameCanvas.linkNode(target, (GameObject)obj.slots[1]);
                }
                break;
            }

            case -100:
                Simulation.skipUntil(0, menu);
                Simulation.copyPoint(GameCanvas.createObject(-39, obj), obj);
                break;

            case -97:
                Unit.updateNode(obj);
                break;

            case -81:
                Simulation.skipUntil(0, menu);
                break;

            default:
            {
                // Any other key is tried as an object code; a null result means the second stage
                // did not match.
                GameObject created = GameCanvas.createObject(key, obj);
                if (created != null)
                {
                    Simulation.copyPoint(created, obj);
                    break;
                }
                matched = false;
                break;
            }
            }
            result = matched;
        }
        if (!result)
        {
            // The command fallback runs only when neither key stage handled the key.
            result = Simulation.dispatchCommand(key, obj);
        }
        return result;
    }

    /**
     * Type 0 loads the latest record of an existing store and checks it; types 1 and 2 allocate an
     * empty buffer of id plus getVersion() bytes; other types keep the defaults set here.
     */
    public static void loadRecord(ByteBuffer name, byte type, int id, boolean autoLoad, GameObject obj)
    {
        obj.slots[1] = new byte[4];
        obj.visible = type;
        // -1 marks the record size as unknown until a positive size is read.
        obj.values[3] = -1;
        ByteBuffer stream = new ByteBuffer(name);
        obj.slots[2] = stream;
        switch ((byte)obj.visible)
        {
        case 0:
            if (obj.values[3] < 0)
            {
                ByteBuffer storeName = (ByteBuffer)obj.slots[2];
                int size = 0;
                RecordStore store = null;
                try
                {
                    // The store is named by the name bytes up to their C-string length, and
                    // openRecordStore's true argument creates it if missing.
                    store = RecordStore.openRecordStore(ByteBuffer.readString(storeName, 0, Unit.cStringLength(storeName.data)), true);
                    // getNextRecordID() - 1 is the id just below the next one to be handed out;
                    // any exception leaves size at 0.
                    size = store.getRecordSize(store.getNextRecordID() - 1);
                }
                catch (Exception exception) { }
                // Closing sits in its own try so the store is still closed when reading the size
                // failed.
                try
                {
                    if (store != null)
                    {
                        store.closeRecordStore();
                    }
                }
                catch (Exception exception) { }
                // With size 0, values[3] stays -1, no buffer is allocated and flag ends as 0.
                if (size > 0)
                {
                    obj.values[3] = size;
                }
            }
            obj.values[0] = obj.values[3];
            if (obj.values[0] > 0)
            {
                obj.slots[0] = new byte[obj.values[0]];
            }
            if ((byte[])obj.slots[0] != null)
            {
                // persistRecord's result replaces the buffer sized above; a null result gives
                // length -1 and flag 0.
                byte data[] = ByteBuffer.persistRecord((ByteBuffer)obj.slots[2], null, 0, false);
                obj.slots[0] = data;
                int length;
                if ((byte[])obj.slots[0] == null)
                {
                    length = -1;
                } else
                {
                    // values[0], values[2] and values[3] all take the real length, and values[1]
                    // starts at getVersion().
                    obj.values[0] = ((byte[])obj.slots[0]).length;
                    obj.values[3] = obj.values[0];
                    int total = obj.values[0];
                    obj.values[2] = total;
                    obj.values[1] = Simulation.getVersion();
                    length = total;
                }
                if (length != -1)
                {
                    // the record is intact only if the checksum over its body matches the stored one
                    int intact;
                    // The record needs bytes beyond getVersion(), or it counts as not intact.
                    if (obj.values[3] > Simulation.getVersion())
                    {
                        // CRC32 covers the bytes from offset getVersion() to the end; with
                        // getVersion() 4 and a total of 20, bytes 4..19 are summed.
                        int checksum = (int)Unit.crc32((byte[])obj.slots[0], Simulation.getVersion(), obj.values[2] - Simulation.getVersion());
                        // values[1] is 0 during the readInt call and set back to getVersion()
                        // right after it.
                        obj.values[1] = 0;
                        int stored = GameCanvas.readInt(obj);
                        obj.values[1] = Simulation.getVersion();
                        if (checksum == stored)
                        {
                            intact = 1;
                        } else
                        {
                            intact = 0;
                        }
                    } else
                    {
                        intact = 0;
                    }
                    // flag is 1 only when the computed and stored checksums match.
                    obj.flag = (short)intact;
                    return;
                }
            }
            obj.flag = 0;
            return;

        case 1:
        case 2:
        {
            // With id 100 and getVersion() 8, the buffer has 108 bytes and values 1, 2 and 3 all
            // start at 8.
            int header = Simulation.getVersion();
            obj.values[0] = id + header;
            obj.slots[0] = new byte[obj.values[0]];
            obj.values[3] = header;
            obj.values[1] = header;
            obj.values[2] = header;
            obj.flag = 1;
            break;
        }

        default:
            break;
        }
    }

    public static ByteBuffer getAsset(int index, GameObject obj)
    {
        // Takes slots[3] of the object found by lookupStance and casts it to ByteBuffer.
        return (ByteBuffer)Unit.lookupStance(index, obj).slots[3];
    }

    /**
     * update true applies view values to obj for codes 1 to 5; update false copies obj state back
     * into the view's int array.
     */
    public static void applyCommandOp(int code, boolean update, GameObject view, GameObject obj)
    {
        if (update)
        {
            short x = 0;
            short y = 0;
            // Only codes 1 to 3 use x and y; for other codes they stay 0.
            if (code == 1 || code == 2 || code == 3)
            {
                int pos[] = (int[])view.slots[1];
                short sum0;
                if ((byte)view.flag != 0)
                {
                    // The short cast wraps large sums, so 40000 becomes -25536.
                    sum0 = (short)(pos[0] + pos[4]);
                } else
                {
                    sum0 = (short)pos[0];
                }
                x = sum0;
                int pos1[] = (int[])view.slots[1];
                if ((byte)view.flag != 0)
                {
                    y = (short)(pos1[1] + pos1[5]);
                } else
                {
                    y = (short)pos1[1];
                }
            }
            switch (code)
            {
            case 1:
                Unit.setPosition(x, y, obj);
                return;

            case 2:
                ByteBuffer.setPosition(x, y, obj);
                return;

            case 3:
                // Centers a box of size x by y: the left edge is originX + limit/2 - x/2, so
                // origin 10, limit 100 and x 40 give 40.
                ByteBuffer.setLayout((short)(GameCanvas.getOriginX(obj) + (getLimit(obj) >> 1) - (x >> 1)), (short)(ByteBuffer.getLevel(obj) + (ByteBuffer.getMode(obj) >> 1) - (y >> 1)),
                        x, y, obj);
                return;

            case 4:
            {
                short rect[] = Simulation.computePadding(view);
                ByteBuffer.setLayout(rect[0], rect[1], rect[2], rect[3], obj);
                return;
            }

            case 5:
            {
                int pos[] = (int[])view.slots[1];
                int state;
                if ((byte)view.flag != 0)
                {
                    state = pos[0] + pos[4];
                } else
                {
                    state = pos[0];
                }
                boolean on;
                // Only bit 0 counts: a state of 3 turns it on, a state of 4 turns it off.
                if ((state & 1) != 0)
                {
                    on = true;
                } else
                {
                    on = false;
                }
                GameCanvas.setOn(on, obj);
                return;
            }

            default:
                return;
            }
        }
        switch (code)
        {
        // Pull direction: code 1 stores alpha and color in offsets 4 and 5.
        case 1:
            ((int[])view.slots[1])[4] = obj.alpha;
            ((int[])view.slots[1])[5] = obj.color;
            return;

        case 2:
        // Codes 2 and 3 both store mode and visible in offsets 4 and 5.
        case 3:
            ((int[])view.slots[1])[4] = obj.mode;
            ((int[])view.slots[1])[5] = obj.visible;
            return;

        case 4:
            Simulation.setRect(obj.alpha, obj.color, obj.mode, obj.visible, view);
            return;

        case 5:
        {
            boolean on = GameCanvas.isOn(obj);
            int pos[] = (int[])view.slots[1];
            int setmask;
            if (on)
            {
                setmask = 1;
            } else
            {
                setmask = 0;
            }
            // Offset 4 gets 1 when on and 0 when off, matching the bit test used in the push
            // direction.
            pos[4] = setmask;
            return;
        }

        default:
            return;
        }
    }

    public static boolean hasTarget2(GameObject obj)
    {
        // values[7] = -1 gives false; values[7] = 3 with values[5] = 3 gives false; values[7] = 3
        // with values[5] = 2 gives true.
        if (obj.values[7] != -1 && obj.values[7] != obj.values[5])
        {
            return true;
        }
        return false;
    }

    /**
     * Each slot is handled only when it is non-null; slots 12, 11, 9, 8, 15 and 16 end as null,
     * and clearCache and release always run last.
     */
    public static void releaseResources(GameObject obj)
    {
        if ((GameObject)obj.slots[7] != null)
        {
            Unit.closeUnit((GameObject)obj.slots[7]);
        }
        if ((GameObject)obj.slots[14] != null)
        {
            Unit.closeUnit((GameObject)obj.slots[14]);
        }
        if ((GameObject)obj.slots[12] != null)
        {
            // The owner is read from the root's slots[9] object at slots[6], the same as for
            // slots[11].
            GameObject owner = (GameObject)((GameObject)Simulation.getRoot().slots[9]).slots[6];
            GameCanvas.refreshState((GameObject)obj.slots[12], owner);
            obj.slots[12] = null;
        }
        if ((GameObject)obj.slots[11] != null)
        {
            GameObject owner = (GameObject)((GameObject)Simulation.getRoot().slots[9]).slots[6];
            GameCanvas.refreshState((GameObject)obj.slots[11], owner);
            obj.slots[11] = null;
        }
        if ((GameObject)obj.slots[9] != null)
        {
            Unit.linkChild(null, (GameObject)obj.slots[9]);
            obj.slots[9] = null;
        }
        if ((GameObject)obj.slots[8] != null)
        {
            Unit.linkChild(null, (GameObject)obj.slots[8]);
            obj.slots[8] = null;
        }
        if ((GameObject)obj.slots[15] != null && Simulation.checkAccess((GameObject)obj.slots[15]))
        {
            GameObject child = (GameObject)obj.slots[15];
            GameCanvas.stopPlayback(child);
            Unit.refreshView(child);
        }
        if ((GameObject)obj.slots[16] != null && Simulation.checkAccess((GameObject)obj.slots[16]))
        {
            ((GameObject)obj.slots[16]).values[2] = obj.values[6];
            ByteBuffer.setOrigin(0, 0, (GameObject)obj.slots[16]);
            GameObject child = (GameObject)obj.slots[16];
            GameCanvas.stopPlayback(child);
            Unit.refreshView(child);
        }
        // Cleared whether or not checkAccess allowed the teardown above.
        obj.slots[15] = null;
        obj.slots[16] = null;
        GameCanvas.clearCache(obj);
        ByteBuffer.release(obj);
    }

    /**
     * Fills target with a fixed-point term from computeAngle of half the angle and the three
     * source values scaled by sinFixed of that half angle, all raised to 28 fractional bits.
     */
    public static void scaleTransform(GameObject source, int angle, int precision, GameObject target)
    {
        // With precision 16 the shift is 12, which moves values from 16 to 28 fractional bits.
        int shift = 28 - precision;
        int half = angle >> 1;
        int result1 = ByteBuffer.sinFixed(precision, half);
        int result2 = Simulation.computeAngle(precision, half) << shift;
        target.values[0] = result2;
        target.values[1] = source.values[0];
        target.values[2] = source.values[1];
        target.values[3] = source.values[2];
        // The product is taken in long so it cannot overflow before the shift; 0x8000 times
        // 0x10000 shifted by 16 gives 0x8000, and after the shift of 12 it becomes 0x8000000.
        target.values[1] = (int)(((long)target.values[1] * (long)result1) >> precision);
        target.values[2] = (int)(((long)target.values[2] * (long)result1) >> precision);
        target.values[3] = (int)(((long)target.values[3] * (long)result1) >> precision);
        target.values[1] <<= shift;
        target.values[2] <<= shift;
        target.values[3] <<= shift;
    }

    public static GameObject getAncestor(int depth, GameObject obj)
    {
        // The first step always goes through slots[3]; each further level goes through slots[0],
        // so depth 0 returns slots[3] itself, and a null link along the way throws
        // NullPointerException.
        GameObject target = (GameObject)obj.slots[3];
        for (int i = 0; i < depth; i++)
        {
            target = (GameObject)target.slots[0];
        }

        return target;
    }

    public static void updateBounds(GameObject obj)
    {
        // A count of 0 selects the row-scan mode; any other count selects the clip-offset mode.
        boolean hasTargetTile = obj.count != 0;
        if (!hasTargetTile)
        {
            if ((GameObject)obj.slots[5] != null)
            {
                // A nonzero tiles[3] enables both slots[5] and slots[6] without scanning.
                if (obj.tiles[3] != 0)
                {
                    ByteBuffer.setActive(true, (GameObject)obj.slots[5]);
                    ByteBuffer.setActive(true, (GameObject)obj.slots[6]);
                } else
                {
                    int viewportX = obj.values[2];
                    int lastRow = obj.values[1] - 1;
                    int rightMost = -1;
                    int bottomMost = -1;
                    for (int row = 0; row < obj.values[1]; row++)
                    {
                        // bottomMost is the first row from the top with a nonzero tiles[1], and
                        // rightMost is the first such row from the bottom.
                        if (bottomMost == -1 && ((GameObject[])obj.slots[4])[row].tiles[1] != 0)
                        {
                            bottomMost = row;
                        }
                        if (rightMost == -1 && ((GameObject[])obj.slots[4])[lastRow - row].tiles[1] != 0)
                        {
                            rightMost = lastRow - row;
                        }
                        // OR with -1 stays -1, so the loop breaks only when both are found; with 5
                        // rows marked at 1 and 3 it stops at row 1 with bottomMost 1 and rightMost
                        // 3.
                        if ((bottomMost | rightMost) != -1)
                        {
                            break;
                        }
                    }

                    // slots[5] is active when viewportX is below rightMost, slots[6] when it is
                    // above bottomMost; if no row is marked both stay -1, so only slots[6] can be
                    // active, for viewportX of 0 or more.
                    ByteBuffer.setActive(viewportX < rightMost, (GameObject)obj.slots[5]);
                    ByteBuffer.setActive(viewportX > bottomMost, (GameObject)obj.slots[6]);
                }
            }
        } else
        {
            if ((GameObject)obj.slots[5] != null && obj.values[1] > 0)
            {
                short rect[] = new short[2];
                GameObject clip = (GameObject)obj.slots[7];
                // The same rect is reused: first for pickTarget, which sets slots[6] active on a
                // negative rect[1], then for findBestCandidate, which sets slots[5] active on a
                // positive rect[1].
                ByteBuffer.computeClipOffset(rect, pickTarget(obj), false, clip);
                GameObject previous = (GameObject)obj.slots[6];
                boolean negative = rect[1] < 0;
                ByteBuffer.setActive(negative, previous);
                GameObject clip2 = (GameObject)obj.slots[7];
                ByteBuffer.computeClipOffset(rect, ByteBuffer.findBestCandidate(obj), true, clip2);
                GameObject next = (GameObject)obj.slots[5];
                boolean positive = rect[1] > 0;
                ByteBuffer.setActive(positive, next);
            }
        }
    }

    public static void centerOn(GameObject obj, GameObject other)
    {
        GameObject container = Simulation.getContainer(obj);
        // Half the difference of limits, so a container of 240 and an object of 100 give 70;
        // integer division rounds an odd negative difference toward zero.
        short offsetX = (short)((getLimit(container) - getLimit(obj)) / 2);
        short offsetY = (short)((ByteBuffer.getMode(container) - ByteBuffer.getMode(obj)) / 2);
        Unit.setPosition(offsetX, offsetY, obj);
    }

    public static void addSpeed(int delta, GameObject obj)
    {
        // values[4] and values[5] are 16.16 fixed point, and each square is shifted back by 16.
        obj.values[4] += delta;
        int sum = (int)(((long)obj.values[4] * (long)obj.values[4]) >> 16) +
                  (int)(((long)obj.values[5] * (long)obj.values[5]) >> 16);
        // When the squared length exceeds 1.0, values[4] is set to isqrt of 1.0 minus values[5]
        // squared; with values[5] = 0.5 this is isqrt(16, 0xC000).
        if (sum > 0x10000)
        {
            int tmp = (int)(((long)obj.values[5] * (long)obj.values[5]) >> 16);
            tmp = Unit.isqrt(16, 0x10000 - tmp);
            // The sign comes from delta, not from the old values[4], and a delta of 0 gives the
            // negative root.
            if (delta > 0)
            {
                obj.values[4] = tmp;
            } else
            {
                obj.values[4] = -tmp;
            }
        }
        // flag is set to 1 whether or not clamping happened.
        obj.flag = 1;
    }

    public static void resetState(int shift, GameObject obj)
    {
        // Indices 0, 5 and 10 get 1 << shift, 65536 for shift 16, the diagonal of a row-major
        // matrix with 3 rows and 4 columns; the other nine of values 0..11 are zeroed.
        obj.values[0] = 1 << shift;
        obj.values[5] = 1 << shift;
        obj.values[10] = 1 << shift;
        obj.values[4] = 0;
        obj.values[8] = 0;
        obj.values[1] = 0;
        obj.values[9] = 0;
        obj.values[2] = 0;
        obj.values[6] = 0;
        obj.values[3] = 0;
        obj.values[7] = 0;
        obj.values[11] = 0;
    }

    public static void checkProducts(int actionID, GameObject rules)
    {
        // actionID is stored first and stays as set when the rules are disabled.
        rules.values[4] = actionID;
        if (!isEnabled(rules)) {
        	return;
        }
        // The MG_PRODUCTS list is split on commas and cached in slots[2] with its count in
        // values[2]; when the property has no value, count is 0, slots[2] stays null and parsing
        // is retried on the next call.
        if ((ByteBuffer [])rules.slots[2] == null)
        {
            ByteBuffer product = new ByteBuffer(ByteBuffer.loadFromProperty(ByteBuffer.fromString("MG_PRODUCTS")));
            int count = 0;
            if(hasValue(product))
            {
            	ByteBuffer comma = new ByteBuffer(ByteBuffer.fromString(","));
                GameObject productUnit = new GameObject(product, comma, 129);
                count = Unit.countTokens(productUnit);
        	    ByteBuffer tokens[] = Simulation.readStrings(productUnit, count, rules);
        	    rules.slots[2] = tokens;
            }
            rules.values[2] = count;
        }
        // The preference list comes from the first item of rules.slots[0].slots[0] and is parsed
        // and cached once.
        if ((ByteBuffer [])rules.slots[3] == null)
        {
        	ByteBuffer pref = (ByteBuffer)Simulation.nextItem(0, (GameObject)((GameObject)rules.slots[0]).slots[0]);
        	ByteBuffer comma = new ByteBuffer(ByteBuffer.fromString(","));
            GameObject prefUnit = new GameObject(pref, comma, 129);
        	rules.values[3] = Unit.countTokens(prefUnit);
    	    ByteBuffer tokens[] = Simulation.readStrings(prefUnit, rules.values[3], rules);
    	    rules.slots[3] = tokens;
        }
        boolean found = false;
        // Any preference token equal to any product token keeps actionID; for products a,b and
        // preferences c,b the match is b.
        if(rules.values[2] > 0) {
	        for (int i = 0; i < rules.values[3]; i++) {
        	    ByteBuffer token = ((ByteBuffer[])rules.slots[3])[i];
        	    for (int j = 0; j < rules.values[2]; j++) {
        	    	if (Simulation.bytesEqual(((ByteBuffer[])rules.slots[2])[j], token)) {
		        		found = true;
		        		break;
        	    	}
        	    }
        	    if (found) {
        	    	break;
        	    }
	        }
        }
        // With no common token, including when no products are listed, values[4] is reset to 0.
        if (!found)
        {
            rules.values[4] = 0;
        }
    }

}
