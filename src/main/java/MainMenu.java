/**
 * A BaseMenu built with argument 1 whose draw also sets mode 82.
 */
public final class MainMenu extends BaseMenu {

    public MainMenu() {
        super(1);
    }

    public final void draw() {
        super.draw();
        setMode(82);
    }
}
