public final class SettingsScene extends ToolbarItem {
    public final void updateWorker()
    {
        super.updateWorker();
        ByteString result = ByteString.fromObject(Resources.get(11));
        MenuScreen2.setText(result);
        MenuScreen2.onPress(-96);
    }

    public final boolean handleKey(int key)
    {
        boolean handled = super.handleKey(key);
        // Keys -83 and -84 are also handled as -106. The result of that second call replaces the
        // first.
        if (key == -83 || key == -84) {
            handled = super.handleKey(-106);
        }

        return handled;
    }
}
