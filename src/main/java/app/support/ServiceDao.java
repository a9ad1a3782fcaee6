/*
 * Reads and writes the service table through the shared DatabaseHelper, taking the table and
 * column names from string resources. Besides plain insert, update and delete, it round-trips rows
 * through a text form. getAllServicesAsStrings writes each row as marked, encoded fields numbered
 * 0 to 5, and importServiceFromStrings parses one row's field strings back and inserts them under
 * the given id. getServiceValues supplies the full column set for export, while getAllServices
 * loads a list without the note. Cursors are closed before returning, but the database handle is
 * left open.
 */
package app.support;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import gmin.app.reservations.ts.free.R;

import java.util.ArrayList;

public abstract class ServiceDao {

     /* Deletes all rows of the service table; true whenever the delete ran.
         */
        public static boolean deleteAll(Activity activity, DatabaseHelper dbHelper) {
            final String table = activity.getResources().getString(R.string.db_tbl_service);
            final SQLiteDatabase db = dbHelper.getWritableDatabase();
            // A null where clause removes every row and returns the number removed, which is zero
            // or more, so any call that returns normally yields true.
            int retVal =  db.delete(table, null, null);
            if (retVal >= 0) return true;
            else return false;
        } //deleteAll

        /* Delete by id
     */
        public static boolean deleteById(long id, Activity activity, DatabaseHelper dbHelper) {
            final String table = activity.getResources().getString(R.string.db_tbl_service);
            final String whereClause = "_id = ?";
            final String[] whereArgs = new String[]{""+id};

            final SQLiteDatabase db = dbHelper.getWritableDatabase();
            int retVal =  db.delete(table, whereClause, whereArgs);
            // The returned count is not inspected, so true comes back whether or not a row
            // matched.
            return true;
        } //deleteById

        /**
         * Builds one string per service for export and returns null, not an empty list, when the
         * table has no rows. Only the id column is queried here; each row's fields are then read
         * separately through getServiceValues.
         */
        public static ArrayList getAllServicesAsStrings(Context activity, DatabaseHelper dbHelper) {
            ArrayList u = new ArrayList ();
            int ptr=0;

            final String table = activity.getResources().getString(R.string.db_tbl_service);
            final String sep = activity.getResources().getString(R.string.a21f);

            final String[] colsep = new String[]{activity.getResources().getString(R.string.tc_id)};

            final SQLiteDatabase db = dbHelper.getWritableDatabase();
            final Cursor cu = db.query(table, colsep, null, null, null, null, null, null);

            // These markers are read once per call. q1 and q5 frame the row id, q3/q5 and q4/q5
            // open and close each numbered field, and q2 ends the row.
            final String q3 = activity.getResources().getString(R.string.lt);
            final String q4 = activity.getResources().getString(R.string.nlt);
            final String q5 = activity.getResources().getString(R.string.gt);
            final String q1 = activity.getResources().getString(R.string.dr);
            final String q2 = activity.getResources().getString(R.string.ndr);

            // the header is only written in front of the first row
            String row =
                    activity.getResources().getString(R.string.ltt) + sep +
                    activity.getResources().getString(R.string.nltt);

            if (cu != null && cu.moveToFirst()) {
                while (true) {
                    Long id = new Long(cu.getLong(cu.getColumnIndex(activity.getResources().getString(R.string.tc_id))));
                    // Each row opens with its id framed by q1 and q5.
                    row +=  q1 + id + q5;

                    ContentValues values = getServiceValues(id.longValue(), activity, dbHelper);
                    HistoryRow item = new HistoryRow (id, values);

                    // Fields are written in a fixed index order: 0 name, 1 note, 2 is_default, 3
                    // enabled, 4 default duration in minutes, 5 price. Each value is concatenated
                    // to a string before encoding, so a null value is encoded as the word null.
                    row +=
                            q3 + "" + 0 + q5 +
                                    BackupHelper.base64Encode("" + item.getValues().getAsString(activity.getResources().getString(R.string.tc_srvc_name))) +
                                    q4 + "" + 0 + q5 +
                                    q3 + "" + 1 + q5 +
                                    BackupHelper.base64Encode("" + item.getValues().getAsString(activity.getResources().getString(R.string.tc_srvc_note))) +
                                    q4 + "" + 1 + q5 +
                                    q3 + "" + 2 + q5 +
                                    BackupHelper.base64Encode("" + item.getValues().getAsInteger(activity.getResources().getString(R.string.tc_srvc_is_default))) +
                                    q4 + "" + 2 + q5 +
                                    q3 + "" + 3 + q5 +
                                    BackupHelper.base64Encode("" + item.getValues().getAsInteger(activity.getResources().getString(R.string.tc_srvc_enabled))) +
                                    q4 + "" + 3 + q5 +
                                    q3 + "" + 4 + q5 +
                                    BackupHelper.base64Encode("" + item.getValues().getAsInteger(activity.getResources().getString(R.string.tc_srvc_def_dur_mins))) +
                                    q4 + "" + 4 + q5 +
                                    q3 + "" + 5 + q5 +
                                    BackupHelper.base64Encode("" + item.getValues().getAsDouble(activity.getResources().getString(R.string.tc_srvc_price))) +
                                    q4 + "" + 5 + q5;

                    row += q2;

                    // Adding at ptr while ptr counts up from 0 is the same as appending, so list
                    // order follows cursor order.
                    u.add(ptr, row);
                    ptr++;
                    // Resetting row only after the element was added keeps each later element free
                    // of the previous row's text.
                    if (!cu.moveToNext()) break;
                    row = "";
                } //while
            } else u = null;

            if (cu!=null) cu.close();
            return u;
        } //getAllServicesAsStrings

