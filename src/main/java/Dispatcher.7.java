/*
 * Static helpers for a MIDlet game, plus a small node type that owns a byte buffer sized from its
 * width and height. The helpers do several jobs: place a text cursor inside a wrapped or unwrapped
 * text box, turn menu commands into screen state changes, pick a close action by screen type, and
 * copy colour, value or bounds properties between two objects in either direction. The rest is
 * fixed-point geometry, decimal formatting, experience and level progression, text appending and
 * glyph width lookup. The static fields maxLevel and levelCount bound addExperience, and exit
 * works on mainObject before it ends the MIDlet.
 */
import javax.microedition.midlet.MIDlet;

public final class Dispatcher {
    /**
     * Upper bound for the level in values[6]; addExperience never raises a level past it and gives
     * no experience to a sim already at or above it.
     */
    public static int maxLevel;
    public static int status;
    /**
     * Allocated with three entries by the constructor for every kind except 0 and 2; it stays null
     * for those two kinds.
     */
    public short[] params;
    public static int globalFlags;
    public Dispatcher next;
    public static GameObject currentObject;
    public static int tick;
    /**
     * Compared with height by resize so that an unchanged size keeps the existing data array.
     */
    public short width;
    public static GameObject mainObject;
    public static GameObject auxObject;
    public Dispatcher previous;
    public Dispatcher parent;
    public static Renderer renderer;
    public byte kind;
    public short height;
    public static GameObject[] objects;
    public static thesimspool midlet;
    public Dispatcher child;
    public boolean dirty;
    /**
     * Row-major pixel bytes, height rows of Bitmap.rowBytes each, reallocated by resize.
     */
    public byte[] data;
    /**
     * Limits the two-level lookahead in addExperience: the clamp is applied only while the current
     * level is below levelCount - 2.
     */
    public static int levelCount;

