/*
 * Runs the menus and front end of a small game on a 132×176 full-screen canvas, and hands play to
 * a `GameScreen` while a level is running. `run` loops about every 75 ms. Each pass calls `update`
 * to advance a state machine keyed by the static `state`, then either repaints through
 * `paint`/`drawState` or advances the key edges itself. Key callbacks turn each key into one bit
 * of `keyState`, and each frame derives `pressed`/`released` by comparing it with `prevKeyState`.
 * Settings, the highest unlocked level, level times and the player strings persist in the record
 * store "antrs1". Images are cut from resource blobs "d0".."d3", and only one blob is held in
 * memory at a time.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.TextField;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.lcdui.game.Sprite;
import javax.microedition.rms.RecordStore;

/**
 * Nearly all fields are static, so every instance shares one set of menu, input and record state.
 */
public final class AntGameCanvas extends GameCanvas implements Runnable, CommandListener
{
	static Font smallFont = Font.getFont( Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_SMALL );
	/**
	 * `rowHeight`, `rowSpacing` and `visibleRows` below are derived from this height; for a
	 * 13-pixel font, rows are 15 pixels and 128 / 15 gives 8 visible rows.
	 */
	static int fontHeight = smallFont.getHeight();
	
	/**
	 * Bit masks built with `keyToBit`: `pressed` holds bits set now but not at the previous frame
	 * edge, and `released` holds the reverse.
	 */
	private static int pressed = 0;
	private static int released = 0;
	private static int keyState = 0;
	private static int prevKeyState = 0;
	/**
	 * Bits of keys released before any frame edge saw them held; while nonzero, the next edge
	 * still reports the press and then clears `keyState`, so a quick tap counts once.
	 */
	private static int tapped = 0;
	/**
	 * While positive, `keyPressed` and `keyRepeated` are ignored; `run` counts it down once per
	 * loop pass.
	 */
	private static int inputLock = 0;
	/**
	 * Screen id: 0 splash, 1 press-any-key, 2 main menu, 3 level select, 5 summary, 7 about, 8
	 * info, 9 sound, 10 exit, 11 in a level, 12 name form; -2 ends the loop in `run`.
	 */
	private static int state = 0;
	/**
	 * Selected row of the current menu: 0..5 on the main menu, 0..`GameScreen.highestLevel` on
	 * level select.
	 */
	private static int cursor = 0;
	boolean paused = false;
	/**
	 * `run` repaints only when this is true; `setMessage` and most input branches set it.
	 */
	static boolean redraw = false;
	/**
	 * Created on the first level start, then reused through `restart`.
	 */
	static GameScreen levelScreen;
	/** visible items in menu */
	static String[] menuItems;
	
	/** special labels (for summary page) */
	static String[] menuHeaders;
	
	public static final int rowHeight = fontHeight + 2;
	/**
	 * Index of the first list row drawn by `drawList` and `drawLevelSelect`.
	 */
	static int scrollOffset = 0;
	
	/** visible menu items */
	static int visibleRows = 128 / rowHeight;
	
	/**
	 * `splashImage` is cut from blob 0; the other images are cut from blob 1 in `loadImages`.
	 */
	static Image splashImage;
	static Image menuBar;
	static Image titleImage;
	static Image cursorImage;
	static Image borderImage;
	static Image footerImage;
	
	/**
	 * Milliseconds accumulated for the press-any delay and for the 120 ms cursor animation step.
	 */
	int timer = 0;
	
	public static final int rowSpacing = fontHeight + 2;
	
	/** message at bottom left */
	private static String leftMessage = null;
	
	/** message at bottom right */
	private static String rightMessage = null;
	
	/**
	 * X offsets of the slices of `menuBar`; slice i spans `columnX[i]` to `columnX[i+1]`, so seven
	 * entries give six slices, one per main menu row, e.g. slice 1 is 74 − 27 = 47 pixels wide.
	 */
	private static final int[] columnX = {
		0, 27, 74, 118, 159, 193, 228
	};
	
	/** Current animation frame */
	static int animFrame = 0;
	
	/** level timings */
	static int[] times;
	
	/**
	 * Both strings are written to and read from the record store; `playerName` is edited through
	 * the name form.
	 */
	static String playerTag = "";
	
	static String playerName = "name";
	
	/** Splash screen display time */
	private static int splashTimer = 0;
	
	/**
	 * Frames counted on the splash and press-any screens; the press-any text blinks using
	 * `frameCount % 10 < 5`.
	 */
	private static int frameCount = 0;
	
	/** resource data the images are created from */
	private static byte[] imageData;
	/**
	 * Index of the blob now held in `imageData`; -1 means none is loaded yet.
	 */
	private static int loadedImageSet = -1;
	/**
	 * Byte length of each blob "d0".."d3", chosen by the `index` argument of `loadImage`.
	 */
	private static final int[] imageSizes = { 9678, 7390, 11388, 1777 };
	/** input for user's name */	
	private TextField nameField;
	/**
	 * Both command labels come from the shared `Strings.text` table.
	 */
	private Command okCommand = new Command( Strings.text[13],
			Command.OK, 0 );
	private Command backCommand = new Command( Strings.text[7],
			Command.BACK, 0 );
	/** form, contains name text field */
	private Form nameForm;


