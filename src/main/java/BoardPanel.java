/**
 * Draws a scrollable board view inside a 128 by 135 clip, keeping a vertical scroll offset held to
 * 0..101 and subtracting it from every y it draws. loadResources pulls sprites, 58 cell rectangles
 * and per-cell RGB triples from two readers. processSlot, updateTargetMarker and updateCells turn
 * game-state positions into screen points held in PointTracker handlers and cellRects. render then
 * draws tiles, trackers, frames, cells and route markers in a fixed layered order before handing
 * over to the base controller, and clearState nulls the loaded resource references.
 */
public final class BoardPanel extends BaseController {

	private static boolean isLocked() {
		return false;
	}

	/**
	 * Maps a screen x back to a column. Screen x values come from slotYEnd, which adds 13, so 13
	 * is taken off before the FixedMath division by baseColor; PhysicsBody.getOrigin() is then
	 * added.
	 */
	private int columnForX(short x) {
		x -= 13;
		int j = FixedMath.shiftLeftFixed(x, 16);
		int k = FixedMath.divFP16(baseColor, 16, j);
		int l = PhysicsBody.getOrigin();
		k = FixedMath.add(l, k);
		return k;
	}

	/**
	 * Scales an index by baseColor through FixedMath and shifts the product by 16 to get a pixel
	 * offset. slotYOffset uses the same formula, so the two differ only in the margin their End
	 * methods add.
	 */
	private short slotXOffset(int i) {
		return (short) FixedMath.shiftRight(16, FixedMath.mulShifted(baseColor, 16, i));
	}

	private short slotXEnd(int i) {
		// Callers use this for y coordinates: processSlot, updateCells and drawMarkers pass z,
		// cellY or row values and pair the result with a y.
		return (short) (slotXOffset(i) + 16);
	}

	private short slotYOffset(int i) {
		return (short) FixedMath.shiftRight(16, FixedMath.mulShifted(baseColor, 16, i));
	}

	private short slotYEnd(int i) {
		// Callers use this for x coordinates, adding the 13-pixel margin that columnForX removes
		// again.
		return (short) (slotYOffset(i) + 13);
	}

	private int rowForY(short y) {
		// Removes the 16-pixel margin that slotXEnd adds, so a tracker's lastY maps back to a row.
		y -= 16;
		int j = FixedMath.shiftLeftFixed(y, 16);
		int k1 = FixedMath.divFP16(baseColor, 16, j);
		int l1 = PhysicsBody.getOrigin();
		k1 = FixedMath.add(l1, k1);
		return k1;
	}

	/**
	 * The target's unscrolled screen y, which isReady and scrollTo compare against the visible
	 * window.
	 */
	private short getTopLimit() {
		return (short) (3 + current.posY);
	}

	/**
	 * Clamps to 0..101 and acts only on a real change, so repeating the same value does no work.
	 * Example: offset 95 plus a delta of 10 gives 105, which is stored as 101.
	 */
	private void setScrollOffset(short offset) {
		short min = 0;
		short max = 101;
		if (offset < min)
			offset = min;
		else if (offset > max)
			offset = max;
		if (scrollOffset != offset) {
			scrollOffset = offset;
			// The scroll bar is drawn in view coordinates, so in status 2 it has to move with the
			// view.
			if (context.status == 2) {
				positionScrollBar();
			}
			invalidate();
		}
	}
	
	public BoardPanel(GameState state) {
		super(state);
		
	    slotData = FixedMath.randomMatrix(58, 4);	
		cellRects = new short[58][4];
		// cellColors is sized by slotCount, but drawCells reads 58 entries, so the two sizes must
		// agree.
		cellColors = ColorUtils.createRgbArray(slotCount);
		iconImages = new Sprite[4];
		// This scale is shared by both slot offset helpers and by the column and row inverses.
		baseColor = FixedMath.toRaw(102 * 0x10000);
		tempRectA = new Vec3();
		tempRectB = new Vec3();
		new Vec3();
		
		// isLocked always returns false, so every handler is built with mapSlotIndex(i, true).
		boolean locked = !isLocked();
		// Sixteen trackers, indexed by slotId in processSlot; drawSlotsPass draws the first
		// context.controller.count of them, so that count must not exceed 16.
		for (int i = 0; i < 16; i++)
			handlers[i] = new PointTracker(mapSlotIndex(i, locked));

		// drawStateTiles reads indices 0..5, and each flag lands in exactly one of its two layers.
		for (int i = 0; i < 6; i++)
			pressed[i] = false;

		// Tracker reserved for the route target marker; updateTargetMarker moves it and
		// drawMarkers draws it.
		fallback = new PointTracker(5);
		cursorState = new Vec3();
		new Vec4Cipher();
	}
	