    // Moves the text cursor of an input field and places the cursor object on its line.
    public static void scrollCursor(int delta, GameObject field) {
        // The offset in values[2] is moved by delta with no range check here, so callers must keep
        // it within the text.
        field.values[2] = field.values[2] + delta;
        short cursorShown = field.shortValues[4];
        // With a cursor object present, values[1] (the slot setTimer writes) is reset to 800 and
        // the cursor's visibility follows the flag in shortValues[4].
        if ((GameObject) field.slots[4] != null) {
            field.values[1] = 800;
            thesimspool.setVisible(cursorShown != 0, (GameObject) field.slots[4]);
        }
        GameObject textBox = (GameObject) field.slots[7];
        int offset = field.values[2];
        short[] position;
        if (textBox.wrapMode == 0) {
            position = thesimspool.charPosition((short) offset, (short) 0);
        } else {
            short line;
            // The loop stops at the first line whose start is after the offset. The column
            // passed below is measured from the start of the line before it.
            for (line = 0; line < textBox.shortValues[0] && offset >= ((short[]) textBox.slots[4])[line]; line++) {}
            // Stepping back gives the line holding the offset; an offset past every line start
            // lands on the last line.
            if (line > 0) {
                line--;
            }
            position = thesimspool.charPosition((short) (offset - ((short[]) textBox.slots[4])[line]), line);
        }
        // lineColumn[0] is used below as the character count before the cursor, and lineColumn[1]
        // as the line index.
        short[] lineColumn = Bitmap.toLineColumn(position);
        GameObject box = (GameObject) field.slots[7];
        short lineIndex = lineColumn[1];
        TextBuffer text = (TextBuffer) box.slots[3];
        TextBuffer lineText;
        // Without wrapping, the whole buffer is the line whose width is measured.
        if (box.wrapMode == 0) {
            lineText = text;
        } else {
            // A wrapped line runs from its start to the byte before the next line's start, minus a
            // trailing line break and possibly one trailing space.
            short lineStart = ((short[]) box.slots[4])[lineIndex];
            TextBuffer source = (TextBuffer) box.slots[3];
            short start = ((short[]) box.slots[4])[lineIndex];
            int lineEnd;
            // A line that starts on the terminating zero byte is the empty last line; lineEnd =
            // start - 1 gives it a length of 0.
            if (source.bytes[start] == 0) {
                lineEnd = start - 1;
            } else {
                short nextStart = ((short[]) box.slots[4])[lineIndex + 1];
                int atEnd;
                // When the next line begins at the terminator, this line ends the text rather than
                // ending at a wrap point, so its trailing space is kept.
                if (source.bytes[nextStart] == 0) {
                    atEnd = 1;
                } else {
                    atEnd = 0;
                }
                int last = nextStart - 1;
                byte ch;
                // Guards the read before index 0 when the next line starts at position 0.
                if (last < 0) {
                    ch = 0;
                } else {
                    ch = source.bytes[last];
                }
                int trimSpace;
                if (atEnd == 0) {
                    trimSpace = 1;
                } else {
                    trimSpace = 0;
                }
                // skip a trailing line feed / carriage return
                if (ch == 10) {
                    byte prev;
                    if (--last < 0) {
                        prev = 0;
                    } else {
                        prev = source.bytes[last];
                    }
                    ch = prev;
                    trimSpace = 0;
                }
                // LF is tested before CR, so a CR LF pair is stripped in full: the LF is removed
                // first, then the CR before it.
                if (ch == 13) {
                    byte prev;
                    if (--last < 0) {
                        prev = 0;
                    } else {
                        prev = source.bytes[last];
                    }
                    ch = prev;
                    trimSpace = 0;
                }
                // A single space is dropped only at a wrap point; a line ended by a line break or
                // by the end of the text keeps it, because trimSpace was cleared.
                if (ch == 32 && trimSpace != 0) {
                    last--;
                }
                lineEnd = last;
            }
            // For example, with lineStart 10, next line start 25 and a space at 24 that ends a
            // wrap, lineEnd is 23 and the line is 14 bytes long.
            lineText = new TextBuffer(text, lineStart, lineEnd - lineStart + 1);
        }
        TextBuffer copy = new TextBuffer(lineText);
        Font font = (Font) ((GameObject) field.slots[7]).slots[2];
        // The full line width feeds the alignment shift, and the width up to the cursor column
        // gives the cursor's x before alignment.
        int lineWidth = textWidth(copy, 0, TextBuffer.length(copy.bytes), false, font);
        int cursorX = textWidth(copy, 0, lineColumn[0], false, (Font) ((GameObject) field.slots[7]).slots[2]);
        int x = cursorX;
        // The shift depends on the box's align byte, the box width and the measured line width, so
        // the same cursor column can land at different x positions for left and for other
        // alignments.
        short alignShift = TextBuffer.alignOffset((byte) ((GameObject) field.slots[7]).align, Bitmap.widthOf((GameObject) field.slots[7]), (short) lineWidth);
        if ((GameObject) field.slots[4] != null) {
            // When the line holds exactly the count in shortValues[5] and the cursor sits at or
            // past its end, x is pulled back by the cursor object's width so the cursor overlaps
            // the last character.
            if (TextBuffer.length(copy.bytes) == field.shortValues[5] && cursorX >= lineWidth) {
                x = cursorX - Bitmap.widthOf((GameObject) field.slots[4]);
            }
            GameObject cursor = (GameObject) field.slots[4];
            int shifted = x + alignShift;
            int maxX;
            // Takes the smaller of the shifted x and the box width; for example, a shifted x of
            // 130 in a box 100 wide becomes 100.
            if (shifted < (maxX = Bitmap.widthOf((GameObject) field.slots[7]))) {
                maxX = shifted;
            }
            TextBuffer.setPosition((short) maxX, (short) (lineColumn[1] * TextBuffer.lineHeight((Font) ((GameObject) field.slots[7]).slots[2])), cursor);
        }
    }

    public static void resize(short width, short height, Dispatcher buffer) {
        // Returns early when the size is unchanged; any other size discards the old contents, and
        // the new array starts zero-filled.
        if (buffer.width == width && buffer.height == height) {
            return;
        }
        // The old array is dropped before the new one is allocated, so both are not referenced at
        // the same time.
        buffer.data = null;
        buffer.width = width;
        buffer.height = height;
        // rowBytes receives the buffer itself, so it is called only after the new width has been
        // stored.
        buffer.data = new byte[height * (short) Bitmap.rowBytes(buffer)];
    }

