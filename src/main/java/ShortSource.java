/**
 * Abstract indexed source of shorts that can also write a record into a ClippedSprite; cast is a
 * plain downcast.
 */
public abstract class ShortSource {
  public abstract int length();

  public abstract short peekShort(int index);

  public abstract short readShort(int markPosition);

  public abstract void writeRecord(int index, ClippedSprite output, short threshold, short margin, short colorA,
      short colorB, boolean flipX, boolean flipY, boolean invertX, boolean invertY);

  public static ShortSource cast(Object value) {
    return (ShortSource) value;
  }
}