        /**
         * Returns an empty ContentValues, never null, when no row has this id.
         */
        public static ContentValues getServiceValues(long id, Context c0, DatabaseHelper dbHelper) {
            ContentValues retVal = new ContentValues();
            String table = c0.getResources().getString(R.string.db_tbl_service);
            String where =  c0.getResources().getString(R.string.tc_id) + " = ?";
            // Selecting every column makes the note available, which getAllServices leaves out.
            String[] colSet = new String[] {"*"};
            String[] whereArg = new String[] {id+""};

            final SQLiteDatabase db = dbHelper.getWritableDatabase();
            Cursor cu = db.query(table, colSet, where, whereArg, /*groupBy*/null, /*having*/null, /*orderBy*/ null, /*limit*/ null);

            if (cu != null && cu.moveToFirst()) {
                String name = cu.getString(cu.getColumnIndex(c0.getResources().getString(R.string.tc_srvc_name)));
                String note = cu.getString(cu.getColumnIndex(c0.getResources().getString(R.string.tc_srvc_note)));
                int isDefault = cu.getInt(cu.getColumnIndex(c0.getResources().getString(R.string.tc_srvc_is_default)));
                int enabled = cu.getInt(cu.getColumnIndex(c0.getResources().getString(R.string.tc_srvc_enabled)));
                double price = cu.getDouble(cu.getColumnIndex(c0.getResources().getString(R.string.tc_srvc_price)));
                int defDurMin = cu.getInt(cu.getColumnIndex(c0.getResources().getString(R.string.tc_srvc_def_dur_mins)));

                retVal.put(c0.getResources().getString(R.string.tc_srvc_name), name);
                retVal.put(c0.getResources().getString(R.string.tc_srvc_note), note);
                retVal.put(c0.getResources().getString(R.string.tc_srvc_is_default), Integer.valueOf(isDefault));
                retVal.put(c0.getResources().getString(R.string.tc_srvc_enabled), Integer.valueOf(enabled));
                retVal.put(c0.getResources().getString(R.string.tc_srvc_def_dur_mins), Integer.valueOf(defDurMin));
                retVal.put(c0.getResources().getString(R.string.tc_srvc_price), Double.valueOf(price));
            } //if
            if (cu!=null) cu.close();
            return retVal;
        } //getServiceValues

        /** Fetch Service details from db, ordered by name
         */
        public static ArrayList<HistoryRow> getAllServices(Activity c0, DatabaseHelper dbHelper) {
            ArrayList u = new ArrayList ();
            int ptr=0;

            final String table = c0.getResources().getString(R.string.db_tbl_service);
            // The note column is not selected, so items from this list carry no note.
            final String[] mailCols = new String[]{
                    c0.getResources().getString(R.string.tc_id),
                    c0.getResources().getString(R.string.tc_srvc_name),
                    c0.getResources().getString(R.string.tc_srvc_is_default),
                    c0.getResources().getString(R.string.tc_srvc_enabled),
                    c0.getResources().getString(R.string.tc_srvc_price),
                    c0.getResources().getString(R.string.tc_srvc_def_dur_mins)
            };
            // COLLATE NOCASE sorts names without regard to case, so "apple" comes before "Banana".
            final String orderBy = c0.getResources().getString(R.string.tc_srvc_name) + " COLLATE NOCASE";

            final SQLiteDatabase db = dbHelper.getWritableDatabase();
            Cursor cu = db.query(table, mailCols, null, null, null, null, orderBy, null);

            if (cu != null && cu.moveToFirst()) {
                do {
                    Long id = new Long(cu.getLong(cu.getColumnIndex(c0.getResources().getString(R.string.tc_id))));

                    ContentValues updValues = new ContentValues();
                    updValues.put(c0.getResources().getString(R.string.tc_srvc_name), cu.getString(cu.getColumnIndex(c0.getResources().getString(R.string.tc_srvc_name))));
                    updValues.put(c0.getResources().getString(R.string.tc_srvc_is_default), cu.getInt(cu.getColumnIndex(c0.getResources().getString(R.string.tc_srvc_is_default))));
                    updValues.put(c0.getResources().getString(R.string.tc_srvc_enabled), cu.getInt(cu.getColumnIndex(c0.getResources().getString(R.string.tc_srvc_enabled))));
                    updValues.put(c0.getResources().getString(R.string.tc_srvc_price), cu.getDouble(cu.getColumnIndex(c0.getResources().getString(R.string.tc_srvc_price))));
                    updValues.put(c0.getResources().getString(R.string.tc_srvc_def_dur_mins), cu.getInt(cu.getColumnIndex(c0.getResources().getString(R.string.tc_srvc_def_dur_mins))));

                    HistoryRow item = new HistoryRow (id, updValues);

                    u.add(ptr, item);
                    ptr++;
                } while (cu.moveToNext());
            } //if

            if (cu!=null) cu.close();

            return u;
        } //getAllServices

