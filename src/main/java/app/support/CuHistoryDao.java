/*
 * Stores, removes and serializes rows of one history table, always through the DatabaseHelper's
 * writable database, with table and column names taken from string resources. For export,
 * loadHistoryLines walks every row id, fetches that row's three columns through loadHistoryValues,
 * wraps them in a HistoryRow and encodes them as tagged text lines. For import, saveHistoryLines
 * parses tagged lines back into ContentValues and hands them to insertHistory. Both directions
 * rely on the same lt and gt resource strings and the field numbers 0 to 2, so the two must change
 * together.
 */
package app.support;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import gmin.app.reservations.ts.free.R;

import java.util.ArrayList;

public abstract class CuHistoryDao {

    /**
     * Deletes every row of the history table. It returns true whenever the delete ran, so
     * clearing 0 or 5 rows returns true.
     */
    public static boolean clearHistory(Context context, DatabaseHelper databaseHelper) {
        boolean retVal = true;
        int count = 0;
        SQLiteDatabase db = databaseHelper.getWritableDatabase();
        String tbl = context.getString(R.string.tbl_history_cu_rsv);
        String where = null;
        String[] whereParam = null;
        count = db.delete(tbl, where, whereParam);
        if (count >= 0) {;
        } else
            retVal = false;
        return retVal;
    }

    /**
     * Matches on the tc_hcur_hist_id column, not on the tc_id row key that loadHistoryValues
     * searches; the id is bound as text through the ? placeholder.
     */
    public static void deleteHistoryById(long id, Context context, DatabaseHelper databaseHelper) {
        SQLiteDatabase db = databaseHelper.getWritableDatabase();
        String tbl = context.getString(R.string.tbl_history_cu_rsv);
        String where = context.getString(R.string.tc_hcur_hist_id) + " = ?";
        String[] whereParam = {id+""};
        db.delete(tbl, where, whereParam);
    }

    /**
     * Returns one string per table row, or null rather than an empty list when the table is empty
     * or the query gives no cursor. Only the first string begins with the ltt, delim, nltt header,
     * because record is reset to an empty string after each row is added.
     */
    public static ArrayList loadHistoryLines(Context context, DatabaseHelper databaseHelper) {
        ArrayList recLines = new ArrayList();
        int lineInd = 0;
        ContentValues idsMap;
        long recordId;

        SQLiteDatabase db = databaseHelper.getWritableDatabase();
        String tbl = context.getString(R.string.tbl_history_cu_rsv);
        String delim = context.getString(R.string.a45f);
        String[] selectCol = {context.getString(R.string.tc_id)};
        Cursor csr = db.query(tbl,selectCol, null, null, null, null, null, null);
        String lt = context.getString(R.string.lt);
        String nlt = context.getString(R.string.nlt);
        String gt = context.getString(R.string.gt);
        String dr = context.getString(R.string.dr);
        String ndr = context.getString(R.string.ndr);
        String record = context.getString(R.string.ltt) + delim + context.getString(R.string.nltt);
        if (csr != null && csr.moveToFirst()) {
            do {
                recordId = csr.getLong(csr.getColumnIndex(context.getString(R.string.tc_id)));

                // Each record opens with dr, the row id and gt; for row id 7 this appends dr + "7"
                // + gt.
                record += dr + new Long(recordId) + gt;

                // A second query per row fetches its full values by tc_id, so n rows cost n + 1
                // queries.
                idsMap = loadHistoryValues(new Long(recordId), context, databaseHelper); // Load id map information
                HistoryRow historyRow = new HistoryRow(recordId, idsMap);
                // Each field is wrapped as lt + index + gt, then the value as text passed through
                // BackupHelper.base64Encode, then nlt + index + gt; saveHistoryLines reads back
                // these same indexes 0, 1 and 2.
                record += lt + "0" + gt + BackupHelper.base64Encode(""+ historyRow.getValues().getAsLong(context.getString(R.string.tc_hcur_hist_id))) + nlt + "0" + gt; // id
                record += lt + "1" + gt + BackupHelper.base64Encode(""+ historyRow.getValues().getAsLong(context.getString(R.string.tc_hcur_cu_id))) + nlt + "1" + gt;
                record += lt + "2" + gt + BackupHelper.base64Encode(""+ historyRow.getValues().getAsString(context.getString(R.string.tc_hcur_cu_name))) + nlt + "2" + gt;
                record += ndr;
                recLines.add(lineInd++, record);
                record = "";
            } while (csr.moveToNext());
        }
        else
            recLines = null;
        if (csr != null) csr.close();
        return recLines;
    }

