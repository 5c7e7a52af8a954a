/**
 * Keeps a drawing origin, a clip rectangle and a list of at most three regions, and draws sprites,
 * tiled fills, rows of spans and single parts cropped to that rectangle. Callers pass coordinates
 * relative to the origin, which translate moves. Each draw adds the origin back, intersects with
 * the clip and passes the visible part to the abstract drawSprite, or to a Slot's drawPart. A
 * caller that has proven a draw lies inside the clip sets clipped so drawClipped skips its own
 * intersection. addRegion and clipToParent collect regions, and mergeRegions coalesces them and
 * renders once per region.
 */
public abstract class ClippedSprite {
	public short originX;
	public short originY;
	/**
	 * Clip rectangle in absolute coordinates. clipHeight is the horizontal extent added to
	 * clipLeft, and clipWidth is the vertical extent added to clipTop.
	 */
	public short clipLeft;
	public short clipTop;
	public short clipHeight;
	public short clipWidth;
	/**
	 * Copy of the constructor's source; its X by Y area becomes the single region when
	 * mergeRegions runs with dirty false.
	 */
	public int[] boundsData;
	public short[] region;
	/**
	 * Parallel slots: offsetX and offsetY hold a region's corner, widthTable and heightTable its
	 * size, and edgeCache its cached area at the same index. Only the first count entries are
	 * live.
	 */
	public short[] heightTable;
	public short[] offsetX = new short[3];
	public short[] offsetY = new short[3];
	public short[] widthTable = new short[3];
	public int[] edgeCache;
	public int count;
	/**
	 * Index of the next region for nextRegion: -1 outside a walk, 0 after resetCursor.
	 */
	public int cursor;
	/**
	 * Largest extra area a merged bounding box may add over the areas it replaces and still be
	 * merged.
	 */
	public int tolerance;
	/**
	 * While true, drawClipped skips clipping; the methods that set it clear it again after their
	 * draw.
	 */
	public boolean clipped;
	public boolean dirty;

	/**
	 * Draws rows stacked rowStep apart, where rowStarts[row] and rowStarts[row + 1] bound a row's
	 * part of spans, so rowStarts needs rowCountMax + 1 entries. Rows above the clip are skipped
	 * arithmetically. Drawing stops once the next row would start below the clip bottom or
	 * rowCountMax is reached.
	 */
	public final void drawSpan(ByteString spans, short rowStarts[], int rowCountMax, short spanX, short spanY, short spanW, short spanH, int rowCount, Slot pieces, byte flipMask, short ps[]) {
		if (pieces == null) {
			return;
		}
		int rowHeight = pieces.count();
		int rowStep = rowHeight + pieces.kind;
		short dx = (short) (spanX + originX);
		short oy = originY;
		short dy = (short) (spanY + oy);
		boolean insideScreen = (dx >= clipLeft) && ((short) ((dx + spanW) - 1) <= ((short) ((clipLeft + clipHeight) - 1)));
		short clipY = clipTop;
		short clipBottom = (short) ((clipTop + clipWidth) - 1);
		short spanBottom = (short) ((dy + spanH) - 1);
		int hidden = clipY - dy;
		int firstRow = rowCount;
		int visibleTop = dy;
		if (hidden > 0) {
			visibleTop = dy + hidden;
			if (hidden > rowHeight) {
				// Example: rowHeight 10 and kind 2 give rowStep 12. With hidden 30, the rows at
				// offsets 0 and 12 end above the clip, and 1 + (30 - 10) / 12 = 2 skips exactly
				// those.
				firstRow = rowCount + 1 + (hidden - rowHeight) / rowStep;
				rowHeight = rowStep;
			}
		}
		if (firstRow > (rowCountMax - 1)) {
			return;
		}
		short bottom = spanBottom;
		if (spanBottom > clipBottom) {
			bottom = clipBottom;
		}
		// Row positions are kept local because drawPart takes local coordinates; visibleStart and
		// visibleEnd put the clip range in the same space.
		int skipped = (firstRow - rowCount) * rowStep;
		short rowY = (short) (dy - originY + skipped);
		int visibleStart = visibleTop - oy;
		int visibleEnd = bottom - oy;
		int row = firstRow;
		int rowTop = spanY + skipped;
		int rowEnd = rowTop + rowHeight;
		do {
			// A row wholly inside the clip lets drawClipped skip its own clipping.
			this.clipped = insideScreen && (rowTop >= visibleStart) && (rowEnd - 1) <= visibleEnd;
			int partLength = rowStarts[row + 1] - rowStarts[row];
			pieces.drawPart(this, spans, (short) (spanX + FlipUtil.offset(flipMask, spanW, ps[row])), rowY, rowStarts[row], partLength);
			rowY += rowStep;
			row++;
			rowTop = rowEnd;
			rowEnd += rowStep;
		} while ((row < rowCountMax) && (rowTop <= visibleEnd));
		this.clipped = false;
	}

