/*
 * Runs the game as a MIDlet. The constructor sets up in a fixed order: it opens and loads the save
 * store, reads SMS settings with defaults, opens the rank, player and course stores, sends the
 * base start request, then creates the GolfCanvas world and runs it on its own thread. Lifecycle
 * methods switch the display, pause the current screen and shut down, and commandAction routes
 * soft-key commands to screens. Static helpers load MIDI tracks, play or stop the one Player held
 * in a static field, and vibrate. Game state is shared through static fields here and in
 * GameScreen, GolfCanvas and SaveStore.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

import m7.GLMIDlet;

public final class Golf extends GLMIDlet implements CommandListener {
	public static int[] counters = new int[3];
	public static int[] pairs = new int[2];
	public static int[] levelData = new int[14];
	public static Golf instance;
	public static RecordStore rankStore;
	public static RecordStore saveStore;
	public static RecordStore player1Store;
	public static RecordStore player2Store;
	public static String resourceUrl;
	public static String midletVersion;
	public static int stageCount;
	public String playerName2;
	public String phoneNumber;
	public Form form;
	public TextField nameField;
	public TextField phoneField;
	public static boolean flagW;
	public static String[] texts;
	public static boolean soundEnabled;
	public static boolean vibrateEnabled;

	/**
	 * Holds 6 while the looping track plays and -1 after stopMusic(7). Other stops leave it
	 * unchanged, so after a pause it is still 6 and startApp restarts the loop.
	 */
	public static byte musicTrack = -1;
	public static boolean musicMuted;
	public static byte[][] midiData;

	public static Player player;

	public static String smsChannel;
	public static String smsNumber;
	public static String smsOpCode;
	public static String smsPriceId;
	public static String smsPriceText;
	public static String smsGameId;

	public Golf() {
		this.playerName2 = "玩家1";
		this.phoneNumber = "";

		try {
			// The save store is opened before loadGame. An open failure is ignored, so loadGame
			// runs with whatever SaveStore.SaveGameStore already holds.
			SaveStore.SaveGameStore = RecordStore.openRecordStore("RoboShootSave1",
				true);
		} catch (RecordStoreException e) {
		}
		SaveStore.loadGame();

		try {
			smsChannel = getAppProperty("SMS-Channel");
			smsNumber = getAppProperty("SMS-Number");
			smsOpCode = getAppProperty("SMS-OpCode");
			smsPriceId = getAppProperty("SMS-PriceId");
			smsPriceText = getAppProperty("SMS-PriceTxt");
			smsGameId = getAppProperty("SMS-GameId");
		} catch (Exception e) {
		}

		// Each SMS setting falls back to a fixed default when its JAD property is absent or empty.
		if ((smsChannel == null) || (smsChannel.length() <= 0)) {
			smsChannel = "99E";
		}
		if ((smsNumber == null) || (smsNumber.length() <= 0)) {
			smsNumber = "106600000000";
		}
		if ((smsOpCode == null) || (smsOpCode.length() <= 0)) {
			smsOpCode = "YX";
		}
		if ((smsPriceId == null) || (smsPriceId.length() <= 0)) {
			smsPriceId = "10";
		}
		if ((smsPriceText == null) || (smsPriceText.length() <= 0)) {
			smsPriceText = "1元";
		}
		if ((smsGameId == null) || (smsGameId.length() <= 0)) {
			smsGameId = "000000";
		}
		try {
			// If any open here fails, the later stores stay unopened and the course data keeps its
			// previous value.
			rankStore = RecordStore.openRecordStore("R", true);
			player1Store = RecordStore.openRecordStore("P1", true);
			player2Store = RecordStore.openRecordStore("P2", true);
			// On an empty course store getNextRecordID() is 1, so getRecord(0) throws. The catch
			// then leaves courseData unchanged; the store is closed either way.
			RecordStore courseStore = RecordStore.openRecordStore("course",
				true);
			try {
				// the most recently added record holds the course data
				GolfCanvas.courseData = courseStore.getRecord(courseStore
					.getNextRecordID() - 1);
			} finally {
				courseStore.closeRecordStore();
			}
		} catch (RecordStoreException e) {
		}
		try {
			// The base startApp runs once, here during construction. Golf's own startApp replaces
			// it and does not call it, so resuming sends no start request.
			super.startApp();
		} catch (Exception e) {
		}
		// instance is set before the canvas thread starts; loadMidis and commandAction read it.
		instance = this;
		GameScreen.gameWorld = new GolfCanvas();
		GameScreen.display = Display.getDisplay(this);
		new Thread(GameScreen.gameWorld).start();
	}

	public final void buildForm() {
		this.form = new Form(texts[15]);
		this.form.append(texts[14]);
		// The name field takes at most 14 characters and the phone field 10. Both are prefilled
		// from playerName2 and phoneNumber.
		this.nameField = new TextField(texts[16], this.playerName2, 14, TextField.ANY);
		this.phoneField = new TextField(texts[17], this.phoneNumber, 10, TextField.PHONENUMBER);
		this.form.append(this.nameField);
		this.form.append(this.phoneField);
		this.form.append(texts[12]);
		this.form.addCommand(GameScreen.backCommand);
		this.form.addCommand(GameScreen.okCommand);
		this.form.setCommandListener(this);
	}

	public final void startApp() {
		GameScreen.display.setCurrent(GameScreen.screenStack);
		if (musicTrack == 6)
			playMusic(6);
	}

	public final void destroyApp(boolean unconditional) {
		// The server call goes first: shutdown() ends in notifyDestroyed, after which the
		// platform may end the VM (MicroEmulator with --quit exits inside that call).
		try {
			super.destroyApp(unconditional);
		} catch (Exception e) {
		}
		GameScreen.shutdown();
	}

	public final void pauseApp() {
		// Before resources are loaded, only the game world is hidden. After that the current
		// screen is stopped, with hideNotify for the play screen and cancelLoop for the others.
		// stopMusic(8) keeps musicTrack for the resume.
		if ((GameScreen.gameWorld != null)
			&& (!GolfCanvas.resourcesLoaded)) {
			GameScreen.gameWorld.setVisible(false);
		} else if ((GameScreen.screenStack != null)
			&& (GameScreen.screenStack.current != null)) {
			if (GameScreen.screenStack.current == GameScreen.playScreen)
				GameScreen.playScreen.hideNotify();
			else {
				GameScreen.screenStack.current.cancelLoop();
			}
		}
		stopMusic(8);
	}

	public final void commandAction(Command command,
		Displayable displayable) {
		// Commands are ignored while the logo shows.
		if ((GameScreen.logoVisible) || (displayable == null)) {
			return;
		}
		// Displayables are checked in this order: the dialog, the form, the game world, then any
		// other GameScreen. For that last case the left command reaches keyPressed as -6 and any
		// other command as -7.
		if (displayable == GameScreen.dialog) {
			instance.notifyDestroyed();
		} else if (displayable == this.form) {
			// Back resumes play in mode 6 only when both fields hold text; if either field is
			// empty, back does nothing.
			if ((command == GameScreen.backCommand)
				&& (this.nameField.getString().length() > 0)
				&& (this.phoneField.getString().length() > 0)) {
				GameScreen.gameWorld.mode = 6;

				GameScreen.showScreen(GameScreen.gameWorld);
				GameScreen.gameWorld.startLoop();
			}

			if (command == GameScreen.okCommand)
				instance.notifyDestroyed();
		} else if (displayable == GameScreen.gameWorld) {
			if (command == GameScreen.okCommand) {
				GameScreen.shutdown();
			}
			if (command == GameScreen.backCommand)
				GameScreen.gameWorld.keyPressed(0);
		} else if ((displayable instanceof GameScreen)) {
			((GameScreen) displayable).keyPressed(
				command == ((GameScreen) displayable).leftCommand ? -6
					: -7);
		}
	}

	static {
		soundEnabled = true;
		vibrateEnabled = true;

		musicMuted = false;
	}

	public static final void loadMidis() {
		try {
			// Reads /0.mid to /6.mid. A file that fails to load leaves its slot null and loading
			// moves on; playMusic on that slot then fails silently.
			midiData = new byte[7][];
			for (int i = 0; i < 7; i++)
				try {
					DataInputStream inputStream = new DataInputStream(instance
						.getClass().getResourceAsStream(
							new StringBuffer().append("/").append(i)
								.append(".mid").toString()));
					byte[] dt = new byte[inputStream.available()];
					inputStream.read(dt);
					midiData[i] = dt;
					inputStream.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
		} catch (Exception e) {
		}
	}

	public static final void playMusic(int type) {
		try {
			if (soundEnabled) {
				// stopMusic(type) clears musicTrack only for type 7. Playing track 2 over the loop
				// therefore leaves musicTrack at 6.
				stopMusic(type);
				try {
					player = Manager.createPlayer(new ByteArrayInputStream(
						midiData[type]), "audio/midi");
					player.realize();
					player.prefetch();
					// Track 6 loops without end (-1) and is recorded in musicTrack; any other
					// track plays once.
					if (type == 6) {
						player.setLoopCount(-1);
						musicTrack = 6;
					} else {
						player.setLoopCount(1);
					}
					
					player.start();
				} catch (Exception e) {
				}
			}
		} catch (Exception e) {
		}
	}

	public static final void stopMusic(int type) {
		try {
			if (player != null) {
				player.deallocate();
				player.close();
				player = null;
				System.gc();
			}
			if (type == 7) {
				musicTrack = -1;
			}
		} catch (Exception e) {
		}
	}

	public static final void vibrate(int duration) {
		if (vibrateEnabled) {
			try {
				// Throwable is caught, so any failure of the display's vibrate call is ignored.
				GameScreen.display.vibrate(duration);
			} catch (Throwable e) {
			}
		}
	}
}
