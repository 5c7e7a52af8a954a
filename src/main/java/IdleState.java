/**
 * Starting copies the controller's start index to the display. In modes 0 and 1 it also sets
 * volume 0x8000 when none of the bits 0x447f are set. It then picks a level from the current
 * cursor: 1 if blocked, 2 if active, else 3. Moves and finishing do nothing.
 */
public final class IdleState extends InputHandler
{
	public IdleState (GameState display, GameScreen screen, BaseController input)
	{
		super(display, screen, input) ;
	}

	public final void onStart (int count)
	{
		 int startIndex = this.display.controller.startIndex ;
	     display.setStartIndex(startIndex);
	        
		int mode = GameState.getMode() ;
		if ((mode == 0 || mode == 1) && (display.volume & 0x447f) == 0)
			display.setVolume(0x8000);
		onPause();
	}

	public final void onFinish (int count)
	{}

	public final void onMove (int delta, int dt)
	{
	}

	public final void onPause()
	{
		CursorTarget cursor = this.display.current ;
		if (cursor.isBlocked())
		{
			setLevel(1);
			return ;
		}
		if (cursor.isActive())
			setLevel(2);
		else
			setLevel (3) ;
	}	
}
