package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * Every course loads, the way Change course loads it, and each of its 18 holes loads through
 * CourseManager.loadHole (PlayScreen's call) with the tee, cup, objects and par the game needs.
 */
public class CourseLoadTest {

    @Test
    public void everyCourseAndHoleLoads() throws Exception {
        Emulator.start();
        assertTrue("main menu", Emulator.waitUntil(Emulator.MAIN_MENU, 60000));
        assertNull("error dialog at start", GameScreen.dialog);
        int[] course0Pars = new int[19];
        for (int c = 0; c < 4; c++) {
            // what the course list (MenuScreen screen 4) does on a new choice
            CourseManager.courseIndex = c;
            CourseManager.loadHolePars();
            byte[] file = GolfCanvas.readResource(GolfCanvas.courseFiles[c]);
            assertArrayEquals("course " + c + " data", file, GolfCanvas.courseData);
            assertArrayEquals("course " + c + " cached", file, GolfCanvas.readRecordStore("course"));
            int total = 0;
            int[] minDist = {9999, 9999, 9999, 9999, 9999, 9999};
            int[] maxDist = new int[6];
            for (int h = 1; h <= 18; h++) {
                int par = loadHole(c, h);
                total += par;
                minDist[par] = Math.min(minDist[par], CourseManager.parDistance);
                maxDist[par] = Math.max(maxDist[par], CourseManager.parDistance);
                if (c == 0) {
                    course0Pars[h] = par;
                }
            }
            assertEquals("course " + c + " par total", CourseManager.parTotals[c], total);
            // a par read from entry 0 must fit the length of the hole read from entry h
            assertTrue("course " + c + " par 3 < par 4 holes", maxDist[3] < minDist[4]);
            assertTrue("course " + c + " par 4 < par 5 holes", maxDist[4] < minDist[5]);
        }
        // Back at the main menu the game resets the course to 0 without Change course: the next
        // hole must still come with course 0's par, not the last course's.
        GolfCanvas.loadGameState();
        assertEquals(0, CourseManager.courseIndex);
        assertEquals("course 0 hole 1 par after a reset", course0Pars[1], loadHole(0, 1));
        assertArrayEquals(GolfCanvas.readResource(GolfCanvas.courseFiles[0]), GolfCanvas.courseData);
    }

    /**
     * The fixed-point rules the projection rests on, with the game's own sine table: rounding of
     * negatives, division of a large dividend, sines of the mirrored quadrants, and a triangle cut
     * where it crosses the near plane z = 1.0 (4096). Run at the main menu, which draws no hole.
     */
    @Test
    public void projectionMath() throws Exception {
        Emulator.start();
        assertTrue("main menu", Emulator.waitUntil(Emulator.MAIN_MENU, 60000));
        assertEquals(-1, FixedMath.roundToInt(-4096));
        assertEquals(0, FixedMath.roundToInt(-1));
        assertEquals(-2, FixedMath.roundToInt(-6144));
        long exact = 200000000L * 4096 / 4200;
        assertTrue("pre-shifted division", Math.abs(FixedMath.fixedDiv(200000000, 4200) - exact) < exact / 20);
        // 79.5 and 100.5 degrees, 0.5 and 180.5, 359.5 (one degree is 71.4)
        assertEquals(FixedMath.sin(5677), FixedMath.sin(7176));
        assertEquals(-FixedMath.sin(36), FixedMath.sin(12888));
        assertEquals(-FixedMath.sin(36), FixedMath.sin(25669));

        Vector3[] saved = Quad.cameraVertices;
        Vector3 behind = new Vector3(), front = new Vector3(), ahead = new Vector3();
        behind.set(0, 0, 0);
        front.set(8192, 0, 8192);
        ahead.set(8192, 0, 16384);
        Quad.cameraVertices = new Vector3[] {behind, front, ahead};
        Quad quad = new Quad();
        quad.indexB = 1;
        quad.indexC = 2;
        try {
            quad.projectVertices(null);
        } finally {
            Quad.cameraVertices = saved;
        }
        assertEquals(4, quad.vertexCount);
        assertEquals(4096, quad.vertices[0].z);
        assertEquals("edge to the front vertex cut at x 1", 4096, quad.vertices[0].x);
        assertEquals("edge to the far vertex cut at x 0.5", 2048, quad.vertices[3].x);
    }

    /** Loads hole h as PlayScreen does, checks it, and returns its par. */
    private static int loadHole(int c, int h) {
        String at = "course " + c + " hole " + h + ": ";
        CourseManager.loadHole(h);
        assertNull(at + "load error", GameScreen.dialog);
        int tee = CourseManager.surfaceAt(CourseManager.teePos);
        assertTrue(at + "tee off the course", tee != CourseManager.backgroundColor && tee != CourseManager.surfaceWater);
        assertEquals(at + "cup not on the green", CourseManager.surfaceGreen, CourseManager.surfaceAt(CourseManager.cup.position));
        assertTrue(at + "no objects", CourseManager.sprites.length > 2);
        assertTrue(at + "par " + CourseManager.holePar, CourseManager.holePar >= 3 && CourseManager.holePar <= 5);
        assertTrue(at + "length", CourseManager.parDistance > 0);
        return CourseManager.holePar;
    }
}
