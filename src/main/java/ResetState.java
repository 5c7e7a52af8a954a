/**
 * Clears the toggle before the base preparation runs.
 */
public final class ResetState extends ListMenu {
    @Override
    public final void prepare() {
        ToggleItem item;

        item = ToggleItem.castFrom(Resources.get(4));
        item.setEnabled(false);
        item.setChecked(false);
        super.prepare();
    }

    public ResetState() {
        super(1);
    }
}
