import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

// a shrub that holds its cell until a thrown item hits it
public final class ShrubImages extends Actor
{
	public static Image image;
	
	boolean alive = true;
	
	
	ShrubImages( final int x, final int y )
	{
		posX = x + 12 << 16;
		posY = y + 12 << 16;
	}
	
	
	// removes the shrub: not drawn any more and parked at 0,0
	public final void hit()
	{
		alive = false;
		posX = 0;
		posY = 0;
	}
	
	
	protected final void render( final Graphics g )
	{
		if ( !alive )
			return;
		g.setClip( 0, 0, 132, 176 );
		g.drawImage( image, ( posX >> 16 ) - Backdrop.cameraX, ( posY >> 16 ) - Backdrop.cameraY, Graphics.HCENTER | Graphics.VCENTER );
	}
	
	public final void tick( final int ticks ){}
	
	public final void onReset(){}
}