	public abstract void drawRect(short x, short y, short width, short height, int color, int alpha, int flags);

	/**
	 * Turns an absolute position into one relative to the origin before delegating.
	 */
	public void drawRectAt(short x, short y, short width, short height, int color, int alpha, int flags) {
		drawRect((short) (x - this.originX), (short) (y - this.originY), width, height, color, alpha, flags);
	}

	/**
	 * Draws the width by height block of gc at srcX, srcY to local x, y, cropped to the clip
	 * unless clipped is set. The flip flags decide which source edge the cropped area is taken
	 * from.
	 */
	public final void drawClipped(Bitmap gc, short x, short y, short srcX, short srcY, short width, short height, boolean flipX, boolean flipY) {
		short screenX = (short) (x + this.originX);
		short screenY = (short) (y + this.originY);
		short drawX = screenX;
		short drawY = screenY;
		short drawW = width;
		short drawH = height;
		if (!this.clipped) {
			short left = this.clipLeft;
			short top = this.clipTop;
			int clipRight = left + this.clipHeight;
			int right = screenX + width;
			int clipBottom = top + this.clipWidth;
			int bottom = screenY + height;
			if (left > screenX) {
				drawX = left;
			}
			if (top > screenY) {
				drawY = top;
			}
			if (clipRight < right) {
				right = clipRight;
			}
			if (clipBottom < bottom) {
				bottom = clipBottom;
			}
			drawW = (short) (right - drawX);
			drawH = (short) (bottom - drawY);
		}
		if (drawW > 0 && drawH > 0) {
			byte transform = 0;
			int sourceX;
			if (flipX) {
				transform = 2;
				// A horizontal flip mirrors the source, so cropping on the right removes source
				// columns on the left. For example, screenX 0, width 10 and a clip right edge at 6
				// give drawW 6 and sourceX = srcX + 4.
				sourceX = srcX + (screenX + width - (drawX + drawW));
			} else {
				sourceX = srcX + (drawX - screenX);
			}
			int sourceY;
			if (flipY) {
				// transform holds 2 for a horizontal flip and 1 for a vertical one, ORed together
				// when both apply.
				transform |= 1;
				sourceY = srcY + (screenY + height - (drawY + drawH));
			} else {
				sourceY = srcY + (drawY - screenY);
			}
			drawSprite(gc, drawX, drawY, sourceX, sourceY, drawW, drawH, transform);
		}
	}

