/**
 * ListMenu built with argument 1. Its updateWorker only defers to ListMenu.
 */
public final class SimpleScreen extends ListMenu {
    public SimpleScreen() {
        super(1);
    }

    @Override
    public final void updateWorker() {
        super.updateWorker();
    }
}
