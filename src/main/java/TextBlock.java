/**
 * Text label that, with wrapping on, splits its byte text into lines that fit the current width
 * and records each line's start offset and pixel width; without wrapping the text is one line
 * measured as a whole. A change of text, font or width runs refresh. For wrapped text, wrapText
 * fills an interleaved IntBuffer, which is then copied into breaks and lineWidths before the block
 * is resized to fit the line count. render draws one scaled run, or the lines starting at
 * lineIndex.
 */
public final class TextBlock extends LayoutItem {
  public byte alignment;

  // Start offset of each wrapped line, followed by the end offset
  public short[] breaks;
  /**
   * Starts at 1, so a block that is unwrapped or not yet laid out counts as one line.
   */
  public short lineCount;
  public short lineIndex;
  public short[] lineWidths;

  public ByteString text = new ByteString();
  public Slot font;
  public boolean wrapEnabled;

  // wrapWidth = width used for last wrapping computation
  public short wrapWidth;

  public static TextBlock cast(Object o) {
    return (TextBlock) o;
  }

  public TextBlock() {
    lineCount = 1;
  }

  public final void setText(ByteString text) {
    this.text = text;
    refresh();
    if (!wrapEnabled) {
      relayoutWidths();
    }
    setLine(0);
  }

  public final void setFont(Slot font) {
    if (this.font != font) {
      this.font = font;
      refresh();
      if (!wrapEnabled) {
        relayoutWidths();
      }
      requestRepaint();
    }
  }

  private void setLine(int line) {
    // Clamps to 0..lineCount-1. When lineCount is 0, only negative values are corrected.
    lineIndex = (short) (line < 0 ? 0 : line >= lineCount && lineCount > 0 ? lineCount - 1 : line);
    requestRepaint();
  }

  private void refresh() {
    rewrap();
  }

  private void rewrap() {
    short w = width;
    Slot font = this.font;
    // With no width or no font nothing is measured, so breaks and lineCount keep their old values.
    if (w == 0 || font == null) {
      return;
    }
    if (!wrapEnabled) {
      lineCount = 1;
      return;
    }

    IntBuffer buffer = new IntBuffer(128, 128);
    int lineCount = wrapText(text, font, w, buffer);

    // One extra entry holds the end offset, so line i spans breaks[i] up to breaks[i+1].
    short[] breaks = new short[lineCount + 1];
    for (int i = 0; i <= lineCount; i++) {
      breaks[i] = (short) lineBreakAt(buffer, i);
    }

    // Calculate line widths
    short[] lineWidths = new short[lineCount];
    for (int i = 0; i < lineCount; i++) {
      lineWidths[i] = (short) lineStartAt(buffer, i);
    }
    this.breaks = breaks;
    this.lineWidths = lineWidths;
    this.wrapWidth = w;
    this.lineCount = (short) lineCount;
    // Each line is (font.count() + font.kind) high, minus one trailing font.kind. For example,
    // count 10, kind 2 and three lines give 12*3-2 = 34.
    setSize(w, (short) (((short) font.count() + (short) font.kind) * this.lineCount - (short) font.kind));
  }

  private static void ensureLineCapacity(IntBuffer buffer, int needed) {
    int currentCapacity = buffer.getCapacity();
    // Grows to twice the needed line count, since each line takes two slots; a larger current
    // capacity is kept.
    int capacity = currentCapacity > needed * 2 ? currentCapacity : needed * 2;
    buffer.setSize(capacity);
  }

  // Each line uses two slots: its break offset at 0 and its width at 1
  private static int charIndex(int i, byte ch) {
    return i * 2 + ch;
  }

  private static int lineBreakAt(IntBuffer buffer, int i) {
    return buffer.getElement(charIndex(i, (byte) 0));
  }

  private static void setLineBreak(IntBuffer buffer, int i, int v) {
    buffer.setElement(v, charIndex(i, (byte) 0));
  }

  private static int lineStartAt(IntBuffer buffer, int i) {
    return buffer.getElement(charIndex(i, (byte) 1));
  }

  private static void setLineStart(IntBuffer buffer, int i, int v) {
    buffer.setElement(v, charIndex(i, (byte) 1));
  }

