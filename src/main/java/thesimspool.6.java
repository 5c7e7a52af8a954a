/*
 * Static helpers that act on generic GameObject nodes, plus a MIDlet that holds run-state fields.
 * Each node keeps its data in the slots, values and tiles arrays, and the count field decides how
 * those arrays are read. Media helpers (attachChild, setVolume) follow count-88 links to a real
 * holder, then work between Unit.lockGlobal and Simulation.releaseThread. Layout helpers stack
 * children vertically, size a visible frame and then hand off to updateScroll to place the scroll
 * child. The slot helpers pick a frame state for each of twelve entries and pass it to
 * layoutFrame; other helpers do 16.16 fixed-point geometry and zero-terminated byte-buffer work.
 */
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;
import javax.microedition.midlet.MIDlet;

public class thesimspool extends MIDlet implements Runnable {
    public boolean ready;
    public boolean paused;
    /**
     * Declared volatile, so a write from one thread is seen by a read from another without extra
     * locking; stopRequested below works the same way.
     */
    public volatile boolean running;
    /**
     * The long millisecond clock is cast to int, which keeps only its low 32 bits, so the seed can
     * be negative.
     */
    public int seed = (int) System.currentTimeMillis();
    public Thread thread;
    public boolean active;
    public String errorMessage;
    public boolean finished;
    public long[] times;
    public int status;
    public int progress;
    public int selection = -1;
    public volatile boolean stopRequested;

    public static void addSprite(int i, GameObject obj, short x, short y, boolean flipX, boolean flipY, GameObject layer) {
        // Zero is passed for both short offsets and false for the last two flags; only the index,
        // position and the two flip flags vary.
        ByteBuffer.drawSprite(i, obj, x, y, (short) 0, (short) 0, flipX, flipY, false, false, layer);
    }

    /**
     * Attach a child unit to a container unit.
     * @param child the child unit to attach
     * @param holder the holder unit to attach to
     */
    public static void attachChild(GameObject child, GameObject holder) {
        // A count-88 holder is only a link: the final line recurses into holder.slots[0] until it
        // reaches a holder with another count.
        if (holder.count != 88) {
            // Each path out of this branch ends with Simulation.releaseThread(), so the early
            // return below must release too.
            Unit.lockGlobal();
            if ((GameObject) holder.slots[0] != null) {
                if (GameCanvas.isPending(holder) || (GameCanvas.isLocked(holder) && ((GameObject) GameCanvas.activeObject.slots[0]).tiles[1] == 0)) {
                    GameCanvas.stopPlayback(holder);
                }
                // Re-attaching the child that is already attached, with its player already
                // created, changes nothing and returns at once.
                if ((GameObject) holder.slots[1] == child && (Player) ((GameObject) holder.slots[0]).slots[2] != null) {
                    Simulation.releaseThread();
                    return;
                }
                // A current child whose player exists and whose state is not 300 is released
                // first; count 98 goes through releaseRoot and every other count through
                // releaseChild.
                if (ByteBuffer.getPlayerState((GameObject) holder.slots[0]) != 300 && (Player) ((GameObject) holder.slots[0]).slots[2] != null) {
                    GameObject current = (GameObject) holder.slots[0];
                    if (current.count != 98) {
                        GameCanvas.releaseChild(current);
                    } else {
                        GameCanvas.releaseRoot(current);
                    }
                }
            }
            holder.slots[1] = child;
            if ((GameObject) holder.slots[1] != null) {
                // The holder's slot 0 takes the child's own slot-0 object, which then owns the
                // Player in its slot 2. That Player is created on demand when missing, and looping
                // follows holder.flag.
                holder.slots[0] = (GameObject) child.slots[0];
                if ((Player) ((GameObject) holder.slots[0]).slots[2] == null) {
                    GameCanvas.prepareObject((GameObject) holder.slots[0]);
                }
                Unit.setLoop(holder.flag != 0, holder);
            } else {
                // A null child detaches fully, leaving both slot 0 and slot 1 null.
                holder.slots[0] = null;
            }
            Simulation.releaseThread();
            return;
        }
        attachChild(child, (GameObject) holder.slots[0]);
    }

