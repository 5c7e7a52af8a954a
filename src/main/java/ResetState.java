/**
 * Disables and unchecks the toggle at list entry 4 before running the parent ListMenu update.
 */
public final class ResetState extends ListMenu {
    @Override
    public final void updateWorker() {
        ToggleItem item;

        item = ToggleItem.castFrom(reader.getObject(4));
        item.setEnabled(false);
        item.setChecked(false);
        super.updateWorker();
    }

    public ResetState() {
        super(1);
    }
}
