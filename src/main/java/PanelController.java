/**
 * Runs a play screen as a switch between fourteen panel objects in panelList, with mainPanel
 * indexing the active one. Switches are requested through queueD or stagedPanel and applied by
 * flushPendingPanel, which gives the old panel onRelease(new index) and the new one onPress(old
 * index). The calls run in order: load takes sound slots and starts stage banks loading,
 * isHandleReady polls them, initState reads labels and slot data, updateWorker builds the panels
 * and enters the one named by GameState.pendingEvent, and release returns everything. Each
 * onResize also builds a status message from bit flags in GameState.volume, once per clearing of
 * state.locked.
 */
public final class PanelController extends Widget2
{
	/**
	 * @param state
	 */
	public PanelController(GameState state)
	{
		// Fourteen entries, matching the fixed indices written by initPanels and the loop bound in
		// clearPanels.
		panelList = new Panel[14];
		slots = Stage.newArray(2);
		sound = state;
		layout = new CharacterMover(false);
		// -1 means no panel; currentPanel must not run while mainPanel is -1, since indexing at -1
		// throws.
		mainPanel = -1;
		queueD = -1;
		stagedPanel = -1;
		flags = 4;
		cursor = new BoardController(state);
		banner = null;
		input = new SlotPanel();
		for (int i = 0; i < panelList.length; ++i)
			panelList[i] = null;
	}

	public void onResize(int dw, int dh)
	{
		super.onResize(dw, dh);
		// Applies queued switches first, so the rest of this pass talks to the panel that is
		// active after them.
		flushPendingPanel();

		// Update state
		Panel panel = currentPanel();
		if ((count == 3) || hasPendingPanel())
			panel.onKey(dw, dh);
		GameState state = this.sound;
		// frameCount is set by canUse and zeroed by isAllowed, so frames are added only if canUse
		// ran since the last key event.
		if (state.frameCount != 0)
			state.addFrames(dh);
		MotionState stream = state.currentPlayer.stream;
		if (stream.dirty)
			panel.onEnter();
		// transitionPending is raised by key code 14 in isAllowed and cleared at the end of this
		// method, so one toggle gives one refresh and one onExit.
		if (state.transitionPending)
		{
			view.refreshAllSlots();
			panel.onExit();
		}

		// Build the status message once
		if (!state.locked)
		{
			buildMessage();
			state.locked = true;
		}

		// Update animation
		((ShopPanel)view).scrollByAmount(dh);

		// Flag off
		stream.dirty = false;
		state.transitionPending = false;
	}

	/**
	 * Stores the frame count and passes it to the current panel.
	 */
	public boolean canUse(int elapsedMillis)
	{
		super.canUse(elapsedMillis);

		GameState state = this.sound;
		// onResize reads this value to decide whether to call addFrames.
		state.frameCount = elapsedMillis;
		state.clearFrames();

		currentPanel().canHandle(elapsedMillis);

		return false;
	}

	/**
	 * Handles keypad events.
	 */
	public boolean isAllowed(int keyCode)
	{
		super.isAllowed(keyCode);

		// Handle mode event
		GameState state = this.sound;
		// Key code 14 flips settings.lowered and asks the next onResize to refresh the slots.
		if (keyCode == 14)
		{
			Settings settings = GameApp.current().getStats();
			settings.lowered = !settings.lowered;
			state.transitionPending = true;
		}

		// Handle active events
		cursor.onKey(keyCode);
		currentPanel().handleKeyCode(keyCode);

		// Reset frame count
		state.frameCount = 0;
		state.clearFrames();

		return false;
	}

	public boolean isBusy()
	{
		return false;
	}

	public boolean isKeyPressed(int keyCode)
	{
		// Handle by panel
		if (-9 == keyCode)
		{
			// For main panels 8 to 10, staging 11 makes hasPendingPanel true, so each flush calls
			// the current panel's onUpdate until mainPanel becomes 11.
			if ((mainPanel >= 8) && (mainPanel <= 10))
				stagedPanel = 11;
			else if ((-1 != mainPanel) && dirty)
				currentPanel().onUpdate();
		}

		// Handle by superclass
		return super.isKeyPressed(keyCode);
	}

	/**
	 * Creates the view.
	 */
	public void openController()
	{
		controller = new ShopPanel(sound);
		((ShopPanel)controller).scrollOffset = timer;
		view = (BoardScreen)controller;
	}

