/*
 * Static wrappers over java.util.Vector that hold Listener elements: new vectors start empty and
 * grow by 32, and loadFrom replaces a vector's contents with listeners read from a SerialReader.
 */
import java.util.Vector;

public final class VectorUtil {

    public static Vector newVector() {
        return createVector(0, 32);
    }

    private static Vector createVector(int initialSize, int increment) {
        return new Vector(initialSize, increment);
    }

    private static void clearVector(Vector vector) {
        vector.removeAllElements();
    }

    public static int indexOf(Listener listener, Vector vector) {
        return vector.indexOf(listener);
    }

    public static int size(Vector vector) {
        return vector.size();
    }

    public static void setAt(Listener listener, int index, Vector vector) {
        vector.setElementAt(listener, index);
    }

    public static void addItem(Listener listener, Vector vector) {
        vector.addElement(listener);
    }

    public static void removeAt(int index, Vector vector) {
        vector.removeElementAt(index);
    }

    private static void ensureCapacity(int capacity, Vector vector) {
        vector.ensureCapacity(capacity);
    }

    public static void loadFrom(SerialReader reader, Vector vector) {
        // If SerialReader.isSupported is false, nothing is read and the vector keeps its contents.
        if (SerialReader.isSupported()) {
            // The count comes before the items; the vector is cleared and pre-sized to it, then
            // each object read is converted with Listener.fromObject.
            int count = reader.readInt();
            clearVector(vector);
            ensureCapacity(count, vector);
            for (int i = 0; i < count; i++) {
                addItem(Listener.fromObject(reader.readObject((byte) -1, true, false)), vector);
            }
        }
    }

    public static Listener elementAt(int index, Vector vector) {
        // A null element casts without error and is returned as null.
        return (Listener) vector.elementAt(index);
    }

}
