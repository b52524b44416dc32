import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

// a big beetle that holds its cell until three thrown items have hit it
public final class BossImages extends Actor
{
	public static Image image;
	
	private int hits = 0;
	
	
	BossImages( final int x, final int y )
	{
		posX = x + 12 << 16;
		posY = y + 12 << 16;
	}
	
	
	// the third hit removes it, parked at 0,0 like a removed shrub
	public final void hit()
	{
		if ( ++hits >= 3 )
		{
			posX = 0;
			posY = 0;
		}
	}
	
	
	protected final void render( final Graphics g )
	{
		if ( hits >= 3 )
			return;
		g.setClip( 0, 0, 132, 176 );
		g.drawImage( image, ( posX >> 16 ) - Backdrop.cameraX, ( posY >> 16 ) - Backdrop.cameraY, Graphics.HCENTER | Graphics.VCENTER );
	}
	
	public final void tick( final int ticks ){}
	
	public final void onReset(){}
}
