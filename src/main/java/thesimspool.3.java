/*
 * Restores node state from a byte stream, derives a direction vector from a node's four rotation
 * components, allocates header-prefixed short buffers, and routes input commands up a chain of
 * target nodes. readNode switches on node.count and pulls bytes, shorts and ints from the stream
 * held in root through Logic.nextByte, Engine.readShort and Engine.readInt, so each case's read
 * order must match the stream layout field for field. handleCommand first offers a command to
 * Engine.handleEvent, then to the target's own type-specific handling, then climbs through
 * World.getTarget until something reports it handled. Several branches re-enter handleCommand with
 * internal commands such as -110, -111, -116, -117 and -118. Menu state is shared through
 * World.getRoot(), whose slots[5] holds the open menu and whose tiles[4] holds a mode.
 */
import javax.microedition.midlet.MIDlet;

public class thesimspool extends MIDlet implements Runnable {
    public boolean connected;
    /**
     * Narrowing currentTimeMillis to int keeps only the low 32 bits, so the value can be negative;
     * differences taken in int arithmetic still come out right modulo 2^32.
     */
    public int startTime = (int) System.currentTimeMillis();
    public boolean dirty;
    /**
     * Declared volatile so that writes made by one thread, such as the one running run(), are seen
     * by others without further locking.
     */
    public volatile boolean dirty3;
    public boolean active;

