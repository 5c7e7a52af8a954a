/**
 * Abstract clipping region that accumulates up to 3 axis-aligned rectangles (dirty
 * regions) and merges them when all slots are in use. Also carries the current
 * clip bounds and (x,y) offset for sub-region rendering.
 *
 * Sub-classes implement the actual drawing (drawRects, drawTile, drawSegment);
 * create() returns a ClipGraphics.
 */
public abstract class ClipRegion {

    /**
     * Phase 3 of addRect tries every pair among these slots.
     */
    private static final int MAX_RECTS = 3;

    // --- Clip state ----------------------------------------------------

    public short clipLeft;    // current clip rectangle (absolute screen coords)
    public short clipTop;
    public short clipWidth;
    public short clipHeight;
    public short offsetX;     // translation applied to draw calls
    public short offsetY;

    // --- Accumulated rectangles (struct-of-arrays) --------------------

    public short[] spanX = new short[MAX_RECTS];
    public short[] ys    = new short[MAX_RECTS];
    public short[] widths = new short[MAX_RECTS];
    /**
     * heights and areas are allocated in the constructor, the other slot arrays inline.
     */
    public short[] heights;
    /**
     * Invariant: areas[i] equals widths[i] * heights[i] for every used slot, including after
     * merges, since a merged slot stores its union area.
     */
    public int[]  areas;
    /**
     * Used slots, 0..MAX_RECTS. Entries at or above count are stale.
     */
    public int count;
    public int cursor;             // iteration cursor for nextRect()
    public boolean initialized;    // when false, mergeRects() starts from the whole surface

    // --- Backing storage ------------------------------------------------

    public int[] sizes;            // copy of the surface size descriptor
    public short[] bounds;         // bounds rectangle of the surface
    public int mergeThreshold;     // merge threshold (the surface width)
    public boolean inside;         // true when the current draw lies fully inside the clip

    // ==============================================================
    // Drawing
    // ==============================================================

    /**
     * Draw a single sprite at the current offset. Skips if the sprite is entirely
     * outside the clip region.
     */
    public final void drawSprite(ByteString data, short x, short y,
                                  short w, short h, CodecReader path,
                                  byte delta, int index, int total, short extra) {
        // Nothing to draw when the data at index is zero
        if (data.byteAt(index) == 0) {
            return;
        }

        // Absolute coordinates serve only the clip test; path.draw still receives local x and y.
        short absX = (short) (x + offsetX);
        short absY = (short) (y + offsetY);

        // If the sprite is entirely inside current clip, use the fast `inside` path
        if (Rect.contains(clipLeft, clipTop, clipWidth, clipHeight, absX, absY, w, h)) {
            // Lets fillClipped skip clamping for this sprite only. The flag is cleared after the
            // draw.
            inside = true;
        } else {
            // Otherwise check intersection
            if (!Rect.intersects(clipLeft, clipTop, clipWidth, clipHeight, absX, absY, w, h)) {
                return;
            }
            // inside stays false
        }

        // Delegate the drawing to the codec
        path.draw(this, data, (short) (x + DeltaUtil.computeDelta(delta, w, extra)), y, index, total);
        inside = false;
    }

