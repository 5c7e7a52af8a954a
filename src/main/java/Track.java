/**
 * A table of per-item scores kept by a StageState: get(i) is the raw score of item i and
 * getCount() the table's category id, which StageState saves with the stage.
 */
public abstract class Track {
    public abstract byte getCategoryId();

    public abstract int getItemCost(int itemId);

    public final int get(int i) {
        return getItemCost(i);
    }

    public final int getCount() {
        return getCategoryId();
    }
}
