/*
 * Static wrappers over java.util.Vector for game components, plus a loader that refills a vector
 * from a stream. New vectors start empty and grow by 32 elements at a time.
 */
import java.util.Vector;

public final class VectorUtil {
    public static int getZero() {
        return 0;
    }

    public static void addObject(GameComponent obj, Vector vec) {
        vec.addElement(obj);
    }

    public static int indexOf(GameComponent obj, Vector vec) {
        return vec.indexOf(obj);
    }

    public static void removeAt(int index, Vector vec) {
        vec.removeElementAt(index);
    }

    public static GameComponent elementAt(int index, Vector vec) {
        // Throws ClassCastException if the element is not a GameComponent.
        return (GameComponent) vec.elementAt(index);
    }

    public static void setAt(GameComponent obj, int index, Vector vec) {
        vec.setElementAt(obj, index);
    }

    public static Vector createVector() {
        return newVector(0, 32);
    }

    private static void clear(Vector vec) {
        vec.removeAllElements();
    }

    public static int size(Vector vec) {
        return vec.size();
    }

    private static Vector newVector(int capacity, int increment) {
        return new Vector(capacity, increment);
    }

    private static void ensureCapacity(int capacity, Vector vec) {
        vec.ensureCapacity(capacity);
    }

    public static void readObjects(StreamReader in, Vector out) {
        // If the reader is not supported, the vector is left as it is. Otherwise the count is read
        // first, then the vector is cleared and sized for it, and each object is appended in
        // stream order.
        if (StreamReader.isSupported()) {
            int count = in.readIntValue();
            clear(out);
            ensureCapacity(count, out);
            for (int i = 0; i < count; i++) {
                addObject(GameComponent.cast(in.readObject((byte) -1, true, false)), out);
            }
        }
    }
}
