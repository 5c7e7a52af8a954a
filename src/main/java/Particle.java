/**
 * Holds one particle's state: speeds, energy, start time, kind, layer, a dirty flag, a physics
 * body built with 18 and a Vec3, with copyFrom taking each value from another particle and
 * createArray filling an array with new particles.
 */
public class Particle {
  public int startTime;
  public byte kind;
  public boolean dirty;
  public PhysicsBody path;
  public int speedX;
  public int speedY;
  public int energy;
  public byte layer;
  public Vec3 matrix;

  public Particle() {
    // Speeds start from the normalized fixed-point zero, while start time and energy take
    // FixedMath's empty value.
    this.speedX = FixedMath.normalizeValue(FixedMath.zero());
    this.speedY = FixedMath.normalizeValue(FixedMath.zero());

    this.path = new PhysicsBody(18);
    this.startTime = FixedMath.emptyValue();
    this.energy = FixedMath.emptyValue();
    this.matrix = new Vec3();
  }

  public final void copyFrom(Particle src) {
    this.dirty = src.dirty;
    this.speedX = src.speedX;
    this.speedY = src.speedY;

    this.layer = src.layer;
    this.kind = src.kind;
    this.startTime = src.startTime;
    this.energy = src.energy;

    // This particle keeps its own path and matrix objects; only their contents come from the
    // source.
    this.path.setNodes(src.path.getNodes());
    this.path.setRange(src.path.first, src.path.last);

    this.matrix.set(src.matrix);
  }

  /**
   * Every slot gets a new Particle, so no entry is null; a count of zero gives an empty array.
   */
  public static Particle[] createArray(int count) {
    Particle[] array = new Particle[count];
    for (int i = 0; i < count; i++) {
      array[i] = new Particle();
    }
    return array;
  }
}
