package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * Plays the first hole of a one-player round started from the main menu. The rule tests step the
 * game's own ball on the loaded hole while the game waits on its hole info screen; the last test
 * then plays on from there.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class HolePlayTest {
    private static final int YARD = 4096;

    private static PlayScreen play;
    private static HoleState player;
    private static boolean dropped;
    private static int farthest;

    @BeforeClass
    public static void startRound() throws Exception {
        Emulator.start();
        assertTrue("main menu", Emulator.waitUntil(Emulator.MAIN_MENU, 60000));
        // Main menu item 0 opens the one-player menu; its item 0 starts the round, showing the key
        // guide first on the first plays, which the left soft key closes.
        Emulator.pressUntil(Emulator.FIRE, Emulator.menu(15));
        Emulator.pressUntil(Emulator.FIRE, new Emulator.Condition() {
            public boolean holds() {
                return GameScreen.screenStack.current != MenuScreen.screens[15];
            }
        });
        Emulator.pressUntil(Emulator.SOFT_LEFT, new Emulator.Condition() {
            public boolean holds() {
                return GameScreen.screenStack.current != GameScreen.gameScreen;
            }
        });
        assertTrue("hole 1 loaded", Emulator.waitUntil(new Emulator.Condition() {
            public boolean holds() {
                return GameScreen.screenStack.current instanceof PlayScreen && PlayScreen.screenState == 1
                        && !GameScreen.playScreen.repainting;
            }
        }, 60000));
        play = GameScreen.playScreen;
        player = PlayScreen.currentBall;
    }

    @Test
    public void a_ballRolledIntoATreeBouncesBackAndOneLoftedOverItFliesOn() {
        // the tallest object nearest the tee
        Scene tree = null;
        for (int i = 0; i < CourseManager.sprites.length; i++) {
            Scene s = CourseManager.sprites[i];
            if (s != CourseManager.cup && s != CourseManager.player && (tree == null || s.height > tree.height
                    || s.height == tree.height && s.position.z < tree.position.z)) {
                tree = s;
            }
        }
        Vector3 at = tree.position;
        int end = shoot(at.x, at.z - 8 * YARD, 0, 30);
        assertTrue("stopped short of the tree", farthest < at.z);
        assertTrue("came back off the tree", end < farthest - YARD / 2);
        end = shoot(at.x, at.z - 8 * YARD, 20, 10);
        assertTrue("flew over the tree", end > at.z + tree.halfWidth);
    }

    @Test
    public void b_ballRollingFastOrFlyingOverTheCupDoesNotDrop() {
        Vector3 cup = CourseManager.cup.position;
        int end = shoot(cup.x, cup.z - 3 * YARD, 0, 8);
        assertFalse("a fast roll drops", dropped);
        assertTrue("rolled past the cup", end > cup.z);
        shoot(cup.x, cup.z - 3 * YARD, 10, 3);
        assertFalse("a ball in the air drops", dropped);
    }

    @Test
    public void c_puttIntoTheCupScoresTheHole() throws Exception {
        final GolfBall ball = player.ball;
        int strokes = player.primaryCounters[8];
        // The tee shot comes to rest a yard and a half short of the cup and the next turn starts.
        Emulator.besideCup(ball);
        play.selectActiveBall();
        Emulator.putt(player);
        for (int i = 0; i < 10 && PlayScreen.screenState != 103; i++) {
            Emulator.waitUntil(new Emulator.Condition() {
                public boolean holds() {
                    return PlayScreen.screenState >= 100;
                }
            }, 5000);
            if (PlayScreen.screenState != 103) {
                Emulator.key(Emulator.FIRE); // a bonus message before the score
            }
        }
        assertEquals("score message", 103, PlayScreen.screenState);
        assertTrue(play.textReady);
        assertEquals("holed", 0, ball.state);
        assertEquals("strokes recorded", strokes + 1, player.secondaryCounters[PlayScreen.holeNumber - 1]);
    }

    /**
     * Launches the game's ball from (x, z) with the given speeds in yards per step and runs the
     * game's physics steps until it rests; returns where it stops (z).
     */
    private static int shoot(int x, int z, int up, int forward) {
        GolfBall ball = PlayScreen.currentLie;
        ball.position.set(x, 0, z);
        ball.lie = CourseManager.surfaceAt(ball.position);
        ball.prepareShot();
        Vector3 v = new Vector3();
        v.set(0, up * YARD, forward * YARD);
        ball.launch(v, 0);
        dropped = false;
        farthest = z;
        for (int i = 0; i < 5000 && ball.launched; i++) {
            ball.step(20);
            dropped |= ball.state == 4;
            farthest = Math.max(farthest, ball.position.z);
        }
        assertFalse("ball came to rest", ball.launched);
        return ball.position.z;
    }

}
