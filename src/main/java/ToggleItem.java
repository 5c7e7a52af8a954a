/**
 * Checkable, pressable node loaded from a stream. It reports changes with dispatchEvent: -127 for
 * selection, -126 for enabled, -125 for pressed and -124 for a confirmed selection. handlePost
 * turns posts of types -121 to -119 with state 5 into release on -121 and press on the other two.
 * A disabled item ignores selection and press changes.
 */
public final class ToggleItem extends SceneNode2 {
    public byte groupId;

    public boolean selected;

    public boolean pressed;

    public boolean enabled;

    // Whether a press shows the child's pressed tile (EventDispatcher, code -125).
    public boolean pressable;

    public Widget linkedTarget;

    public byte slot;

    public ToggleItem() {
        super();
        // -1 until readFrom reads a value.
        this.slot = -1;
    }

    /**
     * An enabled item with a linked target stands for that target. Otherwise it stands for itself.
     */
    public final Widget getSelf() {
        if (this.enabled && this.linkedTarget != null) return this.linkedTarget;
        return this;
    }

    /**
     * Fields are read in stream order.
     */
    public final void readFrom(StreamReader reader) {
        super.readFrom(reader);
        this.linkedTarget = Widget.cast2(reader.readObject((byte) -58, true, false));
        this.enabled = reader.readBoolean();
        this.selected = reader.readBoolean();
        this.pressed = reader.readBoolean();
        this.slot = reader.readSignedByte();
        this.groupId = reader.readSignedByte();
    }

    public final void setChecked(boolean isChecked) {
        this.setSelectedState(isChecked, false);
    }

    @Override
    public final boolean handlePost(Widget caller, int code, int state) {
        if (code < -121 || code > -119) return super.handlePost(caller, code, state);

        switch (state) {
            case 5:
                setPressed(code != -121);
                return true;

        }
        return super.handlePost(caller, code, state);
    }

    public static ToggleItem castFrom(Object value) {
        return (ToggleItem) value;
    }

    /**
     * Sends -127 only when the selection actually changes. It sends -124 whenever value and notify
     * are both true, even without a change.
     */
    public final void setSelectedState(boolean value, boolean notify) {
        if (this.enabled) {
//			state has changed
            if (value != this.selected) {
                this.selected = value;
                dispatchEvent(this, -127, !value ? 0 : 1);
            }
            if (value && notify)
            dispatchEvent(this, -124, 0);
        }
    }

    public final void setEnabled(boolean isEnabled) {
        if (isEnabled == this.enabled) return;
        // Press and check are cleared while enabled is still true, because setSelectedState
        // ignores calls on a disabled item.
        if (!isEnabled) {
            this.clearPressed();
            setChecked(false);
        }
        this.enabled = isEnabled;
        dispatchEvent(this, -126, !this.enabled ? 0 : 1);
        if (!this.enabled && this.hasFocus()) this.raise();
    }

    private void clearPressed() {
        if (this.pressed) {
            this.pressed = false;
            dispatchEvent(this, -125, 2);
        }
    }

    public final void setPressed(boolean isPressed) {
        if (this.enabled && isPressed != this.pressed) {
            this.pressed = isPressed;
            dispatchEvent(this, -125, !this.pressed ? 0 : 1);
        }
    }
}
