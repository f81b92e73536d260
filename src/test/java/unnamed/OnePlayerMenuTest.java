/*
 * Drives the running game through the emulator from the main menu into menu screen 15 and checks
 * four of its items in order. A difficulty choice must reach PlayScreen.holeIndex and the menu's
 * sideIndex, and a character pick must land in Golf.pairs[0] and be preselected when the picker
 * reopens. The course list must stay shut until Golf.counters[0] and [1] are both 1, and then load
 * the chosen course's data. Loading with nothing saved must show Golf.texts[60]. Between steps the
 * test presses until screen 15 is current again, because open and Emulator.select address that
 * screen's items.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * The one-player menu (MenuScreen.screens[15]): difficulty, change character, change course (only
 * once paid) and load game with no saved game.
 */
public class OnePlayerMenuTest {

    @Test
    public void difficultyCharacterCourseAndLoadWithoutSave() throws Exception {
        Emulator.start();
        assertTrue("main menu", Emulator.waitUntil(Emulator.MAIN_MENU, 60000));
        Emulator.pressUntil(Emulator.FIRE, Emulator.menu(15));
        MenuScreen menu = MenuScreen.screens[15];

        // Takes the difficulty after the current one, wrapping over three values so the assertions
        // prove a change: from 2 it picks 0.
        int difficulty = (PlayScreen.holeIndex + 1) % 3;
        open(2, 9);
        Emulator.select(9, difficulty);
        Emulator.pressUntil(Emulator.FIRE, Emulator.menu(15));
        assertEquals(difficulty, PlayScreen.holeIndex);
        assertEquals("header", difficulty, menu.sideIndex);

        open(4, 19);
        // One past the stored character, modulo the picker's item count: with two cards, 0 gives 1
        // and 1 gives 0.
        int character = (Golf.pairs[0] + 1) % MenuScreen.screens[19].items.length;
        final MenuScreen characters = MenuScreen.screens[19];
        final int chosen = character;
        // Index 1 is the right card, so RIGHT is pressed for it and LEFT otherwise, until the
        // picker's selectedIndex matches.
        Emulator.pressUntil(character == 1 ? Emulator.RIGHT : Emulator.LEFT, new Emulator.Condition() {
            public boolean holds() {
                return characters.selectedIndex == chosen; // the two cards: left and right
            }
        });
        // The left soft key confirms the pick and returns to screen 15, where Golf.pairs[0] must
        // hold it.
        Emulator.pressUntil(Emulator.SOFT_LEFT, Emulator.menu(15));
        assertEquals(character, Golf.pairs[0]);
        open(4, 19);
        assertEquals("opens on the chosen character", character, MenuScreen.screens[19].selectedIndex);
        // The right soft key backs out of the reopened picker without a new choice.
        Emulator.pressUntil(Emulator.SOFT_RIGHT, Emulator.menu(15));

        int course = CourseManager.courseIndex;
        // Both counters are still unset here, so FIRE on item 3 must leave this menu current and
        // courseIndex unchanged.
        Emulator.select(15, 3);
        Emulator.key(Emulator.FIRE);
        assertSame("unpaid: no course list", menu, GameScreen.screenStack.current);
        assertEquals(course, CourseManager.courseIndex);
        // Setting both counters to 1 is what lets item 3 open the course list (screen 4).
        Golf.counters[0] = 1;
        Golf.counters[1] = 1;
        open(3, 4);
        // Pre-increment so the assertions below compare against the newly chosen index.
        Emulator.select(4, ++course);
        Emulator.pressUntil(Emulator.FIRE, Emulator.menu(15));
        assertEquals(course, CourseManager.courseIndex);
        // The loaded courseData must be byte for byte the resource file of the chosen course.
        assertArrayEquals("pars of the chosen course", GolfCanvas.readResource(GolfCanvas.courseFiles[course]), GolfCanvas.courseData);
        // FIRE until the menu's textReady flag clears, so the text shown after the course change
        // is gone before the next selection.
        Emulator.pressUntil(Emulator.FIRE, closed(menu));

        Emulator.select(15, 1);
        Emulator.pressUntil(Emulator.FIRE, new Emulator.Condition() { // no saved game
            public boolean holds() {
                return MenuScreen.screens[15].textReady;
            }
        });
        // Whitespace is stripped on both sides so the way the text is wrapped into textLines
        // doesn't affect the comparison.
        assertEquals(Golf.texts[60].replaceAll("\\s", ""), ScoreBoardTest.join(menu.textLines).replaceAll("\\s", ""));
    }

    /** Selects an item of the one-player menu and confirms it until the given screen shows. */
    static void open(int item, int screen) throws Exception {
        Emulator.select(15, item);
        Emulator.listPainted(); // else back does nothing on the character picker
        Emulator.pressUntil(Emulator.FIRE, Emulator.menu(screen));
    }

    /**
     * Holds once the given screen's textReady is false; PurchasePromptTest uses it for the
     * leaderboard's hint text too.
     */
    static Emulator.Condition closed(final GameScreen screen) {
        return new Emulator.Condition() {
            public boolean holds() {
                return !screen.textReady;
            }
        };
    }
}
