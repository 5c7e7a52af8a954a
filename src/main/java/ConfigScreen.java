/**
 * A one-argument BaseMenu that disables and hides the router at frame object 4 before each base
 * draw.
 */
public final class ConfigScreen extends BaseMenu {

    public ConfigScreen() {
        super(1);
    }

    public final void draw() {
        ControlRouter router = ControlRouter.castFrom2(this.frame.getObject(4));
        router.setEnabled(false);
        router.setVisible(false);
        super.draw();
    }

}
