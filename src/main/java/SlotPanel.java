/**
 * Shows one of sixteen slot labels in a text view together with a tile chosen by slot range,
 * showing the view on press and hiding it on release. readFrom takes the view, tile sprite and
 * text view from objects 0, 1 and 3 and the labels from objects 4 to 19, and must run before
 * selectSlot.
 */
public final class SlotPanel extends GameComponent
{
    public SceneNode2 view;   
    public AnimatedTileSprite cellSet;   
    public TextWrapper slotView;
    public ByteString[] slots = new ByteString[16];

    public SlotPanel()
    {
        for (int i = 0; i < slots.length; i++)
		{
            slots[i] = null;
        }
    }

    public final void readFrom(StreamReader reader)
    {
        view = SceneNode2.cast3(reader.getObject(0));
        cellSet = AnimatedTileSprite.cast(reader.getObject(1));
        slotView = TextWrapper.fromObject(reader.getObject(3));
        
        for (int i = 0; i < slots.length; i++)
            slots[i] = ByteString.fromObject(reader.getObject(4 + i));
    }

    public final void selectSlot(int slotIndex)
	{
        int state = -1;

        // Slots 0 to 2 show tile 0, 3 to 9 tile 1 and 10 to 15 tile 2; slot 7, for example, shows
        // tile 1.
        switch (slotIndex)
        {
            case 0:
                state = 0;
                break;
            case 1:
                state = 0;
                break;
            case 2:
                state = 0;
                break;
            case 3:
                state = 1;
                break;
            case 4:
                state = 1;
                break;
            case 5:
                state = 1;
                break;
            case 6:
                state = 1;
                break;
            case 7:
                state = 1;
                break;
            case 8:
                state = 1;
                break;
            case 9:
                state = 1;
                break;
            case 10:
                state = 2;
                break;
            case 11:
                state = 2;
                break;
            case 12:
                state = 2;
                break;
            case 13:
                state = 2;
                break;
            case 14:
                state = 2;
                break;
            case 15:
                state = 2;
                break;
        }

        // slotIndex must lie in 0 to 15, the bounds of slots.
        slotView.setText(slots[slotIndex]);
        cellSet.showTile(state);
    }

    public final void onPress()
	{
        view.setVisible(true);
    }

    public final void onRelease()
	{
        view.setVisible(false);
    }

}