	/**
	 * Fills the local rectangle with repeated frameW by frameH cells, each showing the srcW by
	 * srcH source block offset by insetX, insetY. The rectangle is clipped first and then walked
	 * cell by cell, drawing only the covered parts.
	 */
	public final void drawTiled(Bitmap gc, short frameW, short frameH, short insetX, short insetY, short srcX, short srcY, short srcW, short srcH, short x, short y, short width, short height) {
		short originOffsetX = originX;
		short originOffsetY = originY;
		short clippedX = (short) (x + originOffsetX);
		short clippedY = (short) (y + originOffsetY);
		int clippedRight = ((int) clipLeft) + ((int) clipHeight);
		int regionRight = ((int) clippedX) + ((int) width);
		int clippedBottom = ((int) clipTop) + ((int) clipWidth);
		int regionBottom = ((int) clippedY) + ((int) height);
		if (clipLeft > clippedX) {
			clippedX = clipLeft;
		}
		if (clipTop > clippedY) {
			clippedY = clipTop;
		}
		if (clippedRight < regionRight) {
			regionRight = clippedRight;
		}
		if (clippedBottom < regionBottom) {
			regionBottom = clippedBottom;
		}
		short r = (short) (regionRight - clippedX);
		short b = (short) (regionBottom - clippedY);
		if ((r <= 0) || (b <= 0)) {
			return;
		}
		// Clipping only moves the start forward, so startY is never below y and the modulo below
		// stays non-negative.
		int startX = clippedX - originOffsetX;
		int endX = startX + r;
		int startY = clippedY - originOffsetY;
		int endY = startY + b;
		int stepY;
		for (; startY < endY; startY += stepY) {
			// Example: frameH 16, y 0, startY 5 and endY 40 give tyFrom 5, tyTo 16 and stepY 11.
			// The next pass then starts at the cell boundary 16 with tyFrom 0.
			int tyFrom = (startY - y) % frameH;
			int tyTo = MathUtil.minInt(frameH, (endY - startY) + tyFrom);
			stepY = tyTo - tyFrom;
			// tyClipPre skips the empty inset above the source block, cty is where this pass
			// enters the block, and ctyt is the number of rows left, clamped to 0..srcH.
			int tyClipPre = MathUtil.maxInt(0, insetY - tyFrom);
			int cty = MathUtil.maxInt(0, tyFrom - insetY);
			int ctyt = MathUtil.maxInt(0, MathUtil.minInt(srcH, tyTo - insetY) - cty);
			int stepX;
			for (int tileX = startX; tileX < endX; tileX += stepX) {
				int txFrom = (tileX - x) % frameW;
				int txTo = MathUtil.minInt(frameW, (endX - tileX) + txFrom);
				stepX = txTo - txFrom;
				int ctxPre = MathUtil.maxInt(0, insetX - txFrom);
				int ctx = MathUtil.maxInt(0, txFrom - insetX);
				int fCtxW = MathUtil.maxInt(0, MathUtil.minInt(srcW, txTo - insetX) - ctx);
				// Each piece stays inside the range already clipped above; a zero-size piece draws
				// nothing.
				this.clipped = true;
				drawClipped(gc, (short) (tileX + ctxPre), (short) (startY + tyClipPre), (short) (srcX + ctx), (short) (srcY + cty), (short) fCtxW, (short) ctyt, false, false);
			}
		}
		this.clipped = false;
	}

	public abstract void drawSprite(Bitmap gc, int dest_x, int dest_y, int src_x, int src_y, int width, int height, byte transform);

	/**
	 * Draws all of gc at absolute x, y; the origin is removed because drawClipped adds it back.
	 */
	public void drawAt(Bitmap gc, int x, int y) {
		this.drawClipped(gc, (short) (x - this.originX), (short) (y - this.originY), (short) 0, (short) 0, gc.width, gc.height, false, false);
	}

	public void reset() {
	}

	/**
	 * Starting with cursor -1 means no region walk is in progress. dirty true keeps mergeRegions
	 * from replacing the collected regions.
	 */
	public ClippedSprite(int[] source) {
		this.heightTable = new short[3];
		this.edgeCache = new int[3];
		this.cursor = -1;
		this.dirty = true;
		this.boundsData = IntTriple.copy(source);
		this.region = RectUtils.createRect((short) 0, (short) 0, (short) IntTriple.getX(source),
				(short) IntTriple.getY(source));
		this.tolerance = IntTriple.getX(source);
	}

	/**
	 * The clip corner relative to the origin, the inverse of setBounds.
	 */
	public final short getRelativeX() {
		return (short) (this.clipLeft - this.originX);
	}

	public final short getRelativeY() {
		return (short) (this.clipTop - this.originY);
	}

	public final short getWidth() {
		return this.clipHeight;
	}

	public final short getHeight() {
		return this.clipWidth;
	}

	public static ClippedSprite create(int[] data) {
		return new ClippedRenderer(data);
	}

	public abstract void applyShape(short red, short green, short blue, short component, short[] pixels);

