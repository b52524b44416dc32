import static org.junit.Assert.*;

import javax.microedition.lcdui.Image;

import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith( EmulatorRunner.class )
public class StartTest
{
	@Test
	public void splashThenBlinkingPromptThenMainMenu()
	{
		assertEquals( 0, Phone.state() );
		Phone.waitForState( 1 );
		// a key before the prompt shows is not taken
		Phone.press( Phone.RIGHT );
		assertEquals( 1, Phone.state() );
		while ( Phone.canvas().timer <= 3000 )
			Phone.sleep( 50 );
		boolean white = false, yellow = false;
		for ( int i = 0; i < 40 && !( white && yellow ); ++i )
		{
			int colour = promptColour();
			white |= colour == 0xffffff;
			yellow |= colour == 0xfcd305;
			Phone.sleep( 30 );
		}
		assertTrue( "the prompt blinks white and yellow", white && yellow );
		// the prompt counts its frames: the loop keeps to one frame in 75 ms
		int frames = ( ( Integer )Phone.get( AntGameCanvas.class, "frameCount", null ) ).intValue();
		Phone.sleep( 750 );
		frames = ( ( Integer )Phone.get( AntGameCanvas.class, "frameCount", null ) ).intValue() - frames;
		assertTrue( frames + " frames in 750 ms", frames > 0 && frames <= 12 );
		Phone.press( Phone.FIRE );
		Phone.waitForState( 2 );
		assertEquals( 2, Phone.state() );
	}
	
	
	/** the colour of the prompt's letters as the canvas paints them now, or 0 with no prompt */
	private static int promptColour()
	{
		Image screen = Image.createImage( 132, 176 );
		Phone.canvas().paint( screen.getGraphics() );
		int[] row = new int[132];
		for ( int y = 176 - 2 * AntGameCanvas.fontHeight; y < 176 - AntGameCanvas.fontHeight; ++y )
		{
			screen.getRGB( row, 0, 132, 0, y, 132, 1 );
			for ( int x = 0; x < 132; ++x )
				if ( ( row[x] & 0xffffff ) == 0xffffff || ( row[x] & 0xffffff ) == 0xfcd305 )
					return row[x] & 0xffffff;
		}
		return 0;
	}
}
