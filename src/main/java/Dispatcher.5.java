/**
 * Holds static helpers that act on GameObject instances through their untyped slots array and
 * integer attributes array. Each helper casts a slot to the type it expects, so the slot layout
 * for a given counter value is fixed by these casts. bindResources fills a container's slots from
 * children of its resource objects, with one set of steps per counter value. checkTrigger reacts
 * to a Bitmap event by counting matches or clearing the object's active flag, and anyFlagSet reads
 * the flags that one of its branches sets. updateCollision turns two moving bodies into a contact
 * time, and rotateQuaternion applies an axis-angle rotation in 4.28 fixed point.
 */
public final class Dispatcher {
    public static int currentState;
    public static int currentMode;
    public static int[] values;
    public Dispatcher next;
    public static GameObject current;
    public static short[] shortTable;
    public static Object sharedObject;
    public static int selectedIndex;
    public short id;
    public static GameObject root;
    public Dispatcher previous;
    public byte type;
    public static int tick;
    public static GameObject[] objects;
    public static int count;
    public static thesimspool game;
    public byte[] data;

    /**
     * Picks the binding steps from container.counter and stores the children it fetches into fixed
     * slot indexes. Most branches read children of slots[2], so that slot must already hold a
     * GameObject before this runs. Unlisted counters fall to the default branch, which only calls
     * prepare.
     */
    public static void bindResources(final GameObject container) {
        switch (container.counter) {
            case 12:
            case 20:
            case 121:
            case 180: {
                thesimspool.prepareObject(container);
                break;
            }
            case 138:
            case 176: {
                prepare(container);
                break;
            }
            case 181:
            case 191: {
                rebindChildren(container);
                break;
            }
            case 151: {
                rebindChildren(container);
                // Slots 19, 20 and 21 get new GameObject wrappers around children 6, 7 and 8, each
                // built with the same two extra arguments. Slot 18 gets child 3 as it is, with no
                // wrapper.
                container.slots[20] = new GameObject((GameObject) Bitmap.getChild(6, (GameObject) container.slots[2]), 2800, 120);
                container.slots[19] = new GameObject((GameObject) Bitmap.getChild(7, (GameObject) container.slots[2]), 2800, 120);
                container.slots[21] = new GameObject((GameObject) Bitmap.getChild(8, (GameObject) container.slots[2]), 2800, 120);
                container.slots[18] = (GameObject) Bitmap.getChild(3, (GameObject) container.slots[2]);
                break;
            }
            case 25: {
                // Unlike the other branches, this one reads from the object nested at
                // slots[0].slots[0] and not from slots[2]. Child 0 goes into slot 2 and child 1
                // into slot 1.
                container.slots[2] = (GameObject) Bitmap.getChild(0, (GameObject) ((GameObject) container.slots[0]).slots[0]);
                container.slots[1] = (GameObject) Bitmap.getChild(1, (GameObject) ((GameObject) container.slots[0]).slots[0]);
                break;
            }
            case 83: {
                GameLogic.initialize(container);
                break;
            }
            case 89: {
                GameLogic.initialize(container);
                // Every later read in this branch passes the same index, -1, and the same source.
                // Which value lands in which slot therefore rests only on the order of these
                // statements: slot 9 first, then the three entries of slot 7, then the ten grid
                // cells, then the two Dispatcher entries. Keep that order when editing.
                final GameObject source = (GameObject) ((GameObject) container.slots[4]).slots[0];
                container.slots[9] = (GameObject) Bitmap.getChild(-1, source);
                for (int k = 0; k < 3; ++k) {
                    ((GameObject[]) container.slots[7])[k] = (GameObject) Bitmap.getChild(-1, source);
                }
                for (int row = 0; row < 2; ++row) {
                    for (int column = 0; column < 5; ++column) {
                        ((byte[][]) container.slots[6])[row * 5 + column] = (byte[]) Bitmap.getChild(-1, source);
                        ((short[][]) container.slots[5])[row * 5 + column] = (short[]) Bitmap.getChild(-1, source);
                    }
                }
                for (int n = 0; n < 2; ++n) {
                    ((Dispatcher[]) container.slots[8])[n] = (Dispatcher) Bitmap.getChild(-1, source);
                }
                // Runs only after every -1 read is done, and uses the object just stored in slot
                // 9.
                GameLogic.apply(AppText.lookupValue((GameObject) container.slots[9]), container);
                // Registers the three objects read into slot 7, after apply has run on the
                // container.
                for (int n = 0; n < 3; ++n) {
                    thesimspool.register(container, ((GameObject[]) container.slots[7])[n]);
                }
                break;
            }
            case 124: {
                // Slot 19 takes child 5 directly, while slot 20 takes a copy made by copyChild
                // from child 6. prepare runs last, after both slots are filled. The branches for
                // counters 75 and 134 follow the same steps with other child indexes.
                GameObject child = (GameObject) Bitmap.getChild(5, (GameObject) container.slots[2]);
                container.slots[19] = child;
                child = Bitmap.copyChild(0, (GameObject) Bitmap.getChild(6, (GameObject) container.slots[2]));
                container.slots[20] = child;
                prepare(container);
                break;
            }
            case 192:
            case 200: {
                rebindChildren(container);
                // Same steps as the branch for counters 152 and 167: rebindChildren runs first,
                // then slot 18 takes the next -1 read from slots[2].
                container.slots[18] = (GameObject) Bitmap.getChild(-1, (GameObject) container.slots[2]);
                break;
            }
            case 75: {
                GameObject child = (GameObject) Bitmap.getChild(14, (GameObject) container.slots[2]);
                container.slots[19] = child;
                child = Bitmap.copyChild(0, (GameObject) Bitmap.getChild(15, (GameObject) container.slots[2]));
                container.slots[20] = child;
                prepare(container);
                break;
            }
            case 29: {
                container.slots[20] = (GameObject) Bitmap.getChild(32, (GameObject) container.slots[2]);
                container.slots[23] = new GameObject((GameObject) Bitmap.getChild(33, (GameObject) container.slots[2]), 485, 120);
                container.slots[26] = (GameObject) Bitmap.getChild(8, (GameObject) container.slots[2]);
                // The item count is 5 when feature 2 is present and otherwise comes from the
                // linked object. enabled becomes 1 only when that count is above zero.
                container.attributes[12] = hasFeature(2, container) ? 5 : AppText.itemCount(getLinked(container));
                container.enabled = (short) (container.attributes[12] > 0 ? 1 : 0);
                // Fills slot 25 with one wrapper per item, taken from children 35 onward, each
                // given 2000 divided by the count. For example, a count of 5 reads children 35 to
                // 39 and passes 400 to each. A count of 0 skips the loop, so the division never
                // runs with a zero divisor.
                for (int n = 0; n < container.attributes[12]; ++n) {
                    ((GameObject[]) container.slots[25])[n] = new GameObject((GameObject) Bitmap.getChild(n + 35, (GameObject) container.slots[2]), 2000 / container.attributes[12], 120);
                }
                // attributes[9] is reset to 0 each time this branch binds.
                container.attributes[9] = 0;
                container.slots[24] = new GameObject((GameObject) Bitmap.getChild(40, (GameObject) container.slots[2]), 750, 120);
                container.slots[27] = (GameObject) Bitmap.getChild(6, (GameObject) container.slots[2]);
                // Child 6 is stored in slot 27 and hidden straight away with setVisible(false).
                thesimspool.setVisible(false, (GameObject) container.slots[27]);
                container.slots[21] = new GameObject((GameObject) Bitmap.getChild(34, (GameObject) container.slots[2]), 3000, 120);
                // prepare runs only after all slots of this branch are set, so it sees the
                // complete layout.
                prepare(container);
                break;
            }
            case 52: {
                thesimspool.prepareObject(container);
                // library is the object at root slot 9, sub-slot 6. The fixed lookups below search
                // it.
                final GameObject library = (GameObject) ((GameObject) AppText.getRoot().slots[9]).slots[6];
                // The member count is attributes[7] of the object in slot 13, and the members are
                // in its slots[4] array. Only members that pass GameLogic.isReady get the
                // looked-up object attached.
                for (int n = 0; n < ((GameObject) container.slots[13]).attributes[7]; ++n) {
                    final GameObject member = ((GameObject[]) ((GameObject) container.slots[13]).slots[4])[n];
                    if (GameLogic.isReady(member)) {
                        Bitmap.attach(getObjectAt(294921, library), member);
                    }
                }
                // Fills all 49 entries of slot 15 with AppText children 18 to 66 of slots[2].
                for (int n = 0; n < 49; ++n) {
                    ((AppText[]) container.slots[15])[n] = (AppText) Bitmap.getChild(n + 18, (GameObject) container.slots[2]);
                }
                // Slot 16 is cleared before anything is attached to the container's objects.
                thesimspool.clear((GameObject) container.slots[16]);
                Bitmap.attach((GameObject) container.slots[2], (GameObject) container.slots[7]);
                // Attaches entry's first slot under slot 8, then links entry into library.
                final GameObject entry = getObjectAt(393228, library);
                Bitmap.attach((GameObject) entry.slots[0], (GameObject) container.slots[8]);
                thesimspool.link(entry, library);
                Bitmap.attach((GameObject) container.slots[2], (GameObject) container.slots[9]);
                final GameObject target = (GameObject) ((GameObject) AppText.getRoot().slots[9]).slots[0];
                // Copies range 0 to 3 from the object in slot 11 into the object at root slot 9,
                // sub-slot 0.
                GameLogic.copyRange((GameObject) ((GameObject) container.slots[11]).slots[0], 0, 3, target);
                // Uses the same member count as the loop above, so slot 14 must hold at least that
                // many objects.
                for (int n = 0; n < ((GameObject) container.slots[13]).attributes[7]; ++n) {
                    final GameObject slotObject = ((GameObject[]) container.slots[14])[n];
                    final GameObject template = (GameObject) ((GameObject) container.slots[12]).slots[0];
                    // Children 0 to 5 of the shared template are the same for every slot object.
                    // Only slot 6 differs per index, taking child 6 + n; for example, n = 2 takes
                    // child 8.
                    slotObject.slots[2] = (GameObject) Bitmap.getChild(0, template);
                    slotObject.slots[4] = (GameObject) Bitmap.getChild(1, template);
                    ((short[][]) slotObject.slots[8])[0] = (short[]) Bitmap.getChild(2, template);
                    ((short[][]) slotObject.slots[8])[1] = (short[]) Bitmap.getChild(3, template);
                    ((short[][]) slotObject.slots[7])[0] = (short[]) Bitmap.getChild(4, template);
                    ((short[][]) slotObject.slots[7])[1] = (short[]) Bitmap.getChild(5, template);
                    slotObject.slots[6] = (GameObject) Bitmap.getChild(6 + n, template);
                }
                break;
            }
            case 134: {
                GameObject child = (GameObject) Bitmap.getChild(6, (GameObject) container.slots[2]);
                container.slots[19] = child;
                child = Bitmap.copyChild(0, (GameObject) Bitmap.getChild(7, (GameObject) container.slots[2]));
                container.slots[20] = child;
                child = (GameObject) Bitmap.getChild(5, (GameObject) container.slots[2]);
                container.slots[21] = child;
                prepare(container);
                break;
            }
            case 152:
            case 167: {
                rebindChildren(container);
                container.slots[18] = (GameObject) Bitmap.getChild(-1, (GameObject) container.slots[2]);
                break;
            }
            default: {
                prepare(container);
                break;
            }
        }
    }

