import javax.microedition.lcdui.Graphics;

/**
 * A hidden trap. Its sortBias puts it past row 31, so it is neither drawn nor found, but it ticks.
 * When the player has stood on its cell for kind * 500 ms (kind 0: at once), the player vanishes
 * there.
 */
public final class Trigger extends Actor
{
	private final int kind;
	
	/** how long the player has stood on this cell, in ms */
	private int standTime = 0;
	
	
	Trigger( final int x, final int y, final int kind )
	{
		posX = x + 12 << 16;
		posY = y + 12 << 16;
		sortBias = 768 << 16;
		this.kind = kind;
	}
	
	
	public final void tick( final int ticks )
	{
		final PlayerActor player = PlayerActor.instance;
		if ( player == null || PlayerActor.isVanishing()
				|| ( player.posX >> 16 ) / 24 != ( posX >> 16 ) / 24 || ( player.posY >> 16 ) / 24 != ( posY >> 16 ) / 24 )
		{
			standTime = 0;
			return;
		}
		standTime += ticks;
		if ( standTime >= kind * 500 )
		{
			standTime = 0;
			player.teleportTo( posX, posY );
		}
	}
	
	// never called: the trap is kept out of the row index
	protected final void render( final Graphics g ){}
	
	public final void onReset(){}
}
