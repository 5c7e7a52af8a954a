/**
 * Shows an ItemList as styled rows on two scene nodes, with a title, two arrow sprites and an
 * optional scroll bar and input field. load acquires the overlay and background resource slots and
 * creates the nodes; initState needs that background slot to take the title and arrows from its
 * source; updateWorker needs those widgets to attach them to the worker. buildItems fills the
 * primary or secondary node, canUpdate and isReady compare those nodes' depths with threshold and
 * totalCount, and release detaches everything and hands the slots back.
 */
public class ListScreen extends Widget2 {
    public BufferSlot backgroundSprite;
    public BufferSlot overlay;
    public SceneNode primaryList;
    public SceneNode secondaryList;
    public AnimatedTileSprite leftButton;
    public AnimatedTileSprite rightButton;
    public ItemDef titleLabel;
    public TextWrapper specialItem;
    /**
     * Both arrays have 15 slots indexed by row, so buildItems can take at most 15 rows including
     * any header.
     */
    public ShortArrayData[] entries;
    public short[][] rowData;
    public int threshold;
    public int totalCount;
    public NodeHolder scrollBar;
    public CharacterMover inputField;

    public ListScreen() {
        rowData = new short[15][];
        entries = new ShortArrayData[15];
        flags = 2;
    }

    /**
     * The argument is ignored; only the secondary node's panel is initialised, as setActive does
     * for the primary.
     */
    public void setPaused(boolean paused) {
        SlotUtil.initPanel(secondaryList);
    }

    public void load() {
        super.load();
        if (scrollBar != null) {
            scrollBar.acquire();
        }
        overlay = GameApp.current().getSound().getSlot(-2145714130);
        GameApp.current().getCamera().sequence.acquireSecond();
        backgroundSprite = GameApp.current().getSound().getSlot(131076);
        primaryList = new SceneNode();
        secondaryList = new SceneNode();
    }

    /**
     * Widgets are detached before the nodes are refreshed and the nodes are nulled afterwards, so
     * canUpdate and isReady must not run after release.
     */
    public void release() {
        if (scrollBar != null) {
            scrollBar.release();
        }
        if (inputField != null) {
            inputField.detach();
        }
        if (overlay != null) {
            GameApp.current().getSound().processEntry(overlay);
            overlay = null;
        }
        if (backgroundSprite != null) {
            GameApp.current().getSound().processEntry(backgroundSprite);
            backgroundSprite = null;
        }
        if (leftButton != null) {
            leftButton.setContainer((SceneNode2) null);
            leftButton = null;
        }
        if (rightButton != null) {
            rightButton.setContainer((SceneNode2) null);
            rightButton = null;
        }
        if (titleLabel != null) {
            titleLabel.setContainer((SceneNode2) null);
            titleLabel = null;
        }
        // The primary list is refreshed only while it is still registered.
        if (primaryList != null && primaryList.isRegistered()) {
            SlotUtil.refreshPanel(primaryList);
        }
        // The secondary node gets totalCount as its depth and a (0, 0) message before its panel
        // refresh.
        if (secondaryList != null && secondaryList.isRegistered()) {
            secondaryList.depth = totalCount;
            secondaryList.onMessage(0, 0);
            SlotUtil.refreshPanel(secondaryList);
        }
        primaryList = null;
        secondaryList = null;
        clearRowData();
        super.release();
    }

    public final void clearRowData() {
        int i = 0;
        while (i < 15) {
            if (rowData[i] != null) {
                rowData[i] = null;
                rowData[i] = null;
            }
            i++;
        }
    }

    public final boolean canUpdate() {
        // The primary panel is refreshed every time its depth is at least threshold; after
        // updateWorker sets threshold to 0, any non-negative depth passes.
        boolean shouldRefresh = primaryList.depth >= threshold;
        if (shouldRefresh) {
            SlotUtil.refreshPanel(primaryList);
        }
        return shouldRefresh;
    }

    public final boolean isReady() {
        boolean ready = secondaryList.depth >= totalCount;
        return ready;
    }

    public void updateWorker() {
        super.updateWorker();
        titleLabel.setContainer(worker);
        titleLabel.setVisible(true);
        // Both arrows show the same tile, chosen from the rotation code of the current level
        // setting.
        int levelIndex = SlotUtil.toRotationCode(Settings.getLevel());
        leftButton.showTile(levelIndex);
        leftButton.setContainer(worker);
        leftButton.setVisible(true);
        rightButton.showTile(levelIndex);
        rightButton.setContainer(worker);
        rightButton.setVisible(true);
        if (scrollBar != null) {
            scrollBar.setNode(worker);
            scrollBar.setNodeVisible(false);
        }
        if (inputField != null) {
            inputField.showOverlay(worker);
        }
        threshold = 0;
        totalCount = 0;
    }

    /**
     * Needs load to have set overlay: the overlay source's object at index becomes the text passed
     * to the input field.
     */
    public final void setInputText(int index) {
        if (inputField != null) {
            StreamReader reader = overlay.source;
            Object obj = reader.getObject(index);
            ByteString text = ByteString.fromObject(obj);
            inputField.removeItem(text);
        }
    }

