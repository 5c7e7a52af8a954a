/**
 * Thin wrapper that forwards owner, volume, looping, start and stop calls to its own VolumePlayer.
 */
public final class Slot3 {
    public VolumePlayer state = new VolumePlayer();
    public MediaFormat owner;

    public static Slot3[] createArray(int count) {
        Slot3[] slots = new Slot3[count];

        // Each element gets a new instance, so the returned array has no null entries.
        for (int i = 0; i < count; ++i) {
            slots[i] = new Slot3();
        }

        return slots;
    }

    public final void setOwner(MediaFormat owner) {
        this.owner = owner;
        // A null owner clears the player instead of dereferencing owner.
        this.state.setPlayer(owner != null ? owner.format : null);
    }

    public final void clear() {
        this.state.start();
    }

    public final void setValue(short volume) {
        this.state.setVolume(volume);
    }

    public final short getValue() {
        return this.state.getVolume();
    }

    public final void setFlag(boolean looping) {
        this.state.setLooping(looping);
    }

    public final void reset() {
        this.state.stop();
    }
}
