/*
 * Shared static game state plus static helpers that read and write GameObject records through
 * numbered refs, intData and shortData slots. runQueuedAction takes a pending selection change,
 * runs the side effects for the entry being left, then repeats until nothing is queued. wrapText
 * breaks a zero-terminated byte string into lines and stores packed line ranges and widths on the
 * text box, and scrollBy reads those ranges to place a cursor. getOrCreateNode builds or reuses
 * key-linked nodes recursively, then loads them at once or queues them. addSkillExperience adds
 * per-skill points and raises levels. The geometry helpers work in 16.16 fixed point on the x/z
 * plane.
 */
import java.util.Vector;

import javax.microedition.lcdui.Canvas;

/////////////////////////////////////////////////////////
// 控制游戏流程
public final class GameCanvas extends Canvas {
    /**
     * Level cap in addSkillExperience: no experience is added, and no level is gained, once
     * intData[6] reaches this value.
     */
    public static int levelCount;
    public static boolean enabled = true;
    public boolean ready;
    public static int frameCounter;
    public static int tickCounter;
    public static int[] intTable;
    /**
     * Its refs[5] Vector is the queue that getOrCreateNode fills with nodes whose load is
     * deferred.
     */
    public static GameObject activeObject;
    public static short[] shortTable;
    /**
     * When set, getOrCreateNode asks the VM for a garbage collection before loading or queuing a
     * node.
     */
    public static boolean running;
    public static GameObject[] primaryObjects;
    public static GameObject[] secondaryObjects;
    public static int currentIndex;
    /**
     * addSkillExperience applies its one-level-per-call cap only while the current level is below
     * height - 2.
     */
    public static int height;

