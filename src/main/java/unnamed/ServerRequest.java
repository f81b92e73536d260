/*
 * Sends a form-encoded POST on a worker thread and parses the line-based reply into a Hashtable.
 * request hands its arguments to run through fields and, when waiting, joins the thread and parses
 * the text run left in responseData. Otherwise run parses the reply itself and discards the
 * result. Failures surface as Exceptions whose message is a numeric code, a semicolon and text.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.io.Connection;
import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

import m7.GLMIDlet;

public final class ServerRequest implements Runnable {
   
    /**
     * Error codes lead exception messages and are joined to the text by SEPARATOR, as in
     * 2001;Failed to get response from server.
     */
    public static int CODE_NO_RESPONSE = 2001;
    public static int CODE_PROTOCOL = 2002;
    public static int CODE_UNKNOWN_MESSAGE = 2003;
    public static int CODE_INTERRUPTED = 2005;
    public static int CODE_GENERIC = 2006;
    public static String SEPARATOR = ";";
    private static String MALFORMED_RESPONSE;
    private String requestData;
    private String url;
    private String responseData;
    private boolean waitForResponse;
    private GLMIDlet midlet;
    public String subscriberNumber;

    static {
        // Static initialisers run in text order, so CODE_PROTOCOL is already 2002 here, giving
        // 2002;Response not formatted properly.
        MALFORMED_RESPONSE = CODE_PROTOCOL + SEPARATOR + "Response not formatted properly.";
    }

    public ServerRequest(GLMIDlet gameMidlet) { 
        requestData = null;
        url = null;
        responseData = null;
        midlet = null;
        subscriberNumber = null;
        this.midlet = gameMidlet;
    }

    public final Hashtable request(String reqParams, String url, boolean waitForResponse) throws Exception {
        // The worker reads these fields, so they are set before start(), whose happens-before edge
        // makes them visible to run.
        this.waitForResponse = waitForResponse;
        this.requestData = reqParams;
        this.url = url;
        Thread thread;
        (thread = new Thread(this)).start();
        if (waitForResponse) {
            try {
                thread.join();
            } catch (InterruptedException e) {
                throw new Exception(CODE_INTERRUPTED + SEPARATOR + "Request has been interrupted.");
            }
            // run() stores null after a network failure.
            if (responseData == null) {
                throw new Exception(CODE_NO_RESPONSE + SEPARATOR + "Failed to get response from server.");
            }
            // Passing true makes an error reply throw as code;description instead of being
            // returned.
            return parseResponse(responseData, true);
        }
        // Without waiting the caller gets no table; run parses and drops the reply.
        return null;
    }

    public final void run() {
        HttpConnection httpConnection = null;
        DataInputStream dataInputStream = null;
        DataOutputStream dataOutputStream = null;
        StringBuffer responseBuffer = new StringBuffer();
        String requestParams = requestData;
        boolean waitForResponse = this.waitForResponse;
        try {
            XConnection smsConnection = new XConnection();
            // A URL starting with "sms" uses XConnection instead of Connector; either is then cast
            // to HttpConnection and driven the same way.
            Connection connection = url.startsWith("sms") ? smsConnection : Connector.open(url, Connector.READ_WRITE);
            httpConnection = (HttpConnection) connection;
            // For reqParams a=1 the body is a=1&class=<midlet class>&v=2.1; null or empty params
            // leave just the class and version pairs.
            String content = requestParams != null && requestParams.length() > 0
                    ? requestParams + "&class=" + midlet.getClass().getName() + "&v=2.1"
                    : "class=" + midlet.getClass().getName() + "&v=2.1";
            httpConnection.setRequestMethod("POST");
            // A non-ASCII name encodes to more bytes than chars: length and body go by the bytes.
            byte[] body = content.getBytes();
            httpConnection.setRequestProperty("Content-Length", String.valueOf(body.length));
            httpConnection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            httpConnection.setRequestProperty("Connection", "close");
            // subscriberNumber is sent as is; it stays null unless a caller sets the public field.
            httpConnection.setRequestProperty("x-up-subno", subscriberNumber);
            dataOutputStream = httpConnection.openDataOutputStream();
            dataOutputStream.write(body, 0, body.length);
            dataInputStream = httpConnection.openDataInputStream();
            int ch;
            // Each byte is appended as one char, with no charset decoding, until the stream ends.
            while ((ch = dataInputStream.read()) != -1) {
                responseBuffer.append((char) ch);
            }
        } catch (Exception ex) {
            // When not waiting, the failure is ignored and whatever was read still reaches the
            // parse below.
            if (waitForResponse) {
                // No reply at all, which request() reports as such.
                responseData = null;
                return;
            }
        } finally {
            try {
                if (httpConnection != null) {
                    httpConnection.close();
                }
                if (dataInputStream != null) {
                    dataInputStream.close();
                }
                if (dataOutputStream != null) {
                    dataOutputStream.close();
                }
            } catch (Exception ex) {
            }
        }
        // A background reply is parsed only for its checks; the table and any exception are
        // discarded.
        if (!waitForResponse) {
            try {
                parseResponse(responseBuffer.toString(), false);
            } catch (Exception e) {
            }
        } else {
            responseData = responseBuffer.toString();
        }
    }

    /**
     * Needs a first line of message or error, then fields that include methodKey.
     */
    private static Hashtable parseResponse(String responseData, boolean isServerMessage) throws Exception {
        if (responseData == null) {
            throw new Exception(CODE_NO_RESPONSE + SEPARATOR + "No response from server.");
        }
        int index;
        String msgType;
        if ((index = responseData.indexOf(10, 0)) == -1) {
            throw new Exception(MALFORMED_RESPONSE);
        }
        if (!"message".equals(msgType = responseData.substring(0, index)) && !"error".equals(msgType)) {
            throw new Exception(CODE_UNKNOWN_MESSAGE + SEPARATOR + "Unknown server message.");
        }
        Hashtable responseHashtable = new Hashtable();
        // parseFields returns how far it read; any text it leaves, such as a last line with no
        // newline or a stray ) or }, fails this length check.
        if (index + 1 + parseFields(responseData.substring(index + 1), responseHashtable) != responseData.length()) {
            throw new Exception(MALFORMED_RESPONSE);
        }
        if (responseHashtable.get("methodKey") == null) {
            throw new Exception(CODE_PROTOCOL + SEPARATOR + "Unrecognized response from server");
        }
        if ("error".equals(msgType)) {
            if (responseHashtable.get("code") == null || responseHashtable.get("description") == null) {
                throw new Exception(CODE_PROTOCOL + SEPARATOR + "Unrecognized error from server");
            }
            if (isServerMessage) {
                throw new Exception(responseHashtable.get("code") + SEPARATOR + responseHashtable.get("description"));
            }
        }
        responseHashtable.put("msgType", msgType);
        return responseHashtable;
    }

    // Parses "key=value" lines (typed as "key:T=value"), "key(" lists and "key{" maps; returns the characters consumed.
    private static int parseFields(String fieldData, Hashtable outputTable) throws Exception {
        int cursor = 0;
        int newLineIndex;
        // Reading stops when no newline remains or at a line starting with , ) or }, which ends an
        // enclosing list or map.
        while ((newLineIndex = fieldData.indexOf(10, cursor)) != -1 && fieldData.charAt(cursor) != ',' && fieldData.charAt(cursor) != ')' && fieldData.charAt(cursor) != '}') {
            int equalIndex;
            // A line is read as key=value when an '=' (code 61) lies before its newline, except at
            // position 0; otherwise it must open a list or map, or be empty.
            if ((equalIndex = fieldData.indexOf(61, cursor)) <= 0 || equalIndex >= newLineIndex) {
                if (fieldData.charAt(newLineIndex - 1) == '(') {
                    String key = fieldData.substring(cursor, newLineIndex - 1);
                    cursor = newLineIndex + 1;
                    Vector vector;
                    // Items are field runs separated by , lines and closed by a ) line; cursor +=
                    // 2 steps over that character and its newline, so tags(\na=1\n,\na=2\n)\n
                    // gives two tables.
                    for (vector = new Vector(); ; cursor += 2) {
                        Hashtable hashtable = new Hashtable();
                        cursor += parseFields(fieldData.substring(cursor), hashtable);
                        if (hashtable.size() > 0) {
                            vector.addElement(hashtable);
                        }
                        if (fieldData.charAt(cursor) != ',') {
                            break;
                        }
                    }
                    if (fieldData.charAt(cursor) == ')') {
                        cursor += 2;
                        outputTable.put(key, vector);
                        continue;
                    }
                    throw new Exception(MALFORMED_RESPONSE);
                }
                if (fieldData.charAt(newLineIndex - 1) == '{') {
                    String key = fieldData.substring(cursor, newLineIndex - 1);
                    // Skips the newline so the child parse starts on the map's first field line;
                    // it must end on a } line.
                    ++newLineIndex;
                    Hashtable childTable;
                    cursor = newLineIndex + parseFields(fieldData.substring(newLineIndex), childTable = new Hashtable());
                    outputTable.put(key, childTable);
                    if (fieldData.charAt(cursor) == '}') {
                        cursor += 2;
                        continue;
                    }
                    throw new Exception(MALFORMED_RESPONSE);
                }
                // A line without '=' that opens nothing must be empty; the cursor then steps past
                // its newline.
                if (newLineIndex != cursor) {
                    throw new Exception(MALFORMED_RESPONSE);
                }
                ++cursor;
            } else {
                String key = fieldData.substring(cursor, equalIndex);
                StringBuffer value = new StringBuffer(fieldData.substring(equalIndex + 1, newLineIndex));
                // Following lines that start with a space continue the value: a=x\n y\n gives x, a
                // newline, then y, with that space dropped.
                while ((cursor = newLineIndex + 1) < fieldData.length() && fieldData.charAt(cursor) == ' ' && (newLineIndex = fieldData.indexOf(10, cursor)) != -1) {
                    value.append("\n" + fieldData.substring(cursor + 1, newLineIndex));
                }
                int colonIndex;
                // A key name:T stores a typed value under name: Z Boolean (true only for the text
                // true), S Short, J Long, B Byte, I Integer; other letters store nothing.
                if ((colonIndex = key.indexOf(58)) > 0 && colonIndex < key.length()) {
                    String rawValue = key.substring(colonIndex + 1);
                    if ("Z".equals(rawValue)) {
                        outputTable.put(key.substring(0, colonIndex), new Boolean("true".equals(value.toString())));
                    } else if ("S".equals(rawValue)) {
                        outputTable.put(key.substring(0, colonIndex), new Short(Short.parseShort(value.toString())));
                    } else if ("J".equals(rawValue)) {
                        outputTable.put(key.substring(0, colonIndex), new Long(Long.parseLong(value.toString())));
                    } else if ("B".equals(rawValue)) {
                        outputTable.put(key.substring(0, colonIndex), new Byte(Byte.parseByte(value.toString())));
                    } else if ("I".equals(rawValue)) {
                        outputTable.put(key.substring(0, colonIndex), Integer.valueOf(value.toString()));
                    }
                } else {
                    outputTable.put(key, value.toString());
                }
            }
        }
        return cursor;
    }
}
