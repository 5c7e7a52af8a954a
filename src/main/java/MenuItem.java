/**
 * Settings menu with four toggle lists, reader objects 4 to 7, for sound, auto, settings.enabled
 * and settings.lowered. updateWorker selects index 1 or 0 in each list and tags its indicators
 * with the list's key code, and isKeyPressed turns those codes back into the group id of the
 * list's current item before the base menu handles it. When built with enabled false, the items
 * -64 and -4 are removed from the list.
 */
public final class MenuItem extends ListMenu
{
    public boolean enabled;

    public MenuItem(boolean enabled)
    {
        super(1);
        this.enabled = enabled;
    }
    
    public final void updateWorker()
    {
        super.updateWorker();
        Settings settings = GameApp.current().getStats();

        ItemList sound = ItemList.from(reader.getObject(4));
        setStat(sound, Settings.isSound() ? 1 : 0, -82);
        ItemList auto = ItemList.from(reader.getObject(5));
        setStat(auto, Settings.isAuto() ? 1 : 0, -92);
        ItemList battery = ItemList.from(reader.getObject(6));
        setStat(battery, settings.enabled ? 1 : 0, -58);
        ItemList damage = ItemList.from(reader.getObject(7));
        setStat(damage, settings.lowered ? 1 : 0, -61);

        secondaryQueue.setActive(false);
        if (!enabled)
        {
            int index = SlotUtil.indexOfItem(itemList, -64);
            SlotUtil.removeItem(itemList, index);
            index = SlotUtil.indexOfItem(itemList, -4);
            SlotUtil.removeItem(itemList, index);
        }
    }

    private static void setStat(ItemList list, int index, int value)
    {
        LayoutHelper.layoutChildren(list);
        list.selectIndex(index);
        list.prevIndicator.groupId = (byte) value;
        list.nextIndicator.groupId = (byte) value;
    }
    
    private int readStat(int id)
    {
        ItemList list = ItemList.from(reader.getObject(id));
        return list.getItem(list.currentIndex).groupId;
    }
    
    public final boolean isKeyPressed(int key)
    {
        int updatedKey = key;
        boolean toggleSound = false;
        // The toggle checks read the setting before super.isKeyPressed runs: choosing -83 while
        // sound is off calls startUnlooped(3) afterwards, and choosing -93 while auto is off sets
        // effect 700.
        if (key == -82)
        {
            updatedKey = readStat(4);
            if (updatedKey == -83)
                toggleSound = !Settings.isSound();
        }

        boolean toggleAuto = false;
        if (key == -92)
        {
            updatedKey = readStat(5);
            if (updatedKey == -93)
                toggleAuto = !Settings.isAuto();
        }

        if (key == -58)
            updatedKey = readStat(6);
        if (key == -61)
            updatedKey = readStat(7);

        boolean result = super.isKeyPressed(updatedKey);
        SoundController controller = GameApp.current().getCamera();
        if (toggleSound)
            controller.startUnlooped(3);
        if (toggleAuto)
            controller.setEffect(700);

        return result;
    }

    public final boolean onItemTouched(Widget item, int event, int param3)
    {
        boolean retVal = super.onItemTouched(item, event, param3);
        if (item instanceof ToggleItem && event == -127)
        {
            // A toggle with zIndex 1 switches secondaryQueue on when param3 is 1 and off
            // otherwise.
            if (((ToggleItem) item).zIndex == 1)
                secondaryQueue.setActive(param3 == 1);
        }
        else if (event == -125 && param3 == 2 && itemList.isDescendantOf(item))
        {
            // Event -125 with param3 2 on an item inside itemList is treated as a key press of its
            // groupId.
            ToggleItem toggle = (ToggleItem) item;
            retVal = isKeyPressed(toggle.groupId);
        }
        return retVal;
    }
}