    /**
     * Layout content children in a container with scrolling behavior.
     * @param target the target unit to layout
     * @param scrollOffset the scroll offset for vertical layout
     */
    public static void layoutChildren(GameObject target, int scrollOffset) {
        // Children from slots[4] are stacked top-down. When their total height does not fit, the
        // indicator child goes at the bottom and the visible frame is cut back to the children
        // that fully fit. For example, target height 200, scrollOffset 20 and indicator height 30
        // leave 170; with children of 60 each, two fit (120) and the third does not, so the frame
        // becomes 120.
        int index = 0;
        GameObject firstChild = getAncestor(0, target);
        GameObject secondChild = getAncestor(1, target);
        GameObject activeChild = getAncestor(0, firstChild);
        GameObject indicatorChild = getAncestor(1, firstChild);
        // Both variables start as the target's getMode value, which this method uses as a height.
        short targetHeight, childHeight = targetHeight = ByteBuffer.getMode(target);
        short indicatorHeight = ByteBuffer.getMode(firstChild);

        target.slots[5] = activeChild;
        target.slots[6] = indicatorChild;

        ByteBuffer.setGraphics(secondChild, target);
        // values[1] is the number of entries in the slots[4] array that are laid out.
        int childCount = target.values[1];
        int totalHeight = 0;

        for (int i = 0; i < childCount; i++) {
            GameObject child = ((GameObject[]) target.slots[4])[i];
            childHeight = ByteBuffer.getMode(child);
            Unit.linkChild(secondChild, child);
            // Each child keeps its current offset on the other axis and is placed at the running
            // height total.
            Unit.setPosition(GameCanvas.getOffset(child), (short) totalHeight, child);
            totalHeight += childHeight;
        }

        // childHeight is reused here as the target's height, replacing the last child's height
        // left over from the loop.
        int constrainedHeight = childHeight = targetHeight;
        if (totalHeight >= childHeight - scrollOffset) {
            Unit.setPosition(GameCanvas.getOffset(firstChild), (short) (childHeight - indicatorHeight), firstChild);
            index = 0;
            short activeHeight = ByteBuffer.getMode(firstChild);
            // This holds the larger of scrollOffset and the indicator's height, and that amount is
            // kept clear at the bottom.
            short constrainedWidth = (short) scrollOffset;
            if (activeHeight > constrainedWidth) {
                constrainedWidth = activeHeight;
            }
            constrainedHeight = childHeight - constrainedWidth;
            for (int i = 0; i < childCount; ++i) {
                GameObject child = ((GameObject[]) target.slots[4])[i];
                childHeight = ByteBuffer.getMode(child);
                // Whole children are counted for as long as they still fit under the limit.
                if (index + childHeight <= constrainedHeight) {
                    index += childHeight;
                    continue;
                }
                // A count-164 child that only partly fits is cut to a whole number of steps of its
                // increment. For example, with 50 left and an increment of 16, (50 / 16) * 16 = 48
                // is added.
                if (child instanceof GameObject && Unit.isType(((GameObject) child).count, (short) 164)) {
                    int increment = Simulation.getFirstByte((GameObject) child.slots[2]);
                    index += ((constrainedHeight - index) / increment) * increment;
                }
                break;
            }
            // If not even part of the first child fits, index stays 0 and the frame keeps the full
            // limit.
            if (index > 0) {
                constrainedHeight = index;
            }
        }

        ByteBuffer.setFrame(getLimit(target), (short) constrainedHeight, secondChild);
        updateScroll(target);
    }
    /**
     * Write a 16-bit short value to a custom buffer.
     * @param value the short value to write
     * @param target the target custom buffer
     */
    public static void writeShortTo(short value, GameObject target) {
        // The value is written big-endian, high byte first. For example, 0x1234 gives 0x12 and
        // then 0x34. For negative shorts the mask keeps only bits 8 to 15, so -1 writes 0xFF,
        // 0xFF.
        Unit.writeByte((byte) ((0xFF00 & value) >> 8), target);
        Unit.writeByte((byte) (value & 255), target);
    }
    /**
     * Update button state based on holder configuration.
     * @param bitmap the bitmap canvas to update
     * @param state the button state boolean
     * @param holder the holder object containing button configuration
     */
    public static void updateButtonState(GameObject bitmap, boolean state, GameObject holder) {
        // Six booleans in slots[33] pick which corner pieces to draw. Even indices draw at x 72,
        // and odd indices draw at x 160 flipped horizontally. Indices 0 and 1 draw at the top, 4
        // and 5 at the bottom flipped vertically, and 2 and 3 draw sprite 1 at both. Every y is
        // shifted up by tiles[1].
        if (state == ((boolean[]) holder.slots[33])[0]) {
            addSprite(0, bitmap, (short) 72, (short) -holder.tiles[1], false, false, (GameObject) holder.slots[50]);
        }
        if (state == ((boolean[]) holder.slots[33])[2]) {
            addSprite(1, bitmap, (short) 72, (short) -holder.tiles[1], false, false, (GameObject) holder.slots[50]);
            addSprite(1, bitmap, (short) 72, (short) (156 - holder.tiles[1]), false, true, (GameObject) holder.slots[50]);
        }
        if (state == ((boolean[]) holder.slots[33])[4]) {
            addSprite(0, bitmap, (short) 72, (short) (156 - holder.tiles[1]), false, true, (GameObject) holder.slots[50]);
        }
        if (state == ((boolean[]) holder.slots[33])[1]) {
            addSprite(0, bitmap, (short) 160, (short) -holder.tiles[1], true, false, (GameObject) holder.slots[50]);
        }
        if (state == ((boolean[]) holder.slots[33])[3]) {
            addSprite(1, bitmap, (short) 160, (short) -holder.tiles[1], true, false, (GameObject) holder.slots[50]);
            addSprite(1, bitmap, (short) 160, (short) (156 - holder.tiles[1]), true, true, (GameObject) holder.slots[50]);
        }
        if (state == ((boolean[]) holder.slots[33])[5]) {
            addSprite(0, bitmap, (short) 160, (short) (156 - holder.tiles[1]), true, true, (GameObject) holder.slots[50]);
        }

        // Channels are set up after all sprites are added, whichever of them matched.
        Simulation.setupChannels(bitmap);
    }