    // Rotates the quaternion by the axis-angle vector, then renormalises it (4.28 fixed point).
    public static void rotateQuaternion(final GameObject axis, final int precision, final GameObject quaternion) {
        // The axis vector's length is used as the rotation angle and also as the divisor that
        // makes the axis unit length.
        final int length = AppText.vectorLength(axis);
        int w;
        int x;
        int y;
        int z;
        // An axis shorter than 10 is treated as no rotation. 0x1000 << 16 equals 1 << 28, which is
        // 1.0 in 4.28, so the rotation becomes the identity (1, 0, 0, 0). This also avoids
        // dividing by a near-zero length.
        if (length < 10) {
            w = (0x1000 << 16);
            x = 0;
            y = 0;
            z = 0;
        }
        else {
            // AppText's sine and cosine are asked for precision fraction bits, and shifting left
            // by 28 - precision converts them to 4.28. For example, precision 12 gives a shift of
            // 16.
            final int shift = 28 - precision;
            // Rotation quaternions use sine and cosine of half the angle, so the length is halved.
            final int halfAngle = length >> 1;
            final int sine = AppText.fixedSin(precision, halfAngle);
            w = AppText.fixedCos(precision, halfAngle) << shift;
            // Each axis component is divided by the length, which gives a unit axis with precision
            // fraction bits. It is then multiplied by the sine and lifted to 4.28.
            x = (int) ((long) (int) (((long) axis.attributes[0] << precision) / length) * sine >> precision) << shift;
            y = (int) ((long) (int) (((long) axis.attributes[1] << precision) / length) * sine >> precision) << shift;
            z = (int) ((long) (int) (((long) axis.attributes[2] << precision) / length) * sine >> precision) << shift;
        }
        // Computes the Hamilton product of the rotation (w, x, y, z) on the left with the stored
        // quaternion on the right. The stored quaternion keeps w in index 0 and x, y, z in indexes
        // 1 to 3. Each term is a 64-bit multiply shifted right by 28 to stay in 4.28.
        final int newX = (int) ((long) quaternion.attributes[1] * w >> 28) + (int) ((long) quaternion.attributes[0] * x >> 28)
                + (int) ((long) quaternion.attributes[3] * y >> 28) - (int) ((long) quaternion.attributes[2] * z >> 28);
        final int newY = (int) ((long) quaternion.attributes[2] * w >> 28) + (int) ((long) quaternion.attributes[0] * y >> 28)
                - (int) ((long) quaternion.attributes[3] * x >> 28) + (int) ((long) quaternion.attributes[1] * z >> 28);
        final int newZ = (int) ((long) quaternion.attributes[3] * w >> 28) + (int) ((long) quaternion.attributes[0] * z >> 28)
                + (int) ((long) quaternion.attributes[2] * x >> 28) - (int) ((long) quaternion.attributes[1] * y >> 28);
        // w is written before indexes 1 to 3, so this line still reads the old x, y and z. The new
        // vector parts wait in newX, newY and newZ for that reason; writing them first would
        // corrupt w.
        quaternion.attributes[0] = (int) ((long) quaternion.attributes[0] * w >> 28) - ((int) ((long) quaternion.attributes[1] * x >> 28)
                + (int) ((long) quaternion.attributes[2] * y >> 28) + (int) ((long) quaternion.attributes[3] * z >> 28));
        quaternion.attributes[1] = newX;
        quaternion.attributes[2] = newY;
        quaternion.attributes[3] = newZ;
        final int rotX = quaternion.attributes[1];
        final int rotY = quaternion.attributes[2];
        final int rotZ = quaternion.attributes[3];
        final int rotW = quaternion.attributes[0];
        // The four squares sum to the squared length in 4.28. 4611686018427387904 is 2^62. If the
        // root comes back in 4.28, dividing 2^62 by it and shifting right 6 leaves 2^28 divided by
        // the length, which is the reciprocal in 4.28.
        final int inverseLength = (int) (4611686018427387904L / integerSqrt(28,
                (int) ((long) rotX * rotX >> 28) + (int) ((long) rotY * rotY >> 28) + (int) ((long) rotZ * rotZ >> 28)
                + (int) ((long) rotW * rotW >> 28)) >> 6);
        // Scaling every component by the reciprocal brings the quaternion back to unit length.
        // Without this, fixed-point rounding over repeated rotations would let it grow or shrink.
        quaternion.attributes[0] = (int) ((long) quaternion.attributes[0] * inverseLength >> 28);
        quaternion.attributes[1] = (int) ((long) quaternion.attributes[1] * inverseLength >> 28);
        quaternion.attributes[2] = (int) ((long) quaternion.attributes[2] * inverseLength >> 28);
        quaternion.attributes[3] = (int) ((long) quaternion.attributes[3] * inverseLength >> 28);
    }

