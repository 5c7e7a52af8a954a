/**
 * Turns integer command keys into navigation over a NodeList of screen widgets and sends the
 * screen to show to an EventSink, both set by bind. dispatch tries a turn command, then a
 * navigation command, then a global setting or game action, and stops at the first that handles
 * the key. Navigation clears, pushes or pops the list and emits its head. createComponent builds
 * the widget for a key, and createFallbackComponent covers keys it has no case for. Several
 * handlers re-enter dispatch with another key.
 */
public class CommandDispatcher {
	public NodeList state;
	public EventSink commandSink;

	public final boolean dispatchCommand(int key) {
		boolean handled = true;
		NodeList list = state;

		// -97 and -106 pop back, and -81 only clears. -103, -104 and -100 clear and open one new
		// screen, -105 queues the start sequence and -102 re-emits the head. Any other key opens a
		// screen if one can be built.
		switch (key) {
			case -97 : {
				advance();
				break;
			}
			case -81 : {
				LinkedQueues.clear(list);
				break;
			}
			case -103 : {
				LinkedQueues.clear(list);
				applyAndEmit(createComponent(-7));
				break;
			}
			case -105 : {
				runSequence();
				break;
			}
			case -102 : {
				emitCurrent();
				break;
			}
			case -106 : {
				advance();
				break;
			}
			case -104 : {
				LinkedQueues.clear(list);
				applyAndEmit(createComponent(-8));
				break;
			}
			case -100 : {
				LinkedQueues.clear(list);
				applyAndEmit(createComponent(-39));
				break;
			}
			default : {
				Widget2 created = createComponent(key);
				if (created != null) {
					applyAndEmit(created);
				} else {
					handled = false;
				}
			}
		}

		return handled;
	}

	public final boolean dispatchTurnCommand(int key) {
		boolean handled = true;
		NodeList list = state;

		// Only -98 is handled here. It resets the list head, if any, without popping it.
		if (key == -98) {
			releaseEntity(LinkedQueues.head(list));
		} else {
			handled = false;
		}

		return handled;
	}

