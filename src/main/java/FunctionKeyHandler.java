/**
 * Menu screen that maps function keys to short codes and shows text for the chosen code. An
 * unhandled key in -128..-114 becomes pendingCode, sets flagA and confirms through the base menu;
 * detach saves a non-zero pendingCode, and draw restores the index from the saved code.
 */
public final class FunctionKeyHandler extends BaseMenu {
  public FunctionKeyHandler() {
    super(1);
  }
  public final void setPosition(int originX, int originY) {
    super.setPosition(originX, originY);
  }
  /**
   * Keys -114, -116, -115, -117 and -118 map to 4, 5, 6, 8 and 9; every other key, including -119
   * to -128, yields 1.
   */
  static private short keyToCode(int key) {
    short code = 1;
    switch (key) {
      case -114:
        code = 4;
        break;
      case -116:
        code = 5;
        break;
      case -115:
        code = 6;
        break;
      case -117:
        code = 8;
        break;
      case -118:
        code = 9;
        break;
    }

    return code;
  }
  /**
   * Scans only the first SizeTable.getCount() items; a code with no match gives 0, the first item.
   */
  private int indexOfCode(short code) {
    int count = SizeTable.getCount();
    for (int i = 0; i < count; i++) {
      if (code == keyToCode(list.getItem(i).mode)) {
        return i;
      }
    }

    return 0;
  }
  public short pendingCode = 0;
  @Override
  public final boolean hasPermission(int key) {
    boolean handled = super.hasPermission(key);

    if (!handled) {
      if (key <= -114 && key >= -128) {
        OptionsState stats = GameScreen2.getInstance2().getStats();
        pendingCode = keyToCode(key);
        stats.flagA = true;
        // The base menu then handles the key as -106, the confirm code.
        handled = super.hasPermission(-106);
      }
    }

    return handled;
  }
  @Override
  public final void detach() {
    if (pendingCode != 0) {
      OptionsState.setStoredShort(pendingCode);
    }

    super.detach();
  }
  private void applyCode(short code) {
    int offset = 3 + 1;

    int idx = indexOfCode(code);

    // Each item owns three objects from offset 4: the title, then two subtitles, the second used
    // when originX is 6. For idx 2 the title is object 10 and the subtitle 11, or 12 at originX 6.
    Object obj = source.getObject(offset + 3 * idx);
    int id = 0;
    ByteString msg = ByteString.cast(obj);
    title.setText(msg);

    id++;
    if (originX == 6)
      id++;
    obj = source.getObject(offset + idx * 3 + id);
    msg = ByteString.cast(obj);
    subtitle.setText(msg);

  }
  public final boolean handleEvent(final LayoutItem src, int msg, int param) {
    boolean handled = super.handleEvent(src, msg, param);

    if (!handled) {
      if (src instanceof ControlRouter) {
        if (msg == -128 && param == 1) {
          ControlRouter button = (ControlRouter) src;
          int key = button.mode;
          short code = keyToCode(key);
          applyCode(code);
          final int index = TextUtil.codeToIndex(code);
          selection.setIndex(index);
          highlight.setIndex(index);

          handled = true;

        }
      }
    }

    return handled;
  }

  @Override
  public final void draw() {
    super.draw();

    short stored = OptionsState.getStoredShort();
    index = indexOfCode(stored);
    if (originX == 18) {
      subtitle.setState(-97);
    } else {
      subtitle.setState(-96);
    }
  }
}
