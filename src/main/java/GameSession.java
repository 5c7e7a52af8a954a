public final class GameSession
{
	public void setEnabledFlag(boolean enable)
	{
		SlotPool.setEnabled(enable);
	}

	public GameSession()
	{
		pool = new SlotPool();

		// Every construction replaces the shared instance, so getInstance returns whichever
		// session was built last.
		GameState2.instance().soundManager = this;
		panels = Slot3.createArray(1); 
	}

	public boolean isEnabledFlag()
	{
		return SlotPool.isEnabled();
	}

	public static GameSession getInstance()
	{
		if (GameState2.instance().soundManager == null)
			GameState2.instance().soundManager = new GameSession();

		return GameState2.instance().soundManager;
	}

	public Slot3 getPanel(int panelID)
	{
		return panels[panelID];
	}

	public void updatePanels()
	{
		synchronized (getInstance())
		{
			// The bound of 1 matches the single panel created in the constructor.
			for (int i = 0; i < 1; i++)
				panels[i].reset();
		}
	}

	public SlotPool 			pool;
	public Slot3[]					panels = null;

	public boolean enabled;
}
