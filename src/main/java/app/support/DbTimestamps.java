/*
 * Keeps a one-row bookkeeping table, keyed by _id 0, that records when data last changed and when
 * it was last uploaded, for two targets named ntbcp and webcal. createTimestampTable must have run
 * for that row to exist. createTriggers installs SQLite triggers on every listed table, so that
 * inserts, updates and deletes stamp the row without any Java call. The triggers act only while
 * the row's triggers_enabled column is 1, which setTriggersEnabled sets. Upload code checks the
 * stamps with hasPendingNtbcp and records a finished upload with setUploadTimestamp. The methods
 * that take a DatabaseHelper leave it open, so the caller must close it.
 */
package app.support;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteOpenHelper;

import gmin.app.reservations.ts.free.R;

public abstract class DbTimestamps
{
    /**
     * Describes one watched table: the string resource holding its name, the number appended to
     * its trigger names, and whether its changes also stamp the webcal column.
     */
    static class TableInfo{
        int tableNameRes;
        int triggerTag;
        boolean hasWebcal;

        public TableInfo(int tableNameRes, int triggerTag, boolean hasWebcal){
            this.tableNameRes = tableNameRes;
            this.triggerTag = triggerTag;
            this.hasWebcal = hasWebcal;
        }
    }
    /**
     * Each triggerTag must be unique across entries. Trigger names are built from it and created
     * with IF NOT EXISTS, so a repeated tag would quietly skip the second table's triggers.
     */
    private static TableInfo[] tables = {
            new TableInfo(R.string.db_tbl_config, 301, true),
            new TableInfo(R.string.db_tbl_cugrp, 302, false),
            new TableInfo(R.string.db_tbl_user, 303, false),
            new TableInfo(R.string.db_tbl_cufile, 304, false),
            new TableInfo(R.string.db_tbl_reservation, 305, true),
            new TableInfo(R.string.db_tbl_history, 307, false),
            new TableInfo(R.string.tbl_history_rsv_service, 308, false),
            new TableInfo(R.string.tbl_history_cu_rsv, 309, false),

            new TableInfo(R.string.db_tbl_service, 310, false),
            new TableInfo(R.string.tbl_day_periods, 311, true),

            new TableInfo(R.string.tbl_timeline, 313, false),

            new TableInfo(R.string.tbl_employee, 315, false),
            new TableInfo(R.string.tbl_absence_cal, 316, false),
            new TableInfo(R.string.tbl_vehicle, 317, false),
    };

    /**
     * Creates three triggers per table: after delete, after update and after insert. Because of IF
     * NOT EXISTS, editing the SQL here does not change triggers that already exist in a database;
     * they keep their old body until dropped.
     */
    public static void createTriggers(Context context)
    {
        SQLiteOpenHelper dbHelper = new DatabaseHelper(context);
        String triggerName;

        for (final TableInfo table : tables) {
            // For tag 305 the three names are agt_305, agt2_305 and agt3_305.
            triggerName = "agt_" + table.triggerTag;

            // The WHEN clause reads triggers_enabled from the timestamp table each time the
            // trigger fires, so the body runs only while that value is exactly 1.
            final String createTriggerAfterDelete =
                    "CREATE TRIGGER IF NOT EXISTS " + triggerName
                            + " AFTER DELETE ON " + context.getString(table.tableNameRes)
                            + " WHEN (SELECT " + context.getString(R.string.tc_triggers_enabled) + " FROM " + context.getString(R.string.tbl_timestamp) + ") = 1 "
                            + " BEGIN"
                            + "   UPDATE " + context.getString(R.string.tbl_timestamp)
                            + "     SET " + context.getString(R.string.tc_db_updt_ts_ntbcp) + "=datetime('now')";
            // The ntbcp stamp uses datetime('now'), which gives whole seconds in UTC. Tables with
            // hasWebcal also get a webcal stamp from STRFTIME with fractional seconds. Both
            // updates target only _id 0, so if that row is absent the trigger changes nothing.
            String t1 = createTriggerAfterDelete
                    + ( table.hasWebcal ? ("," + context.getString(R.string.tc_db_updt_ts_webcal) + "=STRFTIME('%Y-%m-%d %H:%M:%f', 'NOW')") : "" )
                    + "     WHERE _id = 0; "
                    + " END";
            dbHelper.getWritableDatabase().execSQL(t1);

            triggerName = "agt2_" + table.triggerTag;
            final String createTriggerAfterUpdate =
                    "CREATE TRIGGER IF NOT EXISTS " + triggerName
                            + " AFTER UPDATE ON " + context.getString(table.tableNameRes)
                            + " WHEN (SELECT " + context.getString(R.string.tc_triggers_enabled) + " FROM " + context.getString(R.string.tbl_timestamp) + ") = 1 "
                            + " BEGIN"
                            + "   UPDATE " + context.getString(R.string.tbl_timestamp)
                            + "     SET " + context.getString(R.string.tc_db_updt_ts_ntbcp) + "=datetime('now')";
            String t2 = createTriggerAfterUpdate
                    + ( table.hasWebcal ? ("," + context.getString(R.string.tc_db_updt_ts_webcal) + "=STRFTIME('%Y-%m-%d %H:%M:%f', 'NOW')") : "" )
                    + "     WHERE _id = 0; "
                    + " END";
            dbHelper.getWritableDatabase().execSQL(t2);

            triggerName = "agt3_" + table.triggerTag;
            final String createTriggerAfterInsert =
                    "CREATE TRIGGER IF NOT EXISTS " + triggerName
                            + " AFTER INSERT ON " + context.getString(table.tableNameRes)
                            + " WHEN (SELECT " + context.getString(R.string.tc_triggers_enabled) + " FROM " + context.getString(R.string.tbl_timestamp) + ") = 1 "
                            + " BEGIN"
                            + "   UPDATE " + context.getString(R.string.tbl_timestamp)
                            + "     SET " + context.getString(R.string.tc_db_updt_ts_ntbcp) + "=datetime('now')";
            String t3 = createTriggerAfterInsert
                    + ( table.hasWebcal ? ("," + context.getString(R.string.tc_db_updt_ts_webcal) + "=STRFTIME('%Y-%m-%d %H:%M:%f', 'NOW')") : "" )
                    + "     WHERE _id = 0; "
                    + " END";
            dbHelper.getWritableDatabase().execSQL(t3);
        }
        dbHelper.close();
    }

