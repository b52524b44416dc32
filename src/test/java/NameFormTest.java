/*
 * Checks the player name form, state 12, opened from the info screen's right soft key and the main
 * menu's left soft key, by firing its commands straight at the canvas. Names are run in sorted
 * order, so the cancel test, starting with c, runs before the ok test.
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

import org.junit.Before;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;

/** The restart ends the first MIDlet, so it comes last. */
@RunWith( EmulatorRunner.class )
@FixMethodOrder( MethodSorters.NAME_ASCENDING )
public class NameFormTest
{
	@Before
	public void mainMenu()
	{
		Phone.toMainMenu();
	}
	
	
	/** the name form's text field, once the form shows */
	private static TextField nameField()
	{
		Phone.waitForState( 12 );
		// The state changes before the Form becomes current, so this polls for up to 2 s.
		for ( int i = 0; i < 100 && !( Display.getDisplay( GMidlet.midlet ).getCurrent() instanceof Form ); ++i )
			Phone.sleep( 20 );
		return ( TextField )( ( Form )Display.getDisplay( GMidlet.midlet ).getCurrent() ).get( 0 );
	}
	
	
	private static void command( String name )
	{
		// The command is read from the canvas's private field by name and delivered as if chosen
		// on the form.
		Phone.canvas().commandAction( ( Command )Phone.get( AntGameCanvas.class, name, Phone.canvas() ), Display.getDisplay( GMidlet.midlet ).getCurrent() );
		assertEquals( 2, Phone.state() );
		// Waits up to 2 s for the canvas to be current again.
		for ( int i = 0; i < 100 && Display.getDisplay( GMidlet.midlet ).getCurrent() != Phone.canvas(); ++i )
			Phone.sleep( 20 );
		assertSame( Phone.canvas(), Display.getDisplay( GMidlet.midlet ).getCurrent() );
		// and it stays there: the key that opened the form is not taken again
		Phone.sleep( 300 );
		assertEquals( 2, Phone.state() );
	}
	
	
	@Test
	public void cancelFromTheInfoScreenKeepsTheOldName()
	{
		AntGameCanvas.playerName = "Old";
		Phone.choose( 3 );
		Phone.press( Phone.RIGHT_SOFT );
		TextField field = nameField();
		assertEquals( "Old", field.getString() );
		field.setString( "New" );
		command( "backCommand" );
		assertEquals( "Old", AntGameCanvas.playerName );
	}
	
	
	@Test
	public void okKeepsTheTypedNameInTheRecordsAcrossARestart() throws Exception
	{
		Phone.press( Phone.LEFT_SOFT );
		nameField().setString( "Zed" );
		command( "okCommand" );
		assertEquals( "Zed", AntGameCanvas.playerName );
		ClassLoader restarted = Phone.exitAndRestart();
		Class canvas = restarted.loadClass( "AntGameCanvas" );
		// The restarted game lives in a new class loader, so its statics are read by reflection;
		// state 1 or higher means its records have been read.
		for ( int i = 0; i < 100 && ( ( Integer )Phone.get( canvas, "state", null ) ).intValue() < 1; ++i )
			Phone.sleep( 50 );
		assertEquals( "Zed", Phone.get( canvas, "playerName", null ) );
	}
}