    /**
     * Convert four short parameters to an array.
     * @param a1 the first short parameter
     * @param a2 the second short parameter
     * @param a3 the third short parameter
     * @param a4 the fourth short parameter
     * @return an array containing the four parameters
     */
    public static short[] toShortArray(short a1, short a2, short a3, short a4) {
        short[] flag = new short[4];
        flag[0] = a1;
        flag[1] = a2;
        flag[2] = a3;
        flag[3] = a4;
        return flag;
    }
    /**
     * Copy state attributes from source to destination unit.
     * @param source the source unit to copy from
     * @param destination the destination unit to copy to
     */
    public static void copyState(GameObject source, GameObject destination) {
        // Both objects need a Unit in slots[1] and a GameObject in slots[0], because the copy goes
        // on into both.
        destination.flag = (short) source.flag;
        destination.values[3] = source.values[3];
        destination.values[2] = source.values[2];
        destination.alpha = (byte) source.alpha;
        destination.visible = (byte) source.visible;
        destination.values[0] = source.values[0];
        destination.values[1] = source.values[1];
        ((Unit) destination.slots[1]).state = ((Unit) source.slots[1]).state;
        Unit.setBounds(((Unit) source.slots[1]).originX, ((Unit) source.slots[1]).originY, ((Unit) source.slots[1]).visible, (Unit) destination.slots[1]);
        // The nested slot-0 objects are copied by GameCanvas.copyState, so the copy reaches one
        // level deeper.
        GameCanvas.copyState((GameObject) source.slots[0], (GameObject) destination.slots[0]);
    }
    /**
     * Refresh unit display based on root simulation state.
     * @param unit the unit to refresh
     */
    public static void refreshFromRoot(GameObject unit) {
        // The move is always applied against slot 6 of whatever Simulation.getCurrent() returns
        // when this runs.
        ByteBuffer.applyMove(unit, (GameObject) Simulation.getCurrent().slots[6]);
    }
    /**
     * Append byte array data to the end of a buffer.
     * @param s the byte array to append
     * @param target the target buffer to append to
     */
    public static ByteBuffer appendBytes(byte[] s, ByteBuffer target) {
        // Both lengths are counted up to the first zero byte, so the append lands on the target's
        // current terminator.
        int baseLength = Unit.cStringLength(target.data);
        byte[] arrayLength = s;
        int intLength = Unit.cStringLength(arrayLength);

        // Capacity is made sure of before the copy, because the copy writes from baseLength
        // onward.
        Simulation.ensureCapacity(baseLength + intLength, target);
        // intLength + 1 bytes are passed so the copy can include s's terminating zero. For
        // example, "ab" plus "cd" gives base 2 and length 2: the copy starts at index 2 and moves
        // 3 bytes, giving "abcd".
        ByteBuffer.copyBytesUntilZero(target.data, arrayLength, baseLength, 0, intLength + 1);
        return target;
    }

    /**
     * Positions the scroll child of the container, centring it when the
     * content fits, then refreshes the container.
     */
    public static void updateScroll(GameObject unit) {
        // values[1] is the child count. With no children the scroll child is left alone, but
        // visibility and bounds are still refreshed below.
        if (unit.values[1] > 0) {
            boolean setMin = false;
            GameObject thisChild = getTarget(unit);
            GameObject queryChild = ByteBuffer.getTarget(unit);
            GameObject scrollChild = (GameObject) unit.slots[7];
            // A nonzero tiles[1] selects the axis that uses getLevel, getBottom and getMode and
            // moves tiles[0]. Zero uses getOffset, bottomEdge and getLimit and moves state.
            if (unit.tiles[1] != 0) {
                // setMin becomes true when the content span, from the first child's start to the
                // last edge, is larger than the scroll child's extent.
                if (Simulation.getBottom(queryChild) - ByteBuffer.getLevel(thisChild) > ByteBuffer.getMode(scrollChild)) {
                    setMin = true;
                }
            } else {
                if (Unit.bottomEdge(queryChild) - GameCanvas.getOffset(thisChild) > getLimit(scrollChild)) {
                    setMin = true;
                }
            }

            short pos = scrollChild.state;
            short offset = scrollChild.tiles[0];
            // When tiles[2] is set and the content fits, the scroll child is centred. For example,
            // extent 100, start 10 and end 70 give -(100 + 10 - 70) / 2 = -20.
            if (unit.tiles[2] != 0 && setMin == false) {
                if (unit.tiles[1] != 0) {
                    offset = (short) (-(ByteBuffer.getMode(scrollChild) + ByteBuffer.getLevel(thisChild) - Simulation.getBottom(queryChild)) / 2);
                } else {
                    pos = (short) (-(getLimit(scrollChild) + GameCanvas.getOffset(thisChild) - Unit.bottomEdge(queryChild)) / 2);
                }
            } else {
                // Otherwise the scroll child lines up with the start of the first child.
                if (unit.tiles[1] != 0) {
                    offset = ByteBuffer.getLevel(thisChild);
                } else {
                    pos = GameCanvas.getOffset(thisChild);
                }
            }
            // Both fields are written back, but only one of them changed, because the other began
            // as its own current value.
            scrollChild.state = pos;
            scrollChild.tiles[0] = offset;
            Unit.updateMotion(scrollChild);
        }
        Simulation.updateVisibility(unit);
        updateBounds(unit);
    }

    /**
     * Splits a vector (16.16 fixed point) into its component along the given
     * direction, stored in the first object, and the remainder, stored in the second.
     */
    public static void distributeSizes(int dim1, int dim2, int weight1, int weight2, GameObject projected, GameObject remainder, GameObject extra) {
        int[] projectedValues = projected.values;
        // This is the 16.16 dot product of (dim1, dim2) with (weight1, weight2). Each product is
        // widened to long before the 16-bit shift so it does not overflow int.
        int totalContainerDim = (int) (((long) dim1 * weight1) >> 16) + (int) (((long) dim2 * weight2) >> 16);

        // The dot product times the weight vector gives the projection, written to indices 0 and 2
        // only; index 1 is not touched. For example, weights (65536, 0) and dims (3.0, 4.0) give a
        // projection of (3.0, 0) and a remainder of (0, 4.0).
        projected.values[0] = (int) (((long) totalContainerDim * weight1) >> 16);
        projectedValues[2] = (int) (((long) totalContainerDim * weight2) >> 16);
        // The remainder is the input minus the projection. It is only perpendicular to the weights
        // when (weight1, weight2) has length 65536.
        remainder.values[0] = dim1 - projected.values[0];
        remainder.values[2] = dim2 - projected.values[2];
    }