	AntGameCanvas() 
	{
		// register for key input events
		super( false );
		setFullScreenMode( true );
		paused = false;
		// Ten slots, one per level; this length sets the level-select rows, the summary rows and
		// the record layout.
		times = new int[10];
	}
	
	
	/**
	 * Called by the platform when the canvas leaves the screen.
	 */
	protected final void hideNotify()
	{
		pause();
	}
	
	
	protected final void showNotify()
	{
		resume();
	}
	
	
	/**
	 * Sound resumes only on states 1..10, so music stays paused on the splash and inside a level.
	 */
	public final void resume() 
	{
		if ( paused )
		{
			paused = false;
			redraw = true;
		}
		if ( Sound.isEnabled() && state >= 1 && state <= 10 )
			Sound.resume();
	}
	
	
	/**
	 * Repeated calls do nothing until `resume`; inside a level it also asks `levelScreen` to show
	 * its menu.
	 */
	public final void pause() 
	{
		if ( !paused )
		{
			Sound.pause();
			paused = true;
			if ( state == 11 && levelScreen != null )
				levelScreen.showMenu();
		}
	}
	
	
	public final void clearRedraw()
	{
		redraw = false;
	}
	
	
	/**
	 * Maps a key code to one bit: digits 1–9 to 0x100..0x10000, 0 to 0x20000, star to 0x40000,
	 * pound to 0x80000, the listed negative codes to bits 0x01..0x80, and anything else to 0, so
	 * unknown keys are ignored. Every call prints the code.
	 */
	private int keyToBit( int keyCode )
	{
		System.out.println( "getBitKey:" + keyCode );
		switch ( keyCode )
		{
		case KEY_NUM1:
			return 0x0100;
			
		case KEY_NUM2:
			return 0x0200;
			
		case KEY_NUM3:
			return 0x0400;
			
		case KEY_NUM4:
			return 0x0800;
			
		case KEY_NUM5:
			return 0x1000;
			
		case KEY_NUM6:
			return 0x2000;
			
		case KEY_NUM7:
			return 0x4000;
			
		case KEY_NUM8:
			return 0x8000;
			
		case KEY_NUM9:
			return 0x10000;

		case KEY_STAR:
			return 0x40000;
		
		case KEY_NUM0:
			return 0x20000;
		
		case KEY_POUND:
			return 0x80000;
		
		case -26:
			return 0x80;
		case -62:
			return 0x08;
		case -61:
			return 0x04;
		case -60:
			return 0x02;
		case -59:
			return 0x01;
		case -10:
			return 0x40;
		case -4:
			return 0x10;
		case -1:
			return 0x20;
		default:
			break;
		}
		return 0;
	}
	
	
	protected final void keyPressed( int keyCode )
	{ 
		if ( inputLock > 0 )
			return;
		// Only one key is tracked: a new press replaces the whole mask.
		keyState = keyToBit( keyCode );
		// If bit 0x10 or 0x20 is pressed while the last edge still saw it held, `prevKeyState` is
		// cleared; e.g. with `prev` = 0x10, the next edge gives `pressed` = ~0 & 0x10 = 0x10, a
		// fresh press.
		if ( ( keyState & ( prevKeyState & 0x30 ) ) != 0 )
		{
			pressed = 0;
			prevKeyState = 0;
		}
	}
	
	
	protected final void keyRepeated( int keyCode )
	{
		if ( inputLock > 0 )
		{
			return;
		}
		// The previous-edge mask is left alone, so a repeat only keeps the bit set and makes no
		// new press edge.
		keyState = keyToBit( keyCode );
	} 
	
	
	/**
	 * Not gated by `inputLock`, so a release is always handled.
	 */
	protected final void keyReleased( int keyCode )
	{
		// A key already seen at an edge is simply cleared; otherwise it was pressed and released
		// within one frame, and it goes into `tapped` so the next edge still reports it.
		if ( ( prevKeyState & keyToBit( keyCode ) ) != 0 )
			keyState &= ~keyToBit( keyCode ); 
		else 
			tapped |= keyToBit( keyCode );
	} 
	
	
	public final void run()
	{
		state = 0;
		cursor = 0;
		long prevTime = System.currentTimeMillis();
		long currTime = 0;
		while ( state != -2 ) 
		{
			if ( inputLock > 0 )
				--inputLock;
			// Elapsed milliseconds since the previous pass, passed to `update` for timers.
			long time = System.currentTimeMillis() - prevTime;
			prevTime = System.currentTimeMillis();
			if ( !paused )
			{
				update( ( int )time );
				// When repainting, `paint` computes the key edges; the else branch does the same
				// work, so the edges advance once per frame either way.
				if ( redraw )
				{
					redraw = false;
					repaint();
					serviceRepaints();
				} 
				else
				{
					pressed = ~prevKeyState & keyState;
					released = prevKeyState & ~keyState;
					prevKeyState = keyState;
					if ( tapped != 0 )
						keyState = 0;
					tapped = 0;
				}
				
				Thread.yield();
				
				try
				{
					// Pads each pass to about 75 ms measured from `prevTime`; e.g. if the work
					// took 20 ms, the thread sleeps 55.
					currTime = System.currentTimeMillis() - prevTime;
					if ( currTime < 75 )
						Thread.sleep( 75 - currTime );
				} 
				catch ( Exception ex )
				{ }
			}
			else
				Thread.yield();
		}
		// Reached only after `state` becomes -2 (exit confirmed), so records are saved before the
		// MIDlet is destroyed.
		saveRecords();
		GMidlet.midlet.destroyApp( true );
	}
	
