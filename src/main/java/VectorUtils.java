/*
 * Helpers over java.util.Vector used as a list of SerialReader frames; elementAt casts, so a
 * stored element of another type throws ClassCastException.
 */
import java.util.Vector;

public final class VectorUtils {
   public static Vector newVector() {
      // Starts empty and grows by 32 slots at a time.
      return createVector(0, 32);
   }

   private static Vector createVector(int initialCapacity, int increment) {
      return new Vector(initialCapacity, increment);
   }

   public static SerialReader elementAt(int index, Vector v) {
      return (SerialReader)v.elementAt(index);
   }

   public static void addFrame(SerialReader dp, Vector v) {
      v.addElement(dp);
   }

   public static void removeFrame(SerialReader dp, Vector v) {
      v.removeElement(dp);
   }

   public static boolean isEmptyVector(Vector v) {
      return v.isEmpty();
   }
}
