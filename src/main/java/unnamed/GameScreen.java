/*
 * Provides the shared base for the game's full-screen canvases: static layout metrics, fonts,
 * soft-key commands and drawing helpers, plus per-screen text boxes, soft keys and key handling.
 * showScreen does not put a GameScreen on the Display directly. It hands it to screenStack, which
 * repaints, pauses and shows soft keys for its current screen, and it links each newly shown
 * screen's previousScreen for back navigation. keyPressed stores a key in pendingKey and calls
 * startLoop. startLoop runs run on a new thread, and run reschedules itself through callSerially
 * while repainting stays set. Each pass calls dispatchKey, which closes text boxes, sends soft
 * keys to handleCommand or passes other keys to onAction. The static initializer sets the metrics
 * that new screens copy, and initCommands must run before the command fields are read.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreNotOpenException;

public class GameScreen extends Canvas implements Runnable {
	/**
	 * Measured in the static initializer, then overwritten with 320.
	 */
	public static int screenHeight;
	public static final Font titleFont;
	public static final int titleHeight;
	public static final Font labelFont;
	public static Font normalFont;
	public static Font highlightFont;

	/**
	 * Back target that showScreen sets when moving forward; returnCommand on the keypad menu
	 * navigates to it.
	 */
	public Displayable previousScreen;
	public String title;
	public int backgroundColor;
	public int borderColor;

	public int baseWidth;
	public int baseHeight;
	/**
	 * Top of the bottom bar; drawBottomBar rules seven rows directly above it.
	 */
	public int bottomBarY;
	public int sideBarWidth;
	public boolean paused;
	/**
	 * paint draws soft-key images only when mode is at least 0 and not 2. For
	 * PlayScreen.currentMenu, a nonzero mode makes closing its text jump to screen 17.
	 */
	public int mode;
	public boolean textReady;
	public boolean textClosable;
	/**
	 * Output of wrapText, drawn by paint while textReady is set.
	 */
	public String[] textLines;
	public int textColor;
	/**
	 * An odd value makes drawTextBox skip the lines. setText with reset stores 6, which is even.
	 */
	public int textStyle;
	/**
	 * Passed to drawTextBox as fill, so it draws scanlines over the screen before the box.
	 */
	public boolean textShadow;
	/**
	 * Selects the wider rightMargin wrap and a full-screen backdrop instead of a box.
	 */
	public boolean textWide;
	public boolean textHighlighted;
	/**
	 * Loop flag: true while a run loop is live. startLoop sets it, and cancelLoop or loopStep
	 * clear it.
	 */
	public boolean repainting;
	public Object lock = new Object();
	/**
	 * Key stored by keyPressed and consumed by dispatchKey; 0 means no key is pending.
	 */
	public int pendingKey;
	public CommandListener commandListener;
	/**
	 * handlingInput is true only while dispatchKey runs. The font and command statics on this line
	 * are filled by the static initializer and initCommands.
	 */
	public boolean handlingInput;	public static Font defaultFont;	public static Font smallFont;	public static Command okCommand;
	public static Command backCommand;
	public static Command quitCommand;
	public static Command closeCommand;
	public static Command returnCommand;
	public static Command cancelCommand;
	public static Command confirmCommand;
	/**
	 * While dialog is non-null, showScreen returns at once and ignores every request.
	 */
	public static Command menuCommand;	public static MenuScreen dialog;
	public static int screenWidth;
	public static int centerX;
	/**
	 * Wrap width for ordinary text: screenWidth less a quarter, e.g. 180 when the width is 240.
	 */
	public static int threeQuarterX;
	/**
	 * Wrap width for wide text: ten pixels short of the screen width.
	 */
	public static int rightMargin;
	/**
	 * Added by centerTextY to every vertically centred string.
	 */
	public static int baselineOffset;
	/**
	 * While set, paint draws the logo, keyPressed drops keys and run skips dispatchKey.
	 */
	public static boolean logoVisible;
	public Command leftCommand;
	public Command rightCommand;
	public static Display display;
	public static KeypadMenu gameScreen;
	/**
	 * Builds a type-5 MenuScreen with back on the left key and keeps setting it as current every
	 * 200 ms until it is shown. It then forces a repaint and holds the caller for one second.
	 * Because dialog is left set, later showScreen calls are ignored.
	 */
	public static PlayScreen playScreen;	public static final void showMessage(String message) {
		dialog = new MenuScreen(5, Golf.texts[15], message);
		dialog.setSoftKeys(null, backCommand);
		while (!dialog.isShown()) {
			sleep(200);
			display.setCurrent(dialog);
		}
		dialog.repaint();
		dialog.serviceRepaints();
		Thread.yield();
		sleep(1000);
	}	public static final void initCommands() {
		okCommand = new Command(Golf.texts[158], 2, 1);
		backCommand = new Command(Golf.texts[159], 4, 1);
		new Command(Golf.texts[160], 4, 1);
		new Command(Golf.texts[161], 2, 1);
		new Command(Golf.texts[162], 2, 1);
		quitCommand = new Command(Golf.texts[163], 2, 1);
		new Command("", 2, 1);
		closeCommand = new Command(Golf.texts[164], 4, 1);
		returnCommand = new Command(Golf.texts[165], 2, 1);
		cancelCommand = new Command(Golf.texts[166], 4, 1);
		confirmCommand = new Command(Golf.texts[167], 2, 1);
		menuCommand = new Command(Golf.texts[168], 2, 1);
	}

	/**
	 * Keeps its own copy of the listener as well as passing it to Canvas.
	 */
	public final void setCommandListener(CommandListener listener) {
		this.commandListener = listener;
		super.setCommandListener(listener);
	}

	// MIDP makes removeCommand(null) a no-op; MicroEmulator throws on it.
	public void removeCommand(Command command) {
		if (command != null)
			super.removeCommand(command);
	}

	/**
	 * The next four methods expose Canvas's protected callbacks so another object can forward
	 * events to this screen.
	 */
	public final void pressKey(int keyCode) {
		this.keyPressed(keyCode);
	}

	public final void onShown() {
		this.showNotify();
	}

	public final void releaseKey(int keyCode) {
		this.keyReleased(keyCode);
	}

	public final void onHidden() {
		this.hideNotify();
	}

	/**
	 * Repaints through screenStack, and only when this is the stack itself or its current screen;
	 * hidden screens do nothing.
	 */
	public final void repaintIfActive() {
		if (screenStack != null && (screenStack == this || screenStack.current == this)) {
			screenStack.repaint();
		}
	}

	public final void repaintRegion(int x, int y, int width, int height) {
		if (screenStack != null && (screenStack == this || screenStack.current == this)) {
			screenStack.repaint(x, y, width, height);
		}
	}

	/**
	 * A hosted screen counts as shown only if it is the stack's current screen and the stack
	 * itself is shown. The stack and the dialog ask Canvas directly.
	 */
	public final boolean isShown() {
		if (screenStack != this && dialog != this) {
			return screenStack != null && screenStack.current == this && screenStack.isShown();
		} else {
			return super.isShown();
		}
	}

	/**
	 * Confirm goes on the right key and cancel on the left. The text is not closable and has
	 * scanlines behind it, and refresh is called here because setText refreshes only closable
	 * text.
	 */
	public final void showDialog(String text) {
		this.setSoftKeys(confirmCommand, cancelCommand);
		this.setText(text, false, 11337728, true, false, false, false);
		this.refresh();
	}

	/**
	 * Wraps with the same font that paint will use: highlightFont or normalFont. Without reset,
	 * textStyle keeps its old value and the input loop is stopped.
	 */
	public final void setText(String text, boolean closable, int color, boolean shadow, boolean wide, boolean reset, boolean highlight) {
		this.textHighlighted = highlight;
		Font font = this.textHighlighted ? highlightFont : normalFont;
		this.textLines = wrapText(text, wide ? rightMargin : threeQuarterX, font);
		this.textReady = true;
		this.textClosable = closable;
		this.textWide = wide;
		this.textShadow = shadow;
		this.textColor = color;
		if (reset) {
			this.textStyle = 6;
		} else {
			this.cancelLoop();
		}

		if (closable) {
			this.refresh();
		}

	}

	/**
	 * Screen 17 sets the intro flags and reloads game state on every visit. Any other target
	 * cancels RepaintTask first.
	 */
	public static final void showScreen(Displayable nextScreen) {
		if(dialog!= null){
			return;
		}
		if (nextScreen == MenuScreen.screens[17] && MenuScreen.screens[17] != null) {
			MenuScreen.introPlaying = true;
			RepaintTask.introTicks = 7;
			// Intro images and clip tables load only while Assets.images is null, that is, on
			// the first visit.
			if (Assets.images == null) {
				Assets.loadImages(Assets.sequenceIds);
				Assets.loadTables("menu_clips.dat", "menu_frames.dat");
			}

			Golf.musicMuted = false;
			Golf.saveStore = null;
			GolfCanvas.loadGameState();
			Golf.playMusic(6);
		} else {
			RepaintTask.cancelTask();
		}

		GameScreen current;
		// If the target is already current, only the stack is put back on the display when it has
		// been hidden.
		if ((current = screenStack.current) == nextScreen) {
			if (!screenStack.isShown()) {
				display.setCurrent(screenStack);
			}

		} else {
			if (nextScreen instanceof GameScreen) {
				GameScreen gamescreen = (GameScreen)nextScreen;
				// current is null before the first screen, and instanceof fails on null, so the
				// first screen gets no back link.
				if (current instanceof GameScreen) {
					GameScreen prev;
					// Going back does not relink. If B was opened from A, showing A from B finds
					// B.previousScreen == A and leaves A's own link alone, so no cycle forms.
					if ((prev = current).previousScreen != gamescreen) {
						// While inDialogFlow is set, entering screen 14 keeps its earlier
						// previousScreen. The flag clears when screen 14 returns to its own back
						// target.
						if (gamescreen != MenuScreen.screens[14] || !inDialogFlow) {
							gamescreen.previousScreen = prev;
						}
					} else if (current == MenuScreen.screens[14]) {
						inDialogFlow = false;
					}
				}

				if (nextScreen == MenuScreen.screens[14]) {
					inDialogFlow = true;
				}

				screenStack.setCurrent(gamescreen);
			} else {
				// A Displayable that is not a GameScreen bypasses the stack and gets no back link.
				display.setCurrent(nextScreen);
			}

		}
	}
	public static ScreenController screenStack;

	static {
		Font.getFont(32, 1, 16);
		defaultFont = Font.getFont(32, 0, 0);
		smallFont = Font.getFont(0, 0, 8);
		// A throwaway full-screen canvas supplies the drawable size. Its constructor runs while
		// screenWidth and screenHeight are still 0, so its base sizes stay 0.
		GameScreen canvas = new GameScreen();
		Displayable displayable = canvas;
		canvas.setFullScreenMode(true);
		screenWidth = displayable.getWidth();
		screenHeight = displayable.getHeight();
		screenHeight = 320;
		centerX = screenWidth / 2;
		threeQuarterX = screenWidth - screenWidth / 4;
		rightMargin = screenWidth - 10;
		titleFont = defaultFont;
		// Title band is the font height plus one, but at least 14. A 12-pixel font gives 14 and a
		// 16-pixel font gives 17.
		titleHeight = titleFont.getHeight() + 1 + 0 < 14 ? 14 : titleFont.getHeight() + 1 + 0;
		labelFont = smallFont;
		normalFont = defaultFont;
		highlightFont = defaultFont;
		// created last so that its constructor sees the screen size
		screenStack = new ScreenController();
		lastKey = 0;
		exitRequested = false;
	}

	public static Image logoImage;
	public static Image rightButtonImage;
	public static Image leftButtonImage;

	public static final void drawLogo(Graphics graphics) {
		// Anchor 17 is HCENTER|TOP, so the image is centred on both axes. logoImage must be loaded
		// before this is called.
		graphics.drawImage(logoImage, centerX, (screenHeight - logoImage.getHeight()) / 2, 17);
	}

	/**
	 * Unlike repaintIfActive, this does nothing when this is the stack itself.
	 */
	public final void refresh() {
		if (screenStack != null && screenStack.current == this) {
			screenStack.repaint();
		}

	}

	/**
	 * Removes this canvas's soft-key commands and forwards the pause to the stack when this is its
	 * current screen. The this != screenStack test stops the stack from forwarding to itself.
	 */
	public final void pauseScreen() {
		this.removeCommand(this.leftCommand);
		this.removeCommand(this.rightCommand);
		this.paused = true;
		if (this != screenStack && this == screenStack.current) {
			screenStack.pauseScreen();
		}

		this.refresh();
	}

	public final void resumeScreen() {
		if (this.paused) {
			this.paused = false;
			if (this != screenStack && this == screenStack.current) {
				screenStack.resumeScreen();
			}
		}

		this.refresh();
	}

	/**
	 * The right key comes first in the argument order. Replaced commands are removed, including
	 * null ones, which removeCommand tolerates. New ones are only recorded and handed to the
	 * stack, and nothing is added to this canvas.
	 */
	public final void setSoftKeys(Command rightKey, Command leftKey) {
		Command newLeft = leftKey;
		Command newRight = rightKey;
		if (newLeft != this.leftCommand) {
			this.removeCommand(this.leftCommand);
			this.leftCommand = newLeft;
		}

		if (newRight != this.rightCommand) {
			this.removeCommand(this.rightCommand);
			this.rightCommand = newRight;
		}

		if (this != screenStack && this == screenStack.current) {
			screenStack.setSoftKeys(this.rightCommand, this.leftCommand);
		}

		this.refresh();
	}

	/**
	 * Copies the static screen size, so it must run after the static initializer has set it. It
	 * also sets default colours and attaches Golf.instance as the command listener.
	 */
	public GameScreen() {
		this.getClass().getName();
		this.setFullScreenMode(true);
		this.baseWidth = screenWidth;
		this.baseHeight = screenHeight;
		this.backgroundColor = 11337728;
		this.borderColor = 10910;
		this.setCommandListener(Golf.instance);
	}

	public static boolean inDialogFlow;
	public static int lastKey;
	public static boolean exitRequested;
	public static GolfCanvas gameWorld;

	public void paint(Graphics graphics) {
		// While DialogManager shows its dialog, this canvas paints nothing.
		if (DialogManager.dialogVisible) {
        } else {
            if (this.textReady) {
                drawTextBox(graphics, this.textHighlighted ? highlightFont : normalFont, this.textLines, this.textColor, this.textStyle, this.textShadow, this.textWide);
            }

            if (logoVisible) {
                drawLogo(graphics);
            }

            if (this.mode >= 0 && this.mode != 2) {
                int clipX = graphics.getClipX();
                int clipY = graphics.getClipY();
                int clipWidth = graphics.getClipWidth();
                int clipHeight = graphics.getClipHeight();

                if (!this.paused && !DialogManager.dialogVisible) {
                    if (this.leftCommand != null && leftButtonImage != null) {
                        // Anchor 36 is BOTTOM|LEFT and 40 is BOTTOM|RIGHT, which pins each image
                        // to a bottom corner.
                        graphics.drawImage(leftButtonImage, 0, screenHeight, 36);
                    }

                    if (this.rightCommand != null && rightButtonImage != null) {
                        graphics.drawImage(rightButtonImage, screenWidth, screenHeight, 40);
                    }
                }

            }
        }
	}

	/**
	 * Returns true only when the flag actually changed, and then repaints the displayed
	 * GameScreen. wrapText uses the return value to undo only its own change.
	 */
	public static final boolean setLogoVisible(boolean visible) {
		if (visible == logoVisible) {
			return false;
		} else {
			logoVisible = visible;
			Displayable current;
			if ((current = display.getCurrent()) instanceof GameScreen) {
				((GameScreen)current).repaintIfActive();
			}

			return true;
		}
	}

	public static final void fillPanel(Graphics graphics, int x, int y, int width, int height, int color) {
		graphics.setColor(color);
		graphics.fillRect(x, y, width, height);
	}

	/**
	 * drawRect outlines width+1 by height+1 pixels, so the backdrop border at (1,1) with size W-3
	 * reaches pixel W-2.
	 */
	public static final void drawPanel(Graphics graphics, int x, int y, int width, int height, int color) {
		graphics.setColor(color);
		graphics.drawRect(x, y, width, height);
	}

	/**
	 * Four one-pixel offsets in bottomColor form an outline, and the text is drawn over them in
	 * topColor.
	 */
	public static final void drawOutlinedString(String text, int x, int y, Graphics graphics, int anchor, int topColor, int bottomColor) {
		graphics.setColor(bottomColor);
		graphics.drawString(text, x - 1, y, anchor);
		graphics.drawString(text, x + 1, y, anchor);
		graphics.drawString(text, x, y - 1, anchor);
		graphics.drawString(text, x, y + 1, anchor);
		graphics.setColor(topColor);
		graphics.drawString(text, x, y, anchor);
	}

	public static final void drawBackdrop(Graphics graphics, int color, int borderColor) {
		fillPanel(graphics, 0, 0, screenWidth, screenHeight, color);
		drawPanel(graphics, 1, 1, screenWidth - 3, screenHeight - 3, borderColor);
	}

	/**
	 * The style picks a face, light and dark colour. A style outside the listed values leaves all
	 * three at 0. Style 27904 draws two rounded rectangles, and every other style draws stacked
	 * rectangles.
	 */
	public static final void drawButton(Graphics graphics, int x, int y, int width, int height, int style) {
		int faceColor = 0;
		int lightColor = 0;
		int darkColor = 0;
		if (style == 10910) {
			faceColor = 10910;
			lightColor = 7378687;
			darkColor = 6495;
		} else if (style != 11337728 && style != 15597568) {
			if (style == 16776192) {
				faceColor = 16762124;
				lightColor = 16776192;
				darkColor = 13861120;
			} else if (style == 894726) {
				faceColor = 894726;
				lightColor = 3930922;
				darkColor = 356352;
			} else if (style == 27904) {
				faceColor = 27904;
				lightColor = 3930922;
				darkColor = 11977622;
			}
		} else {
			faceColor = 11337728;
			lightColor = 15597568;
			darkColor = 8060928;
		}

		if (style == 27904) {
			graphics.setColor(darkColor);
			graphics.fillRoundRect(x + 2, y, width - 5, height - 1, 10, 10);
			graphics.setColor(faceColor);
			graphics.fillRoundRect(x + 4, y + 2, width - 9, height - 5, 10, 10);
		} else {
			// With width 40, the shadow shows 2 pixels past the light layer on the right and
			// bottom. The dark layer leaves a 3-pixel strip right and bottom, and the face inset
			// at 4 leaves a 1-pixel line of the fourth layer on the top and left.
			fillPanel(graphics, x + 2, y + 2, width - 2, height - 2, 0);
			fillPanel(graphics, x, y, width - 2, height - 2, lightColor);
			fillPanel(graphics, x + 3, y + 3, width - 5, height - 5, darkColor);
			fillPanel(graphics, x + 3, y + 3, width - 8, height - 8, 16777215);
			fillPanel(graphics, x + 4, y + 4, width - 9, height - 9, faceColor);
		}
	}

	/**
	 * spacing must be positive; with 0 the loop never advances.
	 */
	public static final void drawScanlines(Graphics graphics, int spacing) {
		graphics.setColor(0);

		for (int y = 0; y < screenHeight; y += spacing) {
			graphics.drawLine(0, y, screenWidth, y);
		}

	}

	/**
	 * Paints one column per step, heights 1, 3, 5 and so on, so the point sits at x. Size 6 gives
	 * half 3 and columns of 1, 3, 5 and 7, which is 4 wide and 7 tall. Even and odd sizes one
	 * apart give the same triangle.
	 */
	public static final void fillTriangleLeft(Graphics graphics, int x, int y, int size, int color) {
		graphics.setColor(color);
		int half = size / 2;
		y += half;

		for (int offset = 0; offset <= half; ++offset) {
			graphics.fillRect(x++, y - offset, 1, offset * 2 + 1);
		}

	}

	/**
	 * Same columns as fillTriangleLeft in reverse order, so the point is on the right.
	 */
	public static final void fillTriangleRight(Graphics graphics, int x, int y, int size, int color) {
		graphics.setColor(color);
		int half = size / 2;
		y += half;

		for (int offset = half; offset >= 0; --offset) {
			graphics.fillRect(x++, y - offset, 1, offset * 2 + 1);
		}

	}

	/**
	 * Rows grow from width 1 downward, so the apex is at the top.
	 */
	public static final void fillTriangleUp(Graphics graphics, int x, int y, int size, int color) {
		graphics.setColor(color);
		int half = size / 2;
		x += half;

		for (int offset = 0; offset <= half; ++offset) {
			graphics.fillRect(x - offset, y++, offset * 2 + 1, 1);
		}

	}

	/**
	 * Rows shrink downward, so the apex is at the bottom.
	 */
	public static final void fillTriangleDown(Graphics graphics, int x, int y, int size, int color) {
		graphics.setColor(color);
		int half = size / 2;
		x += half;

		for (int offset = half; offset >= 0; --offset) {
			graphics.fillRect(x - offset, y++, offset * 2 + 1, 1);
		}

	}

	/**
	 * Returns 0 for an empty array.
	 */
	public static final int maxTextWidth(String[] lines, Font font) {
        int max = 0;

        for (int i = 0; i < lines.length; ++i) {
            int width = font.stringWidth(lines[i]);
            if (max < width) {
                max = width;
            }
        }

        return max;
    }

	public static final int centerTextX(int x, int width, Font font, String text) {
		return x + (width - font.stringWidth(text)) / 2;
	}

	/**
	 * With a height of 14 and a font height of 12, this gives y+1 plus baselineOffset.
	 */
	public static final int centerTextY(int y, int height, Font font) {
		return y + (height - font.getHeight()) / 2 + baselineOffset;
	}

	/**
	 * Opens the clip to the full screen and restores the caller's clip at the end, so a partial
	 * repaint still draws the whole box.
	 */
	public static final void drawTextBox(Graphics graphics, Font font, String[] lines, int color, int alignment, boolean fill, boolean fullscreen) {
		int clipX = graphics.getClipX();
		int clipY = graphics.getClipY();
		int clipWidth = graphics.getClipWidth();
		int clipHeight = graphics.getClipHeight();
		graphics.setClip(0, 0, screenWidth, screenHeight);
		if (fill) {
			drawScanlines(graphics, 2);
		}

		int fontHeight = font.getHeight() + 0;
		int textWidth = maxTextWidth(lines, font);
		int boxWidth;
		// Adds 12 pixels of padding, plus 10 more when that still fits. On a 240-wide screen,
		// 150-pixel text gives 172, while 220-pixel text stays at 232.
		if ((boxWidth = textWidth + 12) + 10 < screenWidth) {
			boxWidth += 10;
		}

		// Three lines of 16 pixels give a height of 60; on a 320-high screen the box then starts
		// at (320-60)/3 = 86.
		int panelHeight = fontHeight * lines.length + 12;
		int y = (screenHeight - panelHeight) / 3;
		if (fullscreen || boxWidth >= screenWidth) {
			drawBackdrop(graphics, color, 0);
		} else {
			drawButton(graphics, (screenWidth - boxWidth) / 2, y, boxWidth, panelHeight, color);
		}

		if ((alignment & 1) != 1) {
			y += 6;

			graphics.setFont(font);

			for (int i = 0; i < lines.length; ++i) {
				// Only colour 16776192 centres each string in its line slot and uses its own
				// shadow pair.
				if (color == 16776192) {
					drawShadowText(lines[i], centerX, centerTextY(y, fontHeight, font), graphics, 17, 8403968, 16776192);
				} else {
					drawShadowText(lines[i], centerX, y, graphics, 17, 16777215, 0);
				}

				y += fontHeight;
			}

		}
		graphics.setClip(clipX, clipY, clipWidth, clipHeight);
	}

	/**
	 * Fills everything above the seven ruled rows with the background colour. The ruled rows
	 * repeat a three-colour pattern, and the title is centred on baseWidth inside the titleHeight
	 * band at the top.
	 */
	public final void drawBottomBar(Graphics graphics, boolean title) {
		fillPanel(graphics, 0, 0, screenWidth, this.bottomBarY - 7, this.backgroundColor);
		graphics.drawImage(GolfCanvas.bgImage, 0, this.bottomBarY, 20);
		if (this.sideBarWidth > 0) {
			fillPanel(graphics, 0, this.bottomBarY, this.sideBarWidth, screenHeight - this.bottomBarY, this.borderColor);
		}

		fillPanel(graphics, this.sideBarWidth, this.bottomBarY, screenWidth - this.sideBarWidth, screenHeight - this.bottomBarY, 0);
		graphics.setColor(11358464);
		graphics.drawLine(0, this.bottomBarY - 7, screenWidth, this.bottomBarY - 7);
		graphics.drawLine(0, this.bottomBarY - 4, screenWidth, this.bottomBarY - 4);
		graphics.drawLine(0, this.bottomBarY - 1, screenWidth, this.bottomBarY - 1);
		graphics.setColor(13861120);
		graphics.drawLine(0, this.bottomBarY - 6, screenWidth, this.bottomBarY - 6);
		graphics.drawLine(0, this.bottomBarY - 2, screenWidth, this.bottomBarY - 2);
		graphics.setColor(16762124);
		graphics.drawLine(0, this.bottomBarY - 5, screenWidth, this.bottomBarY - 5);
		graphics.drawLine(0, this.bottomBarY - 3, screenWidth, this.bottomBarY - 3);
		if (title) {
			graphics.setFont(titleFont);
			drawShadowText(this.title, this.baseWidth / 2, centerTextY(0, titleHeight, titleFont), graphics, 17, 16777215, 10910);
		}

	}

	/**
	 * From width 3 up, two overlapping rectangles leave the four corner pixels unpainted.
	 */
	public static final void fillBeveledRect(Graphics graphics, int x, int y, int width, int height) {
		if (width < 3) {
			graphics.fillRect(x, y, width, height);
		} else {
			graphics.fillRect(x + 1, y, width - 2, height);
			graphics.fillRect(x, y + 1, width, height - 2);
		}
	}

	public static final void drawShadowText(String text, int x, int y, Graphics graphics, int anchor, int color, int shadowColor) {
		// The shadow is skipped when both colours match, which avoids a useless second draw.
		if (shadowColor != color) {
			graphics.setColor(shadowColor);
			graphics.drawString(text, x + 1, y + 1, anchor);
		}

		graphics.setColor(color);
		graphics.drawString(text, x, y, anchor);
	}

	public final void dispatchKey() {
		try {
			this.handlingInput = true;
			// handlingInput stays true for the whole call, and the finally block clears it even
			// after an early return.
			int action = this.pendingKey;
			if (action != 0) {
				// While a closable text box is up, any key closes it instead of acting. The
				// playScreen is exempt.
				if (this != playScreen && this.textReady && this.textClosable) {
					// On the play menu, a queued secondaryText replaces the closed text and uses
					// up the key.
					if (this == PlayScreen.currentMenu) {
						if (PlayScreen.secondaryText != null) {
							this.setText(PlayScreen.secondaryText, true, PlayScreen.secondaryColor, true, false, false, false);
							PlayScreen.secondaryText = null;
							this.cancelLoop();
							this.pendingKey = 0;
							return;
						}

						// This return leaves pendingKey set and goes to the intro screen.
						if (this.mode != 0) {
							showScreen(MenuScreen.screens[17]);
							return;
						}
					}

					// MenuScreens other than type 4 close through dismissMessage. Any other screen
					// simply drops its text flags.
					if (this instanceof MenuScreen && ((MenuScreen)this).screenType != 4) {
						((MenuScreen)this).dismissMessage();
					} else {
						this.textClosable = false;
						this.textReady = false;
					}

					this.cancelLoop();
					this.refresh();
				} else if (action == -6) {
					handleCommand(this.leftCommand, this);
				} else if (action != -7 && action != -11) {
					// pendingKey is cleared before onAction runs, so a key pressed during onAction
					// is not wiped by the clear that follows.
					action = this.pendingKey;
					this.pendingKey = 0;
					this.onAction(action);
				} else if (MenuScreen.highlightFlag) {
					handleCommand(this.rightCommand, this);
				}

				this.pendingKey = 0;
			}
		} finally {
			this.handlingInput = false;
		}
	}

	/**
	 * Hook for subclasses; the base class ignores keys that are not soft keys.
	 */
	public void onAction(int keyCode) {
	}

	/**
	 * Clearing pendingKey on release drops a key that the loop thread has not dispatched yet.
	 */
	public void keyReleased(int keyCode) {
		lastKey = 0;
		this.pendingKey = 0;
	}

	public void keyPressed(int keyCode) {
		if (!MenuScreen.introPlaying) {
			MenuScreen.animating = true;
			RepaintTask.animationTicks = 7;
		}
		 lastKey = keyCode;

		// Keys are dropped while the logo is shown, while CourseManager.isRendering is set, in
		// PlayScreen state 9, or while DialogManager is active.
		if (!logoVisible && !CourseManager.isRendering && PlayScreen.screenState != 9) {
			if (!DialogManager.dialogVisible) {
				this.pendingKey = keyCode;
				lastKey = 0;
				if (!this.repainting) {
					this.startLoop();
				}

			}
		}
	}

	/**
	 * The gameScreen parameter hides the static field of the same name, so the keypad menu is
	 * reached as GameScreen.gameScreen.
	 */
	public static final void handleCommand(Command command, GameScreen gameScreen) {
		if (gameScreen == playScreen) {
			if (command == quitCommand) {
                exitRequested = true;
                GameScreen.showScreen(MenuScreen.getScreen(13));
            }
		} else {
			if (gameScreen == GameScreen.gameScreen) {
				if (command == returnCommand) {
					showScreen(gameScreen.previousScreen);
				} else {
					// While text is up, the first command only closes it.
					if (GameScreen.gameScreen.textReady) {
						GameScreen.gameScreen.textReady = false;
						GameScreen.gameScreen.repainting = false;
						GameScreen.gameScreen.repaintIfActive();
						return;
					}

					if (!GameScreen.logoVisible && command != null) {
						int selection = 1;
						// The round number is 1 unless screens 13 and 7 are the same object. In
						// that case it is the intro screen's selected index plus one.
						if (MenuScreen.screens[13] != null && MenuScreen.screens[13] == MenuScreen.screens[7]) {
							selection = MenuScreen.screens[17].selectedIndex + 1;
						}

						MenuScreen.screens[15] = null;
						Assets.unload();
						RepaintTask.cancelTask();
						Golf.stopMusic(7);
						Golf.musicMuted = true;
						playScreen.resumeRound(selection);
					}
				}
			} else if (command == menuCommand) {
				MenuScreen.showHelp();
			} else if (gameScreen == PlayScreen.recapScreen) {
				// On the recap, board, summary, score and shop screens only backCommand acts;
				// other commands are ignored.
				if (command == backCommand) {
					playScreen.onRecapClosed();
					return;
				}
			} else if (gameScreen == PlayScreen.boardScreen) {
				if (command == backCommand) {
					playScreen.onCommand(command);
					return;
				}
			} else if (gameScreen == PlayScreen.summaryScreen) {
				if (command == backCommand) {
					playScreen.onRecapClosed();
					return;
				}
			} else if (gameScreen == PlayScreen.scoreMenu) {
				if (command == backCommand) {
					playScreen.onScoreMenuClosed();
					return;
				}
			} else if (gameScreen == PlayScreen.shopScreen) {
				if (command == backCommand) {
					playScreen.closeShop();
					return;
				}
			} else if (gameScreen == PlayScreen.currentMenu) {
				// The play menu sends every command to playScreen.
				playScreen.onExitCommand(command);
				return;
			} else {
				MenuScreen.onMenuCommand(command, gameScreen);
			}
		}

	}

	public void showNotify() {
		this.startLoop();
	}

	/**
	 * Stops the input loop and the music when the screen is hidden.
	 */
	public void hideNotify() {
		this.cancelLoop();
		Golf.stopMusic(8);
	}

	/**
	 * The base loop ends after one pass; subclasses can keep repainting set to stay in the loop.
	 */
	public void loopStep() {
		this.repainting = false;
	}

	public void run() {
		if (this.repainting) {
			if (!logoVisible) {
				this.dispatchKey();
			}

			// With this class's loopStep, repainting is false after the first pass. The
			// callSerially branch is taken only if a subclass's loopStep keeps it set and the
			// screen is still shown.
			if (this.repainting) {
				this.loopStep();
			}
		}

		// Later passes are queued through callSerially on the display's event thread; only the
		// first pass runs on the thread made by startLoop.
		if (this.repainting && this.isShown()) {
			display.callSerially(this);
		} else {
			this.repainting = false;
		}

	}

	/**
	 * A pass already running finishes, but it will not reschedule, and startLoop can then start a
	 * new thread.
	 */
	public final void cancelLoop() {
		this.repainting = false;
	}

	/**
	 * The flag allows one loop per screen at a time; a call while it is running is ignored.
	 */
	public final void startLoop() {
		if (!this.repainting) {
			this.repainting = true;
			(new Thread(this)).start();
		}

	}

	// Splits text into lines that fit maxWidth, breaking at newlines and spaces
	public static final String[] wrapText(String text, int maxWidth, Font font) {
		// Text of 200 characters or more shows the logo while it is being wrapped, and the logo is
		// hidden again only if this call turned it on.
		boolean logoShown = text.length() < 200 ? false : setLogoVisible(true);
		int start = 0;
		String[] lines = null;

		while (start < text.length()) {
			int findend;
			// The line candidate runs to the next newline, or to the last character.
			if ((findend = text.indexOf(10, start)) < 0) {
				findend = text.length() - 1;
			}

			if (font.stringWidth(text.substring(start, findend + 1)) > maxWidth) {
				int spaceIdx = start;

				// Walks forward space by space while the prefix still fits. With 6-pixel
				// characters and maxWidth 30, "ab cd ef" stops at index 5, because "ab cd " is 36
				// wide. The break is then the space at 2, which gives "ab" and then "cd ef".
				while (font.stringWidth(text.substring(start, spaceIdx + 1)) <= maxWidth && (spaceIdx = text.indexOf(32, spaceIdx + 1)) >= 0) {
				}

				// With no spaces left, the last space in the whole text is used. If that space
				// lies at or before start, the hard break below applies.
				if (spaceIdx < 0) {
					findend = text.lastIndexOf(32);
				} else {
					findend = text.lastIndexOf(32, spaceIdx - 1);
				}

				if (findend <= start) {
					// Hard break: the end grows while the slice through findend+1 stays narrower
					// than maxWidth.
					for (findend = start + 1; font.stringWidth(text.substring(start, findend + 2)) < maxWidth; ++findend) {
					}
				}
			}

			// The array grows by one slot per line, with the old lines copied over.
			if (lines != null) {
				String[] oldLines = lines;
				lines = new String[lines.length + 1];

				for (int idx = 0; idx < oldLines.length; ++idx) {
					lines[idx] = oldLines[idx];
				}
			} else {
				lines = new String[1];
			}

			// A newline at the break is left out of the line, and every line is trimmed.
			if (text.charAt(findend) == '\n') {
				lines[lines.length - 1] = text.substring(start, findend).trim();
			} else {
				lines[lines.length - 1] = text.substring(start, findend + 1).trim();
			}

			start = findend + 1;
		}

		if (logoShown) {
			setLogoVisible(false);
		}

		// Text with no characters never enters the loop, so null is returned.
		return lines;
	}

	public static final void shutdown() {
		try {
			// If resources were never loaded, the exit request goes to gameWorld; otherwise game
			// state is saved first.
			if (!GolfCanvas.resourcesLoaded) {
				gameWorld.requestExit();
			} else {
				GolfCanvas.saveGameState();
			}

			if (playScreen != null) {
				playScreen.cancelLoop();
				playScreen = null;
			}

			// An RMS exception from any close skips the remaining closes and the nulling, but
			// notifyDestroyed still runs.
			if (Golf.rankStore != null) {
				Golf.rankStore.closeRecordStore();
			}

			if (Golf.player1Store != null) {
				Golf.player1Store.closeRecordStore();
			}

			if (Golf.player2Store != null) {
				Golf.player2Store.closeRecordStore();
			}

			Golf.rankStore = null;
			Golf.player1Store = null;
			Golf.player2Store = null;
		} catch (RecordStoreNotOpenException ignored) {
		} catch (RecordStoreException ignored) {
		}

		Golf.instance.notifyDestroyed();
	}

	/**
	 * A value of 0 or less returns at once, and an interrupt ends the sleep early without an
	 * error.
	 */
	public static final void sleep(int ms) {
		if (ms > 0) {
			try {
				Thread.sleep(ms);
			} catch (InterruptedException ignored) {
			}
		}

	}
}
