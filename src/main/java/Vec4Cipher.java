/**
 * Holds four fixed-point components at a 28-bit scale, where powerOfTwo(28) is the unit. load
 * builds them from an axis vector and a value T through sin and cos helpers on half of T.
 * decryptBlock combines them with a second set built the same way from a vector and then
 * renormalizes. encryptBlock, derive and transformInto apply them to a vector. Vectors use a mode
 * scale, and shifts by 28 - mode convert between the two scales.
 */
public final class Vec4Cipher {
	public int y;
	public int w = FixedMath.emptyValue();
	public int x = FixedMath.emptyValue();
	public int z;

	static {
		createArray(50);
	}

	/**
	 * Writes into dst the vector part of a product of the stored components with (-z, y, -x, w),
	 * scaled down to mode bits.
	 */
	public final void encryptBlock(Vec3 dst, int mode) {
		FrameCounter.tick();
		roundTransform(
			FixedMath.negate(this.z),
			this.y,
			FixedMath.negate(this.x),
			this.w, dst, mode);
	}

	private static Vec4Cipher[] createArray(int count) {
		Vec4Cipher u[] = new Vec4Cipher[count];
		
		for (int i = 0; i < count; i++) {
			u[i] = new Vec4Cipher();
		}
		
		return u;
	}

	// Scales all four components by the inverse of their length.
	private Vec4Cipher mixState() {
		FrameCounter.tick();

		// The sum of the four squares at the 28-bit scale; its square root, then the reciprocal of
		// that, gives the factor applied below.
		int magnitude = FixedMath.square(28, this.x);
		int magnitude_1 = FixedMath.add(FixedMath.square(28, this.y), magnitude);
		int magnitude_2 = FixedMath.normalizeValue(FixedMath.add(FixedMath.square(28, this.z), magnitude_1));
		int magnitude_3 = FixedMath.add(magnitude_2, FixedMath.square(28, this.w));

		int inverseLength = FixedMath.normalizeValue(FixedMath.reciprocalOf(28, FixedMath.normalizeValue(FixedMath.sqrtFixed(28, magnitude_3))));
		this.w = FixedMath.mulShifted(inverseLength, 28, this.w);
		this.x = FixedMath.mulShifted(inverseLength, 28, this.x);
		this.y = FixedMath.mulShifted(inverseLength, 28, this.y);
		this.z = FixedMath.mulShifted(inverseLength, 28, this.z);
		return this;
	}

	public Vec4Cipher() {
		this.y = FixedMath.emptyValue();
		this.z = FixedMath.emptyValue();
	}

	public final void reset() {
		FrameCounter.tick();
		this.w = FixedMath.powerOfTwo(28);
		this.x = FixedMath.zero();
		this.y = FixedMath.zero();
		this.z = FixedMath.zero();
	}

