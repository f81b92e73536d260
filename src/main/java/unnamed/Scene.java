package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * An object standing on the hole: a sprite from a .spr sheet (trees, bushes), the hole with its
 * flag (kind 1) or a ball (kind 0, see GolfBall). World values are fixed point, 4096 = one unit
 * (yard); screen values are whole pixels.
 */
public class Scene {

    // Sprite sheets already read, filled by GolfCanvas.loadSpriteSheet and shared by every Scene
    // made from the same file. releaseResources drops them.
    public static FrameSet[] loadedSets;

    // World position, a copy of the constructor's vector (callers reuse theirs)
    public Vector3 position;
    // Position in the space of the camera last given to project
    public Vector3 cameraPos;
    // Projected point in pixels; only updated while cameraPos.z > 0
    public Vector3 screenPos;

    // Projected width in pixels
    public int size;
    // Pixels per world unit at this depth, fixed point (4096 = one pixel per unit)
    public int scale;
    // Marker colour of the side panel and overview (sprites), shadow colour (ball)
    public int color;
    // The drawn frame reaches anchorX pixels left of screenPos.x and anchorY pixels above
    // screenPos.y, and is spriteWidth pixels wide.
    public int anchorX;
    public int anchorY;
    public int spriteWidth;
    // First value of the sheet header (three shorts read as one 24-bit value), the marker colour
    public int markerColor;
    // Size in world units, fixed point. Obstacles block the ball inside halfWidth (radiusSquared
    // is halfWidth squared, as FixedMath.scaledMul gives it) and below height; the hole's height
    // is its flag pole.
    public int width;
    public int height;
    public int halfWidth;
    public int radiusSquared;
    // Sheet images, and per image its frames {srcX, width, anchorX, anchorY} in pixels. A frame
    // is the full image height; the anchor is the point placed on screenPos (usually bottom
    // centre).
    public Image[] images;
    public int[][][] frames;
    // The hole's flag is shown (key 9 toggles it)
    public boolean active;

    // 0 ball, 1 hole, 2 sprite sheet
    private int kind;
    // frame picked by project for the current depth
    private int image;
    private int frame;

    public Scene(Vector3 pos, int width, int height, int kind) {
        position = new Vector3();
        position.copy(pos);
        cameraPos = new Vector3();
        screenPos = new Vector3();
        this.width = width;
        this.height = height;
        halfWidth = width / 2;
        radiusSquared = FixedMath.scaledMul(halfWidth, halfWidth);
        this.kind = kind;
        active = true;
    }

    public Scene(Vector3 pos, String sprFile) {
        this(pos, 0, 0, 2);
        // Fills images, frames, markerColor, width, height, halfWidth and radiusSquared.
        GolfCanvas.loadSpriteSheet(this, sprFile);
        color = markerColor;
    }

    /**
     * Moves the object into the camera's space and, when it lies in front of the camera, onto
     * the screen. Sizes follow Camera.getScale: a length L at depth z covers L * 256 / z pixels.
     */
    public void project(Camera cam) {
        cam.transformInto(position, cameraPos);
        if (cameraPos.z > 0) {
            cam.projectInto(cameraPos, screenPos);
            scale = cam.getScale(cameraPos, 4096);
            size = cam.getScale(cameraPos, width) >> 12;
            int h = cam.getScale(cameraPos, height) >> 12;
            onSizeChanged(size, h);
            if (kind == 2) {
                // The sheet cannot be scaled, so the widest frame that fits the projected width
                // is drawn, or the narrowest one when none fits.
                int best = -1;
                for (int j = 0; j < frames.length; j++) {
                    for (int f = 0; f < frames[j].length; f++) {
                        int w = frames[j][f][1];
                        if (best < 0 || (w <= size ? (best > size || w > best) : (best > size && w < best))) {
                            best = w;
                            image = j;
                            frame = f;
                        }
                    }
                }
                int[] fr = frames[image][frame];
                spriteWidth = fr[1];
                anchorX = fr[2];
                anchorY = fr[3];
            } else if (kind == 1) {
                // The cup, at least 2 pixels wide, with the pole rising h pixels and the flag
                // h / 2 wide to its right.
                anchorX = (size < 2 ? 2 : size) / 2;
                anchorY = h;
                spriteWidth = anchorX + 1 + h / 2;
            } else {
                anchorX = size / 2;
                anchorY = size;
                spriteWidth = size;
            }
        }
    }

    /**
     * Called by project after size changed; GolfBall keeps its size between 2 and 3 pixels.
     */
    public void onSizeChanged(int w, int h) {
    }

    public void paint(Graphics g) {
        int x = screenPos.x;
        int y = screenPos.y;
        if (kind == 2) {
            int[] fr = frames[image][frame];
            g.drawRegion(images[image], fr[0], 0, fr[1], images[image].getHeight(), Sprite.TRANS_NONE,
                    x - fr[2], y - fr[3], Graphics.LEFT | Graphics.TOP);
        } else if (kind == 1) {
            int w = anchorX * 2;
            // At least 2 pixels high: a 2x1 arc fills no pixel in the emulator.
            int h = w / 3 + 2;
            if (active) {
                g.setColor(0xFFFFFF);
                g.fillRect(x, y - anchorY, 1, anchorY);
                g.setColor(0xEE0000);
                g.fillTriangle(x + 1, y - anchorY, x + 1, y - anchorY + anchorY / 3,
                        x + 1 + anchorY / 2, y - anchorY + anchorY / 6);
            }
            g.setColor(0x202020);
            g.fillArc(x - anchorX, y - h, w, h, 0, 360);
        }
    }

    /**
     * Tested with the position the ball is moving to (GolfBall.step commits it only when nothing
     * is hit). Obstacles: true inside halfWidth and below height; GolfBall.bounceBack then sends the
     * ball back. The hole: true when the ball drops in, which sets state 4.
     */
    public boolean hits(GolfBall ball) {
        Vector3 p = ball.nextPosition;
        int dx = p.x - position.x;
        int dz = p.z - position.z;
        if (dx < -halfWidth || dx > halfWidth || dz < -halfWidth || dz > halfWidth
                || FixedMath.scaledMul(dx, dx) + FixedMath.scaledMul(dz, dz) >= radiusSquared) {
            return false;
        }
        if (kind != 1) {
            return p.y < height;
        }
        // The ball drops in when it is on the ground (within its own height, the settle height of
        // GolfBall.step) and slow enough to fall before crossing the cup: velocity is per 20
        // substeps of step(20), so a speed of halfWidth * 20 moves it halfWidth per substep.
        Vector3 v = ball.velocity;
        int limit = halfWidth * 20;
        if (p.y <= ball.height
                && FixedMath.scaledMul(v.x, v.x) + FixedMath.scaledMul(v.z, v.z) <= FixedMath.scaledMul(limit, limit)) {
            ball.position.set(position.x, 0, position.z);
            ball.state = 4;
            return true;
        }
        return false;
    }
}