	/**
	 * Treats src_x and src_y as the target box's width and height for the clip tests. A zero byte
	 * at atlasId draws nothing, a box inside the clip draws with clipping skipped, and a box that
	 * does not overlap the clip is dropped.
	 */
	public final void drawScaled(ByteString data, short dest_x, short dest_y, short src_x, short src_y, Slot msr, byte flipMask, int atlasId, int part, short scaleShift) {
		if (data.byteAt(atlasId) == 0) {
			return;
		}
		short trueX = (short) (dest_x + this.originX);
		short trueY = (short) (dest_y + this.originY);
		short clipViewX = this.clipLeft;
		short clipViewY = this.clipTop;
		short clipViewW = this.clipHeight;
		short clipViewH = this.clipWidth;
		boolean fullyContained = RectUtils.contains(clipViewX, clipViewY, clipViewW, clipViewH, trueX, trueY, src_x, src_y);
		if (fullyContained) {
			this.clipped = true;
		} else if (!RectUtils.overlaps(clipViewX, clipViewY, clipViewW, clipViewH, trueX, trueY, src_x, src_y)) {
			return;
		}
		msr.drawPart(this, data, (short) (dest_x + FlipUtil.offset(flipMask, src_x, (short) scaleShift)), dest_y, atlasId, part);
		this.clipped = false;
	}

	/**
	 * Translations accumulate, wrapping at 16 bits.
	 */
	public final void translate(short dx, short dy) {
		FrameCounter.tick();
		this.originX = (short) (this.originX + dx);
		this.originY = (short) (this.originY + dy);
	}

	/**
	 * Only the corner is shifted by the origin; br and bb are the horizontal and vertical extents.
	 */
	public final void setBounds(short ax, short ay, short br, short bb) {
		this.setBoundsRaw((short) (ax + this.originX), (short) (ay + this.originY), br, bb);
	}

	public final void setBoundsRaw(short ax, short ay, short w, short h) {
		this.clipLeft = ax;
		this.clipTop = ay;
		this.clipHeight = w;
		this.clipWidth = h;
	}

	public final void resetCursor() {
		this.cursor = 0;
	}

	/**
	 * Also empties the region list, so regions must be added again before the next merge.
	 */
	public final void finishCursor() {
		this.cursor = -1;
		this.clearRegions();
	}

	/**
	 * Coalesces pending regions, renders once per region with the clip narrowed to it, then clears
	 * the list.
	 */
	public final void mergeRegions() {
		if (!this.dirty) {
			this.clearRegions();
			this.addRegion((short) 0, (short) 0, (short) IntTriple.getX(this.boundsData), (short) IntTriple.getY(this.boundsData));
		}
		int[] areas = this.edgeCache;
		for (int i = 0; i < this.count - 1; ++i) {
			short ax = this.offsetX[i];
			short ay = this.offsetY[i];
			short aw = this.widthTable[i];
			short ah = this.heightTable[i];
			for (int j = i + 1; j < this.count; ++j) {
				short bx = this.offsetX[j];
				short by = this.offsetY[j];
				short bw = this.widthTable[j];
				short bh = this.heightTable[j];
				short mx1 = MathUtil.minShort(ax, bx);
				short my1 = MathUtil.minShort(ay, by);
				short mw = (short) (MathUtil.maxShort((short) (ax + aw), (short) (bx + bw)) - mx1);
				short mh = (short) (MathUtil.maxShort((short) (ay + ah), (short) (by + bh)) - my1);
				int combinedArea = mw * mh;
				// Example: 10x10 regions at (0,0) and (10,0) give a 20x10 box of area 200, equal
				// to their sum, so the waste is 0 and they merge.
				if (combinedArea - (this.edgeCache[i] + this.edgeCache[j]) <= this.tolerance) {
					this.offsetX[i] = mx1;
					this.offsetY[i] = my1;
					this.widthTable[i] = mw;
					this.heightTable[i] = mh;
					areas[i] = combinedArea;
					for (int k = j + 1; k < this.count; ++k) {
						this.offsetX[k - 1] = this.offsetX[k];
						this.offsetY[k - 1] = this.offsetY[k];
						this.widthTable[k - 1] = this.widthTable[k];
						this.heightTable[k - 1] = this.heightTable[k];
						areas[k - 1] = areas[k];
					}
					// Slot i now holds the merged box. The later entries moved down one place, so
					// j is decremented to re-test the entry now in slot j.
					ax = this.offsetX[i];
					ay = this.offsetY[i];
					aw = this.widthTable[i];
					ah = this.heightTable[i];
					--this.count;
					--j;
				}
			}
		}
		this.resetCursor();
		// nextRegion narrows the clip in place, so the full clip is saved here and restored after
		// each region.
		short rlx = this.clipLeft;
		short rly = this.clipTop;
		short rlw = this.clipHeight;
		short rlh = this.clipWidth;
		while (this.nextRegion()) {
			// A region outside the clip leaves a non-positive extent and is not rendered.
			if ((this.clipHeight > 0) && (this.clipWidth > 0)) {
				GameApp.getInstance().render(this);
			}
			this.setBoundsRaw(rlx, rly, rlw, rlh);
		}
		this.finishCursor();
	}

