import javax.microedition.media.Manager;

/**
 * Tones through Manager.playTone: 0 is the menu tune, 1 an item taken, 2 the player vanishing.
 * Nothing sounds before start(). pause() holds back the menu tune where it is and resume() lets
 * the rest of it go on; the effects sound whenever sound is enabled.
 */
public final class Sound implements Runnable
{
	/** notes of the menu tune (MIDI note numbers, 60 is middle C) */
	private static final int[] tune = { 67, 72, 76, 79, 76, 72, 74, 79 };
	
	private static boolean enabled = true;
	private static boolean started = false;
	private static boolean paused = false;
	
	/** next note of the menu tune; tune.length when it has ended */
	private static int note = tune.length;
	
	/** plays the rest of the menu tune, or null */
	private static Thread player;
	
	
	static final boolean isEnabled()
	{
		return enabled;
	}
	
	
	static final void enable()
	{
		enabled = true;
	}
	
	
	static final void disable()
	{
		enabled = false;
	}
	
	
	static final void start()
	{
		started = true;
	}
	
	
	static final void play( int sound )
	{
		if ( !started || !enabled )
			return;
		switch ( sound )
		{
		case 0:
			note = 0;
			paused = false;
			playTune();
			break;
			
		case 1:
			tone( 84, 80 );
			break;
			
		case 2:
			tone( 48, 300 );
			break;
			
		default:
			break;
		}
	}
	
	
	static final void pause()
	{
		paused = true;
	}
	
	
	static final void resume()
	{
		paused = false;
		playTune();
	}
	
	
	private static synchronized void playTune()
	{
		if ( player == null && note < tune.length )
		{
			player = new Thread( new Sound() );
			player.start();
		}
	}
	
	
	public final void run()
	{
		while ( enabled && !paused && note < tune.length )
		{
			tone( tune[note++], 150 );
			try
			{
				Thread.sleep( 180 );
			}
			catch ( InterruptedException ex )
			{ }
		}
		synchronized ( Sound.class )
		{
			player = null;
		}
		// a tune restarted or resumed while this thread was ending
		if ( enabled && !paused && note < tune.length )
			playTune();
	}
	
	
	private static void tone( int midiNote, int ms )
	{
		try
		{
			Manager.playTone( midiNote, ms, 60 );
		}
		catch ( Exception ex )
		{
			System.out.println( "E:playTone " + ex.getMessage() );
		}
	}
}
