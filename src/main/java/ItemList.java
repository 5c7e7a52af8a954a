/**
 * A list of ToggleItem slots with a single current index. Every selection goes through selectItem,
 * which unchecks the previous item, snaps the content to the new one, refreshes the prev/next
 * indicators and may raise the item. moveFocus steps over disabled entries, wrapping or stopping
 * at the ends. handlePost selects by descendant widget and handleUnhandled by slot key. readFrom
 * restores the flags and the initial selection from a stream.
 */
public final class ItemList extends ListView
{
  public boolean wrapAround;
  
  /**
   * -1 means nothing is selected. getSelf then returns the list itself, and selectItem skips
   * unchecking.
   */
  public int currentIndex = -1;
  
  public boolean skipDisabled = true;
  
  /**
   * The index last committed by selectItem. When scrolling, moveFocus resets currentIndex to it,
   * so the item actually checked is the one that gets unchecked.
   */
  public int lastIndex = -1;
  
  public static ItemList from(Object object)
  {
    return (ItemList)object;
  }
  
  public ItemList()
  {
    vertical = false;
  }
  
  public final ToggleItem getItem(int id)
  {
    return (ToggleItem)super.getSlot(id);
  }
  
  public final boolean handlePost(Widget widget, int keyType, int keyId)
  {
    // For event -124, the first item containing widget is selected. Setting i to count ends the
    // loop.
    if (-124 == keyType) {
      for (int i = 0; i < count; i++) {
        if (getItem(i).isDescendantOf(widget))
        {
          selectIndex(i);
          i = count;
        }
      }
    }
    return super.handlePost(widget, keyType, keyId);
  }
  
  private void selectItem(int itemIndex, boolean fireEvent, boolean updateIndex)
  {
    int previousIndex = currentIndex;
    currentIndex = itemIndex;
    if (previousIndex >= 0)
    {
      ToggleItem previousItem = (ToggleItem)items[previousIndex];
      previousItem.setChecked(false);
    }
    ToggleItem item = (ToggleItem)items[itemIndex];
    content.snapTo(item, false);
    item.setSelectedState(true, updateIndex);
    updateEdges();
    if (fireEvent) {
      item.raise();
    }
    lastIndex = currentIndex;
  }
  
  public final void setCount(int val)
  {
    count = val;
  }
  
  public final int size()
  {
    return count;
  }
  
  public final void updateEdges()
  {
    if (nextIndicator == null) {
      return;
    }
    if (!wrapAround)
    {
      int index = currentIndex;
      int lastIndex = count - 1;
      int firstIndex = -1;
      int lastEnabledIndex = -1;
      for (int i = 0; i < count; i++)
      {
        if ((firstIndex == -1) && (((ToggleItem)items[i]).enabled)) {
          firstIndex = i;
        }
        if ((lastEnabledIndex == -1) && (((ToggleItem)items[(lastIndex - i)]).enabled)) {
          lastEnabledIndex = lastIndex - i;
        }
        // OR with -1 stays -1, so the loop stops only once both ends are found. Example: with four
        // items and item 0 disabled, firstIndex is 1 and lastEnabledIndex is 3. At index 3, next
        // is disabled and previous enabled.
        if ((firstIndex | lastEnabledIndex) != -1) {
          break;
        }
      }
      nextIndicator.setEnabled(index < lastEnabledIndex);
      prevIndicator.setEnabled(index > firstIndex);
    }
    else
    {
      nextIndicator.setEnabled(true);
      prevIndicator.setEnabled(true);
    }
  }
  
  public final void moveFocus(int direction, boolean isScrolling)
  {
    int currentPos = currentIndex;
    int nextPos = currentPos;
    int itemCount = count;
    boolean isWrapAround = wrapAround;
    boolean skipDis = skipDisabled;
    do
    {
      nextPos += direction;
      int tempPos = nextPos;
      // Out-of-range positions wrap first; without wrapAround the step is undone. Example: count
      // 5, index 4, direction +1: 5 becomes 0, which differs from 5, so nextPos returns to 4.
      if (nextPos < 0) {
        nextPos = itemCount - 1;
      }
      if (nextPos >= itemCount) {
        nextPos = 0;
      }
      if (isWrapAround)
      {
        // In wrap mode, a full circle back to the start ends the search, so a list with no enabled
        // item does not loop forever.
        if (nextPos == currentPos) {
          break;
        }
      }
      else if (nextPos != tempPos)
      {
        nextPos = tempPos - direction;
        if ((skipDis) && (!((ToggleItem)items[nextPos]).enabled)) {
          nextPos = currentIndex;
        }
        break;
      }
    } while ((skipDis) && (!((ToggleItem)items[nextPos]).enabled));
    // Scrolling selects visually and dispatches -111. Otherwise only currentIndex moves.
    if (isScrolling)
    {
      if (lastIndex != currentIndex) {
        currentIndex = lastIndex;
      }
      selectItem(nextPos, true, true);
      dispatchEvent(this, -111, 0);
    }
    else
    {
      currentIndex = nextPos;
    }
  }
  
  public final boolean handleUnhandled(int eventType, int keyId)
  {
    for (int i = 0; i < count; i++)
    {
      ToggleItem item = (ToggleItem)items[i];
      // Takes the first item whose slot equals keyId, passing over disabled items when
      // skipDisabled is set. The item is pressed unless eventType is -121.
      if (((!item.enabled) && (skipDisabled)) || (keyId != item.slot)) {
        continue;
      }
      selectItem(i, true, true);
      item.setPressed(eventType != -121);
      return true;
    }
    return false;
  }
  
  public final void selectIndex(int index)
  {
    setCurrentIndex(index, false);
  }
  
  public final void setCurrentIndex(int index, boolean fireEvent)
  {
    selectItem(index, fireEvent, false);
  }
  
  public final void scrollBy(int direction)
  {
    moveFocus(direction, true);
  }
  
  public final void readFrom(StreamReader reader)
  {
    super.readFrom(reader);
    int lastSelected = 0;
    // When supported, the stored index is applied through selectIndex after both flags are read,
    // and only if it is non-negative. Otherwise it goes straight into currentIndex with no visual
    // selection.
    if (StreamReader.isSupported()) {
      lastSelected = reader.readIntValue();
    } else {
      currentIndex = reader.readIntValue();
    }
    skipDisabled = reader.readBoolean();
    wrapAround = reader.readBoolean();
    if ((StreamReader.isSupported()) && (lastSelected >= 0)) {
      selectIndex(lastSelected);
    }
  }
  
  public final Widget getSelf()
  {
    if (currentIndex == -1) {
      return this;
    }
    return getSlot(currentIndex).getSelf();
  }
}
