/**
 * Base for a board scene with two SceneNode timers, each animating a pair of ShortArrayData
 * layers: topTimer drives topLayer and bottomLayer, and mainTimer drives mainLayer and altLayer.
 * loadState fills the bars, labels, layers and their tile arrays from fixed stream object ids.
 * resetBoard then attaches the layers and starts both timers at depth 600, and the swap methods
 * switch tile arrays and restart a timer from depth 0. releaseResources detaches the layers,
 * removes both timers from state and drops the loaded references, while subclasses supply slot
 * selection and game-state hooks.
 */
public abstract class BoardScreen extends BaseSceneLayer {
	public Viewport[] tileSlots = new Viewport[16];
	public Viewport overlaySlot;
	public Viewport activeSlot;
	public SceneNode mainTimer;
	public SceneNode topTimer;
	public ShortArrayData topLayer;
	public ShortArrayData bottomLayer;
	public ShortArrayData mainLayer;
	public ShortArrayData altLayer;
	public SceneNode2 timerLabel;
	public ItemDef statusBar;
	public ItemDef leftBar;
	public ItemDef rightBar;
	public ItemDef sideBar;
	public ItemDef bottomBar;
	public SceneNode2 counterLabel;
	public ItemDef topBar;
	public GameState context;
	public boolean[] dirtyFlags = new boolean[6];
	public SceneNode2 hintPanel;
	public SceneNode2 infoPanel;
	public short[] topAltTiles;
	public short[] topTiles;
	public short[] topLayerAlt;
	public short[] dropTiles;
	public short[] mainLayerAltTiles;
	public short[] mainLayerTiles;
	public short[] altLayerTiles;
	public short[] lowTileIndices;

	/**
	 * Keys 16 and up give 10. With normalizeOffScene, 0 stays 0, 1 to 7 give 1, 8 gives 8 and 9 to
	 * 15 give 3. Otherwise keys below 9 map to themselves and 9 to 15 drop by 8, so 12 gives 4.
	 */
	public static int mapSlotIndex(int key, boolean normalizeOffScene) {
		int slot = 10;
		if (key >= 16) {
			slot = 10;
		} else if (normalizeOffScene) {
			if (key == 0) {
				slot = 0;
			} else if (key < 8) {
				slot = 1;
			} else if (key == 8) {
				slot = 8;
			} else {
				slot = 3;
			}
		} else {
			if (key < 9) {
				slot = key;
			} else {
				slot = key - 8;
			}
		}
		return slot;
	}

	public abstract void clearState();
	public abstract void onEnter();
	public abstract void onExit();
	public abstract boolean checkEndCondition();
	public abstract void selectSlot(int key);
	public abstract void setSlotState(int key, boolean clear);
	public abstract void setPaused(boolean on);

	/**
	 * Each layer is taken off its timer before the timer is removed from state. activeSlot is
	 * cleared, but tileSlots and overlaySlot keep their entries.
	 */
	public void releaseResources() {
		setContainer(null);
		activeSlot = null;
		mainTimer.removeChild(mainLayer);
		mainTimer.removeChild(altLayer);
		mainTimer.removeFromState();
		topTimer.removeChild(topLayer);
		topTimer.removeChild(bottomLayer);
		topTimer.removeFromState();
		topLayer = null;
		topAltTiles = null;
		topTiles = null;
		bottomLayer = null;
		topLayerAlt = null;
		dropTiles = null;
		mainLayer = null;
		mainLayerAltTiles = null;
		mainLayerTiles = null;
		altLayer = null;
		altLayerTiles = null;
		lowTileIndices = null;
		timerLabel = null;
		statusBar = null;
		leftBar = null;
		rightBar = null;
		sideBar = null;
		bottomBar = null;
		counterLabel = null;
		topBar = null;
	}

	public BoardScreen(GameState parent) {
		super();
		this.context = parent;
		// Both timers are built and added to state here, so they exist before loadState or
		// resetBoard touch them.
		mainTimer = new SceneNode();
		topTimer = new SceneNode();
		topTimer.addToState();
		mainTimer.addToState();
	}

	public void loadState(StreamReader render) {
		// Ids 3 to 10 hold the labels and bars. Each layer is followed by its two tile arrays: 55
		// to 57 top, 58 to 60 main, 61 to 63 bottom, 64 to 66 alt.
		timerLabel = SceneNode2.cast3(render.getObject(5));
		statusBar = ItemDef.from(render.getObject(6));
		leftBar = ItemDef.from(render.getObject(7));
		rightBar = ItemDef.from(render.getObject(8));
		sideBar = ItemDef.from(render.getObject(9));
		bottomBar = ItemDef.from(render.getObject(10));
		counterLabel = SceneNode2.cast3(render.getObject(3));
		topBar = ItemDef.from(render.getObject(4));

		topLayer = ShortArrayData.fromObject(render.getObject(55));
		topAltTiles = WaveformCodec.asShortArray(render.getObject(56));
		topTiles = WaveformCodec.asShortArray(render.getObject(57));

		bottomLayer = ShortArrayData.fromObject(render.getObject(61));
		topLayerAlt = WaveformCodec.asShortArray(render.getObject(62));
		dropTiles = WaveformCodec.asShortArray(render.getObject(63));

		mainLayer = ShortArrayData.fromObject(render.getObject(58));
		mainLayerAltTiles = WaveformCodec.asShortArray(render.getObject(59));
		mainLayerTiles = WaveformCodec.asShortArray(render.getObject(60));

		altLayer = ShortArrayData.fromObject(render.getObject(64));
		altLayerTiles = WaveformCodec.asShortArray(render.getObject(65));
		lowTileIndices = WaveformCodec.asShortArray(render.getObject(66));
	}

