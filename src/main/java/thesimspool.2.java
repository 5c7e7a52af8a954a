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

}
