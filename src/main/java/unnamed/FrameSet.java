package unnamed;

import javax.microedition.lcdui.Image;

/**
 * Plain holder with no logic; nothing keeps frameCount in step with frames.
 */
public final class FrameSet {
	public String name;
	public Image[] images;
	public int[][][] frames;
	public int frameCount;
	public int width;
	public int height;
}
