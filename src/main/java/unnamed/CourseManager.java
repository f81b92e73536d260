/*
 * Keeps the loaded golf hole in static fields and drives both loading it and drawing it. loadHole
 * decodes one compressed course entry into surface colours, bounds, shared vertices, coloured
 * triangle zones, the cup and the sprite positions, then builds the collision grid, the image
 * buffers, the wind and the tee camera height. startTurn places the cameras at the ball, aims at
 * the target, picks a club and redraws. render fills frameBuffer with the whole view; paint blits
 * that buffer and redraws only the sprites and overlays that touch the ball's box. Surface colours
 * double as surface identities: surfaceAt returns a zone colour, and surfaceIndex maps that colour
 * to a row of the friction and bounce tables. The constructor must run before the first loadHole,
 * and isRendering keeps render, paint, renderOverview and renderSidePanel from re-entering one
 * another.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.util.Random;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Holds the state of the current course and hole: loading the hole data,
 * the sprite list and its collision grid, the per-surface friction/bounce
 * tables and the overlay rendering buffers.
 */
public final class CourseManager {

    /**
     * Indexed by the 0..9 result of surfaceIndex. The values are scaled so that 4096 means 1.0,
     * which is how drawSwingGauge applies them: index 4 (bunker) gives 2457, so a power of 40
     * becomes 2457*40/4096 = 23.
     */
    public static final int[] frictionTable = {
        4096, 4096, 3686, 4096, 2457, 3481, 3891, 1638, 3481, 3072
    };
    /**
     * Two slots per surface index. getBounce reads slot index*2 and getRestitution reads slot
     * index*2+1. For example, index 3 (water) reads slots 6 and 7, which are 409 and 409, and the
     * fallback index 9 reads slots 18 and 19, which are 8180 and 409.
     */
    public static final int[] bounceTable = {
        2045, 1227, 1636, 1636, 2863, 1227, 409, 409, 8180, 0,
        3681, 818, 1636, 1636, 8180, 0, 1636, 2045, 8180, 409
    };
    /**
     * Sixteen arrow frames of eight bytes each (128 in all). Frame f starts at f*8 and holds a
     * start point followed by three end points. The fallback branch of drawWindIndicator draws
     * three lines from that start point. Every coordinate lies inside the 21x21 clip used there.
     */
    public static final byte[] arrowCoords = {
        10, 2, 8, 5, 10, 17, 12, 5, 13, 2, 9, 4, 6, 17, 13, 6,
        15, 5, 12, 5, 5, 14, 14, 8, 17, 6, 13, 6, 2, 13, 14, 9,
        18, 10, 15, 8, 2, 10, 15, 12, 17, 13, 13, 13, 3, 6, 15, 10,
        16, 15, 13, 15, 15, 11, 5, 5, 13, 16, 9, 14, 7, 3, 13, 12,
        10, 17, 8, 14, 10, 2, 12, 14, 6, 17, 6, 13, 13, 2, 10, 15,
        4, 15, 7, 15, 5, 11, 14, 6, 2, 13, 6, 13, 4, 9, 17, 6,
        2, 10, 18, 10, 5, 8, 5, 12, 2, 6, 6, 6, 4, 10, 17, 13,
        4, 4, 7, 4, 5, 7, 15, 14, 6, 2, 6, 6, 9, 4, 13, 17
    };

    /**
     * The sky and panorama occupy the screen above this row and the ground colour fills everything
     * below it. For example, a 320-pixel-high screen gives 128.
     */
    public static int horizonY = GameScreen.screenHeight * 2 / 5;
    // camera height used when the view is placed over the tee
    public static int teeCameraHeight = 0;
    // last camera pitch the side panel was drawn for
    public static int lastAngle;
    // grid spatial index so collision only tests nearby sprites
    public static Scene[][] spriteGrid;
    /**
     * Staging array for buildGrid, which collects one cell's sprites here before copying them into
     * an array of the exact size. A cell may hold at most 127 sprites, or the write throws
     * ArrayIndexOutOfBoundsException.
     */
    public static Scene[] cellScratch = new Scene[127];
    // course list
    public static String[] courseNames = {"\u514b\u5965\u65af\u7403\u573a","\u5185\u6885\u4e9a\u7403\u573a","\u5965\u4f26\u7279\u7403\u573a","\u7279\u7eb3\u5c14\u7403\u573a"};
    /**
     * Indexes courseNames and parTotals. loadHole compares it with GolfCanvas.courseIndex to
     * decide whether the par list must be reloaded.
     */
    public static int courseIndex = 0;
    // total par for the holes of the current (or selected) course
    public static int[] parTotals = {71,72,72,72};
    // backdrop panorama tiles
    public static Image grassTile;
    /**
     * Drawn in one row across the screen, starting 8 pixels above horizonY, so it overlaps the top
     * of the ground fill.
     */
    public static Image edgeTile;

    // -- Aim panel / overlay geometry (shared with the renderer) --
    public static final int panelX = GameScreen.screenWidth - 70;
    /**
     * Width of mapBuffer and of the slanted line in drawAimMap. It must be set before
     * createBuffers first runs.
     */
    public static int mapWidth;
    /**
     * Room for two small-font text lines plus 15 pixels, with 40 as the minimum. A font height of
     * 12 gives 39, so 40 is used; a font height of 14 gives 43.
     */
    public static final int mapHeight = (GameScreen.smallFont.getHeight() * 2 + 15) > 40
            ? GameScreen.smallFont.getHeight() * 2 + 15 : 40;
    /**
     * Wide enough for a three-digit distance plus 4 pixels of padding.
     */
    public static int hudWidth = 4 + GameScreen.smallFont.stringWidth("999");
    /**
     * One text line plus a single pixel.
     */
    public static final int hudHeight = GameScreen.smallFont.getHeight() + 1;
    /**
     * The wide enough for a label such as "50.5" plus 4 pixels, but never narrower than 20 so the
     * 21-pixel arrow cell still mostly fits.
     */
    public static int windWidth = (GameScreen.smallFont.stringWidth("50.5") + 4) > 20
            ? GameScreen.smallFont.stringWidth("50.5") + 4 : 20;
    /**
     * A 21-pixel arrow cell above one line of text, plus one pixel.
     */
    public static int windHeight = 21 + GameScreen.smallFont.getHeight() + 1;

    // -- Current hole state --
    public static int parDistance;
    /**
     * The par read from holePars using the hole number after loadHole's swap.
     */
    public static int holePar;
    /**
     * Filled in place by loadHole, so the Vector3 created by the constructor is reused.
     */
    public static Vector3 teePos;
    /**
     * Sprites loaded from the hole data, with the cup and the player's ball appended in the last
     * two slots. sortObjects reorders the array in place, so after a sort those two can sit
     * anywhere, and paint searches for the player.
     */
    public static Scene[] sprites;
    /**
     * The hole target. It is built from one of the fixed records in loadHole, appended to sprites,
     * and used for distances, the mini map and the red arrow in render.
     */
    public static Scene cup;
    /**
     * The ball; paint and replacePlayer find it in sprites by identity.
     */
    public static GolfBall player;

    /**
     * Fixed-point wind. initWind keeps its length at or below the course limit.
     */
    public static Vector3 windVector;
    /**
     * Scratch vector used to rotate the wind into camera space for the arrow.
     */
    public static Vector3 lookVec;
    /**
     * One-decimal text built by initWind; "0.0" turns the indicator off.
     */
    public static String windLabel;
    /**
     * Read from the hole data. drawAimMap rotates a copy into camera space to report sideways
     * offset and length.
     */
    public static Vector3 startPos;
    /**
     * Scratch copy of startPos rotated by the camera matrix.
     */
    public static Vector3 aimDelta;

    /**
     * World-space vertices shared by all zones. Quad.worldVertices points at the same array.
     */
    public static Vector3[] segStarts;
    /**
     * Camera-space copies of segStarts, rewritten for each camera in drawScene.
     * Quad.cameraVertices points at the same array.
     */
    public static Vector3[] segEnds;
    /**
     * Live count of vertices. The arrays are reused across holes and may be longer than this.
     */
    public static int segCount;
    /**
     * Triangles whose three index fields point into the shared vertex arrays.
     */
    public static Quad[] zones;
    /**
     * Live count of zones, which may be below zones.length when the array is reused.
     */
    public static int zoneCount;
    /**
     * Last zone surfaceAt found the ball in. loadHole clears it because zone objects are reused.
     */
    public static Quad lastZone;
    /**
     * Candidates for findNearestDropPoint; when this is null the tee is used instead.
     */
    public static Vector3[] dropPoints;
    /**
     * On the fairway, entry 0 replaces the cup as the aim and club target in adjustAimCamera and
     * startTurn.
     */
    public static Vector3[] pinPositions;

    /**
     * toggleMap and setPanelState keep this and showMap from both being true.
     */
    public static boolean showAimPanel;
    public static boolean showMap;
    public static boolean showWind;
    public static boolean showMiniMap;
    /**
     * Horizontal strip of 21-pixel-wide arrow frames. When it is null, line art from arrowCoords
     * is drawn instead.
     */
    public static Image windSprite;
    public static Image spareImage;

