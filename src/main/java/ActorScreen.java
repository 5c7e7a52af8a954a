/**
 * Edits two per-stage selections (list items 2 and 3) and, in host mode, a name typed into list
 * item 0. The selections are kept in three places: the active slot's bank pair, slotTexts for each
 * stage, and savedInfo. load copies the bank into slotTexts, switchState copies slotTexts back
 * into the bank, and saveSlotA/saveSlotB write list positions into both. updateWorker builds the
 * screen, with isHost choosing the texts, button modes and visible items. isKeyPressed commits
 * edits or, on -97, restores the snapshot taken in guest mode.
 */
public final class ActorScreen extends BaseScene
{
  /**
   * One PairValues per stage. Values 0 and 1 hold the selections of list items 2 and 3.
   */
  public PairValues[] slotTexts = new PairValues[6];
  
  /**
   * fillSlots reads entry i of this as color data when its source index is 1. It is cleared in
   * release.
   */
  public short[][] shortDataAlt = new short[6][];
  
  /**
   * fillSlots reads this for source 0, one array per nested list entry.
   */
  public short[][] cachedShorts = new short[8][];
  
  public byte[][] byteDataAlt = new byte[8][];
  
  public byte[][] cachedBytes = new byte[6][];
  
  /**
   * fillSlots reads this for source 2. With three entries, that source suits only nested lists of
   * at most three.
   */
  public short[][] shortData = new short[3][];
  
  public byte[][] byteData = new byte[3][];
  
  public byte[][] headData = new byte[2][];
  
  /**
   * Set at construction. It picks the reader texts, button modes and message ids, and decides
   * whether items 0 and 1 are shown.
   */
  public boolean isHost;
  
  /**
   * restoreSaved fills this in guest mode with a snapshot of the active bank pair, and applySaved
   * writes it back when -97 cancels.
   */
  public PairValues savedInfo;
  
  public final void switchState(int stateIndex)
  {
    // Before the base switch, the target stage's remembered pair goes into the active bank, so the
    // new stage opens with its selections. stateIndex must be 0..5.
    PairValues currentSlot = SlotManager.getInstance().activeSlot.bank;
    for (int i = 0; i < 2; i++) {
      currentSlot.setValue(i, slotTexts[stateIndex].getValue(i));
    }
    super.switchState(stateIndex);
  }
  
  public final void onTick() {}
  
  public final void completePending()
  {
    // levelId is read before the base call. Both lists are reselected after it from that stage's
    // entry.
    int slot = SlotManager.getInstance().refresh().levelId;
    super.completePending();
    // itemList is still the field here. The local declared on the next line shadows it, so item 3
    // is fetched through this.itemList.
    ToggleItem item = itemList.getItem(2);
    ItemList itemList = ItemList.from(item.childAt(1));
    itemList.selectIndex((short)slotTexts[slot].getValue(0));
    item = this.itemList.getItem(3);
    itemList = ItemList.from(item.childAt(1));
    itemList.selectIndex((short)slotTexts[slot].getValue(1));
    // Paints each entry i of items 2 and 3 with the slot manager's getTiles(0, i) and getTiles(1,
    // i).
    fillSlotsDefault(2, 0, true);
    fillSlotsDefault(3, 1, true);
  }
  
  public final void release()
  {
    // Detaches the slot manager's container first, then drops every cached array. The base release
    // runs last.
    SlotManager.getInstance().refresh().setContainer((SceneNode2)null);
    for (int i = 0; i < 8; i++)
    {
      cachedShorts[i] = null;
      byteDataAlt[i] = null;
    }
    for (int i = 0; i < 6; i++)
    {
      shortDataAlt[i] = null;
      cachedBytes[i] = null;
    }
    for (int i = 0; i < 3; i++)
    {
      shortData[i] = null;
      byteData[i] = null;
    }
    for (int i = 0; i < 2; i++) {
      headData[i] = null;
    }
    super.release();
  }
  
  public final boolean onItemTouched(Widget widget, int keyType, int keyId)
  {
    // Only key type -110 reaches handleActor, with keyId as its action. The event reaches the base
    // handler either way.
    if (keyType == -110) {
      handleActor((PageTextInput)widget, keyId);
    }
    return super.onItemTouched(widget, keyType, keyId);
  }
  
  private boolean handleActor(PageTextInput actor, int action)
  {
    ByteString content = actor.pageSet.text;
    // An empty name shows message 12. With action 1 and exactly one character, showPrompt(true)
    // runs; since hasText is true, showMessage replaces id 21 with 9, so message 9 appears.
    if (content.isEmpty()) {
      showMessage(false, 12);
    } else if ((action == 1) && (content.length() == 1)) {
      showPrompt(true);
    }
    return true;
  }
  
  public final void load()
  {
    // Reverse of switchState: the current bank pair is stored as the current stage's remembered
    // pair before the base load.
    PairValues naming = currentState().bank;
    for (int i = 0; i < 2; i++) {
      slotTexts[currentState().stage].setValue(i, naming.getValue(i));
    }
    super.load();
  }
  
