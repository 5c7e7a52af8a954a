public final class Focus
{
	public SaveGroup first;
	public SaveGroup second;

	public Focus()
	{
		// Both list names share the text base with the suffix 1 or 2; each list keeps four buffers:
		// settings, statistics, the game and the slots.
		ByteString text = new ByteString().concat(ByteUtil.stringToBuffer("a")) ;
		this.second = new SaveGroup(text.concat(new ByteString(0x01)), this.createBuffers(), 0x04);
		this.first = new SaveGroup(text.concat(new ByteString(0x02)), this.createBuffers(), 0x04);
	}

	/**
	 * Loads both lists and keeps only the one with the higher version, renamed second and given
	 * the other's store name, so the next save overwrites the older store; first becomes null, so
	 * only second may be used afterwards.
	 */
	public final int getState()
	{
		this.second.process(0) ;
		this.first.process(0);
		this.swapIfNeeded() ;
		this.selectState(0);
		return 3 ;
	}

	public final boolean save()
	{
		this.selectState(1);
		return this.second.process(1) ; 
	}

	public final SaveBuffer getBuffer (int index) { return this.second.getForRead(index) ; }

	private SaveBuffer[] createBuffers()
	{
		// Sizes follow the writers: Settings.writeTo 20 bytes, FrameStats.write 78, the game
		// message (slot byte and GameState.writeState: 784 bytes for a fresh game, nine ints a ball
		// and the parts that vary) 0x400, two StageStates (43 bytes and two per name character) with
		// names of up to 32 characters.
		SaveBuffer[] buffers = new SaveBuffer[4] ;
		buffers[0] = new SaveBuffer(0x14) ;
		buffers[1] = new SaveBuffer(0x4e) ;
		buffers[2] = new SaveBuffer(0x400) ;
		buffers[3] = new SaveBuffer(0xd6) ;
		return buffers ;
	}

	private void selectState (int index)
	{
		SaveGroup list = this.second ;
		GameApp game = GameApp.current() ;
		Settings options = game.getStats() ;
		if (index == 0)
		{
			options.readFrom(list.getForRead(0)) ;
			game.getInput().read(list.getForRead(1)) ;
			return ;
		}
		GameController sync = game.getScores() ;
		GameState state = sync.state ;
		// Outside phase two and inactive, the whole state is updated; otherwise a scoreable state
		// sends only the current data.
		if (state.isRunning() && !state.isActive())
			sync.processTurn() ;
		else if (state.isTimed())
			sync.sendPacket() ;
		options.writeTo(list.getForWrite(0)) ;
		game.getInput().write(list.getForWrite(1)) ;
		game.getPlayer().writeState(list.getForWrite(3)) ;
	}
	private void swapIfNeeded()
	{
		if (first.version > second.version)
		{
			first.setStore(second.store);
			second = null ;
			second = first ;
			first = null ;
		}
		else
		{
			second.setStore(first.store);
			first = null ;
		}
	}

}