    /**
     * Whole-screen image that render, renderOverview and updateMiniMapState draw into, and that
     * paint blits.
     */
    public static Image frameBuffer;
    /**
     * Side panel image of 30x70, drawn at the bottom-left corner.
     */
    public static Image panelBuffer;
    /**
     * Wind indicator image of windWidth x windHeight, drawn at the top-left corner.
     */
    public static Image windBuffer;
    /**
     * Aim map image placed at the bottom edge of the screen.
     */
    public static Image mapBuffer;
    /**
     * Mini map image of 70x50, drawn at panelX, 0.
     */
    public static Image miniMapBuffer;
    /**
     * Distance readout image, right-aligned at the top or just under the mini map.
     */
    public static Image hudBuffer;

    // current hole's surface palette
    public static int surfaceFairway, surfaceRough, surfaceGreen, surfaceBunker, surfaceWater;
    /**
     * If two of these share a colour, surfaceIndex resolves it to whichever surface it tests
     * first.
     */
    public static int backgroundColor, surfaceTrees, surfaceRock, surfaceSwamp, surfaceCliff;
    /**
     * Fixed-point course bounds. getLieState treats anything outside them as out of bounds, and
     * they size the sprite grid.
     */
    public static int boundsMinX, boundsMinY, boundsMaxX, boundsMaxY;

    /**
     * Looks down at the green around the cup and draws into the 70x50 mini map.
     */
    public static Camera miniMapCamera;
    /**
     * The player's view; most projections are restored to this camera after drawing with another.
     */
    public static Camera camera;
    /**
     * sideCamera feeds the 30-pixel-wide side panel; overviewCamera frames the whole hole for
     * renderOverview.
     */
    public static Camera sideCamera, overviewCamera;
    /**
     * Its phase of -1 is the case in which paint and drawAimMap draw the gauges and meters.
     */
    public static HoleState swingMeter;
    /**
     * Set while a render method runs. A nested call to render, paint, renderOverview or
     * renderSidePanel returns without drawing.
     */
    public static boolean isRendering;
    /**
     * One par per hole of the current course, read by loadHolePars and indexed by hole-1.
     */
    public static int[] holePars;
    /**
     * Tee-to-cup distance per hole, filled in as each hole loads.
     */
    public static int[] holeDistances;

    /**
     * Buckets sprites into square cells 204800 units wide so that getLieState tests only one cell.
     * Columns and rows are (span / 204800) + 1; a width of 1,000,000 gives 4 + 1 = 5 columns.
     * Cells are row-major at r*cols+col, the same formula getLieState uses. A sprite goes into
     * every cell its position plus or minus halfWidth overlaps, so one sprite can sit in several
     * cells.
     */
    public static final void buildGrid() {
        int cols = (boundsMaxX - boundsMinX) / 204800 + 1;
        int rows = (boundsMaxY - boundsMinY) / 204800 + 1;
        spriteGrid = new Scene[rows * cols][];
        for (int r = 0; r < rows; r++) {
            for (int col = 0; col < cols; col++) {
                int count = 0;
                int cellX = boundsMinX + col * 204800;
                int cellY = boundsMinY + r * 204800;
                // The last two slots are skipped because they are reserved for the cup and the
                // player; loadHole runs this before filling them and before any sort.
                for (int i = 0; i < sprites.length - 2; i++) {
                    Vector3 pos = sprites[i].position;
                    int radius = sprites[i].halfWidth;
                    if (pos.x >= cellX - radius && pos.x <= cellX + 204800 + radius
                            && pos.z >= cellY - radius && pos.z <= cellY + 204800 + radius) {
                        cellScratch[count++] = sprites[i];
                    }
                }
                // Cells with no sprites stay null, which getLieState checks for.
                if (count > 0) {
                    spriteGrid[r * cols + col] = new Scene[count];
                    for (int i = 0; i < count; i++) {
                        spriteGrid[r * cols + col][i] = cellScratch[i];
                    }
                }
            }
        }
    }

    /**
     * Sets windVector, windLabel and showWind, either from seed or at random. Any exception
     * restarts the whole method with the same seed.
     */
    public static final void initWind(Vector3 seed) {
        try {
            // Wind limit. With sideTextIds.length of 3, holeIndex 0 gives 71/3 = 23 and holeIndex
            // 1 gives 71/2 = 35, while holeIndex 2 is fixed at 52.
            int range = 71 / (MenuScreen.sideTextIds.length - PlayScreen.holeIndex);
            if (PlayScreen.holeIndex == 2) {
                range = 52;
            }
            if (seed != null) {
                windVector.copy(seed);
            } else {
                Random random = HoleState.random;
                int angle = random.nextInt();
                int span = random.nextInt();
                // Reduces each random int into (-range, range) while keeping its sign. With range
                // 23, -100 becomes -(100 % 23) = -8.
                if (angle < 0) {
                    angle = -(-angle % range);
                } else if (angle > 0) {
                    angle %= range;
                }
                if (span < 0) {
                    span = -(-span % range);
                } else if (span > 0) {
                    span %= range;
                }
                // Dividing by 10 gives tenths, so -8 becomes a component of -0.8; y stays 0.
                windVector.set(FixedMath.toFixed(angle) / 10, 0, FixedMath.toFixed(span) / 10);
            }
            int length;
            // Halves the vector until its length is within range/10; with range 23 the limit is
            // 2.3.
            while ((length = windVector.length()) > FixedMath.toFixed(range) / 10) {
                windVector.divide(2);
            }
            // The label is length * 2.25 to one decimal (length*2 plus length/4). A length of 2.0
            // reads "4.5".
            windLabel = FixedMath.formatFixedDigits(length * 2 + length / 4, 1);
            // A label that rounds to zero also zeroes the vector and hides the indicator, so the
            // text and the physics agree.
            if (windLabel.equals("0.0")) {
                windVector.set(0, 0, 0);
                showWind = false;
            } else {
                showWind = true;
            }
        } catch (Exception exception) {
            initWind(seed);
        }
    }

    // draws the wind direction arrow + speed readout into the wind buffer
    public static final void drawWindIndicator() {
        // Draws only into windBuffer. render copies the buffer to the frame afterwards.
        if (showWind) {
            if (windBuffer == null) {
                return;
            }
            Graphics g = windBuffer.getGraphics();
            GameScreen.fillPanel(g, 0, 0, windWidth, windHeight, 0x69A071);
            // The wind direction is scaled to length 15 and rotated into camera space. After >>
            // 12, dx and dz are its integer parts, so the thresholds 3, 9, 12 and 14 split each
            // quadrant.
            lookVec.copy(windVector);
            lookVec.normalize();
            lookVec.scale(15);
            lookVec.transform(camera.inverseRotation);
            int dx = lookVec.x >> 12;
            int dz = lookVec.z >> 12;
            // pick one of 16 arrow orientations from the rotated wind vector
            int frame;
            // Frames run 0..15 around the circle. Small |dx| gives 0 when dz < 0 and 8 when dz >=
            // 0, and large |dx| gives 4 on the right or 12 on the left. For example, dx = 10 and
            // dz = -5 gives frame 2.
            if (dx >= 0) {
                if (dz >= 0) {
                    if (dx < 3) {
                        frame = 8;
                    } else if (dx < 9) {
                        frame = 7;
                    } else if (dx < 12) {
                        frame = 6;
                    } else if (dx < 14) {
                        frame = 5;
                    } else {
                        frame = 4;
                    }
                } else if (dx < 3) {
                    frame = 0;
                } else if (dx < 9) {
                    frame = 1;
                } else if (dx < 12) {
                    frame = 2;
                } else if (dx < 14) {
                    frame = 3;
                } else {
                    frame = 4;
                }
            } else if (dz >= 0) {
                if (dx > -3) {
                    frame = 8;
                } else if (dx > -9) {
                    frame = 9;
                } else if (dx > -12) {
                    frame = 10;
                } else if (dx > -14) {
                    frame = 11;
                } else {
                    frame = 12;
                }
            } else if (dx > -3) {
                frame = 0;
            } else if (dx > -9) {
                frame = 15;
            } else if (dx > -12) {
                frame = 14;
            } else if (dx > -14) {
                frame = 13;
            } else {
                frame = 12;
            }
            // the wind arrow is drawn from the sprite strip when
            // available, else as line art
            g.setClip(0, 0, 21, 21);
            if (windSprite != null) {
                // Shifting the strip left by 21 pixels per frame puts frame f under the clip;
                // frame 3 is drawn at x = -63.
                g.drawImage(windSprite, 0 - frame * 21, 0, Graphics.LEFT | Graphics.TOP);
            } else {
                // Each line-art frame is eight bytes: the shared start point, then three end
                // points.
                int base = frame * 8;
                g.setColor(0xFF);
                g.drawLine(arrowCoords[base], arrowCoords[base + 1], arrowCoords[base + 2], arrowCoords[base + 3]);
                g.drawLine(arrowCoords[base], arrowCoords[base + 1], arrowCoords[base + 4], arrowCoords[base + 5]);
                g.drawLine(arrowCoords[base], arrowCoords[base + 1], arrowCoords[base + 6], arrowCoords[base + 7]);
            }
            // The clip is widened back to the full buffer so the label and border are not cut to
            // the arrow cell.
            g.setClip(0, 0, windWidth, windHeight);
            g.setFont(GameScreen.smallFont);
            int lineHeight = GameScreen.smallFont.getHeight();
            int labelWidth = GameScreen.smallFont.stringWidth(windLabel);
            // Centred horizontally and placed one pixel above the bottom edge of the buffer.
            GameScreen.drawOutlinedString(windLabel, (windWidth - labelWidth) / 2, windHeight - lineHeight - 1,
                    g, Graphics.LEFT | Graphics.TOP, 0xFFFFFF, 0x00195F);
            GameScreen.drawPanel(g, 0, 0, windWidth - 1, windHeight - 1, 0xA7B874);
        }
    }

