/*
 * Static data-access helpers for the to-do task table, reached through DatabaseHelper, with table
 * and column names read from string resources on every call. Callers load rows into ContentValues
 * or HistoryRow lists, and insert, update and delete them by id or by link columns.
 * exportTodoTasks writes each row as a string of tagged fields numbered 0 to 10, each value passed
 * through BackupHelper.base64Encode. importTodoTask reads those numbered fields back and inserts a
 * row that keeps the given id. getDueReminders turns open tasks into reminder value sets, and
 * computeReminderTime derives each alarm time from the due time and a reminder mode.
 */
package app.support;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import app.dialog.Codes;

import gmin.app.reservations.ts.free.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

/**
 * Only static members, so the class is used without instances.
 */
public abstract class TodoTaskDao {

    // RESETS RDB_IDs TO -1
    public static void resetReservationIds (Activity activityContext, DatabaseHelper dbOpenHelper) {
        final String dbToDoTable = activityContext.getResources().getString(R.string.db_tbl_todotask);
        final ContentValues cv = new ContentValues();
        cv.put(activityContext.getResources().getString(R.string.tc_rdb_id),-1);
        // The where clause is null, so every row gets tc_rdb_id set to -1. After this, every row
        // with a tc_todotask_rsv_id other than -1 matches the second branch of
        // deleteExpiredTodoTasks. All rows match deleteUnlinkedTodoTasks.
        dbOpenHelper.getWritableDatabase().update(dbToDoTable, cv, null, null);
    }

    public static boolean deleteAllTodoTasks (Activity activityContext, DatabaseHelper dbOpenHelper) {
        final String dbToDoTable = activityContext.getResources().getString(R.string.db_tbl_todotask);
        // delete with a null where clause removes every row and returns the count. That count is
        // never negative, so the result is true for any count, including 0 on an empty table.
        return ( dbOpenHelper.getWritableDatabase().delete(dbToDoTable, null, null) >= 0 );
    }

    public static boolean deleteTodoTask(long todo_task_id, Activity activityContext, DatabaseHelper dbOpenHelper) {
        final String dbToDoTable = activityContext.getResources().getString(R.string.db_tbl_todotask);
        // The id is bound as a string argument to the "_id = ?" placeholder.
        final String[] whereArgs = { (""+todo_task_id) };
        // delete on database table
        CuFileStore.deleteByParent(todo_task_id, Codes.CODE_108, activityContext, dbOpenHelper);
        // Dependent CuFileStore entries for this id, under parent code Codes.CODE_108, are deleted
        // just before this row. True is returned whatever count delete reports, including 0 for an
        // id that has no row.
        dbOpenHelper.getWritableDatabase().delete(dbToDoTable, "_id = ?", whereArgs); // 1 on success, 0 else
        return (true);
    }