    /**
     * Draw a group of rows using the provided row offset table, skipping rows
     * above the clip and stopping below it.
     */
    public final void drawRows(ByteString data, short[] rowOffsets, int rowIndex,
                                short x, short y, short w, short h,
                                int startRow, CodecReader path, byte delta, short[] subRow) {
        if (path == null) return;

        // Rows are total = stride + flags apart. The first row drawn is tested with height stride,
        // later rows with total.
        int stride = path.available();
        int total = stride + path.flags;
        short absX = (short) (x + offsetX);
        short absY = (short) (y + offsetY);

        // Determine if the entire x-range is inside the clip
        boolean insideX = absX >= clipLeft
                && (short) (absX + w - 1) <= (short) (clipLeft + clipWidth - 1);

        // Y-range of the clip and of the drawing region
        short startY = clipTop;
        short endY = (short) (clipTop + clipHeight - 1);
        short drawY = absY;
        short drawEndY = (short) (absY + h - 1);

        int row = startRow;
        int rowHeight = stride;

        // Clamp start row to clip region
        int topOverflow = startY - absY;
        if (topOverflow > 0) {
            drawY = (short) (absY + topOverflow);
            // Skips whole rows above the clip. With stride 8 and flags 2 (total 10), topOverflow
            // 25 skips 1 + 17 / 10 = 2 rows.
            if (topOverflow > stride) {
                row = row + 1 + (topOverflow - stride) / total;
                rowHeight = total;
            }
        }

        // rowIndex is the exclusive row limit. When every row lies above the clip, nothing is
        // drawn.
        if (row > rowIndex - 1) return;

        // Clamp end row
        if (drawEndY > endY) {
            drawEndY = endY;
        }

        int rowsDrawn = row - startRow;
        short stepY = (short) (absY - offsetY + rowsDrawn * total);

        // Clip rows converted to local coordinates, so they compare with the y-based row positions
        // below.
        int clipRowStart = drawY - offsetY;
        int clipRowEnd = drawEndY - offsetY;
        int absRowStart = y + rowsDrawn * total;
        int absRowEnd = absRowStart + rowHeight; // exclusive

        // Reads rowOffsets[row + 1] for each row, so rowOffsets needs at least rowIndex + 1
        // entries and subRow needs rowIndex.
        do {
            // A row may skip clamping only when the x range and this row's whole y span lie in the
            // clip.
            inside = insideX && (absRowStart >= clipRowStart) && (absRowEnd - 1 <= clipRowEnd);
            int byteLen = rowOffsets[row + 1] - rowOffsets[row];
            short dx = (short) (x + DeltaUtil.computeDelta(delta, w, subRow[row]));
            path.draw(this, data, dx, stepY, rowOffsets[row], byteLen);
            stepY += total;
            row++;
            absRowStart = absRowEnd;
            absRowEnd += total;
        } while (row < rowIndex && absRowStart <= clipRowEnd);

        // Cleared so later draws clamp again.
        inside = false;
    }

    /**
     * Clip a rectangle to the clip region (unless it is known to lie inside) and
     * hand it to drawTile. vmirror sets flag 2 and mirrors the x source offset,
     * hmirror sets flag 1 and mirrors the y source offset.
     */
    public final void fillClipped(Sprite canvas, short x, short y,
                                   short cx, short cy, short w, short h,
                                   boolean vmirror, boolean hmirror) {
        short absX = (short) (x + offsetX);
        short absY = (short) (y + offsetY);
        short clipX = absX;
        short clipY = absY;
        short clipW = w;
        short clipH = h;

        // A caller that has set inside vouches that the rect lies in the clip, and the rect is
        // then used as given.
        if (!inside) {
            // Clamp to clip region
            int rightEdge = clipLeft + clipWidth;
            int clipRightEdge = absX + w;
            int bottomEdge = clipTop + clipHeight;
            int clipBottomEdge = absY + h;

            short newLeft = clipLeft > clipX ? clipLeft : clipX;
            short newTop = clipTop > clipY ? clipTop : clipY;
            int newRight = rightEdge < clipRightEdge ? rightEdge : clipRightEdge;
            int newBottom = bottomEdge < clipBottomEdge ? bottomEdge : clipBottomEdge;

            clipX = newLeft;
            clipY = newTop;
            clipW = (short) (newRight - newLeft);
            clipH = (short) (newBottom - newTop);
        }

        // Nothing left after clamping, or an empty rect was passed in.
        if (clipW <= 0 || clipH <= 0) return;

        byte flags = 0;
        int destX;
        int destY;
        // Mirroring measures the source offset from the far edge. With absX 10, w 20 and clip
        // 12..20, clipW is 8. The offset is cx + 2 unmirrored and cx + (30 - 20) = cx + 10
        // mirrored.
        if (vmirror) {
            flags = 2;
            destX = cx + (absX + w - (clipX + clipW));
        } else {
            destX = cx + (clipX - absX);
        }
        if (hmirror) {
            flags |= 1;
            destY = cy + (absY + h - (clipY + clipH));
        } else {
            destY = cy + (clipY - absY);
        }

        drawTile(canvas, clipX, clipY, destX, destY, clipW, clipH, flags);
    }