	public final void loadResources(SerialReader serialreader) {
		super.loadResources(serialreader);
	    GameScreen2 gamescreen = GameScreen2.getInstance2();
	    EffectsContainer effectsc = gamescreen.getEffects();		
	    // The shared effects entry supplies the board sprites and colours. It is acquired here and
	    // released only after every read, including those from the passed reader.
	    SlotEntry slotentry = effectsc.acquire(294921);
	    SerialReader serialReader = slotentry.payload;
		miniMap = Container.cast(serialReader.getObject(0));
		bodyTiles = SpriteFrames.from(serialReader.getObject(4));
		secondaryTiles = SpriteFrames.from(serialReader.getObject(7));
		boardImage = Sprite.cast(serialReader.getObject(10));
		headImage = Sprite.cast(serialReader.getObject(11));
		boxImage = Sprite.cast(serialReader.getObject(12));
		sideImage = Sprite.cast(serialReader.getObject(13));
		badgeImage = Sprite.cast(serialReader.getObject(14));
		this.tileSet = SpriteFrames.from(serialReader.getObject(3));
		highlightRow = ColorUtils.asRgb(serialReader.getObject(15));
		defaultTiles = ColorUtils.asRgb(serialReader.getObject(16));
		// The four icons are indexed by tracker.slot in drawSlotsPass and drawFrames, so those
		// slot values must fall in 0..3.
		for (int i = 0; i < 4; i++)
			iconImages[i] = Sprite.cast(serialreader.getObject(50 + i));
		gemImage = Sprite.cast(serialreader.getObject(54));
		cornerImage = Sprite.cast(serialreader.getObject(55));
		serialreader.getObject(56);
		scrollBar = Container.cast(serialreader.getObject(42));
		flagLeft = FlaggedModel.cast(serialreader.getObject(43));
		flagRight = FlaggedModel.cast(serialreader.getObject(44));
		flagTop = FlaggedModel.cast(serialreader.getObject(45));
		flagBottom = FlaggedModel.cast(serialreader.getObject(46));
		markerImage = Sprite.cast(serialreader.getObject(47));

		// Object 48 holds 58 × 4 = 232 values in row order, and one counter runs across all rows.
		// Cell r, column c therefore comes from element 4r + c; for example cell 2, column 1 is
		// element 9.
		IntBuffer intBuffer = IntBuffer.fromObject(serialreader.getObject(48));
		int j = 0;
		for (int row = 0; row < 58; row++) {
			int data[] = slotData[row];
			for (int column = 0; column < 4; column++) {
				data[column] = FixedMath.toRaw(intBuffer.getElement(j++));
			}
		}

		// Object 49 holds three values per cell (red, green, blue), so cell i uses elements 3i to
		// 3i+2, and 58 cells need 174 elements.
		intBuffer = IntBuffer.fromObject(serialreader.getObject(49));
		int index = 0;
		for (int i4 = 0; i4 < slotCount; i4++) {
			short rgb[] = cellColors[i4];
			ColorUtils.setRed(intBuffer.getElement(index++), rgb);
			ColorUtils.setGreen(intBuffer.getElement(index++), rgb);
			ColorUtils.setBlue(intBuffer.getElement(index++), rgb);
		}

		effectsc.release(slotentry);
	}
	
	/**
	 * Checks if UI is "ready" based on current scroll state
	 * and visibility of edge margins.
	 */
	public final boolean isReady() {
		// With no cursor target there is nothing to follow, so no scrolling is needed.
		if (current == null) return true;

		short top = getTopLimit();

		// The window is 135 pixels tall with a 40-pixel band at each edge. With scrollOffset 50,
		// the target counts as near the top below 90 and near the bottom above 145.
		boolean nearTop    = top < scrollOffset + 40;
		boolean canScrollUp = scrollOffset > 0;

		boolean nearBottom = top > scrollOffset + 135 - 40;
		boolean canScrollDown = scrollOffset < 101;

		// Not ready only when the target sits in an edge band and the view can still move toward
		// it.
		return !(nearTop && canScrollUp || nearBottom && canScrollDown);
	}
	