    public static void setTimer(int value, GameObject target) {
        // Shifting by zero leaves the value unchanged, so values[1] receives value as given.
        target.values[1] = value >> 0;
    }

    public static boolean handleCommand(int command, GameObject screen) {
        // Screens of type 31 skip the command table and go straight to Font.handleDefault.
        if (screen.type != 31) {
            boolean handled = true;
            GameObject root = TextBuffer.root();
            // These lookups under root.slots[9] run for every command before the switch, so that
            // object and its slots must exist even for commands that do not use them.
            GameObject simObject = (GameObject) ((GameObject) root.slots[9]).slots[7];
            GameObject sim = selectedOf(simObject);
            GameObject panel = (GameObject) ((GameObject) root.slots[9]).slots[4];
            GameObject overlay = (GameObject) ((GameObject) root.slots[9]).slots[16];
            GameObject picker = (GameObject) ((GameObject) root.slots[9]).slots[18];
            switch (command) {
                case -112:
                    {
                        int nextState = 127;
                        // Only when bit 0x8000000 is set in values[1] of the panel's child 2 does
                        // the sim get attached (if it is not already linked) and either refreshed
                        // or sent to state -101 while it is busy; otherwise the state is 127.
                        if ((thesimspool.childAt(2, panel).values[1] & 0x8000000) != 0) {
                            if (!thesimspool.isLinked(sim)) {
                                Font.attach(thesimspool.childAt(2, panel), simObject);
                            }
                            if (Font.isBusy(sim)) {
                                nextState = -101;
                            } else {
                                Bitmap.refresh(simObject);
                            }
                        }
                        Font.goTo(nextState, screen);
                        break;
                    }
                case -65:
                    {
                        Font.clear(overlay);
                        Font.clear((GameObject) ((GameObject) root.slots[9]).slots[8]);
                        Font.clear(picker);
                        Font.goTo(-100, screen);
                        break;
                    }
                case -49:
                    {
                        int nextState;
                        // Mode 3 leads to state 27; every other mode leads to -99.
                        if (getMode(sim) == 3) {
                            nextState = 27;
                        } else {
                            nextState = -99;
                        }
                        Font.goTo(nextState, screen);
                        break;
                    }
                case -48:
                    {
                        // A selected index of -1 means nothing is selected in
                        // root.slots[9].slots[8], which leads to -45; any selection leads to -46.
                        if (-1 != TextBuffer.selectedIndex((GameObject) ((GameObject) TextBuffer.root().slots[9]).slots[8])) {
                            Font.goTo(-46, screen);
                            break;
                        }
                        Font.goTo(-45, screen);
                        break;
                    }
                case -41:
                    {
                        setMode(1, sim);
                        Font.goTo(127, screen);
                        break;
                    }
                case -40:
                    {
                        setMode(0, sim);
                        Font.goTo(-112, screen);
                        break;
                    }
                case -30:
                    {
                        Font.goTo(-103, screen);
                        break;
                    }
                case 1:
                    {
                        setMode(2, sim);
                        Font.goTo(127, screen);
                        break;
                    }
                case 2:
                    {
                        setMode(3, sim);
                        Font.goTo(-53, screen);
                        break;
                    }
                case 3:
                    {
                        // Commands 3 to 5 set options 0 to 2 and go to state 23; commands 6 to 17
                        // set options 4 to 15 and go to state 2.
                        Font.setOption(0, sim);
                        Font.goTo(23, screen);
                        break;
                    }
                case 4:
                    {
                        Font.setOption(1, sim);
                        Font.goTo(23, screen);
                        break;
                    }
                case 5:
                    {
                        Font.setOption(2, sim);
                        Font.goTo(23, screen);
                        break;
                    }
                case 6:
                    {
                        Font.setOption(4, sim);
                        Font.goTo(2, screen);
                        break;
                    }
                case 7:
                    {
                        Font.setOption(5, sim);
                        Font.goTo(2, screen);
                        break;
                    }
                case 8:
                    {
                        Font.setOption(6, sim);
                        Font.goTo(2, screen);
                        break;
                    }
                case 9:
                    {
                        Font.setOption(7, sim);
                        Font.goTo(2, screen);
                        break;
                    }
                case 10:
                    {
                        Font.setOption(8, sim);
                        Font.goTo(2, screen);
                        break;
                    }
                case 11:
                    {
                        Font.setOption(9, sim);
                        Font.goTo(2, screen);
                        break;
                    }
                case 12:
                    {
                        Font.setOption(10, sim);
                        Font.goTo(2, screen);
                        break;
                    }
                case 13:
                    {
                        Font.setOption(11, sim);
                        Font.goTo(2, screen);
                        break;
                    }
                case 14:
                    {
                        Font.setOption(12, sim);
                        Font.goTo(2, screen);
                        break;
                    }
                case 15:
                    {
                        Font.setOption(13, sim);
                        Font.goTo(2, screen);
                        break;
                    }
                case 16:
                    {
                        Font.setOption(14, sim);
                        Font.goTo(2, screen);
                        break;
                    }
                case 17:
                    {
                        Font.setOption(15, sim);
                        Font.goTo(2, screen);
                        break;
                    }
                case 21:
                    // Commands 21 and 22 change the step of the screen's owner and leave the
                    // screen's own state as it is.
                    Font.setStep(3, TextBuffer.ownerOf((GameObject) screen.slots[0]));
                    break;
                case 22:
                    Font.setStep(10, TextBuffer.ownerOf((GameObject) screen.slots[0]));
                    break;
                case 23:
                    {
                        // Mode 0 goes to -54. Mode 1 first selects entry 6 in the picker's first
                        // list and, in the second list, the value held by that first list. Any
                        // other mode goes to -53 directly.
                        if (getMode(sim) != 0) {
                            if (1 == getMode(sim)) {
                                Bitmap.select(((GameObject[]) picker.slots[4])[0], 6, picker);
                                Bitmap.select(((GameObject[]) picker.slots[4])[1], ((GameObject[]) picker.slots[4])[0].values[0], picker);
                            }
                            Font.goTo(-53, screen);
                            break;
                        }
                        Font.goTo(-54, screen);
                        break;
                    }
                case 25:
                    {
                        // Resets the sim to mode 0 and option 0 before moving on to state 26.
                        setMode(0, sim);
                        Font.setOption(0, sim);
                        Font.goTo(26, screen);
                        break;
                    }
                case 26:
                    {
                        // The picker's slot 3 list is set to the value held by its slot 2 object.
                        Bitmap.select((GameObject) picker.slots[3], ((GameObject) picker.slots[2]).values[0], picker);
                        Font.goTo(-78, screen);
                        break;
                    }
                case 27:
                    {
                        TextBuffer.commit(simObject);
                        Font.goTo(-104, screen);
                        break;
                    }
                default:
                    handled = false;
                    break;
            }
            // Only the default branch clears handled, so every command listed above counts as
            // handled without consulting Font.handleDefault.
            if (!handled) {
                handled = Font.handleDefault(command, screen);
            }
            return handled;
        }
        return Font.handleDefault(command, screen);
    }