    /**
     * Creates the vectors and cameras that loadHole and initWind fill in place, so this must run
     * before any hole is loaded.
     */
    public CourseManager() {
        // These objects are later filled in place and never replaced by loadHole or initWind, so
        // they must exist first.
        windVector = new Vector3();
        lookVec = new Vector3();
        startPos = new Vector3();
        aimDelta = new Vector3();
        teePos = new Vector3();
        camera = new Camera(GameScreen.screenWidth, GameScreen.screenHeight, 0x17000, 0, 0);
        sideCamera = new Camera(30, 120, 0, 0, GameScreen.screenHeight - 120);
        // The three helper cameras all get the same -90 yaw turn, which the main camera does not.
        sideCamera.rotateYaw(-90);
        overviewCamera = new Camera(GameScreen.screenWidth, GameScreen.screenHeight, 0, 0, 0);
        overviewCamera.rotateYaw(-90);
        miniMapCamera = new Camera(70, 50, 0, panelX, 0);
        miniMapCamera.rotateYaw(-90);
    }

    // quicksort wrapper, painter's algorithm
    public static final void sortObjects() {
        // Sorts by ascending camera depth, so the farthest sprite ends up last. render paints from
        // the end backwards until it meets a negative depth.
        quickSort(sprites, 0, sprites.length - 1);
    }

    /**
     * Loads hole data into the static state. Hole numbers 3 to 18 are swapped in pairs before use
     * (3 and 4, 5 and 6, ..., 17 and 18), while 1 and 2 stay as they are. The swapped number
     * selects the data entry, the par, the holeDistances slot and the error text. Any exception
     * ends loading with a message, and state already read stays in place.
     */
    public static final void loadHole(int hole) {
        if (hole >= 3 && hole <= 18) {
            if (hole % 2 == 0) {
                hole--;
            } else {
                hole++;
            }
        }
        showWind = true;
        showAimPanel = true;
        showMap = false;
        showMiniMap = false;
        // zones may be reused from the previous hole, so the cached zone from surfaceAt has to
        // be dropped.
        lastZone = null;
        try {
            // courseIndex also changes without Change course (loadGameState, loadGame): the pars follow it.
            if (courseIndex != GolfCanvas.courseIndex) loadHolePars();
            GolfCanvas.loadCourse(courseIndex);
            // Entry 0 holds the par list read by loadHolePars, so hole entries start at 1. Hole
            // entries are RLE-decompressed before reading.
            byte[] compressedData = GolfCanvas.extractEntry(GolfCanvas.courseData, hole);
            DataInputStream stream = new DataInputStream(new ByteArrayInputStream(GolfCanvas.decompressRle(compressedData)));
            // read the two sprite file names
            String staticSpriteFile = GolfCanvas.readByteString(stream) + ".spr";
            String turningSpriteFile = GolfCanvas.readByteString(stream) + ".spr";
            // waitForState is called with rising values from 30 to 90 between loading stages.
            GameScreen.playScreen.waitForState(30);
            // read the surface colours
            surfaceFairway = GolfCanvas.readUnsigned24(stream);
            surfaceRough = GolfCanvas.readUnsigned24(stream);
            surfaceGreen = GolfCanvas.readUnsigned24(stream);
            surfaceBunker = GolfCanvas.readUnsigned24(stream);
            surfaceWater = GolfCanvas.readUnsigned24(stream);
            backgroundColor = GolfCanvas.readUnsigned24(stream);
            surfaceTrees = GolfCanvas.readUnsigned24(stream);
            surfaceRock = GolfCanvas.readUnsigned24(stream);
            surfaceSwamp = GolfCanvas.readUnsigned24(stream);
            surfaceCliff = GolfCanvas.readUnsigned24(stream);
            // read the boundaries
            boundsMinX = FixedMath.toFixed(GolfCanvas.readLittleEndianShort(stream));
            boundsMinY = FixedMath.toFixed(GolfCanvas.readLittleEndianShort(stream));
            boundsMaxX = FixedMath.toFixed(GolfCanvas.readLittleEndianShort(stream));
            boundsMaxY = FixedMath.toFixed(GolfCanvas.readLittleEndianShort(stream));
            // read the start/end locations
            GolfCanvas.readDistanceRecord(startPos, stream);
            GolfCanvas.readDistanceRecord(teePos, stream);
            GameScreen.playScreen.waitForState(40);
            // read the shared vertex list
            int segments = GolfCanvas.readLittleEndianShort(stream);
            boolean segmentsAllocated = false;
            if (segStarts == null || segStarts.length < segments) {
                segStarts = new Vector3[segments];
                segEnds = new Vector3[segments];
                Quad.worldVertices = segStarts;
                Quad.cameraVertices = segEnds;
                segmentsAllocated = true;
            }
            segCount = segments;
            GameScreen.playScreen.waitForState(50);
            for (int i = 0; i < segments; i++) {
                // Fresh Vector3 objects are needed only in new arrays; reused arrays are
                // overwritten in place.
                if (segmentsAllocated) {
                    segStarts[i] = new Vector3();
                    segEnds[i] = new Vector3();
                }
                GolfCanvas.readDistanceRecord(segStarts[i], stream);
            }
            // get/read the static scene (hole) polygons
            int vertices = GolfCanvas.readLittleEndianShort(stream);
            boolean zonesAllocated = false;
            if (zones == null || zones.length < vertices) {
                zones = new Quad[vertices];
                zonesAllocated = true;
            }
            zoneCount = vertices;
            for (int i = 0; i < vertices; i++) {
                int span = GolfCanvas.readLittleEndianShort(stream);
                int color = GolfCanvas.readUnsigned24(stream);
                for (int j = 0; j != span; j++) {
                    if (zonesAllocated) {
                        zones[i + j] = new Quad();
                    }
                    // set the color of the polygon
                    zones[i + j].color = color;
                    // now read in the vertex indices
                    zones[i + j].indexA = GolfCanvas.readLittleEndianShort(stream);
                    zones[i + j].indexB = GolfCanvas.readLittleEndianShort(stream);
                    zones[i + j].indexC = GolfCanvas.readLittleEndianShort(stream);
                }
                // Together with the loop's i++, this moves i past the span slots just filled.
                i += span - 1;
            }
            GameScreen.playScreen.waitForState(60);
            // unused field
            GolfCanvas.readLittleEndianShort(stream);
            // read in the sprite count and the number of tees
            int turningObjects = GolfCanvas.readLittleEndianShort(stream);
            int fixedObjects = GolfCanvas.readLittleEndianShort(stream);
            // read the tee locations and select the one based on the
            // difficulty level
            Vector3 teeScratch = new Vector3();
            // Record 0 always builds a cup, and the record at holeIndex replaces it when one
            // exists. With holeIndex 1 and three records, the cup comes from record 1; if
            // holeIndex is past the last record, record 0 remains.
            for (int i = 0; i != fixedObjects; i++) {
                GolfCanvas.readDistanceRecord(teeScratch, stream);
                if (i == 0 || i == PlayScreen.holeIndex) {
                    // holeIndex 0 gives 819 + 102 = 921, holeIndex 1 gives 819 - 204 = 615, and
                    // holeIndex 2 gives 819 - 409 + 102 = 512. Twice this value is passed to
                    // Scene.
                    int ballSize = 819 - PlayScreen.holeIndex * 4096 / 20;
                    if (PlayScreen.holeIndex == 0) {
                        ballSize += 102;
                    }
                    if (PlayScreen.holeIndex == 2) {
                        ballSize += 102;
                    }
                    cup = new Scene(teeScratch, ballSize * 2, 40960, 1);
                }
            }
            GameScreen.playScreen.waitForState(70);
            // the last two slots are kept for the hole and the player's ball
            sprites = new Scene[turningObjects + 2];
            int spriteIndex = 0;
            int staticCount = GolfCanvas.readLittleEndianShort(stream);
            for (int i = 0; i != staticCount; i++) {
                // get the position of the static sprite
                GolfCanvas.readDistanceRecord(teeScratch, stream);
                // create the static sprite
                sprites[spriteIndex++] = new Scene(teeScratch, staticSpriteFile);
            }
            int turningCount = GolfCanvas.readLittleEndianShort(stream);
            for (int i = 0; i != turningCount; i++) {
                // get the position of the turning sprite
                GolfCanvas.readDistanceRecord(teeScratch, stream);
                // create the turning sprite
                sprites[spriteIndex++] = new Scene(teeScratch, turningSpriteFile);
            }
            // Runs while the last two slots are still null; buildGrid skips exactly those two.
            buildGrid();
            GameScreen.playScreen.waitForState(80);
            // read the two target position lists
            dropPoints = GolfCanvas.readDistanceRecords(stream);
            pinPositions = GolfCanvas.readDistanceRecords(stream);
            stream.close();
            // These fill the slots that buildGrid skipped, so the cup and the player never enter
            // the grid.
            sprites[sprites.length - 2] = cup;
            sprites[sprites.length - 1] = player;
            // create the buffers
            createBuffers();
            // pick a new wind
            initWind(null);
            // distance from the tee to the hole
            parDistance = FixedMath.roundToInt(PlayScreen.approxDistance(teePos, cup.position));
            holePar = holePars[hole - 1];
            // position the camera on the tee and make the tee
            // just appear at the bottom
            camera.setPitch(0);
            // The search starts from the height found for the previous hole, so it only climbs
            // from there.
            int newY = teeCameraHeight;
            GolfBall temp = new GolfBall(null);
            temp.position.copy(teePos);
            while (true) {
                camera.position.set(teePos.x, newY, teePos.z);
                temp.project(camera);
                // test to see if the tee position is at the bottom of
                // the screen
                if (temp.screenPos.y + temp.screenY == GameScreen.screenHeight - 4 - 2) {
                    break;
                }
                newY += 50;
            }
            teeCameraHeight = newY;
            // The side camera sits high above the tee at a fixed height; startTurn moves it over
            // the ball.
            sideCamera.position.set(teePos.x, 5734400, teePos.z);
            // The mini map camera is centred above the cup at fixed-point height 70.
            miniMapCamera.position.set(cup.position.x, FixedMath.toFixed(70), cup.position.z);
            GameScreen.playScreen.waitForState(90);
            // Needs both the buffers from createBuffers and the mini map camera placed above.
            drawMiniMap();
            holeDistances[hole - 1] = parDistance;
        } catch (Exception loadError) {
            GameScreen.showMessage(Golf.texts[20] + hole);
        }
    }