	/**
	 * Handles scrolling the game board view.
	 * 
	 * @param i Scroll speed / intensity input
	 */
	public final void scrollBy(int i) {
		GameState gamestate = context;

		int status = gamestate.status;
		int i1 = gamestate.scrollMode;

		// Force scroll mode 1 in this controller state
		if (gamestate.controller.mode == 2 && gamestate.currentValue() != 0 && status == 7)
			i1 = 1;

		// Otherwise follow the cursor
		if (status != 3 && gamestate.isPlaying() || (i1 != 1 && i1 != 2)) {
			// Reached when status is not 3 and the game is playing, or when the mode is neither 1
			// nor 2, because && binds tighter than ||.
			scrollTo(i);
			return;
		}

		selectHandler(18);
		// Scales i by the 13107 factor in raw form, negates it and shifts back to whole pixels.
		// Mode 2 flips the sign again, and setScrollOffset clamps the sum.
		short delta = (short) FixedMath.shiftRight(16, FixedMath.negate(FixedMath.mulShifted(FixedMath.shiftLeftFixed(i, 16),  16, FixedMath.toRaw(13107))));

		// Reverse direction for scroll mode 2
		if (i1 == 2)
			delta = (short) -delta;

		setScrollOffset((short) (scrollOffset + delta));
	}
	
	/**
	 * Reads the latest entry of a slot and updates its tracker.
	 */
	public final void processSlot(int slotId) {
		// The return value is a flag word: bit 0x40 sets dirty and bit 0x800 hides the tracker.
		// The point itself is written into cursorState's x and z.
		int i = context.timeline.history.readEntry(slotId, cursorState);

		boolean dirty = (i & 0x40) != 0;
		boolean hidden = (i & 0x800) != 0;

		// Calculate positions
		int j = FixedMath.normalizeValue(cursorState.x);
		int k = FixedMath.normalizeValue(cursorState.z);
		// The stored x becomes screen x through the 13-pixel margin, and z becomes screen y
		// through the 16-pixel margin.
		short x = slotYEnd(j);
		short y = slotXEnd(k);

		boolean visible = !hidden;

		// Update PointTracker
		PointTracker group = handlers[slotId];
		if (group.enabled != visible) {
			group.enabled = visible;
		}
		if (group.dirty != dirty) {
			group.dirty = dirty;
		}
		// Hidden trackers keep their last point; only visible ones move.
		if (visible) {
			group.update(x, y);
		}
		
	}

	public final void setScrollBarVisible(boolean flag) {
		scrollBar.setVisible(flag);
	}

	/**
	 * Moves the scroll bar next to the tracker of the current cursor index.
	 */
	public final void positionScrollBar() {
		int h = CursorTarget.defaultIndex();
		PointTracker tracker = handlers[h];
		// Places the bar 10 pixels left of and above the tracker's point, converted to view
		// coordinates by removing scrollOffset.
		short x = (short) (tracker.lastX - 10 - 0);
		short y = (short) (tracker.lastY - 10 - 0 - scrollOffset);
		scrollBar.setPosition(x, y);
		invalidate();
	}

	/**
	 * Shows the fallback marker on the route target, or hides it.
	 */
	public final void updateTargetMarker() {
		RouteSolver route = context.helper;
		// The same visibility rule gates drawMarkers. When it fails, the tracker is disabled but
		// keeps its previous point.
		boolean visible = GameScreen2.getInstance2().getStats().enabled && context.isPlayingLike() && route.hasTarget;
		if (visible) {
			RouteStep target = route.target;
			short x = slotYEnd(target.cellX);
			short y = slotXEnd(target.cellY);
			fallback.update(x, y);
		}
		fallback.enabled = visible;
	}

	/**
	 * Recomputes the screen rectangles of all cells relative to the first tracker.
	 */
	public final void updateCells() {
		// Each cell's two corners are projected by the current buffer, using the column and row
		// recovered from tracker 0's point, then mapped back to pixels. The rectangles are stored
		// unscrolled, and drawCells applies scrollOffset.
		for (int i = 0; i < 58; i++) {
			int data[] = slotData[i];
			short rect[] = cellRects[i];
			tempRectA.x = data[0];
			// Only x and z carry corner data, so y is cleared for the projection.
			tempRectA.y = FixedMath.zero();
			tempRectA.z = data[1];
			tempRectB.x = data[2];
			tempRectB.y = FixedMath.zero();
			tempRectB.z = data[3];
			int column = FixedMath.normalizeValue(columnForX(handlers[0].lastX));
			int row = FixedMath.normalizeValue(rowForY(handlers[0].lastY));
			context.current.buffer.project(tempRectA, tempRectB, column, row);
			rect[0] = slotYEnd(tempRectA.x);
			rect[1] = slotXEnd(tempRectA.z);
			rect[2] = slotYEnd(tempRectB.x);
			rect[3] = slotXEnd(tempRectB.z);
		}
		invalidate();
	}

