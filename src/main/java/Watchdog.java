/**
 * The static hook that long-running code (stream reads, fixed-point maths, clipping) calls as it
 * goes. Each call is counted; every 1024th call yields the thread, so that FrameTicker, the
 * watchdog thread of the MIDlet, keeps ticking during a long load or search and does not take
 * the busy main thread for a suspended app.
 */
public final class Watchdog {
    public static int ticks;

    public static void tick() {
        ticks++;
        if((ticks & 1023) == 0) {
            Thread.yield();
        }
    }
}
