import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * A raft on closed (water) tiles. When its rider has landed it drifts sideways until the tile
 * ahead is open, stops there and faces back; when the rider has gone it drifts back the same way.
 */
public final class Drifter extends Actor
{
	public static Image image;
	
	boolean facingLeft = false;
	boolean drifting = false;
	
	/** time spent drifting, for the rider's bob */
	private int driftTime = 0;
	
	
	Drifter( final int x, final int y )
	{
		posX = x + 12 << 16;
		posY = y + 12 << 16;
	}
	
	
	// the rider has landed
	public final void start()
	{
		drifting = true;
	}
	
	
	// the rider has gone: back the way it came
	public final void triggerEscape()
	{
		if ( drifting )
			facingLeft = !facingLeft;
		drifting = true;
	}
	
	
	// the rider's small bob while the raft drifts
	public final int getRenderOffset()
	{
		return drifting ? driftTime >> 8 & 1 : 0;
	}
	
	
	public final void tick( final int ticks )
	{
		if ( !drifting )
			return;
		driftTime += ticks;
		// PatrolSprite's speed, about 30 pixels per second
		posX += facingLeft ? -1966 * ticks : 1966 * ticks;
		final int x = posX >> 16;
		final int centre = x - x % 24 + 12;
		// Past the centre of its cell with an open tile ahead, it stops on that centre.
		if ( ( facingLeft ? x <= centre : x >= centre )
				&& !Backdrop.instance.isBlocked( facingLeft ? x - 24 : x + 24, posY >> 16 ) )
		{
			posX = centre << 16;
			drifting = false;
			facingLeft = !facingLeft;
		}
	}
	
	
	protected final void render( final Graphics g )
	{
		g.setClip( 0, 0, 132, 176 );
		g.drawImage( image, ( posX >> 16 ) - Backdrop.cameraX, ( posY >> 16 ) - Backdrop.cameraY, Graphics.HCENTER | Graphics.VCENTER );
	}
	
	public final void onReset(){}
}
