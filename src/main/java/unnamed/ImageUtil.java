package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Loads the menu atlases and their clip tables for Assets. Atlas id N is the resource
 * /ui_N.png: 0 to 4 are the main menu atlases, 5 the intro atlas.
 *
 * Tables are big-endian shorts, each list preceded by its count. A clip table is a row count,
 * then per row its length and values {atlas, srcX, srcY, w, h[, transform]}. A frame table is a
 * clip count, then per clip an action count, per action a frame count, and per frame its length
 * and (piece, dx, dy) triples.
 */
public final class ImageUtil {

	/**
	 * Returns null when the atlas cannot be read.
	 */
	public static final Image loadImage(byte id) {
		try {
			return Image.createImage("/ui_" + id + ".png");
		} catch (IOException e) {
			debug("no image " + id);
			return null;
		}
	}

	/**
	 * Returns old when the table cannot be read.
	 */
	public static final short[][] loadTable(short[][] old, String path) {
		try {
			DataInputStream in = open(path);
			short[][] table = new short[in.readShort()][];
			for (int i = 0; i < table.length; i++) {
				table[i] = new short[in.readShort()];
				for (int j = 0; j < table[i].length; j++) {
					table[i][j] = in.readShort();
				}
			}
			in.close();
			return table;
		} catch (IOException e) {
			debug("no table " + path);
			return old;
		}
	}

	/**
	 * Returns old when the table cannot be read.
	 */
	public static final short[][][][] loadFrames(short[][][][] old, String path) {
		try {
			DataInputStream in = open(path);
			short[][][][] clips = new short[in.readShort()][][][];
			for (int c = 0; c < clips.length; c++) {
				clips[c] = new short[in.readShort()][][];
				for (int a = 0; a < clips[c].length; a++) {
					clips[c][a] = new short[in.readShort()][];
					for (int f = 0; f < clips[c][a].length; f++) {
						short[] frame = new short[in.readShort()];
						for (int i = 0; i < frame.length; i++) {
							frame[i] = in.readShort();
						}
						clips[c][a][f] = frame;
					}
				}
			}
			in.close();
			return clips;
		} catch (IOException e) {
			debug("no frames " + path);
			return old;
		}
	}

	private static DataInputStream open(String path) throws IOException {
		InputStream s = Golf.instance.getClass().getResourceAsStream(path);
		if (s == null) {
			throw new IOException(path);
		}
		return new DataInputStream(s);
	}

	public static final void drawRegion(Graphics graphics, Image image, int x, int y, int srcX, int srcY, int w, int h, int transform) {
		graphics.drawRegion(image, srcX, srcY, w, h, transform, x, y, Graphics.TOP | Graphics.LEFT);
	}

	public static final void debug(String message) {
		System.out.println(message);
	}
}
