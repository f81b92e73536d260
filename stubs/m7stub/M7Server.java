package m7stub;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

/**
 * STAND-IN for the game's server, which can't be had here. Written only from its callers
 * (m7.GLMIDlet and unnamed.ServerRequest); plain Java on the JDK's HTTP server, 127.0.0.1 only.
 *
 * Requests: POST to M7-URI + M7-API + "/" + function, a form body "k=v&k=v" (the client does no
 * URL encoding, so values are taken as sent) ending in class and v, the subscriber number in the
 * x-up-subno header. Functions: sta, spa, getPN, cnu (name, phone), rtg, vt10 (sgcode optional),
 * rg (rating); all but getPN and cnu carry the numeric game code "code".
 *
 * Replies, as ServerRequest parses them (ISO-8859-1, every line ends in '\n', always HTTP 200):
 * a first line "message" or "error", then "key=value" lines ("key:I=", ":S", ":J", ":B", ":Z" for
 * typed values; a line starting with a space continues the value), lists "key(" with elements
 * separated by "," lines and closed by ")", maps "key{" closed by "}". Every reply carries
 * methodKey (the function); an error reply carries code and description.
 *
 * State lives in memory: players by subscriber number (cnu), reports counted per game code and
 * subscriber (rtg), ratings per game code and subscriber (rg). vt10 lists the registered players
 * with reports for that game code, most reports first, at most ten: rank:I, name, score:I.
 */
public final class M7Server implements HttpHandler {
    public static final int UNKNOWN_FUNCTION = 1001;
    public static final int BAD_GAME_CODE = 1002;
    public static final int NO_SUBSCRIBER = 1003;
    public static final int NAME_TAKEN = 1004;
    public static final int BAD_FIELD = 1005;
    public static final int NOT_REGISTERED = 1006;

    private final HttpServer server;
    /** subscriber number -> {name, phone} */
    private final Map<String, String[]> players = new HashMap<String, String[]>();
    /** game code -> subscriber number -> reports sent */
    private final Map<Integer, Map<String, Integer>> reports = new HashMap<Integer, Map<String, Integer>>();
    /** game code -> subscriber number -> last rating */
    private final Map<Integer, Map<String, Short>> ratings = new HashMap<Integer, Map<String, Short>>();

    private M7Server(HttpServer server) {
        this.server = server;
    }

    /** Starts a server on 127.0.0.1:port (0 = any free port). */
    public static M7Server start(int port) throws IOException {
        HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        M7Server m7 = new M7Server(http);
        http.createContext("/", m7);
        http.start();
        return m7;
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    public static void main(String[] args) throws IOException {
        M7Server m7 = start(args.length > 0 ? Integer.parseInt(args[0]) : 18080);
        System.out.println("M7Server listening on 127.0.0.1:" + m7.getPort());
        System.out.flush();
    }

    public void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String function = path.substring(path.lastIndexOf('/') + 1);
        String subno = exchange.getRequestHeaders().getFirst("x-up-subno");
        if (subno != null && (subno.length() == 0 || "null".equals(subno))) {
            subno = null;
        }
        String body = new String(readAll(exchange.getRequestBody()), "ISO-8859-1");
        Map<String, String> fields = new HashMap<String, String>();
        String[] pairs = body.split("&");
        for (int i = 0; i < pairs.length; i++) {
            int eq = pairs[i].indexOf('=');
            if (eq > 0) {
                fields.put(pairs[i].substring(0, eq), pairs[i].substring(eq + 1));
            }
        }
        System.out.println("M7Server: " + function + " subno=" + subno + " " + body);
        System.out.flush();

        String reply = answer(function, subno, fields);
        byte[] bytes = reply.getBytes("ISO-8859-1");
        exchange.getResponseHeaders().set("Content-Type", "text/plain; charset=ISO-8859-1");
        exchange.sendResponseHeaders(200, bytes.length);
        OutputStream out = exchange.getResponseBody();
        out.write(bytes);
        out.close();
    }

