/**
 * Builds a new GameApp and hands it back as a GameEngine.
 */
public final class GameFactory {
    public static GameEngine createGame() {
        GameApp app = new GameApp();
        return app;
    }
}