  public final void updateWorker()
  {
    SlotManager slotMgr = SlotManager.getInstance();
    StageState slot = slotMgr.activeSlot;
    TextWrapper heading = TextWrapper.fromObject(reader.getObject(4));
    ByteString textObj;
    ByteString errorObj;
    // Host mode uses reader objects 5 and 7 for the heading and error texts; guest mode uses 6 and
    // 8.
    if (isHost)
    {
      textObj = ByteString.fromObject(reader.getObject(5));
      errorObj = ByteString.fromObject(reader.getObject(7));
    }
    else
    {
      textObj = ByteString.fromObject(reader.getObject(6));
      errorObj = ByteString.fromObject(reader.getObject(8));
    }
    heading.setText(textObj);
    resetActor();
    int slotIndex = slot.stage;
    // With enable true, the check equals isHost, so item 1 is shown only for the host. Its list
    // still moves to the current stage.
    setSlotEnabled(1, slotIndex, true);
    PairValues naming = slot.bank;
    ToggleItem item = itemList.getItem(2);
    ItemList itemList = ItemList.from(item.childAt(1));
    itemList.selectIndex((short)naming.getValue(0));
    item = this.itemList.getItem(3);
    itemList = ItemList.from(item.childAt(1));
    itemList.selectIndex((short)naming.getValue(1));
    int defaultMenu;
    // The host keeps its menu index; a guest always starts on item 2.
    if (isHost) {
      defaultMenu = selectedIndex;
    } else {
      defaultMenu = 2;
    }
    selectedIndex = defaultMenu;
    this.itemList.selectIndex(selectedIndex);
    super.updateWorker();
    // After the base update, the list positions are written back into the bank and slotTexts, so
    // all three agree before the swatches are painted.
    saveSlotA();
    saveSlotB();
    fillSlotsDefault(2, 0, true);
    fillSlotsDefault(3, 1, true);
    secondaryQueue.sendText(errorObj);
    int buttonOne;
    int buttonTwo;
    int msgId;
    // Host gets modes -13/-43 and hint 12. Guest gets -97/-36 and hint 10, plus a snapshot of the
    // bank so that -97 can undo later edits.
    if (isHost)
    {
      buttonOne = -13;
      buttonTwo = -43;
      msgId = 12;
    }
    else
    {
      buttonOne = -97;
      buttonTwo = -36;
      msgId = 10;
      restoreSaved();
    }
    primaryQueue.setMode(buttonOne);
    secondaryQueue.setMode(buttonTwo);
    ByteString hintObj = ByteString.fromObject(reader.getObject(msgId));
    primaryQueue.sendText(hintObj);
  }
  
  private void resetActor()
  {
    PageTextInput actor = getActor();
    ToggleItem actorField = itemList.getItem(0);
    // The name field in item 0 is enabled and visible only for the host.
    actorField.setEnabled(isHost);
    actorField.setVisible(isHost);
    actor.pageSet.setText(ByteUtil.encodeString(""));
    actor.reloadBuffer();
    actor.deleteChar((byte)64);
    actor.deleteChar((byte)32);
    actor.clipping = true;
  }
  
  /**
   * For each entry of item itemIndex's nested list, this colors the entry's first grandchild from
   * the chosen source: 0 is cachedShorts, 1 is shortDataAlt, 2 is shortData, and -1 is the slot
   * manager's tiles for slotIndex. Any other value yields no data.
   */
  private void fillSlots(int itemIndex, int slotIndex, boolean applyData, int dataSourceIndex)
  {
    ToggleItem item = itemList.getItem(itemIndex);
    ItemList itemList = ItemList.from(item.childAt(1));
    for (int i = 0; i < itemList.size(); i++)
    {
      item = itemList.getItem(i);
      SceneNode2 slotNode = (SceneNode2)item.childAt(0);
      ColorWidget slotVisual = (ColorWidget)slotNode.childAt(0);
      if (applyData)
      {
        short[] data = null;
        switch (dataSourceIndex)
        {
        case 0: 
          data = cachedShorts[i];
          break;
        case 1: 
          data = shortDataAlt[i];
          break;
        case 2: 
          data = shortData[i];
          break;
        case -1: 
          data = SlotManager.getInstance().refresh().getTiles(slotIndex, i);
        }
        // Missing data leaves the widget as it was. Only applyData false hides it.
        if (data != null)
        {
          slotVisual.setColor(data);
          slotVisual.setVisible(true);
        }
      }
      else
      {
        slotVisual.setVisible(false);
      }
    }
  }
  
