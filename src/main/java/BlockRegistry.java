/**
 * Holds blocks in a 17-slot array indexed by each block's width, so loadBlock finds a block by the
 * width it was stored under; a width outside 0 to 16 throws.
 */
public final class BlockRegistry {

    public static Block[] createBlockArray() {
        return new Block[17];
    }

    public static void storeBlock(Block block, Block[] target) {
        target[block.width] = block;
    }

    public static Block loadBlock(int type, Block[] source) {
        return source[type];
    }
}
