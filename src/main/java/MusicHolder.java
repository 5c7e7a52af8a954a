// 현재 곡 데이터 정적 보관
public final class MusicHolder {
  public static SongData current;

  /**
   * Builds song data from midiData and makes it current, replacing the previous song even when
   * creation yields null; the result tells whether a song is now loaded.
   */
  public static boolean load(int[] midiData) {
    SongData result;
    result = SongData.create(midiData);
    current = null;
    current = result;
    if (current != null) {
      return true;
    }

    return false;
  }

  public static boolean reload(int[] midiData) {
    return MusicHolder.load(midiData);
  }

  public static SongData getCurrent() {
    return current;
  }

  public static int[] getData() {
    return MusicHolder.getInts();
  }

  /**
   * Precondition: a song must be loaded, since mergeRegions is called on current directly.
   */
  public static void stop() {
    current.mergeRegions();
  }

  private static int[] getInts() {
    return current.boundsData;
  }

  public static short[] getShorts() {
    return current.region;
  }

}