	/**
	 * Frees the view.
	 */
	public void closeController()
	{
		if (controller != null)
		{
			// Saved before super.closeController, while controller can still be read.
			timer = ((ShopPanel)controller).scrollOffset;
		}
		super.closeController();
		view = null;
	}

	public boolean isReady()
	{
		// Not ready while a staged panel still differs from the main one.
		return !hasPendingPanel();
	}

	/**
	 * Frees resources.
	 */
	public void release()
	{
		// Release players
		dirty = false;
		cursor.release();
		for (int i = 0; i < sound.prevState; ++i)
		{
			ScoreTracker avatar = sound.getPlayer(i);
			// Players for which canUse holds are cast to RouteSearch and released, undoing the
			// attach in initState.
			if (avatar.canUse())
				((RouteSearch)avatar).release();
		}

		// View
		if (view != null)
		{
			view.releaseResources();
			view = null;
		}

		// Sound slots
		KeySlots sm = GameApp.current().getSound();
		GameApp.current().getMenu().reset();
		// messages and banner come from load; they are returned with processEntry and nulled, so a
		// second release skips them.
		if (messages != null)
		{
			sm.processEntry(messages);
			messages = null;
		}
		SoundController com = GameApp.current().getCamera();
		com.resetAll();
		com.releasePlayer();
		com.sequence.releaseFirst();
		SoundController.stopAll();
		for (int i = 0; i < sound.prevState; ++i)
		{
			slots[i].dispose();
		}
		if (banner != null)
		{
			sm.processEntry(banner);
			banner = null;
		}

		// Layout
		layout.detach();

		// Only timed games send the score packet.
		if ((sound != null) && sound.isTimed())
		{
			GameApp.current().getScores().sendPacket();
		}

		super.release();
	}

	/**
	 * Returns true once the sprite banks and sound slots are ready.
	 */
	public boolean isHandleReady()
	{
		// Sprite banks of the stages
		SlotManager sm = SlotManager.getInstance();
		// Every stage state's bank must be ready before the slots are checked.
		for (int i = 0; i < sound.prevState; ++i)
		{
			StageState localState = slotAt(i);
			SpriteBank block = sm.findSlot(localState.stage);
			if (!block.isReady())
				return false;
		}

		// Sound slots
		return super.isHandleReady()
			&& messages.isSourceReady()
			&& GameApp.current().getCamera().sequence.isFirstReady();
	}

	/**
	 * Displays a message.
	 * 
	 * @param index
	 * @param message
	 */
	public void showMessage(int index, int message)
	{
		KeySlots sm = GameApp.current().getSound();
		BufferSlot textSlot = sm.getSlot(-2145877971);
		// Index 5 writes to secondaryQueue; any other index writes to primaryQueue.
		ScreenHolder box = (index == 5) ? secondaryQueue : primaryQueue;

		// The text slot is read and then handed back with processEntry right away, unlike the
		// slots kept from load.
		box.sendText(ByteString.fromObject(textSlot.source.getObject(message)));
		sm.processEntry(textSlot);
	}

	/**
	 * Sets whether the secondary queue is active.
	 */
	public void setQueueActive(boolean active)
	{
		secondaryQueue.setActive(active);
	}

	// ==================================================================
	//                       Panel functions
	// ==================================================================

	/**
	 * Adds panels to panelList.
	 */
	private void initPanels()
	{
		// Delete old panels
		clearPanels();

		// Create new panels
		panelList[ 0] = new ToggleController	(sound, this, view);
		panelList[ 1] = new ReadyState				(sound, this, view);
		panelList[ 2] = new GamePanel     			(sound, this, view);
		panelList[ 3] = new KeyInputHandler			(sound, this, view);
		panelList[ 4] = new LoadingScreen				(sound, this, view);
		panelList[ 5] = new PlayScreen					(sound, this, view);
		panelList[ 6] = new KeyInputHandler2		(sound, this, view);
		panelList[ 7] = new KeyController			(sound, this, view);
		panelList[ 8] = new ScreenController(sound, this, view);
		panelList[ 9] = new ProgressState		(sound, this, view);
		panelList[10] = new DragHandler(sound, this, view);
		panelList[11] = new IdleTimerState	(sound, this, view);
		panelList[12] = new MenuScreen2					(sound, this, view);
		panelList[13] = new EmptyListener 	(sound, this, view);
	}