    /**
     * intData[5] holds the current index and intData[6] the queued one, with -1 meaning none. The
     * entry for the index being left is found in the refs[10] array and gets type-specific
     * cleanup. Then the queued index becomes current and the method calls itself, so an action
     * queued during this pass also runs.
     */
    public static void runQueuedAction(GameObject entity) {
        // The focus update runs on every call, even when nothing is queued.
        if (thesimspool.hasFocus(entity)) {
            Unit.focus(GameCanvas.currentSlot(entity));
        }
        if (entity.intData[6] != -1) {
            int previousIndex = entity.intData[5];
            int queuedIndex = entity.intData[6];
            // Both indices are cleared before dispatch, so the recursive call at the end stops
            // unless a side effect queues a new index.
            entity.intData[5] = -1;
            entity.intData[6] = -1;
            GameObject entry = ((GameObject[]) entity.refs[10])[previousIndex];
            switch (entry.type) {
                case 48:
                    GameObject actor = (GameObject) ((GameObject) Simulation.getRoot().refs[9]).refs[12];
                    // Scales a 16.16 fraction to a 0..9 band. For example, intData[3] = 52429
                    // gives 524290 >> 16 = 8, so sound 11 is chosen and the vibration below fires.
                    int level = ((GameObject) ((GameObject) ((GameObject) entry.refs[2]).refs[3]).refs[0]).intData[3] * 10 >> 16;
                    int snd_id;
                    if (level > 7)
                        snd_id = 11;
                    else if (level > 4)
                        snd_id = 10;
                    else
                        snd_id = 9;
                    Unit.playSound(snd_id, false, actor);
                    GameObject thesim = (GameObject) ((GameObject) entry.refs[2]).refs[3];
                    // Vibration needs both the top band (level above 7) and an owner that
                    // Unit.isExcluded rejects.
                    if (!Unit.isExcluded(thesim) && level > 7) {
                        Unit.vibrate(500);
                    }
                    break;

                case 163:
                    GameObject slot4 = (GameObject) ((GameObject) entry.refs[2]).refs[3];
                    ByteBuffer.release((GameObject) entry.refs[1]);
                    if (!Unit.isExcluded(slot4)) {
                        setActive(false, (GameObject) ((GameObject) entry.refs[1]).refs[67]);
                    }
                    break;

                case 87:
                    setActive(false, (GameObject) ((GameObject) Simulation.getRoot().refs[9]).refs[9]);
                    break;

                case 172:
                    // The open call runs only when the move is to index 6, but the entry is
                    // deactivated on any move away.
                    if (queuedIndex == 6) {
                        Simulation.open((GameObject) ((GameObject) ((GameObject) entry.refs[2]).refs[3]).refs[0]);
                    }
                    entry.activeFlag = 0;
                    break;

                case 57:
                    for (int p = 0; p < ((GameObject) entry.refs[2]).intData[7]; p++) {
                        Unit.setHighlighted(false, ((GameObject[]) ((GameObject) entry.refs[0]).refs[14])[p]);
                    }
                    break;

                case 14:
                    GameObject slot5 = (GameObject) entry.refs[2];
                    GameObject slot = (GameObject) slot5.refs[6];
                    if ((thesimspool.getFlags(slot) & 12) != 0) {
                        slot5.state = 1;
                    }
                    Unit.refresh(slot5);
                    ByteBuffer.assign(slot.intData[5], slot5);
                    thesimspool.setState(0, (GameObject) ((GameObject) Simulation.getRoot().refs[9]).refs[0]);
                    entry.activeFlag = 0;
                    entry.intData[0] = 0;
                    break;

                case 140:
                    // The confirm call runs only when the move is to index 5. intData[0] is reset
                    // to -1 in every case.
                    if (queuedIndex == 5) {
                        Simulation.confirm((GameObject) ((GameObject) ((GameObject) entry.refs[2]).refs[3]).refs[0]);
                    }
                    entry.intData[0] = -1;
                    break;

                case 85:
                    stepAnimations(0, (GameObject) ((GameObject) entry.refs[2]).refs[2]);
                    GameObject slot2 = (GameObject) ((GameObject) entry.refs[0]).refs[8];
                    setActive(false, (GameObject) slot2.refs[3]);
                    entry.intData[1] = -1;
                    ByteBuffer.setMode(2, (GameObject) ((GameObject) Simulation.getRoot().refs[9]).refs[0]);
                    releaseObject((GameObject) ((GameObject) entry.refs[0]).refs[16]);
                    break;
            }
            // Selection moves to the queued index even when the entry type matches no case.
            Unit.setSelection(queuedIndex, (GameObject) entity.refs[13]);
            entity.intData[5] = queuedIndex;
            // intData[7] is dropped once it equals the newly current index.
            if (entity.intData[7] == entity.intData[5]) {
                entity.intData[7] = -1;
            }
            thesimspool.deselect(previousIndex, GameCanvas.currentSlot(entity));
            // Tail recursion handles chained queues. Depth grows by one for each queued change
            // processed in a row.
            runQueuedAction(entity);
        }
    }

    // angle at vector0 between the directions to vector1 and vector2, in 16.16 degrees
    static public int angleAt(Unit vector1, Unit vector0, Unit vector2, GameObject context) {
        // Only x and z are used, so the angle is measured in the ground plane and height is
        // ignored.
        int _x1 = vector1.x - vector0.x;
        int _y1 = vector1.z - vector0.z;
        int _x2 = vector2.x - vector0.x;
        int _y2 = vector2.z - vector0.z;

        // Dot product in 16.16. Each product is done in long and shifted back, so large
        // coordinates do not overflow int before the shift.
        int _cos = (int) ((long) _x1 * _x2 >> 16) + (int) ((long) _y1 * _y2 >> 16);
        // Product of the two vector lengths, which divides the dot product to give the cosine.
        int _lengths = (int) ((long) Unit.fixedSqrt(16, (int) ((long) _x1 * _x1 >> 16) + (int) ((long) _y1 * _y1 >> 16))
                * Unit.fixedSqrt(16, (int) ((long) _x2 * _x2 >> 16) + (int) ((long) _y2 * _y2 >> 16)) >> 16);

        // If either point coincides with vector0, the angle is undefined and 180 degrees is
        // returned.
        if (_lengths == 0) {
            return 11796480;
        }
        // 11796480 / 205887 is 180 / pi in 16.16
        return (int) ((long) Unit.arcCos((int) (((long) _cos << 16) / _lengths)) * (int) (((long) 11796480 << 16) / 205887) >> 16);
    }

