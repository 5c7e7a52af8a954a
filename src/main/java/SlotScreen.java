/**
 * Lists entries read from reader objects, keeps only those the PurchaseCatalog names, and shows
 * details and up to two error toggles for the selected one. updateWorker runs load2 (build, then
 * filter through compact), then save (copy entry sprites into list rows and trim surplus rows),
 * then the parent update, then select(0). A touch on the current row reselects it. isKeyPressed
 * records the selected entry's id with the catalog before forwarding a toggle key as the current
 * row's group id.
 */
public final class SlotScreen extends ListMenu {
    /**
     * After compact, holds only catalog-listed entries in catalog order. slotCount is the number
     * in use.
     */
    public VertexBuffers[] slots;
    public int slotCount;

    private void load2() {
        final StreamReader r = reader;

        // Entry ids come in blocks three apart (11, 14, 17, 20), so n is expected to be at most 3.
        // Every entry shares one empty ByteString in two constructor positions.
        final int n = r.getInt(10);
        slots = createSlots(n);
        slotCount = n;

        final ByteString first = new ByteString();

        for (int i = 0; i < n; i++) {
            ByteString str1 = ByteString.fromObject(r.getObject(11 + i));
            ByteString str2 = ByteString.fromObject(r.getObject(14 + i));
            ByteString str3 = ByteString.fromObject(r.getObject(17 + i));
            Sprite sprite = ItemDef.from(r.getObject(20 + i)).sprite;
            slots[i] = new VertexBuffers(str1, first, str3, first, str2,
                                    sprite);
        }
        compact();
    }

    private void compact() {
        final PurchaseCatalog prod = GameApp.current().getAnimations();
        final int numProds = prod.productCount;
        final ByteString[] names = prod.productIds;

        final VertexBuffers[] filtered = createSlots(slotCount);
        int count = 0;

        // Walks the catalog rather than the entries, so filtered follows catalog order. Ids with
        // no matching entry add nothing.
        for (int i = 0; i < numProds; i++) {
            VertexBuffers s = findSlot(slots, slotCount, names[i]);
            if (s != null) {
                filtered[count++] = s;
            }
        }

        // Entries missing from filtered are nulled in the old array before it is dropped.
        for (int i = 0; i < slotCount; i++) {
            VertexBuffers s = findSlot(filtered, slotCount, slots[i].vertexBuf);
            if (s == null) {
                slots[i] = null;
            }
        }

        slots = null;
        slots = filtered;
        // From here count bounds every loop over slots; the unfilled tail of filtered stays null.
        slotCount = count;
    }

    public final boolean onItemTouched(Widget widget, int key, int type) {
        boolean ok = super.onItemTouched(widget, key, type);
        // A touch on the current row (key -127, type 1) runs select for it again.
        if (key == -127 && type == 1) {
            int si = itemList.currentIndex;
            if (si != -1 && widget == itemList.getItem(si)) {
                select(si);
            }
        }
        if (key != -122) {
            if (type == 1) {
                itemList.refreshState();
            }
        }
        return ok;
    }

    /**
     * A linear search over the first count positions that skips nulls. It returns the first entry
     * whose vertexBuf matches by content, or null.
     */
    private VertexBuffers findSlot(VertexBuffers[] array, int count, ByteString key) {
        for (int i = 0; i < count; i++) {
            VertexBuffers it = array[i];
            if (it != null && it.vertexBuf.contentEquals(key)) {
                return it;
            }
        }
        return null;
    }

