import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

// projectile that can be fired in one of four directions
public final class SplashImages extends Actor
{
	public static Image arrowImage;
	
	private int       traveled;
    private int       frame;
    private int       state;
    
    boolean    alive;

    
 // x offsets of each frame in the sprite sheet
    private static final short[] frameOffsets;
    
    // movement direction per tick in fixed-point
    private int  dirX;
    private int  dirY;
    
    
 // spawn projectile at pixel position with a starting frame taken from x and the clock
    SplashImages(final int x, final int y)
    {
    	traveled = 0;
    	frame = 0;
    	state = 0;
    	alive = true;
    	dirX = 0;
    	dirY = 0;
        
        posX = (x + 12) << 16;   // center of tile
        posY = (y + 12) << 16;
        // The starting frame (0, 1 or 2) depends on x and the clock, so neighbouring
        // projectiles show different idle frames.
        frame = (int)((x + System.currentTimeMillis()) % 3L);
    }

    public final void onReset(){}
    
 // draws projectile in current frame, clipped to screen
    public final void render(final Graphics g)
    {
    	if (!alive) return;
    	// frameOffsets has 7 entries, so frame must stay within 0..5.
    	int width = frameOffsets[frame + 1] - frameOffsets[frame];
    	int height = arrowImage.getHeight();
        final int screenX = (posX >> 16) - Backdrop.cameraX - (width >> 1);
        int screenY = (posY >> 16) - Backdrop.cameraY - (height >> 1);
        
        // In flight, the sprite is drawn 17 px higher.
        if (state == 1){ screenY -= 17;}
        
        g.setClip(0, 0, 132, 176);
        g.clipRect(screenX, screenY, width, height);
        g.clipRect(0, 0, 132, 176);
        g.drawImage(arrowImage, screenX - frameOffsets[frame], screenY, Graphics.TOP | Graphics.LEFT);
        g.setClip(0, 0, 132, 176);
    }
    
    public final void tick(final int ticks)
    {
    	// State 0 is idle, 1 is flying and 2 is spent. Only state 1 moves.
    	if (!alive || state == 0) return;
    	
    	if (state == 1)
        {
    		traveled += ticks;
    		// 5242 in 16.16 is about 0.08 px per tick, so the 2000-tick limit caps travel at about
    		// 160 px.
    		posX += dirX * ticks;
        	posY += dirY * ticks;
        	// out of bounds check
        	if(traveled > 2000 || posX < 0 || posX >= 768 << 16 || posY < 0 || posY >= 768 << 16)
        	{
        		state = 2;
        		alive = false;
        		return;
        	}
        	
        	
        	// The hit test uses row data from the last Actor.sortAndIndex(). The projectile's own
        	// row comes from posY alone.
        	Actor hit = Actor.findEntityAt((posX >> 16) / 24, (posY >> 16) / 24, this);

        	if (hit != null)
        	{
        	    // Only ShrubImages and BossImages stop the projectile. A hit on any other actor
        	    // leaves it flying.
        	    if (hit instanceof ShrubImages)
        	    {
        	        ((ShrubImages) hit).hit();
        	        state = 2;
        	        alive = false;
                    posX = 0;
                    posY = 0;
        	        return;
        	    }
        	    
        	    if (hit instanceof BossImages)
        	    {
        	        ((BossImages) hit).hit();
        	        state = 2;
        	        alive = false;
        	        posX = 0;
        	        posY = 0;
        	    }
        	}
        }
    }

    // hides the projectile, resets its position and plays a sound
    public final void destroy()
    {
        alive = false;
        posY = 0;
        posX = 0;
        Sound.play(1);
    }

	
	
	
    public final void fire(final int x, final int y, final int direction)
    {
        // x and y are already 16.16 fixed point.
        posX = x;
        posY = y;
        alive = true;
        state = 1;


        // The start point is pushed 6 px vertically or 11 px horizontally. An unknown direction
        // leaves dirX and dirY unchanged.
        switch (direction)
        {
            case 0: // UP
            	dirX = 0;
            	dirY = -5242;
        		posY -= 0x60000;
            	break;

            case 1: // DOWN
            	dirX = 0;
            	dirY = 5242;
            	posY += 0x60000;
            	break;

            case 2: // LEFT
            	dirX = -5242;
            	dirY = 0;
            	posX -= 0xB0000;
                break;

            case 3: // RIGHT
            	dirX = 5242;
            	dirY = 0;
            	posX += 0xB0000;
                break;
        }


        // This moves from idle frames 0-2 to flying frames 3-5. Because frameOffsets allows it
        // only once, fire() may be called only once per object.
        frame += 3;
    }
    
 
    public final void drawAt(final Graphics g, int x, int y)
    {
        // Leaves the clip set to the frame, so callers must restore it.
        g.setClip(x, y, frameOffsets[frame + 1] - frameOffsets[frame], arrowImage.getHeight());
        g.drawImage(arrowImage, x - frameOffsets[frame], y, Graphics.TOP | Graphics.LEFT);
    }
    static 
    { 
    	frameOffsets = new short[] {0, 7, 12, 17, 24, 29, 34}; 
    }
     
}