    /**
     * Prepares the target, then stores in refs[18] the slot that Simulation.findSlot returns for
     * key -1 under the target's refs[2].
     */
    private static void linkParentSlot(GameObject _target) {
        thesimspool.prepare(_target);
        GameObject nwSlot = (GameObject) Simulation.findSlot(-1, (GameObject) _target.refs[2]);
        _target.refs[18] = nwSlot;
    }

    /**
     * Line data goes into a scratch object: refs[0] is an int array with three ints per line
     * (start at 0, end at +1, width at +2). A result is written to the box only when it wraps, has
     * a nonzero width and has a font.
     */
    public static void wrapText(GameObject textBox) {
        // Unwrapped boxes are treated as a single line and only invalidated.
        if (textBox.wrapMode == 0) {
            textBox.shortData[1] = 1;
            Simulation.invalidate(true, textBox);
            return;
        }
        short maxWidth = thesimspool.getWidth(textBox);
        GameObject font = (GameObject) textBox.refs[2];
        // With zero width or no font the box is left unchanged.
        if (maxWidth == 0 || font == null) {
            return;
        }
        GameObject lines = new GameObject(192, 192, 110);
        ByteBuffer text = (ByteBuffer) textBox.refs[3];
        short lineCount = 1;
        // break candidate phase: lower values are stronger break points, 4 means none found yet
        int bout = 4;
        short indexOfLastStableWrapEnd = -1;
        int runningWidth = 0;
        int runningWidth2 = 0;
        int afterCarriageReturn = 0;
        short charsToDrop = 0;

        ByteBuffer.ensureLineCapacity(lines, 2);
        Simulation.setLineStart(lines, 0, 0);
        short pos = 0;
        byte first = text.data[0];
        byte next = first;
        int nextFlags = thesimspool.charFlags(first);
        if (first == 0) {
            Unit.setLineEnd(lines, 0, 0);
            Simulation.setLineStart(lines, 1, 1);
            lineCount = 2;
        }
        // Scans until the zero terminator. pos is rewound to the last break whenever a line is
        // emitted, so characters after a break are measured again on the next line.
        while (next != 0) {
            byte current = next;
            int currentFlags = nextFlags;
            byte following = text.data[pos + 1];
            next = following;
            nextFlags = thesimspool.charFlags(following);
            int fits = 1;
            // Whether a character fits is decided with charWidth's third argument true.
            // runningWidth itself advances by the width with it false.
            int widened = runningWidth + ByteBuffer.charWidth(current, runningWidth == 0, true, font);
            if (widened > maxWidth) {
                fits = 0;
            } else if (widened == maxWidth) {
                // An exact fit counts only if the next character has flag 8, so a break character
                // can follow.
                fits = ((nextFlags & 8) != 0) ? 1 : 0;
            }
            runningWidth += ByteBuffer.charWidth(current, runningWidth == 0, false, font);
            int breakFound = 0;
            // CR followed by LF only sets a marker, so the LF then counts as a two-byte line
            // break.
            if (current == 13 && following == 10) {
                afterCarriageReturn = 1;
            } else {
                if ((currentFlags & 0x10) != 0) {
                    // line break character, one or two bytes long
                    short newlineLength = (short) (1 + ((afterCarriageReturn != 0) ? 1 : 0));
                    // If the previous break ended right before this one, the drop counts add up,
                    // so consecutive breaks are all trimmed from the line end.
                    if (bout == 1 && indexOfLastStableWrapEnd == pos - newlineLength) {
                        charsToDrop += newlineLength;
                    } else {
                        charsToDrop = newlineLength;
                    }
                    bout = 0;
                    breakFound = 1;
                } else if (bout >= 1 && (currentFlags & 8) != 0) {
                    // Byte -83 acts as a break only when it still fits. Unlike other flag-8
                    // characters it stays on the line (drop 0).
                    if (current != -83 || fits != 0) {
                        int drop = 1;
                        if (current == -83) {
                            drop = 0;
                        }
                        if (bout == 1 && indexOfLastStableWrapEnd == pos - 1) {
                            charsToDrop += drop;
                        } else {
                            charsToDrop = (short) drop;
                        }
                        bout = 1;
                        breakFound = 1;
                    }
                } else if (bout >= 3 && (currentFlags & 0x20) != 0) {
                    bout = 3;
                    charsToDrop = 1;
                    breakFound = 1;
                }
                if (fits != 0) {
                    // A weaker break lies between a flag-4 character and a following flag-2
                    // character. It keeps both characters (drop 0).
                    if (bout >= 2 && (currentFlags & 4) != 0 && (nextFlags & 2) != 0) {
                        bout = 2;
                        charsToDrop = 0;
                        breakFound = 1;
                    }
                    // Reaching the terminator forces a final hard break. Characters are dropped
                    // only if a break already set the count.
                    if (bout != 0 && following == 0) {
                        bout = 0;
                        if (breakFound == 0) {
                            charsToDrop = 0;
                        }
                        breakFound = 1;
                    }
                } else if (bout == 4 && pos == ByteBuffer.getLineStart(lines, lineCount - 1)) {
                    // a character that overflows on its own is kept as the whole line
                    indexOfLastStableWrapEnd = pos;
                    // The lone character is kept so the line is never empty, which also guarantees
                    // progress.
                    runningWidth2 = runningWidth;
                } else if (bout == 4) {
                    // no break point yet: break before the current character
                    indexOfLastStableWrapEnd = (short) (pos - 1);
                    runningWidth2 = runningWidth - ByteBuffer.charWidth(current, runningWidth == 0, false, font);
                }
                // The latest accepted break point becomes the stable end, with the width measured
                // up to it.
                if (breakFound != 0) {
                    indexOfLastStableWrapEnd = pos;
                    runningWidth2 = runningWidth;
                }
                // A line is emitted on a hard break or on overflow.
                if (bout == 0 || fits == 0) {
                    // Resuming after the stable end re-scans any characters measured past it.
                    pos = indexOfLastStableWrapEnd;
                    byte back = text.data[indexOfLastStableWrapEnd];
                    // Trims charsToDrop trailing characters from the width. For example, a stable
                    // end of 10 with charsToDrop 2 steps the end to 8 and subtracts the widths of
                    // characters 10 and 9.
                    while (pos - charsToDrop < indexOfLastStableWrapEnd) {
                        runningWidth2 -= ByteBuffer.charWidth(back, runningWidth2 == 0, false, font);
                        indexOfLastStableWrapEnd--;
                        if (indexOfLastStableWrapEnd >= 0) {
                            back = text.data[indexOfLastStableWrapEnd];
                        }
                    }
                    // The last kept character's width is re-measured with the third argument true,
                    // but only when the line has more than its start character.
                    if (indexOfLastStableWrapEnd > ByteBuffer.getLineStart(lines, lineCount - 1)) {
                        int trimmed = runningWidth2 - ByteBuffer.charWidth(back, runningWidth2 == 0, false, font);
                        runningWidth2 = trimmed + ByteBuffer.charWidth(back, trimmed == 0, true, font);
                    }
                    ByteBuffer.ensureLineCapacity(lines, lineCount + 1);
                    ((int[]) lines.refs[0])[(lineCount - 1) * 3 + 2] = runningWidth2;
                    Unit.setLineEnd(lines, lineCount - 1, indexOfLastStableWrapEnd);
                    Simulation.setLineStart(lines, lineCount, pos + 1);
                    lineCount++;
                    // Reloads the lookahead from just after the break, because the values read
                    // earlier belong to the abandoned position.
                    nextFlags = thesimspool.charFlags(next = text.data[pos + 1]);
                    indexOfLastStableWrapEnd = -1;
                    runningWidth = 0;
                    afterCarriageReturn = 0;
                    bout = 4;
                    charsToDrop = 0;
                }
            }
            pos++;
        }
        // Closing entry: a line start at the terminator and end -1. scrollBy uses this extra entry
        // as the upper bound of the last line.
        ByteBuffer.ensureLineCapacity(lines, lineCount + 1);
        Simulation.setLineStart(lines, (int) lineCount, (int) pos);
        Unit.setLineEnd(lines, lineCount, -1);

        // lastLine is the count of real lines. lineRanges holds one more entry, the closing one.
        int lastLine = lineCount - 1;
        // low half: line start, high half: line end
        int[] lineRanges = new int[lastLine + 1];
        for (int line = 0; line <= lastLine; line++) {
            // Packs start into the low 16 bits and end into the high 16. For example, start 12 and
            // end 20 give 0x0014000C.
            lineRanges[line] = lineRanges[line] & ~0xffff | (short) ByteBuffer.getLineStart(lines, line);
            int packed = lineRanges[line] & 0xffff | ((int[]) lines.refs[0])[line * 3 + 1] << 16;
            lineRanges[line] = packed;
        }
        // Widths are stored only for real lines, not for the closing entry.
        short[] lineWidths = new short[lastLine];
        for (int line = 0; line < lastLine; line++) {
            lineWidths[line] = (short) ((int[]) lines.refs[0])[line * 3 + 2];
        }
        textBox.refs[4] = lineRanges;
        textBox.refs[5] = lineWidths;
        textBox.shortData[2] = maxWidth;
        textBox.shortData[1] = (short) lastLine;
        // Box height is lines × font line height minus padding, and the width is the wrap width.
        ByteBuffer.setSize(maxWidth, (short) (lastLine * (short) Simulation.lineHeight((GameObject) textBox.refs[2]) - thesimspool.getPadding(textBox)), textBox);
    }