    // draws a three-pixel-thick horizontal marker with a differently coloured centre line
    public static final void drawDoubleLine(Graphics g, int x1, int y1, int x2,
                                            int fillColor, int outlineColor) {
        // Three outline rows are drawn, with the middle row starting one pixel further left, and
        // then the middle row is overdrawn in the fill colour from x1. Only the tip pixel at x1-1
        // keeps the outline colour; with x1 = 22 that is pixel 21.
        g.setColor(outlineColor);
        g.drawLine(x1, y1, x2, y1);
        g.drawLine(x1 - 1, y1 + 1, x2, y1 + 1);
        g.drawLine(x1, y1 + 2, x2, y1 + 2);
        g.setColor(fillColor);
        g.drawLine(x1, y1 + 1, x2, y1 + 1);
    }

    /**
     * Cheap repaint around the moving ball. It blits frameBuffer, draws the ball, then clips to
     * the ball's box and redraws only what can overlap that box: nearer sprites, and each overlay
     * whose rectangle intersects the box. The caller's clip is restored at the end, and a screen
     * border is drawn.
     */
    public static final void paint(Graphics g) {
        if (!isRendering) {
            isRendering = true;
            int clipX = g.getClipX();
            int clipY = g.getClipY();
            int clipWidth = g.getClipWidth();
            int clipHeight = g.getClipHeight();
            g.setClip(0, 0, GameScreen.screenWidth, GameScreen.screenHeight + 5);
            g.drawImage(frameBuffer, 0, 0, Graphics.LEFT | Graphics.TOP);
            // find the player's ball
            int spriteIndex = sprites.length - 1;
            while (sprites[spriteIndex] != player) {
                spriteIndex--;
            }
            player.drawAim(g, false, true);
            // set the clip to the player's ball box
            int pRight;
            // The box spans pRight to right horizontally, centred on the ball. A size of 8 at x 50
            // gives 46 to 54.
            int right = (pRight = player.screenPos.x + player.screenX - player.size / 2) + player.size;
            int pTop;
            // Vertically, the box reaches from size pixels above the ball's anchor down to the
            // anchor.
            int bottom = (pTop = player.screenPos.y + player.screenY - player.size) + player.size;
            g.setClip(pRight, pTop, right - pRight, bottom - pTop);
            // Sprites before the player in sorted order are nearer the camera, so they may cover
            // the ball.
            spriteIndex--;
            // repaint the sprites in front of the ball that overlap its box
            while (spriteIndex >= 0) {
                Scene temp = sprites[spriteIndex];
                // Sorted ascending, so once a depth is negative all remaining sprites are behind
                // the camera too.
                if (temp.cameraPos.z < 0) {
                    break;
                }
                int iRight = temp.screenPos.x - temp.anchorX;
                int iTop = temp.screenPos.y - temp.anchorY;
                int iRight2 = iRight + temp.spriteWidth;
                int iBottom = iTop + temp.anchorY;
                // Only sprites whose rectangle meets the ball box are repainted.
                if (iRight2 >= pRight && iRight <= right && iTop <= bottom
                        && iBottom >= pTop) {
                    temp.paint(g);
                }
                spriteIndex--;
            }
            if (showAimPanel) {
                if (swingMeter.phase == -1) {
                    g.setClip(0, GameScreen.screenHeight - 70, 30, 70);
                    g.drawImage(panelBuffer, 0, GameScreen.screenHeight - 70, Graphics.LEFT | Graphics.TOP);
                    drawSwingGauge(g);
                } else {
                    int iTop = GameScreen.screenHeight - 70;
                    int imageY2 = iTop + 70;
                    // The panel occupies x 0..30 at the bottom 70 rows, and it is redrawn only if
                    // that area meets the ball box.
                    if (30 >= pRight && 0 <= right && iTop <= bottom && imageY2 >= pTop) {
                        g.drawImage(panelBuffer, 0, GameScreen.screenHeight - 70, Graphics.LEFT | Graphics.TOP);
                    }
                }
                g.setClip(0, GameScreen.screenHeight - 70, 30, 70);
                g.setClip(2, GameScreen.screenHeight - 70 + 2, 26, 66);
                // The ball is projected through the side camera and drawn 50 pixels lower inside
                // the panel. It is then projected back through the main camera so that later code
                // sees main-camera screen positions.
                player.project(sideCamera);
                player.screenPos.y += 50;
                player.drawAim(g, true, false);
                player.project(camera);
                g.setClip(pRight, pTop, right - pRight, bottom - pTop);
            }
            if (swingMeter.phase == -1) {
                swingMeter.drawWindMeter(g);
                g.setClip(pRight, pTop, right - pRight, bottom - pTop);
            }
            if (showMiniMap) {
                int mapLeft = panelX;
                int mapRight = mapLeft + 70;
                // The mini map covers panelX to panelX+70 and rows 0 to 50.
                if (mapRight >= pRight && mapLeft <= right && 0 <= bottom && 50 >= pTop) {
                    g.drawImage(miniMapBuffer, panelX, 0, Graphics.LEFT | Graphics.TOP);
                }
                // Inside the mini map's one-pixel border.
                g.setClip(panelX + 1, 1, 68, 48);
                player.project(miniMapCamera);
                player.drawAim(g, true, false);
                player.project(camera);
                g.setClip(pRight, pTop, right - pRight, bottom - pTop);
            }
            int hudLeft = GameScreen.screenWidth - hudWidth;
            int hudTop = 0;
            if (showMiniMap) {
                // The HUD sits under the mini map, starting at 49 so that it shares the mini map's
                // bottom border row.
                hudTop = 49;
            }
            int hudRight = hudLeft + hudWidth;
            int hudBottom = hudTop + hudHeight;
            if (hudRight >= pRight && hudLeft <= right && hudTop <= bottom && hudBottom >= pTop) {
                g.drawImage(hudBuffer, GameScreen.screenWidth, hudTop, Graphics.RIGHT | Graphics.TOP);
            }
            // In any other state the live readout is redrawn with a full-screen clip.
            if (PlayScreen.screenState != 2 && PlayScreen.screenState != 1) {
                g.setClip(0, 0, GameScreen.screenWidth, GameScreen.screenHeight);
                drawHud(g);
                g.setClip(pRight, pTop, right - pRight, bottom - pTop);
            }
            if (showWind) {
                int windRight = 0 + windWidth;
                int windBottom = 0 + windHeight;
                if (windRight >= pRight && 0 <= right && 0 <= bottom && windBottom >= pTop) {
                    g.drawImage(windBuffer, 0, 0, Graphics.LEFT | Graphics.TOP);
                }
            }
            // The aim map replaces the side panel and is redrawn whole, not only where it meets
            // the ball box.
            if (showMap && swingMeter.phase == -1) {
                g.setClip(0, 0, GameScreen.screenWidth, GameScreen.screenHeight);
                g.drawImage(mapBuffer, 0, GameScreen.screenHeight - mapHeight, Graphics.LEFT | Graphics.TOP);
                g.setClip(pRight, pTop, right - pRight, bottom - pTop);
            }
            if (player.prevLie == surfaceGreen) {
                if (swingMeter.phase == -1) {
                    g.setClip(clipX, clipY, clipWidth, clipHeight);
                    swingMeter.drawPowerMeter(g);
                    g.setClip(pRight, pTop, right - pRight, bottom - pTop);
                }
            } else {
                // The club selector occupies a 43x20 area one pixel in from the bottom-right
                // corner.
                int iLeft = GameScreen.screenWidth - 43 - 1;
                int iTop = GameScreen.screenHeight - 20 - 1;
                if (iLeft + 43 >= pRight && iLeft <= right && iTop <= bottom
                        && iTop + 20 >= pTop) {
                    swingMeter.drawClubSelector(g);
                    g.setClip(pRight, pTop, right - pRight, bottom - pTop);
                }
            }
            // The caller's clip is restored before the full-screen border is drawn.
            g.setClip(clipX, clipY, clipWidth, clipHeight);
            GameScreen.drawPanel(g, 0, 0, GameScreen.screenWidth - 1, GameScreen.screenHeight - 1, 0x83B475);
            isRendering = false;
        }
    }

