/*
 * Checks the local score boards by playing into a round through the emulator, forcing it to end on
 * hole 18 with 89 strokes, and following the screens to the results board. It then checks the
 * Records screen, resets the boards to their defaults and reloads the saved state. The test
 * expects the round to reappear in fourth place, which shows that the save written on leaving the
 * results survives. Two further tests call ScoreBoard.pointsFor and ScoreBoard.validateEntry
 * directly, without menus. All tests share the one emulator started in boot and the static
 * ScoreBoard.entries array. openScores walks main menu item 2 through the course and difficulty
 * lists. join flattens text lines for comparison.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The local score boards: a finished 18-hole round takes its place and survives a restart; Records
 * counts the round.
 */
public class ScoreBoardTest {

    /**
     * Screenshot folder, overridable with the shots system property; file names are appended
     * directly, so it needs its trailing slash.
     */
    static final String SHOTS = System.getProperty("shots", "target/screens/scoreboard/");

    @BeforeClass
    public static void boot() throws Exception {
        Emulator.start();
        assertTrue(until(Emulator.MAIN_MENU));
    }

    /**
     * Returns false on timeout instead of throwing, so callers wrap it in assertTrue where a
     * timeout must fail the test.
     */
    static boolean until(Emulator.Condition c) throws InterruptedException {
        return Emulator.waitUntil(c, 30000);
    }

    /** Main menu item 2, then the course, then the difficulty: the local board. */
    static MenuScreen openScores(int course, int difficulty) throws Exception {
        Emulator.select(17, 2);
        Emulator.pressUntil(Emulator.FIRE, Emulator.menu(4));
        Emulator.select(4, course);
        Emulator.pressUntil(Emulator.FIRE, Emulator.menu(9));
        Emulator.select(9, difficulty);
        // The board is recognised by non-null columnHeaders rather than by a screen index, and the
        // cast below relies on that check.
        Emulator.pressUntil(Emulator.FIRE, new Emulator.Condition() {
            public boolean holds() {
                return Emulator.shown() instanceof MenuScreen && ((MenuScreen) Emulator.shown()).columnHeaders != null;
            }
        });
        return (MenuScreen) Emulator.shown();
    }

