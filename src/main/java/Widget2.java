/**
 * Base widget that ties a sound slot's StreamReader to scene objects and routes input events. load
 * takes the handle for slot and pauses all views. initState then reads the worker node and the two
 * ToggleItem screens from that reader. release returns the handle, clears both queues, detaches
 * the worker and ticks the views. onItemTouched forwards some event codes to the level and sends
 * key codes through dispatchKey, which tries the board, then the overridable hooks, then focus
 * toggles.
 */
public class Widget2 extends InputListener {

    public SceneNode2 worker;

    public BaseSceneLayer controller;

    public ScreenHolder secondaryQueue;

    public ScreenHolder primaryQueue;

    public Widget2 parent;

    /**
     * Bit set read by hasFlag and extended by addFlag; subclasses may start it nonzero.
     */
    public int flags;

    /**
     * Sound slot read by load; 48 unless setPosition changes it.
     */
    public int slot;

    public int count;

    public int index;

    public StreamReader reader;

    public BufferSlot handle;

    /**
     * Nesting counter raised by enter and lowered by exit.
     */
    public int depth;

    public boolean canUpdate()
    {
        return true;
    }

    /**
     * Does nothing without a worker; otherwise puts it under the current controller and resumes
     * the views that load paused.
     */
    public void updateWorker()
    {
        if(worker != null)
        {
            worker.setContainer(controller);
            ActorArrays.resumeAll(GameApp.current().getViews());
        }
    }

    /**
     * Needs openController first, since controller starts null and closeController resets it.
     */
    public void runController()
    {
        controller.raise();
        controller.addToState();
    }

    public boolean isBusy()
    {
        return false;
    }

    public boolean canUse(int i)
    {
        return false;
    }

    public boolean isReady()
    {
        return true;
    }

    public void onTick()
    {
    }

    /**
     * Only variant 0 on an enabled item counts; its groupId is then checked against the HUD
     * through isKeyPressed.
     */
    public final boolean handleKey(ToggleItem toggleitem, int i)
    {
        if(i != 0)
            return false;
        if(!toggleitem.enabled)
            return false;
        else
            return isKeyPressed(toggleitem.groupId);
    }

    /**
     * Both ScreenHolders exist from construction, so release can clear them even if initState
     * never ran.
     */
    public Widget2()
    {
        slot = 48;
        flags = 0;
        index = 0;
        count = 0;
        secondaryQueue = new ScreenHolder();
        primaryQueue = new ScreenHolder();
    }

    /**
     * False until load has set reader; after that the reader must be done and all views finished.
     */
    public boolean isHandleReady()
    {
        if(reader == null)
            return false;
        if(!reader.isDone())
            return false;
        else
            return ActorArrays.allFinished(GameApp.current().getViews());
    }

    public void onReset()
    {
    }

    public final void addFlag(int i)
    {
        flags |= i;
    }

    public boolean isKeyPressed(int i)
    {
        return GameApp.current().getHud().dispatch(i);
    }

    public final boolean hasFlag(int i)
    {
        if((flags & i) == 0)
            return false;
        else
            return true;
    }

    public final void exit()
    {
        depth--;
    }

    public final void enter()
    {
        depth++;
    }

    public void openController()
    {
        controller = new BaseSceneLayer();
    }

    /**
     * For -119 the board is skipped and isBusy decides; for -121 the board gets flag1 true and
     * isAllowed(j) decides; other codes use canUse(j). Example: i = -120, j = 5 with nothing
     * handling it makes secondaryQueue focusable and returns true.
     */
    public final boolean dispatchKey(int i, int j)
    {
        boolean flag1 = i == -121;
        boolean flag2 = false;
        if(i != -119)
            flag2 = GameApp.current().getBoard().consumeKey(j, flag1);
        if(!flag2)
            if(flag1)
                flag2 = isAllowed(j);
            else
            if(i == -119)
                flag2 = isBusy();
            else
                flag2 = canUse(j);
        // Keys 6 and 5 are consumed as a last resort, making the primary or secondary queue
        // focusable unless i was -121, which turns focus off.
        if(!flag2)
            if(j == 6)
            {
                primaryQueue.setFocusable(!flag1);
                flag2 = true;
            } else
            if(j == 5)
            {
                secondaryQueue.setFocusable(!flag1);
                flag2 = true;
            }
        return flag2;
    }

    public void closeController()
    {
        controller = null;
    }

    public boolean onItemTouched(Widget widget, int i, int j)
    {
        boolean flag = false;
        // These five codes reach the level before local handling; -120, -119 and -121 do not.
        if(i == -127 || i == -126 || i == -128 || i == -125 || i == -122)
        {
            GameApp gameapp = GameApp.current();
            gameapp.getLevel().dispatchEvent(this, widget, i, j);
        }
        switch(i)
        {
        default:
            break;

        case -125: 
            // Code -125 expects widget to be a ToggleItem; the cast throws otherwise.
            flag = handleKey((ToggleItem) widget, j);
            break;

        case -120: 
        case -119: 
        case -121: 
            flag = dispatchKey(i, j);
            break;
        }
        return flag;
    }

    /**
     * Needs a handle in the sound slot given by slot.
     */
    public void load()
    {
        GameApp gameapp1 = GameApp.current();
        handle = gameapp1.getSound().getSlot(slot);
        reader = handle.source;
        ActorArrays.pauseAll(gameapp1.getViews());
    }

    public final void attach(SceneNode2 scenenode1)
    {
        if(controller != null)
            controller.setContainer(scenenode1);
    }

    /**
     * Each step checks its own field, so release also works before load or initState; returning
     * the handle clears reader too, which makes isHandleReady false again.
     */
    public void release()
    {
        if(controller != null)
            controller.removeFromState();
        secondaryQueue.clear();
        primaryQueue.clear();
        if(worker != null)
        {
            worker.setContainer((SceneNode2) null);
            worker = null;
        }
        GameApp gameapp1 = GameApp.current();
        if(handle != null)
        {
            gameapp1.getSound().processEntry(handle);
            handle = null;
            reader = null;
        }
        ActorArrays.tickAll(gameapp1.getViews());
    }

    public void setPaused(boolean flag)
    {
    }

    public boolean isAllowed(int i)
    {
        return false;
    }

    public void setActive(boolean flag)
    {
    }

    public void onResize(int i, int j)
    {
    }

    /**
     * Must follow load; the three getObject(-1) calls read in order from index 0, first the
     * worker, then the secondary screen, then the primary screen, so swapping them changes which
     * holder gets which item.
     */
    public void initState()
    {
        StreamReader stream2 = reader;
        stream2.valueIndex = 0;
        worker = SceneNode2.cast3(stream2.getObject(-1));
        ToggleItem toggleitem = ToggleItem.castFrom(stream2.getObject(-1));
        secondaryQueue.screen = toggleitem;
        toggleitem = ToggleItem.castFrom(stream2.getObject(-1));
        primaryQueue.screen = toggleitem;
    }

    /**
     * The first argument sets index and the second sets slot, which the next load uses.
     */
    public void setPosition(int i, int j)
    {
        slot = j;
        index = i;
    }
}