    /**
     * Returns the minimum of two values.
     * @param a first value
     * @param b second value
     * @return minimum value
     */
    public static int min(int a, int b) {
        if (a < b) {
            return a;
        }
        return b;
    }

    /**
     * Layout panel container with icon and status display.
     */
    public static void layoutPanel(GameObject root) {
        // Children 3, 4, 6 and 7 of the table in slots[2] must exist. values[10] chooses which
        // child gives the icon buffer, and values[11] and values[9] give the two opacities.
        ByteBuffer.clearFlagsOf(root);
        GameObject tableComp = (GameObject) root.slots[2];
        GameObject itemNameBuffer = (GameObject) Simulation.getChildAt(6, tableComp);
        GameObject itemPriceBuffer = (GameObject) Simulation.getChildAt(7, tableComp);
        setOpacity((byte) root.values[11], itemNameBuffer);
        setOpacity((byte) root.values[9], itemPriceBuffer);

        ByteBuffer iconHolder = (ByteBuffer) Simulation.getChildAt(root.values[10], tableComp);

        GameObject iconDialog = (GameObject) Simulation.getChildAt(4, tableComp);
        GameObject icon = ((GameObject[]) iconDialog.slots[4])[0];
        Unit.setBuffer(iconHolder, icon);

        GameObject statusObj = (GameObject) Simulation.getChildAt(3, tableComp);
        // The dialog is laid out first, keeping 11 plus the status height clear at the bottom. The
        // status object is linked in only afterwards.
        layoutChildren(iconDialog, 11 + ByteBuffer.getMode(statusObj));
        Unit.linkChild(iconDialog, statusObj);
        int y = 0;
        // In the first branch the icon keeps its position, and the status goes at the height of
        // the icon target's getMode value.
        if (GameCanvas.isNoneChecked(getAncestor(0, getAncestor(0, iconDialog)))) {
            y = ByteBuffer.getMode(Simulation.getTargetOf(icon));
        } else {
            // centre icon and status within the 222-pixel area
            y = (222 - (ByteBuffer.getMode(icon) + ByteBuffer.getMode(statusObj))) / 2 - ByteBuffer.getAbsoluteX(Simulation.getTargetOf(icon));
            // A negative result means the icon and status are taller than the area, so they are
            // pinned to the top. For example, heights 100 and 40 with an absolute X of 5 give (222
            // - 140) / 2 - 5 = 36, so the status goes at 136.
            if (y < 0) {
                y = 0;
            }

            Unit.setPosition(GameCanvas.getOffset(icon), (short) y, icon);

            y += ByteBuffer.getMode(icon);
        }
        Unit.setPosition(GameCanvas.getOffset(statusObj), (short) y, statusObj);
    }

    /**
     * Check if unit is in placed state.
     * @param unit the unit to check
     * @return True if unit is placed
     */
    public static boolean isPlacedState(GameObject unit) {
        // All four conditions must hold: isNotMode, a state of 0, and a mode from 0 to 2
        // inclusive.
        if (ByteBuffer.isNotMode(unit) && Unit.getStateOf(unit) == 0
                && Simulation.getMode(unit) > -1 && Simulation.getMode(unit) < 3) {
            return true;
        }
        return false;
    }

    /**
     * Set the flag bit selected by mask -128 from value.
     * @param value false = 0, true = 1
     * @param sprite the sprite to modify
     */
    public static void setFlagBit(boolean value, GameObject sprite) {
        // The sprite is passed as both the first and the last argument of setBitFlag.
        setBitFlag(sprite, -128, value ? 1 : 0, sprite);
    }

    /**
     * Add a sprite at an offset from the anchor point selected by image,
     * rotated by len and pushed out by scale (16.16 fixed point).
     */
    public static void addTile(int stringref, int image, int len, int scale, boolean params, boolean flag, GameObject extra) {
        // image indexes the Unit array in extra.slots[0], and that Unit's positionX and positionZ
        // are the anchor.
        Unit layoutInfo = ((Unit[]) extra.slots[0])[image];
        int baseX = layoutInfo.positionX;
        long frameWidth = ByteBuffer.fixedMultiplyX(16, len);
        // scale is added to a fixed base, so the sprite's distance from the anchor grows with it.
        int radius = 4337 + scale;

        // Both offsets are 16.16 products shifted back by 16. The Z term is cast to long before it
        // is multiplied so that it cannot overflow int.
        addSpriteAt(stringref, baseX + (int) (frameWidth * radius >> 16), layoutInfo.positionZ + (int) ((long) Simulation.fixedDivide(16, len) * radius >> 16), params, flag, extra);
    }

    /**
     * Relink item spinner to match the other spinner's selection.
     * @param spinnerObj the spinner custom object
     */
    public static void relinkItem(GameObject spinnerObj) {
        // The current index is read from values[2] of the list table's child 1. It picks the
        // buffer in slots[27] that the selected table then shows.
        GameObject listTable = GameCanvas.getChildFor(1, (GameObject) spinnerObj.slots[18]);
        int curIndex = getAncestor(1, listTable).values[2];
        GameObject selectedTable = getAncestor(3, getAncestor(1, GameCanvas.getChildFor(0, (GameObject) spinnerObj.slots[18])));
        Unit.setBuffer(((ByteBuffer[]) spinnerObj.slots[27])[curIndex],
                (GameObject) selectedTable.slots[7]);
        // The text is copied into slot 6 first. values[2] is then set from the new zero-terminated
        // length, so updateLength and the item layout see the copied text.
        GameCanvas.copyBytes((ByteBuffer) ((GameObject) selectedTable.slots[7]).slots[3], (ByteBuffer) selectedTable.slots[6]);
        int length = Unit.cStringLength(((ByteBuffer) selectedTable.slots[6]).data);
        selectedTable.values[2] = length;
        Unit.updateLength(selectedTable);
        GameCanvas.layoutItemsFor(0, selectedTable);
    }