	public Widget2 createComponent(int key) {
		GameState state = GameApp.current().getScores().state;
		GameController controller = GameApp.current().getScores();
		// Each case sets a layout id and a packed position value, and attaches a scroll bar or
		// input field where its screen needs one.
		switch (key) {
			case -3 : {
				ZoomMenuItem item = new ZoomMenuItem();
				item.setPosition(6, 1343529);
				item.scrollBar = new NodeHolder();
				return item;
			}
			case -4 : {
				ZoomMenuItem item = new ZoomMenuItem();
				item.setPosition(18, 1343529);
				item.scrollBar = new NodeHolder();
				return item;
			}
			case -5 : {
				ToolbarItem tool = new SettingsScene();
				tool.setLayoutData(5, 1015839, -83, -84, 15);
				return tool;
			}
			case -6 : {
				TimedScene scene = new TimedScene();
				scene.setPosition(3, 753687);
				return scene;
			}
			case -7 : {
				controller.resetBuffers();
				StartScreen screen = new StartScreen();
				screen.setPosition(7, 819225);
				screen.scrollBar = new NodeHolder();
				return screen;
			}
			case -8 : {
				PanelController panel = new PanelController(state);
				panel.setPosition(37, 1146915);
				return panel;
			}
			case -9 : {
				SimpleScreen screen = new SimpleScreen();
				screen.setPosition(19, 950301);
				screen.scrollBar = new NodeHolder();
				return screen;
			}
			case -10 :
			case -66 : {
				MenuItem item = new MenuItem(key == -10);
				item.setPosition(17, 917532);
				item.scrollBar = new NodeHolder();
				return item;
			}
			case -11 : {
				ListMenu menu = new ListMenu(1);
				menu.setPosition(10, 851994);
				menu.scrollBar = new NodeHolder();
				return menu;
			}
			case -12 : {
				SetupPacketSender label = new SetupPacketSender();
				label.setPosition(9, 884763);
				return label;
			}
			case -13 : {
				ToolbarItem tool = new ToolbarItem();
				// The first action is -29 when the game state is active and -96 otherwise.
				tool.setLayoutData(24, 1015839, state.isActive() ? -29 : -96, -97, 8);
				return tool;
			}
			case -14 : {
				ToolbarItem tool = new ToolbarItem();
				tool.setLayoutData(25, 1015839, -28, -97, 9);
				return tool;
			}
			case -26 : {
				FrameCounter counter = new FrameCounter();
				counter.setPosition(2, 786456);
				return counter;
			}
			case -43 :
			case -44 :
			case -45 :
			case -42 : {
				final int round;
				// Round numbers: -42 gives 0, -44 gives 1, -43 gives 2, -45 gives 3.
				if (key == -45) {
					round = 3;
				} else if (key == -44) {
					round = 1;
				} else if (key == -43) {
					round = 2;
				} else {
					round = 0;
				}

				RoundScreen rs = new RoundScreen(round);
				rs.setPosition(27, 1114146);
				rs.inputField = new CharacterMover(false);
				return rs;
			}
			case -52 : {
				StatsPanel panel = new StatsPanel();
				panel.setPosition(34, 1277991);
				return panel;
			}
			case -67 : {
				StatusBarPanel panel = new StatusBarPanel();
				panel.setup(15, 983070, 18, 19, 0, 7, -97, 6);
				return panel;
			}
			case -77 :
			case -76 :
			case -73 :
			case -72 :
			case -75 :
			case -74 : {
				StatusBarPanel panel = new StatusBarPanel();
				// Layout ids step with the key. -72 gives 29 and 23, and -77 gives 34 and 28.
				panel.setup(11, 983070, 29 + (-72 - key), 23 + (-72 - key), 0, 7, -97, 6);
				return panel;
			}
			case -78 :
			case -53 : {
				// Runs -99, which opens the -104 panel and ticks state. The fallback then returns
				// null for -78 and -53, so these keys build no screen themselves.
				dispatch(-99);
				break;
			}
		}
		
		return createFallbackComponent(key);
	}

	public final void applyAndEmit(Widget2 component) {
		// The widget joins the list and is shown at once.
		LinkedQueues.addNode(component, state);
		emit(component);
	}

	public final void advance() {
		NodeList list = state;
		LinkedQueues.pop(list);
		Widget2 next = LinkedQueues.head(list);
		if (next != null) {
			// Screens with index 13 are skipped while the active slot is active, popping again
			// until another screen appears or the list empties. An empty list emits nothing.
			if (next.index == 13 && SlotManager.getInstance().activeSlot.active) {
				advance();
			} else {
				emit(next);
			}
		}
	}

	public final void emit(Widget2 component) {
		commandSink.switchTo(component);
	}
	
	public final void emitCurrent() {
		Widget2 component = LinkedQueues.head(state);
		if (component != null) {
			commandSink.switchTo(component);
		}
	}

	public static void releaseEntity(Widget2 component) {
		if (component != null) {
			component.onReset();
		}
	}

	public final boolean runSequence() {
		// zero ends the list of keys
		int[] keys = {-7, -44, -39, -6, -26, -5, -3, -1, -2, 0};
		// Keys whose widget is null are skipped. The list is not cleared first, so the sequence
		// adds to what it already holds.
		for (int i = 0; keys[i] != 0; i++) {
			Widget2 created = createComponent(keys[i]);
			if (created == null) {
				continue;
			}
			// An index-6 screen is kept only when the default level is 2 and nothing has been
			// saved yet.
			if (created.index == 6 && !((LevelTable.defaultLevel() == 2) && !GameApp.current().getStats().hasSaved)) {
				continue;
			}
			LinkedQueues.addNode(created, state);
		}
		emit(LinkedQueues.head(state));
		return true;
	}

