/*
 * Static helpers read and write rows of a vehicle table through a SQLiteDatabase obtained from
 * DatabaseHelper, with table and column names taken from string resources. Reads copy columns into
 * ContentValues, mostly wrapped with the row id in a HistoryRow, and return them in ArrayLists.
 * exportAll turns each row into one tagged string whose nine fields are base64-encoded with
 * BackupHelper. importRow parses such fields back by the same tags 0 to 8 and inserts the row
 * under its exported id. Deletes and updates are keyed either by the row id or by the owner
 * column.
 */
package app.support;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;

import gmin.app.reservations.ts.free.R;

import java.util.ArrayList;

public abstract class VehicleDao {
    public static int defaultCount = 1;
    public static int rowCount = 0;

    public static boolean deleteAll(Activity activity, DatabaseHelper database) {
        String m_tbl_vehicle = activity.getResources().getString(R.string.tbl_vehicle);

        SQLiteDatabase mDb = database.getWritableDatabase();
        // A null where clause makes delete remove every row of the vehicle table and return the
        // number removed.
        int deleteRows = mDb.delete(m_tbl_vehicle, null, null);

        boolean ok = false;
        // True whenever the delete ran, whatever the number of vehicles removed.
        if (deleteRows >= 0) {
            ok = true;
        }
        return ok;
    }

    public static void deleteByOwner(long owner_id, Activity activity, DatabaseHelper database) {
        String m_tbl_vehicle = activity.getResources().getString(R.string.tbl_vehicle);
        // The owner id is passed as a bound argument string, so every vehicle whose owner column
        // equals owner_id is removed, and no match removes nothing.
        String whereClauseDelete = activity.getString(R.string.tc_veh_owner_id) + " = ?";
        String[] whereArgsDelete = new String[] { "" + owner_id };

        SQLiteDatabase mDb = database.getWritableDatabase();
        mDb.delete(m_tbl_vehicle, whereClauseDelete, whereArgsDelete);
    }

    public static boolean deleteById(long id, Activity activity, DatabaseHelper database) {
        String m_tbl_vehicle = activity.getResources().getString(R.string.tbl_vehicle);
        // Keyed on BaseColumns._ID rather than the tc_id resource used by the read methods; true
        // is returned whether or not a row matched.
        String whereClauseDelete = BaseColumns._ID + " = ?";
        String[] whereArgsDelete = new String[] { "" + id };

        SQLiteDatabase mDb = database.getWritableDatabase();
        mDb.delete(m_tbl_vehicle, whereClauseDelete, whereArgsDelete);
        return true;
    }

