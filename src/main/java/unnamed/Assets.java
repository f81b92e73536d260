/*
 * Loads image atlases and two data tables into shared static fields, and draws composite sprites
 * from them. drawSprites reads images by the atlas index in each frame-mapping row, so loadImages
 * must first fill those slots in that order. unload clears all three fields.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Assets {

	public static Image[] images;
	public static byte[] sequenceIds = new byte[] {0, 1, 2, 3, 4};
	public static byte[] singleId = new byte[] {5};
	public static short[][] tileData = null;
	public static short[][][][] spriteData = null;

	public static final void loadImages(byte[] idSequence) {
		// A fresh array is made on each call, so slot i always holds the image for idSequence[i].
		images = new Image[idSequence.length];
		for (byte byIter = 0; byIter < idSequence.length; byIter++) {
			if(images[byIter] == null) {
				images[byIter] = ImageUtil.loadImage(idSequence[byIter]);
			}
		}
	}

	public static final void loadTables(String primaryTable, String animTable) {
		// Each table loads only while its field is null, so repeat calls keep the first tables
		// until unload clears them.
		if(tileData == null) {
			tileData = ImageUtil.loadTable(tileData, "/data/" + primaryTable);
		}
		if(spriteData == null) {
			spriteData = ImageUtil.loadFrames(spriteData, "/data/" + animTable);
		}
	}

	public static final void drawSprites(Graphics graphics, int maxWidth, int maxHeight, short[][][] spriteStateData, short[][] frameMapping, int baseX, int baseY, int actionState, int selectedFrame) {
		if (actionState >= spriteStateData.length) {
			return;
		}
		short[][] actionFrames = spriteStateData[actionState];
		if (selectedFrame < actionFrames.length) {
			short[] frameEntries = actionFrames[selectedFrame];
			int frameIter = 0;
			// Frames are flat triples of piece index, x offset and y offset; trailing entries
			// short of a triple are ignored.
			for (; frameIter < frameEntries.length / 3; frameIter++) {
				int frameIndex = frameEntries[frameIter * 3];
				int atlasIndex = frameMapping[frameIndex][0];
				int spriteX = frameMapping[frameIndex][1];
				int spriteY = frameMapping[frameIndex][2];
				int spriteW = frameMapping[frameIndex][3];
				int spriteH = frameMapping[frameIndex][4];
				int offsetX = frameEntries[frameIter * 3 + 1];
				int offsetY = frameEntries[frameIter * 3 + 2];
				// Offsets place the piece's centre: base 100, offset 4 and width 20 give a left
				// edge of 100 + 4 - 10 = 94.
				int tempX = (baseX + offsetX) - (spriteW / 2);
				int tempY = (baseY + offsetY) - (spriteH / 2);
				// Only draw pieces that overlap the visible area
				if (tempX + spriteW >= 0 && tempX <= maxWidth && tempY + spriteH >= 0 && tempY <= maxHeight) {
					Image atlasImage = images[atlasIndex];
					// Mapping rows hold atlas, source x, source y, width and height; an optional
					// sixth value goes to drawRegion's last argument, else 0.
					if(frameMapping[frameIndex].length <= 5) {
						ImageUtil.drawRegion(graphics, atlasImage, tempX, tempY, spriteX, spriteY, spriteW, spriteH, 0);
					} else {
						ImageUtil.drawRegion(graphics, atlasImage, tempX, tempY, spriteX, spriteY, spriteW, spriteH, frameMapping[frameIndex][5]);
					}
				}
			}
		} else {
			ImageUtil.debug("fameId overfload");
		}
	}
	public static final void unload() {
		tileData = null;
		spriteData = null;
		if (images != null) {
			for (int i = 0; i < images.length; i++) {
				images[i] = null;
			}
		}
		images = null;
		System.gc();
	}
}
