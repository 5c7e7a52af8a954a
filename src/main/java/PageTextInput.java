/**
 * Multi-tap text field. handlePost takes a post of type -128 to switch editing on or off. Of the
 * key posts typed -121 to -119, only type -121 edits the text. Keys 7 to 16 and 18 choose a
 * character group in alphabet through keyOffsets. Pressing the same key again while timeout is
 * positive cycles the character at bufferPos, and onMessage commits it by moving the cursor once
 * the timeout runs out. Every edit goes through commitBuffer to the TextWrapper pageSet, then
 * refreshDisplay places the target widget as a cursor. onMessage also counts down idleTime and
 * flips the cursor's visibility.
 */
public final class PageTextInput extends SceneNode2 {
    /**
     * Alphabet index of the pending character. It stays from keyOffsets[pressedKey] up to just
     * before keyOffsets[pressedKey + 1].
     */
    public int charIndex;

    /**
     * Key code that began the current multi-tap. A different code starts a new character instead
     * of cycling.
     */
    public int pressedKey;

    public boolean active;

    /**
     * Maximum buffer length accepted by appendKey. It is 255 from initTables until readFrom
     * overwrites it.
     */
    public short bufferLimit;

    /**
     * Insertion point in inputBuffer. While timeout is positive it points at the pending
     * character, and refreshDisplay(1) moves past it.
     */
    public int bufferPos;

    public Widget target;

    public ByteString alphabet;

    public ByteString inputBuffer;

    public boolean allowCaps;

    public boolean numericMode;

    public TextWrapper pageSet;

    public boolean capsOn;

    /**
     * A positive value means a character is still pending. cancelTimer sets -1 and setActive sets
     * 0.
     */
    public int timeout;

    /**
     * Counts down in onMessage. At zero or below, the target's visibility is flipped, and
     * notifyTarget resets it to 800.
     */
    public int idleTime;

    /**
     * Key k owns the alphabet indexes from keyOffsets[k] to keyOffsets[k+1] - 1. For example, key
     * 9 spans 3 to 6, giving 'a', 'b', 'c', '2'. Key 17 spans 37 to 36, which is empty. Key 18
     * spans 37, a space.
     */
    public int[] keyOffsets;

    public PageTextInput() {
        super();
        this.allowCaps = false;
        this.numericMode = false;
        this.pageSet = null;
        this.bufferPos = 0;
        this.inputBuffer = new ByteString();
        this.alphabet = new ByteString();
        this.keyOffsets = new int[20];
        this.capsOn = false;
        this.timeout = 0;
        this.idleTime = 0;
        initTables();
    }

    /**
     * Only value is used, as elapsed time. A pending character is committed only when timeout
     * crosses from positive to zero or below.
     */
    @Override
    public final void onMessage(int code, int value) {
        if (!this.active) {
            return;
        }
        this.idleTime -= value;
        if (this.target != null && this.idleTime <= 0) notifyTarget(!this.target.visible);
        if (this.timeout <= 0) return;
        this.timeout -= value;
        if (this.timeout <= 0) refreshDisplay(1);
    }

    @Override
    public final boolean handlePost(Widget caller, int type, int code) {
        if (type == -128) {
            setActive(code == 1);
            return true;
        }
        if (type < -121 || type > -119) {
            return super.handlePost(caller, type, code);
        }
        if (!isTextKey(code)) return super.handlePost(caller, type, code);
        // Backspace on an empty buffer returns false, leaving the post unconsumed.
        if ((code == 6 || code == 23) && this.inputBuffer.length() == 0) {
            cancelTimer();
            return false;
        }
        // only type -121 edits the text
        if (type != -121) return true;
        switch (code) {
            case 6:
            case 23:
                // cancelTimer first moves the cursor past any pending character, so the character
                // removed at bufferPos - 1 is that pending one.
                cancelTimer();
                if (this.bufferPos <= 0) break;

                this.inputBuffer.removeAt(this.bufferPos - 1);
                commitBuffer();
                refreshDisplay(-1);
                dispatchEvent(this, -110, 0);
                break;

            case 17:
                cancelTimer();
                updateCaps(!this.capsOn);
                break;

            default:
                // In numeric mode only keys 7 to 16 type, each giving one digit.
                if (this.numericMode && (code < 7 || code > 16)) return true;
                // Accepted codes past 18 have no key range and are swallowed.
                if (code > 18) return true;

                if (this.timeout <= 0) {
                    appendKey(code);
                } else {
                    if (code != this.pressedKey) {
                        appendKey(code);
                    } else {
                        // Example: key 9 pressed again shows 'b' over 'a', then 'c', then '2'. The
                        // next press reaches index 7, which equals keyOffsets[10], so it wraps
                        // back to 'a'.
                        this.charIndex++;
                        // restart the multi-tap timeout
                        this.timeout = 800;
                        if (this.charIndex == keyOffset(this.pressedKey + 1)) this.charIndex = keyOffset(this.pressedKey);
                        this.inputBuffer.removeAt(this.bufferPos);
                        this.inputBuffer.insertAt(this.bufferPos, currentChar());
                        commitBuffer();
                        refreshDisplay(0);
                        dispatchEvent(this, -110, 2);
                    }
                }
                break;

        }
        return true;
    }

