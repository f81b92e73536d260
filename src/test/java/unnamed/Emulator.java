package unnamed;

import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;

import javax.imageio.ImageIO;
import javax.microedition.lcdui.Displayable;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.device.DeviceFactory;
import org.microemu.device.j2se.J2SEMutableImage;

import m7stub.M7Server;

/**
 * Test helper: runs unnamed.Golf in the headless MicroEmulator inside the test JVM (240x320, RMS in
 * memory, no class rewriting), talking to the M7Server stand-in on a free port. The emulator is
 * static, so start() once per JVM (Surefire reuseForks=false).
 */
public final class Emulator {
    public static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, SOFT_LEFT = -6, SOFT_RIGHT = -7;

    /** A polled condition (no lambdas: Java 8 sources, emulator-safe). */
    public interface Condition {
        boolean holds();
    }

    public static M7Server server;

    /** The main menu (MenuScreen.screens[17]) is the current screen. */
    public static final Condition MAIN_MENU = menu(17);

    /** A round has started: the key guide of the first plays (gameScreen) or the play screen shows. */
    public static final Condition ROUND_SHOWN = new Condition() {
        public boolean holds() {
            return shown() == GameScreen.gameScreen || shown() == GameScreen.playScreen;
        }
    };

    private Emulator() {
    }

    /** Starts the stand-in server and the MIDlet; returns once a Displayable is current and painted. */
    public static void start() throws Exception {
        if (server != null) {
            return;
        }
        server = M7Server.start(0);
        File dir = new File("target/emulator");
        File home = new File(dir, "home");
        home.mkdirs();
        File jad = new File(dir, "golf.jad");
        BufferedReader in = new BufferedReader(new InputStreamReader(new FileInputStream("golf.jad"), "UTF-8"));
        PrintWriter out = new PrintWriter(new OutputStreamWriter(new FileOutputStream(jad), "UTF-8"));
        for (String line; (line = in.readLine()) != null;) {
            out.println(line.startsWith("M7-URI:") ? "M7-URI: http://127.0.0.1:" + server.getPort() : line);
        }
        in.close();
        out.close();
        System.setProperty("user.home", home.getAbsolutePath());
        System.setProperty("java.awt.headless", "true");
        org.microemu.app.Headless.main(new String[] {"--rms", "memory", "--appclassloader", "system",
                "--logCallLocation", "false", "--resizableDevice", "240", "320",
                "--propertiesjad", jad.getPath(), "unnamed.Golf"});
        if (!waitUntil(new Condition() {
            public boolean holds() {
                return current() != null && DeviceFactory.getDevice().getDeviceDisplay().getDisplayImage() != null;
            }
        }, 30000)) {
            throw new IllegalStateException("the MIDlet showed no Displayable, or the screen was never painted");
        }
    }

    public static DisplayAccess display() {
        return MIDletBridge.getMIDletAccess().getDisplayAccess();
    }

    /** The current Displayable, or null before the MIDlet sets one. */
    public static Displayable current() {
        if (MIDletBridge.getMIDletAccess() == null || display() == null) {
            return null;
        }
        return display().getCurrent();
    }

    /**
     * Presses a key and holds it until the game has taken it, then releases it (codes as above,
     * digits 48-57, * 42, # 35). Key events are queued, and a release clears a key the screen has
     * not read yet. It also waits until the screen that took it has finished acting on it: the
     * game reads the key on a thread of its own, and a later key could act while a command
     * (GameScreen.handlingInput) still runs, and is read again at its end (as selectedIndex is).
     */
    public static void key(int code) throws InterruptedException {
        final GameScreen target = shown();
        display().keyPressed(code);
        final boolean[] delivered = new boolean[1];
        javax.microedition.lcdui.Display.getDisplay(Golf.instance).callSerially(new Runnable() {
            public void run() {
                delivered[0] = true;
            }
        });
        waitUntil(new Condition() {
            public boolean holds() {
                return delivered[0] && (GameScreen.screenStack.current == null
                        || GameScreen.screenStack.current.pendingKey == 0) && GameScreen.lastKey == 0;
            }
        }, 5000);
        waitUntil(new Condition() {
            public boolean holds() {
                return target == null || !target.handlingInput;
            }
        }, 30000);
        Thread.sleep(100);
        display().keyReleased(code);
    }

