/**
 * Saves and restores a fixed set of buffers as one chunk in the named store. A record holds a
 * marker int, a version int, then each item in array order. save writes nothing unless some item
 * reports hasFlagB, and it raises the version on every write. load first clears every item's flag
 * and the version, and then accepts data only when the checksum passes and the marker matches.
 */
public final class SaveGroup {

    public SaveBuffer[] items;
    public ByteString store;
    public int itemCount;
    public int version;

    public SaveGroup(ByteString store, SaveBuffer[] items, int itemCount) {
        this.items = null;
        this.store = new ByteString(store);
        this.itemCount = itemCount;
        this.items = items;
    }

    public final void setStore(ByteString data) {
        this.store.assign(data);
    }

    public final boolean process(int mode) {
        // Mode 0 loads and any other mode saves; both paths return true.
        return mode == 0 ? load() : save();
    }

    private void readFrom(ChunkStream in) {
        // Flags and version are cleared even when the data is rejected afterwards, so a failed
        // read leaves version 0.
        resetVersion();
        if (in.checksumOk) {
            // header marker of a save record
            if (in.readInt() != 806475696) {
                return;
            }
            this.version = in.readInt();
            for (int i = 0; i < this.itemCount; i++) {
                this.items[i].writeTo(in);
            }
        }
    }

    private void writeTo(ChunkStream out) {
        out.writeInt(806475696);
        // For example, a group loaded at version 4 writes version 5 and keeps 5 in memory.
        int i = this.version + 1;
        this.version = i;
        out.writeInt(i);
        for (int i2 = 0; i2 < this.itemCount; i2++) {
            this.items[i2].readFrom(out);
        }
    }

    private void resetVersion() {
        for (int i = 0; i < this.itemCount; i++) {
            this.items[i].writeFlag(false);
        }
        this.version = 0;
    }

    private boolean anyDirty() {
        for (int i = 0; i < this.itemCount; i++) {
            if (this.items[i].hasFlagB()) {
                return true;
            }
        }
        return false;
    }

    private boolean load() {
        // Reading happens only when the store can be opened; otherwise the items keep their
        // current contents and true is still returned.
        if (ChunkStream.canOpen(this.store)) {
            ChunkStream in = new ChunkStream(this.store, (byte) 0, computeSize());
            readFrom(in);
            in.close();
        }
        return true;
    }

    private boolean save() {
        if (!anyDirty()) {
            return true;
        }
        // Mode byte 1 here, against 0 in load, opens the stream for writing with the size from
        // computeSize.
        ChunkStream out = new ChunkStream(this.store, (byte) 1, computeSize());
        writeTo(out);
        out.close();
        return true;
    }

    public final SaveBuffer getForWrite(int index) {
        SaveBuffer item = this.items[index];
        item.setLength(33554432);
        return item;
    }

    public final SaveBuffer getForRead(int index) {
        SaveBuffer item = this.items[index];
        item.setLength(16777216);
        return item;
    }

    // 8 bytes for the header marker and the version
    private int computeSize() {
        int size = 8;
        for (int i = 0; i < this.itemCount; i++) {
            // For example, two items of 10 and 20 bytes give 38.
            size += this.items[i].getSize();
        }
        return size;
    }
}