    /**
     * Discards any pending multi-tap without moving past it, and puts the cursor at the end of the
     * text.
     */
    private void setActive(boolean value) {
        if (value == this.active) return;
        this.active = value;
        this.timeout = 0;
        this.bufferPos = this.inputBuffer.length();
        refreshDisplay(0);
        notifyTarget(this.active);
        if (this.active) {
            raise();
            addToState();
        } else removeFromState();
    }

    /**
     * With allowCaps set, caps always ends up on, whatever value is given.
     */
    private void updateCaps(boolean value) {
        this.capsOn = (this.allowCaps || value);
    }

    /**
     * Detaches the previous target before attaching the new one. The cursor starts visible only if
     * editing is active.
     */
    private void setTarget(Widget value) {
        if (this.target != null) {
            this.target.setContainer(null);
            this.target = null;
        }
        this.target = value;
        if (this.target == null) return;

        this.target.setContainer(this);
        this.target.setVisible(this.active);
        refreshDisplay(0);
    }

    /**
     * Appends pageSet's text to the buffer rather than replacing it, then puts the cursor at the
     * end.
     */
    public final void reloadBuffer() {
        this.inputBuffer.append(this.pageSet.text);
        this.bufferPos = this.inputBuffer.length();
        commitBuffer();
        refreshDisplay(0);
    }

    /**
     * Removes the first occurrence of value from alphabet. It then shifts every later group start
     * down by one, so the key groups still line up.
     */
    public final void deleteChar(byte value) {
        int index;
        if ((index = this.alphabet.indexOf(value)) < 0) return;

        this.alphabet.removeAt(index);
        int i = 0;

        while (i < 20) {
            if (this.keyOffsets[i] > index) this.keyOffsets[i]--;
            i++;
        }
    }

    private void notifyTarget(boolean isVisible) {
        if (this.target != null) {
            this.idleTime = 800;
            this.target.setVisible(isVisible);
        }
    }

    /**
     * index_delta is 1 to commit a character, -1 after a deletion, and 0 to reposition only. x is
     * the width of the line text before the cursor, plus alignment, capped at pageSet.width. y is
     * the line index times font.available().
     */
    private void refreshDisplay(int index_delta) {
        this.bufferPos += index_delta;
        notifyTarget(this.active);
        short[] lines = ShortPair.copyPair(this.pageSet.getLineSpan(this.bufferPos));
//		current line
        ByteString bstring = new ByteString(this.pageSet.getLineText(ShortPair.getSecond(lines)));
//		current line width
        int xEndPos = this.pageSet.font.readRange(bstring, 0, bstring.length(), false);
//		end cursor position
        int xPos = this.pageSet.font.readRange(bstring, 0, ShortPair.getFirst(lines), false);
//		text alignment
        int xOffset = DeltaUtil.computeDelta(this.pageSet.align, this.pageSet.width, (short) xEndPos);
        if (this.target == null) return;

        // On a line at bufferLimit with the cursor at its end, the cursor is moved left by its own
        // width.
        if (bstring.length() == this.bufferLimit) {
            if (xPos >= xEndPos) xPos -= this.target.width;
        }
        this.target.setPosition((short) MathUtil.minOf(xPos + xOffset, this.pageSet.width), (short) (ShortPair.getSecond(lines) * this.pageSet.font.available()));
    }

