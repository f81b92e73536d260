/*
 * Runs a turn-based golf round on a MIDP canvas. loopStep dispatches on the shared static
 * screenState to per-state updaters for aiming, ball flight and post-shot messages, while key
 * presses arrive through onAction and handleGameKey. All round data lives in static fields, so
 * this screen and the menu callbacks read and write the same values: the balls array,
 * currentBall/currentLie for the ball now playing, menuRows for its score rows, and holeStats per
 * holeIndex. selectActiveBall decides who plays next, accumulateStats builds the per-shot scoring
 * rows, and nextHole, finishRound, loadGame and saveGame move between holes and persist progress.
 * waitForState blocks on resumeLock while resumed is false; hideNotify clears that flag and
 * showNotify sets it.
 */
package unnamed;

import java.io.IOException;
import java.util.Random;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class PlayScreen extends GameScreen {
    /**
     * Read only in state 318 by onAction: 1 routes to showHoleInfo, any other value to
     * showHoleSummary.
     */
    public static byte keyMode = 0;
    /**
     * Golf.texts indexes giving the labels of the 11 stat slots. createStatsScreen uses all 11, in
     * the same order as holeStats, and showRecapScreen uses slots 6 to 9 to label the bestStats
     * counts.
     */
    public static final int[] statLabelKeys = {
            131, 132, 133, 134, 135, 136, 41, 137, 42, 45, 138
    };
    /**
     * Guarded by resumeLock in setResumed and waitUntilResumed. nextHole, resumeSavedGame and
     * dispatchState set it to true directly just before waitForState, so those waits return at
     * once unless hideNotify clears it in between.
     */
    public static boolean resumed = true;
    public static Object resumeLock = new Object();
    /**
     * Two parallel rows, labels in [0] and values in [1], with one column per scored item plus a
     * trailing total column. Null means no score rows yet for this turn, and selectActiveBall
     * swaps it with each ball's own menuRows.
     */
    public static String[][] menuRows;
    /**
     * True when the current ball has taken no strokes (primaryCounters[8] == 0) or after key 35
     * renders the overview. In state 1 it makes paint show CourseManager.frameBuffer instead of
     * the ball view.
     */
    public static boolean atTee;
    public static int holeNumber;
    /**
     * Always the GolfBall of currentBall; selectActiveBall assigns both together, so code here
     * reads the ball state through either one.
     */
    public static GolfBall currentLie;
    public static HoleState currentBall;
    public static HoleState[] balls;
    public static int currentBallIndex;
    public static int leadBallIndex;
    /**
     * Seeded from the clock. createShopScreen draws from it to choose between two remarks.
     */
    public static Random random = new Random(System.currentTimeMillis());
    /**
     * Both arm flags are set to true by every selectActiveBall. onAction clears one once its
     * message has been acknowledged, so each penalty message is shown at most once per turn.
     */
    public static boolean missArmed;
    public static boolean hazardArmed;

    /**
     * One 11-slot stat array per holeIndex, so holeIndex must stay in 0..2. finishHole folds
     * balls[0].bestStats into the row with mergeStats, and slots 2 and 3 seed balls[0].bestStats
     * when a round starts or loads.
     */
    public static int[][] holeStats = new int[3][];
    static {
        for (int i = 0; i < 3; ++i) {
            holeStats[i] = new int[11];
        }
    }

    /**
     * Set by loadGame so that resumeSavedGame restores the wind from saveData.position exactly
     * once, after the hole is loaded.
     */
    public static boolean loadPending = false;
    /**
     * States used here: 0 hole summary, 1 hole info, 2 aiming, 3 ball flight, 4 after a shot, 8
     * idle, 9 loading, 10 player recap, 12 course overview, 100 to 106 post-shot messages, 204
     * shop and 318 intro. paint, dispatchState and onAction all branch on it.
     */
    public static int screenState;

    public static int photoIndex;
    public static int loadCount;
    public static int holeIndex;
    /**
     * Added to 100 ms for the pause updateBallFlight takes when the ball reaches state 4.
     */
    public static int shotDelayMs;
    /**
     * Written by saveGame and read by loadGame. state[0] is 0 when there is nothing to load and is
     * set to 1 once every other field has been written.
     */
    public static Model saveData;
    /**
     * Frames left before a settled shot's text is hidden. updatePlay sets textReady false when it
     * reaches 0, and only then evaluates the message chain.
     */
    public static int hideTimer;

    /**
     * Holds 0 when idle, or a signed rotation speed that starts at ±1 on LEFT/RIGHT and grows by
     * one per updateSwing frame up to ±15. keyReleased and the green both reset it to 0.
     */
    public static int swingDirection;
    /**
     * Counts 10 updateSwing frames after rotation stops, before the panel is shown again.
     */
    public static int swingTimer = 0;

    /**
     * Points line for the second-ranked ball in a two-ball round. finishRound fills it together
     * with secondaryColor.
     */
    public static String secondaryText;
    public static int secondaryColor;
    /**
     * Start time of the previous frame. The update methods sleep for whatever remains of a 50 ms
     * frame measured from it.
     */
    public static long lastFrameTime;
    /**
     * Each reference holds the submenu currently shown. Its close callback sets it back to null;
     * summaryScreen being non-null also tells onRecapClosed that the round summary was already
     * shown.
     */
    public static MenuScreen currentMenu;
    public static MenuScreen recapScreen;
    public static MenuScreen boardScreen;
    public static MenuScreen summaryScreen;
    public static MenuScreen scoreMenu;
    public static MenuScreen shopScreen;

    /**
     * notify wakes one thread blocked in waitUntilResumed, which then rechecks the flag under the
     * same lock.
     */
    public final void setResumed(boolean flag) {
        synchronized (resumeLock) {
            PlayScreen.resumed = flag;
            resumeLock.notify();
        }
    }

    /**
     * The flag is checked and rechecked after each wake under the lock, so a setResumed between
     * the check and the wait is not lost. An interrupt is swallowed and the thread waits again,
     * so only resumed becoming true releases it.
     */
    public final void waitUntilResumed() {
        synchronized (resumeLock) {
            while (!resumed) {
                try {
                    resumeLock.wait();
                } catch (InterruptedException _ex) {
                }
            }
        }
    }

    /**
     * Grows both rows by one column while keeping the trailing total column last. Example: with
     * menuRows null the result is [label, texts[208]] over [value, ""]. The next call makes three
     * columns, copies the old two, then overwrites column 1 (the old total slot) with the new
     * label and value and writes the total slot again at column 2.
     */
    public final static void addMenuRow(final String label, final String value) {
        String[][] rows;
        int cols = 2;
        if (menuRows != null) {
            cols = menuRows[0].length + 1;
        }

        rows = new String[2][];
        for (int i = 0; i < rows.length; ++i) {
            rows[i] = new String[cols];
        }

        if (menuRows != null) {
            for (int i = 0; i < menuRows[0].length; ++i) {
                rows[0][i] = menuRows[0][i];
                rows[1][i] = menuRows[1][i];
            }
        }

        rows[0][rows[0].length - 2] = label;
        rows[1][rows[1].length - 2] = value;
        rows[0][rows[0].length - 1] = Golf.texts[208];
        rows[1][rows[1].length - 1] = "";
        PlayScreen.menuRows = rows;
    }

    /**
     * Requires menuRows to be non-null. It writes the total into the trailing value column and
     * highlights that column, which is index length−1.
     */
    public final static MenuScreen createPointsScreen(final int number) {
        System.out.println("+++  Menu createLeaguePtsScreen  +++");
        menuRows[1][menuRows[1].length - 1] = Integer.toString(number);
        MenuScreen menu = new MenuScreen(3, Golf.texts[209], menuRows);
        menu.setSoftKeys(null, GameScreen.backCommand);
        menu.highlightIndex = menuRows[1].length - 1;
        return menu;
    }

    /**
     * n is a scoreIndex result that picks the row of scoreRemarks. The unsigned shift makes the
     * random value non-negative, so % 2 picks column 0 or 1.
     */
    public final static MenuScreen createShopScreen(final int n) {
        MenuScreen menu = new MenuScreen(10, GolfCanvas.scoreRemarks[n][(random.nextInt() >>> 1) % 2]);
        menu.setSoftKeys(null, GameScreen.backCommand);
        return menu;
    }

    /**
     * Returns 50 when the ball is no longer in state 0, has just moved onto the green from another
     * lie, and primaryCounters[8] is at least 2 below holePar. With flag false it only tests the
     * rule and adds no menu row. updatePlay uses that form to decide whether to show a message.
     */
    public final static int hazardPenalty(final HoleState pl, final boolean flag) {
        GolfBall st = pl.ball;
        int pen = 0;
        // Example: with holePar 5 and a count of 3, 3 − 5 = −2 < −1 qualifies; a count of 4 gives
        // −1 and does not.
        if (st.state != 0 && st.lie == CourseManager.surfaceGreen && st.prevLie != st.lie && pl.primaryCounters[8] - CourseManager.holePar < -1) {
            pen = 50;
            if (flag) {
                addMenuRow(Golf.texts[215], Integer.toString(pen));
            }
        }
        return pen;
    }

    /**
     * Returns 75 when the ball reached state 0 from a bunker or swamp lie with primaryCounters[8]
     * not above holePar. With flag false no menu row is added.
     */
    public final static int missPenalty(final HoleState pl, final boolean flag) {
        GolfBall st = pl.ball;
        int pen = 0;
        // Example: with holePar 4, a count of 4 gives 4 − 4 = 0 ≥ 0 and qualifies, while a count
        // of 5 gives −1 and does not.
        if (st.state == 0 && (st.prevLie == CourseManager.surfaceBunker || st.prevLie == CourseManager.surfaceSwamp) && CourseManager.holePar - pl.primaryCounters[8] >= 0) {
            pen = 75;
            if (flag) {
                addMenuRow(Golf.texts[213], Integer.toString(pen));
            }
        }
        return pen;
    }

    /**
     * diff is primaryCounters[8] − holePar. That is the opposite sign from scoreIndex and
     * showScoreMessage.
     */
    public final static int accumulateStats(final int[] stats, final HoleState pl) {
        GolfBall st = pl.ball;
        // Examples of holePar 4: a count of 2 gives diff −2 and adds 250 to slot 9. A hole in one
        // gives diff −3, which adds to slot 1 here and also to slot 2 below. On holePar 3 a hole
        // in one gives diff −2 but skips slot 9 because the count is 1, so only slot 2 applies.
        int diff = pl.primaryCounters[8] - CourseManager.holePar;
        if (st.state == 0) {
            if (diff == -4) {
                stats[0] += 2500;
                addMenuRow(Golf.texts[210], Integer.toString(stats[0]));
            }
            if (diff == -3) {
                stats[1] += 1500;
                addMenuRow(Golf.texts[44], Integer.toString(stats[1]));
                pl.bestStats[7]++;
            }
            if (diff == -2 && pl.primaryCounters[8] != 1) {
                stats[9] += 250;
                addMenuRow(Golf.texts[42], Integer.toString(stats[9]));
                pl.bestStats[8]++;
            }
            if (diff == -1) {
                stats[8] += 100;
                addMenuRow(Golf.texts[45], Integer.toString(stats[8]));
                pl.bestStats[9]++;
            }
            if (diff == 0) {
                stats[7] += 50;
                addMenuRow(Golf.texts[46], Integer.toString(stats[7]));
            }
            if (pl.primaryCounters[8] == 1) {
                stats[2] += 10000;
                addMenuRow(Golf.texts[41], Integer.toString(stats[2]));
                pl.bestStats[6]++;
            }
            // Club 13 played from the green adds three times primaryCounters[2], rounded, to slot
            // 6. The row label is that running value followed by texts[216].
            if (pl.clubIndex == 13 && st.prevLie == CourseManager.surfaceGreen) {
                stats[6] = FixedMath.roundToInt(pl.primaryCounters[2] * 3) + stats[6];
                addMenuRow(new StringBuffer().append(Integer.toString(stats[6])).append(Golf.texts[216]).toString(), Integer.toString(stats[6]));
            }
        }
        if (pl.bonus != 0) {
            // Integer division, so a bonus of 250 adds 2.
            stats[3] += pl.bonus / 100;
            addMenuRow(Golf.texts[211], Integer.toString(stats[3]));
        }
        // A first stroke that stops in the rough or on the green adds a tenth of
        // primaryCounters[0], rounded, to slot 4. The label shows the value with one fixed-point
        // digit.
        if (pl.primaryCounters[8] == 1 && (st.lie == CourseManager.surfaceRough || st.lie == CourseManager.surfaceGreen)) {
            stats[4] += FixedMath.roundToInt(pl.primaryCounters[0] / 10);
            addMenuRow(new StringBuffer().append(Golf.texts[212]).append(" ").append(FixedMath.formatFixedDigits(pl.primaryCounters[0], 1)).toString(), Integer.toString(stats[4]));
        }
        // The penalty methods are called with flag true so they add their own rows. Their positive
        // results go into slots 5 and 10.
        stats[5] += missPenalty(pl, true);
        stats[10] += hazardPenalty(pl, true);
        // The result is the running total of every slot. It is also what createPointsScreen later
        // shows, through onAction's sum of the two arrays.
        return sumStats(stats);
    }

    public final static int sumStats(final int[] stats) {
        int total = 0;
        for (int i = 0; i < stats.length; ++i) {
            total += stats[i];
        }
        return total;
    }

    /**
     * Loops over target's length, so source must be at least as long.
     */
    public final static void addInto(final int[] target, final int[] source) {
        for (int i = 0; i < target.length; ++i) {
            target[i] += source[i];
        }
    }

    /**
     * Clears the exit request and releases any thread blocked in waitForState before the base
     * class runs.
     */
    public final void showNotify() {
        GameScreen.exitRequested = false;
        this.setResumed(true);
        super.showNotify();
    }

    /**
     * When the screen is hidden in states 0, 1 or 2 and no exit was requested, it runs quitCommand
     * as if pressed. It then clears resumed so the next waitForState blocks until showNotify. In
     * state 9 super.hideNotify is skipped.
     */
    public final void hideNotify() {
        if (!GameScreen.exitRequested && (screenState == 2 || screenState == 0 || screenState == 1)) {
            System.out.println("into the menu");
            GameScreen.handleCommand(GameScreen.quitCommand, GameScreen.playScreen);
            this.refresh();
        }
        this.setResumed(false);
        if (screenState != 9) {
            super.hideNotify();
        }
    }

    /**
     * When the previous lie is the green, the distance is multiplied by 3 and labelled with
     * texts[32] instead of texts[30]. Example: a targetDistance of 12 is shown as 36. This is the
     * same ×3 used for every putt value in this file.
     */
    public final void showHoleInfo() {
        int yards = currentBall.targetDistance;
        String unit = Golf.texts[30];
        if (currentLie.prevLie == CourseManager.surfaceGreen) {
            yards *= 3;
            unit = Golf.texts[32];
        }
        final String text = new StringBuffer().append(currentBall.firstText).append("\n").append(Golf.texts[199]).append(holeNumber).append("\n").append(Golf.texts[200]).append(FixedMath.roundToInt(yards)).append(unit).append("\n").append(Golf.texts[201]).append(CourseManager.holePar).append("\n").append(Golf.texts[202]).append(currentBall.primaryCounters[8]).append("\n").toString();
        screenState = 1;
        System.out.println("Infoo");
        this.setText(text, true, 27904, true, false, false, false);
    }

    /**
     * The driver form shows primaryCounters[0] and enters state 101. The other form shows
     * primaryCounters[2]×3 and enters 102. onAction zeroes the counter that was shown, so
     * updatePlay's chain moves on.
     */
    public final void showBonusPrompt(boolean driver) {
        String text;
        if (driver) {
            text = new StringBuffer().append(Golf.texts[29]).append(FixedMath.formatFixedDigits(currentBall.primaryCounters[0], 1)).append(Golf.texts[30]).toString();
            screenState = 101;
        } else {
            text = new StringBuffer().append(Golf.texts[31]).append(FixedMath.roundToInt(currentBall.primaryCounters[2] * 3)).append(Golf.texts[32]).toString();
            screenState = 102;
        }

        if (currentBall.newBest) {
            text = new StringBuffer().append(text).append(Golf.texts[24]).append("\n").toString();
        }
        this.setText(text, true, 16776192, false, false, true, true);
    }

    /**
     * Here diff is holePar − primaryCounters[8]. The mapping is count 1 → 0, diff 4 → 3, 3 → 2, 2 →
     * 1, 1 → 4, 0 → 5, −1 → 6, −2 → 7, and anything else → 8. The result selects a row of
     * GolfCanvas.scoreRemarks.
     */
    public final int scoreIndex() {
        if (currentBall.primaryCounters[8] == 1) {
            return 0;
        }
        int diff = CourseManager.holePar - currentBall.primaryCounters[8];
        if (diff == 4) {
            return 3;
        }
        if (diff == 3) {
            return 2;
        }
        if (diff == 2) {
            return 1;
        }
        if (diff == 1) {
            return 4;
        }
        if (diff == 0) {
            return 5;
        }
        if (diff == -1) {
            return 6;
        }
        if (diff == -2) {
            return 7;
        }
        return 8;
    }

    /**
     * A count of 1 uses texts[41] whatever holePar is. The texts[39] fallback is reached only when
     * the count is more than 2 over holePar and the ball is not gameOver; texts[49] covers that
     * range when it is gameOver.
     */
    public final void showScoreMessage() {
        String text;
        int strIdx;
        if (currentBall.primaryCounters[8] == 1) {
            text = Golf.texts[41];
        } else {
            int diff = CourseManager.holePar - currentBall.primaryCounters[8];
            if (diff == 4) {
                strIdx = 43;
            } else if (diff == 3) {
                strIdx = 44;
            } else if (diff == 2) {
                strIdx = 42;
            } else if (diff == 1) {
                strIdx = 45;
            } else if (diff == 0) {
                strIdx = 46;
            } else if (diff == -1) {
                strIdx = 47;
            } else if (diff == -2) {
                strIdx = 48;
            } else if (currentBall.gameOver) {
                strIdx = 49;
            } else {
                strIdx = 39;
            }
            text = Golf.texts[strIdx];
            if (39 == strIdx) {
                // Appends how far above holePar the count is. For holePar 4 and a count of 7, diff is
                // −3 and "3" is appended.
                text = new StringBuffer().append(text).append(-diff).toString();
            }
        }

        int colorKey = currentBall.primaryCounters[4];
        // Below holePar the message uses the fixed colour and the update loop keeps running.
        // Otherwise the ball's own colour is used and the loop stops.
        if (CourseManager.holePar - currentBall.primaryCounters[8] > 0) {
            colorKey = 16776192;
        }
        this.setText(text, true, colorKey, false, false, colorKey == 16776192,
                true);
        // Set after setText. updatePlay runs recordHole only while the state is not 103, so each
        // hole is recorded once.
        screenState = 103;
        if (colorKey != 16776192) {
            this.cancelLoop();
        }
    }

    /**
     * Builds hole number, par distance, player name and score text. texts[38] is added only in
     * multi-ball rounds after hole 1 when the ball playing is the lead ball. State 0 makes the
     * next action go to showHoleInfo with atTee true.
     */
    public final void showHoleSummary() {
        String info = new StringBuffer().append(Golf.texts[40]).append(holeNumber).append("\n").toString();
        info = new StringBuffer().append(info).append(CourseManager.parDistance).append(Golf.texts[30]).append("\n").toString();
        info = new StringBuffer().append(info).append(currentBall.firstText).append("\n").toString();
        if (balls.length > 1 && holeNumber > 1 && leadBallIndex == currentBallIndex) {
            info = new StringBuffer().append(info).append(Golf.texts[38]).toString();
        }
        info = new StringBuffer().append(info).append(Golf.texts[203]).append(currentBall.scoreText()).toString();
        screenState = 0;
        this.setText(info, true, currentBall.primaryCounters[4], false, true, false, true);
    }

    /**
     * State 10 marks that the same ball plays again while others are still out. onAction then
     * calls showHoleInfo with atTee false.
     */
    public final void showPlayerRecap() {
        this.setText(new StringBuffer().append(currentBall.firstText).append(Golf.texts[37]).toString(), true, currentBall.primaryCounters[4], false, true, false, true);
        screenState = 10;
    }

    /**
     * State 8 draws no play view until a hole is set up. CourseManager is constructed only for its
     * side effects.
     */
    public PlayScreen() {
        screenState = 8;
        super.bottomBarY = GameScreen.titleHeight + 7;
        PlayScreen.saveData = new Model();
        new CourseManager();
        this.setSoftKeys(GameScreen.quitCommand, null);
    }

    /**
     * Clears to black and draws the wrapped message in white at 20-pixel line spacing with a
     * 10-pixel margin. Anchor 17 is TOP|HCENTER, so the prompt is centred 40 pixels above the
     * bottom edge.
     */
    public final void drawIntro(final Graphics g) {
        g.setColor(0);
        g.fillRect(0, 0, GameScreen.screenWidth, GameScreen.screenHeight);
        g.setColor(16777215);
        String[] lines = GameScreen.wrapText("游戏中推杆和160米杆是免费的，通过购买其余的球杆可以拥有更贴切的打击手感。", GameScreen.screenWidth - 20, g.getFont());
        for (int i = 0; i < lines.length; ++i) {
            g.drawString(lines[i], 10, 10 + i * 20, 0);
        }

        g.drawString("按任意数字键继续", GameScreen.screenWidth >> 1, GameScreen.screenHeight - 40, 17);
    }

    /**
     * Draws nothing while CourseManager.isRendering is set. States 12, and 1 at the tee, show the
     * prerendered frameBuffer; 9 shows the loading header; 318 the intro; 0, 8 and 10 draw no
     * background; and every other state draws the course and ball.
     */
    public final void paint(final Graphics g) {
        System.out.println(screenState);
        if (!CourseManager.isRendering) {
            g.setClip(0, 0, GameScreen.screenWidth, GameScreen.screenHeight);
            if (screenState == 12 || (screenState == 1 && atTee)) {
                g.drawImage(CourseManager.frameBuffer, 0, 0, 20);
            } else if (screenState == 9) {
                this.drawHoleHeader(g);
            } else if (screenState == 318) {
                this.drawIntro(g);
            } else if (screenState == 0 || screenState == 8 || screenState == 10) {
            } else {
                this.drawBall(g);
            }

            // Key handling for the dialog happens inside paint, by reading and then clearing
            // GameScreen.lastKey.
            if (DialogManager.dialogVisible) {
                GameScreen.screenStack.repaint();
                this.drawOverlay(g);
                if (MenuScreen.dialogShown) {
                    DialogManager.drawDialogBox(g);
                }

                // On the dialog's first frame any key left over from before it opened is
                // discarded, so it cannot answer the dialog.
                if (MenuScreen.firstFrame) {
                    if (GameScreen.lastKey != 0) {
                        GameScreen.lastKey = 0;
                    }

                    MenuScreen.firstFrame = false;
                }

                if (!DialogManager.closing) {
                    // Key codes -6 and -5 restart the dialog through DialogManager.reset. Code -7
                    // scrolls, clears every dialog flag and leaves for MenuScreen.screens[17].
                    if (GameScreen.lastKey == -6 || GameScreen.lastKey == -5) {
                        MenuScreen.dialogShown = true;
                        DialogManager.reset();
                        GameScreen.lastKey = 0;
                        MenuScreen.firstFrame = true;
                        System.out.println("TTTTTTTTTTT");
                    }

                    if (GameScreen.lastKey == -7) {
                        DialogManager.scrollY = DialogManager.scrollLimit - 20;
                        GameScreen.lastKey = 0;
                        MenuScreen.firstFrame = true;
                        DialogManager.confirmPending = false;
                        DialogManager.resultPending = false;
                        MenuScreen.dialogShown = false;
                        DialogManager.dialogVisible = false;
                        GameScreen.showScreen(MenuScreen.screens[17]);
                    }
                }

                if (DialogManager.resultPending) {
                    // A kind-1 dialog answered yes skips the animation wait. Any other result
                    // keeps drawing until isAnimating reports false.
                    if (DialogManager.isAnimating() && (DialogManager.dialogKind != 1 || !DialogManager.answerYes)) {
                        DialogManager.drawDialog(g);
                        MenuScreen.dialogShown = false;
                    } else {
                        switch (DialogManager.dialogKind) {
                            case 1:
                                // For kind 1 the answer is stored in Golf.counters[0] for yes or
                                // [1] for no and saved. onCommand reopens this dialog only while
                                // either counter is still 0.
                                if (DialogManager.answerYes) {
                                    Golf.counters[0] = 1;
                                    SaveStore.saveGame();
                                } else {
                                    Golf.counters[1] = 1;
                                    SaveStore.saveGame();
                                }

                                System.out.println(new StringBuffer().append(DialogManager.answerYes).append(Golf.counters[0]).append(Golf.counters[1]).toString());
                        }

                        // A yes reopens the same kind-1 dialog with the answer reset. Any other
                        // outcome clears all dialog flags and draws one last frame.
                        if (DialogManager.dialogKind == 1 && DialogManager.answerYes) {
                            DialogManager.dialogKind = 1;
                            DialogManager.dialogVisible = true;
                            DialogManager.answerIndex = 0;
                            DialogManager.answerYes = false;
                            MenuScreen.dialogShown = true;
                            DialogManager.reset();
                            GameScreen.lastKey = 0;
                            MenuScreen.firstFrame = true;
                        } else {
                            MenuScreen.dialogShown = false;
                            DialogManager.dialogVisible = false;
                            GameScreen.lastKey = 0;
                            MenuScreen.firstFrame = true;
                            DialogManager.confirmPending = false;
                            DialogManager.resultPending = false;
                            DialogManager.closing = false;
                            DialogManager.drawDialog(g);
                        }
                    }
                }

                // Once the confirm animation ends, the dialog flags are cleared and a kind-1
                // dialog goes to MenuScreen.screens[17].
                if (DialogManager.confirmPending) {
                    if (DialogManager.isAnimating()) {
                        DialogManager.drawConfirm(g);
                        MenuScreen.dialogShown = false;
                    } else {
                        DialogManager.scrollY = DialogManager.scrollLimit - 20;
                        GameScreen.lastKey = 0;
                        MenuScreen.firstFrame = true;
                        DialogManager.confirmPending = false;
                        DialogManager.resultPending = false;
                        MenuScreen.dialogShown = false;
                        DialogManager.dialogVisible = false;
                        DialogManager.closing = false;
                        DialogManager.drawConfirm(g);
                        switch (DialogManager.dialogKind) {
                            case 1:
                                GameScreen.showScreen(MenuScreen.screens[17]);
                        }
                    }
                }
            }

            super.paint(g);
        }
    }

    public final void drawOverlay(final Graphics g) {
        DialogManager.drawOverlayDialog(g);
    }

    /**
     * Returns false when no save exists. Otherwise it stops audio, assets and the loop, rebuilds
     * the balls from saveData, then shows this screen in state 9 with loadPending set. The loop's
     * state-9 branch then loads the hole and restores the wind.
     */
    public final boolean loadGame() {
        if (PlayScreen.saveData.state[0] == 0) {
            return false;
        } else {
            Assets.unload();
            RepaintTask.cancelTask();
            Golf.stopMusic(7);
            Golf.musicMuted = true;
            super.textReady = false;
            currentMenu = null;
            this.cancelLoop();
            ++loadCount;
            Model sd = saveData;
            CourseManager.courseIndex = sd.state[1];
            // Save layout: state[1] course, [2] holeNumber, [3] holeIndex, [4] ball count, [5+i]
            // ball i's round total. HoleState.hints receives two texts per ball.
            int count = sd.state[4];
            int pos = 0;

            int j;
            for (j = 0; j < count; ++j) {
                HoleState.hints[pos++] = sd.parts[j].firstText;
                HoleState.hints[pos++] = sd.parts[j].secondText;
            }

            // Each ball is rebuilt from parts[j], and a new GolfBall is created for it. Only
            // rollTotals[0] receives the saved round total, because saveGame stores the sum and
            // not each slot.
            balls = new HoleState[count];

            for (j = 0; j < count; ++j) {
                HoleState pl = new HoleState();
                pl.copyFrom(sd.parts[j]);
                pl.ball = new GolfBall(pl);
                balls[j] = pl;
                balls[j].rollTotals[0] = sd.state[5 + j];
                System.out.println(sd.state[5] + j);
            }

            holeIndex = sd.state[3];
            // Seeds the lead ball's slots 2 and 3 with the stored values for this holeIndex. A
            // later updateStatMaxes with flag false then compares against them.
            balls[0].bestStats[2] = holeStats[holeIndex][2];
            balls[0].bestStats[3] = holeStats[holeIndex][3];
            holeNumber = sd.state[2];
            this.pauseScreen();
            screenState = 9;
            GameScreen.showScreen(this);
            loadPending = true;
            this.startLoop();
            return true;
        }
    }

    /**
     * Writes the layout loadGame reads. Each ball is saved from its savedState, not from its live
     * fields, and state[0] is set to 1 only after everything else, just before
     * GolfCanvas.saveGameState.
     */
    public final void saveGame() {
        Model sd = saveData;
        sd.state[3] = holeIndex;
        sd.state[4] = balls.length;
        sd.state[2] = holeNumber;
        sd.state[1] = CourseManager.courseIndex;
        sd.parts = new SaveState[balls.length];
        sd.position.copy(CourseManager.windVector);

        for (int i = 0; i < balls.length; ++i) {
            sd.parts[i] = new SaveState();
            sd.parts[i].copyFrom(balls[i].savedState);
            sd.state[5 + i] = sumStats(balls[i].rollTotals);
            System.out.println(sd.state[5 + i]);
        }

        sd.state[0] = 1;
        GolfCanvas.saveGameState();
    }

    /**
     * Starts a new round of count balls named from HoleState.hints, after recording
     * Golf.counters[2] = 1 and saving. holeIndex must already select one of the three holeStats
     * rows. Ball 1 gets its own colour, 11337728, and holeNumber 1 with state 9 makes the loop
     * load the first hole.
     */
    public final void resumeRound(final int count) {
        Golf.counters[2] = 1;
        SaveStore.saveGame();
        this.cancelLoop();
        this.pauseScreen();
        ++loadCount;
        currentMenu = null;
        balls = new HoleState[count];
        int pos = 0;

        // HoleState.hints must hold 2·count entries, taken pairwise as first and second text.
        for (int i = 0; i < count; ++i) {
            HoleState pl = new HoleState();
            pl.firstText = HoleState.hints[pos++];
            pl.secondText = HoleState.hints[pos++];
            pl.ball = new GolfBall(pl);
            pl.resetState();
            if (i == 1) {
                pl.primaryCounters[4] = 11337728;
            }

            balls[i] = pl;
        }

        balls[0].bestStats[2] = holeStats[holeIndex][2];
        balls[0].bestStats[3] = holeStats[holeIndex][3];
        menuRows = null;
        holeNumber = 1;
        screenState = 9;
        this.startLoop();
    }

    /**
     * Returns false at hole 18 and changes nothing. Otherwise it advances holeNumber, shows
     * progress 10, gives each ball a fresh GolfBall and clears summaryScreen and menuRows. State 9
     * then makes the loop load the new hole.
     */
    public final boolean nextHole() {
        if (holeNumber >= 18) {
            return false;
        } else {
            ++holeNumber;
            this.pauseScreen();
            resumed = true;
            this.waitForState(10);
            GameScreen.showScreen(this);
            summaryScreen = null;

            for (int i = 0; i < balls.length; ++i) {
                HoleState pl = balls[i];
                pl.ball = new GolfBall(pl);
                pl.resetState();
            }

            menuRows = null;
            screenState = 9;
            this.startLoop();
            return true;
        }
    }

    /**
     * Merges the lead ball's bestStats into the holeStats row, stops the loop, sets idle state 8
     * and frees course and image resources. onExitCommand runs it before leaving the round.
     */
    public final void finishHole() {
        mergeStats(holeStats[holeIndex], balls[0].bestStats);
        this.cancelLoop();
        screenState = 8;
        super.textReady = false;
        CourseManager.releaseResources();
        GolfCanvas.releaseGameImages();
    }

    /**
     * In state 9 (a new hole) it picks the tee order. Otherwise it picks the unfinished ball
     * farthest from the cup and decides which info screen to show for it. It returns false only
     * outside state 9 when every ball has primaryCounters[9] equal to 1, and callers take that as
     * the end of the hole.
     */
    public final boolean selectActiveBall() {
        // The logo is shown for the duration of the method and hidden again only when
        // setLogoVisible reported true.
        boolean wasLogo = GameScreen.setLogoVisible(true);
        hideTimer = 0;
        super.textStyle = 0;
        hazardArmed = true;
        missArmed = true;
        boolean assigned = false;
        int nextState = screenState;
        int playerCount;
        int i;
        HoleState pl;
        int lowestScore;
        int dist;
        if (screenState == 9) {
            if (holeNumber != 1) {
                // The lowest primaryCounters[6] leads, and the test is strict, so ties keep the
                // existing leader. Example: lead 0 with 40 and ball 1 with 38 makes ball 1 lead
                // and play first.
                lowestScore = balls[leadBallIndex].primaryCounters[6];
                currentBallIndex = leadBallIndex;

                for (i = 0; i < balls.length; ++i) {
                    pl = balls[i];
                    if (lowestScore > pl.primaryCounters[6]) {
                        lowestScore = pl.primaryCounters[6];
                        currentBallIndex = i;
                        leadBallIndex = i;
                    }
                }
            } else {
                currentBallIndex = 0;
                leadBallIndex = 0;
            }

            if (balls.length == 1) {
                nextState = 1;
            } else {
                nextState = 0;
                System.out.println("next1");
            }

            assigned = true;
        } else {
            // lowestScore is reused here as the chosen ball index. It stays −1 until an unfinished
            // ball is found.
            lowestScore = -1;
            playerCount = 0;
            int currentDist = -1;

            for (i = 0; i < balls.length; ++i) {
                if (balls[i].primaryCounters[9] != 1) {
                    ++playerCount;
                    // The unfinished ball farthest from CourseManager.cup plays next. A ball in lie
                    // state 1 is measured from the nearest pin instead of its own position.
                    Vector3 pPos = balls[i].ball.state == 1 ? CourseManager.findNearestDropPoint(balls[i].ball.position) : balls[i].ball.position;
                    dist = approxDistance(pPos, CourseManager.cup.position);
                    if (dist > currentDist) {
                        lowestScore = i;
                        currentDist = dist;
                        assigned = true;
                    }
                }
            }

            if (assigned) {
                // A ball with no strokes gets the hole summary. The same ball again, while at
                // least one other ball is still playing, gets the recap. Any other case gets the
                // hole info. Example: two balls out and ball 0 farthest again after its shot gives
                // state 10.
                if (balls[lowestScore].primaryCounters[8] == 0) {
                    nextState = 0;
                } else if (playerCount > 1 && currentBallIndex == lowestScore) {
                    nextState = 10;
                } else {
                    nextState = 1;
                    System.out.println("next2");
                }

                currentBallIndex = lowestScore;
            }
        }

        if (assigned) {
            // The outgoing ball's rows are stored before switching, so each ball keeps its own
            // score rows across turns.
            if (currentBall != null) {
                currentBall.menuRows = menuRows;
            }

            currentBall = balls[currentBallIndex];
            menuRows = currentBall.menuRows;
            currentLie = currentBall.ball;
            CourseManager.replacePlayer(currentLie);
            CourseManager.swingMeter = currentBall;
            atTee = currentBall.primaryCounters[8] == 0;
            CourseManager.startTurn();
            if (nextState == 1) {
                this.showHoleInfo();
            } else if (nextState == 0) {
                this.showHoleSummary();
            } else if (nextState == 10) {
                this.showPlayerRecap();
            } else {
                screenState = nextState;
            }

            // In state 9 the loading screen is left as is and no repaint is requested.
            if (screenState != 9) {
                this.repaintIfActive();
            }
        }

        if (wasLogo) {
            GameScreen.setLogoVisible(false);
        }

        return assigned;
    }

    /**
     * loadProgress feeds the progress bar that drawHoleHeader draws in state 9. The refresh shows
     * it before the call blocks in waitUntilResumed.
     */
    public final void waitForState(final int stateVal) {
        GolfCanvas.loadProgress = stateVal;
        screenState = 9;
        this.refresh();
        this.waitUntilResumed();
    }

    /**
     * Runs the state-9 load on the loop thread: images, hole geometry, optional saved wind, every
     * ball placed on the tee, then selectActiveBall. Progress moves from 20 to 100 and then to 10.
     * An IOException shows texts[19] instead, and pendingKey is cleared either way.
     */
    public final void resumeSavedGame() {
        try {
            GolfCanvas.loadGameImages();
            resumed = true;
            this.waitForState(20);
            CourseManager.loadHole(holeNumber);
            if (loadPending) {
                loadPending = false;
                CourseManager.initWind(saveData.position);
            }

            boolean wasLogo = GameScreen.setLogoVisible(true);

            // Each ball is reset and placed at teePos, with its lie taken from the surface at that
            // point.
            for (int i = 0; i < balls.length; ++i) {
                balls[i].resetState();
                balls[i].ball.position.copy(CourseManager.teePos);
                balls[i].ball.lie = CourseManager.surfaceAt(CourseManager.teePos);
            }

            menuRows = null;
            this.waitForState(100);
            // The loop is stopped before selectActiveBall, which moves the state to 0 or 1.
            // dispatchState also stops the loop in those states.
            this.cancelLoop();
            this.selectActiveBall();
            this.resumeScreen();
            if (wasLogo) {
                GameScreen.setLogoVisible(false);
            }

            GolfCanvas.loadProgress = 10;
        } catch (IOException _ex) {
            GameScreen.showMessage(Golf.texts[19]);
        }

        super.pendingKey = 0;
    }

    /**
     * Builds a table of holeNumber+2 rows: names first, then one row per played hole, then totals.
     * The three header columns are hole number, distance and par. Example: at hole 9 there are 11
     * rows.
     */
    public final void showLeaderboard() {
        int rows = holeNumber + 2;
        int cols = 3;
        String[][] headers = new String[rows][cols];
        int rowCount = rows;
        int colCount = balls.length;
        String[][] values = new String[rowCount][colCount];
        int[][] colors = new int[rowCount][colCount];
        String[] headerRow;
        headers[0][0] = Golf.texts[188];
        headers[0][1] = Golf.texts[189];
        headers[0][2] = Golf.texts[46];
        String[] firstRow = values[0];

        int i;
        for (i = 0; i < firstRow.length; ++i) {
            firstRow[i] = balls[i].firstText;
            colors[0][i] = balls[i].primaryCounters[4];
        }

        for (i = 1; i < holeNumber + 1; ++i) {
            headerRow = headers[i];
            headerRow[0] = Integer.toString(i);
            headerRow[1] = Integer.toString(CourseManager.holeDistances[i - 1]);
            headerRow[2] = Integer.toString(CourseManager.holePars[i - 1]);
            String[] dataRow = values[i];

            for (int j = 0; j < dataRow.length; ++j) {
                SaveState sl = balls[j];
                int nums = sl.secondaryCounters[i - 1];
                dataRow[j] = Integer.toString(nums);
                int col = sl.primaryCounters[4];
                // A hole count below that hole's par is coloured 4614862 for ball 0 and 13846600
                // for the others. Other cells use the ball's own colour.
                if (sl.secondaryCounters[i - 1] < CourseManager.holePars[i - 1]) {
                    if (j == 0) {
                        col = 4614862;
                    } else {
                        col = 13846600;
                    }
                }
                colors[i][j] = col;
            }
        }

        headerRow = headers[headers.length - 1];
        headerRow[0] = "";
        headerRow[1] = "";
        headerRow[2] = Golf.texts[190];
        String[] lastDataRow = values[values.length - 1];

        for (i = 0; i < lastDataRow.length; ++i) {
            HoleState ps = balls[i];
            String text = ps.scoreText();
            lastDataRow[i] = text;
            int col = ps.primaryCounters[4];
            // A total whose score text starts with "-" is treated as under par and gets the same
            // two colours.
            if (text.startsWith("-")) {
                if (i == 0) {
                    col = 4614862;
                } else {
                    col = 13846600;
                }
            }
            colors[colors.length - 1][i] = col;
        }

        String title;
        if (holeNumber == 18) {
            title = Golf.texts[34];
        } else {
            title = new StringBuffer().append(Golf.texts[191]).append(" ").append(Golf.texts[192]).toString();
        }

        boardScreen = new MenuScreen(7, title, values, headers, colors);
        GameScreen.showScreen(boardScreen);
    }

    /**
     * There are four fixed rows. When full is true, one row is added per nonzero bestStats[6..9],
     * plus one when primaryCounters[3] is positive. The counting loop and the filling loop must
     * test the same conditions. Example: full with bestStats[7]=1, bestStats[9]=2 and
     * primaryCounters[3]=0 gives 6 rows.
     */
    public final void showRecapScreen(final boolean full) {
        this.cancelLoop();
        int rows = 4;
        // roundScores is added into rollTotals here, so this must run once per finished hole.
        // onAction's points total adds both sums before this happens.
        addInto(currentBall.rollTotals, currentBall.roundScores);
        int total = sumStats(currentBall.rollTotals);
        int r;
        if (full) {
            for (r = 6; r <= 9; ++r) {
                if (currentBall.bestStats[r] != 0) {
                    ++rows;
                }
            }

            if (currentBall.primaryCounters[3] > 0) {
                ++rows;
            }
        }

        String[][] labels = new String[2][];
        for (r = 0; r < labels.length; ++r) {
            labels[r] = new String[rows];
        }

        String[] nums = labels[0];
        String[] texts = labels[1];
        r = 0;
        // r counts filled rows, so after the four fixed rows it is 4. The optional rows that
        // follow are placed from there.
        nums[0] = Golf.texts[193];
        ++r;
        texts[0] = currentBall.scoreText();
        nums[1] = Golf.texts[194];
        ++r;
        texts[1] = Integer.toString(total);
        nums[2] = Golf.texts[195];
        ++r;
        texts[2] = Integer.toString(currentBall.primaryCounters[5]);
        nums[3] = Golf.texts[134];
        ++r;
        texts[3] = FixedMath.formatFixedDigits(currentBall.primaryCounters[1], 1);
        if (full) {
            if (currentBall.primaryCounters[3] > 0) {
                nums[4] = Golf.texts[133];
                ++r;
                texts[4] = Integer.toString(FixedMath.roundToInt(currentBall.primaryCounters[3] * 3));
            }

            for (int i = 6; i <= 9; ++i) {
                if (currentBall.bestStats[i] != 0) {
                    nums[r] = Golf.texts[statLabelKeys[i]];
                    texts[r++] = Integer.toString(currentBall.bestStats[i]);
                }
            }
        }

        String title;
        if (full) {
            // A full recap at hole 9 uses texts[196], a full recap at 18 uses the player's name
            // with texts[197], and a short recap uses texts[198] with the hole number.
            if (holeNumber == 9) {
                title = Golf.texts[196];
            } else {
                title = new StringBuffer().append(currentBall.firstText).append(Golf.texts[197]).toString();
            }
        } else {
            title = new StringBuffer().append(Golf.texts[198]).append(holeNumber).toString();
        }

        recapScreen = new MenuScreen(3, title, labels);
        recapScreen.setSoftKeys(null, GameScreen.backCommand);
        recapScreen.borderColor = currentBall.primaryCounters[4];
        GameScreen.showScreen(recapScreen);
        // After showing the recap it collects garbage and pauses 300 ms before returning to the
        // caller.
        System.gc();
        GameScreen.sleep(300);
    }

    /**
     * Draws the course first so the ball's overlay is drawn on top.
     */
    public final void drawBall(final Graphics g) {
        CourseManager.paint(g);
        currentBall.drawBall(g);
    }

    /**
     * Draws the course name as the title, the course image centred if one is loaded, and a panel 6
     * pixels wider than the hole label with the label centred on it. The progress bar comes last.
     */
    public final void drawHoleHeader(final Graphics g) {
        super.title = CourseManager.courseNames[CourseManager.courseIndex];
        this.drawBottomBar(g, true);
        int y = super.bottomBarY + 5;
        if (MenuScreen.screenImages[CourseManager.courseIndex] != null) {
            Image hole = MenuScreen.screenImages[CourseManager.courseIndex];
            g.drawImage(hole, GameScreen.screenWidth / 2, y, 17);
            y += hole.getHeight() + 10;
        }

        Font font = GameScreen.normalFont;
        int lineH = font.getHeight();
        String holeLabel = new StringBuffer().append(Golf.texts[33]).append(holeNumber).toString();
        int bgW = font.stringWidth(holeLabel) + 6;
        GameScreen.fillPanel(g, (GameScreen.screenWidth - bgW) / 2, y, bgW, lineH + 1, 10910);
        GameScreen.drawShadowText(holeLabel, GameScreen.screenWidth / 2, GameScreen.centerTextY(y, lineH, font), g, 17, 16777215, 10910);
        GolfCanvas.drawProgressBar(g);
    }

    /**
     * Frame handler for state 4 and the message states 100 to 106. textStyle counts frames down
     * and stops the loop at 0. Once the ball's phase is −1 and hideTimer reaches 0, the first true
     * condition in a fixed priority chain shows its message; if none applies, the next ball is
     * selected.
     */
    public final void updatePlay() {
        long now = System.currentTimeMillis();
        currentBall.update();
        if (super.textStyle > 0) {
            --super.textStyle;
            if (super.textStyle == 0) {
                this.cancelLoop();
            }
        }

        if (currentBall.phase == -1) {
            if (hideTimer > 0 && --hideTimer == 0) {
                super.textReady = false;
            }

            if (hideTimer == 0) {
                // onAction clears the arm flag, bonus or counter for the message just shown, so
                // the next condition in the chain can show.
                if (missArmed && missPenalty(currentBall, false) > 0) {
                    // Each branch checks the state first, so setText runs once per message and not
                    // on every frame.
                    if (screenState != 105) {
                        screenState = 105;
                        this.setText(Golf.texts[27], true, 16776192, false, false, true, true);
                    }
                } else if (hazardArmed && hazardPenalty(currentBall, false) > 0) {
                    if (screenState != 106) {
                        screenState = 106;
                        this.setText(Golf.texts[28], true, 16776192, false, false, true, true);
                    }
                } else if (currentBall.bonus != 0) {
                    if (screenState != 100) {
                        screenState = 100;
                        this.setText(new StringBuffer().append(Golf.texts[25]).append(currentBall.bonus).append(Golf.texts[26]).toString(), true, 16776192, false, false, true, true);
                    }
                } else if (currentBall.overLimit && currentBall.primaryCounters[0] > 0) {
                    if (screenState != 101) {
                        this.showBonusPrompt(true);
                    }
                } else if (currentBall.puttDone && currentBall.primaryCounters[2] > 0) {
                    if (screenState != 102) {
                        this.showBonusPrompt(false);
                    }
                } else if (currentLie.state == 0 || currentBall.gameOver) {
                    // recordHole runs before showScoreMessage moves to state 103, so the hole is
                    // recorded once.
                    if (screenState != 103) {
                        currentBall.recordHole(holeNumber);
                        this.showScoreMessage();
                    }
                } else {
                    this.selectActiveBall();
                }
            }
        }

        this.refresh();
        if (super.repainting) {
            if (currentBall.effectType == 0) {
                // Paces frames to 50 ms. Example: if the last frame started 30 ms ago it sleeps
                // 20; a non-zero effectType always sleeps the full 50.
                long elapsed = 50L - (now - lastFrameTime);
                if (elapsed > 0L) {
                    GameScreen.sleep((int) elapsed);
                }
            } else {
                GameScreen.sleep(50);
            }
        }

        lastFrameTime = now;
    }

    /**
     * Before hole 18, nextHole advances and nothing else happens. At 18 it frees resources, saves
     * records, adds each ball's round totals with updateStatMaxes, works out league points and
     * shows the results menu.
     */
    public final void finishRound() {
        boardScreen = null;
        if (!this.nextHole()) {
            CourseManager.releaseResources();
            GolfCanvas.releaseGameImages();

            int i;
            for (i = 0; i < balls.length; ++i) {
                balls[i].saveRecord();
                updateStatMaxes(balls[i].bestStats, balls[i], true);
            }

            // The round's stats are merged once, by finishHole when the results are left.
            String pointsText = null;
            int textColor = 16776192;
            HoleState bp1;
            if (balls.length == 1) {
                bp1 = balls[0];
                bp1.points = ScoreBoard.pointsFor(bp1.scoreBoard, CourseManager.courseIndex, holeIndex);
                if (bp1.points > 0) {
                    pointsText = new StringBuffer().append(bp1.firstText).append(Golf.texts[3]).append(bp1.points).append(Golf.texts[4]).toString();
                }
            } else if (balls.length == 2) {
                bp1 = balls[0];
                HoleState bp2 = balls[1];
                // In a two-ball round the ball whose scoreBoard precedes the other becomes bp1.
                // Its points line uses its own colour, and the other ball's line goes to
                // secondaryText.
                if (!bp1.scoreBoard.precedes(bp2.scoreBoard)) {
                    bp1 = balls[1];
                    bp2 = balls[0];
                }

                bp1.points = ScoreBoard.pointsFor(bp1.scoreBoard, CourseManager.courseIndex, holeIndex);
                bp2.points = ScoreBoard.pointsFor(bp2.scoreBoard, CourseManager.courseIndex, holeIndex);
                if (bp1.points > 0) {
                    pointsText = new StringBuffer().append(bp1.firstText).append(Golf.texts[3]).append(bp1.points).append(Golf.texts[4]).toString();
                    textColor = bp1.primaryCounters[4];
                }

                if (bp2.points > 0) {
                    secondaryText = new StringBuffer().append(bp2.firstText).append(Golf.texts[3]).append(bp2.points).append(Golf.texts[4]).toString();
                    secondaryColor = bp2.primaryCounters[4];
                }
            }

            currentMenu = ScoreBoard.buildResults(CourseManager.courseIndex, holeIndex, balls);
            if (pointsText != null) {
                currentMenu.setText(pointsText, true, textColor, true, false, false, false);
            }

            currentMenu.setSoftKeys(null, GameScreen.backCommand);
            GameScreen.showScreen(currentMenu);
        }
    }

    /**
     * Runs the state-103 branch of onAction, because opening the shop set screenState to 103, so
     * play continues to the points menu or the recap.
     */
    public final void closeShop() {
        shopScreen = null;
        this.onAction(-5);
    }

    /**
     * A ball in state 0 or gameOver goes to the recap, which is full at holes 9 and 18. Otherwise
     * the next ball is chosen and play resumes.
     */
    public final void onScoreMenuClosed() {
        scoreMenu = null;
        if (currentLie.state == 0 || currentBall.gameOver) {
            this.showRecapScreen(holeNumber == 9 || holeNumber == 18);
        } else {
            this.selectActiveBall();
            GameScreen.showScreen(this);
        }
    }

    public final void onCommand(final Command command) {
        if (holeNumber == 18) {
            this.finishRound();
        } else {
            // While either kind-1 answer is still unrecorded, it opens that dialog, which paint
            // then draws and handles.
            if (Golf.counters[0] == 0 || Golf.counters[1] == 0) {
                DialogManager.dialogKind = 1;
                GameScreen.lastKey = 0;
                DialogManager.dialogVisible = true;
                DialogManager.selectedButton = 0;
                DialogManager.answerIndex = 0;
            }

            this.finishRound();
        }
    }

    /**
     * Finishes the hole, clears Golf.saveStore, saves game state and goes to
     * MenuScreen.screens[17].
     */
    public final void onExitCommand(final Command command) {
        GameScreen.playScreen.finishHole();
        Golf.saveStore = null;
        GolfCanvas.saveGameState();
        GameScreen.showScreen(MenuScreen.screens[17]);
    }

    /**
     * If another ball still has to play, play resumes. Otherwise records are saved. Single-ball
     * rounds, or multi-ball rounds whose summary was already shown, go to the leaderboard at holes
     * 9 and 18 or else to the next hole. A multi-ball round shows the summary first.
     */
    public final void onRecapClosed() {
        recapScreen = null;
        System.out.println("afterRecap");
        if (this.selectActiveBall()) {
            GameScreen.showScreen(this);
        } else {
            for (int i = 0; i < balls.length; ++i) {
                balls[i].saveRecord();
            }

            if (balls.length <= 1 || summaryScreen != null) {
                if (holeNumber == 9 || holeNumber == 18) {
                    this.showLeaderboard();
                    return;
                }

                this.nextHole();
            } else {
                summaryScreen = ScoreBoard.buildRoundSummary(balls, holeNumber);
                GameScreen.showScreen(summaryScreen);
            }

        }
    }

    /**
     * Frame handler for state 2. A held direction rotates the view by the current speed, which
     * grows one step per frame up to 15; on the green each press rotates once. After release,
     * swingTimer waits 10 frames and then shows the panel if the ball is ready, or waits another
     * 10 if not.
     */
    public final void updateSwing() {
        long now = System.currentTimeMillis();
        currentBall.update();
        boolean dirty = currentBall.animating;
        if (swingDirection != 0) {
            swingTimer = 10;
            CourseManager.rotateView(swingDirection);
            if (currentLie.lie == CourseManager.surfaceGreen) {
                swingDirection = 0;
            } else {
                if (swingDirection > 0 && swingDirection < 15) {
                    ++swingDirection;
                }

                if (swingDirection < 0 && swingDirection > -15) {
                    --swingDirection;
                }
            }

            dirty = true;
        } else if (swingTimer > 0 && --swingTimer == 0 && currentLie.lie != CourseManager.surfaceGreen) {
            if (currentBall.isReadyToSwing()) {
                if (!CourseManager.showMap) {
                    CourseManager.setPanelState(true, true);
                }

                dirty = true;
            } else {
                swingTimer = 10;
            }
        }

        // Once aiming is idle and the ball is ready, the loop stops until a key restarts it.
        if (screenState == 2 && currentBall.isReadyToSwing() && swingTimer == 0 && swingDirection == 0) {
            this.cancelLoop();
        }

        if (dirty) {
            this.repaintIfActive();
            long elapsed = 50L - (now - lastFrameTime);
            if (elapsed > 0L) {
                GameScreen.sleep((int) elapsed);
            }
        }

        lastFrameTime = now;
    }

    /**
     * Frame handler for state 3. Each frame runs up to three 20-unit physics steps, or two for
     * club 13 on the green once resting. It stops early when step returns false or the ball
     * reaches state 4 or 0.
     */
    public final void updateBallFlight() {
        long now = System.currentTimeMillis();
        currentBall.update();
        if (currentLie.launched) {
            int iters = 3;
            if (currentBall.clubIndex == 13 && currentLie.lie == CourseManager.surfaceGreen && currentLie.resting) {
                iters = 2;
            }

            for (int i = 0; i < iters && currentLie.step(20) && currentLie.state != 4 && currentLie.state != 0; ++i) {
            }

            CourseManager.updateMiniMapState(false);
        }

        // State 4 pauses shotDelayMs+100 ms with the current frame shown, then takes one more
        // step.
        if (currentLie.state == 4) {
            this.refresh();
            GameScreen.sleep(shotDelayMs + 100);
            currentLie.step(20);
        }

        // State 0 scores the shot. Music 0 plays, with the effect reset, when the count is at or
        // below holePar; music 3 plays otherwise.
        if (currentLie.state == 0) {
            screenState = 4;
            hideTimer = 4;
            // The bonus is applied before accumulateStats, so it is counted in slot 3 for this
            // shot.
            currentBall.applyBonus();
            currentBall.checkStrokeLimit();
            currentBall.isPuttDone();
            accumulateStats(currentBall.roundScores, currentBall);
            if (CourseManager.holePar - currentBall.primaryCounters[8] >= 0) {
                currentBall.resetEffect();
                Golf.playMusic(0);
            } else {
                Golf.playMusic(3);
            }
        } else if (currentLie.ready) {
            screenState = 4;
            hideTimer = 4;
            // A ball that settles after its tenth stroke is marked gameOver. Lie state 3 shows
            // texts[35], state 1 shows texts[36], and any other state is scored, with
            // checkStrokeLimit run before applyBonus.
            currentBall.gameOver = currentBall.primaryCounters[8] == 10;
            if (currentLie.state == 3) {
                this.setText(Golf.texts[35], false, currentBall.primaryCounters[4], false, false, false, false);
            } else if (currentLie.state == 1) {
                this.setText(Golf.texts[36], false, currentBall.primaryCounters[4], false, false, false, false);
            } else {
                currentBall.checkStrokeLimit();
                currentBall.applyBonus();
                accumulateStats(currentBall.roundScores, currentBall);
            }
        } else {
            CourseManager.updateBallView();
        }

        this.repaintIfActive();
        long elapsed = 50L - (now - lastFrameTime);
        if (elapsed > 0L) {
            GameScreen.sleep((int) elapsed);
        }

        lastFrameTime = now;
    }

    /**
     * The still states stop the loop and repaint once. The action states run one frame each. State
     * 9 runs the whole hole load synchronously inside this call.
     */
    public final void dispatchState() {
        MenuScreen.highlightFlag = true;
        switch (screenState) {
            case 0:
            case 1:
            case 10:
            case 12:
            case 318:
                this.cancelLoop();
                this.repaintIfActive();
                break;
            case 2:
                this.updateSwing();
                return;
            case 3:
                this.updateBallFlight();
                return;
            case 4:
            case 100:
            case 101:
            case 102:
            case 103:
            case 105:
            case 106:
                this.updatePlay();
                return;
            case 9:
                super.textReady = false;
                resumed = true;
                this.waitForState(10);
                GameScreen.showScreen(this);
                this.resumeSavedGame();
                super.pendingKey = 0;
        }

    }

    /**
     * An exception from one frame is printed and does not propagate to the caller.
     */
    public final void loopStep() {
        try {
            this.dispatchState();
        } catch (Exception eix) {
            eix.printStackTrace();
        }

    }

    public final void keyReleased(final int code) {
        swingDirection = 0;
        super.pendingKey = 0;
    }

    /**
     * Ignored while a dialog is visible. It first hides timed or closable text, then acknowledges
     * the message of the current state by clearing its arm flag, bonus or counter, so updatePlay's
     * chain moves on to the next condition.
     */
    public final void onAction(final int code) {
        if (!DialogManager.dialogVisible) {
            if (super.textStyle != 0) {
                super.textStyle = 0;
                this.refresh();
            }

            if (super.textClosable) {
                super.textClosable = false;
                super.textReady = false;
            }

            if (screenState == 105) {
                missArmed = false;
            }

            if (screenState == 106) {
                hazardArmed = false;
            }

            if (screenState == 100) {
                currentBall.bonus = 0;
            }

            if (screenState == 101) {
                currentBall.primaryCounters[0] = 0;
            }

            if (screenState == 102) {
                currentBall.primaryCounters[2] = 0;
            }

            if (screenState == 103) {
                boolean wasLogo = GameScreen.setLogoVisible(true);
                // With score rows present it shows the points total of rollTotals plus
                // roundScores. Without them it goes straight to the short recap.
                if (menuRows != null) {
                    scoreMenu = createPointsScreen(sumStats(currentBall.rollTotals) + sumStats(currentBall.roundScores));
                    scoreMenu.borderColor = currentBall.primaryCounters[4];
                    GameScreen.showScreen(scoreMenu);
                } else {
                    this.showRecapScreen(false);
                }

                if (wasLogo) {
                    GameScreen.setLogoVisible(false);
                }
            } else {
                // State 204 opens the shop and sets state 103, so closeShop's onAction continues
                // from the score message.
                if (screenState == 204) {
                    shopScreen = createShopScreen(this.scoreIndex());
                    GameScreen.showScreen(shopScreen);
                    screenState = 103;
                    return;
                }

                if (screenState == 12) {
                    boolean wasLogo = GameScreen.setLogoVisible(true);
                    atTee = false;
                    CourseManager.redrawAll();
                    CourseManager.updateMiniMapState(true);
                    screenState = 2;
                    if (wasLogo) {
                        GameScreen.setLogoVisible(false);
                    }

                    this.refresh();
                    return;
                }

                if (screenState == 200 || screenState == 201 || screenState == 202 || screenState == 203) {
                    return;
                }

                if (screenState == 2) {
                    this.handleGameKey(code);
                    return;
                }

                if (screenState == 318) {
                    if(keyMode == 1) {
                    	this.showHoleInfo();
                    }else {
                    	this.showHoleSummary();
                    }
                    return;
                }
                
                // At the tee a press shows the overview (state 12). Key 35, which is
                // Canvas.KEY_POUND, renders the overview from where the ball lies. Any other key
                // starts aiming in state 2.
                if (screenState == 1) {
                    if (atTee) {
                        screenState = 12;
                    } else if (code == 35) {
                        boolean wasLogo = GameScreen.setLogoVisible(true);
                        CourseManager.renderOverview();
                        atTee = true;
                        screenState = 12;
                        if (wasLogo) {
                            GameScreen.setLogoVisible(false);
                        }
                    } else {
                        CourseManager.updateMiniMapState(true);
                        screenState = 2;
                    }

                    this.repaintIfActive();
                    return;
                }

                // atTee becomes true only when coming from the hole summary, which is shown for a
                // ball with no strokes.
                if (screenState == 0 || screenState == 10) {
                    atTee = screenState == 0;
                    this.showHoleInfo();
                    System.out.println("onkeyinfo");
                    this.repaintIfActive();
                    return;
                }
            }
        }

    }

    /**
     * Maps keys to flag bits: 1 begins the swing, 2 tries the shot, and 256 requests a repaint.
     * Number keys are read as Canvas.KEY_NUM codes 48 to 57. The fire keys begin the swing when
     * swingFrame is 0 and the ball is ready, and otherwise try the shot, so two presses make a
     * stroke.
     */
    public final void handleGameKey(int code) {
        int flags = 0;
        if (code == 57) {
            CourseManager.cup.active = !CourseManager.cup.active;
            CourseManager.render();
            this.refresh();
            return;
        }

        if (code == 48) {
            currentBall.toggleDirection();
            flags = 256;
        }

        if (code == 49) {
            currentBall.previousClub();
            flags = 256;
        }

        if (code == 51) {
            currentBall.nextClub();
            flags = 256;
        }

        if (code == 50) {
            flags = 2;
        }

        if (code == 56 && currentBall.isReadyToSwing()) {
            flags = 513;
        }

        if (code == 54) {
            currentBall.adjustAim(-1);
            flags = 256;
        }

        if (code == 52) {
            currentBall.adjustAim(1);
            flags = 256;
        }

        if (code == 53 || code == -5) {
            if (currentBall.swingFrame == 0 && currentBall.isReadyToSwing()) {
                flags = 513;
            } else {
                flags = 2;
            }
        }

        if (code == 55) {
            if (currentBall.swingFrame == 0 && currentLie.lie != CourseManager.surfaceGreen) {
                CourseManager.toggleMap();
            }

            flags = 256;
        }

        boolean wasLogo;
        if (code == 35 && !atTee) {
            wasLogo = GameScreen.setLogoVisible(true);
            CourseManager.renderOverview();
            atTee = true;
            this.showHoleInfo();
            flags = 256;
            if (wasLogo) {
                GameScreen.setLogoVisible(false);
            }
        }

        // Game actions are read only when no number key matched. LEFT and RIGHT reset a landed
        // swing, or otherwise start rotation, with LEFT as +1.
        if (flags == 0) {
            int gameAction;
            if ((gameAction = this.getGameAction(code)) == LEFT || gameAction == RIGHT) {
                if (currentBall.hasLanded()) {
                    currentBall.resetSwing();
                    flags = 256;
                } else {
                    swingDirection = gameAction == LEFT ? 1 : -1;
                }
            }

            if (gameAction == UP) {
                flags = 2;
            }

            if (gameAction == DOWN && currentBall.isReadyToSwing()) {
                flags = 513;
            }

            if (gameAction == FIRE) {
                if (currentBall.swingFrame == 0 && currentBall.isReadyToSwing()) {
                    flags = 513;
                } else {
                    flags = 2;
                }
            }
        }

        // Beginning a swing off the green also shows the panel. A successful tryShoot moves to
        // flight state 3.
        if ((flags & 1) != 0) {
            if (currentLie.lie != CourseManager.surfaceGreen) {
                CourseManager.setPanelState(true, true);
            }

            currentBall.beginSwing();
        }

        if ((flags & 2) != 0 && currentBall.tryShoot()) {
            screenState = 3;
        }

        if ((flags & 256) != 0) {
            this.repaintIfActive();
        }

    }

    // Octagonal approximation of the distance between two points in the x/z plane.
    public static final int approxDistance(final Vector3 point1, final Vector3 point2) {
        // Examples: dx=100 and dz=0 give 100−3−0+0+0 = 97. dx=dz=100 gives hyp 150 and
        // 100−3−0+37+2 = 136, against a true distance near 141.
        int ax = point1.x - point2.x;
        int az = point1.z - point2.z;
        int adx = ax < 0 ? -ax : ax;
        int adz = az < 0 ? -az : az;
        if (adx < adz) {
            int tmp = adx;
            adx = adz;
            adz = tmp;
        }

        int hyp = adz + (adz >> 1);
        return adx - (adx >> 5) - (adx >> 7) + (hyp >> 2) + (hyp >> 6);
    }

    /**
     * With flag true it tallies a finished round: slot 1 counts rounds, slots 0 and 5 accumulate
     * totals, and slots 4 and 10 keep maxima; it then always returns false. With flag false it
     * raises slots 2 and 3 from primaryCounters 3 and 1 and returns true when either rose.
     */
    public static final boolean updateStatMaxes(final int[] stats, final HoleState pl, final boolean flag) {
        boolean changed = false;
        if (flag) {
            ++stats[1];
            stats[0] += pl.scoreBoard.values[0];
            int total = sumStats(pl.rollTotals);
            stats[5] += total;
            if (stats[4] < total) {
                stats[4] = total;
            }

            if (stats[10] < pl.primaryCounters[5]) {
                stats[10] = pl.primaryCounters[5];
            }
        } else {
            if (stats[2] < pl.primaryCounters[3]) {
                stats[2] = pl.primaryCounters[3];
                changed = true;
            }

            if (stats[3] < pl.primaryCounters[1]) {
                stats[3] = pl.primaryCounters[1];
                changed = true;
            }
        }

        return changed;
    }

    /**
     * Slots 2, 3, 4 and 10 hold maxima, matching updateStatMaxes, so they take the larger value.
     * The other slots are summed. Example: target[4]=500 and source 700 give 700, while
     * target[1]=3 and source 1 give 4.
     */
    public static final void mergeStats(final int[] target, final int[] source) {
        for (int i = 0; i < target.length; ++i) {
            if (i != 4 && i != 10 && i != 2 && i != 3) {
                target[i] += source[i];
            } else if (target[i] < source[i]) {
                target[i] = source[i];
            }
        }
    }

    /**
     * stats must have at least 11 slots. Slots 0 and 5 are divided by the round count in slot 1
     * when it is positive, for example 3000 over 4 rounds shows 750. Positive slot 3 is shown with
     * one fixed-point digit, and positive slot 2 is scaled ×3 like the other distances.
     */
    public static final MenuScreen createStatsScreen(final int[] stats, final String title) {
        String[][] data = new String[2][];

        for (int i = 0; i < data.length; ++i) {
            data[i] = new String[11];
        }

        String[] labels = data[0];
        String[] texts = data[1];

        for (int i = 0; i < labels.length; ++i) {
            labels[i] = Golf.texts[statLabelKeys[i]];
            int value = stats[i];
            if ((i == 0 || i == 5) && stats[1] > 0) {
                value /= stats[1];
            }

            if (i == 3 && value > 0) {
                texts[i] = FixedMath.formatFixedDigits(value, 1);
            } else if (i == 2 && value > 0) {
                texts[i] = Integer.toString(FixedMath.roundToInt(value * 3));
            } else {
                texts[i] = Integer.toString(value);
            }
        }

        MenuScreen menu = new MenuScreen(3, title, data);
        System.out.println("+++  Menu createStatsScreen2  +++");
        return menu;
    }
}
