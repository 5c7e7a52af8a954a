/**
 * Options menu in row layout that binds three selection lists, from ResourceTable slots 4, 5 and
 * 6, to the saved, global and option flags. draw selects each list's item from its flag and tags
 * both arrows with that option's id. hasPermission maps such an id to the mode of the selected
 * item. It plays a sound when -83 or -93 is picked while the matching flag is unset, and then lets
 * the superclass decide. The -4 item is removed when enabled is false.
 */
public final class SoundToggle extends BaseMenu {
  public boolean enabled;

  public SoundToggle(boolean on) {
    super(1);
    enabled = on;
  }

  @Override
  public final boolean handleEvent(LayoutItem from, int eventId, int eventType) {
    boolean result = super.handleEvent(from, eventId, eventType);
    // Events with id -127 from type-1 controls pass whether the event type is 1 to stateToggle.
    if (from instanceof ControlRouter && eventId == -127) {
      if (((ControlRouter) from).type == 1) {
        stateToggle.applyState(eventType == 1);
      }
    } else if (eventId == -125 && eventType == 2 && list.contains(from)) {
      result = hasPermission(((ControlRouter) from).mode);
    }
    return result;
  }

  @Override
  public final void draw() {
    super.draw();
    OptionsState options = Game.getInstance().getStats();
    SelectionList selection;
    selection = SelectionList.cast(ResourceTable.get(4));
    applyFlag(selection, OptionsState.isSavedFlag() ? 1 : 0, -82);
    selection = SelectionList.cast(ResourceTable.get(5));
    applyFlag(selection, OptionsState.isGlobalFlag() ? 1 : 0, -92);
    selection = SelectionList.cast(ResourceTable.get(6));
    applyFlag(selection, options.optionFlag ? 1 : 0, -58);

    stateToggle.applyState(false);

    if (!enabled) {
      TextUtil.removeItem(list, TextUtil.findIndex(list, -4));
    }
  }

  @Override
  public final boolean hasPermission(int optionId) {
    int itemIndex = optionId;
    boolean activatedSaved = false;
    if (optionId == -82) {
      // The arrow's option id is swapped for the mode of the item currently selected in that list.
      itemIndex = readKeyState(4);
      activatedSaved = (itemIndex == -83) && !OptionsState.isSavedFlag();
    }
    boolean activatedGlobal = false;
    if (optionId == -92) {
      itemIndex = readKeyState(5);
      activatedGlobal = itemIndex == -93 && !OptionsState.isGlobalFlag();
    }
    if (optionId == -58) {
      itemIndex = readKeyState(6);
    }
    boolean result = super.hasPermission(itemIndex);
    SoundEffects effects = Game.getInstance().getAudio();
    if (activatedSaved) {
      effects.playOnce(3);
    }
    if (activatedGlobal) {
      effects.playSound(700);
    }
    return result;
  }

  private static void applyFlag(SelectionList selection, int value, int mode) {
    StackLayout.layoutRow(selection);
    selection.selectItem(value);
    selection.rightArrow.mode = (byte) mode;
    selection.leftArrow.mode = (byte) mode;
  }

  private int readKeyState(int idx) {
    SelectionList selection = SelectionList.cast(ResourceTable.get(idx));
    return selection.getItem(selection.selectedIndex).mode;
  }
}
