/*
 * Holds SerialReader entries in a Vector and drains them in order: flush resumes the head entry,
 * removes it once loaded, and stops at the first unloaded one so it is retried on the next flush.
 */
import java.util.Vector;

public final class RecordQueue {
   public static Vector getList() {
      return VectorUtils.newVector();
   }

   public static void addEntry(SerialReader reader, Vector list) {
      reader.markPending();
      VectorUtils.addFrame(reader, list);
   }

   public static void flush(Vector list) {
      while(!VectorUtils.isEmptyVector(list)) {
         SerialReader reader = VectorUtils.elementAt(0, list);
         reader.resume();
         if (!reader.isLoaded()) {
            return;
         }

         VectorUtils.removeFrame(reader, list);
      }

   }

   public static void removeEntry(SerialReader reader, Vector list) {
      VectorUtils.removeFrame(reader, list);
   }
}