        /**
         * insertOrThrow raises SQLException when the insert fails instead of returning -1.
         * Otherwise the new row id is returned.
         */
        public static long insert (ContentValues updValues, Activity activity, DatabaseHelper dbHelper) {
            final String table = activity.getResources().getString(R.string.db_tbl_service);

            final SQLiteDatabase db = dbHelper.getWritableDatabase();
            final long id = db.insertOrThrow(table, null, updValues);
            return id;
        } //insert

        /**
         * Parses one service's field strings, in the form written by getAllServicesAsStrings, and
         * inserts them as a new row. Lines that start with no known field prefix are skipped. If
         * anything inside the loop throws, the method returns without inserting.
         */
        public static void importServiceFromStrings(Activity activity, DatabaseHelper dbHelper, long id, String u[], boolean allowCreate) {
            ContentValues updValues = new ContentValues();
            updValues.clear();

            String q3 = activity.getResources().getString(R.string.lt);
            String q5 = activity.getResources().getString(R.string.gt);

            try {

                // The given id is written explicitly, so the imported row keeps that id instead of
                // receiving a new one.
                updValues.put(activity.getResources().getString(R.string.tc_id), id);

                for (String row : u) {

                    //idx -> 0-based
                    if (row.startsWith(q3 + "0" + q5)) {
                        // The value is the text after the first '>' character of the line, passed
                        // through BackupHelper.base64Decode.
                        String name = row.substring(row.indexOf(">") + 1, row.length());
                        name = BackupHelper.base64Decode(name);
                        updValues.put(activity.getResources().getString(R.string.tc_srvc_name), name);
                    } else if (row.startsWith(q3 + "1" + q5)) {
                        String note = row.substring(row.indexOf(">") + 1, row.length());
                        note = BackupHelper.base64Decode(note);
                        updValues.put(activity.getResources().getString(R.string.tc_srvc_note), note);
                    } else if (row.startsWith(q3 + "2" + q5)) {
                        String isDefault = row.substring(row.indexOf(">") + 1, row.length());
                        isDefault = BackupHelper.base64Decode(isDefault);
                        updValues.put(activity.getResources().getString(R.string.tc_srvc_is_default), new Integer(isDefault));
                    } else if (row.startsWith(q3 + "3" + q5)) {
                        String enabled = row.substring(row.indexOf(">") + 1, row.length());
                        enabled = BackupHelper.base64Decode(enabled);
                        updValues.put(activity.getResources().getString(R.string.tc_srvc_enabled), new Integer(enabled));
                    } else if (row.startsWith(q3 + "4" + q5)) {
                        String defDur = row.substring(row.indexOf(">") + 1, row.length());
                        defDur = BackupHelper.base64Decode(defDur);
                        // new Integer throws NumberFormatException on non-numeric text, which ends
                        // the whole import in the catch. Decoded text 30 stores a default duration
                        // of 30 minutes.
                        updValues.put(activity.getResources().getString(R.string.tc_srvc_def_dur_mins), new Integer(defDur));
                    } else if (row.startsWith(q3 + "5" + q5)) {
                        String price = row.substring(row.indexOf(">") + 1, row.length());
                        price = BackupHelper.base64Decode(price);
                        // A price such as 12.5 is parsed as a Double.
                        updValues.put(activity.getResources().getString(R.string.tc_srvc_price), new Double(price));
                    }
                } //for
            } catch (Exception e) {
                // Returning here skips the insert for a row with any unreadable field.
                updValues = null;
                return;
            } //try-catch

            if (updValues!= null) {
                // This call sits outside the try, so an SQLException from insertOrThrow reaches
                // the caller.
                insert (updValues, activity, dbHelper);
            } //if
        } //importServiceFromStrings

        /**
         * Updates the service row with the given id.
         */
        public static boolean update3(long id, ContentValues updValues, Activity activity, DatabaseHelper dbHelper) {
            final String table = activity.getResources().getString(R.string.db_tbl_service);
            // Matches on the literal _id column.
            final String where = "_id" + " = ?";
            final String[] whereArgs = new String[] {""+id};
            final SQLiteDatabase db = dbHelper.getWritableDatabase();
            // The updated-row count is discarded, so true is returned even when no row has this
            // id.
            db.update(table, updValues, where, whereArgs);
            return true;
        }

} //class