    /**
     * Tile a part of a tile over the given area, respecting the clip region
     * borders.
     */
    public final void tileClipped(Sprite canvas, short tileW, short tileH,
                                   short partX, short partY, short srcX, short srcY,
                                   short partW, short partH,
                                   short x, short y, short width, short height) {
        short ax = (short) (x + offsetX);
        short ay = (short) (y + offsetY);
        int clipRight = clipLeft + clipWidth;
        int drawRight = ax + width;
        int clipBottom = clipTop + clipHeight;
        int drawBottom = ay + height;

        short left = clipLeft > ax ? clipLeft : ax;
        short top = clipTop > ay ? clipTop : ay;
        int right = clipRight < drawRight ? clipRight : drawRight;
        int bottom = clipBottom < drawBottom ? clipBottom : drawBottom;

        short actualW = (short) (right - left);
        short actualH = (short) (bottom - top);
        if (actualW <= 0 || actualH <= 0) return;

        // Back to local coordinates. Since left >= ax and top >= ay, startX >= x and startY >= y,
        // so the modulo offsets below are never negative.
        int startX = left - offsetX;
        int endX = startX + actualW;
        int startY = top - offsetY;
        int endY = startY + actualH;

        int iy = startY;
        while (iy < endY) {
            // tileH must be nonzero. With tileH 16, y 0, startY 10 and endY 40: yOffset 10, segH
            // 16, nextY 6, so iy moves on to the tile boundary at 16.
            int yOffset = (iy - y) % tileH;
            int segH = MathUtil.minInt(tileH, endY - iy + yOffset);
            int nextY = segH - yOffset;

            // The part sits at partX, partY within each tile. These split the visible piece into a
            // destination shift and a source shift.
            int destOffY = MathUtil.maxInt(0, partY - yOffset);      // offset into destination
            int srcOffY = MathUtil.maxInt(0, yOffset - partY);       // offset into source
            int sliceHeight = MathUtil.maxInt(0, MathUtil.minInt(partH, segH - partY) - srcOffY);

            int ix = startX;
            while (ix < endX) {
                int xOffset = (ix - x) % tileW;
                int segW = MathUtil.minInt(tileW, endX - ix + xOffset);
                int nextX = segW - xOffset;

                int destOffX = MathUtil.maxInt(0, partX - xOffset);
                int srcOffX = MathUtil.maxInt(0, xOffset - partX);
                int sliceWidth = MathUtil.maxInt(0, MathUtil.minInt(partW, segW - partX) - srcOffX);

                // Each slice already lies inside the clipped area, so clamping is skipped. A slice
                // of width or height 0 still returns early in fillClipped.
                inside = true;
                fillClipped(canvas, (short) (ix + destOffX),
                                     (short) (iy + destOffY),
                                     (short) (srcX + srcOffX),
                                     (short) (srcY + srcOffY),
                                     (short) sliceWidth,
                                     (short) sliceHeight,
                                     false, false);

                ix += nextX;
            }
            iy += nextY;
        }

        // Cleared so later fillClipped calls clamp again.
        inside = false;
    }

    // ==============================================================
    // Drawing state queries & operations
    // ==============================================================

    /**
     * Hook for subclasses. Does nothing by default.
     */
    public void flush() {
        // no-op by default
    }

    /**
     * Translate the drawing origin by (dx, dy).
     */
    public final void translate(short dx, short dy) {
        Watchdog.tick();
        // Offsets accumulate and wrap at the short range.
        this.offsetX = (short) (this.offsetX + dx);
        this.offsetY = (short) (this.offsetY + dy);
    }

    /** X coordinate of the clip region's left edge converted to local coords. */
    public final short getLeft() {
        return (short) (clipLeft - offsetX);
    }

    /** Y coordinate of the clip region's top edge converted to local coords. */
    public final short getTop() {
        return (short) (clipTop - offsetY);
    }

    /** Set the clip region using local coordinates. */
    public final void setClip(short x, short y, short w, short h) {
        storeClip((short) (x + offsetX), (short) (y + offsetY), w, h);
    }

    /** Store raw clip values without applying the offset. */
    public final void storeClip(short x, short y, short w, short h) {
        clipLeft = x;
        clipTop = y;
        clipWidth = w;
        clipHeight = h;
    }