	/**
	 * Greedy wrap by pixel width: `lineStart` marks the current line, `wordStart` the last space
	 * on it, and `lineWidth` the width so far. E.g. width 20 with 5-pixel chars turns "ab cd" into
	 * "ab" and "cd". Returns null for null text.
	 */
	public static final String[] wrapText( String text, int width, Font fnt ) 
	{
		if ( text == null )
			return null;
		
		// The initial capacity guesses the line count from how many 'W' characters fit on one
		// line.
		Vector strlst = new Vector( text.length() / ( width / fnt.charWidth( 'W' ) ), 10 );
		int lineWidth = 0;
		int lineStart = 0;
		int wordStart = 0;
		
		for ( int i = 0; i < text.length(); ++i ) 
		{
			char ch;
			if ( ( ch = text.charAt( i ) ) == '\n' ) 
			{
				strlst.addElement( text.substring( lineStart, i ) );
				wordStart = i + 1;
				lineStart = wordStart;
				lineWidth = 0;
				continue;
			}
			// The space index is remembered so that, on overflow, the line breaks there and the
			// space itself is dropped.
			if ( ch == ' ' )
				wordStart = i;
			lineWidth += fnt.charWidth( ch );
			if ( lineWidth >= width ) 
			{
				// A space exists on this line, so everything before it becomes a line and the next
				// line starts after it.
				if ( wordStart != lineStart ) 
				{
					strlst.addElement( text.substring( lineStart, wordStart ) );
					wordStart = wordStart + 1;
					lineStart = wordStart;
				} 
				else 
				{
					// punctuation stays on the current line
					if ( i + 1 < text.length() ) 
					{
						if ( text.charAt( i ) == '.' ) 
						{
							continue;
						}
						if ( text.charAt( i ) == ',' ) 
						{
							continue;
						}
						if ( text.charAt( i ) == '!' ) 
						{
							continue;
						}
						if ( text.charAt( i ) == '?' ) 
						{
							continue;
						}
						if ( text.charAt( i ) == ')' ) 
						{
							continue;
						}
						if ( text.charAt( i ) == ';' ) 
						{
							continue;
						}
						if ( text.charAt( i ) == ':' ) 
						{
							continue;
						}
					}
					// A word with no space on this line is split before the current character.
					strlst.addElement( text.substring( lineStart, i ) );
					lineStart = i;
					wordStart = i;
				}
				// Width is recomputed from the new line start through the current character, so it
				// matches what the new line already holds.
				lineWidth = fnt.stringWidth( text.substring( lineStart, i + 1 ) );
			}
		}
		// Emits whatever follows the last break, unless the text ended exactly at one.
		if ( lineStart < text.length() )
			strlst.addElement( text.substring( lineStart, text.length() ) );
		
		String[] retval = new String[strlst.size()];
		for ( int i = 0; i < retval.length; ++i )
			retval[i] = ( String )strlst.elementAt( i );
		
		strlst.removeAllElements();
		return retval;
	}
	
