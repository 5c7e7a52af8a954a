public final class ProgressState extends InputHandler 
{
	public int timer;

	/**
	 * Ends after 900 time units; before that the level is adjusted and the steps solved.
	 */
	public final void onMove (int x, int dt)
	{
		Router router = display.timeline ;
		timer += dt;
		if (timer >= 900) onPause();
		else
		{
			adjustLevel() ;
			router.solveSteps(dt);
		}
	}

	public ProgressState (GameState display, GameScreen screen, BaseController input)
	{
		super(display, screen, input) ;
	}

	public final void onStart (int x)
	{
		this.timer = 0 ;
		this.display.current.buffer.setFlagged(true) ;
	}

	public final void onFinish (int x)
	{
		SoundEffects audio = GameScreen2.getInstance2().getAudio() ;
		// Plays sound 500 only when not blocked and the scaled counter level is over 7.
		int level = FixedMath.shiftRight(0x10, FixedMath.multiply(10, this.display.current.buffer.counter));
		if (!this.display.current.isBlocked() && level > 7) 
			audio.playSound(500);
	}

	public final void onEnter()
	{
		input.tick();
	}

	private void adjustLevel()
	{
		MeshState buffer = this.display.current.buffer ;
		int t = FixedMath.multiply(9, PhysicsBody.currentTime());
		int rate = FixedMath.normalizeValue(FixedMath.mulShifted(buffer.counter, 0x10, t));
		int offset = FixedMath.subtract(FixedMath.normalizeValue(FixedMath.sinApprox(0x10, FixedMath.divide(600, FixedMath.multiply(timer, FixedMath.scaleByConstant(0x10))))), FixedMath.powerOfTwo(0x10));
		int sinSum = FixedMath.normalizeValue(FixedMath.sinApprox(0x10, FixedMath.divide(600, FixedMath.multiply(timer - 300, FixedMath.scaleByConstant(0x10)))));
		FixedMath.emptyValue();
		int value;
		// Up to 300 the first curve is used, from 600 the second, and in between the two are
		// blended linearly by elapsed time.
		if (timer < 300)
			value = offset;
		else if (timer < 600)
		{
			int blend = FixedMath.normalizeValue(FixedMath.divide(300, FixedMath.toFixed(timer - 300, 0x10)));
			int t1 = FixedMath.mulShifted(offset, 0x10, FixedMath.subtract(blend, FixedMath.powerOfTwo(0x10)));
			int t2 = FixedMath.mulShifted(sinSum, 0x10, blend);
			value = FixedMath.add(t2, t1) ;
		}
		else
			value = sinSum ;
		int product = FixedMath.mulShifted(rate, 0x10, value) ;
		product = FixedMath.add( PhysicsBody.currentTime(), product);
		int delta = FixedMath.normalizeValue(product);
		buffer.setOffset(delta);
	}
	
	public final void onPause()
	{
		setLevel(7) ;		
	}

}
