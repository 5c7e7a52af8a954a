/**
 * The getter names do not match the Bootstrap fields they return. The return type shows what each
 * getter gives.
 */
public final class GameApp extends GameEngine {
    /**
     * Holds every subsystem the getters hand out; its init runs in the constructor before
     * addToState.
     */
    public Bootstrap state2 = new Bootstrap();

    public final int getRowCount() {
        return this.state2.version;
    }

    public GameApp() {
        this.state2.init();
        this.addToState();
    }

    /**
     * Runs the startup sequence once per message; when its step reaches 9, the app removes itself
     * from state and drops the sequence reference.
     */
    public final void onMessage(int param1, int param2) {
        StartupSequence queue = this.state2.startupSequence;
        queue.run();
        if (queue.step == 9) {
            this.removeFromState();
            this.state2.startupSequence = null;
        }

    }

    public final GameView[] getViews() {
        return this.state2.views;
    }

    /**
     * Only action -109 is handled, by restarting; every other action returns false.
     */
    public final boolean handleEvent(Widget widget, int action, int value) {
        boolean handled = false;
        if (action == -109) {
            this.restartGame();
            handled = true;
        }

        return handled;
    }

    /**
     * Saves the map through onInit before asking the engine to exit.
     */
    public final void restartGame() {
        this.onInit();
        GameEngine.exitApp();
    }

    /**
     * Casts the engine singleton, so it throws ClassCastException if the running engine is not a
     * GameApp.
     */
    public static GameApp current() {
        return (GameApp)GameEngine.getInstance();
    }

    public final Settings getStats() {
        return this.state2.settings;
    }

    public final SettingsToggle getDisplayInfo() {
        return this.state2.settingsToggle;
    }

    public final StateFlags getTimers() {
        return this.state2.stateFlags;
    }

    public final SoundController getCamera() {
        return this.state2.soundController;
    }

    public final KeySlots getSound() {
        return this.state2.keySlots;
    }

    public final Focus getMap() {
        return this.state2.gameMap;
    }

    public final FrameStats getInput() {
        return this.state2.frameStats;
    }

    public final EventDispatcher getLevel() {
        return this.state2.eventDispatcher;
    }

    public final GameController getScores() {
        return this.state2.gameController;
    }

    public final ComponentFactory getHud() {
        return this.state2.componentFactory;
    }

    public final SlotBank getMenu() {
        return this.state2.slotBank;
    }

    public final LevelTable getEffects() {
        return this.state2.levelTable;
    }

    public final SlotManager getPlayer() {
        return this.state2.slotManager;
    }

    public final Hud getBoard() {
        return this.state2.hud;
    }

    public final PurchaseCatalog getAnimations() {
        return this.state2.purchaseCatalog;
    }

    /**
     * Only saves the map; restartGame calls this before exiting.
     */
    public final void onInit() {
        this.state2.gameMap.save();
    }

    public final Block[] getSlots() {
        return this.state2.blocks;
    }

    /**
     * Runs the base layout first, then dispatches -98 to the component factory.
     */
    public final void onLayout() {
        super.onLayout();
        this.state2.componentFactory.dispatch(-98);
    }
}
