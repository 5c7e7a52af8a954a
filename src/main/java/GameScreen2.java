/**
 * A GameApp subclass built on one GameServices instance, created with the screen and initialized
 * before setup runs. Most getters return one of that object's fields, so callers share the same
 * services through this screen. onEvent drives the startup sequence until it reaches state 9, then
 * finishes startup and drops the sequence. Event -109 and restart reset the cache and quit the
 * game.
 */
public final class GameScreen2 extends GameApp {
    public GameServices world = new GameServices();

    public final Focus getMap() {
        return this.world.cache;
    }

    public GameScreen2() {
        // The services must be initialized before setup, which runs next.
        this.world.initialize();
        setup();
    }

    public final boolean handleEvent(LayoutItem target, int code, int arg) {
        boolean handled = false;
        // Only code -109 is handled, by restarting; every other code returns false.
        if (code == -109) {
            restart();
            handled = true;
        }
        return handled;
    }

    public final void onEvent(int code, int arg) {
        StartupSequence startup = this.world.startup;
        // Each call advances the startup sequence one step; world.startup must still be set,
        // because it is cleared once state 9 is reached.
        startup.advance();
        if (startup.state == 9) {
            finishStartup();
            this.world.startup = null;
        }
    }

    public final PieceEffectHandler getInventory() {
        return this.world.sceneLoader;
    }

    public final SyncController getSettings() {
        return this.world.events;
    }

    public final ActionDispatcher getHud() {
        return this.world.renderCache;
    }

    public final SpriteBank getMenu() {
        return this.world.menus;
    }

    public final SizeTable getAnimations() {
        return this.world.input;
    }

    public final Settings getCursor() {
        return this.world.audio;
    }

    public final int getMode() {
        // Returns the services' frameCount field unchanged.
        return this.world.frameCount;
    }

    public final void restart() {
        // The cache is reset before quitting the game.
        onInit();
        GameApp.quitGame();
    }

    public static GameScreen2 getInstance2() {
        // The cast throws ClassCastException if the running app is not a GameScreen2.
        return (GameScreen2) GameApp.getInstance();
    }

    public final OptionsState getStats() {
        return this.world.layout;
    }

    public final ScreenHolder getPainter() {
        return this.world.timeline;
    }

    public final PendingPackets getScript() {
        return this.world.drawer;
    }

    public final void onInit() {
        this.world.cache.reset();
    }

    public final SoundEffects getAudio() {
        return this.world.resources;
    }

    public final void onEnter() {
        super.onEnter();
        // After the base entry step, event -98 is dispatched through the render cache.
        this.world.renderCache.dispatch(-98);
    }

    public final ResourceCache getEffects() {
        return this.world.clock;
    }
}
