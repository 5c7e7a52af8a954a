/**
 * Base listener whose resize hook does nothing and whose touch hook reports unhandled.
 */
public class InputListener {
    public void onResize(int colCount, int rowCount) {
    }

    public boolean onItemTouched(Widget widget, int x, int y) {
        return false;
    }
}
