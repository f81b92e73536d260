/*
 * Persists progress as one record in a MIDP record store. The record holds 3 ints from
 * Golf.counters, 2 from Golf.pairs and 14 from Golf.levelData, written in that order by
 * DataOutputStream, 76 bytes in all. loadGame reads them back, or writes defaults into an empty
 * store. saveGame rewrites the record whose id _recordID holds, then closes the store and clears
 * the field.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

public final class SaveStore {

    public static final void loadGame() {

        // Without an open store, only the in-memory defaults are set; nothing is read or written.
        if (SaveGameStore == null) {
            setDefaults();
            return;
        }

        /*
         * If no save data exists yet (eg new game), write the defaults.
         */
        try {
            // An empty store gets the defaults as its first record; any exception in this block
            // ends the load silently, keeping whatever values were already set.
            if (SaveGameStore.getNumRecords() == 0) {
                setDefaults();
                ByteArrayOutputStream bos = new ByteArrayOutputStream();
                DataOutputStream dos = new DataOutputStream(bos);

                try {

                    // Same layout as saveGame and the read below; all three must keep the same
                    // order and counts.
                    for (int i = 0; i < 3; i++) {
                        dos.writeInt(Golf.counters[i]);
                    }
                    for (int i = 0; i < 2; i++) {
                        dos.writeInt(Golf.pairs[i]);
                    }
                    for (int i = 0; i < 14; i++) {
                        dos.writeInt(Golf.levelData[i]);
                    }

                } catch (Exception e) {
                }

                byte[] b = bos.toByteArray();
                // The new record's id is kept so later saves overwrite that record.
                _recordID = SaveGameStore.addRecord(b, 0, b.length);
                return;
            }

            // Read the record just below the next record id
            _recordID = SaveGameStore.getNextRecordID();
            if (_recordID > 0) {
                _recordID -= 1;
            }
            byte[] b;

            b = SaveGameStore.getRecord(_recordID);
            if (b != null) {
                ByteArrayInputStream bis = new ByteArrayInputStream(b);
                DataInputStream dis = new DataInputStream(bis);

                for (int i = 0; i < 3; i++) {
                    Golf.counters[i] = dis.readInt();
                }
                // A first counter of 1 means there is no game to resume.
                Options.resumeAvailable = (Golf.counters[0] != 1);
                for (int i = 0; i < 2; i++) {
                    Golf.pairs[i] = dis.readInt();
                }
                for (int i = 0; i < 14; i++) {
                    Golf.levelData[i] = dis.readInt();
                }
                // Entries 4 and 13 are forced to 1 after every load, matching setDefaults.
                Golf.levelData[4] = 1;
                Golf.levelData[13] = 1;

            } else {
                setDefaults();
            }
        } catch (Exception e) {
        }
    }

    public static final void setDefaults() {
        for (int i = 0; i < 3; i++) {
            Golf.counters[i] = 0;
        }
        for (int i = 0; i < 2; i++) {
            Golf.pairs[i] = 0;
        }
        for (int i = 0; i < 14; i++) {
            Golf.levelData[i] = 0;
        }

        Golf.levelData[4] = 1;
        Golf.levelData[13] = 1;
    }

    public static final void saveGame() {

        if (SaveGameStore == null) {
            // Open the RecordStore for read and write access and create it if it doesn't exist
            try {
                // The second argument creates the store if it does not exist.
                SaveGameStore = RecordStore.openRecordStore("RoboShootSave1", true);
            } catch (RecordStoreException ex) {
                ex.printStackTrace();
            }
        }

        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        DataOutputStream dos = new DataOutputStream(bos);
        int i;

        try {
            for (i = 0; i < 3; i++) {
                dos.writeInt(Golf.counters[i]);
            }
            for (i = 0; i < 2; i++) {
                dos.writeInt(Golf.pairs[i]);
            }
            for (i = 0; i < 14; i++) {
                dos.writeInt(Golf.levelData[i]);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        byte[] b = bos.toByteArray();
        try {
            // Overwrites the record id set by loadGame; _recordID stays 0 until then.
            SaveGameStore.setRecord(_recordID, b, 0, b.length);
        } catch (RecordStoreException ex) {
            ex.printStackTrace();
        }

        try {
            SaveGameStore.closeRecordStore();
        } catch (Exception ex) {
        }
        // The store is closed after each save; loadGame reads only while this field is set, so the
        // store must be opened again before loading.
        SaveGameStore = null;
    }
    public static int _recordID = 0;
    public static RecordStore SaveGameStore;

}