  private void saveSlotA()
  {
    StageState slot = SlotManager.getInstance().activeSlot;
    PairValues naming = slot.bank;
    ToggleItem item = itemList.getItem(2);
    ItemList itemList = ItemList.from(item.childAt(1));
    // The position is narrowed to short and stored both in bank value 0 and in the stage's
    // slotTexts entry, so a later stage switch restores it.
    short colorIndex = (short)itemList.currentIndex;
    naming.setValue(0, colorIndex);
    slotTexts[slot.stage].setValue(0, colorIndex);
  }
  
  private void saveSlotB()
  {
    StageState slot = SlotManager.getInstance().activeSlot;
    PairValues naming = slot.bank;
    ToggleItem item = itemList.getItem(3);
    ItemList itemList = ItemList.from(item.childAt(1));
    short colorIndex = (short)itemList.currentIndex;
    naming.setValue(1, colorIndex);
    slotTexts[slot.stage].setValue(1, colorIndex);
  }
  
  private void restoreSaved()
  {
    StageState slot = SlotManager.getInstance().activeSlot;
    PairValues naming = slot.bank;
    // Copies from the bank into savedInfo; applySaved does the reverse.
    savedInfo.setValue(0, naming.getValue(0));
    savedInfo.setValue(1, naming.getValue(1));
  }
  
  public final boolean isKeyPressed(int id)
  {
    StageState slot = SlotManager.getInstance().activeSlot;
    PageTextInput actor = getActor();
    // Host only. With item 0 focused, a name that is neither empty nor "..." shows message 9, and
    // a blank one shows 12. Any other focus shows 12.
    if (isHost) {
      if (itemList.currentIndex == 0) {
        showMessage(!SlotUtil.isBlankText(actor), 12);
      } else {
        showMessage(false, 12);
      }
    }
    switch (id)
    {
    // Confirm. A host with an empty name is routed as -67 to the base handler; otherwise the name
    // becomes the slot position, the slot is marked active, and -43 is passed on. A guest goes
    // straight to base -97 without applySaved, so its edits stay.
    case -30:
      if (isHost)
      {
        ByteString content = actor.pageSet.text;
        if (content.isEmpty())
        {
          // The recursive call repeats the host message update before reaching the default case.
          isKeyPressed(-67);
        }
        else
        {
          slot.setPosition(content);
          slot.active = true;
          
          isKeyPressed(-43);
        }
      }
      else
      {
        super.isKeyPressed(-97);
      }
      break;
    // -33 and -32 each commit one list's position, then call bank() on the slot.
    case -33: 
      saveSlotB();
      slot.bank();
      break;
    case -32: 
      saveSlotA();
      slot.bank();
      break;
    case -97: 
      // Cancel: the snapshot returns to the bank before the base -97 handling.
      applySaved();
      super.isKeyPressed(-97);
      break;
    case -31: 
      ToggleItem item = itemList.getItem(1);
      ItemList itemList = ItemList.from(item.childAt(1));
      switchState(itemList.currentIndex);
      break;
    default: 
      return super.isKeyPressed(id);
    }
    return true;
  }
  
  private void applySaved()
  {
    StageState slot = SlotManager.getInstance().activeSlot;
    PairValues naming = slot.bank;
    naming.setValue(0, savedInfo.getValue(0));
    naming.setValue(1, savedInfo.getValue(1));
    slot.bank();
  }
  
  public final void initState()
  {
    popup = SceneNode2.cast3(reader.getObject(14));
    backdrop = ((SceneNode2)SceneNode2.cast3(reader.getObject(15)).childAt(0));
    super.initState();
  }
  
  private PageTextInput getActor()
  {
    ToggleItem item = itemList.getItem(0);
    return (PageTextInput)((SceneNode2)item.childAt(1)).childAt(3);
  }
  
  private void setSlotEnabled(int itemIndex, int stageIndex, boolean enable)
  {
    boolean passedCheck = isHost == enable;
    ToggleItem item = itemList.getItem(itemIndex);
    ItemList itemList = ItemList.from(item.childAt(1));
    item.setEnabled(passedCheck);
    item.setVisible(passedCheck);
    itemList.selectIndex(stageIndex);
  }
  
  private void showMessage(boolean hasText, int msgId)
  {
    // When hasText is true, msgId is always overridden with 9.
    ByteString messageText = new ByteString();
    if (hasText) {
      msgId = 9;
    }
    ByteString msgObj = ByteString.fromObject(reader.getObject(msgId));
    messageText.append(msgObj);
    primaryQueue.sendText(messageText);
  }
  
  private void fillSlotsDefault(int componentA, int componentB, boolean enable)
  {
    fillSlots(componentA, componentB, enable, -1);
  }
  
  private void showPrompt(boolean hasText)
  {
    showMessage(hasText, 21);
  }
  
  public ActorScreen(boolean isHostMode)
  {
    isHost = isHostMode;
    savedInfo = new PairValues();
    // All six stage entries exist from construction, so load and switchState never meet a null
    // entry.
    for (int i = 0; i < 6; i++) {
      slotTexts[i] = new PairValues();
    }
  }
}