    public Dispatcher(int kind) {
        // The kind is stored as a byte; values outside -128..127 wrap.
        this.kind = (byte) kind;
        // Kinds 0 and 2 leave params and data at their null defaults; any other kind gets a
        // three-entry params array, and data stays null until resize allocates it.
        switch (kind) {
            case 0:
                return;
            case 1:
                data = null;
                params = new short[3];
                return;
            case 2:
                return;
            case 3:
                data = null;
                params = new short[3];
                return;
            default:
                data = null;
                params = new short[3];
                return;
        }
    }

    public static void close(GameObject screen) {
        short screenType = screen.type;
        // Screen types 161, 101, 146, 44, 195, 58, 104, 35 and 16 each have their own close
        // action; any other type returns without effect.
        if (screenType != 161) {
            if (screenType != 101) {
                if (screenType != 146) {
                    if (screenType != 44) {
                        if (screenType != 195) {
                            if (screenType != 58) {
                                if (screenType != 104) {
                                    if (screenType != 35) {
                                        if (screenType != 16) {
                                            return;
                                        }
                                        // Type 16 only sets its state to 1; type 35 moves to step
                                        // 10 and type 58 to step 13.
                                        screen.state = 1;
                                        return;
                                    }
                                    Font.setStep(10, screen);
                                    return;
                                }
                                GameObject content = (GameObject) ((GameObject) screen.slots[2]).slots[3];
                                // Type 104 uses step 4 when its state is nonzero. Otherwise its
                                // content decides: step 2 when complete, else step 3 when it has
                                // items, else step 5.
                                if (screen.state != 0) {
                                    Font.setStep(4, screen);
                                    return;
                                }
                                if (Font.isComplete(content)) {
                                    Font.setStep(2, screen);
                                    return;
                                }
                                if (Bitmap.hasItems(content)) {
                                    Font.setStep(3, screen);
                                    return;
                                }
                                Font.setStep(5, screen);
                                return;
                            }
                            Font.setStep(13, screen);
                            return;
                        }
                        // Type 195 hides slot 5, resets the selection, hides slot 6 and moves the
                        // slot 2 label to y 286 while keeping its x.
                        Font.hide((GameObject) screen.slots[5]);
                        resetSelection(screen);
                        thesimspool.setVisible(false, (GameObject) screen.slots[6]);
                        GameObject label = (GameObject) screen.slots[2];
                        TextBuffer.setPosition(Bitmap.xOf((GameObject) screen.slots[2]), (short) 286, label);
                        // A slot 4 object that is not idle is hidden and its values[2] set to -1.
                        if (!TextBuffer.isIdle((GameObject) screen.slots[4])) {
                            Font.hide((GameObject) screen.slots[4]);
                            ((GameObject) screen.slots[4]).values[2] = -1;
                        }
                        return;
                    }
                    GameObject selection = (GameObject) ((GameObject) TextBuffer.root().slots[9]).slots[8];
                    GameObject target = (GameObject) screen.slots[2];
                    // For type 44, a target of zero height only moves the screen to step 1;
                    // otherwise the screen moves to step 13 and the menu is sent to a state chosen
                    // by the target's mode.
                    if (target.height != 0) {
                        Font.setStep(13, screen);
                        GameObject menu = (GameObject) ((GameObject) TextBuffer.root().slots[9]).slots[5];
                        // Mode 0, or mode 3 with a selection, goes through command -48, which
                        // picks -46 or -45 from the selection. Mode 3 with no selection goes to
                        // -25 when flag 4096 is set on target.slots[7], else to -47, as does every
                        // other mode.
                        if (getMode(target) != 0 && (getMode(target) != 3 || TextBuffer.selectedIndex(selection) == -1)) {
                            if (getMode(target) == 3 && thesimspool.hasFlag(4096, (GameObject) target.slots[7])) {
                                Font.goTo(-25, menu);
                                return;
                            }
                            Font.goTo(-47, menu);
                            return;
                        }
                        handleCommand(-48, menu);
                        return;
                    }
                    Font.setStep(1, screen);
                    return;
                }
                // Type 146 keeps advancing slot 1 in steps of 500 until it reports done, so it
                // returns only once advance makes isDone true.
                while (!TextBuffer.isDone((GameObject) screen.slots[1])) {
                    TextBuffer.advance(500, (GameObject) screen.slots[1]);
                }
                return;
            }
            // Type 101 closes each of the first values[7] entries of slots[0].slots[14] by
            // recursion, then signals the root object and moves to step 1.
            for (int index = 0; index < ((GameObject) screen.slots[2]).values[7]; index++) {
                close(((GameObject[]) ((GameObject) screen.slots[0]).slots[14])[index]);
            }
            Bitmap.signal(1, (GameObject) ((GameObject) TextBuffer.root().slots[9]).slots[0]);
            Font.setStep(1, screen);
            return;
        }
        // Type 161 closes its slot 3 child first, then chooses step 2, 3 or 5 from its content, in
        // the same order as type 104 with state 0.
        close((GameObject) screen.slots[3]);
        if (Font.isComplete((GameObject) ((GameObject) screen.slots[2]).slots[3])) {
            Font.setStep(2, screen);
            return;
        }
        if (Bitmap.hasItems((GameObject) ((GameObject) screen.slots[2]).slots[3])) {
            Font.setStep(3, screen);
            return;
        }
        Font.setStep(5, screen);
    }

