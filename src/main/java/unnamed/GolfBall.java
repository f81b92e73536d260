package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Ball with its own physics step. state is 2 after construction or prepareShot, 1 after a water
 * penalty and 3 after going out of bounds. The hole's Scene.hits sets 4 when the ball drops in; 4
 * becomes 0 (holed), with a full reset, at the start of the next step.
 */
public final class GolfBall extends Scene {

    // Screen projection of the ball's ground position
    public Vector3 screenPos;
    public int screenX;
    public int screenY;

    // Position saved before each step (for rollback on invalid position)
    public Vector3 restPosition;
    // Position computed for the end of the current step
    public Vector3 nextPosition;
    // Velocity vector
    public Vector3 velocity;
    public int speed;

    public int hitState;

    // Physics state
    public int lie; // surface type at ball position
    public int prevLie; // lie when the shot was prepared
    public Scene overlay; // cleared when a shot is prepared
    public boolean launched; // set on launch, cleared on reset
    public boolean ready; // ball at rest, waiting to be struck
    public boolean firstBounce; // set to true in prepareShot
    public boolean hasSpin;
    public boolean resting; // set once the ball rolls, or when the shot starts on the green
    public int state;
    public HoleState game;

    public GolfBall(HoleState game) {
        super(new Vector3(), 409, 409, 0);
        this.game = game;
        velocity = new Vector3();
        spin = new Vector3();
        screenPos = new Vector3();
        nextPosition = new Vector3();
        hitOrigin = new Vector3();
        curveForce = new Vector3();
        restPosition = new Vector3();
        hasSpin = false;
        state = 2;
    }

    public final void project(Camera cam) {
        super.project(cam);
        if (cameraPos.z > 0) {
            // The ball is never drawn below scale 1, however far away it is.
            if (scale < 1) {
                scale = 1;
            }
            // The ground point under the ball (y = 0) is projected separately for the aim marker.
            screenPos.set(position.x, 0, position.z);
            cam.transform(screenPos);
            cam.projectToScreen(screenPos);
            this.screenX = cam.zoom;
            this.screenY = cam.clipDistance;
        }
    }

    public final void onSizeChanged(int w, int h) {
        // size is kept between 2 and 3 whatever the new size is.
        if (size > 3) {
            size = 3;
        }
        if (size < 2) {
            size = 2;
        }
    }

    public final void drawAim(Graphics g, boolean pixelAlign, boolean allowFrame) {
        if (cameraPos.z <= 0) {
            return;
        }
        // The marker only shows in states 2 and 4.
        if (state != 2 && state != 4) {
            return;
        }

        int halfSize = size / 2;
        int frameSize = pixelAlign ? halfSize : size;
        int frameGrow = 0;
        // Above a rounded height of 25 the frame grows by one pixel per side, and above 35 by two.
        if (pixelAlign) {
            int height = FixedMath.roundToInt(position.y);
            if (height > 35) {
                frameGrow = 2;
            } else if (height > 25) {
                frameGrow = 1;
            }
        } else {
            g.setColor(color);
            g.fillRect(screenPos.x + screenX - size / 2, screenPos.y + screenY - size, size, 1);
        }

        // Well above the horizon, a dark frame with a white inset is drawn instead of the plain
        // square.
        if (allowFrame && super.screenPos.y + screenY < CourseManager.horizonY - 8) {
            g.setColor(0x404040);
            GameScreen.fillBeveledRect(g, super.screenPos.x + screenX - size / 2, super.screenPos.y + screenY - frameSize, size, size);
            g.setColor(0xFFFFFF);
            GameScreen.fillBeveledRect(g, super.screenPos.x + screenX - size / 2 + 1, super.screenPos.y + screenY - frameSize + 1, size - 2, size - 2);
            return;
        }

        g.setColor(0xFFFFFF);
        GameScreen.fillBeveledRect(g,
                super.screenPos.x + screenX - size / 2 - frameGrow,
                super.screenPos.y + screenY - frameSize - frameGrow,
                size + frameGrow * 2,
                size + frameGrow * 2);
    }

    // Reverses the horizontal motion (divided by the divisor), points the vertical
    // motion downwards and moves the ball back to its last position
    public final void bounceBack(int divisor) {
        if (velocity.y > 0) {
            velocity.y = -velocity.y;
        }
        // divisor must not be zero. bounceBack(20) keeps one twentieth of the horizontal speed,
        // truncated toward zero.
        velocity.x = -velocity.x / divisor;
        velocity.z = -velocity.z / divisor;
        spin.set(0, 0, 0);
        hasSpin = false;
        speed = velocity.length();
        travelTime = 0;
        // Undoes the current step, since step saves restPosition before moving.
        position.copy(restPosition);
    }

    // Launches the ball with the given velocity vector.
    public final void launch(Vector3 velocity, int power) {
        // A second launch is ignored until resetBall clears launched.
        if (launched) {
            return;
        }
        travelTime = 0;
        this.velocity.copy(velocity);
        speed = this.velocity.length();
        hitOrigin.copy(position);
        launched = true;
        if (hitState == 4) {
            Golf.vibrate(0);
        }
    }