	/**
	 * Ignores empty rectangles. It first folds the new rectangle into the first region whose union
	 * with it wastes at most tolerance area; otherwise it appends while a slot is free. When all
	 * three slots are used, it merges the cheaper option.
	 */
	public final void addRegion(short nx, short ny, short nw, short nh) {
		if ((nw <= 0) || (nh <= 0)) {
			return;
		}
		boolean wantsMerge = false;
		short rx = 0;
		short ry = 0;
		short rw = 0;
		short rh = 0;
		// The first union smaller than 2000000 becomes the candidate; bestIdx1 and rx..rh track
		// the existing region whose union with the new one is smallest.
		int smallestIncrease = 2000000;
		int bestIdx1 = 0;
		int bestIdx2 = 1;
		int newArea = nw * nh;
		int[] areas = this.edgeCache;
		int curCount = this.count;
		for (int i = 0; i < curCount; ++i) {
			short ax = this.offsetX[i];
			short ay = this.offsetY[i];
			short aw = this.widthTable[i];
			short ah = this.heightTable[i];
			short mx1 = MathUtil.minShort(ax, nx);
			short my1 = MathUtil.minShort(ay, ny);
			short ncw = (short) (MathUtil.maxShort((short) (ax + aw), (short) (nx + nw)) - mx1);
			short nch = (short) (MathUtil.maxShort((short) (ay + ah), (short) (ny + nh)) - my1);
			int combinedArea = ncw * nch;
			if (combinedArea - (this.edgeCache[i] + newArea) <= this.tolerance) {
				this.offsetX[i] = mx1;
				this.offsetY[i] = my1;
				this.widthTable[i] = ncw;
				this.heightTable[i] = nch;
				areas[i] = combinedArea;
				return;
			}
			if (combinedArea >= smallestIncrease) continue;
			smallestIncrease = combinedArea;
			rx = mx1;
			ry = my1;
			rw = ncw;
			rh = nch;
			bestIdx1 = i;
		}
		if (curCount < 3) {
			this.offsetX[curCount] = nx;
			this.offsetY[curCount] = ny;
			this.widthTable[curCount] = nw;
			this.heightTable[curCount] = nh;
			areas[curCount] = nw * nh;
			++this.count;
			return;
		}
		// All slots are used: merge the pair of existing regions that gives the smallest union.
		for (int i = 0; i < 2; ++i) {
			for (int j = i + 1; j < 3; ++j) {
				short ax = this.offsetX[i];
				short ay = this.offsetY[i];
				short aw = this.widthTable[i];
				short ah = this.heightTable[i];
				short bx = this.offsetX[j];
				short by = this.offsetY[j];
				short bw = this.widthTable[j];
				short bh = this.heightTable[j];
				short mx1 = MathUtil.minShort(ax, bx);
				short my1 = MathUtil.minShort(ay, by);
				short ncw = (short) (MathUtil.maxShort((short) (ax + aw), (short) (bx + bw)) - mx1);
				short nch = (short) (MathUtil.maxShort((short) (ay + ah), (short) (by + bh)) - my1);
				int ncArea = ncw * nch;
				if (ncArea >= smallestIncrease) continue;
				wantsMerge = true;
				smallestIncrease = ncArea;
				rx = mx1;
				ry = my1;
				rw = ncw;
				rh = nch;
				bestIdx1 = i;
				bestIdx2 = j;
			}
		}
		// Either bestIdx1 takes the merged pair and bestIdx2 receives the new rectangle unchanged,
		// or, when no pair was smaller, bestIdx1 grows to cover the new rectangle.
		this.offsetX[bestIdx1] = rx;
		this.offsetY[bestIdx1] = ry;
		this.widthTable[bestIdx1] = rw;
		this.heightTable[bestIdx1] = rh;
		areas[bestIdx1] = smallestIncrease;
		if (wantsMerge) {
			this.offsetX[bestIdx2] = nx;
			this.offsetY[bestIdx2] = ny;
			this.widthTable[bestIdx2] = nw;
			this.heightTable[bestIdx2] = nh;
			areas[bestIdx2] = nw * nh;
		}
	}