    public static void exit(thesimspool app) {
        // The exiting flag is set first, so it is already true while the main object is released
        // and the current screen is destroyed.
        app.exiting = true;
        release(mainObject);
        Font.destroy(currentScreen());
        System.gc();
        // The platform request is attempted only when openUrl is set; any exception it throws is
        // swallowed so that notifyDestroyed is still reached.
        if (app.openUrl) {
            try {
                ((MIDlet) app).platformRequest(app.url);
            } catch (Exception ignored) {}
        }
        ((MIDlet) app).notifyDestroyed();
    }

    public static short firstValue(GameObject owner) {
        // Reads item 0 of the list in owner.slots[5] as a short.
        return shortValue(Bitmap.itemAt(0, (GameObject) owner.slots[5]));
    }

    /**
     * apply true pushes the source's stored values into the target; apply false reads the target
     * back into the source. The target's type selects the handling, and several types ignore every
     * property.
     */
    public static void syncProperty(int property, boolean apply, GameObject source, GameObject target) {
        switch (target.type) {
            case 5:
            case 9:
            case 73:
            case 109:
            case 110:
            case 116:
            case 131:
            case 195:
                return;
            case 56:
                if (property == 8) {
                    if (!apply) {
                        // Pulling colour copies the target's three components into channels 4 to 6
                        // of the source.
                        short[] color = (short[]) target.slots[2];
                        int[] channels = (int[]) source.slots[1];
                        channels[4] = color[0];
                        channels[5] = color[1];
                        channels[6] = color[2];
                        return;
                    }
                    int[] channels = (int[]) source.slots[1];
                    short[] color = new short[3];
                    // When the low byte of the source state is nonzero, the offsets in channels 4
                    // to 6 are added to the base channels 0 to 2. Each sum wraps to 0..255, so 250
                    // + 10 gives 4.
                    if ((byte) source.state != 0) {
                        color[0] = (short) ((byte) (channels[0] + channels[4]) & 0xff);
                        color[1] = (short) ((byte) (channels[1] + channels[5]) & 0xff);
                        color[2] = (short) ((byte) (channels[2] + channels[6]) & 0xff);
                    } else {
                        color[0] = (short) ((byte) channels[0] & 0xff);
                        color[1] = (short) ((byte) channels[1] & 0xff);
                        color[2] = (short) ((byte) channels[2] & 0xff);
                    }
                    // The target is overwritten and invalidated only when the computed colour
                    // differs, so an unchanged colour triggers no redraw.
                    if (!TextBuffer.arraysEqual(color, (short[]) target.slots[2])) {
                        thesimspool.copyArray(color, (short[]) target.slots[2]);
                        invalidate(target);
                        return;
                    }
                } else {
                    Bitmap.syncDefault(property, apply, source, target);
                }
                return;
            case 82:
            case 139:
            case 150:
                Bitmap.syncDefault(property, apply, source, target);
                return;
            case 87:
                if (property == 7) {
                    if (apply) {
                        int[] targetValues = (int[]) target.slots[4];
                        // The loop covers a single value: channel 0, plus channel 4 when the
                        // source state's low byte is nonzero.
                        for (int index = 0; index < 1; index++) {
                            targetValues[index] = ((int[]) source.slots[1])[index];
                            if ((byte) source.state != 0) {
                                targetValues[index] += ((int[]) source.slots[1])[4 + index];
                            }
                        }
                        TextBuffer.setValue(targetValues[0], target);
                        return;
                    }
                    // Pulling stores the target's values[0] into channel 4 of the source.
                    int[] currentValues = new int[1];
                    currentValues[0] = target.values[0];
                    for (int index = 0; index < 1; index++) {
                        ((int[]) source.slots[1])[4 + index] = currentValues[index];
                    }
                } else {
                    Bitmap.syncDefault(property, apply, source, target);
                }
                return;
            default:
                if (apply) {
                    switch (property) {
                        case 13:
                            {
                                // Applying bounds reads left, top, width and height from the
                                // source. The old x and y are captured before setBounds, so moveBy
                                // receives the offset from the old position; for example, old x 10
                                // and left 30 give a move of 20.
                                short[] bounds = Bitmap.boundsOf(source);
                                short left = bounds[0];
                                short top = bounds[1];
                                short boundsWidth = bounds[2];
                                short boundsHeight = bounds[3];
                                short oldX = target.x;
                                short oldY = target.y;
                                setBounds(left, top, boundsWidth, boundsHeight, target);
                                moveBy((short) (left - oldX), (short) (top - oldY), target);
                                return;
                            }
                        default:
                            break;
                    }
                } else {
                    switch (property) {
                        case 13:
                            // Pulling bounds stores the target's position and size into the
                            // source.
                            Font.storeBounds(target.x, target.y, target.width, target.height, source);
                            return;
                        default:
                            break;
                    }
                }
                // Every property without a case above, for these default types, falls through to
                // Bitmap.syncDefault.
                Bitmap.syncDefault(property, apply, source, target);
                return;
        }
    }

