/*
 * Static helpers kept on a Canvas subclass that work on GameObject graphs keyed by each object's
 * type code in count. readState2 fills a target's preallocated slots with items drawn from a
 * source object (and, for one code, from a node built off the root). handleEvent dispatches an
 * event on the receiver's code, often after or before the ByteBuffer base handler, and forwards
 * some codes down the slot 4 chain. writeState serializes an object in a per-code field order,
 * recursing into nested objects, and segmentHitsCircle is a 16.16 fixed-point segment/circle
 * intersection test.
 */
import javax.microedition.lcdui.Canvas;

public final class GameCanvas
  extends Canvas
{
  public static boolean enabled = true;
  public boolean dirty;
  public static int stateIndex;
  public static int[] primaryTable;
  /**
   * Read by getSharedNode, which dereferences it without a null check, so it must be set before
   * that call.
   */
  public static GameObject activeObject;
  public static GameObject storedObject;
  public static int[] secondaryTable;
  public int counter;
  /**
   * Passed to Simulation.shutdown when a code 101 receiver gets event type -109.
   */
  public static thesimspool mainPool;
  
  /**
   * Picks a layout by target.count (124, 143, 175, 157, anything else) and copies the source's
   * numbered items into fixed slot positions. The slot arrays it indexes into (slots[0] and [1]
   * for 157, slots[1] for 143, slots[55], [68] and [71] for 124) must already exist with enough
   * room, since only their elements are written here.
   */
  private static void readState2(GameObject source, GameObject target)
  {
    short s = target.count;
    if (s != 124)
    {
      if (s != 143)
      {
        if (s != 175)
        {
          if (s != 157)
          {
            // Any code other than the four handled ones only gets the generic reference load.
            loadRefs(source, target);
            return;
          }
          GameObject firstItem = (GameObject)Simulation.nextItem(11, source);
          target.slots[4] = firstItem;
          GameObject secondItem = (GameObject)Simulation.nextItem(13, source);
          target.slots[3] = secondItem;
          // Pass i = 0 reads items 14 and 16, pass i = 1 reads items 15 and 17, filling index i of
          // the arrays in slots 0 and 1.
          int i = 0;
          while (i < 2)
          {
            ((GameObject[])target.slots[0])[i] = ((GameObject)Simulation.nextItem(14 + i, source));
            ((GameObject[])target.slots[1])[i] = ((GameObject)Simulation.nextItem(16 + i, source));
            i++;
          }
          return;
        }
        // Code 175: the source must be stored in slot 7 first, because the next three reads go
        // through slot 7 to reach the source's own slot 0.
        target.slots[7] = source;
        GameObject first = (GameObject)Simulation.nextItem(0, (GameObject)((GameObject)target.slots[7]).slots[0]);
        GameObject second = (GameObject)Simulation.nextItem(1, (GameObject)((GameObject)target.slots[7]).slots[0]);
        GameObject third = (GameObject)Simulation.nextItem(2, (GameObject)((GameObject)target.slots[7]).slots[0]);
        target.slots[2] = third;
        // Items 0 and 1 are merged into one new object built with code 109, while item 2 is kept
        // as is in slot 2.
        GameObject combined = new GameObject(first, second, 109);
        target.slots[8] = combined;
        return;
      }
      // Code 143: items 0, 1 and 3 go to slots 3, 0 and 2; item 2 is not read.
      GameObject entry = (GameObject)Simulation.nextItem(0, source);
      target.slots[3] = entry;
      entry = (GameObject)Simulation.nextItem(1, source);
      target.slots[0] = entry;
      entry = (GameObject)Simulation.nextItem(3, source);
      target.slots[2] = entry;
      int j = 0;
      // Item 4 + j lands at index j, so the 16 passes read items 4 through 19 into the ByteBuffer
      // array in slot 1.
      while (j < 16)
      {
        ((ByteBuffer[])target.slots[1])[j] = ((ByteBuffer)Simulation.nextItem(4 + j, source));
        j++;
      }
      return;
    }
    // Code 124: the generic reference load runs first, and the specific slots below then overwrite
    // whatever it put there.
    loadRefs(source, target);
    GameObject node = Simulation.createObject(655380, (GameObject)((GameObject)Simulation.getRoot().slots[9]).slots[6]);
    // Items 0 to 20 in this block come from the created node's container, not from source; reading
    // from source resumes at the loop below.
    GameObject container = (GameObject)node.slots[0];
    GameObject item = (GameObject)Simulation.nextItem(0, container);
    target.slots[54] = item;
    item = (GameObject)Simulation.nextItem(19, container);
    target.slots[51] = item;
    item = (GameObject)Simulation.nextItem(18, container);
    target.slots[43] = item;
    item = (GameObject)Simulation.nextItem(13, container);
    target.slots[41] = item;
    item = (GameObject)Simulation.nextItem(14, container);
    target.slots[42] = item;
    item = (GameObject)Simulation.nextItem(4, container);
    target.slots[52] = item;
    item = (GameObject)Simulation.nextItem(7, container);
    target.slots[53] = item;
    item = (GameObject)Simulation.nextItem(10, container);
    target.slots[44] = item;
    item = (GameObject)Simulation.nextItem(11, container);
    target.slots[45] = item;
    item = (GameObject)Simulation.nextItem(15, container);
    target.slots[46] = item;
    item = (GameObject)Simulation.nextItem(12, container);
    target.slots[50] = item;
    item = (GameObject)Simulation.nextItem(20, container);
    target.slots[40] = item;
    short[] firstShorts = (short[])Simulation.nextItem(16, container);
    target.slots[69] = firstShorts;
    short[] secondShorts = (short[])Simulation.nextItem(17, container);
    target.slots[70] = secondShorts;
    // Source items 91 to 99 fill indices 0 to 8 of the array in slot 55.
    int k = 0;
    while (k < 9)
    {
      ((GameObject[])target.slots[55])[k] = ((GameObject)Simulation.nextItem(91 + k, source));
      k++;
    }
    item = (GameObject)Simulation.nextItem(100, source);
    target.slots[35] = item;
    item = (GameObject)Simulation.nextItem(101, source);
    target.slots[34] = item;
    item = (GameObject)Simulation.nextItem(102, source);
    target.slots[36] = item;
    item = (GameObject)Simulation.nextItem(103, source);
    target.slots[49] = item;
    item = (GameObject)Simulation.nextItem(104, source);
    target.slots[48] = item;
    item = (GameObject)Simulation.nextItem(85, source);
    target.slots[47] = item;
    item = (GameObject)Simulation.nextItem(89, source);
    target.slots[37] = item;
    item = (GameObject)Simulation.nextItem(90, source);
    target.slots[38] = item;
    item = (GameObject)Simulation.nextItem(79, source);
    target.slots[67] = item;
    item = (GameObject)Simulation.nextItem(80, source);
    target.slots[65] = item;
    item = (GameObject)Simulation.nextItem(81, source);
    target.slots[64] = item;
    item = (GameObject)Simulation.nextItem(82, source);
    target.slots[62] = item;
    item = (GameObject)Simulation.nextItem(83, source);
    target.slots[63] = item;
    item = (GameObject)Simulation.nextItem(84, source);
    target.slots[39] = item;
    // 58 rows of 4 ints, read sequentially from one flat array
    int quadIndex = 0;
    // quadIndex runs from 0 to 231, so the flat array must hold at least 232 ints; row r, column c
    // reads index 4r + c, e.g. row 2, column 1 reads index 9.
    GameObject quadData = (GameObject)Simulation.nextItem(86, source);
    for (int row = 0; row < 58; row++)
    {
      int[] rowValues = ((int[][])target.slots[68])[row];
      for (int col = 0; col < 4; col++) {
        rowValues[col] = ((int[])quadData.slots[0])[(quadIndex++)];
      }
    }
    // 100 rows of 3 shorts, read sequentially from one flat array
    GameObject tripleData = (GameObject)Simulation.nextItem(87, source);
    // 100 rows of 3 consume indices 0 to 299; each int is narrowed to short, keeping its low 16
    // bits, and row 5 reads indices 15, 16 and 17.
    int tripleIndex = 0;
    for (int row = 0; row < 100; row++)
    {
      short[] rowShorts = ((short[][])target.slots[71])[row];
      rowShorts[0] = (short)((int[])tripleData.slots[0])[(tripleIndex++)];
      rowShorts[1] = (short)((int[])tripleData.slots[0])[(tripleIndex++)];
      rowShorts[2] = (short)((int[])tripleData.slots[0])[(tripleIndex++)];
    }
    item = (GameObject)Simulation.nextItem(88, source);
    target.slots[61] = item;
    item = (GameObject)Simulation.nextItem(11, source);
    target.slots[22] = item;
    item = (GameObject)Simulation.nextItem(12, source);
    target.slots[21] = item;
    // Called last, once every slot is filled, with the created node and the same root path used to
    // create it.
    refreshState(node, (GameObject)((GameObject)Simulation.getRoot().slots[9]).slots[6]);
  }
  
  /**
   * Returns the ByteBuffer red value of the object at root slot 9, slot 11; writeState's code 102
   * case widens it to int.
   */
  public static short getStatus()
  {
    return ByteBuffer.getRed((GameObject)((GameObject)Simulation.getRoot().slots[9]).slots[11]);
  }
  
  /**
   * Dispatches on receiver.count and returns whether the event was consumed. Codes 79 and the
   * default go straight to ByteBuffer.handleEvent, many codes return false without delegating, and
   * 189, 197, 104, 124, 128 and 90 recurse on receiver.slots[4] until an object with another code
   * is reached.
   */
  public static boolean handleEvent(GameObject sender, int eventType, int eventValue, GameObject receiver)
  {
    switch (receiver.count)
    {
    default: 
      return ByteBuffer.handleEvent(sender, eventType, eventValue, receiver);
    case 10: 
    {
      // Code 10: the base handler runs first, and the extra work runs only when it declined, the
      // event is type -128 with value 1, and the sender's code is in range 81.
      boolean handled = ByteBuffer.handleEvent(sender, eventType, eventValue, receiver);
      if ((!handled) && (eventType == -128) && (eventValue == 1) && ((sender instanceof GameObject)) && (Unit.rangeContains(((GameObject)sender).count, (short)81)))
      {
        short animCode = Unit.mapAnimCode((byte)sender.tiles[4]);
        // Each anim code owns three consecutive entries in slots[2]: position 2 gives message
        // index 10 for slot 4, then 11 for slot 3, or 12 when the kind index is 6.
        int messageIndex = 4 + 3 * Simulation.findIndex(animCode, receiver);
        Unit.sendMessage((ByteBuffer)Simulation.nextItem(messageIndex, (GameObject)receiver.slots[2]), (GameObject)receiver.slots[4]);
        int nextIndex = messageIndex + 1;
        if (thesimspool.getKindIndex(receiver) == 6) {
          nextIndex = messageIndex + 2;
        }
        Unit.sendMessage((ByteBuffer)Simulation.nextItem(nextIndex, (GameObject)receiver.slots[2]), (GameObject)receiver.slots[3]);
        int frameIndex = thesimspool.typeToIndex(animCode);
        // The same frame index is laid out on both slot 9 and slot 8.
        thesimspool.layoutFrame(frameIndex, (GameObject)receiver.slots[9]);
        thesimspool.layoutFrame(frameIndex, (GameObject)receiver.slots[8]);
        handled = true;
      }
      return handled;
    }
    case 16: 
    {
      boolean bool = false;
      // Code 16: any type 1 event is marked consumed whatever its value, so the base handler below
      // is only asked for other event types.
      if (1 == eventType)
      {
        bool = true;
        if (eventValue == 1000)
        {
          Unit.sendMessage((ByteBuffer)Simulation.nextItem(4, (GameObject)receiver.slots[2]), (GameObject)receiver.slots[18]);
          thesimspool.linkParent((GameObject)receiver.slots[5], 1001, (GameObject)receiver.slots[20]);
          updateMotion((GameObject)receiver.slots[20]);
        }
        else if (eventValue == 1001)
        {
          Unit.sendMessage((ByteBuffer)Simulation.nextItem(5, (GameObject)receiver.slots[2]), (GameObject)receiver.slots[18]);
          if (receiver.count != 159) {
            ByteBuffer.clearSlots(receiver);
          } else {
            Simulation.clearSlots(receiver);
          }
        }
      }
      if ((bool) || (ByteBuffer.handleEvent(sender, eventType, eventValue, receiver))) {
        return true;
      }
      return false;
    }
    case 121: 
    case 164: 
    case 183: 
      return false;
    case 63: 
      return false;
    case 133: 
      return false;
    case 159: 
    {
      // Code 159 keeps a step value in values[11]: 1003 becomes 1004 on type 4/1000 or flagged
      // type 2/1000, 1004 becomes 1006 on type 3/1002, and 1006 (type 4/1002) or 1004 (type
      // 2/1002) resets it to -1.
      boolean bool = false;
      if (1 == eventType)
      {
        if (eventValue == 1001)
        {
          bool = true;
          // The 1001 follow-up runs only when flag 2 does not match.
          if (!matchesFlag(2, receiver))
          {
            GameObject current = (GameObject)thesimspool.getCurrent().slots[2];
            updateMotion((GameObject)receiver.slots[22]);
            if (matchesFlag(3, receiver))
            {
              int currentValue = current.values[3];
              int limitValue = current.values[4];
              // Strictly greater is required: values 7 and 5 show slot 27 and link event 1005 to
              // slot 24, while 5 and 5 do not.
              if (currentValue > limitValue)
              {
                Simulation.setVisible(true, (GameObject)receiver.slots[27]);
                thesimspool.linkParent((GameObject)receiver.slots[5], 1005, (GameObject)receiver.slots[24]);
                updateMotion((GameObject)receiver.slots[24]);
              }
            }
            // A nonzero alpha advances the receiver's index after a 1001 event.
            if (receiver.alpha != 0) {
              Simulation.advanceIndex(receiver);
            }
          }
        }
        else if (eventValue == 1007)
        {
          // Event 1007 is marked consumed even when flag 2 fails and nothing else happens.
          if (matchesFlag(2, receiver))
          {
            Simulation.configure(receiver);
            if (receiver.count != 159) {
              ByteBuffer.clearSlots(receiver);
            } else {
              Simulation.clearSlots(receiver);
            }
          }
          bool = true;
        }
        else if (eventValue == 1005)
        {
          bool = true;
          // Either flag 2 or flag 3 is enough to hide slot 27.
          if ((matchesFlag(2, receiver)) || (matchesFlag(3, receiver))) {
            Simulation.setVisible(false, (GameObject)receiver.slots[27]);
          }
        }
        else if (eventValue == 1006)
        {
          bool = true;
          // While values[9] is below values[12] the index keeps advancing; only once it reaches
          // the limit does flag 2 start slot 21 and link event 1007 to it.
          if (receiver.values[9] < receiver.values[12]) {
            Simulation.advanceIndex(receiver);
          } else if (matchesFlag(2, receiver)) {
            updateMotion((GameObject)receiver.slots[21]);
            thesimspool.linkParent((GameObject)receiver.slots[5], 1007, (GameObject)receiver.slots[21]);
          }
        }
      }
      else if (3 == eventType)
      {
        if ((eventValue == 1002) && (receiver.values[11] == 1004))
        {
          bool = true;
          updateMotion((GameObject)receiver.slots[22]);
          Simulation.setVisible(true, (GameObject)receiver.slots[27]);
          updateMotion((GameObject)receiver.slots[24]);
          receiver.values[11] = 1006;
        }
      }
      else if (4 == eventType)
      {
        if ((eventValue == 1000) && (receiver.values[11] == 1003))
        {
          bool = true;
          updateMotion((GameObject)receiver.slots[23]);
          receiver.values[11] = 1004;
        }
        else if ((eventValue == 1002) && (receiver.values[11] == 1006))
        {
          bool = true;
          Simulation.advanceIndex(receiver);
          Simulation.setVisible(false, (GameObject)receiver.slots[27]);
          receiver.values[11] = -1;
        }
      }
      else if (2 == eventType) {
        if (eventValue == 1000)
        {
          bool = true;
          // With flag 2, slot 14 gets a new ByteBuffer built from item 31 as its source and
          // values[10] becomes 1002; without it slot 14 is reset, and both paths then update slot
          // 14's motion.
          if (matchesFlag(2, receiver))
          {
            if (receiver.values[11] == 1003)
            {
              updateMotion((GameObject)receiver.slots[23]);
              receiver.values[11] = 1004;
            }
            setSource(new ByteBuffer((ByteBuffer)Simulation.nextItem(31, (GameObject)receiver.slots[2])), null, (GameObject)receiver.slots[14]);
            updateMotion((GameObject)receiver.slots[14]);
            receiver.values[10] = 1002;
          }
          else
          {
            thesimspool.reset((GameObject)receiver.slots[14]);
            updateMotion((GameObject)receiver.slots[14]);
          }
        }
        else if ((eventValue == 1002) && (receiver.values[11] == 1004))
        {
          bool = true;
          thesimspool.linkParent((GameObject)receiver.slots[5], 1006, (GameObject)receiver.slots[22]);
          updateMotion((GameObject)receiver.slots[22]);
          Simulation.setVisible(true, (GameObject)receiver.slots[27]);
          updateMotion((GameObject)receiver.slots[24]);
          receiver.values[11] = -1;
          receiver.values[10] = -1;
        }
      }
      // The base handler is consulted only when no branch above claimed the event.
      if ((bool) || (ByteBuffer.handleEvent(sender, eventType, eventValue, receiver))) {
        return true;
      }
      return false;
    }
    case 209: 
      return false;
    case 70: 
    {
      // Code 70: the base handler always runs first; its result is returned unchanged except in
      // the -125/3 branch.
      boolean handled = ByteBuffer.handleEvent(sender, eventType, eventValue, receiver);
      if (eventType == -127)
      {
        if (((sender instanceof GameObject)) && (Unit.rangeContains(((GameObject)sender).count, (short)81)))
        {
          if ((byte)sender.index == 1)
          {
            // Slot 4 is made active for value 1 and inactive for any other value.
            boolean isOn = eventValue == 1;
            ByteBuffer.setActive(isOn, (GameObject)receiver.slots[4]);
          }
        }
      }
      else if ((eventType == -125) && (eventValue == 3)) {
        if (Unit.isChainedTo(sender, (GameObject)receiver.slots[18])) {
          // The base handler's result is replaced, so a true from it can become false here.
          handled = thesimspool.applyByteState((byte)sender.tiles[4], receiver);
        }
      }
      return handled;
    }
    case 42: 
      return false;
    case 27: 
      return false;
    case 95: 
      return false;
    case 94: 
      return false;
    case 152: 
      return false;
    case 81: 
      return false;
    case 206: 
      return false;
    case 61: 
      return false;
    case 212: 
      return false;
    case 198: 
      return false;
    case 1: 
    {
      boolean handled = ByteBuffer.handleEvent(sender, eventType, eventValue, receiver);
      if ((eventType == -127) && (eventValue == 1))
      {
        // The child index stored in slot 18's values[2]; -1 means no child and skips the update.
        int childIndex = ((GameObject)receiver.slots[18]).values[2];
        if ((childIndex != -1) && (sender == childAt(childIndex, (GameObject)receiver.slots[18])))
        {
          receiver.values[9] = childIndex;
          Unit.applyIndex(childIndex, receiver);
        }
      }
      // This check is separate from the one above, so a -127/1 event also moves slot 18 under the
      // root.
      if ((eventType != -122) && (eventValue == 1)) {
        ByteBuffer.moveNode((GameObject)receiver.slots[18], Simulation.getRoot());
      }
      return handled;
    }
    case 145: 
      return false;
    case 189: 
    case 197: 
      return handleEvent(sender, eventType, eventValue, (GameObject)receiver.slots[4]);
    case 0: 
      return false;
    case 176: 
      return false;
    case 30: 
      return false;
    case 127: 
      return false;
    case 101: 
    {
      boolean handled = false;
      // Code 101: on type -109 the focus tick, state flush and pool shutdown run in that order;
      // every other event returns false.
      if (eventType == -109)
      {
        handled = true;
        Simulation.tickFocus(receiver);
        Unit.flushState();
        Simulation.shutdown(mainPool);
      }
      return handled;
    }
    case 79: 
      return ByteBuffer.handleEvent(sender, eventType, eventValue, receiver);
    case 104: 
    case 124: 
    case 128: 
      return handleEvent(sender, eventType, eventValue, (GameObject)receiver.slots[4]);
    case 90: 
      return handleEvent(sender, eventType, eventValue, (GameObject)receiver.slots[4]);
    }
  }
  
  /**
   * Lazily creates a code 99 object in activeObject.slots[1] and returns the same instance on
   * later calls for as long as that slot stays non-null.
   */
  public static GameObject getSharedNode()
  {
    GameObject owner = activeObject;
    if ((GameObject)owner.slots[1] == null)
    {
      GameObject created = new GameObject(99);
      owner.slots[1] = created;
    }
    return (GameObject)owner.slots[1];
  }
  
  // Writes the state of obj to out, according to the object's type
  public static void writeState(GameObject out, GameObject obj)
  {
    // Each case writes fields in a fixed order that the reading side must follow. Every case
    // except 142 and the default closes by calling Simulation.setSelected(true, out).
    switch (obj.count)
    {
    case 200: 
      Unit.writeByte((byte)obj.values[1], out);
      Simulation.writeNode(out, (GameObject)obj.slots[0]);
      Simulation.setSelected(true, out);
      return;
    case 39: 
      Unit.setFlag(obj.flag != 0, out);
      
      ByteBuffer code = (ByteBuffer)obj.slots[3];
      int codeLength = Unit.cStringLength(code.data);
      // Pads the code text with "0" characters up to length 6: a 4-character code gets two; a code
      // of 6 or more gets a zero or negative count and the loop adds none.
      int padding = 6 - codeLength;
      ByteBuffer padded = new ByteBuffer(code);
      for (int k = 0; k < padding; k++) {
        thesimspool.appendBytes(ByteBuffer.fromString("0").data, padded);
      }
      // Writes the unpadded length, then the padded length, then each padded character as a short.
      thesimspool.writeInt(codeLength, out);
      int paddedLength = Unit.cStringLength(padded.data);
      thesimspool.writeInt(paddedLength, out);
      for (int n = 0; n < paddedLength; n++) {
        thesimspool.writeShortTo((short)padded.data[n], out);
      }
      Unit.writeByte((byte)obj.values[0], out);
      Unit.writeByte((byte)obj.values[2], out);
      Unit.writeByte((byte)obj.values[7], out);
      Unit.writeByte((byte)obj.values[1], out);
      Unit.writeByte((byte)obj.values[5], out);
      thesimspool.writeInt(obj.values[3], out);
      thesimspool.writeInt(obj.values[6], out);
      Object empty = null;
      // A constant byte 1 precedes the four flag/int pairs from slots 0 and 4.
      Unit.writeByte((byte)1, out);
      for (int i1 = 0; i1 < 4; i1++)
      {
        Unit.setFlag(((boolean[])obj.slots[0])[i1], out);
        thesimspool.writeInt(((int[])obj.slots[4])[i1], out);
      }
      // The nested object in slot 2 is written after this object's own fields.
      writeState(out, (GameObject)obj.slots[2]);
      Simulation.setSelected(true, out);
      return;
    case 89: 
      // Each pass writes element i2 of six arrays in slot order 3, 2, 4, 6, 7, 5, interleaving
      // them rather than writing each array whole.
      for (int i2 = 0; i2 < 3; i2++)
      {
        thesimspool.writeInt(((int[])obj.slots[3])[i2], out);
        thesimspool.writeInt(((int[])obj.slots[2])[i2], out);
        thesimspool.writeInt(((int[])obj.slots[4])[i2], out);
        thesimspool.writeInt(((int[])obj.slots[6])[i2], out);
        thesimspool.writeInt(((int[])obj.slots[7])[i2], out);
        thesimspool.writeInt(((int[])obj.slots[5])[i2], out);
      }
      thesimspool.writeInt(obj.values[3], out);
      for (int i3 = 0; i3 < 11; i3++) {
        thesimspool.writeInt(((int[])obj.slots[0])[i3], out);
      }
      // For each of 3 rows, the three matrix values from slot 9 are followed by that row's entry
      // from slot 8.
      for (int i4 = 0; i4 < 3; i4++)
      {
        for (int i5 = 0; i5 < 3; i5++) {
          thesimspool.writeInt(((int[][])obj.slots[9])[i4][i5], out);
        }
        thesimspool.writeInt(((int[])obj.slots[8])[i4], out);
      }
      for (int i6 = 0; i6 < 12; i6++) {
        thesimspool.writeInt(((int[])obj.slots[1])[i6], out);
      }
      thesimspool.writeInt(obj.values[2], out);
      Unit.setFlag(obj.flag != 0, out);
      Unit.setFlag(obj.mode != 0, out);
      thesimspool.writeInt(obj.values[0], out);
      thesimspool.writeInt(obj.values[1], out);
      Unit.setFlag(obj.visible != 0, out);
      Unit.setFlag(obj.alpha != 0, out);
      Unit.setFlag(obj.color != 0, out);
      Simulation.setSelected(true, out);
      return;
    case 142: 
      // Sets one bit before writing and clears a different bit after; only the 0x8000000 bit is
      // written, as 1 or 0.
      setFlagBits(33554432, obj);
      thesimspool.writeInt((obj.values[1] & 0x8000000) != 0 ? 1 : 0, out);
      Simulation.writeBytes((byte[])obj.slots[0], Simulation.computeCount(obj), out);
      int flags = ByteBuffer.setBitFlag(obj.values[1], false, 67108864);
      obj.values[1] = flags;
      return;
    case 102: 
      GameObject settings = (GameObject)((GameObject)Simulation.getRoot().slots[9]).slots[12];
      // All derived values are gathered before any writes; constants then fill fixed positions:
      // byte 0, false, and two zero shorts.
      short visibleFlag = settings.visible;
      short resolved = resolveShort((GameObject)settings.slots[0]);
      short status = getStatus();
      boolean unitEnabled = thesimspool.isEnabled(Unit.currentUnit());
      Unit.setFlag(visibleFlag != 0, out);
      thesimspool.writeShortTo(resolved, out);
      Unit.writeByte((byte)0, out);
      Unit.setFlag(false, out);
      thesimspool.writeShortTo((short)0, out);
      thesimspool.writeShortTo((short)0, out);
      Unit.setFlag(unitEnabled, out);
      thesimspool.writeInt(status, out);
      Unit.setFlag(obj.color != 0, out);
      Unit.setFlag(obj.mode != 0, out);
      Unit.setFlag(obj.flag != 0, out);
      Unit.setFlag(obj.visible != 0, out);
      Unit.setFlag(obj.alpha != 0, out);
      thesimspool.writeShortTo((short)obj.values[0], out);
      Simulation.setSelected(true, out);
      return;
    case 211: 
      // Writes the nested objects in slots 1 and 3 in that order.
      writeState(out, (GameObject)obj.slots[1]);
      writeState(out, (GameObject)obj.slots[3]);
      Simulation.setSelected(true, out);
      return;
    default: 
      // The two ints in slots[0] are narrowed to bytes, so 300 is written as 44.
      for (int j = 0; j < 2; j++) {
        Unit.writeByte((byte)((int[])obj.slots[0])[j], out);
      }
      return;
    }
  }
  
  /**
   * A slot of -1 means no slot and is skipped.
   */
  public static void applyFlag(int slot, boolean value, GameObject target)
  {
    if (slot != -1) {
      ByteBuffer.updateSlot(slot, value, target);
    }
  }
  
  // Fixed-point (16.16) test whether the segment from start to end passes within the circle
  // around center; radiusSquared is the squared radius.
  public static boolean segmentHitsCircle(int startX, int startY, int endX, int endY, int centerX, int centerY, int radiusSquared, GameObject context)
  {
    // Every square is shifted right 16 so the sum stays in 16.16 format; the long multiply keeps
    // the product from overflowing before the shift.
    int endDx = endX - centerX;
    int endDy = endY - centerY;
    int endDistSq = (int)((long)endDx * endDx >> 16) + (int)((long)endDy * endDy >> 16);
    int startDx = centerX - startX;
    int startDy = centerY - startY;
    int startDistSq = (int)((long)startDx * startDx >> 16) + (int)((long)startDy * startDy >> 16);
    boolean endInside = endDistSq < radiusSquared;
    boolean hit;
    // Either endpoint inside the circle is an immediate hit; the end must be strictly inside, and
    // the start counts as inside when it is below radiusSquared.
    if ((!endInside) && (startDistSq >= radiusSquared))
    {
      int segDx = endX - startX;
      int segDy = endY - startY;
      int segLengthSq = (int)((long)segDx * segDx >> 16) + (int)((long)segDy * segDy >> 16);
      // With both ends outside, a segment whose squared length is under radiusSquared is treated
      // as a miss without further checks.
      if (segLengthSq < radiusSquared)
      {
        hit = false;
      }
      else
      {
        // These two dot products tell whether the point on the line nearest the center falls
        // between the endpoints; if exactly one is negative it lies outside the segment and the
        // test misses.
        int endDot = (int)((long)(startX - endX) * (centerX - endX) >> 16) + (int)((long)(centerY - endY) * (startY - endY) >> 16);
        boolean startBehind = (int)((long)startDx * segDx >> 16) + (int)((long)startDy * segDy >> 16) < 0;
        if ((!startBehind) != !(endDot < 0))
        {
          hit = false;
        }
        else
        {
          // Distance along the segment from start to the nearest point, by the law of cosines:
          // (startDist² + length² - endDist²) / (2 * length), with the divisor built from
          // Unit.isqrt(16, segLengthSq).
          int projection = (int)(((long)(startDistSq + segLengthSq - endDistSq) << 16) / (Unit.isqrt(16, segLengthSq) << 1));
          // By Pythagoras this is the squared distance from center to segment. In whole units,
          // start (0,0), end (10,0), center (5,1): 26 + 100 - 26 over 20 gives 5, and 26 - 25 = 1,
          // a hit for any radiusSquared of at least 1.
          if (startDistSq - (int)((long)projection * projection >> 16) <= radiusSquared) {
            hit = true;
          } else {
            hit = false;
          }
        }
      }
    }
    else
    {
      hit = true;
    }
    return hit;
  }
  
  /**
   * True when any of the first four entries of the boolean array in slots[0] is set, the same four
   * flags writeState writes for code 39; the loop runs all four entries even after a match.
   */
  public static boolean anyFlagSet(GameObject target)
  {
    boolean bool = false;
    for (int i = 0; i < 4; i++) {
      if (((boolean[])target.slots[0])[i]) {
        bool = true;
      }
    }
    return bool;
  }
}