	public final void clearRegions() {
		this.count = 0;
	}

	/**
	 * Adds the component's rectangle in absolute coordinates, cropped to its direct owner's box.
	 * Nothing is added if any ancestor is invisible or the top of the chain is not the GameApp
	 * instance.
	 */
	public final void clipToParent(Component component) {
		short rx = component.x;
		short ry = component.y;
		short rw = component.width;
		short rh = component.height;
		Container node = component.owner;
		if (node != null) {
			Component root = component;
			short ox = 0;
			short oy = 0;
			for (; node != null; node = node.owner) {
				if (!node.visible) {
					return;
				}
				// Each ancestor contributes its position minus its offset, mapping component
				// coordinates to absolute ones.
				ox = (short) (ox + node.x - node.offsetX);
				oy = (short) (oy + node.y - node.offsetY);
				root = node;
			}
			if (GameApp.getInstance() != root) {
				return;
			}
			short sx = (short) (rx + ox);
			short sy = (short) (ry + oy);
			// Adding back the owner's offset gives the owner's own corner in absolute coordinates.
			short vx = (short) (ox + component.owner.offsetX);
			short vy = (short) (oy + component.owner.offsetY);
			int viewRight = vx + component.owner.width;
			int right = sx + rw;
			int viewBottom = vy + component.owner.height;
			int bottom = sy + rh;
			if (vx > sx) {
				sx = vx;
			}
			if (vy > sy) {
				sy = vy;
			}
			if (viewRight < right) {
				right = viewRight;
			}
			if (viewBottom < bottom) {
				bottom = viewBottom;
			}
			this.addRegion(sx, sy, (short) (right - sx), (short) (bottom - sy));
			return;
		}
		if (component != GameApp.getInstance()) return;
		this.addRegion(rx, ry, rw, rh);
	}

	public final boolean hasRegions() {
		if (this.count <= 0) return false;
		return true;
	}

	/**
	 * Requires resetCursor first. Each call narrows the current clip to the region at cursor and
	 * advances, returning false after the last region.
	 */
	public final boolean nextRegion() {
		if (this.cursor >= this.count) {
			return false;
		}
		int x1 = this.offsetX[this.cursor];
		int y1 = this.offsetY[this.cursor];
		int x2 = x1 + this.widthTable[this.cursor];
		int y2 = y1 + this.heightTable[this.cursor];
		int nx2 = this.clipLeft + this.clipHeight;
		int ny2 = this.clipTop + this.clipWidth;
		if (x1 > this.clipLeft) {
			this.clipLeft = (short) x1;
		}
		if (y1 > this.clipTop) {
			this.clipTop = (short) y1;
		}
		if (x2 < nx2) {
			nx2 = x2;
		}
		if (y2 < ny2) {
			ny2 = y2;
		}
		this.clipHeight = (short) (nx2 - this.clipLeft);
		this.clipWidth = (short) (ny2 - this.clipTop);
		++this.cursor;
		return true;
	}
}
