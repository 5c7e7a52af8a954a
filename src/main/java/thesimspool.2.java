/*
 * Derives per-object state bitmasks and routes key codes for the game's widgets. All of it reads a
 * shared object graph reached through Simulation.getRoot(), mostly via slots[9]. computeFlags ORs
 * bits into an owner's values[3] and values[5]. The bits depend on one active object and on the
 * level of the owner found at root.slots[9].slots[7]; otherwise the owner's mode picks the branch.
 * setActive and setActiveAt toggle activation. handleKey chooses a branch by widget.count, may run
 * local side effects, and usually ends by asking Engine.hasItem about the key or a substituted
 * key.
 */
import javax.microedition.midlet.MIDlet;

public class thesimspool extends MIDlet implements Runnable {

    public boolean paused2;
    public Thread thread;
    public boolean dirty;
    /**
     * Starts at -1, a value that no array index takes.
     */
    public int lastSlot = -1;

    /**
     * Bits are only ORed into values[3] and values[5] and never cleared here, so bits already
     * present survive. The method may also rewrite visible, kind and values[10]. It returns the
     * final values[3].
     */
    public static int computeFlags(GameObject owner) {
        // role is the owner of root.slots[9].slots[7]; later lines repeat this same lookup rather
        // than reusing role.
        GameObject role = TextBuffer.getOwner((GameObject) ((GameObject) Simulation.getRoot().slots[9]).slots[7]);
        int obj_mode = Simulation.getMode((GameObject) owner.slots[2]);
        // Element 1 of the array in root.slots[9].slots[3]; its flag decides between the two
        // top-level branches.
        GameObject obj_active = ((GameObject[]) ((GameObject) Simulation.getRoot().slots[9]).slots[3])[1];

        // visible is captured before Simulation.clearFlags runs at the end of this branch, so the
        // bits below use the value from before that call.
        if (obj_active.flag != 0) {
            short obj_visible = obj_active.visible;
            GameObject player = TextBuffer.getOwner((GameObject) ((GameObject) Simulation.getRoot().slots[9]).slots[7]);
            // At level 3 the high pair 0x10000/0x20000 goes into values[5]; at any other level the
            // pair 0x100/0x200 does.
            if (Unit.levelOf(player) == 3) {
                if (obj_visible != 0) {
                    owner.values[5] |= 0x10000;
                } else {
                    owner.values[5] |= 0x20000;
                }
            } else {
                if (obj_visible != 0) {
                    owner.values[5] |= 0x100;
                } else {
                    owner.values[5] |= 0x200;
                }
            }
            if (obj_visible != 0) {
                owner.values[3] |= 4;
            } else {
                owner.values[3] |= 8;
            }
            Simulation.clearFlags(obj_active);
        } else {
            // A role at level 2 is checked before the owner's mode, so obj_mode is ignored at that
            // level.
            if (Unit.levelOf(role) == 2) {
                if (((boolean[]) owner.slots[0])[0]) {
                    int role_mode = Simulation.getMode(TextBuffer.getOwner((GameObject) ((GameObject) Simulation.getRoot().slots[9]).slots[7]));
                    // The 0x200 bit wins if the owner's values[9] is 2 or the role's mode is 1;
                    // otherwise 0x100 is set.
                    if (owner.values[9] == 2 || role_mode == 1) {
                        owner.values[3] |= 0x200;
                    } else {
                        owner.values[3] |= 0x100;
                    }
                }

                GameObject widget = (GameObject) ((GameObject) owner.slots[2]).slots[5];
                boolean inactive = true;

                // The scan starts at index 1, so child 0 is never checked. If values[6] is 1 or
                // less, the loop does not run, inactive stays true and 0xc is set.
                for (int i = 1; i < owner.values[6]; i++) {
                    Unit child = ((Unit[]) widget.slots[0])[i];
                    // Only the low five bits of stateBits count; any of them set marks the group
                    // active and ends the scan early.
                    int state_bits = child.stateBits & 0x1f;
                    if (state_bits != 0) {
                        inactive = false;
                        break;
                    }
                }

                if (inactive) {
                    owner.values[3] |= 0xc;
                }
            } else if (obj_mode == 0) {
                // A value of -1 here means no direction is stored, so resolveDirection supplies
                // one below.
                int ascii = ((GameObject) TextBuffer.getOwner((GameObject) ((GameObject) Simulation.getRoot().slots[9]).slots[7]).slots[3]).values[0];
                // Both conditions are needed: values[1] must be 0 and values[4] must be 18 before
                // 0x20 is added.
                if (owner.values[1] == 0 && owner.values[4] == 18) {
                    owner.values[5] |= 0x20;
                    if (owner.values[9] == 2) {
                        owner.values[3] |= 0x200;
                    } else {
                        owner.values[3] |= 0x100;
                    }
                }
                if (((boolean[]) owner.slots[0])[0]) {
                    if (owner.values[9] == 2) {
                        owner.values[5] |= 1;
                        owner.values[3] |= 0x200;
                    } else {
                        owner.values[5] |= 0x10;
                        owner.values[3] |= 0x100;
                    }
                }
                if (owner.values[9] == 2) {
                    if (((boolean[]) owner.slots[0])[8]) {
                        owner.values[5] |= 2;
                        owner.values[3] |= 0x400;
                    }
                    // This is a priority chain. For example, values[0]=5 with flag 0 clear and
                    // values[2]=0 skips the first test, matches the second and sets only bit 2.
                    if (owner.values[0] <= 0 || ((boolean[]) owner.slots[0])[0]) {
                        owner.values[3] |= 2;
                        owner.values[3] |= 0x200;
                    } else if (owner.values[2] <= 0 || ((boolean[]) owner.slots[0])[8]) {
                        owner.values[3] |= 2;
                    } else {
                        owner.values[3] |= 1;
                    }
                } else {
                    // This path applies only when flag 8 is set and the role is not at level 2.
                    // The same condition then picks 4 with 256, or 8 with 512.
                    if (((boolean[]) owner.slots[0])[8] && Unit.levelOf(TextBuffer.getOwner((GameObject) ((GameObject) Simulation.getRoot().slots[9]).slots[7])) != 2) {
                        boolean condition = owner.color != 0 && owner.alpha != 0 && !((boolean[]) owner.slots[0])[0];
                        owner.values[3] |= condition ? 4 : 8;
                        owner.values[5] |= condition ? 256 : 512;
                    } else {
                        // Exactly one of bits 1 and 2 is set, depending on color, mode and flag 0
                        // together.
                        owner.values[3] |= (owner.color != 0 && owner.mode != 0 && !((boolean[]) owner.slots[0])[0]) ? 1 : 2;
                        int direction = ascii;
                        if (ascii == -1) {
                            direction = resolveDirection(owner);
                        }
                        // Direction 0 maps to 0x20 and 1 to 0x10. Any other value, including one
                        // returned by resolveDirection, maps to 0x40.
                        if (direction == 0) {
                            owner.values[3] |= 0x20;
                        } else if (direction == 1) {
                            owner.values[3] |= 0x10;
                        } else {
                            owner.values[3] |= 0x40;
                        }
                        if (owner.color == 0) {
                            owner.values[3] |= 0x100;
                        }
                    }
                }
            } else if (obj_mode == 1) {
                // This mirrors the mode 0 branch with three differences: 0x200 is always used
                // where mode 0 may use 0x100, a nonzero kind forces bit 1, and kind is recomputed
                // at the end.
                int ascii = ((GameObject) TextBuffer.getOwner((GameObject) ((GameObject) Simulation.getRoot().slots[9]).slots[7]).slots[3]).values[0];
                if (owner.values[1] == 0 && owner.values[4] == 18) {
                    owner.values[5] |= 0x20;
                    owner.values[3] |= 0x200;
                }
                if (((boolean[]) owner.slots[0])[0]) {
                    if (owner.values[9] == 2) {
                        owner.values[5] |= 1;
                    } else {
                        owner.values[5] |= 0x10;
                    }
                    owner.values[3] |= 0x200;
                }
                if (owner.values[9] == 2) {
                    if (((boolean[]) owner.slots[0])[8]) {
                        owner.values[5] |= 2;
                        owner.values[3] |= 0x400;
                    }
                    if (owner.values[0] <= 0 || ((boolean[]) owner.slots[0])[0]) {
                        owner.values[3] |= 2;
                        owner.values[3] |= 0x200;
                    } else if (owner.values[2] <= 0 || ((boolean[]) owner.slots[0])[8]) {
                        owner.values[3] |= 2;
                    } else {
                        owner.values[3] |= 1;
                    }
                } else {
                    if (((boolean[]) owner.slots[0])[8] && Unit.levelOf(TextBuffer.getOwner((GameObject) ((GameObject) Simulation.getRoot().slots[9]).slots[7])) != 2) {
                        boolean condition = owner.color != 0 && owner.alpha != 0 && !((boolean[]) owner.slots[0])[0];
                        owner.values[3] |= condition ? 4 : 8;
                        owner.values[5] |= condition ? 256 : 512;
                    } else {
                        owner.values[3] |= (owner.color != 0 && owner.mode != 0 && !((boolean[]) owner.slots[0])[0] || owner.kind != 0) ? 1 : 2;
                        int direction = ascii;
                        if (ascii == -1) {
                            direction = resolveDirection(owner);
                        }
                        if (direction == 0) {
                            owner.values[3] |= 0x20;
                        } else if (direction == 1) {
                            owner.values[3] |= 0x10;
                        } else {
                            owner.values[3] |= 0x40;
                        }
                        if (owner.color == 0) {
                            owner.values[3] |= 0x200;
                        }
                    }
                }
                // kind becomes 1 only if 0x200 is set, kind was 0 and alpha is 0; in every other
                // case it becomes 0. So with 0x200 set and alpha 0, successive calls flip kind
                // between 0 and 1.
                owner.kind = (short) (((owner.values[3] & 0x200) != 0 && owner.kind == 0 && owner.alpha == 0) ? 1 : 0);
            } else if (obj_mode == 2) {
                if (((boolean[]) owner.slots[0])[0]) {
                    owner.values[5] |= 0x10;
                }
                // Flag 9 chooses between the 4/0x100 outcome and 0x902, which sets bits 0x800,
                // 0x100 and 2 at once.
                if (((boolean[]) owner.slots[0])[9]) {
                    if (owner.color != 0 && !((boolean[]) owner.slots[0])[0]) {
                        owner.values[3] |= 4;
                        owner.values[5] |= 0x100;
                    } else {
                        owner.values[3] |= 0x902;
                        owner.values[5] |= 0x400;
                    }
                } else {
                    if (owner.color != 0 && !((boolean[]) owner.slots[0])[0]) {
                        owner.values[3] |= (owner.mode != 0) ? 1 : 2;
                    } else {
                        owner.values[3] |= 0x102;
                        if (owner.values[1] == 0 && owner.values[4] == 18) {
                            owner.values[5] |= 0x20;
                        }
                    }
                }
                // The strip is the role owner's slots[3], the same object that supplies ascii in
                // modes 0 and 1.
                GameObject strip = (GameObject) TextBuffer.getOwner((GameObject) ((GameObject) Simulation.getRoot().slots[9]).slots[7]).slots[3];
                if (owner.color == 0) {
                    // The slot index is assigned before the recount, so the count at the next line
                    // can already include this assignment. Three or more attachments add bits 8
                    // and 0x200.
                    Unit.assignSlotIndex(strip, TextBuffer.countAttached(strip, owner) + 1, owner);
                    if (TextBuffer.countAttached(strip, owner) >= 3) {
                        owner.values[3] |= 8;
                        owner.values[5] |= 0x200;
                    }
                } else {
                    Unit.assignSlotIndex(strip, 0, owner);
                }
            } else {
                // This covers any other mode. The command state needs flag set and values[0] equal
                // to the widget's category. A widget whose count is 56 must also have values[2] of
                // at least 2 and values[1] equal to 2.
                boolean obj_cmd = false;
                GameObject widget = (GameObject) owner.slots[3];
                if (widget.count != 56) {
                    if (widget.flag != 0 && widget.values[0] == TextBuffer.getCategory(widget)) {
                        obj_cmd = true;
                    }
                } else if (widget.flag != 0 && widget.values[0] == TextBuffer.getCategory(widget) && widget.values[2] >= 2 && widget.values[1] == 2) {
                    obj_cmd = true;
                }
                if (obj_cmd) {
                    owner.values[3] |= 4;
                    owner.values[5] |= 0x10000;
                } else {
                    owner.values[3] |= 8;
                    owner.values[5] |= 0x20000;
                }
            }
        }
        // 0x40000 is added only if some values[5] bit is already set and the role's slots[3] is
        // locked.
        if (owner.values[5] != 0 && Unit.isLocked((GameObject) role.slots[3])) {
            owner.values[5] |= 0x40000;
        }
        if (owner.visible != 0) {
            // This is set before visible may be cleared below, so it records the visibility on
            // entry.
            owner.values[5] |= 0x8000;
        }
        // This runs only when neither bit 4 nor bit 8 ended up in values[3].
        if ((owner.values[3] & 0xc) == 0) {
            if (owner.visible != 0) {
                // Clearing visible means the alternation below runs once, until visible is set
                // again.
                owner.visible = 0;
                int first = 0;
                int second = 1;
                if ((owner.values[3] & 0x10) != 0) {
                    first = 1;
                    second = 0;
                }
                // parent_flags is 0 or 1 for non-negative kind indices. For example, with
                // parent_flags 1 and bit 0x10 clear, entries 0, 1 and 2 get 1, 0 and 1.
                int parent_flags = thesimspool.getKindIndex((GameObject) TextBuffer.getOwner((GameObject) ((GameObject) Simulation.getRoot().slots[9]).slots[7]).slots[3]) % 2;
                GameObject temp = TextBuffer.getOwner((GameObject) ((GameObject) Simulation.getRoot().slots[9]).slots[7]);
                int on = 0;
                // alternate the two values over the entries, starting from the parent's parity
                for (int i = 0; i < temp.values[7]; i++) {
                    ((GameObject[]) temp.slots[4])[i].values[0] = (on == parent_flags) ? first : second;
                    on = (on == 0) ? 1 : 0;
                }
            }
            // 0x100 takes precedence over 0x200. When neither is set, values[10] becomes 3.
            if ((owner.values[3] & 0x100) != 0) {
                owner.values[10] = 1;
            } else if ((owner.values[3] & 0x200) != 0) {
                owner.values[10] = 0;
            } else {
                owner.values[10] = 3;
            }
        }
        return owner.values[3];
    }

