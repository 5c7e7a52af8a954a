/**
 * Lays out a scrollbox: wires the header's two buttons and the content view into it, stacks items
 * top to bottom, and when they nearly overflow, moves the header to the bottom and cuts the
 * content height to whole items or whole text lines before scrolling to the selection.
 */
public final class SpanFitter {

  public static void fitSpans(Scrollbox scrollbox, int maxSpan) {
    Container headerView = (Container) scrollbox.getChild(0);
    Container contentView = (Container) scrollbox.getChild(1);
    ControlRouter arrowButton = (ControlRouter) headerView.getChild(0);
    ControlRouter arrowButton2 = (ControlRouter) headerView.getChild(1);
    short scrollHeight = scrollbox.height;
    short headerHeight = headerView.height;
    scrollbox.map = arrowButton;
    scrollbox.mover = arrowButton2;
    scrollbox.container = contentView;
    int itemCount = scrollbox.itemCount;
    // Ends as the total item height; heights 20, 30, 10 are placed at 0, 20, 50 and leave 60.
    int currentTop = 0;
    if (itemCount > 0) {
      for (int i = 0; i < itemCount; i++) {
        LayoutItem item = scrollbox.getItem(i);
        short itemHeight = item.height;
        item.setDivider(contentView);
        item.setPosition(item.x, (short) currentTop);
        currentTop += itemHeight;
      }
    }
    // With height 100 and maxSpan 20 this triggers at a total of 80 or more.
    if (currentTop >= scrollHeight - maxSpan) {
      headerView.setPosition(headerView.x, (short) (scrollHeight - headerHeight));
      int desiredHeight = 0;
      // Space above the larger of header height and maxSpan; for example 100 - max(15, 20) = 80.
      int availableHeight = scrollHeight - RandomUtil.maxShort(headerView.height, (short) maxSpan);
      if (itemCount > 0) {
        for (int i = 0; i < itemCount; i++) {
          LayoutItem item = scrollbox.getItem(i);
          int itemHeight = item.height;
          if (desiredHeight + itemHeight <= availableHeight) {
            desiredHeight += itemHeight;
          } else {
            // The loop stops at the first item that doesn't fit; 10 spare units with 4-unit lines
            // adds 8.
            if ((item instanceof TextBlock)) {
              // Fill the remaining space with whole text lines only
              int lineHeight = ((TextBlock) item).font.getLineHeight();
              int extra = availableHeight - desiredHeight;
              int linesToDraw = extra / lineHeight;
              desiredHeight += linesToDraw * lineHeight;
            }
            break;
          }
        }
      }
      // When nothing fits, desiredHeight is 0 and the full available height is used.
      if (desiredHeight > 0) {
        scrollHeight = (short) desiredHeight;
      } else {
        scrollHeight = (short) availableHeight;
      }
    }
    // Without overflow this is still the scrollbox's own height.
    contentView.setSize(scrollbox.width, scrollHeight);

    scrollbox.scrollToSelected();
  }
}