    /**
     * Returns one string per vehicle, or null when the table has no rows, whereas listSummaries
     * and listByOwner return an empty list.
     */
    public static ArrayList exportAll(Context context, DatabaseHelper database) {
        ArrayList r0 =  null;
        String m_tbl_vehicle = context.getResources().getString(R.string.tbl_vehicle);
        String sep = context.getResources().getString(R.string.a43f);

        // Only ids are selected here; the full row for each id is fetched again through getValues,
        // one extra query per vehicle.
        String[] fields = { context.getResources().getString(R.string.tc_id) };
        SQLiteDatabase mDb = database.getWritableDatabase();
        Cursor ct = mDb.query(m_tbl_vehicle, fields, null, null, null, null, null, null);

        String lt = context.getResources().getString(R.string.lt);
        String nlt = context.getResources().getString(R.string.nlt);
        String gt = context.getResources().getString(R.string.gt);
        String dr = context.getResources().getString( R.string.dr);
        String ndr = context.getResources().getString(R.string.ndr);
        String ltt = context.getResources().getString(R.string.ltt);
        String nltt = context.getResources().getString(R.string.nltt);

        r0 = new ArrayList();

        // The ltt, sep and nltt header is prepended to the first row's string only, because bufStr
        // is reset after each row is added.
        String bufStr = ltt + sep + nltt;
        int index = 0;
        // moveToFirst is false for an empty result, which sends control to the branch that returns
        // null.
        if (ct != null && ct.moveToFirst()) {
            // loop of db records
            do {
                // read and store singular row
                Long id = new Long(ct.getLong(ct.getColumnIndex(context.getResources().getString(R.string.tc_id))));
                // Each row string opens with dr, the id and gt, and closes with ndr. Each of its
                // nine fields is written as lt, a tag digit and gt, then the base64 text, then
                // nlt, the same digit and gt. Tags 0 to 8 are owner id, type, registration,
                // mileage, oil change timestamp, inspection timestamp, production year, brand type
                // and note, and importRow relies on this numbering.
                bufStr += dr + id + gt;
                ContentValues values = getValues(id, context, database);
                HistoryRow hr = new HistoryRow(id, values);
                // read fields and append them to the row string
                bufStr += lt + "0" + gt + BackupHelper.base64Encode("" + hr.getValues().getAsLong(context.getResources().getString(R.string.tc_veh_owner_id))) + nlt + "0" + gt;
                // Values become text through "" + value, so a null string column is encoded as the
                // text null, and the Integer type column is written as its decimal digits.
                bufStr += lt + "1" + gt + BackupHelper.base64Encode("" + hr.getValues().getAsString(context.getResources().getString(R.string.tc_veh_type))) + nlt + "1" + gt;
                bufStr += lt + "2" + gt + BackupHelper.base64Encode("" + hr.getValues().getAsString(context.getResources().getString(R.string.tc_veh_registration_no))) + nlt + "2" + gt;
                bufStr += lt + "3" + gt + BackupHelper.base64Encode("" + hr.getValues().getAsInteger(context.getResources().getString(R.string.tc_veh_mileage))) + nlt + "3" + gt;
                bufStr += lt + "4" + gt + BackupHelper.base64Encode("" + hr.getValues().getAsLong(context.getResources().getString(R.string.tc_veh_oil_change_ts))) + nlt + "4" + gt;
                bufStr += lt + "5" + gt + BackupHelper.base64Encode("" + hr.getValues().getAsLong(context.getResources().getString(R.string.tc_veh_tech_insp_ts))) + nlt + "5" + gt;
                bufStr += lt + "6" + gt + BackupHelper.base64Encode("" + hr.getValues().getAsInteger(context.getResources().getString(R.string.tc_veh_prod_year))) + nlt + "6" + gt;
                bufStr += lt + "7" + gt + BackupHelper.base64Encode("" + hr.getValues().getAsString(context.getResources().getString(R.string.tc_veh_brand_type))) + nlt + "7" + gt;
                bufStr += lt + "8" + gt + BackupHelper.base64Encode("" + hr.getValues().getAsString(context.getResources().getString(R.string.tc_veh_note))) + nlt + "8" + gt;
                bufStr +=  ndr;
                r0.add(index, bufStr);
                index += 1;
                bufStr = "";
            }
            while (ct.moveToNext());
        }
        else {
            r0 = null;  // no data
        }
        // The cursor is closed on both the data path and the empty path before returning.
        if (ct != null) ct.close();
        return r0;
    }

