/**
 * Draws and scrolls a board screen 176 pixels wide whose contents are clipped to a 180-pixel band
 * and shifted up by scrollOffset, which is kept within 0..132. loadState fills sprites, tile
 * coordinates and row colours from a shared pack slot and the given table. clearState projects the
 * 58 coordinate rows into screen rectangles, and selectSlot places each tile slot from scheduler
 * flags and points. draw then paints fixed layers in order, followed by the base screen and a
 * footer band. scrollByAmount either scrolls directly in a direction or falls back to dragScroll,
 * which nudges the view to keep the active slot inside a 52-pixel margin.
 */
public final class ShopPanel extends BoardScreen
{
    /**
     * 58 rows of four coordinates; loadState overwrites every entry with table values shifted left
     * by 16.
     */
    public int[][] pointBuffer = FixedMath.randomMatrix(58, 4);
    public static int entryCount = 58;
    /**
     * Screen-space start and end points per row, filled by clearState and drawn by drawRows.
     */
    public short[][] tileRects = new short[58][4];
    /**
     * One colour array per row, filled with three components each in loadState.
     */
    public short[][] paletteTable = ColorUtil.newArrays(entryCount);
    public SpriteFrame gridSprite;
    public Sprite bannerImage;
    public SpriteFrame flagSprite;
    public SpriteFrame iconSprite;
    public Sprite leftPanel;
    public SpriteFrame sellIconSprite;
    public SpriteFrame cornerSprite;
    public Sprite defaultCursor;
    public Sprite cursorImage;
    public SceneNode2 headerView;
    public Sprite topBorder;
    public Sprite sideBorder;
    public Sprite sideTab;
    public ByteString[] slotIcons;
    public Sprite[] tabImages;
    public short[] highlightPixels;
    public short[] plainPixels;
    public ToggleItem firstButton;
    public ToggleItem thirdButton;
    public ToggleItem leftToggle;
    public ToggleItem centerToggle;
    public SceneNode2 scrollBar;
    public CodecReader labelFont;
    public Sprite errorCursor;
    public Sprite highlightImage;
    public Sprite markerImage;
    public PixelSource hoverEffect;
    public SpriteFrame buyIconSprite;
    /**
     * Scale factor that toPixelX/toPixelY multiply by and mapColumn/mapRow divide by.
     */
    public int fixedScale;
    /**
     * Vertical scroll in pixels; setScrollOffset clamps it to 0..132, and every board-space y is
     * drawn minus this value.
     */
    public short scrollOffset;
    public Transform2D rasterizer;
    public Vec3 slotPoint;
    public Vec3 tempPoint;
    public Vec3 startPoint;
    public Vec3 endPoint;

    public ShopPanel(GameState game)
    {
        super(game);
        tabImages = new Sprite[9];
        slotIcons = new ByteString[16];
        fixedScale = FixedMath.toRaw(8912896);
        startPoint = new Vec3();
        endPoint = new Vec3();
        tempPoint = new Vec3();
        // The index mapping of the 16 slots depends on whether isConnectionReady holds at
        // construction.
        boolean reversed = !isConnectionReady();
        for (int i = 0; i < 16; i++)
        {
            tileSlots[i] = new Viewport(i, BoardScreen.mapSlotIndex(i, reversed));
            slotIcons[i] = new ByteString(i);
        }

        for (int j = 0; j < 6; j++)
        {
            // With every flag false, drawFlags paints each flag cell in its back pass (front ==
            // false).
            dirtyFlags[j] = false;
        }

        // Marker slot positioned by onExit and drawn by drawIcons.
        overlaySlot = new Viewport(17, 10);
        slotPoint = new Vec3();
        rasterizer = new Transform2D();
    }

    public final boolean checkEndCondition()
    {
        // Returns false only when the active slot's top sits within 52 pixels of an edge of the
        // 180-pixel view and the view can still scroll that way. For example, with scrollOffset 40
        // and top 70, 70 < 92 and 40 > 0, so the result is false.
        boolean result = true;
        if (activeSlot != null)
        {
            short top = getTopOffset();
            boolean aboveView;
            if (top < scrollOffset + 52)
            {
                aboveView = true;
            }
            else
            {
                aboveView = false;
            }
            boolean canScrollUp;
            if (scrollOffset > 0)
            {
                canScrollUp = true;
            }
            else
            {
                canScrollUp = false;
            }
            boolean belowView;
            if (top > scrollOffset + 180 - 52)
            {
                belowView = true;
            }
            else
            {
                belowView = false;
            }
            boolean canScrollDown;
            if (scrollOffset < 132)
            {
                canScrollDown = true;
            }
            else
            {
                canScrollDown = false;
            }
            if (aboveView && canScrollUp || belowView && canScrollDown)
            {
                result = false;
            }
            else
            {
                result = true;
            }
        }
        return result;
    }

