/**
 * Lays out a horizontal list whose first child holds the arrow buttons and whose second clips the
 * items: the clip is sized to one item, the arrows are centred vertically, items are placed side
 * by side inside the clip, and the list scrolls to its focus.
 */
public final class LayoutHelper {
    public static void layoutChildren(ItemList ui) {
        SceneNode2 nav = (SceneNode2) ui.childAt(0);
        SceneNode2 clip = (SceneNode2) ui.childAt(1);
        Widget item = ui.getItem(0);
        ToggleItem leftBtn = (ToggleItem) nav.childAt(1);
        ToggleItem rightBtn = (ToggleItem) nav.childAt(2);

        int w = ui.width;
        int h = ui.height;
        int itemH = item.width;
        int itemV = item.height;
        int topY = item.top;
        int navW = leftBtn.width;
        int navH = leftBtn.height;
        int gap = navW - 12;
        int clipW = w - 2 * navW;

        clip.setPosition((short) navW, (short) 0);
        clip.setSize((short) itemH, (short) itemV);
        ui.nextIndicator = rightBtn;
        ui.prevIndicator = leftBtn;
        ui.content = clip;

        nav.setSize((short) w, (short) h);
        nav.setPosition((short) 0, (short) 0);

        int navY = 0;
        // With 12-wide arrows gap is 0 and the arrow is centred on the item; e.g. top 10, item
        // height 40 and arrow height 20 give navY 20.
        if (gap == 0) {
            navY = topY + (itemV - navH) / 2;
            leftBtn.setPosition((short) 0, (short) navY);
        } else {
            SceneNode2 navLeft = (SceneNode2) nav.childAt(0);
            navY = topY + (navLeft.height - navH) / 2;
            leftBtn.setPosition((short) gap, (short) navY);
        }
        rightBtn.setPosition((short) (w - navW), (short) navY);

        int itemCount = ui.size();
        int x = 0;
        for (int i = 0; i < itemCount; i++) {
            ToggleItem btn = ui.getItem(i);
            btn.setContainer(clip);
            btn.setPosition((short) x, (short) topY);
            // Items sit at multiples of the first item's width, e.g. 0, 50, 100 for width 50.
            x += itemH;
            if (btn.childAt(0) instanceof TextWrapper) {
                TextWrapper label = (TextWrapper) btn.childAt(0);
                label.setSize((short) clipW, btn.height);
            }
        }
        ui.scrollToFocus();
    }
}
