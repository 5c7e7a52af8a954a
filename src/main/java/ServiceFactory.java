/**
 * Creates a new GameScreen2 as the application on each call.
 */
public final class ServiceFactory
{
	public static GameApp create() { return new GameScreen2(); }
}
