// Creates screens and handles commands, deferring unknown ids to the base dispatcher
public final class ComponentFactory extends CommandDispatcher
{
    /**
     * Builds the screen for an id; each known id gets a fixed position pair and a scroll bar, and
     * any other id goes to the base factory.
     */
    public final Widget2 createComponent(int id)
    {
        Widget2 component = null;
        ToolbarItem toolbarItem = null;

        switch (id)
        {
        case -64:
            // -64 is the only case that builds a ToolbarItem, which is returned in place of
            // component.
            toolbarItem = new ToolbarItem();
            toolbarItem.setLayoutData(26, 1015839, -65, -97, 10);
            break;
        case -54:
            component = new SelectionScreen();
            // Every screen built here is cast to ListScreen; the holders built with true go to
            // -54, -39 and -37.
            component.setPosition(16, 1081377);
            ((ListScreen) component).scrollBar = new NodeHolder(true);
            break;
        case -47:
            // -47 dispatches -81 before building its ResetState.
            dispatch(-81);
            component = new ResetState();
            component.setPosition(33, 1310760);
            ((ListScreen) component).scrollBar = new NodeHolder();
            break;
        case -39:
            component = new ActorScreen(true);
            component.setPosition(13, 1048608);
            ((ListScreen) component).scrollBar = new NodeHolder(true);
            break;
        case -37:
            component = new ActorScreen(false);
            component.setPosition(14, 1048608);
            ((ListScreen) component).scrollBar = new NodeHolder(true);
            break;
        case -36:
            component = new PanelScreen();
            component.setPosition(29, 1245222);
            ((ListScreen) component).scrollBar = new NodeHolder();
            break;
        case 127:
            // 127 is the only screen that also gets an inputField.
            component = new ResetScreen();
            component.setPosition(28, 1212453);
            ((ListScreen) component).scrollBar = new NodeHolder();
            ((ListScreen) component).inputField = new CharacterMover();
            break;

        }

        // defaults if component is still null
        if (toolbarItem != null)
            component = toolbarItem;
        if (component == null)
            component = super.createComponent(id);
        return component;
    }

    /**
     * Returns true for codes handled here; other codes go to the base dispatcher and its answer is
     * returned.
     */
    public final boolean dispatchGlobal(int eventCode)
    {
        boolean handled = true;
        GameApp app = GameApp.current();
        GameController gameController = app.getScores();
        GameState gameState = gameController.state;
        Focus gameMap = app.getMap();
        Settings settings = app.getStats();
        SlotManager slotManager = app.getPlayer();

        switch (eventCode)
        {
        case 26:
            slotManager.chooseStage(slotManager.fallbackSlot, slotManager.activeSlot.stage);
            dispatch(-99);
            break;
        case 25:
            // Player and level both go to 0 before 26 is dispatched.
            GameState.setCurrentPlayer(0);
            GameState.setCurrentLevel(0);
            dispatch(26);
            break;
        case 23:
        {
            int currentPlayer = GameState.getCurrentPlayer();
            // Player 0 dispatches -54; any other player dispatches -99, and player 1 updates the
            // slots first.
            if (0 != currentPlayer)
            {
                if (1 == GameState.getCurrentPlayer())
                    slotManager.updateSlots();
                dispatch(-99);
            }
            else
                dispatch(-54);
        }
        break;
        // The head of state is cast to PanelController; 22 stages panel 10 and 21 stages panel 3.
        case 22:
            ((PanelController) LinkedQueues.head(state)).stagedPanel = 10;
            break;
        case 21:
            ((PanelController) LinkedQueues.head(state)).stagedPanel = 3;
            break;
        case 5:
            // Codes 5, 4 and 3 set level 2, 1 and 0 and then dispatch 23.
            GameState.setCurrentLevel(2);
            dispatch(23);
            break;
        case 4:
            GameState.setCurrentLevel(1);
            dispatch(23);
            break;
        case 3:
            GameState.setCurrentLevel(0);
            dispatch(23);
            break;
        case 1:
            // Codes 1 and -41 dispatch 127 after setting player 2 or 1, while -40 sets player 0
            // and dispatches -112.
            GameState.setCurrentPlayer(2);
            dispatch(127);
            break;
        case -30:
            dispatch(-103);
            break;

        case -40:
            GameState.setCurrentPlayer(0);
            dispatch(-112);
            break;
        case -41:
            GameState.setCurrentPlayer(1);
            dispatch(127);
            break;
        case -112:
        {
            int command = 127;
            // 127 is sent unless buffer 2's flag is set and the game is active, which sends -101;
            // with the flag set, a game that is not running first gets the buffer, and a game that
            // is not active has its buffers reset.
            if (gameMap.getBuffer(2).readFlag())
            {
                if (!gameState.isRunning())
                    gameController.handleMessage(gameMap.getBuffer(2));
                if (gameState.isActive())
                    command = -101;
                else
                    gameController.resetBuffers();
            }
            dispatch(command);
            break;
        }
        case -65:
            // Settings, input and the slot manager's slots are reset before -100 is dispatched.
            settings.resetDefaults();
            app.getInput().reset();
            slotManager.releaseAll();
            dispatch(-100);
            break;
        case -48:
            dispatch(-45); 
            break;
        case -49:
            dispatch(-99);
            break;
        default:
            handled = false;
        }
        if (!handled)
            handled = super.dispatchGlobal(eventCode);
        return handled;
    }}
