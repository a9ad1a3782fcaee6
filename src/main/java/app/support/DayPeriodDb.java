/*
 * Reads and writes the day-period table through a DatabaseHelper's writable database; the table
 * name and column names all come from string resources. Each row holds an employee id, a calendar
 * day, an enabled flag and a from/to time in 24-hour hours and minutes. getValuesById,
 * getValuesByEmployeeAndDay and getValuesForEmployee copy those seven columns into ContentValues
 * under the same keys. listPeriodDescriptions turns each row into a text record with
 * base64-encoded fields numbered 0 to 6, and saveFromStrings reads such numbered lines back and
 * inserts them as a row. resetEmployeeIds marks every row with -1 in the tc_rdb_id column, and
 * deleteUnsaved later removes the rows that still carry that mark.
 */
package app.support;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import gmin.app.reservations.ts.free.R;

import java.util.ArrayList;


/**
 * All members are static, and each call takes the Context for resource names and the
 * DatabaseHelper for the connection.
 */
public abstract class DayPeriodDb {

    /**
     * Primary-key column used for row lookups in getValuesById and as the key under which
     * saveFromStrings stores the restored id; unlike the other columns, its name is not read from
     * resources.
     */
    static String idColumn = "_id";

    /**
     * The update has no where clause, so every row's tc_rdb_id column is set to -1; deleteUnsaved
     * later deletes exactly the rows that still hold -1 there.
     */
    static public void resetEmployeeIds(Activity activity, DatabaseHelper dbHelper) {
        String[] whereArgs = null;
        String tblName = activity.getResources().getString(R.string.tbl_day_periods);

        ContentValues vals = new ContentValues();
        vals.put(activity.getResources().getString(R.string.tc_rdb_id), -1);

        SQLiteDatabase db = dbHelper.getWritableDatabase();
        db.update(tblName, vals, null, whereArgs);
    }

    /**
     * Deletes every row and returns true whenever the delete ran, whatever the number of rows
     * removed.
     */
    static public boolean deleteAllPeriods(Activity activity, DatabaseHelper dbHelper) {
        String[] whereArgs = null;
        String tblName = activity.getResources().getString(R.string.tbl_day_periods);

        SQLiteDatabase db = dbHelper.getWritableDatabase();

        int deletedCnt = db.delete(tblName, null, whereArgs);
        boolean result = 0 <= deletedCnt;
        return result;
    }

    /**
     * Removes every period row of the given employee, with the id bound as a string argument; the
     * result is true however many rows matched, including none.
     */
    static public boolean deleteByEmployee(long _id, Context context, DatabaseHelper dbHelper) {
        String tblName = context.getResources().getString(R.string.tbl_day_periods);
        String whereClause = context.getResources().getString(R.string.tc_dp_employee_id) + " = ?";
        String[] whereArgs = new String[]{_id + ""};

        SQLiteDatabase db = dbHelper.getWritableDatabase();
        db.delete(tblName, whereClause, whereArgs);
        boolean result = true;
        return result;
    }

