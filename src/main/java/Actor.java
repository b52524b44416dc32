import javax.microedition.lcdui.Graphics;

// abstract class for all interactive game objects
public abstract class Actor
{
    // all active actors (up to 100)
	private static Actor[] entities = new Actor[100];
	
    // how many actors currently in entities
    private static int count;
    
    
    // row index array used for depth sorting during draw
    // 0-31: where each row starts in entities
    // 32-63: how many actors on that row
    private static short[] rowIndex = new short[64];

    
    
    // world position in fixed-point (pixel value shifted left 16 bits)
    protected int posX;
    protected int posY;
    
    // added to posY when sorting actors and assigning them to rows
    protected int sortBias = 0;
    
    
    // called once to register with the actor list
    Actor()
    {
    	// Creating a 101st actor before reset() throws ArrayIndexOutOfBoundsException.
    	entities[count++] = this;
    }

    

    
    // clears all actors and rows for a new level
    // calls onReset() on each actor before nulling
    public static final void reset()
    {
        count = 0;
        for (int i = 0; i < entities.length; i++)
        {
            // onReset() runs on every non-null slot before that slot is cleared.
            if (entities[i] != null){ entities[i].onReset();}
            
            entities[i] = null;
        }

        // reset row indices to -1 (empty)
        for (int i = 0; i < 32; i++)
        {
            // A start of -1 with a count of 0 marks an empty row. drawRow and findEntityAt never
            // index the -1 because the count is 0.
            rowIndex[i] = -1;
            rowIndex[i + 32] = 0;
        }
    }
    
    
    // sorts actors by y position, then rebuilds row index
    public static final void sortAndIndex()
    {
        // insertion sort by posY + sortBias
        for (int i = 1; i < count; i++)
        {
        	Actor item = entities[i];
            int j = i - 1;
            // The strict > keeps actors with equal keys in their current order.
            while ((j >= 0) && (entities[j].posY + entities[j].sortBias) > (item.posY + item.sortBias))
            {
                entities[j + 1] = entities[j];
                --j;
            }
            entities[j + 1] = item;
        }

        // build row index — first occurrence of each row and count per row
        for (int i = 0; i < 32; i++)
        {
            rowIndex[i] = -1;
            rowIndex[i + 32] = 0;
        }

        for (short i = 0; i < count; i++)
        {
            // The shift applies after the addition. Division truncates toward zero, so keys from
            // -23 to -1 px still land in row 0. Actors outside rows 0..31 are left out of the
            // index, so they are neither drawn nor found, though they still tick.
            final int row = (entities[i].posY + entities[i].sortBias >> 16) / 24;
            if (row >= 0 && row < 32)
            {
                // After sorting, each row's actors are contiguous, so a first index plus a count
                // describes the row.
                if (rowIndex[row] < 0)
                    rowIndex[row] = i;

                rowIndex[32 + row]++;
            }
        }
    }
    
    

    // draws all actors on a single row (culls off-screen actors)
    public static final void drawRow(final Graphics g, final int row)
    {
    	final short startIdx = rowIndex[row];
        final short count = rowIndex[row + 32];

        // The shifts apply after + and -, so the kept range is cameraX - 24 to cameraX + 156
        // pixels, in 16.16.
        final int minX = Backdrop.cameraX - 24 << 16;
        final int maxX = (Backdrop.cameraX + 24) + 132 << 16;
        
        for (int i = 0; i < count; i++)
        {
        	if (entities[startIdx + i].posX < minX || entities[startIdx + i].posX > maxX)
                continue;
        	
        	entities[startIdx + i].render(g);
        }
    }

    
    // updates all actors each tick
    public static final void updateAll(final int timeElapsed)
    {
        for (int i = 0; i < count; i++)
        {
        	entities[i].tick(timeElapsed);
        }
    }

    
    // checks if something is at this grid cell (used for collision queries)
    // excludes the calling object via exclude parameter
    public static final Actor findEntityAt(int gridX, final int gridY, final Actor exclude)
    {
        // Uses the index from the last sortAndIndex(), and gridY must be 0..31. Returns the first
        // match in sort order.
        final short idx = rowIndex[gridY];
        final short n = rowIndex[gridY + 32];
        
        for (int i = 0; i < n; i++)
        {
        	if (entities[idx + i] != exclude && (entities[idx + i].posX >> 16) / 24 == gridX)
                return entities[idx + i];
        }

        return null;
    }
    
    

    // renders this actor to the graphics context (called during drawRow)
    protected abstract void render(Graphics graphics);
    
    // advances this actor's state (called during updateAll)
    public abstract void tick(int ticks);
    
    // called for each actor when the level resets (called during reset())
    public abstract void onReset();
}