    private void select(int i) {
        final VertexBuffers slot = slots[i];
        final StreamReader r = reader;

        TextWrapper.fromObject(r.getObject(8)).setText(new ByteString(slot.indexBuf));
        TextWrapper.fromObject(r.getObject(9)).setText(new ByteString(slot.colorBuf));

        // This local list from object 4 shadows the inherited itemList.
        ItemList itemList = ItemList.from(r.getObject(4));

        ToggleItem item1 = ToggleItem.castFrom(r.getObject(5));
        ToggleItem item2 = ToggleItem.castFrom(r.getObject(6));

        final PurchaseCatalog prod = GameApp.current().getAnimations();
        int idx = 0;

        // Removes up to two rows from the front, one per visible toggle, before reinserting
        // toggles from fresh error codes.
        if (item1.visible) {
            SlotUtil.removeItem(itemList, 0);
        }

        if (item2.visible) {
            SlotUtil.removeItem(itemList, 0);
        }

        // A nonzero code is stored as the toggle's groupId, which isKeyPressed later matches, and
        // inserts the toggle. The buy toggle goes first, so the category toggle lands at index 1
        // when both appear.
        int buyError = prod.getBuyError(slot.vertexBuf);
        item1.groupId = (byte) buyError;

        if (buyError != 0) {
            SlotUtil.insertItem(itemList, item1, 0);
            idx = 1;
        }

        int catError = prod.getCatError(slot.vertexBuf);
        item2.groupId = (byte) catError;

        if (catError != 0) {
            SlotUtil.insertItem(itemList, item2, idx);
        }

        // With any rows, the first is selected and checked and both queues are enabled. An empty
        // list disables both queues.
        if (itemList.size() > 0) {
            itemList.setCurrentIndex(0, false);
            itemList.getItem(0).setChecked(true);

            if (itemList.size() > 1) {
                itemList.getItem(1).setChecked(false);
            }
            primaryQueue.setActive(true);
            secondaryQueue.setActive(true);
        } else {
            primaryQueue.setActive(false);
            secondaryQueue.setActive(false);
        }
    }

    private void save() {
        final ItemList il = itemList;
        final VertexBuffers[] slotArr = slots;
        final int ca = slotCount;
        final int cb = il.size();
        final int n = MathUtil.maxOf(ca, cb);
        int removed = 0;

        // Example: 2 entries and 4 rows sets sprites on rows 0 and 1, then removes row 3 and then
        // row 2. Rows below the entry count are read without a size check, so the list must have
        // at least that many.
        for (int ia = 0; ia < n; ia++) {
            if (ia < ca) {
                // slot item
                Object item1 = il.getItem(ia).childAt(0);
                ((ItemDef) item1).setSprite(slotArr[ia].sprite);
            } else {
                // remove surplus rows from the end
                SlotUtil.removeItem(il, cb - removed - 1);
                removed++;
            }
        }
        // The count is then forced to the entry count before laying the rows out again.
        il.setCount(ca);

        final ItemList l2 = ItemList.from(reader.getObject(4));
        RowLayout.layoutRow(l2, 0, (short) 0);
        LayoutHelper.layoutChildren(il);
    }

    public final boolean isKeyPressed(int key) {
        boolean out = false;
        ToggleItem item1 = ToggleItem.castFrom(reader.getObject(5));
        ToggleItem item2 = ToggleItem.castFrom(reader.getObject(6));

        // Key 0 is excluded first because a toggle whose code was 0 keeps groupId 0. A matching
        // key records the selected entry's id and forwards the group id of the list's current row.
        if (key != 0 && (key == -79 || key == item1.groupId || key == item2.groupId)) {
            GameApp.current().getAnimations().setPendingKey(slots[itemList.currentIndex].vertexBuf);
            ItemList il = ItemList.from(reader.getObject(4));
            if (il.size() > 0) {
                out = super.isKeyPressed(il.getItem(il.currentIndex).groupId);
            }
        } else {
            out = super.isKeyPressed(key);
        }
        return out;
    }

    public final void updateWorker() {
        // select(0) needs at least one entry left after filtering.
        load2();
        save();
        super.updateWorker();
        select(0);
    }

    public final void release() {
        clearSlots();
        super.release();
    }

    private static VertexBuffers[] createSlots(int length) {
        return new VertexBuffers[length];
    }

    private void clearSlots() {
        if (slots != null) {
            // Only the first slotCount entries are cleared before the array is dropped.
            for (int i = 0; i < slotCount; i++) {
                slots[i] = null;
            }
        }
        slots = null;
        slotCount = 0;
    }

    public SlotScreen() {
        super(0);
        slots = null;
    }
}
