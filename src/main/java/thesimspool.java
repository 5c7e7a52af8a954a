/*
 * The MIDlet of the program. startApp builds the game once (GameFactory.createGame), shows a
 * PoolCanvas joined to the engine and starts two threads: this MIDlet's own frame loop (run) and
 * FrameTicker, the watchdog. The flattened build's static helpers that stood here live in
 * thesimspool.2.java.
 */
import javax.microedition.midlet.MIDlet;
import javax.microedition.lcdui.Display;

public class thesimspool extends MIDlet implements Runnable {
	public boolean started;
	/**
	 * The long millisecond clock is cast to int, keeping only its low 32 bits, so the value can be
	 * negative; differences between two such values still give elapsed milliseconds across the
	 * wrap.
	 */
	public int startTime = (int) System.currentTimeMillis();
	public Thread thread;
	public boolean running;
	public int frameCount;

	/** The context that GameState2.instance() returns. */
	public static GameState2 engine;

	/** Time of the watchdog's last tick; FrameTicker writes it. */
	public int lastCode;

	/** Set once the MIDlet ends; FrameTicker stops then. */
	public boolean finished;

	public PoolCanvas canvas;

	/**
	 * The watchdog saw no tick since time (the app was held): the frame loop stops here, and the
	 * pauseApp and startApp that follow restart it on a fresh clock, so the gap is not played as
	 * one long frame.
	 */
	public void markPause(int time) {
		running = false;
	}

	public void startApp() {
		if (!started) {
			started = true;
			engine = new GameState2();
			engine.pool = this;
			canvas = new PoolCanvas(this);
			// The engine reads the surface size as it is built.
			Renderer.init(IntVec3.of(canvas.getWidth(), canvas.getHeight(), 0));
			GameFactory.createGame();
			GameEngine.getInstance().setPosition(canvas.getWidth(), canvas.getHeight());
			new Thread(new FrameTicker(this)).start();
		}
		Display.getDisplay(this).setCurrent(canvas);
		if (!running) {
			synchronized (this) {
				GameEngine.getInstance().resumeGame();
			}
			running = true;
			startTime = GameEngine.currentTimeMs();
			thread = new Thread(this);
			thread.start();
		}
	}

	public void pauseApp() {
		running = false;
		synchronized (this) {
			GameEngine.getInstance().pauseGame();
		}
	}

	/** The system ends the MIDlet: -109 saves the map and exits through Platform.shutdown. */
	public void destroyApp(boolean unconditional) {
		if (!finished) {
			synchronized (this) {
				GameEngine game = GameEngine.getInstance();
				game.dispatchEvent(game, -109, 0);
			}
		}
	}

	/** The frame loop: queued loads, one engine update per frame, then a repaint when something is dirty. */
	public void run() {
		Thread self = Thread.currentThread();
		while (running && thread == self) {
			int now = GameEngine.currentTimeMs();
			synchronized (this) {
				// Loads queued by KeySlots are read in before the frame runs.
				PacketQueue.drain(engine.queue);
				GameEngine.getInstance().updateTimer(now, now - startTime);
			}
			startTime = now;
			frameCount++;
			if (Renderer.getInstance().hasRects()) {
				canvas.repaint();
			}
			try {
				Thread.sleep(50);
			} catch (InterruptedException e) {
				return;
			}
		}
	}

	/** What the engine asks of the device. */
	public static class Platform {
		/** Ends the running MIDlet. */
		public static void shutdown() {
			thesimspool midlet = GameState2.instance().pool;
			midlet.finished = true;
			midlet.running = false;
			midlet.notifyDestroyed();
		}

		/**
		 * Opens the link that the application property key names (MG_BUYURI_..., MG_CATURI_...);
		 * false when there is no such link or the device cannot open it.
		 */
		public static boolean tryOpenUrl(String key) {
			thesimspool midlet = GameState2.instance().pool;
			String url = midlet.getAppProperty(key);
			if (url == null) {
				return false;
			}
			try {
				midlet.platformRequest(url);
				return true;
			} catch (Exception e) {
				return false;
			}
		}

		/**
		 * The device's purchase implementation: 1, a store reached through links (platformRequest,
		 * which MicroEmulator has); no billing answers here, so nothing is ever paid.
		 */
		public static int getImplType() {
			return 1;
		}
	}
}
