/*
 * Keeps a row of long values as one semicolon-separated string in record 1 of the record store
 * "jj_rs". writeLong reads the whole row, replaces one field and writes it all back. Because every
 * method is synchronized, concurrent task threads cannot interleave these read-modify-write steps.
 * Field indices are fixed by the callers.
 */
package unnamed;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreFullException;

abstract class RecordStorage {
    /**
     * Returns -1 when there is no record or the field is empty, and callers treat -1 as unset. A
     * field that is not numeric makes Long.parseLong throw NumberFormatException.
     */
    public static synchronized long readLong(int i) {
        String[] parts = null;
        byte[] data = readRecord();
        if (data == null) {
            return -1;
        }
        parts = AppUtils.splitString(new String(data), ";");
        String value = parts[i];
        return value.length() > 0 ? Long.parseLong(value) : -1;
    }

    public static synchronized boolean writeLong(int i, long l) {
        String[] parts = null;
        byte[] data = readRecord();
        String raw = null;
        if (data == null) {
            raw = "";
            // With no record yet, the row starts as 13 separators, covering the field indices 0 to
            // 13 that TaskThread uses.
            for (int idx = 0; idx < 13; idx++) {
                raw = raw + ";";
            }
        } else {
            raw = new String(data);
        }
        parts = AppUtils.splitString(raw, ";");
        parts[i] = new Long(l).toString();
        raw = "";
        for (int idx = 0; idx < parts.length; idx++) {
            raw += parts[idx];
            if (idx < parts.length - 1) {
                raw += ";";
            }
        }
        boolean result = writeRecord(raw.getBytes());
        return result;
    }

    private static synchronized byte[] readRecord() {
        RecordStore rs = null;
        byte[] data = null;
        try {
            rs = RecordStore.openRecordStore("jj_rs", true);
            // Only record 1 is read, and the store is created if it does not exist. Any failure
            // leaves data null, the same result as an empty store.
            if (rs.getNumRecords() > 0) {
                data = new byte[rs.getRecordSize(1)];
                rs.getRecord(1, data, 0);
            }
        } catch (Exception ex) {
        }
        try {
            if (rs != null) {
                rs.closeRecordStore();
            }
        } catch (Exception ex) {
        }
        return data;
    }

    /**
     * Record 1 is overwritten if any record exists; otherwise the record is added. Any failure,
     * including a full store, returns false, and TaskThread uses that result to show item 18.
     */
    private static synchronized boolean writeRecord(byte[] data) {
        RecordStore rs = null;
        try {
            rs = RecordStore.openRecordStore("jj_rs", true);
            if (rs.getNumRecords() > 0) {
                rs.setRecord(1, data, 0, data.length);
            } else {
                int id = rs.addRecord(data, 0, data.length);
                if (id != 1) {
                }
            }
        } catch (RecordStoreFullException ex) {
            return false;
        } catch (Exception ex) {
            return false;
        } finally {
            try {
                rs.closeRecordStore();
            } catch (Exception ex) {
            }
        }
        return true;
    }
}
