import java.util.Vector;

/**
 * The most basic scene graph element.
 */
public final class SceneNode extends GameComponent
{
	public SceneNode()
	{
		order = FixedMath.normalizeValue(FixedMath.zero());
		children = VectorUtil.createVector();
	}

	/**
	 * @see GameComponent#onMessage(int, int)
	 */
	public void onMessage(int t, int dt)
	{
		// Apply transformation to children
		if (!isStopped())
		{
			// Adjust the step when the flags differ from the default factor
			if (!FixedMath.isEqual(FixedMath.powerOfTwo(0x10), flags))
			{
				// The remainder is kept in order and combined into the next step.
				int z = FixedMath.shiftLeftFixed(dt, 16);
				int k = FixedMath.mulShifted(flags, 16, z);
				k = FixedMath.normalizeValue(FixedMath.add(order, k));
				dt = FixedMath.shiftRightArith(0x10, k);
				order = FixedMath.subtract(FixedMath.shiftLeftFixed(dt, 16), k);
			}
			depth += dt;
			layoutChildren(t, dt);
		}

		// Sort if needed
		sortChildren();
	}

	/**
	 * Lets this node run: each frame advances its depth and its children.
	 * 
	 * @see #pause()
	 */
	public void resume()
	{
		paused = false;
	}

	/**
	 * Lets this node and all of its children run.
	 * 
	 * @see #resume()
	 */
	public void resumeAll()
	{
		resume();
		for (int i = VectorUtil.getZero(); i < VectorUtil.size(children); ++i)
		{
			GameComponent elem = VectorUtil.elementAt(i, children);
			// removeChild leaves null entries until sortChildren compacts, so every walk must skip
			// nulls.
			if ((elem != null) && (elem instanceof SceneNode))
			{
				((SceneNode)elem).resumeAll();
			}
		}
	}

	/**
	 * Resets this object and all of its children.
	 * 
	 * @see #resetState()
	 */
	public void resetAll()
	{
		resetState();
		for (int i = VectorUtil.getZero(); i < VectorUtil.size(children); ++i)
		{
			GameComponent elem = VectorUtil.elementAt(i, children);
			if ((elem != null) && (elem instanceof SceneNode))
			{
				((SceneNode)elem).resetAll();
			}
		}
	}

	/**
	 * Stops this node: its depth and its children stay as they are.
	 * 
	 * @see #resume()
	 */
	public void pause()
	{
		paused = true;
	}

	/**
	 * Adds an object as a child of this one.
	 * 
	 * @param child
	 * @see #hasChild(GameComponent)
	 * @see GameComponent#onMessage(int, int)
	 * @see #removeChild(GameComponent)
	 */
	public void addChild(GameComponent child)
	{
		// Adding a child twice is ignored.
		if (!hasChild(child))
		{
			VectorUtil.addObject(child, children);
		}
	}

	/**
	 * Removes an object as a child of this one.
	 * 
	 * @param child
	 * @see #hasChild(GameComponent)
	 * @see #addChild(GameComponent)
	 */
	public void removeChild(GameComponent child)
	{
		int index = VectorUtil.indexOf(child, children);
		if (index >= 0)
		{
			// Nulling instead of removing leaves other children in place until sortChildren
			// compacts the vector.
			VectorUtil.setAt(null, index, children);
			needsSort = true;
		}
	}

	/**
	 * Returns true if an object is a child of this one.
	 * 
	 * @param child
	 * @return true if the object is a child of this one
	 * @see #addChild(GameComponent)
	 * @see #removeChild(GameComponent)
	 */
	public boolean hasChild(GameComponent child)
	{
		// Search for child
		int index = VectorUtil.indexOf(child, children);
		return (index >= 0);
	}