    /**
     * validbuf[0] is the size. A nonzero validbuf[5] wraps out-of-range indices around, otherwise
     * they are clamped. With size 5, -1 gives 4 when wrapping and 0 when clamped, and 5 gives 0 or
     * 4. Any negative index or any index at or above the size is treated the same way, and size 0
     * with clamping gives -1.
     */
    public static int wrapIndex(int _index, short[] validbuf) {
        int size = validbuf[0];
        if (_index < 0) {
            _index = ((validbuf[5] != 0) ? (size - 1) : 0);
        } else if (_index >= size) {
            _index = ((validbuf[5] != 0) ? 0 : (size - 1));
        }
        return _index;
    }

    public static boolean isActive(GameObject obj) {
        // Objects of type 102 report enabledFlag instead of activeFlag.
        return ((obj.type == 102) ? (obj.enabledFlag != 0) : (obj.activeFlag != 0));
    }

    // convert key to slot
    public static GameObject getOrCreateNode(int _key, short _value, int _extra, GameObject self) {
        // linkKeys fills up to 21 linked keys. Each one is resolved recursively below, so this
        // returns only when the links contain no cycle.
        int[] keys = new int[21];
        int keyCount = linkKeys(_key, keys, self);
        GameObject existing = slotAt(_key, self);
        GameObject result = existing;
        boolean reuse;
        // An existing slot is reused only if thesimspool.isValid accepts it. Otherwise a new node
        // is built and the slot entry is rewritten.
        if (existing != null && thesimspool.isValid(existing)) {
            reuse = true;
        } else {
            reuse = false;
        }
        GameObject node;
        if (reuse == false) {
            GameObject owner = (GameObject) self.refs[0];
            // Node state combines mixValue bits of the key, plus a base looked up from the value
            // when the key is negative.
            int bits = mixValue(_key, 1073709056, 15) + ((_key < 0) ? Unit.lookupBase(_value, (GameObject) ((GameObject) Simulation.getRoot().refs[9]).refs[11]) : 0);
            node = new GameObject(154);
            node.refs[0] = owner;
            node.state = (short) bits;
            node.intData[5] = keyCount;
            node.refs[2] = new GameObject[node.intData[5]];
        } else {
            node = (GameObject) existing.refs[0];
        }
        int flaggedChildren = 0;
        for (int i = 0; i < keyCount; i++) {
            int key = keys[i];
            GameObject child = getOrCreateNode(key, _value, _extra, self);
            // The child array is filled only for a new node. A reused node keeps its children but
            // still recurses, so descendants are refreshed.
            if (reuse == false) {
                ((GameObject[]) node.refs[2])[i] = (GameObject) child.refs[0];
            }
            if ((child.intData[1] & 0x4000) != 0) {
                flaggedChildren++;
            }
        }
        // A node is loaded once: nodes already loaded or pending are skipped.
        if (!ByteBuffer.isLoaded(node) && !thesimspool.isPending(node)) {
            // If self is inactive, loading is deferred by queuing the node on activeObject's
            // Vector. Either way activeFlag is set first.
            int deferLoad = (self.activeFlag == 0) ? 1 : 0;
            GameObject spool = node;
            if (GameCanvas.running) {
                Runtime.getRuntime().gc();
            }
            if (deferLoad != 0) {
                Vector _t = ((Vector) GameCanvas.activeObject.refs[5]);
                spool.activeFlag = 1;
                _t.addElement(spool);
            } else {
                spool.activeFlag = 1;
                ByteBuffer.load(spool);
            }
        }
        if (reuse == false) {
            // The slot table index comes from mixValue of the key. An existing holder at that
            // index is reused, and its fields are overwritten.
            int idx = mixValue(_key, 32767, 0);
            GameObject slotStorage = ((GameObject[]) self.refs[1])[idx];
            if (slotStorage == null) {
                slotStorage = new GameObject(160);
                ((GameObject[]) self.refs[1])[idx] = slotStorage;
            }
            slotStorage.refs[0] = node;
            slotStorage.intData[0] = _key;
            setNodeValue(_value, slotStorage);
            if (_key < 0) {
                // Bit 0x4000 marks slots for negative keys.
                slotStorage.intData[1] = slotStorage.intData[1] | 0x4000;
            }
            result = slotStorage;
        }
        // The counter is bumped through Simulation.increment with bound 16383 (0x3FFF). The 0x4000
        // flag, which lies above that range, is set again afterwards when any child carries it.
        int mixRes = Simulation.increment(result.intData[1], 1, 16383, 0);
        result.intData[1] = mixRes;
        if (flaggedChildren > 0) {
            result.intData[1] = result.intData[1] | 0x4000;
        }
        return result;
    }