    /**
     * Returns the largest row extent, or -1 when no rows are built; append picks the primary node
     * and the 22/23 style objects, otherwise the secondary node and 24/25.
     */
    public final int buildItems(boolean append, boolean headerFlag, ItemList list) {
        int count = 0;
        clearRowData();
        int itemHeight = -1;
        int currentIndex = -1;
        int extra = 0;
        if (headerFlag) {
            extra = 1;
        }
        // A null list gives zero items and index -1, so at most a header row is built and list is
        // then never read.
        if (list != null) {
            count = list.size();
            currentIndex = list.currentIndex;
        }
        int totalItems = count + extra;
        int j = 0;
        while (j < totalItems) {
            BufferSlot sprite = GameApp.current().getSound().getSlot(131076);
            StreamReader reader = sprite.source;
            GameApp.current().getSound().processEntry(sprite);
            // Style alternates by distance from the current item: current 2 and row 5 give
            // distance 3, which is odd and picks 22 or 24, and a row offset of 150.
            int baseOffset = MathUtil.absInt(currentIndex - j);
            int rowOffset = baseOffset * 50;
            int idxA = 22;
            if (baseOffset % 2 == 0) {
                idxA = 23;
            }
            int idxB = 24;
            if (baseOffset % 2 == 0) {
                idxB = 25;
            }
            int idx = idxB;
            if (append) {
                idx = idxA;
            }
            // The style list holds a sample count, an offset added to the extent, an entry index,
            // an enabled flag, then (value, offset) pairs from position 4; every sample but the
            // first is shifted by the row offset.
            IntArrayList list1 = IntArrayList.cast(reader.getObject(idx));
            short colorA = (short) list1.getAt(0);
            short colorB = (short) list1.getAt(2);
            boolean isSelected = list1.getAt(3) != 0;
            rowData[j] = WaveformCodec.createBuffer(colorA, (byte) 2, (byte) 0, (byte) 2);
            WaveformCodec.setLoopFlag((byte) 1, rowData[j]);
            WaveformCodec.setLoopOffset((short) 0, rowData[j]);
            int listOffset = 4;
            for (int k = 0; k < colorA; k++) {
                int[] entry = new int[2];
                entry[0] = list1.getAt(listOffset);
                entry[1] = 0;
                int extraOffset = list1.getAt(listOffset + 1);
                if (k != 0) {
                    extraOffset += rowOffset;
                }
                WaveformCodec.setSample(k, (short) extraOffset, entry, rowData[j]);
                listOffset += 2;
            }
            // offsetC depends only on the current index and the count: 4 items with current 1 give
            // max(1, 2) = 2 and so 150.
            int idxC = MathUtil.absInt(currentIndex - 0);
            int idxD = MathUtil.absInt(currentIndex - (count - 1));
            int maxIdx = MathUtil.maxOf(idxC, idxD);
            int offsetC = (maxIdx + 1) * 50;
            int metaOffset = list1.getAt(1);
            int totalOffset = offsetC + metaOffset;
            entries[j] = new ShortArrayData();
            entries[j].setIndex(colorB);
            // With a header, row 0 shows specialItem and the list's items shift down one row.
            if (j == 0 && headerFlag) {
                entries[j].reattach(specialItem);
            } else {
                entries[j].reattach(list.getItem(j - extra));
            }
            entries[j].setEnabled(isSelected);
            entries[j].shortValues = rowData[j];
            if (append) {
                primaryList.addChild(entries[j]);
            } else {
                secondaryList.addChild(entries[j]);
            }
            if (totalOffset > itemHeight) {
                itemHeight = totalOffset;
            }
            j++;
        }
        return itemHeight;
    }

    /**
     * Objects 0, 1 and 2 of the background source become the title, left and right arrow; load
     * must already have set backgroundSprite.
     */
    public void initState() {
        super.initState();
        if (scrollBar != null) {
            scrollBar.attachNode();
        }
        if (inputField != null) {
            inputField.loadAssets();
        }
        StreamReader reader = backgroundSprite.source;
        Object obj = reader.getObject(1);
        leftButton = AnimatedTileSprite.cast(obj);
        Object obj2 = backgroundSprite.source.getObject(2);
        rightButton = AnimatedTileSprite.cast(obj2);
        Object obj3 = backgroundSprite.source.getObject(0);
        titleLabel = ItemDef.from(obj3);
    }

    public boolean isHandleReady() {
        boolean barReady = true;
        // A missing scroll bar never blocks readiness; a present one must be active.
        if (scrollBar != null && !scrollBar.isActive()) {
            barReady = false;
        }
        boolean ready = super.isHandleReady()
            && GameApp.current().getCamera().sequence.isSecondReady()
            && barReady
            && overlay != null
            && overlay.isSourceReady();
        return ready;
    }

    public void setActive(boolean active) {
        SlotUtil.initPanel(primaryList);
    }
}
