/*
 * Holds shared engine references, the packet queue, and the random seed that MathUtil's generator
 * advances. instance() returns thesimspool.engine.
 */
import java.util.Vector;

public final class GameState2
{
  public GameSession soundManager;
  
  public thesimspool pool;
  
  public VibrationController screenManager;
  
  public GameEngine inputHandler;
  
  public int randomSeed;
  
  public Vector queue = PacketQueue.getQueue();
  
  public static GameState2 instance()
  {
    return thesimspool.engine;
  }
}
