package unnamed;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.Test;
import org.microemu.MIDletBridge;

/**
 * The emulator pauses and resumes the game at the main menu: the music stops and comes back, the
 * same screen is current and a key moves its selection. Destroying the game sends spa.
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
        MIDletBridge.getMIDletAccess().startApp();
        assertSame(GameScreen.screenStack, Emulator.current());
        assertSame(menu, GameScreen.screenStack.current);
        assertTrue("music back", Emulator.waitUntil(SoundOptionTest.started(), 10000));
        Emulator.select(17, 1);

        ByteArrayOutputStream log = new ByteArrayOutputStream();
        PrintStream out = System.out;
        System.setOut(new PrintStream(log, true));
        try {
            MIDletBridge.getMIDletAccess().destroyApp(true);
        } finally {
            System.setOut(out);
        }
        assertTrue(log.toString(), log.toString().contains("M7Server: spa subno=5550100 code=1207"));
    }
}
