/**
 * Syncs a GameState through packets: the state is written as an index byte followed by the store's
 * data and flagged dirty, and readState rebuilds the store from such a packet in the same order
 * resetAll uses, with incoming data in place of defaults.
 */
public final class SyncController {
   public GameState store;
   public int counter = 0;

   public int index = -1;

   public final void update() {
      // Only mode 0 marks the store dirty, and it is sent only when scoreable.
      if(GameState.getMode() == 0) {
         this.store.markDirty();
         if(this.store.isScoreable()) {
            this.sendCurrent();
         }
      }

   }

   public SyncController() {
      this.store = new GameState();
   }

   private void writeState(PacketBuffer buffer) {
      buffer.writeByte((byte)this.index);
      this.store.writeState(buffer);
      buffer.setDirty(true);
   }

   public final void sendCurrent() {
      this.writeState(GameScreen2.getInstance2().getMap().createPacket(1));
   }

   public final void reset() {
      this.store.resetFields();
      this.store.clearSlots();
   }

   public final void resetAll() {
      this.reset();
      this.store.setupSlots();
      this.store.createSubsystems();
      this.store.initDefaults();
      this.store.resetAll();
   }

   public final void readState(PacketBuffer buffer) {
      if(buffer.isDirty()) {
         this.index = buffer.readByte();
         this.store.resetFields();
         this.store.clearSlots();
         this.store.setupSlots();
         this.store.createSubsystems();
         this.store.readState(buffer);
         this.store.resetAll();
      }
   }
}
