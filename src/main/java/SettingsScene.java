/**
 * After each base worker update, sends object 11 from the reader as text and sets mode -96; keys
 * -83 and -84 return the result of handling key -106 instead.
 */
public final class SettingsScene extends ToolbarItem {
    public final void updateWorker()
    {
        super.updateWorker();
        ByteString result = ByteString.fromObject(reader.getObject(11));
        primaryQueue.sendText(result);
        primaryQueue.setMode(-96);
    }

    public final boolean isKeyPressed(int key)
    {
        boolean handled = super.isKeyPressed(key);
        if (key == -83 || key == -84) {
            handled = super.isKeyPressed(-106);
        }

        return handled;
    }
}
