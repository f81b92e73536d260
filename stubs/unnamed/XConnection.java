package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Hashtable;

import javax.microedition.io.HttpConnection;

/**
 * STAND-IN for the handset's SMS channel, which cannot be had here. ServerRequest builds one for
 * every request and uses it for "sms" URLs in place of a network connection. Constructing one does
 * nothing. It sends nothing anywhere: it keeps the request method, the request properties and the
 * bytes written to its output stream (the last one written to is in XConnection.last, so a test can
 * read the message), and its reply is always empty with no response code (-1). An empty reply is
 * malformed for ServerRequest, so a purchase sent through here always reads as not paid.
 */
public class XConnection implements HttpConnection {
    /** The connection whose output stream was opened last, or null. */
    public static XConnection last;

    public String requestMethod = GET;
    public Hashtable requestProperties = new Hashtable();
    public ByteArrayOutputStream sent = new ByteArrayOutputStream();

    public XConnection() {
    }

    public String getURL() {
        return null;
    }

    public String getProtocol() {
        return "sms";
    }

    public String getHost() {
        return null;
    }

    public String getFile() {
        return null;
    }

    public String getRef() {
        return null;
    }

    public String getQuery() {
        return null;
    }

    public int getPort() {
        return 0;
    }

    public String getRequestMethod() {
        return requestMethod;
    }

    public void setRequestMethod(String method) {
        requestMethod = method;
    }

    public String getRequestProperty(String key) {
        return (String) requestProperties.get(key);
    }

    // A null value (such as a missing x-up-subno) is not kept.
    public void setRequestProperty(String key, String value) {
        if (value != null) {
            requestProperties.put(key, value);
        }
    }

    public int getResponseCode() {
        return -1;
    }

    public String getResponseMessage() {
        return null;
    }

    public long getExpiration() {
        return 0;
    }

    public long getDate() {
        return 0;
    }

    public long getLastModified() {
        return 0;
    }

    public String getHeaderField(String name) {
        return null;
    }

    public int getHeaderFieldInt(String name, int def) {
        return def;
    }

    public long getHeaderFieldDate(String name, long def) {
        return def;
    }

    public String getHeaderField(int n) {
        return null;
    }

    public String getHeaderFieldKey(int n) {
        return null;
    }

    public String getType() {
        return null;
    }

    public String getEncoding() {
        return null;
    }

    public long getLength() {
        return -1;
    }

    public InputStream openInputStream() {
        return new ByteArrayInputStream(new byte[0]);
    }

    public DataInputStream openDataInputStream() {
        return new DataInputStream(openInputStream());
    }

    public OutputStream openOutputStream() {
        last = this;
        return sent;
    }

    public DataOutputStream openDataOutputStream() {
        return new DataOutputStream(openOutputStream());
    }

    public void close() {
    }
}
