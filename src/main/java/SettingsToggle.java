/**
 * Holds a slot that refreshSource fetches from the app's getSound. When toggled, it attaches the
 * slot's first object to the app or detaches it. refreshSource must run before setActive.
 */
public final class SettingsToggle {
    public boolean enabled;
    public BufferSlot source;

    public final boolean isReady() {
        return this.source != null && this.source.isSourceReady();
    }

    public final void refreshSource() {
        KeySlots app = GameApp.current().getSound();
        this.source = app.getSlot(0);
    }

    public final void setActive(boolean active) {
        Widget template = ItemDef.from(this.source.source.getObject(0));
        if (active) {
            template.setContainer(GameApp.current());
        } else {
            template.setContainer((SceneNode2) null);
        }
        this.enabled = active;
    }
}
