/**
 * Forwards keyValue to one of three catalog setters, chosen by width 14, 15 or 16. It then
 * dispatches -103 to the HUD for every width.
 */
public final class StatSlider extends Block
{
  public final void activate(int keyValue)
  {
    int zIdx = width;
    GameApp app = GameApp.current();
    PurchaseCatalog catalSel = app.getAnimations();
    if (zIdx == 14) {
      catalSel.setStatus(keyValue);
    } else if (zIdx == 15) {
      catalSel.setBuyUriMode(keyValue);
    } else if (zIdx == 16) {
      catalSel.setCatUriMode(keyValue);
    }
    app.getHud().dispatch(-103);
  }
  
  public final void deactivate() {}
}
