/**
 * Displays a ByteString in a font, either on one line or wrapped to the widget's width. For
 * wrapping, rebuildLayout runs wrapText, which records each line's start offset and width in an
 * IntArrayList. It then copies these into lineStarts, which has one extra entry marking the end of
 * the text, and lineEnds, which holds line widths, and sets the widget height. Without wrapping,
 * lineCount is 1 and updateLines stores the whole text's width in lineEnds[0]. setText, setFont
 * and readFrom each re-run this layout, and draw uses the resulting arrays.
 */
public final class TextWrapper
extends Widget {
    public boolean wrapping;
    public ByteString text;
    public short[] lineStarts;
    public short[] lineEnds;
    public short cachedWidth;
    public short lineCount;
    public short currentLine;
    public byte align = 0;
    public CodecReader font;

    // Grows the list so that it holds two slots for each line.
    private static void ensureCapacity(IntArrayList list, int size) {
        int minSize;
        int currentSize = list.capacity();
        // Never shrinks the list; the current capacity is kept when it exceeds two slots per line.
        if (currentSize > (minSize = size << 1)) {
            minSize = currentSize;
        }
        list.setSize(minSize);
    }

    private static void setLineStart(IntArrayList list, int lineNumber, int position) {
        int slot = TextWrapper.encodeIndex(lineNumber, (byte) 0);
        list.setAt(position, slot);
    }

    private static int readLineStart(IntArrayList list, int lineNumber) {
        int slot = TextWrapper.encodeIndex(lineNumber, (byte) 0);
        return list.getAt(slot);
    }

    private static int readLineEnd(IntArrayList list, int lineNumber) {
        int slot = TextWrapper.encodeIndex(lineNumber, (byte) 1);
        return list.getAt(slot);
    }

    private static void setLineEnd(IntArrayList list, int lineNumber, int width) {
        int slot = TextWrapper.encodeIndex(lineNumber, (byte) 1);
        list.setAt(width, slot);
    }

    // Each line uses two slots: its start offset, then its width.
    private static int encodeIndex(int index, byte offset) {
        return (index << 1) + offset;
    }

    // Splits the text into lines no wider than maxWidth and returns the line count.
    private static int wrapText(ByteString text, CodecReader font, int maxWidth, IntArrayList wordPositions) {
        short wordIndex = -1;
        int wordWidth = 0;
        short wordStart = -1;
        int wordStartWidth = 0;
        byte ch = 0;
        short i = 0;
        int lineNumber = 1;
        int lineWidth = 0;
        TextWrapper.ensureCapacity(wordPositions, 2);
        TextWrapper.setLineStart(wordPositions, 0, 0);
        ch = text.byteAt(i);
        int cat = CharClassifier.categoryOf(ch);
        // Each pass looks at prevChar, at offset i, together with the next byte ch; the loop ends
        // when ch is the terminator.
        while (ch != 0) {
            boolean fits;
            byte prevChar = ch;
            int prevCat = cat;
            ch = text.byteAt(i + 1);
            cat = CharClassifier.categoryOf(ch);
            // A CR followed by LF is skipped, so the pair is handled once, as the LF, and the CR
            // adds no width.
            if (prevChar == 13 && ch == 10) {
                ++i;
                continue;
            }
            boolean isBreak = false;
            // A break may follow a byte whose category passes isBit8, or one passing isBit4 when
            // the next byte passes isBit2 and is not the terminator. The offset and line width at
            // that point are remembered.
            if (CharClassifier.isBit8(prevCat)) {
                isBreak = true;
            } else if (CharClassifier.isBit4(prevCat)) {
                isBreak = CharClassifier.isBit2(cat) && ch != 0;
            }
            if (isBreak) {
                wordIndex = i;
                wordWidth = lineWidth;
            }
            // A byte passing isBit32 is remembered as a fallback break, used only when no other
            // break was recorded on the line.
            if (CharClassifier.isBit32(prevCat)) {
                wordStart = i;
                wordStartWidth = lineWidth;
            }
            boolean lineBreak = false;
            // A byte passing isBit16 always ends the line. Otherwise the line ends when the trial
            // width exceeds maxWidth, or equals it while the next byte fails isBit8.
            if (CharClassifier.isBit16(prevCat)) {
                lineBreak = true;
            } else {
                // The next byte's width joins the trial only at a break point or when that byte
                // fails isBit2.
                fits = isBreak || !CharClassifier.isBit2(cat);
                boolean isFirst = lineWidth == 0;
                boolean bl = !fits;
                int wordW = font.readFlaggedAll(prevChar, isFirst, bl);
                int totalWidth = lineWidth + wordW;
                if (fits) {
                    int nextW = font.readFlaggedAll(ch, false, true);
                    totalWidth += nextW;
                }
                if (totalWidth > maxWidth) {
                    lineBreak = true;
                } else if (totalWidth == maxWidth) {
                    lineBreak = !CharClassifier.isBit8(cat);
                }
            }
            if (!lineBreak) {
                // The byte fits, so its width joins the line, measured as line-final when the next
                // byte passes isBit16.
                fits = CharClassifier.isBit16(cat);
                boolean isFirst = lineWidth == 0;
                int wordW = font.readFlaggedAll(prevChar, isFirst, fits);
                lineWidth += wordW;
            } else {
                // A recorded break byte that fails isBit8 keeps its own width on the line being
                // ended.
                if (wordIndex != -1) {
                    byte wordChar = text.byteAt(wordIndex);
                    int wordCat = CharClassifier.categoryOf(wordChar);
                    if (!CharClassifier.isBit8(wordCat)) {
                        wordWidth += font.readFlaggedAll(wordChar, false, false);
                    }
                }
                byte lastChar = 0;
                if (wordIndex == -1 && wordStart != -1) {
                    wordIndex = wordStart;
                    wordWidth = wordStartWidth;
                }
                if (wordIndex == -1 && i == TextWrapper.readLineStart(wordPositions, lineNumber - 1)) {
                    // A character that overflows on its own is kept as the whole line.
                    wordIndex = i;
                    wordWidth = lineWidth + font.readFlaggedAll(prevChar, lineWidth == 0, false);
                    lastChar = prevChar;
                } else if (wordIndex == -1) {
                    wordIndex = (short) (i - 1);
                    wordWidth = lineWidth;
                    lastChar = text.byteAt(wordIndex);
                } else if (wordIndex > 0) {
                    lastChar = text.byteAt(wordIndex);
                    int lastCat = CharClassifier.categoryOf(lastChar);
                    if (CharClassifier.isBit8(lastCat)) {
                        lastChar = text.byteAt((int) wordIndex - 1);
                    }
                }
                wordStart = -1;
                wordStartWidth = 0;
                byte trimmedChar = lastChar;
                boolean isFirst = wordWidth == 0;
                int trimmedW = font.readFlaggedAll(trimmedChar, isFirst, false);
                boolean isFirstFull = wordWidth == 0;
                int fullW = font.readFlaggedAll(lastChar, isFirstFull, true);
                // Swaps lastChar's ordinary width for its line-final width; a byte measuring 5
                // normally and 6 at line end adds 1.
                wordWidth += fullW - trimmedW;
                TextWrapper.ensureCapacity(wordPositions, lineNumber + 1);
                TextWrapper.setLineEnd(wordPositions, lineNumber - 1, wordWidth);
                TextWrapper.setLineStart(wordPositions, lineNumber, wordIndex + 1);
                ++lineNumber;
                // i goes back to the break so that the ++i below resumes at the new line's start,
                // and ch and cat are reloaded for that byte.
                i = wordIndex;
                ch = text.byteAt((int) wordIndex + 1);
                cat = CharClassifier.categoryOf(ch);
                wordIndex = -1;
                lineWidth = 0;
            }
            ++i;
        }
        // The last line gets the same line-final correction for its last byte.
        if (i > 0) {
            ch = text.byteAt(i - 1);
            boolean isFirst = lineWidth == 0;
            int fullW = font.readFlaggedAll(ch, isFirst, true);
            boolean isFirstTrimmed = lineWidth == 0;
            int trimmedW = font.readFlaggedAll(ch, isFirstTrimmed, false);
            lineWidth += fullW - trimmedW;
        }
        TextWrapper.ensureCapacity(wordPositions, lineNumber + 1);
        TextWrapper.setLineEnd(wordPositions, lineNumber - 1, lineWidth);
        // After the loop, i is the terminator's offset and is stored as the start of a sentinel
        // line, so lineStarts gets lineCount + 1 entries. "hi" yields starts 0 and 2 and returns
        // 1, and empty text also returns 1.
        TextWrapper.setLineStart(wordPositions, lineNumber, i);
        ++lineNumber;
        return lineNumber - 1;
    }

    public final ByteString getLineText(int lineIndex) {
        ByteString result;
        ByteString text = this.text;
        // Without wrapping, the stored text object itself is returned rather than a copy.
        if (!this.wrapping) {
            result = text;
        } else {
            int start = this.getLineStartIndex(lineIndex);
            int endIdx = this.getLineEndIndex(lineIndex);
            // The end index is inclusive, hence the +1; an empty line has end start - 1 and so
            // gives length 0.
            int len = (int) (endIdx + 1 - start);
            result = new ByteString(text, start, len);
        }
        return result;
    }

    public final short[] getLineSpan(int offset) {
        if (!this.wrapping) {
            return ShortPair.newPair((short) offset, (short) 0);
        }
        short lineIndex = 0;
        while (lineIndex + 1 < this.lineCount && offset >= this.lineStarts[lineIndex + 1]) {
            ++lineIndex;
        }
        // The loop stops at the last line, so an offset past the last line start is counted
        // against it.
        return ShortPair.newPair((short) (offset - this.lineStarts[lineIndex]), lineIndex);
    }

    public static TextWrapper fromObject(Object obj) {
        return (TextWrapper) obj;
    }

    public final void onBoundsChanged() {
        // Re-wraps only when the width differs from the one used for the last wrap.
        if (this.wrapping && this.cachedWidth != this.width) {
            this.invalidate2();
        }
    }

    public final void setText(ByteString newText) {
        this.text = newText;
        this.invalidate2();
        if (!this.wrapping) {
            this.refreshLines();
        }
        this.setCursorLine(0);
    }

    private void invalidate2() {
        this.rebuildLayout();
    }

    private void rebuildLayout() {
        short width = this.width;
        CodecReader font = this.font;
        // With zero width or no font nothing changes, and the earlier line arrays stay in place.
        if (width == 0) {
            return;
        }
        if (font == null) {
            return;
        }
        if (!this.wrapping) {
            // The non-wrapping path keeps the current size.
            this.lineCount = 1;
        } else {
            IntArrayList wordPositions = new IntArrayList(128, 128);
            int lineCount = TextWrapper.wrapText(this.text, this.font, (int) width, wordPositions);
            short[] starts = new short[lineCount + 1];
            for (int i = 0; i <= lineCount; ++i) {
                starts[i] = (short) TextWrapper.readLineStart(wordPositions, i);
            }
            short[] ends = new short[lineCount];
            for (int i = 0; i < lineCount; ++i) {
                ends[i] = (short) TextWrapper.readLineEnd(wordPositions, i);
            }
            this.lineStarts = starts;
            this.lineEnds = ends;
            this.cachedWidth = width;
            this.lineCount = (short) lineCount;
            short rowHeight = (short) font.available();
            short spacing = (short) font.flags;
            // Rows are separated by spacing, with none after the last: 3 lines of height 10 with
            // spacing 2 give 34.
            short h = (short) ((rowHeight + spacing) * this.lineCount - spacing);
            this.setSize(width, h);
        }
    }

    private int getLineStartIndex(int lineIndex) {
        return this.lineStarts[lineIndex];
    }

    // Index of the last character shown on the line.
    private int getLineEndIndex(int lineIndex) {
        ByteString text = this.text;
        int start = this.getLineStartIndex(lineIndex);
        // A line starting at the terminator is empty; returning start - 1 makes getLineText take
        // zero bytes.
        if (text.byteAt(start) == 0) {
            return start - 1;
        }
        int nextStart = this.getLineStartIndex(lineIndex + 1);
        boolean trailing = text.byteAt(nextStart) == 0;
        int p = nextStart - 1;
        byte ch = p < 0 ? (byte) 0 : text.byteAt(p);
        boolean trimSpace = !trailing;
        if (ch == 10) {
            ch = --p < 0 ? (byte) 0 : text.byteAt(p);
            trimSpace = false;
        }
        if (ch == 13) {
            ch = --p < 0 ? (byte) 0 : text.byteAt(p);
            trimSpace = false;
        }
        if (ch == 32 && trimSpace) {
            --p;
        }
        return p;
    }

    private void setCursorLine(int cursorLine) {
        // Clamped to 0 .. lineCount - 1 whenever lineCount is positive.
        this.currentLine = cursorLine < 0 ? 0 : (cursorLine >= this.lineCount && this.lineCount > 0 ? (short) (this.lineCount - 1) : (short) cursorLine);
        this.invalidate();
    }

    public final void setFont(CodecReader newFont) {
        if (this.font != newFont) {
            this.font = newFont;
            this.invalidate2();
            if (!this.wrapping) {
                this.refreshLines();
            }
            this.invalidate();
        }
    }

    private void refreshLines() {
        this.updateLines(true);
    }

    public TextWrapper() {
        // Starts with empty text and one line; lineEnds stays unset until a layout or updateLines
        // runs.
        this.text = new ByteString();
        this.lineCount = 1;
    }

    public final void updateLines(boolean isFirstCall) {
        CodecReader font = this.font;
        ByteString text = this.text;
        if (text == null) {
            return;
        }
        if (font == null) {
            return;
        }
        // A wrapping widget needs lineStarts from rebuildLayout first.
        if (this.wrapping && this.lineStarts == null) {
            return;
        }
        // Only the first entry is filled, with the width of the whole text.
        short[] endPositions = new short[this.lineCount];
        endPositions[0] = (short) font.readRange(text, 0, text.length(), isFirstCall);
        this.lineEnds = endPositions;
    }

    public final void draw(ClipRegion gc) {
        ByteString text = this.text;
        CodecReader font = this.font;
        if (text.isEmpty()) {
            return;
        }
        if (font == null) {
            return;
        }
        // Unwrapped text or a single line is drawn in one call using the width from lineEnds[0];
        // otherwise drawRows paints rows starting at currentLine.
        if (!this.wrapping || this.lineCount <= 1) {
            int endIdx = this.text.length();
            short lineWidth = this.lineEnds[0];
            gc.drawSprite(text, this.left, this.top, this.width, this.height, font, this.align, 0, endIdx, lineWidth);
        } else {
            gc.drawRows(text, this.lineStarts, this.lineCount, this.left, this.top, this.width, this.height, this.currentLine, font, this.align, this.lineEnds);
        }
    }

    @Override
    public final void onVisibilityChanged() {
        if (this.visible && this.wrapping) {
            this.invalidate();
        }
        super.onVisibilityChanged();
    }

    @Override
    public final void readFrom(StreamReader reader) {
        super.readFrom(reader);
        this.text = null;
        this.text = ByteString.fromObject(reader.readObject((byte) 6, false, false));
        this.font = CodecReader.cast(reader.readObject((byte) 24, false, false));
        this.align = reader.readSignedByte();
        // This short is discarded but must be read to keep the fields after it aligned.
        reader.readShortValue();
        this.wrapping = reader.readBoolean();
        // Layout runs only once the font, the width from super.readFrom and the wrapping flag are
        // all known.
        this.invalidate2();
        if (!this.wrapping) {
            this.refreshLines();
        }
    }
}
