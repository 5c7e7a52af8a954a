/**
 * Widget2 variant that starts with flags set to 1 and fixes isAllowed and release.
 */
public class FlaggedWidget extends Widget2 {

    public FlaggedWidget() {
        flags = 1;
    }

    public final boolean isAllowed(int keyCode) {
        return super.isAllowed(keyCode);
    }

    public final void release() {
        super.release();
    }
}