    private void commitBuffer() {
        // pageSet receives a copy, so later edits to inputBuffer do not reach it until the next
        // commit.
        ByteString clone = new ByteString(this.inputBuffer);
        this.pageSet.setText(clone);
        short widget_width = 0;
        if (this.target != null) {
            widget_width = this.target.width;
        }
        if (!this.pageSet.wrapping) {
            this.pageSet.updateLines(false);
            return;
        }
        // When wrapping, the node is sized to the text width plus the cursor width.
        this.setSize((short) (this.pageSet.width + widget_width), this.pageSet.height);
    }

    private void initTables() {
        this.bufferLimit = 255;
        this.alphabet.append(ByteUtil.stringToBuffer("0@1abc2def3ghi4jkl5mno6pqrs7tuv8wxyz9 "));
        this.keyOffsets[7] = 0;
        this.keyOffsets[8] = 1;
        this.keyOffsets[9] = 3;
        this.keyOffsets[10] = 7;
        this.keyOffsets[11] = 11;
        this.keyOffsets[12] = 15;
        this.keyOffsets[13] = 19;
        this.keyOffsets[14] = 23;
        this.keyOffsets[15] = 28;
        this.keyOffsets[16] = 32;
        this.keyOffsets[17] = 37;
        this.keyOffsets[18] = 37;
        this.keyOffsets[19] = 38;
    }

    /**
     * Fields are read in stream order. setTarget comes last so the cursor is placed with pageSet
     * already loaded.
     */
    public final void readFrom(StreamReader reader) {
        super.readFrom(reader);
        this.target = Widget.cast2(reader.readObject((byte) -58, true, false));
        this.pageSet = TextWrapper.fromObject(reader.readObject((byte) 7, true, false));
        this.inputBuffer.append(this.pageSet.text);
        this.pageSet.setContainer(this);
        this.bufferLimit = reader.readShortValue();
        this.capsOn = reader.readBoolean();
        this.allowCaps = reader.readBoolean();
        this.numericMode = reader.readBoolean();
        this.setTarget(this.target);
    }

    private int keyOffset(int key) {
        return this.keyOffsets[key];
    }

    private byte currentChar() {
        // Example: key 7 gives byte 48 and key 16 gives 57, the ASCII digits '0' to '9'.
        if (this.numericMode) return (byte) (48 + (this.pressedKey - 7));

        byte value = this.alphabet.byteAt(this.charIndex);
        if (this.capsOn) {
            // Only lowercase ASCII a to z is shifted to uppercase. Digits, '@' and space pass
            // through unchanged.
            int delta = value - 97;
            if (delta >= 0 && delta < 26) value = (byte) (65 + delta);
        }
        return value;
    }

    /**
     * True when the key's group has more than one character, so waiting for another press could
     * change it.
     */
    private boolean hasNextChar() {
        if (this.numericMode) return false;
        return this.keyOffsets[this.pressedKey] != this.keyOffsets[this.pressedKey + 1] - 1;
    }

    private void appendKey(int key) {
        if (this.inputBuffer.length() >= this.bufferLimit) return;

        // Commits any pending character before starting a new one.
        cancelTimer();
        this.pressedKey = key;
        this.charIndex = keyOffset(this.pressedKey);

        // An empty group, such as key 17, inserts nothing.
        if (this.charIndex == keyOffset(this.pressedKey + 1)) return;

        byte c = currentChar();
        this.inputBuffer.insertAt(this.bufferPos, c);
        commitBuffer();
        // A group with a single character, such as key 7, is committed at once by
        // refreshDisplay(1).
        if (hasNextChar()) {
            // wait for a repeated press of the same key
            this.timeout = 800;
            refreshDisplay(0);
        } else refreshDisplay(1);
        dispatchEvent(this, -110, 1);

    }

    private void cancelTimer() {
        if (this.timeout > 0) {
            this.timeout = -1;
            refreshDisplay(1);
        }
    }

    /**
     * Accepts codes 6 to 18, 23 and 25.
     */
    private static boolean isTextKey(int code) {
        if (code == 25 || code == 23 || code == 6) return true;
        else if (code >= 6 && code < 19) return true;
        else return false;
    }
}
