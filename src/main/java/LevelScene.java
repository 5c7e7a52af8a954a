/**
 * Loads a level's data slot and keeps ten tile arrays addressed by sprite and frame. loadLevel
 * sets loading and fetches the slot for levelIdToCode(levelId). isReady waits for that slot's
 * source, and onInit rewinds the reader and clears loading, so isLoaded turns true only after
 * both. unload hands the slot back to the sound manager and clears the tiles.
 */
public class LevelScene extends SceneNode2 {
    public int levelId;
    /**
     * The slot is spriteIndex * 5 + frameIndex, so the sprite is 0 or 1 and the frame 0 to 4;
     * sprite 1, frame 3 uses slot 8.
     */
    public short[][] tiles = new short[10][];
    public BufferSlot levelData;
    public boolean loading;

    public LevelScene(int bankIndex) {
        this.levelId = bankIndex;
        clearTiles();
    }

    public void applyState(StageState st) {
        readSprites(st.bank);
    }

    public void readSprites(PairValues map) {
    }

    public final void index() {
    }

    public void onInit() {
        StreamReader r = levelData.source;
        // Rewinds the reader before getInt(-1), so subclasses read on from a known position.
        r.valueIndex = 0;
        r.getInt(-1);
        loading = false;
    }

    public void unload() {
        if(levelData != null) {
            GameApp.current().getSound().processEntry(levelData);
        }
        levelData = null;
        loading = false;
        clearTiles();
    }

    public static int levelIdToCode(int levelId) {
        // Ids 0 to 5 map to distinct codes; any other id falls back to id 0's code.
        switch(levelId) {
            case 0:
                return 425997;
            case 1:
                return 491535;
            case 2:
                return 557073;
            case 3:
                return 458766;
            case 4:
                return 524304;
            case 5:
                return 589842;
            default:
                return 425997;
        }
    }

    public final boolean isReady() {
        if(levelData != null && levelData.isSourceReady()) {
            return true;
        }
        return false;
    }

    /**
     * True once the data has arrived and onInit has ended the loading that loadLevel began.
     */
    public final boolean isLoaded() {
        if(!loading && isReady()) {
            return true;
        }
        return false;
    }

    public final void loadLevel() {
        loading = true;
        levelData = GameApp.current().getSound().getSlot(levelIdToCode(levelId));
    }

    public final void clearTiles() {
        for(int i = 0; i < tiles.length; i++) {
            tiles[i] = null;
        }
    }

    public final void setTiles(int spriteIndex, int frameIndex, short[] data) {
        tiles[spriteIndex * 5 + frameIndex] = data;
    }

    public final short[] getTiles(int spriteIndex, int frameIndex) {
        return tiles[spriteIndex * 5 + frameIndex];
    }
}
