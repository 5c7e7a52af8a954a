/**
 * Each onKey adds dt to timer. Below 900 it reshapes the player's motion phase through adjustLevel
 * and lets actorHolder solve for dt; from 900 on, onUpdate switches to mode 10. onPress restarts
 * the timer and reverses the player's stream. onRelease plays sound 500 when the player cannot act
 * and the level derived from the stream counter exceeds 7.
 */
public final class ProgressState extends Panel 
{
	public int timer;

	public final void onKey (int x, int dt)
	{
		Solver router = game.actorHolder ;
		timer += dt;
		if (timer >= 900) onUpdate();
		else
		{
			adjustLevel() ;
			router.solve(dt);
		}
	}

	public ProgressState (GameState display, PanelController screen, BoardScreen input)
	{
		super(display, screen, input) ;
	}

	public final void onPress (int x)
	{
		this.timer = 0 ;
		this.game.currentPlayer.stream.setReversed(true) ;
	}

	public final void onRelease (int x)
	{
		SoundController audio = GameApp.current().getCamera() ;
		// Level is the stream counter times ten, shifted by 16 bits through FixedMath.shiftRight.
		int level = FixedMath.shiftRight(0x10, FixedMath.multiply(10, this.game.currentPlayer.stream.counter));
		if (!this.game.currentPlayer.canUse() && level > 7) 
			audio.playSound(500);
	}

	public final void onEnter()
	{
		input.clearState();
	}

	private void adjustLevel()
	{
		MotionState buffer = this.game.currentPlayer.stream ;
		int t = FixedMath.multiply(9, Actor.getSlotMask());
		int rate = FixedMath.normalizeValue(FixedMath.mulShifted(buffer.counter, 0x10, t));
		// Two sine-shaped curves of timer: offset starts at timer 0, and sinSum is the same curve
		// shifted by 300.
		int offset = FixedMath.subtract(FixedMath.normalizeValue(FixedMath.sinApprox(0x10, FixedMath.divide(600, FixedMath.multiply(timer, FixedMath.scaleByConstant(0x10))))), FixedMath.powerOfTwo(0x10));
		int sinSum = FixedMath.normalizeValue(FixedMath.sinApprox(0x10, FixedMath.divide(600, FixedMath.multiply(timer - 300, FixedMath.scaleByConstant(0x10)))));
		FixedMath.emptyValue();
		int value;
		// Before 300 only offset is used and from 600 only sinSum. In between, blend is (timer -
		// 300) scaled over 300 ticks and weights the two curves, so timer 450 sits halfway through
		// the crossfade.
		if (timer < 300)
			value = offset;
		else if (timer < 600)
		{
			int blend = FixedMath.normalizeValue(FixedMath.divide(300, FixedMath.shiftLeftFixed(timer - 300, 0x10)));
			int t1 = FixedMath.mulShifted(offset, 0x10, FixedMath.subtract(blend, FixedMath.powerOfTwo(0x10)));
			int t2 = FixedMath.mulShifted(sinSum, 0x10, blend);
			value = FixedMath.add(t2, t1) ;
		}
		else
			value = sinSum ;
		int product = FixedMath.mulShifted(rate, 0x10, value) ;
		// The slot mask is added as a base to the rate-scaled curve before it is normalized into
		// the phase.
		product = FixedMath.add( Actor.getSlotMask(), product);
		int delta = FixedMath.normalizeValue(product);
		buffer.setPhaseA(delta);
	}
	
	public final void onUpdate()
	{
		setMode(10) ;		
	}

}