    /**
     * Check if buffer contains a value that is not NULL.
     * @param currNode the string buffer to check
     * @return True if has a non-null value
     */
    public static boolean hasValue(ByteBuffer currNode) {
        // An empty buffer and the literal text NULL both count as having no value.
        if (Unit.cStringLength((currNode).data) > 0 && !Simulation.bytesEqual(ByteBuffer.fromString("NULL"), (currNode))) {
            return true;
        }
        return false;
    }

    /**
     * Initialize sprite with default properties and child containers.
     * @param sprite the sprite to initialize
     */
    public static void initSprite(GameObject sprite) {
        // Resources are released before the start marker is reset and the arrays are replaced, the
        // same order that resetState2 uses.
        ByteBuffer.releaseResources(sprite);
        sprite.started = -1;
        sprite.slots[7] = new short[28];
        sprite.values[1] = 0;
        sprite.tiles[3] = 1;
        sprite.tiles[4] = 0;
        sprite.slots[8] = new short[2];
        GameObject dynBuffer = new GameObject(167);
        sprite.slots[6] = dynBuffer;
        // The sprite becomes activeObject's slot 0 and also refers to itself through slots[4].
        GameCanvas.activeObject.slots[0] = sprite;
        sprite.slots[4] = sprite;
        // The four layout shorts come from slot 6 of GameCanvas.loadedContext, which must hold a
        // short array of at least four entries.
        short[] flag = (short[]) GameCanvas.loadedContext.slots[6];
        ByteBuffer.setLayout(flag[0], flag[1], flag[2], flag[3], sprite);
        applySetting(22, 6, sprite);
        applySetting(23, 6, sprite);
        applySetting(20, 5, sprite);
        applySetting(26, 5, sprite);
        applySetting(27, 6, sprite);
    }

    /**
     * Check if Unit is in READY state.
     * @param item the custom item to check
     * @return True if item is READY
     */
    public static boolean isReady(Unit item) {
        // Only a slot value of 1 counts as ready.
        if (item.slot != 1) {
            return false;
        }
        return true;
    }

    /**
     * Set eight integer attributes of the target object.
     * @param param1 first parameter
     * @param param2 second parameter
     * @param param3 third parameter
     * @param param4 fourth parameter
     * @param param5 fifth parameter
     * @param param6 sixth parameter
     * @param param7 seventh parameter
     * @param param8 eighth parameter
     * @param lt the target custom object
     */
    static public void setAttributes(int param1, int param2, int param3, int param4, int param5, int param6, int param7, int param8, GameObject lt) {
        // The parameters do not map to indices in order: param6 goes to values[11], param7 to
        // values[7] and param8 to values[8].
        if (lt.count != 67) {
            lt.values[1] = param2;
            lt.values[0] = param1;
            lt.values[12] = param3;
            lt.values[9] = param4;
            lt.values[10] = param5;
            lt.values[7] = param7;
            lt.values[11] = param6;
            lt.values[8] = param8;
        } else {
            lt.values[1] = param2;
            lt.values[0] = param1;
            lt.values[12] = param3;
            lt.values[9] = param4;
            lt.values[10] = param5;
            lt.values[7] = param7;
            lt.values[11] = param6;
            lt.values[8] = param8;
        }
    }

    /**
     * Compute distance between point and unit.
     * @param x the x coordinate
     * @param z the z coordinate
     * @param abs if True return the absolute value of distance; if False return
     * directional distance.
     * @param unit the unit to measure distance to
     * @return distance between target and point
     */
    static public int computeDistance(int x, int z, boolean abs, Unit unit) {
        int minu = x;
        int minv = z;
        // This is the 16.16 dot product of the offset from (x, z) to the unit's position with
        // (kind, depth). For example, kind 65536, depth 0, positionX 10 and x 4 give 6.
        int mind = (int) ((((long) (unit.positionX - minu)) * unit.kind) >> 16) + (int) (((long) unit.depth * (unit.positionZ - minv)) >> 16);
        if (abs) {
            // Negating makes the result non-negative, except for Integer.MIN_VALUE, which stays
            // the same under negation.
            if (mind < 0) {
                mind = -mind;
            }
            return mind;
        }
        return mind;
    }

    /**
     * Update timeslot layout frames based on slot flags.
     * @param slot the slot locations unit
     */
    public static void updateSlots(GameObject slot) {
        // slotLocations.slots[1] is read as an int array with at least twelve entries, one per
        // slot.
        GameObject slotLocations = (GameObject) ((GameObject) Simulation.getCurrent().slots[9]).slots[8];

        ((GameObject) slot.slots[2]).values[1] = 4;

        // Entry i gets state 2 when its location flag is 1. Otherwise it gets state 1 when
        // Simulation.inRange accepts it for the current frame count, and otherwise state 0.
        for (int i = 0; i < 12; ++i) {
            // The child is fetched with index -1 on every pass, not with i.
            GameObject item = (GameObject) Simulation.getChildAt(-1, (GameObject) slot.slots[2]);
            int state;
            if (((int[]) slotLocations.slots[1])[i] == 1) {
                state = 2;
            } else if (Simulation.inRange(i, 3, 12, GameCanvas.frameCount, (GameObject) getCurrent().slots[2])) {
                state = 1;
            } else {
                state = 0;
            }

            layoutFrame(state, item);
        }
    }