    /**
     * Reads the first row whose tc_id equals hcuri and copies its three history columns into a new
     * ContentValues; returns null when no row matches.
     */
    public static ContentValues loadHistoryValues(long hcuri, Context context, DatabaseHelper databaseHelper) {
        ContentValues idsMap = new ContentValues();
        SQLiteDatabase db = databaseHelper.getWritableDatabase();
        String tbl = context.getString(R.string.tbl_history_cu_rsv);
        String[] selectCol = {"*"};
        String where = context.getString(R.string.tc_id) + " = ?";
        String param = ""+ hcuri;
        String[] whereParam = {param};
        Cursor csrs =db.query(tbl,selectCol, where, whereParam, null, null, null, null);
        if (csrs != null && csrs.moveToFirst()) {
            idsMap.put(context.getString(R.string.tc_hcur_hist_id), csrs.getLong(csrs.getColumnIndex(context.getString(R.string.tc_hcur_hist_id))));
            idsMap.put(context.getString(R.string.tc_hcur_cu_id), csrs.getLong(csrs.getColumnIndex(context.getString(R.string.tc_hcur_cu_id))));
            idsMap.put(context.getString(R.string.tc_hcur_cu_name), csrs.getString(csrs.getColumnIndex(context.getString(R.string.tc_hcur_cu_name))));
        }
        else
            idsMap = null;
        if (csrs != null)
            csrs.close();
        return idsMap;
    }

    /**
     * insertOrThrow raises an SQLException on failure instead of returning -1, so a returned value
     * is the new row id.
     */
    public static long insertHistory(ContentValues values, Context context, DatabaseHelper databaseHelper) {
        long retVal = 0;
        SQLiteDatabase db = databaseHelper.getWritableDatabase();
        String tbl = context.getString(R.string.tbl_history_cu_rsv);
        retVal =db.insertOrThrow(tbl,null,values);
        return retVal;
    }

    /**
     * Rebuilds one row from tagged lines and inserts it under row id rrid. Each payload runs from
     * just past the line's first '>' to its end and is passed through base64Decode; fields 0 and 1
     * are then parsed as Long. Lines matching no tag are skipped, and a repeated tag overwrites
     * the earlier value.
     */
    public static void saveHistoryLines(Context context, DatabaseHelper databaseHelper, long rrid, String[] recLines) {
        long retVal;
        ContentValues record = null;
        String lt = context.getString(R.string.lt);
        String gt = context.getString(R.string.gt);
        try {
            record = new ContentValues();
            record.put(context.getString(R.string.tc_id), new Long(rrid));
            for (String line: recLines) {
                if (line.startsWith(lt + "0" + gt)) {
                    retVal = new Long(BackupHelper.base64Decode(line.substring(line.indexOf(">") + 1, line.length())));
                    record.put(context.getString(R.string.tc_hcur_hist_id), retVal);
                } else if (line.startsWith(lt + "1" + gt)) {
                    retVal = new Long(BackupHelper.base64Decode(line.substring(line.indexOf(">") + 1, line.length())));
                    record.put(context.getString(R.string.tc_hcur_cu_id), retVal);
                } else if (line.startsWith(lt + "2" + gt))
                    record.put(context.getString(R.string.tc_hcur_cu_name), BackupHelper.base64Decode(line.substring(line.indexOf(">") + 1, line.length())));
            }
        } catch (Exception _x) {
            // Any parse or decode error drops the whole row, so nothing is inserted; a failing
            // insert below sits outside the try and still propagates.
            record = null;
        }
        if (record != null)
            retVal = insertHistory(record, context, databaseHelper);
    }
}
