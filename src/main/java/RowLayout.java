/**
 * Lays out list rows.
 */
public final class RowLayout
{
	/**
	 * Lays out the rows of a list. When the items don't fit, the item area is
	 * shrunk to a whole number of rows and the first container is moved.
	 * 
	 * @param list
	 * @param clipHeight spacing between rows
	 * @param dh height taken off the list
	 */
	public static void layoutRow(ItemList list, int clipHeight, short dh)
	{
		// Set value
		SceneNode2 tc = (SceneNode2)list.childAt(0);
		SceneNode2 ic = (SceneNode2)list.childAt(1);
		ToggleItem tScreenWatcher = (ToggleItem)tc.childAt(0);
		ToggleItem icon = (ToggleItem)tc.childAt(1);

		// Vertical offsets
		short cw = list.width;
		int ch = list.height - dh;
		short iw = ic.width;
		if (iw == 0)
			iw = cw;
		int ih = ch - ic.top;
		int th = tc.height;

		// Save values
		list.nextIndicator = tScreenWatcher;
		list.prevIndicator = icon;
		list.content = ic;

		// Verify heights
		int itemCount = list.size();
		// Needs at least one item, and treats every item as having the first item's height.
		short itemHeight = list.getItem(0).height;
		int vstep = itemHeight + clipHeight;
		// Four items of height 20 with spacing 5 give 4*20 + 3*5 = 95.
		int totalHeight = itemCount * itemHeight + (itemCount - 1) * clipHeight;
		if (totalHeight > ih - 11)
		{
			// Resize text
			ih = ih - th;

			// Round down height
			ih = (ih / vstep) * vstep;

			// Move container
			tc.setPosition(tc.left, (short)(ch - th));
		}

		// Resize container
		ic.setSize(iw, (short)ih);
		int y = 0;
		for (int i = 0; i < itemCount; ++i)
		{
			Widget item = list.getItem(i);
			item.setPosition((short)0, (short)y);
			item.setContainer(ic);
			// Hidden items are still placed but do not advance y.
			if (item.visible)
				y += itemHeight + clipHeight;
		}

		list.refreshState();
	}
}
