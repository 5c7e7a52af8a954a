/**
 * Manages the stage states and the sprite banks assigned to them.
 */
public final class SlotManager extends GameComponent
{
	/**
	 * Constructs the manager.
	 */
	public SlotManager()
	{
		// Create arrays
		slots = new StageState[2];
		// One entry per bank; fillTable creates banks for stages 0 to 5, and onMessage walks all
		// six.
		assigned = new StageState[6];
		slotTable = new ItemList2();

		// Empty arrays
		for (int i = 0; i < slots.length; ++i)
			slots[i] = null;
		for (int i = 0; i < assigned.length; ++i)
			assigned[i] = null;

		// Create instances
		rootSlot = new StageState();
		fallbackSlot = new StageState();
		for (int i = 0; i < 2; ++i)
		{
			StageState pls = new StageState();
			slots[i] = pls;
		}
	}

	/**
	 * Runs every frame.
	 * 
	 * @param t
	 * @param dt
	 */
	public void onMessage(int t, int dt)
	{
		// Stays 1 only if no bank is still loading
		int allLoaded = 1;
		int totalBanks = 6;

		// Loop through banks
		for (int i = 0; i < totalBanks; ++i)
		{
			// Apply state to banks that finished loading
			SpriteBank block = findSlot(i);
			if (block.loading)
			{
				if (block.isReady())
					releaseSlot(i);
				else
					allLoaded = 0;
			}
		}

		// Stop updating once everything is loaded
		if (allLoaded != 0)
			removeFromState();
	}

	/**
	 * Returns an instance of this object.
	 * 
	 * @return instance of this object
	 */
	public static SlotManager getInstance()
	{
		return GameApp.current().getPlayer();
	}

	/**
	 * Creates the bank table and resets the active slot.
	 */
	public void setup()
	{
		fillTable();
		resetActive();
	}

	/**
	 * Unloads the bank of a stage state if it is assigned to it.
	 * 
	 * @param localState
	 * @see #assignSlot
	 */
	public void unloadSlot(StageState localState)
	{
		int index = localState.stage;
		SpriteBank bank = findSlot(index);
		// Only the owning state unloads a bank, so a state cannot unload a bank that has since
		// been reassigned.
		if (bank.isReady() && (localState == assigned[index]))
		{
			bank.unload();
			assigned[index] = null;
		}
	}

	/**
	 * Assigns the bank of its stage to a stage state.
	 * 
	 * @param localState
	 * @see #unloadSlot
	 */
	public void assignSlot(StageState localState)
	{
		// Get bank of the other state
		StageState otherState = otherSlot(localState);
		int otherIndex = otherState.stage;
		SpriteBank other = findSlot(otherIndex);

		// Get new bank
		int newIndex = localState.stage;
		SpriteBank bank = findSlot(newIndex);

		// Unload the other bank if needed
		if ((newIndex != otherIndex) && other.isReady()
				&& (otherState == assigned[otherIndex]))
		{
			unloadSlot(otherState);
		}

		// Detach new bank from another state
		if ((assigned[newIndex] != localState) && bank.isLoaded())
		{
			bank.setContainer((SceneNode2) null);
		}

		// Load new bank
		if (!bank.isReady() && !bank.loading)
		{
			bank.loadLevel();
		}
		// Ownership is recorded before applyState and releaseSlot, which read assigned.
		assigned[newIndex] = localState;

		// Update new bank
		if (bank.isLoaded())
		{
			bank.applyState(localState);
		}
		else if (bank.isReady())
			releaseSlot(newIndex);
		else
		{
			// Keep updating until loading finishes
			addToState();
		}
	}

	/**
	 * Calls assignSlot and then adds a block to the bank.
	 * 
	 * @param localState
	 * @param block
	 * @see #assignSlot
	 */
	public void bindSlot(StageState localState, SceneNode2 block)
	{
		int index = localState.stage;
		assignSlot(localState);
		findSlot(index).setContainer(block);
	}

	/**
	 * Returns a slot.
	 * 
	 * @return slot
	 */
	public StageState slotAt(int i)
	{
		return slots[i];
	}

	/**
	 * Returns the bank of the active slot.
	 * 
	 * @return bank of the active slot
	 * @see #activeSlot
	 */
	public SpriteBank refresh()
	{
		return findSlot(activeSlot.stage);
	}