    public static void releaseOwner(GameObject obj) {
        // The owner is released before it is detached from the object.
        releaseObject((GameObject) obj.refs[0]);
        thesimspool.setOwner(null, (GameObject) obj.refs[0]);
    }

    /**
     * intData[2] is the cursor offset into the text in refs[7]. A cursor object in refs[4] is
     * shown or hidden according to shortData[4], then moved to the matching x/y.
     */
    public static void scrollBy(int delta, GameObject _self) {
        _self.intData[2] = _self.intData[2] + delta;
        short highlight = _self.shortData[4];
        if (((GameObject) _self.refs[4]) != null) {
            _self.intData[1] = 800;
            setActive(highlight != 0, (GameObject) _self.refs[4]);
        }
        GameObject textBox = (GameObject) _self.refs[7];
        int offset = _self.intData[2];
        short[] position;
        if (textBox.wrapMode == 0) {
            position = Unit.locate((short) offset, (short) 0);
        } else {
            short line;
            for (line = 0; line < textBox.shortData[1] && offset >= (((int[]) textBox.refs[4])[line + 1] & 0xffff); line++) {}
            // An offset past the last start ends on the closing entry, so it is moved back to the
            // last real line.
            if (line == textBox.shortData[1]) {
                line--;
            }
            position = Unit.locate((short) (offset - (((int[]) textBox.refs[4])[line] & 0xffff)), line);
        }
        short[] tmp = copyPair(position);
        GameObject box = (GameObject) _self.refs[7];
        short lineIndex = tmp[1];
        ByteBuffer source = (ByteBuffer) box.refs[3];
        ByteBuffer lineText;
        if (box.wrapMode == 0) {
            lineText = source;
        } else {
            int start = ((int[]) box.refs[4])[lineIndex] & 0xffff;
            int end;
            // With packedLines set, a line ends just before the next line's start. Otherwise the
            // stored high-half end is used.
            if (box.packedLines != 0) {
                end = (((int[]) box.refs[4])[lineIndex + 1] & 0xffff) - 1;
            } else {
                end = ((int[]) box.refs[4])[lineIndex] >> 16;
            }
            lineText = new ByteBuffer(source, start, end - start + 1);
        }
        ByteBuffer _p0 = new ByteBuffer(lineText);
        GameObject font = (GameObject) ((GameObject) _self.refs[7]).refs[2];
        int fullWidth = countLines(_p0, 0, Unit.textLength(_p0.data), false, font);
        int cursorWidth = countLines(_p0, 0, tmp[0], false, (GameObject) ((GameObject) _self.refs[7]).refs[2]);
        short alignOffset = ByteBuffer.alignOffset((byte) ((GameObject) _self.refs[7]).align,
                thesimspool.getWidth((GameObject) _self.refs[7]),
                (short) fullWidth);
        if (((GameObject) _self.refs[4]) != null) {
            // At the end of the text (length equal to shortData[5]), a cursor at or past the full
            // width is shifted left by the cursor's own width.
            if (Unit.textLength(_p0.data) == _self.shortData[5] && cursorWidth >= fullWidth) {
                cursorWidth -= thesimspool.getWidth((GameObject) _self.refs[4]);
            }
            GameObject cursor = (GameObject) _self.refs[4];
            int cursorX = cursorWidth + alignOffset;
            int limit;
            // The cursor x is clamped to the text box width.
            if (cursorX < (limit = thesimspool.getWidth((GameObject) _self.refs[7]))) {
                limit = cursorX;
            }
            Unit.setOffset((short) limit, (short) (tmp[1] * Simulation.lineHeight((GameObject) ((GameObject) _self.refs[7]).refs[2])),
                    cursor);
        }
    }

