/**
 * Keeps three switches on a container (enabled, focused and highlighted) and dispatches an event
 * on itself with its own code and a 1 or 0 value when one changes. Focus and highlight changes are
 * ignored while disabled. Disabling clears both first and may remove the item from display. load
 * restores the state from a reader, and self() forwards to the loaded target only while enabled.
 */
public final class ControlRouter extends Container {
  public boolean focused;
  public LayoutItem target;
  public boolean enabled;
  public byte mode;
  public byte level = -1;

  public boolean highlighted;

  private void clearPending() {
    if (this.highlighted) {
      this.highlighted = false;
      dispatchEvent(this, -125, 2);
    }
  }

  public final void setHighlighted(boolean value) {
    if (((enabled) && (value != this.highlighted))) {
      this.highlighted = value;
      dispatchEvent(this, -125, ((value) ? 1 : 0));
    }
  }

  public final void setEnabled(boolean value) {
    if (value == this.enabled) {
      return;
    }

    // These calls run before enabled is cleared, because setFocused returns early once enabled is
    // false and would leave focus set.
    if (!value) {
      clearPending();
      setSelected(false);
    }

    this.enabled = value;

    dispatchEvent(this, -126, ((value) ? 1 : 0));

    if ((!this.enabled) && (isInCurrent())) {
      removeFromDisplay();
    }
  }

  public final boolean handleSecondary(LayoutItem source, int id, int code) {
    boolean color;

    // Id -121 clears the highlight, while -120 and -119 set it; other ids or codes fall through to
    // the container.
    if (((id >= -121) && (id <= -119))
        && (code == 5)) {
      if (id != -121) {
        color = true;
      } else {
        color = false;
      }

      setHighlighted(color);
      return (true);
    }

    return (super.handleSecondary(source, id, code));
  }

  public final void setFocused(boolean value, boolean fire) {
    if (!this.enabled) {
      return;
    }

    if (value != this.focused) {
      this.focused = value;
      dispatchEvent(this, -127, ((value) ? 1 : 0));
    }

    // This fires even when the item is already focused, so a repeat call with fire set still
    // dispatches -124.
    if ((value) && (fire)) {
      dispatchEvent(this, -124, 0);
    }
  }

  public final void setSelected(boolean selected) {
    setFocused(selected, false);
  }

  public final void load(SerialReader reader) {
    super.load(reader);
    this.target = LayoutItem.castFrom(reader
        .readObjectValue((byte) -58, true, false));
    this.enabled = reader.readBoolean();
    this.focused = reader.readBoolean();
    this.highlighted = reader.readBoolean();
    this.level = reader.readByte();
    this.mode = reader.readByte();
  }

  public final LayoutItem self() {
    return ((this.enabled) && (this.target != null)) ? this.target : this;
  }

  public static ControlRouter castFrom2(Object object) {
    return (ControlRouter) object;
  }

}