	/**
	 * Pass 0 draws dirty trackers and pass 1 clean ones. Because render runs the decorations
	 * between the two passes, dirty icons sit beneath them.
	 */
	private void drawSlotsPass(ClippedSprite menugraphics, int pass) {
		int count = context.controller.count;

		for (int index = 0; index < count; index++) {
			PointTracker tracker = handlers[index];

			// Decide visibility based on pass and dirty flag
			boolean visible;
			if (tracker.dirty) {
				visible = (pass == 0);
			} else {
				visible = (pass == 1);
			}
			if (!visible)
				continue;

			// Skip first slot in status 2
			boolean skip = (index == 0) && (context.status == 2);
			// In status 2, drawFrames draws tracker 0 itself as the cursor, so it is left out
			// here.
			if (skip || !tracker.enabled)
				continue;

			// Apply scroll offset to y-coordinate
			short x = tracker.lastX;
			short y = (short)(tracker.lastY - scrollOffset);

			menugraphics.drawAt(this.iconImages[tracker.slot], x, y);
		}
	}

	private void drawDecorations(ClippedSprite menugraphics) {
		final int halfMargin = 3;

		// Draw mini-map background
		menugraphics.translate((short)-halfMargin, (short)-scrollOffset);
		miniMap.render(menugraphics);
		menugraphics.translate((short)halfMargin, scrollOffset);

		// Draw head
		menugraphics.drawClipped(headImage, (short)13, (short)(169 - scrollOffset),
				(short)0, (short)0,
				headImage.width, headImage.height,
				false, false);

		// Draw top board
		menugraphics.drawClipped(boardImage, (short)63, (short)(66 - scrollOffset),
				(short)0, (short)0,
				boardImage.width, boardImage.height,
				false, false);

		menugraphics.reset();
	}
	