    // Ball went out of bounds: back to where it was struck, with a penalty stroke
    public final void outOfBounds() {
        // Position is set first so resetBall samples the lie at the launch point. resetBall leaves
        // state alone, so state 3 survives it.
        position.copy(game.powerVector);
        resetBall();
        state = 3;
        game.advanceHole();
    }

    // Puts the ball on the ground, stops it and clears the physics state
    public final void resetBall() {
        travelTime = 0;
        ready = true;
        launched = false;
        hasSpin = false;
        position.y = 0;
        velocity.set(0, 0, 0);
        spin.set(0, 0, 0);
        lie = CourseManager.surfaceAt(position);
    }

    // Water penalty: state=1
    public final void penaltyReset() {
        Golf.playMusic(2);
        state = 1;
        game.advanceHole();
        // resetBall keeps the ball where it landed, so lie stays water and prepareShot later moves
        // the ball to the nearest pin.
        resetBall();
    }

    // Prepares the ball for a new shot: samples terrain, initializes per-hit state
    public final void prepareShot() {
        resting = lie == CourseManager.surfaceGreen;
        hitState = -1;
        ready = false;
        firstBounce = true;
        overlay = null;
        curveForce.set(0, 0, 0);
        curveDir = 0;
        spin.set(0, 0, 0);
        if (lie == CourseManager.surfaceWater) {
            position.copy(CourseManager.findNearestDropPoint(position));
            lie = CourseManager.surfaceAt(position);
        }
        prevLie = lie;
        state = 2;
        nextPosition.copy(position);
        // Both saved positions start at the ball, so a rollback before the first move returns
        // here.
        restPosition.copy(position);
    }

    // Samples the lie under the ball.
    // Returns false if the ball was reset (water or bunker); the caller should return.
    public final boolean updateLie() {
        lie = CourseManager.surfaceAt(position);
        if (lie == CourseManager.surfaceWater) {
            penaltyReset();
            return false;
        }
        if (lie == CourseManager.surfaceBunker) {
            resetBall();
            return false;
        }
        return true;
    }

