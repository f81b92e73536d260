/*
 * Shows a key test screen. onAction turns each key press into a state number. select measures that
 * state's label and either centres it or starts the loop so loopStep scrolls it as a marquee.
 * paint draws the label, a direction pad with a centre fire key and a 3 by 4 digit grid, lighting
 * whichever piece matches state. These methods share the static fields, so the constructor must
 * size the keys before paint runs, and select must run before textX and textW are read.
 */
package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * Key test screen. state 0 is the title, 1 to 4 are up, down, left and right, 5 is fire, 6 to 15
 * are the digits 0 to 9, 16 is '*' and 17 is '#'. stateTextIds maps each state to a text index.
 */
public final class KeypadMenu extends GameScreen {

    public static Font font = GameScreen.defaultFont;
    /**
     * Keypad labels in grid order, row by row: slot c + r * 3 in drawKeypad picks the label, so
     * '*', '0' and '#' fill the bottom row.
     */
    public static final char[] buttonVals = {'1', '2', '3', '4', '5', '6', '7', '8', '9', '*', '0', '#'};
    /**
     * Width of a grid key and height of a key row, both set in the constructor.
     */
    public static int key_dX;
    public static int key_dY;
    /**
     * Pixel width of the current label and its left edge; textX goes negative while the label
     * scrolls.
     */
    public static int textW;
    /**
     * Ticks counted in loopStep while repainting is set; past 60 the flag is dropped.
     */
    public static int idleTicks;
    public static int state;
    public static int textX;

    /**
     * Upper bound for a row height: font height plus 4 px of padding.
     */
    public static final int fontHeight = font.getHeight() + 4;

    public KeypadMenu() {
        super();
        super.sideBarWidth = GolfCanvas.menuImage.getWidth() + 10;
        super.bottomBarY = GameScreen.titleHeight + 7;
        key_dX = Math.min((super.baseWidth - super.sideBarWidth) / 3 - 3, 25);
        // Fits seven rows, three for the direction pad and four for the digit grid, each with a 3
        // px gap; for example 143 spare pixels give 143 / 7 - 3 = 17, capped at fontHeight. The
        // width rule fits three columns beside the side bar, capped at 25.
        key_dY = Math.min((super.baseHeight - super.bottomBarY - 3) / 7 - 3, fontHeight);
    }

    public final void open() {
        setText(Golf.texts[169], true, 894726, true, false, false, false);
        idleTicks = 0;
        // State 0 shows the title instead of a key name.
        select(0);
    }

    /**
     * A val of 0 draws a key with no label, as paint does for the centre fire key.
     */
    public static final void drawKey(Graphics g, int x, int y, int w, int h, boolean isSelected, char val, Font font) {
        String txt = new String(new char[]{val});

        if (isSelected) {
            GameScreen.fillPanel(g, x, y, w, h, 8403968);
            GameScreen.fillPanel(g, x + 4, y + 3, w - 4, h - 3, 12715038);
            GameScreen.drawPanel(g, x, y, w, h, 13861120);
            if (val != 0) {
                GameScreen.drawShadowText(txt, GameScreen.centerTextX(x, w, font, txt) + 1, GameScreen.centerTextY(y, h, font) + 0, g, 20, 0xFFFFFF, 8403968);
            }
        } else {
            GameScreen.fillPanel(g, x + 1, y + 1, w - 1, h - 1, 11358464);
            GameScreen.fillPanel(g, x, y, w - 2, h - 2, 10991732);

            // Lifts the unselected label onto the raised face, which is drawn 2 px smaller than
            // the key.
            y = y - 2;
            if (val != 0) {
                GameScreen.drawShadowText(txt, GameScreen.centerTextX(x, w, font, txt) + 0, GameScreen.centerTextY(y, h, font) + 1, g, 20, 0x000000, 0xFFFFFF);
            }
        }
    }

