/*
 * A Listener that scales each elapsed step by the fixed-point rate in lastTime, adds it to
 * timeLeft and forwards the total and the step to its own listeners. Removing a listener only
 * nulls its slot and sets dirty; flush, run at the end of every onEvent, compacts the vector
 * afterwards, so removals during dispatch never shift the indices being walked.
 */
import java.util.Vector;

public final class Ticker extends Listener {

    public int timeLeft;

    public int tick;

    public boolean active;

    /**
     * Starts equal to FixedMath.powerOfTwo(16), the rate at which onEvent passes elapsed through
     * unscaled.
     */
    public int lastTime = FixedMath.normalizeValue(FixedMath.powerOfTwo(16));

    public Vector listeners;

    public boolean dirty;

    public final void load(SerialReader reader) {
        timeLeft = reader.readInt();
        active = reader.readBoolean();
        lastTime = reader.readCount();
        VectorUtil.loadFrom(reader, listeners);
        dirty = false;
    }

    public Ticker() {
        this.tick = FixedMath.normalizeValue(FixedMath.zero());
        this.listeners = VectorUtil.newVector();
    }

    public final void onEvent(int someValue, int elapsed) {
        int delta = elapsed;
        // Time advances only when active is false and lastTime is nonzero; otherwise only the
        // pending compaction runs.
        if (!isEnabled()) {
            int rate = lastTime;
            // Scale the elapsed time by the fixed-point rate, keeping the fraction in tick.
            if (!FixedMath.isEqual(FixedMath.powerOfTwo(16), rate)) {
                int fixedElapsed = FixedMath.shiftLeftFixed(elapsed, 16);
                int scaled = FixedMath.mulShifted(lastTime, 16, fixedElapsed);
                // tick carries the remainder from earlier calls, so fractions of a unit build up
                // instead of being lost; delta takes the whole part of the sum and tick keeps the
                // rest.
                int total = FixedMath.normalizeValue(FixedMath.add(tick, scaled));
                delta = FixedMath.shiftRight(16, total);
                tick = FixedMath.subtract(FixedMath.shiftLeftFixed(delta, 16), total);
            }
            timeLeft += delta;
            notifyListeners(timeLeft, delta);
        }
        flush();
    }

    private void flush() {
        if (dirty) {
            Vector list = listeners;
            // Fill each removed slot with the last element and shrink the vector.
            while (true) {
                int index = VectorUtil.indexOf(null, list);
                if (index == -1) {
                    break;
                }
                // Order is not kept; if the last element is itself null, it is moved, removed and
                // the search repeats.
                VectorUtil.setAt(VectorUtil.elementAt(VectorUtil.size(list) - 1, list), index, list);
                VectorUtil.removeAt(VectorUtil.size(list) - 1, list);
            }
            dirty = false;
            return;
        }
    }

    private void notifyListeners(int someValue, int elapsed) {
        // The size is taken before the loop, so listeners added during dispatch are still called
        // this round, but with an elapsed of 0.
        int threshold = VectorUtil.size(listeners);
        for (int i = 0; i < VectorUtil.size(listeners); i++) {
            Listener listener = VectorUtil.elementAt(i, listeners);
            if (listener != null) {
                Listener l = listener;
                if (i >= threshold) {
                    elapsed = 0;
                }
                l.onEvent(someValue, elapsed);
            }
        }
    }

    public static Ticker cast(Object o) {
        return (Ticker) o;
    }

    public final void reset() {
        timeLeft = 0;
        active = true;
    }

    public final void addListener(Listener listener) {
        if (!hasListener(listener)) {
            VectorUtil.addItem(listener, listeners);
        }
    }

    public final void removeListener(Listener listener) {
        int index = VectorUtil.indexOf(listener, listeners);
        if (index >= 0) {
            // Nulling instead of removing keeps indices stable for a notifyListeners loop already
            // in progress, which skips null slots.
            VectorUtil.setAt(null, index, listeners);
            dirty = true;
        }
    }

    public final boolean hasListener(Listener listener) {
        if (VectorUtil.indexOf(listener, listeners) >= 0) {
            return true;
        }
        return false;
    }

    private boolean isEnabled() {
        if (!active) {
            int rate = lastTime;
            if (!FixedMath.isEqual(FixedMath.zero(), rate)) {
                return false;
            }
        }
        return true;
    }

}
