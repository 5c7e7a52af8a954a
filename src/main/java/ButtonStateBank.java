/**
 * Keeps sixteen flag slots, each with a fixed priority index, and refreshes their dirty flags from
 * input flag bits and frame stats on each update; pickHighestActive then returns the array
 * position of the dirty slot with the largest index.
 */
public final class ButtonStateBank {
  /**
   * initSlots replaces every position in the constructor, and it must run before resetFlags
   * touches the dirty fields.
   */
  public Slot[] slots = Slot.createArray(16);

  public ButtonStateBank()
  {
    this.initSlots();
    this.resetFlags();
  }

  public final void resetFlags()
  {
    for (int i = 0; i < 16; i++)
      this.slots[i].dirty = false;
  }

  public final void update(int updateFlag, EventLog inputFlags, FrameStats frameStats)
  {
    // With bit 64 set, only slots 10, 13 and 11 and the modifier slots are read; all other slots
    // keep their dirty value from the previous update.
    if (inputFlags.test(64))
    {
      this.readFlagG(inputFlags);
      this.readFlagF(inputFlags);
      this.readFlagH(inputFlags);
      this.readModifiers(inputFlags);
      return;
    }
    this.readFlagA(inputFlags);
    this.readFlagB(inputFlags);
    this.readFlagC(inputFlags);
    this.readFlagD(inputFlags);
    this.readFlagE(inputFlags);
    // When updateFlag is 2, slot 7 is not rewritten and keeps its earlier value.
    if (updateFlag != 2)
      this.readFlagAdvance(inputFlags, frameStats);
    this.readDistanceFlags(inputFlags, frameStats);
    this.readFlagI(inputFlags);
    this.readFlagG(inputFlags);
    this.readFlagF(inputFlags);
    this.readFlagH(inputFlags);
    this.readModifiers(inputFlags);
  }

  public final int pickHighestActive()
  {
    int result = -1;
    for (int i = 0; i < 16; i++)
    {
      // Ties cannot occur because each index 0..15 is used once. Example: with slots 0 (index 4)
      // and 10 (index 10) dirty, the method returns 10; with none dirty it returns -1.
      if ((this.slots[i].dirty) &&
              (result == -1 || (this.slots[i].index > this.slots[result].index)))
      {
        result = i;
      }
    }
    return result;
  }

  private void initSlots() {
      this.slots[8] = new Slot(15);
      this.slots[15] = new Slot(14);
      this.slots[7] = new Slot(13);
      this.slots[9] = new Slot(12);
      this.slots[14] = new Slot(11);
      this.slots[10] = new Slot(10);
      this.slots[3] = new Slot(9);
      this.slots[6] = new Slot(8);
      this.slots[5] = new Slot(7);
      this.slots[4] = new Slot(6);
      this.slots[1] = new Slot(5);
      this.slots[0] = new Slot(4);
      this.slots[2] = new Slot(3);
      this.slots[12] = new Slot(2);
      this.slots[11] = new Slot(1);
      this.slots[13] = new Slot(0);
  }

  // Flag-reading methods

  private void readFlagA(EventLog inputFlags) {
      this.slots[0].dirty = inputFlags.test(128);
  }

  private void readFlagB(EventLog inputFlags) {
      this.slots[1].dirty = inputFlags.test(32);
  }

  private void readFlagC(EventLog inputFlags) {
      this.slots[2].dirty = inputFlags.test(8192);
  }

  private void readFlagD(EventLog inputFlags) {
      this.slots[3].dirty = inputFlags.test(16544);
  }

  private void readFlagE(EventLog inputFlags) {
      this.slots[6].dirty = inputFlags.test(16384);
  }

  private void readFlagAdvance(EventLog inputFlags, FrameStats frameStats) {
      this.slots[7].dirty = inputFlags.test(4096) && frameStats.isPending();
  }

  private void readDistanceFlags(EventLog inputFlags, FrameStats frameStats) {
      int offset = inputFlags.offset;
      int pendingRun = frameStats.pendingRun;
      int diff = pendingRun - offset;
      // Example: pendingRun 5 and offset 3 give diff 2, so slots 4 and 5 both become dirty;
      // pendingRun 4 marks only slot 4.
      this.slots[4].dirty = pendingRun >= 3 && diff < 3;
      this.slots[5].dirty = pendingRun >= 5 && diff < 5;
  }

  private void readFlagF(EventLog inputFlags) {
      this.slots[13].dirty = inputFlags.test(1024);
  }

  private void readFlagG(EventLog inputFlags) {
      this.slots[10].dirty = inputFlags.test(65536);
  }

  private void readFlagH(EventLog inputFlags) {
      this.slots[11].dirty = inputFlags.test(16);
  }

  private void readFlagI(EventLog inputFlags) {
      this.slots[12].dirty = inputFlags.test(32768);
  }

  private void readModifiers(EventLog inputFlags) {
      boolean flagNeg = inputFlags.test(2048);
      boolean flagPos = inputFlags.test(4096);
      // This only ever sets a slot and never clears it, so slots 9 and 14 stay dirty until
      // resetFlags runs; when both bits are set, slot 9 wins.
      if (flagNeg || flagPos)
      {
          int slotId = flagPos ? 9 : 14;
          this.slots[slotId].dirty = true;
      }
  }
}