    // Places result on the line through from and to, at a fixed distance from from (16.16 fixed point).
    public static void placeAtDistance(Bitmap from, Bitmap to, Bitmap result, GameObject owner) {
        int x = from.x;
        int z = from.z;
        // d points from to toward from, so the result lies beyond from on the side away from to.
        int dx = -(to.x - x);
        int dz = -(to.z - z);
        // Each product is widened to long before the 16-bit shift so that squares of large 16.16
        // values do not overflow int; the sum is the squared length in 16.16.
        int lengthSq = (int) ((long) dx * dx >> 16) + (int) ((long) dz * dz >> 16);
        // Coincident points have no direction, so the result is placed at from itself.
        if (lengthSq == 0) {
            Bitmap.moveTo(x, 2114, z, result);
            return;
        }
        int scale = integerSqrt(16, (int) (((long) 272 << 16) / lengthSq));
        // scale is 16.16, so each product with d is shifted right by 16 to return to 16.16. The y
        // coordinate is always set to 2114.
        Bitmap.moveTo(x + (int) ((long) scale * dx >> 16), 2114, z + (int) ((long) scale * dz >> 16), result);
    }

    // Writes the decimal digits right-aligned before index 15 and returns the start index.
    public static int formatInt(byte[] buffer, int value) {
        // The buffer must hold at least 16 bytes, because index 15 receives the terminating zero.
        // For example, -42 writes '2' at 14, '4' at 13 and '-' at 12, and returns 12.
        int negative = 0;
        if (value < 0) {
            negative = 1;
            value = -value;
        }
        int pos = 15;
        buffer[15] = 0;
        // The do-while writes at least one digit, so 0 becomes "0".
        do {
            pos--;
            buffer[pos] = (byte) (48 + value % 10);
            value /= 10;
        } while (value != 0);
        if (negative != 0) {
            pos--;
            buffer[pos] = 45;
        }
        return pos;
    }

