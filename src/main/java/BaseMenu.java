/**
 * Menu screen built around a SelectionList fetched in load(). Mode 1 lays the list out as a row
 * below the panel content, and any other mode stacks it. detach saves the selected index before
 * dropping the list, so updateRenderer can reactivate that same item later.
 */
public class BaseMenu extends SceneScreen {
  public SelectionList list;
  public int index;
  public int mode;

  @Override
  public final void load() {
    super.load();
    list = SelectionList.cast((ResourceTable.get(-1)));
  }

  public BaseMenu(int mode) {
    this.mode = mode;
    if (this.mode == 1) {
      setLayoutFlags(32);
    } else {
      setLayoutFlags(64);
    }
  }

  @Override
  public void draw() {
    super.draw();
    if (mode == 1) {
      // The row starts below the panel's content, or at 0 when there is no panel.
      short y = panel != null ? panel.content.height : 0;
      RowLayout.layoutRow(list, 0, y);
    } else {
      StackLayout.layoutRow(list);
    }
    // With a timer present, the saved index is selected again and the timer's count is copied into
    // the list.
    if (timer != null) {
      ControlRouter old = list.getItem(index);
      list.selectItem(index);
      list.updateArrowStates();
      old.setSelected(false);
      timer.setActive(false);
      list.setCount(timer.count);
    }
  }

  @Override
  public void detach() {
    if (list != null) {
      index = list.selectedIndex;
      list = null;
    }
    super.detach();
  }

  @Override
  public final void updateRenderer() {
    list.getItem(index).activate();
    list.setSelected(index, true);
  }
}