	public final void paint( Graphics g )
	{
		// update pressed and released keys since the last frame
		pressed = ~prevKeyState & keyState;
		released = prevKeyState & ~keyState;
		prevKeyState = keyState;
		
		// All drawing is limited to the 132×176 screen area.
		g.setClip( 0, 0, 132, 176 );
		g.clipRect( 0, 0, 132, 176 );
		if ( !paused )
			drawState( g );
		
		// clear key state once a key was released
		if ( tapped != 0 )
			keyState = 0;
		tapped = 0;
	}
	
	
	/**
	 * Images are cut in sequence from blob 1 at offsets 0, 1126, 1596, 1870 and 2035, so these
	 * lengths and their order must match the blob. The footer image is kept once loaded.
	 */
	static final void loadImages()
	{
		int offset = 0;
		menuBar = loadImage( offset, 1126, 1 );
		offset += 1126;
		titleImage = loadImage( offset, 470, 1 );
		offset += 470;
		cursorImage = loadImage( offset, 274, 1 );
		offset += 274;
		borderImage = loadImage( offset, 165, 1 );
		offset += 165;
		if ( footerImage == null )
			footerImage = loadImage( offset, 150, 1 );
	}
	
	
	/**
	 * Advances the current screen by one frame from `pressed`, `keyState` and the elapsed time,
	 * and sets `redraw` when the picture changed.
	 */
	private final void update( int elapsedTime )
	{
		redraw = false;
		// Inside a level, all input goes to `levelScreen` and every frame is redrawn.
		if ( state == 11 )
		{
			levelScreen.handleInput( pressed, keyState, released, elapsedTime );
			redraw = true;
			return;
		}
		switch ( state )
		{
		// splash screen display
		case 0:
			if ( splashImage == null )
			{
				// The first pass loads the small splash from the first 603 bytes of blob 0 and
				// starts a 1000 ms timer.
				splashImage = loadImage( 0, 603, 0 );
				splashTimer = 1000;
				redraw = true;
			}
			else
			{
				splashTimer -= elapsedTime;
				++frameCount;
				// Leaves only after at least four frames and an expired timer; the large image
				// uses bytes 603..9677, the rest of blob 0, so blob 0 is not reread.
				if ( frameCount > 3 && splashTimer <= 0 )
				{
					splashImage = null;
					splashImage = loadImage( 603, 9075, 0 );
					state = 1;
					redraw = true;
					new Backdrop();
					// set level from user records:
					loadRecords();
					Sound.start();
					Sound.play( 0 );
				}
			}
			break;
			
		// press any to continue
		case 1:
			// The delay counts real time while the splash image exists and otherwise a fixed 75 ms
			// per frame; keys are accepted only after 3000 ms.
			if ( splashImage != null )
				timer += elapsedTime;
			else
				timer += 75;
			if ( timer > 3000 ) 
			{
				redraw = true;
				++frameCount;
				// Any pressed bit advances; the mask with all bits leaves `pressed` unchanged.
				if ( ( pressed & ~0 ) != 0 ) 
				{
					splashImage = null;
					System.gc();
					loadImages();
					state = 2;
					cursor = 0;
					setMessage( Strings.text[4], Strings.text[92] );
					redraw = true;
				}
			}
			break;
			
		// Play, Times, Info, About, Sound, Exit
		case 2:
			if ( pressed != 0 )
				redraw = true;
			timer += elapsedTime;
			// Advances the four-frame cursor animation every 120 ms; the modulo keeps the leftover
			// time.
			if ( timer > 120 )
			{
				timer %= 120;
				animFrame = ( ++animFrame ) & 3;
				redraw = true;
			}
			
			// up
			if ( ( pressed & 0x201 ) != 0 ) 
			{
				// Up (bits 0x201) and down (0x8002) wrap around the six main menu rows, whose
				// count is `columnX.length` − 1.
				if ( --cursor < 0 )
					cursor = columnX.length - 2;
				redraw = true;
			}
			// down
			if ( ( pressed & 0x8002 ) != 0 ) 
			{
				if ( ++cursor > columnX.length - 2 )
					cursor = 0;
				redraw = true;
			}
			// back
			if ( ( pressed & 0x20 ) != 0 )
			{
			    // Back (bit 0x20) saves the records before the MIDlet shows its screen 1.
			    saveRecords();
			    GMidlet.midlet.showScreen( 1 );
			}
			// select
			if ( ( pressed & 0x1090 ) != 0 ) 
			{
				// Select (bits 0x1090) opens a screen by row: 0 level select, 1 summary, 2 about,
				// 3 info, 4 sound, 5 exit.
				switch ( cursor )
				{
				case 0:
					setState( 3 );
					break;
					
				case 1:
					setState( 5 );
					break;
					
				case 2:
					setState( 7 );
					break;
					
				case 3:
					setState( 8 );
					break;
					
				case 4:
					setState( 9 );
					break;
					
				case 5:
					setState( 10 );
					break;
					
				default:
					break;
				}
				redraw = true;
			}
			break;
			
		// level select
		case 3:
			timer += elapsedTime;
			if ( timer > 120 )
			{
				timer %= 120;
				animFrame = ( ++animFrame ) & 3;
				redraw = true;
			}
			
			if ( ( pressed & 0x201 ) != 0 ) 
			{
				// The cursor wraps only between 0 and `GameScreen.highestLevel`, so locked levels
				// cannot be chosen.
				if ( --cursor < 0 )
					cursor = GameScreen.highestLevel;
				redraw = true;
			}
			if ( ( pressed & 0x8002 ) != 0 ) 
			{
				if ( ++cursor > GameScreen.highestLevel )
					cursor = 0;
				redraw = true;
			}
			// Keeps the cursor mid-page; e.g. with 8 visible rows, cursor 6 gives offset 2.
			if ( cursor < ( visibleRows >> 1 ) )
				scrollOffset = 0;
			else
				scrollOffset = cursor - ( visibleRows >> 1 );
			// Clamps so the last page is full; e.g. 10 items with offset 3 gives 3 + 8 ≥ 10, so
			// the offset becomes 2.
			if ( visibleRows < menuItems.length && scrollOffset + visibleRows >= menuItems.length )
				scrollOffset = menuItems.length - visibleRows;
			if ( ( pressed & 0x1090 ) != 0 )
			{
				redraw = true;
				Sound.pause();
				if ( levelScreen != null )
				{
					// An existing level screen is reused by setting the shared level index and
					// restarting it.
					GameScreen.level = cursor;
					levelScreen.restart();
				}
				else
				{
					levelScreen = new GameScreen( cursor );
				}
				// Set directly rather than through `setState`, so no menu text is rebuilt for
				// play.
				state = 11;
				cursor = 0;
				break;
			}
			if ( handleBack() )
				break;
			break;
			
		// summary
		case 5:
			if ( menuItems != null )
				scrollList( menuItems );
			if ( handleBack() )
				break;
			break;
			
		// about
		case 7:
			scrollList( menuItems );
			if ( handleBack() )
				break;
			break;
			
		// info
		case 8:
			if ( ( pressed & 0x1090 ) != 0 ) 
			{
				// Records are saved before the MIDlet switches screens. The name form empties
				// menuItems, so this screen stops here.
				saveRecords();
				GMidlet.midlet.showScreen( 2 );
				break;
			}
			// Scrolls the info text when it is longer than one page.
			scrollList( menuItems );
			if ( handleBack() )
				break;
			break;
			
		// sound
		case 9:
			timer += elapsedTime;
			if ( timer > 120 )
			{
				timer %= 120;
				animFrame = ( ++animFrame ) & 3;
				redraw = true;
			}
			if ( ( pressed & 0x1090 ) != 0 ) 
			{
				// Toggles sound, starts the menu track when enabling, and saves the setting at
				// once.
				if ( Sound.isEnabled() )
					Sound.disable();
				else
				{
					Sound.enable();
					Sound.play( 0 );
				}
				saveRecords();
				redraw = true;
			}
			if ( handleBack() )
				break;
			break;
			
		// exit
		case 10:
			// Back is checked first; only bit 0x10 confirms the exit, which ends the loop in
			// `run`.
			if ( handleBack() )
				break;
			if ( ( pressed & 0x10 ) != 0 )
			{
				Sound.pause();
				state = -2;
			}
			break;
			
		default:
			break;
		}
	}
	
	
	/**
	 * Builds `menuItems` (and `menuHeaders` for the summary) and the footer messages for the
	 * target screen, then records the state, resets the cursor and requests a redraw.
	 */
	final void setState( int state )
	{ 
		switch ( state )
		{
		// level select
		case 3: 
			scrollOffset = 0;
			menuItems = null;
			// Builds a label for all ten levels; `drawLevelSelect` greys those above
			// `highestLevel`.
			menuItems = new String[times.length];
			for ( int level = 0; level < times.length; ++level )
				menuItems[level] = Strings.text[6] + " " + ( level + 1 );
			setMessage( Strings.text[4], Strings.text[5] );
			break;
			
		// summary
		case 5:
		{
			setMessage( null, Strings.text[5] );
			scrollOffset = 0;
			menuItems = null;
			menuHeaders = null;
			// One extra row holds the total. E.g. times {65, 0, …} give "01:05", "--:--", …, then
			// the total "00:01:05".
			menuItems = new String[times.length + 1];
			menuHeaders = new String[times.length + 1];
			int total = 0;
			for ( int level = 0; level < times.length; ++level )
			{
				total += times[level];
				if ( times[level] != 0 )
					menuItems[level] = formatTime( times[level], false );
				else
					menuItems[level] = "--:--";
				menuHeaders[level] = Strings.text[6] + " " + ( level + 1 );
			}
			menuItems[times.length] = formatTime( total, true );
			menuHeaders[times.length] = Strings.text[8];
			break;
		}
			
		// about
		case 7: 
			scrollOffset = 0;
			menuItems = null;
			menuItems = wrapText( Strings.text[27], 92, smallFont );
			setMessage( null, Strings.text[5] );
			break;
			
		// info
		case 8: 
			scrollOffset = 0;
			menuItems = null;
			menuItems = wrapText( 
					  Strings.text[71] 
					+ "\n" + Strings.text[29] + " " 
					+ GMidlet.version + "\n"
					+ Strings.text[1], 
					96, smallFont );
			setMessage( Strings.text[92], Strings.text[5] );
			break;
			
		// sound
		case 9: 
			setMessage( Strings.text[9], Strings.text[5] );
			break;
			
		// exit
		case 10: 
			scrollOffset = 0;
			menuItems = null;
			menuItems = wrapText( Strings.text[30], 98, smallFont );
			setMessage( Strings.text[2], Strings.text[3] );
			break;
			
		// set level name
		case 12:
			menuItems = null;
			Sound.pause();
			// With no break, control falls into the default case, so `state` becomes 12 while the
			// form is shown, until `commandAction` switches back.
			this.showNameForm();
			// go to form..
			
		default: 
			break;
		}
		// The parameter hides the static field, so the field is named through the class.
		AntGameCanvas.state = state;
		cursor = 0;
		redraw = true;
	}
	
	
	/**
	 * Pages by whole screens and returns early when the list fits on one page. E.g. 20 rows with 8
	 * visible: down moves the offset 0 → 8 → 16, then stays at 16.
	 */
	final static void scrollList( String[] menu )
	{
		if ( ( scrollOffset == 0 ) && ( scrollOffset + visibleRows >= menu.length ) )
			return;
		if ( ( pressed & 0x201 ) != 0 )
		{
			scrollOffset -= visibleRows;
			if ( scrollOffset < 0 )
				scrollOffset = 0;
			redraw = true;
		}
		if ( ( pressed & 0x8002 ) != 0 ) 
		{
			if ( scrollOffset + visibleRows < menu.length )
			{
				scrollOffset += visibleRows;
			}
			redraw = true;
		}
	}
	
	
	/**
	 * On back (bit 0x20), returns to the main menu with the cursor on the entry that opened the
	 * current screen, restarts track 0 and returns true so the caller skips the rest of its state;
	 * otherwise returns false.
	 */
	static final boolean handleBack()
	{
		if ( ( pressed & 0x20 ) != 0 )
		{
			switch ( state )
			{
				case 3:
					cursor = 0;
					break;
					
				case 5:
					cursor = 1;
					break;
					
				case 7:
					cursor = 2;
					break;
					
				case 8:
					cursor = 3;
					break;
					
				case 9:
					cursor = 4;
					break;
					
				case 10:
					cursor = 5;
					break;
					
				// Leaving a level keeps the cursor where it was.
				case 11:
					break;
					
				default:
					cursor = 0;
					break;
			}
			state = 2;
			setMessage( Strings.text[4], Strings.text[92] );
			redraw = true;
			Sound.play( 0 );
			return true;
		}
		else
		{
			return false;
		}
	}
	
	
	private final void drawState( Graphics g ) 
	{
		if ( null == g )
			return;
		// A level draws itself, then the footer messages go on top.
		if ( state == 11 )
		{
			levelScreen.paint( g );
			drawMessages( g );
			return;
		}
		switch ( state ) 
		{
		// splash screen
		case 0: 
			g.setColor( 0xffffff );
			g.fillRect( 0, 0, 132, 176 );
			final int splashY = 88;
			if ( splashImage != null )
				g.drawImage( splashImage, 66, splashY, Graphics.HCENTER | Graphics.VCENTER ); 
			break;
			
		// press any to continue
		case 1: 
			if ( splashImage != null )
				g.drawImage( splashImage, 0, 0, Graphics.TOP | Graphics.LEFT );
			final int pressAnyY = 176 - ( 2 * fontHeight );
			// After the 3000 ms delay, the prompt blinks between white and yellow every five
			// frames.
			if ( timer > 3000 )
				drawColoredText( g, Strings.text[0], 66, pressAnyY, Graphics.TOP | Graphics.HCENTER, ( ( frameCount % 10 ) < 5 ? 0xffffff : 0xfcd305 ) );
			break;
			
		// Play, Times, Info, About, Sound, Exit
		case 2: 
			{
				final int menuTop = 1;
				drawMenuBackground( g, -1 );
				int y = menuTop;
				if ( titleImage != null )
				{
					g.drawImage( titleImage , 66, 2, Graphics.HCENTER | Graphics.TOP );
					y += titleImage.getHeight();
				}
				if ( menuBar != null )
				{
					final int barHeight = menuBar.getHeight();
					// The six rows share the height between the title and a 16-pixel footer strip.
					final int menuHeight = 176 - y - 16;
					final int itemRows = columnX.length - 1;
					final int rowHeight = menuHeight / itemRows;
					for ( int i = 0; i < columnX.length - 1; ++i )
					{
						final int barWidth = columnX[i + 1] - columnX[i];
						final int barX = 66 - ( barWidth >> 1 );
						// Each row is drawn by clipping to its slice width and shifting `menuBar`
						// left by `columnX[i]`; e.g. slice 1 (47 wide) goes at x 66 − 23 = 43.
						g.setClip( barX, y, barWidth, barHeight );
						g.drawImage( menuBar, barX - columnX[i], y, Graphics.TOP | Graphics.LEFT );
						if ( i == cursor  && cursorImage != null )
						{
							int x = barX - 20;
							final int cursorWidth = 11;
							final int y2 = y + ( ( rowHeight - cursorWidth ) >> 1 );
							g.setClip( x, y2, 11, cursorImage.getHeight() ); 
							// `cursorImage` is a strip of 11-pixel frames; the 11-pixel clip, with
							// the image shifted by `animFrame` × 11, shows one frame.
							g.drawImage( cursorImage, x - ( animFrame ) * cursorWidth, y2, Graphics.TOP | Graphics.LEFT );
						}
						y += rowHeight;
					}
					drawMessages( g );
					g.setClip( 0, 0, 132, 176 );
				}
			}
			break;
			
		// level select
		case 3: 
			drawLevelSelect( g );
			break;
			
		// summary
		case 5: 
			drawSummary( g );
			break;
			
		// about
		case 7: 
			drawAbout( g );
			break;
			
		// info
		case 8: 
			drawInfo( g );
			break;
			
		// sound
		case 9: 
			drawSoundMenu( g );
			break;
			
		// exit
		case 10: 
			drawExitConfirm( g );
			break;
			
		default: 
			break;
		}
	}
	
	
	/**
	 * The first argument is drawn at the bottom right and the second at the bottom left.
	 */
	public static final void setMessage( String right, String left )
	{
		leftMessage = left;
		rightMessage = right;
		redraw = true;
	}
	
	
	/**
	 * Draws the backdrop, the border and, for a mapped screen id, that screen's `menuBar` slice as
	 * a header at y 2. `drawStatsTable` passes 4, which maps to slice 1; -1 draws no header.
	 */
	private void drawMenuBackground( Graphics g, int menuState )
	{
		Backdrop.drawBackground( g );
		drawBorder( g );
		switch ( menuState )
		{
			case 3:
				menuState = 0;
				break;
				
			case 4:
				menuState = 1;
				break;
				
			case 7:
				menuState = 2;
				break;
				
			case 8:
				menuState = 3;
				break;
				
			case 9:
				menuState = 4;
				break;
				
			case 10:
				menuState = 5;
				break;
				
			default:
				break;
		}
		final int y = 2;
		if ( menuBar != null && menuState >= 0 )
		{
			final int barHeight = menuBar.getHeight();
			final int barWidth = columnX[menuState + 1] - columnX[menuState];
			final int barX = 66 - ( barWidth >> 1 );
			g.setClip( barX, y, barWidth, barHeight );
			g.drawImage( menuBar, barX - columnX[menuState], y, Graphics.TOP | Graphics.LEFT );
		}
		drawMessages( g );
		g.setClip( 0, 0, 132, 176 );
	}
	
	
	/**
	 * Tiles `borderImage` down the left (x 10) and right (x 116) edges every 13 pixels, and draws
	 * it rotated across the top (y 10) and bottom (y 160) every 6 pixels. Each tile is clipped to
	 * its cell and to the screen.
	 */
	private void drawBorder( Graphics g )
	{
		for ( int y = 2; y < 174; y += 13 )
		{
			g.setClip( 10, y, 6, 13 );
			g.clipRect( 0, 0, 132, 174 );
			g.drawImage( borderImage, 10, y, Graphics.TOP | Graphics.LEFT );
			g.setClip( 116, y, 6, 13 );
			g.clipRect( 0, 0, 132, 174 );
			g.drawImage( borderImage, 116, y, Graphics.TOP | Graphics.LEFT );
		}
		
		for ( int x = 2; x < 130; x += 6 )
		{
			g.setClip( x, 10, 13, 6 );
			g.clipRect( 0, 0, 130, 176 );
			g.drawRegion( borderImage, 0, 0, 13, 6, Sprite.TRANS_MIRROR_ROT270, x, 10, Graphics.TOP | Graphics.LEFT );
			g.setClip( x, 160, 13, 6 );
			g.clipRect( 0, 0, 130, 176 );
			g.drawRegion( borderImage, 0, 0, 13, 6, Sprite.TRANS_MIRROR_ROT270, x, 160, Graphics.TOP | Graphics.LEFT );
		}
		
		// Each 6×6 corner clip shows a part of `borderImage` chosen by the offset the image is
		// drawn at.
		g.setClip( 10, 11, 6, 6 );
		g.drawImage( borderImage, 10, -2, Graphics.TOP | Graphics.LEFT );
		g.setClip( 116, 11, 6, 6 );
		g.drawImage( borderImage, 116, -2, Graphics.TOP | Graphics.LEFT );
		g.setClip( 10, 161, 6, 6 );
		g.drawImage( borderImage, 10, 148, Graphics.TOP | Graphics.LEFT );
		g.setClip( 116, 161, 6, 6 );
		g.drawImage( borderImage, 116, 148, Graphics.TOP | Graphics.LEFT );
		g.setClip( 0, 0, 132, 176 );
	}
	
	
	final void drawLevelSelect( Graphics g )
	{
		final int x = 66;
		final int y = 28;
		final int menuState = 3;
		drawMenuBackground(g, menuState);
		g.setClip( 0, 0, 132, 176 );
		g.setFont( smallFont );
		for ( int i = 0, level = scrollOffset; 
			  level < times.length && i < visibleRows; 
			  ++i, ++level )
		{
			// Unlocked levels are drawn white with a shadow; locked ones are grey.
			if ( level <= GameScreen.highestLevel )
				drawShadowText( g, menuItems[level], x, y + i * rowSpacing, Graphics.TOP | Graphics.HCENTER );
			else
				drawColoredText( g, menuItems[level], x, y + i * rowSpacing, Graphics.TOP | Graphics.HCENTER, 0xcecece );
			
			// cursor
			if ( level == cursor && cursorImage != null )
			{
				int y2 = y + i * rowSpacing;
				// Places the cursor 20 pixels left of the start of the centred label.
				int x2 = x - ( smallFont.stringWidth( menuItems[level] ) >> 1 ) - 20;
				g.setClip( x2, y2, 11, cursorImage.getHeight() );
				g.drawImage( cursorImage, x2 - ( animFrame ) * 11, y2, Graphics.TOP | Graphics.LEFT );
				g.setClip( 0, 0, 132, 176 );
			}
		}
	}
	
	
	final void drawSummary( Graphics g )
	{
		drawStatsTable( g );
	}
	
	
	/**
	 * Headers (left-aligned at x 20) and values (right-aligned at x 112) use the same
	 * `scrollOffset`, so their rows stay paired.
	 */
	final void drawStatsTable( Graphics g )
	{
		final int menuState = 4;
		drawMenuBackground(g, menuState);
		g.setFont( smallFont );
		if ( AntGameCanvas.menuHeaders != null )
			drawList( g, menuHeaders, 20, 28, Graphics.TOP | Graphics.LEFT, 0xffffff  );
		if ( menuItems != null )
			drawList( g, menuItems, 112, 28, Graphics.TOP | Graphics.RIGHT, 0xfcd305 );
	}
	
	
	final void drawAbout( Graphics g )
	{
		final int menuState = 7;
		drawMenuBackground(g, menuState);
		drawList( g, menuItems, 66, 28, Graphics.TOP | Graphics.HCENTER, 0xffffff  );
	}
	
	
	/**
	 * Draws one page of rows from `scrollOffset`, moving down by `rowSpacing`.
	 */
	final void drawList( Graphics g, String[] menu, int x, int y, int anchor, int color )
	{
		int i = 0;
		int row = scrollOffset;
		g.setClip( 0, 0, 132, 176 );
		for ( i = 0; row < menu.length && i < visibleRows; ++i, ++row )
		{
			drawColoredText( g, menu[row], x, y, anchor, color );
			y += rowSpacing;
		}
		// When the list is longer than a page, the footer image is drawn at the bottom: only its
		// lower half on the first page, only its upper half on the last, and whole in between.
		if ( ( scrollOffset != 0 ) || ( scrollOffset + visibleRows < menu.length ) )
		{
			int clipHeight = footerImage.getHeight();
			int scrollBarY = 176 - clipHeight;
			if ( scrollOffset == 0 )
			{
				clipHeight >>= 1;
				scrollBarY += clipHeight;
			}
			else if ( scrollOffset + visibleRows >= menu.length )
				clipHeight >>= 1;
			g.setClip( 0, scrollBarY, 132, clipHeight );
			g.drawImage( footerImage, 66, 176, Graphics.BOTTOM | Graphics.HCENTER );
			g.setClip( 0, 0, 132, 176 );
		}
	}
	
	
	/**
	 * Formats seconds with two-digit fields: 3725 with hours gives "01:02:05", and 125 without
	 * hours gives "02:05". Minutes over 99 print more digits, e.g. 6000 gives "100:00".
	 */
	static final String formatTime( int time, boolean includeHours )
	{
		String s = "";
		if ( includeHours )
		{
			final int secs = time % 60;
			final int hours = time / 3600;
			final int mins = ( time % 3600 ) / 60;
			s += hours / 10;
			s += hours % 10;
			s += ":";
			s += mins / 10;
			s += mins % 10;
			s += ":";
			s += secs / 10;
			s += secs % 10;
		}
		else
		{
			final int secs = time % 60;
			final int mins = time / 60;
			s += mins / 10;
			s += mins % 10;
			s += ":";
			s += secs / 10;
			s += secs % 10;
		}
		return s;
	}
	
	
	final void drawInfo( Graphics g )
	{
		final int menuState = 8;
		drawMenuBackground(g, menuState);
		drawList( g, menuItems, 66, 28, Graphics.TOP | Graphics.HCENTER, 0xffffff  );
	}
	
	
	final void drawSoundMenu( Graphics g )
	{
		final int menuState = 9;
		drawMenuBackground(g, menuState);
		g.setClip( 0, 0, 132, 176 );
		g.setFont( smallFont );
		final int x = 66;
		// Shows the on or off label for the current setting, with the cursor centred on the font
		// height.
		final int y = 88;
		drawShadowText( g, Sound.isEnabled() ? Strings.text[11] : Strings.text[12], x, y, Graphics.TOP | Graphics.HCENTER );
		if ( cursorImage != null )
		{
			int y2 = y + ( fontHeight - cursorImage.getHeight() ) / 2;
			int x2 = x - ( smallFont.stringWidth( Sound.isEnabled() ? Strings.text[11] : Strings.text[12] ) >> 1 ) - 20;
			g.setClip( x2, y2, 11, cursorImage.getHeight() ); 
			g.drawImage( cursorImage, x2 - ( animFrame ) * 11, y2, Graphics.TOP | Graphics.LEFT );
			g.setClip( 0, 0, 132, 176 );
		}
	}
	
	
	final void drawExitConfirm( Graphics g )
	{
		// exit
		final int menuState = 10;
		drawMenuBackground(g, menuState);
		final int x = 66;
		// Centres the text block around y 88 by half its line count; e.g. 3 lines at 15 pixels
		// start at 88 − 15 = 73.
		final int y = 88 - ( ( menuItems.length / 2 ) * rowHeight );
		drawList( g, menuItems, x, y, Graphics.TOP | Graphics.HCENTER, 0xffffff  );
	}
	
	
	public final void drawMessages( Graphics g ) 
    {
		g.setClip( 0, 0, 132, 176 );
		g.setFont( smallFont );
		// paint the message on screen:
		if ( leftMessage != null )
			drawShadowText( g, leftMessage, 1, 175, Graphics.BOTTOM | Graphics.LEFT );
		if ( rightMessage != null )
			drawShadowText( g, rightMessage, 131, 175, Graphics.BOTTOM | Graphics.RIGHT );
    }
	
	
	/**
	 * Two dark-green copies, one pixel right and one pixel right and down, sit under the white
	 * text as a shadow.
	 */
	static final void drawShadowText( Graphics g, String text, int x, int y, int anchor )
	{
		g.setFont( smallFont );
		g.setColor( 0x124309 );
		g.drawString( text, x + 1, y, anchor );
		g.drawString( text, x + 1, y + 1, anchor );
		g.setColor( 0xffffff );
		g.drawString( text, x, y, anchor );
	}
	
	
	static final void drawColoredText( Graphics g, String text, int x, int y, int anchor, int color )
	{
		g.setFont( smallFont );
		g.setColor( 0x124309 );
		g.drawString( text, x + 1, y, anchor );
		g.drawString( text, x + 1, y + 1, anchor );
		g.setColor( color );
		g.drawString( text, x, y, anchor );
	}
	
	
	/**
	 * Reads record 1 in the order `saveRecords` writes it: sound flag, highest level, one int per
	 * entry in `times`, then tag and name. An empty store is filled with the current values
	 * instead.
	 */
	private final static void loadRecords() 
	{
		RecordStore rsParams;
		DataInputStream dis;
		try 
		{
			rsParams = RecordStore.openRecordStore( "antrs1", true );
			if ( rsParams.getNumRecords() > 0 )
			{
				dis = new DataInputStream( new ByteArrayInputStream( rsParams.getRecord( 1 ) ) );
				// The record bytes are already in memory, so the store is closed before parsing.
				rsParams.closeRecordStore();
				
				if ( dis.readBoolean() )
					Sound.enable();
				else
					Sound.disable();
				GameScreen.highestLevel = dis.readInt();
				for ( int i = 0; i < times.length; ++i )
					times[i] = dis.readInt();
				playerTag = dis.readUTF();
				playerName = dis.readUTF();
				dis.close();
			}
			else
			{
				rsParams.closeRecordStore();
				saveRecords();
			}
		} 
		catch ( Exception ex ) 
		{
			// On any error the message is printed; values read before the failure are kept.
			System.out.println( "E:loadParams" + ex.getMessage() );
		}
	}
	
	
	/**
	 * Writes the same layout `loadRecords` reads; changing the order or the length of `times`
	 * breaks reading earlier saves.
	 */
	public static final void saveRecords()
	{
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		DataOutputStream dos = new DataOutputStream( baos );
		
		RecordStore rsParams;
		try 
		{
			dos.writeBoolean( Sound.isEnabled() );
			dos.writeInt( GameScreen.highestLevel );
			for ( int i = 0; i < times.length; ++i )
				dos.writeInt( times[i] );
			dos.writeUTF( playerTag );
			dos.writeUTF( playerName );
			byte[] b = baos.toByteArray();
			dos.close();
			try 
			{
				// Deleting first gives a new, empty store, so the data is added as its first
				// record with id 1.
				RecordStore.deleteRecordStore("antrs1");
			} 
			catch ( Exception ex ) 
			{
				// no records to delete
			}
			
			rsParams = RecordStore.openRecordStore( "antrs1", true );
			
			if ( rsParams != null )
			{
				// `setRecord` is reached only when deletion failed and the old store still holds
				// records.
				if ( rsParams.getNumRecords() > 0 )
					rsParams.setRecord( 1, b, 0, b.length );
				else
					rsParams.addRecord( b, 0, b.length );
				rsParams.closeRecordStore();
			}
		} 
		catch ( Exception ex ) 
		{
			System.out.println( "E:saveParams" + ex.getMessage() );
		}
	}
	
	
	public static final boolean loadResource( byte[] buffer, String fileName )
	{
		return readResource( buffer, fileName, 0 );
	}
	
	
	/**
	 * Reads an application resource into a <code>byte</code> array.
	 * @param buffer array the data is read into
	 * @param fileName name of the resource to read
	 * @param offset read offset in bytes
	 * @return <code>true</code> if the resource could be read
	*/
	public static final boolean readResource( byte[] buffer, String fileName, int offset )
	{ 
		try
		{
			// Any class can load an absolute-path resource; the `String` class is used here.
			Class myClass = fileName.getClass();

			// For a missing resource the stream is null, the next call throws, and the catch
			// returns false.
			InputStream stream = myClass.getResourceAsStream( "/" + fileName );

			// skip till offset will be reached
			while ( offset > 0 )
				offset -= stream.skip( offset );

			// read actual data

			int len;
			int pos = 0;
			// Reads until the buffer is full or the stream ends; a shorter resource leaves the
			// rest of the buffer unchanged.
			while( pos < buffer.length && ( len = stream.read( buffer, pos, buffer.length - pos ) ) >= 0 )
			{
				pos += len;
			}

			stream.close();
		}
		catch ( Exception ex )
		{
			return false;
		}
		return true;
	}

  
	/**
	 * Creates an immutable <code>Image</code> from a portion 
	 * of a resource <code>byte</code> array.
	 * @param dataOffset data offset
	 * @param dataLength data length
	 * @return <code>Image</code> instance created from  
	 * the portion of the <code>byte</code> array 
	 * or <code>null</code> in case of loading error
	 */
	public static final Image loadImage( int dataOffset, int dataLength, int index )
	{
		// Only one blob is cached, so switching `index` rereads the whole resource; `loadImages`
		// and the splash each read their blob once. The result of `loadResource` is not checked.
		if ( loadedImageSet != index )
		{
			imageData = null;
			imageData = new byte[imageSizes[index]];
			loadResource( imageData, "d" + index );
			loadedImageSet = index;
		}
		try
		{
			 return Image.createImage( imageData, dataOffset, dataLength );
		}
		catch ( Exception ex )
		{
			System.out.println( "E loadImage2: " + dataOffset + "|" + dataLength );
		}
		return null; 
	}
	
	
	/**
	 * Shows a form with a 12-character text field filled with `playerName`; this canvas handles
	 * its OK and Back commands.
	 */
	void showNameForm()
	{
		nameField = new TextField( Strings.text[15] + ":", Strings.text[15], 12, TextField.ANY );
		
		nameForm = new Form( Strings.text[14] );
		if ( playerName != null )
			nameField.setString( playerName );
		nameForm.append( nameField );
		nameForm.addCommand( okCommand );
		nameForm.addCommand( backCommand );
		nameForm.setCommandListener( this );
		
        Display.getDisplay( GMidlet.midlet ).setCurrent( nameForm );
	}
	
	public void commandAction(Command ca, Displayable d)
	{
		// OK keeps the typed name; either command shows the main menu again.
		if ( ca == okCommand )
		{
			playerName = nameField.getString();
			saveRecords();
		}
		// The key that opened the form may not have been seen to end while the form showed.
		pressed = keyState = 0;
		// `setState(2)` sets no footer text, so the main menu messages are set right after.
		setState( 2 );
		setMessage( Strings.text[4], Strings.text[92] );
		Display.getDisplay( GMidlet.midlet ).setCurrent( this );
	}
}
