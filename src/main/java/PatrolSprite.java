/*
 * Moves a sprite back and forth along walkable ground and draws its animation. tick advances the
 * frame every 120 ms, turns it around at the horizontal limits, then calls moveHorizontal.
 * moveHorizontal turns it around instead of moving when the ground 16 pixels ahead is not
 * walkable. render uses the same frameIndex and facingLeft to cut one frame from the shared sheet.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public final class PatrolSprite extends Actor {
  public static Image spriteSheet;
  /**
   * Start x of each frame in spriteSheet; the last entry closes the final frame, so there are six
   * frames, e.g. frame 2 spans 48 to 71 and is 23 pixels wide.
   */
  private static final short[] frameOffsets = {
    0, 24, 48, 71, 
    94, 117, 140
  };
  
  int frameIndex = 0;
  boolean facingLeft = false;
  int frameTimer = 0;

  public final void onReset() {}
  
  public PatrolSprite(int x, int y) {
    // Position is 16.16 fixed point; + binds tighter than <<, so x=0 stores pixel 12.
    this.posX = x + 12 << 16;
    this.posY = y + 12 << 16;
  }
  
  public final void render(Graphics g) {
    int frameW = frameOffsets[this.frameIndex + 1] - frameOffsets[this.frameIndex];
    int frameH = spriteSheet.getHeight();
    int clipX = (this.posX >> 16) - Backdrop.cameraX - (frameW >> 1);
    int clipY = (this.posY >> 16) - Backdrop.cameraY - (frameH >> 1);
    
    g.setClip(0, 0, 132, 176);
    g.clipRect(clipX, clipY, frameW, frameH);
    g.clipRect(0, 0, 132, 176);
    if (this.facingLeft) {
      // TRANS_MIRROR mirrors the frame horizontally; the other branch shifts the sheet under the
      // clip instead.
      g.drawRegion(spriteSheet, frameOffsets[this.frameIndex], 0, frameW, frameH, Sprite.TRANS_MIRROR, clipX, clipY, Graphics.TOP | Graphics.LEFT);
    }
    else {
      
      g.drawImage(spriteSheet, clipX - frameOffsets[this.frameIndex], clipY, Graphics.TOP | Graphics.LEFT);
    } 
    g.setClip(0, 0, 132, 176);
  }
  
  public final void tick(int elapsedMs) {
    this.frameTimer += elapsedMs;
    if (this.frameTimer >= 120) {
      this.frameTimer %= 120;
      if (++this.frameIndex >= frameOffsets.length - 1) {
        this.frameIndex = 0;
      }
    } 

    
    if (this.facingLeft) { if (this.posX < 0) {
        this.facingLeft = false;
      }  }
    else if (this.posX > 768 << 16) {
      this.facingLeft = true;
    } 
    // 1966 units per ms is about 30 pixels per second, since 1966 * 1000 / 65536 ≈ 30.
    moveHorizontal(1966 * elapsedMs);
  }
  
  final void moveHorizontal(int distFixed) {
    if (this.facingLeft) {
      distFixed = -distFixed;
    }

    // + binds before >>, so this is the whole pixel after the move.
    int nextX = this.posX + distFixed >> 16;
    int y = this.posY >> 16;
    
    if (!Backdrop.instance.isWalkable(nextX + (this.facingLeft ? -16 : 16), y)) {
      this.facingLeft = !this.facingLeft;
      return;
    } 
    this.posX += distFixed;
  }
}
