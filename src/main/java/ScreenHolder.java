/**
 * Wraps a ToggleItem screen: setMode enables and shows it for any non-zero mode and stores the
 * mode as its group id. sendText writes into the TextWrapper that must be its first child. Only
 * setFocusable checks for a null screen.
 */
public final class ScreenHolder {
    public ToggleItem screen;

    public final void clear() {
        this.screen = null;
    }

    public final void setMode(int mode) {
        boolean show = mode != 0;
        this.setActive(show);
        this.screen.groupId = (byte) mode;
    }

    private TextWrapper getRoot() {
        return (TextWrapper) this.screen.childAt(0);
    }

    public final void setActive(boolean value) {
        screen.setEnabled(value);
        screen.setVisible(value);
    }

    public final void setFocusable(boolean value) {
        if (screen != null) {
            if (screen.enabled) {
                screen.setPressed(value);
            }
        }
    }

    public final void sendText(ByteString text) {
        
        TextWrapper txtComp = getRoot();
        txtComp.setText(text);
    }
}