    public final void dragScroll(int amount)
    {
        if (!checkEndCondition())
        {
            // Speed rises with amount (capped at 200 before scaling) and is at least 1.
            int speed = MathUtil.maxInt(FixedMath.shiftRightArith(16, FixedMath.toRaw(13107 * MathUtil.minInt(amount, 200))), 1);
            short top = getTopOffset();
            short offset;
            if (top < scrollOffset + 52)
            {
                // The step is limited to the distance back to the margin, so the view does not
                // overshoot. For example, with scrollOffset 40, top 70 and speed 5: min(5, 22) =
                // 5, giving offset 35.
                int delta = MathUtil.minInt(speed, scrollOffset + 52 - top);
                offset = (short)(scrollOffset - delta);
            }
            else
            {
                // The mirror case scrolls down by at most top - (scrollOffset + 128).
                offset = (short)(MathUtil.minInt(speed, top - (scrollOffset + 180 - 52)) + scrollOffset);
            }
            setScrollOffset(offset);
        }
    }

    public final void draw(ClipRegion rast)
    {
        ScoreTracker player = context.currentPlayer;
        short clipX = rast.clipLeft;
        short clipY = rast.clipTop;
        short clipWidth = rast.clipWidth;
        short clipHeight = rast.clipHeight;
        // The caller's clip is saved first and restored at the end. Board layers are clipped to
        // the top 176×180 area and drawn in a fixed order, so later layers cover earlier ones.
        rast.setClip((short)0, (short)0, (short)176, (short)180);
        rast.flush();
        drawHeaderBorders(rast);
        drawFlags(rast, true);
        drawSlots(rast, 0);
        drawPanels(rast);
        drawFlags(rast, false);
        drawHoverEffects(rast);
        drawSlots(rast, 2);
        drawOverlays(rast);
        // Route rows and solver icons are drawn only when the player's stream is reversed.
        if (player.stream.reversed)
        {
            drawRows(rast);
            drawIcons(rast);
        }
        drawSlotLabels(rast);
        // The clip is widened to 206 rows so that the base screen can draw below the board.
        rast.setClip((short)0, (short)0, (short)176, (short)206);
        rast.flush();
        super.draw(rast);
        short footerTop = infoPanel.getTop();
        short footerHeight = 22;
        // The 22-pixel footer is cut at y 180. For example, with footerTop 170 the height is 10;
        // at 180 or beyond nothing is drawn.
        if (footerTop >= 180)
        {
            footerHeight = 0;
        }
        else if (footerTop + 22 >= 180)
        {
            footerHeight = (short)(180 - footerTop);
        }
        if (footerHeight > 0)
        {
            rast.setClip((short)0, footerTop, (short)176, footerHeight);
            rast.flush();
            drawSlots(rast, 1);
            drawFooter(rast);
        }
        rast.setClip(clipX, clipY, clipWidth, clipHeight);
        rast.flush();
    }

    public final void releaseResources()
    {
        // References are dropped before the base class releases its own.
        headerView = null;
        cornerSprite = null;
        gridSprite = null;
        sellIconSprite = null;
        errorCursor = null;
        bannerImage = null;
        leftPanel = null;
        topBorder = null;
        sideBorder = null;
        sideTab = null;
        flagSprite = null;
        highlightPixels = null;
        plainPixels = null;
        for (int i = 0; i < 9; i++)
        {
            tabImages[i] = null;
        }

        defaultCursor = null;
        cursorImage = null;
        highlightImage = null;
        buyIconSprite = null;
        iconSprite = null;
        hoverEffect = null;
        scrollBar = null;
        firstButton = null;
        thirdButton = null;
        leftToggle = null;
        centerToggle = null;
        markerImage = null;
        activeSlot = null;
        hintPanel = null;
        super.releaseResources();
    }

