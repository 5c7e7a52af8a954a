public final class StatusBarPanel extends ExtendedScreen
{
    public int messageIndex;
    public int secondTextIndex;
    public int firstTextIndex;
    public int titleIndex;
    public int secondId;
    public int firstId;

    public final void updateWorker()
    {
        super.updateWorker();
        StreamReader reader = this.reader;
        ByteString title = ByteString.fromObject(reader.getObject(titleIndex));
        // Object 4 of the reader is the title widget itself; only the title text comes
        // from titleIndex.
        TextWrapper.fromObject(reader.getObject(4)).setText(title);
        ByteString message = ByteString.fromObject(reader.getObject(messageIndex));
        TextWrapper body = (TextWrapper)screen.getSlot(0);
        body.setText(message);
        // Runs after the body text is set and before body.height is read for centring below.
        RowLayout2.layoutRow(screen, 11);
        ByteString firstText = ByteString.fromObject(reader.getObject(firstTextIndex));
        secondaryQueue.sendText(firstText);
        secondaryQueue.setMode(firstId);
        ByteString secondText = ByteString.fromObject(reader.getObject(secondTextIndex));
        primaryQueue.sendText(secondText);
        primaryQueue.setMode(secondId);
        // Recenter the message vertically
        if(!((SceneNode2)screen.childAt(0)).childAt(0).visible)
        {
            // Centres the body in a 206-unit band relative to its parent; a body 50 high gets (206
            // - 50) / 2 = 78, minus the parent's Y offset.
            short top = (short)((206 - body.height) / 2 - body.container.getTop());
            body.setPosition(body.left, top);
        }
        screen.refreshState();
    }

    /**
     * Only stores indices and ids; updateWorker resolves them against the screen's reader, so
     * this must run first.
     */
    public final void setup(int x, int y, int titleIndex, int messageIndex, int firstId, int firstTextIndex, int secondId, int secondTextIndex)
    {
        super.setPosition(x, y);
        this.titleIndex = titleIndex;
        this.messageIndex = messageIndex;
        this.firstId = firstId;
        this.secondId = secondId;
        this.firstTextIndex = firstTextIndex;
        this.secondTextIndex = secondTextIndex;
    }
}
