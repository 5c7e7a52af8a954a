/**
 * No-op listener: handleEvent always returns false and onChanged does nothing.
 */
public class DefaultListener {
  public boolean handleEvent(LayoutItem sourceLayoutItem, int eventType, int eventData) {
    return false;
  }
  public void onChanged(int vScroll, int vScrollMax) {
  }
}