    /**
     * A flag of 0 means active. The byte cast compares only the low eight bits, so a flag of 256
     * also reads as active. Nothing is written, including alpha, unless the state actually
     * changes.
     */
    public static void setActive(boolean aFlag, GameObject obj) {
        boolean active = (byte) obj.flag == 0;
        if (aFlag != active) {
            obj.flag = (short) (aFlag ? 0 : 1);
            obj.alpha = 0;
        }
    }

    /**
     * This delegates to selectChild with its two middle arguments fixed at false and true.
     */
    public static void setActiveAt(int level, boolean aFlag, GameObject widget) {
        thesimspool.selectChild(level, aFlag, false, true, widget);
    }

    /**
     * Each case yields a boolean. Most cases end with Engine.hasItem on the key or on a
     * substituted key code.
     */
    public static boolean handleKey(int key, GameObject widget) {
        boolean result;

        switch (widget.count) {
            case 10: {
                boolean handled = Engine.hasItem(key);
                // Unhandled keys from -128 to -114 are stored in visible as a key index. The
                // status flag is then raised and the result is taken from -106 instead.
                if (!handled && key <= -114 && key >= -128) {
                    GameObject status = (GameObject) ((GameObject) Simulation.getRoot().slots[9]).slots[17];
                    widget.visible = Unit.keyIndex(key);
                    status.flag = 1;
                    handled = Engine.hasItem(-106);
                }
                result = handled;
                break;
            }

            case 132: {
                boolean handled = Engine.hasItem(key);
                // For -83 and -84 the result of hasItem(key) is discarded and replaced by the
                // answer for -106.
                if (key == -83 || key == -84) {
                    handled = Engine.hasItem(-106);
                }
                result = handled;
                break;
            }

            case 130:
                // Key 0 reloads the widget before the key is passed on.
                if (key == 0) {
                    TextBuffer.reload(widget);
                }
                result = Engine.hasItem(key);
                break;

            case 54:
                switch (key) {
                    // For -31, state is dispatched from values[2] of the ancestor of child 0; the
                    // result is true without asking hasItem.
                    case -31:
                        Simulation.dispatchState((short) getAncestor(1, Engine.getChild(0, (GameObject) widget.slots[18])).values[2], widget);
                        result = true;
                        break;
                    default:
                        result = Engine.hasItem(key);
                        break;
                }
                break;

            case 1: {
                boolean valid = false;
                GameObject kb0 = (GameObject) Simulation.nextItem(5, (GameObject) widget.slots[2]);
                GameObject kb1 = (GameObject) Simulation.nextItem(6, (GameObject) widget.slots[2]);

                // key != 0 is tested first, so a tile byte of 0 cannot match a zero key. Besides
                // -79, the key matches the low byte of tiles[4] on items 5 and 6.
                if (key != 0 && (key == -79 || key == (byte) kb0.tiles[4] || key == (byte) kb1.tiles[4])) {
                    TextBuffer ref3 = (TextBuffer) ((GameObject) ((GameObject) Simulation.getRoot().slots[9]).slots[14]).slots[1];
                    // This copies the text of the entry selected by slots[18].values[2] into the
                    // shared buffer at root.slots[9].slots[14].
                    Engine.copyBytes((TextBuffer) ((GameObject[]) widget.slots[19])[((GameObject) widget.slots[18]).values[2]].slots[1], ref3);
                    GameObject n2 = (GameObject) Simulation.nextItem(4, (GameObject) widget.slots[2]);
                    // If n2 has no entries, valid stays false and the key counts as unhandled.
                    if (n2.values[1] > 0) {
                        valid = Engine.hasItem((int) (byte) Engine.getChild(n2.values[2], n2).tiles[4]);
                    }
                } else {
                    valid = Engine.hasItem(key);
                }
                result = valid;
                break;
            }

            case 79: {
                // In this case the result starts as true, and only the default branch replaces it
                // with hasItem.
                boolean handled = true;
                GameObject frameroot = (GameObject) thesimspool.getCurrent().slots[2];
                GameObject sc = thesimspool.getAncestor(3, thesimspool.getAncestor(1, Engine.getChild(0, (GameObject) widget.slots[18])));
                // A nonzero alpha always leads to drawText(12); selection index 0 only adds extra
                // buffer construction before the draw.
                if (widget.alpha != 0) {
                    if (((GameObject) widget.slots[18]).values[2] == 0) {
                        new TextBuffer((TextBuffer) ((GameObject) sc.slots[7]).slots[3]);
                        new TextBuffer(TextBuffer.fromString("..."));
                        int cursor = 0;
                        Unit.drawText(12, widget);
                    } else {
                        Unit.drawText(12, widget);
                    }
                }
                switch (key) {
                    // Two ints are copied from widget.slots[25] into the slider before syncWidget,
                    // so the sync sees the new values. Frame, header values and the forwarded -97
                    // follow, and the result stays true.
                    case -97: {
                        GameObject current = (GameObject) thesimspool.getCurrent().slots[2];
                        GameObject slider = (GameObject) current.slots[2];
                        ((int[]) slider.slots[0])[0] = ((int[]) ((GameObject) widget.slots[25]).slots[0])[0];
                        ((int[]) slider.slots[0])[1] = ((int[]) ((GameObject) widget.slots[25]).slots[0])[1];
                        Simulation.syncWidget(current);
                        TextBuffer.setFrame(widget.values[10], widget);
                        Simulation.loadFrame(widget.values[12], widget);
                        current.values[1] = widget.values[9];
                        current.values[5] = widget.values[11];
                        Engine.hasItem(-97);
                        break;
                    }
                    case -71:
                        TextBuffer.resetView(widget);
                        break;
                    case -70:
                        Simulation.refreshSlots(widget);
                        break;
                    case -69:
                        TextBuffer.setFrame(-1, widget);
                        break;
                    case -35:
                        Simulation.loadFrame(-1, widget);
                        break;
                    case -33:
                        Simulation.setPrimaryHeader(widget);
                        Simulation.syncWidget(frameroot);
                        break;
                    case -32:
                        Simulation.setSecondaryHeader(widget);
                        Simulation.syncWidget(frameroot);
                        break;
                    case -31:
                        // Unlike case 54, this uses child 1 and then refreshes the selection.
                        Simulation.dispatchState(getAncestor(1, Engine.getChild(1, (GameObject) widget.slots[18])).values[2], widget);
                        updateSelection(widget);
                        break;
                    // An empty text, with first byte 0, re-enters as -67. Otherwise the text goes
                    // to frameroot, its flag is raised and the key re-enters as -43. The nested
                    // results are discarded. With alpha 0, -97 is forwarded instead.
                    case -30: {
                        if (widget.alpha != 0) {
                            TextBuffer text = (TextBuffer) ((GameObject) sc.slots[7]).slots[3];
                            if (text.data[0] == 0) {
                                thesimspool.handleKey(-67, widget);
                                break;
                            }
                            Engine.copyBytes(text, (TextBuffer) frameroot.slots[3]);
                            frameroot.flag = 1;
                            thesimspool.handleKey(-43, widget);
                            break;
                        }
                        Engine.hasItem(-97);
                        break;
                    }
                    default:
                        handled = Engine.hasItem(key);
                        break;
                }
                result = handled;
                break;
            }

            case 173:
                // For -9, values[5] from 8 to 10 sets values[7] to 11. Any other value except -1
                // applies the slot state, but only while flag is set.
                if (-9 == key) {
                    if (widget.values[5] >= 8 && widget.values[5] <= 10) {
                        widget.values[7] = 11;
                    } else if (-1 != widget.values[5] && widget.flag != 0) {
                        Unit.applySlotState(Engine.currentSlot(widget));
                    }
                }
                result = Engine.hasItem(key);
                break;

            case 148: {
                int index = ((GameObject) widget.slots[18]).values[2];
                // The entry is offset by 122, so selection index 2 gives entry 124.
                Simulation.setEntry(122 + index, widget);
                GameObject frameroot = (GameObject) thesimspool.getCurrent().slots[2];
                boolean available = Simulation.isAvailable(index, 3, 12, Engine.state, frameroot);
                // Keys 6 to 17 need availability. Because of short-circuiting, hasItem is not
                // consulted when the entry is unavailable.
                if (6 <= key && key <= 17) {
                    result = available && Engine.hasItem(key);
                } else {
                    TextBuffer.setEnabled(available, (GameObject) widget.slots[4]);
                    result = Engine.hasItem(key);
                }
                break;
            }

            case 70: {
                int key2 = key;
                Object val = null;
                boolean flag2 = false;

                // Keys -82, -92, -55, -58 and -61 are replaced by the widget's current slot codes
                // 4 to 8 before hasItem sees them.
                if (key == -82) {
                    // A sound plays only if slot 4 yields -83 and the engine is not running.
                    flag2 = (key2 = Engine.currentSlotAt(4, widget)) == -83 && !Engine.isRunning();
                }

                boolean stopFlag = false;
                if (key == -92) {
                    // Playback stops only if slot 5 yields -93 and the game is not paused.
                    stopFlag = (key2 = Engine.currentSlotAt(5, widget)) == -93 && !isPaused();
                }

                if (key == -55) {
                    key2 = Engine.currentSlotAt(6, widget);
                }

                if (key == -58) {
                    key2 = Engine.currentSlotAt(7, widget);
                }

                if (key == -61) {
                    key2 = Engine.currentSlotAt(8, widget);
                }

                result = Engine.hasItem(key2);

                GameObject root2 = (GameObject) ((GameObject) Simulation.getRoot().slots[9]).slots[12];

                // These side effects run after hasItem has already produced the result, so they do
                // not affect it.
                if (flag2) {
                    Unit.playSound(3, false, root2);
                }

                if (stopFlag) {
                    // After playback stops, the level is updated with the fixed value 700.
                    Engine.stopPlayback(Unit.current());
                    Unit.updateLevel(700);
                }
                break;
            }

            default:
                // Any widget count not listed passes the key straight to Engine.hasItem.
                result = Engine.hasItem(key);
                break;
        }
        return result;
    }