    public static void releaseIfRooted(boolean deep, GameObject obj) {
        GameObject last, current;
        current = obj;
        // Walks parents to the topmost ancestor. Only trees attached to Simulation.getRoot() are
        // unlinked and released, and detached trees are left alone.
        do {
            last = current;
            current = Simulation.getParent(current);
        } while (current != null);
        if (last == Simulation.getRoot()) {
            ByteBuffer.unlink(obj);
            releaseTree(deep, obj);
        }
    }

    // places dest at a fixed distance from origin, pointing away from target
    public static void drawAimedMark(Unit origin, Unit target, Unit dest, GameObject context) {
        int originX = origin.x;
        int originZ = origin.z;
        // The direction is negated, so it points from the target toward the origin and beyond.
        int dx = -(target.x - originX);
        int dz = -(target.z - originZ);
        int lengthSq = (int) ((long) dx * dx >> 16) + (int) ((long) dz * dz >> 16);
        // If the target coincides with the origin, dest is placed on the origin.
        if (lengthSq == 0) {
            Unit.setPosition(originX, 2168, originZ, dest);
            return;
        }
        // Scale is the square root of 287 over the squared length, so the offset has the same
        // length whatever the target's distance. y is always set to 2168.
        int scale = Unit.fixedSqrt(16, (int) (((long) 287 << 16) / lengthSq));
        Unit.setPosition(originX + (int) ((long) scale * dx >> 16), 2168, originZ + (int) ((long) scale * dz >> 16), dest);
    }

