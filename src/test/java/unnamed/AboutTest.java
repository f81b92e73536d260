/*
 * Checks two main-menu items end to end in the emulator. It selects item 6, checks both pages of
 * screen 18 (credits, then the about text with the MIDlet-Version attribute in it), and goes back
 * to the main menu. It then puts a proxy in place of the emulator that records the URL passed to
 * platformRequest, selects item 7, and presses FIRE until a URL arrives.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.MicroEmulator;

/** About (main menu item 6: credits and about texts) and More games (item 7: the game's URL). */
public class AboutTest {

    @Test
    public void creditsAndAboutShowTheirTextsAndMoreGamesOpensTheUrl() throws Exception {
        Emulator.start();
        assertTrue("main menu", Emulator.waitUntil(Emulator.MAIN_MENU, 60000));
        Emulator.select(17, 6);
        Emulator.pressUntil(Emulator.FIRE, Emulator.menu(18));
        HelpTest.assertText(18, 0, Golf.texts[130]);
        Emulator.pressUntil(Emulator.SOFT_RIGHT, Emulator.menu(18));
        HelpTest.assertText(18, 1, Golf.texts[105] + Golf.instance.getAppProperty("MIDlet-Version") + Golf.texts[106]);
        Emulator.pressUntil(Emulator.SOFT_RIGHT, Emulator.MAIN_MENU);

        final MicroEmulator real = MIDletBridge.getMicroEmulator();
        final String[] requested = new String[1];
        MIDletBridge.setMicroEmulator((MicroEmulator) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class[] {MicroEmulator.class}, new InvocationHandler() {
                    // Only platformRequest is intercepted; every other call goes on to the real
                    // emulator. Returning FALSE tells the MIDlet it need not exit for the request.
                    public Object invoke(Object p, Method m, Object[] a) throws Throwable {
                        if (m.getName().equals("platformRequest")) {
                            requested[0] = (String) a[0];
                            return Boolean.FALSE;
                        }
                        return m.invoke(real, a);
                    }
                }));
        try {
            Emulator.select(17, 7);
            Emulator.pressUntil(Emulator.FIRE, new Emulator.Condition() {
                public boolean holds() {
                    return requested[0] != null;
                }
            });
        } finally {
            MIDletBridge.setMicroEmulator(real);
        }
        assertEquals("http://wap.golfgame.example", requested[0]);
    }
}
