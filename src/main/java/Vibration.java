/*
 * Keeps one instance in GameContext, created on the first getInstance. vibrate2 forwards to the
 * MIDP Display of the context's game only while enabled is set, and setting the current value
 * again returns early.
 */
import javax.microedition.lcdui.Display;

public final class Vibration
{
	public boolean enabled;

	public static Vibration getInstance()
	{
		if (GameContext.getInstance().sound == null)
			GameContext.getInstance().sound = new Vibration();
        return GameContext.getInstance().sound;
	}

	public final void vibrate2 (int duration)
	{
		if (enabled)
	    {
	    	 Display.getDisplay(GameContext.getInstance().game).vibrate(duration);   	  	
	    	 GameApp.getTimeMillis(); 
	    }
	}

	public final void stopVibration()
	{
		vibrate2 (0) ;
	}

	public final void setEnabled (boolean value)
	{
		if (enabled == value) 
			return ;
		enabled = value;
		if (!enabled) 
			stopVibration();
	}

}
