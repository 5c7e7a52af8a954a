/**
 * Forwards resize and item-touch calls to handler, which must be set before either call arrives.
 */
public class HandlerContainer extends SceneNode2 {
    public InputListener handler;

    public void onMessage(int width, int height) {
        this.handler.onResize(width, height);
    }

    public final boolean handleEvent(Widget widget, int code, int priority) {
        return this.handler.onItemTouched(widget, code, priority);
    }
}