	/**
	 * Sets the relative depth of the object along the z-axis.
	 * 
	 * @param depth the relative depth of the object along the z-axis
	 */
	public void setDepth(int depth)
	{
		this.depth = depth;

		// Set depths of children
		for (int i = VectorUtil.getZero(); i < VectorUtil.size(children); ++i)
		{
			GameComponent elem = VectorUtil.elementAt(i, children);
			if ((elem != null) && (elem instanceof SceneNode))
			{
				((SceneNode)elem).setDepth(depth);
			}
		}
	}

	/**
	 * Returns true if this node is paused or its flags (its speed) are zero.
	 * 
	 * @return true if paused or flags are zero
	 * @see #paused
	 */
	public boolean isStopped()
	{
		if (!paused)
		{
			// A running node still counts as stopped while its flags equal zero.
			if (!FixedMath.isEqual(FixedMath.zero(), flags))
				return false;
		}
		return true;
	}

	/**
	 * Forces a recompute of all children.
	 * 
	 * @see TransformNode#invalidate()
	 */
	public void invalidateAll()
	{
		for (int i = VectorUtil.getZero(); i < VectorUtil.size(children); ++i)
		{
			GameComponent elem = VectorUtil.elementAt(i, children);
			if (elem != null)
			{
				if (elem instanceof TransformNode)
					((TransformNode)elem).invalidate();
				else if (elem instanceof SceneNode)
					((SceneNode)elem).invalidateAll();
			}
		}
	}

	/**
	 * Returns the node flags.
	 * 
	 * @return node flags
	 * @see #setFlags
	 */
	public int getFlags()
	{
		return FixedMath.shiftRightArith(0, flags);
	}

	/**
	 * Sets the node flags.
	 * 
	 * @param f node flags
	 * @see #getFlags()
	 */
	public void setFlags(int f)
	{
		flags = FixedMath.shiftLeftFixed(f, 0);
	}

	/**
	 * Reads the node state and its children.
	 */
	public void readFrom(StreamReader reader)
	{
		// Load state
		depth = reader.readIntValue();
		paused = reader.readBoolean();
		flags = reader.readCompressedInt();

		// Read children
		VectorUtil.readObjects(reader, children);
		needsSort = false;
	}

	/**
	 * Resets the depth and pauses this node.
	 */
	public void resetState()
	{
		depth = 0;
		paused = true;
	}

	/**
	 * Sorts children.
	 */
	private void sortChildren()
	{
		if (needsSort)
		{
			Vector vector = children;

			// Fill holes left by removed children with the last element
			int index;
			// Each hole takes the last element, so order is not kept: [A, null, C, D] becomes [A,
			// D, C]; a null moved from the end is found again on the next pass.
			while (-1 != (index = VectorUtil.indexOf(null, vector)))
			{
				VectorUtil.setAt(
						VectorUtil.elementAt(VectorUtil.size(vector) - 1, vector), index,
						vector);
				VectorUtil.removeAt(VectorUtil.size(vector) - 1, vector);
			}
			needsSort = false;
		}
	}

	public final void layoutChildren(int t, int dt)
	{
		// Transform children
		int childrenTransformed = VectorUtil.size(children);
		for (int i = 0; i < VectorUtil.size(children); ++i)
		{
			GameComponent elem = VectorUtil.elementAt(i, children);
			if (elem != null)
			{
				if (i >= childrenTransformed)
					dt = 0;
				elem.onMessage(t, dt);
			}
		}
	}

	public static SceneNode asSceneNode(Object obj)
	{
		return (SceneNode)obj;
	}

	/**
	 * Whether this node is paused: its depth does not advance.
	 */
	public boolean paused;

	/**
	 * The relative depth of the object along the z-axis.
	 */
	public int depth;

	/**
	 * Node children.
	 */
	public Vector children;

	/**
	 * Node flags.
	 */
	public int flags = FixedMath.normalizeValue(FixedMath.powerOfTwo(16));

	/**
	 * Z sorting bias.
	 */
	public int order;
	
	public boolean needsSort;
}
