/**
 * Calls setInputText(82) after each base worker update.
 */
public final class ResetScreen extends ListMenu {
    public final void updateWorker() {
        super.updateWorker();
        setInputText(82);
    }

    public ResetScreen() {
        super(1);
    }
}
