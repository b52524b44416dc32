// the texts shown by the game, by index
public final class Strings
{
	/**
	 * Callers reach each text only by its index, so an index must keep its meaning once any code
	 * uses it.
	 */
	static final String[] text = new String[93];
	
	static
	{
		// Every slot starts as an empty string, so an index with no text set below, such as 10,
		// reads as empty rather than null.
		for ( int i = 0; i < text.length; ++i )
			text[i] = "";
		text[0] = "Press any key";
		text[1] = "Thank you for playing!";
		text[2] = "Yes";
		text[3] = "No";
		text[4] = "Select";
		text[5] = "Back";
		text[6] = "Level";
		text[7] = "Cancel";
		text[8] = "Total";
		text[9] = "Change";
		text[11] = "Sound on";
		text[12] = "Sound off";
		text[13] = "OK";
		text[14] = "Player name";
		text[15] = "Name";
		// labels of the level screen
		text[16] = "Continue";
		// GameScreen shows Menu as the soft-key label during play, and Continue with Quit while
		// its pause menu is open.
		text[17] = "Menu";
		text[18] = "Quit";
		text[19] = "Lives";
		text[20] = "Paused";
		// MenusTest joins the wrapped lines of the about screen with spaces and expects this text
		// with each newline as a space.
		text[27] = "Lead the ant to the goal. "
				+ "Some tiles open and close: an ant on a closed tile is lost, and so is an ant caught "
				+ "by a patrolling ant or one that stands too long on a hidden trap. "
				+ "Ride rafts and water beetles over the water.\n"
				+ "Joystick or 2, 4, 6, 8: turn, then walk.\n"
				+ "Fire or 5: throw a pebble you picked up at a shrub or the big beetle.\n"
				+ "Left soft key: pause.";
		// The info screen must show this word followed by a space and the MIDlet-Version.
		text[29] = "Version";
		text[30] = "Do you really want to quit?";
		text[71] = "Ant Game\nA puzzle game for MIDP 2.0 phones.";
		text[92] = "Name";
	}
}
