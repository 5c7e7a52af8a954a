/**
 * NodeHolder - A helper class that manages the display of item information
 * in a selectable UI node structure
 */
public final class NodeHolder {

  public BufferSlot view;
  public SceneNode2 node;
  public boolean pendingUpdate;
  public boolean useItemHeight;
  /** Count of the list the bar runs along, as the list menu leaves it after its layout. */
  public int count;

  /**
   * Constructor with default parameter
   */
  public NodeHolder() {
    this(false);
  }

  /**
   * Constructor
   * @param useItem If true, use item's height instead of default
   */
  public NodeHolder(boolean useItem) {
    useItemHeight = useItem;
  }

  /**
   * Clean up resources and release the view
   */
  public final void release() {
    // The node is hidden and detached only while the source is ready. The slot is released in
    // every case, and pendingUpdate is reset.
    if (view != null) {
      if (view.isSourceReady()) {
        setNodeVisible(false);
        setNode(null);
      }
      pendingUpdate = false;
      GameApp.current().getSound().processEntry(view);
      view = null;
    }
  }

  /**
   * Initialize the view with a buffer
   */
  public final void acquire() {
    view = GameApp.current().getSound().getSlot(32769);
  }

  /**
   * Check if this holder is active (has a valid view)
   * @return true if the view exists and is ready
   */
  public final boolean isActive() {
    return view != null && view.isSourceReady();
  }

  /**
   * Set node visibility
   * @param visible The visibility state to set
   */
  public final void setNodeVisible(boolean visible) {
    if (node != null) {
      node.setVisible(visible);
    }
  }

  /**
   * Set a new node in the holder
   * @param newNode The node to set
   */
  public final void setNode(SceneNode2 newNode) {
    // Does nothing while no node is held. This calls attach on the current node and leaves the
    // node field unchanged.
    if (node != null) {
      node.setContainer(newNode);
    }
  }

  /**
   * Update the node information based on the selected item
   * @param widget The selected item widget
   */
  public final void onItemChanged(Widget widget) {
    // Check if widget is a ToggleItem and valid type
    if (widget instanceof ToggleItem) {
      ToggleItem toggleItem = (ToggleItem) widget;
      int widgetType = toggleItem.zIndex;

      // Only widgets with zIndex 1, 7, 8 or 11 are handled.
      if (isValidType(widgetType)) {
        // Update node if not pending
        if (!pendingUpdate) {
          ToggleItem selectedItem = toggleItem;
          Widget firstChild = toggleItem.childAt(0);

          // Get child widgets
          ColorWidget backgroundWidget = (ColorWidget) node.childAt(0);
          ItemDef itemWidget = (ItemDef) node.childAt(1);

          // Calculate positions and sizes
          short childX = ShortPair.getFirst(firstChild.getAbsoluteOrigin());
          // With the child at x 40, the offset is 25 and the background spans node.width - 25.
          short xOffset = (short)(childX - 15);
          short targetWidth = (short)(node.width - xOffset);

          short itemHeight = 18; // Default height
          if (useItemHeight) {
            itemHeight = selectedItem.height;
          }

          // Despite its name, this is derived from the child's x and used as itemWidget's x. A
          // child at x 40 gives 28.
          short yOffset = (short)(ShortPair.getFirst(firstChild.getAbsoluteOrigin()) - 12);

          // Update sizes and positions
          backgroundWidget.setSize(targetWidth, itemHeight);
          backgroundWidget.setPosition(xOffset, (short)0);
          itemWidget.setPosition(yOffset, ShortPair.getSecond(itemWidget.getOrigin()));

          // Update node size
          node.setSize(node.width, (short)(itemHeight + 0));
        }

        // Update node position and visibility
        short nodeY = (short)(ShortPair.getSecond(((ToggleItem)widget).getAbsoluteOrigin()) - 0);
        node.setPosition(ShortPair.getFirst(node.getOrigin()), nodeY);
        node.setVisible(((ToggleItem)widget).selected);

        // Mark as updated
        if (!pendingUpdate) {
          pendingUpdate = true;
        }
      }
    }
  }

  /**
   * Check if the widget type is valid
   * @param widgetType The widget type to check
   * @return true if the type is supported
   */
  private static boolean isValidType(int widgetType) {
    // Check against supported types
    return widgetType == 1 ||
            widgetType == 7 || widgetType == 8 ||
            widgetType == 11;
  }

  /**
   * Load the node structure from the view's source
   */
  public final void attachNode() {
    // The view must be acquired and its source ready before this is called.
    Object resource = view.source.getObject(0);
    node = SceneNode2.cast3(resource);
  }

}
