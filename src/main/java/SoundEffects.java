/**
 * Plays queued records on channel slot 0 and reports sound and vibration settings through the
 * shared Vibration singleton. play and playOnce both skip id -1 and end in playQueued, which only
 * plays when the record exists and the player is active. stop and clear both flush the channel and
 * detach its target. The static on and off methods change the Vibration singleton's enabled flag,
 * so they affect every instance.
 */
public final class SoundEffects {
    public boolean enabled;
    public boolean active;
    public ResourceHolder queue = new ResourceHolder();
    public ChannelWrapper channel = BlockManager.getInstance().getSlot(0);

    public static boolean isSoundOn() {
        return Vibration.getInstance().enabled;
    }

    public SoundEffects() {
        this.active = true;
        // Creating an instance turns the shared vibration flag on.
        Vibration.getInstance().setEnabled(true);
    }

    public final void play(int assetId) {
        playInternal(assetId, false);
    }

    private void playInternal(int assetId, boolean allowOverlap) {
        playIfValid(assetId, allowOverlap);
    }

    public final void stop() {
        stopChannel();
    }

    public final void playOnce(int assetId) {
        playOnceInternal(assetId, false);
    }

    private void playOnceInternal(int assetId, boolean allowOverlap) {
        playAt(assetId, allowOverlap);
    }

    public final void clear() {
        clearChannel();
    }

    private void playIfValid(int assetId, boolean allowOverlap) {
        if (assetId != -1) {
            // Both play and playOnce reach this with allowOverlap false.
            playQueued(assetId, allowOverlap);
        }
    }

    private void stopChannel() {
        releaseChannel();
    }

    private void playAt(int assetId, boolean allowOverlap) {
        if (assetId != -1) {
            playQueued(assetId, allowOverlap);
        }
    }

    private void clearChannel() {
        this.channel.flush();
        // Detaching the target after flushing leaves nothing for the channel to resume.
        this.channel.setTarget(null);
    }

    public final void playSound(int mode) {
        // Vibrates only while the shared flag is on; mode is passed through unchanged.
        if (isSoundOn()) {
            Vibration.getInstance().vibrate2(mode);
        }
    }

    public static void stopAll() {
        Vibration.getInstance().stopVibration();
    }

    private void playQueued(int assetId, boolean allowOverlap) {
        // Unknown ids and an inactive player are ignored without error.
        if (this.queue.getRecord(assetId) != null && this.active) {
            this.channel.setTarget(this.queue.getRecord(assetId));
            // The flag is passed to channel.setEnabled before finish is called.
            this.channel.setEnabled(allowOverlap);
            this.channel.finish();
        }
    }

    private void releaseChannel() {
        this.channel.flush();
        this.channel.setTarget(null);
    }

    public final void setActive(boolean enable) {
        this.active = enable;
        if (!enable) {
            // Disabling flushes playback but keeps the current target attached.
            this.channel.flush();
        }
    }

    public final void setVolume(short volume) {
        this.channel.setValue(volume);
    }

    public final short getVolume() {
        return this.channel.getValue();
    }

    public static void setSoundOn(boolean enable) {
        Vibration.getInstance().setEnabled(enable);
    }
}