    private boolean canShowLabels()
    {
        return isSpecialMode() && isConnectionReady();
    }

    // Packs the x and z components into a 15-column cell index
    private int encodePoint(Vec3 point)
    {
        // x gives the column and z the row, combined as column + 15 × row; the result selects
        // sprite cells in drawSlots through slot.index or slot.height.
        return FixedMath.shiftRightArith(16, FixedMath.roundFixed(16, FixedMath.multiply(7, FixedMath.add(FixedMath.powerOfTwo(16), FixedMath.mulShifted(FixedMath.absolute(point.x), 16, point.x)))))
               + 15 * FixedMath.shiftRightArith(16, FixedMath.roundFixed(16, FixedMath.multiply(7, FixedMath.add(FixedMath.powerOfTwo(16), FixedMath.mulShifted(FixedMath.absolute(point.z), 16, point.z)))));
    }

    public final void onEnter()
    {
        int index = ScoreTracker.zero();
        Viewport slot = tileSlots[index];
        // The scroll bar is placed 10 pixels up and left of the chosen slot in view coordinates;
        // setScrollOffset calls this again while pendingEvent is 3 so the bar follows the scroll.
        short x = (short)(slot.offsetX - 10 - 0);
        short y = (short)(slot.offsetY - 10 - 0 - scrollOffset);
        scrollBar.setPosition(x, y);
        invalidate();
    }

    public final void onExit()
    {
        RouteSolver solver = context.group;
        // The marker is shown only when stats are enabled, the game is finished and the solver is
        // reversed; otherwise it keeps its old offset but is disabled.
        boolean visible = GameApp.current().getStats().enabled && context.isFinished() && solver.reversed;
        if (visible)
        {
            Vec3 target = solver.startEdge;
            short x = toScreenX(target.x);
            short y = toScreenY(target.z);
            overlaySlot.setOffset(x, y);
        }
        overlaySlot.enabled = visible;
    }

    public final void clearState()
    {
        // Each row becomes a start/end pair with y zeroed. The pair is transformed relative to the
        // board cell under slot 0's screen position, then stored as screen coordinates.
        for (int i = 0; i < 58; i++)
        {
            int[] coords = pointBuffer[i];
            short[] rect = tileRects[i];
            startPoint.x = coords[0];
            startPoint.y = FixedMath.zero();
            startPoint.z = coords[1];
            endPoint.x = coords[2];
            endPoint.y = FixedMath.zero();
            endPoint.z = coords[3];
            int column = FixedMath.toInt(mapColumn(tileSlots[0].offsetX));
            int row = FixedMath.toInt(mapRow(tileSlots[0].offsetY));
            context.currentPlayer.stream.transformPair(startPoint, endPoint, column, row);
            rect[0] = toScreenX(startPoint.x);
            rect[1] = toScreenY(startPoint.z);
            rect[2] = toScreenX(endPoint.x);
            rect[3] = toScreenY(endPoint.z);
        }

        invalidate();
    }

    private short toScreenX(int value)
    {
        // Adds the 20-pixel border; mapColumn and mapRow subtract it before dividing by the scale.
        return (short)(toPixelX(value) + 20);
    }

    private short toScreenY(int value)
    {
        return (short)(toPixelY(value) + 20);
    }

    private short toPixelX(int value)
    {
        return (short)FixedMath.shiftRightArith(16, FixedMath.mulShifted(fixedScale, 16, value));
    }

    private short toPixelY(int value)
    {
        return (short)FixedMath.shiftRightArith(16, FixedMath.mulShifted(fixedScale, 16, value));
    }

    private int mapColumn(short pixel)
    {
        int scaled = FixedMath.shiftLeftFixed(pixel - 20, 16);
        int divided = FixedMath.divideShifted(fixedScale, 16, scaled);
        return FixedMath.add(Actor.getFlagMask(), divided);
    }

    private int mapRow(short pixel)
    {
        int scaled = FixedMath.shiftLeftFixed(pixel - 20, 16);
        int divided = FixedMath.divideShifted(fixedScale, 16, scaled);
        return FixedMath.add(Actor.getFlagMask(), divided);
    }

