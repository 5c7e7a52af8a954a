/**
 * The getter names do not match the GameAssets fields they return. The return type shows what each
 * getter gives.
 */
public final class GameApp extends GameEngine {
    public GameAssets state2 = new GameAssets();

    public final int getRowCount() {
        return this.state2.rowCount;
    }

    public GameApp() {
        // Assets must be initialised before setupGame() runs.
        this.state2.initAll();
        this.setupGame();
    }

    public final void onMessage(int param1, int param2) {
        ScreenQueue queue = this.state2.screenQueue;
        queue.advance();
        // Kind 9 closes the screen and drops the queue. A new queue must be set before the next
        // onMessage().
        if (queue.kind == 9) {
            this.closeScreen();
            this.state2.screenQueue = null;
        }

    }

    public final GameView[] getViews() {
        return this.state2.views;
    }

    public final boolean handleTouch(Widget widget, int action, int value) {
        boolean handled = false;
        // Only action -109 is consumed.
        if (action == -109) {
            this.restartGame();
            handled = true;
        }

        return handled;
    }

    public final void restartGame() {
        // The map is saved before the app exits.
        this.onInit();
        GameEngine.exitApp();
    }

    public static GameApp current() {
        // The cast fails if the engine instance is not a GameApp.
        return (GameApp)GameEngine.getInstance();
    }

    public final Settings getStats() {
        return this.state2.settings;
    }

    public final SettingsToggle getDisplayInfo() {
        return this.state2.fonts;
    }

    public final StateFlags getTimers() {
        return this.state2.timers;
    }

    public final SoundController getCamera() {
        return this.state2.input;
    }

    public final KeySlots getSound() {
        return this.state2.keySlots;
    }

    public final MapData getMap() {
        return this.state2.map;
    }

    public final FrameStats getInput() {
        return this.state2.inputStats;
    }

    public final EventDispatcher getLevel() {
        return this.state2.screenState;
    }

    public final GameController getScores() {
        return this.state2.scores;
    }

    public final ComponentHub getHud() {
        return this.state2.hud;
    }

    public final SlotBank getMenu() {
        return this.state2.menu;
    }

    public final LevelTable getEffects() {
        return this.state2.effects;
    }

    public final SlotManager getPlayer() {
        return this.state2.player;
    }

    public final BoardView getBoard() {
        return this.state2.board;
    }

    public final PurchaseCatalog getAnimations() {
        return this.state2.animations;
    }

    public final void onInit() {
        this.state2.map.save();
    }

    public final Block[] getSlots() {
        return this.state2.palettes;
    }

    public final void onLayout() {
        super.onLayout();
        // The HUD is notified only after the base layout has finished.
        this.state2.hud.dispatch(-98);
    }
}
