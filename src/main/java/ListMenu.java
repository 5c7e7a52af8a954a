/**
 * A menu screen around the ItemList that initState reads as reader object -1. The selected index
 * survives release and is raised again by runController. updateWorker lays the list out as a row
 * (mode 1) or by children, then reselects. setActive and setPaused rebuild the items, passing the
 * list only when keepSelection is set.
 */
public class ListMenu extends ListScreen
{
  public boolean keepSelection;
  
  public int mode;
  
  public ItemList itemList;
  
  public int selectedIndex;
  
  public void setActive(boolean active)
  {
    // Captured before the base call. threshold never decreases, because maxOf combines the new
    // build with the old value.
    boolean specialActive = specialItem != null;
    super.setActive(active);
    if ((keepSelection) && (active)) {
      threshold = MathUtil.maxOf(buildItems(true, specialActive, itemList), threshold);
    } else {
      threshold = MathUtil.maxOf(buildItems(true, specialActive, null), threshold);
    }
  }
  
  public void setPaused(boolean paused)
  {
    if (scrollBar != null)
    {
      scrollBar.setNodeVisible(false);
      ToggleItem item = itemList.getItem(itemList.currentIndex);
      item.setChecked(false);
    }
    
    boolean specialActive = specialItem != null;
    if ((keepSelection) && (paused)) {
      totalCount = buildItems(false, specialActive, itemList);
    } else {
      totalCount = buildItems(false, specialActive, null);
    }
    super.setPaused(paused);
  }
  
  public void updateWorker()
  {
    super.updateWorker();
    if (mode == 1) {
      short focusTag = 0;
      if (inputField != null) {
        // Mode 1 offsets the row by the input field overlay's height, or by 0 when there is no
        // input field.
        focusTag = inputField.overlay.height;
      }
      RowLayout.layoutRow(itemList, 0, focusTag);
    } else {
      LayoutHelper.layoutChildren(itemList);
    }
    if (scrollBar != null)
    {
      // scrollBar.count takes the list size, and the list's count is set back from it after
      // reselection.
      scrollBar.count = itemList.size();
      ToggleItem item = itemList.getItem(selectedIndex);
      itemList.selectIndex(selectedIndex);
      itemList.updateEdges();
      item.setChecked(false);
      scrollBar.setNodeVisible(false);
      itemList.setCount(scrollBar.count);
    }
  }
  
  public ListMenu(int mode)
  {
    this.mode = mode;
    keepSelection = true;
    if (this.mode == 1) {
      addFlag(32);
    } else {
      addFlag(64);
    }
  }
  
  public void initState()
  {
    super.initState();
    itemList = ItemList.from(reader.getObject(-1));
  }
  
  public void runController()
  {
    // A negative index, such as -1 stored when nothing was selected, becomes 0.
    if (selectedIndex < 0) {
      selectedIndex = 0;
    }
    itemList.getItem(selectedIndex).raise();
    itemList.setCurrentIndex(selectedIndex, true);
  }
  
  public void release()
  {
    if (itemList != null)
    {
      selectedIndex = itemList.currentIndex;
      itemList = null;
    }
    super.release();
  }
}