    public final void selectSlot(int index)
    {
        int flags = context.actorHolder.scheduler.readEntry(index, slotPoint, rasterizer);
        // A slot counts as wrapped if either of two flag bits is set, and it is pinned if either
        // of two other bits is set.
        boolean wrapped = (flags & 0x140) != 0;
        boolean clampToView = (flags & 0x100) != 0;
        boolean pinToTop = (flags & 0x600) != 0;
        boolean hidden = (flags & 0x800) != 0;
        int column = FixedMath.toInt(slotPoint.x);
        FixedMath.toInt(slotPoint.y);
        int row = FixedMath.toInt(slotPoint.z);
        short x = toScreenX(column);
        short y = toScreenY(row);
        boolean enabled = !hidden;
        // Clamped slots stay visible only outside the rectangle x 24..152, y 24..288. For example,
        // a slot at (100, 50) lies inside and is hidden.
        if (clampToView)
        {
            if (x >= 24 && 152 >= x && y >= 24 && 288 >= y)
            {
                enabled = false;
            }
            else
            {
                enabled = true;
            }
        }
        Viewport slot = tileSlots[index];
        if (slot.enabled != enabled)
        {
            slot.enabled = enabled;
        }
        if (slot.wrapped != wrapped)
        {
            slot.wrapped = wrapped;
        }
        if (enabled)
        {
            slot.changed = wrapped;
            // Pinned slots sit at y 15 and are marked scrollable, so drawSlots places them
            // relative to the info panel in layer 1.
            if (pinToTop)
            {
                x = (short)(toPixelX(column) + 20);
                y = 15;
                slot.scrollable = true;
            }
            slot.setOffset(x, y);
            // Icon cells are recomputed only for moved slots (or while Viewport.isDisabled holds)
            // and only if isConnectionReady.
            if ((slot.moved || Viewport.isDisabled()) && isConnectionReady())
            {
                if (slot.isLarge())
                {
                    tempPoint.set(rasterizer.transformY(16));
                    // A negative y makes all three components positive before encoding.
                    if (FixedMath.isNegative(tempPoint.y))
                    {
                        tempPoint.x = FixedMath.absolute(tempPoint.x);
                        tempPoint.y = FixedMath.absolute(tempPoint.y);
                        tempPoint.z = FixedMath.absolute(tempPoint.z);
                    }
                    slot.index = encodePoint(tempPoint);
                }
                if (slot.isNonEmpty())
                {
                    tempPoint.set(rasterizer.transformX(16));
                    // Focusability follows the sign of the transformed y; the height cell is
                    // encoded only for focusable, active slots.
                    slot.focusable = FixedMath.isPositive(tempPoint.y);
                    if (slot.isFocusableActive())
                    {
                        slot.height = encodePoint(tempPoint);
                    }
                }
            }
        }
    }

    public final void setSlotState(int button, boolean enabled)
    {
        // Buttons 0 to 3 map to the four toggles; any other value is ignored.
        switch (button)
        {
            case 0:
                firstButton.setEnabled(enabled);
                return;
            case 1:
                centerToggle.setEnabled(enabled);
                break;
            case 2:
                leftToggle.setEnabled(enabled);
                return;
            case 3:
                thirdButton.setEnabled(enabled);
                return;
            default:
                break;
        }
    }

    public final void setPaused(boolean paused)
    {
        // The scroll bar's visibility follows the paused flag.
        scrollBar.setVisible(paused);
    }