	/*
	 * Moved from thesimspool.java (the flattened build): two static helpers. moveTo fills a two-short
	 * offset from the source and target entities and then shifts the target by it. handleState dispatches on
	 * entity.count and runs a fixed sequence of calls for each recognised count. Each sequence works
	 * on entities reached by position through the slots arrays of entity and of World.getRoot(). Many
	 * cases end by scheduling a delay or applying slot 5 to entity.slots[0].
	 */
	public static void moveTo(Entity source, boolean flag, Entity target) {
		// computeClipOffset fills index 0 and index 1, and moveBy reads them in that order.
		short[] offset = new short[2];
		Logic.computeClipOffset(offset, source, flag, target);
		World.moveBy(offset[0], offset[1], target);
	}

	/**
	 * lType is read only by cases 97, 140, 172 and 188; case 85 overwrites its local copy before
	 * using it. Any count without a case returns without doing anything.
	 */
	public static void handleState(int lType, Entity entity) {
		switch (entity.count) {
		case 14: {
			Entity child = (Entity) entity.slots[2];
			Controller.setActive(false, (Entity) ((Entity) child.slots[3]).slots[0]);
			// values[1] is zeroed first and then copied, so child.values[8] also ends at 0.
			entity.values[1] = 0;
			child.values[8] = entity.values[1];
			Body.setTarget(0, (Entity) entity.slots[1]);
			return;
		}
		case 48: {
			entity.values[0] = 0;
			Controller.setActive(true, (Entity) ((Entity) ((Entity) entity.slots[2]).slots[3]).slots[0]);
			return;
		}
		case 57: {
			int level = Body.levelOf((Entity) entity.slots[2]);
			// Levels 0 and 1 run the unit loop and every other level runs updateMotion; both paths
			// then apply flag 4 and slot 5 with argument 3.
			if (level != 0 && level != 1) {
				Body.updateMotion(entity);
			} else {
				Body.selectItem(1, 1, false, (Entity) ((Entity) World.getRoot().slots[9]).slots[0]);
				// The loop bound comes from values[7] of entity.slots[2], so the array in
				// slots[14] must hold at least that many units. A unit whose count is 136 is shut
				// down rather than refreshed.
				for (int index = 0; index < ((Entity) entity.slots[2]).values[7]; index++) {
					Entity unit = ((Entity[]) ((Entity) entity.slots[0]).slots[14])[index];
					Body.setActive(true, unit);
					if (unit.count != 136)
						Body.refreshUnit(unit);
					else
						shutdownItem(unit);
				}
			}
			Entity flags = (Entity) ((Entity) World.getRoot().slots[9]).slots[12];
			Controller.applyFlag(4, false, flags);
			Logic.applyToSlot(5, 3, (Entity) entity.slots[0]);
			return;
		}
		case 82: {
			Logic.applyToSlot(5, 3, (Entity) entity.slots[0]);
			return;
		}
		case 85: {
			Entity child3 = (Entity) entity.slots[2];
			entity.values[0] = 0;
			entity.values[2] = 0;
			if (World.hasSpecialItem((Entity) child3.slots[2])) {
				Entity child4 = (Entity) ((Entity) entity.slots[0]).slots[7];
				if (child4.count != 136)
					Body.refreshUnit(child4);
				else
					shutdownItem(child4);
			}
			// This block runs when the holder in slot 3 is not type 175, or when child3 is
			// visible.
			if (!Body.isType175((Entity) child3.slots[3]) || child3.visible != 0) {
				Entity child5 = (Entity) child3.slots[0];
				int best = -1;
				// Picks the flagged entry with the largest values[0]. The strict > keeps the lower
				// index on ties: if entries 2 and 5 are flagged and both hold 7, best is 2. If no
				// entry is flagged, best stays -1 and the panel is left alone.
				for (int index = 0; index < 16; index++)
					if (((Entity[]) child5.slots[0])[index].flag != 0
							&& (best == -1 || ((Entity[]) child5.slots[0])[index].values[0] > ((Entity[]) child5.slots[0])[best].values[0]))
						best = index;
				entity.values[1] = best;
				if (entity.values[1] != -1) {
					Entity panel = (Entity) ((Entity) entity.slots[0]).slots[8];
					Logic message = ((Logic[]) panel.slots[1])[entity.values[1]];
					int pose = -1;
					// best is always between 0 and 15, and each of those indices has a case, so
					// pose is always set here. For example, best 7 gives pose 0 and best 12 gives
					// pose 8.
					switch (entity.values[1]) {
					default:
						break;

					case 3:
					case 4:
					case 7:
					case 8:
						pose = 0;
						break;

					case 5:
					case 6:
					case 9:
						pose = 1;
						break;

					case 14:
					case 15:
						pose = 2;
						break;

					case 2:
						pose = 4;
						break;

					case 0:
						pose = 3;
						break;

					case 12:
						pose = 8;
						break;

					case 10:
						pose = 9;
						break;

					case 11:
						pose = 5;
						break;

					case 1:
						pose = 7;
						break;

					case 13:
						pose = 6;
						break;
					}
					Body.sendMessage(message, (Entity) panel.slots[2]);
					setFrame(pose, (Entity) panel.slots[0]);
					Controller.setActive(true, (Entity) panel.slots[3]);
					Body.selectItem(2, 1, false, (Entity) ((Entity) World.getRoot().slots[9]).slots[0]);
				}
			}
			if (child3.visible != 0) {
				Entity flags = (Entity) ((Entity) World.getRoot().slots[9]).slots[12];
				// This local lType is 5 by default and 6 when the level is 2 or slot 7 carries
				// flag 4096. When child3 is not visible, a sound with -1 is played instead.
				lType = 5;
				if (Body.levelOf((Entity) entity.slots[2]) == 2 || Body.hasFlag(4096, (Entity) ((Entity) entity.slots[2]).slots[7]))
					lType = 6;
				Controller.applyFlag(lType, false, flags);
			} else {
				Entity flags = (Entity) ((Entity) World.getRoot().slots[9]).slots[12];
				Body.playSound(-1, false, flags);
			}
			return;
		}
		case 87: {
			Entity child = (Entity) entity.slots[2];
			Entity child1 = (Entity) ((Entity) child.slots[3]).slots[0];
			// Resets the holder's first entity, deactivates it, sets its flag, and then delays
			// child by 32768.
			World.resetState(child1);
			World.reset(child1);
			child.color = 0;
			Controller.setActive(false, child1);
			child1.flag = 1;
			Logic.setDelay(32768, child);
			return;
		}
		case 97: {
			Entity child7 = (Entity) entity.slots[2];
			Entity holder = (Entity) child7.slots[3];
			Entity child10 = (Entity) holder.slots[0];
			child7.color = 0;
			child10.values[3] = 0;
			Controller.setActive(true, child10);
			// Steering toward the holder needs all of these: the holder is not type 175,
			// child7.flag is set, and lType is not 6, 7 or -1.
			if (!Body.isType175(holder) && child7.flag != 0 && lType != 6 && lType != 7 && lType != -1)
				steerToward(holder);
			Entity steering = (Entity) child7.slots[1];
			steerTowards(rotateVector(2, child10), true, steering);
			// The target is 17 when entity 17 under root slot 9 is visible, and 0 otherwise.
			if (((Entity) ((Entity) World.getRoot().slots[9]).slots[17]).visible != 0)
				Body.setTarget(17, (Entity) entity.slots[1]);
			else
				Body.setTarget(0, (Entity) entity.slots[1]);
			Logic.handleEvent(entity);
			Logic.setDelay(32768, child7);
			Logic.applyToSlot(5, 2, (Entity) entity.slots[0]);
			return;
		}
		case 140: {
			Entity child = (Entity) entity.slots[2];
			Entity child2 = (Entity) ((Entity) child.slots[3]).slots[0];
			// resetState runs only when lType is 5, whereas case 172 calls reset only when lType
			// is 6.
			if (lType == 5)
				World.resetState(child2);
			Entity child1 = (Entity) child.slots[1];
			steerTowards(rotateVector(2, child2), true, child1);
			Controller.updateSelection((Entity) entity.slots[1]);
			World.updateSprites((Entity) entity.slots[1]);
			Logic.setDelay(4096, child);
			applyLegPose(true, (Entity) entity.slots[1]);
			Logic.applyCommand((Entity) entity.slots[1]);
			return;
		}
		case 163: {
			Entity child = (Entity) entity.slots[2];
			Entity child1 = (Entity) child.slots[3];
			Entity child2 = (Entity) child1.slots[0];
			child.color = 0;
			Controller.setActive(false, child2);
			Controller.setFlag(true, child);
			child2.flag = 1;
			if (!Body.isType175(child1)) {
				Controller.setActive(true, (Entity) ((Entity) entity.slots[1]).slots[67]);
				Controller.clearPending((Entity) entity.slots[1]);
				Logic.setDelay(16384, (Entity) entity.slots[2]);
			}
			Body.setTarget(0, (Entity) entity.slots[1]);
			Logic.applyToSlot(5, 2, (Entity) entity.slots[0]);
			return;
		}
		case 172: {
			Entity child = (Entity) entity.slots[2];
			Entity child2 = (Entity) ((Entity) child.slots[3]).slots[0];
			if (lType == 6)
				World.reset(child2);
			Entity steering = (Entity) child.slots[1];
			steerTowards(rotateVector(2, child2), true, steering);
			Controller.updateSelection((Entity) entity.slots[1]);
			World.updateSprites((Entity) entity.slots[1]);
			entity.values[0] = -1;
			Logic.fadeStep(0, (Entity) ((Entity) ((Entity) entity.slots[2]).slots[3]).slots[0]);
			applyArmPose(true, (Entity) entity.slots[1]);
			Logic.setDelay(8192, (Entity) entity.slots[2]);
			return;
		}
		case 188: {
			// The flag starts at 1 and is cleared further down. It stays 1 only at level 0 or 1
			// when options bit 2 is set and lType is not 0.
			entity.flag = 1;
			// options is read here, before settings.values[3] is zeroed, so the bit tests below
			// see the old value.
			int options = ((Entity) ((Entity) entity.slots[2]).slots[6]).values[3];
			Entity child = (Entity) entity.slots[2];
			Entity child1 = (Entity) child.slots[5];
			// Within each pair only one event fires: 0x200 wins over 0x100, and 0x400 wins over
			// 0x800.
			if ((options & 0x200) != 0)
				Body.fireEvent(0, 1, true, child1);
			else if ((options & 0x100) != 0)
				Body.fireEvent(0, 0, true, child1);
			if ((options & 0x400) != 0)
				Body.fireEvent(8, 2, true, child1);
			else if ((options & 0x800) != 0)
				Body.fireEvent(9, 2, true, child1);
			// Empties 16 and then 50 paired entries, setting counts to 0 and indices to -1; the
			// arrays must be at least that long.
			for (int index = 15; index >= 0; index--) {
				((int[]) child.slots[13])[index] = 0;
				((int[]) child.slots[12])[index] = -1;
			}
			for (int index = 49; index >= 0; index--) {
				((int[]) child.slots[9])[index] = 0;
				((int[]) child.slots[8])[index] = -1;
			}
			child.values[0] = 0;
			if ((((Entity) child.slots[6]).values[3] & 2) != 0) {
				// Moves slots[3] to the next entry of slots[4], wrapping round. A kind index of 2
				// with values[7] of 3 gives 0. values[7] must be non-zero, or the % throws
				// ArithmeticException.
				int next = (getKindIndex((Entity) child.slots[3]) + 1) % child.values[7];
				child.slots[3] = ((Entity[]) child.slots[4])[next];
			}
			if (Body.levelOf(child) != 3)
				reset((Entity) ((Entity) child.slots[3]).slots[0]);
			Entity settings = (Entity) child.slots[6];
			settings.values[2] = 0;
			settings.values[11] = 0;
			settings.values[0] = 0;
			settings.values[1] = 0;
			settings.values[4] = 18;
			settings.flag = 0;
			settings.values[3] = 0;
			settings.values[5] = 0;
			settings.color = 0;
			settings.mode = 0;
			int kind = World.getMode((Entity) settings.slots[2]);
			// Kinds 0 and 1 set alpha from isClear. Kind 2 stores in values[8] the first body from
			// index 1 up that has any of the low five stateBits set, leaving values[8] unchanged
			// if none has. Other kinds at level 3 reset child4, and count 56 also clears values 1
			// and 2.
			if (kind != 0 && kind != 1) {
				if (kind == 2) {
					Entity bodies = (Entity) ((Entity) settings.slots[2]).slots[5];
					for (int index = 1; index < settings.values[6]; index++) {
						if ((((Body[]) bodies.slots[0])[index].stateBits & 0x1f) != 0) {
							settings.values[8] = index;
							break;
						}
					}
				} else if (Body.levelOf((Entity) settings.slots[2]) == 3) {
					Entity child4 = (Entity) settings.slots[3];
					if (child4.count != 56) {
						child4.flag = 1;
						child4.values[0] = 0;
					} else {
						child4.flag = 1;
						child4.values[0] = 0;
						child4.values[2] = 0;
						child4.values[1] = 0;
					}
				}
			} else {
				Entity owner = (Entity) Logic.getOwner((Entity) ((Entity) World.getRoot().slots[9]).slots[7]).slots[3];
				settings.alpha = (short) (Logic.isClear(owner.values[0], settings) ? 1 : 0);
			}
			for (int index = 0; index < settings.values[6]; index++)
				((boolean[]) settings.slots[0])[index] = false;
			reset((Entity) settings.slots[1]);
			reset((Entity) child.slots[2]);
			reset((Entity) child.slots[7]);
			reset((Entity) child.slots[0]);
			int level = Body.levelOf((Entity) entity.slots[2]);
			if (level != 0 && level != 1) {
				entity.flag = 0;
			} else {
				if ((options & 2) != 0) {
					if (lType == 0)
						entity.flag = 0;
				} else {
					entity.flag = 0;
				}
				// The delay is scheduled only when none of the mask bits are set in values[6].
				if ((((Entity) entity.slots[2]).values[6] & 0x447f) == 0)
					Logic.setDelay(32768, (Entity) entity.slots[2]);
			}
			Body.updateMotion(entity);
			return;
		}
		case 199: {
			Entity child6 = (Entity) entity.slots[2];
			Entity child9 = (Entity) ((Entity) child6.slots[2]).slots[11];
			Body.clearCounters(child6);
			reset(child9);
			Entity target = (Entity) ((Entity) child6.slots[3]).slots[0];
			if (((Entity) child6.slots[6]).values[9] == 2) {
				// When values[9] is 2, the heading is random and the tilt is shifted by -3277 so
				// that its range centres on zero. Otherwise a holder that is not type 175 gets
				// both zeroed.
				short angle = Logic.randomShort((short) 0, (short) 32700);
				int tilt = Logic.randomShort((short) 0, (short) 6554) - 3277;
				target.values[2] = tilt;
				target.values[1] = angle;
			} else if (!Body.isType175((Entity) child6.slots[3])) {
				target.values[2] = 0;
				target.values[1] = 0;
			}
			Entity position = new Entity(7);
			Entity velocity = new Entity(7);
			rotateVector(2, target);
			// 16.16 fixed-point arithmetic
			int scale = (int) ((long) ((int) ((long) (target.values[6] - Body.computeCos(16, target.values[3])) * target.values[7] >> 16)
					+ target.values[1]) * 262144 >> 16);
			int untilted;
			if (target.values[2] == 0)
				untilted = 1;
			else
				untilted = 0;
			// The tilt is added to values[4] only when it is non-zero, and its sign is flipped
			// when values[1] is odd.
			if (untilted == 0) {
				if ((target.values[1] & 1) != 0)
					addSpeed(-target.values[2], target);
				else
					addSpeed(target.values[2], target);
				Controller.updateHeading(target.values[2], target);
			}
			// The position takes the x and z of the slot 3 vector scaled by scale; y is always 0.
			position.values[0] = (int) ((long) ((Entity) target.slots[3]).values[0] * scale >> 16);
			position.values[1] = 0;
			position.values[2] = (int) ((long) ((Entity) target.slots[3]).values[2] * scale >> 16);
			int dx = (int) ((long) (int) ((long) target.values[5] * scale >> 16) * 1980644 >> 16);
			int dy = (int) ((long) (int) ((long) target.values[4] * scale >> 16) * 1980644 >> 16);
			// A zero or negative sum, including one that wrapped on overflow, leaves the velocity
			// at zero.
			int lengthSquared = (int) ((long) dx * dx >> 16) + (int) ((long) dy * dy >> 16) + 0;
			if (lengthSquared <= 0) {
				velocity.values[0] = 0;
				velocity.values[1] = 0;
				velocity.values[2] = 0;
			} else {
				int length = Body.isqrt(16, lengthSquared);
				// 2^62 / length >> 30 equals 2^32 / length, which is 1/length in 16.16. For dx=3.0
				// and dy=4.0, length is 5.0 (327680) and inverse is 13107, about 0.2. The unit
				// vector (0.6, 0.8) is transformed through slot 2 and then scaled back by length.
				int inverse = (int) (4611686018427387904L
						/ Body.isqrt(16, (int) ((long) dx * dx >> 16) + (int) ((long) dy * dy >> 16) + 0) >> 30);
				Logic.transformVector(velocity, (int) ((long) dx * inverse >> 16), (int) ((long) dy * inverse >> 16), (int) (0L * inverse >> 16), 16,
						(Entity) target.slots[2]);
				velocity.values[0] = (int) ((long) velocity.values[0] * length >> 16);
				velocity.values[1] = (int) ((long) velocity.values[1] * length >> 16);
				velocity.values[2] = (int) ((long) velocity.values[2] * length >> 16);
			}
			Entity table = (Entity) child6.slots[2];
			int px = position.values[0];
			int py = position.values[1];
			int pz = position.values[2];
			int vx = velocity.values[0];
			int vy = velocity.values[1];
			int vz = velocity.values[2];
			int sx = px;
			int sy = py;
			int sz = pz;
			int svx = vx;
			int svy = vy;
			int svz = vz;
			// When the table's values[9] is 2, position and velocity are both multiplied by
			// 72090/65536, about 1.1.
			if (((Entity) ((Entity) table.slots[10]).slots[6]).values[9] == 2) {
				sx = (int) ((long) px * 72090 >> 16);
				sy = (int) ((long) py * 72090 >> 16);
				sz = (int) ((long) pz * 72090 >> 16);
				svx = (int) ((long) vx * 72090 >> 16);
				svy = (int) ((long) vy * 72090 >> 16);
				svz = (int) ((long) vz * 72090 >> 16);
			}
			// Only the first body is launched: it gets the path and stats, is marked active and
			// flagged, and the table's flag is cleared.
			Body body = ((Body[]) ((Entity) ((Entity) table.slots[10]).slots[5]).slots[0])[0];
			Body.initPath(sx, sy, sz, body);
			Body.setStats(svx, svy, svz, body);
			body.active = true;
			body.flagged = true;
			table.flag = 0;
			Body.setTarget(0, (Entity) entity.slots[1]);
			Logic.setDelay(32768, child6);
			Logic.applyToSlot(5, 3, (Entity) entity.slots[0]);
			return;
		}
		case 207: {
			Entity owner = (Entity) entity.slots[0];
			// Stores the owner's unit at the kind index in entity.slots[3], then refreshes it, or
			// shuts it down if its count is 136.
			int kindIndex = getKindIndex((Entity) ((Entity) entity.slots[2]).slots[3]);
			Entity unit = ((Entity[]) owner.slots[14])[kindIndex];
			entity.slots[3] = unit;
			Entity current = (Entity) entity.slots[3];
			if (current.count != 136) {
				Body.refreshUnit(current);
				return;
			}
			shutdownItem(current);
			return;
		}
		default:
			return;
		}
	}
}
