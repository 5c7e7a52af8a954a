public final class PanelScreen extends BaseScene
{
  public TextWrapper panel;
  
  public final void setPaused(boolean paused)
  {
    panel.setFocused(false);
    super.setPaused(paused);
  }
  
  /**
   * The label is rebuilt from the active slot's position on every update. Focus is cleared here
   * and set again in runController.
   */
  public final void updateWorker()
  {
    super.updateWorker();
    ByteString labelText = new ByteString();
    labelText.appendChain(SlotManager.getInstance().activeSlot.position);
    panel.setText(labelText);
    panel.setFocused(false);
  }
  
  public final void initState()
  {
    // rootNode and contentNode are assigned before super.initState() runs.
    rootNode = SceneNode2.cast3(Resources.get(6));
    contentNode = ((SceneNode2)SceneNode2.cast3(Resources.get(7)).childAt(0));
    panel = TextWrapper.fromObject(Resources.get(5));
    super.initState();
  }
  
  public final void release()
  {
    panel = null;
    super.release();
  }
  
  public final void runController()
  {
    // Focus is set before the base controller runs.
    panel.setFocused(true);
    super.runController();
  }
}