	/**
	 * Deletes panels from panelList.
	 */
	private void clearPanels()
	{
		for (int i = 0; i < 14; ++i)
		{
			if (panelList[i] != null)
			{
				panelList[i] = null;
				panelList[i] = null;
			}
		}
		// After clearing, no panel is active until setPanel runs.
		mainPanel = -1;
	}

	/**
	 * Loads the resources of the screen.
	 */
	public void load()
	{
		super.load();

		// Sound resources
		SoundController com = GameApp.current().getCamera();
		// Acquired here and released by release through releaseFirst; isHandleReady waits for it.
		com.sequence.acquireFirst();
		KeySlots sm = GameApp.current().getSound();
		// Kept until release hands them back; initState reads their sources.
		messages = sm.getSlot(327690);
		banner = sm.getSlot(393228);
		for (int i = 0; i < sound.prevState; ++i)
		{
			// assignSlot starts each stage bank loading; isHandleReady reports false until all are
			// ready.
			SlotManager.getInstance().assignSlot(slotAt(i));
		}
	}

	/**
	 * Initializes the loaded resources.
	 */
	public void initState()
	{
		// Init super
		super.initState();

		KeySlots sm = GameApp.current().getSound();
		for (int i = 0; i < sound.prevState; ++i)
		{
			ScoreTracker avatar = sound.getPlayer(i);
			if (avatar.canUse())
				((RouteSearch)avatar).attach(sm.getSlot(294921));
		}
		// Fills the 37 labels from reader entries 18 through 54.
		for (int i = 0; i < 37; ++i)
			labelLines[i] = ByteString.fromObject(reader.getObject(18 + i));

		// Layout
		layout.loadAssets();
		cursor.readFrom(reader);
		BufferSlot mgSound = sm.getSlot(360459);
		input.readFrom(mgSound.source);
		sm.processEntry(mgSound);
		view.loadState(reader);

		// Sound
		GameApp.current().getMenu().readSlots(messages.source);
		// Each stage slot reads its data from the banner source by its own index.
		for (int i = 0; i < sound.prevState; ++i)
			slots[i].loadFromStream(banner.source, i);
	}

	public void onReset()
	{
		// Runs the same path as key code -9.
		isKeyPressed(-9);
	}

	/**
	 * Returns the current panel.
	 * 
	 * @return panel
	 */
	private Panel currentPanel()
	{
		return panelList[mainPanel];
	}

	/**
	 * Sets the current panel.
	 * 
	 * @param panel
	 */
	private void setPanel(int panel)
	{
		// Writing pendingEvent keeps GameState aware of the active panel; onPress(-1) tells the
		// panel there was no previous one.
		sound.pendingEvent = panel;
		mainPanel = panel;
		panelAt(panel).onPress(-1);
		// Flushes at once in case onPress queued another switch.
		flushPendingPanel();
	}

	/**
	 * Returns the panel at the specified index.
	 * 
	 * @param index
	 * @return panel
	 */
	private Panel panelAt(int index)
	{
		return panelList[index];
	}

	/**
	 * Returns the stage state for a slot index.
	 * 
	 * @param index
	 * @return stage state
	 */
	private StageState slotAt(int index)
	{
		SlotManager sm = SlotManager.getInstance();
		// When the current player value is 1 the slots come from SlotManager's array; otherwise
		// index 0 maps to activeSlot and any other index to fallbackSlot.
		if (1 == GameState.getCurrentPlayer())
			return sm.slotAt(index);
		if (index == 0)
			return sm.activeSlot;
		return sm.fallbackSlot;
	}

	/**
	 * Processes any pending panel.
	 * 
	 * @see #currentPanel()
	 */
	private void flushPendingPanel()
	{
		// Gives the current panel a chance, via onUpdate, to set queueD while a staged panel is
		// waiting.
		if (hasPendingPanel())
			currentPanel().onUpdate();

		if (queueD != -1)
		{
			int oldPanel = mainPanel;
			int newPanel = queueD;
			// Cleared before the callbacks so a switch queued inside onRelease or onPress is seen
			// by the recursive call. For example, queueD 5 with mainPanel 2 calls panel 2's
			// onRelease(5), sets mainPanel 5, then panel 5's onPress(2).
			mainPanel = -1;
			queueD = -1;

			panelAt(oldPanel).onRelease(newPanel);
			sound.pendingEvent = newPanel;
			mainPanel = newPanel;
			// Reaching the staged panel clears the request.
			if (stagedPanel == mainPanel)
				stagedPanel = -1;
			currentPanel().onPress(oldPanel);

			// Chain more
			flushPendingPanel();
		}
	}

