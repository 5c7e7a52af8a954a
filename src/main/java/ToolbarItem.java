/**
 * A ListMenu item whose updateWorker lays out its content from reader objects: two toggle buttons
 * get group ids from leftPadding and topPadding, the object at iconIndex becomes the label text,
 * and the label and an item are stacked inside a list view. setLayoutData must run first, since
 * updateWorker reads the three fields it sets.
 */
public class ToolbarItem extends ListMenu {
    public int topPadding;
    public int iconIndex;
    public int leftPadding;

    public ToolbarItem() {
        super(0);
        addFlag(16);
    }

    public void updateWorker() {
        super.updateWorker();
        StreamReader reader = this.reader;
        ToggleItem button1 = ToggleItem.castFrom(reader.getObject(6));
        ToggleItem button2 = ToggleItem.castFrom(reader.getObject(7));
        button1.groupId = (byte) leftPadding;
        button2.groupId = (byte) topPadding;
        ByteString text = ByteString.fromObject(reader.getObject(iconIndex));
        ListView view = ListView.castFrom(reader.getObject(4));
        TextWrapper label = (TextWrapper) view.getSlot(0);
        label.setText(text);
        Widget item = ItemList.from(reader.getObject(3));
        short width = item.height;
        // The row layout reserves at least 11 plus the item's height below the content.
        RowLayout2.layoutRow(view, 11 + width);
        item.setContainer(view);
        SceneNode2 container = (SceneNode2) view.childAt(0);
        boolean hasVisibleInner = container.childAt(0).visible;
        int layoutY;
        if (hasVisibleInner) {
            layoutY = label.container.height;
        } else {
            int labelHeight = label.height;
            int itemHeight = item.height;
            int totalHeight = itemHeight + labelHeight;
            // Without a visible first child the pair is centred in 206: label 30 and item 40 give
            // 68, minus a label container top of 8, so the label sits at 60 and the item at 90.
            int availableHeight = (206 - totalHeight) / 2;
            int labelTop = label.container.getTop();
            int offset = availableHeight - labelTop;
            if (offset < 0) {
                offset = 0;
            }
            short currentX = label.left;
            label.setPosition(currentX, (short) offset);
            layoutY = offset + label.height;
        }
        short itemX = item.left;
        item.setPosition(itemX, (short) layoutY);
    }

    public final void setLayoutData(int x, int y, int leftPadding, int topPadding, int iconIndex) {
        super.setPosition(x, y);
        this.leftPadding = leftPadding;
        this.topPadding = topPadding;
        this.iconIndex = iconIndex;
    }
}