    // Reads the state of node from the stream held in root, depending on the node type.
    public static void readNode(Node root, Node node) {
        // Case order does not matter here: default sits between the other cases and runs only when
        // count is none of 211, 200, 102, 142, 89 or 39. Cases 142 and default read
        // unconditionally, while the rest read only when bit 0x8000000 of root.values[1] is set.
        switch (node.count) {
            case 211:
                if ((root.values[1] & 0x8000000) != 0) {
                    // Child slots[1] is read first and initialised only if its flag is still 0
                    // after reading, before child slots[3] is read, so the stream must hold
                    // slots[1]'s data ahead of slots[3]'s.
                    readNode(root, (Node) node.slots[1]);
                    if (((Node) node.slots[1]).flag == 0)
                        initNode((Node) node.slots[1]);

                    readNode(root, (Node) node.slots[3]);
                    // Assigning copies the reference, so slots[2] and slots[1] now name the same
                    // Node and any later change through one is seen through the other.
                    node.slots[2] = node.slots[1];
                }
                return;

            case 200:
                if ((root.values[1] & 0x8000000) != 0) {
                    // The single byte read here goes into values[1] before the child is reset, so
                    // it belongs to this node and not to the child's data that readChildren
                    // consumes below.
                    node.values[1] = Logic.nextByte(root);

                    resetNode((Node) node.slots[0]);
                    // The first four entries of the child's Node[] in slots[4] are cleared before
                    // the reset and reload, so no reference from earlier state survives. The array
                    // must have at least four entries.
                    for (int index = 0; index < 4; index++) {
                        ((Node[]) ((Node) node.slots[0]).slots[4])[index] = null;
                    }
                    World.resetChildren((Node) node.slots[0]);
                    Engine.resetState((Node) node.slots[0]);
                    readChildren(root, (Node) node.slots[0]);
                    Logic.finishLoad((Node) node.slots[0]);
                }
                return;

            case 102:
                if ((root.values[1] & 0x8000000) != 0) {
                    boolean enabledFlag = false;
                    // Only a byte of exactly 1 counts as true; 0, 2 or -1 all give false. The same
                    // rule applies to every flag byte below.
                    enabledFlag = Logic.nextByte(root) == 1 ? true : false;
                    int enabled = enabledFlag ? 1 : 0;
                    // The one short, two bytes and two shorts read here are thrown away, but the
                    // reads must stay so that the fields after them start at the right position.
                    Engine.readShort(root);
                    Logic.nextByte(root);
                    Logic.nextByte(root);
                    Engine.readShort(root);
                    Engine.readShort(root);

                    boolean activeFlag = false;
                    activeFlag = Logic.nextByte(root) == 1 ? true : false;
                    boolean unitActive = activeFlag;

                    int keyCode = Engine.readInt(root);


                    // The next five bytes set color, mode, flag, visible and alpha in that fixed
                    // order, each becoming 1 only for a byte of exactly 1.
                    byte flagByte = Logic.nextByte(root);
                    node.color = (short) (flagByte != 1 ? 0 : 1);
                    flagByte = Logic.nextByte(root);
                    node.mode = (short) (flagByte != 1 ? 0 : 1);
                    flagByte = Logic.nextByte(root);
                    node.flag = (short) (flagByte != 1 ? 0 : 1);

                    flagByte = Logic.nextByte(root);
                    node.visible = (short) (flagByte != 1 ? 0 : 1);

                    flagByte = Logic.nextByte(root);
                    node.alpha = (short) (flagByte != 1 ? 0 : 1);



                    short value = Engine.readShort(root);
                    node.values[0] = value;

                    // The audio channel is slots[12] of the root's slots[9]. Its visible field
                    // mirrors the enabled byte, and playback on its slots[0] is stopped only when
                    // that byte was not 1.
                    Node channel = (Node) ((Node) World.getRoot().slots[9])
                             .slots[12];
                    channel.visible = (short) enabled;
                    if (enabled == 0)
                        Engine.stopPlayback((Node) channel.slots[0]);

                    // Volume is set to 255 whatever was read from the stream.
                    TextBuffer.setVolume((short) 255, (Node) channel.slots[0]);
                    setActive2(unitActive, Logic.currentUnit());

                    // keyCode is read as an int but narrowed to short, so only its low 16 bits
                    // reach dispatchKey; for example 0x10005 arrives as 5.
                    Engine.dispatchKey((short) keyCode);
                }
                return;

            case 142:
                Engine.setFlagBits(0x1000000, node);
                // The loaded state is true only when the int read is exactly 1.
                World.setLoaded(Engine.readInt(root) != 1 ? false : true, node);

                byte bytes[] = (byte[]) node.slots[0];
                int dataLength = World.getDataLength(node);
                // dataLength raw bytes are copied from root.slots[0], starting at the offset held
                // in root.values[1], into node.slots[0]. The offset then advances by the same
                // amount: at offset 40 with length 16, bytes 40 to 55 are copied and the offset
                // becomes 56.
                System.arraycopy((byte[]) root.slots[0], root.values[1], bytes, 0, dataLength);

                root.values[1] += dataLength;
                int bits = node.values[1];
                // node.values[1] passes through TextBuffer.setBitFlag with mask 0x4000000 and
                // false, and the returned int is stored back.
                bits = TextBuffer.setBitFlag(bits, false, 0x4000000);
                node.values[1] = bits;
                return;

            case 89:
                if ((root.values[1] & 0x8000000) != 0) {
                    // The stream is interleaved by axis: for each of the three axes, one int goes
                    // to each of slots 3, 2, 4, 6, 7 and 5 in that order. That is 18 ints before
                    // values[3].
                    for (int axis = 0; axis < 3; axis++) {
                        int value = Engine.readInt(root);
                        ((int[]) node.slots[3])[axis] = value;

                        value = Engine.readInt(root);
                        ((int[]) node.slots[2])[axis] = value;

                        value = Engine.readInt(root);
                        ((int[]) node.slots[4])[axis] = value;

                        value = Engine.readInt(root);
                        ((int[]) node.slots[6])[axis] = value;

                        value = Engine.readInt(root);
                        ((int[]) node.slots[7])[axis] = value;

                        value = Engine.readInt(root);
                        ((int[]) node.slots[5])[axis] = value;


                    }
                    // This case consumes 57 ints and 5 bytes in all: 18 per-axis ints, then
                    // values[3], 11 ints, 3 rows of 4 ints, 12 ints, values[2], and values[0] and
                    // values[1] with the two flag bytes placed before them.
                    int number = Engine.readInt(root);
                    node.values[3] = number;


                    for (int index = 0; index < 11; index++) {
                        int value = Engine.readInt(root);
                        ((int[]) node.slots[0])[index] = value;

                    }
                    // Each row reads three matrix ints into slots[9][row], then one int into
                    // slots[8][row], so the stream holds four ints per row.
                    for (int row = 0; row < 3; row++) {
                        int value;
                        for (int column = 0; column < 3; column++) {
                            value = Engine.readInt(root);
                            ((int[][]) node.slots[9])[row][column] = value;

                        }

                        value = Engine.readInt(root);
                        ((int[]) node.slots[8])[row] = value;

                    }

                    for (int index = 0; index < 12; index++) {
                        int value = Engine.readInt(root);
                        ((int[]) node.slots[1])[index] = value;

                    }

                    number = Engine.readInt(root);
                    node.values[2] = number;


                    boolean bit = false;
                    bit = Logic.nextByte(root) == 1 ? true : false;
                    node.flag = (short) (bit ? 1 : 0);

                    bit = Logic.nextByte(root) == 1 ? true : false;
                    node.mode = (short) (bit ? 1 : 0);

                    number = Engine.readInt(root);
                    node.values[0] = number;

                    number = Engine.readInt(root);
                    node.values[1] = number;

                    bit = Logic.nextByte(root) == 1 ? true : false;
                    int state = bit ? 1 : 0;
                    node.visible = (short) state;

                    bit = Logic.nextByte(root) == 1 ? true : false;
                    state = bit ? 1 : 0;
                    node.alpha = (short) state;

                    bit = Logic.nextByte(root) == 1 ? true : false;
                    state = bit ? 1 : 0;
                    node.color = (short) state;


                }
                return;

            default:
                // Each byte is widened to int with its sign kept, so a stream byte of 0xFF is
                // stored as -1.
                for (int index = 0; index < 2; index++) {
                    byte value = Logic.nextByte(root);
                    ((int[]) (node.slots[0]))[index] = value;
                }

                return;

            case 39:
                if ((root.values[1] & 0x8000000) != 0) {
                    boolean enabledFlag = false;
                    enabledFlag = Logic.nextByte(root) == 1 ? true : false;
                    int enabled = enabledFlag ? 1 : 0;
                    node.flag = (short) enabled;
                    new TextBuffer();

                    // textLength is read before the chunk count. The text is built from all chunks
                    // and then cut to its first textLength characters.
                    int textLength = Engine.readInt(root);
                    TextBuffer text = new TextBuffer();

                    int number = Engine.readInt(root);
                    for (int index = 0; index < number; index++) {
                        // Each code is read as a short and then narrowed to byte, so only its low
                        // 8 bits select the chunk; for example 200 becomes -56.
                        int code = Engine.readShort(root);
                        TextBuffer chunk = Engine.createCodeBuffer((byte) code);
                        appendChars(chunk.data, text);

                    }

                    Engine.setText(TextBuffer.substring(0, textLength, text), (TextBuffer) node.slots[3]);


                    // After the mode byte, four bytes fill values 2, 7, 1 and 5, and two ints fill
                    // values 3 and 6, in exactly this order.
                    World.setMode(Logic.nextByte(root), false, node);

                    byte byteValue = Logic.nextByte(root);
                    node.values[2] = byteValue;

                    byteValue = Logic.nextByte(root);
                    node.values[7] = byteValue;

                    byteValue = Logic.nextByte(root);
                    node.values[1] = byteValue;

                    byteValue = Logic.nextByte(root);
                    node.values[5] = byteValue;

                    number = Engine.readInt(root);
                    node.values[3] = number;

                    number = Engine.readInt(root);
                    node.values[6] = number;

                    // This byte is read and not used; the read keeps the following fields aligned.
                    byteValue = Logic.nextByte(root);


                    node.slots[1] = null;
                    // Whatever slots[1] held is dropped and replaced by a fresh Node(204) on every
                    // load.
                    node.slots[1] = new Node(204);

                    for (int index = 0; index < 4; index++) {
                        boolean checked = false;
                        // Each of the four entries reads one flag byte into slots[0] followed by
                        // one int into slots[4], so the two arrays are interleaved in the stream.
                        checked = Logic.nextByte(root) == 1 ? true : false;
                        ((boolean[]) node.slots[0])[index] = checked;

                        int value = Engine.readInt(root);
                        ((int[]) node.slots[4])[index] = value;


                    }

                    // slots[2] is read recursively last, so its data must follow directly after
                    // this node's fields.
                    readNode(root, (Node) node.slots[2]);
                }
                return;
        }
    }