    // redraws the overlay panels into the frame buffer
    public static final void repaintOverlays() {
        // Stamps the map, the side panel and the meters into frameBuffer so the next blit shows
        // them.
        Graphics g = frameBuffer.getGraphics();
        if (showMap) {
            g.drawImage(mapBuffer, 0, GameScreen.screenHeight - mapHeight, Graphics.LEFT | Graphics.TOP);
            swingMeter.drawPowerMeter(g);
        }
        if (showAimPanel) {
            g.drawImage(panelBuffer, 0, GameScreen.screenHeight - 70, Graphics.LEFT | Graphics.TOP);
            g.setClip(0, GameScreen.screenHeight - 70, 30, 70);
            drawSwingGauge(g);
        }
        swingMeter.drawWindMeter(g);
    }

    /**
     * Recomputes mini map visibility only when forced or while the map is hidden, so once shown it
     * stays until startTurn clears it. It also stamps the mini map and the HUD under it into
     * frameBuffer when the map is shown.
     */
    public static final void updateMiniMapState(boolean force) {
        if (force || !showMiniMap) {
            // project the ball into the mini map view
            player.project(miniMapCamera);
            Vector3 savedPos = player.screenPos;
            // The map shows when the ball is on the green, y is below 4096, and it projects inside
            // the 1..68 by 1..48 interior, or when the ball's previous lie was the green.
            showMiniMap = player.lie == surfaceGreen && player.position.y < 4096
                    && savedPos.x >= 1 && savedPos.x <= 68 && savedPos.y >= 1 && savedPos.y <= 48
                    || player.prevLie == surfaceGreen;
            if (showMiniMap) {
                Graphics g = frameBuffer.getGraphics();
                g.drawImage(miniMapBuffer, panelX, 0, Graphics.LEFT | Graphics.TOP);
                g.drawImage(hudBuffer, GameScreen.screenWidth, 49, Graphics.RIGHT | Graphics.TOP);
            }
            // Restores the main-camera projection that paint and render rely on.
            player.project(camera);
        }
    }

    // draws the distance-to-hole readout into the aim map panel
    public static final void drawAimMap() {
        // Draws into mapBuffer the offset and length of startPos in camera space as text, plus a
        // slanted line and a centre marker. The sideways offset moves one end of the line and the
        // sign of the length picks which extra rows are drawn. Labels that format to "0.0" are
        // left out.
        if (showMap) {
            if (mapBuffer == null) {
                return;
            }
            aimDelta.copy(startPos);
            aimDelta.transform(camera.rotationMatrix);
            Graphics g = mapBuffer.getGraphics();
            GameScreen.fillPanel(g, 0, 0, mapWidth, mapHeight, 0x305589);
            // heights of the line at the left and right edge
            int x1;
            // Both ends of the line start 8 rows above the bottom of the map.
            int x2 = x1 = mapHeight - 8;
            int y = x1 + 1;
            int x = mapWidth / 2;
            g.setFont(GameScreen.smallFont);
            int lineHeight = GameScreen.smallFont.getHeight();
            String offsetString = FixedMath.formatFixedDigits(FixedMath.abs(aimDelta.x), 1);
            String lengthString = FixedMath.formatFixedDigits(FixedMath.abs(aimDelta.z), 1);
            if (aimDelta.x > 0) {
                // A positive offset lowers the right end by the offset's integer part; an x of 3.x
                // moves x2 down 3 rows.
                x2 += aimDelta.x >> 12;
                g.setColor(0);
                if (offsetString.compareTo("0.0") != 0) {
                    GameScreen.drawShadowText(Golf.texts[204] + offsetString, 3, 2, g,
                            Graphics.LEFT | Graphics.TOP, 0xFFFFFF, 0x00);
                }
            }
            if (aimDelta.x < 0) {
                // A negative offset lowers the left end instead.
                x1 += -aimDelta.x >> 12;
                g.setColor(0);
                if (offsetString.compareTo("0.0") != 0) {
                    GameScreen.drawShadowText(Golf.texts[205] + offsetString, 3, 2, g,
                            Graphics.LEFT | Graphics.TOP, 0xFFFFFF, 0x00);
                }
            }
            if (aimDelta.z > 0) {
                g.setColor(0);
                if (lengthString.compareTo("0.0") != 0) {
                    GameScreen.drawShadowText(Golf.texts[207] + lengthString, 3, lineHeight + 2, g, Graphics.LEFT | Graphics.TOP, 0xFFFFFF, 0x00);
                }
                // A positive length raises the line by 2 rows, and the loop further down adds
                // three background rows under it.
                x1 -= 2;
                x2 -= 2;
                g.setColor(0x0F0F0F);
                GameScreen.fillBeveledRect(g, x - 3, y - 6, 6, 6);
                g.setColor(0xFFFFFF);
                GameScreen.fillBeveledRect(g, x - 2, y - 1 - 4, 4, 4);
            }
            if (aimDelta.z < 0) {
                g.setColor(0);
                if (lengthString.compareTo("0.0") != 0) {
                    GameScreen.drawShadowText(Golf.texts[206] + lengthString, 3, lineHeight + 2, g, Graphics.LEFT | Graphics.TOP, 0xFFFFFF, 0x00);
                }
                // A negative length draws two green rows and one background row above the line.
                g.setColor(surfaceGreen);
                g.drawLine(0, x1 - 1, mapWidth, x2 - 1);
                g.drawLine(0, x1 - 2, mapWidth, x2 - 2);
                g.setColor(backgroundColor);
                g.drawLine(0, x1 - 3, mapWidth, x2 - 3);
                g.setColor(0x0F0F0F);
                GameScreen.fillBeveledRect(g, x - 3, y - 6, 6, 6);
                g.setColor(0xFFFFFF);
                GameScreen.fillBeveledRect(g, x - 2, y - 1 - 4, 4, 4);
            }
            if (aimDelta.z == 0) {
                g.setColor(0x0F0F0F);
                GameScreen.fillBeveledRect(g, x - 3, y - 6, 6, 6);
                g.setColor(0xFFFFFF);
                GameScreen.fillBeveledRect(g, x - 2, y - 1 - 4, 4, 4);
            }
            // The line itself is two background rows with a bunker-coloured row between them.
            g.setColor(backgroundColor);
            g.drawLine(0, x1, mapWidth, x2);
            g.drawLine(0, x1 + 2, mapWidth, x2 + 2);
            g.setColor(surfaceBunker);
            g.drawLine(0, x1 + 1, mapWidth, x2 + 1);
            g.setColor(backgroundColor);
            if (aimDelta.z > 0) {
                for (int i = 3; i < 6; i++) {
                    g.drawLine(0, x1 + i, mapWidth, x2 + i);
                }
            }
            // draw the border
            GameScreen.drawPanel(g, 1, 1, mapWidth - 3, mapHeight - 3, 0x305589);
            GameScreen.drawPanel(g, 0, 0, mapWidth - 1, mapHeight - 1, 0x83B475);
        }
    }

    // returns the surface colour under the position, caching the last zone found
    public static final int surfaceAt(Vector3 target) {
        // Returns the surface colour under the point. The cached zone is tried first, then zones
        // in stored order, so where zones overlap the earlier one wins. A miss clears the cache
        // and returns backgroundColor.
        int posX = target.x;
        int posZ = target.z;
        if (lastZone != null && lastZone.containsPoint(posX, posZ)) {
            return lastZone.color;
        }
        for (int i = 0; i < zoneCount; i++) {
            if (zones[i].containsPoint(posX, posZ)) {
                lastZone = zones[i];
                return zones[i].color;
            }
        }
        lastZone = null;
        return backgroundColor;
    }

