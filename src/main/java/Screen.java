/**
 * A shop form that takes the permission for keys -83 and -84 from key -106, and that labels itself
 * from resource 11 when drawn.
 */
public final class Screen extends ShopForm
{
  public final boolean hasPermission(int key)
  {
    boolean allowed = super.hasPermission(key);
    if ((key == -83) || (key == -84)) {
      allowed = super.hasPermission(-106);
    }

    return allowed;
  }

  public final void draw() {
    super.draw();
    ByteString text = ByteString.cast(Resources.getResource(11));
    label.setText(text);
    label.setMode(-96);
  }
}
