public final class Focus
{
	public ItemList first;
	public ItemList second;

	public Focus()
	{
		// Both list names share the text base with the suffix 1 or 2; each list keeps two buffers
		// of sizes 0x12 and 0x016d.
		ByteString text = new ByteString(GameApp.emptyText().appendTo(ByteStrings.toBuffer("a"))) ;
		this.second = new ItemList(text.appendTo(new ByteString(0x01)), this.createBuffers(), 0x02);
		this.first = new ItemList(text.appendTo(new ByteString(0x02)), this.createBuffers(), 0x02);
	}

	/**
	 * Loads both lists and keeps only the one with the higher state id, renamed second and given
	 * the other's bounds; first becomes null, so only second may be used afterwards.
	 */
	public final int reset()
	{
		this.second.commit(0) ;
		this.first.commit(0);
		this.swapIfNeeded() ;
		this.selectState(0);
		return 3 ;
	}

	public final boolean advance()
	{
		this.selectState(1);
		return this.second.commit(1) ; 
	}

	public final PacketBuffer newItem (int index) { return this.second.getNewItem(index) ; }
	public final PacketBuffer oldItem (int index) { return this.second.getOldItem(index); }

	private PacketBuffer[] createBuffers()
	{
		PacketBuffer[] buffers = new PacketBuffer[2] ;
		buffers[0] = new PacketBuffer(0x12) ;
		buffers[1] = new PacketBuffer(0x016d) ;
		return buffers ;
	}

	private void selectState (int index)
	{
		ItemList list = this.second ;
		GameScreen2 game = GameScreen2.getInstance2() ;
		OptionsState options = game.getStats() ;
		if (index == 0)
		{
			options.load(list.getNewItem(0)) ;
			return ;
		}
		SyncController sync = game.getSettings() ;
		GameState state = sync.store ;
		// Outside phase two and inactive, the whole state is updated; otherwise a scoreable state
		// sends only the current data.
		if (state.notInPhaseTwo() && !state.isActive())
			sync.update() ;
		else if (state.isScoreable())
			sync.sendCurrent() ;
		options.save(list.getOldItem(0)) ;
	}
	private void swapIfNeeded()
	{
		if (first.stateId > second.stateId)
		{
			first.setBounds(second.bounds);
			second = null ;
			second = first ;
			first = null ;
		}
		else
		{
			second.setBounds(first.bounds);
			first = null ;
		}
	}

}
