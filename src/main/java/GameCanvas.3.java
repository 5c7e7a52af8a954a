/*
 * Turns freshly created game nodes into usable ones by filling their slots from data, choosing the
 * work by each node's type code in `count`. `setupObject` pulls child items from the source node
 * kept in `slots[2]` through `Simulation.nextItem`, and most branches end in `finishSetup`.
 * `readState` fills a node from the stream node `in`, reading values in a fixed sequence, and
 * recurses into child nodes. `readShorts` reads a run of shorts from the same kind of stream.
 */
import java.util.Vector;

import javax.microedition.lcdui.Canvas;

public final class GameCanvas extends Canvas {
    public static boolean running = true;
    public boolean dirty;
    public static int[] buffer;
    public static GameObject activeObject;
    public static short[] sineTable;
    public static int tick;
    public static GameObject currentObject;
    public static int[] xTable;
    public static int[] yTable;
    public static thesimspool pool;
    public int selectedIndex;
    public static GameObject[] backObjects;
    public GameObject owner;
    public static thesimspool mainPool;
    public static int[] lookupTable;

     /**
      * Finishes setting up a node by resolving its child objects according to
      * the node's type. Children are pulled from the source held in slot 2.
      *
      * @param node the node to set up; children are stored in node.slots[]
      */
     public static void setupObject(GameObject node) {
         // Each type code picks its own branch, and several codes share one branch by falling
         // through the grouped case labels. Codes with no branch of their own go to `finishSetup`.
         // Most branches read their children from `slots[2]`, so that slot must already hold a
         // source node. The one exception is the 158 branch, which fills that slot itself.
         switch (node.count) {
             case 8:
             case 185:
                 thesimspool.reloadChildren(node);
                 break;

             case 16:
                 // Children are reloaded first, and then four typed children are added on top.
                 // Three of them are wrapped with a duration of 2800. Child D is stored unwrapped
                 // in slot 18.
                 thesimspool.reloadChildren(node);
                 // Child A: roll type 6 into a timed node
                 GameObject nodeA = new GameObject((GameObject)Simulation.nextItem(6, (GameObject)node.slots[2]), 2800, 121);
                 node.slots[20] = nodeA;
                 // Child B: roll type 7 into a timed node
                 GameObject nodeB = new GameObject((GameObject)Simulation.nextItem(7, (GameObject)node.slots[2]), 2800, 121);
                 node.slots[19] = nodeB;
                 // Child C: roll type 8 into a timed node
                 GameObject nodeC = new GameObject((GameObject)Simulation.nextItem(8, (GameObject)node.slots[2]), 2800, 121);
                 node.slots[21] = nodeC;
                 // Child D: roll type 3 directly (no wrapper)
                 GameObject childD = (GameObject)Simulation.nextItem(3, (GameObject)node.slots[2]);
                 node.slots[18] = childD;
                 break;

             case 29:
                 // Child A: roll type 6
                 GameObject two_a = (GameObject)Simulation.nextItem(6, (GameObject)node.slots[2]);
                 node.slots[19] = two_a;
                 // Child B: roll type 7, then take its ancestor at level 0
                 GameObject two_b = thesimspool.getAncestor(0, (GameObject)Simulation.nextItem(7, (GameObject)node.slots[2]));
                 node.slots[20] = two_b;
                 // Child C: roll type 5
                 GameObject two_c = (GameObject)Simulation.nextItem(5, (GameObject)node.slots[2]);
                 node.slots[21] = two_c;
                 finishSetup(node);
                 break;

             case 53:
             case 108:
             case 179:
             case 193:
                 setupDefault(node);
                 break;

             case 54:
                 // Child A: roll type 5 directly
                 GameObject fifty_four_a = (GameObject)Simulation.nextItem(5, (GameObject)node.slots[2]);
                 node.slots[19] = fifty_four_a;
                 // Child B: roll type 6, then take its ancestor at level 0
                 GameObject fifty_four_b = thesimspool.getAncestor(0, (GameObject)Simulation.nextItem(6, (GameObject)node.slots[2]));
                 node.slots[20] = fifty_four_b;
                 finishSetup(node);
                 break;

             case 59:
             case 71:
                 finishSetup(node);
                 break;

             case 67:
             case 117:
             case 146:
             case 162:
             case 215:
                 thesimspool.reloadChildren(node);
                 // The item comes from index -1, which is the same index the 79 and 209 branches
                 // use in loops. It is stored in slot 18 after the children have been reloaded.
                 GameObject sixLa = (GameObject)Simulation.nextItem(-1, (GameObject)node.slots[2]);
                 node.slots[18] = sixLa;
                 break;

             case 79:
                 // Child A: roll type 14
                 GameObject a_a = (GameObject)Simulation.nextItem(14, (GameObject)node.slots[2]);
                 node.slots[19] = a_a;
                 // Child B: roll type 61, then take its ancestor at level 0
                 GameObject a_b = thesimspool.getAncestor(0, (GameObject)Simulation.nextItem(61, (GameObject)node.slots[2]));
                 node.slots[20] = a_b;
                 // Child C: roll type 15
                 GameObject a_c = (GameObject)Simulation.nextItem(15, (GameObject)node.slots[2]);
                 node.slots[28] = a_c;

                 // The source's slot 1 must be set to 25 before the loops below
                  ((GameObject)node.slots[2]).values[1] = 25;

                 // Loop A: 8 entries, each a short array paired with a byte array
                 for (int iLa = 0; iLa < 8; iLa++) {
                     short[] shortsLa = (short[]) Simulation.nextItem(-1, (GameObject)node.slots[2]);
                     ((short[][])node.slots[30])[iLa] = shortsLa;
                     byte[] bytesLa = (byte[]) Simulation.nextItem(-1, (GameObject)node.slots[2]);
                     ((byte[][])node.slots[23])[iLa] = bytesLa;
                 }

                 // Loop B: 6 entries, same structure, different slot targets
                 for (int iLb = 0; iLb < 6; iLb++) {
                     short[] shortsLb = (short[]) Simulation.nextItem(-1, (GameObject)node.slots[2]);
                     ((short[][])node.slots[31])[iLb] = shortsLb;
                     byte[] bytesLb = (byte[]) Simulation.nextItem(-1, (GameObject)node.slots[2]);
                     ((byte[][])node.slots[24])[iLb] = bytesLb;
                 }

                 // Loop C: 3 entries, same structure again
                 for (int iLc = 0; iLc < 3; iLc++) {
                     short[] shortsLc = (short[]) Simulation.nextItem(-1, (GameObject)node.slots[2]);
                     ((short[][])node.slots[29])[iLc] = shortsLc;
                     byte[] bytesLc = (byte[]) Simulation.nextItem(-1, (GameObject)node.slots[2]);
                     ((byte[][])node.slots[22])[iLc] = bytesLc;
                 }

                 // Loop D: 2 entries, only the byte array side (no short array)
                  for (int iLd = 0; iLd < 2; iLd++) {
                      byte[] bytesLd = (byte[]) Simulation.nextItem(-1, (GameObject)node.slots[2]);
                      ((byte[][])node.slots[21])[iLd] = bytesLd;
                  }

                  // Six data blocks, rolled from types 68..73
                  for (int iLe = 0; iLe < 6; iLe++) {
                      ((DataBlock[])node.slots[27])[iLe] = (DataBlock)Simulation.nextItem(68 + iLe, (GameObject)node.slots[2]);
                  }
                  finishSetup(node);
                  break;

              case 95:
                 // This branch only resets the counter. No children are read and `finishSetup` is
                 // not called.
                 Simulation.resetCounter(node);
                 break;

             case 158:
                 // The source is read from slot 0 of the node held in slot 0
                 GameObject x_a = (GameObject)Simulation.nextItem(0, (GameObject)((GameObject)node.slots[0]).slots[0]);
                 node.slots[2] = x_a;
                 GameObject y_a = (GameObject)Simulation.nextItem(1, (GameObject)((GameObject)node.slots[0]).slots[0]);
                 node.slots[1] = y_a;
                 break;

             case 159:
                 // Child A: roll type 32
                 GameObject a_159 = (GameObject)Simulation.nextItem(32, (GameObject)node.slots[2]);
                 node.slots[20] = a_159;
                 // Child B: roll type 33 into a timed node
                 GameObject b_159 = new GameObject((GameObject)Simulation.nextItem(33, (GameObject)node.slots[2]), 485, 121);
                 node.slots[23] = b_159;
                 // Child C: roll type 8
                 GameObject c_159 = (GameObject)Simulation.nextItem(8, (GameObject)node.slots[2]);
                 node.slots[26] = c_159;

                 // Entry count: fixed 5 when flag 2 is set, otherwise derived
                 if (matchesFlag(2, node)) {
                     node.values[12] = 5;
                 } else {
                     node.values[12] = Simulation.toCategory(Simulation.getSecondRoot(node));
                 }

                 // active = count > 0
                 node.alpha = (short)(node.values[12] > 0 ? 1 : 0);

                 // One timed child per entry, sharing a total duration of 2000
                 for (int d25 = 0; d25 < node.values[12]; d25++) {
                     GameObject entry = (GameObject)Simulation.nextItem(35 + d25, (GameObject)node.slots[2]);
                     ((GameObject[])node.slots[25])[d25] = new GameObject(entry, 2000 / node.values[12], 121);
                 }

                 // Progress counter
                 node.values[9] = 0;

                 // Tail children
                 GameObject tail_t = (GameObject)Simulation.nextItem(40, (GameObject)node.slots[2]);
                 node.slots[24] = new GameObject(tail_t, 0x2EE, 0x79);

                 GameObject tail_u = (GameObject)Simulation.nextItem(6, (GameObject)node.slots[2]);
                 node.slots[27] = tail_u;
                 // The child in slot 27 is read and stored, then hidden straight away.
                 Simulation.setVisible(false, (GameObject)node.slots[27]);

                 // Type 34 is wrapped with a duration of 0xBB8 (3000). It goes to slot 21.
                 GameObject tail_v = new GameObject((GameObject)Simulation.nextItem(34, (GameObject)node.slots[2]), 0xBB8, 0x79);
                 node.slots[21] = tail_v;

                 finishSetup(node);
                 break;

             case 173:
                 setupDefault(node);

                 // The root's slot 9 must hold a node whose slot 6 is set. That node is the parent
                 // passed to both `createObject` calls below.
                 GameObject RQ_RT = (GameObject)((GameObject)Simulation.getRoot().slots[9]).slots[6];

                 // Entries of slot 13 that pass the check get state from a new type-294921 object
                 for (int AQ = 0; AQ < ((GameObject)node.slots[13]).values[7]; AQ++) {
                     GameObject RK = ((GameObject[])((GameObject)node.slots[13]).slots[4])[AQ];
                     if (Unit.isType175(RK)) {
                         readChildState(Simulation.createObject(294921, RQ_RT), RK);
                     }
                 }

                 // 49 data blocks, rolled from types 18..66
                 for (int AR = 0; AR < 49; AR++) {
                     ((DataBlock[])node.slots[15])[AR] = (DataBlock)Simulation.nextItem(18 + AR, (GameObject)node.slots[2]);
                 }
                 initBindings((GameObject)node.slots[16]);
                 // State is read into slots 7, 8 and 9 in that order. Slot 8's state comes from
                 // the first slot of a newly created object rather than from `slots[2]`, and that
                 // object is refreshed against RQ_RT straight after.
                 readChildState((GameObject)node.slots[2], (GameObject)node.slots[7]);
                 GameObject AS_AT = Simulation.createObject(393228, RQ_RT);
                 readChildState((GameObject)AS_AT.slots[0], (GameObject)node.slots[8]);
                 refreshState(AS_AT, RQ_RT);
                 readChildState((GameObject)node.slots[2], (GameObject)node.slots[9]);

                 GameObject root_cv = (GameObject)((GameObject)Simulation.getRoot().slots[9]).slots[0];
                 // Indices 0 to 3 of the first child of slot 11 are applied against the root's
                 // slot 9, slot 0.
                 applyRange((GameObject)((GameObject)node.slots[11]).slots[0], 0, 3, root_cv);

                 // Fill each entry of slot 14 from the source held in slot 0 of slot 12
                 for (int AX = 0; AX < ((GameObject)node.slots[13]).values[7]; AX++) {
                     GameObject dr = ((GameObject[])node.slots[14])[AX];
                     GameObject source = (GameObject)((GameObject)node.slots[12]).slots[0];
                     GameObject first = (GameObject)Simulation.nextItem(0, source);
                     dr.slots[2] = first;
                     GameObject second = (GameObject)Simulation.nextItem(1, source);
                     dr.slots[4] = second;
                     ((short[][])dr.slots[8])[0] = (short[])Simulation.nextItem(2, source);
                     ((short[][])dr.slots[8])[1] = (short[])Simulation.nextItem(3, source);
                     ((short[][])dr.slots[7])[0] = (short[])Simulation.nextItem(4, source);
                     ((short[][])dr.slots[7])[1] = (short[])Simulation.nextItem(5, source);
                     GameObject own = (GameObject)Simulation.nextItem(6 + AX, source);
                     dr.slots[6] = own;
                 }
                 break;

             case 209:
                 // The counter is reset first. The source then comes from the first child of slot
                 // 4, not from `slots[2]`.
                 Simulation.resetCounter(node);
                 GameObject source209 = (GameObject)((GameObject)node.slots[4]).slots[0];
                 GameObject main209 = (GameObject)Simulation.nextItem(-1, source209);
                 node.slots[9] = main209;
                 // The order of reads is one main item into slot 9, three items into slot 7, ten
                 // array pairs, and then two items into slot 8.
                 for (int i = 0; i < 3; i++) {
                     ((GameObject[])node.slots[7])[i] = (GameObject)Simulation.nextItem(-1, source209);
                 }
                 // Two groups of five byte/short array pairs
                 for (int i = 0; i < 2; i++) {
                     for (int k = 0; k < 5; k++) {
                         byte[] bytes = (byte[])Simulation.nextItem(-1, source209);
                         ((byte[][])node.slots[6])[i * 5 + k] = bytes;
                         short[] shorts = (short[])Simulation.nextItem(-1, source209);
                         ((short[][])node.slots[5])[i * 5 + k] = shorts;
                     }
                 }
                 for (int i = 0; i < 2; i++) {
                     ((GameObject[])node.slots[8])[i] = (GameObject)Simulation.nextItem(-1, source209);
                 }
                 // This runs only after slot 9 has been filled above, because the shorts are taken
                 // from that child.
                 Unit.applyShorts(getShorts((GameObject)node.slots[9]), node);
                 // Each of the three slot-7 children read earlier is linked to the node, in index
                 // order.
                 for (int i = 0; i < 3; i++) {
                     Unit.link(node, ((GameObject[])node.slots[7])[i]);
                 }
                 break;

             default:
                 finishSetup(node);
                 break;
          }
     }

