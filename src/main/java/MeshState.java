/**
 * Keeps a counter that sweeps from 0 up to 65536 and back, an offset computed from it, three
 * Vec4Cipher transforms and a shared Vec3 scratch vector. updateState moves the counter by elapsed
 * ticks, and nextSeed, which reset runs, zeroes it and recomputes offset. transformPair,
 * buildVector and projectFlat push points through bf, and buildVector also through hf. Mutators
 * set dirty, and serialize and deserialize move the same fields in the same order.
 */
public final class MeshState {

    /**
     * Fraction-bit count passed to every FixedMath call here, so 65536 stands for one.
     */
    private static final int DEGREES = 16;

    @SuppressWarnings({"WeakerAccess", "unused"})
    public final void deserialize(PacketBuffer PacketBuffer) {

        this.dirty = true;
        // Fields are read in the order serialize writes them. The four ints per cipher arrive as
        // lane1, lane2, lane0, lane3 and go to setState in that order.
        counter = PacketBuffer.readFixed();
        enabled = PacketBuffer.readBool();
        flagged = PacketBuffer.readBool();

        final Vec4Cipher[] lfs = new Vec4Cipher[]{hf, bf, ff};

        for (int i = 0; i < lfs.length; i++) {

            final int first = FixedMath.toRaw(PacketBuffer.readInt());
            final int second = FixedMath.toRaw(PacketBuffer.readInt());
            final int third = FixedMath.toRaw(PacketBuffer.readInt());
            final int fourth = FixedMath.toRaw(PacketBuffer.readInt());

            lfs[i].setState(first, second, third, fourth);

        }

        vector.set(PacketBuffer.readVector());
        tail = PacketBuffer.readFixed();

    }

    public final void addSegment(int value) {

        final Vec4Cipher transform = new Vec4Cipher(Vec3.fromX(DEGREES), value, DEGREES);
        bf.copyFrom(transform);
        dirty = true;

    }

    public final void addVertex(int salt) {

        final Vec3 f = new Vec3();

        f.x = FixedMath.zero();
        f.y = salt;
        f.z = FixedMath.zero();

        this.bf.decryptBlock(f, DEGREES);
        this.dirty = true;

    }

    @SuppressWarnings("WeakerAccess")
    public int offset;
    @SuppressWarnings("WeakerAccess")
    public boolean flagged;

    public Vec4Cipher bf, hf;
    public Vec4Cipher ff;
    
    public int counter;
    
    public boolean enabled = true;
    public int tail;
    public Vec3 vector;

    public int baseSeed, mixSeed;
    
    public boolean dirty;
    
    public MeshState() {

        // With 0, reciprocal takes its small branch and returns 102943, which is pi/2. mixSeed is
        // one over that, so multiplying by it divides by pi/2.
        baseSeed = FixedMath.normalizeValue(FixedMath.reciprocal(DEGREES, FixedMath.zero()));
        mixSeed = FixedMath.normalizeValue(FixedMath.reciprocalOf(DEGREES, FixedMath.reciprocal(DEGREES, FixedMath.zero())));

        offset = FixedMath.emptyValue();
        counter = FixedMath.emptyValue();
        hf = new Vec4Cipher();
        bf = new Vec4Cipher();
        ff = new Vec4Cipher();
        vector = new Vec3();
        tail = FixedMath.emptyValue();

        /*
            call reset method once members are initialized
         */
        reset();

    }

    @SuppressWarnings("WeakerAccess")
    public final void serialize(PacketBuffer PacketBuffer) {

        PacketBuffer.writeFixed(counter);
        PacketBuffer.writeBool(enabled);
        PacketBuffer.writeBool(flagged);

        final Vec4Cipher[] lfs = new Vec4Cipher[]{hf, bf, ff};

        for (int i = 0; i < lfs.length; i++) {

            PacketBuffer.writeInt(lfs[i].lane1);
            PacketBuffer.writeInt(lfs[i].lane2);
            PacketBuffer.writeInt(lfs[i].lane0);
            PacketBuffer.writeInt(lfs[i].lane3);

        }

        PacketBuffer.writeVector(vector);
        PacketBuffer.writeFixed(tail);

    }

    /*
        reset counter
     */
    public final void nextSeed() {

        counter = FixedMath.zero();
        advanceCounter();

    }

    private void advanceCounter() {

        final int current = this.counter;
        // Computes offset = unit·(1 + 4·(1 - cos(pi·counter)) / 2). Because nextSeed zeroes the
        // counter first, cos gives one, mid is 0 and offset is one unit.
        final int wave = FixedMath.negate(FixedMath.cosApprox(DEGREES, FixedMath.mulShifted(FixedMath.scaleByConstant(DEGREES), DEGREES, current)));

        // midpoint between the wave and one
        final int mid = FixedMath.normalizeValue(FixedMath.shiftRightArith(1, FixedMath.add(FixedMath.powerOfTwo(DEGREES), wave)));

        final int unit = GameConfig.offsetUnit();

        final int scaled = FixedMath.mulShifted(FixedMath.scaleLeft(2, GameConfig.offsetUnit()), DEGREES, mid);
        final int next = FixedMath.normalizeValue(FixedMath.add(scaled, unit));

        this.setOffset(next);

    }