    @Test
    public void pointsForPlacesTheRoundAndTheBoardSurvivesSaveAndLoad() throws Exception {
        Golf.counters[0] = 1; // paid, so the round runs unhindered
        Golf.counters[1] = 1;
        // Main menu item 0 leads somewhere other than the main menu. The step only waits for the
        // screen to change.
        Emulator.select(17, 0);
        Emulator.pressUntil(Emulator.FIRE, new Emulator.Condition() {
            public boolean holds() {
                return Emulator.shown() != MenuScreen.screens[17];
            }
        });
        // the one-player menu's first item; the first plays show the key guide, left soft key goes on
        Emulator.pressUntil(Emulator.FIRE, new Emulator.Condition() {
            public boolean holds() {
                return Emulator.shown() == GameScreen.gameScreen || Emulator.shown() == GameScreen.playScreen;
            }
        });
        if (Emulator.shown() == GameScreen.gameScreen) {
            Emulator.pressUntil(Emulator.SOFT_LEFT, new Emulator.Condition() {
                public boolean holds() {
                    return Emulator.shown() == GameScreen.playScreen;
                }
            });
        }
        // Waits for screenState 1 with no repaint pending before FIRE, so the press isn't dropped
        // while the play screen is still drawing.
        assertTrue(until(new Emulator.Condition() {
            public boolean holds() {
                return PlayScreen.screenState == 1 && !GameScreen.playScreen.repainting;
            }
        }));
        Emulator.pressUntil(Emulator.FIRE, new Emulator.Condition() {
            public boolean holds() {
                return PlayScreen.screenState == 2 && !GameScreen.playScreen.repainting;
            }
        });

        // Holes 1-17 took 88 strokes; hole 18 is holed with the first stroke: 89 in all, which
        // goes between the default 87 (3rd) and 90 (4th).
        HoleState ball = PlayScreen.balls[0];
        // Indexes 0 to 15 get 5 strokes and index 16 gets 8: 16 × 5 + 8 = 88, so the one stroke on
        // hole 18 makes 89.
        for (int i = 0; i < 17; i++) ball.secondaryCounters[i] = i < 16 ? 5 : 8;
        // Sets hole 18 and the other play state directly, then restarts the game loop and waits
        // for screenState 103 before reading course and difficulty.
        PlayScreen.holeNumber = 18;
        PlayScreen.currentLie.state = 0;
        PlayScreen.hideTimer = 0;
        PlayScreen.screenState = 4;
        GameScreen.playScreen.startLoop();
        assertTrue(until(new Emulator.Condition() {
            public boolean holds() {
                return PlayScreen.screenState == 103;
            }
        }));
        // Captured now, because the reset and reload below look up the board with these two
        // indexes.
        final int course = CourseManager.courseIndex, difficulty = PlayScreen.holeIndex;
        // the score screens, the recap and the final leaderboard, up to the results board
        Emulator.Condition atResults = new Emulator.Condition() {
            public boolean holds() {
                return PlayScreen.currentMenu != null && Emulator.shown() == PlayScreen.currentMenu;
            }
        };
        // At most 12 presses, each followed by up to 1.5 s of waiting. FIRE is pressed on the play
        // screen or a screen with text ready, and the left soft key elsewhere.
        for (int i = 0; i < 12 && !atResults.holds(); i++) {
            Emulator.key(Emulator.shown() == GameScreen.playScreen || Emulator.shown().textReady ? Emulator.FIRE : Emulator.SOFT_LEFT);
            Emulator.waitUntil(atResults, 1500);
        }
        assertTrue(atResults.holds());
        MenuScreen results = (MenuScreen) Emulator.shown();
        Emulator.screenshot(new File(SHOTS + "1-results.png"));
        String name = ball.firstText;
        // The results text holds the place as 1-based (4), while highlightIndex and the grid
        // column are 0-based (3). Row 0 of the grid holds names and row 1 holds scores.
        assertEquals(name + Golf.texts[3] + 4 + Golf.texts[4], join(results.textLines));
        assertEquals(3, results.highlightIndex);
        assertEquals(name, results.gridRows[0][3]);
        assertEquals("89", results.gridRows[1][3]);
        assertEquals("90", results.gridRows[1][4]);

        // leaving the results saves through GolfCanvas.saveGameState; then "restart": defaults, load
        Emulator.pressUntil(Emulator.FIRE, new Emulator.Condition() {
            public boolean holds() {
                return !PlayScreen.currentMenu.textReady;
            }
        });
        Emulator.screenshot(new File(SHOTS + "2-results-board.png"));
        Emulator.pressUntil(Emulator.SOFT_LEFT, Emulator.menu(17));
        // Records > that difficulty: one game, the round's strokes as the average
        Emulator.select(17, 3);
        Emulator.pressUntil(Emulator.FIRE, Emulator.menu(9));
        Emulator.select(9, difficulty);
        Emulator.pressUntil(Emulator.FIRE, new Emulator.Condition() {
            public boolean holds() {
                return Emulator.shown() instanceof MenuScreen && ((MenuScreen) Emulator.shown()).screenType == 3;
            }
        });
        String[][] records = ((MenuScreen) Emulator.shown()).gridRows;
        assertEquals(Golf.texts[132], records[0][1]);
        assertEquals("1", records[1][1]);
        assertEquals(Golf.texts[131], records[0][0]);
        assertEquals("89", records[1][0]);
        Emulator.pressUntil(Emulator.SOFT_RIGHT, Emulator.menu(17));
        // After the reset, column 3 holds the default 90 again, so finding 89 there after
        // loadGameState can only come from the saved state.
        ScoreBoard.resetBoard();
        assertEquals(90, ScoreBoard.entries[course][difficulty][3].values[0]);
        GolfCanvas.loadGameState();

        final MenuScreen board = openScores(course, difficulty);
        // The board may first show a hint about hidden columns, which FIRE dismisses before the
        // grid is checked.
        if (board.textReady) { // the hint on hidden columns
            Emulator.pressUntil(Emulator.FIRE, new Emulator.Condition() {
                public boolean holds() {
                    return !board.textReady;
                }
            });
        }
        Emulator.screenshot(new File(SHOTS + "3-scores-after-restart.png"));
        // Ten columns, one per place on the board.
        assertEquals(10, board.gridRows[0].length);
        assertEquals(name, board.gridRows[0][3]);
        assertEquals("89", board.gridRows[1][3]);
        // The default entry that reset put at index 3 has moved one column right, below the round.
        assertEquals(Golf.texts[148 + 3], board.gridRows[0][4]);
    }

    @Test
    public void aRoundNoBetterThanTheTenthDoesNotPlace() {
        // clone copies only the references, so assertSame below proves that no entry was moved or
        // replaced.
        ScoreBoard[] before = ScoreBoard.entries[1][2].clone();
        ScoreBoard round = new ScoreBoard();
        round.playerName = "Last";
        round.values[0] = before[9].values[0]; // equal to the last place: it goes below, off the board
        round.values[1] = before[9].values[1];
        round.values[2] = before[9].values[2];
        round.values[3] = before[9].values[3];
        // pointsFor returns 0 for a round that doesn't place, and leaves the board as it was.
        assertEquals(0, ScoreBoard.pointsFor(round, 1, 2));
        for (int i = 0; i < 10; i++) assertSame(before[i], ScoreBoard.entries[1][2][i]);
    }

    @Test
    public void validateEntryRejectsBadNamesAndPhones() {
        // The names bracket a length range: 3 and 16 characters are rejected and 4 and 15 pass.
        // Phones must be non-empty digits, and here 6 and 10 digits pass.
        String bad = Golf.texts[9];
        assertEquals(bad, ScoreBoard.validateEntry("abc", "123456"));
        assertEquals(bad, ScoreBoard.validateEntry("abcdefghijklmnop", "123456"));
        assertEquals(bad, ScoreBoard.validateEntry("abcd", ""));
        assertEquals(bad, ScoreBoard.validateEntry("abcd", "12-456"));
        assertEquals("ok", ScoreBoard.validateEntry("abcd", "123456"));
        assertEquals("ok", ScoreBoard.validateEntry("abcdefghijklmno", "0123456789"));
    }

    /**
     * Concatenates with no separator, so comparisons see the text as one string with its line
     * breaks gone.
     */
    static String join(String[] lines) {
        StringBuffer b = new StringBuffer();
        for (int i = 0; i < lines.length; i++) b.append(lines[i]);
        return b.toString();
    }
}
