/**
 * Stacks a list's children top to bottom in its content container; when they come within rowHeight
 * of the list's height, the nav bar moves to the bottom and the visible area shrinks to what fits
 * above it, cut at whole children or whole text lines.
 */
public final class RowLayout2 {
    public static void layoutRow(ListView list, int rowHeight) {
        SceneNode2 nav = (SceneNode2) list.childAt(0);
        SceneNode2 contentContainer = (SceneNode2) list.childAt(1);
        ToggleItem prevBtn = (ToggleItem) nav.childAt(0);
        ToggleItem nextBtn = (ToggleItem) nav.childAt(1);
        short height = list.height;
        int visHeight = height;
        short navHeight = nav.height;
        list.nextIndicator = prevBtn;
        list.prevIndicator = nextBtn;
        list.content = contentContainer;
        int count = list.count;
        int y = 0;
        for (int i = 0; i < count; i++) {
            Widget child = list.getSlot(i);
            short ch = child.height;
            child.setContainer(contentContainer);
            child.setPosition(child.left, (short) y);
            y += ch;
        }
        // E.g. height 200 and rowHeight 30 trigger once the stack reaches 170; with a nav height
        // of 20, visHeight becomes 200 - 30 = 170.
        if (y >= height - rowHeight) {
            nav.setPosition(nav.left, (short) (height - navHeight));
            y = 0;
            int maxNavHeight = MathUtil.maxShort(nav.height, (short) rowHeight);
            visHeight = height - maxNavHeight;
            for (int i = 0; i < count; i++) {
                Widget child = list.getSlot(i);
                short ch = child.height;
                if (y + ch <= visHeight) {
                    y += ch;
                    continue;
                }
                // Only whole text lines of the first cut-off child stay visible
                if (child instanceof TextWrapper) {
                    // Line height is font.available() plus font.flags; with 20 px left and 12 px
                    // lines, one line of 12 is kept.
                    int fh = ((TextWrapper) child).font.available() + ((TextWrapper) child).font.flags;
                    int diff = visHeight - y;
                    int lines = diff / fh;
                    y += lines * fh;
                }
                break;
            }
            // If nothing fits, y stays 0 and visHeight stays at the full space above the nav bar.
            if (y > 0) {
                visHeight = y;
            }
        }
        contentContainer.setSize(list.width, (short) visHeight);
        list.scrollToFocus();
    }
}
