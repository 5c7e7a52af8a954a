// 단일 선택 리스트 — 선택 이동과 화살표 활성 상태 관리
public final class SelectionList extends Scrollbox {

  public int selectedIndex;     // 현재 선택, -1 = 없음
  public boolean wrapAround;
  /**
   * When true, move skips disabled items and handleAction matches only enabled ones; the
   * constructor turns it on.
   */
  public boolean skipDisabled;
  public int lastSelected;      // 직전 선택

  public SelectionList() {
    selectedIndex = -1;
    lastSelected = -1;
    skipDisabled = true;
    horizontal = false;
  }

  // -124: surf 를 포함하는 항목을 선택
  @Override
  public final boolean handleSecondary(LayoutItem surf, int touchX, int touchY) {
    // Setting i to count makes the following i++ push i past count, so the next pass breaks; only
    // the first item containing surf is selected, without firing an event.
    if (-124 == touchX) {
      int i = 0;
      do {
        if (i < count) {
          MenuItem item = this.getItem2(i);
          if (item.hasAncestor(surf)) {
            this.selectItem(i);
            i = count;          // 루프 종료
          }
          i++;
          continue;
        }
        break;
      } while (true);
    }
    return super.handleSecondary(surf, touchX, touchY);
  }

  public static SelectionList cast3(Object obj) {
    return (SelectionList)obj;
  }

  public final MenuItem getItem2(int idx) {
    return (MenuItem)super.getItem(idx);
  }

  private void applySelection(int idx, boolean fireEvent, boolean scrollVisible) {
    // The previous item is deselected, the new one scrolled into view and focused, then the arrows
    // are refreshed; lastSelected is set last so it records the item that received this visual
    // selection.
    int prevIndex = this.selectedIndex;
    this.selectedIndex = idx;
    if (prevIndex >= 0) {
      MenuItem prev = (MenuItem)items[prevIndex];
      prev.setSelected(false);
    }
    MenuItem cur = (MenuItem)items[idx];
    ScrollHelper.scrollIntoView(cur, false);
    cur.setFocused(true, scrollVisible);
    this.updateArrowStates();
    if (fireEvent) {
      cur.activate();
    }
    this.lastSelected = this.selectedIndex;
  }

  public final void setCount(int count) {
    this.count = count;
  }

  public final int getCount() {
    return this.count;
  }

  public final void updateArrowStates() {
    if (this.forwardArrow == null) return;
    if (this.wrapAround) {
      this.forwardArrow.setEnabled(true);
      this.backArrow.setEnabled(true);
      return;
    }
    int si = this.selectedIndex;
    int lastIdx = this.count - 1;
    int firstEnabled = -1;
    int lastEnabled = -1;
    // Scans from both ends at once. Because -1 has all bits set, the OR stays -1 while either end
    // is unfound and changes only once both are found. If no item is enabled both stay -1, so
    // forward is off and back follows si > -1.
    for (int i = 0; i < this.count; i++) {
      if (firstEnabled == -1 && ((MenuItem)this.items[i]).enabled) firstEnabled = i;
      if (lastEnabled == -1 && ((MenuItem)this.items[lastIdx - i]).enabled) lastEnabled = lastIdx - i;
      // 양쪽 모두 찾으면 종료
      if ((firstEnabled | lastEnabled) != -1) break;
    }
    // Example: 5 items with only 1 to 3 enabled and selection 3: forward is off because 3 < 3
    // fails, back is on because 3 > 1.
    this.forwardArrow.setEnabled(si < lastEnabled);
    this.backArrow.setEnabled(si > firstEnabled);
  }

  public final void move(int direction, boolean fireEvent) {
    int prevIndex = this.selectedIndex;
    int index = prevIndex;
    int total = this.count;
    boolean wrap = this.wrapAround;
    boolean skip = this.skipDisabled;
    // Example without wrap, 3 items, selection 2, direction +1: index 3 becomes 0, which differs
    // from prevStep 3, so index is set back to 3 - 1 = 2 and the selection stays at the end. With
    // wrap the loop keeps stepping over disabled items and stops on returning to the start.
    do {
      index = index + direction;
      int prevStep = index;
      if (index < 0) {
        index = total - 1;
      }
      if (index >= total) {
        index = 0;
      }
      if (wrap) {
        if (index == prevIndex) break;
      } else if (index != prevStep) {
        index = prevStep - direction;
        if (skip && !((MenuItem)items[index]).enabled) {
          index = this.selectedIndex;
        }
        break;
      }
    } while (skip && !((MenuItem)items[index]).enabled);
    // A move without fireEvent only changes selectedIndex, so the item last shown as selected is
    // lastSelected; restoring it lets applySelection deselect that item rather than the one passed
    // over.
    if (fireEvent) {
      if (this.lastSelected != this.selectedIndex) {
        this.selectedIndex = this.lastSelected;
      }
      applySelection(index, true, true);
      dispatchEvent(this, -111, 0);
    } else {
      this.selectedIndex = index;
    }
  }

  /**
   * Selects the first item whose level matches, counting only enabled items when skipDisabled is
   * set, and highlights it unless action is -121; returns false when no item matches.
   */
  public final boolean handleAction(int action, int level) {
    boolean handled = false;
    for (int i = 0; i < this.count; i++) {
      MenuItem item = (MenuItem)this.items[i];
      if ((item.enabled || !this.skipDisabled) && level == item.level) {
        this.applySelection(i, true, true);
        item.setHighlighted(action != -121);
        handled = true;
        break;
      }
    }
    return handled;
  }

  public final void selectItem(int idx) {
    this.setSelected(idx, false);
  }

  public final void setSelected(int idx, boolean fireEvent) {
    this.applySelection(idx, fireEvent, false);
  }

  @Override
  public final void scroll(int direction) {
    this.move(direction, true);
  }

  @Override
  public final void load(SerialReader reader) {
    super.load(reader);

    // The reads must stay in this order, an int then two booleans. With SerialReader.isSupported
    // the int is applied through selectItem when nonnegative; otherwise it is only stored in
    // selectedIndex without updating any item.
    int selIdx = 0;
    if (SerialReader.isSupported()) {
      selIdx = reader.readInt();
    } else {
      this.selectedIndex = reader.readInt();
    }
    this.skipDisabled = reader.readBoolean();
    this.wrapAround = reader.readBoolean();

    if (SerialReader.isSupported() && selIdx >= 0) {
      this.selectItem(selIdx);
    }
  }

  @Override
  public final LayoutItem self() {
    // With no selection the list answers for itself; otherwise it defers to the selected item's
    // self.
    if (this.selectedIndex == -1) {
      return this;
    }
    return this.getItem(this.selectedIndex).self();
  }
}
