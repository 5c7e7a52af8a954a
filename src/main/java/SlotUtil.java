/**
 * Static helpers for ItemList slots and scene panels. They insert and remove slots while
 * repositioning rows at a fixed height, look items up by group id, map widths and values to codes,
 * run panel start and stop sequences, check text, and compute a FixedMath result from two vectors.
 * Row positions assume every row has the height of the item being inserted or removed.
 */
public final class SlotUtil {

    public static void insertItem(ItemList list, ToggleItem item, int index){
        item.setVisible(true);
        int count = list.size();
        list.count = count + 1;
        short height = item.height;
        // Shift the following items down by one row
        for (int i = count; i > index; i--) {
            list.setSlot(i, list.getSlot(i - 1));
            list.getSlot(i).setPosition((short) 0, (short) (i * height));
        }
        list.setSlot(index, item);
        item.setPosition((short) 0, (short) (index * height));
        list.refreshState();
    }


    public static void removeItem(ItemList list, int index) {
        list.getSlot(index).setVisible(false);
        int count = list.size();
        short height = list.getSlot(index).height;
        // Shift the following items up by one row
        for (; index < count - 1; index++) {
            list.setSlot(index, list.getSlot(index + 1));
            list.getSlot(index).setPosition((short) 0, (short) (index * height));
        }
        list.count = count - 1;
        list.refreshState();
    }


    public static int indexOfItem(ItemList list, int id) {
        int count = list.size();
        for (int index = 0; index < count; index++) {
            // The first match wins; -1 means no item has the id.
            if (list.getItem(index).groupId == id) {
                return index;
            }
        }
        return -1;
    }


    public static int toRotationCode(short width) {
        if (width == 8) {
            return 1;
        } else if (width == 6) {
            return 2;
        } else if (width == 4) {
            return 3;
        } else if (width == 9) {
            return 4;
        } else {
            return 0;
        }
    }


    /**
     * Same mapping as toRotationCode but without the width 9 case, so 9 gives 0 here.
     */
    public static int toRotationCodeBasic(short width) {
        if (width == 8) {
            return 1;
        } else if (width == 6) {
            return 2;
        } else if (width == 4) {
            return 3;
        } else {
            return 0;
        }
    }


    public static int toSlotIndex(int value) {
        // Example: 7 gives 0, 16 gives 9, and 17 gives -1.
        if (value >= 7 && value <= 16) {
            return value - 7;
        } else {
            return -1;
        }
    }


    public static void initPanel(SceneNode panel) {
        // The order is: add to state, depth 0, reset, a (0, 0) message, then resume. refreshPanel
        // resets before removing.
        panel.addToState();
        panel.setDepth(0);
        panel.resetState();
        panel.onMessage(0, 0);
        panel.resume();
    }


    public static void refreshPanel(SceneNode panel) {
        panel.resetState();
        panel.removeFromState();
    }


    public static boolean isBlankText(PageTextInput input) {
        ByteString text = new ByteString(input.pageSet.text);
        ByteString ellipsis = new ByteString(ByteUtil.stringToBuffer("..."));
        // Empty text and text equal to "..." both count as blank.
        if (text.isEmpty() || text.contentEquals(ellipsis)) {
            return true;
        } else {
            return false;
        }
    }


    public static ByteString trimSpaces(ByteString source) {
        ByteString copy = new ByteString(source);
        // Leading spaces go first; for an all-space string the trailing loop then finds nothing.
        // Example: "  ab " gives "ab". The source is left unchanged.
        while (copy.length() > 0 && copy.byteAt(0) == 32) {
            copy.removeAt(0);
        }
        for (int i = copy.length() - 1; i >= 0; i--) {
            if (copy.byteAt(i) == 32) {
                copy.removeAt(i);
            } else {
                break;
            }
        }
        return copy;
    }


    public static int resolveValue(Vec3 direction, Vec3 normal) {
        FixedMath.emptyValue();
        int dotValue = FixedMath.normalizeValue(direction.dot(normal, 16));
        int result;
        // The dot value is compared with powerOfTwo(16) and its negation. The first case gives
        // zero, the second gives scaleByConstant(16), and otherwise finalizeValue decides.
        if (FixedMath.isAtLeast(FixedMath.powerOfTwo(16), dotValue)) {
            result = FixedMath.zero();
        } else if (FixedMath.isAtMost(FixedMath.negate(FixedMath.powerOfTwo(16)), dotValue)) {
            result = FixedMath.scaleByConstant(16);
        } else {
            result = finalizeValue(dotValue);
            int scale = FixedMath.mulShifted(normal.x, 16, direction.z);
            // When the normalized difference of normal.z·direction.x and normal.x·direction.z is
            // negative, doubled(16) is subtracted from the result.
            if (FixedMath.isNegative(FixedMath.normalizeValue(FixedMath.subtract(FixedMath.mulShifted(normal.z, 16, direction.x), scale)))) {
                result = FixedMath.subtract(result, FixedMath.doubled(16));
            }
        }
        return result;
    }


    public static int finalizeValue(int value) {
        int clamped = clampValue(value);
        int result;
        // Negative clamped values are mirrored. expApprox runs on the negated value, and the
        // result is the negation of scaleByConstant(16) minus it.
        if (FixedMath.isNegative(clamped)) {
            int shifted = FixedMath.expApprox(16, FixedMath.negate(clamped));
            result = FixedMath.negate(FixedMath.subtract(FixedMath.scaleByConstant(16), shifted));
        } else {
            result = FixedMath.expApprox(16, clamped);
        }
        return FixedMath.normalizeValue(result);
    }


    private static int clampValue(int value) {
        // Returns powerOfTwo(16) or its negation when the matching FixedMath comparison holds, and
        // the value unchanged otherwise.
        if (FixedMath.isGreater(FixedMath.powerOfTwo(16), value)) {
            return FixedMath.powerOfTwo(16);
        } else if (FixedMath.isLess(FixedMath.negate(FixedMath.powerOfTwo(16)), value)) {
            return FixedMath.negate(FixedMath.powerOfTwo(16));
        } else {
            return value;
        }
    }
}
