package unnamed;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.Test;
import org.microemu.MIDletBridge;

/**
 * The emulator pauses and resumes the game at the main menu: the music stops and comes back, the
 * same screen is current and a key moves its selection; the play screen's resume releases its
 * waiting thread. Destroying the game sends spa.
 */
public class PauseResumeTest {

    @Test
    public void pauseAndResumeKeepTheMainMenuAndDestroySendsSpa() throws Exception {
        Emulator.start();
        assertTrue("main menu", Emulator.waitUntil(Emulator.MAIN_MENU, 60000));
        final MenuScreen menu = MenuScreen.screens[17];
        assertTrue("menu music", Emulator.waitUntil(SoundOptionTest.started(), 10000));

        MIDletBridge.getMIDletAccess().pauseApp();
        assertNull("music stopped", Golf.player);
        // The emulator's setCurrent queues a hideNotify of the same screenStack, which stops the
        // music again: hold its event thread while startApp runs, and check the music at once.
        final Object lock = new Object();
        boolean musicBack;
        synchronized (lock) {
            GameScreen.display.callSerially(new Runnable() {
                public void run() {
                    synchronized (lock) {
                    }
                }
            });
            MIDletBridge.getMIDletAccess().startApp();
            musicBack = SoundOptionTest.started().holds();
        }
        assertTrue("music back", musicBack);
        assertSame(GameScreen.screenStack, Emulator.current());
        assertSame(menu, GameScreen.screenStack.current);
        Emulator.select(17, 1);

        // The play screen's resume: a setResumed(true) that comes after the game thread has seen
        // the flag cleared and before it waits must still release it.
        final PlayScreen play = GameScreen.playScreen;
        final Thread waiter = new Thread() {
            public void run() {
                play.waitUntilResumed();
            }
        };
        waiter.setDaemon(true);
        synchronized (PlayScreen.resumeLock) {
            PlayScreen.resumed = false;
            waiter.start();
            Emulator.waitUntil(new Emulator.Condition() {
                public boolean holds() {
                    return waiter.getState() == Thread.State.BLOCKED;
                }
            }, 10000);
            play.setResumed(true);
        }
        waiter.join(10000);
        assertFalse("play screen resumed", waiter.isAlive());

        final ByteArrayOutputStream log = new ByteArrayOutputStream();
        PrintStream out = System.out;
        System.setOut(new PrintStream(log, true));
        try {
            MIDletBridge.getMIDletAccess().destroyApp(true);
            // spa is sent on a thread of its own (not blocking): wait for the server's line.
            Emulator.waitUntil(new Emulator.Condition() {
                public boolean holds() {
                    return log.toString().contains("M7Server: spa ");
                }
            }, 10000);
        } finally {
            System.setOut(out);
        }
        assertTrue(log.toString(), log.toString().contains("M7Server: spa subno=5550100 code=1207"));
    }
}
