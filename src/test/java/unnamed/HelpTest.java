package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * Help (main menu item 5, MenuScreen.screens[14]): the intro text, the controls key test, the
 * rules and the tips each open, and back returns to the help menu.
 */
public class HelpTest {

    @Test
    public void eachHelpItemOpensItsScreenAndBackReturns() throws Exception {
        Emulator.start();
        assertTrue("main menu", Emulator.waitUntil(Emulator.MAIN_MENU, 60000));
        Emulator.select(17, 5);
        Emulator.pressUntil(Emulator.FIRE, Emulator.menu(14));

        assertText(14, 0, MenuScreen.helpText);
        Emulator.pressUntil(Emulator.SOFT_RIGHT, Emulator.menu(14));
        assertText(14, 2, MenuScreen.rulesText);
        Emulator.pressUntil(Emulator.SOFT_RIGHT, Emulator.menu(14));

        Emulator.select(14, 3);
        Emulator.pressUntil(Emulator.FIRE, Emulator.menu(0));
        assertText(0, 2, Golf.texts[78]); // tip 2: texts[70] over texts[78]
        Emulator.pressUntil(Emulator.SOFT_RIGHT, Emulator.menu(14));

        Emulator.select(14, 1);
        final GameScreen keys = GameScreen.gameScreen;
        Emulator.pressUntil(Emulator.FIRE, new Emulator.Condition() {
            public boolean holds() {
                return Emulator.shown() == keys && keys.textReady;
            }
        });
        Emulator.pressUntil(Emulator.FIRE, OnePlayerMenuTest.closed(keys)); // the key test's guide
        Emulator.pressUntil(Emulator.DOWN, named(2));
        assertEquals("down is named", 2, KeypadMenu.state);
        Emulator.pressUntil('#', named(17));
        assertEquals("# is named", 17, KeypadMenu.state);
        Emulator.pressUntil(Emulator.SOFT_RIGHT, Emulator.menu(14));
    }

    /** The key test names the key of that state. */
    private static Emulator.Condition named(final int state) {
        return new Emulator.Condition() {
            public boolean holds() {
                return KeypadMenu.state == state;
            }
        };
    }

    /** Confirms the item of MenuScreen.screens[screen] and checks the text screen it opens. */
    static void assertText(int screen, int item, String text) throws Exception {
        Emulator.select(screen, item);
        final MenuScreen list = MenuScreen.screens[screen];
        Emulator.listPainted(); // else back does nothing on the text
        Emulator.pressUntil(Emulator.FIRE, new Emulator.Condition() {
            public boolean holds() {
                return Emulator.shown() != list;
            }
        });
        MenuScreen shown = (MenuScreen) Emulator.shown();
        assertEquals(5, shown.screenType);
        assertEquals(text.replaceAll("\\s", ""), ScoreBoardTest.join(shown.items).replaceAll("\\s", ""));
    }
}