    /**
     * For count 153 the answer comes from values[4] being nonzero; for every other count it comes
     * from the flag field being nonzero.
     */
    public static boolean isFlagged(Node node) {
        boolean flag = false;

        boolean result = false;
        if (node.count != 153) {
            flag = node.flag != 0;
            result = flag;
        } else {
            int value = node.values[4];
            result = value != 0;
        }
        return result;
    }

    public static Node rotateVector(int mode, Node node) {
        Node rotation = (Node) node.slots[2];
        // With q0 to q3 standing for values[0] to values[3], the three sums below expand to
        // 2(q0q2+q1q3), 2(q2q3−q0q1) and q0²−q1²−q2²+q3². This is the z axis rotated by a
        // quaternion with values[0] as its scalar part.
        Node result = (Node) node.slots[3];

        // Fixed-point product of the rotation with its conjugate components (28 fraction bits)
        result.values[0] = (int)((long) rotation.values[0] * (long)rotation.values[2] >> 28) - (int)((long) rotation.values[1] * (long)-rotation.values[3] >> 28) - (int)((long) rotation.values[3] * (long)-rotation.values[1] >> 28) + (int)((long) rotation.values[2] * (long)rotation.values[0] >> 28);
        // Each product is formed in long and shifted right 28 before narrowing, so two factors of
        // 1.0 (1<<28) give 1<<28 and not an overflowed int.
        result.values[1] = (int)((long) rotation.values[0] * (long)-rotation.values[1] >> 28) - (int)((long) rotation.values[2] * (long)-rotation.values[3] >> 28) + (int)((long) rotation.values[3] * (long)rotation.values[2] >> 28) - (int)((long) rotation.values[1] * (long)rotation.values[0] >> 28);
        result.values[2] = (int)((long) rotation.values[0] * (long)rotation.values[0] >> 28) - (int)((long) rotation.values[3] * (long)-rotation.values[3] >> 28) - (int)((long) rotation.values[2] * (long)rotation.values[2] >> 28) + (int)((long) rotation.values[1] * (long)-rotation.values[1] >> 28);
        // Shifting right by 12 moves the result from 28 to 16 fraction bits. Identity (1<<28, 0,
        // 0, 0) gives (0, 0, 65536) here.
        result.values[0] = result.values[0] >> 12;
        result.values[1] = result.values[1] >> 12;
        result.values[2] = result.values[2] >> 12;
        // Every mode except 2 also passes the vector through the transform in slots[1], with scale
        // 16, after resetting that transform through initDefaults.
        if (mode != 2) {
            TextBuffer.initDefaults((Node) node.slots[1]);

            Node output = (Node) node.slots[3];
            Node source = (Node) node.slots[3];
            int x = source.values[0];
            int y = source.values[1];
            int z = source.values[2];

            int scale = 16;
            Node transform = (Node) node.slots[1];
            Node temp;
            // Take a node from the pool when one is free
            if (Engine.nodePoolTop >= 0) {
                // nodePoolTop indexes the topmost free node, and -1 means the pool is empty. The
                // post-decrement hands out that node and makes the one below it the new top.
                temp = Engine.nodePool[Engine.nodePoolTop--];
            } else {
                temp = new Node(7);
            }

            TextBuffer.transformVector(temp, x, y, z, scale, transform);

            // The transformed coordinates are copied back into slots[3], overwriting the vector
            // computed above.
            Engine.copyDims(temp, output);
        }

        ((Node) node.slots[3]).values[0] = -((Node) node.slots[3]).values[0];
        ((Node) node.slots[3]).values[1] = -((Node) node.slots[3]).values[1];
        ((Node) node.slots[3]).values[2] = -((Node) node.slots[3]).values[2];
        return (Node) node.slots[3];
    }

