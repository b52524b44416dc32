import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Backdrop
{
	public static int        cameraX;
	public static int        cameraY;
	
	
	 // 24x24 tiles packed horizontally into a single image
    public static Image tileImage;
    
    // overlay frames drawn above the rows of tile ids 10-14 (after subtracting 9)
    private static Image  overlayImage;
    
    // sprite sheet for tile text labels
    private static Image  labelImage;   
    /**
     * Two 32x32 layers of 1024 bytes each: tile ids come first and item ids start at 1024. Each
     * byte holds id + 1, so a stored 0 reads back as id -1.
     */
    private static byte[] tiles = new byte[32 * 32 * 2];
    
    // overlay frame for each of the tile ids 10-14 (after subtracting 9)
    static final int[]    overlayFrames;

	
	 // animation sequence shared by tile ids 0-12:
    // 1-9 pick a label drawn on the tile, above 9 a tile frame (value - 9)
    // values 1-7 block movement
    private static final int[] tileKinds =
    {
    	 0, 0, 0, 1, 1, 2, 2, 3, 3, 4, 4, 4, 5, 5, 5, 6, 6, 6, 7, 7, 7, 6, 6, 7, 7, 6, 6,
         7, 7, 6, 7, 6, 7, 10, 11, 12, 12
    };
    
    // current position in tileKinds for each tile id 0-12
    private static int[] animFrames = {0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12};
    
    // animation timers — two independent clocks
    private static int timerA = 0;
    private static int timerB = 0;
    private static int periodA  = 220;   // evens (0,2,4,...)
    private static int periodB   = 290;   // odds  (1,3,5,...)
    
    // X pixel offsets for each letter in the label sheet
    static final int[] labelOffsets =  {0, 8, 17, 28, 42, 60, 80, 103, 117, 134};
    
    // elapsed ticks of the current frame
    static int frameDelta;
    
    public static Backdrop instance;

    Backdrop()
    {
    	instance = this;
        
        // The images are static and are loaded only while still null, so later instances reuse the
        // ones already loaded.
        if(tileImage == null){
        	tileImage = AntGameCanvas.loadImage(2185, 3457, 1);}
        
        if(overlayImage == null){
        	overlayImage = AntGameCanvas.loadImage(5642, 735, 1);}
        
        
        if(labelImage == null){
        	labelImage = AntGameCanvas.loadImage(6377, 550, 1);}
    }

	 // reads map file, places all entities on the grid
    final void spawnEntities(final int level)
    {
        // Each level takes 2048 bytes of the resource, so level n starts at offset 2048 * n.
        AntGameCanvas.readResource(tiles, "lvl", tiles.length * level);

        int index;
        // Spawning reads only the item layer, which starts at index 1024.
        index = 1024;
        int pixX, pixY;
        for (int i = 0; i < 32; i++)
        {
            for (int j = 0; j < 32; j++)
            {
                if (tiles[index] != 0)
                {
                    // Item id 9 and ids above 12 match no case and spawn nothing. Ids 10-12 become
                    // triggers of kind 1-3.
                    final int id = tiles[index] - 1;
                    
                    pixX = j * 24;
                    pixY = i * 24;
                     
                 // switch statement spawns the correct entity for each tile id
                    switch (id)
                    {
                        
                        case 0:
                            new Trigger(pixX, pixY, 0);
                        	break;
                            
                        case 1:
                            new ShrubImages(pixX, pixY);
                            break;
                        
                        case 2:
                            new BossImages(pixX, pixY);
                            break;
                            
                        case 3:
                            new ItemImages(pixX, pixY);
                            break;
                            
                        case 4:
                            new PatrolSprite(pixX, pixY);
                            break;
                            
                        case 5:
                            new Patroller(pixX, pixY);
                            break;
                            
                        case 6:
                            new Drifter(pixX, pixY);
                            break;
                            
                        case 7:
                            new SplashImages(pixX, pixY);
                            break;
                            
                        case 8:
                            // player spawn, given in grid coordinates
                        	new PlayerActor(j, i);
                            break;
                            
                        case 10:
                        case 11:
                        case 12:
                            new Trigger(pixX, pixY, id - 9);
                            break;
                       
                    }
                }
                index++;
            }
        }
    }

   
    // returns true if tile at pixel position (x, y) is walkable or out of bounds
    public final boolean isWalkable(final int x, final int y)
    {
        final int gridX = x / 24;
        final int gridY = y / 24;
        
        // Positions outside the map count as walkable here, while isBlocked treats them as
        // blocked.
        if (gridX < 0 || gridX >= 32 || gridY < 0 || gridY >= 32){
        	return true;}

        // Only ids 0, 22 and 23 are walkable, and the animation state is not consulted.
        final byte raw = (byte) (tiles[(gridY << 5) + gridX] - 1);

        if ((raw == 0) ||  raw==22 ||  raw==23)
        {
            return true;
        }
        return false;
    }

    
    // returns true if tile at pixel position (x, y) blocks movement
    public final boolean isBlocked(int x, int y)
    {
        final int gridX = x / 24;
        final int gridY = y / 24;
        
        // out of bounds = blocked
        if (gridX < 0 || gridX >= 32 || gridY < 0 || gridY >= 32){
        	return true;}

        final byte raw = (byte) (tiles[(gridY << 5) + gridX] - 1);
        
        // Ids 0, 22 and 23 never block, matching isWalkable.
        if ((raw == 0) || (raw==22) || (raw==23))
        {
            return false;
        }

        // tile ids above 12 are always blocking
        if (raw > 12){
        	return true;}
        
        // For ids 1-12, blocking follows the current animation step, so a tile can open and close
        // as its frame changes.
        final int kind = (raw > 0) ? tileKinds[animFrames[raw]] : 0;
        
        if (kind > 0 && kind <= 7)
        {
        	return true;
        }
        return false;
    }

	 // returns the tile id at pixel position (x, y)
    public final byte tileAt(int x, int y)
    {
        // Expects x and y in 0..767, because the index (y << 5) + x relies on the 32-column grid.
        x /= 24;
        y /= 24;
        return (byte) (tiles[(y << 5) + x] - 1);
    }

		 // returns the item id from the item layer at pixel position (x, y)
    public final byte itemAt(int x, int y)
    {
        x /= 24;
        y /= 24;
        // Looks up the item layer at offset 1024, using the same id + 1 encoding.
        return (byte) (tiles[1024 + (y << 5) + x] - 1);
    }

    // overwrites the tile id at pixel position (x, y)
    public final void setTile(int x, int y, byte value)
    {
        x /= 24;
        y /= 24;
        // Stored as value + 1 so that tileAt returns value.
        tiles[(y << 5) + x] = (byte) (value + 1);
    }

	 // updates cameraX/cameraY to keep the player centered on screen
    // clamped to world bounds so the camera never shows out-of-bounds space
    public final void updateCamera()
    {
        // 66 is half the 132-pixel screen width. The vertical offset is 88 (half of 176) plus 13,
        // which places the player slightly below centre.
        cameraX = PlayerActor.worldX - 66;
        cameraY = (PlayerActor.worldY - 88) - 13;

        // clamp left/top
        if (cameraX < 0) cameraX = 0;
        if (cameraY < 0) cameraY = 0;

        // clamp right/bottom
        if (cameraX > 636){cameraX = 636;}
        // The right limit 636 is 768 - 132 and this bottom limit 592 is 768 - 176, the map size
        // (32 * 24) minus the screen size.
        if (cameraY > 592){cameraY = 592;}
    }

	 // draws the static background pattern behind all tiles
    // uses a repeating index pattern to tile the background image
    public static final void drawBackground(final Graphics g)
    {
    	// background tile pattern (6 columns per row)
    	final byte[] bgPattern = 
    	{
    		0, 0, 0, 0, 0, 0,
    		0, 0, 0, 0, 0, 0,
    		0, 0, 0, 0, 0, 0,
    		0, 0, 0, 0, 0, 0,
    		0, 0, 0, 0, 0, 0,
    		0, 0, 0, 0, 0, 0,
    		0, 0, 0, 0, 5, 0,
    		0, 0, 0, 0, 0, 0,
    		0, 7, 0, 0, 0, 0,
    		17, 18, 17, 18, 17, 18
        };
    	
        // 10 pattern rows * 24 = 240, and (240 - 184) / 24 = 2; times 6 gives 12. The 8 screen
        // rows therefore use pattern rows 2-9 and end exactly at entry 60.
        int ty = (bgPattern.length / 6 * 24 - 176 - 8) / 24 * 6;
        // Starting y at -8 and x at -6 spreads the 144x192 pixel grid (6 x 24 by 8 x 24) evenly
        // over the 132x176 screen.
        for (int y = -8; y < 176; y += 24)
        {
            for (int x = -6; x < 132; x += 24)
            {
                g.setClip(x, y, 24, 24);
                // The clip is intersected with the screen so that partial cells at the edges stay
                // on screen.
                g.clipRect(0, 0, 132, 176);
                final byte pat = bgPattern[ty];
                ty++;
                if (ty >= bgPattern.length)
                    ty = 0;
                // Frame n of the strip starts at x = n * 24, so shifting the image left by that
                // amount shows frame n in the clipped cell.
                g.drawImage(tileImage, x - (pat * 24), y, Graphics.TOP | Graphics.LEFT);
            }
        }

        g.setClip(0, 0, 132, 176);
    }

    // draws the visible portion of the tile map to screen
    // renders tiles row by row with actors interleaved for correct depth ordering
    // also draws overlay images on top of sprites
    public final void drawTiles(final Graphics g)
    {
    	
        int x, y, offsetX, startY;
        // The camera clamp keeps the visible columns and rows inside 0..31. At cameraX 636 the
        // first column is 26, and the sixth, at pixX 108, is 31.
        x = cameraX / 24;
        y = cameraY / 24;
        offsetX = cameraX % 24;
        startY = -(cameraY % 24);
        
        int firstColumn = x;

        // render rows that fit fully on screen
        int pixX, pixY;
        for (pixY = startY; pixY < 176; pixY += 24, y++)
        {
            pixX = -offsetX;
            for (x = firstColumn; pixX < 132; x++, pixX += 24)
            {
                g.setClip(0, 0, 132, 176);
                g.clipRect(pixX, pixY, 24, 24);
                int raw = tiles[(y << 5) + x] - 1;

                if (raw < 0)
                {
                	// negative ids draw the tile frame of their magnitude
                    g.drawImage(tileImage, pixX - (-raw << 4) - (-raw << 3), pixY, Graphics.TOP | Graphics.LEFT);
                }
                else if (raw > 12)
                {
                    // Ids above 12 draw frame id - 9. (n << 4) + (n << 3) is n * 24, the frame's
                    // offset in the strip.
                    g.drawImage(tileImage, pixX - (raw - 9 << 4) - (raw - 9 << 3), pixY, Graphics.TOP | Graphics.LEFT);
                    raw -= 9;
                    // Ids 19-23 also get an overlay one row higher, which covers the actors
                    // already drawn for that row.
                    if(raw >= 10 && raw <= 14)
                    {
                    	final int frame = overlayFrames[raw - 10];
                    	int overlayY = pixY - 24;
                    	g.setClip(0, 0, 132, 176);
                    	g.clipRect(pixX, overlayY, 24, 24);
                    	g.drawImage(overlayImage, pixX - (frame << 4) - (frame << 3), overlayY, Graphics.TOP | Graphics.LEFT);
                    	// Overlay frame 5 (tile id 22) is two rows tall, and its upper half is
                    	// overlay frame 1.
                    	if (frame == 5)
                    	{
                    		overlayY -= 24;
                    		g.setClip(0, 0, 132, 176);
                    		g.clipRect(pixX, overlayY, 24, 24);
                    		g.drawImage(overlayImage, pixX - 24, overlayY, Graphics.TOP | Graphics.LEFT);
                    	}
                    
                    }
                }
                else 
                {
                    // Ids 1-12 look up their current animation step. Id 0 stays a plain tile with
                    // no label.
                    if (raw != 0){raw = tileKinds[animFrames[raw]];}

                    if (raw > 9)
                    {
                        // special tile -- draw just the frame, no letter
                    	raw -= 9;
                        g.drawImage(tileImage, pixX - (raw << 4) - (raw << 3), pixY, Graphics.TOP | Graphics.LEFT);
                    }
                    else
                    {
                        // regular tile with letter label
                        g.drawImage(tileImage, pixX, pixY, Graphics.TOP | Graphics.LEFT);

                        if (raw > 0)
                        {
                        	// draw tile text label centered on tile
                            --raw;
                            // The label width is the gap to the next sheet offset. For example,
                            // label 0 is 8 px wide and is drawn at pixX + 8.
                            int letterWidth = labelOffsets[raw + 1] - labelOffsets[raw];
                            int labelX = pixX + (24 - letterWidth >> 1);
                            int labelY = pixY + 4;
                            // This intersects with the tile clip set above, so a label never
                            // spills past its cell.
                            g.clipRect(labelX, labelY, letterWidth, 16);
                            g.drawImage(labelImage, labelX - labelOffsets[raw], labelY, Graphics.TOP | Graphics.LEFT);
                        }
                    }
                }

            }

            // draw all entities on this row
            Actor.drawRow(g, y);
        }

        // draw actors for partial row at bottom edge of screen
        if (y < 32)
            Actor.drawRow(g, y);

        // render remaining overlay tiles below the visible area
        while (pixY < 744 && pixY < 224)
        {
            // Rows below the screen are scanned only for overlays, which reach up to 48 px above
            // their tile. The limit pixY < 224 (176 + 48) covers every row whose overlay can still
            // show.
            pixX = -offsetX;
            for (x = firstColumn; pixX < 132; x++, pixX += 24)
            {
            	g.setClip(0, 0, 132, 176);
            	g.clipRect(pixX, pixY, 24, 24);

                final int raw = tiles[(y << 5) + x] - 1;
                if (raw <= 12)
                    continue;

                int tileFrame = raw - 9;
                if (tileFrame < 10 || tileFrame > 14)
                    continue;

                final int frame = overlayFrames[tileFrame - 10];
                int overlayY = pixY - 24;
                g.setClip(0, 0, 132, 176);
                g.clipRect(pixX, overlayY, 24, 24);
                g.drawImage(overlayImage, pixX - (frame << 4) - (frame << 3), overlayY, Graphics.TOP | Graphics.LEFT);

                if (frame == 5)
                {
                    overlayY -= 24;
                    g.setClip(0, 0, 132, 176);
                    g.clipRect(pixX, overlayY, 24, 24);
                    g.drawImage(overlayImage, pixX - 24, overlayY, Graphics.TOP | Graphics.LEFT);
                }
            }

            pixY += 24;
            y++;
        }

        g.setClip(0, 0, 132, 176);
    }

	 // advances animation timers and swaps tile frames when periods elapse
    // stores timeElapsed in frameDelta
    final void animate(final int timeElapsed)
    {
    	// The timers keep only the remainder, so one long tick advances each group by at most one
    	// step.
    	frameDelta = timeElapsed;
        timerA += frameDelta;
        timerB += frameDelta;

        // even-indexed tiles swap on periodA
        if (timerA > periodA)
        {
            timerA %= periodA;

            for (int i = 0; i < animFrames.length; i += 2)
            {
                // Each id starts at its own index in tileKinds, so the ids run the same 37-step
                // sequence out of phase, wrapping after step 36.
                if (++animFrames[i] >= tileKinds.length)
                    animFrames[i] = 0;
            }
        }

        // odd-indexed tiles swap on periodB
        if (timerB > periodB)
        {
            timerB %= periodB;

            for (int i = 1; i < animFrames.length; i += 2)
            {
                if (++animFrames[i] >= tileKinds.length)
                    animFrames[i] = 0;
            }
        }
	}

	static 
	{ 
		// Indexed by tile id - 19. Only index 3 (tile id 22) selects the two-row frame 5.
		overlayFrames = new int[] {2, 3, 4, 5, 0}; 
	}

}