	/**
	 * Builds a second set r from dst's length and direction, or the unit set when isLess(getTen(),
	 * length) holds. Each stored component is then combined with r in a four-term sum, and the
	 * result is renormalized by mixState. dst is only read.
	 */
	public final void decryptBlock(Vec3 dst, int mode) {
		FrameCounter.tick();
		FixedMath.emptyValue();
		FixedMath.emptyValue();
		FixedMath.emptyValue();
		FixedMath.emptyValue();
		int length = FixedMath.normalizeValue(dst.magnitudeFixed());
		int rw;
		int rx;
		int ry;
		int rz;
		if (FixedMath.isLess(FixedMath.getTen(), length)) {
			rw = FixedMath.powerOfTwo(28);
			rx = FixedMath.zero();
			ry = FixedMath.zero();
			rz = FixedMath.zero();
		} else {
			// Dividing each coordinate by length gives the direction, which is scaled by the sin
			// result; shl by 28 - mode then lifts the values to the stored scale.
			int rotation = 28 - mode;
			int half = FixedMath.normalizeValue(FixedMath.shiftRightArith(1, length));
			int sin = FixedMath.normalizeValue(FixedMath.sinApprox(mode, half));
			rw = FixedMath.shl(rotation, FixedMath.normalizeValue(FixedMath.cosApprox(mode, half)));
			int ax = dst.x;
			int ay = dst.y;
			int az = dst.z;
			int nx = FixedMath.divideShifted(length, mode, ax);
			int ny = FixedMath.divideShifted(length, mode, ay);
			int nz = FixedMath.divideShifted(length, mode, az);
			int sx = FixedMath.mulShifted(sin, mode, nx);
			int sy = FixedMath.mulShifted(sin, mode, ny);
			int sz = FixedMath.mulShifted(sin, mode, nz);
			rx = FixedMath.shl(rotation, sx);
			ry = FixedMath.shl(rotation, sy);
			rz = FixedMath.shl(rotation, sz);
		}
		// All four new values are computed from the old ones before any field is written, since
		// every sum reads all four.
		int product = FixedMath.mulShifted(this.x, 28, rx);
		int sum = FixedMath.add(FixedMath.mulShifted(this.y, 28, ry), product);
		int newW = FixedMath.normalizeValue(FixedMath.subtract(
				FixedMath.normalizeValue(FixedMath.add(FixedMath.mulShifted(this.z, 28, rz), sum)),
				FixedMath.mulShifted(this.w, 28, rw)));

		product = FixedMath.mulShifted(this.x, 28, rw);
		sum = FixedMath.add(FixedMath.mulShifted(this.w, 28, rx), product);
		sum = FixedMath.add(FixedMath.mulShifted(this.z, 28, ry), sum);
		int newX = FixedMath.normalizeValue(FixedMath.subtract(FixedMath.mulShifted(this.y, 28, rz), sum));

		product = FixedMath.mulShifted(this.y, 28, rw);
		sum = FixedMath.add(FixedMath.mulShifted(this.w, 28, ry), product);
		sum = FixedMath.subtract(FixedMath.mulShifted(this.z, 28, rx), sum);
		int newY = FixedMath.normalizeValue(FixedMath.add(FixedMath.mulShifted(this.x, 28, rz), sum));

		product = FixedMath.mulShifted(this.z, 28, rw);
		sum = FixedMath.add(FixedMath.mulShifted(this.w, 28, rz), product);
		sum = FixedMath.add(FixedMath.mulShifted(this.y, 28, rx), sum);
		int newZ = FixedMath.normalizeValue(FixedMath.subtract(FixedMath.mulShifted(this.x, 28, ry), sum));

		this.w = newW;
		this.x = newX;
		this.y = newY;
		this.z = newZ;
		this.mixState();
	}

	/**
	 * w comes from the cos helper, and x, y, z from la's coordinates scaled by the sin helper on
	 * the same half value. Each is lifted from mode scale to the 28-bit scale; la is only read.
	 */
	public final void load(Vec3 la, int T, int mode) {
		int rotation = 28 - mode;
		int half = FixedMath.normalizeValue(FixedMath.shiftRightArith(1, T));
		int ts = FixedMath.normalizeValue(FixedMath.sinApprox(mode, half));
		this.w = FixedMath.shl(rotation, FixedMath.normalizeValue(FixedMath.cosApprox(mode, half)));
		this.x = la.x;
		this.y = la.y;
		this.z = la.z;
		this.x = FixedMath.mulShifted(ts, mode, this.x);
		this.y = FixedMath.mulShifted(ts, mode, this.y);
		this.z = FixedMath.mulShifted(ts, mode, this.z);
		this.x = FixedMath.shl(rotation, this.x);
		this.y = FixedMath.shl(rotation, this.y);
		this.z = FixedMath.shl(rotation, this.z);
	}
	
	public Vec4Cipher(Vec3 la, int T, int mode) {
		this.y = FixedMath.emptyValue();
		this.z = FixedMath.emptyValue();
		this.load(la, T, mode);
	}

	public final void setState(int w, int x, int y, int z) {
		FrameCounter.tick();
		this.w = w;
		this.x = x;
		this.y = y;
		this.z = z;
	}

	/**
	 * Returns a new Vec3 from Vec3.obtain filled by transformKey; transformInto writes into the
	 * caller's vector instead.
	 */
	private Vec3 computeState(int mx, int my, int mz, int mode) {
		Vec3 outVec = Vec3.obtain();
		this.transformKey(outVec, mx, my, mz, mode);
		return outVec;
	}

