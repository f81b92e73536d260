/*
 * Runs the game's server calls against HTTP servers inside the test process. The first test uses
 * the emulator's own server at Emulator.server for a sequence of register, reports, top list,
 * rating and an attempt to take a name already held. The second uses a throwaway
 * com.sun.net.httpserver server that serves whatever reply[0] holds and records the request body
 * in reply[1], to exercise how ServerRequest parses replies and words its errors. The third swaps
 * the MIDlet bridge's MicroEmulator for a proxy that controls the M7-Game-Code property, and puts
 * the real one back in finally. Failures surface as exception messages of the form code;text.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.OutputStream;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.util.Hashtable;
import java.util.Vector;

import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.MicroEmulator;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import m7stub.M7Server;

/** The game's server calls (m7.GLMIDlet over ServerRequest), as the game makes them. */
public class ServerCallsTest {

    @Test
    public void registerNameReportTopTenRateAndTakenName() throws Exception {
        Emulator.start();
        Golf golf = Golf.instance;
        // Setup only: another subscriber holds the name "Taken1".
        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + Emulator.server.getPort() + "/m7/cnu").openConnection();
        c.setDoOutput(true);
        c.setRequestProperty("x-up-subno", "5550199");
        c.getOutputStream().write("name=Taken1&phone=1".getBytes("ISO-8859-1"));
        assertEquals(200, c.getResponseCode());

