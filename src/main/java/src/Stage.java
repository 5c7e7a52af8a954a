/**
 * Runs one on-screen slot through a two-part animation: a main sprite that plays until a timeout,
 * and a shadow sprite that plays forwards on reset and backwards before the stage hides.
 * loadFromStream supplies the scene objects and frame tables, and initialize builds the animator
 * and binds the slot. onMessage is polled to move between the phases. The active frame table
 * depends on state (0 or 1) and widescreen, and setState and setWidescreen swap it into a running
 * animator.
 */
public final class Stage extends GameComponent {
    /**
     * Indexed by state; the alternate tables are the ones used in widescreen.
     */
    public short[][] normalFrames = new short[2][];
    public short[][] alternateFrames = new short[2][];
    public ItemDef itemDef;
    public SceneNode mainSprite;
    public SceneNode shadowSprite;
    public SpriteBank renderer;
    public SceneNode2 rootGroup;
    public ShortArrayData animator;
    public TextWrapper statusLabel;
    public boolean widescreen;
    public int state;

    public final void setState(int mode) {
        this.state = mode;
        // State 1 pauses the slot's renderer and any other state lets it run; initialize must have
        // set renderer before this is called.
        this.renderer.setPaused(isModeOne());
        if (this.animator != null) {
            this.animator.shortValues = getActiveFrames();
        }
    }

    public Stage() {
        this.state = 0;
        for (int i = 0; i < this.normalFrames.length; i++) {
            this.normalFrames[i] = null;
        }
        for (int i2 = 0; i2 < this.alternateFrames.length; i2++) {
            this.alternateFrames[i2] = null;
        }
    }

    public final void onMessage(int dt, int msg) {
        // While the main sprite is stopped, only the shadow matters. A depth past 750, or a
        // stopped shadow at a positive depth, restarts the main sprite from 0. A negative depth
        // stops and hides the stage, and anything else waits.
        if (this.mainSprite.isStopped()) {
            if (this.shadowSprite.depth > 750 || (this.shadowSprite.isStopped() && this.shadowSprite.depth > 0)) {
                // A shadow that is still running is paused before the main sprite restarts.
                if (!this.shadowSprite.isStopped()) {
                    this.shadowSprite.pause();
                }
                this.mainSprite.depth = 0;
                this.mainSprite.resume();
                this.mainSprite.layoutChildren(0, 0);
                return;
            } else if (this.shadowSprite.depth < 0) {
                stop();
                return;
            } else {
                return;
            }
        }
        // The timeout is 2500 in widescreen and 3000 otherwise. Passing it ends the main sprite
        // and starts the shadow at depth 750 running backwards (flags -1.0).
        if (this.mainSprite.depth > getTimeout()) {
            this.mainSprite.resetState();
            // The shadow restarts only when it is idle, so one that is already running keeps its
            // direction and depth.
            if (this.shadowSprite.isStopped()) {
                this.shadowSprite.setFlags(FixedMath.negate(FixedMath.powerOfTwo(16)));
                this.shadowSprite.depth = 750;
                this.shadowSprite.resume();
                this.shadowSprite.layoutChildren(750, 0);
            }
        }
    }

    private int getTimeout() {
        if (this.widescreen) {
            return 2500;
        }
        return 3000;
    }

    private boolean isModeOne() {
        return 1 == this.state;
    }

    public static Stage[] newArray(int count) {
        Stage[] arr = new Stage[count];
        for (int i = 0; i < count; i++) {
            arr[i] = new Stage();
        }
        return arr;
    }

    private short[] getActiveFrames() {
        if (this.widescreen) {
            // For example, widescreen with state 1 returns alternateFrames[1].
            return this.alternateFrames[this.state];
        }
        return this.normalFrames[this.state];
    }

    public final void reset() {
        this.rootGroup.setVisible(true);
        // The main sprite restarts at depth 0. An idle shadow starts at depth 0 with the positive
        // flag value, the opposite of the backward start in onMessage.
        this.mainSprite.resume();
        this.mainSprite.layoutChildren(0, 0);
        this.mainSprite.resetState();
        if (this.shadowSprite.isStopped()) {
            this.shadowSprite.setFlags(FixedMath.powerOfTwo(16));
            this.shadowSprite.depth = 0;
            this.shadowSprite.resume();
            this.shadowSprite.layoutChildren(0, 0);
        }
        addToState();
    }

    public final void stop() {
        this.mainSprite.resetState();
        removeFromState();
        this.rootGroup.setVisible(false);
        // Turns the item's sprite to angle 180; a shadow that is still running is reset and given
        // depth -1.
        this.itemDef.setSpriteAngle(this.itemDef.sprite, (short) 180);
        if (!this.shadowSprite.isStopped()) {
            this.shadowSprite.resetState();
            this.shadowSprite.depth = -1;
        }
    }

    public final void loadFromStream(StreamReader r, int version) {
        this.itemDef = ItemDef.from(r.getObject(0));
        this.shadowSprite = SceneNode.asSceneNode(r.getObject(1));
        this.normalFrames[0] = WaveformCodec.asShortArray(r.getObject(2));
        this.normalFrames[1] = WaveformCodec.asShortArray(r.getObject(3));
        this.alternateFrames[0] = WaveformCodec.asShortArray(r.getObject(4));
        this.alternateFrames[1] = WaveformCodec.asShortArray(r.getObject(5));
        // The root group's index moves with version, so version 1 reads object 7 instead of 6.
        this.rootGroup = SceneNode2.cast3(r.getObject(6 + version));
    }

    public final void initialize(StageState info) {
        // The animator starts on the table for the current state and screen mode, and it is
        // attached to the root group at index 1.
        this.animator = new ShortArrayData(getActiveFrames());
        this.animator.setEnabled(true);
        this.animator.attach(this.rootGroup, 1);
        this.mainSprite = new SceneNode();
        this.mainSprite.addChild(this.animator);
        this.mainSprite.addToState();
        this.mainSprite.resetState();
        this.shadowSprite.addToState();
        this.shadowSprite.resetState();
        // Child 0 of the root's child 1 is the node bound to the slot, and the root's child 2
        // becomes the status label showing info.position.
        SceneNode2 tail = (SceneNode2) ((SceneNode2) this.rootGroup.childAt(1)).childAt(0);
        SlotManager.getInstance().bindSlot(info, tail);
        this.renderer = SlotManager.getInstance().findSlot(info.stage);
        boolean paused = isModeOne();
        this.renderer.setPaused(paused);
        this.statusLabel = (TextWrapper) this.rootGroup.childAt(2);
        ByteString text = new ByteString(info.position);
        this.statusLabel.setText(text);
    }

    public final void dispose() {
        // Each part is null-checked and then cleared, so only objects that exist get detached.
        if (this.renderer != null) {
            this.renderer.setContainer((SceneNode2) null);
            this.renderer = null;
        }
        if (this.mainSprite != null) {
            this.mainSprite.removeChild(this.animator);
            this.mainSprite.resetState();
            this.mainSprite.removeFromState();
            this.mainSprite = null;
        }
        if (this.shadowSprite != null) {
            this.shadowSprite.removeFromState();
            this.shadowSprite = null;
        }
        this.animator = null;
        removeFromState();
    }

    public final void setWidescreen(boolean value) {
        this.widescreen = value;
        if (this.animator != null) {
            this.animator.shortValues = getActiveFrames();
        }
    }

    public final boolean isBusy() {
        // Busy while either sprite is still running; this needs initialize to have created the
        // main sprite.
        return !this.mainSprite.isStopped() || !this.shadowSprite.isStopped();
    }
}
