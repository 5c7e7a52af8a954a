import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.rms.RecordStore;

import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.MIDletContext;
import org.microemu.MicroEmulator;
import org.microemu.RecordStoreManager;
import org.microemu.util.MemoryRecordStoreManager;

/**
 * The save chain: SaveBuffer -> SaveGroup -> ChunkStream (CRC-32 header) -> RecordStorage ->
 * RecordStore. MicroEmulator's RecordStore asks MIDletBridge for its record store manager; for the
 * first two tests that may be a memory manager set here, so no MIDlet has to run.
 */
public class SavesTest {

    /** Without a started MIDlet, MIDletBridge gets a MicroEmulator with memory record stores. */
    @BeforeClass
    public static void memoryRecordStores() {
        if (MIDletBridge.getMicroEmulator() != null) {
            return;
        }
        final RecordStoreManager stores = new MemoryRecordStoreManager();
        MIDletBridge.setMicroEmulator(new MicroEmulator() {
            public RecordStoreManager getRecordStoreManager() { return stores; }
            public org.microemu.app.launcher.Launcher getLauncher() { return null; }
            public String getAppProperty(String key) { return null; }
            public java.io.InputStream getResourceAsStream(String name) { return null; }
            public void notifyDestroyed(MIDletContext context) { }
            public void destroyMIDletContext(MIDletContext context) { }
            public int checkPermission(String permission) { return 1; }
            public boolean platformRequest(String url) { return false; }
        });
    }

    /** One store with one buffer, as Focus builds its stores. */
    private static SaveGroup store() {
        return new SaveGroup(ByteUtil.stringToBuffer("t1"), new SaveBuffer[] {new SaveBuffer(0x20)}, 1);
    }

    /** Writes what StageState writes first (a flag, a padded name) and an int, then saves. */
    private static void save() {
        SaveGroup out = store();
        SaveBuffer buffer = out.getForWrite(0);
        buffer.writeBool(true);
        buffer.writePadded(ByteUtil.stringToBuffer("Ann"), 6);
        buffer.writeInt(70000);
        buffer.writeFlag(true);
        out.process(1);
    }

    @Test
    public void aBufferSurvivesSaveAndLoad() {
        save();

        SaveGroup in = store();
        in.process(0);
        SaveBuffer buffer = in.getForRead(0);

        assertEquals(1, in.version);
        assertTrue(buffer.readFlag());
        assertTrue(buffer.readBool());
        assertEquals("Ann", ByteUtil.bufferToString(buffer.readString()));
        assertEquals(70000, buffer.readInt());
    }

    @Test
    public void aRecordWithAWrongChecksumIsNotRead() throws Exception {
        save();
        damage("t1");

        SaveGroup in = store();
        in.process(0);

        // Version 0 loses the choice between the two stores; the buffer's flag is clear, so
        // readers such as Settings.readFrom take nothing from it.
        assertEquals(0, in.version);
        assertFalse(in.getForRead(0).readFlag());
    }

    /** Turns a byte of the payload of store name's record, so its CRC-32 no longer matches. */
    private static void damage(String name) throws Exception {
        RecordStore rs = RecordStore.openRecordStore(name, false);
        byte[] record = rs.getRecord(rs.getNextRecordID() - 1);
        record[20] ^= 1; // after the 4-byte CRC header
        rs.setRecord(rs.getNextRecordID() - 1, record, 0, record.length);
        rs.closeRecordStore();
    }

    /**
     * In the running game: the sound setting and a statistic saved as on exit come back when a new
     * map loads the stores as at the next start; the newer of "a1"/"a2" wins, and a damaged newer
     * one loses.
     */
    @Test
    public void aSettingSurvivesARestartFromTheNewerIntactStore() throws Exception {
        thesimspool midlet = StartTest.startMidlet();
        SoundTest.waitForStartup();
        // The frame loop runs under the MIDlet's lock.
        synchronized (midlet) {
            GameApp app = GameApp.current();
            app.getHud().dispatch(-84); // sound off
            app.getInput().hits[1] = 7; // a statistic
            app.getMap().save();
            app.getHud().dispatch(-83);
            app.getInput().reset();
            Focus next = new Focus();
            next.getState();
            assertFalse(Settings.isSound());
            assertEquals(7, app.getInput().getHits(1));

            app.getHud().dispatch(-83); // sound on, saved into the other store
            next.save();
            new Focus().getState();
            assertTrue(Settings.isSound());

            damage(ByteUtil.bufferToString(next.second.store));
            new Focus().getState();
            assertFalse(Settings.isSound());
        }
    }
}