	public void draw(ClipRegion clip) {
		super.draw(clip);
	}

	public final boolean isMainTimerActive() {
		// resetBoard leaves depth at 600, so this is false right after it. swapLayerTiles restarts
		// from depth 0.
		return !mainTimer.isStopped() && mainTimer.depth < 600;
	}

	public final void swapLayerTiles(boolean alt) {
		// alt true picks mainLayerAltTiles and altLayerTiles. False restores mainLayerTiles and
		// lowTileIndices, the arrays resetBoard and loadState set up.
		mainLayer.shortValues = alt
				? mainLayerAltTiles
				: mainLayerTiles;
		altLayer.shortValues = alt
				? altLayerTiles
				: lowTileIndices;

		mainTimer.depth = 0;
		mainTimer.resume();
		mainTimer.layoutChildren(0, 0);
	}

	public final void updateCursorPosition() {
		MotionState psi = context.currentPlayer.stream;
		// Each coordinate scales a player phase by 8 through FixedMath, shifts it by 16 and adds
		// 19. The same point moves both altLayer and statusBar.
		short x = (short) (19 + FixedMath.shiftRightArith(16,
				FixedMath.multiply(8, psi.phaseB)));
		short y = (short) (19 + FixedMath.shiftRightArith(16,
				FixedMath.multiply(8, psi.phaseC)));

		altLayer.onMessage(x, y);
		statusBar.setPosition(x, y);
		timerLabel.invalidate();
	}

	public final void setBarVisible(int key, boolean visible) {
		// Keys 0 to 3 pick the left, bottom, side and right bars. Any other key is ignored.
		switch (key) {
			case 0 :
				leftBar.setVisible(visible);
				break;
			case 1 :
				bottomBar.setVisible(visible);
				break;
			case 2 :
				sideBar.setVisible(visible);
				break;
			case 3 :
				rightBar.setVisible(visible);
				break;
			default :
				break;
		}
	}

	public final boolean isTopTimerActive() {
		return !topTimer.isStopped() && topTimer.depth < 600;
	}

	public final void resetBoard() {
		// onEnter and the slot refresh run before the layers are attached. The overlay slot (17)
		// is chosen only when the game is finished and stats are enabled, otherwise slot 0.
		this.onEnter();
		refreshAllSlots();
		if (context.isFinished() && GameApp.current().getStats().enabled) {
			selectLayer(17);
		} else {
			selectLayer(0);
		}

		topTimer.addChild(topLayer);
		topTimer.addChild(bottomLayer);

		counterLabel.setVisible(true);
		topLayer.shortValues = topTiles;
		// Depth 600 is the limit isTopTimerActive checks, so the timer starts as not active.
		topTimer.depth = 600;
		topTimer.resume();
		topTimer.layoutChildren(0, 0);

		mainTimer.addChild(mainLayer);
		mainTimer.addChild(altLayer);
		
		timerLabel.setVisible(true);
		mainLayer.shortValues = mainLayerTiles;
		mainTimer.depth = 600;
		mainTimer.resume();
		mainTimer.layoutChildren(0, 0);
	}

	public final void swapTopLayerTiles(boolean alt) {
		topLayer.shortValues = alt
				? topAltTiles
				: topTiles;
		bottomLayer.shortValues = alt
				? topLayerAlt
				: dropTiles;
		// Restarting from depth 0 makes isTopTimerActive true until the timer is stopped or the
		// depth reaches 600.
		topTimer.depth = 0;
		topTimer.resume();
		topTimer.layoutChildren(0, 0);
	}

	public final void updateHintPosition() {
		GameState state = context;
		int psin = state.currentPlayer.stream.counter;
		// x is 11 plus the player's counter scaled by 111 and shifted by 16. The bar keeps its
		// current top.
		short x = (short) (11 + FixedMath.shiftRightArith(16,
				FixedMath.multiply(111, psin)));
		topBar.setPosition(x, topBar.top);
	}

	public final boolean isSpecialMode() {
		int mode = this.context.pendingEvent;
		// True only for pending events 3 or 5 while the stats lowered flag is set.
		return (mode == 3 || mode == 5)
				&& GameApp.current().getStats().lowered;
	}

	public final void refreshAllSlots() {
		int count = context.stateView.pieceCount;
		// selectSlot runs once per piece, and the whole screen is invalidated once afterwards.
		for (int i = 0; i < count; i++) {
			selectSlot(i);
		}
		this.invalidate();
	}

	public final void selectLayer(int key) {
		// Keys below 16 index tileSlots, 17 picks overlaySlot and 18 clears the selection. Key 16
		// and keys above 18 leave activeSlot unchanged.
		if (key < 16) {
			activeSlot = tileSlots[key];
		} else if (key == 17) {
			activeSlot = overlaySlot;
		} else if (key == 18) {
			activeSlot = null;
		}
	}

}
