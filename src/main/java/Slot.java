/**
 * Pairs an index, -1 by default, with a dirty flag; createArray fills an array with fresh default
 * slots.
 */
public final class Slot {
    public int index;
    public boolean dirty;

    public Slot() {
        this(-1);
    }

    public Slot(int idx) {
        this.index = idx;
    }

    public static Slot[] createArray(int count) {
        Slot[] arr = new Slot[count];
        for(int i = 0; i < count; i++) {
            arr[i] = new Slot();
        }
        return arr;
    }
}
