/**
 * Routes a widget event to the matching handler. For ToggleItem widgets, zIndex picks the work.
 * Action -127 swaps text fonts through handleSelect, either on the item itself (zIndex 1) or on
 * every item of its child list (zIndex 7), and with payload 1 also pokes the host. Kinds 5 and 14
 * go to handleTrigger, which swaps sprite tile sets or shown tiles. Both handlers fetch a sound
 * slot, read objects from its stream source and call processEntry on that slot when done.
 * Separately, a -127 event with payload 1 on a host carrying flag 2 is also passed to that host's
 * scroll bar.
 */
public final class EventDispatcher {

    public final void dispatchEvent(Widget2 host, Widget widget, int action, int payload) {
        if (widget instanceof ToggleItem) {
            ToggleItem item = (ToggleItem) widget;
            byte zIndex = item.zIndex;
            if (action == -127) {
                if (zIndex == 1) {
                    handleSelect(item, payload);
                } else if (zIndex == 7) {
                    ItemList list = (ItemList) item.childAt(1);
                    // Walks the child list from last to first and applies the same font choice to
                    // each item.
                    for (int i = list.size() - 1; i >= 0; i--) {
                        handleSelect(list.getItem(i), payload);
                    }
                }
                if (payload == 1) {
                    if (zIndex == 8 || zIndex == 7 || zIndex == 11) {
                        host.isKeyPressed(24);
                    }
                    if (zIndex == 3 || zIndex == 7 || zIndex == 11) {
                        host.onTick();
                    }
                }
            }
            if (zIndex == 14 || zIndex == 5) {
                handleTrigger(item, action, payload, zIndex);
            }
        }
        // This check runs for every widget, not only toggle items; the cast assumes any host with
        // flag 2 is a ListScreen and throws otherwise.
        if (host.hasFlag(2) && action == -127 && payload == 1) {
            NodeHolder scrollBar = ((ListScreen) host).scrollBar;
            if (scrollBar != null) {
                scrollBar.onItemChanged(widget);
            }
        }
    }

    private void handleTrigger(ToggleItem item, int action, int payload, int kind) {
        Widget child = item.childAt(0);
        // Kind 5 on action -127 swaps the sprite between paired tile sets. When selected, tile set
        // A becomes C and B becomes D; when unselected, C becomes A and D becomes B. Any other
        // tile set is left as it is.
        if (action == -127 && kind == 5) {
            AnimatedTileSprite sprite = (AnimatedTileSprite) child;
            PixelSource tileSet = sprite.tileSet;
            KeySlots slots = GameApp.current().getSound();
            BufferSlot slot = slots.getSlot(131076);
            StreamReader source = slot.source;
            PixelSource tileA = PixelSource.cast(source.getObject(4));
            PixelSource tileB = PixelSource.cast(source.getObject(3));
            PixelSource tileC = PixelSource.cast(source.getObject(6));
            PixelSource tileD = PixelSource.cast(source.getObject(5));

            if (item.selected) {
                if (tileSet == tileA) sprite.setTileSet(tileC);
                else if (tileSet == tileB) sprite.setTileSet(tileD);
            } else {
                if (tileSet == tileC) sprite.setTileSet(tileA);
                else if (tileSet == tileD) sprite.setTileSet(tileB);
            }
            slots.processEntry(slot);
        } else if (kind == 14) {
            // Kind 14 drives the sprite in child 1 instead of child 0 for the frame changes below.
            child = item.childAt(1);
        }
        // A press (-125) shows tile 1 for payload 1 and tile 0 otherwise, but only on an enabled,
        // pressable item; action -126 below ignores those flags.
        if (item.enabled && action == -125 && item.pressable) {
            ((AnimatedTileSprite) child).showTile((payload == 1) ? 1 : 0);
        }
        if (action == -126) {
            AnimatedTileSprite sprite = (AnimatedTileSprite) child;
            sprite.showTile((payload == 1) ? 0 : 2);
        }
    }

    private void handleSelect(ToggleItem item, int which) {
        KeySlots slots = GameApp.current().getSound();
        BufferSlot slot = slots.getSlot(1441836);
        StreamReader source = slot.source;
        CodecReader fontA = CodecReader.cast(source.getObject(0));
        CodecReader fontB = CodecReader.cast(source.getObject(2));
        TextWrapper text = (TextWrapper) item.childAt(0);
        // Disabled items keep their font, and values of which other than 0 or 1 change nothing,
        // yet processEntry still runs on the slot in every case.
        if (item.enabled) {
            if (which == 1) text.setFont(fontB);
            else if (which == 0) text.setFont(fontA);
        }
        slots.processEntry(slot);
    }
}
