/**
 * Keeps a text template positioned inside a target and picks its next item. When the track is
 * narrower than the target, it is centered; otherwise it is started over the target width.
 * onMessage either hands movement to Mover while the track is at least as wide as the target, or
 * adds the amount to accumulator and stops at threshold. After that, if the mover is active and
 * not running, advanceItem copies the template's text into currentItem and lays it out again.
 * loadAssets must run before showOverlay, setItemState or refreshLayout use overlay and template;
 * detach releases the overlay, template and sound slot.
 */
public final class CharacterMover extends Mover
{
	public int threshold;
	public BufferSlot sessionHandle;
	public short savedX;
	public short savedY;
	public SceneNode2 overlay;
	public TextWrapper template;
	public ByteString currentItem;
	public int accumulator;
	public boolean active;

	private boolean isNotBusy()
	{
		if (!isActive()) 
			return true ;
		return false ;
	}

	public final void onMessage (int x, int amount)
	{
		if (getTrack().width >= target.width) 
			super.onMessage(x, amount) ;
		else
		{
			// Only counts while the track is narrower than the target; onStarted clears it, so
			// with the default threshold of 1000 the mover stops once the amounts since the last
			// start reach 1000.
			accumulator += amount ;
			if (accumulator >= threshold)
				stop() ;
		}
		
		if (active && isNotBusy()) 
			advanceItem() ;
	}

	private void setItemState (ByteString item)
	{
		template.setVisible(item != null);
		if (item == null) 
			return ;
		// The font's result for the item becomes the template's new width, while its height is
		// kept.
		int index = this.template.font.read(item) ;
		template.setText(item);
		template.setSize((short) index, template.height);
	}

	public final void switchItem (ByteString oldItem, ByteString newItem)
	{
		// removeItem passes null here, which clears active, so onMessage no longer advances items.
		active = newItem != null ;
		currentItem = newItem ;
		stop() ;
		setItemState(oldItem) ;
		refreshLayout() ;
	}

	public CharacterMover()
	{
		this(true);
	}

	public final void removeItem (ByteString item)
	{
		switchItem(item, null) ;
	}

	private void refreshLayout()
	{
		if (target == null) 
			return ;
		Widget track = getTrack();
		if (track.width < target.width)
		{
			// Centers the narrower track, for example target width 200 and track 120 give x = 40.
			setX((short) ((target.width - track.width) / 2)) ;
			if (active) restart() ;
		}
		else
		{
			start(target.width) ;
			restart() ;
		}
	}

	public final void detach()
	{
		stop() ;
		if (overlay != null) 
		{
			overlay.setContainer((SceneNode2) null) ;
			overlay = null ;
		}
		if (template != null)
		{
			// Runs while template is still set, since setItemState and refreshLayout read it.
			removeItem(new ByteString()) ;
			template = null ;
		}
		if (sessionHandle != null)
		{
			GameApp.current().getSound().processEntry(sessionHandle);
			sessionHandle = null;
		}
		super.detach() ;
	}

	public CharacterMover (boolean blockedFlag)
	{
		// Default stop limit for accumulator in onMessage.
		threshold = 1000 ;
		handler = new InputListener() ;
		blocked = blockedFlag ;
	}

	public final void onStarted() 
	{
		accumulator = 0 ;
	}

	public final void attach (SceneNode2 container)
	{
		if (hasTarget())
		{
			setX(savedX) ;
			setY(savedY) ;
		}
		if (hasTarget() || container != null) 
			super.attach(container) ;
		if (container != null)
		{
			// Remembered so that a later attach while a target exists restores this position
			// first.
			savedX = getX() ;
			savedY = getY() ;
			setTiming(25, -1, 0) ;
			if (!isNearEdge()) 
				start(1000) ;
		}
	}

	public final void onBlocked()
	{
		if (blocked)
		{
			if (hasRoomX())
			{
				setTiming(25, -1, 0) ;
				start(1000) ;
			}
			else if (isNearEdge())
			{
				setTiming(25,  1, 0) ;
				start(1000) ;
			}
		}
	}

	public final void showOverlay (SceneNode2 container)
	{
		 // Needs loadAssets first, since overlay and template come from the loaded slot.
		 attach(template.container) ;
		 overlay.setContainer(container) ;
	}

	public final void loadAssets()
	{
		// Objects 0 and 1 of the slot's source become overlay and template; detach hands the slot
		// back through processEntry.
		sessionHandle = GameApp.current().getSound().getSlot(0x18003);
		overlay = SceneNode2.cast3(sessionHandle.source.getObject(0));
		template = TextWrapper.fromObject(sessionHandle.source.getObject(1));
	}

	private void advanceItem()
	{
		ByteString old = currentItem ;
		currentItem = new ByteString(this.template.text) ;
		setItemState(old) ;
		refreshLayout() ;
	}

}
