package unnamed;

import java.util.TimerTask;

public final class RepaintTask extends TimerTask {
	public GameScreen canvas;
	public static boolean flagB = false;
	public static int counterC = 7;
	public static int counterD = 7;
	public static int counterE = 0;

	public RepaintTask(GameScreen screenCanvas) {
		this.canvas = screenCanvas;
	}

	/**
	 * Each tick repaints, then clears at most one expired MenuScreen flag. Restarting at 7,
	 * introPlaying lasts about 19 ticks and animating about 6.
	 */
	public final void run() {
		flagB = true;
		counterC++;
		counterD++;
		counterE++;
		this.canvas.repaint();
		if (counterC > 25) {
			if (MenuScreen.introPlaying) {
				MenuScreen.introPlaying = false;
				counterC = 7;
				return;
			}
		}

		if (counterD > 12) {
			if (MenuScreen.animating) {
				MenuScreen.animating = false;
				counterD = 7;
				return;
			}
		}

		if (counterE > 25)
			if (MenuScreen.flagSet) {
				MenuScreen.flagSet = false;
				counterE = 0;
				// The timer is cancelled before loading so that no further ticks run.
				cancelTask();
				GameScreen.gameWorld.loadResources();
			}
	}

	public static final void cancelTask() {
		if (MenuScreen.introTimer != null)
			MenuScreen.introTimer.cancel();
		MenuScreen.introTimer = null;
		flagB = false;
	}
}
