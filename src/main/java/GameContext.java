import java.util.Vector;

// 전역 컨텍스트 — 난수 시드와 공용 리스트 보유
public final class GameContext {
  public Vibration sound;
  public BlockManager screen;
  public thesimspool game;
  public GameApp renderer;
  /**
   * Advanced by RandomUtil.nextRandom with multiplier 214013 and increment 2531011.
   */
  public int randomSeed;                        // LCG 시드
  public Vector itemList = RecordQueue.getList();

  public static GameContext getInstance() {
    return thesimspool.instance;
  }
}