	/**
	 * Returns true if there is a panel queued to activate.
	 * 
	 * @return true if a panel is queued
	 */
	private boolean hasPendingPanel()
	{
		// -1 means nothing staged; a staged index equal to mainPanel counts as reached.
		return (stagedPanel != -1)
			&& (stagedPanel != mainPanel);
	}

	public Stage slotState(int slotIndex)
	{
		return slots[slotIndex];
	}

	private ByteString buildSubtitle()
	{
		int menuIndex = GameState.getCurrentPlayer();
		int gameMode = GameState.getCurrentLevel();
		ScoreTracker avatar = sound.currentPlayer;
		ByteString layoutPrefab = new ByteString();

		// Outside mode 2 the line starts with the player's name and label 23; mode 2 shows label
		// 25 alone.
		if (menuIndex != 2)
		{
			layoutPrefab.append(nameOf(avatar.slotIndex));
			layoutPrefab.append(labelLines[23]);
		}
		if (menuIndex == 2)
			layoutPrefab.append(labelLines[25]);
		else if ((gameMode == 0) || (gameMode == 1))
		{
			int status = avatar.selectedIndex;
			int index;
			// selectedIndex 0 picks label 3 when the active slot has zero tokens, else 35; 1 picks
			// 2 or 34; any other value picks 1.
			if (status == 0)
				index = ((SlotManager.getInstance().activeSlot.tokens == 0) ? 3 : 35);
			else if (status == 1)
				index = ((SlotManager.getInstance().activeSlot.tokens == 0) ? 2 : 34);
			else
				index = 1;
			layoutPrefab.append(labelLines[index]);
		}
		else if (gameMode == 2)
		{
			layoutPrefab.append(labelLines[4]);
			layoutPrefab.append(ByteUtil.stringToBuffer(" "));
			layoutPrefab.append(new ByteString(sound.spriteSet.pivot));
		}

		return layoutPrefab;
	}

	private ByteString buildPrefix()
	{
		ScoreTracker avatar = sound.currentPlayer;
		int totalPlayers = sound.spriteSet.phase;
		ByteString layoutPrefab = new ByteString();

		// The name prefix appears only outside mode 2 and when phase is 2.
		if ((GameState.getCurrentPlayer() != 2) && (totalPlayers == 2))
		{
			layoutPrefab.append(nameOf(avatar.slotIndex));
			layoutPrefab.append(labelLines[23]);
		}
		layoutPrefab.append(labelLines[5]);
		layoutPrefab.append(ByteUtil.stringToBuffer(" "));
		// Phase 1 ends with label 7; any other phase ends with label 6.
		if (totalPlayers == 1)
			layoutPrefab.append(labelLines[7]);
		else
			layoutPrefab.append(labelLines[6]);

		return layoutPrefab;
	}

	/**
	 * Returns the other player for a 2P game.
	 * 
	 * @param avatar
	 * @return index of the other player
	 */
	private static int parityOf(ScoreTracker avatar)
	{
		// Maps 0 to 1 and 1 to 0; because of the modulo, 2 maps to 1.
		return (avatar.slotIndex + 1) % 2;
	}

	/**
	 * Returns the name of a player.
	 * 
	 * @param index
	 * @return name
	 */
	private ByteString nameOf(int index)
	{
		return slotAt(index).position;
	}

	// ==================================================================
	//                      Lifecycle functions
	// ==================================================================

	/**
	 * Initializes the play state.
	 */
	public void updateWorker()
	{
		// Initialize panels
		super.updateWorker();
		cursor.reset();
		layout.showOverlay(worker);
		layout.threshold = 2000;
		GameState sm = sound;
		view.resetBoard();
		for (int i = 0; i < sound.prevState; ++i)
		{
			StageState localState = slotAt(i);
			slots[i].initialize(localState);
			// Odd-numbered stage slots start in state 1.
			if ((i % 2) == 1)
				slots[i].setState(1);
		}

		// Panels
		initPanels();
		// pendingEvent must hold a valid index from 0 to 13 here, since setPanel indexes panelList
		// with it.
		setPanel(sm.pendingEvent);

		// Sound
		GameApp.current().getCamera().enabled = false;

		// Flag off
		stagedPanel = -1;
		dirty = true;
	}