    public final void drawKeypad(Graphics g) {
        int c = 0, r, y = 0, x;
        // Starts below the header and the three direction pad rows, each key_dY + 3 tall.
        y += font.getHeight() + 0;
        y += 5;
        y += (key_dY + 3) * 2;
        y += key_dY + 3;

        for (r = 0; r < 4; r++) {
            x = (super.baseWidth - (key_dX * 3 + 2 * 3)) / 2;
            for (c = 0; c < 3; c++) {
                boolean b = false;
                // Slots 0 to 8 are the digits 1 to 9, whose states are the digit plus 6, hence
                // slot + 7; slot 10 is '0' (state 6), and slots 9 and 11 are '*' and '#' (states
                // 16 and 17).
                if (c + r * 3 < 9) {
                    b = state == c + r * 3 + 7;
                }
                if (c + r * 3 == 9) {
                    b = state == 16;
                }
                if (c + r * 3 == 10) {
                    b = state == 6;
                }
                if (c + r * 3 == 11) {
                    b = state == 17;
                }
                drawKey(g, x, y, key_dX, key_dY + 3, b, buttonVals[c + r * 3], font);
                x += key_dX + 3;
            }
            // Keys are key_dY + 3 tall and rows step by key_dY + 6, leaving a 3 px gap.
            y += key_dY + 3 + 3;
        }
    }

    public final void paint(Graphics g) {
        synchronized (super.lock) {
            int oCX = g.getClipX();
            int oCY = g.getClipY();
            int oCW = g.getClipWidth();
            int oCH = g.getClipHeight();
            g.drawImage(GolfCanvas.bgImage, 0, 0, 0);
            if (GolfCanvas.menuImage != null) {
                g.drawImage(GolfCanvas.menuImage, 5, super.baseHeight - 10 - GolfCanvas.menuImage.getHeight(), 20);
            }
            g.setClip(oCX, oCY, oCW, oCH);
            int y = 0;
            y += font.getHeight() + 0;

            if (state == 0) {
                int ly = GameScreen.centerTextY(0, GameScreen.titleHeight, GameScreen.titleFont);
                if (ly < 0) {
                    ly++;
                }
                // Anchor 17 is HCENTER | TOP, so the title is centred on the screen.
                GameScreen.drawShadowText(Golf.texts[stateTextIds[state]], super.baseWidth / 2, ly, g, 17, 0xFFFFFF, 0x002A9E);
                g.setFont(font);
            } else {
                GameScreen.fillPanel(g, 0, 0, GameScreen.screenWidth, super.bottomBarY - 7 + 3, 6580028);
                g.setColor(0xFFFFFF);
                g.setFont(font);
                int ly = GameScreen.centerTextY(0, y + 2 + 0, font);
                if (ly < 0) {
                    ly++;
                }
                // Anchor 20 is TOP | LEFT; textX is the offset set by select and moved by
                // loopStep.
                GameScreen.drawShadowText(Golf.texts[stateTextIds[state]], textX, ly, g, 20, 0xFFFC00, 0xFFFC00);
                // Once the scrolling label has moved left, a second copy follows 40 px after its
                // end, so the marquee wraps around.
                if (textX < 0 && textX + textW + 40 < super.baseWidth) {
                    GameScreen.drawShadowText(Golf.texts[stateTextIds[state]], textX + textW + 40, ly, g, 20, 0xFFFC00, 0xFFFC00);
                }
                // A repaint limited to the header, as loopStep requests while scrolling, stops
                // here and skips the keys.
                if (g.getClipY() == 0 && g.getClipHeight() <= super.bottomBarY) {
                    return;
                }
            }
            int top = y;

            // Up
            int cx = (super.baseWidth - key_dY) / 2;
            // Places the up triangle just above the fire key, which sits one row (key_dY + 3)
            // below the top.
            int cy = top + 5 + (key_dY + 3) - key_dY / 2 - 3 - 1;
            int c;
            int c1;
            if (state == 1) {
                c = 8403968;
                c1 = 12715038;
            } else {
                c = 11358464;
                c1 = 10991732;
            }
            GameScreen.fillTriangleUp(g, cx + 1, cy + 1, key_dY - 1, c);
            GameScreen.fillTriangleUp(g, cx + 0, cy + 0, key_dY - 2, c1);
            cy = top + 5 + (key_dY + 3);
            drawKey(g, (super.baseWidth - key_dY) / 2, cy, key_dY, key_dY, state == 5, (char) 0, font);

            // Left
            cx = (super.baseWidth - key_dY) / 2 - 3 - key_dY / 2 - 1;
            if (state == 3) {
                c = 8403968;
                c1 = 12715038;
            } else {
                c = 11358464;
                c1 = 10991732;
            }
            GameScreen.fillTriangleLeft(g, cx + 1, cy + 1, key_dY - 1, c);
            GameScreen.fillTriangleLeft(g, cx + 0, cy + 0, key_dY - 2, c1);
            // Right
            cx = (super.baseWidth + key_dY) / 2 + 3;
            if (state == 4) {
                c = 8403968;
                c1 = 12715038;
            } else {
                c = 11358464;
                c1 = 10991732;
            }
            GameScreen.fillTriangleRight(g, cx + 1, cy + 1, key_dY - 1, c);
            GameScreen.fillTriangleRight(g, cx + 0, cy + 0, key_dY - 2, c1);
            // Down
            cx = (super.baseWidth - key_dY) / 2;
            cy = top + 5 + (key_dY + 3) * 2;
            if (state == 2) {
                c = 8403968;
                c1 = 12715038;
            } else {
                c = 11358464;
                c1 = 10991732;
            }

            GameScreen.fillTriangleDown(g, cx + 1, cy + 1, key_dY - 1, c);
            GameScreen.fillTriangleDown(g, cx + 0, cy + 0, key_dY - 2, c1);

            drawKeypad(g);
            super.paint(g);
        }
    }