    /**
     * All shared vertices are moved into camera space first, because each zone only indexes them.
     * Zones are then projected, sorted and painted in stored order, and the colour is set only
     * when it changes between consecutive zones.
     */
    public static final void drawScene(Graphics g, Camera camera) {
        Quad title;
        for (int i = 0; i < segCount; i++) {
            camera.transformInto(segStarts[i], segEnds[i]);
        }
        int lastColor = 0xFFFFFF;
        for (int j = 0; j < zoneCount; j++) {
            title = zones[j];
            if (lastColor != title.color) {
                lastColor = title.color;
                g.setColor(lastColor);
            }
            title.projectVertices(camera);
            title.sortVertices(camera);
            title.paint(g, camera);
        }
    }

    /**
     * Projects every sprite through the given camera and draws it as a square marker, with the cup
     * as a yellow square around a red one and the tee as a yellow square around a blue one when in
     * front. Sprites are projected back through the main camera at the end so render and paint
     * keep valid positions.
     */
    public static final void drawObjectMarkers(Graphics g, Camera camera, int dotSize) {
        updateObjects(camera);
        Scene temp;
        int size;
        int halfDotSize = dotSize / 2;
        for (int i = sprites.length - 1; i >= 0; i--) {
            temp = sprites[i];
            if (temp != player && temp != cup) {
                g.setColor(temp.color);
                // cap the marker at 4 pixels
                size = temp.size / 2 > halfDotSize ? temp.size / 2 : halfDotSize;
                if (size > 4) {
                    size = 4;
                }
                GameScreen.fillBeveledRect(g, temp.screenPos.x - size,
                        temp.screenPos.y - size, size + size, size + size);
            }
        }
        // draw the hole marker
        g.setColor(0xFFFC00);
        GameScreen.fillBeveledRect(g, cup.screenPos.x - halfDotSize,
                cup.screenPos.y - halfDotSize, halfDotSize + halfDotSize, halfDotSize + halfDotSize);
        g.setColor(0xFF0000);
        GameScreen.fillBeveledRect(g, cup.screenPos.x - halfDotSize / 2,
                cup.screenPos.y - halfDotSize / 2, halfDotSize, halfDotSize);
        // draw the tee marker if it is in front of the camera
        Vector3 position = new Vector3();
        camera.transformInto(teePos, position);
        if (position.z > 0) {
            camera.projectToScreen(position);
            g.setColor(0xFFFC00);
            GameScreen.fillBeveledRect(g, position.x - halfDotSize,
                    position.y - halfDotSize, halfDotSize + halfDotSize, halfDotSize + halfDotSize);
            g.setColor(0x002A9E);
            GameScreen.fillBeveledRect(g, position.x - halfDotSize / 2,
                    position.y - halfDotSize / 2, halfDotSize, halfDotSize);
        }
        updateObjects(CourseManager.camera);
    }

    /**
     * Refreshes cameraPos and screenPos for every sprite, including the cup and the player.
     */
    public static final void updateObjects(Camera camera) {
        for (int i = 0; i < sprites.length; i++) {
            sprites[i].project(camera);
        }
    }

    /**
     * Full redraw into frameBuffer: sky, panorama, ground, zones, depth-sorted sprites, then the
     * cup arrow, wind or direction meter, mini map, HUD and club selector. The player is skipped
     * here because paint draws it.
     */
    public static final void render() {
        if (!isRendering) {
            isRendering = true;
            Camera camera = CourseManager.camera;
            Graphics g = frameBuffer.getGraphics();
            g.setClip(0, 0, GameScreen.screenWidth, GameScreen.screenHeight);
            g.setColor(0x62A5D5);
            g.fillRect(0, 0, GameScreen.screenWidth, GameScreen.screenHeight);
            // tile the backdrop panorama, scrolled by the camera pitch
            Image titleImage = grassTile;
            int width = titleImage.getWidth();
            int height = titleImage.getHeight();
            int offsetX;
            // Scrolls the panorama one tile width per 20 degrees of pitch. With width 40 and pitch
            // 30, -1200/20 % 40 = -20, which becomes 20, so tiles start at x -20.
            if ((offsetX = (-width * camera.pitch / 20) % width) < 0) {
                offsetX += width;
            }
            int startX = -offsetX;
            int tileY = 0;
            int rows = horizonY / height;
            if (horizonY % height > 0) {
                rows++;
            }
            // One extra column covers the scroll offset.
            int cols = GameScreen.screenWidth / width + 1;
            cols++;
            for (int row = 0; row < rows; row++) {
                for (int col = 0; col < cols; col++) {
                    // Only the first row of tiles is drawn, although the loop still advances tileY
                    // for every row.
                    if (row == 0) {
                        g.drawImage(titleImage, startX + width * col, tileY, Graphics.LEFT | Graphics.TOP);
                    }
                }
                tileY += height;
            }
            GameScreen.fillPanel(g, 0, horizonY, GameScreen.screenWidth, GameScreen.screenHeight - horizonY, backgroundColor);
            for (int i = 0; i < cols; i++) {
                g.drawImage(edgeTile, startX + width * i, horizonY - 8, Graphics.LEFT | Graphics.TOP);
            }
            // set the clip to the full screen
            g.setClip(0, 0, GameScreen.screenWidth, GameScreen.screenHeight);
            // now draw the polygons and sprites
            drawScene(g, camera);
            updateObjects(camera);
            sortObjects();
            // paint the sprites in front of the camera
            int index = sprites.length - 1;
            Scene temp;
            // Back to front: the farthest sprite is painted first, stopping at the first one
            // behind the camera.
            while (index >= 0 && (temp = sprites[index]).cameraPos.z >= 0) {
                if (temp != player) {
                    temp.paint(g);
                }
                index--;
            }
            // get the screen position of the hole
            Scene ball = CourseManager.cup;
            int ballX = ball.screenPos.x;
            // if the hole is far away and within the bounds of the screen
            if (ball.cameraPos.z > 81920 && ballX > 0
                    && ballX < GameScreen.screenWidth) {
                // draw a red arrow pointing at it
                g.setColor(0xFF0000);
                int y2 = 9;
                for (int i = 0; i < 4; i++) {
                    g.fillRect(ballX - i, y2--, i * 2 + 1, 1);
                    g.fillRect(ballX - i, y2--, i * 2 + 1, 1);
                }
            }
            // On the green the wind is hidden and the direction meter is shown in its place.
            showWind = player.lie != surfaceGreen;
            if (showWind) {
                drawWindIndicator();
                g.drawImage(windBuffer, 0, 0, Graphics.LEFT
                        | Graphics.TOP);
            } else if (player.lie == surfaceGreen) {
                PlayScreen.currentBall.drawDirectionMeter(g);
                g.setClip(0, 0, GameScreen.screenWidth, GameScreen.screenHeight);
            }
            if (showMiniMap) {
                g.drawImage(miniMapBuffer, panelX, 0, Graphics.LEFT
                        | Graphics.TOP);
            }
            int spanY2 = 0;
            if (showMiniMap) {
                spanY2 = 49;
            }
            // Right-aligned, at the top or just under the mini map.
            g.drawImage(hudBuffer, GameScreen.screenWidth, spanY2,
                    Graphics.RIGHT | Graphics.TOP);
            swingMeter.drawClubSelector(g);
            g.setClip(0, 0, GameScreen.screenWidth, GameScreen.screenHeight);
            isRendering = false;
        }
    }

    /**
     * Turns the main camera until the target projects at centerX. The target is pin 0 on the
     * fairway, otherwise the cup. A target behind the camera is first turned to the front by 180
     * degrees, then one-degree steps are taken toward the centre. dist keeps the gap before the
     * final step: if the gap was 2 and the last step left it at 3, the step is undone. Finally a
     * target nearer than camera.distance flips the view by 180 degrees.
     */
    public static final void adjustAimCamera() {
        Scene target;
        // find the game object that the camera will face
        if (player.lie == surfaceFairway && pinPositions != null) {
            // A new Scene is built each call, with the same size formula loadHole uses for the
            // cup.
            target = new Scene(pinPositions[0], 819 - PlayScreen.holeIndex * 4096 / 20, 40960, 1);
        } else {
            target = cup;
        }
        // face the camera in the direction of that object
        target.project(camera);
        if (target.cameraPos.z <= 0) {
            camera.rotatePitch(180);
            target.project(camera);
        }
        int accuracyX = 0;
        int dist = 0;
        if (target.screenPos.x > GameScreen.centerX) {
            accuracyX = -1;
            while (true) {
                camera.rotatePitch(-1);
                target.project(camera);
                if (target.screenPos.x <= GameScreen.centerX) {
                    break;
                }
                dist = target.screenPos.x - GameScreen.centerX;
            }
        } else if (target.screenPos.x < GameScreen.centerX) {
            accuracyX = 1;
            while (true) {
                camera.rotatePitch(1);
                target.project(camera);
                if (target.screenPos.x >= GameScreen.centerX) {
                    break;
                }
                dist = GameScreen.centerX - target.screenPos.x;
            }
        }
        // check if it is closer to go one angle the other way and also
        // check if the exact viewport was reached
        if (target.screenPos.x != GameScreen.centerX
                && dist < FixedMath.abs(target.screenPos.x - GameScreen.centerX)) {
            camera.rotatePitch(-accuracyX);
            target.project(camera);
        }
        if (target.cameraPos.z < camera.distance) {
            camera.rotatePitch(180);
            target.project(camera);
        }
    }