	/**
	 * Builds the global message for the screen.
	 */
	private void buildMessage()
	{
		int gameMode = GameState.getCurrentLevel();
		ScoreTracker avatar = sound.currentPlayer;
		int localMessage = sound.volume;
		ByteString xp = null;
		ByteString wp = null;
		layout.active = false;

		// Bits are tested in priority order and the first set bit decides, so volume 4096 plus 128
		// shows only label 26. Bits 128 and above, except 1024, apply in any mode; the lower bits
		// are read per mode.
		if ((localMessage & 4096) != 0)
		{
			xp = new ByteString(labelLines[26]);
		}
		else if ((localMessage & 8192) != 0)
		{
			xp = new ByteString(labelLines[27]);
		}
		else if ((localMessage & 128) != 0)
		{
			xp = new ByteString(labelLines[9]);
		}
		else if ((localMessage & 256) != 0)
		{
			xp = new ByteString(nameOf(avatar.slotIndex));
			xp.append(ByteUtil.stringToBuffer(" "));
			xp.append(labelLines[21]);
		}
		else if ((localMessage & 512) != 0)
		{
			xp = new ByteString(nameOf(parityOf(avatar)));
			xp.append(ByteUtil.stringToBuffer(" "));
			xp.append(labelLines[21]);
		}
		else if ((localMessage & 16384) != 0)
		{
			// Bit 16384 gives the prefix, plus the subtitle as a second line unless phase is 2.
			xp = buildPrefix();
			if (sound.spriteSet.phase != 2)
				wp = buildSubtitle();
		}
		else if ((localMessage & 32768) != 0)
		{
			xp = buildSubtitle();
		}
		else if ((gameMode == 0) || (gameMode == 1))
		{
			if ((localMessage & 1) != 0)
			{
				xp = new ByteString(labelLines[8]);
				xp.append(labelLines[22]);
				xp.append(labelLines[10]);
			}
			else if ((localMessage & 2) != 0)
			{
				xp = new ByteString(labelLines[11]);
			}
			else if ((localMessage & 16) != 0)
			{
				xp = new ByteString(labelLines[8]);
				xp.append(labelLines[22]);
				xp.append(labelLines[15]);
			}
			else if ((localMessage & 32) != 0)
			{
				xp = new ByteString(labelLines[8]);
				xp.append(labelLines[22]);
				xp.append(labelLines[16]);
			}
			else if ((localMessage & 8) != 0)
			{
				xp = new ByteString(labelLines[8]);
				xp.append(labelLines[22]);
				xp.append(labelLines[14]);
			}
			else if ((localMessage & 4) != 0)
			{
				xp = new ByteString(labelLines[8]);
				xp.append(labelLines[22]);
				xp.append(labelLines[13]);
			}
		}
		else if (gameMode == 2)
		{
			// In mode 2, bit 1024 wins over all the others.
			if ((localMessage & 1024) != 0)
				xp = new ByteString(labelLines[24]);
			else if ((localMessage & 1) != 0)
			{
				xp = new ByteString(labelLines[8]);
				xp.append(labelLines[22]);
				xp.append(labelLines[10]);
			}
			else if ((localMessage & 64) != 0)
			{
				xp = new ByteString(labelLines[8]);
				xp.append(labelLines[22]);
				xp.append(labelLines[17]);
			}
			else if ((localMessage & 16) != 0)
			{
				xp = new ByteString(labelLines[8]);
				xp.append(labelLines[22]);
				xp.append(labelLines[15]);
			}
			else if ((localMessage & 32) != 0)
			{
				xp = new ByteString(labelLines[8]);
				xp.append(labelLines[22]);
				xp.append(labelLines[16]);
			}
		}
		// With no matching bit, the layout is left inactive and unchanged.
		if (xp != null)
			applyLines(xp, wp);
	}

	private void applyLines(ByteString ip, ByteString wp)
	{
		layout.switchItem(ip, wp);
		layout.restart();
	}

	public GameState sound;
	public SlotPanel input;
	public CharacterMover layout;
	public BoardScreen view;
	public short timer;
	public BoardController cursor;

	public Panel panelList[];
	public BufferSlot banner;
	/**
	 * Index of the panel to switch to at the next flush, or -1 for none.
	 */
	public int queueD;
	public int mainPanel;
	/**
	 * Panel requested from the key path, or -1; the current panel keeps getting onUpdate until it
	 * is reached.
	 */
	public int stagedPanel;
	public BufferSlot messages;
	public ByteString labelLines[] = new ByteString[37];
	public boolean dirty;
	public Stage slots[];
}
