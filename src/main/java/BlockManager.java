/**
 * Keeps one instance in GameContext.screen holding a one-slot ChannelWrapper array. The enable
 * flag is read and written through static PlayerPool calls, and refreshAll flushes the slot while
 * locked on that instance.
 */
public final class BlockManager {

    public boolean flag;

    public PlayerPool store;

    public ChannelWrapper[] slots = null;

    public BlockManager() {
        this.store = new PlayerPool();
        // Registering here makes getInstance return this object even when it was built directly
        // with new.
        GameContext.getInstance().screen = this;
        slots = ChannelWrapper.createArray(1);
    }

    public static BlockManager getInstance() {
        if (GameContext.getInstance().screen == null) {
            GameContext.getInstance().screen = new BlockManager();
        }
        return GameContext.getInstance().screen;
    }

    public final ChannelWrapper getSlot(int i) {
        return slots[i];
    }

    public final void setFlag(boolean z) {
        PlayerPool.setEnabled(z);
    }

    public final boolean getFlag() {
        return PlayerPool.isEnabled();
    }

    public final void refreshAll() {
        synchronized (getInstance()) {
            // The bound of 1 matches the array size created in the constructor.
            for (int i = 0; i < 1; i++) {
                slots[i].flush();
            }
        }
    }

}