    // Selects a key and centers its text, or scrolls it when it is too wide
    public final void select(int idx) {
        state = idx;
        // Example: with baseWidth 176 and a 120 px label, d is 56, so the label starts at 28 and
        // no loop runs; labels that leave less than 2 px start at 30 and scroll.
        textW = font.stringWidth(Golf.texts[stateTextIds[state]]);
        int d = super.baseWidth - textW;
        if (d >= 2) {
            textX = d / 2;
            cancelLoop();
        } else {
            textX = 30;
            startLoop();
        }
        refresh();
    }

    /**
     * Reselects the current state, so the label is measured again and the loop is started or
     * stopped when the screen becomes visible.
     */
    public final void showNotify() {
        select(state);
        if (super.repainting) {
            startLoop();
        }
    }

    public final void onAction(int action) {
        int s = -1;
        // Digit keys map to the digit plus 6, so '0' is state 6 and '9' is state 15.
        if (action >= '0' && action <= '9') {
            s = action - '0' + 6;
        } else if ('#' == action) {
            s = 17;
        } else if ('*' == action) {
            s = 16;
        } else {
            int gameAction = getGameAction(action);
            if (gameAction == DOWN) {
                s = 2;
            }
            if (gameAction == UP) {
                s = 1;
            }
            if (gameAction == RIGHT) {
                s = 4;
            }
            if (gameAction == LEFT) {
                s = 3;
            }
            // Key code -5 also counts as fire; because this check comes last, it wins over any
            // direction matched above.
            if (gameAction == FIRE || action == -5) {
                s = 5;
            }
        }

        // Keys with no mapping leave the selection as it is.
        if (s != -1) {
            select(s);
        }
    }

    public final void loopStep() {
        // While repainting is set, the loop only idles at 50 ms per tick; on the 61st tick both
        // flags are cleared and the screen repaints once.
        if (super.textReady) {
            if (super.repainting) {
                GameScreen.sleep(50);
                idleTicks++;
                if (idleTicks > 60) {
                    super.repainting = false;
                    super.textReady = false;
                    repaintIfActive();
                }
            } else if ((super.baseWidth - textW) < 2) {
                // Each scroll step waits PlayScreen.shotDelayMs, or 10 ms when that is not
                // positive, then moves the label 3 px left.
                GameScreen.sleep(PlayScreen.shotDelayMs > 0 ? PlayScreen.shotDelayMs : 10);
                textX -= 3;
                // By now the second copy sits 1 to 3 px left of the screen edge, so restarting the
                // first copy at -1 keeps the label continuous.
                if (textX < -(textW + 40)) {
                    textX = -1;
                }
                // Only the header band is repainted, which paint detects from the clip.
                repaintRegion(0, 0, super.baseWidth, GameScreen.titleHeight);
            }
        }
    }
    /**
     * Text index per state, in the order given in the class comment; paint and select look up
     * Golf.texts through it.
     */
    public static final int[] stateTextIds = {170, 171, 172, 173, 174, 175, 176, 177, 171, 179, 180, 175, 182, 183, 172, 185, 186, 187};
}
