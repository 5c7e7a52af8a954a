/**
 * Keeps one instance in GameState2's shared slot, created lazily by getInstance; the constructor
 * also stores itself there, replacing any earlier one. It owns a PlayerPool and a one-element
 * ChannelWrapper array that updatePanels resets under that instance's lock, and it forwards the
 * enabled flag to PlayerPool's static state.
 */
public final class GameSession
{
	public void setEnabledFlag(boolean enable)
	{
		PlayerPool.setEnabled(enable);
	}

	public GameSession()
	{
		pool = new PlayerPool();

		GameState2.instance().soundManager = this;
		panels = ChannelWrapper.createArray(1); 
	}

	public boolean isEnabledFlag()
	{
		return PlayerPool.isEnabled();
	}

	public static GameSession getInstance()
	{
		if (GameState2.instance().soundManager == null)
			GameState2.instance().soundManager = new GameSession();

		return GameState2.instance().soundManager;
	}

	public ChannelWrapper getPanel(int panelID)
	{
		return panels[panelID];
	}

	public void updatePanels()
	{
		synchronized (getInstance())
		{
			for (int i = 0; i < 1; i++)
				panels[i].reset();
		}
	}

	public PlayerPool 			pool;
	public ChannelWrapper[]					panels = null;

	public boolean enabled;
}
