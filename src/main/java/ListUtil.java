import java.util.Vector;

public final class ListUtil {

  /** Create a new object list */
  public static Vector newList() {
    // Starts empty and grows in steps of 32 elements.
    return newListWithCapacity(0, 0x20);
  }
  private static Vector newListWithCapacity(int initial, int increment) {
    return new Vector(initial, increment);
  }

  /** Returns the object at the given index */
  public static StreamReader getAt(int index, Vector vector) {
    // Throws ClassCastException if the element is not a StreamReader.
    return (StreamReader) vector.elementAt(index);
  }

  /** Appends an item to the vector */
  public static void push(StreamReader item, Vector vector) {
    vector.addElement(item);
  }

  /** Removes an item from the vector */
  public static void removeFrom(StreamReader item, Vector vector) {
    // Removes only the first element equal to item; a missing item is ignored.
    vector.removeElement(item);
  }

  /** Returns true if the vector is empty */
  public static boolean isEmptyList(Vector vector) {
    return vector.isEmpty();
  }
}
