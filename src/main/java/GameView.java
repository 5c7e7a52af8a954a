/**
 * Manages a view widget taken from a slot that the app's sound object hands out by slotIndex.
 * acquireSlot fetches the slot, and getView exposes the slot's first object once its source is
 * ready. setVisible shows or hides that widget and registers or unregisters the controller, and
 * dispose returns the slot.
 */
public class GameView extends InputListener {
    public int slotIndex;
    public BufferSlot surface;
    public HandlerContainer controller;
    public boolean visible;

    /**
     * The flag is stored even when no view is ready yet, so refresh() can reapply it later.
     */
    public final void setVisible(boolean widgetVisible) {
        SceneNode2 rootWidget;

        this.visible = widgetVisible;
        rootWidget = getView();

        if (rootWidget != null) {
            rootWidget.setVisible(widgetVisible);

            if (widgetVisible) {
                onActivate();
                bindView();
                this.controller.addToState();
            } else {
                // Hiding only unregisters the controller; onActivate and bindView run only on
                // show.
                this.controller.removeFromState();
            }
        }
    }

    public GameView() {
        this.slotIndex = 0x30;
        this.controller = new HandlerContainer();
        this.controller.handler = this;
    }

    public final void releaseSlot() {
        GameApp.current().getSound().updateSlot(this.slotIndex);
    }

    public final void acquireSlot() {
        // Fetches once; later calls keep the existing surface until dispose clears it.
        if (this.surface == null) {
            this.surface = GameApp.current().getSound().getSlot(this.slotIndex);
        }
    }

    public final void refresh() {
        // Needs a ready source, since getView returns null otherwise; the stored flag is then
        // reapplied.
        getView().setContainer(GameApp.current());
        setVisible(this.visible);
    }

    public final void bindView() {
        SceneNode2 v;

        v = getView();
        if (v != null) {
            GameApp.current().moveToEnd(v);
        }
    }

    public void onActivate() {
        // Empty by default.
    }

    public final SceneNode2 getView() {
        SceneNode2 result;

        result = null;
        // Null until acquireSlot has run and the slot's source reports ready.
        if (this.surface != null && this.surface.isSourceReady()) {
            result = SceneNode2.cast3(this.surface.source.getObject(0));
        }

        return result;
    }

    public final void dispose() {
        // Unregisters the controller even when no slot was acquired.
        this.controller.removeFromState();

        if (this.surface != null) {
            if (this.surface.isSourceReady()) {
                getView().setContainer((SceneNode2) null);
            }
            GameApp.current().getSound().processEntry(this.surface);
            // Cleared so a later acquireSlot fetches a fresh slot.
            this.surface = null;
        }
    }

    public final boolean isLoaded() {
        return this.surface != null && this.surface.source.isDone();
    }
}
