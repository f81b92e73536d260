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
        Emulator.pressUntil(Emulator.FIRE, Emulator.menu(5));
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