    /**
     * Builds one text record per row and returns them in the order the query yields them, or null
     * rather than an empty list when the table has no rows or no cursor comes back. The first
     * query reads only the ids, and each row's values are then fetched again through
     * getValuesById, one extra query per row.
     */
    static public ArrayList listPeriodDescriptions(Context context, DatabaseHelper dbHelper) {
        ArrayList result = new ArrayList<String>();

        String tblName = context.getResources().getString(R.string.tbl_day_periods);
        String prefix = context.getResources().getString(R.string.a19f);

        String[] projection = new String[]{idColumn};
        Cursor cursor = dbHelper.getWritableDatabase().query(tblName, projection, null, null, null, null, null, null);

        String ltKey = context.getResources().getString(R.string.lt);
        String nltKey = context.getResources().getString(R.string.nlt);
        String gtKey = context.getResources().getString(R.string.gt);

        String drKey = context.getResources().getString(R.string.dr);
        String ndrKey = context.getResources().getString(R.string.ndr);

        // Header text made of the ltt resource, the a19f prefix and the nltt resource; it goes in
        // front of the first record only, because it is set to empty after each record is added.
        String allResults = context.getResources().getString(R.string.ltt) + prefix
                + context.getResources().getString(R.string.nltt);

        if (cursor != null && cursor.moveToFirst()) {
            int i = 0;
            do {
                long daySymbolId = cursor.getLong(cursor.getColumnIndex(idColumn));
                Long rowId = new Long(daySymbolId);

                // Each record opens with the dr marker, the row id and the gt marker; for example,
                // row 7 gives drKey + "7" + gtKey.
                String oneResult = allResults + drKey + rowId + gtKey;

                ContentValues row = getValuesById(rowId, context, dbHelper);
                HistoryRow historyRow = new HistoryRow(rowId, row);

                // Each field is written as ltKey + index + gtKey, then the base64 of the value's
                // decimal text, then nltKey + index + gtKey. The indexes are 0 employee id, 1 day,
                // 2 enabled flag, 3 from hour, 4 from minutes, 5 to hour and 6 to minutes, and
                // saveFromStrings maps the same indexes back to these columns, so the two must
                // change together. A missing value is encoded as the text null, because it is
                // concatenated with an empty string.
                String recResult = oneResult
                        + ltKey + 0 + gtKey
                        + BackupHelper.base64Encode("" + historyRow.getValues().getAsLong(context.getResources().getString(R.string.tc_dp_employee_id))) + nltKey + 0 + gtKey

                        + ltKey + 1 + gtKey
                        + BackupHelper.base64Encode("" + historyRow.getValues().getAsInteger(context.getResources().getString(R.string.tc_dp_calendar_day))) + nltKey + 1 + gtKey

                        + ltKey + 2 + gtKey
                        + BackupHelper.base64Encode("" + historyRow.getValues().getAsInteger(context.getResources().getString(R.string.tc_dp_day_enabled))) + nltKey + 2 + gtKey

                        + ltKey + 3 + gtKey
                        + BackupHelper.base64Encode("" + historyRow.getValues().getAsInteger(context.getResources().getString(R.string.tc_dp_from_hour24))) + nltKey + 3 + gtKey

                        + ltKey + 4 + gtKey
                        + BackupHelper.base64Encode("" + historyRow.getValues().getAsInteger(context.getResources().getString(R.string.tc_dp_from_mins))) + nltKey + 4 + gtKey

                        + ltKey + 5 + gtKey
                        + BackupHelper.base64Encode("" + historyRow.getValues().getAsInteger(context.getResources().getString(R.string.tc_dp_to_hour24))) + nltKey + 5 + gtKey

                        + ltKey + 6 + gtKey
                        + BackupHelper.base64Encode("" + historyRow.getValues().getAsInteger(context.getResources().getString(R.string.tc_dp_to_mins))) + nltKey + 6 + gtKey

                        + ndrKey;

                // Records are added at index i, which counts up from 0, so this is the same as
                // appending.
                result.add(i++, recResult);

                // the table header only precedes the first record
                allResults = "";

            } while (cursor.moveToNext());
        } else {
            result = null;
        }

        if (cursor != null)
            cursor.close();

        return result;
    }

