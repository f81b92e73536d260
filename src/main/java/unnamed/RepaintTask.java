/*
 * Repaints its screen on every timer tick and advances three static counters. Each counter ends
 * one MenuScreen phase (intro, animation, loading) once it passes its limit while that phase's
 * flag is set.
 */
package unnamed;

import java.util.TimerTask;

public final class RepaintTask extends TimerTask {
	public GameScreen canvas;
	public static boolean timerRunning = false;
	public static int introTicks = 7;
	public static int animationTicks = 7;
	public static int loadingTicks = 0;

	public RepaintTask(GameScreen screenCanvas) {
		this.canvas = screenCanvas;
	}

	public final void run() {
		timerRunning = true;
		introTicks++;
		animationTicks++;
		loadingTicks++;
		this.canvas.repaint();
		// At most one phase ends per tick. Ending the loading phase also cancels the timer and
		// starts resource loading.
		if (introTicks > 25) {
			if (MenuScreen.introPlaying) {
				MenuScreen.introPlaying = false;
				introTicks = 7;
				return;
			}
		}

		if (animationTicks > 12) {
			if (MenuScreen.animating) {
				MenuScreen.animating = false;
				animationTicks = 7;
				return;
			}
		}

		if (loadingTicks > 25)
			if (MenuScreen.loadingPlaying) {
				MenuScreen.loadingPlaying = false;
				loadingTicks = 0;
				cancelTask();
				GameScreen.gameWorld.loadResources();
			}
	}

	public static final void cancelTask() {
		if (MenuScreen.introTimer != null)
			MenuScreen.introTimer.cancel();
		MenuScreen.introTimer = null;
		timerRunning = false;
	}
}