    public final void loadState(StreamReader table)
    {
        super.loadState(table);
        // Sprites at fixed indices come from the shared pack, and screen-specific ones come from
        // the table; the pack is handed to processEntry only after all its objects are read.
        BufferSlot pack = GameApp.current().getSound().getSlot(622611);
        StreamReader shared = pack.source;
        headerView = SceneNode2.cast3(shared.getObject(0));
        cornerSprite = SpriteFrame.cast7(shared.getObject(4));
        gridSprite = SpriteFrame.cast7(shared.getObject(7));
        sellIconSprite = SpriteFrame.cast7(shared.getObject(18));
        errorCursor = Sprite.cast(shared.getObject(17));
        bannerImage = Sprite.cast(shared.getObject(10));
        leftPanel = Sprite.cast(shared.getObject(11));
        topBorder = Sprite.cast(shared.getObject(12));
        sideBorder = Sprite.cast(shared.getObject(13));
        sideTab = Sprite.cast(shared.getObject(14));
        flagSprite = SpriteFrame.cast7(shared.getObject(3));
        highlightPixels = ColorUtil.asShortArray(shared.getObject(15));
        plainPixels = ColorUtil.asShortArray(shared.getObject(16));
        for (int i = 0; i < 9; i++)
        {
            tabImages[i] = Sprite.cast(table.getObject(77 + i));
        }

        defaultCursor = Sprite.cast(table.getObject(86));
        cursorImage = Sprite.cast(table.getObject(87));
        highlightImage = Sprite.cast(table.getObject(88));
        buyIconSprite = SpriteFrame.cast7(table.getObject(89));
        iconSprite = SpriteFrame.cast7(table.getObject(90));
        hoverEffect = PixelSource.cast(table.getObject(73));
        scrollBar = SceneNode2.cast3(table.getObject(67));
        firstButton = ToggleItem.castFrom(table.getObject(68));
        thirdButton = ToggleItem.castFrom(table.getObject(69));
        leftToggle = ToggleItem.castFrom(table.getObject(70));
        centerToggle = ToggleItem.castFrom(table.getObject(71));
        markerImage = Sprite.cast(table.getObject(72));
        int index = 0;
        // The coordinate list is read row-major, four values per row (232 in all), each shifted
        // left 16 bits into fixed point.
        IntArrayList coords = IntArrayList.cast(table.getObject(74));
        for (int row = 0; row < 58; row++)
        {
            int[] point = pointBuffer[row];
            for (int col = 0; col < 4; col++)
            {
                point[col] = FixedMath.shiftLeftFixed(coords.getAt(index++), 16);
            }
        }

        // Three values per row, consumed in order for red, green and blue (174 in all).
        IntArrayList colors = IntArrayList.cast(table.getObject(75));
        int next = 0;
        for (int k = 0; k < entryCount; k++)
        {
            short[] palette = paletteTable[k];
            ColorUtil.setR(colors.getAt(next++), palette);
            ColorUtil.setG(colors.getAt(next++), palette);
            ColorUtil.setB(colors.getAt(next++), palette);
        }

        labelFont = CodecReader.cast(table.getObject(76));
        infoPanel = SceneNode2.cast3(table.getObject(11));
        hintPanel = SceneNode2.cast3(table.getObject(12));
        GameApp.current().getSound().processEntry(pack);
    }

    // Layer 0 draws wrapped slots, layer 1 pinned slots, layer 2 the rest
    private void drawSlots(ClipRegion rast, int layer)
    {
        int count = context.spriteSet.limit;
        for (int j = 0; j < count; j++)
        {
            Viewport slot = tileSlots[j];
            boolean inLayer;
            if (slot.wrapped)
            {
                inLayer = layer == 0;
            }
            else if (slot.scrollable)
            {
                inLayer = layer == 1;
            }
            else
            {
                inLayer = layer == 2;
            }
            if (inLayer)
            {
                // Slot 0 is skipped while pendingEvent is 3, because drawOverlays paints its own
                // images over that slot then.
                boolean hidden = j == 0 && context.pendingEvent == 3;
                if (!hidden && slot.enabled)
                {
                    short x = slot.offsetX;
                    short offsetY = slot.offsetY;
                    short y;
                    if (slot.scrollable)
                    {
                        // Pinned slots follow the info panel's top instead of the scroll offset.
                        y = (short)(infoPanel.getTop() + offsetY);
                    }
                    else
                    {
                        y = (short)(offsetY - scrollOffset);
                    }
                    // slot.width picks one of the nine tab images.
                    rast.drawAt(tabImages[slot.width], x, y);
                    if (isConnectionReady())
                    {
                        boolean large = slot.isLarge();
                        boolean focusActive = slot.isFocusableActive();
                        // Overlay cells appear only when isConnectionReady holds, and a flush
                        // follows only if something was drawn.
                        if (large || focusActive)
                        {
                            if (large)
                            {
                                buyIconSprite.setCellSimple(slot.index, rast, x, y, false, false);
                            }
                            if (focusActive)
                            {
                                iconSprite.setCellSimple(slot.height, rast, x, y, false, false);
                            }
                            rast.flush();
                        }
                    }
                    if (slot.changed)
                    {
                        rast.drawAt(highlightImage, x, y);
                    }
                }
            }
        }

    }

