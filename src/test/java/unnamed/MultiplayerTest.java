package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * Multiplayer, set to paid by this test: main menu item 1 starts a round with two balls that take
 * turns on hole 1; once both have holed out, the round summary lists both, and leaving it starts
 * hole 2.
 */
public class MultiplayerTest {

    @Test
    public void twoBallsTakeTurnsThenTheSummaryShowsBothAndHoleTwoStarts() throws Exception {
        Emulator.start();
        assertTrue("main menu", Emulator.waitUntil(Emulator.MAIN_MENU, 60000));
        Golf.counters[0] = 1; // paid
        Golf.counters[1] = 1;
        Emulator.select(17, 1);
        Emulator.pressUntil(Emulator.FIRE, Emulator.menu(15));
        Emulator.pressUntil(Emulator.FIRE, Emulator.ROUND_SHOWN); // its item 0 starts the round
        Emulator.pressUntil(Emulator.SOFT_LEFT, new Emulator.Condition() { // past the key guide of the first plays
            public boolean holds() { return Emulator.shown() == GameScreen.playScreen; }
        });
        assertTrue("hole 1, first ball's turn", Emulator.waitUntil(turnOf(0), 60000));
        assertEquals(2, PlayScreen.balls.length);
        assertEquals(1, PlayScreen.holeNumber);
        HoleState first = PlayScreen.balls[0], second = PlayScreen.balls[1];

        // Both balls lie a yard and a half short of the cup; on equal distance the first plays. Its
        // turn restarts from there, which counts it a second stroke.
        for (int i = 0; i < 2; i++) {
            Emulator.besideCup(PlayScreen.balls[i].ball);
        }
        GameScreen.playScreen.selectActiveBall();
        assertTrue(Emulator.waitUntil(turnOf(0), 10000));

        holeOut(first, turnOf(1));
        assertNull("no summary while a ball is still to play", PlayScreen.summaryScreen);
        holeOut(second, new Emulator.Condition() {
            public boolean holds() {
                return PlayScreen.summaryScreen != null && Emulator.shown() == PlayScreen.summaryScreen;
            }
        });
        String[][] rows = PlayScreen.summaryScreen.gridRows; // names, strokes; last column the hole's best
        assertEquals(first.firstText, rows[0][0]);
        assertEquals(second.firstText, rows[0][1]);
        assertEquals("2", rows[1][0]);
        assertEquals("1", rows[1][1]);
        assertEquals(second.firstText, rows[1][2]);

        Emulator.pressUntil(Emulator.SOFT_LEFT, new Emulator.Condition() { // back
            public boolean holds() { return PlayScreen.holeNumber == 2; }
        });
        // hole 2 opens with the turn of the ball that has done best
        assertTrue("hole 2 started", Emulator.waitUntil(turnOf(1), 60000));
    }

    /** Ball i's turn: its hole summary (or its recap, on a restarted turn) is up and takes keys. */
    private static Emulator.Condition turnOf(final int i) {
        return new Emulator.Condition() {
            public boolean holds() {
                return Emulator.shown() == GameScreen.playScreen && PlayScreen.currentBall == PlayScreen.balls[i]
                        && (PlayScreen.screenState == 0 || PlayScreen.screenState == 10) && !GameScreen.playScreen.repainting
                        && !CourseManager.isRendering && !GameScreen.logoVisible;
            }
        };
    }

    /** Putts the ball in, goes on past its messages and score, and backs out of the hole's screens. */
    private static void holeOut(final HoleState ball, Emulator.Condition next) throws Exception {
        Emulator.putt(ball);
        for (int i = 0; i < 10 && PlayScreen.screenState != 103; i++) {
            Emulator.waitUntil(new Emulator.Condition() {
                public boolean holds() { return PlayScreen.screenState >= 100; }
            }, 10000);
            if (PlayScreen.screenState != 103) {
                Emulator.key(Emulator.FIRE); // a message before the score
            }
        }
        assertEquals("score message", 103, PlayScreen.screenState);
        assertEquals("holed", 0, ball.ball.state);
        Emulator.pressUntil(Emulator.FIRE, new Emulator.Condition() {
            public boolean holds() { return Emulator.shown() != GameScreen.playScreen; }
        });
        Emulator.pressUntil(Emulator.SOFT_LEFT, next);
    }
}
