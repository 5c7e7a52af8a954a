/**
 * Reacts to an effect code on a layout item by changing how control panels look, using resources
 * held in cache slots of the shared scene. For effect -127, a type 1 panel and each entry of a
 * type 7 panel's selection list get a font picked by applyDirectionEffect. Type 5 and 14 panels go
 * to applyEffectValue, which swaps tile maps or selects tiles. Both helpers read objects from a
 * cache slot and refresh that slot afterwards. When the scene has flag 2, value 1 with effect -127
 * also passes the item to the scene's timer track.
 */
public final class PieceEffectHandler {
    public final void handleEffect(Actor scene, LayoutItem piece, int effect, int value) {
        if (piece instanceof ControlRouter panel) {
            byte controlType = panel.type;
            if (effect == -127) {
                if (controlType == 1) {
                    applyDirectionEffect(panel, value);
                } else if (controlType == 7) {
                    // Child 1 of a type 7 panel is cast to a selection list, so any other child
                    // type fails here.
                    SelectionList list = (SelectionList) panel.getChild(1);
                    int count = list.getCount();
                    // Walks the entries from last to first and applies the same value to each of
                    // them.
                    for (int i = count - 1; i >= 0; i--) {
                        ControlRouter entry = list.getItem2(i);
                        applyDirectionEffect(entry, value);
                    }
                }

                if (value == 1 && (controlType == 8 || controlType == 7 || controlType == 11)) {
                    scene.hasPermission(24);
                }
            }
            if (controlType == 14 || controlType == 5) {
                applyEffectValue(panel, effect, value, controlType);
            }
        }

        if (scene.hasFlag(2) && effect == -127 && value == 1) {
            // The scene is cast to SceneScreen here. A null timer means the item is not forwarded.
            PlayerTrack track = ((SceneScreen) scene).timer;
            if (track != null) {
                track.onSelect(piece);
            }
        }
    }

    private void applyEffectValue(ControlRouter panel, int effect, int value, int controlType) {
        LayoutItem baseSprite = panel.getChild(0);
        if (effect == -127 && controlType == 5) {
            TileSprite sprite = (TileSprite) baseSprite;
            ShortSource map = sprite.tileMap;
            GameScreen2 scene = GameScreen2.getInstance2();
            ResourceCache cache = scene.getEffects();
            SlotEntry slot131076 = cache.getSlotAt(131076);
            SerialReader state = slot131076.payload;

            ShortSource mapIndex4 = ShortSource.cast(state.getObject(4));
            ShortSource mapIndex3 = ShortSource.cast(state.getObject(3));
            ShortSource mapIndex6 = ShortSource.cast(state.getObject(6));
            ShortSource mapIndex5 = ShortSource.cast(state.getObject(5));

            // A focused panel moves from map 4 to 6 or from map 3 to 5, and an unfocused one moves
            // back, so the map follows focus. The maps are compared by reference, and a map
            // matching none of them is left as it is.
            if (panel.focused) {
                if (map == mapIndex4) {
                    sprite.setTileMap(mapIndex6);
                } else if (map == mapIndex3) {
                    sprite.setTileMap(mapIndex5);
                }
            } else if (map == mapIndex6) {
                sprite.setTileMap(mapIndex4);
            } else if (map == mapIndex5) {
                sprite.setTileMap(mapIndex3);
            }
            cache.refreshSlot(slot131076);
        } else if (controlType == 14) {
            // Type 14 panels take their tile sprite from child 1 instead of child 0.
            baseSprite = panel.getChild(1);
        }

        if (panel.enabled && effect == -125 && panel.inverted) {
            TileSprite sprite = (TileSprite) baseSprite;
            // Runs only for enabled, inverted panels: value 1 selects tile 1 and any other value
            // selects tile 0.
            sprite.selectTile(value == 1 ? 1 : 0);
        }

        if (effect == -126) {
            TileSprite sprite = (TileSprite) baseSprite;
            // Value 1 selects tile 0, and any other value selects tile 2.
            sprite.selectTile(value == 1 ? 0 : 2);
        }
    }

    private void applyDirectionEffect(ControlRouter entry, int value) {
        GameScreen2 scene = GameScreen2.getInstance2();
        ResourceCache cache = scene.getEffects();
        SlotEntry slot884763 = cache.getSlotAt(884763);
        SerialReader state = slot884763.payload;
        Slot facet0 = Slot.fromObject(state.getObject(0));
        Slot facet2 = Slot.fromObject(state.getObject(2));

        TextBlock text = (TextBlock) entry.getChild(0);
        // Disabled entries keep their font, and values other than 0 or 1 change nothing, but the
        // slot below is still refreshed.
        if (entry.enabled) {
            if (value == 1) {
                text.setFont(facet2);
            } else if (value == 0) {
                text.setFont(facet0);
            }
        }
        cache.refreshSlot(slot884763);
    }
}
