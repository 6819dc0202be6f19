package unnamed;

import game2.HG;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * A group of sprites drawn at offsets from a position that moves from start to end over a timed
 * interval.
 */
public class SpriteTrack
{
    private int startX = 0;  // Start X position
    private int startY = 0;  // Start Y position
    private int endX = 0;    // End X position
    private int endY = 0;    // End Y position
    public int x = 0;       // Current X position
    public int y = 0;       // Current Y position
    private int mode = 1;  // Movement mode
    
    // Vectors for sprite data
    private Vector spriteIds = null;     // Sprite IDs
    /**
     * Parallel vectors: the same index describes one sprite. Only addSpriteAt and clearSprites
     * change them, which keeps their lengths equal.
     */
    private Vector frameCounts = null;   // Frame counts
    private Vector offsetXs = null;      // X offsets
    private Vector offsetYs = null;      // Y offsets
    
    public int phase;          // Animation phase
    private int startTime;  // Time to start movement
    private int duration;  // Duration of movement
    
    // Draw sprites with current animation state
    public void draw(Graphics g) 
    {
        if (spriteIds == null) 
            return;
        
        // Draw each sprite in sequence with its relative offset
        for (int i = 0; i < spriteIds.size(); i++) 
        {
            int spriteId = ((Integer)spriteIds.elementAt(i)).intValue();
            int frameCount = ((Integer)frameCounts.elementAt(i)).intValue();
            int offX = ((Integer)offsetXs.elementAt(i)).intValue();
            int offY = ((Integer)offsetYs.elementAt(i)).intValue();
            
            // Negative frame count animates over time, its absolute value is the frame delay
            if (frameCount < 0) 
            {
                // Visibility toggle animation (uses phase)
                int animLength = GameUtil.frameCount(spriteId, 2);
                if (animLength <= 1) 
                {
                    // Simple visibility toggle
                    int delay = Math.abs(frameCount);
                    if ((((HG.time + phase) / delay) % 2) == 0)
                        GameUtil.drawSprite(g, x + offX, y + offY, spriteId, 0);
                    continue;
                }
                else
                {
                    // Multi-frame animation based on phase
                    frameCount = ((HG.time + phase) / Math.abs(frameCount)) % animLength;
                }
            }
            
            // Draw static or animated sprite
            GameUtil.drawSprite(g, x + offX, y + offY, spriteId, frameCount);
        }
    }
    
    public void updatePosition() 
    {
        // Update current position using selected mode and elapsed time
        x = GameUtil.interpolate(mode, startX, endX, HG.time - startTime, duration);
        y = GameUtil.interpolate(mode, startY, endY, HG.time - startTime, duration);
    }
    
    public final void addSprite(int spriteId, int frameCount) 
    {
        addSpriteAt(spriteId, frameCount, 0, 0);
    }
    
    public final void addSpriteAt(int spriteId, int frameCount, int offsetX, int offsetY) 
    {
        // Initialize vectors if needed
        if (spriteIds == null) 
        {
            spriteIds = new Vector(4);
            frameCounts = new Vector(4);
            offsetXs = new Vector(4);
            offsetYs = new Vector(4);
        }
        
        // Add new sprite data to all vectors
        spriteIds.addElement(new Integer(spriteId));
        frameCounts.addElement(new Integer(frameCount));
        offsetXs.addElement(new Integer(offsetX));
        offsetYs.addElement(new Integer(offsetY));
    }
    
    public final void addSpriteId(int spriteId) 
    {
        addSpriteAt(spriteId, 0, 0, 0);
    }

    /**
     * Keeps the vectors for reuse; does nothing before the first sprite is added.
     */
    public final void clearSprites() 
    {
        if (spriteIds != null) 
        {
            spriteIds.removeAllElements();
            frameCounts.removeAllElements();
            offsetXs.removeAllElements();
            offsetYs.removeAllElements();
        }
    }

    public final void setPosition(int newX, int newY) 
    {
        // Set fixed position with no movement
        startX = x = newX;
        endX = newX;
        startY = y = newY;
        endY = newY;
    }

    public final void setTarget(int newX, int newY) 
    {
        // Set movement target with current position as start
        startX = x;
        startY = y;
        endX = newX;
        endY = newY;
    }

    public final void setStartAndEnd(int fromX, int fromY, int toX, int toY) 
    {
        // Set both start and end positions
        startX = x = fromX;
        startY = y = fromY;
        endX = toX;
        endY = toY;
    }

    public final void setDelay(int delay, int length) 
    {
        // Set delay before movement starts and its duration
        startTime = HG.time + delay;
        duration = length;
    }
}
