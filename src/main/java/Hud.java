/**
 * Gets the first look at every key (Widget2.dispatchKey) and matches the keys typed against the
 * code of each Block that Bootstrap registers (Block.data, Block.count). A completed code toggles
 * its block: an active block is deactivated; otherwise a block with height 0 is activated at once,
 * and a block with height n first takes n more digit keys, read as a decimal number, as the value
 * it is activated with. Keys are counted on release.
 */
public final class Hud {
    public int[] typed = new int[8];
    public Block pending;
    public int digitsLeft;
    public int value;

    /**
     * Only the digits that make the value of a pending block are consumed (on press and release);
     * the keys of a code go on to the screens.
     */
    public final boolean consumeKey(int key, boolean release) {
        boolean digit = key >= 7 && key <= 16;
        if (this.pending != null && digit) {
            if (release) {
                this.value = this.value * 10 + (key - 7);
                if (--this.digitsLeft == 0) {
                    Block block = this.pending;
                    this.pending = null;
                    block.activate(this.value);
                }
            }
            return true;
        }
        if (!release) {
            return false;
        }
        this.pending = null;
        System.arraycopy(this.typed, 1, this.typed, 0, this.typed.length - 1);
        this.typed[this.typed.length - 1] = key;
        Block[] blocks = GameApp.current().getSlots();
        for (int i = 0; i < blocks.length; i++) {
            Block block = blocks[i];
            if (block != null && matches(block)) {
                this.typed = new int[this.typed.length];
                if (block.active) {
                    block.deactivate();
                } else if (block.height == 0) {
                    block.activate(0);
                } else {
                    this.pending = block;
                    this.digitsLeft = block.height;
                    this.value = 0;
                }
                break;
            }
        }
        return false;
    }

    private boolean matches(Block block) {
        int start = this.typed.length - block.count;
        for (int i = 0; i < block.count; i++) {
            if (this.typed[start + i] != block.data[i]) {
                return false;
            }
        }
        return true;
    }
}