    public static boolean deleteExpiredTodoTasks (Activity activityContext, DatabaseHelper dbOpenHelper) {
        final String dbToDoTable = activityContext.getResources().getString(R.string.db_tbl_todotask);
        // A row is deleted in two cases. The first is when tc_todotask_rsv_id is -1, the due
        // timestamp is before the cutoff and done is 1. The second is when tc_todotask_rsv_id is
        // not -1 while tc_rdb_id is -1. The five placeholders are bound in order by whereArgs
        // below.
        final String whereClause = "( "
                                    + activityContext.getResources().getString(R.string.tc_todotask_rsv_id) + " == ? AND "
                                    + activityContext.getResources().getString(R.string.tc_todotask_due_ts) + " < ? AND "
                                    + activityContext.getResources().getString(R.string.tc_todotask_done) + " = ?"
                                   + " ) OR ( "
                                    + activityContext.getResources().getString(R.string.tc_todotask_rsv_id) + " <> ? AND "
                                    + activityContext.getResources().getString(R.string.tc_rdb_id) + " = ?"
                                    + " )";
        // The cutoff keeps the current date and milliseconds but sets the clock to 00:00:05 and
        // then goes back two years. A call made at 15:42:10.250 gives 00:00:05.250 on the same
        // calendar day two years earlier.
        final Calendar cal = Calendar.getInstance();
        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 5);
        cal.add(Calendar.YEAR, -2);
        final String[] whereArgs = { // delete done, unlinked to-do tasks due more than two years ago
                "-1",
                cal.getTimeInMillis() + "",
                "1",
                "-1",
                "-1"
        };
        // delete returns the number of removed rows, so the result is true only when exactly one
        // row went. Zero or several deletions both give false.
        return ( dbOpenHelper.getWritableDatabase().delete(dbToDoTable, whereClause, whereArgs) == 1 );
    }

    // EXPORTING ALL TODOs ...
    public static ArrayList exportTodoTasks (Context c, DatabaseHelper dbOpenHelper) {
        // Each list element is one exported task string, in cursor order. The list is replaced by
        // null when the cursor is null or the table has no rows.
        ArrayList out_A = new ArrayList();
        //
        final String dbToDoTbl = c.getResources().getString(R.string.db_tbl_todotask); // table to query
        // The alias and markers are read from resources as they stand.
        final String dbAlias = c.getResources().getString(R.string.a17f);
        final String[] columns = { c.getResources().getString(R.string.tc_id) };
        final Cursor dbTodoTaskCursor = dbOpenHelper.getWritableDatabase().query(dbToDoTbl, columns, null, null, null, null, null, null);
        //
        final String lt = c.getResources().getString(R.string.lt);
        final String nlt = c.getResources().getString(R.string.nlt);
        final String gt = c.getResources().getString(R.string.gt);
        final String dr = c.getResources().getString(R.string.dr);
        final String ndr = c.getResources().getString(R.string.ndr);
        final String ltt = c.getResources().getString(R.string.ltt);
        final String dbAliasNet = dbAlias + c.getResources().getString(R.string.nltt);
        // The header prefix ltt + dbAlias + nltt goes only into the first element. tmpStr is reset
        // to an empty string after each row, so later elements start directly with the dr marker.
        String tmpStr = ("" + ltt + dbAliasNet);
        long currTodoId;
        int primaryKeyCnt = 0;
        // moveToFirst is false for an empty result, which sends an empty table to the null branch.
        if ((dbTodoTaskCursor != null) && (dbTodoTaskCursor.moveToFirst())) {
            do {
                currTodoId = dbTodoTaskCursor.getLong(dbTodoTaskCursor.getColumnIndex(c.getResources().getString(R.string.tc_id)));
                // Each record opens with dr, the row id and gt, and it closes with ndr after the
                // eleven fields.
                tmpStr += (dr + currTodoId + gt);
                //
                final ContentValues todoTaskValues = TodoTaskDao.loadTodoTaskValues(currTodoId, c, dbOpenHelper);
                if (todoTaskValues.getAsLong(c.getResources().getString(R.string.tc_todotask_due_ts)) == -1) {
                    final long rsvId = todoTaskValues.getAsLong(c.getResources().getString(R.string.tc_todotask_subitem_id));
                }
                final HistoryRow hr = new HistoryRow(currTodoId, todoTaskValues);
                // Each field is written as lt + index + gt, then the encoded value, then nlt +
                // index + gt. Values go through string concatenation first, so a null column is
                // encoded as the text null. Indexes 0 to 10 must stay aligned with the prefixes
                // importTodoTask checks.
                tmpStr += (lt + "0" + gt + BackupHelper.base64Encode(""+hr.getValues().getAsLong(c.getResources().getString(R.string.tc_todotask_due_ts))) + nlt + "0" + gt);
                tmpStr += (lt + "1" + gt + BackupHelper.base64Encode(""+hr.getValues().getAsLong(c.getResources().getString(R.string.tc_todotask_rsv_id))) + nlt + "1" + gt);
                tmpStr += (lt + "2" + gt + BackupHelper.base64Encode(""+hr.getValues().getAsLong(c.getResources().getString(R.string.tc_todotask_subitem_id))) + nlt + "2" + gt);
                tmpStr += (lt + "3" + gt + BackupHelper.base64Encode(""+hr.getValues().getAsInteger(c.getResources().getString(R.string.tc_todotask_subitem_type))) + nlt + "3" + gt);
                tmpStr += (lt + "4" + gt + BackupHelper.base64Encode(""+hr.getValues().getAsInteger(c.getResources().getString(R.string.tc_todotask_done))) + nlt + "4" + gt);
                tmpStr += (lt + "5" + gt + BackupHelper.base64Encode(""+hr.getValues().getAsLong(c.getResources().getString(R.string.tc_todotask_done_ts))) + nlt + "5" + gt);
                tmpStr += (lt + "6" + gt + BackupHelper.base64Encode(""+hr.getValues().getAsString(c.getResources().getString(R.string.tc_todotask_title))) + nlt + "6" + gt);
                tmpStr += (lt + "7" + gt + BackupHelper.base64Encode(""+hr.getValues().getAsString(c.getResources().getString(R.string.tc_todotask_desc))) + nlt + "7" + gt);
                tmpStr += (lt + "8" + gt + BackupHelper.base64Encode(""+hr.getValues().getAsString(c.getResources().getString(R.string.tc_todotask_progress))) + nlt + "8" + gt);
                tmpStr += (lt + "9" + gt + BackupHelper.base64Encode(""+hr.getValues().getAsLong(c.getResources().getString(R.string.tc_create_ts))) + nlt + "9" + gt);
                tmpStr += (lt + "10" + gt + BackupHelper.base64Encode(""+hr.getValues().getAsInteger(c.getResources().getString(R.string.tc_todotask_reminder_mode))) + nlt + "10" + gt);
                tmpStr += (ndr);
                // Adding at the running index primaryKeyCnt is the same as appending, because the
                // index starts at 0 and rises by one per row.
                out_A.add(primaryKeyCnt++, tmpStr);
                tmpStr = "";
            } while (dbTodoTaskCursor.moveToNext());
        } else {
            out_A = null;
        }
        if (dbTodoTaskCursor != null) {
            // The cursor is closed in both the empty and the filled case.
            dbTodoTaskCursor.close();
        }
        return ( out_A );
    }

    // LOADING TO-DOS FOR EXPORTING ...
    public static ContentValues loadTodoTaskValues (long todoId, Context c, DatabaseHelper dbOpenHelper) {
        // The result holds the task columns read below but not the id column. It is null when no
        // row has the given id.
        ContentValues out_candidate = new ContentValues();
        final String dbToDoTbl = c.getResources().getString(R.string.db_tbl_todotask);
        final String[] columns = {"*"};
        // The row is selected by tc_id bound as a string.
        final String sqlWhereClause = c.getResources().getString(R.string.tc_id) + " = ?";
        final String[] sqlWhereArgs = { "" + todoId };
        final Cursor db_ToDoTask_cursor = dbOpenHelper.getWritableDatabase().query(dbToDoTbl,
                columns,
                sqlWhereClause,
                sqlWhereArgs,
                null,
                null,
                null,
                null);
        // Only the first matching row is copied, even if more rows match.
        if ((db_ToDoTask_cursor != null) && (db_ToDoTask_cursor.moveToFirst())) {
            out_candidate.put(c.getResources().getString(R.string.tc_todotask_due_ts), db_ToDoTask_cursor.getLong(db_ToDoTask_cursor.getColumnIndex(c.getResources().getString(R.string.tc_todotask_due_ts))));
            out_candidate.put(c.getResources().getString(R.string.tc_todotask_reminder_mode), db_ToDoTask_cursor.getInt(db_ToDoTask_cursor.getColumnIndex(c.getResources().getString(R.string.tc_todotask_reminder_mode))));
            out_candidate.put(c.getResources().getString(R.string.tc_todotask_rsv_id), db_ToDoTask_cursor.getLong(db_ToDoTask_cursor.getColumnIndex(c.getResources().getString(R.string.tc_todotask_rsv_id))));
            out_candidate.put(c.getResources().getString(R.string.tc_todotask_subitem_id), db_ToDoTask_cursor.getLong(db_ToDoTask_cursor.getColumnIndex(c.getResources().getString(R.string.tc_todotask_subitem_id))));
            out_candidate.put(c.getResources().getString(R.string.tc_todotask_subitem_type), db_ToDoTask_cursor.getInt(db_ToDoTask_cursor.getColumnIndex(c.getResources().getString(R.string.tc_todotask_subitem_type))));
            out_candidate.put(c.getResources().getString(R.string.tc_todotask_done), db_ToDoTask_cursor.getInt(db_ToDoTask_cursor.getColumnIndex(c.getResources().getString(R.string.tc_todotask_done))));
            out_candidate.put(c.getResources().getString(R.string.tc_todotask_done_ts), db_ToDoTask_cursor.getLong(db_ToDoTask_cursor.getColumnIndex(c.getResources().getString(R.string.tc_todotask_done_ts))));
            out_candidate.put(c.getResources().getString(R.string.tc_todotask_title), db_ToDoTask_cursor.getString(db_ToDoTask_cursor.getColumnIndex(c.getResources().getString(R.string.tc_todotask_title))));
            out_candidate.put(c.getResources().getString(R.string.tc_todotask_desc), db_ToDoTask_cursor.getString(db_ToDoTask_cursor.getColumnIndex(c.getResources().getString(R.string.tc_todotask_desc))));
            out_candidate.put(c.getResources().getString(R.string.tc_todotask_progress), db_ToDoTask_cursor.getString(db_ToDoTask_cursor.getColumnIndex(c.getResources().getString(R.string.tc_todotask_progress))));
            out_candidate.put(c.getResources().getString(R.string.tc_create_ts), db_ToDoTask_cursor.getLong(db_ToDoTask_cursor.getColumnIndex(c.getResources().getString(R.string.tc_create_ts))));
        } else {
            out_candidate = null;
        }
        if (db_ToDoTask_cursor != null) {
            db_ToDoTask_cursor.close();
        }
        return out_candidate;
    }

    // LOADING ALL DUE TODOs FOR REMINDER ASSIGNMENTS ...
    public static ArrayList<ContentValues> getDueReminders (Context c, DatabaseHelper dbOpenHelper) {
        // The list is empty rather than null when nothing qualifies.
        final ArrayList out_A = new ArrayList();
        // DUE TODOs ARE CHRONOLOGICALLY SORTED
        final String dbToDoTable = c.getResources().getString(R.string.db_tbl_todotask);
        String[] columns = {   c.getResources().getString(R.string.tc_id)
                ,
                        c.getResources().getString(R.string.tc_todotask_due_ts)
                ,
                        c.getResources().getString(R.string.tc_todotask_done_ts)
                ,
                        c.getResources().getString(R.string.tc_todotask_reminder_mode)
        };
        // A task qualifies when its done timestamp equals -1 and its reminder mode is not -1. It
        // also needs a due date on or after the start of today in local time. due_ts is in
        // milliseconds, so it is divided by 1000 before SQLite's unixepoch conversion. A task due
        // earlier today still passes here, and the alarm-time test further down removes reminders
        // already in the past.
        String selection = c.getResources().getString(R.string.tc_todotask_done_ts) + " == ?  " + "AND " + "( "
                + c.getResources().getString(R.string.tc_todotask_reminder_mode) + " <> ?  " + ") AND "
                + "(   "
                + "DATETIME(" + c.getResources().getString(R.string.tc_todotask_due_ts) + "/1000,'unixepoch','localtime')  >= DATETIME('now', 'localtime', 'start of day') " + ")";
        String[] selectionArgs =   { "-1",
                "-1"
        };
        String groupBy = null;
        String having = null;
        // Ordering by the due column sorts ascending by default, so the reminders come out
        // earliest-due first.
        String orderBy = c.getResources().getString(R.string.tc_todotask_due_ts);
        // Both selection arguments are -1, matching the done-timestamp and reminder-mode
        // placeholders in that order.
        Cursor dbCursor =  dbOpenHelper.getWritableDatabase().query(dbToDoTable, columns, selection, selectionArgs, groupBy, having, orderBy, null);
        //
        if ((dbCursor != null) && (dbCursor.moveToFirst())) {
            int primaryKeyCnt = 0;
            final Calendar cal = Calendar.getInstance();
            cal.set(Calendar.SECOND, 0);
            cal.set(Calendar.MILLISECOND, 0);
            // The current time is read once, so every row in this run is compared against the same
            // moment.
            final long n_ts = System.currentTimeMillis();
            do {
                final Long rowIdL = new Long (dbCursor.getLong(dbCursor.getColumnIndex(c.getResources().getString(R.string.tc_id))));
                // SUBTRACTING ALARM TIME:
                cal.setTimeInMillis(dbCursor.getLong(dbCursor.getColumnIndex(c.getResources().getString(R.string.tc_todotask_due_ts))));
                cal.set(Calendar.SECOND, 0);
                cal.set(Calendar.MILLISECOND, 0);
                final long dueTimeStamp = cal.getTimeInMillis();
                final int reminderMode = dbCursor.getInt(dbCursor.getColumnIndex(c.getResources().getString(R.string.tc_todotask_reminder_mode)));
                // computeReminderTime changes cal in place, and cal is reset from the cursor for
                // each row. Due 14:37:20 with mode 3 gives 14:07:00. Due 14:37:20 with mode 7
                // gives 08:00:00 on the previous day.
                final long alarmTimestamp = computeReminderTime(cal, reminderMode);
                // Only alarms more than one second after the snapshot are kept. Tasks whose
                // reminder time has already passed produce no entry.
                if ( alarmTimestamp > (n_ts + 1000) ) {
                    final ContentValues rmdAlarmVals = new ContentValues();
                    // Each reminder value set carries the task id as parent, the fixed type 3, the
                    // computed alarm time and a last-fired time of 0.
                    rmdAlarmVals.put(c.getString(R.string.tc_rmd_parent_id), rowIdL);
                    rmdAlarmVals.put(c.getString(R.string.tc_rmd_type), 3);
                    rmdAlarmVals.put(c.getString(R.string.tc_rmd_ts), (new Long(alarmTimestamp)));
                    rmdAlarmVals.put(c.getString(R.string.tc_rmd_lastfired_ts), 0L);
                    out_A.add(primaryKeyCnt++, rmdAlarmVals);
                }
            } while (dbCursor.moveToNext());
        }
        if (dbCursor != null) {
            dbCursor.close();
        }
        return out_A;
    }

    /**
     * Returns epoch milliseconds. Mode -1 returns 0 and leaves cal untouched. Any other mode
     * truncates cal to the whole minute, shifts it per the switch, and returns the result.
     */
    private static long computeReminderTime(Calendar cal, int reminderMode) {
        long timestamp = 0L;
        if (reminderMode == -1) { // none
        } else {
            cal.set(Calendar.SECOND, 0);
            cal.set(Calendar.MILLISECOND, 0);
            // The switch has no default. A mode outside 1 to 10, such as 0 or 11, returns the due
            // time itself, truncated to the minute.
            switch (reminderMode) {
                case 1: // 5 min
                    cal.add(Calendar.MINUTE, -5);
                    break;
                case 2: // 15 min
                    cal.add(Calendar.MINUTE, -15);
                    break;
                case 3: // 30 min
                    cal.add(Calendar.MINUTE, -30);
                    break;
                case 4: // 1h
                    cal.add(Calendar.HOUR_OF_DAY, -1);
                    break;
                case 5: // 2h
                    cal.add(Calendar.HOUR_OF_DAY, -2);
                    break;
                case 6: // 4h
                    cal.add(Calendar.HOUR_OF_DAY, -4);
                    break;
                case 7: // 8:00
                    // Modes 7 to 10 move to the previous calendar day first and then set a fixed
                    // clock time. The due time of day does not matter: due 09:15 or 23:50 with
                    // mode 9 both give 16:00 the day before.
                    cal.add(Calendar.DAY_OF_YEAR, -1);
                    cal.set(Calendar.MINUTE, 0);
                    cal.set(Calendar.HOUR_OF_DAY, 8);
                    break;
                case 8: // 11:00
                    cal.add(Calendar.DAY_OF_YEAR, -1);
                    cal.set(Calendar.MINUTE, 0);
                    cal.set(Calendar.HOUR_OF_DAY, 11);
                    break;
                case 9: // 16:00
                    cal.add(Calendar.DAY_OF_YEAR, -1);
                    cal.set(Calendar.MINUTE, 0);
                    cal.set(Calendar.HOUR_OF_DAY, 16);
                    break;
                case 10: // 19:00
                    cal.add(Calendar.DAY_OF_YEAR, -1);
                    cal.set(Calendar.MINUTE, 0);
                    cal.set(Calendar.HOUR_OF_DAY, 19);
                    break;
            }
            cal.set(Calendar.SECOND, 0);
            cal.set(Calendar.MILLISECOND, 0);
            timestamp = cal.getTimeInMillis();
        }
        return timestamp;
    }

    // LOADING ALL TODOs, SORTED BY DUE DATE:
    public static ArrayList loadAllTodoTasks (Activity activityContext, DatabaseHelper dbOpenHelper) {
        // Returns HistoryRow entries sorted by due timestamp ascending, and an empty list when the
        // table has no rows.
        final ArrayList out_A = new ArrayList();
        // loading to-dos
        final String dbToDoTable = activityContext.getResources().getString(R.string.db_tbl_todotask);
        final String[] columns = { "*" };
        // The column name is wrapped in backticks inside the ORDER BY clause.
        final String tc_todo_due_ts = "`" + activityContext.getResources().getString(R.string.tc_todotask_due_ts) + "`";
        final String orderBy = ( tc_todo_due_ts + " ASC");
        int primaryKeyCnt = 0;
        //
        Cursor dbCursor = dbOpenHelper.getWritableDatabase().query(dbToDoTable, columns, null, null, null, null, orderBy, null);
        if ( dbCursor != null && dbCursor.moveToFirst() ) {
            do {
                // The id is kept apart and wrapped with the values in a HistoryRow. The
                // ContentValues itself carries no id column.
                final Long rowIdL = new Long (dbCursor.getLong(dbCursor.getColumnIndex(activityContext.getResources().getString(R.string.tc_id))));
                final ContentValues cv = new ContentValues();
                // LOADING ROW VALUES INTO CONTENTVALUES HERE
                cv.put(activityContext.getResources().getString(R.string.tc_todotask_due_ts), dbCursor.getLong(dbCursor.getColumnIndex(activityContext.getResources().getString(R.string.tc_todotask_due_ts))));
                cv.put(activityContext.getResources().getString(R.string.tc_todotask_reminder_mode), dbCursor.getInt(dbCursor.getColumnIndex(activityContext.getResources().getString(R.string.tc_todotask_reminder_mode))));
                cv.put(activityContext.getResources().getString(R.string.tc_todotask_rsv_id), dbCursor.getLong(dbCursor.getColumnIndex(activityContext.getResources().getString(R.string.tc_todotask_rsv_id))));
                cv.put(activityContext.getResources().getString(R.string.tc_todotask_subitem_id), dbCursor.getLong(dbCursor.getColumnIndex(activityContext.getResources().getString(R.string.tc_todotask_subitem_id))));
                cv.put(activityContext.getResources().getString(R.string.tc_todotask_subitem_type), dbCursor.getInt(dbCursor.getColumnIndex(activityContext.getResources().getString(R.string.tc_todotask_subitem_type))));
                cv.put(activityContext.getResources().getString(R.string.tc_todotask_done), dbCursor.getInt(dbCursor.getColumnIndex(activityContext.getResources().getString(R.string.tc_todotask_done))));
                cv.put(activityContext.getResources().getString(R.string.tc_todotask_done_ts), dbCursor.getLong(dbCursor.getColumnIndex(activityContext.getResources().getString(R.string.tc_todotask_done_ts))));
                cv.put(activityContext.getResources().getString(R.string.tc_todotask_title), dbCursor.getString(dbCursor.getColumnIndex(activityContext.getResources().getString(R.string.tc_todotask_title))));
                cv.put(activityContext.getResources().getString(R.string.tc_todotask_desc), dbCursor.getString(dbCursor.getColumnIndex(activityContext.getResources().getString(R.string.tc_todotask_desc))));
                cv.put(activityContext.getResources().getString(R.string.tc_todotask_progress), dbCursor.getString(dbCursor.getColumnIndex(activityContext.getResources().getString(R.string.tc_todotask_progress))));
                cv.put(activityContext.getResources().getString(R.string.tc_create_ts), dbCursor.getLong(dbCursor.getColumnIndex(activityContext.getResources().getString(R.string.tc_create_ts))));
                // PUTTING ROWID + CONTENTVALUES INTO HISTORY-ROW HERE ...
                final HistoryRow hr = new HistoryRow(rowIdL, cv);
                // Adding at the running index appends, so the list keeps the cursor's due-date
                // order.
                out_A.add(primaryKeyCnt++, hr);
            } while (dbCursor.moveToNext());
        }
        if (dbCursor != null) {
            dbCursor.close();
        }
        return out_A;
    } // loadAllTodoTasks ()

    // RETURNS rsv_ids with their linked to-do ids and due timestamps ...
    public static HashMap getTodoTaskMappings(Context appContext, DatabaseHelper dbOpenHelper) {
        // Keys are tc_todotask_rsv_id values (boxed Long). Values are two-element long arrays
        // holding the task id and then its due timestamp.
        HashMap todoExportMap = new HashMap();
        final String tc_id = appContext.getString(R.string.tc_id);
        // This local named tc_rdb_id holds the tc_todotask_rsv_id column name, not
        // R.string.tc_rdb_id.
        final String tc_rdb_id = appContext.getString(R.string.tc_todotask_rsv_id);
        final String tc_ts = appContext.getString(R.string.tc_todotask_due_ts);
        final String dbToDoTable = appContext.getString(R.string.db_tbl_todotask);
        String[] columns = { tc_id, appContext.getString(R.string.tc_todotask_due_ts), tc_rdb_id, appContext.getString(R.string.tc_todotask_subitem_id), tc_ts   };
        // Only tasks with a tc_todotask_rsv_id other than -1 and a subitem id equal to -1 are
        // mapped.
        String selection = tc_rdb_id + " != ? " + "AND " + appContext.getString(R.string.tc_todotask_subitem_id) + " = ?";
        String[] selectionArgs =   { "-1", "-1" };
        String groupBy = null;
        String having = null;
        String orderBy = null;
        Cursor dbCursor =  dbOpenHelper.getWritableDatabase().query(dbToDoTable, columns, selection, selectionArgs, groupBy, having, orderBy, null);
        //
        if ((dbCursor != null) && (dbCursor.moveToFirst())) {
            do {
                // HashMap.put replaces earlier entries, so with several tasks on one rsv id only
                // the last row read is kept. No orderBy is given, so this code does not decide
                // which row that is.
                todoExportMap.put(dbCursor.getLong(dbCursor.getColumnIndex(tc_rdb_id)), (new long[]{ dbCursor.getLong(dbCursor.getColumnIndex(tc_id)), dbCursor.getLong(dbCursor.getColumnIndex(tc_ts)) }) );
            } while (dbCursor.moveToNext());
        }
        if (dbCursor != null) {
            dbCursor.close();
        }
        //
        return todoExportMap;
    }

    /**
     * Inserts the given values as a new row into the todo-task table.
     *
     * @param cv_todotask The given values
     * @param activityContext The given activity context which is necessary in order to access the app's database ...
     * @param dbOpenHelper The database helper
     * @return Returns the row id of the new row
     */
    public static long insertTodoTask (ContentValues cv_todotask, Activity activityContext, DatabaseHelper dbOpenHelper) {
        final String dbToDoTbl = activityContext.getResources().getString(R.string.db_tbl_todotask);
        // insertOrThrow throws an SQLException on failure instead of returning -1. When cv holds
        // an id, as importTodoTask supplies, the new row keeps that id, and an id already in use
        // makes the insert fail.
        return dbOpenHelper.getWritableDatabase().insertOrThrow(dbToDoTbl, null, cv_todotask);
    }

    public static void importTodoTask (Activity activityContext, DatabaseHelper dbOpenHelper, long todoId, String[] todoStringAs, boolean d2neq) {
        ContentValues cv = new ContentValues();
        final String lt = activityContext.getResources().getString(R.string.lt);
        final String gt = activityContext.getResources().getString(R.string.gt);
        try {
            // The caller's id is stored as the row id, so the imported row keeps the id it is
            // given.
            cv.put(activityContext.getResources().getString(R.string.tc_id), todoId);

            // Matching stops at the first prefix that fits, in the order 0 to 10.
            for (String s: todoStringAs) {
                if ( s.startsWith(lt+"0"+gt) ) { // TC_TODOTASK_DUE_TS
                    // Everything after the first '>' in s is decoded. Numeric fields are parsed
                    // with new Long or new Integer, so decoded text that is not a number throws,
                    // for example the text null that export writes for a null column.
                    cv.put(activityContext.getResources().getString(R.string.tc_todotask_due_ts), new Long(BackupHelper.base64Decode(s.substring((s.indexOf(">"))+1, s.length()))));
                } else if ( s.startsWith(lt+"1"+gt) ) { // TC_TODOTASK_RSV_ID
                    cv.put(activityContext.getResources().getString(R.string.tc_todotask_rsv_id), new Long(BackupHelper.base64Decode(s.substring((s.indexOf(">"))+1, s.length()))));
                } else if ( s.startsWith(lt+"2"+gt) ) { // TC_TODOTASK_SUBITEM_ID
                    cv.put(activityContext.getResources().getString(R.string.tc_todotask_subitem_id), new Long(BackupHelper.base64Decode(s.substring((s.indexOf(">"))+1, s.length()))));
                } else if ( s.startsWith(lt+"3"+gt) ) { // TC_TODOTASK_SUBITEM_TYPE
                    cv.put(activityContext.getResources().getString(R.string.tc_todotask_subitem_type), new Integer((BackupHelper.base64Decode(s.substring((s.indexOf(">"))+1, s.length())))));
                } else if ( s.startsWith(lt+"4"+gt) ) { // TC_TODOTASK_DONE
                    cv.put(activityContext.getResources().getString(R.string.tc_todotask_done), new Integer(BackupHelper.base64Decode(s.substring((s.indexOf(">"))+1, s.length()))));
                } else if ( s.startsWith(lt+"5"+gt) ) { // TC_TODOTASK_DONE_TS
                    cv.put(activityContext.getResources().getString(R.string.tc_todotask_done_ts), new Long(BackupHelper.base64Decode(s.substring((s.indexOf(">"))+1, s.length()))));
                } else if ( s.startsWith(lt+"6"+gt) ) { // TC_TODOTASK_TITLE
                    cv.put(activityContext.getResources().getString(R.string.tc_todotask_title), (BackupHelper.base64Decode(s.substring((s.indexOf(">"))+1, s.length()))));
                } else if ( s.startsWith(lt+"7"+gt) ) { // TC_TODOTASK_DESC
                    cv.put(activityContext.getResources().getString(R.string.tc_todotask_desc), (BackupHelper.base64Decode(s.substring((s.indexOf(">"))+1, s.length()))));
                } else if ( s.startsWith(lt+"8"+gt) ) { // TC_TODOTASK_PROGRESS
                    cv.put(activityContext.getResources().getString(R.string.tc_todotask_progress), (BackupHelper.base64Decode(s.substring((s.indexOf(">"))+1, s.length()))));
                } else if ( s.startsWith(lt+"9"+gt) ) { // TC_TODOTASK_CREATE_TS
                    cv.put(activityContext.getResources().getString(R.string.tc_create_ts), new Long(BackupHelper.base64Decode(s.substring((s.indexOf(">"))+1, s.length()))));
                } else if ( s.startsWith(lt+"10"+gt) ) { // TC_TODOTASK_REMINDER_MODE
                    cv.put(activityContext.getResources().getString(R.string.tc_todotask_reminder_mode), new Integer((BackupHelper.base64Decode(s.substring((s.indexOf(">"))+1, s.length())))));
                }
            }
        } catch (Exception ex) {
            // Any exception while reading the fields discards the whole row, and nothing is
            // inserted for it.
            cv = null;
        }
        if (cv != null) {
            // The insert is outside the try block, so a failing insert propagates to the caller.
            insertTodoTask(cv, activityContext, dbOpenHelper);
        }
        return ;
    }

    // DELETES ALL TODOS WITH RDB_ID -1
    public static void deleteUnlinkedTodoTasks (Activity activityContext, DatabaseHelper dbOpenHelper) {
        final String dbToDoTable = activityContext.getResources().getString(R.string.db_tbl_todotask);
        // The filter is on the tc_rdb_id column. resetReservationIds sets that column to -1 on
        // every row, so calling this right after a reset removes all tasks.
        final String whereClause = activityContext.getResources().getString(R.string.tc_rdb_id) + " = ?";
        final String whereArgs[] = { "-1" };
        dbOpenHelper.getWritableDatabase().delete(dbToDoTable, whereClause, whereArgs);
        return ;
    }

    public static boolean updateTodoTask (long _id_todotask, ContentValues cv_todotask, Activity activityContext, DatabaseHelper dbOpenHelper) {
        final String dbToDoTable = activityContext.getResources().getString(R.string.db_tbl_todotask);
        // The id is bound as a string to the "_id = ?" placeholder.
        final String[] whereArgs = { (""+_id_todotask) };
        // update on database table
        dbOpenHelper.getWritableDatabase().update(dbToDoTable, cv_todotask, "_id = ?", whereArgs);
        // Only the columns present in cv_todotask change. The result is true whatever row count
        // the update reports, including 0 for an id that has no row.
        return (true);
    } // updateTodoTask ()

} // TodoTaskDao
