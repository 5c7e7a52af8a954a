/**
 * Tracks which groups of effects are applied to the shared scene's resource cache, with bit 1 for
 * stage one and bit 2 for stage two. Each flush applies its group at most once until its bit is
 * cleared. finishStageTwo removes the stage-two group, stops and clears the scene audio, then
 * clears bit 2 so flushStageTwo can apply the group again.
 */
public final class PendingPackets {
    /**
     * Starts at 0, meaning no stage has been applied yet.
     */
    public int pending = 0;

    public final void flushStageOne() {
        // Once bit 1 is set, later calls do nothing; bit 1 is never cleared here.
        if (BitUtils.noBitSet(pending, 1)) {
            GameScreen2 scene = GameScreen2.getInstance2();
            ResourceCache cache = scene.getEffects();
            cache.applyEffect(-2146435044);
            cache.applyEffect(884763);
            pending = BitUtils.setBits(pending, 1);
        }
    }

    public final void flushStageTwo() {
        if (BitUtils.noBitSet(pending, 2)) {
            GameScreen2 scene = GameScreen2.getInstance2();
            ResourceCache cache = scene.getEffects();
            cache.applyEffect(131076);
            cache.applyEffect(-2146271203);
            cache.applyEffect(32769);
            cache.applyEffect(196614);
            pending = BitUtils.setBits(pending, 2);
        }
    }

    public final void finishStageTwo() {
        if (BitUtils.anyBitSet(pending, 2)) {
            GameScreen2 scene = GameScreen2.getInstance2();
            ResourceCache cache = scene.getEffects();
            cache.removeEffect(131076);
            cache.removeEffect(-2146271203);
            cache.removeEffect(32769);
            SoundEffects audio = scene.getAudio();
            audio.stop();
            audio.clear();
            audio.queue.flushQueue();
            cache.removeEffect(196614);
            pending = BitUtils.clearBits(pending, 2);
        }
    }
}
