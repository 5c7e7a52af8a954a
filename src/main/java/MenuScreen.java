/**
 * For an index below LevelTable.count(), sets the level from the effects table and dispatches HUD
 * event -102.
 */
public final class MenuScreen extends Block {
    @Override
    public final void deactivate() {
    }

    @Override
    public final void activate(int levelIndex) {
        GameApp app = GameApp.current();
        if(levelIndex < LevelTable.count()) {
            Settings.setLevel(app.getEffects().levelAt(levelIndex));
            app.getHud().dispatch(-102);
        }
    }
}
