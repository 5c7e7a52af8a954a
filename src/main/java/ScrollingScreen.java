public final class ScrollingScreen extends Block {
    public final void deactivate() {
        super.deactivate();
    }

    public final void activate(int scroll_amount) {
        super.activate(scroll_amount);
        StageState stage = SlotManager.getInstance().activeSlot;
        int i;
        int scroll_state = stage.score + scroll_amount;
        // stop early once a step no longer changes the score
        for (i = -1; stage.score < scroll_state && stage.score != i; stage.addScore(2)) i = stage.score;
        this.deactivate();
    }
}
