/*
 * Plays through the real key path: Phone hands key codes to the running canvas and the game loop's
 * own timing moves the level. The tests cover which levels the select screen lets the cursor
 * reach, that the pause menu stops the clock, and that finishing level 1 stores its time and the
 * unlock in the record store.
 */
import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

import javax.microedition.rms.RecordStore;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith( EmulatorRunner.class )
public class LevelTest
{
	@Before
	public void mainMenu()
	{
		Phone.toMainMenu();
	}
	
	
	@Test
	public void levelSelectOffersTheUnlockedLevelsOnly()
	{
		GameScreen.highestLevel = 0;
		Phone.choose( 0 );
		assertEquals( 3, Phone.state() );
		assertEquals( "Level 10", AntGameCanvas.menuItems[9] );
		// With only level 0 unlocked DOWN keeps the cursor at 0; once two is the highest, UP wraps
		// to 2 and DOWN back to 0.
		Phone.press( Phone.DOWN );
		assertEquals( 0, Phone.cursor() );
		GameScreen.highestLevel = 2;
		Phone.press( Phone.UP );
		assertEquals( 2, Phone.cursor() );
		Phone.press( Phone.DOWN );
		assertEquals( 0, Phone.cursor() );
		GameScreen.highestLevel = 0;
	}
	
	
	@Test
	public void leftSoftKeyPausesTheLevel()
	{
		Phone.choose( 0 );
		Phone.press( Phone.FIRE );
		assertEquals( 11, Phone.state() );
		GameScreen level = AntGameCanvas.levelScreen;
		Phone.press( Phone.LEFT_SOFT );
		assertTrue( level.menuOpen );
		int clock = level.clock;
		Phone.sleep( 300 );
		// The clock must not move during 300 ms with the pause menu open.
		assertEquals( clock, level.clock );
		Phone.press( Phone.RIGHT_SOFT );
		assertFalse( level.menuOpen );
		Phone.sleep( 300 );
		assertTrue( level.clock > clock );
		// leaving the screen pauses too
		Phone.canvas().hideNotify();
		assertTrue( level.menuOpen );
		Phone.canvas().showNotify();
		Phone.press( Phone.LEFT_SOFT );
		assertEquals( 2, Phone.state() );
	}
	
	
	@Test
	public void levelOnePlayedToItsGoalKeepsTheTimeAndUnlocksLevelTwo() throws Exception
	{
		Phone.choose( 0 );
		Phone.press( Phone.FIRE );
		assertEquals( 11, Phone.state() );
		// along the top row, taking the pebbles, down to the river
		Phone.walk( Phone.RIGHT, 5 );
		Phone.walk( Phone.DOWN, 3 );
		Phone.walk( Phone.RIGHT, 2 );
		assertTrue( PlayerActor.attached instanceof Drifter );
		for ( int i = 0; i < 100 && ( ( Drifter )PlayerActor.attached ).drifting; ++i )
			Phone.sleep( 50 );
		Phone.walk( Phone.RIGHT, 3 );
		Phone.waitForState( 5 );
		assertEquals( 5, Phone.state() );
		assertTrue( AntGameCanvas.times[0] > 0 );
		assertEquals( 1, GameScreen.highestLevel );
		
		// Record 1 of antrs1 holds a boolean, then the highest level and level 1's time as ints,
		// read here in that order.
		RecordStore records = RecordStore.openRecordStore( "antrs1", false );
		DataInputStream data = new DataInputStream( new ByteArrayInputStream( records.getRecord( 1 ) ) );
		records.closeRecordStore();
		data.readBoolean();
		assertEquals( 1, data.readInt() );
		assertEquals( AntGameCanvas.times[0], data.readInt() );
	}
}
