import java.lang.reflect.Field;

import org.microemu.MIDletBridge;
import org.microemu.app.Common;

/** Presses the phone's keys on the running game and reads what the game shows. */
final class Phone
{
	static final int LEFT_SOFT = -1, RIGHT_SOFT = -4, UP = -59, DOWN = -60, LEFT = -61, RIGHT = -62, FIRE = -26;
	
	
	static AntGameCanvas canvas()
	{
		return GMidlet.midlet.canvas;
	}
	
	
	/** presses a key and lets it go, each for long enough for the game loop to see it */
	static void press( int keyCode )
	{
		canvas().keyPressed( keyCode );
		sleep( 100 );
		canvas().keyReleased( keyCode );
		sleep( 100 );
	}
	
	
	static int state()
	{
		return ( ( Integer )get( AntGameCanvas.class, "state", null ) ).intValue();
	}
	
	
	static int cursor()
	{
		return ( ( Integer )get( AntGameCanvas.class, "cursor", null ) ).intValue();
	}
	
	
	/** waits until the canvas is in the state, for at most 10 s */
	static void waitForState( int state )
	{
		for ( int i = 0; i < 200 && state() != state; ++i )
			sleep( 50 );
	}
	
	
	/** from the start past the splash and the prompt, or back from any screen, to the main menu */
	static void toMainMenu()
	{
		if ( state() < 2 )
		{
			waitForState( 1 );
			while ( canvas().timer <= 3000 )
				sleep( 50 );
			press( RIGHT );
			waitForState( 2 );
		}
		for ( int i = 0; i < 20 && state() != 2; ++i )
			press( LEFT_SOFT );
	}
	
	
	/** holds a direction key until the ant sets off, then waits until it stands again */
	static void walk( int keyCode, int steps )
	{
		for ( int i = 0; i < steps; ++i )
		{
			canvas().keyPressed( keyCode );
			for ( int t = 0; t < 200 && playerState() < 2; ++t )
				sleep( 5 );
			canvas().keyReleased( keyCode );
			for ( int t = 0; t < 300 && playerState() >= 2; ++t )
				sleep( 10 );
		}
	}
	
	
	static int playerState()
	{
		return ( ( Integer )get( PlayerActor.class, "state", null ) ).intValue();
	}
	
	
	/** chooses a main menu item from its top */
	static void choose( int item )
	{
		while ( cursor() != item )
			press( DOWN );
		press( RIGHT_SOFT );
	}
	
	
	/** Exit, yes, then starts the MIDlet again as the emulator's launcher does; gives its class loader */
	static ClassLoader exitAndRestart()
	{
		choose( 5 );
		press( RIGHT_SOFT );
		for ( int i = 0; i < 200 && MIDletBridge.getCurrentMIDlet() == GMidlet.midlet; ++i )
			sleep( 50 );
		( ( Common )MIDletBridge.getMicroEmulator() ).initMIDlet( true );
		// The new game reads its records just after it enters state 1, and its timer runs from the
		// next frame on.
		Object midlet = MIDletBridge.getCurrentMIDlet(), canvas = null;
		for ( int i = 0; i < 200 && ( canvas == null || ( ( Integer )get( canvas.getClass(), "timer", canvas ) ).intValue() == 0 ); ++i )
		{
			sleep( 50 );
			canvas = get( midlet.getClass(), "canvas", midlet );
		}
		return midlet.getClass().getClassLoader();
	}
	
	
	static Object get( Class c, String field, Object of )
	{
		try
		{
			Field f = c.getDeclaredField( field );
			f.setAccessible( true );
			return f.get( of );
		}
		catch ( Exception ex )
		{
			throw new IllegalStateException( ex );
		}
	}
	
	
	static void sleep( long ms )
	{
		try
		{
			Thread.sleep( ms );
		}
		catch ( InterruptedException ex )
		{
			throw new IllegalStateException( ex );
		}
	}
}