    public static void addExperience(int activity, GameObject sim) {
        GameObject root = rootObject();
        int active;
        // Experience is granted only while root slots 1 and 2 hold the same object; otherwise the
        // call has no effect.
        if ((GameObject) root.slots[2] == (GameObject) root.slots[1]) {
            active = 1;
        } else {
            active = 0;
        }
        if (active == 0) {
            return;
        }
        // values[3] holds the accumulated experience and values[6] the level that it is compared
        // against.
        int current = sim.values[3];
        Object pending = null;
        int[] gains = new int[20];
        gains[0] = 30;
        gains[1] = 20;
        gains[2] = 10;
        gains[3] = 80;
        gains[4] = 80;
        gains[5] = 50;
        gains[6] = 45;
        gains[7] = 35;
        gains[8] = 35;
        gains[9] = 50;
        gains[10] = 40;
        gains[11] = 40;
        gains[12] = 70;
        gains[13] = 25;
        gains[14] = 30;
        gains[15] = 50;
        gains[16] = 70;
        gains[17] = 20;
        gains[18] = 40;
        gains[19] = 60;
        // The activity indexes the 20-entry table, so an activity outside 0..19 throws. The 16-bit
        // sign extension leaves these positive table values unchanged.
        int gain = gains[activity] << 16 >> 16;
        if (gain > 0) {
            int total = current + gain;
            // A capped sim, or one already at maxLevel, gains nothing.
            if (isCapped(sim) || sim.values[6] >= maxLevel) {
                gain = 0;
            }
            // never skip more than one level at once
            if (gain > 0 && sim.values[6] < levelCount - 2 && total >= experienceFor(sim.values[6] + 2)) {
                // For example, with experienceFor(level + 2) at 100, current experience 90 and a
                // gain of 30, the gain becomes 100 - 1 - 90 = 9, leaving the sim one point short
                // of that threshold.
                gain = experienceFor(sim.values[6] + 2) - 1 - current;
            }
            if (gain > 0) {
                sim.values[3] = sim.values[3] + gain;
                int checking = 1;
                // The level rises one step at a time for as long as experience meets the next
                // threshold and the level is below maxLevel.
                while (checking != 0 && sim.values[6] < maxLevel) {
                    int nextLevel = sim.values[6] + 1;
                    if (sim.values[3] >= experienceFor(nextLevel)) {
                        sim.values[6] = nextLevel;
                        int unlock = -1;
                        // Reaching level 3, 6, 9, 10, 11 or 12 sets entry 3 of the boolean array
                        // in slots[0]; other levels set nothing.
                        switch (nextLevel) {
                            case 0:
                                unlock = -1;
                                break;
                            case 1:
                                unlock = -1;
                                break;
                            case 2:
                                unlock = -1;
                                break;
                            case 3:
                                unlock = 3;
                                break;
                            case 4:
                                unlock = -1;
                                break;
                            case 5:
                                unlock = -1;
                                break;
                            case 6:
                                unlock = 3;
                                break;
                            case 7:
                                unlock = -1;
                                break;
                            case 8:
                                unlock = -1;
                                break;
                            case 9:
                                unlock = 3;
                                break;
                            case 10:
                                unlock = 3;
                                break;
                            case 11:
                                unlock = 3;
                                break;
                            case 12:
                                unlock = 3;
                                break;
                            default:
                                break;
                        }
                        if (-1 != unlock) {
                            ((boolean[]) sim.slots[0])[unlock] = true;
                        }
                        continue;
                    }
                    checking = 0;
                }
            }
        }
    }

