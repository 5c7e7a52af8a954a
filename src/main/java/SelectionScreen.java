/**
 * Stage selection scene over six stages. load points the fallback state at a stage other than the
 * active slot's. updateWorker disables the active stage's entry in the list at child 1 and selects
 * the fallback's stage. Key code -31 switches to the list's current index.
 */
public final class SelectionScreen
extends BaseScene {
    public final StageState currentState() {
        return SlotManager.getInstance().fallbackSlot;
    }

    @Override
    public final boolean isKeyPressed(int keyCode) {
        boolean handled;
        switch (keyCode) {
            // Switches to the stage highlighted in the list at child 1 and reports the key as
            // handled.
            case -31: {
                ItemList list = (ItemList) worker.childAt(1);
                this.switchState((short) list.currentIndex);
                handled = true;
                break;
            }
            default: {
                handled = super.isKeyPressed(keyCode);
            }
        }
        return handled;
    }

    @Override
    public final void load() {
        int currentStage = SlotManager.getInstance().activeSlot.stage;
        int targetStage = this.currentState().stage;
        // If the fallback already names the active stage, it moves to the first other stage: stage
        // 1 when stage 0 is active, otherwise stage 0.
        if (targetStage == currentStage) {
            for (int i = 0; i < 6; ++i) {
                boolean isCurrent = i == currentStage;
                if (isCurrent) continue;
                this.currentState().resetAll();
                this.currentState().setStage(i, true);
                break;
            }
        } else {
            this.currentState().resetAll();
            this.currentState().setStage(targetStage, true);
        }
        super.load();
    }

    @Override
    public final void updateWorker() {
        int worldIdx = SlotManager.getInstance().activeSlot.stage;
        ItemList list = (ItemList) worker.childAt(1);
        int i = 0;
        while (i < 6) {
            boolean open = false;
            if (i == worldIdx) {
                open = true;
            }
            ToggleItem item = list.getItem(i);
            boolean enable = !open;
            item.setEnabled(enable);
            ++i;
        }
        list.selectIndex(this.currentState().stage);
        super.updateWorker();
    }

    @Override
    public final void initState() {
        // The popup is object 5 and the backdrop is the first child of object 6; both are set
        // before super.initState runs.
        this.popup = SceneNode2.cast3(reader.getObject(5));
        SceneNode2 container = SceneNode2.cast3(reader.getObject(6));
        this.backdrop = (SceneNode2) container.childAt(0);
        super.initState();
    }
}
