/**
 * Shows the active slot's position text in the panel read as reader object 5. The panel is hidden
 * on pause and after each update; it becomes visible only when runController runs.
 */
public final class PanelScreen extends BaseScene
{
  public TextWrapper panel;
  
  public final void setPaused(boolean paused)
  {
    panel.setVisible(false);
    super.setPaused(paused);
  }
  
  public final void updateWorker()
  {
    super.updateWorker();
    ByteString labelText = new ByteString();
    // A fresh buffer is filled on each update, so the text matches the position at that moment.
    labelText.append(SlotManager.getInstance().activeSlot.position);
    panel.setText(labelText);
    panel.setVisible(false);
  }
  
  public final void initState()
  {
    // popup and backdrop are assigned before super.initState() runs.
    popup = SceneNode2.cast3(reader.getObject(6));
    backdrop = ((SceneNode2)SceneNode2.cast3(reader.getObject(7)).childAt(0));
    panel = TextWrapper.fromObject(reader.getObject(5));
    super.initState();
  }
  
  public final void release()
  {
    panel = null;
    super.release();
  }
  
  public final void runController()
  {
    panel.setVisible(true);
    super.runController();
  }
}