     /**
      * Reads one node's fields from the stream according to the node's type,
      * descending into child nodes and rebuilding derived tables where needed.
      *
      * @param in   the stream node to read from
      * @param node the node being filled
      */
     public static void readState(GameObject in, GameObject node) {
         // Each branch pulls its values from `in` one after another. Adding, dropping or
         // reordering a read shifts every later value of the node and of any nodes read after it.
         // Types with no branch of their own go to `Unit.readDefault`.
         switch (node.count) {
             case 0:
                 {
                     readBase(in, node);
                     // This int is read before the two flags but only used after them. `select`
                     // runs only when it is zero or positive, so a negative value leaves the
                     // selection untouched.
                     int x = readInt(in);
                     short s1 = (short) (readBoolean(in) ? 1 : 0);
                     node.params[4] = s1;
                     short s2 = (short) (readBoolean(in) ? 1 : 0);
                     node.params[3] = s2;
                     if (x >= 0) {
                         thesimspool.select(x, false, node);
                     }
                     break;
                 }

             case 17:
                 {
                     // Map the stored format index to a content type
                     String contentType;
                     // Readable format indices map to the MIME types that the media API accepts.
                     // Indices 2, 9, 11, 12 and any value out of range all give "Undefined".
                     switch (readInt(in)) {
                         case 0:
                             contentType = "audio/x-wav";
                             break;
                         case 1:
                             contentType = "audio/midi";
                             break;
                         case 2:
                             contentType = "Undefined";
                             break;
                         case 3:
                             contentType = "";
                             break;
                         case 4:
                             contentType = "audio/aac";
                             break;
                         case 5:
                             contentType = "audio/x-tone-seq";
                             break;
                         case 6:
                             contentType = "application/x-smaf";
                             break;
                         case 7:
                             contentType = "text/x-imelody";
                             break;
                         case 8:
                             contentType = "audio/mpeg";
                             break;
                         case 9:
                             contentType = "Undefined";
                             break;
                         case 10:
                             contentType = "audio/amr";
                             break;
                         case 11:
                             contentType = "Undefined";
                             break;
                         case 12:
                             contentType = "Undefined";
                             break;
                         default:
                             contentType = "Undefined";
                             break;
                     }
                     GameObject child = new GameObject(24);
                     node.slots[0] = child;
                     ((GameObject) node.slots[0]).slots[1] = contentType;
                     readState(in, (GameObject) node.slots[0]);
                     break;
                 }

             case 24:
                 {
                     // The length is read first, then `loadBytes` reads that many bytes from `in`.
                     byte[] bytes = thesimspool.loadBytes(readInt(in), in);
                     node.slots[0] = bytes;
                     break;
                 }

             case 30:
                 Simulation.readCommon(in, node);
                 break;

             case 33:
                 {
                     // Rebuild a data buffer: header, optional extra block, then the payload
                     int x = readInt(in);
                     int remaining = x;
                     short s1 = Simulation.readShort(in);
                     short s2 = Simulation.readShort(in);
                     boolean keep = readBoolean(in);
                     int headerLen = 33;
                     int extra = s1 * 3;
                     if (s1 > 0) {
                         extra += 12;
                         headerLen = 33 + extra;
                     }
                     // When s2 is positive, the block gains s2 + 12 bytes and the payload shrinks
                     // by s2 + 4. Example: s2 = 10 with x = 100 adds 22 to headerLen and leaves
                     // remaining = 86.
                     if (s2 > 0) {
                         headerLen += s2 + 12;
                         remaining = x - (s2 + 4);
                     }
                     byte[] bytes = new byte[headerLen + (4 + remaining - 21 + 10 + 4)];
                     // Seventeen bytes are copied from `in`, and then the write position skips the
                     // extra header area sized above.
                     int pos = Simulation.copyBytes(in, 17, bytes, Unit.writeString("", bytes, 0)) + extra;
                     if (s2 > 0) {
                         // This writes a four-byte length prefix: two zero bytes, then s2 in
                         // big-endian order, high byte first. The s2 + 4 bytes that follow are
                         // copied from `in`.
                         bytes[pos++] = 0;
                         bytes[pos++] = 0;
                         bytes[pos++] = (byte) (s2 >>> 8);
                         bytes[pos++] = (byte) (s2 & 0xff);
                         pos = Simulation.copyBytes(in, s2 + 4, bytes, Unit.writeString("", bytes, pos));
                     }
                     // The nested calls run from the innermost outward. First 4 bytes are copied,
                     // then a string is written, then remaining - 21 bytes are copied, and last a
                     // closing string is written.
                     Unit.writeString("", bytes,
                             Simulation.copyBytes(in, remaining - 21, bytes, Unit.writeString("", bytes, Simulation.copyBytes(in, 4, bytes, pos))));
                     Simulation.decodeInto(bytes, (byte[]) DataBlock.readObject((byte) 3, false, false, in), node);
                     // The buffer is always decoded into the node. It is only kept in slot 0 when
                     // the stored flag asked for it, and otherwise slot 0 is set to null.
                     if (!keep) {
                         bytes = null;
                     }
                     node.slots[0] = bytes;
                     break;
                 }

             case 34:
                 {
                     // The node copies `enabled` and `cursor` from the child before the decode.
                     // The child is stored in slot 2 only afterwards.
                     GameObject child = (GameObject) DataBlock.readObject((byte) -20, true, false, in);
                     node.enabled = child.enabled;
                     node.cursor = child.cursor;
                     Unit.decode(child, (byte[]) DataBlock.readObject((byte) 3, false, false, in), node);
                     node.slots[2] = child;
                     break;
                 }

             case 42:
                 Simulation.readCommon(in, node);
                 // The table in slot 2 must already exist, because `fillTable` writes into the
                 // array that is already there.
                 thesimspool.fillTable(in, (short[]) node.slots[2]);
                 break;

             case 74:
                 {
                     DataBlock.readHeader(in, node);
                     short[] shorts = (short[]) DataBlock.readObject((byte) 11, false, false, in);
                     node.slots[2] = shorts;
                     break;
                 }

             case 81:
                 {
                     Unit.readDefault(in, node);
                     GameObject child = (GameObject) DataBlock.readObject((byte) -58, true, false, in);
                     node.slots[4] = child;
                     short s1 = (short) (readBoolean(in) ? 1 : 0);
                     node.params[1] = s1;
                     byte b1 = Unit.readByte(in);
                     node.params[5] = b1;
                     byte b2 = Unit.readByte(in);
                     node.params[4] = b2;
                     break;
                 }

             case 105:
                 DataBlock.readHeader(in, node);
                 break;

             case 110:
                 {
                     // The count is kept in `values[1]`. It also sets the byte length, which is 4
                     // per value. The bytes come from the stream held in slot 1 of `in`.
                     int x = readInt(in);
                     node.values[1] = x;
                     int size = node.values[1];
                     byte[] bytes = new byte[size * 4];
                     DataBlock.readFully(bytes, 0, size * 4, (GameObject) in.slots[1]);
                     // Decode big-endian 32-bit values
                     int[] ints = new int[size];
                     int k = 0;
                     // Each value is assembled big-endian. For example, the bytes 01 02 03 04 give
                     // 0x01020304. The top byte needs no mask, because the shift by 24 pushes its
                     // sign-extended bits out of the int. A count of 0 gives an empty array.
                     for (int pos = 0; pos < size << 2; pos += 4) {
                         ints[k] = (bytes[pos + 1] & 0xff) << 16 | bytes[pos] << 24 | (bytes[pos + 2] & 0xff) << 8
                                 | bytes[pos + 3] & 0xff;
                         k++;
                     }
                     node.slots[0] = ints;
                     break;
                 }

             case 120:
                 {
                     short[] shorts = (short[]) DataBlock.readObject((byte) 8, false, false, in);
                     node.slots[1] = shorts;
                     GameObject child = (GameObject) DataBlock.readObject((byte) -20, true, false, in);
                     node.slots[0] = child;
                     break;
                 }

             case 127:
                 Simulation.readExtended(in, node);
                 break;

             case 164:
                 {
                     Simulation.readCommon(in, node);
                     // Slot 3 is cleared before the block is read into it.
                     node.slots[3] = null;
                     DataBlock block = (DataBlock) DataBlock.readObject((byte) 12, false, false, in);
                     node.slots[3] = block;
                     // `values[0]` holds the size of the block's data, taken from the block that
                     // was just stored.
                     int size = Unit.sizeOf(((DataBlock) node.slots[3]).data);
                     node.values[0] = size;
                     GameObject child = (GameObject) DataBlock.readObject((byte) 24, false, false, in);
                     node.slots[2] = child;
                     node.mode = Unit.readByte(in);
                     // This short is read and thrown away, so that the boolean after it is read
                     // from the right place.
                     Simulation.readShort(in);
                     node.flag = (short) (readBoolean(in) ? 1 : 0);
                     // The refresh runs last, after the block, child, mode and flag are all in
                     // place.
                     refreshNode(node);
                     break;
                 }

             case 167:
                 {
                     int x = readInt(in);
                     node.values[2] = x;
                     node.enabled = (short) (readBoolean(in) ? 1 : 0);
                     int x1 = readInt(in);
                     node.values[1] = x1;
                     // The vector already in slot 0 is reused. It is cleared and then refilled
                     // with `size` objects in stream order. A size of 0 leaves it empty. The
                     // cursor is reset to 0 afterwards.
                     Vector vector = (Vector) node.slots[0];
                     int size = readInt(in);
                     vector.removeAllElements();
                     vector.ensureCapacity(size);
                     for (int i = 0; i < size; i++) {
                         vector.addElement((GameObject) DataBlock.readObject((byte) -1, true, false, in));
                     }
                     node.cursor = 0;
                     break;
                 }

             case 176:
                 {
                     Unit.readDefault(in, node);
                     GameObject child = (GameObject) DataBlock.readObject((byte) -58, true, false, in);
                     node.slots[4] = child;
                     // The resource of the linked node's slot 3 is copied into this node's slot 6.
                     // Then the two are linked and the linked node's state is set to 1, all before
                     // the remaining parameters are read.
                     GameObject linked = (GameObject) DataBlock.readObject((byte) 13, true, false, in);
                     node.slots[7] = linked;
                     copyResource((DataBlock) ((GameObject) node.slots[7]).slots[3], (DataBlock) node.slots[6]);
                     Unit.link(node, (GameObject) node.slots[7]);
                     ((GameObject) node.slots[7]).state = 1;
                     short s1 = Simulation.readShort(in);
                     node.params[5] = s1;
                     short s2 = (short) (readBoolean(in) ? 1 : 0);
                     node.params[1] = s2;
                     short s3 = (short) (readBoolean(in) ? 1 : 0);
                     node.params[2] = s3;
                     short s4 = (short) (readBoolean(in) ? 1 : 0);
                     node.params[3] = s4;
                     // The slot-4 child is attached only after all of this node's parameters have
                     // been read.
                     Simulation.attach((GameObject) node.slots[4], node);
                     break;
                 }

             case 198:
                 {
                     // Slot 2 is cleared before the extended read. `prepare` runs with the int
                     // read last, which is kept in `values[0]`.
                     node.slots[2] = null;
                     Simulation.readExtended(in, node);
                     GameObject child = (GameObject) DataBlock.readObject((byte) -57, true, false, in);
                     node.slots[3] = child;
                     int x = readInt(in);
                     node.values[0] = x;
                     thesimspool.prepare(node.values[0], node);
                     break;
                 }

             case 206:
                 readBase(in, node);
                 break;

             case 208:
                 {
                     GameObject first = (GameObject) DataBlock.readObject((byte) -89, true, false, in);
                     node.slots[1] = first;
                     GameObject second = (GameObject) DataBlock.readObject((byte) 7, true, false, in);
                     node.slots[0] = second;
                     GameObject source = (GameObject) node.slots[1];
                     // The entry table is shared only when the first child is of kind 15. It is a
                     // `short[]` taken from that child's slot 1 and placed in slot 1 of the second
                     // child. Each entry takes 8 shorts, so the entry count is length >> 3. For
                     // example, 24 shorts hold 3 entries.
                     if (source instanceof GameObject && Unit.isKind(source.count, (short) 15)) {
                         ((GameObject) node.slots[0]).slots[1] = (short[]) ((GameObject) node.slots[1]).slots[1];
                         short[] entries = (short[]) ((GameObject) node.slots[0]).slots[1];
                         int entryCount = ((short[]) ((GameObject) node.slots[0]).slots[1]).length >> 3;
                         GameObject holder = (GameObject) node.slots[1];
                         // Build the key-to-entry index once: [0] = first key, [1] = key range, then the entries
                         if (((short[]) holder.slots[2])[1] == 0) {
                             int firstKey = entries[7] & 0xff;
                             int lastKey = entries[(entryCount - 1 << 3) + 7] & 0xff;
                             short[] index = (short[]) holder.slots[2];
                             for (int key = firstKey; key <= lastKey; key++) {
                                 index[2 + key - firstKey] = -1;
                             }
                             for (int i = 0; i < entryCount; i++) {
                                 index[2 + (entries[(i << 3) + 7] & 0xff) - firstKey] = (short) i;
                             }
                             index[0] = (short) firstKey;
                             index[1] = (short) (lastKey - firstKey + 1);
                         }
                     }
                     break;
                 }

             default:
                 Unit.readDefault(in, node);
                 break;
         }
     }

     static short[] readShorts(int len, GameObject in) {
         // Exactly `len` shorts are read in order. A `len` of 0 returns an empty array, and a
         // negative `len` throws `NegativeArraySizeException`.
         short[] arr = new short[len]; for(int i=0;i<len;i++) arr[i]=Simulation.readShort(in); return arr;
     }

}