    /**
     * Returns the seven period columns of the row with the given _id, or null when no row has that
     * id; the _id itself is not put into the result.
     */
    static public ContentValues getValuesById(long _id, Context context, DatabaseHelper dbHelper) {

        ContentValues result = new ContentValues();
        String tblName = context.getResources().getString(R.string.tbl_day_periods);

        String[] projection = new String[]{"*"};
        String selection = idColumn + " = ?";
        String[] selectionArgs = new String[]{_id + ""};

        SQLiteDatabase db = dbHelper.getWritableDatabase();
        Cursor cursor = db.query(tblName, projection, selection, selectionArgs, null, null, null, null);

        if (cursor != null && cursor.moveToFirst()) {

            result.put(context.getResources().getString(R.string.tc_dp_employee_id),
                    cursor.getLong(cursor.getColumnIndex(context.getResources().getString(R.string.tc_dp_employee_id)))
            );
            result.put(context.getResources().getString(R.string.tc_dp_calendar_day),
                    cursor.getInt(cursor.getColumnIndex(context.getResources().getString(R.string.tc_dp_calendar_day)))
            );
            result.put(context.getResources().getString(R.string.tc_dp_day_enabled),
                    cursor.getInt(cursor.getColumnIndex(context.getResources().getString(R.string.tc_dp_day_enabled)))
            );
            result.put(context.getResources().getString(R.string.tc_dp_from_hour24),
                    cursor.getInt(cursor.getColumnIndex(context.getResources().getString(R.string.tc_dp_from_hour24)))
            );
            result.put(context.getResources().getString(R.string.tc_dp_from_mins),
                    cursor.getInt(cursor.getColumnIndex(context.getResources().getString(R.string.tc_dp_from_mins)))
            );
            result.put(context.getResources().getString(R.string.tc_dp_to_hour24),
                    cursor.getInt(cursor.getColumnIndex(context.getResources().getString(R.string.tc_dp_to_hour24)))
            );
            result.put(context.getResources().getString(R.string.tc_dp_to_mins),
                    cursor.getInt(cursor.getColumnIndex(context.getResources().getString(R.string.tc_dp_to_mins)))
            );


        } else {
            result = null;
        }

        if (cursor != null)
            cursor.close();

        return result;
    }

    /**
     * Looks up the period of one employee on one calendar day. If several rows match, only the
     * first one the cursor returns is copied, and null comes back when none match.
     */
    static public ContentValues getValuesByEmployeeAndDay(long employeeId, int day, Context context, DatabaseHelper dbHelper) {

        ContentValues result = new ContentValues();
        String tblName = context.getResources().getString(R.string.tbl_day_periods);

        String[] projection = new String[]{"*"};
        String selection = context.getResources().getString(R.string.tc_dp_employee_id) + " = ?"
                + " AND " + context.getResources().getString(R.string.tc_dp_calendar_day) + " = ?";

        String[] selectionArgs = new String[]{(employeeId + ""), day + ""};

        SQLiteDatabase db = dbHelper.getWritableDatabase();
        Cursor cursor = db.query(tblName, projection, selection, selectionArgs, null, null, null, null);

        if (cursor != null && cursor.moveToFirst()) {

            result.put(context.getResources().getString(R.string.tc_dp_employee_id),
                    cursor.getLong(cursor.getColumnIndex(context.getResources().getString(R.string.tc_dp_employee_id)))
            );
            result.put(context.getResources().getString(R.string.tc_dp_calendar_day),
                    cursor.getInt(cursor.getColumnIndex(context.getResources().getString(R.string.tc_dp_calendar_day)))
            );
            result.put(context.getResources().getString(R.string.tc_dp_day_enabled),
                    cursor.getInt(cursor.getColumnIndex(context.getResources().getString(R.string.tc_dp_day_enabled)))
            );
            result.put(context.getResources().getString(R.string.tc_dp_from_hour24),
                    cursor.getInt(cursor.getColumnIndex(context.getResources().getString(R.string.tc_dp_from_hour24)))
            );
            result.put(context.getResources().getString(R.string.tc_dp_from_mins),
                    cursor.getInt(cursor.getColumnIndex(context.getResources().getString(R.string.tc_dp_from_mins)))
            );
            result.put(context.getResources().getString(R.string.tc_dp_to_hour24),
                    cursor.getInt(cursor.getColumnIndex(context.getResources().getString(R.string.tc_dp_to_hour24)))
            );
            result.put(context.getResources().getString(R.string.tc_dp_to_mins),
                    cursor.getInt(cursor.getColumnIndex(context.getResources().getString(R.string.tc_dp_to_mins)))
            );


        } else {
            result = null;
        }

        if (cursor != null)
            cursor.close();

        return result;
    }