    /**
     * Looks the row up by the tc_id column and copies nine columns, not the id itself. Owner id
     * and timestamps are stored as Long, type, mileage and year as Integer, and the rest as
     * String. Returns null when no row has that id.
     */
    public static ContentValues getValues(long id, Context context, DatabaseHelper database) {
        ContentValues values = new ContentValues();
        String m_tbl_vehicle = context.getResources().getString(R.string.tbl_vehicle);
        String[] fields = { "*" };
        String whereClause = context.getResources().getString(R.string.tc_id) +" = ?";
        String[] whereArgs = new String[]{"" + id};
        SQLiteDatabase mDb = database.getWritableDatabase();
        Cursor ct = mDb.query(m_tbl_vehicle, fields, whereClause, whereArgs, null, null, null, null);
        if (ct != null && ct.moveToFirst()) {
            // populate data:
            values.put(context.getResources().getString(R.string.tc_veh_owner_id), new Long(ct.getLong(ct.getColumnIndex(context.getResources().getString(R.string.tc_veh_owner_id)))));
            values.put(context.getResources().getString(R.string.tc_veh_type), new Integer(ct.getInt(ct.getColumnIndex(context.getResources().getString(R.string.tc_veh_type)))));
            values.put(context.getResources().getString(R.string.tc_veh_registration_no), ct.getString(ct.getColumnIndex(context.getResources().getString(R.string.tc_veh_registration_no))));
            values.put(context.getResources().getString(R.string.tc_veh_mileage), new Integer(ct.getInt(ct.getColumnIndex(context.getResources().getString(R.string.tc_veh_mileage)))));
            values.put(context.getResources().getString(R.string.tc_veh_oil_change_ts), new Long(ct.getLong(ct.getColumnIndex(context.getResources().getString(R.string.tc_veh_oil_change_ts)))));
            values.put(context.getResources().getString(R.string.tc_veh_tech_insp_ts), new Long(ct.getLong(ct.getColumnIndex(context.getResources().getString(R.string.tc_veh_tech_insp_ts)))));
            values.put(context.getResources().getString(R.string.tc_veh_prod_year), new Integer(ct.getInt(ct.getColumnIndex(context.getResources().getString(R.string.tc_veh_prod_year)))));
            values.put(context.getResources().getString(R.string.tc_veh_brand_type), ct.getString(ct.getColumnIndex(context.getResources().getString(R.string.tc_veh_brand_type))));
            values.put(context.getResources().getString(R.string.tc_veh_note), ct.getString(ct.getColumnIndex(context.getResources().getString(R.string.tc_veh_note))));
        }
        else {
            values = null;
        }
        if (ct != null) {
            ct.close();
        }
        return values;
    }

    /**
     * Selects only id, type, registration and owner, sorted by registration ascending, so each
     * HistoryRow holds just three values; an empty table yields an empty list.
     */
    public static ArrayList listSummaries(Activity activity, DatabaseHelper database) {
        ArrayList r0 =  new ArrayList();
        String m_tbl_vehicle = activity.getResources().getString(R.string.tbl_vehicle);

        String[] fields = {activity.getString(R.string.tc_id), activity.getString(R.string.tc_veh_type), activity.getString(R.string.tc_veh_registration_no), activity.getString(R.string.tc_veh_owner_id)};
        String orderBy = activity.getResources().getString(R.string.tc_veh_registration_no) + " ASC";

        SQLiteDatabase mDb = database.getWritableDatabase();
        Cursor ct = mDb.query(m_tbl_vehicle, fields, null, null, null, null, orderBy, null);

        int index = 0;
        if (ct != null && ct.moveToFirst()) {
            // loop of db records
            do {
                // read and store singular row
                Long id = new Long(ct.getLong(ct.getColumnIndex(activity.getResources().getString(R.string.tc_id))));
                ContentValues values = new ContentValues();
                values.put(activity.getResources().getString(R.string.tc_veh_owner_id), ct.getLong(ct.getColumnIndex(activity.getResources().getString(R.string.tc_veh_owner_id))));
                values.put(activity.getResources().getString(R.string.tc_veh_type), new Integer(ct.getInt(ct.getColumnIndex(activity.getResources().getString(R.string.tc_veh_type)))));
                values.put(activity.getResources().getString(R.string.tc_veh_registration_no), ct.getString(ct.getColumnIndex(activity.getResources().getString(R.string.tc_veh_registration_no))));
                HistoryRow hr = new HistoryRow(id, values);
                r0.add(index, hr);
                index += 1;
            }
            while (ct.moveToNext());
        }
        if (ct != null) ct.close();
        return r0;
    }