    /**
     * Order matters only in that each helper runs on its own while isRendering is clear.
     */
    public static final void redrawAll() {
        renderSidePanel();
        drawAimMap();
        render();
    }

    /**
     * Projects the ball through the main camera and re-sorts sprites unless the ball rests on the
     * green.
     */
    public static final void updateBallView() {
        player.project(camera);
        // no need to re-sort while the ball rests on the green
        if (!(player.lie == surfaceGreen && player.resting)) {
            sortObjects();
        }
    }

    /**
     * The map and the side panel always switch together, one shown and the other hidden.
     */
    public static final void toggleMap() {
        showMap = !showMap;
        showAimPanel = !showMap;
        renderSidePanel();
        drawAimMap();
    }

    // called at the start of every turn
    public static final void startTurn() {
        // No pitch equals this value, so the next renderSidePanel always redraws.
        lastAngle = Integer.MAX_VALUE;
        // prepare the swing meter
        swingMeter.startHole();
        player.prepareShot();
        int ballX = player.position.x;
        int ballZ = player.position.z;
        // position the camera
        camera.position.set(ballX, teeCameraHeight, ballZ);
        sideCamera.position.set(ballX, 5734400, ballZ);
        // center the camera on the target
        adjustAimCamera();
        // project the ball onto the screen
        player.project(camera);
        // Taken after adjustAimCamera, so it is the ball's depth in the aimed view.
        player.speed = player.cameraPos.z;
        // select the club based on the distance to the target
        Vector3 target = cup.position;
        if (player.lie == surfaceFairway && pinPositions != null) {
            target = pinPositions[0];
        }
        // The club follows the rounded distance from the ball to the same target adjustAimCamera
        // used.
        swingMeter.selectClub(FixedMath.roundToInt(PlayScreen.approxDistance(player.position, target)));
        if (player.lie == surfaceGreen) {
            swingMeter.targetAngle = camera.pitch;
        }
        // draw and make the aim panel visible
        setPanelState(true, false);
        showMiniMap = false;
        drawHud(null);
        // At the tee only the hole overview is drawn, and the normal redraw and mini map check are
        // skipped.
        if (PlayScreen.atTee) {
            renderOverview();
            return;
        }
        redrawAll();
        updateMiniMapState(true);
    }

    /**
     * Reads entry 0 of the current course, which unlike hole entries is not RLE-decompressed. It
     * holds a hole count, one skipped short, then one par per hole, summed into parTotals. For
     * example, 18 pars totalling 72 set parTotals[courseIndex] to 72. Only IOException is caught,
     * and it shows a message with the course name.
     */
    public static final void loadHolePars() {
        try {
            DataInputStream stream;
            int holeCount;
            GolfCanvas.loadCourse(courseIndex);
            stream = new DataInputStream(new ByteArrayInputStream(GolfCanvas.extractEntry(GolfCanvas.courseData, 0)));
            holePars = new int[holeCount = GolfCanvas.readLittleEndianShort(stream)];
            holeDistances = new int[holeCount];
            parTotals[courseIndex] = 0;
            // unused field
            GolfCanvas.readLittleEndianShort(stream);
            for (int x = 0; x < holeCount; x++) {
                holePars[x] = GolfCanvas.readLittleEndianShort(stream);
                parTotals[courseIndex] += holePars[x];
            }
            stream.close();
        } catch (IOException e1) {
            GameScreen.showMessage(Golf.texts[18] + courseNames[courseIndex]);
        }
    }

    /**
     * The boolean is ignored; the call goes to the two-argument version.
     */
    public static final void drawScene(Graphics g, Camera camera, boolean unused) {
        drawScene(g, camera);
    }

    /**
     * On the green the map always shows and the panel hides, whatever the arguments. Otherwise the
     * panel is shown or hidden, and it is redrawn only if redraw is set and it was hidden before.
     */
    public static final void setPanelState(boolean showPanel, boolean redraw) {
        if (player.lie == surfaceGreen) {
            showMap = true;
            showAimPanel = false;
            return;
        }
        if (showPanel) {
            showMap = false;
            if (!showAimPanel) {
                showAimPanel = true;
                if (redraw) {
                    renderSidePanel();
                }
            }
        } else {
            showAimPanel = false;
        }
    }

    // turns the view and redraws everything
    public static final void rotateView(int degrees) {
        // Hides the aim panel after turning, so renderSidePanel inside redrawAll skips drawing.
        camera.rotatePitch(degrees);
        if (showAimPanel) {
            setPanelState(false, false);
        }
        redrawAll();
    }

    /**
     * All six buffers are created together, guarded by miniMapBuffer, so after the first call
     * their sizes stay fixed until releaseResources.
     */
    public static final void createBuffers() {
        if (miniMapBuffer == null) {
            frameBuffer = Image.createImage(GameScreen.screenWidth, GameScreen.screenHeight);
            panelBuffer = Image.createImage(30, 70);
            windBuffer = Image.createImage(windWidth, windHeight);
            mapBuffer = Image.createImage(mapWidth, mapHeight);
            miniMapBuffer = Image.createImage(70, 50);
            hudBuffer = Image.createImage(hudWidth, hudHeight);
        }
    }

    /**
     * Dropping these references makes the next loadHole reallocate vertices and zones and the next
     * createBuffers remake every buffer.
     */
    public static final void releaseResources() {
        frameBuffer = null;
        panelBuffer = null;
        windBuffer = null;
        mapBuffer = null;
        miniMapBuffer = null;
        hudBuffer = null;
        zones = null;
        segStarts = null;
        segEnds = null;
        Quad.worldVertices = null;
        Quad.cameraVertices = null;
        sprites = null;
        Scene.loadedSets = null;
        System.gc();
    }

    // draws the distance readout; without a Graphics it goes into the HUD buffer
    public static final void drawHud(Graphics g) {
        // Without a Graphics, draws into hudBuffer at 0,0 using the straight ball-to-cup distance.
        // With one, draws on screen one row above the HUD's own height (or 49 lower under the mini
        // map), using targetDistance while player.state is 0 and otherwise the distance from
        // powerVector to the ball. On the green the value is tripled before rounding, so 4.0 reads
        // 12.
        Font font = GameScreen.smallFont;
        boolean onGreen = player.prevLie == surfaceGreen;
        int top = 0;
        int left = 0;
        int distance;
        if (g == null) {
            g = hudBuffer.getGraphics();
            distance = PlayScreen.approxDistance(player.position, cup.position);
        } else {
            top = hudHeight - 1;
            if (showMiniMap) {
                top += 49;
            }
            left = GameScreen.screenWidth - hudWidth;
            distance = player.state == 0 ? swingMeter.targetDistance
                    : PlayScreen.approxDistance(swingMeter.powerVector, player.position);
        }
        GameScreen.fillPanel(g, left, top, hudWidth, hudHeight, 0x69A071);
        if (onGreen) {
            distance *= 3;
        }
        String text = Integer.toString(FixedMath.roundToInt(distance));
        g.setFont(font);
        GameScreen.drawShadowText(text, GameScreen.centerTextX(left, hudWidth, font, text),
                GameScreen.centerTextY(top, hudHeight, font), g, Graphics.LEFT | Graphics.TOP, 0xFFFFFF, 0x00195F);
        GameScreen.drawPanel(g, left, top, hudWidth - 1, hudHeight - 1, 0xA7B874);
    }

    // draws the green around the hole into the mini map buffer
    public static final void drawMiniMap() {
        // Fills the 70x50 buffer with the ground colour, draws zones from the mini map camera,
        // then the cup as a grey square of at least 4 pixels with a black square 2 pixels smaller
        // inside. A cup of size 3 gets a 4-pixel outer square and a 2-pixel inner one.
        Graphics g = miniMapBuffer.getGraphics();
        GameScreen.fillPanel(g, 0, 0, 70, 50, backgroundColor);
        drawScene(g, miniMapCamera);
        cup.project(miniMapCamera);
        Vector3 holePos = cup.screenPos;
        int size = cup.size < 4 ? 4 : cup.size;
        g.setColor(0x4A4F4A);
        GameScreen.fillBeveledRect(g, holePos.x - size / 2, holePos.y - size / 2, size, size);
        size -= 2;
        g.setColor(0);
        GameScreen.fillBeveledRect(g, holePos.x - size / 2, holePos.y - size / 2, size, size);
        GameScreen.drawPanel(g, 0, 0, 69, 49, 0x83B475);
    }