    /** Presses the key (at most 10 times) until the condition holds; fails the test if it never does. */
    public static void pressUntil(int code, Condition done) throws InterruptedException {
        for (int i = 0; i < 10 && !done.holds(); i++) {
            key(code);
            waitUntil(done, 2000);
        }
        org.junit.Assert.assertTrue("key " + code + " had no effect", done.holds());
    }

    /** The game's current screen (what its ScreenController shows). */
    public static GameScreen shown() {
        return GameScreen.screenStack == null ? null : GameScreen.screenStack.current;
    }

    /** MenuScreen.screens[index] is the current screen. */
    public static Condition menu(final int index) {
        return new Condition() {
            public boolean holds() {
                return MenuScreen.screens[index] != null && shown() == MenuScreen.screens[index];
            }
        };
    }

    /**
     * Waits until a list has been painted: its paint sets MenuScreen.highlightFlag, without which
     * the right soft key does nothing, there and on the text and picker screens opened from it.
     */
    public static void listPainted() throws InterruptedException {
        org.junit.Assert.assertTrue("list painted", waitUntil(new Condition() {
            public boolean holds() {
                return MenuScreen.highlightFlag;
            }
        }, 30000));
    }

    /** Moves the selection of MenuScreen.screens[screen] to the given item with UP/DOWN. */
    public static void select(int screen, int item) throws InterruptedException {
        for (int i = 0; i < 10 && MenuScreen.screens[screen].selectedIndex != item; i++) {
            key(MenuScreen.screens[screen].selectedIndex < item ? DOWN : UP);
        }
        org.junit.Assert.assertEquals(item, MenuScreen.screens[screen].selectedIndex);
    }

    /** Puts the game's ball a yard and a half short of the cup, on the green. */
    public static void besideCup(GolfBall ball) {
        Vector3 cup = CourseManager.cup.position;
        ball.position.set(cup.x, 0, cup.z - 6144);
        ball.lie = CourseManager.surfaceAt(ball.position);
    }

    /** Putts at the player's turn: FIRE to aim, FIRE to start the swing, FIRE with the meter held at a little power. */
    public static void putt(final HoleState player) throws InterruptedException {
        pressUntil(FIRE, new Condition() {
            public boolean holds() {
                return PlayScreen.screenState == 2;
            }
        });
        pressUntil(FIRE, new Condition() {
            public boolean holds() {
                return player.distance > 0;
            }
        });
        waitUntil(new Condition() {
            public boolean holds() {
                return player.swingFrame > 0;
            }
        }, 5000);
        // The meter would go on rising to full power, a miss, while a late key is on its way:
        // hold it here, as the game does at the meter's peak. FIRE shoots once it shows a frame.
        player.swingSpeed = 0;
        pressUntil(FIRE, new Condition() {
            public boolean holds() {
                return PlayScreen.screenState != 2;
            }
        });
    }

    /** Polls every 20 ms until the condition holds (true) or the timeout passes (false). */
    public static boolean waitUntil(Condition condition, long timeoutMillis) throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMillis;
        while (!condition.holds()) {
            if (System.currentTimeMillis() > end) {
                return false;
            }
            Thread.sleep(20);
        }
        return true;
    }

    /** A copy of the screen as it is now. */
    public static BufferedImage screen() {
        java.awt.Image image = ((J2SEMutableImage) DeviceFactory.getDevice().getDeviceDisplay().getDisplayImage()).getImage();
        BufferedImage copy = new BufferedImage(image.getWidth(null), image.getHeight(null), BufferedImage.TYPE_INT_RGB);
        Graphics2D g = copy.createGraphics();
        g.drawImage(image, 0, 0, null);
        g.dispose();
        return copy;
    }

    /** Writes the screen to a PNG file and returns the image. */
    public static BufferedImage screenshot(File file) throws Exception {
        BufferedImage image = screen();
        file.getAbsoluteFile().getParentFile().mkdirs();
        ImageIO.write(image, "png", file);
        return image;
    }
}
