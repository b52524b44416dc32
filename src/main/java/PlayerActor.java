/*
 * Runs the player's actor, which moves one 24-pixel tile at a time and can ride other actors. The
 * four-argument tick reads key edges and held keys only while state is 0 or 1 and picks a move. A
 * state machine on the static state field then runs the timed phases: idle (0, 1), a lead-in
 * animation (2), a timed move to the target (3), a landing animation (4), a half-speed move (5),
 * firing a held item (6), vanishing (7) and waiting to respawn (8). tick(int) keeps the player on
 * the attached actor, and render draws the frame that the last tick looked up from animFrames.
 * state, facing, attached, lives and the checkpoint are static and shared by every caller.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class PlayerActor extends Actor {
  public static Image spriteSheet;
  public static Image tallSheet;
  
  /**
   * For each facing, the x where each frame starts in spriteSheet. Frame width is the next entry
   * minus this one, so each row has one more entry than its frameAnchors row.
   */
  private static final short[][] frameOffsets = {
    {
      0, 15, 24, 33, 43, 52, 62, 71, 86, 101, 115, 128, 145, 160, 175, 186, 196, 206
    }, { // 1 - down
      0, 15, 25, 35, 45, 55, 65, 75, 91, 106, 119, 132, 149, 164, 179, 190, 200, 210
    }, { // 2 - left
      0, 12, 25, 37, 50, 64, 74, 85, 99, 111, 123, 135, 147, 159, 170, 183
    }, { // 3 - right
      0, 12, 25, 37, 50, 64, 74, 85, 99, 111, 123, 135, 147, 160, 171, 184
    }
  };
  
  /**
   * Distance from a frame's left edge to the actor's x, per facing and frame; render subtracts it
   * so frames of different widths line up on posX.
   */
  private static final short[][] frameAnchors = {
    {
      6, 4, 4, 4, 4, 4, 4, 8, 9, 4, 5, 8, 6, 6, 6, 6, 6
    }, 
    
    {
      9, 6, 6, 6, 6, 6, 6, 8, 7, 9, 9, 9, 9, 9, 5, 5, 5
    }, 
    
    {
      5, 7, 6, 8, 
      9, 4, 5, 8, 
      6, 5, 5, 5, 
      8, 4, 6
    }, 
    
    {
      7, 7, 6, 8, 
      10, 6, 7, 7, 
      7, 7, 7, 7, 
      7, 7, 7
    }
  };

  
  /**
   * Indexed [facing >> 1][state][animStep], so facings 0 and 1 share the first set and 2 and 3 the
   * second. Each set needs all nine states, and every value must stay below that facing's
   * frameAnchors length.
   */
  private static final byte[][][] animFrames = {
    {
      {
        0
      }, 
      {
        11, 12, 13, 12, 13, 12, 13
      }, 
      {
        0, 1, 2
      }, 
      {
        3
      }, 
      {
        6, 2, 1
      }, 
      {
        14, 15, 16, 15
      }, 
      {
        7, 7, 8, 
        9, 9, 10, 0, 
        0, 0
      }, 
      {
        0, 1, 0, 
        1, 0, 1, 0, 
        1, 0, 1, 0, 
        1
      }, 
      {
        0
      }
    }, 
    
    {
      {
        0
      }, 
      {
        9, 10, 11, 10, 11, 10, 11
      }, 
      {
        0, 1, 2
      }, 
      {
        3
      }, 
      {
        4, 2, 1
      }, 
      {
        12, 13, 14, 13
      }, 
      {
        5, 5, 6, 
        7, 7, 8, 0, 
        0, 0
      }, 
      {
        0, 1, 0, 
        1, 0, 1, 0, 
        1, 0, 1, 0, 
        1
      }, 
      {
        0
      }
    }
  };

  
  /**
   * Top of each facing's row in spriteSheet; rows are 27 pixels tall, matching the clip height in
   * render.
   */
  private static final int[] yOffsets = {
    0, 27, 54, 81
  };


  
  /**
   * True during the vanish animation and during the respawn wait that follows it.
   */
  public static final boolean isVanishing() {return state >= 7;}
  /**
   * && binds tighter than ||, so the not-moving, facing 2 case is true in any state.
   */
  static final boolean canStep(boolean moving) { return state <= 1 && moving && facing == 3 || (!moving && facing == 2);}

  
  private int targetX, targetY;
  public static int worldX, worldY;
  private int animStep = 0;
  private int frame = 0;
  /**
   * One tile per facing: facing 0 moves y by -24, 1 by +24, 2 moves x by -24 and 3 by +24.
   */
  private static final int[] dirOffsetX = {
    0, 0, -24, 24
  };
  private static final int[] dirOffsetY = {
    -24, 24, 0, 0
  };
  /**
   * Milliseconds spent in the current state or animation step; teleports set it to -200, and
   * render tests for a negative value.
   */
  int stateTimer;
  int heldTime;
  int fadeTime;
  private int stepX, stepY;
  private int yShift = 0;
  
  /**
   * Actor being ridden; while set and state is 0, 1 or 6, tick(int) copies its position.
   */
  public static Actor attached;
  public static PlayerActor instance;
  /**
   * Up to three collected items, used as a stack: collectNearby pushes at pendingCount and state 6
   * pops from it.
   */
  static SplashImages[] pendingItems = {
    null, null, null
  };
  static int pendingCount = 0;
  static int checkpointX, checkpointY;

  private static int state = 0;
  private static int facing = 3;
  static int lives = 3;

  /**
   * Clears the statics so a new level starts with nothing attached or held.
   */
  public final void onReset() {
    attached = null;
    instance = null;
    for (int i = 0; i < pendingItems.length; ++i)
      pendingItems[i] = null;
    pendingCount = 0;
  }

  public PlayerActor(int x, int y) {
    instance = this;
    // (x<<4)+(x<<3) is 24x, so tile x becomes the pixel center of its cell (x=2 gives 60) and then
    // 16.16 fixed point; the start is also the first checkpoint.
    checkpointX = this.posX = ((x << 4) + (x << 3) + 12) << 16;
    checkpointY = this.posY = ((y << 4) + (y << 3) + 12) << 16;
    state = 0;
    lives = 3;
  }

  public final void render(Graphics g) {
    if (state == 8) return;
    if(state!= 7){
    // posY marks the frame's bottom, 27 pixels below its top; yShift carries the height of an
    // actor being left until state 2 ends.
    int dx = (this.posX >> 16) - Backdrop.cameraX - frameAnchors[facing][this.frame];
    int dy = (this.posY >> 16) - Backdrop.cameraY - 27 + this.yShift;
    
    // Parsed as (attached != null && state <= 1) || state == 4; the instanceof tests cover a null
    // attached in state 4.
    if (attached != null && state <= 1 || state == 4) {
      if (attached instanceof Drifter) dy += ((Drifter)attached).getRenderOffset();
      if (attached instanceof Patroller) dy += ((Patroller)attached).getStepOffset();
    } 
    
    short[] offsets = frameOffsets[facing];
    int frameX = offsets[this.frame];
    int frameW = offsets[this.frame + 1] - frameX;

    g.setClip(0, 0, 132, 176);
    g.clipRect(dx, dy, frameW, 27);
    g.clipRect(0, 0, 132, 176);
    // The whole sheet is drawn shifted so the chosen frame and facing row fall inside the clip.
    g.drawImage(spriteSheet, dx - frameX, dy - yOffsets[facing], Graphics.TOP | Graphics.LEFT);
    g.setClip(0, 0, 132, 176);}else{
    	// A negative stateTimer marks the first 200 ms after a teleport: the second 24-pixel
    	// column of the tile image covers the player's cell.
    	if(stateTimer < 0){
    		int iclipX = ((this.posX>>16)-((this.posX>>16)%24))-Backdrop.cameraX;
    		int iclipY = ((this.posY>>16)-((this.posY>>16)%24))-Backdrop.cameraY;
    		g.setClip(0, 0, 132, 176);
    	    g.clipRect(iclipX, iclipY, 24, 24);
    	    g.clipRect(0, 0, 132, 176);
    		g.drawImage(Backdrop.tileImage,iclipX-24,iclipY,Graphics.TOP|Graphics.LEFT);
    		g.setClip(0, 0, 132, 176);
    	}else{
    		int iclipX = ((this.posX>>16)-((this.posX>>16)%24))-Backdrop.cameraX;
    		// The tall frame is raised so its bottom lines up with the cell's bottom edge; columns
    		// are 24 wide, two per facing.
    		int iclipY = ((this.posY>>16)-((this.posY>>16)%24))-Backdrop.cameraY-(PlayerActor.tallSheet.getHeight()-24);
    		g.setClip(0, 0, 132, 176);
    	    g.clipRect(iclipX, iclipY, 24, PlayerActor.tallSheet.getHeight());
    	    g.clipRect(0, 0, 132, 176);
    	    int column = frame+facing*2;
    		g.drawImage(PlayerActor.tallSheet,iclipX-24*column,iclipY,Graphics.TOP|Graphics.LEFT);
    		g.setClip(0, 0, 132, 176);
    	}
    }
  }

  /**
   * Riding is followed only while idle or firing; during a move the player's own position is
   * animated.
   */
  public final void tick(int deltaMs) {
    if (state == 8) return;
    if (attached != null && (state <= 1 || state == 6)) {
      this.posX = attached.posX;
      this.posY = attached.posY;
    } 
  }

  /**
   * Returns -1 when no masked bit is set; bits in 0x280C give facing 3 if also in 0x2008, else 2;
   * otherwise 0 if in 0x201, else 1.
   */
  private int directionFromKeys(int key) {
    if ((key & 0xAA0F) == 0) return -1; 
    if ((key & 0x280C) != 0) {
      if ((key & 0x2008) != 0) return 3; 
      return 2;
    } 
    if ((key & 0x201) != 0) return 0; 
    return 1;
  }

  /**
   * teleportBy snaps to the cell and sets state 7, then state 8 replaces it, so render draws
   * nothing; stateTimer keeps the -200, so the respawn wait lasts 1400 ms.
   */
  public final void die() {
    teleportBy(0, 0);
    state = 8;
  }

  /**
   * Takes fixed-point coordinates as given, unlike teleportBy; a ridden Drifter is told to escape
   * before the link is dropped.
   */
  public final void teleportTo(int x, int y) {
	  posX = x;
	  posY = y;
	  state = 7;
	  animStep = 0;
	  stateTimer = -200;
	  if (attached != null && attached instanceof Drifter) {
		  ((Drifter)attached).triggerEscape();
	  } 
	  attached = null;
	  Sound.play(2);
  }
  
  public final void teleportBy(int dx, int dy) {
    // Snaps to the center of the current 24-pixel cell, e.g. pixel 50 becomes 48 + 12 = 60, before
    // the pixel offset is added.
    this.posX = (this.posX >> 16) - ((this.posX >> 16) % 24) + 12 << 16;
    this.posY = (this.posY >> 16) - ((this.posY >> 16) % 24) + 12 << 16;
    this.posX += dx << 16;
    this.posY += dy << 16;
    
	  state = 7;
	  animStep = 0;
	  stateTimer = -200;
    if (attached != null && attached instanceof Drifter) {
      ((Drifter)attached).triggerEscape();
    } 
    attached = null;
    Sound.play(2);
  }

  public final void tick(int edges, int held, int released, int elapsed) {
    // heldTime counts how long keys have been held. Past 200 ms, held keys repeat a step without a
    // new press.
    if (held != 0) {
      heldTime += elapsed;
    } else {
      heldTime = 0;
    } 

    // Input is read only when idle; every other state runs to its end before the next move.
    if (state <= 1) { Actor other;
      // Standing on a blocked cell without a ride makes the player vanish, and state 8 later
      // returns them to the checkpoint.
      if (attached == null && Backdrop.instance.isBlocked(this.posX >> 16, this.posY >> 16)) {
        teleportBy(0, 0);
        
        return;
      } 
      // Firing needs at least one held item; otherwise only the short state 1 animation plays.
      if ((edges & 0x1080) != 0) {
        state = 6;
        animStep = 0;
        stateTimer = 0;
        if (pendingCount <= 0) {
          state = 1;
        }
      } else { 
        int dir;
        if ((dir = directionFromKeys(edges)) < 0 && heldTime > 200) {
          dir = directionFromKeys(held);
        }
        
        if (dir >= 0)
        {
          // Pressing a new direction only turns the player on this tick; a second press or the
          // held repeat then moves.
          if (dir != facing) {
            facing = dir;
            stateTimer = 0;
            return;
          } 
          this.yShift = 0;
          this.targetX = this.posX + (dirOffsetX[facing] << 16);
          this.targetY = this.posY + (dirOffsetY[facing] << 16);
          this.animStep = 0;
          this.stateTimer = 0;
          // findEntityAt takes tile coordinates. The target may be entered if it is open and either
          // empty, held by the actor being left, or holding an item.
          other = Actor.findEntityAt((this.targetX >> 16) / 24, (this.targetY >> 16) / 24, this);
          if (!Backdrop.instance.isBlocked(this.targetX >> 16, this.targetY >> 16) && (
            other == null || other == attached || other instanceof SplashImages)) {
            
            this.targetX = (this.targetX >> 16) - ((this.targetX >> 16) % 24) + 12 << 16;
            this.targetY = (this.targetY >> 16) - ((this.targetY >> 16) % 24) + 12 << 16;
            // Step per millisecond for the 300 ms of state 3: a 24-pixel move gives 1572864 / 300
            // = 5242, which comes up 264 units short, so state 3 ends by setting the position to
            // the target.
            this.stepX = (this.targetX - this.posX) / 300;
            this.stepY = (this.targetY - this.posY) / 300;
            state = 2; 
            // Leaving a ride tells a Drifter to escape or stuns a Patroller; sortBias stays raised
            // until the landing animation clears it.
            if (attached != null) {
              if (attached instanceof Drifter) {
                ((Drifter)attached).triggerEscape();
                this.yShift = ((Drifter)attached).getRenderOffset();
              } 
              if (attached instanceof Patroller) {
                ((Patroller)attached).startStun();
                this.yShift = ((Patroller)attached).getStepOffset();
                this.sortBias = 24 << 16;
              } 
            } else if (isOnWalkableTerrain()) {
              state = 5;
            }
            attached = null;
          }
          else if (other != null && other != attached) {
            // Stepping onto a Drifter or Patroller attaches the player to it, and a Patroller
            // being left is alerted.
            if (other instanceof Drifter || other instanceof Patroller) {
              if (attached != null && attached instanceof Patroller) {
                ((Patroller)attached).alert();
              }
              attached = other;
              this.targetX = other.posX;
              this.targetY = other.posY + 1;
              this.stepX = (this.targetX - this.posX) / 300;
              this.stepY = (this.targetY - this.posY) / 300;
              state = 2;
              if (attached instanceof Patroller)
                ((Patroller)attached).startStun(); 
              
              } else {
              
              // Any other actor in the way blocks the move and plays the state 1 animation.
              state = 1;
            }
          
          }
          else {

            
            state = 1;
          }
        
        }
      } 
    } 
    
    switch (state) {
      case 0:
        this.stateTimer += elapsed;
        // After 3000 ms idle, the state 1 animation plays once and then returns to state 0.
        if (this.stateTimer > 3000) {
          state = 1;
          this.animStep = 0;
          this.stateTimer = 0;
        } 
        break;
      case 1:
        this.stateTimer += elapsed;
        if (this.stateTimer > 120) {
          this.stateTimer %= 120;
          if (++this.animStep >= (animFrames[facing >> 1][state]).length) {
            state = 0;
            this.animStep = 0;
            this.stateTimer = 0;
          } 
        } 
        break;
      case 2:
        this.stateTimer += elapsed;
        if (this.stateTimer > 100) {
          this.stateTimer %= 100;
          if (++this.animStep >= (animFrames[facing >> 1][state]).length) {
            this.yShift = 0;
            state = 3;
            this.animStep = 0;
            this.stateTimer = 0;
          } 
        } 
        break;
      case 3:
        this.stateTimer += elapsed;
        // stepX is per millisecond, so the distance follows elapsed time rather than the tick
        // count.
        this.posX += this.stepX * elapsed;
        this.posY += this.stepY * elapsed;


        if (this.stateTimer >= 300) {
          state = 4;
          this.posX = this.targetX;
          this.posY = this.targetY;
          this.animStep = 0;
          this.stateTimer = 0;
        } 
        break;
      case 4:
        this.stateTimer += elapsed;
        if (this.stateTimer > 120) {
          this.stateTimer %= 120;
          // The ridden Drifter starts moving on the first landing step.
          if (this.animStep == 0 && attached != null && attached instanceof Drifter)
          {
            ((Drifter)attached).start();
          }
          if (++this.animStep >= (animFrames[facing >> 1][state]).length) {
            this.sortBias = 0;
            state = 0;
            this.animStep = 0;
            this.stateTimer = 0;
            collectNearby();
            checkTileEvents();
          } 
        } 
        break;
      case 5:
        this.stateTimer += elapsed;
        // Parsed as (stepX * elapsed) >> 1: half the state 3 rate over 600 ms covers the same
        // tile.
        this.posX += this.stepX * elapsed >> 1;
        this.posY += this.stepY * elapsed >> 1;
        
        // The walk animation advances once per tick, not on a timer.
        if (++this.animStep >= (animFrames[facing >> 1][state]).length) {
          this.animStep = 0;
        }
        
        if (this.stateTimer >= 600) {
          state = 0;
          this.posX = this.targetX;
          this.posY = this.targetY;
          this.animStep = 0;
          this.stateTimer = 0;
          collectNearby();
          checkTileEvents();
        } 
        break;
      case 6:
        this.stateTimer += elapsed;
        if (this.stateTimer > 120) {
          this.stateTimer %= 120;
          if (++this.animStep >= (animFrames[facing >> 1][state]).length) {
            state = 0;
            this.animStep = 0;
            this.stateTimer = 0;
            collectNearby();
          } 
          // Step 3 is reached once per firing, and state 6 is entered only with pendingCount above
          // zero.
          if (this.animStep == 3) {
            pendingItems[--pendingCount].fire(this.posX, this.posY, facing);
            pendingItems[pendingCount] = null;
          } 
        } 
        break;
      case 7:
    	  stateTimer += elapsed;
    	  fadeTime += elapsed;
    	  // From the -200 set by a teleport, the first step takes 380 ms and each later one 180
    	  // ms; after the last step state 8 begins.
    	  if(stateTimer > 180){
    	  stateTimer %= 180;
          if (++this.animStep >= (animFrames[facing >> 1][state]).length) {
            this.animStep = 0;
            this.stateTimer = 0;
            state = 8;
          } }
    	  break;
      case 8:
    	  stateTimer += elapsed;
    	  if(stateTimer > 1200){
    	  fadeTime = 0;
          // Running out of lives ends the game; otherwise the player returns to the last
          // checkpoint.
          if (--lives < 0) {
            GameScreen.instance.onCaught();
            break;
          } 
          this.posX = checkpointX;
          this.posY = checkpointY;
          state = 0;
    	  }
    	  break;
    	  
    }
    // Every state change sets animStep to 0 first, and both sets have equal list lengths per
    // state, so this index stays in range after a turn too.
    this.frame = (animFrames[facing >> 1][state])[this.animStep];
    // worldX and worldY stay frozen during the vanish animation, so they still give the position
    // from before the teleport.
    if(state != 7){
    worldX = this.posX >> 16;
    worldY = this.posY >> 16;}
  }
  
  /**
   * Picks up a live item on the player's own tile if one of the three slots is free, calls destroy
   * on it and keeps the object for firing later.
   */
  private void collectNearby() {

    if (pendingCount >= pendingItems.length) {
      return;
    }
    
    Actor actor = findEntityAt((this.posX >> 16) / 24, (this.posY >> 16) / 24, this);
    if (actor == null || !(actor instanceof SplashImages) || !((SplashImages)actor).alive) {
      return;
    }
    
    ((SplashImages)actor).destroy();
    pendingItems[pendingCount] = (SplashImages)actor;
    pendingCount++;
  }

  
  /**
   * True only if both the current and the target tile have codes 17 to 25, excluding 22 and 23.
   */
  private boolean isOnWalkableTerrain() {
    byte tile;
    if ((tile = Backdrop.instance.tileAt(this.posX >> 16, this.posY >> 16)) <= 25 && tile >= 17) {
      if (tile == 22 || tile == 23) {
        return false;
      }
    } else {
      return false;
    } 
    
    if ((tile = Backdrop.instance.tileAt(this.targetX >> 16, this.targetY >> 16)) <= 25 && tile >= 17) {
      if (tile == 22 || tile == 23) {
        return false;
      }
    } else {
      return false;
    } 
    
    return true;
  }

  /**
   * Item code 9 under the player calls onWin; code 19 makes this cell the respawn point.
   */
  private void checkTileEvents() {
    byte event;
    if ((event = Backdrop.instance.itemAt(this.posX >> 16, this.posY >> 16)) == 9) {
      GameScreen.instance.onWin();
      return;
    }
    if (event == 19) {
      checkpointX = this.posX;
      checkpointY = this.posY;
    } 
  }
}