    // Runs one physics step.
    // t: substep divisor (how many substeps this frame will be subdivided into)
    // Returns true if step completed normally, false if ball was reset/water/hole.
    public final boolean step(int t) {
        // A pending state 4 is consumed here even when the ball was never launched.
        if (state == 4) {
            state = 0;
            resetBall();
            return false;
        }
        if (!launched) {
            return false;
        }
        // Saved before moving so bounceBack() can roll back this step.
        restPosition.copy(position);
        Vector3 vel = velocity;
        Vector3 next = nextPosition;
        Vector3 pos = position;
        Vector3 curveOff = curveForce;
        // curveOff is the curveForce field itself, overwritten from windVector on every step.
        curveOff.copy(CourseManager.windVector);

        // Curve drift grows with the height above 8.0 and is full from 14.0 (fixed point)
        if (pos.y > 32768) {
            if (pos.y < 57344) {
                // Example: height 11.0 (45056) gives normHeight 12288 and curveAmt 12288 / 6 =
                // 2048, half strength. curveDir never drops during a flight; prepareShot zeroes
                // it.
                int normHeight = pos.y - 32768;
                int curveAmt = FixedMath.fixedDiv(normHeight, 24576);
                if (curveDir < curveAmt) {
                    curveDir = curveAmt;
                }
            } else {
                curveDir = 4096;
            }
            isAirborne = true;
        } else {
            isAirborne = false;
        }
        // At full strength (4096) the scale factor is 2730. On the ground the offset is dropped
        // entirely.
        curveOff.scaleFixed(curveDir * 2 / 3);
        if (!isAirborne) {
            curveOff.set(0, 0, 0);
        }

        // ---- Airborne or rising: apply gravity ----
        if ((travelTime == 0 && vel.y != 0) || pos.y > 0 || vel.y > 0) {
            // The first step of a launch with vertical speed runs here even at ground level, so
            // the ball rises before rolling is considered. Each of t substeps adds 4096 / t, e.g.
            // 1365 for t = 3, so a frame adds about 4096. t must not be zero.
            travelTime += 4096 / t;

            // Air drag
            int hdrag = 19; // drag factor
            // Per full step, drag removes about 19/64 of the horizontal speed: vel.x 6400 becomes
            // 6400 - 19 * 100 = 4500.
            vel.x -= hdrag * (vel.x >> 6) / t;
            vel.z -= hdrag * (vel.z >> 6) / t;

            // Gravity
            vel.y -= 40141 / t;

            next.x = pos.x + (vel.x + curveOff.x) / t;
            next.z = pos.z + (vel.z - curveOff.z) / t;
            next.y = pos.y + vel.y / t;

            // With spin set, the ball drops faster in proportion to its launch speed
            if (hasSpin) {
                // The divisions truncate toward zero, and the result only ever lowers next.y.
                next.y += speed / t / -25;
            }

            // Side spin
            if (spin.x != 0 || spin.z != 0) {
                // Spin shifts the ball against its own sign, by one ninth of it per full step.
                next.x += spin.x / t / -9;
                next.z += spin.z / t / -9;
            }
        } // ---- Rolling on ground ----
        else {
            resting = true;
            travelTime += 4096 / t;

            // Water or bunker resets the ball, and nothing below may run after that.
            if (!updateLie()) {
                return false;
            }

            // The surface value is shifted here and the velocity is shifted again, so a value of
            // 4096 gives 64 and removes the whole speed in one full step.
            int friction = CourseManager.getBounce(lie) >> 6;
            vel.x -= friction * (vel.x >> 6) / t;
            vel.z -= friction * (vel.z >> 6) / t;
            vel.y = 0;
            next.y = 0;
            next.x = pos.x + (vel.x + curveOff.x) / t;
            next.z = pos.z + (vel.z - curveOff.z) / t;

            // Side spin while rolling
            if (spin.x != 0 || spin.z != 0) {
                next.x += spin.x / t / -9;
                next.z += spin.z / t / -9;
            }
            if (lie == CourseManager.surfaceGreen && windEnabled) {
                // Green drift follows startPos by one fifth per full step, on top of the rolled
                // position.
                next.x += CourseManager.startPos.x / 5 / t;
                next.z += CourseManager.startPos.z / 5 / t;
            }
        }

        // ---- Resolve collision ----
        int collision = CourseManager.getLieState();
        // state is checked after getLieState, so a state of 4 stops the step before the position
        // is committed.
        if (state == 4) {
            return false;
        }
        // Results other than 0, 1 and 3 leave the position where it was.
        if (collision == 0) {
            pos.copy(next);
        } else if (collision == 1) {
            bounceBack(20);
            Golf.playMusic(2);
            Golf.vibrate(10);
        } else if (collision == 3) {
            outOfBounds();
            return false;
        }

        // ---- Settle when nearly stopped ----
        if (pos.y <= 409 && vel.lengthSquared() < 1365) {
            resetBall();
            return false;
        }

        // ---- Ground bounce ----
        if (GolfBall.bounceEnabled && pos.y <= 0 && vel.y < 0) {
            // Dampen side spin on bounce
            spin.x -= spin.x / 20;
            spin.z -= spin.z / 20;

            // The lie is read at the landing point. Water or bunker ends the step.
            if (!updateLie()) {
                return false;
            }

            if (firstBounce) {
                firstBounce = false;
                // The landing sound plays at most once per shot, and only on green or rough.
                if (lie == CourseManager.surfaceGreen || lie == CourseManager.surfaceRough) {
                    Golf.playMusic(1); // landing sound
                }
            }

            // Side spin dampens horizontal velocity on bounce
            if (spin.x != 0 || spin.z != 0) {
                vel.x -= vel.x / 3;
                vel.z -= vel.z / 3;
            }

            // Mirror Y for reflection
            pos.y = -pos.y;
            vel.y = -vel.y;

            // Surface-dependent restitution: ((vel.y >> 6) * (restitution >> 6)) / 2
            int restitution = CourseManager.getRestitution(lie);
            // This equals vel.y * restitution / 4096, halved: vel.y 8192 with restitution 2048
            // gives 128 * 32 = 4096, then 2048.
            vel.y = (vel.y >> 6) * (restitution >> 6);
            vel.y /= 2;

            // Horizontal dampening on bounce
            vel.x -= vel.x / 10;
            vel.z -= vel.z / 10;

            if (lie == CourseManager.surfaceGreen && windEnabled) {
                pos.x += CourseManager.startPos.x / 5 / t;
                pos.z += CourseManager.startPos.z / 5 / t;
            }
            // Bounces ending at or below 40 are flattened, so the rolling branch takes over on the
            // next step.
            if (pos.y <= 40) {
                pos.y = 0;
                vel.y = 0;
            }

            // Spin only acts on the first bounce: reverse the horizontal motion
            // on the green, scaled by the club's value, then clear the flag.
            if (hasSpin) {
                hasSpin = false;
                if (lie == CourseManager.surfaceGreen) {
                    // Odd entries of clubSizes hold this value. A value of 100 sends the ball back
                    // at half its speed, and 200 at full speed.
                    int backspinAmt = HoleState.clubSizes[CourseManager.swingMeter.clubIndex * 2 + 1];
                    if (backspinAmt > 0) {
                        vel.x = -vel.x * backspinAmt / 200;
                        vel.z = -vel.z * backspinAmt / 200;
                        vel.y = 0;
                    }
                }
            }
        }

        return true;
    }

    /**
     * These are static, so all balls share them. step rewrites isAirborne on every call.
     */
    public static boolean isAirborne = true;  // ball is above the curve height threshold
    public static boolean windEnabled = true;
    public static boolean bounceEnabled = true;

    public int bounceCount;
    public Vector3 spin;              // spin offset applied to each step
    public Vector3 curveForce;       // curve offset vector
    public int curveDir;            // curve strength, raised with the ball's height
    public int travelTime;            // starts at 0, += 4096/t each step
    public Vector3 hitOrigin;      // ball position at moment of impact

}
