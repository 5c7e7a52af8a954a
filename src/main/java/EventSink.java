// Drives scene changes: prepares the incoming scene, then releases the outgoing one
public final class EventSink extends InputListener
{
    /**
     * While true, switchTo exits each scene passed to it instead of entering it.
     */
    public boolean busy;
    public Widget2 pendingScene;
    /**
     * During a transition nextScene is the outgoing scene and currentScene the incoming one;
     * lastScene holds the scene that finished coming in.
     */
    public Widget2 nextScene;
    public Widget2 lastScene;
    public Widget2 currentScene;
    public HandlerContainer sceneEngine;

    public EventSink()
    {
        busy = false;
        sceneEngine = new HandlerContainer();
        sceneEngine.handler = this;
    }

    public final void onResize(int width, int height)
    {
        // The outgoing scene is handled first; the incoming one advances only once nextScene is
        // null, which can happen in this same call.
        if (hasNextScene())
            handleNextScene();
        if (hasCurrentScene() && !hasNextScene())
            handleCurrentScene();
        // With no change in progress the engine is removed from the state until beginTransition
        // adds it again.
        if (hasNoPending())
            sceneEngine.removeFromState();
    }

    // true when no scene change is in progress
    private boolean hasNoPending()
    {
        return lastScene != null || (!hasCurrentScene() && !hasNextScene());
    }

    public final void switchTo(Widget2 scene)
    {
        if (!busy)
        {
            enterScene(scene);
            // The new scene comes in and the scene that last finished coming in goes out.
            if (hasNoPending())
                beginTransition(scene, lastScene);
            else
            {
                // During a transition only the latest requested scene waits; an earlier pending
                // one is exited.
                if (hasPendingScene())
                {
                    exitScene(pendingScene);
                    pendingScene = scene;
                }
                else pendingScene = scene;
            }
        }
        else
            exitScene(scene);
    }

    private void beginTransition(Widget2 current, Widget2 next)
    {
        GameApp.current().releaseSelection();
        currentScene = current;
        nextScene = next;
        lastScene = null;
        sceneEngine.addToState();
    }

    private boolean hasCurrentScene()
    {
        return currentScene != null;
    }

    private boolean hasNextScene()
    {
        return nextScene != null;
    }

    private boolean hasPendingScene()
    {
        return pendingScene != null;
    }

    private static void enterScene(Widget2 scene)
    {
        scene.enter();
    }

    private static void exitScene(Widget2 scene)
    {
        scene.exit();
    }

    private static void startScene(Widget2 scene)
    {
        scene.attach(GameApp.current());
    }

    private static void detachScene(Widget2 scene)
    {
        scene.attach(null);
    }

    private static void resetScene(Widget2 scene)
    {
        detachScene(scene);
        scene.release();
        // count returns to 0 so a later switchTo loads the scene again from the start.
        scene.count = 0;
        scene.closeController();
        exitScene(scene);
    }
    
    private void handleCurrentScene()
    {
        Widget2 current = currentScene;
        GameApp app = GameApp.current();

        // count tracks the incoming scene's stage: 0 to load, 1 to open and then attach, 2 to
        // finish, 3 once done.
        if (current.count == 0)
        {
            KeySlots sound = app.getSound();
            // The sound flag is forced to true during load and restored afterwards.
            boolean flag = sound.exchangeFlag(true);
            ActionFeedback.notifySelection(current);
            current.load();
            current.count = 1;
            sound.exchangeFlag(flag);
        }
        
        if (current.count == 1 && current.isHandleReady())
        {
            // Opening the controller and attaching take separate calls, since this is an if/else.
            if (current.controller == null)
            {
                current.openController();
                current.controller.handler = current;
                current.controller.setBounds(app.left, app.top, app.width, app.height);
                current.initState();
            }
            else
            {
                startScene(current);
                current.updateWorker();
                current.count = 2;
                current.setActive(current.hasFlag(32));
                app.getDisplayInfo().setActive(false);
            }
        }
        else if (current.count == 2 && current.canUpdate())
        {
            app.clearSelection();
            lastScene = current;
            currentScene = null;
            current.count = 3;
            // A scene queued meanwhile starts a new transition with this scene as the outgoing
            // one.
            if (hasPendingScene())
            {
                beginTransition(pendingScene, current);
                pendingScene = null;
            }
            else
            {
                current.runController();
            }
        }
    }

    private void handleNextScene()
    {
        Widget2 next = nextScene;

        // The outgoing scene moves from stage 3 to 4, then waits for isReady.
        if (next.count == 3)
        {
            next.setPaused(next.hasFlag(32));
            next.count = 4;
        }
        
        if (next.count == 4 && next.isReady())
        {

            // A queued scene replaces the incoming one, which is exited.
            if (hasPendingScene())
            {
                exitScene(currentScene);
                currentScene = pendingScene;
                pendingScene = null;
            }
            
            Widget2 current = currentScene;

            GameApp app = GameApp.current();
            boolean next0 = false;

            // When the incoming scene's handle is not ready, or the same scene returns with a
            // handle slot other than Settings.getLevel(), and the display toggle is not enabled,
            // the toggle is activated and the reset is put off to a later call.
            if (current != null)
                next0 = !current.isHandleReady();
            if (!next0 && current == next)
            {
                next0 = next.handle.getSlot() != Settings.getLevel();
            }

            SettingsToggle settingsToggle = app.getDisplayInfo();
            if (next0 && !settingsToggle.enabled)
            {
                settingsToggle.setActive(true);
                return;
            }
            resetScene(nextScene);
            nextScene = null;
            app.getSound().tickAll();
        }
    }
}
