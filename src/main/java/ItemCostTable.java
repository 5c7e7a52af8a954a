/**
 * Returns item costs from a fixed 20-entry table indexed by item id; the category is 1.
 */
public final class ItemCostTable extends Track {
    public final byte getCategoryId() {
        return 1;
    }

    public final int getItemCost(int itemId) {
        return new int[]{30, 20, 10, 80, 80, 50, 45, 35, 35, 50, 40, 40, 70, 25, 30, 50, 70, 20, 40, 60}[itemId];
    }
}
