/**
 * Shows free heap memory as text, forcing a garbage collection first and rewriting the label only
 * when the reading changes.
 */
public final class MemoryMonitor extends GameView {
    public int lastFree;

    public MemoryMonitor() {
        // -2 means nothing has been shown yet, so the first reading updates the label.
        this.lastFree = -2;
        this.slotIndex = 1376298;
    }

    public final void onResize(int w, int h) {
        System.gc();
        int free = (int) Runtime.getRuntime().freeMemory();
        if (free != this.lastFree) {
            TextWrapper label = TextWrapper.fromObject(this.surface.source.getObject(1));
            label.setText(new ByteString(free));
            this.lastFree = free;
        }
    }

    public final void onActivate() {
        this.lastFree = -2;
        onResize(0, 0);
    }
}