    public static TextBuffer append(byte[] suffix, TextBuffer text) {
        // The capacity covers both lengths. text.bytes is read only after ensureCapacity, so the
        // copy goes into whatever array the buffer holds at that point.
        Bitmap.ensureCapacity(TextBuffer.length(text.bytes) + TextBuffer.length(suffix), text);
        byte[] bytes = text.bytes;
        // Copying length + 1 bytes brings the suffix's zero terminator along, starting at the old
        // end, so the result stays terminated.
        TextBuffer.copy(bytes, suffix, TextBuffer.length(bytes), 0, TextBuffer.length(suffix) + 1);
        return text;
    }

    public static boolean isNearNode(Bitmap point, int maxDistanceSq, GameObject graph) {
        // The nearest node is found from the target's x and z only, but the distance test below
        // also includes y.
        int node = Font.nearestNode(point.targetX, point.targetZ, graph);
        int dx = ((Bitmap[]) graph.slots[2])[node].x - point.targetX;
        int dy = ((Bitmap[]) graph.slots[2])[node].y - point.targetY;
        int dz = ((Bitmap[]) graph.slots[2])[node].z - point.targetZ;
        // The squared 3D distance in 16.16 is compared with maxDistanceSq, and a distance equal to
        // the limit counts as near.
        if ((int) ((long) dx * dx >> 16) + (int) ((long) dy * dy >> 16) + (int) ((long) dz * dz >> 16) <= maxDistanceSq) {
            return true;
        }
        return false;
    }

    // Width of a character, or 255 when the font has no glyph for it.
    public static int glyphWidth(byte ch, Font font) {
        // metrics[1] is the first character code covered and metrics[2] the number of glyphs, both
        // read unsigned; the widths start at metrics[3].
        short index = (short) ((ch & 0xff) - (font.metrics[1] & 0xff));
        // For example, with the first code 32 and a count of 96, character 65 gives index 33, so
        // its width is read from metrics[36].
        if (index >= 0 && index < (font.metrics[2] & 0xff)) {
            return font.metrics[3 + index] & 0xff;
        }
        return 255;
    }
}