    /**
     * Creates the table if it is absent and seeds row 0 only when that row cannot be read, so
     * calling this on every start keeps an existing row's stamps.
     */
    public static void createTimestampTable(Context context)
    {
        DatabaseHelper dbHelper = new DatabaseHelper(context);

        final String createTimestampTable =
                "CREATE TABLE IF NOT EXISTS " + context.getString(R.string.tbl_timestamp) + " ("
                        + "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                        + context.getString(R.string.tc_triggers_enabled) + " INTEGER DEFAULT 1,"
                        // time of the last ntbcp database update
                        + context.getString(R.string.tc_db_updt_ts_ntbcp) + " DATETIME DEFAULT 0,"
                        // the timestamp of last ntbcp upload
                        + context.getString(R.string.tc_upload_ts_ntbcp) + " DATETIME DEFAULT 0,"
                        // time of last webcal database update
                        + context.getString(R.string.tc_db_updt_ts_webcal) + " DATETIME DEFAULT 0,"
                        // time of the last webcal upload
                        + context.getString(R.string.tc_upload_ts_webcal) + " DATETIME DEFAULT 0"
                        + ")";

        dbHelper.getWritableDatabase().execSQL(createTimestampTable);

        // readNtbcpTimestamp returns -1 when no row has _id 0 or when the query fails; this
        // triggers the insert below.
        long ts = readNtbcpTimestamp(context, dbHelper);
        if (-1 == ts) {
            // The VALUES list is positional, so it must follow the column order of the CREATE
            // statement: _id 0, triggers enabled 1, then the four stamps at 0. The explicit _id 0
            // is needed because every other method addresses the row by _id = 0, and AUTOINCREMENT
            // starts at 1.
            String insertTimestampTable =
                    "INSERT INTO " + context.getString(R.string.tbl_timestamp)
                            + " VALUES ("
                            + "  0, 1, 0, 0, 0, 0"
                            + ")";
            dbHelper.getWritableDatabase().execSQL(insertTimestampTable);
        }
        dbHelper.close();
    }

    /**
     * Sets the same column the triggers set, but directly, so it takes effect whatever
     * triggers_enabled holds. Errors such as a missing table are swallowed.
     */
    public static void touchNtbcp(Context context, DatabaseHelper dbHelper)
    {
        String t1 = "UPDATE " + context.getString(R.string.tbl_timestamp)
                + " SET " + context.getString(R.string.tc_db_updt_ts_ntbcp) + "=datetime('now')"
                + " WHERE _id = 0"
                + ";";
        try {
            dbHelper.getWritableDatabase().execSQL(t1);
        }
        catch (Exception e) {
        }
    }

