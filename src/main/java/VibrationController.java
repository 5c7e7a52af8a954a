import javax.microedition.lcdui.Display;

/**
 * Lazily created singleton, stored on GameState2, that vibrates the display only while enabled;
 * setEnabled acts only when the value changes.
 */
public final class VibrationController
{
    public boolean enabled;

    public final void setEnabled(boolean enabled)
    {
        if (this.enabled != enabled)
        {
            this.enabled = enabled;
            if (!enabled)
            {
                this.cancelVibration();
            }
        }
    }

    public static VibrationController getInstance()
    {
        // The instance lives in GameState2's screenManager field, so every caller shares the one
        // created on first use.
        if (GameState2.instance().screenManager == null)
        {
            GameState2.instance().screenManager = new VibrationController();
        }
        return GameState2.instance().screenManager;
    }

    public final void vibrate2(int duration)
    {
        if (this.enabled)
        {
            // Uses the Display bound to GameState2's pool.
            Display.getDisplay(GameState2.instance().pool).vibrate(duration);
            GameEngine.currentTimeMs();
        }
    }

    public final void cancelVibration()
    {
        this.vibrate2(0);
    }
}