    /**
     * Returns every period of one employee, or of all employees for the special id, as
     * ContentValues holding the seven period columns but not the _id. Unlike the single-row
     * lookups above, it returns an empty list, not null, when nothing matches.
     */
    static public ArrayList getValuesForEmployee(long employeeId, Context context, DatabaseHelper dbHelper) {
        ArrayList result = new ArrayList<ContentValues>();
        String tblName = context.getResources().getString(R.string.tbl_day_periods);

        String[] projection = new String[]{"*"};

        String selection = null;
        String[] selectionArgs = null;
        String orderBy = null;

        // -9999 selects the periods of all employees
        if (employeeId != -9999L) {
            selection = context.getResources().getString(R.string.tc_dp_employee_id) + " = ?";
            selectionArgs = new String[]{(employeeId + "")};
            // The selection fixes the employee id here, so the order comes down to calendar day,
            // the same as in the all-employees branch.
            orderBy = context.getResources().getString(R.string.tc_dp_employee_id)
                    + "," + context.getResources().getString(R.string.tc_dp_calendar_day);
        } else {
            orderBy = context.getResources().getString(R.string.tc_dp_calendar_day);
        }

        SQLiteDatabase db = dbHelper.getWritableDatabase();
        Cursor cursor = db.query(tblName, projection, selection, selectionArgs, null, null, orderBy, null);

        if (cursor != null && cursor.moveToFirst()) {
            int i = 0;
            do {
                long daySymbolId = cursor.getLong(cursor.getColumnIndex(idColumn));

                Long rowId = new Long(daySymbolId);
                ContentValues row = new ContentValues();

                row.put(context.getResources().getString(R.string.tc_dp_employee_id),
                        cursor.getLong(cursor.getColumnIndex(context.getResources().getString(R.string.tc_dp_employee_id)))
                );
                row.put(context.getResources().getString(R.string.tc_dp_calendar_day),
                        cursor.getInt(cursor.getColumnIndex(context.getResources().getString(R.string.tc_dp_calendar_day)))
                );
                row.put(context.getResources().getString(R.string.tc_dp_day_enabled),
                        cursor.getInt(cursor.getColumnIndex(context.getResources().getString(R.string.tc_dp_day_enabled)))
                );
                row.put(context.getResources().getString(R.string.tc_dp_from_hour24),
                        cursor.getInt(cursor.getColumnIndex(context.getResources().getString(R.string.tc_dp_from_hour24)))
                );
                row.put(context.getResources().getString(R.string.tc_dp_from_mins),
                        cursor.getInt(cursor.getColumnIndex(context.getResources().getString(R.string.tc_dp_from_mins)))
                );
                row.put(context.getResources().getString(R.string.tc_dp_to_hour24),
                        cursor.getInt(cursor.getColumnIndex(context.getResources().getString(R.string.tc_dp_to_hour24)))
                );
                row.put(context.getResources().getString(R.string.tc_dp_to_mins),
                        cursor.getInt(cursor.getColumnIndex(context.getResources().getString(R.string.tc_dp_to_mins)))
                );

                result.add(i++, row);

            } while (cursor.moveToNext());
        } else {
            result = new ArrayList<ContentValues>();
        }

        if (cursor != null)
            cursor.close();

        return result;
    }

    /**
     * Inserts the values as a new row and returns its row id; insertOrThrow raises a SQLException
     * instead of returning -1 when the insert fails.
     */
    static public long insertPeriod(ContentValues vals, Context context, DatabaseHelper dbHelper) {
        String tblName = context.getResources().getString(R.string.tbl_day_periods);

        SQLiteDatabase db = dbHelper.getWritableDatabase();
        long result = db.insertOrThrow(tblName, null, vals);
        return result;
    }

