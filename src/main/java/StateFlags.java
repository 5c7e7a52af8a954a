/**
 * Tracks two stages in stageFlags so that repeated calls skip work already done. applyStageOne
 * updates two sound slots, runs all views and sets bit 1. applyStageTwo updates four slots and
 * sets bit 2. releaseStageTwo clears those four slots, resetting and releasing the camera's sound
 * controller before the last one, and then clears bit 2.
 */
public final class StateFlags {

    /**
     * Bit 1 marks stage one applied and bit 2 stage two; both start cleared.
     */
    public int stageFlags = 0;

    public final void applyStageOne() {
        if (BitOps.lacksBits(stageFlags, 1)) {
            GameApp app = GameApp.current();
            KeySlots slots = app.getSound();

            slots.updateSlot(-2145877971);
            slots.updateSlot(1441836);
            ActorArrays.runAll(app.getViews());
            stageFlags = BitOps.setBits(stageFlags, 1);
        }
    }

    public final void applyStageTwo() {
        if (BitOps.lacksBits(stageFlags, 2)) {
            KeySlots slots = GameApp.current().getSound();

            slots.updateSlot(131076);
            slots.updateSlot(-2145714130);
            slots.updateSlot(32769);
            slots.updateSlot(196614);
            stageFlags = BitOps.setBits(stageFlags, 2);
        }
    }

    public final void releaseStageTwo() {
        if (BitOps.hasAllBits(stageFlags, 2)) {
            GameApp app = GameApp.current();
            KeySlots slots = app.getSound();

            slots.clearSlot(131076);
            slots.clearSlot(-2145714130);
            slots.clearSlot(32769);

            SoundController sound = app.getCamera();
            sound.resetAll();
            sound.releasePlayer();
            sound.sequence.releaseSecond();

            slots.clearSlot(196614);
            stageFlags = BitOps.clearBits(stageFlags, 2);
        }
    }
}
