/*
 * Starts the emulated game and checks the asset tables in Assets twice: once while the intro mode
 * has loaded its set, then again after the main menu has replaced it. check first tests every
 * piece record against the bounds of the atlas image it names. It then walks clip 0's actions and
 * frames, checking frame counts and that each frame's piece indexes point at existing pieces. The
 * Assets fields are read when each check runs, so each one sees only the set loaded at that
 * moment.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Image;

import org.junit.Test;

/**
 * The menu tables the game loads through Assets.loadImages / loadTables (ImageUtil): the intro
 * set during the start (GolfCanvas.showSplash) and the main menu set that replaces it
 * (GameScreen.showScreen of screens[17]) come in the shapes drawSprites indexes, with every
 * piece inside an atlas that exists.
 */
public class MenuTablesTest {

    @Test
    public void introAndMainMenuTablesFitTheirAtlases() throws Exception {
        Emulator.start();
        assertTrue("intro tables loaded", Emulator.waitUntil(new Emulator.Condition() {
            public boolean holds() {
                // Mode 3 alone is not enough: spriteData must also be non-null before the tables
                // are read.
                return GameScreen.gameWorld != null && GameScreen.gameWorld.mode == 3 && Assets.spriteData != null;
            }
        }, 30000));
        // Only action 0 needs a frame here; any further action may have none, since actions past
        // minFrames need zero.
        check("intro", Assets.images, Assets.tileData, Assets.spriteData, new int[] {1});

        assertTrue("main menu", Emulator.waitUntil(new Emulator.Condition() {
            public boolean holds() {
                return Emulator.MAIN_MENU.holds();
            }
        }, 60000));
        // action 0: a button appears (frame 5 at rest), 1: the selected button, 2: the mascot
        check("main menu", Assets.images, Assets.tileData, Assets.spriteData, new int[] {6, 6, 3});
    }

    static void check(String set, Image[] images, short[][] tiles, short[][][][] frames, int[] minFrames) {
        assertNotNull(set + " images", images);
        assertNotNull(set + " pieces", tiles);
        assertNotNull(set + " frames", frames);
        for (int p = 0; p < tiles.length; p++) {
            short[] t = tiles[p];
            String at = set + " piece " + p;
            // A sixth entry is a transform from 0 to 7, so {2, 0, 0, 16, 16, 5} passes and a
            // transform of 8 fails.
            assertTrue(at + " is {atlas, x, y, w, h[, transform]}", t.length == 5 || t.length == 6 && t[5] >= 0 && t[5] <= 7);
            assertTrue(at + " atlas " + t[0], t[0] >= 0 && t[0] < images.length && images[t[0]] != null);
            Image a = images[t[0]];
            // With x 10 and w 20, the atlas must be at least 30 pixels wide.
            assertTrue(at + " lies inside its atlas", t[1] >= 0 && t[2] >= 0 && t[3] > 0 && t[4] > 0
                    && t[1] + t[3] <= a.getWidth() && t[2] + t[4] <= a.getHeight());
        }
        // Clip 0 needs at least as many actions as minFrames has entries, so three for the main
        // menu.
        assertTrue(set + " clip 0", frames.length >= 1 && frames[0].length >= minFrames.length);
        for (int a = 0; a < frames[0].length; a++) {
            short[][] action = frames[0][a];
            assertTrue(set + " action " + a + " frames", action.length >= (a < minFrames.length ? minFrames[a] : 0));
            for (int f = 0; f < action.length; f++) {
                // Each frame is a flat list of triples, so a length of 7 fails.
                assertEquals(set + " action " + a + " frame " + f + " holds (piece, dx, dy) triples", 0, action[f].length % 3);
                for (int i = 0; i < action[f].length; i += 3) {
                    // Only the piece index is checked; the dx and dy offsets may be any value.
                    assertTrue(set + " action " + a + " frame " + f + " piece " + action[f][i],
                            action[f][i] >= 0 && action[f][i] < tiles.length);
                }
            }
        }
    }
}