    /**
     * Set active state and cascade to the object's target.
     * @param active the active state boolean
     * @param obj the root object to set active
     */
    public static void setActive2(boolean active, GameObject obj) {
        // Count-49 objects only store the flag, and only when it changes; turning them off stops
        // playback.
        if (obj.count != 49) {
            obj.flag = (short) (active == true ? 1 : 0);

            GameObject tar2 = Simulation.getTargetOf(obj);
            // Without a target the flag is stored but the activation and release steps below are
            // skipped.
            if (tar2 != null) {
                GameCanvas.setFlag(active, tar2);
            } else {
                return;
            }
            if (active == true) {
                // Count-94 objects get values[1] set to -2 and setActive(0, 0) before they are
                // moved.
                if (obj.count == 94) {
                    obj.values[1] = -2;
                    ByteBuffer.setActive(0, 0, obj);
                }
                GameObject target = Simulation.getTargetOf(obj);
                if (target != null) {
                    GameObject titleSlotObj = Simulation.getCurrent();
                    // The target is moved into the current simulation only when that simulation's
                    // slots 2 and 3 are different objects.
                    if ((GameObject) titleSlotObj.slots[2] != (GameObject) titleSlotObj.slots[3]) {
                        ByteBuffer.moveNodeRecursive(target, titleSlotObj);
                        GameCanvas.updateFlags(target, titleSlotObj);
                    }
                }
                refreshFromRoot((GameObject) obj.slots[0]);
            } else {
                // Turning off releases the source in slot 0, while turning on refreshes that same
                // slot-0 object against the current root.
                Unit.releaseSource((GameObject) obj.slots[0]);
            }
        } else if (obj.flag != (active == true ? 1 : 0)) {
            obj.flag = (short) (active == true ? 1 : 0);
            if (!active) {
                GameCanvas.stopPlayback(obj);
            }
        }
    }

    /**
     * Check if two regions overlap with the dynamic item.
     * @param item the bounding box to check against
     * @param currBlock the first distribution object
     * @param nextBlock the second distribution object
     * @param mdDataItem the custom item
     * @return True if regions overlap
     */
    public static boolean checkOverlap(Unit item, Unit currBlock, Unit nextBlock, GameObject mdDataItem) {
        if (Unit.overlaps(item, currBlock, nextBlock, true, mdDataItem)) {
            return true;
        }

        return false;
    }

    /**
     * Advance the timer by the elapsed amount and, once running, step the
     * object for every expired period.
     * @param mdDataOObj the elapsed amount
     * @param lc1Obj the timer object
     */
    public static void advanceTimer(int mdDataOObj, GameObject lc1Obj) {
        // values[3] is the phase, values[4] the countdown, values[2] the period, and values[0] and
        // values[1] the amounts applied on each step.
        switch (lc1Obj.values[3]) {
            case 0:
            case 1:
                // Once the countdown runs out, the phase becomes 2 and control falls through into
                // case 2 with no break. The elapsed amount is then taken off again and stepping
                // starts at once.
                if (lc1Obj.values[4] <= mdDataOObj) {
                    lc1Obj.values[3] = 2;
                } else {
                    lc1Obj.values[4] -= mdDataOObj;
                    break;
                }
            case 2:
                lc1Obj.values[4] -= mdDataOObj;
                // One step runs per period used up. For example, a countdown of -20 with period 40
                // runs once and leaves 20. The loop ends only if values[2] is positive.
                while (lc1Obj.values[4] <= 0) {
                    int units = lc1Obj.values[0];
                    int value = lc1Obj.values[1];
                    GameCanvas.setCount((short) ((units) + ByteBuffer.getAnchorX(lc1Obj)), lc1Obj);
                    GameCanvas.setVolumeLevel((short) (Simulation.getLinkedIndex(lc1Obj) + value), lc1Obj);
                    lc1Obj.values[4] += lc1Obj.values[2];
                }
                return;

            // All other states ignored
        }
    }

    /**
     * Release resources and reset the start marker.
     * @param obj the root object to reset
     */
    public static void resetState2(GameObject obj) {
        ByteBuffer.releaseResources(obj);
        obj.started = -1;
    }

    /**
     * Check if slot can be selected.
     * @param slotNum the slot to check
     * @return True if slot can be selected
     */
    public static boolean canSelect(GameObject slotNum) {

        // Any one of these blocks selection: a set flag, a nonzero first entry, a second or third
        // entry of 18 or 0, the owner's first boolean set, the owner's color at zero, or a failed
        // Simulation.isMatch.
        if (slotNum.flag != 0 || ((int[]) slotNum.slots[1])[0] != 0 || ((int[]) slotNum.slots[1])[1] == 18 || ((int[]) slotNum.slots[1])[1] == 0 || ((int[]) slotNum.slots[1])[2] == 18 || ((int[]) slotNum.slots[1])[2] == 0 || ((boolean[]) ((GameObject) slotNum.slots[0]).slots[0])[0] == true || ((GameObject) slotNum.slots[0]).color == 0 || !Simulation.isMatch(slotNum.values[0], slotNum)) {
            return false;
        }
        return true;
    }
    /**
     * Refresh timeslot layout frames for all slots.
     * @param slot the unit holding all slot entries
     */
    public static void refreshSlots(GameObject slot) {
        // This works like updateSlots, but entry i is the ancestor-2 node of child i of slots[18],
        // and no count is written first.
        GameObject slotLocations = (GameObject) ((GameObject) Simulation.getCurrent().slots[9]).slots[8];
        for (int i = 0; i < 12; ++i) {
            GameObject item = getAncestor(2, (GameObject) GameCanvas.getChildFor(i, (GameObject) slot.slots[18]));
            int state;
            if (((int[]) slotLocations.slots[1])[i] == 1) {
                state = 2;
            } else if (Simulation.inRange(i, 3, 12, GameCanvas.frameCount, (GameObject) getCurrent().slots[2])) {
                state = 1;
            } else {
                state = 0;
            }

            layoutFrame(state, item);
        }
    }