    private synchronized String answer(String function, String subno, Map<String, String> fields) {
        boolean known = "sta".equals(function) || "spa".equals(function) || "getPN".equals(function)
                || "cnu".equals(function) || "rtg".equals(function) || "vt10".equals(function)
                || "rg".equals(function);
        if (!known) {
            return error(function, UNKNOWN_FUNCTION, "Unknown function " + function + ".");
        }
        Integer code = null;
        if (!"getPN".equals(function) && !"cnu".equals(function)) {
            code = number(fields.get("code"));
            if (code == null) {
                return error(function, BAD_GAME_CODE, "Missing or non-numeric game code.");
            }
        }
        if (subno == null && !"spa".equals(function)) {
            return error(function, NO_SUBSCRIBER, "No subscriber number.");
        }
        StringBuffer reply = new StringBuffer("message\n");
        field(reply, "methodKey", function);
        String[] player = subno != null ? players.get(subno) : null;

        if ("sta".equals(function)) {
            if (player != null) {
                field(reply, "name", player[0]);
            }
        } else if ("getPN".equals(function)) {
            if (player == null) {
                return error(function, NOT_REGISTERED, "No player registered for this subscriber.");
            }
            field(reply, "name", player[0]);
        } else if ("cnu".equals(function)) {
            String name = fields.get("name");
            String phone = fields.get("phone");
            if (name == null || name.trim().length() == 0) {
                return error(function, BAD_FIELD, "Missing name.");
            }
            if (phone == null || !phone.matches("-?[0-9]+")) {
                return error(function, BAD_FIELD, "Missing or non-numeric phone.");
            }
            for (Map.Entry<String, String[]> e : players.entrySet()) {
                if (!e.getKey().equals(subno) && e.getValue()[0].equals(name)) {
                    return error(function, NAME_TAKEN, "Name " + name + " is already taken.");
                }
            }
            players.put(subno, new String[] {name, phone});
            field(reply, "name", name);
        } else if ("rtg".equals(function)) {
            Map<String, Integer> counts = table(reports, code);
            Integer n = counts.get(subno);
            counts.put(subno, Integer.valueOf(n == null ? 1 : n.intValue() + 1));
            field(reply, "reports:I", String.valueOf(counts.get(subno)));
        } else if ("rg".equals(function)) {
            Short rating;
            try {
                rating = Short.valueOf(fields.get("rating"));
            } catch (RuntimeException e) {
                return error(function, BAD_FIELD, "Missing or non-numeric rating.");
            }
            table(ratings, code).put(subno, rating);
            field(reply, "rating:S", String.valueOf(rating));
            field(reply, "ratings:I", String.valueOf(table(ratings, code).size()));
        } else if ("vt10".equals(function)) {
            String sgcode = fields.get("sgcode");
            if (sgcode != null) {
                if (number(sgcode) == null) {
                    return error(function, BAD_FIELD, "Non-numeric sgcode.");
                }
                field(reply, "sgcode:I", sgcode);
            }
            leaders(reply, table(reports, code));
        }
        // spa (the game stops) needs no more than the acknowledgement.
        return reply.toString();
    }

    /** Registered players with reports, most reports first (then by name), at most ten. */
    private void leaders(StringBuffer reply, final Map<String, Integer> counts) {
        List<String> subnos = new ArrayList<String>();
        for (String s : counts.keySet()) {
            if (players.containsKey(s)) {
                subnos.add(s);
            }
        }
        Collections.sort(subnos, new Comparator<String>() {
            public int compare(String a, String b) {
                int c = counts.get(b).compareTo(counts.get(a));
                return c != 0 ? c : players.get(a)[0].compareTo(players.get(b)[0]);
            }
        });
        reply.append("leaders(\n");
        for (int i = 0; i < subnos.size() && i < 10; i++) {
            if (i > 0) {
                reply.append(",\n");
            }
            field(reply, "rank:I", String.valueOf(i + 1));
            field(reply, "name", players.get(subnos.get(i))[0]);
            field(reply, "score:I", String.valueOf(counts.get(subnos.get(i))));
        }
        reply.append(")\n");
    }

    private static String error(String function, int code, String description) {
        StringBuffer reply = new StringBuffer("error\n");
        field(reply, "methodKey", function);
        field(reply, "code", String.valueOf(code));
        field(reply, "description", description);
        return reply.toString();
    }

    /** key=value line; a newline inside the value becomes a continuation line (" ..."). */
    private static void field(StringBuffer reply, String key, String value) {
        reply.append(key).append('=').append(value.replace("\r", "").replace("\n", "\n ")).append('\n');
    }

    private static Integer number(String s) {
        try {
            return s == null ? null : Integer.valueOf(s);
        } catch (NumberFormatException e) {
            return null;
        }
    }

    private static <V> Map<String, V> table(Map<Integer, Map<String, V>> all, Integer code) {
        Map<String, V> t = all.get(code);
        if (t == null) {
            t = new HashMap<String, V>();
            all.put(code, t);
        }
        return t;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[1024];
        int n;
        while ((n = in.read(buf)) != -1) {
            out.write(buf, 0, n);
        }
        in.close();
        return out.toByteArray();
    }
}
