/**
 * Wraps a copy of the given ByteString in a ResourceStreamReader when built, then reads an offset
 * table, since getFormat returns 0. The table holds two skipped ints, a short count n, then n
 * ints. ensureLoaded does nothing once tileSet is set.
 */
public final class LevelLoader {

 public ResourceStreamReader tileSet;
 public ByteString layout;
 public int[] offsets = null;

 public final void ensureLoaded() {
  if (this.tileSet != null) {
   return;
  }
  this.tileSet = new ResourceStreamReader(this.layout);

  if (getFormat() == 0) {
   readOffsets();
  }
 }

 public LevelLoader(ByteString arrayIn) {
  this.layout = new ByteString(arrayIn);
  ensureLoaded();
 }

 private void readOffsets() {
  StreamReader stream = new StreamReader();
  stream.input = this.tileSet;

  // skip two header values
  stream.readIntValue();
  stream.readIntValue();

  int ltCount = (int) (stream.readShortValue());
  // The extra last slot is never written here and stays 0.
  offsets = new int[ltCount + 1];
  for (int i = 0; i < ltCount; i++) {
   offsets[i] = stream.readIntValue();
  }
 }

 public final StreamReader readerAt(int ordinal) {
  StreamReader reader = new StreamReader();
  reader.owner = this;
  reader.flags = (short) (ordinal);
  return reader;
 }

 private static byte getFormat() {
  return 0;
 }
}
