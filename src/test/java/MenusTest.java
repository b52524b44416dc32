/*
 * Checks the main menu and each screen it opens by sending keys to the running canvas and reading
 * AntGameCanvas's statics, with its state and cursor fields read by reflection through Phone. Each
 * test starts from the main menu, state 2, and tests that set level times put them back to 0 so
 * later tests see none.
 */
import static org.junit.Assert.*;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith( EmulatorRunner.class )
public class MenusTest
{
	@Before
	public void mainMenu()
	{
		Phone.toMainMenu();
	}
	
	
	@Test
	public void sixItemsWrapAndEachOpensItsScreenAndComesBack()
	{
		// States opened by the six items in order; the left soft key returns from each to state 2.
		final int[] screens = { 3, 5, 7, 8, 9, 10 };
		while ( Phone.cursor() != 0 )
			Phone.press( Phone.DOWN );
		// UP from item 0 wraps round to item 5, the last.
		Phone.press( Phone.UP );
		assertEquals( 5, Phone.cursor() );
		Phone.press( Phone.DOWN );
		for ( int item = 0; item < 6; ++item )
		{
			assertEquals( item, Phone.cursor() );
			// Even items are chosen with the right soft key and odd ones with fire, so both ways
			// of choosing are checked.
			Phone.press( item % 2 == 0 ? Phone.RIGHT_SOFT : Phone.FIRE );
			assertEquals( screens[item], Phone.state() );
			Phone.press( Phone.LEFT_SOFT );
			assertEquals( 2, Phone.state() );
			Phone.press( Phone.DOWN );
		}
		assertEquals( 0, Phone.cursor() );
	}
	
	
	@Test
	public void timesShowEachLevelAndTheTotal()
	{
		AntGameCanvas.times[0] = 75;
		AntGameCanvas.times[1] = 3725;
		Phone.choose( 1 );
		assertEquals( 5, Phone.state() );
		assertEquals( "Level 1", AntGameCanvas.menuHeaders[0] );
		// Per level, minutes are not folded into hours: 3725 s shows as 62:05, while the total 75
		// + 3725 = 3800 s shows as 01:03:20.
		assertEquals( "01:15", AntGameCanvas.menuItems[0] );
		assertEquals( "62:05", AntGameCanvas.menuItems[1] );
		assertEquals( "--:--", AntGameCanvas.menuItems[2] );
		assertEquals( "Total", AntGameCanvas.menuHeaders[10] );
		assertEquals( "01:03:20", AntGameCanvas.menuItems[10] );
		AntGameCanvas.times[0] = AntGameCanvas.times[1] = 0;
	}
	
	
	@Test
	public void aboutShowsTheHowToPlayWrappedAndScrolls()
	{
		Phone.choose( 2 );
		assertEquals( 7, Phone.state() );
		String[] lines = AntGameCanvas.menuItems;
		StringBuffer text = new StringBuffer();
		for ( int i = 0; i < lines.length; ++i )
		{
			// Each wrapped line must fit in under 92 pixels of the small font, and the lines
			// joined with spaces must give back the text.
			assertTrue( lines[i], AntGameCanvas.smallFont.stringWidth( lines[i] ) < 92 );
			text.append( i == 0 ? "" : " " ).append( lines[i] );
		}
		assertEquals( Strings.text[27].replace( '\n', ' ' ), text.toString() );
		// a longer text than the screen holds scrolls by a page
		assertTrue( lines.length > AntGameCanvas.visibleRows );
		Phone.press( Phone.DOWN );
		// DOWN scrolls by a whole page, visibleRows lines, and UP returns to the top.
		assertEquals( AntGameCanvas.visibleRows, AntGameCanvas.scrollOffset );
		Phone.press( Phone.UP );
		assertEquals( 0, AntGameCanvas.scrollOffset );
	}
	
	
	@Test
	public void wrapTextBreaksAtNewLinesAndInsideLongWords()
	{
		assertNull( AntGameCanvas.wrapText( null, 92, AntGameCanvas.smallFont ) );
		// A trailing newline adds no empty line: "ab\ncd\n" gives just two lines.
		String[] lines = AntGameCanvas.wrapText( "ab\ncd\n", 92, AntGameCanvas.smallFont );
		assertEquals( 2, lines.length );
		assertEquals( "cd", lines[1] );
		// A single word wider than 40 pixels is broken inside the word, and no letter is lost.
		lines = AntGameCanvas.wrapText( "WWWWWWWWWWWWWWWWWWWW", 40, AntGameCanvas.smallFont );
		assertTrue( lines.length > 1 );
		StringBuffer text = new StringBuffer();
		for ( int i = 0; i < lines.length; ++i )
		{
			assertTrue( AntGameCanvas.smallFont.stringWidth( lines[i] ) < 40 );
			text.append( lines[i] );
		}
		assertEquals( "WWWWWWWWWWWWWWWWWWWW", text.toString() );
	}
	
	
	@Test
	public void infoShowsTheVersion()
	{
		Phone.choose( 3 );
		assertEquals( 8, Phone.state() );
		StringBuffer text = new StringBuffer();
		for ( int i = 0; i < AntGameCanvas.menuItems.length; ++i )
			text.append( AntGameCanvas.menuItems[i] ).append( ' ' );
		// The test run passes midlet.version as a system property, and the info screen must show
		// it.
		assertTrue( text.toString(), text.toString().indexOf( "Version " + System.getProperty( "midlet.version" ) ) >= 0 );
	}
	
	
	@Test
	public void soundScreenTurnsSoundOffAndOn()
	{
		Phone.choose( 4 );
		assertEquals( 9, Phone.state() );
		boolean on = Sound.isEnabled();
		Phone.press( Phone.RIGHT_SOFT );
		assertEquals( !on, Sound.isEnabled() );
		Phone.press( Phone.RIGHT_SOFT );
		assertEquals( on, Sound.isEnabled() );
	}
}
