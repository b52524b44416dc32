import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

// the MIDlet: creates the game canvas, runs it on its own thread and shows it
public final class GMidlet extends MIDlet
{
	static GMidlet midlet;
	
	/** MIDlet-Version of the jar */
	static String version;
	
	AntGameCanvas canvas;
	
	
	public GMidlet()
	{
		midlet = this;
		version = getAppProperty( "MIDlet-Version" );
	}
	
	
	protected final void startApp()
	{
		// startApp runs again after pauseApp, so the canvas and its thread are made only once.
		if ( canvas == null )
		{
			canvas = new AntGameCanvas();
			new Thread( canvas ).start();
		}
		Display.getDisplay( this ).setCurrent( canvas );
	}
	
	
	protected final void pauseApp()
	{
	}
	
	
	protected final void destroyApp( boolean unconditional )
	{
		notifyDestroyed();
	}
	
	
	/**
	 * Screen 1 is asked for from the main menu and 2 from the info screen; both open the form
	 * for the player's name.
	 */
	final void showScreen( int screen )
	{
		canvas.setState( 12 );
	}
}
