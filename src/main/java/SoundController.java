/**
 * Plays sounds through one channel taken from the session's panel 0, resolving ids with a
 * ResourceLoader, and forwards vibration calls to the VibrationController singleton. Public play
 * calls funnel through private helpers into startPlayback, which does nothing for id -1, an id
 * with no format, or a disabled controller.
 */
public final class SoundController {
    public ResourceLoader sequence;
    public ChannelWrapper channel;
    /**
     * Gates playback on this instance only; vibration has its own global flag set through the
     * static methods.
     */
    public boolean enabled;
    public boolean muted;

    public SoundController() {
        sequence = new ResourceLoader();
        channel = GameSession.getInstance().getPanel(0);
        enabled = true;
        VibrationController.getInstance().setEnabled(true);
    }

    public final void setEffect(int effectId) {
        // Checks the global vibration flag, not this controller's enabled field.
        if (isEnabled()) {
            VibrationController.getInstance().vibrate2(effectId);
        }
    }

    public static void stopAll() {
        VibrationController.getInstance().cancelVibration();
    }

    public static void setSoundEnabled(boolean enabled) {
        VibrationController.getInstance().setEnabled(enabled);
    }

    public static boolean isEnabled() {
        return VibrationController.getInstance().enabled;
    }

    public final void playSound(int id) {
        playWithFlag(id, false);
    }

    public final void resetAll() {
        resetPlayback();
    }

    /**
     * Like playSound, this passes false as the channel flag.
     */
    public final void startUnlooped(int id) {
        startChecked(id, false);
    }

    public final void releasePlayer() {
        releaseCurrent();
    }

    public final void setEnabled(boolean enabled) {
        this.enabled = enabled;
        if (!enabled) {
            channel.reset();
        }
    }

    public final void setVolume(short volume) {
        channel.setValue(volume);
    }

    public final short getVolume() {
        return channel.getValue();
    }

    private void playIfValid(int i, boolean z) {
        if (i != -1) {
            startPlayback(i, z);
        }
    }

    private void resetPlayback() {
        stopAndClear();
    }

    private void playChecked(int i, boolean z) {
        if (i != -1) {
            startPlayback(i, z);
        }
    }

    private void releaseCurrent() {
        // Resets the channel before dropping its owner, as stopAndClear does.
        channel.reset();
        channel.setOwner(null);
    }

    private void playWithFlag(int i, boolean z) {
        playIfValid(i, z);
    }

    private void startPlayback(int i, boolean z) {
        if (sequence.readFormat(i) != null && enabled) {
            channel.setOwner(sequence.readFormat(i));
            // The format found by readFormat becomes the channel owner before the flag is set and
            // clear is called.
            channel.setFlag(z);
            channel.clear();
        }
    }

    private void startChecked(int i, boolean z) {
        playChecked(i, z);
    }

    private void stopAndClear() {
        channel.reset();
        channel.setOwner(null);
    }
}
