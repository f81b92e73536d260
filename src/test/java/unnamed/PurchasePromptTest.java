package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Display;

import org.junit.Before;
import org.junit.Test;

/** The purchase prompt (DialogManager) and the gate it guards, through the SMS stand-in (never paid). */
public class PurchasePromptTest {

    @Before
    public void atMainMenu() throws Exception {
        Emulator.start();
        assertTrue("main menu", Emulator.waitUntil(new Emulator.Condition() {
            public boolean holds() {
                return Emulator.MAIN_MENU.holds() && !MenuScreen.introPlaying && !DialogManager.dialogVisible;
            }
        }, 60000));
        Golf.counters[0] = 0;
        Golf.counters[1] = 0;
        XConnection.last = null;
    }

    /** Presses the key until the prompt is up, then waits until it has been painted once (keys before that are dropped). */
    private static void openPrompt(int key) throws Exception {
        Emulator.pressUntil(key, new Emulator.Condition() {
            public boolean holds() {
                return DialogManager.dialogVisible;
            }
        });
        assertTrue("prompt shown", Emulator.waitUntil(new Emulator.Condition() {
            public boolean holds() {
                return DialogManager.dialogVisible && !MenuScreen.firstFrame;
            }
        }, 30000));
    }

    private static final Emulator.Condition BACK_AT_MAIN_MENU = new Emulator.Condition() {
        public boolean holds() {
            return !DialogManager.dialogVisible && Emulator.MAIN_MENU.holds();
        }
    };

    @Test
    public void afterFirstRoundSinglePlayerOpensPromptAndUnpaidPurchaseKeepsGameLocked() throws Exception {
        Golf.counters[2] = 1; // the saved "a round was started" flag (PlayScreen.resumeRound)
        MenuScreen menu = MenuScreen.screens[17];
        menu.select(0);
        openPrompt(Emulator.FIRE);
        assertSame(menu, GameScreen.screenStack.current);

        Emulator.pressUntil(Emulator.SOFT_LEFT, new Emulator.Condition() { // keys are ignored once it sends
            public boolean holds() {
                return DialogManager.closing;
            }
        });
        assertTrue("unpaid outcome", Emulator.waitUntil(new Emulator.Condition() {
            public boolean holds() {
                return DialogManager.confirmPending;
            }
        }, 10000));
        assertTrue(Emulator.waitUntil(BACK_AT_MAIN_MENU, 30000));
        assertEquals("op=" + Golf.smsOpCode + "&game=" + Golf.smsGameId + "&price=" + Golf.smsPriceId + "&channel=" + Golf.smsChannel
                + "&class=unnamed.Golf&v=2.1", XConnection.last.sent.toString());
        assertEquals(0, Golf.counters[0]);
        assertEquals(0, Golf.counters[1]);

        // Still locked: multiplayer does nothing, single player asks again.
        atMainMenu();
        menu.select(1);
        Emulator.key(Emulator.FIRE);
        assertSame(menu, GameScreen.screenStack.current);
        assertFalse(DialogManager.dialogVisible);
        menu.select(0);
        openPrompt(Emulator.FIRE);
        Emulator.pressUntil(Emulator.SOFT_RIGHT, BACK_AT_MAIN_MENU);

        // Both paid flags (set here only) unlock multiplayer.
        atMainMenu();
        Golf.counters[0] = 1;
        Golf.counters[1] = 1;
        menu.select(1);
        Emulator.pressUntil(Emulator.FIRE, Emulator.menu(15));
        assertFalse(DialogManager.dialogVisible);
        Emulator.pressUntil(Emulator.SOFT_RIGHT, Emulator.MAIN_MENU);
    }

    @Test
    public void leavingHoleNineUnpaidOpensPromptAndRightSoftKeyAbandonsWithoutSending() throws Exception {
        Golf.counters[2] = 0; // no round yet: single player starts a game
        MenuScreen.screens[17].select(0);
        Emulator.pressUntil(Emulator.FIRE, Emulator.menu(15));
        Emulator.pressUntil(Emulator.FIRE, Emulator.ROUND_SHOWN); // start
        Emulator.Condition playing = new Emulator.Condition() {
            public boolean holds() {
                return GameScreen.screenStack.current == GameScreen.playScreen && PlayScreen.screenState == 1
                        && !CourseManager.isRendering && !GameScreen.logoVisible;
            }
        };
        for (int i = 0; i < 3 && !Emulator.waitUntil(playing, 5000); i++) {
            if (Emulator.shown() == GameScreen.gameScreen) Emulator.key(Emulator.SOFT_LEFT); // past the key help of the first plays
        }
        assertTrue("round started", Emulator.waitUntil(playing, 30000));
        assertEquals(1, Golf.counters[2]);

        // Hole 9 ends as the game ends a hole: its leaderboard is shown; leaving it opens the prompt.
        final boolean[] shown = new boolean[1];
        Display.getDisplay(Golf.instance).callSerially(new Runnable() {
            public void run() {
                PlayScreen.holeNumber = 9;
                GameScreen.playScreen.finishHole();
                GameScreen.playScreen.showLeaderboard();
                shown[0] = true;
            }
        });
        assertTrue(Emulator.waitUntil(new Emulator.Condition() {
            public boolean holds() {
                return shown[0] && GameScreen.screenStack.current == PlayScreen.boardScreen;
            }
        }, 10000));
        Emulator.pressUntil(Emulator.FIRE, OnePlayerMenuTest.closed(PlayScreen.boardScreen)); // the board's hint text
        openPrompt(Emulator.SOFT_LEFT); // back
        assertSame(GameScreen.playScreen, GameScreen.screenStack.current);

        Emulator.pressUntil(Emulator.SOFT_RIGHT, BACK_AT_MAIN_MENU);
        assertNull("nothing sent", XConnection.last);
        assertEquals(0, Golf.counters[0]);
        assertEquals(0, Golf.counters[1]);
    }
}
