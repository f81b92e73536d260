/*
 * Tracks one player's shot cycle on a golf hole and draws its on-screen pieces: club choice, aim,
 * the swing meter, the launch vector, and the strokes, bonuses and best lengths kept in the
 * inherited counter arrays. startHole measures the distance to the cup, counts the stroke and
 * picks a club through selectClub and refreshClub. After beginSwing, update drives advanceRoll
 * each tick, which fills the meter and, once it peaks, drains it until hasLanded stops it.
 * tryShoot captures the camera rotation and builds the shot vector in updateBallView, then update
 * steps phase through launchBall and the swing frames until the ball stops. The drawing methods
 * read the same fields, and the images and frame tables are static, so every instance shares them.
 */
package unnamed;

import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class HoleState extends SaveState
{
    public String[][] menuRows;
    // frame table in use: source x, width and anchor shift for each frame
    public int[] frames;
    /**
     * Frame tables hold three ints per frame: the source x in the strip image, the frame width,
     * and a shift applied to the anchor column. drawBall indexes them with frame * 3. This one has
     * a single frame.
     */
    public static int[] effectFramesA = {
        0, 29, 5
    };
    /**
     * Two frames, picked by effectFrame % 2 in drawBall.
     */
    public static int[] effectFramesB = {
        0, 32, 3, 32, 23, -1
    };
    /**
     * Eight frames, used for swing frames 0 to 7; later frames switch to clubAltFrames.
     */
    public static int[] clubFrames = {
        0, 38, 0, 38, 30, 0, 68, 24, 0, 92, 25, 0, 117, 24, 0, 141,
        24, 0, 165, 26, 2, 191, 28, 4
    };
    /**
     * Twelve frames for swing frames 8 to 19, so the club's maxFrame of 20 ends on its last entry.
     */
    public static int[] clubAltFrames = {
        0, 29, 5, 29, 25, 1, 54, 23, -1, 77, 25, 0, 102, 25, 0, 127,
        37, -1, 164, 30, 0, 194, 26, 2, 220, 28, 2, 248, 25, 3, 273, 28,
        0, 301, 25, 0
    };
    /**
     * Fifteen frames, matching the putter's maxFrame of 15.
     */
    public static int[] putterFrames = {
        0, 24, -1, 24, 23, -1, 47, 23, -1, 70, 23, -1, 93, 21, -1, 114,
        23, -1, 137, 22, -1, 159, 24, -1, 183, 23, -1, 206, 21, -1, 227, 21,
        -2, 248, 23, 0, 271, 20, -1, 291, 19, -1, 310, 18, -2
    };
    public static Image clubImage;
    public static Image clubShadow;
    public static Image clubImageAlt;
    public static Image clubShadowAlt;
    public static Image aimMarker;
    public static Image putterImage;
    public static Image putterShadow;
    public static Image putterMarker;
    public static Image clubStrip;
    public static Image effectImageA;
    public static Image effectImageB;
    public static Image effectShadowA;
    public static Image effectShadowB;
    public static Image putterStrip;
    public int effectType;
    public int effectFrame;
    public ScoreBoard scoreBoard;
    public int points;
    public int[] bestStats;
    public int tickCounter;
    public SaveState savedState;
    /**
     * Eleven entries, totalled by PlayScreen.sumStats for the score board.
     */
    public int[] rollTotals = new int[11];
    public int[] roundScores = new int[11];
    public static Random random = new Random();
    public static String[] hints = new String[4];
    public boolean gameOver;
    public boolean animating;
    public int bonus;
    /**
     * Sideways aim steps; adjustAim keeps it at 0, ±2, ±3 or ±4, and updateAimMode maps its sign
     * to aimMode.
     */
    public int aimDirection;
    public Vector3 trailPoint;
    public int targetAngle;
    public Vector3 powerVector;
    public boolean overLimit;
    public boolean puttDone;
    public boolean newBest;
    /**
     * Indexed by club. selectClub matches powerScale times friction against the target range, and
     * the power meter scales it by the current meter value.
     */
    public static int[] powerScale;
    /**
     * Two ints per club: a power at clubIndex * 2 and a launch angle in degrees at clubIndex * 2 +
     * 1.
     */
    public static int[] clubSizes;
    public int clubHeight;
    public int originX;
    public int originY;
    public Image currentImage;
    public int swingFrame;
    /**
     * Swing meter value; advanceRoll raises it by swingSpeed until swingFrame would pass maxSwing.
     * The effective power everywhere is distance - bounceCount.
     */
    public int distance;
    /**
     * Counts ticks after the meter peaks, so a growing value lowers the effective power.
     */
    public int bounceCount;
    public int maxFrame;
    public int targetDistance;
    /**
     * Shot phase: -1 aiming or charging, 0 and 1 about to launch, 2 playing swing frames, 4
     * waiting for the ball, and 3 returning to -1.
     */
    public int phase;
    /**
     * Runs 0 to 13; index 13 uses the putter image, tables and rules.
     */
    public int clubIndex;
    public int maxSwing;
    public int swingSpeed;
    public Vector3 ballTransform;
    public GolfBall ball;
    /**
     * Filled from the camera's inverse rotation in tryShoot and applied to the shot vector in
     * updateBallView.
     */
    public int[][] rotationMatrix;
    public boolean flipped;
    public int aimMode;
    public static Image meterImage;
    // offset and width pairs of the parts within the meter image
    public static int[] meterOffsets = {
        0, 19, 19, 18, 36, 18, 54, 19, 80, 27, 106, 27
    };
    /**
     * Particle colour, derived from the lie in spawnParticles.
     */
    public int flashColor;
    public int particleTimer;
    public Vector3[] particles;

    /**
     * Fills the score board from the counters: total strokes over all 18 holes,
     * PlayScreen.sumStats over rollTotals, the longest first-stroke length from counter 1, and the
     * bonus total from counter 5.
     */
    public final void saveRecord()
    {
        scoreBoard.playerName = new String(firstText);
        scoreBoard.values[0] = sumScores(18);
        scoreBoard.values[1] = PlayScreen.sumStats(rollTotals);
        scoreBoard.values[3] = primaryCounters[1];
        scoreBoard.values[2] = primaryCounters[5];
    }

    /**
     * Only the first stroke of a hole is measured, when it ends on surfaceRough or the green (the
     * same test as PlayScreen.accumulateStats). Returns true when the limit was passed or a
     * positive length is held in counter 0.
     */
    public final boolean checkStrokeLimit()
    {
        // Counter 8 is 1 only for the first stroke that startHole has counted.
        if (primaryCounters[8] == 1 && (ball.lie == CourseManager.surfaceRough || ball.lie == CourseManager.surfaceGreen))
        {
            // In ball state 0 the distance taken in startHole is used; otherwise the length is the
            // straight distance from the launch point, which launchBall copies into powerVector,
            // to where the ball lies now.
            primaryCounters[0] = ((ball.state == 0) ? targetDistance : PlayScreen.approxDistance(powerVector, ball.position));
            if (primaryCounters[1] < primaryCounters[0])
            {
                primaryCounters[1] = primaryCounters[0];
                newBest = PlayScreen.updateStatMaxes(bestStats, this, false);
                // The flag is set only when a new best rounds to 290 or more, and the effect
                // starts at that moment.
                if (FixedMath.roundToInt(primaryCounters[1]) >= 0x122)
                {
                    overLimit = true;
                    resetEffect();
                }
            }
        }
        if (!overLimit && primaryCounters[0] <= 0)
        {
            return false;
        }
        return true;
    }

    /**
     * Measures a putt that starts on the green: counter 2 gets the distance to the cup taken in
     * startHole, counter 3 keeps its maximum, and puttDone latches once that maximum rounds to 10
     * or more. puttDone stays true until startHole clears it.
     */
    public final boolean isPuttDone()
    {
        if (clubIndex == 13 && ball.prevLie == CourseManager.surfaceGreen)
        {
            primaryCounters[2] = targetDistance;
            if (primaryCounters[3] < primaryCounters[2])
            {
                primaryCounters[3] = primaryCounters[2];
                newBest = PlayScreen.updateStatMaxes(bestStats, this, false);
                if (FixedMath.roundToInt(primaryCounters[3]) >= 10)
                {
                    puttDone = true;
                    resetEffect();
                }
            }
        }
        return puttDone;
    }

    /**
     * Starts a sprite effect only when none is running, so a second trigger before startHole
     * leaves the first effect in place. Clubs always get type 1; the putter gets type 1 or 2 at
     * random.
     */
    public final void resetEffect()
    {
        if (effectType == 0)
        {
            if (clubIndex == 13)
            {
                effectType = ((FixedMath.abs(random.nextInt()) % 2 == 0) ? 1 : 2);
            } else
            {
                effectType = 1;
            }
            effectFrame = 0;
        }
    }

    /**
     * Builds the launch vector from the club's power and angle and the meter value distance -
     * bounceCount. It then scales the vector by the lie's friction and rotates it into world space
     * with rotationMatrix, so tryShoot must fill that matrix first. The putter uses 3/5 of the
     * power and divides by 36; other clubs use 80% and divide by 66.
     */
    public final void updateBallView()
    {
        if (currentImage == putterImage)
        {
            int power = clubSizes[clubIndex * 2] * 3 / 5;
            int angle = clubSizes[clubIndex * 2 + 1];
            int side = 0;
            // Up and forward come from the launch angle; the side part starts at zero, and only
            // the rotation below turns the shot sideways.
            int up = FixedMath.sin(FixedMath.degreesToRadians(angle)) * power * (distance - bounceCount) / 36;
            int forward = FixedMath.cos(FixedMath.degreesToRadians(angle)) * power * (distance - bounceCount) / 36;
            ballTransform.set(side, up, forward);
            int friction = CourseManager.getFriction(ball.lie);
            ballTransform.scaleFixed(friction);
        } else
        {
            // Divot particles start only past swing frame 4 and only when the ball is off the
            // green.
            if (swingFrame > 4 && ball.lie != CourseManager.surfaceGreen)
            {
                spawnParticles();
            }
            int power = clubSizes[clubIndex * 2] * 80 / 100;
            int angle = clubSizes[clubIndex * 2 + 1];
            int side = 0;
            int up = FixedMath.sin(FixedMath.degreesToRadians(angle)) * power * (distance - bounceCount) / 66;
            int forward = FixedMath.cos(FixedMath.degreesToRadians(angle)) * power * (distance - bounceCount) / 66;
            ballTransform.set(side, up, forward);
            int overshoot;
            // Overshoot is positive only when d, the value distance - bounceCount, lies between
            // maxSwing * 6 + 1 and maxSwing * 6 + 5; advanceRoll never lets distance go higher.
            if ((overshoot = (distance - bounceCount) - maxSwing * 6) > 0)
            {
                int boost;
                // Here boost is 1 to 5 and only its comparison with 5 matters. Values 1, 2, 3 and
                // 5 add a tenth to each axis, and 4 does not. With maxSwing 11, d = 71 gives boost
                // 1, mapped to 10, so the vector grows by 10%. d = 68 gives 4 and no change.
                if ((boost = (maxSwing + 1) * 6 - (distance - bounceCount)) == 1)
                {
                    boost = 10;
                } else if (boost == 2)
                {
                    boost = 7;
                } else if (boost == 3)
                {
                    boost = 5;
                }
                if (boost >= 5)
                {
                    ballTransform.x += ballTransform.x / 10;
                    ballTransform.y += ballTransform.y / 10;
                    ballTransform.z += ballTransform.z / 10;
                }
            }
            int friction = CourseManager.getFriction(ball.lie);
            ballTransform.scaleFixed(friction);
        }
        // Rotation comes after the friction scaling, and the spin below is read from the rotated x
        // and z.
        ballTransform.transform(rotationMatrix);
        if (aimMode == 3 || aimMode == 4)
        {
            // For side aim the spin is the horizontal shot direction turned a quarter turn, (z,
            // -x), scaled by half the aim; straight shots get zero spin.
            ball.spin.set(ballTransform.z * aimDirection / 2,
                          0, -ballTransform.x * aimDirection / 2);
        } else
        {
            ball.spin.set(0, 0, 0);
        }
    }

    /**
     * Pays a bonus only for a ball on the green or in state 0, after a stroke whose length rounds
     * to at least 80, and only when the ball stops less than 2 units from the cup.
     */
    public final int computeBonus()
    {
        if (ball.lie != CourseManager.surfaceGreen && ball.state != 0)
        {
            return 0;
        }
        int shotLength;
        if (FixedMath.roundToInt(shotLength = (ball.state == 0) ? targetDistance : PlayScreen.approxDistance(powerVector, ball.position)) < 80)
        {
            return 0;
        }
        int pinDistance;
        if ((pinDistance = PlayScreen.approxDistance(CourseManager.cup.position, ball.position)) >= FixedMath.toFixed(2))
        {
            return 0;
        }
        // The factor is 100 less 36 per unit of distance from the cup. A ball 1 unit away gets 64,
        // and one just under 2 units away still gets more than 28. State 0 keeps the full 100. The
        // bonus is targetDistance scaled by this factor.
        int reduction = pinDistance * 36;
        if (ball.state == 0)
        {
            reduction = 0;
        }
        int factor = FixedMath.toFixed(100) - reduction;
        return FixedMath.roundToInt(FixedMath.scaledMul(targetDistance, factor));
    }

    /**
     * The bonus is added to counter 5 at most once per hole, because a non-zero bonus blocks
     * this until startHole resets it.
     */
    public final int applyBonus()
    {
        if (bonus == 0)
        {
            bonus = computeBonus();
            primaryCounters[5] += bonus;
            if (bonus != 0)
            {
                resetEffect();
            }
        }
        return bonus;
    }

    /**
     * Counter 4 starts at 10910, the value drawBall compares against when it decides which shadow
     * test applies.
     */
    public HoleState()
    {
        tickCounter = 0;
        primaryCounters[5] = 0;
        bonus = 0;
        primaryCounters[1] = 0;
        primaryCounters[3] = 0;
        overLimit = false;
        puttDone = false;
        primaryCounters[4] = 10910;
        ballTransform = new Vector3();
        secondaryCounters = new int[18];
        bestStats = new int[11];
        particles = new Vector3[10];
        for (int i = 0; i < particles.length; i++)
        {
            particles[i] = new Vector3();
        }
        trailPoint = new Vector3();
        rotationMatrix = new int[3][3];
        powerVector = new Vector3();
        // savedState must exist before clearScores runs, because resetState copies this object
        // into it.
        savedState = new SaveState();
        scoreBoard = new ScoreBoard();
        clearScores();
    }

    /**
     * Clears all 18 per-hole stroke counts, then resets the rest of the round state.
     */
    public final void clearScores()
    {
        for (int i = 0; i < secondaryCounters.length; i++)
        {
            secondaryCounters[i] = 0;
        }
        resetState();
    }

    public final void resetState()
    {
        // Runs before the counters below are cleared, so savedState keeps their earlier values.
        savedState.copyFrom(this);
        menuRows = null;
        // The shared Random is reseeded from the clock on every reset, which also drives the
        // putter's effect choice.
        random.setSeed(System.currentTimeMillis());
        primaryCounters[9] = 0;
        primaryCounters[8] = 0;
        gameOver = false;
        for (int i = 0; i < roundScores.length; i++)
        {
            roundScores[i] = 0;
        }
        updateScoreTotal();
    }

    /**
     * Prepares the next stroke. It clears the per-shot flags, takes the straight ball-to-cup
     * distance as targetDistance, and counts the stroke in counter 8. With counter 8 already at 10
     * it sets gameOver and returns before aiming or club choice, so this method never pushes the
     * count past 10.
     */
    public final void startHole()
    {
        newBest = false;
        overLimit = false;
        puttDone = false;
        animating = false;
        primaryCounters[0] = 0;
        primaryCounters[2] = 0;
        bounceCount = 0;
        swingSpeed = 0;
        bonus = 0;
        effectType = 0;
        targetDistance = PlayScreen.approxDistance(ball.position, CourseManager.cup.position);
        if (10 == primaryCounters[8])
        {
            gameOver = true;
            return;
        }
        resetAim();
        flipped = false;
        phase = -1;
        particleTimer = 0;
        primaryCounters[8]++;
        // The rounded cup distance becomes the range that selectClub matches against.
        selectClub(FixedMath.roundToInt(targetDistance));
    }

    /**
     * hole is 1-based. Counter 9 makes this a one-shot record: only the first call after
     * resetState stores counter 8 as that hole's strokes and refreshes the total.
     */
    public final void recordHole(int hole)
    {
        if (primaryCounters[9] == 0)
        {
            primaryCounters[9] = 1;
            secondaryCounters[hole - 1] = primaryCounters[8];
            primaryCounters[6] = primaryCounters[8];
            updateScoreTotal();
        }
    }

    /**
     * The putter cannot toggle, and the method returns true only when flipped changed. tryShoot
     * later hands flipped to the ball as hasSpin.
     */
    public final boolean toggleDirection()
    {
        if (clubIndex != 13)
        {
            flipped = !flipped;
        }
        if (clubIndex == 13)
        {
            return false;
        } else
        {
            return true;
        }
    }

    /**
     * Adds one stroke up to a cap of 10. For example, 9 becomes 10 and ends the game, while 10
     * stays 10 and still returns true.
     */
    public final boolean advanceHole()
    {
        if (primaryCounters[8] < 10)
        {
            primaryCounters[8]++;
        }
        if (primaryCounters[8] >= 10)
        {
            gameOver = true;
        }
        return gameOver;
    }

    /**
     * Power is the club's scale times a meter value, divided by maxSwing and then by 33. With flag
     * set it uses the meter's highest value, (maxSwing + 1) * 6 - 1; otherwise it uses the current
     * distance - bounceCount.
     */
    public final int powerFor(boolean flag)
    {
        if (flag)
        {
            return powerScale[clubIndex] * ((maxSwing + 1) * 6 - 1) / maxSwing / 33;
        } else
        {
            return powerScale[clubIndex] * (distance - bounceCount) / maxSwing / 33;
        }
    }

    /**
     * Adds the first count stroke entries; count must not exceed 18, the array's length.
     */
    public final int sumScores(int count)
    {
        int total = 0;
        for (int i = 0; i < count; i++)
        {
            total += secondaryCounters[i];
        }

        return total;
    }

    /**
     * Counter 7 becomes strokes minus par over the finished holes. That is PlayScreen.holeNumber
     * holes, or one fewer while the current hole is unrecorded (counter 9 is 0). For holeNumber 3
     * before recording, holes 1 and 2 are summed.
     */
    public final void updateScoreTotal()
    {
        primaryCounters[7] = 0;
        int holes = PlayScreen.holeNumber;
        if (primaryCounters[9] == 0)
        {
            holes--;
        }
        for (int i = 0; i < holes; i++)
        {
            primaryCounters[7] += secondaryCounters[i] - CourseManager.holePars[i];
        }

    }

    /**
     * Steps through the order 0 to 7, 10, 11, 12, 13, 9, 8 and back to 0, and only off the green
     * before a swing starts. previousClub walks the same cycle backwards. The wrap at 14 catches
     * any index past 13.
     */
    public final boolean nextClub()
    {
        if (ball.lie != CourseManager.surfaceGreen && swingFrame == 0)
        {
            if (clubIndex == 7)
            {
                clubIndex = 10;
            } else
            if (clubIndex == 13)
            {
                clubIndex = 9;
            } else
            if (clubIndex == 9)
            {
                clubIndex = 8;
            } else
            if (clubIndex == 8)
            {
                clubIndex = 0;
            } else
            {
                clubIndex++;
            }
            if (clubIndex >= 14)
            {
                clubIndex = 0;
            }
            refreshClub();
            return true;
        } else
        {
            return false;
        }
    }

    /**
     * Walks nextClub's order in reverse. On the green or mid-swing it changes nothing and returns
     * false.
     */
    public final boolean previousClub()
    {
        if (ball.lie != CourseManager.surfaceGreen && swingFrame == 0)
        {
            if (clubIndex == 10)
            {
                clubIndex = 7;
            } else
            if (clubIndex == 9)
            {
                clubIndex = 13;
            } else
            if (clubIndex == 8)
            {
                clubIndex = 9;
            } else
            if (clubIndex == 0)
            {
                clubIndex = 8;
            } else
            {
                clubIndex--;
            }
            if (clubIndex < 0)
            {
                clubIndex = 13;
            }
            refreshClub();
            return true;
        } else
        {
            return false;
        }
    }

    /**
     * Loads the image, frame table and swing limits for the current club, clears the meter, and
     * places the sprite. originX is screen centre less the first frame's width plus 2, and originY
     * leaves 4 pixels below the image. Choosing the putter also clears flipped and the aim. The
     * method ends by redrawing the club selector into the course frame buffer.
     */
    public final void refreshClub()
    {
        if (clubIndex == 13)
        {
            currentImage = putterImage;
            frames = putterFrames;
            maxFrame = 15;
            maxSwing = 6;
            flipped = false;
            resetAim();
        } else
        {
            currentImage = clubImage;
            frames = clubFrames;
            maxFrame = 20;
            maxSwing = 11;
        }
        swingFrame = 0;
        distance = 0;
        clubHeight = currentImage.getHeight();
        originX = GameScreen.screenWidth / 2 - frames[1] + 2;
        originY = GameScreen.screenHeight - 4 - clubHeight;
        drawClubSelector(CourseManager.frameBuffer.getGraphics());
    }

    /**
     * powerVector keeps the launch position so that checkStrokeLimit and computeBonus can measure
     * the stroke length later.
     */
    public final void launchBall()
    {
        ball.hitState = (currentImage == putterImage) ? 5 : 4;
        powerVector.copy(ball.position);
        ball.launch(ballTransform, clubIndex);
        swingSpeed = 0;
    }

    /**
     * Fires only when idle, with the ball still and a non-zero meter. For side aim the camera is
     * turned only while its inverse rotation is copied, then turned back, so the view does not
     * change. Putter shots go to phase 0 and launch on the next update; clubs go to phase 1, which
     * may first show one more frame.
     */
    public final boolean tryShoot()
    {
        boolean flag = false;
        if (phase == -1 && !ball.launched && distance != 0)
        {
            CourseManager.repaintOverlays();
            flag = true;
            ball.hasSpin = flipped;
            int sideShot = (aimMode != 4 && aimMode != 3) ? 0 : 1;
            // side shots take the rotation of a camera turned by the aim
            if (sideShot != 0)
            {
                CourseManager.camera.rotatePitch(-aimDirection * 6);
            }
            for (int row = 0; row < 3; row++)
            {
                for (int col = 0; col < 3; col++)
                {
                    rotationMatrix[row][col] = CourseManager.camera.inverseRotation[row][col];
                }

            }

            if (sideShot != 0)
            {
                CourseManager.camera.rotatePitch(aimDirection * 6);
            }
            updateBallView();
            if (currentImage != clubImage && currentImage != clubImageAlt)
            {
                phase = 0;
            } else
            {
                phase = 1;
            }
        }
        return flag;
    }

    /**
     * Draws the target-direction box. The marker's offset is the angle from the camera's pitch to
     * targetAngle, wrapped into -180 to 180, so a difference of 350 is drawn at -10. The clip
     * starting at 15 keeps only offsets from about -13 to 14 visible. The last blit shows
     * meterImage from column 106, since its clip starts at 17 and the image starts at -89.
     */
    public final void drawDirectionMeter(Graphics g)
    {
        g.setClip(5, 10, 9, 13);
        g.drawImage(CourseManager.spareImage, 5, 10, 20);
        g.setClip(44, 10, 9, 13);
        g.drawImage(CourseManager.spareImage, 35, 10, 20);
        g.setClip(15, 7, 28, 19);
        g.setColor(0);
        g.fillRect(15, 7, 28, 19);
        g.setColor(CourseManager.surfaceGreen);
        g.fillRect(16, 8, 26, 17);
        g.setColor(0);
        g.fillRect(27, 14, 3, 3);
        g.setColor(0xffffff);
        g.fillRect(16, 23, 26, 1);
        int offset;
        if ((offset = targetAngle - CourseManager.camera.pitch) > 180)
        {
            offset -= 360;
        } else
        if (offset < -180)
        {
            offset += 360;
        }
        g.setColor(0xfffc00);
        g.fillRect(26 + offset, 22, 5, 3);
        g.fillRect(27 + offset, 21, 3, 1);
        g.fillRect(28 + offset, 8, 1, 13);
        g.setColor(0xee0000);
        g.fillRect(28 + offset, 21, 1, 1);
        g.fillRect(27 + offset, 22, 3, 1);
        g.fillRect(26 + offset, 23, 5, 1);
        g.setClip(17, 26, 18, 10);
        g.drawImage(meterImage, -89, 26, 20);
    }

    /**
     * Draws the aim part of meterImage at the lower right for aimMode 3 or 4, using meterOffsets
     * entries at index 8 or 10. When flipped is set, it draws the part at index 4, stacked above
     * the aim part when both show. Each blit shifts the image so the chosen part's first column
     * lands on the clip's left edge.
     */
    public final void drawWindMeter(Graphics g)
    {
        int temp = 0;
        if (aimMode != 1)
        {
            int width;
            width = meterOffsets[(aimMode + 1) * 2 + 1];
            temp = GameScreen.screenHeight - 20 - meterImage.getHeight() - 2 - 5;
            g.setClip(GameScreen.screenWidth - width - 1, temp, width, 10);
            g.drawImage(meterImage, (GameScreen.screenWidth - width) - meterOffsets[(aimMode + 1) * 2] - 1, temp, 20);
        }
        if (flipped)
        {
            int width = meterOffsets[5];
            int yy = (temp != 0) ? temp - meterImage.getHeight() : GameScreen.screenHeight - 20 - meterImage.getHeight() - 2 - 5;
            g.setClip(GameScreen.screenWidth - width - 1, yy, width, 10);
            g.drawImage(meterImage, GameScreen.screenWidth - width - meterOffsets[4] - 1, yy, 20);
        }
    }

    /**
     * The marker moves left as power grows: h = 40 - powerScale * (distance - bounceCount) / 21
     * pixels from the box's left edge, drawn as a dark and a light line side by side. The label
     * blit shows 17 columns of meterImage starting at column 19.
     */
    public final void drawPowerMeter(Graphics g)
    {
        int left = GameScreen.screenWidth - 43 - 1;
        int top = GameScreen.screenHeight - 20 - 1;
        int h = 40 - powerScale[clubIndex] * (distance - bounceCount) / 21;
        g.setColor(0);
        g.drawLine(left + h - 1, top + 1, left + h - 1, GameScreen.screenHeight - 2);
        g.setColor(0xffffff);
        g.drawLine(left + h, top + 1, left + h, GameScreen.screenHeight - 2);
        int width = meterOffsets[3] - 7;
        int y = top - 1 - 10;
        g.setClip(GameScreen.screenWidth - width - 1 - 6, y, width + 6, 10);
        g.drawImage(meterImage, GameScreen.screenWidth - width - meterOffsets[2] - 1 - 6, y, 20);
    }

    /**
     * Shows the current club's 43-pixel cell of clubStrip in a 43 by 20 box at the lower right, or
     * putterStrip when putting on the green. The caller's clip is saved and restored, so later
     * drawing is unaffected.
     */
    public final void drawClubSelector(Graphics g)
    {
        int clipX = g.getClipX();
        int clipY = g.getClipY();
        int clipWidth = g.getClipWidth();
        int clipHeight = g.getClipHeight();
        int left = GameScreen.screenWidth - 43 - 1;
        int top = GameScreen.screenHeight - 20 - 1 - 5;
        int stripOffset = clubIndex * 43;
        g.setColor(0x83b475);
        g.drawRect(GameScreen.screenWidth - 1 - 43 - 1, top - 1, 44, 21);
        g.setClip(left, top, 43, 20);
        if (clubIndex == 13 && ball.lie == CourseManager.surfaceGreen)
        {
            g.drawImage(putterStrip, left - 1, top - 1, 20);
        } else
        {
            g.drawImage(clubStrip, left - stripOffset, top, 20);
        }
        g.setClip(clipX, clipY, clipWidth, clipHeight);
    }

    /**
     * For side aim, draws a line from the ball to a point ahead of it and an arrow at that point.
     * The arrow bends left for positive aim and right for negative aim. projectToScreen turns
     * trailPoint from camera space into screen coordinates in place.
     */
    public final void drawTrail(Graphics g)
    {
        if (aimMode == 3 || aimMode == 4)
        {
            trailPoint.copy(ball.cameraPos);
            // The arrow base is 7 units beyond the ball in camera space and shifted sideways by
            // 818 units per step of aim.
            trailPoint.z += FixedMath.toFixed(7);
            trailPoint.x += aimDirection * 409 * 2;
            CourseManager.camera.projectToScreen(trailPoint);
            g.setColor(0xff0000);
            g.drawLine(trailPoint.x, trailPoint.y, ball.screenPos.x, ball.screenPos.y);
            int x = trailPoint.x;
            int y = trailPoint.y;
            g.drawLine(x, y, x, y - 2);
            y -= 2;
            if (aimDirection > 0)
            {
                g.drawLine(x, y, x - 1, y - 2);
                x--;
                y -= 2;
                g.drawLine(x, y, x - 1, y - 2);
                x--;
                y -= 2;
                g.setColor(16776960);
                g.drawLine(x, y, x - 2, y - 2);
                g.drawLine(x - 1, y + 1, x - 2, y - 2);
                g.drawLine(x + 1, y - 1, x - 2, y - 2);
            } else
            {
                g.drawLine(x, y, x + 1, y - 2);
                x++;
                y -= 2;
                g.drawLine(x, y, x + 1, y - 2);
                x++;
                y -= 2;
                g.setColor(16776960);
                g.drawLine(x, y, x + 2, y - 2);
                g.drawLine(x + 1, y + 1, x + 2, y - 2);
                g.drawLine(x - 1, y - 1, x + 2, y - 2);
            }
            ball.drawAim(g, false, false);
        }
    }

    /**
     * Draws the club sprite for the current frame. An active effect replaces the club image;
     * otherwise clubs use clubImage for frames 0 to 7 and clubImageAlt with frame - 8 after that.
     * The clip keeps one frame's width of the strip, whose column frames[entry] lands at originX
     * less that frame's shift. The method also clears animating, draws particles above the
     * sprite's base, the shadow, and a peak marker.
     */
    public final void drawBall(Graphics g)
    {
        int clipX = g.getClipX();
        int clipY = g.getClipY();
        int clipWidth = g.getClipWidth();
        int clipHeight = g.getClipHeight();
        animating = false;
        if (PlayScreen.screenState == 2)
        {
            drawTrail(g);
        }
        int frame = swingFrame;
        if (effectType != 0)
        {
            if (effectType == 1)
            {
                currentImage = effectImageA;
                frames = effectFramesA;
                frame = effectFrame;
            }
            if (effectType == 2)
            {
                currentImage = effectImageB;
                frames = effectFramesB;
                frame = effectFrame % 2;
            }
            originY = GameScreen.screenHeight - 4 - currentImage.getHeight();
        } else
        if (currentImage != putterImage)
        {
            if (frame < 8)
            {
                currentImage = clubImage;
                frames = clubFrames;
                originY = GameScreen.screenHeight - 4 - currentImage.getHeight();
            } else
            {
                frame -= 8;
                currentImage = clubImageAlt;
                frames = clubAltFrames;
                originY = GameScreen.screenHeight - 4 - currentImage.getHeight();
            }
        }
        int entry = frame * 3;
        int imageX = originX - frames[entry + 2] - frames[entry];
        if (particleTimer > 0 && ball.launched)
        {
            g.setColor(flashColor);
            for (int i = 0; i < particles.length; i++)
            {
                Vector3 v3;
                if ((v3 = particles[i]).y < originY + currentImage.getHeight())
                {
                    g.fillRect(v3.x, v3.y, 2, 4);
                }
            }

        }
        g.setClip(originX - frames[entry + 2], originY, frames[entry + 1], currentImage.getHeight());
        g.drawImage(currentImage, imageX, originY, 20);
        // Which Golf.pairs[0] value draws the shadow depends on counter 4: 0 when the counter
        // differs from its starting 10910, 1 when it still matches.
        if (primaryCounters[4] != 10910)
        {
            if (Golf.pairs[0] == 0)
            {
                Image image = null;
                int shadowOffset = 0;
                if (currentImage == clubImage)
                {
                    image = clubShadow;
                } else
                if (currentImage == clubImageAlt)
                {
                    image = clubShadowAlt;
                } else
                if (currentImage == putterImage)
                {
                    image = putterShadow;
                } else
                if (effectType == 1)
                {
                    image = effectShadowA;
                } else
                if (effectType == 2)
                {
                    image = effectShadowB;
                }
                if (image != null)
                {
                    g.drawImage(image, imageX, originY + shadowOffset, 20);
                }
            }
        } else
        if (Golf.pairs[0] == 1)
        {
            Image image1 = null;
            int shadowOffset = 0;
            if (currentImage == clubImage)
            {
                image1 = clubShadow;
            } else
            if (currentImage == clubImageAlt)
            {
                image1 = clubShadowAlt;
            } else
            if (currentImage == putterImage)
            {
                image1 = putterShadow;
            } else
            if (effectType == 1)
            {
                image1 = effectShadowA;
            } else
            if (effectType == 2)
            {
                image1 = effectShadowB;
            }
            if (image1 != null)
            {
                g.drawImage(image1, imageX, originY + shadowOffset, 20);
            }
        }
        // The marker shows only while swingFrame sits at maxSwing and fewer than 6 ticks have
        // drained the meter.
        if (swingFrame == maxSwing && bounceCount < 6)
        {
            if (currentImage != putterImage)
            {
                g.drawImage(aimMarker, originX + 11, originY + 9, 20);
            } else
            {
                g.drawImage(putterMarker, originX + 13, originY + 25, 20);
            }
        }
        g.setClip(clipX, clipY, clipWidth, clipHeight);
    }

    /**
     * Advances the shot phase by one tick, then the particles, then the effect. In phase -1 it
     * only charges the meter once beginSwing has set swingSpeed.
     */
    public final void update()
    {
        switch (phase)
        {
        case -1:
            if (swingSpeed != 0)
            {
                advanceRoll();
            }
            break;

        case 1:
            // A swing near its peak shows frame maxSwing + 1 for one tick and launches on the next
            // call through phase 0; otherwise it falls through and launches now.
            if (swingFrame > maxSwing - 2)
            {
                swingFrame = maxSwing + 1;
                phase = 0;
                break;
            }
            // fall through

        case 0:
            // The launch frame is maxSwing + 2. Phase 2 then plays frames up to maxFrame - 1 and
            // holds there while phase 4 waits for the ball to stop.
            swingFrame = maxSwing + 2;
            launchBall();
            phase = 2;
            break;

        case 2:
            swingFrame++;
            if (swingFrame >= maxFrame)
            {
                swingFrame = maxFrame - 1;
                phase = 4;
            }
            break;

        case 3:
            phase = -1;
            break;

        case 4:
            if (!ball.launched)
            {
                phase = 3;
            }
            break;

        default:
            break;
        }

        if (particleTimer > 0 && ball.launched)
        {
            particleTimer--;
            moveParticles();
        }
        if (effectType != 0)
        {
            // Type 1 holds frame 0 until startHole clears effectType. Type 2 shows effectFrame 0
            // to 4 and then ends.
            if (effectType == 1)
            {
                effectFrame = 0;
                return;
            }
            if (effectType == 2 && ++effectFrame >= 5)
            {
                effectType = 0;
            }
        }
    }

    /**
     * True only when idle, with no meter running and the ball not in flight.
     */
    public final boolean isReadyToSwing()
    {
        if (phase == -1 && swingSpeed == 0 && !ball.launched)
        {
            return true;
        } else
        {
            return false;
        }
    }

    /**
     * Starts a burst of divot particles lasting 7 ticks. The lie is an RGB colour, and each
     * channel moves 40 toward the middle, so a lie of 0x208010 gives red 72, green 88 and blue 56.
     */
    public final void spawnParticles()
    {
        int count = particles.length;
        particleTimer = 7;
        int red = (ball.lie & 0xff0000) >> 16;
        int green = (ball.lie & 0xff00) >> 8;
        int blue = ball.lie & 0xff;
        // shade the lie colour to get the divot colour
        if (red > 40)
        {
            red -= 40;
        } else
        {
            red += 40;
        }
        if (green > 40)
        {
            green -= 40;
        } else
        {
            green += 40;
        }
        if (blue > 40)
        {
            blue -= 40;
        } else
        {
            blue += 40;
        }
        flashColor = (red << 16) + (green << 8) + blue;
        for (int i = 0; i < particles.length; i++)
        {
            Vector3 v3;
            (v3 = particles[i]).x = GameScreen.screenWidth / 2 + (random.nextInt() % count - count / 2);
            v3.y = GameScreen.screenHeight - 11 - random.nextInt() % count;
        }

    }

    /**
     * Each tick drops every particle 2 pixels until it is 9 pixels from the bottom; drawBall hides
     * those below the sprite's base.
     */
    public final void moveParticles()
    {
        for (int i = 0; i < particles.length; i++)
        {
            if (particles[i].y < GameScreen.screenHeight - 9)
            {
                particles[i].y += 2;
            }
        }

    }

    public final void resetAim()
    {
        aimDirection = 0;
        updateAimMode();
    }

    /**
     * Moves the aim by step. It refuses for the putter and refuses any move past 4 on step's side.
     * Values of ±1 are skipped, so with step 1 the aim goes 0, 2, 3, 4, and stepping back from 2
     * lands on 0. Returns whether the aim changed.
     */
    public final boolean adjustAim(int step)
    {
        if (clubIndex == 13)
        {
            return false;
        }
        boolean flag;
        if ((flag = step * aimDirection < 4))
        {
            aimDirection += step;
            if (aimDirection == 1)
            {
                aimDirection += step;
            }
            if (aimDirection == -1)
            {
                aimDirection += step;
            }
            updateAimMode();
        }
        return flag;
    }

    public final void updateAimMode()
    {
        if (aimDirection > 0)
        {
            aimMode = 3;
            return;
        }
        if (aimDirection == 0)
        {
            aimMode = 1;
            return;
        } else
        {
            aimMode = 4;
            return;
        }
    }

    /**
     * Decides when the draining meter stops: the putter one tick after the peak, other clubs after
     * 11 * (2 + PlayScreen.holeIndex) ticks, e.g. 22 when holeIndex is 0.
     */
    public final boolean hasLanded()
    {
        if (clubIndex == 13)
        {
            if (bounceCount == 1)
            {
                return true;
            } else
            {
                return false;
            }
        }
        if (bounceCount >= 11 * (2 + PlayScreen.holeIndex))
        {
            return true;
        } else
        {
            return false;
        }
    }

    /**
     * Before the peak, distance grows by swingSpeed and swingFrame becomes distance / 6; when that
     * would pass maxSwing, the step is undone and bounceCount starts. After the peak, bounceCount
     * rises each tick and lowers distance - bounceCount until hasLanded clears swingSpeed, which
     * stops update from calling this method.
     */
    public final void advanceRoll()
    {
        int div = 4;
        if (clubIndex == 13)
        {
            div = distance / maxSwing + 1;
        }
        int step = (distance - bounceCount) / div;
        if (bounceCount > 0)
        {
            if (hasLanded())
            {
                swingSpeed = 0;
                animating = true;
            } else
            {
                bounceCount++;
            }
        } else
        {
            distance += swingSpeed;
            swingFrame = distance / 6;
            if (swingFrame > maxSwing)
            {
                swingFrame = maxSwing;
                distance -= swingSpeed;
                bounceCount++;
            }
        }
        if (!animating)
        {
            // animating is raised when the power divided by div changes or on the peak tick, and
            // drawBall clears it. The putter's div grows with distance, as distance / maxSwing +
            // 1.
            animating = step != (distance - bounceCount) / div || bounceCount == 1;
        }
    }

    public final void resetSwing()
    {
        animating = false;
        swingSpeed = 0;
        swingFrame = 0;
        distance = 0;
        bounceCount = 0;
    }

    /**
     * Starts charging only when the ball is still and no swing frame is showing. resetSwing first
     * clears the meter and bounce count left by the previous shot.
     */
    public final boolean beginSwing()
    {
        if (!ball.launched && swingFrame == 0)
        {
            resetSwing();
            swingSpeed = 1;
            return true;
        } else
        {
            return false;
        }
    }

    /**
     * Formats counter 7 as 0, as +n above par, or as -n below par (e.g. +3 or -2); the minus sign
     * comes from the number itself.
     */
    public final String scoreText()
    {
        String s1 = "";
        if (primaryCounters[7] == 0)
        {
            s1 = "0";
        } else
        {
            if (primaryCounters[7] > 0)
            {
                s1 = s1 + "+";
            }
            s1 = s1 + primaryCounters[7];
        }
        return s1;
    }

    /**
     * On the green it always picks the putter. Elsewhere it picks the club whose powerScale,
     * scaled by the friction of ball.prevLie and divided by 4096, lies closest to targetRange. On
     * a tie the lower index wins, and a putter result becomes club 9.
     */
    public final void selectClub(int targetRange)
    {
        resetAim();
        flipped = false;
        int friction = CourseManager.getFriction(ball.prevLie);
        if (ball.lie != CourseManager.surfaceGreen)
        {
            int best = 0;
            int bestDiff = 32767;
            for (int i = 0; i < powerScale.length; i++)
            {
                int diff = FixedMath.abs(friction * powerScale[i] / 4096 - targetRange);
                if (bestDiff > diff)
                {
                    bestDiff = diff;
                    best = i;
                }
            }
            if (best == 13)
            {
                best = 9;
            }
            clubIndex = best;
        } else
        {
            clubIndex = 13;
        }
        refreshClub();
    }

}
