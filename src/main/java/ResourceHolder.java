// 슬롯 196614 리소스 핸들 — 인덱스로 레코드 조회
public final class ResourceHolder {
  public SlotEntry handle;

  public final PlayerHolder getRecord(int idx) {
    PlayerHolder record = null;
    // Index.lookup maps idx to a slot in the payload; a negative slot returns null without
    // touching the handle, otherwise the record is read from the handle's payload at that slot.
    int slot = Index.lookup(idx);
    if (slot >= 0) {
      SerialReader reader = null;
      if (isValidIndex(idx)) {
        reader = handle.payload;
      }
      record = PlayerHolder.castFrom(reader.getObject(slot));
    }
    return record;
  }

  private static boolean isValidIndex(int slot) {
    // Only indexes 0 to 3 count as valid.
    if (slot < 0 || slot >= 4) {
      return false;
    }
    return true;
  }

  public final boolean isLoaded() {
    if (handle != null && handle.isPayloadReady()) {
      return true;
    }
    return false;
  }

  public final void acquire() {
    // Slot 196614 is fetched only while no handle is held; release hands it back through
    // refreshSlot and clears the handle, so a later acquire fetches it again.
    if (handle == null) {
      handle = GameScreen2.getInstance2().getEffects().getSlotAt(196614);
    }
  }

  public final void release() {
    if (handle != null) {
      GameScreen2.getInstance2().getEffects().refreshSlot(handle);
      handle = null;
    }
  }

  public static boolean isSupported() {
    return true;
  }
}