    private void drawPanels(ClipRegion rast)
    {
        // The header node draws in board coordinates, so the translation is undone right after;
        // the other images subtract the scroll themselves.
        rast.translate((short)0, (short)-scrollOffset);
        headerView.draw(rast);
        rast.translate((short)0, scrollOffset);
        rast.fillClipped(leftPanel, (short)20, (short)(224 - scrollOffset), (short)0, (short)0, leftPanel.width, leftPanel.height, false, false);
        rast.fillClipped(bannerImage, (short)86, (short)(86 - scrollOffset), (short)0, (short)0, bannerImage.width, bannerImage.height, false, false);
        rast.fillClipped(errorCursor, (short)36, (short)(125 - scrollOffset), (short)0, (short)0, errorCursor.width, errorCursor.height, false, false);
        // The cell index comes from the current time, so this sprite changes from frame to frame.
        sellIconSprite.setCellSimple(SlotUtil.toRotationCodeBasic((short) GameEngine.currentTimeMs()), rast, (short)36, (short)(125 - scrollOffset), false, false);
        rast.flush();
    }

    private void drawOverlays(ClipRegion rast)
    {
        // Each border image is drawn as mirrored pairs through the two flip flags, covering the
        // left/right and top/bottom ends.
        rast.fillClipped(topBorder, (short)0, (short)(0 - scrollOffset), (short)0, (short)0, topBorder.width, topBorder.height, false, false);
        rast.fillClipped(topBorder, (short)0, (short)(0 + topBorder.height - scrollOffset), (short)0, (short)0, topBorder.width, topBorder.height, false, true);
        rast.fillClipped(topBorder, (short)163, (short)(0 - scrollOffset), (short)0, (short)0, topBorder.width, topBorder.height, true, false);
        rast.fillClipped(topBorder, (short)163, (short)(0 + topBorder.height - scrollOffset), (short)0, (short)0, topBorder.width, topBorder.height, true, true);
        rast.fillClipped(sideBorder, (short)13, (short)(0 - scrollOffset), (short)0, (short)0, sideBorder.width, sideBorder.height, false, false);
        rast.fillClipped(sideBorder, (short)(13 + sideBorder.width), (short)(0 - scrollOffset), (short)0, (short)0, sideBorder.width, sideBorder.height, true, false);
        rast.fillClipped(sideBorder, (short)13, (short)(299 - scrollOffset), (short)0, (short)0, sideBorder.width, sideBorder.height, false, true);
        rast.fillClipped(sideBorder, (short)(13 + sideBorder.width), (short)(299 - scrollOffset), (short)0, (short)0, sideBorder.width, sideBorder.height, true, true);
        rast.fillClipped(sideTab, (short)86, (short)(5 - scrollOffset), (short)0, (short)0, sideTab.width, sideTab.height, false, false);
        rast.fillClipped(sideTab, (short)86, (short)(304 - scrollOffset), (short)0, (short)0, sideTab.width, sideTab.height, false, false);
        cornerSprite.setCellSimple(0, rast, (short)0, (short)(0 - scrollOffset), false, false);
        cornerSprite.setCellSimple(0, rast, (short)156, (short)(0 - scrollOffset), true, false);
        cornerSprite.setCellSimple(0, rast, (short)0, (short)(156 - scrollOffset), false, true);
        cornerSprite.setCellSimple(0, rast, (short)156, (short)(156 - scrollOffset), true, true);
        gridSprite.setCellSimple(0, rast, (short)0, (short)(0 - scrollOffset), false, false);
        gridSprite.setCellSimple(0, rast, (short)88, (short)(0 - scrollOffset), true, false);
        gridSprite.setCellSimple(0, rast, (short)0, (short)(292 - scrollOffset), false, true);
        gridSprite.setCellSimple(0, rast, (short)88, (short)(292 - scrollOffset), true, true);
        rast.flush();
        if (context.pendingEvent == 3)
        {
            Viewport slot = tileSlots[0];
            short x = slot.offsetX;
            short y = (short)(slot.offsetY - scrollOffset);
            // With index 0 the default cursor marks slot 0; otherwise slot 0's tab is redrawn and
            // the selected slot's tab is drawn as well.
            int selected = ScoreTracker.zero();
            if (selected == 0)
            {
                rast.drawAt(defaultCursor, x - 1, y - 1);
            } else
            {
                rast.drawAt(tabImages[0], x - 1, y - 1);
                Viewport target = tileSlots[selected];
                x = target.offsetX;
                y = (short)(target.offsetY - scrollOffset);
                rast.drawAt(tabImages[target.width], x - 1, y - 1);
            }
            // The cursor image is layered on top when the selected cell is not free.
            if (!context.stateView.isCellFree(selected))
            {
                rast.drawAt(cursorImage, x - 1, y - 1);
            }
        }
    }

