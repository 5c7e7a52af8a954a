/**
 * Holds a few saved flags and a level, and serializes them together with the camera, sound and
 * effects state through a SaveBuffer. readFrom must read fields in the same order writeTo writes
 * them, skipping the placeholder values. The static accessors forward to the camera,
 * SoundController and the effects object of the current GameApp.
 */
public final class Settings {
    public boolean hasSaved = false;
    public int level = 0;
    public boolean lowered = false;
    public boolean enabled = true;
    public boolean muted = true;

    public final void resetDefaults() {
        enabled = true;
        lowered = false;
        muted = true;
        level = 0;
        // Defaults also switch SoundController's global sound on.
        setAuto(true);
    }

    public final void readFrom(SaveBuffer buf) {
        // When the flag is false nothing is read and all fields keep their values.
        if (buf.readFlag()) {
            boolean cameraEnabled = buf.readBool();
            // The saved volume is discarded; the camera is set to 255 below instead.
            buf.readShort();
            // Placeholder values written as zero or false by writeTo are read and ignored.
            buf.readByte();
            buf.readBool();
            buf.readShort();
            buf.readShort();
            boolean soundEnabled = buf.readBool();
            int mapped = buf.readInt();
            muted = buf.readBool();
            hasSaved = buf.readBool();
            enabled = buf.readBool();
            lowered = buf.readBool();
            level = buf.readShort();
            SoundController camera = GameApp.current().getCamera();
            camera.setEnabled(cameraEnabled);
            camera.setVolume((short) 255);
            SoundController.setSoundEnabled(soundEnabled);
            // The int was written from a short level, so narrowing restores it.
            setLevel((short) mapped);
        }
    }

    public final void writeTo(SaveBuffer buf) {
        SoundController camera = GameApp.current().getCamera();
        boolean enabled = camera.enabled;
        short volume = camera.getVolume();
        short level = getLevel();
        boolean soundEnabled = SoundController.isEnabled();
        buf.writeBool(enabled);
        buf.writeShort(volume);
        // Fixed placeholders keep the layout aligned with the reads in readFrom.
        buf.writeByte((byte) 0);
        buf.writeBool(false);
        buf.writeShort((short) 0);
        buf.writeShort((short) 0);
        buf.writeBool(soundEnabled);
        buf.writeInt((int) level);
        buf.writeBool(muted);
        buf.writeBool(hasSaved);
        buf.writeBool(this.enabled);
        buf.writeBool(lowered);
        buf.writeShort((short) this.level);
        buf.writeFlag(true);
    }

    public static void setSound(boolean enabled) {
        GameApp.current().getCamera().setEnabled(enabled);
    }

    public static boolean isSound() {
        return GameApp.current().getCamera().enabled;
    }

    public static void setAuto(boolean enabled) {
        SoundController.setSoundEnabled(enabled);
    }

    public static boolean isAuto() {
        return SoundController.isEnabled();
    }

    public static void setLevel(short level) {
        GameApp.current().getEffects().setCurrent(level);
    }

    public static short getLevel() {
        return GameApp.current().getEffects().current;
    }
}
