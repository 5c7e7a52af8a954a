/**
 * Records which container and slot this listener is bound to; release and clearBinding reset both,
 * with -1 meaning unbound.
 */
public abstract class Binding extends InputListener {
    public HandlerContainer owner;
    public int slot = -1;

    public final void clearBinding() {
        this.owner = null;
        this.slot = -1;
    }

    public void release() {
        this.clearBinding();
    }

    public void bind(HandlerContainer owner, int slot) {
        this.owner = owner;
        this.slot = slot;
    }
}