	/**
	 * Brings the stored components down to mode scale and combines them with the vector to get the
	 * intermediate tw..tz. That intermediate is combined with the components again to give out's
	 * three coordinates, all at mode scale.
	 */
	private void transformKey(Vec3 out, int mx, int my, int mz, int mode) {
		int rotation = 28 - mode;
		int qw = FixedMath.normalizeValue(FixedMath.shr(rotation, this.w));
		int vx = FixedMath.normalizeValue(mx);
		int vy = FixedMath.normalizeValue(my);
		int vz = FixedMath.normalizeValue(mz);
		int qx = FixedMath.normalizeValue(FixedMath.shr(rotation, this.x));
		int qy = FixedMath.normalizeValue(FixedMath.shr(rotation, this.y));
		int qz = FixedMath.normalizeValue(FixedMath.shr(rotation, this.z));

		int accum = FixedMath.mulShifted(vx, mode, qx);
		accum = FixedMath.add(FixedMath.mulShifted(vy, mode, qy), accum);
		int tw = FixedMath.negate(FixedMath.normalizeValue(FixedMath.add(FixedMath.mulShifted(vz, mode, qz), accum)));

		accum = FixedMath.mulShifted(vx, mode, qw);
		accum = FixedMath.add(FixedMath.mulShifted(vz, mode, qy), accum);
		int tx = FixedMath.normalizeValue(FixedMath.subtract(FixedMath.mulShifted(vy, mode, qz), accum));

		accum = FixedMath.mulShifted(vy, mode, qw);
		accum = FixedMath.subtract(FixedMath.mulShifted(vz, mode, qx), accum);
		int ty = FixedMath.normalizeValue(FixedMath.add(FixedMath.mulShifted(vx, mode, qz), accum));

		accum = FixedMath.mulShifted(vz, mode, qw);
		accum = FixedMath.add(FixedMath.mulShifted(vy, mode, qx), accum);
		int tz = FixedMath.normalizeValue(FixedMath.subtract(FixedMath.mulShifted(vx, mode, qy), accum));

		accum = FixedMath.mulShifted(qw, mode, tx);
		accum = FixedMath.subtract(FixedMath.mulShifted(qx, mode, tw), accum);
		accum = FixedMath.subtract(FixedMath.mulShifted(qz, mode, ty), accum);
		out.x = FixedMath.add(FixedMath.mulShifted(qy, mode, tz), accum);

		accum = FixedMath.mulShifted(qw, mode, ty);
		accum = FixedMath.subtract(FixedMath.mulShifted(qy, mode, tw), accum);
		accum = FixedMath.add(FixedMath.mulShifted(qz, mode, tx), accum);
		out.y = FixedMath.subtract(FixedMath.mulShifted(qx, mode, tz), accum);

		accum = FixedMath.mulShifted(qw, mode, tz);
		accum = FixedMath.subtract(FixedMath.mulShifted(qz, mode, tw), accum);
		accum = FixedMath.subtract(FixedMath.mulShifted(qy, mode, tx), accum);
		out.z = FixedMath.add(FixedMath.mulShifted(qx, mode, ty), accum);
	}

	private void roundTransform(int a, int b, int c, int d, Vec3 dst, int mode) {
		int product = FixedMath.mulShifted(this.w, 28, b);
		int sum = FixedMath.subtract(FixedMath.mulShifted(this.x, 28, a), product);
		sum = FixedMath.subtract(FixedMath.mulShifted(this.z, 28, c), sum);
		dst.x = FixedMath.add(FixedMath.mulShifted(this.y, 28, d), sum);

		product = FixedMath.mulShifted(this.w, 28, c);
		sum = FixedMath.subtract(FixedMath.mulShifted(this.y, 28, a), product);
		sum = FixedMath.add(FixedMath.mulShifted(this.z, 28, b), sum);
		dst.y = FixedMath.subtract(FixedMath.mulShifted(this.x, 28, d), sum);

		product = FixedMath.mulShifted(this.w, 28, d);
		sum = FixedMath.subtract(FixedMath.mulShifted(this.z, 28, a), product);
		sum = FixedMath.subtract(FixedMath.mulShifted(this.y, 28, b), sum);
		dst.z = FixedMath.add(FixedMath.mulShifted(this.x, 28, c), sum);

		// The products above stay at the 28-bit scale; shifting right by 28 - mode brings dst to
		// mode scale.
		int shift = 28 - mode;
		dst.x = FixedMath.shr(shift, dst.x);
		dst.y = FixedMath.shr(shift, dst.y);
		dst.z = FixedMath.shr(shift, dst.z);
	}

	/**
	 * Returns this so calls can be chained.
	 */
	public final Vec4Cipher copyFrom(Vec4Cipher key1) {
		FrameCounter.tick();
		this.w = key1.w;
		this.x = key1.x;
		this.y = key1.y;
		this.z = key1.z;
		return this;
	}

	public final Vec3 derive(Vec3 a, int mode) {
		FrameCounter.tick();
		return this.computeState(a.x, a.y, a.z, mode);
	}

	public final void transformInto(Vec3 ca, Vec3 a, int mode) {
		FrameCounter.tick();
		this.transformKey(ca, a.x, a.y, a.z, mode);
	}
}
