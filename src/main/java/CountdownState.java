/**
 * Counts the dt of each move in elapsed from onStart on. Once elapsed reaches 4000 (display dirty)
 * or 2000 (otherwise) while the display is paused and the screen timer is idle, onPause sets level
 * 10 and sends a HUD key chosen by mode, or level 0 when not dirty. onStart plays sound 6 in mode
 * 2 or with tracker flag 4096, else 5.
 */
public final class CountdownState extends InputHandler
{
	public int elapsed;

	public final void onMove (int x, int dt)
	{
		GameState state = this.display ;
		this.elapsed += dt ;
		boolean expired;
		if (state.dirty)
			expired = (this.elapsed >= 4000);
		else
			expired = (this.elapsed >= 2000);
		if (expired && state.paused)
		{
			if (!this.screen.timer.isBusy()) 
				onPause() ;
		}
	}

	public CountdownState (GameState display, GameScreen screen, BaseController input)
	{
		super (display, screen, input) ;
	}

	public final void onStart (int x)
	{
		this.elapsed = 0;
		if (this.display.dirty)
			GameScreen2.getInstance2().getAudio().play(this.soundId());
	}

	public final void onFinish (int x)
	{
		this.screen.timer.stop() ;
	}

	public final void onPause()
	{
		if (this.display.dirty)
		{
			this.setLevel(10);
			ActionDispatcher hud = GameScreen2.getInstance2().getHud();
			if (GameState.getMode() == 0)
				hud.handleSystemKey(-48);
			else
				hud.handleBackKey(-47);
		}
		else
		{
			this.setLevel(0);
		}
	}

	private int soundId()
	{
		if (GameState.getMode() == 2 || this.display.tracker.hasFlag(4096))
			return 6;
		return 5;
	}

}
