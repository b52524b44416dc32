import javax.microedition.lcdui.Graphics;

// one level being played: input, clock, lives, carried items and the pause menu
public final class GameScreen
{
	static GameScreen instance;
	
	/** level being played, 0..9 */
	static int level;
	
	/** highest unlocked level, 0..9 */
	static int highestLevel = 0;
	
	/** time spent in the level, in ms */
	int clock;
	
	boolean menuOpen;
	
	
	GameScreen( int level )
	{
		instance = this;
		GameScreen.level = level;
		// The sprites are slices of sets 2 and 3, loaded set by set.
		PlayerActor.spriteSheet = AntGameCanvas.loadImage( 0, 4000, 2 );
		PlayerActor.tallSheet = AntGameCanvas.loadImage( 4000, 2000, 2 );
		PatrolSprite.spriteSheet = AntGameCanvas.loadImage( 6000, 2000, 2 );
		SplashImages.arrowImage = AntGameCanvas.loadImage( 0, 200, 3 );
		ShrubImages.image = AntGameCanvas.loadImage( 200, 300, 3 );
		BossImages.image = AntGameCanvas.loadImage( 500, 300, 3 );
		ItemImages.image = AntGameCanvas.loadImage( 800, 300, 3 );
		Drifter.image = AntGameCanvas.loadImage( 1100, 300, 3 );
		Patroller.image = AntGameCanvas.loadImage( 1400, 377, 3 );
		restart();
	}
	
	
	final void restart()
	{
		Actor.reset();
		Backdrop.instance.spawnEntities( level );
		Actor.sortAndIndex();
		clock = 0;
		menuOpen = false;
		AntGameCanvas.setMessage( null, Strings.text[17] );
	}
	
	
	final void handleInput( int pressed, int held, int released, int ms )
	{
		if ( menuOpen )
		{
			// select continues, back leaves to the main menu
			if ( ( pressed & 0x1090 ) != 0 )
			{
				menuOpen = false;
				AntGameCanvas.setMessage( null, Strings.text[17] );
			}
			else
				AntGameCanvas.handleBack();
			return;
		}
		if ( ( pressed & 0x20 ) != 0 )
		{
			showMenu();
			return;
		}
		clock += ms;
		PlayerActor.instance.tick( pressed, held, released, ms );
		Actor.updateAll( ms );
		Backdrop.instance.animate( ms );
		Actor.sortAndIndex();
		// A patrolling ant on the player's cell catches the player.
		if ( !PlayerActor.isVanishing()
				&& Actor.findEntityAt( PlayerActor.worldX / 24, PlayerActor.worldY / 24, PlayerActor.instance ) instanceof PatrolSprite )
			PlayerActor.instance.die();
		Backdrop.instance.updateCamera();
	}
	
	
	final void paint( Graphics g )
	{
		Backdrop.instance.drawTiles( g );
		AntGameCanvas.drawShadowText( g, Strings.text[19] + " " + PlayerActor.lives, 2, 1, Graphics.TOP | Graphics.LEFT );
		AntGameCanvas.drawShadowText( g, AntGameCanvas.formatTime( clock / 1000, false ), 130, 1, Graphics.TOP | Graphics.RIGHT );
		// carried items, below the lives
		for ( int i = 0; i < PlayerActor.pendingCount; ++i )
			PlayerActor.pendingItems[i].drawAt( g, 2 + i * 9, 3 + AntGameCanvas.fontHeight );
		g.setClip( 0, 0, 132, 176 );
		if ( menuOpen )
		{
			g.setColor( 0x124309 );
			g.fillRect( 16, 70, 100, 30 );
			AntGameCanvas.drawShadowText( g, Strings.text[20], 66, 85, Graphics.BASELINE | Graphics.HCENTER );
		}
	}
	
	
	final void showMenu()
	{
		menuOpen = true;
		AntGameCanvas.setMessage( Strings.text[16], Strings.text[18] );
	}
	
	
	final void onWin()
	{
		// whole seconds, never 0, so that a kept time is told apart from no time
		final int time = Math.max( 1, clock / 1000 );
		if ( AntGameCanvas.times[level] == 0 || time < AntGameCanvas.times[level] )
			AntGameCanvas.times[level] = time;
		if ( highestLevel <= level && level < 9 )
			highestLevel = level + 1;
		AntGameCanvas.saveRecords();
		GMidlet.midlet.canvas.setState( 5 );
	}
	
	
	final void onCaught()
	{
		GMidlet.midlet.canvas.setState( 3 );
	}
}