    /**
     * Check if bit pattern is set in value.
     * @param value the value to check against
     * @param slotInfo the slot information unit
     * @return True if bit pattern is set
     */
    public static boolean hasFlag(int value, GameObject slotInfo) {
        // True when any bit of value is set in values[4], not only when all are. For example,
        // value 6 with values[4] = 2 returns true.
        if ((slotInfo.values[4] & value) == 0) {
            return false;
        }
        return true;
    }

    /**
     * Reload children from buffers and object data.
     * @param icon the icon object to reload
     */
    public static void reloadChildren(GameObject icon) {
        // The cache is cleared and the old tree and node are released before slots 8 and 9 are
        // filled again. Slots 7 and 14 keep their references after the release.
        GameCanvas.clearCache(icon);

        if ((GameObject) icon.slots[7] != null) {
            GameCanvas.releaseTree((GameObject) icon.slots[7]);
        }

        if ((GameObject) icon.slots[14] != null) {
            GameCanvas.releaseNode((GameObject) icon.slots[14]);
        }

        // Slot 9 takes child 0 and slot 8 takes child 1 of the object found through
        // slots[11].slots[0].
        GameObject child = (GameObject) Simulation.getChildAt(0, (GameObject) ((GameObject) icon.slots[11]).slots[0]);
        icon.slots[9] = child;

        GameObject child2 = (GameObject) Simulation.getChildAt(1, (GameObject) ((GameObject) icon.slots[11]).slots[0]);
        icon.slots[8] = child2;
    }

    /**
     * Set the opacity level of a widget.
     * @param op the opacity byte value
     * @param c the widget object to modify
     */
    public static void setOpacity(byte op, GameObject c) {
        c.tiles[4] = op;
    }

    /**
     * Convert type constant to index position.
     * @param type the type constant
     * @return the index position
     */
    public static int typeToIndex(short type) {
        // Type 9 maps to 1, 7 to 2, 5 to 3 and 11 to 4; every other type maps to 0.
        if (type == 9) {
            return 1;
        }
        if (type == 7) {
            return 2;
        }
        if (type == 5) {
            return 3;
        }
        if (type == 11) {
            return 4;
        }
        return 0;
    }

    /**
     * Shut down the item's child objects and refresh it.
     * @param uiItemObj the custom item to shut down
     */
    public static void shutdownItem(GameObject uiItemObj) {
        GameObject cBuffSource = (GameObject) uiItemObj.slots[6];
        // Slot 6 is flagged first. Slot 5 is then resized, deactivated and stopped, in that order.
        GameCanvas.setFlag(true, cBuffSource);

        GameCanvas.setSize((GameObject) uiItemObj.slots[5]);

        ByteBuffer.setActive(0, 0, (GameObject) uiItemObj.slots[5]);
        GameCanvas.stopPlayback((GameObject) uiItemObj.slots[5]);

        // Slot 4 is only reset when it is locked: its rate goes to 65536 (1.0 in 16.16), values[2]
        // to 0, and it is resized and deactivated.
        if (GameCanvas.isLocked((GameObject) uiItemObj.slots[4])) {
            ByteBuffer.setRate(65536, (GameObject) uiItemObj.slots[4]);
            ((GameObject) uiItemObj.slots[4]).values[2] = 0;
            GameCanvas.setSize((GameObject) uiItemObj.slots[4]);
            ByteBuffer.setActive(0, 0, (GameObject) uiItemObj.slots[4]);
        }

        refreshFromRoot(uiItemObj);
    }

    /**
     * Layout and display a specific frame in the frame list.
     * @param iFrame the frame index to display
     * @param tempDic the frame list unit
     */
    public static void layoutFrame(int iFrame, GameObject tempDic) {
        GameObject fl = (GameObject) tempDic.slots[3];
        if (fl != null) {
            // each frame takes eight shorts
            iFrame = iFrame % (((short[]) fl.slots[1]).length >> 3);
            tempDic.values[0] = iFrame;

            short cX = ((short[]) fl.slots[1])[(iFrame << 3) + 6];
            short cY = ((short[]) fl.slots[1])[(iFrame << 3) + 7];
            // A nonzero state replaces the stored X with getLimit, and a nonzero tiles[0] replaces
            // the stored Y with getMode.
            if (tempDic.state != 0) {
                cX = getLimit(tempDic);
            }
            if (tempDic.tiles[0] != 0) {
                cY = ByteBuffer.getMode(tempDic);
            }
            ByteBuffer.setPosition(cX, cY, tempDic);
        }
    }

