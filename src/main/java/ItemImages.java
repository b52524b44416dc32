/*
 * A stone that sits centred in its 24-pixel cell and never moves or reacts; each frame it is drawn
 * at its position less the camera offset.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

// a stone that holds its cell
public final class ItemImages extends Actor
{
	public static Image image;
	
	
	ItemImages( final int x, final int y )
	{
		// The + binds before the shift, so this is (x + 12) << 16: the cell's top-left pixel plus
		// 12, kept as 16.16 fixed point.
		posX = x + 12 << 16;
		posY = y + 12 << 16;
	}
	
	
	protected final void render( final Graphics g )
	{
		g.setClip( 0, 0, 132, 176 );
		g.drawImage( image, ( posX >> 16 ) - Backdrop.cameraX, ( posY >> 16 ) - Backdrop.cameraY, Graphics.HCENTER | Graphics.VCENTER );
	}
	
	public final void tick( final int ticks ){}
	
	public final void onReset(){}
}