	/**
	 * Builds corners and edges by mirroring the box, side and tile sprites with the two boolean
	 * arguments. Right-hand pieces sit at x 115 to 120 and the bottom row at y 225, before
	 * scrolling.
	 */
	private void drawFrames(ClippedSprite menugraphics) {
		final int margin = 8;

		// Left corners
		menugraphics.drawClipped(boxImage,
				(short)(-3), (short)(0 - scrollOffset),
				(short)0, (short)0,
				boxImage.width, boxImage.height,
				false, false);
		menugraphics.drawClipped(boxImage,
				(short)(-3), (short)(0 + boxImage.height - scrollOffset),
				(short)0, (short)0,
				boxImage.width, boxImage.height,
				false, true);

		// Right corners
		menugraphics.drawClipped(boxImage,
				(short)(120), (short)(0 - scrollOffset),
				(short)0, (short)0,
				boxImage.width, boxImage.height,
				true, false);
		menugraphics.drawClipped(boxImage,
				(short)(120), (short)(0 + boxImage.height - scrollOffset),
				(short)0, (short)0,
				boxImage.width, boxImage.height,
				true, true);

		// Top and bottom edges
		menugraphics.drawClipped(sideImage,
				(short)margin, (short)(0 - scrollOffset),
				(short)0, (short)0,
				sideImage.width, sideImage.height,
				false, false);
		menugraphics.drawClipped(sideImage,
				(short)(margin + sideImage.width), (short)(0 - scrollOffset),
				(short)0, (short)0,
				sideImage.width, sideImage.height,
				true, false);

		menugraphics.drawClipped(sideImage,
				(short)margin, (short)(225 - scrollOffset),
				(short)0, (short)0,
				sideImage.width, sideImage.height,
				false, true);
		menugraphics.drawClipped(sideImage,
				(short)(margin + sideImage.width), (short)(225 - scrollOffset),
				(short)0, (short)0,
				sideImage.width, sideImage.height,
				true, true);

		// Badges
		menugraphics.drawClipped(badgeImage,
				(short)62, (short)(4 - scrollOffset),
				(short)0, (short)0,
				badgeImage.width, badgeImage.height,
				false, false);

		menugraphics.drawClipped(badgeImage,
				(short)62, (short)(229 - scrollOffset),
				(short)0, (short)0,
				badgeImage.width, badgeImage.height,
				false, false);

		// Corners via SpriteFrames
		bodyTiles.drawSimple(0, menugraphics,
				(short)(-3), (short)(0 - scrollOffset), false, false);
		bodyTiles.drawSimple(0, menugraphics,
				(short)(115), (short)(0 - scrollOffset), true, false);
		bodyTiles.drawSimple(0, menugraphics,
				(short)(-3), (short)(118 - scrollOffset), false, true);
		bodyTiles.drawSimple(0, menugraphics,
				(short)(115), (short)(118 - scrollOffset), true, true);

		secondaryTiles.drawSimple(0, menugraphics,
				(short)(-3), (short)(0 - scrollOffset), false, false);
		secondaryTiles.drawSimple(0, menugraphics,
				(short)(64), (short)(0 - scrollOffset), true, false);
		secondaryTiles.drawSimple(0, menugraphics,
				(short)(-3), (short)(220 - scrollOffset), false, true);
		secondaryTiles.drawSimple(0, menugraphics,
				(short)(64), (short)(220 - scrollOffset), true, true);

		menugraphics.reset();

		// Draw cursor
		if (context.status == 2) {
			PointTracker tracker = handlers[0];
			short x = tracker.lastX;
			short y = (short)(tracker.lastY - scrollOffset);

			int j = CursorTarget.defaultIndex();
			if (j == 0) {
				menugraphics.drawAt(gemImage, x - 1, y - 1);
			} 
			else {
				menugraphics.drawAt(this.iconImages[0], x - 1, y - 1);
				tracker = handlers[j];
				x = tracker.lastX;
				y = (short)(tracker.lastY - scrollOffset);
				menugraphics.drawAt(this.iconImages[tracker.slot], x - 1, y - 1);
			}

			if (!context.board.isAvailable(j)) {
				menugraphics.drawAt(cornerImage, x - 1, y - 1);
			}
		}
	}
	
	private void drawCells(ClippedSprite menugraphics) {
		// Fills each stored rectangle with its colour triple, shifting only the y edges by
		// scrollOffset; i and j advance together, so cell i uses cellColors[i].
		for (int i = 0, j = 0; i < 58; i++, j++) {
			short[] rect = cellRects[i];
			short x0 = rect[0];
			short y0 = (short)(rect[1] - scrollOffset);
			short x1 = rect[2];
			short y1 = (short)(rect[3] - scrollOffset);
			menugraphics.applyShape(x0, y0, x1, y1, cellColors[j]);
		}
	}
	
	private void drawMarkers(ClippedSprite menugraphics) {
		GameScreen2 gamescreen = GameScreen2.getInstance2();
		// Same visibility rule as updateTargetMarker.
		boolean markers = gamescreen.getStats().enabled && context.isPlayingLike();

		if (!markers) {
			return;
		}

		if (fallback.enabled) {
			short x = fallback.lastX;
			short y = (short)(fallback.lastY - scrollOffset);
			menugraphics.drawAt(markerImage, x, y);
		}

		RouteSolver r = context.helper;
		int i = r.depthCount;
		// Steps are drawn from depthCount down to j + 1. For example, depthCount 3 without the
		// first flag draws steps 3 and 2, while with the flag it also draws step 1. Flagged steps
		// use the highlightRow colours.
		int j = r.hasFirstFlag() ? 0 : 1;

		while (i > j) {
			short x0 = slotYEnd(r.getStep(i, 0));
			short y0 = slotXEnd(r.getStep(i, 1));
			short x1 = slotYEnd(r.getStep(i, 2));
			short y1 = slotXEnd(r.getStep(i, 3));
			short[] colors = r.isFlagSet(i) ? highlightRow : defaultTiles;
			menugraphics.applyShape(x0, (short)(y0 - scrollOffset),  x1, (short)(y1 - scrollOffset), colors);
			i--;
		}
	}

