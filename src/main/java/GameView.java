public class GameView extends InputListener {
    public int slotIndex;
    public BufferSlot surface;
    public HandlerContainer controller;
    public boolean visible;

    /**
     * The flag is stored even when no view is ready yet, so attach() can reapply it later.
     */
    public final void setVisible(boolean widgetVisible) {
        SceneNode2 rootWidget;

        this.visible = widgetVisible;
        rootWidget = getView();

        if (rootWidget != null) {
            rootWidget.setVisible(widgetVisible);

            // Order on show: onActivate(), then the view is added to the app, then the controller
            // starts.
            if (widgetVisible) {
                onActivate();
                bindView();
                this.controller.start();
            } else {
                this.controller.stop();
            }
        }
    }

    public GameView() {
        this.slotIndex = 0x30;
        this.controller = new HandlerContainer();
        this.controller.owner = this;
    }

    public final void load() {
        GameApp.current().getSound().load(this.slotIndex);
    }

    public final void acquire() {
        // Only the first call acquires a surface; later calls keep the existing one until
        // dispose().
        if (this.surface == null) {
            this.surface = GameApp.current().getSound().acquire(this.slotIndex);
        }
    }

    public final void attach() {
        getView().attachTo(GameApp.current());
        setVisible(this.visible);
    }

    public final void bindView() {
        SceneNode2 v;

        v = getView();
        if (v != null) {
            GameApp.current().addView(v);
        }
    }

    public void onActivate() {
        // Empty by default.
    }

    public final SceneNode2 getView() {
        SceneNode2 result;

        result = null;
        // The view is null until a surface exists and reports ready.
        if (this.surface != null && this.surface.isReady()) {
            result = SceneNode2.castFrom(this.surface.container.getItem(0));
        }

        return result;
    }

    public final void dispose() {
        // The controller is stopped before its surface is released.
        this.controller.stop();

        if (this.surface != null) {
            // getView() is null unless the surface is ready, so detaching is guarded.
            if (this.surface.isReady()) {
                getView().setParent((SceneNode2) null);
            }
            GameApp.current().getSound().release(this.surface);
            this.surface = null;
        }
    }

    public final boolean isBusy() {
        // False when no surface has been acquired.
        return this.surface != null && this.surface.container.isBusy();
    }
}
