import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * A water beetle that walks sideways on closed tiles, turning where the tile ahead is open or the
 * map ends. A rider stuns it for a second when getting on or off.
 */
public final class Patroller extends Actor
{
	public static Image image;
	
	boolean facingLeft = false;
	
	/** ms left standing still */
	int stun = 0;
	
	/** time spent walking, for the rider's bob */
	private int walkTime = 0;
	
	
	Patroller( final int x, final int y )
	{
		posX = x + 12 << 16;
		posY = y + 12 << 16;
	}
	
	
	public final void startStun()
	{
		stun = 1000;
	}
	
	
	public final void alert()
	{
		stun = 0;
	}
	
	
	// the rider's step bob, 0 while stunned
	public final int getStepOffset()
	{
		return stun > 0 ? 0 : walkTime >> 7 & 1;
	}
	
	
	public final void tick( final int ticks )
	{
		if ( stun > 0 )
		{
			stun -= ticks;
			return;
		}
		walkTime += ticks;
		final int dist = facingLeft ? -1966 * ticks : 1966 * ticks;
		// Probes 16 pixels ahead of the new position, as PatrolSprite does; it turns instead of
		// moving this tick.
		final int probe = ( posX + dist >> 16 ) + ( facingLeft ? -16 : 16 );
		if ( probe < 0 || probe >= 768 || !Backdrop.instance.isBlocked( probe, posY >> 16 ) )
		{
			facingLeft = !facingLeft;
			return;
		}
		posX += dist;
	}
	
	
	protected final void render( final Graphics g )
	{
		g.setClip( 0, 0, 132, 176 );
		g.drawImage( image, ( posX >> 16 ) - Backdrop.cameraX, ( posY >> 16 ) - Backdrop.cameraY, Graphics.HCENTER | Graphics.VCENTER );
	}
	
	public final void onReset(){}
}
