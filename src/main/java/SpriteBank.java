/**
 * Level scene that, after the base reader is rewound in onInit, pulls its model, three tile
 * animators, ten frame byte arrays with their tiles and two image holders from the level data.
 * readSprites swaps the images of animators 1 and 2 to the frames chosen by the state's pair
 * values, and setPaused flips every animator present. unload detaches the animators before
 * clearing and unloading the base.
 */
public final class SpriteBank extends LevelScene {
    public SceneNode2 model;
    public boolean paused;
    public AnimatedTileSprite[] animators = new AnimatedTileSprite[3];
    public DataHolder[] sprites;
    public byte[][] frameData;

    public SpriteBank(int levelId) {
        super(levelId);
        sprites = new DataHolder[2];
        frameData = new byte[10][];
        reset();
    }

    private void reset() {
        model = null;
        paused = false;
        for(int i = 0; i < frameData.length; i++) {
            frameData[i] = null;
        }
        for(int i = 0; i < animators.length; i++) {
            animators[i] = null;
        }
        for(int i = 0; i < sprites.length; i++) {
            sprites[i] = null;
        }
    }

    @Override
    public final void onInit() {
        super.onInit();
        StreamReader r = levelData.source;
        // Read order must match the data: the model, three animators, then for each sprite and
        // frame a byte array followed by its tile array, then two holders.
        model = SceneNode2.cast3(r.getObject(-1));
        for(int i = 0; i < 3; i++) {
            animators[i] = AnimatedTileSprite.cast(r.getObject(-1));
        }
        for(int s = 0; s < 2; s++) {
            for(int f = 0; f < 5; f++) {
                setFrameData(s, f, ByteArrays.castBytes(r.getObject(-1)));
                setTiles(s, f, ColorUtil.asShortArray(r.getObject(-1)));
            }
        }
        for(int s = 0; s < 2; s++) {
            sprites[s] = DataHolder.fromObject(r.getObject(-1));
        }
        // The size comes from the model, and the animators attach only after every object has been
        // read.
        setSize(model.width, model.height);
        for(int s = 0; s < 3; s++) {
            animators[s].setContainer(this);
        }
    }

    @Override
    public final void applyState(StageState st) {
        super.applyState(st);
        // Reapplies the stored paused flag to the animators after the new frames are set.
        setPaused(paused);
    }

    @Override
    public final void unload() {
        for(int i = 0; i < 3; i++) {
            // Animators are detached before reset drops the references to them.
            if(animators[i] != null) {
                animators[i].setContainer((SceneNode2) null);
            }
        }
        reset();
        super.unload();
    }

    @Override
    public final void readSprites(PairValues map) {
        // Animator 0 is never rebuilt here; pair value 0 picks sprite 0's frame for animator 1,
        // and value 1 picks sprite 1's frame for animator 2.
        loadFrame(1, 0, map.getValue(0));
        loadFrame(2, 1, map.getValue(1));
    }

    private void loadFrame(int animatorIndex, int spriteIndex, int frameIndex) {
        // Example: sprite 1, frame 2 reads frameData[1 * 5 + 2] = frameData[7] into holder 1,
        // which becomes the animator's frame image.
        sprites[spriteIndex].setBytes(getFrameData(spriteIndex, frameIndex));
        ((SpriteFrame)animators[animatorIndex].tileSet).frameImage = sprites[spriteIndex];
        animators[animatorIndex].setTileSet(animators[animatorIndex].tileSet);
    }

    private void setFrameData(int spriteIndex, int frameIndex, byte[] data) {
        frameData[spriteIndex * 5 + frameIndex] = data;
    }

    private byte[] getFrameData(int spriteIndex, int frameIndex) {
        return frameData[spriteIndex * 5 + frameIndex];
    }

    public final void setPaused(boolean pause) {
        paused = pause;
        for(int i = 0; i < 3; i++) {
            if(animators[i] != null) {
                animators[i].setFlipped(paused);
            }
        }
    }
}