    /**
     * Clear item references and reset item state.
     * @param item the item object to clear
     */
    public static void clearItem(GameObject item) {
        // values[9] and values[3] are set to -1 and 2, and values[6] to 0x80, not to zero like the
        // other fields.
        item.values[9] = -1;
        item.values[3] = 2;
        item.slots[5] = null;
        item.slots[1] = null;
        item.slots[6] = null;
        item.slots[2] = null;

        item.color = 0;

        item.values[8] = 0;
        item.alpha = 0;
        item.visible = 0;
        item.mode = 1;
        item.values[4] = 0;
        item.values[5] = 0;
        item.values[6] = 0x80;
        Unit.clearCounters(item);
        Simulation.clearMarks(item);

        // The slot-7 object is detached before slot 0 is cleared; slot 7 itself keeps its
        // reference.
        detachObject((GameObject) item.slots[7]);
        item.slots[0] = null;
    }

    /**
     * Allocate a 12-entry int array in slot 1.
     */
    public static void allocateBuffer(GameObject obj) {
        obj.slots[1] = new int[12];
    }

    /**
     * Check the loaded state of the current item containers.
     * @return True if the containers count as loaded
     */
    public static boolean isLoaded() {
        // Returns false only when both hold: the owner-linked object's values[9] is not 2, and the
        // flag in slot 8 of the current simulation's slot 9 is nonzero.
        if (((GameObject) ByteBuffer.getOwner((GameObject) ((GameObject) Simulation.getCurrent().slots[9]).slots[7]).slots[6]).values[9] != 2
                && ((GameObject) ((GameObject) Simulation.getCurrent().slots[9]).slots[8]).flag != 0) {
            return false;
        }
        return true;
    }

    /**
     * Set the volume of the current channel, following linked
     * containers recursively.
     * @param obj the root object to set volume
     */
    public static void setVolume(GameObject obj) {
        // Count-88 objects pass the call on through slots[0], the same chain that attachChild
        // follows.
        if (obj.count != 88) {
            Unit.lockGlobal();

            // Any exception from the player or its control is caught, so releaseThread after the
            // block is still reached.
            try {
                if ((GameObject) obj.slots[0] != null) {
                    VolumeControl vc = (VolumeControl) ((Player) ((GameObject) obj.slots[0]).slots[2]).getControl("VolumeControl");
                    if (vc != null) {
                        getRootObject();
                        // The level is 100 times the product of this object's color and the root's
                        // slot-3 color, shifted right by 16. A zero color on either side gives
                        // level 0, the same value that isAudible checks.
                        vc.setLevel(100 * obj.color * ((GameObject) GameCanvas.activeObject.slots[3]).color >> 16);
                    }
                }
            } catch (Exception e) {

            }
            Simulation.releaseThread();
        } else {
            setVolume((GameObject) obj.slots[0]);
        }
    }

    /**
     * Check if it is audible.
     * @param obj the object to check
     * @return True if audible
     */
    public static boolean isAudible(GameObject obj) {
        return (obj.color != 0);
    }

    /**
     * Find the index of a thread among the two worker threads.
     * @param th the thread to search for
     * @return the index of the thread, or 2 if not found
     */
    public static int indexOfThread(Thread th) {
        // The search runs from index 1 down to 0. A result of 2 means the thread is in neither
        // entry.
        int idx = 2;

        while (--idx >= 0) {
            if (th == GameCanvas.threadFlags[idx]) {
                return idx;
            }
        }
        return 2;
    }

    /**
     * Resolve and navigate to the target of a unit chain.
     * @param pg the unit to resolve
     * @return the resolved unit
     */
    public static GameObject resolveTarget(GameObject pg) {
        // Count 0 follows the selected child in values[2] recursively until it reaches -1. Count
        // 81 follows slots[4] when tiles[1] is set and slots[4] is not null. Any other count comes
        // back unchanged.
        switch (pg.count) {
            case 0:
                if (pg.values[2] != -1) {
                    pg = resolveTarget(((GameObject[]) pg.slots[4])[pg.values[2]]);
                }
                break;
            case 81:
                if (pg.tiles[1] != 0 && (GameObject) pg.slots[4] != null) {
                    pg = (GameObject) pg.slots[4];
                }
                break;
        }
        return pg;
    }

    /**
     * Returns the object's alpha value.
     * @param context the object to query
     * @return the alpha value
     */
    public static short getX(GameObject context) {
        return context.alpha;
    }

    /**
     * Select a specific child from a container by index.
     * @param index the child index to select
     * @param enable if True, attach the selected child to the current root
     * @param disable passed on to the selection state
     * @param init passed on to the selection state
     * @param obj the container object
     */
    public static void selectChild(int index, boolean enable, boolean disable, boolean init, GameObject obj) {
        // values[2] is updated before the old child is unpaused, and the old child is unpaused
        // only when it was valid and differs from the new index.
        int oldSel = obj.values[2];
        obj.values[2] = index;
        if (oldSel >= 0 && oldSel != index) {
            Simulation.setPaused(false, false, ((GameObject[]) obj.slots[4])[oldSel]);
        }
        GameObject child = ((GameObject[]) obj.slots[4])[index];
        // The new child is set inactive against slots[7] and its paused state is set before the
        // bounds are recomputed.
        setActive(child, false, (GameObject) obj.slots[7]);
        setPausedState(true, disable, init, child);
        updateBounds(obj);
        if (enable) {
            ByteBuffer.setRoot(child, Simulation.getCurrent());
        }
        // values[3] copies the final selection, so both fields hold the same index when this
        // returns.
        obj.values[3] = obj.values[2];
    }

    /**
     * Returns the object's visible value.
     * @param context the object to query
     * @return the visible value
     */
    public static short getY(GameObject context) {
        return context.visible;
    }

    /**
     * Returns the object's state value.
     * @param context the object to query
     * @return the state value
     */
    public static short getAnchor(GameObject context) {
        return context.state;
    }
}