    // ==============================================================
    // Rectangle accumulation & merge
    // ==============================================================

    /** Reset the iteration cursor before iterating rects. */
    public final void rewind() {
        cursor = 0;
    }

    /** Finish iteration and clear all accumulated rects. */
    public final void finish() {
        cursor = -1;
        clearRects();
    }

    /**
     * Merge accumulated rectangles whose union adds at most mergeThreshold area,
     * then hand each non-empty rectangle, clipped, to the engine.
     */
    public final void mergeRects() {
        // Without initialized, the whole surface replaces any accumulated rects.
        if (!initialized) {
            clearRects();
            addRect((short) 0, (short) 0, (short) IntVec3.getX(sizes), (short) IntVec3.getY(sizes));
        }

        // Snapshot current extent
        short clipX = clipLeft;
        short clipY = clipTop;
        short clipW = clipWidth;
        short clipH = clipHeight;
        int[] fullBounds = this.areas;

        // Merge pairs whose union wastes little area
        for (int i = 0; i < count - 1; i++) {
            short ax = spanX[i];
            short ay = ys[i];
            short aw = widths[i];
            short ah = heights[i];

            for (int j = i + 1; j < count; j++) {
                short bx = spanX[j];
                short by = ys[j];
                short bw = widths[j];
                short bh = heights[j];

                // Union
                short minX = MathUtil.minShort(ax, bx);
                short minY = MathUtil.minShort(ay, by);
                short unionW = (short) (MathUtil.maxShort((short) (ax + aw), (short) (bx + bw)) - minX);
                short unionH = (short) (MathUtil.maxShort((short) (ay + ah), (short) (by + bh)) - minY);
                int unionArea = unionW * unionH;

                // Merge if the union is within tolerance
                int diff = unionArea - (fullBounds[i] + fullBounds[j]);
                // Merges when the union adds at most mergeThreshold area. Rects 10x10 at (0,0) and
                // (10,0) give 200 - 200 = 0 and merge. Overlapping rects can give a negative
                // difference.
                if (diff <= mergeThreshold) {
                    // Replace element i with the union
                    spanX[i] = minX;
                    ys[i] = minY;
                    widths[i] = unionW;
                    heights[i] = unionH;
                    fullBounds[i] = unionArea;

                    // Compact the array by shifting elements left
                    for (int k = j + 1; k < count; k++) {
                        spanX[k - 1] = spanX[k];
                        ys[k - 1] = ys[k];
                        widths[k - 1] = widths[k];
                        heights[k - 1] = heights[k];
                        fullBounds[k - 1] = fullBounds[k];
                    }

                    // Reload element i for the next iteration
                    ax = spanX[i];
                    ay = ys[i];
                    aw = widths[i];
                    ah = heights[i];
                    count--;
                    // j steps back so that the element shifted into slot j is tested as well, now
                    // against the enlarged union in slot i.
                    j--;
                }
            }
        }

        // Hand each merged rectangle to the engine
        rewind();
        while (nextRect()) {
            if (clipWidth > 0 && clipHeight > 0) {
                GameEngine.getInstance().draw(this);
            }

            storeClip(clipX, clipY, clipW, clipH);
        }
        finish();
    }

    public abstract void drawRects(short x, short y, short w, short h,
                                   short[] dest);

