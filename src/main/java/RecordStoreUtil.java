/*
 * Stores one payload per MIDP record store named by a ByteString: write deletes and recreates the
 * store before adding a single record, while read and sizeOf use the record with the highest
 * issued ID. Each method opens, uses and closes the store itself and swallows every failure,
 * reporting it only as false, 0 or a null array.
 */
import javax.microedition.rms.RecordStore;

public final class RecordStoreUtil {

    public static boolean exists(ByteString byteString) {
        RecordStore store = null;
        boolean result = true;
        try {
            store = RecordStore.openRecordStore(ByteStrings.toJavaString(byteString), false);
        } catch (Throwable th) {
            result = false;
        }
        try {
            if (store != null) {
                store.closeRecordStore();
            }
        } catch (Throwable th) {
            result = false;
        }
        return result;
    }

    public static void write(ByteString byteString, byte[] data, int length) {
        transfer(byteString, data, length, true);
    }

    public static byte[] read(ByteString byteString) {
        return transfer(byteString, null, 0, false);
    }

    public static int sizeOf(ByteString byteString) {
        int size = 0;
        RecordStore store = null;
        try {
            store = RecordStore.openRecordStore(ByteStrings.toJavaString(byteString), true);
            // getNextRecordID minus one is the ID of the last added record; after write leaves a
            // single record, that is ID 1, since the next ID is 2.
            size = store.getRecordSize(store.getNextRecordID() - 1);
        } catch (Throwable th) {
            /* ignored */
        }
        try {
            if (store != null) {
                store.closeRecordStore();
            }
        } catch (Throwable th) {
            /* ignored */
        }
        return size;
    }

    private static byte[] transfer(ByteString byteString, byte[] payload, int length, boolean isWrite) {
        String name = ByteStrings.toJavaString(byteString);
        byte[] data = payload;
        RecordStore store = null;
        name.length();
        if (isWrite) {
            try {
                // Deleting first makes the new record the only one in the store.
                RecordStore.deleteRecordStore(name);
            } catch (Throwable th) {
                /* ignored */
            }
        }
        try {
            store = RecordStore.openRecordStore(name, isWrite);
            if (isWrite) {
                // A length of -1 means the whole payload array.
                if (length == -1) {
                    length = payload.length;
                }
                store.addRecord(data, 0, length);
            } else {
                // On a read, data starts as null, so a missing store or record returns null.
                data = store.getRecord(store.getNextRecordID() - 1);
            }
        } catch (Throwable th) {
            /* ignored */
        }
        try {
            if (store != null) {
                store.closeRecordStore();
            }
        } catch (Throwable th) {
            /* ignored */
        }
        return data;
    }

}
