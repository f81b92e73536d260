package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.image.BufferedImage;

import javax.imageio.ImageIO;

import org.junit.Test;

/**
 * Golf starts as the MIDlet does: splash, intro frame, loading bar, then the main menu
 * (MenuScreen.screens[17]) as the current screen, whose selected button keys 2/8 and UP/DOWN move.
 */
public class GameStartTest {

    static BufferedImage bg;

    @Test
    public void startShowsSplashIntroLoadingBarThenMainMenuThatKeysMove() throws Exception {
        bg = ImageIO.read(GameStartTest.class.getResourceAsStream("/bg.png"));
        Emulator.start();
        boolean splash = false, intro = false;
        int barMin = 999, barMax = 0;
        long end = System.currentTimeMillis() + 60000;
        while (!onMainMenu() && System.currentTimeMillis() < end) {
            int mode = GameScreen.screenStack.current == GameScreen.gameWorld ? GameScreen.gameWorld.mode : 99;
            BufferedImage s = Emulator.screen();
            // splash modes -3..-1: a picture in the middle of a white screen
            splash |= mode < 0 && s.getRGB(2, 2) == -1 && s.getRGB(120, 160) != -1;
            // intro mode 3: the intro frame over the background
            intro |= mode == 3 && !drawn(s, 2, 2) && drawn(s, 120, 160);
            // loading mode 2: the bar at 29, 244 fills from the left
            if (mode == 2 && !drawn(s, 2, 250) && !drawn(s, 230, 250)) {
                int bar = 0;
                for (int x = 0; x < 240; x++) {
                    bar += drawn(s, x, 250) ? 1 : 0;
                }
                if (bar > 0) {
                    barMin = Math.min(barMin, bar);
                    barMax = Math.max(barMax, bar);
                }
            }
            Thread.sleep(20);
        }
        assertTrue("main menu is the current screen", onMainMenu());
        assertTrue("splash shown", splash);
        assertTrue("intro frame shown", intro);
        assertTrue("loading bar grows: " + barMin + " -> " + barMax, barMin < barMax && barMax > 91);

        MenuScreen menu = MenuScreen.screens[17];
        int[] labels = {111, 112, 113, 114, 115, 50, 129, 225, 116};
        assertEquals(labels.length, menu.items.length);
        for (int i = 0; i < labels.length; i++) {
            assertEquals("label " + i, Golf.texts[labels[i]], menu.items[i]);
        }
        assertTrue(Emulator.waitUntil(new Emulator.Condition() {
            public boolean holds() {
                return !MenuScreen.introPlaying;
            }
        }, 10000));
        assertSelectedShown(0);
        move(56, 1);
        move(56, 2);
        move(50, 1);
        move(Emulator.DOWN, 2);
        move(Emulator.UP, 1);
    }

    static boolean onMainMenu() {
        return Emulator.MAIN_MENU.holds();
    }

    static boolean drawn(BufferedImage s, int x, int y) {
        return s.getRGB(x, y) != bg.getRGB(x, y);
    }

    /** Holds the key until the selection moves (a key released before the game reads it is lost). */
    static void move(int key, final int expected) throws Exception {
        Emulator.display().keyPressed(key);
        boolean moved = Emulator.waitUntil(new Emulator.Condition() {
            public boolean holds() {
                return MenuScreen.screens[17].selectedIndex == expected;
            }
        }, 5000);
        Emulator.display().keyReleased(key);
        assertTrue("key " + key + " selects " + expected, moved);
        assertSelectedShown(expected);
    }

    /** Six buttons are drawn; the selected one alone looks different. */
    static void assertSelectedShown(final int row) throws Exception {
        final int[] rowColor = new int[6];
        assertTrue("button " + row + " shown selected", Emulator.waitUntil(new Emulator.Condition() {
            public boolean holds() {
                BufferedImage s = Emulator.screen();
                for (int i = 0; i < 6; i++) {
                    rowColor[i] = s.getRGB(60, 96 + 27 * i);
                    if (!drawn(s, 60, 96 + 27 * i)) {
                        return false;
                    }
                }
                for (int i = 0; i < 6; i++) {
                    int other = rowColor[row == 0 ? 1 : 0];
                    if (i != row && rowColor[i] != other || i == row && rowColor[i] == other) {
                        return false;
                    }
                }
                return !MenuScreen.animating;
            }
        }, 5000));
    }
}