    /**
     * Copies the same nine columns as getValues, limited to rows whose owner column equals
     * employeeId; no match yields an empty list.
     */
    public static ArrayList listByOwner(Activity activity, DatabaseHelper database, long employeeId) {
        ArrayList r0 =  new ArrayList();
        String m_tbl_vehicle = activity.getResources().getString(R.string.tbl_vehicle);
        String[] fields = { "*" };
        String whereClause = activity.getString(R.string.tc_veh_owner_id) + " = ?";
        String[] whereArgs = new String[] { "" + employeeId };
        // The order clause carries no direction, so SQLite sorts by registration ascending, as in
        // listSummaries.
        String orderBy = activity.getResources().getString(R.string.tc_veh_registration_no);

        SQLiteDatabase mDb = database.getWritableDatabase();
        Cursor ct = mDb.query(m_tbl_vehicle, fields, whereClause, whereArgs, null, null, orderBy, null);

        int index = 0;
        if (ct != null && ct.moveToFirst()) {
            // loop of db records
            do {
                // read and store singular row
                Long id = new Long(ct.getLong(ct.getColumnIndex(activity.getResources().getString(R.string.tc_id))));
                ContentValues values = new ContentValues();
                values.put(activity.getResources().getString(R.string.tc_veh_owner_id), ct.getLong(ct.getColumnIndex(activity.getResources().getString(R.string.tc_veh_owner_id))));
                values.put(activity.getResources().getString(R.string.tc_veh_type), new Integer(ct.getInt(ct.getColumnIndex(activity.getResources().getString(R.string.tc_veh_type)))));
                values.put(activity.getResources().getString(R.string.tc_veh_registration_no), ct.getString(ct.getColumnIndex(activity.getResources().getString(R.string.tc_veh_registration_no))));
                values.put(activity.getResources().getString(R.string.tc_veh_mileage), new Integer(ct.getInt(ct.getColumnIndex(activity.getResources().getString(R.string.tc_veh_mileage)))));
                values.put(activity.getResources().getString(R.string.tc_veh_oil_change_ts), new Long(ct.getLong(ct.getColumnIndex(activity.getResources().getString(R.string.tc_veh_oil_change_ts)))));
                values.put(activity.getResources().getString(R.string.tc_veh_tech_insp_ts), new Long(ct.getLong(ct.getColumnIndex(activity.getResources().getString(R.string.tc_veh_tech_insp_ts)))));
                values.put(activity.getResources().getString(R.string.tc_veh_prod_year), new Integer(ct.getInt(ct.getColumnIndex(activity.getResources().getString(R.string.tc_veh_prod_year)))));
                values.put(activity.getResources().getString(R.string.tc_veh_brand_type), ct.getString(ct.getColumnIndex(activity.getResources().getString(R.string.tc_veh_brand_type))));
                values.put(activity.getResources().getString(R.string.tc_veh_note), ct.getString(ct.getColumnIndex(activity.getResources().getString(R.string.tc_veh_note))));
                HistoryRow hr = new HistoryRow(id, values);
                r0.add(index, hr);
                index += 1;
            }
            while (ct.moveToNext());
        }
        if (ct != null) ct.close();
        return r0;
    }

    /**
     * Returns an empty string when no row has that id, and otherwise the stored value, which is
     * null for a null column.
     */
    public static String getRegistrationNo(long id, Context context, DatabaseHelper database) {
        String _return = "";
        String m_tbl_vehicle = context.getResources().getString(R.string.tbl_vehicle);
        String[] fields = { context.getResources().getString(R.string.tc_veh_registration_no) };
        String whereClause = context.getResources().getString(R.string.tc_id) +" = ?";
        String[] whereArgs = new String[]{"" + id};
        SQLiteDatabase mDb = database.getWritableDatabase();
        Cursor ct = mDb.query(m_tbl_vehicle, fields, whereClause, whereArgs, null, null, null, null);
        if (ct != null && ct.moveToFirst()) {
            // fill data
            _return = ct.getString(ct.getColumnIndex(context.getResources().getString(R.string.tc_veh_registration_no)));
        }
        if (ct != null) ct.close();
        return _return;
    }

    public static long insert(ContentValues values, Activity activity, DatabaseHelper database) {

        String m_tbl_vehicle = activity.getResources().getString(R.string.tbl_vehicle);

        SQLiteDatabase mDb = database.getWritableDatabase();
        // insertOrThrow raises SQLException instead of returning -1 when the insert fails; on
        // success it returns the new row id.
        long id = mDb.insertOrThrow(m_tbl_vehicle, null, values);
        return id;
    }