	public final Widget2 createFallbackComponent(int key) {
		Widget2 widget = null;
		PurchaseCatalog catalog = GameApp.current().getAnimations();
		// -20 and -21 build a toolbar item whose action is -22 or -23 respectively.
		if (key != -20 && key != -21) {
			if (key == -17) {
				SlotScreen slotScreen = new SlotScreen();
				slotScreen.setPosition(21, 1409067);
				slotScreen.scrollBar = new NodeHolder();
				return slotScreen;
			} else if (key == -15) {
				// -15 gets the same slot screen as -17.
				return createFallbackComponent(-17);
			} else if (key == -22) {
				boolean sandbox = PurchaseCatalog.isSandbox();
				// -22 and -23 ask createComponent for -103 unless sandbox mode is on and the store
				// key for the pending purchase is present. Otherwise the result stays null.
				boolean owned = GameEngine.hasStoreKey(new ByteString(PurchaseCatalog.buyUriFor(catalog.pendingKey)));
				if (!sandbox || !owned) {
					widget = createComponent(-103);
				}
			} else if (key == -23) {
				boolean sandbox = PurchaseCatalog.isSandbox();
				boolean owned = GameEngine.hasStoreKey(new ByteString(PurchaseCatalog.catUriFor(catalog.pendingKey)));
				if (!sandbox || !owned) {
					widget = createComponent(-103);
				}
			} else {
				StatusBarPanel statusBarPanel;
				if (key == -16) {
					statusBarPanel = new StatusBarPanel();
					statusBarPanel.setup(20, 983070, 20, 21, 0, 7, -97, 6);
					widget = statusBarPanel;
				}
			}
		} else {
			int action = -22;
			if (key == -21) {
				action = -23;
			}
			ToolbarItem tool = new ToolbarItem();
			tool.setLayoutData(22, 1015839, action, -97, 14);
			widget = tool;
		}
		return widget;
	}

	public final void bind(EventSink output, NodeList state) {
		this.commandSink = output;
		this.state = state;
	}

	public final boolean dispatch(int key) {
		return dispatchChain(key);
	}

	public final boolean dispatchChain(int key) {
		// Order matters: -98 never reaches the later handlers, and a key only falls to
		// dispatchGlobal when dispatchCommand could build no screen for it.
		boolean handled = dispatchTurnCommand(key);
		if (!handled) {
			handled = dispatchCommand(key);
		}
		if (!handled) {
			handled = dispatchGlobal(key);
		}
		return handled;
	}

	public boolean dispatchGlobal(int key) {
		boolean handled = true;
		GameApp app = GameApp.current();
		GameController scoreManager = app.getScores();
		Settings options = app.getStats();
		switch (key) {
			// Settings toggles: -83 and -84 turn sound on and off, -93 and -94 set auto on and
			// off, -59 and -60 set enabled, and -62 and -63 set lowered.
			case -84 : {
				Settings.setSound(false);
				break;
			}
			case -59 : {
				options.enabled = true;
				break;
			}
			case -63 : {
				options.lowered = false;
				break;
			}
			case -96 : {
				app.restartGame();
				break;
			}
			case -27 : {
				// -27 marks the state paused, then pops back through -97.
				scoreManager.state.markPaused();
				dispatch(-97);
				break;
			}
			case -83 : {
				Settings.setSound(true);
				break;
			}
			case -93 : {
				Settings.setAuto(true);
				break;
			}
			case -60 : {
				options.enabled = false;
				break;
			}
			case -29 : {
				// -29 sends a packet and then restarts the game through -96.
				scoreManager.sendPacket();
				dispatch(-96);
				break;
			}
			case -28 : {
				scoreManager.processTurn();
				// -28 processes a turn, then clears the list down to the start screen through
				// -103.
				dispatch(-103);
				break;
			}
			case -62 : {
				options.lowered = true;
				break;
			}
			case -101 : {
				dispatch(-104);
				break;
			}
			case -99 : {
				// -99 opens the -104 panel before ticking state. -101 opens the same panel without
				// the tick.
				dispatch(-104);
				scoreManager.tickState();
				break;
			}
			case -94 : {
				Settings.setAuto(false);
				break;
			}
			default : {
				handled = false;
			}
		}

		return handled;
	}
}