    public static void setVertex(final short enabled, final short colour, final short originY, final short originX, final GameObject gameObject) {
        // refreshLayout runs both before the four fields change and after update, so it sees the
        // object in its old state and again in its new one.
        refreshLayout(gameObject);
        gameObject.enabled = enabled;
        gameObject.colour = colour;
        gameObject.originY = originY;
        gameObject.originX = originX;
        thesimspool.update(gameObject);
        refreshLayout(gameObject);
    }

    public static void checkTrigger(final Bitmap bitmap, final GameObject gameObject) {
        // In most branches, a listed bitmap.index passes only when bitmap.target.counter equals
        // the value paired with it. A pass adds 1 to attributes[0] and returns. An index not
        // listed clears active, while a listed index with the wrong target counter leaves the
        // object unchanged.
        switch (gameObject.counter) {
            case 41: {
                int matched = 0;
                // Pairs for this counter: index 1 needs target counter 2, index 2 needs 3, and
                // index 3 needs 2.
                switch (bitmap.index) {
                    case 1: {
                        if (bitmap.target.counter == 2) {
                            matched = 1;
                            break;
                        }
                        break;
                    }
                    case 2: {
                        if (bitmap.target.counter == 3) {
                            matched = 1;
                            break;
                        }
                        break;
                    }
                    case 3: {
                        if (bitmap.target.counter == 2) {
                            matched = 1;
                            break;
                        }
                        break;
                    }
                    default: {
                        gameObject.active = 0;
                        break;
                    }
                }
                if (matched != 0) {
                    ++gameObject.attributes[0];
                    return;
                }
                break;
            }
            case 27: {
                int matched = 0;
                // Unlike most branches, every miss here clears active, whether the index is wrong
                // or the target counter is. The branch for counter 165 behaves the same way with
                // index 1 and target counter 5.
                if (bitmap.index == 1) {
                    if (bitmap.target.counter == 3) {
                        matched = 1;
                    }
                }
                if (matched != 0) {
                    ++gameObject.attributes[0];
                    return;
                }
                gameObject.active = 0;
                break;
            }
            case 133: {
                int matched = 0;
                // The six pairs form a rotating sequence: index 1 needs target counter 2, then 3,
                // 4 and 5, index 5 needs 0, and index 6 needs 1.
                switch (bitmap.index) {
                    case 1: {
                        if (bitmap.target.counter == 2) {
                            matched = 1;
                            break;
                        }
                        break;
                    }
                    case 2: {
                        if (bitmap.target.counter == 3) {
                            matched = 1;
                            break;
                        }
                        break;
                    }
                    case 3: {
                        if (bitmap.target.counter == 4) {
                            matched = 1;
                            break;
                        }
                        break;
                    }
                    case 4: {
                        if (bitmap.target.counter == 5) {
                            matched = 1;
                            break;
                        }
                        break;
                    }
                    case 5: {
                        if (bitmap.target.counter == 0) {
                            matched = 1;
                            break;
                        }
                        break;
                    }
                    case 6: {
                        if (bitmap.target.counter == 1) {
                            matched = 1;
                            break;
                        }
                        break;
                    }
                    default: {
                        gameObject.active = 0;
                        break;
                    }
                }
                if (matched != 0) {
                    ++gameObject.attributes[0];
                    return;
                }
                break;
            }
            case 165: {
                int matched = 0;
                if (bitmap.index == 1) {
                    if (bitmap.target.counter == 5) {
                        matched = 1;
                    }
                }
                if (matched != 0) {
                    ++gameObject.attributes[0];
                    return;
                }
                gameObject.active = 0;
                break;
            }
            case 175: {
                int matched = 0;
                // Only index 4 paired with target counter 3 counts here; any other index clears
                // active.
                switch (bitmap.index) {
                    case 4: {
                        if (bitmap.target.counter == 3) {
                            matched = 1;
                            break;
                        }
                        break;
                    }
                    default: {
                        gameObject.active = 0;
                        break;
                    }
                }
                if (matched != 0) {
                    ++gameObject.attributes[0];
                    return;
                }
                break;
            }
            case 70: {
                int matched = 0;
                switch (bitmap.index) {
                    case 1: {
                        if (bitmap.target.counter == 2) {
                            matched = 1;
                            break;
                        }
                        break;
                    }
                    case 2: {
                        if (bitmap.target.counter == 3) {
                            matched = 1;
                            break;
                        }
                        break;
                    }
                    default: {
                        gameObject.active = 0;
                        break;
                    }
                }
                if (matched != 0) {
                    ++gameObject.attributes[0];
                    return;
                }
                break;
            }
            case 126: {
                // The index is used directly as a position in the boolean array in slot 0. Indexes
                // 0 to 3 are the positions anyFlagSet checks.
                final int index = bitmap.index;
                ((boolean[]) gameObject.slots[0])[index] = true;
                // attributes[2] counts every event, while attributes[11] below counts only events
                // that pass the mode test.
                ++gameObject.attributes[2];
                final int mode = GameLogic.modeOf((GameObject) gameObject.slots[2]);
                if (index != 0) {
                    // Modes 0 and 1 test the index with GameLogic.matches, and mode 2 uses
                    // thesimspool.isComplete. Index 0 is marked and counted but skips both this
                    // test and the originY step.
                    if (((mode == 0 || mode == 1) && GameLogic.matches(index, gameObject)) || (mode == 2 && thesimspool.isComplete(gameObject))) {
                        ++gameObject.attributes[11];
                    }
                    // originY is set only while it is still 0, so the first qualifying event
                    // decides it. Mode 2 always sets it to 1, and other modes outside 0 to 2 leave
                    // it at 0.
                    if (gameObject.originY == 0) {
                        if (mode != 0 && mode != 1) {
                            if (mode == 2) {
                                gameObject.originY = 1;
                            }
                        }
                        else {
                            // group comes from the object at root slot 9, sub-slot 7, through its
                            // parent. A group of -1 accepts any index; otherwise originY is 1 only
                            // when rangeGroup(index) equals group.
                            final int group = ((GameObject) getParent((GameObject) ((GameObject) AppText.getRoot().slots[9]).slots[7]).slots[3]).attributes[0];
                            if (group == -1) {
                                gameObject.originY = 1;
                            }
                            else {
                                gameObject.originY = (short) (rangeGroup(index) == group ? 1 : 0);
                            }
                        }
                    }
                }
                // Passes the same event on to the object chained in slot 3, so each object along
                // the chain is checked in turn. The chain ends at the first null slot.
                if ((GameObject) gameObject.slots[3] != null) {
                    checkTrigger(bitmap, (GameObject) gameObject.slots[3]);
                    break;
                }
                break;
            }
            case 74: {
                int matched = 0;
                // Index 1 needs target counter 5 and index 2 needs 3. Any other index clears
                // active, and a wrong counter on index 1 or 2 changes nothing.
                if (bitmap.index == 1) {
                    if (bitmap.target.counter == 5) {
                        matched = 1;
                    }
                }
                else if (bitmap.index == 2) {
                    if (bitmap.target.counter == 3) {
                        matched = 1;
                    }
                }
                else {
                    gameObject.active = 0;
                }
                if (matched != 0) {
                    ++gameObject.attributes[0];
                    return;
                }
                break;
            }
            case 3: {
                int matched = 0;
                switch (bitmap.index) {
                    case 1: {
                        if (bitmap.target.counter == 4) {
                            matched = 1;
                            break;
                        }
                        break;
                    }
                    case 2: {
                        if (bitmap.target.counter == 0) {
                            matched = 1;
                            break;
                        }
                        break;
                    }
                    default: {
                        gameObject.active = 0;
                        break;
                    }
                }
                if (matched != 0) {
                    ++gameObject.attributes[0];
                    return;
                }
                break;
            }
            case 103: {
                int matched = 0;
                switch (bitmap.index) {
                    case 1: {
                        if (bitmap.target.counter == 1) {
                            matched = 1;
                            break;
                        }
                        break;
                    }
                    case 2: {
                        if (bitmap.target.counter == 3) {
                            matched = 1;
                            break;
                        }
                        break;
                    }
                    case 3: {
                        if (bitmap.target.counter == 0) {
                            matched = 1;
                            break;
                        }
                        break;
                    }
                    default: {
                        gameObject.active = 0;
                        break;
                    }
                }
                if (matched != 0) {
                    ++gameObject.attributes[0];
                    return;
                }
                break;
            }
            default: {
                // Counters with no branch of their own accept any nonzero index without checking
                // the target. Index 0 clears active instead.
                if (bitmap.index == 0) {
                    gameObject.active = 0;
                    return;
                }
                ++gameObject.attributes[0];
                break;
            }
        }
    }