	/**
	 * Returns the bank for stage <code>index</code>.
	 * 
	 * @param index
	 * @return bank for the stage, or null
	 */
	public SpriteBank findSlot(int index)
	{
		// Returns null before setup fills the table or for a stage not in it.
		int i = ItemList2.getDefaultIndex();
		int t = slotTable.size();
		while (i < t)
		{
			SpriteBank block = slotTable.get(i);
			if (block.levelId == index)
				return block;
			++i;
		}
		return null;
	}

	/**
	 * Checks if the active slot is the root slot.
	 * 
	 * @return true if the active slot is the root slot
	 */
	public boolean isRootActive()
	{
		return activeSlot == rootSlot;
	}

	/**
	 * Finds the stage state paired with <code>localState</code>.
	 * 
	 * @param localState
	 * @see #slotAt(int)
	 */
	private StageState otherSlot(StageState localState)
	{
		// Pairs rootSlot with slots[0] and fallbackSlot with slots[1]; any other state gets
		// fallbackSlot.
		if (localState == rootSlot)
			return slots[0];
		else if (localState == slots[0])
			return rootSlot;
		else if (localState == fallbackSlot)
			return slots[1];
		else
			return fallbackSlot;
	}

	/**
	 * Picks a random stage for a state, different from <code>startIndex</code>
	 * unless it is 6.
	 * 
	 * @param localState
	 * @param startIndex
	 * @see #slots
	 */
	public void chooseStage(StageState localState, int startIndex)
	{
		// Shuffle the indices
		int stageTotal = 5;
		int index;
		if (6 == startIndex)
			index = MathUtil.randomShort((short)0, (short)stageTotal);
		else
			index = (startIndex + MathUtil.randomShort((short)1,
					(short)stageTotal)) % 6;

		// Set the stuff
		boolean updatable = (localState != this.activeSlot);
		localState.setStage(index, updatable);
	}

	/**
	 * Reads the slots.
	 * 
	 * @param buffer
	 */
	public void readState(SaveBuffer buffer)
	{
		if (buffer.readFlag())
		{
			rootSlot.read(buffer);
			// An inactive root slot is reset after reading.
			if (!rootSlot.active)
			{
				rootSlot.reset();
			}

			fallbackSlot.read(buffer);

			resetActive();
		}
	}

	/**
	 * Resets the root slot.
	 */
	public void releaseAll()
	{
		rootSlot.reset();
	}

	/**
	 * @see #slots
	 * @see StageState#write
	 */
	public void writeState(SaveBuffer buffer)
	{
		rootSlot.write(buffer);
		fallbackSlot.write(buffer);
		buffer.writeFlag(true);
	}

	/**
	 * Picks new stages for both slots.
	 * 
	 * @see #slots
	 */
	public void updateSlots()
	{
		resetStage(slotAt(0));
		// Slot 1 is given a stage other than the one just chosen for slot 0.
		chooseStage(slotAt(1), slotAt(0).stage);
	}

	/**
	 * Fills the bank table.
	 * 
	 * @see #slotTable
	 */
	private void fillTable()
	{
		for (int i = 0; i < 6; ++i)
		{
			SpriteBank block = new SpriteBank(i);
			slotTable.add(block);
		}
	}

	/**
	 * Initializes a bank and applies its assigned state.
	 * 
	 * @param i
	 * @see #slotTable
	 */
	private void releaseSlot(int i)
	{
		SpriteBank block = findSlot(i);
		block.onInit();
		block.applyState(assigned[i]);
	}

	/**
	 * Resets the active slot.
	 */
	private void resetActive()
	{
		activeSlot = rootSlot;
	}

	/**
	 * Picks any random stage for a state.
	 * 
	 * @param localState
	 * @see #slots
	 */
	private void resetStage(StageState localState)
	{
		// Shuffle
		int stageTotal = 6;
		chooseStage(localState, stageTotal);
	}

	/** Stage slots */
	public StageState[] slots;

	/** Bank table */
	public ItemList2 slotTable;

	/** States assigned to each bank */
	public StageState[] assigned;

	/** Root slot */
	public StageState rootSlot;

	/** Fallback slot */
	public StageState fallbackSlot;

	/** Currently active slot */
	public StageState activeSlot;
}
