public class ExtendedScreen extends ListScreen
{
	public ListView screen;

	public final void runController()
	{
		super.runController() ;
		// The scroll box takes the focus once the controller runs.
		this.screen.raise() ;
	}

	public final void release()
	{
		this.screen = null ;
		super.release() ;
	}

	public final void initState()
	{
		super.initState();
		this.screen = ListView.castFrom(reader.getObject(-1));
	}

	public void updateWorker()
	{
		super.updateWorker();
		// Keeps the selected entry in view after each draw.
		this.screen.scrollToFocus();
	}

}