    // renders an overview of the whole hole into the frame buffer
    public static final void renderOverview() {
        // Frames the whole hole. The camera is centred over the bounds, and its height is the
        // longer side times 256 divided by the camera height. Pitch is 90 when x is the longer
        // side (ties included) and 180 otherwise. The ball is drawn as a 4x4 white square.
        if (!isRendering) {
            isRendering = true;
            Camera miniCam = overviewCamera;
            int dx = boundsMaxX - boundsMinX;
            int dy = boundsMaxY - boundsMinY;
            int small = (dx > dy) ? dx : dy;
            miniCam.position.set((boundsMaxX + boundsMinX) / 2,
                    small * 256 / miniCam.height, (boundsMaxY + boundsMinY) / 2);
            // choose the view angle from the longer side of the course
            miniCam.setPitch(small == dx ? 90 : 180);
            Graphics g = frameBuffer.getGraphics();
            g.setClip(0, 0, GameScreen.screenWidth, GameScreen.screenHeight);
            GameScreen.fillPanel(g, 0, 0, GameScreen.screenWidth, GameScreen.screenHeight, backgroundColor);
            drawScene(g, miniCam);
            drawObjectMarkers(g, miniCam, 4);
            player.project(miniCam);
            g.setColor(0xFFFFFF);
            GameScreen.fillBeveledRect(g, player.screenPos.x - 2, player.screenPos.y - 2, 4, 4);
            int pWidth = GameScreen.screenWidth - 1;
            int pHeight = GameScreen.screenHeight - 1;
            GameScreen.drawPanel(g, 1, 1, pWidth - 2, pHeight - 2, 0x305589);
            GameScreen.drawPanel(g, 0, 0, pWidth, pHeight, 0x83B475);
            isRendering = false;
        }
    }

    // renders the side panel
    public static final void renderSidePanel() {
        // Redraws the side panel only when the camera pitch changed since the last draw and the
        // panel is visible; lastAngle records the pitch drawn.
        if (!isRendering) {
            isRendering = true;
            if (lastAngle != camera.pitch && showAimPanel) {
                lastAngle = camera.pitch;
                // draw the side panel
                Graphics g = panelBuffer.getGraphics();
                Camera cam = sideCamera;
                cam.setPitch(camera.pitch);
                GameScreen.fillPanel(g, 0, 0, 30, 120, backgroundColor);
                // draw the scene with a temporary view height
                int offset = cam.height;
                // The view height is changed only for drawScene and then restored, because
                // sideCamera is shared with paint.
                cam.height = 68;
                drawScene(g, cam);
                cam.height = offset;
                // now draw the markers
                drawObjectMarkers(g, cam, 4);
                // Fixed marker at row 59 on the right edge of the panel.
                drawDoubleLine(g, 22, 59, 30, 0, 0xFFFC00);
                // draw the border
                GameScreen.drawPanel(g, 1, 1, 27, 67, 0x305589);
                GameScreen.drawPanel(g, 0, 0, 29, 69, 0x83B475);
            }
            isRendering = false;
        }
    }

    /**
     * Draws two markers at heights scaled by the friction of the last lie. The offset from the
     * bottom is 11 + friction*power/4096; with friction 2457 and power 40 that is 11 + 23 = 34
     * pixels. The marker at x 22 uses powerFor(false) and the one at x 25 uses powerFor(true).
     */
    public static final void drawSwingGauge(Graphics g) {
        int start2;
        int start1;
        int friction = getFriction(player.prevLie);
        start1 = 11 + friction * swingMeter.powerFor(false) / 4096;
        drawDoubleLine(g, 22, GameScreen.screenHeight - start1, 30, 0xEE0000, 0xFFFC00);
        start2 = 11 + friction * swingMeter.powerFor(true) / 4096;
        drawDoubleLine(g, 25, GameScreen.screenHeight - start2, 30, 0xEE0000, 0xFFFC00);
    }

    /**
     * Distances are measured from the player's position. Ties keep the earlier point, and an empty
     * array falls back to the tee.
     */
    public static final Vector3 findNearestDropPoint(Vector3 target) {
        // no drop targets: fall back to the tee
        if (dropPoints == null) {
            return teePos;
        }
        int closest = Integer.MAX_VALUE;
        int index = dropPoints.length;
        for (int i = 0; i < dropPoints.length; i++) {
            int dist = PlayScreen.approxDistance(player.position, dropPoints[i]);
            if (closest > dist) {
                closest = dist;
                index = i;
            }
        }
        if (index == dropPoints.length) {
            return teePos;
        }
        return dropPoints[index];
    }

    // sorts scene objects by camera depth
    public static final void quickSort(Scene[] sort, int lo, int hi) {
        // Sorts by ascending cameraPos.z. A range of one element returns at once and two elements
        // are ordered directly. Otherwise the middle element is the pivot, moved to lo, and equal
        // depths go to the left part.
        if (hi - lo <= 0) {
            return;
        }
        if (hi - lo == 1) {
            if (sort[hi].cameraPos.z < sort[lo].cameraPos.z) {
                Scene swapOb = sort[lo];
                sort[lo] = sort[hi];
                sort[hi] = swapOb;
            }
            return;
        }
        int mid = (lo + hi) / 2;
        Scene pivotOb = sort[mid];
        Scene swapOb = sort[lo];
        sort[lo] = sort[mid];
        sort[mid] = swapOb;
        int i = lo + 1;
        int j = hi;
        do {
            int pivot = pivotOb.cameraPos.z;
            while (i <= j && sort[i].cameraPos.z <= pivot) {
                i++;
            }
            while (sort[j].cameraPos.z > pivot) {
                j--;
            }
            if (i < j) {
                Scene tmp = sort[i];
                sort[i] = sort[j];
                sort[j] = tmp;
            }
        } while (i < j);
        // j ends on the last element not deeper than the pivot, so the pivot is placed there, with
        // both sides recursed only if they hold two or more elements.
        sort[lo] = sort[j];
        sort[j] = pivotOb;
        if (lo < j - 1) {
            quickSort(sort, lo, j - 1);
        }
        if (j + 1 < hi) {
            quickSort(sort, j + 1, hi);
        }
    }

    /**
     * Swaps the ball in place in sprites and in the player field. If the current player is not in
     * sprites, nothing changes.
     */
    public static final void replacePlayer(GolfBall newPlayer) {
        for (int i = 0; i < sprites.length; i++) {
            if (sprites[i] == player) {
                sprites[i] = newPlayer;
                player = newPlayer;
            }
        }
    }

    /**
     * Returns 3 outside the bounds and 1 when the ball hits a sprite in its grid cell. It returns
     * 0 both when the ball is in the cup and when nothing is hit. The cell index is computed
     * exactly as buildGrid computes it; the sprite test is skipped while the ball rests on the
     * green.
     */
    public static final int getLieState() {
        Vector3 playerPos = player.position;
        // outside the course bounds
        if (playerPos.x < boundsMinX || playerPos.x > boundsMaxX
                || playerPos.z < boundsMinY || playerPos.z > boundsMaxY) {
            return 3;
        }
        // the hole is tested first
        if (cup.hits(player)) {
            return 0;
        }
        // skip obstacle tests while the ball rests on the green
        if (player.lie != surfaceGreen || !player.resting) {
            // grid index
            int rowWidth = (boundsMaxX - boundsMinX) / 204800 + 1;
            // get the list that the object exists on in the grid
            int xStep = (playerPos.x - boundsMinX) / 204800;
            int yStep = (playerPos.z - boundsMinY) / 204800;
            int hitStep = rowWidth * yStep + xStep;
            Scene[] gridObject = spriteGrid[hitStep];
            if (gridObject != null) {
                for (int j = 0; j < gridObject.length; j++) {
                    Scene obj = gridObject[j];
                    if (obj != player && obj != cup && obj.hits(player)) {
                        return 1;
                    }
                }
            }
        }
        return 0;
    }

    /**
     * Maps a surface colour to a table index in the fixed order fairway 0, green 1, rough 2, water
     * 3, bunker 4, trees 5, rock 6, swamp 7, cliff 8. Any other colour, such as backgroundColor,
     * gives 9.
     */
    public static final int surfaceIndex(int surface) {
        int bounceOffset = 9;
        if (surface == surfaceFairway) {
            bounceOffset = 0;
        } else if (surface == surfaceGreen) {
            bounceOffset = 1;
        } else if (surface == surfaceRough) {
            bounceOffset = 2;
        } else if (surface == surfaceWater) {
            bounceOffset = 3;
        } else if (surface == surfaceBunker) {
            bounceOffset = 4;
        } else if (surface == surfaceTrees) {
            bounceOffset = 5;
        } else if (surface == surfaceRock) {
            bounceOffset = 6;
        } else if (surface == surfaceSwamp) {
            bounceOffset = 7;
        } else if (surface == surfaceCliff) {
            bounceOffset = 8;
        }
        return bounceOffset;
    }

    /**
     * For example, a bunker lie returns frictionTable[4], which is 2457.
     */
    public static final int getFriction(int surface) {
        return frictionTable[surfaceIndex(surface)];
    }

    public static final int getRestitution(int surface) {
        // For example, the green reads slot 3, which is 1636.
        return bounceTable[surfaceIndex(surface) * 2 + 1];
    }

    public static final int getBounce(int surface) {
        // For example, the fairway reads slot 0, which is 2045.
        return bounceTable[surfaceIndex(surface) * 2];
    }

}