  /**
   * Scans bytes until the first zero byte. It tracks the last allowed break and the last word
   * break, with the line width up to each. When a byte would push the width past maxWidth, the
   * line breaks at the best candidate, its width and the next start offset are stored, and
   * scanning resumes after the break. Returns the line count, which is at least 1.
   */
  private static int wrapText(ByteString text, Slot font, int maxWidth,
      IntBuffer buffer) {
    int currentLineWidth = 0;
    short lineCount = 1;

    int bestBreakWidth = 0;
    short bestBreakPos = -1;
    int bestWordWidth = 0;
    short bestWordPos = -1;

    ensureLineCapacity(buffer, 2);
    setLineBreak(buffer, 0, 0);
    short strBreakPos = 0;
    byte byte0 = text.byteAt(0);
    int cat0 = CharClass.categoryOf(byte0);
    int currentCat;
    while (byte0 != 0) {
      currentCat = cat0;
      byte currentByte = byte0;
      byte0 = text.byteAt(strBreakPos + 1);
      cat0 = CharClass.categoryOf(byte0);

      // A CR directly followed by LF is skipped
      if (currentByte != '\r' || byte0 != '\n') {
        boolean stringBreakAllowed = false;
        // Class bit 8 always allows a break at this byte; bit 4 allows one only before a nonzero
        // bit-2 byte.
        if (CharClass.isBit8(currentCat)) {
          stringBreakAllowed = true;
        } else if (CharClass.isBit4(currentCat)) {
          stringBreakAllowed = CharClass.isBit2(cat0) && byte0 != 0;
        }
        if (stringBreakAllowed) {
          bestBreakPos = (short) strBreakPos;
          bestBreakWidth = currentLineWidth;
        }
        // Bit 32 marks a fallback break, used only when the line has no regular break.
        if (CharClass.isBit32(currentCat)) {
          bestWordPos = (short) strBreakPos;
          bestWordWidth = currentLineWidth;
        }
        // Bit 16 forces a break at this byte without measuring it.
        boolean stringBreakAtCurrent = CharClass.isBit16(currentCat);
        if (!stringBreakAtCurrent) {
          boolean noSpaceAfterCurrent = !stringBreakAllowed && CharClass.isBit2(cat0);
          boolean isStart = (currentLineWidth == 0);
          boolean isEnd = noSpaceAfterCurrent;
          int currentAdvance = font.decodeFlags(currentByte, isStart, isEnd);
          int lineWidth = currentLineWidth + currentAdvance;
          // The next byte's line-end advance is added as lookahead, unless it is bit 2 and no
          // break is allowed here.
          if (!noSpaceAfterCurrent) {
            lineWidth += font.decodeFlags(byte0, false, true);
          }

          if (lineWidth > maxWidth) {
            stringBreakAtCurrent = true;
          } else if (lineWidth == maxWidth) {
            stringBreakAtCurrent = (!CharClass.isBit8(cat0));
          }
        }
        if (!stringBreakAtCurrent) {
          boolean end = CharClass.isBit16(cat0);
          currentLineWidth += font.decodeFlags(currentByte, currentLineWidth == 0, end);
        } else {
          if (bestBreakPos != -1) {
            byte breakChar = text.byteAt(bestBreakPos);
            // A break byte that is not bit 8 stays on the line, so its advance is added.
            if (!CharClass.isBit8(CharClass.categoryOf(breakChar))) {
              bestBreakWidth += font.decodeFlags(breakChar, false, false);
            }
          }
          short actualBreakPos = 0;
          byte breakAtByte = 0;
          int actualBreakWidth;
          if (bestBreakPos == -1 && bestWordPos != -1) {
            bestBreakPos = bestWordPos;
            bestBreakWidth = bestWordWidth;
          }
          // With no candidate while still at the line's first byte, that byte alone forms the
          // line, so the scan always advances.
          if (bestBreakPos == -1 && strBreakPos == lineBreakAt(buffer, lineCount - 1)) {
            // A character that overflows on its own is kept as the whole line.
            actualBreakPos = strBreakPos;
            actualBreakWidth = currentLineWidth + font.decodeFlags(currentByte, currentLineWidth == 0, false);
            breakAtByte = currentByte;
          } else if (bestBreakPos == -1) {
            // With no candidate later in the line, the break goes just before the current byte.
            // For example, overflowing at offset 7 makes the next line start at 7.
            actualBreakPos = (short) (strBreakPos - 1);
            actualBreakWidth = currentLineWidth;
            breakAtByte = text.byteAt(actualBreakPos);
          } else {
            actualBreakPos = bestBreakPos;
            actualBreakWidth = bestBreakWidth;
            breakAtByte = 0;
            if (actualBreakPos > 0) {
              breakAtByte = text.byteAt(actualBreakPos);
              // When breaking on a bit-8 byte, the byte before it supplies the end-of-line
              // adjustment.
              if (CharClass.isBit8(CharClass.categoryOf(breakAtByte))) {
                breakAtByte = text.byteAt(actualBreakPos - 1);
              }
            }
          }
          bestBreakPos = -1;
          bestBreakWidth = 0;
          bestWordPos = -1;
          bestWordWidth = 0;

          // New line
          int breakAdvance = font.decodeFlags(breakAtByte, actualBreakWidth == 0, false);
          // Swaps the break byte's mid-line advance for its line-end advance in the stored width.
          actualBreakWidth += font.decodeFlags(breakAtByte, actualBreakWidth == 0, true) - breakAdvance;

          ensureLineCapacity(buffer, lineCount + 1);
          setLineStart(buffer, lineCount - 1, actualBreakWidth);
          setLineBreak(buffer, lineCount, actualBreakPos + 1);
          lineCount++;

          // The scan resumes from the break offset, and the increment below moves it to the next
          // line's first byte.
          strBreakPos = actualBreakPos;
          byte0 = text.byteAt(strBreakPos + 1);
          cat0 = CharClass.categoryOf(byte0);

          currentLineWidth = 0;
        }
      }
      strBreakPos++;
    }

    // End line, if any
    if (strBreakPos > 0) {
      byte byte1 = text.byteAt(strBreakPos - 1);
      int startAdvance = font.decodeFlags(byte1, currentLineWidth == 0, true);
      int endAdvance = font.decodeFlags(byte1, currentLineWidth == 0, false);
      currentLineWidth += startAdvance - endAdvance;
    }

    ensureLineCapacity(buffer, lineCount + 1);
    setLineStart(buffer, lineCount - 1, currentLineWidth);
    // The final line ends at strBreakPos, the offset of the terminating zero byte.
    setLineBreak(buffer, lineCount, strBreakPos);
    return lineCount;
  }