    public static void importRow(Activity activity, DatabaseHelper database, long id, String[] fields) {
        // collecting data from array to insert singular row
        String lt = activity.getResources().getString(R.string.lt);
        String gt = activity.getResources().getString(R.string.gt);

        ContentValues values = new ContentValues();
        // Any exception thrown while building values or inserting is caught, such as
        // NumberFormatException from new Long or new Integer on a bad payload, and the row is then
        // not inserted.
        try {
            // The exported id is stored in tc_id, so the imported row keeps the id it had when
            // exported.
            values.put(activity.getResources().getString(R.string.tc_id), new Long(id));
            // Fields are matched by their lt, digit, gt prefix. The payload is everything after
            // the first '>' character, and fields with no known tag are ignored.
            for (String singleField : fields) {
                // fields as in export function
                if (singleField.startsWith(lt+"0"+gt))
                    values.put(activity.getResources().getString(R.string.tc_veh_owner_id), new Long(BackupHelper.base64Decode(singleField.substring(singleField.indexOf(">")+1, singleField.length()))));
                else if (singleField.startsWith(lt+"1"+gt))
                    values.put(activity.getResources().getString(R.string.tc_veh_type), new Integer(BackupHelper.base64Decode(singleField.substring(singleField.indexOf(">")+1, singleField.length()))));
                else if (singleField.startsWith(lt+"2"+gt))
                    values.put(activity.getResources().getString(R.string.tc_veh_registration_no), BackupHelper.base64Decode(singleField.substring(singleField.indexOf(">")+1, singleField.length())));
                else if (singleField.startsWith(lt+"3"+gt))
                    values.put(activity.getResources().getString(R.string.tc_veh_mileage), new Integer(BackupHelper.base64Decode(singleField.substring(singleField.indexOf(">")+1, singleField.length()))));
                else if (singleField.startsWith(lt+"4"+gt))
                    values.put(activity.getResources().getString(R.string.tc_veh_oil_change_ts), new Long(BackupHelper.base64Decode(singleField.substring(singleField.indexOf(">")+1, singleField.length()))));
                else if (singleField.startsWith(lt+"5"+gt))
                    values.put(activity.getResources().getString(R.string.tc_veh_tech_insp_ts), new Long(BackupHelper.base64Decode(singleField.substring(singleField.indexOf(">")+1, singleField.length()))));
                else if (singleField.startsWith(lt+"6"+gt))
                    values.put(activity.getResources().getString(R.string.tc_veh_prod_year), new Integer(BackupHelper.base64Decode(singleField.substring(singleField.indexOf(">")+1, singleField.length()))));
                else if (singleField.startsWith(lt+"7"+gt))
                    values.put(activity.getResources().getString(R.string.tc_veh_brand_type), BackupHelper.base64Decode(singleField.substring(singleField.indexOf(">")+1, singleField.length())));
                else if (singleField.startsWith(lt+"8"+gt))
                    values.put(activity.getResources().getString(R.string.tc_veh_note), BackupHelper.base64Decode(singleField.substring(singleField.indexOf(">")+1, singleField.length())));
            }
            // row prepared, insert into db
            insert(values, activity, database);
        }
        catch (Exception e) {}
    }

    public static boolean updateById(long id, ContentValues values, Activity activity, DatabaseHelper database) {

        String m_tbl_vehicle = activity.getResources().getString(R.string.tbl_vehicle);
        // Keyed on BaseColumns._ID, like deleteById. Only the columns present in values are
        // changed, and true is returned even when no row matched.
        String whereClause = BaseColumns._ID +" = ?";
        String[] whereArgs = new String[]{"" + id};

        SQLiteDatabase mDb = database.getWritableDatabase();
        mDb.update(m_tbl_vehicle, values, whereClause, whereArgs);
        return true;
    }

    /**
     * Moves every vehicle owned by oldId to newId in one update, changing only the owner column.
     */
    public static void reassignOwner(long oldId, long newId, Activity activity, DatabaseHelper database) {
        String m_tbl_vehicle = activity.getResources().getString(R.string.tbl_vehicle);
        String whereClause = activity.getResources().getString(R.string.tc_veh_owner_id) + " = ?";
        String[] whereArgs = new String[] { "" + oldId };
        ContentValues values = new ContentValues();
        values.clear();
        values.put(activity.getResources().getString(R.string.tc_veh_owner_id), newId);
        SQLiteDatabase mDb = database.getWritableDatabase();
        // Rows with another owner are untouched, and if oldId owns nothing, no rows change.
        mDb.update(m_tbl_vehicle, values, whereClause, whereArgs);
    }
}
