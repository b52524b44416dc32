/*
 * Drives level 1 frame by frame with no real keys or clock: press sends one 20 ms frame with the
 * key down and then 1.5 s of empty frames, step presses again when the first press only turned the
 * ant, and walk maps the letters U, R, D and L to steps. Actor positions are read as 24-pixel
 * cells from their 16.16 fixed-point coordinates. Each test returns to the main menu and builds a
 * new GameScreen, which respawns every actor of the level.
 */
import static org.junit.Assert.*;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

/**
 * The rules of a level, played on level 1 through GameScreen.handleInput with the game's own key
 * bits and a clock that the test advances. The player starts at cell 2,2 facing right.
 */
@RunWith( EmulatorRunner.class )
public class LevelRulesTest
{
	/**
	 * Key bits as handleInput reads them; FIRE, 0x80, also lies inside the 0x1090 mask that closes
	 * the pause menu.
	 */
	private static final int UP = 0x01, DOWN = 0x02, LEFT = 0x04, RIGHT = 0x08, FIRE = 0x80;
	
	private GameScreen screen;
	
	
	@Before
	public void levelOne()
	{
		Phone.toMainMenu();
		// Level index 0 is level 1; the constructor loads the images and calls restart, which
		// spawns the actors.
		screen = new GameScreen( 0 );
	}
	
	
	/** lets the level run for ms, in 20 ms frames with no key */
	private void run( int ms )
	{
		// Rounds up to whole 20 ms frames: run(30) runs two frames, 40 ms in all.
		for ( int t = 0; t < ms; t += 20 )
			screen.handleInput( 0, 0, 0, 20 );
	}
	
	
	/** one frame with the key pressed, then time to carry it out */
	private void press( int key )
	{
		screen.handleInput( key, key, 0, 20 );
		run( 1500 );
	}
	
	
	/** a step, the first press only turning when the ant faces another way */
	private void step( int key )
	{
		int x = cellX( PlayerActor.instance ), y = cellY( PlayerActor.instance );
		press( key );
		// Still on the same cell means the first press only turned the ant, so it presses again; a
		// blocked step stays put after both presses.
		if ( x == cellX( PlayerActor.instance ) && y == cellY( PlayerActor.instance ) )
			press( key );
	}
	
	
	private void walk( String keys )
	{
		final int[] bits = { UP, RIGHT, DOWN, LEFT };
		for ( int i = 0; i < keys.length(); ++i )
			step( bits["URDL".indexOf( keys.charAt( i ) )] );
	}
	
	
	private static int cellX( Actor actor )
	{
		// Shifting by 16 gives pixels and dividing by 24 gives the cell: pixel 60 is cell 2.
		return ( actor.posX >> 16 ) / 24;
	}
	
	
	private static int cellY( Actor actor )
	{
		return ( actor.posY >> 16 ) / 24;
	}
	
	
	private static void assertAt( int x, int y )
	{
		// Comparing "x,y" strings makes a failure show both coordinates at once.
		assertEquals( x + "," + y, cellX( PlayerActor.instance ) + "," + cellY( PlayerActor.instance ) );
	}
	
	
	@Test
	public void stepsOntoGroundButNotIntoAWallOrAShrub()
	{
		step( UP );
		assertAt( 2, 2 );
		step( LEFT );
		assertAt( 2, 2 );
		step( RIGHT );
		assertAt( 3, 2 );
		// a cell whose stored tile byte is 0 (id -1) is open ground as well
		Backdrop.instance.setTile( 4 * 24, 2 * 24, ( byte )-1 );
		step( RIGHT );
		assertAt( 4, 2 );
	}
	
	
	@Test
	public void aClosingTileVanishesTheAntThatComesBackAtTheCheckpointWithALifeFewer()
	{
		walk( "RRRRRD" );
		assertAt( 7, 3 );
		press( LEFT );
		// Waits frame by frame until cell 6,3 opens, probing its centre pixel, 6 * 24 + 12 = 156
		// across and 84 down.
		while ( Backdrop.instance.isBlocked( 6 * 24 + 12, 3 * 24 + 12 ) )
			run( 20 );
		press( LEFT );
		assertAt( 6, 3 );
		// Up to 10 s for the tile to close under the ant, then 4 s for the vanish and the return
		// at cell 7,3.
		for ( int i = 0; i < 100 && !PlayerActor.isVanishing(); ++i )
			run( 100 );
		run( 4000 );
		assertEquals( 2, PlayerActor.lives );
		assertAt( 7, 3 );
	}
	
	
	@Test
	public void aRaftCarriesTheAntOverTheWaterAndGoesBackWhenLeft()
	{
		walk( "RRRRRDDDR" );
		step( RIGHT );
		// attached is the actor the ant rides; the cast fails if the ant boarded anything but a
		// raft.
		Drifter raft = ( Drifter )PlayerActor.attached;
		assertNotNull( raft );
		run( 3000 );
		assertFalse( raft.drifting );
		assertAt( 11, 5 );
		step( RIGHT );
		assertAt( 12, 5 );
		assertNull( PlayerActor.attached );
		run( 3000 );
		// Left without its rider, the raft drifts back and stops at cell 9.
		assertEquals( 9, cellX( raft ) );
	}
	
	
	@Test
	public void aWaterBeetleStopsForItsRiderWhoMayLeaveItForAnother()
	{
		walk( "RRRRRDDDRR" );
		run( 3000 );
		walk( "RUU" );
		assertAt( 12, 3 );
		Patroller upper = null, lower = null;
		// The beetles keep walking, so each one is searched for over cells 13 to 15 of its row.
		for ( int x = 13; x <= 15 && upper == null; ++x )
			upper = ( Patroller )Actor.findEntityAt( x, 3, null );
		for ( int x = 13; x <= 15 && lower == null; ++x )
			lower = ( Patroller )Actor.findEntityAt( x, 4, null );
		press( RIGHT );
		while ( cellX( upper ) != 13 )
			run( 20 );
		// One frame with RIGHT, sent when the upper beetle is in cell 13 next to the ant; boarding
		// starts the beetle's stun.
		screen.handleInput( RIGHT, RIGHT, 0, 20 );
		assertSame( upper, PlayerActor.attached );
		assertTrue( upper.stun > 0 );
		run( 1500 );
		press( DOWN );
		while ( cellX( lower ) != cellX( upper ) )
			run( 20 );
		screen.handleInput( DOWN, DOWN, 0, 20 );
		assertSame( lower, PlayerActor.attached );
		// Moving to the lower beetle leaves the upper one with no stun left while the lower one's
		// stun runs.
		assertEquals( 0, upper.stun );
		assertTrue( lower.stun > 0 );
	}
	
	
	@Test
	public void aThrownPebbleClearsAShrub()
	{
		ShrubImages shrub = ( ShrubImages )Actor.findEntityAt( 1, 2, null );
		walk( "RR" );
		assertEquals( 1, PlayerActor.pendingCount );
		// After RR the ant faces right at 4,2, so LEFT turns it toward the shrub at 1,2 before it
		// throws.
		press( LEFT );
		press( FIRE );
		run( 1000 );
		assertFalse( shrub.alive );
		assertEquals( 0, PlayerActor.pendingCount );
		walk( "LLL" );
		assertAt( 1, 2 );
	}
	
	
	@Test
	public void theBigBeetleTakesThreeHits()
	{
		walk( "RRRR" );
		assertEquals( 3, PlayerActor.pendingCount );
		Actor boss = Actor.findEntityAt( 9, 2, null );
		assertTrue( boss instanceof BossImages );
		for ( int hits = 1; hits <= 3; ++hits )
		{
			press( FIRE );
			run( 1000 );
			// The beetle is still found at 9,2 after hits 1 and 2; the third hit parks it at 0,0,
			// so it is no longer found there.
			assertEquals( hits < 3, Actor.findEntityAt( 9, 2, null ) == boss );
		}
	}
	
	
	@Test
	public void theRedAntCatchesTheAnt()
	{
		walk( "RRRRRDDDLLLLD" );
		assertAt( 3, 6 );
		for ( int i = 0; i < 40 && !PlayerActor.isVanishing(); ++i )
		{
			if ( cellY( PlayerActor.instance ) == 6 )
				step( DOWN );
			else
				run( 500 );
		}
		assertTrue( PlayerActor.isVanishing() );
		run( 3000 );
		assertEquals( 2, PlayerActor.lives );
		assertAt( 7, 3 );
	}
	
	
	@Test
	public void trapsCatchAtOnceOrAfterTheirKindTimesHalfASecond()
	{
		walk( "RRRRR" );
		// a trap of kind 3 on cell 8,2
		screen.handleInput( RIGHT, RIGHT, 0, 20 );
		run( 1200 );
		assertAt( 8, 2 );
		assertFalse( PlayerActor.isVanishing() );
		run( 1000 );
		assertTrue( PlayerActor.isVanishing() );
		run( 4000 );
		// back at the start; a trap of kind 0 on cell 1,5
		walk( "RRRRRDDDLLLLL" );
		assertAt( 2, 5 );
		// Kind 0 needs no standing time, so the ant vanishes soon after it arrives on 1,5.
		screen.handleInput( LEFT, LEFT, 0, 20 );
		run( 700 );
		assertTrue( PlayerActor.isVanishing() );
	}
	
	
	@Test
	public void losingTheLastLifeLeadsToTheLevelSelect()
	{
		// The sixth step ends on the kind 3 trap at 8,2; with no lives left the vanish leads to
		// state 3, the level select.
		PlayerActor.lives = 0;
		walk( "RRRRRR" );
		run( 5000 );
		assertEquals( 3, Phone.state() );
	}
	
	
	@Test
	public void aWinKeepsTheBetterTimeInWholeSecondsAndUnlocksTheNextLevel()
	{
		AntGameCanvas.times[0] = 0;
		GameScreen.highestLevel = 0;
		// 400 ms is 0 whole seconds, stored as 1 by Math.max; 9000 ms then gives 9, not better
		// than 1, so times[0] stays 1.
		screen.clock = 400;
		screen.onWin();
		assertEquals( 1, AntGameCanvas.times[0] );
		assertEquals( 1, GameScreen.highestLevel );
		assertEquals( 5, Phone.state() );
		screen.clock = 9000;
		screen.onWin();
		assertEquals( 1, AntGameCanvas.times[0] );
		// At level 9 the time of 9 s is kept, but highestLevel does not go past 9.
		GameScreen.level = 9;
		GameScreen.highestLevel = 9;
		screen.onWin();
		assertEquals( 9, AntGameCanvas.times[9] );
		assertEquals( 9, GameScreen.highestLevel );
	}
}