    /**
     * Like touchNtbcp, but for the webcal column. datetime('now') writes whole seconds here, while
     * the triggers write fractional seconds to this column.
     */
    public static void touchWebcal(Context context, DatabaseHelper dbHelper)
    {
        String t1 = "UPDATE " + context.getString(R.string.tbl_timestamp)
                + " SET " + context.getString(R.string.tc_db_updt_ts_webcal) + "=datetime('now')"
                + " WHERE _id = 0"
                + ";";
        try {
            dbHelper.getWritableDatabase().execSQL(t1);
        }
        catch (Exception e) {
        }
    }

    /**
     * Converts the stored ntbcp update time to epoch milliseconds inside SQL. STRFTIME('%s')
     * yields whole seconds, so a stamp 90 seconds after the Unix epoch gives 90000. Returns -1
     * when the query throws, no cursor comes back, or no row has _id 0.
     */
    public static long readNtbcpTimestamp(Context context, DatabaseHelper dbHelper)
    {
        long ts = -1;
        Cursor cursor = null;

        String sql1 = "SELECT _id, 1000*STRFTIME('%s', " + context.getString(R.string.tc_db_updt_ts_ntbcp) + ") AS ts1"
                + " FROM " + context.getString(R.string.tbl_timestamp)
                + " WHERE _id = 0"
                + ";";
        try {
            cursor = dbHelper.getWritableDatabase().rawQuery(sql1, null);
        }
        catch (Exception e)
        {
            return ts;
        }

        if ( cursor == null)
            return ts;

        if (cursor.moveToFirst()) {
            cursor.getLong(cursor.getColumnIndex("_id"));
            ts = cursor.getLong(cursor.getColumnIndex("ts1"));
            cursor.close();
            return ts;
        }
        cursor.close();
        return ts;
    }

    /**
     * Subtracts the upload column, which holds the raw value from setUploadTimestamp, from the
     * update stamp converted to milliseconds. Only a strictly positive difference counts as
     * pending. For example, an update at 1,000,000 ms and an upload at 999,000 ms give 1000, so
     * the result is true; equal values give 0 and false. A failed query or a missing row also
     * gives false.
     */
    public static boolean hasPendingNtbcp(Context context, DatabaseHelper dbHelper)
    {
        boolean hasPendingUpload = false;
        Cursor cursor = null;
        long ts;
        final String sql1 = "SELECT ( 1000*STRFTIME('%s', " + context.getString(R.string.tc_db_updt_ts_ntbcp) + ") "
                + " - " + context.getString(R.string.tc_upload_ts_ntbcp) + ") AS ts1"
                + " FROM " + context.getString(R.string.tbl_timestamp)
                + " WHERE _id = 0"
                + ";";

        try {
            cursor = dbHelper.getWritableDatabase().rawQuery(sql1, null);
        }
        catch(Exception e)
        {
            return hasPendingUpload;
        }

        if (cursor != null && cursor.moveToFirst()) {
            ts = cursor.getLong(cursor.getColumnIndex("ts1"));
            if (ts > 0) {
                // there has been ntbcp database update after the last upload
                hasPendingUpload = true;
            }
        }
        if (cursor != null)
            cursor.close();

        return hasPendingUpload;
    }

    /**
     * The int is written into the SQL as is. Because the triggers test for = 1, any other value,
     * such as 0 or 2, stops them from stamping.
     */
    public static void setTriggersEnabled(Context context, DatabaseHelper dbHelper, int triggersEnabled)
    {
        String t1 = "UPDATE " + context.getString(R.string.tbl_timestamp)
                + " SET " + context.getString(R.string.tc_triggers_enabled) + "=" + triggersEnabled
                + " WHERE _id = 0"
                + ";";
        try {
            dbHelper.getWritableDatabase().execSQL(t1);
        }
        catch (Exception e)
        {
        }
    }

    /**
     * Stores uploadTs unchanged. hasPendingNtbcp compares it with a time in epoch milliseconds, so
     * the caller must pass milliseconds for that comparison to be meaningful.
     */
    public static void setUploadTimestamp(Context context, DatabaseHelper dbHelper, long uploadTs)
    {
        String table = context.getResources().getString(R.string.tbl_timestamp);
        String _whereClause = "_id = ?";
        String[] _whereArgs = { "0" };

        ContentValues values = new ContentValues();
        values.put(context.getString(R.string.tc_upload_ts_ntbcp), uploadTs);
        try {
            dbHelper.getWritableDatabase().update(table, values, _whereClause, _whereArgs);
        }
        catch (Exception e)
        {
        }
    }
}
