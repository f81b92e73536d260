package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import javax.microedition.media.Player;

import org.junit.Test;

/** Options > Sound from the main menu: "off" stops the menu music, "on" starts track 6 again. */
public class SoundOptionTest {

    @Test
    public void soundOffStopsTheMenuMusicAndOnStartsItAgain() throws Exception {
        Emulator.start();
        assertTrue("main menu", Emulator.waitUntil(Emulator.MAIN_MENU, 60000));
        assertTrue("menu music started", Emulator.waitUntil(started(), 10000));

        Emulator.select(17, 4);
        Emulator.pressUntil(Emulator.FIRE, Emulator.menu(10));
        setSound(1);
        assertFalse(Golf.soundEnabled);
        assertNull(Golf.player);

        setSound(0);
        assertTrue(Golf.soundEnabled);
        assertTrue("track 6 started", Emulator.waitUntil(started(), 10000));
        assertEquals(6, Golf.musicTrack);
    }

    /** Options item 0 opens the sound list; the chosen item is confirmed and Options comes back. */
    static void setSound(int item) throws Exception {
        Emulator.select(10, 0);
        final Player before = Golf.player;
        Emulator.pressUntil(Emulator.FIRE, Emulator.menu(5));
        final boolean on = Golf.soundEnabled;
        assertTrue("music settled", Emulator.waitUntil(new Emulator.Condition() {
            public boolean holds() {
                // Showing the list restarts the music (MenuScreen.showNotify); a start still under
                // way on another thread would set Golf.player after "off" has cleared it.
                if (on && (Golf.player == before || !started().holds())) {
                    return false;
                }
                for (StackTraceElement[] stack : Thread.getAllStackTraces().values()) {
                    for (int i = 0; i < stack.length; i++) {
                        if (stack[i].getMethodName().equals("playMusic")) {
                            return false;
                        }
                    }
                }
                return true;
            }
        }, 30000));
        Emulator.select(5, item);
        Emulator.pressUntil(Emulator.FIRE, Emulator.menu(10));
    }

    static Emulator.Condition started() {
        return new Emulator.Condition() {
            public boolean holds() {
                Player p = Golf.player;
                return p != null && p.getState() == Player.STARTED;
            }
        };
    }
}
