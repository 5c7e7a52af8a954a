/*
 * Keeps one byte record per named record store. Saving deletes and recreates the store with a
 * single record, while loading and sizing read the record with the highest issued ID, and exists
 * tries to open the store without creating it. Every failure is absorbed and turned into 0, the
 * caller's array (null when loading) or false.
 */
import javax.microedition.rms.RecordStore;

public final class RecordStorage {
    public static int getRecordSize(ByteString name) {
        boolean success = true;
        RecordStore store = null;
        try {
            // Create is true here, so a missing store is made empty; getNextRecordID() - 1 then
            // names no record, and the catch returns 0.
            store = RecordStore.openRecordStore(ByteUtil.bufferToString(name), success);
            return store.getRecordSize(store.getNextRecordID() - 1);
        } catch (Throwable th) {
            return 0;
        } finally {
            try {
                if (store != null) {
                    store.closeRecordStore();
                }
            } catch (Throwable th2) {
            }
        }
    }

    public static void saveBytes(ByteString name, byte[] data, int length) {
        accessRecord(name, data, length, true);
    }

    public static byte[] loadBytes(ByteString name) {
        return accessRecord(name, null, 0, false);
    }

    public static boolean exists(ByteString name) {
        boolean success = true;
        RecordStore store = null;
        try {
            // Create is false here, so a missing store throws and the result becomes false.
            store = RecordStore.openRecordStore(ByteUtil.bufferToString(name), false);
        } catch (Throwable th) {
            success = false;
        }
        try {
            if (store != null) {
                store.closeRecordStore();
            }
        } catch (Throwable th2) {
            success = false;
        }
        return success;
    }

    // writes replace the whole store; reads return its last record
    private static byte[] accessRecord(ByteString name, byte[] data, int length, boolean write) {
        byte[] result = data;
        String s = ByteUtil.bufferToString(name);
        RecordStore store = null;
        s.length();
        if (write) {
            try {
                // Deleting first leaves the store holding only the new record; a missing store
                // throws and is ignored.
                RecordStore.deleteRecordStore(s);
            } catch (Throwable th) {
            }
        }
        try {
            store = RecordStore.openRecordStore(s, write);
            if (write) {
                // A length of -1 means the whole array is written.
                if (length == -1) {
                    length = data.length;
                }
                store.addRecord(data, 0, length);
            } else {
                // If the read fails, result keeps the null that loadBytes passed in.
                result = store.getRecord(store.getNextRecordID() - 1);
            }
        } catch (Throwable th2) {
        }
        try {
            if (store != null) {
                store.closeRecordStore();
            }
        } catch (Throwable th3) {
        }
        return result;
    }
}
