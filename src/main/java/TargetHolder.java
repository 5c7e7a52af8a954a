/**
 * Forwards state to one ControlRouter target: enabling and showing it together, storing a mode
 * byte, highlighting only when enabled, and setting text on its first child, which must be a
 * TextBlock.
 */
public final class TargetHolder {
  public ControlRouter target;

  public final void clearTarget() {
    this.target = null;
  }

  /**
   * Does nothing when there is no target or it is disabled.
   */
  public final void updateActive(boolean state) {
    if ((this.target != null) && (this.target.enabled)) {
      ControlRouter target = this.target;

      target.setHighlighted(state);
    }
  }

  public final void applyState(boolean state) {
    ControlRouter target = this.target;
    target.setEnabled(state);
    target = this.target;
    target.setVisible(state);
  }

  public final void setMode(int state) {
    // Any nonzero mode enables and shows the target; zero disables and hides it.
    applyState(state != 0 ? true : false);
    ControlRouter target = this.target;
    target.mode = (byte) state;
  }

  public final void setText(ByteString text) {
    TextBlock layout = getLayout();
    layout.setText(text);
  }

  private TextBlock getLayout() {
    ControlRouter target = this.target;
    return (TextBlock) target.getChild(0);
  }
}
