/**
 * A list menu whose toggle items pick a zoom level from their group id. Touching one shows the
 * matching texts and tile rotation. A key from -128 to -114 that the list doesn't handle records
 * its level, marks settings saved and acts as -106. release stores a non-zero level, and
 * updateWorker selects the entry for the stored level.
 */
public final class ZoomMenuItem extends ListMenu {
	public short zoomLevel = 0;

	public ZoomMenuItem() {
		super(1);
	}

	public void release() {
		if (this.zoomLevel != 0) {
			Settings.setLevel(this.zoomLevel);
		}
		super.release();
	}

	public boolean isKeyPressed(int key) {
		boolean result = super.isKeyPressed(key);
		if (!result && key <= -114 && key >= -128) {
			Settings options = GameApp.current().getStats();
			this.zoomLevel = zoomForKey(key);
			options.hasSaved = true;
			result = super.isKeyPressed(-106);
		}

		return result;
	}

	private static short zoomForKey(int optionKey) {
		// -114 to -118 give 4, 6, 5, 8 and 9. Any other key, including -119 to -128, gives 1.
		switch (optionKey) {
			case -114 : {
				return (short) 4;
			}
			case -115 : {
				return (short) 6;
			}
			case -116 : {
				return (short) 5;
			}
			case -117 : {
				return (short) 8;
			}
			case -118 : {
				return (short) 9;
			}
		}
		return (short) 1;
	}

	private int indexOfZoom(short z) {
		int levelCount = LevelTable.count();
		for (int i = 0; i < levelCount; i++) {
			if (z == zoomForKey(itemList.getItem(i).groupId)) {
				return i;
			}
		}
		return 0;
	}

	private void applyZoom(short z) {
		// Each zoom entry owns three reader objects starting at id 4. Entry 1 sends object 7, then
		// object 8, or 9 when index is 6.
		int i = 4 + 3 * indexOfZoom(z);
		ByteString bg = ByteString.fromObject(reader.getObject(i));
		secondaryQueue.sendText(bg);

		if (index == 6) {
			++i;
		}
		bg = ByteString.fromObject(reader.getObject(++i));
		primaryQueue.sendText(bg);
	}

	public boolean onItemTouched(Widget source, int type, int item) {
		boolean result = super.onItemTouched(source, type, item);
		if (!result) {
			if (source instanceof ToggleItem) {
				if (type == -128 && item == 1) {
					int key = ((ToggleItem) source).groupId;
					short z = zoomForKey(key);
					applyZoom(z);
					key = SlotUtil.toRotationCode(z);
					leftButton.showTile(key);
					rightButton.showTile(key);

					result = true;
				}
			}
		}
		return result;
	}

	public void setPosition(int aligment, int mode) {
		super.setPosition(aligment, mode);
	}

	public void updateWorker() {
		super.updateWorker();
		selectedIndex = indexOfZoom(Settings.getLevel());
		if (index == 18) {
			primaryQueue.setMode(-97);
		} else {
			primaryQueue.setMode(-96);
		}
	}
}
