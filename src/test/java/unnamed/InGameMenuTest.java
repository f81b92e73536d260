package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * The in-game menu (right soft key, MenuScreen.screens[7]) in a one-player round: Save on hole 2
 * with its confirmation; on hole 3, Load goes back to hole 2 with hole 1's strokes kept and hole
 * 2's cleared; Exit with its confirmation goes back to the main menu.
 */
public class InGameMenuTest {

    /** The hole is loaded and shows its info: the player's turn at the tee. */
    private static Emulator.Condition atHole(final int hole) {
        return new Emulator.Condition() {
            public boolean holds() {
                return PlayScreen.holeNumber == hole && PlayScreen.screenState == 1
                        && Emulator.shown() == GameScreen.playScreen && !GameScreen.playScreen.repainting
                        && !CourseManager.isRendering && !GameScreen.logoVisible;
            }
        };
    }

    /** Opens the in-game menu and picks the item (FIRE) until it has opened what it opens. */
    private static void pick(int item, Emulator.Condition opened) throws InterruptedException {
        Emulator.pressUntil(Emulator.SOFT_RIGHT, Emulator.menu(7));
        Emulator.select(7, item);
        Emulator.pressUntil(Emulator.FIRE, opened);
    }

    /** The in-game menu asks for the confirmation of that mode. */
    private static Emulator.Condition asks(final int mode) {
        return new Emulator.Condition() {
            public boolean holds() {
                return MenuScreen.screens[7].mode == mode;
            }
        };
    }

    /** Waits for the confirmation (menu mode), answers yes (left soft key) and waits for the outcome. */
    private static void confirm(final int mode, String outcome, Emulator.Condition done) throws InterruptedException {
        assertTrue("confirmation " + mode, ScoreBoardTest.until(new Emulator.Condition() {
            public boolean holds() {
                return MenuScreen.screens[7].mode == mode && MenuScreen.screens[7].textReady;
            }
        }));
        Emulator.pressUntil(Emulator.SOFT_LEFT, done);
        assertTrue(outcome, done.holds());
    }

    /** Puts the ball 1.5 yards short of the cup, putts it in and plays on to the next hole. */
    private static void holeOut() throws InterruptedException {
        final int next = PlayScreen.holeNumber + 1;
        final HoleState player = PlayScreen.currentBall;
        Emulator.besideCup(player.ball);
        GameScreen.playScreen.selectActiveBall();
        Emulator.putt(player);
        // the hole's messages, score and recap screens, up to the next hole
        for (int i = 0; i < 30 && PlayScreen.holeNumber != next; i++) {
            GameScreen shown = Emulator.shown();
            boolean play = shown == GameScreen.playScreen;
            if (!play || PlayScreen.screenState >= 100) {
                Emulator.key(play || shown.textReady ? Emulator.FIRE : Emulator.SOFT_LEFT);
            }
            Emulator.waitUntil(new Emulator.Condition() {
                public boolean holds() {
                    return PlayScreen.holeNumber == next;
                }
            }, 1000);
        }
        assertTrue("hole " + next, Emulator.waitUntil(atHole(next), 60000));
    }

    @Test
    public void saveOnHoleTwoLoadOnHoleThreeThenExit() throws Exception {
        Emulator.start();
        assertTrue(Emulator.waitUntil(Emulator.MAIN_MENU, 60000));
        Golf.counters[0] = 1; Golf.counters[1] = 1; // paid: nothing prompts for purchase
        Emulator.select(17, 0);
        Emulator.pressUntil(Emulator.FIRE, Emulator.menu(15));
        Emulator.pressUntil(Emulator.FIRE, Emulator.ROUND_SHOWN); // start; the first plays show the key guide, left soft key goes on
        for (int i = 0; i < 5 && !Emulator.waitUntil(atHole(1), 5000); i++) {
            if (Emulator.shown() == GameScreen.gameScreen) Emulator.key(Emulator.SOFT_LEFT);
        }
        assertTrue("hole 1", Emulator.waitUntil(atHole(1), 60000));
        holeOut();
        final int hole1 = PlayScreen.balls[0].secondaryCounters[0]; // strokes on hole 1
        assertTrue(hole1 > 0);

        pick(1, asks(4)); // Save, confirmed
        confirm(4, "saved", new Emulator.Condition() {
            public boolean holds() {
                return PlayScreen.saveData.state[0] == 1 && MenuScreen.screens[7].mode == 0;
            }
        });
        Emulator.pressUntil(Emulator.FIRE, new Emulator.Condition() { // closes the message, then Resume
            public boolean holds() {
                return Emulator.shown() == GameScreen.playScreen;
            }
        });
        holeOut();
        assertTrue("hole 2 scored", PlayScreen.balls[0].secondaryCounters[1] > 0);

        // The difficulty changed since the save: Load gives the best stats of the saved one.
        final int saved = PlayScreen.saveData.state[3];
        PlayScreen.holeIndex = (saved + 1) % 3;
        PlayScreen.holeStats[saved][2] = 999;
        PlayScreen.holeStats[PlayScreen.holeIndex][2] = 0;
        pick(2, new Emulator.Condition() { // Load
            public boolean holds() {
                return Emulator.shown() != MenuScreen.screens[7];
            }
        });
        assertTrue("back on hole 2", ScoreBoardTest.until(atHole(2)));
        assertEquals("hole 1 kept", hole1, PlayScreen.balls[0].secondaryCounters[0]);
        assertEquals("hole 2 cleared", 0, PlayScreen.balls[0].secondaryCounters[1]);
        assertEquals("saved difficulty", saved, PlayScreen.holeIndex);
        assertEquals("its best stats", 999, PlayScreen.balls[0].bestStats[2]);

        pick(4, asks(5)); // Exit, confirmed
        confirm(5, "main menu", Emulator.MAIN_MENU);
    }
}
