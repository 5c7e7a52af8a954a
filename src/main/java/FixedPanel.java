/**
 * A BaseMenu built with 1 whose draw only runs the base drawing.
 */
public final class FixedPanel extends BaseMenu {
    public FixedPanel() {
        super(1);
    }

    @Override
    public final void draw() {
        super.draw();
    }
}
