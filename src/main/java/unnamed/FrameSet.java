package unnamed;

import javax.microedition.lcdui.Image;

/**
 * Plain holder with no logic.
 */
public final class FrameSet {
	public String name;
	public Image[] images;
	public int[][][] frames;
	public int markerColor;
	public int width;
	public int height;
}