	/**
	 * render calls this with true and then false, so each pressed flag's tile is drawn in exactly
	 * one layer. Even indices are on the left at x -3 and odd ones mirrored on the right at x 64.
	 * Indices 0/1 are top, 4/5 bottom, and 2/3 cover both.
	 */
	private void drawStateTiles(ClippedSprite menugraphics, boolean state) {
		if (state == this.pressed[0]) {
			tileSet.drawSimple(0, menugraphics, (short)-3, (short)-scrollOffset, false, false);
		}

		if (state == this.pressed[2]) {
			tileSet.drawSimple(1, menugraphics, (short)-3, (short)-scrollOffset, false, false);
			tileSet.drawSimple(1, menugraphics, (short)-3, (short)(118 - scrollOffset), false, true);
		}

		if (state == this.pressed[4]) {
			tileSet.drawSimple(0, menugraphics, (short)-3, (short)(118 - scrollOffset), false, true);
		}

		if (state == this.pressed[1]) {
			tileSet.drawSimple(0, menugraphics, (short)64, (short)-scrollOffset, true, false);
		}

		if (state == this.pressed[3]) {
			tileSet.drawSimple(1, menugraphics, (short)64, (short)-scrollOffset, true, false);
			tileSet.drawSimple(1, menugraphics, (short)64, (short)(118 - scrollOffset), true, true);
		}

		if (state == this.pressed[5]) {
			tileSet.drawSimple(0, menugraphics, (short)64, (short)(118 - scrollOffset), true, true);
		}

		menugraphics.reset();
	}

	/**
	 * Four 11 by 11 blocks with identical arguments at x -3 and 120, drawn first in render so
	 * every later layer covers them.
	 */
	private void drawCorners(ClippedSprite menugraphics) {
		short x0 = (short) (0 - scrollOffset);						// top‑left y
		short x1 = (short) (225 - scrollOffset);				    	// bottom‑left y
		short x2 = (short) (0 - scrollOffset);							// top‑right y
		short x3 = (short) (225 - scrollOffset);						// bottom‑right y

		// Top‑right corner
		menugraphics.drawRowOffset((short) (120), x2, (short) (11), (short) (11), 33, 56, 24);

		// Bottom‑right corner
		menugraphics.drawRowOffset((short) (120), x3, (short) (11), (short) (11), 33, 56, 24);

		// Top‑left corner
		menugraphics.drawRowOffset((short) (-3), x0, (short) (11), (short) (11), 33, 56, 24);

		// Bottom‑left corner
		menugraphics.drawRowOffset((short) (-3), x1, (short) (11), (short) (11), 33, 56, 24);

		menugraphics.reset();
	}

	private void drawHighlight(ClippedSprite menugraphics) {
		// Draws three rows inside the input rectangle, each starting 2 pixels lower and 2 shorter,
		// not shifted by scrollOffset. For height 20 they start at y+2, y+4 and y+6 with heights
		// 18, 16 and 14.
		if (inputState.enabled) {
			short x = inputState.x;
			short y0 = (short)(inputState.y + 2);
			short width = inputState.width;
			short height = (short)(inputState.height - 2);

			menugraphics.drawRow(x, y0, width, height, 26, 48, 92);
			short y1 = (short)(y0 + 2);
			short h2 = (short)(height - 2);
			menugraphics.drawRow(x, y1, width, h2, 117, 152, 246);
			short y2 = (short)(y1 + 2);
			short h3 = (short)(h2 - 2);
			menugraphics.drawRow(x, y2, width, h3, 80, 103, 209);
		}
	}

	/**
	 * Sets the pressed state of one of the direction flags.
	 * 
	 * @param i Index of the flag to update
	 * @param flag New pressed state
	 */
	public final void setSlot(int i, boolean flag) {
		// Index 0 is left, 1 bottom, 2 top and 3 right; other indices do nothing. Only the flag
		// models change, not the pressed array.
		switch (i) {
		default:
			break;

		case 0:
			flagLeft.setPressed(flag);
			break;

		case 3:
			flagRight.setPressed(flag);
			break;

		case 2:
			flagTop.setPressed(flag);
			break;

		case 1:
			flagBottom.setPressed(flag);
			break;
		}
	}