    /**
     * Add a rectangle, merging it into a slot when the union adds at most
     * mergeThreshold area. When all slots are full, the cheapest union (of the
     * new rect with a slot, or of two slots) is taken.
     */
    public final void addRect(short x, short y, short w, short h) {
        // Empty rects are dropped. This includes a node rect clipped away entirely by
        // intersectWith.
        if (w <= 0 || h <= 0) return;

        boolean canExtend = false;
        short bestX = 0, bestY = 0, bestW = 0, bestH = 0;
        // Starting value for the smallest union seen; only unions below it are recorded.
        int mergeArea = 2000000; // sentinel: large area
        int mergeIdx = 0;
        int bestPair = 1;
        int newArea = w * h;
        short[] xs = spanX;
        int[] fullBounds = this.areas;

        // Phase 1: try to merge within existing slot(s)
        for (int i = 0; i < count; i++) {
            short ax = xs[i];
            short ay = ys[i];
            short aw = widths[i];
            short ah = heights[i];

            // Union the test rect with slot i
            short minX = MathUtil.minShort(ax, x);
            short minY = MathUtil.minShort(ay, y);
            short unionW = (short) (MathUtil.maxShort((short) (ax + aw), (short) (x + w)) - minX);
            short unionH = (short) (MathUtil.maxShort((short) (ay + ah), (short) (y + h)) - minY);
            int unionArea = unionW * unionH;

            int excess = unionArea - (fullBounds[i] + newArea);
            if (excess <= mergeThreshold) {
                // Merge succeeded — update slot i
                xs[i] = minX;
                ys[i] = minY;
                widths[i] = unionW;
                heights[i] = unionH;
                fullBounds[i] = unionArea;
                return;
            }

            // Track the best candidate merge
            if (unionArea < mergeArea) {
                mergeArea = unionArea;
                bestX = minX;
                bestY = minY;
                bestW = unionW;
                bestH = unionH;
                mergeIdx = i;
            }
        }

        // Phase 2: add as new slot if space available
        if (count < MAX_RECTS) {
            xs[count] = x;
            ys[count] = y;
            widths[count] = w;
            heights[count] = h;
            fullBounds[count] = w * h;
            count++;
            return;
        }

        // Phase 3: try pair merges (0-1, 0-2, 1-2) and pick the best
        for (int i = 0; i < MAX_RECTS - 1; i++) {
            for (int j = i + 1; j < MAX_RECTS; j++) {
                short ax = xs[i];
                short ay = ys[i];
                short aw = widths[i];
                short ah = heights[i];
                short bx = xs[j];
                short by = ys[j];
                short bw = widths[j];
                short bh = heights[j];

                short minX = MathUtil.minShort(ax, bx);
                short minY = MathUtil.minShort(ay, by);
                short unionW = (short) (MathUtil.maxShort((short) (ax + aw), (short) (bx + bw)) - minX);
                short unionH = (short) (MathUtil.maxShort((short) (ay + ah), (short) (by + bh)) - minY);
                int pairArea = unionW * unionH;

                // Strictly smaller, so on a tie the new rect's own merge from phase 1 wins.
                if (pairArea < mergeArea) {
                    canExtend = true;
                    mergeArea = pairArea;
                    bestX = minX;
                    bestY = minY;
                    bestW = unionW;
                    bestH = unionH;
                    mergeIdx = i;
                    bestPair = j;
                }
            }
        }

        // Apply the best merge found
        xs[mergeIdx] = bestX;
        ys[mergeIdx] = bestY;
        widths[mergeIdx] = bestW;
        heights[mergeIdx] = bestH;
        fullBounds[mergeIdx] = mergeArea;

        // A pair of slots was merged: the freed slot takes the new rect
        if (canExtend) {
            xs[bestPair] = x;
            ys[bestPair] = y;
            widths[bestPair] = w;
            heights[bestPair] = h;
            fullBounds[bestPair] = w * h;
        }
    }

    /** Check if any rectangles have been accumulated. */
    public final boolean hasRects() {
        return count > 0;
    }

    /** Clear all accumulated rectangles. */
    public final void clearRects() {
        count = 0;
    }

    /**
     * Iterate over accumulated rectangles. Returns true if a rect was advanced,
     * false when exhausted. Side-effect: the clip rect is updated to that rect
     * (intersected with the current clip).
     */
    public final boolean nextRect() {
        // cursor must be reset with rewind() first. After finish() it is -1, and with count > 0
        // the index would be negative.
        if (cursor >= count) return false;

        int idx = cursor;
        short rx = spanX[idx];
        short ry = ys[idx];
        int rr = rx + widths[idx];
        int rb = ry + heights[idx];

        // Clamp to the intersection of this rect and the current clip
        short cl = clipLeft;
        short ct = clipTop;
        int cr = clipLeft + clipWidth;
        int cb = clipTop + clipHeight;

        if (rx > cl) cl = rx;
        if (ry > ct) ct = ry;
        if (rr < cr) cr = rr;
        if (rb < cb) cb = rb;

        clipLeft = cl;
        clipTop = ct;
        // Can come out zero or negative when the rect misses the clip; mergeRects skips such
        // rects.
        clipWidth = (short) (cr - cl);
        clipHeight = (short) (cb - ct);

        cursor++;
        return true;
    }

