// Runs the startup steps, advancing at most as far as each step allows per call
public final class StartupSequence
{
    /**
     * Kept between calls; it takes the values 0, 1 and 3 to 9, and 9 matches no branch, so later
     * calls make no further progress.
     */
    public int step;

    public StartupSequence()
    {
        step = 0;
    }

    public final void run()
    {
        GameApp app = GameApp.current();
        int nextStep = step;
        SettingsToggle settingsToggle = app.getDisplayInfo();
        PurchaseCatalog purchaseCatalog = app.getAnimations();

        // Step 0 waits until KeySlots reports enabled.
        if (nextStep == 0 && KeySlots.isEnabled())
        {
            settingsToggle.refreshSource();
            nextStep = 1;

        }
        
        // Steps 1 and 3 sit in one if/else, so the map state is first checked on the call after
        // step 1 completes.
        if (nextStep == 1)
        {
            if (settingsToggle.isReady())
            {
                settingsToggle.setActive(true);
                nextStep = 3;
            }
        }
        else if (nextStep == 3)
        {
            int statusCode = app.getMap().getState();
            // A map state of 2 or 3 lets startup continue.
            if (statusCode == 3 || statusCode == 2)
                nextStep = 4;
        }
        
        if (nextStep == 4)
        {
            Settings settings = app.getStats();
            short defaultLevel = LevelTable.defaultLevel();
            // The default level is applied only without saved settings, when it is neither 1 nor 2
            // and differs from the current level.
            if (!settings.hasSaved && 2 != defaultLevel && 1 != defaultLevel && defaultLevel != Settings.getLevel())
                Settings.setLevel(defaultLevel);
            purchaseCatalog.loadCatalog();
            nextStep = 5;
        }
        
        if (nextStep == 5 && purchaseCatalog.hasCatalog())
        {
            purchaseCatalog.refreshState();
            nextStep = 6;
        }

        if (nextStep == 6)
        {
            SlotManager slotManager = SlotManager.getInstance();
            SaveBuffer saveBuffer = app.getMap().getBuffer(3);
            slotManager.setup();
            slotManager.readState(saveBuffer);
            nextStep = 7;
        }
        
        if (nextStep == 7)
        {
            boolean isReady = true;
            SlotBank slotBank = app.getMenu();
            // If the slot bank is not ready, load is called and step 7 repeats on later calls
            // until it is.
            if (!slotBank.isReady())
            {
                isReady = false;
                slotBank.load();
            }
            if (isReady)
            {
                slotBank.prepare();
                nextStep = 8;
            }
        }

        if (nextStep == 8)
        {
            app.getTimers().applyStageOne();
            app.getHud().dispatch(-105);
            nextStep = 9;
        }

        step = nextStep;
    }
}
