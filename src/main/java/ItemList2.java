import java.util.Vector;

/**
 * Vector-backed list of SpriteBank items; get casts each element, so an element of another type
 * throws ClassCastException.
 */
public final class ItemList2 {
    public Vector items;

    public final int size() {
        return this.items.size();
    }

    public final SpriteBank get(int index) {
        return (SpriteBank)this.items.elementAt(index);
    }

    public final void add(SpriteBank item) {
        this.items.addElement(item);
    }

    private ItemList2(int initialCapacity, int capacityIncrement) {
        this.items = new Vector(initialCapacity, capacityIncrement);
    }

    public ItemList2() {
        // Starts empty and grows by 32 elements whenever capacity runs out.
        this(0, 32);
    }

    public static int getDefaultIndex() {
        return 0;
    }
}