    // ==============================================================
    // Region constraint
    // ==============================================================

    /**
     * Add the node's rectangle, in screen coordinates and clipped to its parent,
     * when all its ancestors are visible and its root is the engine.
     */
    public final void intersectWith(Widget node) {
        short x = node.left;
        short y = node.top;
        short w = node.width;
        short h = node.height;
        SceneNode2 parentNode = node.container;
        // A node without a container counts only if it is the engine itself.
        if (parentNode == null) {
            if (node != GameEngine.getInstance()) return;
            addRect(x, y, w, h);
            return;
        }

        Widget target = node;

        // Walk up the scene graph to compute base coordinates
        short deltaX = 0;
        short deltaY = 0;
        while (parentNode != null) {
            // Any hidden ancestor drops the node entirely.
            if (!parentNode.visible) return;
            // Each ancestor adds its position and undoes its own offset.
            deltaX = (short) (deltaX + parentNode.left - parentNode.offsetX);
            deltaY = (short) (deltaY + parentNode.top - parentNode.offsetY);
            target = parentNode;
            parentNode = parentNode.container;
        }
        // Nodes whose root is not the engine add nothing.
        if (GameEngine.getInstance() != target) return;

        short absXx = (short) (x + deltaX);
        short absYy = (short) (y + deltaY);
        // The container's visible area starts at its own position. With the engine at 0 and a
        // container at left 50 with offsetX 10, deltaX is 40; a node at x 5 lands at 45 and is
        // clipped to start at 50.
        short useBaseX = (short) (deltaX + node.container.offsetX);
        short useBaseY = (short) (deltaY + node.container.offsetY);
        int useRight = useBaseX + node.container.width;
        int useBottom = useBaseY + node.container.height;
        int right = absXx + w;
        int bottom = absYy + h;

        short left = absXx > useBaseX ? absXx : useBaseX;
        short top = absYy > useBaseY ? absYy : useBaseY;
        int right2 = useRight > right ? right : useRight;
        int bottom2 = useBottom > bottom ? bottom : useBottom;

        // A node outside its container yields a non-positive size, which addRect drops.
        addRect(left, top, (short) (right2 - left), (short) (bottom2 - top));
    }

    // ==============================================================
    // Construction helpers
    // ==============================================================

    /**
     * Create a clip region for the given surface size.
     * Returns a ClipGraphics instance.
     */
    public static ClipRegion create(int[] sizes) {
        return new ClipGraphics(sizes);
    }

    public abstract void drawTile(Sprite canvas, int x, int y, int srcX,
                                  int srcY, int w, int h, byte flags);

    public abstract void drawSegment(short x, short y, short w, short h,
                                     int color, int flags, int count);

    public void drawSegmentOffset(short x, short y, short w, short h,
                                  int color, int flags, int count) {
        drawSegment((short) (x - offsetX), (short) (y - offsetY), w, h, color, flags, count);
    }

    public void drawAt(Sprite canvas, int x, int y) {
        // fillClipped adds the offset back, so the canvas lands at x, y unshifted, with the whole
        // canvas as the source.
        fillClipped(canvas, (short) (x - offsetX), (short) (y - offsetY), (short) 0, (short) 0, canvas.width, canvas.height, false, false);
    }

    public ClipRegion(int[] sizes) {
        this.heights = new short[MAX_RECTS];
        this.areas = new int[MAX_RECTS];
        // Starts outside an iteration; rewind() sets it to 0.
        this.cursor = -1;
        this.initialized = true;
        this.sizes = IntVec3.copyOf(sizes);
        this.bounds = Rect.makeRect((short) 0, (short) 0, (short) IntVec3.getX(sizes), (short) IntVec3.getY(sizes));
        // A merge may add at most about one surface row of area, e.g. 240 pixels on a 240-wide
        // surface.
        this.mergeThreshold = IntVec3.getX(sizes);
    }
}