    /**
     * Small inputs use lookup tables and larger ones use Newton's method.
     */
    public static int approximateSqrt(int _sqrnum, GameObject _self) {
        int result;
        if (_sqrnum < 16384) {
            // _sqrnum << 10 >> 16 is _sqrnum >> 6 here, so indices run 0..255 (16383 gives 255).
            // The next table uses _sqrnum >> 8, giving 64..255.
            result = ((int[]) _self.refs[13])[_sqrnum << 10 >> 16];
        } else if (_sqrnum < 65536) {
            result = ((int[]) _self.refs[12])[_sqrnum << 8 >> 16];
        } else {
            // Newton iterations in 16.16 fixed point
            int guess = 65536 + (int) (((long) _sqrnum << 16) / 65536) >> 1;
            guess = guess + (int) (((long) _sqrnum << 16) / guess) >> 1;
            guess = guess + (int) (((long) _sqrnum << 16) / guess) >> 1;
            guess = guess + (int) (((long) _sqrnum << 16) / guess) >> 1;
            guess = guess + (int) (((long) _sqrnum << 16) / guess) >> 1;
            result = guess + (int) (((long) _sqrnum << 16) / guess) >> 1;
        }
        return result;
    }

    /**
     * Only which = 2 and which = 3 read the stored flags (indices 1 and 2). Every other value
     * reports true.
     */
    public static boolean getFlag(int which, GameObject skills) {
        if (which == 2) {
            return ((boolean[]) skills.refs[0])[1];
        }
        if (which == 3) {
            return ((boolean[]) skills.refs[0])[2];
        }
        return true;
    }

