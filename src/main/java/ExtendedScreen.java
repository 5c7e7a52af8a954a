public class ExtendedScreen extends SceneScreen
{
	public Scrollbox screen;

	public final void updateRenderer()
	{
		super.updateRenderer() ;
		// The scroll box is removed from display after every renderer update.
		this.screen.removeFromDisplay() ;
	}

	public final void detach()
	{
		this.screen = null ;
		super.detach() ;
	}

	public final void loadFromFrame()
	{
		super.loadFromFrame();
		this.screen = Scrollbox.cast2(RendererDelegate.lookup(-1));
	}

	public void draw()
	{
		super.draw();
		// Keeps the selected entry in view after each draw.
		this.screen.scrollToSelected();
	}

}