    private void drawFooter(ClipRegion rast)
    {
        // The hint panel draws relative to the info panel's top, and the translation is reversed
        // afterwards.
        rast.translate((short)0, infoPanel.getTop());
        hintPanel.draw(rast);
        rast.translate((short)0, (short)-infoPanel.getTop());
    }

    private void drawRows(ClipRegion rast)
    {
        int i = 0;
        int j = 0;
        // i and j advance together, so row i is drawn with palette i.
        while (i < 58)
        {
            short[] rect = tileRects[i];
            rast.drawRects(rect[0], (short)(rect[1] - scrollOffset), rect[2], (short)(rect[3] - scrollOffset), paletteTable[j]);
            i++;
            j++;
        }

    }

    private void drawHoverEffects(ClipRegion rast)
    {
        if (isSpecialMode())
        {
            GameState game = context;
            TurnState sprites = game.spriteSet;
            // The loop runs from the last slot down to 1, skipping slot 0, and covers only enabled
            // layer-2 slots.
            for (int i = game.spriteSet.limit - 1; i > 0; i--)
            {
                Viewport slot = tileSlots[i];
                if (!slot.wrapped && !slot.scrollable && slot.enabled)
                {
                    short x = slot.offsetX;
                    short y = (short)(slot.offsetY - scrollOffset);
                    if (sprites.isAllowed(i))
                    {
                        // The stats level selects the effect cell.
                        hoverEffect.setCellSimple(GameApp.current().getStats().level, rast, (short)(x - 1), (short)(y - 1), false, false);
                    }
                }
            }

            rast.flush();
        }
    }

    private void drawSlotLabels(ClipRegion rast)
    {
        if (canShowLabels())
        {
            // Labels are the per-index strings made in the constructor, drawn over enabled layer-2
            // slots except slot 0.
            for (int i = context.spriteSet.limit - 1; i > 0; i--)
            {
                Viewport slot = tileSlots[i];
                if (!slot.wrapped && !slot.scrollable && slot.enabled)
                {
                    short x = slot.offsetX;
                    short y = (short)(slot.offsetY - scrollOffset);
                    ByteString label = slotIcons[i];
                    rast.drawSprite(label, x, (short)(y + 0), (short)9, (short)labelFont.available(), labelFont, (byte)1, 0, label.length(), (short)labelFont.read(label));
                }
            }

        }
    }

    private void drawIcons(ClipRegion rast)
    {
        if (GameApp.current().getStats().enabled && context.isFinished())
        {
            if (overlaySlot.enabled)
            {
                short x = overlaySlot.offsetX;
                short y = (short)(overlaySlot.offsetY - scrollOffset);
                rast.drawAt(markerImage, x, y);
            }
            RouteSolver solver = context.group;
            int step = solver.depthCount;
            int last;
            // Steps run from depthCount down to last + 1. For example, with depthCount 3 and no
            // first flag, steps 3 and 2 are drawn.
            if (solver.hasFirstFlag())
            {
                last = 0;
            } else
            {
                last = 1;
            }
            for (; step > last; step--)
            {
                short x1 = toScreenX(solver.getStepValue(step, 0));
                short y1 = toScreenY(solver.getStepValue(step, 1));
                short x2 = toScreenX(solver.getStepValue(step, 2));
                short y2 = toScreenY(solver.getStepValue(step, 3));
                short top1 = (short)(y1 - scrollOffset);
                short top2 = (short)(y2 - scrollOffset);
                short[] palette;
                // Flagged steps use the highlight colours and the rest use the plain ones.
                if (solver.isFlagSet(step))
                {
                    palette = highlightPixels;
                } else
                {
                    palette = plainPixels;
                }
                rast.drawRects(x1, top1, x2, top2, palette);
            }

        }
    }