    public static void addSkillExperience(int skill, GameObject obj) {
        // Experience is granted only when the current screen's refs[2] equals its refs[1].
        // Otherwise the call does nothing.
        GameObject screen = thesimspool.currentScreen();
        int onHomeScreen = ((GameObject) screen.refs[2] == ((GameObject) screen.refs[1])) ? (1) : (0);
        if (onHomeScreen == 0) {
            return;
        }
        int previous = obj.intData[3];
        int[] costs = new int[] {30, 20, 10, 80, 80, 50, 45, 35, 35, 50, 40, 40, 70, 25, 30, 50, 70, 20, 40, 60};

        // skill indexes the 20-entry cost table, and the 16-bit sign extension leaves these small
        // costs unchanged.
        int cost = costs[skill] << 16 >> 16;
        if (cost > 0) {
            int total = previous + cost;
            // No gain while anyFlagSet holds or the level has reached levelCount.
            if (anyFlagSet(obj) || obj.intData[6] >= levelCount) {
                cost = 0;
            }

            if (cost > 0) {
                // Caps the gain so experience stays below the threshold two levels up, so at most
                // one level is gained. For example, at level 3 with threshold(5) = 500, previous
                // 480 and cost 30, the total 510 reaches 500, so cost becomes 19 and experience
                // stops at 499.
                if (obj.intData[6] < (height - 2)) {
                    if (total >= levelThreshold(obj.intData[6] + 2)) {
                        cost = levelThreshold(obj.intData[6] + 2) - 1 - previous;
                    }
                }
            }

            if (cost > 0) {
                obj.intData[3] += cost;
                boolean leveling = true;
                // Raises the level while experience reaches the next threshold, stopping at
                // levelCount.
                for (; leveling != false; ) {
                    if ((obj.intData[6]) >= levelCount) {
                        break;
                    }

                    int nextLevel = (obj.intData[6] + 1);
                    if (((obj.intData[3])) >= levelThreshold(nextLevel)) {
                        obj.intData[6] = nextLevel;
                        int flagIndex = -1;
                        // Each new level 1 to 12 sets one flag: levels 1–9 cycle through indices
                        // 1, 2, 3, and levels 10–12 set index 3. Levels above 12 set none.
                        switch (nextLevel) {
                            case 0:
                                flagIndex = 0;
                                break;
                            case 1:
                                flagIndex = 1;
                                break;
                            case 2:
                                flagIndex = 2;
                                break;
                            case 3:
                                flagIndex = 3;
                                break;
                            case 4:
                                flagIndex = 1;
                                break;
                            case 5:
                                flagIndex = 2;
                                break;
                            case 6:
                                flagIndex = 3;
                                break;
                            case 7:
                                flagIndex = 1;
                                break;
                            case 8:
                                flagIndex = 2;
                                break;
                            case 9:
                                flagIndex = 3;
                                break;
                            case 10:
                                flagIndex = 3;
                                break;
                            case 11:
                                flagIndex = 3;
                                break;
                            case 12:
                                flagIndex = 3;
                                break;
                            default:
                                break;
                        }

                        if (-1 != flagIndex) {
                            ((boolean[]) obj.refs[0])[flagIndex] = true;
                        }
                    } else {
                        leveling = false;
                    }
                }
            }
        }
    }

    public static boolean isWithinRange(int x, int y, int range, Unit unit) {
        // The range test is inclusive: a distance equal to range counts as within.
        return (Unit.distance(x, y, unit) <= range);
    }

}