	public final void scrollTo(int i) {
		// Does nothing while isReady holds; otherwise it moves just far enough to bring the target
		// to the edge band.
		if (!isReady()) {
			// i is capped at 200, scaled by the 13107 factor and kept at least 1.
			int step = RandomUtil.maxInt(FixedMath.shiftRight(16, FixedMath.toRaw(13107 * RandomUtil.minInt(i, 200))), 1);
			short top = getTopLimit();
			short offset;

			if (top < scrollOffset + 40) {
				// Example: offset 60 and top 80 give a gap of 20, so the new offset is at least
				// 40, which places top exactly at offset + 40.
				step = RandomUtil.minInt(step, (scrollOffset + 40) - top);
			
				offset = (short) (scrollOffset - step);
			} else {
				// Reached only for the bottom band; the step is capped at how far top lies past
				// offset + 95.
				step = RandomUtil.minInt(step, top - (scrollOffset + 135 - 40));
				
				offset = (short) (scrollOffset + step);
			}

			setScrollOffset(offset);
		}
	}
	
	public final void render(ClippedSprite menugraphics) {
		CursorTarget t = context.current;

		// Save clip and reset
		short ox = menugraphics.clipLeft;
		short oy = menugraphics.clipTop;
		short ow = menugraphics.clipHeight;
		short oh = menugraphics.clipWidth;

		// The board layers are clipped to 128 by 135, the base controller's children get 128 by
		// 160, and the caller's saved clip is restored at the end.
		menugraphics.setBoundsRaw((short) 0, (short) 0, (short) 128, (short) 135);
		menugraphics.reset();
		// Order sets layering: corners, pressed tiles, dirty trackers, decorations, unpressed
		// tiles, clean trackers, frames, then cells, markers and highlight on top.
		drawCorners(menugraphics);

		this.drawStateTiles(menugraphics, true);
		this.drawSlotsPass(menugraphics, 0);
		this.drawDecorations(menugraphics);
		this.drawStateTiles(menugraphics, false); 
		this.drawSlotsPass(menugraphics, 1);
		this.drawFrames(menugraphics);

		// Cells and route markers are drawn only while the current buffer is active.
		if (t.buffer.active) {
			this.drawCells(menugraphics);
			this.drawMarkers(menugraphics);
		}

		this.drawHighlight(menugraphics);

		menugraphics.setBoundsRaw((short) 0, (short) 0, (short) 128, (short) 160);
		menugraphics.reset();
		
		super.render(menugraphics);
		menugraphics.setBoundsRaw(ox, oy, ow, oh);

		// Reset clip
		menugraphics.reset();
	}
	
	public final void clearState() {
		// Only references taken in loadResources are dropped; arrays allocated in the constructor
		// remain.
		miniMap = null;
		bodyTiles = null;
		secondaryTiles = null;
		boardImage = null;
		headImage = null;
		boxImage = null;
		sideImage = null;
		badgeImage = null;
		tileSet = null;
		highlightRow = null;
		defaultTiles = null;
		for (int i = 0; i < 4; i++)
			iconImages[i] = null;

		gemImage = null;
		cornerImage = null;
		scrollBar = null;
		flagLeft = null;
		flagRight = null;
		flagTop = null;
		flagBottom = null;
		markerImage = null;
		super.clearState();
	}

	/**
	 * The constructor sizes cellColors with this value, while other loops use a fixed 58.
	 */
	public static int slotCount = 58;

	public int baseColor;
	/**
	 * Per cell: the first corner's x and z, then the second corner's x and z, as raw values from
	 * object 48.
	 */
	public int slotData[][];
	/**
	 * Unscrolled screen rectangles (x0, y0, x1, y1) written by updateCells.
	 */
	public short cellRects[][];
	public short cellColors[][];
	public SpriteFrames bodyTiles;
	public SpriteFrames secondaryTiles;
	public SpriteFrames tileSet;
	public short highlightRow[];
	public short defaultTiles[];
	public Container miniMap;
	public Container scrollBar;
	public Sprite headImage;
	public Sprite boardImage;
	public Sprite boxImage;
	public Sprite sideImage;
	public Sprite badgeImage;
	public Sprite iconImages[];
	public Sprite gemImage;
	public Sprite cornerImage;
	public FlaggedModel flagLeft;
	public FlaggedModel flagRight;
	public FlaggedModel flagTop;
	public FlaggedModel flagBottom;
	public Sprite markerImage;
	/**
	 * Kept within 0..101 by setScrollOffset.
	 */
	public short scrollOffset;
	/**
	 * Scratch point refilled by processSlot on each call.
	 */
	public Vec3 cursorState;
	/**
	 * Scratch corners overwritten for every cell in updateCells.
	 */
	public Vec3 tempRectA;
	public Vec3 tempRectB;

}