    private void drawHeaderBorders(ClipRegion rast)
    {
        // Four 13×13 segments sit at the left and right edges, at board y 0 and 299.
        short leftTop = (short)(0 - scrollOffset);
        short leftBottom = (short)(299 - scrollOffset);
        short rightTop = (short)(0 - scrollOffset);
        short rightBottom = (short)(299 - scrollOffset);
        rast.drawSegment((short)163, rightTop, (short)13, (short)13, 0x21, 0x38, 24);
        rast.drawSegment((short)163, rightBottom, (short)13, (short)13, 0x21, 0x38, 24);
        rast.drawSegment((short)0, leftTop, (short)13, (short)13, 0x21, 0x38, 24);
        rast.drawSegment((short)0, leftBottom, (short)13, (short)13, 0x21, 0x38, 24);
        rast.flush();
    }

    private void drawFlags(ClipRegion rast, boolean front)
    {
        // Each flag is drawn in exactly one of draw's two passes: in the front pass when its dirty
        // flag is true, otherwise in the back pass. Even indices sit at x 0 and odd ones are
        // mirrored at x 88.
        if (front == dirtyFlags[0])
        {
            flagSprite.setCellSimple(0, rast, (short)0, (short)-scrollOffset, false, false);
        }
        if (front == dirtyFlags[2])
        {
            flagSprite.setCellSimple(1, rast, (short)0, (short)-scrollOffset, false, false);
            flagSprite.setCellSimple(1, rast, (short)0, (short)(156 - scrollOffset), false, true);
        }
        if (front == dirtyFlags[4])
        {
            flagSprite.setCellSimple(0, rast, (short)0, (short)(156 - scrollOffset), false, true);
        }
        if (front == dirtyFlags[1])
        {
            flagSprite.setCellSimple(0, rast, (short)88, (short)-scrollOffset, true, false);
        }
        if (front == dirtyFlags[3])
        {
            flagSprite.setCellSimple(1, rast, (short)88, (short)-scrollOffset, true, false);
            flagSprite.setCellSimple(1, rast, (short)88, (short)(156 - scrollOffset), true, true);
        }
        if (front == dirtyFlags[5])
        {
            flagSprite.setCellSimple(0, rast, (short)88, (short)(156 - scrollOffset), true, true);
        }
        rast.flush();
    }

    private boolean isConnectionReady()
    {
        int level = GameState.getCurrentLevel();
        // The result is true for any level other than 0 and 1, or when the active slot holds no
        // tokens.
        if (level != 0 && level != 1 || SlotManager.getInstance().activeSlot.tokens == 0)
        {
            return true;
        }
        return false;
    }

    private void setScrollOffset(short offset)
    {
        // For example, -5 becomes 0 and 140 becomes 132; an unchanged offset causes no redraw.
        if (offset < 0)
        {
            offset = 0;
        } else
        if (offset > 132)
        {
            offset = 132;
        }
        if (scrollOffset != offset)
        {
            scrollOffset = offset;
            if (context.pendingEvent == 3)
            {
                onEnter();
            }
            invalidate();
        }
    }

    private short getTopOffset()
    {
        // Requires a non-null active slot; dragScroll reaches this only after checkEndCondition
        // has returned false, which happens only when a slot is active.
        return (short)(activeSlot.offsetY + 4);
    }

    public final void scrollByAmount(int amount)
    {
        GameState game = context;
        int event = game.pendingEvent;
        int direction = game.frameCount;
        // Phase 2 with a nonzero state view and event 10 forces direction 1.
        if (game.spriteSet.phase == 2 && game.currentStateView() != 0 && event == 10)
        {
            direction = 1;
        }
        // A busy game (unless the event is 5), or a direction other than 1 or 2, hands the amount
        // to dragScroll instead.
        if (event != 5 && game.isBusy() || direction != 1 && direction != 2)
        {
            dragScroll(amount);
            return;
        }
        selectLayer(18);
        int step = FixedMath.toRaw(13107);
        short delta = (short)FixedMath.shiftRightArith(16, FixedMath.absolute(FixedMath.mulShifted(FixedMath.shiftLeftFixed(amount, 16), 16, step)));
        // Direction 1 scrolls down (the offset grows) and direction 2 scrolls up by the same
        // scaled magnitude.
        if (direction == 2)
        {
            delta = (short)-delta;
        }
        setScrollOffset((short)(scrollOffset + delta));
    }
}