        golf.registerUser("Alice9", 13800000000L, true);
        assertEquals("Alice9", golf.fetchName(false));
        golf.sendReport(true);
        golf.sendReport(true);
        // After the two sendReport calls, getTopLeaders with Integer 2 must return one entry:
        // Alice9 with score 2.
        Vector leaders = golf.getTopLeaders(true, new Integer(2));
        assertEquals(1, leaders.size());
        assertEquals("Alice9", ((Hashtable) leaders.elementAt(0)).get("name"));
        assertEquals(new Integer(2), ((Hashtable) leaders.elementAt(0)).get("score"));
        // downloadBoard turns the same data into a MenuScreen, with names in row 0 and scores as
        // strings in row 1.
        MenuScreen board = ScoreBoard.downloadBoard(0, 2);
        assertEquals("Alice9", board.gridRows[0][0]);
        assertEquals("2", board.gridRows[1][0]);
        assertTrue(golf.submitRating((short) 7, true));
        // The taken name must throw with M7Server.NAME_TAKEN and the server's text, and fetchName
        // afterwards still gives Alice9.
        try {
            golf.registerUser("Taken1", 13800000001L, true);
            fail("a taken name was registered");
        } catch (Exception e) {
            assertEquals(M7Server.NAME_TAKEN + ";Name Taken1 is already taken.", e.getMessage());
        }
        assertEquals("Alice9", golf.fetchName(true));
    }

    /** ServerRequest: the whole body is sent; replies' typed keys, continuation lines, lists, maps, errors, bad replies. */
    @Test
    public void repliesAreParsedOrRejected() throws Exception {
        Emulator.start();
        // Slot 0 is the body served to the next request and slot 1 the body of the last request
        // received.
        final String[] reply = new String[2];
        // Port 0 lets the system choose a free port, which is read back for the URL.
        HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        http.createContext("/", new HttpHandler() {
            public void handle(HttpExchange x) throws java.io.IOException {
                reply[1] = new String(readAll(x.getRequestBody()));
                byte[] b = reply[0].getBytes("ISO-8859-1");
                x.sendResponseHeaders(200, b.length);
                OutputStream out = x.getResponseBody();
                out.write(b);
                out.close();
            }
        });
        http.start();
        String url = "http://127.0.0.1:" + http.getAddress().getPort() + "/m7/f";
        ServerRequest request = new ServerRequest(Golf.instance);
        try {
            // Suffixes :I :S :J :B :Z give typed values, and a line starting with a space
            // continues the previous value, so "a=b" then " c" becomes "a=b\nc". Brackets ( ) with
            // "," build lists of maps and { } builds a map, as the assertions below check.
            reply[0] = "message\nmethodKey=f\ni:I=-5\ns:S=7\nj:J=9000000000\nb:B=3\nz:Z=true\ntext=a=b\n c\n"
                    + "list(\nname=x\n,\nname=y\nm{\nk=v\n}\n)\nmap{\ninner(\n)\n}\n";
            Hashtable t = request.request("name=\u73a9\u5bb6&phone=1", url, true);
            // Cut short where the default charset takes more bytes than chars (e.g. UTF-8).
            assertTrue(reply[1], reply[1].endsWith("&phone=1&class=unnamed.Golf&v=2.1"));
            assertEquals(new Integer(-5), t.get("i"));
            assertEquals(new Short((short) 7), t.get("s"));
            assertEquals(new Long(9000000000L), t.get("j"));
            assertEquals(new Byte((byte) 3), t.get("b"));
            assertEquals(Boolean.TRUE, t.get("z"));
            assertEquals("a=b\nc", t.get("text"));
            Vector list = (Vector) t.get("list");
            assertEquals(2, list.size());
            assertEquals("y", ((Hashtable) list.elementAt(1)).get("name"));
            assertEquals("v", ((Hashtable) ((Hashtable) list.elementAt(1)).get("m")).get("k"));
            assertEquals(0, ((Vector) ((Hashtable) t.get("map")).get("inner")).size());
            // The reply's first line is stored under msgType.
            assertEquals("message", t.get("msgType"));

            // Each pair is a reply and the message it must raise. An error reply joins its code
            // and description with ";". A line without "=" and a mismatched bracket are formatting
            // errors. An unknown first line is 2003, and a reply lacking methodKey or an error
            // lacking a description each get their own 2002 text.
            String[][] cases = {
                {"error\nmethodKey=f\ncode=1004\ndescription=Taken; try again\n", "1004;Taken; try again"},
                {"message\nmethodKey=f\nextra\n", "2002;Response not formatted properly."},
                {"message\nmethodKey=f\nlist(\nname=x\n}\n", "2002;Response not formatted properly."},
                {"hello\nmethodKey=f\n", "2003;Unknown server message."},
                {"message\nname=x\n", "2002;Unrecognized response from server"},
                {"error\nmethodKey=f\ncode=1\n", "2002;Unrecognized error from server"},
            };
            for (int i = 0; i < cases.length; i++) {
                reply[0] = cases[i][0];
                // The reply itself is the assertion message, so a failing case names the body that
                // caused it.
                assertEquals(cases[i][0], cases[i][1], failure(request, url));
            }
        } finally {
            // Stopping the server here lets the next request to the same URL find nothing
            // listening.
            http.stop(0);
        }
        // No server at all: no response.
        assertEquals("2001;Failed to get response from server.", failure(request, url));
    }

    /** spa, rtg, vt10 and rg need a numeric M7-Game-Code and fail before sending without one. */
    @Test
    public void callsFailWithoutNumericGameCode() throws Exception {
        Emulator.start();
        final MicroEmulator real = MIDletBridge.getMicroEmulator();
        final String[] code = new String[1];
        MIDletBridge.setMicroEmulator((MicroEmulator) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class[] {MicroEmulator.class}, new InvocationHandler() {
                    // Only getAppProperty("M7-Game-Code") is answered from code[0]; every other
                    // call goes to the real emulator.
                    public Object invoke(Object p, Method m, Object[] a) throws Throwable {
                        if (m.getName().equals("getAppProperty") && "M7-Game-Code".equals(a[0])) {
                            return code[0];
                        }
                        return m.invoke(real, a);
                    }
                }));
        try {
            // Pass 0 has no property and expects the CODE_GENERIC message; pass 1 has "12x" and
            // expects a NumberFormatException, marked by a null expected message.
            for (int i = 0; i < 2; i++) {
                code[0] = i == 0 ? null : "12x";
                String expected = i == 0 ? ServerRequest.CODE_GENERIC + ";Game code not specified in JAD file." : null;
                try {
                    // fail throws AssertionError, an Error rather than an Exception, so the catch
                    // below doesn't swallow it.
                    Golf.instance.sendReport(true);
                    fail("rtg");
                } catch (Exception e) {
                    check(expected, e);
                }
                try {
                    Golf.instance.getTopLeaders(true, null);
                    fail("vt10");
                } catch (Exception e) {
                    check(expected, e);
                }
                try {
                    Golf.instance.submitRating((short) 3, true);
                    fail("rg");
                } catch (Exception e) {
                    check(expected, e);
                }
            }
        } finally {
            MIDletBridge.setMicroEmulator(real);
        }
    }

    /**
     * A null message means the call must have failed on parsing the code.
     */
    private static void check(String message, Exception e) {
        if (message != null) {
            assertEquals(message, e.getMessage());
        } else {
            assertTrue(e.toString(), e instanceof NumberFormatException);
        }
    }

    /**
     * Reads one byte at a time until -1, and leaves the stream open.
     */
    private static byte[] readAll(java.io.InputStream in) throws java.io.IOException {
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        for (int b; (b = in.read()) != -1;) {
            out.write(b);
        }
        return out.toByteArray();
    }

    /**
     * Sends a null body and returns "no failure" when the call succeeds, so assertEquals reports
     * that instead of passing.
     */
    private static String failure(ServerRequest request, String url) {
        try {
            request.request(null, url, true);
            return "no failure";
        } catch (Exception e) {
            return e.getMessage();
        }
    }
}