    public static short[] createBuffer(short size, byte width, byte depth, byte height) {
        // Because + binds tighter than >>, this is (size·width·height + 1) >> 1, which is half the
        // product rounded up. The 7 header shorts and size more are then added: size 4, width 3,
        // height 5 gives 30 + 7 + 4 = 41. depth does not affect the length.
        int length = size * width * height + 1 >> 1;
        length += 7 + size;
        short buffer[] = new short[length];
        // The header stores size, height, width and depth in shorts 0 to 3, followed by the fixed
        // values 1, 0 and -1.
        buffer[0] = (short)size;
        buffer[2] = width;
        buffer[3] = depth;
        buffer[1] = height;
        buffer[4] = 1;



        buffer[5] = 0;
        buffer[6] = -1;
        return buffer;
    }

    // Passes the command up the chain of targets until one of them handles it.
    public static void handleCommand(Node node, int command, int param, Node target) {
        do {
            // node stays the same on every pass while target climbs, so each ancestor sees the
            // same originating node.
            if (Engine.handleEvent(node, command, param, target))
                return;

            boolean flag = false;

            switch (target.count) {
                default:
                    break;

                case 81:
                    Node toggle = target;
                    // Only commands -121 to -119 with param 5 are taken. The enabled state becomes
                    // false for -121 and true for -120 and -119.
                    if (command < -121 || command > -119 || param != 5)
                        break;
                    TextBuffer.setEnabledState(command != -121, toggle);
                    flag = true;
                    break;

                case 133:
                    Node menu = target;
                    switch (command) {
                        case -117:
                            flag = false;
                            Node root = World.getRoot();
                            // With mode 1 the menu being replaced comes from the root's slots[5];
                            // otherwise it comes from this menu's slots[4] link.
                            byte mode = (byte) root.tiles[4];
                            Node candidate;
                            if (mode == 1)
                                candidate = (Node) root.slots[5];
                            else
                                candidate = (Node) target.slots[4];

                            Node linked = candidate;
                            if (linked != null) {
                                Node parent = null;
                                // The replaced menu's parent is remembered only when this menu has
                                // no target of its own, and it is reattached under that parent
                                // below.
                                if (World.getTarget(menu) == null)
                                    parent = World.getTarget(linked);

                                if (mode == 1) {
                                    handleCommand(linked, -116, -1, menu);
                                    root.slots[5] = menu;
                                } else
                                if (mode == 2)
                                    Logic.linkChild(null, linked);

                                if (parent != null)
                                    Logic.linkChild(parent, menu);
                            }

                            // After any relinking, the root's values[1] is zeroed, this menu is
                            // moved to the root and the mode in tiles[4] is cleared.
                            root.values[1] = 0;

                            TextBuffer.moveNode(menu, World.getRoot());

                            root.tiles[4] = 0;
                            flag = true;
                            break;

                        case -118:
                            flag = true;
                            // Command -118 unlinks the sending node, not the menu that receives
                            // it.
                            Logic.linkChild(null, node);
                            break;

                        case -116:
                            flag = false;
                            // The chain from node through slots[4] must reach menu. For A→B→menu,
                            // A's link is cleared and -118 is sent from A to B, then from B to
                            // menu. When B and menu handle -118 as above, both A and B are
                            // unlinked and menu stays.
                            for (Node current = node; current != menu;) {
                                Node next = (Node) current.slots[4];
                                current.slots[4] = null;
                                handleCommand(current, -118, -1, next);
                                current = next;
                            }

                            flag = true;
                            break;

                        case -115:
                            flag = false;
                            // While the target has a next link, it is unlinked and -115 is passed
                            // on down the chain, so only the last menu in the chain reaches the
                            // else branch.
                            if ((Node) target.slots[4] != null) {
                                Logic.linkChild(null, target);
                                handleCommand(node, command, param, (Node) target.slots[4]);
                            } else {
                                Node holder = World.getRoot();
                                // Menus from the currently open one down to this target are closed
                                // through -116, and this target then becomes the open menu with
                                // mode 0.
                                handleCommand((Node) holder.slots[5], -116, -1, target);
                                holder.slots[5] = target;
                                holder.tiles[4] = 0;

                                Node menuHolder = World.getRoot();
                                Node openMenu = (Node) menuHolder.slots[5];
                                Node nextMenu = (Node) openMenu.slots[4];
                                // If the now-open menu links to another one, mode 1 is set and
                                // -117 is sent to it. Otherwise no menu is left open and the open
                                // one is unlinked.
                                if (nextMenu != null) {
                                    Node holderNode = World.getRoot();
                                    holderNode.tiles[4] = 1;
                                    TextBuffer.moveNode(holderNode, World.getRoot());
                                    handleCommand((Node) holderNode.slots[5], -117, -3, nextMenu);
                                } else {
                                    TextBuffer.moveNode(menuHolder, World.getRoot());
                                    menuHolder.slots[5] = null;
                                    Logic.linkChild(null, openMenu);
                                }
                            }
                            flag = true;
                            break;
                    }
                    break;

                case 176:
                    Node field = target;
                    if (command == -128) {
                        boolean on = param == 1 ? true : false;
                        // Nothing changes when the requested state equals tiles[4], yet the
                        // command still counts as handled.
                        if ((on ? 1 : 0) != field.tiles[4]) {
                            field.tiles[4] = (short) (on ? 1 : 0);
                            field.values[3] = 0;

                            int length = Logic.cStringLength(((TextBuffer) field.slots[6]).data);
                            // The cursor in values[2] is placed at the end of the text: for the
                            // text "abc" it becomes 3.
                            field.values[2] = length;

                            Engine.updateCursor(0, field);
                            Node popup = (Node) field.slots[4];
                            if (popup != null) {
                                field.values[1] = 800;

                                Engine.setExpanded(on, popup);
                            }
                            if (field.tiles[4] != 0) {
                                TextBuffer.moveNode(field, World.getRoot());
                                startEditing(field);
                            } else {
                                Logic.refreshView(field);
                            }
                        }
                        flag = true;
                    } else if (command >= -121 && command <= -119) {
                        // Keys that the text field reacts to
                        boolean editKey;
                        // Keys 6 to 18, 23 and 27 count as edit keys. For example 12 qualifies and
                        // 19 does not, and any other key passes the command up the chain.
                        if (param != 27 && param != 23 && param != 6) {
                            editKey = param >= 6 && param < 19;
                        } else {
                            editKey = true;
                        }
                        if (!editKey) {
                            flag = false;
                        } else if (param != 6 && param != 23
                                || Logic.cStringLength(((TextBuffer) field.slots[6]).data) != 0) {
                            // Only -121 edits the text; -120 and -119 with an edit key are
                            // absorbed without change.
                            if (command == -121) {
                                switch (param) {
                                    case 6:
                                    case 23:
                                        // Delete the character before the cursor
                                        World.touch(field);
                                        // With the cursor at 0 nothing is deleted, though the key
                                        // still counts as handled.
                                        if (field.values[2] > 0) {
                                            Engine.deleteChars(field.values[2] - 1, 1, (TextBuffer) field.slots[6]);
                                            Logic.updateText(field);
                                            Engine.updateCursor(-1, field);
                                            handleCommand(field, -110, 0, field);
                                        }
                                        flag = true;
                                        break;
                                    case 17:
                                        {
                                            World.touch(field);
                                            boolean wasOff = field.tiles[1] == 0;
                                            // When tiles[2] is 0 this toggles tiles[1] between 0
                                            // and 1; when tiles[2] is nonzero tiles[1] always
                                            // becomes 1.
                                            field.tiles[1] = (short) (field.tiles[2] == 0 && !wasOff ? 0 : 1);
                                            flag = true;
                                            break;
                                        }
                                    default:
                                        // With tiles[3] set, keys outside 7 to 16 (such as 18 or
                                        // 27) are swallowed without typing.
                                        if (field.tiles[3] != 0 && (param < 7 || param > 16)) {
                                            flag = true;
                                            break;
                                        }
                                        // values[3] above 0 marks a pending multi-tap, and
                                        // values[4] holds the key that started it. A different key
                                        // starts a new character through typeKey.
                                        if (field.values[3] > 0) {
                                            if (param != field.values[4]) {
                                                Engine.typeKey(param, field);
                                                flag = true;
                                                break;
                                            }
                                            // Same key pressed again: cycle to the next character of the key
                                            field.values[0] = field.values[0] + 1;
                                            field.values[3] = 800;
                                            // slots[8] gives each key's first character index, and
                                            // the next key's entry ends the range. With entries 10
                                            // and 13, values[0] cycles 10, 11, 12, 10.
                                            if (field.values[0] == ((int[]) field.slots[8])[field.values[4] + 1]) {
                                                field.values[0] = ((int[]) field.slots[8])[field.values[4]];
                                            }
                                            // The character at the cursor is replaced in place and
                                            // the cursor offset stays 0, so repeated presses keep
                                            // editing the same position.
                                            Engine.deleteChars(field.values[2], 1, (TextBuffer) field.slots[6]);
                                            TextBuffer text = (TextBuffer) field.slots[6];
                                            insertChar(field.values[2], currentChar(field), text);
                                            Logic.updateText(field);
                                            Engine.updateCursor(0, field);
                                            handleCommand(field, -110, 2, field);
                                            flag = true;
                                            break;
                                        }
                                        Engine.typeKey(param, field);
                                        flag = true;
                                        break;
                                }
                            } else {
                                flag = true;
                            }
                        } else {
                            World.touch(field);
                            flag = false;
                        }
                    }
                    break;

                case 0:
                    Node list = target;
                    if (-124 == command) {
                        // The first child whose chain includes node is marked active and -111 is
                        // sent to the list. Setting index to the child count then ends the scan.
                        for (int index = 0; index < list.values[1]; index++) {
                            Node child = Engine.getChild(index, list);
                            if (Logic.isChainedTo(node, child)) {
                                flag = true;
                                setActiveAt(index, flag, list);
                                handleCommand(list, -111, param, list);
                                index = list.values[1];
                            }
                        }

                    }
                    flag = false;
                    // The scan result is overwritten, so whether the command stops here depends
                    // only on Engine.handleDefault.
                    flag = Engine.handleDefault(node, command, param, list);
                    break;

                case 206:
                    flag = Engine.handleDefault(node, command, param, target);
                    break;
            }
            if (flag)
                return;

            // An unhandled command moves up to the next target, and the loop ends once there is
            // none.
            target = World.getTarget(target);
        } while (target != null);
    }

    /**
     * Returns true only when both alpha and values[0] are nonzero.
     */
    public static boolean isAlphaSet(Node node) {
        int alpha = node.alpha;
        if (alpha == 0) {
            return false;
        }
        int value = node.values[0];
        return value != 0;
    }

}
