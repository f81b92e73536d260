/*
 * Connects a MIDlet to a remote game service and keeps the player's name. Settings come from JAD
 * properties. Every server call goes through request, which appends a function name to the base
 * URL and hands the parameters to ServerRequest, returning its Hashtable reply. The name lives in
 * playerName and is mirrored in a one-record RMS store by saveName and loadName. startApp sends a
 * start call and stores a name from the reply when none is known; destroyApp sends a stop call.
 */
package m7;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;
import javax.microedition.rms.RecordStore;

import unnamed.ServerRequest;

public abstract class GLMIDlet extends MIDlet {
	private String playerName;
	private String baseUrl;

	private static String storeName = "gl.pname";

	private ServerRequest connection;

	/**
	 * The subscriber number and base URL come from JAD properties. The base URL is M7-URI followed
	 * directly by M7-API, and each call adds "/" plus a function name to it. A name saved by an
	 * earlier run is read back here.
	 */
	public GLMIDlet() {
		this.connection = new ServerRequest(this);

		this.connection.subscriberNumber = getAppProperty("x-up-subno");
		this.baseUrl = getAppProperty("M7-URI") + getAppProperty("M7-API");

		if (this.playerName == null)
			this.playerName = loadName();
		else
			saveName(this.playerName);
	}

	public void startApp() throws MIDletStateChangeException {
		String params = "code=" + getAppProperty("M7-Game-Code");
		try {
			// The call blocks for a reply only when no name is known, so the reply's name entry
			// can be stored. Any failure, including a null reply, is swallowed and leaves the name
			// null.
			Hashtable table = request("sta", params, this.playerName == null);

			if (this.playerName == null)
				saveName(this.playerName = (String) table.get("name"));
		} catch (Exception e) {
			// Just ignore it
		}
	}

	public void destroyApp(boolean unconditional) throws MIDletStateChangeException {
		try {
			request("spa", "code=" + getGameCode(), false);
		} catch (Exception e) {
			e.printStackTrace();
			// Just ignore it
		}
	}

	/**
	 * Deleting the store first leaves one record with ID 1 in the new store, which is the record
	 * loadName reads. writeUTF puts a two-byte length before the text. Every failure is ignored,
	 * including closing a store that never opened.
	 */
	private void saveName(String playerName) {
		RecordStore store = null;
		ByteArrayOutputStream output = null;
		DataOutputStream dos = null;

		// Delete the name from storage in case it exists
		try {
			RecordStore.deleteRecordStore(storeName);
		} catch (Exception e) {
		}

		try {
			// Saving the player name into storage
			store = RecordStore.openRecordStore(storeName, true);

			// Converting player name to byte array
			output = new ByteArrayOutputStream();
			dos = new DataOutputStream(output);

			dos.writeUTF(playerName);
			dos.flush();

			// Get byte array
			byte[] dt = output.toByteArray();
			// Save player name into storage
			store.addRecord(dt, 0, dt.length);
		} catch (Exception e) {
		} finally {
			try {
				store.closeRecordStore();
			} catch (Exception e) {
			}

			try {
				output.close();
			} catch (Exception e) {
			}

			try {
				dos.close();
			} catch (Exception e) {
			}
		}
	}

	private String loadName() {
		RecordStore store = null;
		String playerName = null;

		try {
			store = RecordStore.openRecordStore(storeName, false);

			// A record longer than this 100-byte buffer makes getRecord throw, and the method then
			// returns null, as it does when the store does not exist.
			byte[] data = new byte[100];
			ByteArrayInputStream byteInputStream = new ByteArrayInputStream(
				data);
			DataInputStream dataInputStream = new DataInputStream(
				byteInputStream);

			store.getRecord(1, data, 0);
			playerName = dataInputStream.readUTF();

			byteInputStream.reset();
			byteInputStream.close();
			dataInputStream.close();
		} catch (Exception e) {

		} finally {
			// Closed on every path, so that saveName can delete the store.
			try {
				store.closeRecordStore();
			} catch (Exception e) {
			}
		}

		return playerName;
	}

	public final String fetchName(boolean forceRetrieve) throws Exception {
		if ((this.playerName == null) || (forceRetrieve)) {
			// This is always a blocking call. A null reply throws out of the method before the
			// cached name is replaced.
			this.playerName = (String) request("getPN", "", true).get("name");
			saveName(this.playerName);
		}

		return this.playerName;
	}

	public final void registerUser(String name, long phoneNumber,
		boolean blocking) throws Exception {
		String send = "name=" + name + "&" + "phone=" + phoneNumber;

		request("cnu", send, blocking);
	}

	public final void sendReport(boolean blocking) throws Exception {
		String code = "code=" + getGameCode();

		request("rtg", code, blocking);
	}

	public final Vector getTopLeaders(boolean blocking, Integer subGameCode)
		throws Exception {
		// With game code 42 and subGameCode 3 the parameters are code=42&sgcode=3; a null
		// subGameCode drops the second pair.
		String params = "code=" + getGameCode()
			+ (subGameCode != null ? "&sgcode=" + subGameCode : "");

		return parseLeaders(request("vt10", params, blocking));
	}

	public final Vector parseLeaders(Hashtable table) {
		if (table == null)
			return null;

		return (Vector) table.get("leaders");
	}

	public final boolean submitRating(short rating, boolean blocking)
		throws Exception {
		String params = "code=" + getGameCode() + "&rating=" + rating;
		request("rg", params, blocking);
		// The result is true whenever the request does not throw.
		return true;
	}

	public final int getGameCode() throws Exception {
		String gameCode = null;

		// A non-numeric property makes parseInt throw NumberFormatException instead of the generic
		// error below.
		if ((gameCode = getAppProperty("M7-Game-Code")) != null)
			return Integer.parseInt(gameCode);

		throw new Exception(
			ServerRequest.CODE_GENERIC + ServerRequest.SEPARATOR
				+ "Game code not specified in JAD file.");
	}

	private Hashtable request(String function, String params, boolean blocking)
		throws Exception {
		return this.connection.request(params, this.baseUrl + "/" + function,
			blocking);
	}
}