    /**
     * Rebuilds one period from lines in the listPeriodDescriptions format and inserts it under the
     * given id. A line is recognised only by its leading ltKey + index + gtKey marker: lines with
     * no known marker are skipped, and a column whose line is absent is left out of the insert.
     */
    static public void saveFromStrings(Activity activity, DatabaseHelper dbHelper, long id, String[] lines, boolean insert) {
        ContentValues periodValues = new ContentValues();
        String ltKey = activity.getResources().getString(R.string.lt);
        String gtKey = activity.getResources().getString(R.string.gt);

        try {
            periodValues.put(idColumn, id);

            for (String lineValue : lines) {
                // The value is everything after the first > character up to the end of the line,
                // base64-decoded and parsed as a number, so anything after the encoded value
                // becomes part of the decoded text. For example, a line with marker 1 whose
                // remainder decodes to 3 sets calendar day 3.
                if (lineValue.startsWith(ltKey + 0 + gtKey))
                    periodValues.put(activity.getResources().getString(R.string.tc_dp_employee_id),
                            new Long(BackupHelper.base64Decode(lineValue.substring(lineValue.indexOf(">") + 1, lineValue.length())))
                    );
                else if (lineValue.startsWith(ltKey + 1 + gtKey))
                    periodValues.put(activity.getResources().getString(R.string.tc_dp_calendar_day),
                            new Integer(BackupHelper.base64Decode(lineValue.substring(lineValue.indexOf(">") + 1, lineValue.length())))
                    );
                else if (lineValue.startsWith(ltKey + 2 + gtKey))
                    periodValues.put(activity.getResources().getString(R.string.tc_dp_day_enabled),
                            new Integer(BackupHelper.base64Decode(lineValue.substring(lineValue.indexOf(">") + 1, lineValue.length())))
                    );
                else if (lineValue.startsWith(ltKey + 3 + gtKey))
                    periodValues.put(activity.getResources().getString(R.string.tc_dp_from_hour24),
                            new Integer(BackupHelper.base64Decode(lineValue.substring(lineValue.indexOf(">") + 1, lineValue.length())))
                    );
                else if (lineValue.startsWith(ltKey + 4 + gtKey))
                    periodValues.put(activity.getResources().getString(R.string.tc_dp_from_mins),
                            new Integer(BackupHelper.base64Decode(lineValue.substring(lineValue.indexOf(">") + 1, lineValue.length())))
                    );
                else if (lineValue.startsWith(ltKey + 5 + gtKey))
                    periodValues.put(activity.getResources().getString(R.string.tc_dp_to_hour24),
                            new Integer(BackupHelper.base64Decode(lineValue.substring(lineValue.indexOf(">") + 1, lineValue.length())))
                    );
                else if (lineValue.startsWith(ltKey + 6 + gtKey))
                    periodValues.put(activity.getResources().getString(R.string.tc_dp_to_mins),
                            new Integer(BackupHelper.base64Decode(lineValue.substring(lineValue.indexOf(">") + 1, lineValue.length())))
                    );
            }

        } catch (Exception ex) {
            // Any failure while decoding or parsing a field drops the whole record, so nothing is
            // inserted for it.
            periodValues = null;
        }

        if (periodValues != null) {
            // The insert sits outside the try, so a failing insert throws to the caller instead of
            // being caught like a parse error.
            insertPeriod(periodValues, activity, dbHelper);
        }
    }

    /**
     * Deletes the rows whose tc_rdb_id column is -1, the value resetEmployeeIds writes into every
     * row.
     */
    static public void deleteUnsaved(Activity activity, DatabaseHelper dbHelper) {
        String tblName = activity.getResources().getString(R.string.tbl_day_periods);

        String whereClause = activity.getResources().getString(R.string.tc_rdb_id) + " = ?";
        String[] whereArgs = new String[]{"-1"};

        SQLiteDatabase db = dbHelper.getWritableDatabase();
        db.delete(tblName, whereClause, whereArgs);
    }

    /**
     * Applies vals to every row matching the employee and day; the result is true even when no row
     * matched.
     */
    static public boolean updateByEmployeeAndDay(long employeeId, int day, ContentValues vals, Context context, DatabaseHelper dbHelper) {

        String tblName = context.getResources().getString(R.string.tbl_day_periods);

        String selection = context.getResources().getString(R.string.tc_dp_employee_id) + " = ?"
                + " AND " + context.getResources().getString(R.string.tc_dp_calendar_day) + " = ?";

        String[] selectionArgs = new String[]{(employeeId + ""), day + ""};

        SQLiteDatabase db = dbHelper.getWritableDatabase();
        db.update(tblName, vals, selection, selectionArgs);
        boolean result = true;
        return result;
    }

}
