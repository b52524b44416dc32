/*
 * Opens the main-menu exit entry, backs out once, then sets sound, level and record values, exits
 * and restarts on a new class loader, and reads each value back from the reloaded classes.
 */
import static org.junit.Assert.*;

import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith( EmulatorRunner.class )
public class RecordsTest
{
	@Test
	public void exitAsksThenSavesTheRecordsThatARestartReadsBack()
	{
		Phone.toMainMenu();
		Phone.choose( 5 );
		assertEquals( 10, Phone.state() );
		// From state 10 the left soft key returns to state 2 with the cursor still on entry 5.
		Phone.press( Phone.LEFT_SOFT );
		assertEquals( 2, Phone.state() );
		assertEquals( 5, Phone.cursor() );
		
		Sound.disable();
		GameScreen.highestLevel = 4;
		AntGameCanvas.times[2] = 42;
		AntGameCanvas.playerTag = "tag";
		AntGameCanvas.playerName = "Ann";
		ClassLoader restarted = Phone.exitAndRestart();
		assertEquals( -2, Phone.state() );
		
		try
		{
			// The restarted loader's classes differ from those named directly here, so their
			// fields are read by reflection.
			Class canvas = restarted.loadClass( "AntGameCanvas" );
			// Polls up to 100 times, 50 ms apart (about 5 s), until the restarted canvas reaches
			// state 1 or more.
			for ( int i = 0; i < 100 && ( ( Integer )Phone.get( canvas, "state", null ) ).intValue() < 1; ++i )
				Phone.sleep( 50 );
			assertEquals( Boolean.FALSE, Phone.get( restarted.loadClass( "Sound" ), "enabled", null ) );
			assertEquals( new Integer( 4 ), Phone.get( restarted.loadClass( "GameScreen" ), "highestLevel", null ) );
			assertEquals( 42, ( ( int[] )Phone.get( canvas, "times", null ) )[2] );
			assertEquals( "tag", Phone.get( canvas, "playerTag", null ) );
			assertEquals( "Ann", Phone.get( canvas, "playerName", null ) );
		}
		catch ( ClassNotFoundException ex )
		{
			fail( ex.toString() );
		}
	}
}
