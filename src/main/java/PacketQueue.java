/*
 * Static helpers over a Vector of StreamReaders waiting to load. readQueue marks a reader loaded
 * and appends it, and writeQueue takes it out. drain resumes the front reader and removes it only
 * once it reports done.
 */
import java.util.Vector;

public final class PacketQueue {
    public static Vector getQueue() {
        return ListUtil.newList();
    }

    public static void readQueue(StreamReader reader, Vector queue) {
        reader.markLoaded();
        ListUtil.push(reader, queue);
    }

    public static void writeQueue(StreamReader reader, Vector queue) {
        ListUtil.removeFrom(reader, queue);
    }

    public static void drain(Vector queue) {
        while (!ListUtil.isEmptyList(queue)) {
            StreamReader reader = ListUtil.getAt(0, queue);
            reader.resume();
            // A reader that is not yet done stays at the front and holds back the rest until a
            // later drain.
            if (!reader.isDone()) {
                break;
            }

            ListUtil.removeFrom(reader, queue);
        }

    }
}