    @SuppressWarnings("WeakerAccess")
    public final void updateState(int ticks) {

        // The tick count, limited through IntUtil.minInt(ticks, 150), is shifted up 16 and down
        // 10, which multiplies it by 64: 16 ticks move the counter 1024.
        final int step = FixedMath.normalizeValue(FixedMath.shiftRightArith(10, FixedMath.shiftLeftFixed(IntUtil.minInt(ticks, 150), DEGREES)));

        // the counter runs backwards while disabled
        int delta = step;
        if (!this.enabled) {
            delta = FixedMath.negate(step);
        }

        final int next = FixedMath.normalizeValue(FixedMath.add(delta, this.counter));

        // turn around at one and at zero
        int clamped = next;
        // isGreater(one, next) means next is above 65536. Example: counter 65000 with a step of
        // 640 gives 65640, so it is held at 65536 and enabled turns false, making later steps
        // count down.
        if (FixedMath.isGreater(FixedMath.powerOfTwo(DEGREES), next)) {

            clamped = FixedMath.powerOfTwo(DEGREES);
            this.enabled = false;

        } else if (FixedMath.isNegative(next)) {

            clamped = FixedMath.zero();
            this.enabled = true;

        }

        this.counter = clamped;

    }

    /*
        reset counter and algo state
     */
    public final void reset() {

        nextSeed();
        initTables();

        FixedMath.zero();
        tail = FixedMath.zero();

        hf.reset();
        bf.reset();
        ff.reset();

        dirty = true;

    }

    public static void initTables() {

         FixedMath.zero();
         FixedMath.zero();

    }

    public final void applyRotation(Vec3 vector) {

        final Vec3 from = Vec3.fromZ(DEGREES).copy();
        final Vec3 to = vector.copyScaled(DEGREES);

        // The angle comes from TextUtil.measureRange between the Z unit vector and the argument
        // rescaled to 16 fraction bits, and bf is loaded with it about the X axis.
        final int angle = FixedMath.normalizeValue(TextUtil.measureRange(from, to));

        final Vec3 axis = Vec3.fromX(DEGREES);

        bf.load(axis, angle, DEGREES);
        dirty = true;

    }

    public final void transformPair(Vec3 f, Vec3 v, int dx, int dz) {

        // Both points shift along z by offset before passing through bf. this.vector holds each
        // transform's result, so a vector returned earlier by buildVector is overwritten.
        final int base = this.offset;
        f.z = FixedMath.add(base, f.z);
        v.z = FixedMath.add(base, v.z);

        this.bf.transformInto(this.vector, f, DEGREES);
        f.x = FixedMath.add(dx, this.vector.x);
        final int firstY = this.vector.y;
        f.y = FixedMath.add(GameConfig.verticalOffset(), firstY);
        f.z = FixedMath.add(dz, this.vector.z);

        this.bf.transformInto(this.vector, v, DEGREES);
        v.x = FixedMath.add(dx, this.vector.x);
        final int secondY = this.vector.y;
        v.y = FixedMath.add(GameConfig.verticalOffset(), secondY);
        v.z = FixedMath.add(dz, this.vector.z);

    }

    public final void setOffset(int offset) {

        this.offset = offset;
        this.dirty = true;

    }

    public final Vec3 buildVector(int mode) {

        // Works in place on this.vector and returns that same object. Mode 2, which projectFlat
        // uses, skips the hf step. Any other mode resets hf and replaces the vector with its
        // result.
        this.bf.encryptBlock(this.vector, DEGREES);

        if (mode != 2) {

            rebuildHeads();

            final Vec3 f = this.hf.derive(this.vector, DEGREES);
            this.vector.set(f);

        }

        this.vector.x = FixedMath.negate(this.vector.x);
        this.vector.y = FixedMath.negate(this.vector.y);
        this.vector.z = FixedMath.negate(this.vector.z);
        return this.vector;

    }

    private void rebuildHeads() {

        FixedMath.emptyValue();
        FixedMath.divide(24, FixedMath.scaleByConstant(DEGREES));

        this.hf.reset();

    }

    private int seedScale() {

        final int seed = this.baseSeed;
        // baseSeed minus reciprocal(counter) is the arcsine of counter; times mixSeed, a counter
        // of 0 adds nothing to tail, and 65536 adds about 65536.
        final int angle = FixedMath.subtract(FixedMath.reciprocal(DEGREES, counter), seed);
        final int scaled = FixedMath.mulShifted(mixSeed, DEGREES, angle);
        return FixedMath.add(tail, scaled);

    }

    public final void projectFlat(Vec3 out) {

        buildVector(2);

        // 262144 is 4 with 16 fraction bits, so scale is four times seedScale().
        final int scale = FixedMath.normalizeValue(FixedMath.mulShifted(FixedMath.normalizeValue(FixedMath.toRaw(262144)), DEGREES, seedScale()));
        out.x = FixedMath.mulShifted(scale, DEGREES, vector.x);
        out.y = FixedMath.zero();
        out.z = FixedMath.mulShifted(scale, DEGREES, vector.z);

    }

    @SuppressWarnings("unused")
    public final void setFlagged(boolean boolean1) {

        this.flagged = boolean1;
        this.dirty = true;

    }

}