    public static void reset(final GameObject gameObject) {
        // attributes[3] is zeroed before Bitmap.release runs on the object.
        gameObject.attributes[3] = 0;
        Bitmap.release(gameObject);
    }

    // Estimates when the two bodies will meet and records the result.
    public static void updateCollision(final Bitmap bitmap, final Bitmap bitmap2, final GameObject gameObject) {
        // Integer.MAX_VALUE stands for no contact. It stays that way unless bitmap2 moves against
        // bitmap's direction and has nonzero speed.
        int time = Integer.MAX_VALUE;
        final int velocityX = bitmap2.velocityX;
        final int velocityY = bitmap2.velocityY;
        final int dirX = thesimspool.directionX(bitmap);
        final int dirY = Bitmap.directionY(bitmap);
        // This is the dot product of bitmap2's velocity with bitmap's direction, in 16.16. Only a
        // negative result, meaning motion against that direction, is treated as approaching.
        if ((int) ((long) velocityX * dirX >> 16) + (int) ((long) velocityY * dirY >> 16) < 0) {
            final int positionX = bitmap2.positionX;
            final int negX = -dirX;
            final int negY = -dirY;
            // The distance is measured from bitmap2's position moved back along the reversed
            // direction by a fixed 16.16 offset.
            final int distance = Bitmap.distanceTo(positionX + (int) ((long) negX * 2114 >> 16), bitmap2.positionY + (int) ((long) negY * 2114 >> 16), true, bitmap);
            // The velocity's magnitude in 16.16 is used to turn the velocity into a unit vector in
            // the angle calculation.
            final int speed = integerSqrt(16, (int) ((long) velocityX * velocityX >> 16) + (int) ((long) velocityY * velocityY >> 16));
            final boolean stopped = speed == 0;
            int travel;
            if (!stopped) {
                // The angle term comes from the unit velocity's dot product with the reversed
                // direction. A zero angle uses the distance as it is. Any other angle divides by
                // its sine, which lengthens the path for oblique approaches; the zero check also
                // keeps a zero sine out of the divisor.
                final int angle = (205887 >> 1) - thesimspool.angle((int) ((long) (int) (((long) velocityX << 16) / speed) * negX >> 16)
                        + (int) ((long) negY * (int) (((long) velocityY << 16) / speed) >> 16));
                if (angle == 0) {
                    travel = distance;
                }
                else {
                    travel = (int) (((long) distance << 16) / AppText.fixedSin(16, angle));
                }
            }
            else {
                travel = distance;
            }
            // A negative travel means the bodies already overlap, so the contact time is 0.
            if (travel < 0) {
                time = 0;
            }
            else {
                final int speed2 = integerSqrt(16, (int) ((long) velocityX * velocityX >> 16) + (int) ((long) velocityY * velocityY >> 16));
                final boolean stopped2 = speed2 == 0;
                if (!stopped2) {
                    // Time is travel divided by speed in 16.16. For example, a travel of 655360
                    // (10.0) at a speed of 131072 (2.0) gives 327680 (5.0).
                    time = (int) (((long) travel << 16) / speed2);
                }
            }
        }
        int result;
        // A time below attributes[1] is passed to recordHit through the object in slot 1, and
        // result becomes 0.
        if (time < gameObject.attributes[1]) {
            GameLogic.recordHit(time, bitmap, bitmap2, dirX, 0, dirY, (GameObject) gameObject.slots[1]);
            result = 0;
        }
        else if ((bitmap2.flags & 0x10) != 0x0) {
            result = gameObject.attributes[2] + gameObject.attributes[1];
        }
        else if (time != Integer.MAX_VALUE && ((bitmap2.flags & 0x4) == 0x0 || bitmap2.range >= time)) {
            result = gameObject.attributes[2] + time;
        }
        else {
            result = Integer.MAX_VALUE;
        }
        // The result is stored for the pair of indexes, with bitmap2 first and bitmap second.
        // Integer.MAX_VALUE marks a pair that will not meet.
        thesimspool.recordTime(bitmap2.index, bitmap.index, result, gameObject);
    }

    public static boolean anyFlagSet(final GameObject gameObject) {
        // Checks only the first four entries of the boolean array in slot 0, which checkTrigger's
        // counter 126 branch sets by event index. The array must hold at least four entries.
        for (int i = 0; i < 4; ++i) {
            if (((boolean[]) gameObject.slots[0])[i]) {
                return true;
            }
        }
        return false;
    }
}