  private void computeWidths(boolean includeLineBreak) {
    Slot font = this.font;
    ByteString text = this.text;
    if (text == null || font == null || (wrapEnabled && breaks == null)) {
      return;
    }
    short[] lineWidths = new short[lineCount];
    // Only index 0 is filled: the whole text is measured as a single run.
    lineWidths[0] = (short) (font.decodeRange(text, 0, text.length(), includeLineBreak));
    this.lineWidths = lineWidths;
  }

  private void relayoutWidths() {
    computeWidths(true);
  }

  public final void render(ClippedSprite spr) {
    ByteString text = this.text;
    Slot font = this.font;
    if (text.isEmpty() || font == null) {
      return;
    }
    // Unwrapped or single-line text is drawn scaled to lineWidths[0]. Otherwise breaks and the
    // per-line widths are drawn from lineIndex onward.
    if (!wrapEnabled || lineCount <= 1) {
      spr.drawScaled(this.text, x, y, width, height, font, alignment, 0, this.text.length(), lineWidths[0]);
    } else {
      spr.drawSpan(text, breaks, lineCount, x, y, width, height, lineIndex, font, alignment, lineWidths);
    }
  }

  public final void load(SerialReader reader) {
    super.load(reader);
    text = null;
    text = ByteString.cast(reader.readObject((byte) 6, false, false));
    font = Slot.fromObject(reader.readObject((byte) 21, false, false));
    alignment = reader.readByte();
    reader.readShort();
    wrapEnabled = reader.readBoolean();
    // Wrapping runs only after the font and the wrap flag have both been read.
    refresh();
    if (!wrapEnabled) {
      relayoutWidths();
    }
  }

  @Override
  public final void onSizeChanged() {
    if (visible && wrapEnabled) {
      requestRepaint();
    }
    super.onSizeChanged();
  }

  @Override
  public final void onPositionChanged() {
    // Wraps again only when the width differs from the width last used for wrapping.
    if (wrapEnabled && wrapWidth != width) {
      refresh();
    }
  }

}
