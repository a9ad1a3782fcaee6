/*
 * Static helpers that read and write the reservation table in SQLite, taking the table and column
 * names from string resources through the given Context. Methods that touch the database open it
 * through DatabaseHelper on each call. A reservation's date is kept in separate year, month, day,
 * hour and minute columns. The month follows Calendar's zero-based numbering, which is why the SQL
 * filters add 1 before formatting it and why the Java code passes it straight to Calendar.set. The
 * day-level operations select rows in the OK state for one date, and only for one employee when
 * the employee id is not -1; the delete and move operations call ReservationSmsSender before
 * changing the rows. exportReservations and restoreReservation share a numbered field layout, and
 * buildReminders turns reminder modes into timestamps through computeReminderTime.
 */
package app.support;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import gmin.app.reservations.ts.free.R;

import app.reminders.ReservationSmsSender;
import app.schedule.views.RateEntry;
import app.search.SearchResultItem;
import app.dialog.ContactList;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

/**
 * Declared abstract and made only of static methods with no fields, so it is used through the
 * class name and keeps no state between calls.
 */
public abstract class ReservationDb {

    /**
     * Parses a comma-separated list of entries, each "id:startMins:rate", into RateEntry objects
     * in input order. An entry with fewer than two colon parts is skipped. An id that does not
     * parse or is not positive drops the entry. An unparsable start value becomes 0, and a missing
     * or unparsable rate becomes -1. For example "12:30:45.5,7:0,x:5" yields (12, 30, 45.5) and
     * (7, 0, -1), and "x:5" is dropped. The input must not be null because it is split directly.
     */
    public static ArrayList parseServiceItems(String serviceListStr) {
        ArrayList<RateEntry> serviceList = new ArrayList<RateEntry>();
        String [] serviceEntryArray = serviceListStr.split(",");
        int serviceIndex = 0;
        for (String serviceEntryStr: serviceEntryArray) {
            String [] serviceAttrArray = serviceEntryStr.split(":");
            // An empty input splits into one empty entry, which has a single colon part and is
            // skipped here, so "" gives an empty list.
            if (serviceAttrArray.length < 2)
                continue;
            long serviceId = -1;
            // Each field is parsed in its own try, so one bad field keeps its default without
            // stopping the others from being read.
            try { serviceId = Long.parseLong(serviceAttrArray[0]); } catch (Exception e) {}
            int startMins = 0;
            try { startMins = Integer.parseInt(serviceAttrArray[1]); } catch (Exception e) {}
            double rate = -1;
            // A two-part entry has no index 2, so the out-of-bounds exception lands in this catch
            // and the rate stays -1, which buildServiceSummary reads as "use the service's own
            // price".
            try { rate = Double.parseDouble(serviceAttrArray[2]); } catch (Exception e) {}
            // The -1 default doubles as the reject marker: only ids parsed as positive reach the
            // list, so zero and negative ids are dropped along with unparsable ones.
            if (serviceId > 0) {
                // serviceIndex always equals the current list size here, so adding at that index
                // appends.
                serviceList.add(serviceIndex, new RateEntry(serviceId, startMins, rate));
                ++serviceIndex;
            }
        }
        return serviceList;
    }

    /**
     * Writes the given column values into the reservation row whose _id matches. The result is
     * true whatever update reports, including when no row has that id.
     */
    public static boolean updateReservation(long id, ContentValues values, Context ctx, DatabaseHelper dbHelper) {
        String table_reservation = ctx.getResources().getString(R.string.db_tbl_reservation);
        String [] whereArgs = new String[] { "" + id };
        SQLiteDatabase database = dbHelper.getWritableDatabase();
        // The id is bound as a string argument, and the row count that update returns is not used.
        database.update(table_reservation, values,"_id = ?" ,whereArgs);
        return true;
    }

    /**
     * Returns true when at least one reservation from today onward has a reminder or SMS reminder
     * due more than 15 seconds from now. The 15-second margin leaves out reminders that are about
     * to fire anyway. Fire times come from RemindDialogHelper.computeReminderTime, not from
     * computeReminderTime in this class.
     */
    public static boolean hasUpcomingReminder (
            Context ctx,
            DatabaseHelper dbHelper) {
        long updatePauseMillis = 15000;
        // Read once, so every row is compared against the same instant.
        long nowTs = System.currentTimeMillis();
        Calendar rsvCal = Calendar.getInstance();
        // rsvCal is reused for every row. SECOND is cleared here and again after each set, because
        // Calendar.set with five fields leaves the seconds as they were.
        rsvCal.set(Calendar.SECOND, 0);

        String table = ctx.getString(R.string.db_tbl_reservation);
        // The loop reads the date parts and the two mode columns by name, so the order of this
        // array does not matter to it.
        String [] columns = new String[10];
        columns[0] = ctx.getString(R.string.tc_id);
        columns[1] = ctx.getString(R.string.tc_rsv_year);
        columns[2] = ctx.getString(R.string.tc_rsv_month);
        columns[3] = ctx.getString(R.string.tc_rsv_day);
        columns[4] = ctx.getString(R.string.tc_rsv_hour);
        columns[5] = ctx.getString(R.string.tc_rsv_minute);
        columns[6] = ctx.getString(R.string.tc_rsv_state);
        columns[7] = ctx.getString(R.string.tc_rsv_reminder_minutes);
        columns[8] = ctx.getString(R.string.tc_rsv_reminder_mode);
        columns[9] = ctx.getString(R.string.tc_rsv_sms_reminder_mode);
        // The WHERE clause excludes rows in the IN_CACHE state and keeps rows where at least one
        // of the two modes is not -1. It also keeps only reservations from the start of today
        // onward, in local time. The date text is built as year-MM-DD HH:MM:00, with each part
        // left-padded to two digits. For example month 2, day 5, hour 9 and minute 7 become
        // "-03-05 09:07:00"; the month gets +1 to turn Calendar's zero-based value into the
        // calendar month. The '-0 day' modifier leaves the value unchanged. strftime returns NULL
        // for text it cannot read as a date, which drops such rows.
        String filterClause = ctx.getString(R.string.tc_rsv_state) + " <> ? "
                + " AND ( " + ctx.getString(R.string.tc_rsv_reminder_mode) + " <> ?"
                + " OR " + ctx.getString(R.string.tc_rsv_sms_reminder_mode) + " <> ? ) "
                + " AND ( strftime('%Y-%m-%d %H:%M:%S', " + ctx.getResources().getString(R.string.tc_rsv_year)
                + "||'-'||substr('0' || (" + ctx.getString(R.string.tc_rsv_month) + "+1), -2)"
                + " ||'-'||substr('0' || (" + ctx.getString(R.string.tc_rsv_day) + "),"  + " -2) "
                + " ||' '||substr('0' || (" + ctx.getString(R.string.tc_rsv_hour) + "),"  + " -2) "
                + " ||':'||substr('0' || (" + ctx.getString(R.string.tc_rsv_minute) + "),"  + " -2) "
                + " ||':'||'00', '-0 day' ) >= DATETIME('now', 'localtime', 'start of day') )";
        // The three placeholders are bound in order: the IN_CACHE state value, then -1 for the
        // reminder mode, then -1 for the SMS mode.
        String [] whereArgs = new String[] { ""
                + ctx.getResources().getInteger(R.integer.APPOINTMENT_STATE_IN_CACHE), "-1", "-1" };
        SQLiteDatabase database = dbHelper.getWritableDatabase();
        // The cursor is closed before each early return and after the loop, so every path releases
        // it.
        Cursor cursor = database.query(table, columns, filterClause, whereArgs, null, null, null, null);
        if (cursor != null && cursor.moveToFirst()) {
            do {
                if (cursor.getLong(cursor.getColumnIndex(ctx.getString(R.string.tc_rsv_reminder_mode))) == -1
                    && cursor.getLong(cursor.getColumnIndex(ctx.getString(R.string.tc_rsv_sms_reminder_mode))) == -1)
                    continue;

                // The month column goes straight into Calendar.set, matching the zero-based months
                // that the SQL above converts with +1.
                rsvCal.set(cursor.getInt(cursor.getColumnIndex(ctx.getString(R.string.tc_rsv_year))),
                        cursor.getInt(cursor.getColumnIndex(ctx.getString(R.string.tc_rsv_month))),
                        cursor.getInt(cursor.getColumnIndex(ctx.getString(R.string.tc_rsv_day))),
                        cursor.getInt(cursor.getColumnIndex(ctx.getString(R.string.tc_rsv_hour))),
                        cursor.getInt(cursor.getColumnIndex(ctx.getString(R.string.tc_rsv_minute))));
                rsvCal.set(Calendar.SECOND, 0);
                long rsvTs = rsvCal.getTimeInMillis();
                // The normal reminder mode is tried first. RemindDialogHelper.computeReminderTime
                // receives the mode and the reservation's millisecond time, and its result is
                // compared with now plus the margin.
                long remTimeTs = RemindDialogHelper.computeReminderTime(
                        cursor.getInt(cursor.getColumnIndex(ctx.getString(R.string.tc_rsv_reminder_mode))),
                        rsvTs);
                // One future reminder is enough, so the method returns at the first row that has
                // one without scanning the rest.
                if (remTimeTs > nowTs + updatePauseMillis) {
                    cursor.close();
                    return true;
                }
                // The SMS mode is checked against the same reservation time, so a row whose normal
                // reminder has already passed can still count through its SMS reminder.
                remTimeTs = RemindDialogHelper.computeReminderTime(
                        cursor.getInt(cursor.getColumnIndex(ctx.getString(R.string.tc_rsv_sms_reminder_mode))),
                        rsvTs);
                if (remTimeTs > nowTs + updatePauseMillis) {
                    cursor.close();
                    return true;
                }
            } while (cursor.moveToNext());
        }
        if (cursor != null)
            cursor.close();
        // Reached when the cursor is null, the query matched nothing, or no row had a reminder
        // time beyond the margin.
        return false;
    }

    /**
     * Shifts the given Calendar back from the reservation time according to the reminder mode and
     * returns the result in milliseconds, changing the caller's Calendar in place. Mode -1 returns
     * 0 without touching it, and mode 0 returns the reservation time itself. Modes 1 to 6 subtract
     * 5, 15 or 30 minutes, or 1, 2 or 4 hours. Modes 7 to 10 move to the previous day at 08:00,
     * 11:00, 16:00 or 19:00. Any other value falls through the switch and returns the reservation
     * time. For example a 10:20 reservation gives 10:05 the same day with mode 2, and 16:00 the
     * day before with mode 9.
     */
    private static long computeReminderTime(Calendar cal, int reminderMode) {
        // Returning 0 puts the time far in the past, so the "later than now" check in
        // buildReminders never creates a reminder for mode -1.
        if (reminderMode == -1)
            return 0;
        // Seconds and milliseconds are cleared before the shift, so the result lands on a whole
        // minute.
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);

        switch (reminderMode) {
            case 0:
                break;
            case 1:
                cal.add(Calendar.MINUTE, -5);
                break;
            case 2:
                cal.add(Calendar.MINUTE, -15);
                break;
            case 3:
                cal.add(Calendar.MINUTE, -30);
                break;
            case 4:
                // Adding to HOUR moves the time by whole hours, just as HOUR_OF_DAY would. For
                // example, 4 hours before 02:30 is 22:30 the day before.
                cal.add(Calendar.HOUR, -1);
                break;
            case 5:
                cal.add(Calendar.HOUR, -2);
                break;
            case 6:
                cal.add(Calendar.HOUR, -4);
                break;
            // The day-before modes subtract one day and then set the hour and minute, so the
            // reservation's own time of day does not matter. A 07:00 reservation and a 21:45
            // reservation both give 08:00 the day before with mode 7.
            case 7:
                cal.add(Calendar.DATE, -1);
                cal.set(Calendar.MINUTE, 0);
                cal.set(Calendar.HOUR_OF_DAY, 8); // 8:00
                break;
            case 8:
                cal.add(Calendar.DATE, -1);
                cal.set(Calendar.MINUTE, 0);
                cal.set(Calendar.HOUR_OF_DAY, 11); // 11:00
                break;
            case 9:
                cal.add(Calendar.DATE, -1);
                cal.set(Calendar.MINUTE, 0);
                cal.set(Calendar.HOUR_OF_DAY, 16); // 16:00
                break;
            case 10:
                cal.add(Calendar.DATE, -1);
                cal.set(Calendar.MINUTE, 0);
                cal.set(Calendar.HOUR_OF_DAY, 19); // 19:00
                break;
        } // .switch
        // Cleared again after the switch, because the calls above change only the day, hour and
        // minute fields.
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);
        return cal.getTimeInMillis();
    }

    /**
     * Returns bit flags summarising how the persons in a comma-separated id list can be reached.
     * 0x1 is set when any found person has a non-empty phone number, and 0x2 when any has a
     * non-empty email, so 3 means both were seen, possibly on different persons. Null or blank
     * input returns 0. For example "4,-1,9", where person 4 has only a phone and person 9 only an
     * email, gives 0x1 | 0x2 = 3.
     */
    public static int getContactFlags(String contactListStr, Context ctx, DatabaseHelper dbHelper) {
        if (contactListStr == null)
            return 0;
        if (contactListStr.trim().length() <= 0)
            return 0;

        // Only the whole string is trimmed. A part such as " 9" keeps its space, fails
        // Long.parseLong and is skipped by the catch below.
        String [] contactIdsStrArray = contactListStr.trim().split(",");
        int contactFlags = 0;
        for (String contactIdStr: contactIdsStrArray) {
            try {
                long contactId = Long.parseLong(contactIdStr);
                // A -1 in the list is skipped without a lookup.
                if (contactId == -1)
                    continue;
                    // Any exception from the lookup or from the checks below, such as a null value
                    // in one of the two columns, ends the work for this id in the catch. Any bit
                    // not yet tested for that person is then not set.
                    ContentValues personValues = UserDatabase.getUserValues(Long.parseLong(contactIdStr), ctx, dbHelper);
                    // A person with no stored values adds no bits.
                    if (personValues == null || personValues.size() == 0)
                        continue;
                    if (!personValues.getAsString(ctx.getResources().getString(R.string.tc_user_tel_no)).isEmpty())
                        contactFlags |= 0x1;
                    if (!personValues.getAsString(ctx.getResources().getString(R.string.tc_user_email)).isEmpty())
                        contactFlags |= 0x2;

            } catch (Exception e) {}
        }
        return contactFlags;
    }

    /**
     * Deletes every reservation in the OK state on the given year, month and day, limited to one
     * employee unless filterEmpId is -1. The month uses the stored zero-based numbering.
     * ReservationSmsSender.sendSmsForReservations is called for that date with mode 2 and the same
     * employee filter, and it runs first, while the rows are still in the table.
     */
    public static void deleteReservationsOnDate(Context context, DatabaseHelper litehelper, int selYear, int selMonth, int selDay, long filterEmpId) {
        String table_reservation = context.getResources().getString(R.string.db_tbl_reservation);
        // Reservations in other states on the same date stay in place, since the clause matches
        // only the OK state.
        String filterClause = context.getResources().getString(R.string.tc_rsv_state) + " = ?"
                + " AND " + context.getResources().getString(R.string.tc_rsv_year) + " = ?"
                + " AND " + context.getResources().getString(R.string.tc_rsv_month) + " = ?"
                + " AND " + context.getResources().getString(R.string.tc_rsv_day) + " = ? ";
        String [] whereArgs = new String[] {
                "" + context.getResources().getInteger(R.integer.APPOINTMENT_STATE_OK),
                "" + selYear, "" + selMonth, "" + selDay
        };
        // The employee filter adds a fifth placeholder, so the argument array is rebuilt with the
        // employee id appended. The clause and the array must stay in step, or binding the query
        // fails.
        if (filterEmpId != -1) {
            filterClause = filterClause
                    + " AND " + context.getResources().getString(R.string.tc_rsv_emp_id) + " = ? ";
            whereArgs = new String[] {
                    "" + context.getResources().getInteger(R.integer.APPOINTMENT_STATE_OK),
                    "" + selYear, "" + selMonth, "" + selDay,
                    "" + filterEmpId
            };
        }

        // Kept ahead of the delete; afterwards, no OK row would match this date and employee.
        ReservationSmsSender.sendSmsForReservations(selYear, selMonth, selDay,
                2, context, litehelper, filterEmpId);
        SQLiteDatabase database = litehelper.getWritableDatabase();
        database.delete(table_reservation, filterClause, whereArgs);
    }

    /**
     * Sets the tc_rdb_id column to -1 on every reservation row, since the update has no WHERE
     * clause. deleteUnsynced deletes rows whose tc_rdb_id is -1, so calling this first marks every
     * row for that delete unless the column is changed in between.
     */
    public static void resetReservationIds(Activity currentActivity, DatabaseHelper dbHelper) {
        String table_reservation = currentActivity.getResources().getString(R.string.db_tbl_reservation);
        ContentValues rsvValues = new ContentValues();
        rsvValues.put(currentActivity.getResources().getString(R.string.tc_rdb_id), -1);
        SQLiteDatabase database = dbHelper.getWritableDatabase();
        database.update(table_reservation, rsvValues, null, null);
    }

    /**
     * Removes every row from the reservation table.
     */
    public static boolean deleteAll(Activity currentActivity, DatabaseHelper dbHelper) {
        String table_reservation = currentActivity.getResources().getString(R.string.db_tbl_reservation);
        String whereClause = null;
        String [] whereArgs = null;
        SQLiteDatabase database = dbHelper.getWritableDatabase();
        int modCount = database.delete(table_reservation, whereClause, whereArgs);
        // The count from SQLiteDatabase.delete is never negative, so the result is true whenever
        // the delete returns without throwing.
        return modCount >= 0;
    }

    /**
     * Copies each OK-state reservation on the selected date, and for the given employee unless
     * filterEmpId is -1, into a new row on the view date. It then calls ReservationSmsSender for
     * the view date with mode 1. The copy takes the listed columns from the source row and
     * replaces only year, month and day. _id, tc_rsv_rtc_start_ts, tc_rsv_rtc_duration_ms and
     * tc_rdb_id are not put, so the insert does not carry those values over. Rows in other states
     * on the selected date are not copied.
     */
    public static void duplicateForDate(
            Context context, DatabaseHelper litehelper, int selYear, int selMonth, int selDay
            , int viewYear, int viewMonth, int viewDay,long filterEmpId) {
        String table_reservation = context.getResources().getString(R.string.db_tbl_reservation);
        // Same state and date filter as deleteReservationsOnDate, with the same employee branch
        // below.
        String filterClause = context.getResources().getString(R.string.tc_rsv_state) + " = ?"
                + " AND " + context.getResources().getString(R.string.tc_rsv_year) + " = ?"
                + " AND " + context.getResources().getString(R.string.tc_rsv_month) + " = ?"
                + " AND " + context.getResources().getString(R.string.tc_rsv_day) + " = ? ";
        String [] whereArgs = new String[] {
                "" + context.getResources().getInteger(R.integer.APPOINTMENT_STATE_OK),
                "" + selYear, "" + selMonth, "" + selDay
        };
        if (filterEmpId != -1) {
            filterClause = filterClause
                    + " AND " + context.getResources().getString(R.string.tc_rsv_emp_id) + " = ? ";
            whereArgs = new String[] {
                    "" + context.getResources().getInteger(R.integer.APPOINTMENT_STATE_OK),
                    "" + selYear, "" + selMonth, "" + selDay,
                    "" + filterEmpId
            };
        }

        String [] queryColumns = null;
        queryColumns = new String[1];
        queryColumns[0] = "*";
        ContentValues rsvValues = new ContentValues();
        SQLiteDatabase database = litehelper.getWritableDatabase();
        // All columns are selected because most of them are copied. The values are read by column
        // name, not by position.
        Cursor dbCursor = database.query(table_reservation, queryColumns, filterClause, whereArgs, null, null, null, null);
        if (dbCursor != null && dbCursor.moveToFirst()) {
            do {
                // One ContentValues is reused for every row, so it is cleared first to drop the
                // previous row's values.
                rsvValues.clear();
                // The new date comes from the view arguments. The hour, minute, end time and
                // duration below are copied, so a copy keeps the source's time of day.
                rsvValues.put(context.getResources().getString(R.string.tc_rsv_year), viewYear);
                rsvValues.put(context.getResources().getString(R.string.tc_rsv_month), viewMonth);
                rsvValues.put(context.getResources().getString(R.string.tc_rsv_day), viewDay);
                rsvValues.put(context.getResources().getString(R.string.tc_rsv_repeat_mode)
                        , dbCursor.getInt(dbCursor.getColumnIndex(
                                context.getResources().getString(R.string.tc_rsv_repeat_mode))));
                rsvValues.put(context.getResources().getString(R.string.tc_rsv_seq_id)
                        , dbCursor.getInt(dbCursor.getColumnIndex(
                                context.getResources().getString(R.string.tc_rsv_seq_id))));
                rsvValues.put(context.getResources().getString(R.string.tc_rsv_seq_to_date)
                        , dbCursor.getString(dbCursor.getColumnIndex(
                                context.getResources().getString(R.string.tc_rsv_seq_to_date))));
                rsvValues.put(context.getResources().getString(R.string.tc_rsv_hour)
                        , dbCursor.getInt(dbCursor.getColumnIndex(
                                context.getResources().getString(R.string.tc_rsv_hour))));
                rsvValues.put(context.getResources().getString(R.string.tc_rsv_minute)
                        , dbCursor.getInt(dbCursor.getColumnIndex(
                                context.getResources().getString(R.string.tc_rsv_minute))));
                rsvValues.put(context.getResources().getString(R.string.tc_rsv_end_hour)
                        , dbCursor.getInt(dbCursor.getColumnIndex(
                                context.getResources().getString(R.string.tc_rsv_end_hour))));
                rsvValues.put(context.getResources().getString(R.string.tc_rsv_end_minute)
                        , dbCursor.getInt(dbCursor.getColumnIndex(
                                context.getResources().getString(R.string.tc_rsv_end_minute))));
                rsvValues.put(context.getResources().getString(R.string.tc_rsv_duration)
                        , dbCursor.getInt(dbCursor.getColumnIndex(
                                context.getResources().getString(R.string.tc_rsv_duration))));
                rsvValues.put(context.getResources().getString(R.string.tc_rsv_emp_id)
                        , dbCursor.getLong(dbCursor.getColumnIndex(
                                context.getResources().getString(R.string.tc_rsv_emp_id))));
                // The state is copied from the source, which the filter has already limited to OK.
                rsvValues.put(context.getResources().getString(R.string.tc_rsv_state)
                        , dbCursor.getInt(dbCursor.getColumnIndex(
                                context.getResources().getString(R.string.tc_rsv_state))));

                rsvValues.put(context.getResources().getString(R.string.tc_rsv_title)
                        , dbCursor.getString(dbCursor.getColumnIndex(
                                context.getResources().getString(R.string.tc_rsv_title))));
                rsvValues.put(context.getResources().getString(R.string.tc_rsv_note)
                        , dbCursor.getString(dbCursor.getColumnIndex(
                                context.getResources().getString(R.string.tc_rsv_note))));
                rsvValues.put(context.getResources().getString(R.string.tc_rsv_grp_id)
                        , dbCursor.getLong(dbCursor.getColumnIndex(
                                context.getResources().getString(R.string.tc_rsv_grp_id))));
                rsvValues.put(context.getResources().getString(R.string.tc_rsv_reminder_minutes)
                        , dbCursor.getInt(dbCursor.getColumnIndex(
                                context.getResources().getString(R.string.tc_rsv_reminder_minutes))));
                rsvValues.put(context.getResources().getString(R.string.tc_rsv_reminder_mode)
                        , dbCursor.getInt(dbCursor.getColumnIndex(
                                context.getResources().getString(R.string.tc_rsv_reminder_mode))));
                rsvValues.put(context.getResources().getString(R.string.tc_rsv_sms_reminder_mode)
                        , dbCursor.getInt(dbCursor.getColumnIndex(
                                context.getResources().getString(R.string.tc_rsv_sms_reminder_mode))));

                rsvValues.put(context.getResources().getString(R.string.tc_rsv_progress_note)
                        , dbCursor.getString(dbCursor.getColumnIndex(
                                context.getResources().getString(R.string.tc_rsv_progress_note))));
                rsvValues.put(context.getString(R.string.tc_rsv_vehicle_id)
                        , dbCursor.getLong(dbCursor.getColumnIndex(
                                context.getString(R.string.tc_rsv_vehicle_id))));
                rsvValues.put(context.getResources().getString(R.string.tc_rsv_persons_list)
                        , dbCursor.getString(dbCursor.getColumnIndex(
                                context.getResources().getString(R.string.tc_rsv_persons_list))));
                rsvValues.put(context.getResources().getString(R.string.tc_rsv_srvcs)
                        , dbCursor.getString(dbCursor.getColumnIndex(
                                context.getResources().getString(R.string.tc_rsv_srvcs))));

                // insertOrThrow throws if an insert fails, which ends the copy loop and the method
                // before the SMS call below.
                database.insertOrThrow(table_reservation, null, rsvValues);
            } while (dbCursor.moveToNext());
        }
        if (dbCursor != null)
            dbCursor.close();
        // Runs after all inserts, with mode 1 for the target date and the same employee filter.
        ReservationSmsSender.sendSmsForReservations(viewYear, viewMonth, viewDay,
                1, context, litehelper, filterEmpId);
    }

    /**
     * After the delete the grid data is stamped as changed for the web calendar.
     */
    public static boolean deleteReservation(long id, Activity currentActivity, DatabaseHelper dbHelper) {
        String table_reservation = currentActivity.getResources().getString(R.string.db_tbl_reservation);
        String [] whereArgs = new String[] { "" + id };
        SQLiteDatabase database = dbHelper.getWritableDatabase();
        // Deletes by _id. The true returned below does not depend on whether a row matched.
        database.delete(table_reservation, "_id = ?" , whereArgs);
        ReminderScheduler rmdScheduler = new ReminderScheduler();
        rmdScheduler.saveLastWebCalUpdate(currentActivity, System.currentTimeMillis(), 2);
        return true;
    }

    /**
     * Builds one string per reservation for backup, each holding the row's id and 25 numbered
     * fields (0 to 24) whose values are base64-encoded with BackupHelper. Only the first string
     * starts with a header made of the ltt resource, the a15f separator and the nltt resource,
     * because openingTagStr is reset to an empty string after each row. The result is null, not an
     * empty list, when the query returns no rows or no cursor. The field numbers must stay in step
     * with the ones restoreReservation matches.
     */
    public static ArrayList exportReservations(Context ctx, DatabaseHelper dbHelper) {
        ArrayList<String> lines = new ArrayList<String>();
        String table_reservations = ctx.getResources().getString(R.string.db_tbl_reservation);
        String pageSep = ctx.getResources().getString(R.string.a15f);
        String [] queryColumns = new String[1];
        queryColumns[0] = ctx.getResources().getString(R.string.tc_id);
        SQLiteDatabase database = dbHelper.getWritableDatabase();
        Cursor dbCursor = database.query(table_reservations, queryColumns, null, null, null, null, null, null);
        String openingTagStr = ctx.getResources().getString(R.string.ltt) + pageSep
                + ctx.getResources().getString(R.string.nltt);
        String odelStr = ctx.getResources().getString(R.string.lt);
        String cdelStr = ctx.getResources().getString(R.string.nlt);
        String vdelStr = ctx.getResources().getString(R.string.gt);
        String ndOdelStr = ctx.getResources().getString(R.string.dr);
        String ndCdelStr = ctx.getResources().getString(R.string.ndr);
        // nItem counts the strings added so far, so each add at that index appends.
        int nItem = 0;
        if (dbCursor != null && dbCursor.moveToFirst()) {
            do {
                // Only ids come from this query. The full row is read again through
                // getReservationValues, which costs one extra query per reservation.
                Long currId = new Long(dbCursor.getLong(dbCursor.getColumnIndex(
                        ctx.getResources().getString(R.string.tc_id))));
                // Each record opens with the dr resource, then the id, then the gt value
                // delimiter.
                openingTagStr += ndOdelStr + currId + vdelStr;
                ContentValues currValues = getReservationValues(currId, ctx, dbHelper);
                HistoryRow currRsv = new HistoryRow(currId, currValues);
                // Each field is written as open marker, number, value delimiter, encoded value,
                // close marker, the same number, and the delimiter again. A value missing from the
                // ContentValues becomes the text "null" through the "" + concatenation before it
                // is encoded.
                openingTagStr +=
                        odelStr + "0" + vdelStr
                                + BackupHelper.base64Encode("" + currRsv.getValues().getAsInteger(
                                ctx.getResources().getString(R.string.tc_rsv_repeat_mode)))
                                + cdelStr + "0" + vdelStr;
                openingTagStr +=
                        odelStr + "1" + vdelStr
                                + BackupHelper.base64Encode("" + currRsv.getValues().getAsInteger(
                                ctx.getResources().getString(R.string.tc_rsv_seq_id)))
                                + cdelStr + "1" + vdelStr;
                openingTagStr +=
                        odelStr + "2" + vdelStr
                                + BackupHelper.base64Encode("" + currRsv.getValues().getAsString(
                                ctx.getResources().getString(R.string.tc_rsv_seq_to_date)))
                                + cdelStr + "2" + vdelStr;
                openingTagStr +=
                        odelStr + "3" + vdelStr
                                + BackupHelper.base64Encode("" + currRsv.getValues().getAsInteger(
                                ctx.getResources().getString(R.string.tc_rsv_year)))
                                + cdelStr + "3" + vdelStr;
                openingTagStr +=
                        odelStr + "4" + vdelStr
                                + BackupHelper.base64Encode("" + currRsv.getValues().getAsInteger(
                                ctx.getResources().getString(R.string.tc_rsv_month)))
                                + cdelStr + "4" + vdelStr;
                openingTagStr +=
                        odelStr + "5" + vdelStr
                                + BackupHelper.base64Encode("" + currRsv.getValues().getAsInteger(
                                ctx.getResources().getString(R.string.tc_rsv_day)))
                                + cdelStr + "5" + vdelStr;
                openingTagStr +=
                        odelStr + "6" + vdelStr
                                + BackupHelper.base64Encode("" + currRsv.getValues().getAsInteger(
                                ctx.getResources().getString(R.string.tc_rsv_hour)))
                                + cdelStr + "6" + vdelStr;
                openingTagStr +=
                        odelStr + "7" + vdelStr
                                + BackupHelper.base64Encode("" + currRsv.getValues().getAsInteger(
                                ctx.getResources().getString(R.string.tc_rsv_minute)))
                                + cdelStr + "7" + vdelStr;
                openingTagStr +=
                        odelStr + "8" + vdelStr
                                + BackupHelper.base64Encode("" + currRsv.getValues().getAsInteger(
                                ctx.getResources().getString(R.string.tc_rsv_duration)))
                                + cdelStr + "8" + vdelStr;
                openingTagStr +=
                        odelStr + "9" + vdelStr
                                + BackupHelper.base64Encode("" + currRsv.getValues().getAsInteger(
                                ctx.getResources().getString(R.string.tc_rsv_state)))
                                + cdelStr + "9" + vdelStr;
                openingTagStr +=
                        odelStr + "10" + vdelStr
                                + BackupHelper.base64Encode("" + currRsv.getValues().getAsString(
                                ctx.getResources().getString(R.string.tc_rsv_title)))
                                + cdelStr + "10" + vdelStr;
                openingTagStr +=
                        odelStr + "11" + vdelStr
                                + BackupHelper.base64Encode("" + currRsv.getValues().getAsString(
                                ctx.getResources().getString(R.string.tc_rsv_note)))
                                + cdelStr + "11" + vdelStr;
                openingTagStr +=
                        odelStr + "12" + vdelStr
                                + BackupHelper.base64Encode("" + currRsv.getValues().getAsLong(
                                ctx.getResources().getString(R.string.tc_rsv_grp_id)))
                                + cdelStr + "12" + vdelStr;
                openingTagStr +=
                        odelStr + "13" + vdelStr
                                + BackupHelper.base64Encode("" + currRsv.getValues().getAsInteger(
                                ctx.getResources().getString(R.string.tc_rsv_reminder_minutes)))
                                + cdelStr + "13" + vdelStr;
                openingTagStr +=
                        odelStr + "14" + vdelStr
                                + BackupHelper.base64Encode("" + currRsv.getValues().getAsInteger(
                                ctx.getResources().getString(R.string.tc_rsv_reminder_mode)))
                                + cdelStr + "14" + vdelStr;
                openingTagStr +=
                        odelStr + "15" + vdelStr
                                + BackupHelper.base64Encode("" + currRsv.getValues().getAsString(
                                ctx.getResources().getString(R.string.tc_rsv_progress_note)))
                                + cdelStr + "15" + vdelStr;
                openingTagStr +=
                        odelStr + "16" + vdelStr
                                + BackupHelper.base64Encode("" + currRsv.getValues().getAsInteger(
                                ctx.getResources().getString(R.string.tc_rsv_sms_reminder_mode)))
                                + cdelStr + "16" + vdelStr;
                openingTagStr +=
                        odelStr + "17" + vdelStr
                                + BackupHelper.base64Encode("" + currRsv.getValues().getAsLong(
                                ctx.getResources().getString(R.string.tc_rsv_vehicle_id)))
                                + cdelStr + "17" + vdelStr;
                openingTagStr +=
                        odelStr + "18" + vdelStr
                                + BackupHelper.base64Encode("" + currRsv.getValues().getAsString(
                                ctx.getResources().getString(R.string.tc_rsv_persons_list)))
                                + cdelStr + "18" + vdelStr;
                openingTagStr +=
                        odelStr + "19" + vdelStr
                                + BackupHelper.base64Encode("" + currRsv.getValues().getAsLong(
                                ctx.getResources().getString(R.string.tc_rsv_emp_id)))
                                + cdelStr + "19" + vdelStr;
                openingTagStr +=
                        odelStr + "20" + vdelStr
                                + BackupHelper.base64Encode("" + currRsv.getValues().getAsString(
                                ctx.getResources().getString(R.string.tc_rsv_srvcs)))
                                + cdelStr + "20" + vdelStr;
                // Fields 21 and 22 come from the rtc columns, which getReservationValues reads but
                // duplicateForDate does not copy.
                openingTagStr +=
                        odelStr + "21" + vdelStr
                                + BackupHelper.base64Encode("" + currRsv.getValues().getAsLong(
                                ctx.getResources().getString(R.string.tc_rsv_rtc_start_ts)))
                                + cdelStr + "21" + vdelStr;
                openingTagStr +=
                        odelStr + "22" + vdelStr
                                + BackupHelper.base64Encode("" + currRsv.getValues().getAsLong(
                                ctx.getResources().getString(R.string.tc_rsv_rtc_duration_ms)))
                                + cdelStr + "22" + vdelStr;
                openingTagStr +=
                    odelStr + "23" + vdelStr
                            + BackupHelper.base64Encode("" + currRsv.getValues().getAsInteger(
                                    ctx.getResources().getString(R.string.tc_rsv_end_hour)))
                            + cdelStr + "23" + vdelStr;
                openingTagStr +=
                    odelStr + "24" + vdelStr
                            + BackupHelper.base64Encode("" + currRsv.getValues().getAsInteger(
                                    ctx.getResources().getString(R.string.tc_rsv_end_minute)))
                            + cdelStr + "24" + vdelStr;

                // The record closes with the ndr resource and is stored as one list element.
                openingTagStr += ndCdelStr;
                lines.add(nItem, openingTagStr);
                ++nItem;
                // Clearing here is what limits the header to the first record.
                openingTagStr = "";
            } while (dbCursor.moveToNext());
        }
        else {
            lines = null;
        }
        if (dbCursor != null)
            dbCursor.close();
        return lines;
    }

    /**
     * Reads the row whose _id equals id and returns 25 of its columns in a ContentValues keyed by
     * column name; the id itself is not included. Returns null when no row matches. Numeric
     * columns are read with getInt or getLong, and text columns with getString.
     */
    public static ContentValues getReservationValues(long id, Context ctx, DatabaseHelper dbHelper) {
        ContentValues rsvValues = new ContentValues();
        String table_reservations = ctx.getResources().getString(R.string.db_tbl_reservation);
        SQLiteDatabase database = dbHelper.getWritableDatabase();
        String [] queryColumns = null;
        queryColumns = new String[1];
        queryColumns[0] = "*";
        // The id is bound as a placeholder argument against the tc_id column.
        String filterClause = ctx.getResources().getString(R.string.tc_id) + " = ?";
        String [] whereArgs = new String[] { "" + id };
        Cursor dbCursor = database.query(table_reservations, queryColumns, filterClause, whereArgs, null, null, null, null);
        if (dbCursor != null && dbCursor.moveToFirst()) {
            rsvValues.put(ctx.getResources().getString(R.string.tc_rsv_repeat_mode)
                    , dbCursor.getInt(dbCursor.getColumnIndex(
                            ctx.getResources().getString(R.string.tc_rsv_repeat_mode))));
            rsvValues.put(ctx.getResources().getString(R.string.tc_rsv_seq_id)
                    , dbCursor.getInt(dbCursor.getColumnIndex(
                            ctx.getResources().getString(R.string.tc_rsv_seq_id))));
            rsvValues.put(ctx.getResources().getString(R.string.tc_rsv_seq_to_date)
                    , dbCursor.getString(dbCursor.getColumnIndex(
                            ctx.getResources().getString(R.string.tc_rsv_seq_to_date))));
            rsvValues.put(ctx.getResources().getString(R.string.tc_rsv_year)
                    , dbCursor.getInt(dbCursor.getColumnIndex(
                            ctx.getResources().getString(R.string.tc_rsv_year))));
            rsvValues.put(ctx.getResources().getString(R.string.tc_rsv_month)
                    , dbCursor.getInt(dbCursor.getColumnIndex(
                            ctx.getResources().getString(R.string.tc_rsv_month))));
            rsvValues.put(ctx.getResources().getString(R.string.tc_rsv_day)
                    , dbCursor.getInt(dbCursor.getColumnIndex(
                            ctx.getResources().getString(R.string.tc_rsv_day))));
            rsvValues.put(ctx.getResources().getString(R.string.tc_rsv_hour)
                    , dbCursor.getInt(dbCursor.getColumnIndex(
                            ctx.getResources().getString(R.string.tc_rsv_hour))));
            rsvValues.put(ctx.getResources().getString(R.string.tc_rsv_minute)
                    , dbCursor.getInt(dbCursor.getColumnIndex(
                            ctx.getResources().getString(R.string.tc_rsv_minute))));
            rsvValues.put(ctx.getResources().getString(R.string.tc_rsv_end_hour)
                    , dbCursor.getInt(dbCursor.getColumnIndex(
                            ctx.getResources().getString(R.string.tc_rsv_end_hour))));
            rsvValues.put(ctx.getResources().getString(R.string.tc_rsv_end_minute)
                    , dbCursor.getInt(dbCursor.getColumnIndex(
                            ctx.getResources().getString(R.string.tc_rsv_end_minute))));
            rsvValues.put(ctx.getResources().getString(R.string.tc_rsv_duration)
                    , dbCursor.getInt(dbCursor.getColumnIndex(
                            ctx.getResources().getString(R.string.tc_rsv_duration))));
            rsvValues.put(ctx.getResources().getString(R.string.tc_rsv_state)
                    , dbCursor.getInt(dbCursor.getColumnIndex(
                            ctx.getResources().getString(R.string.tc_rsv_state))));

            rsvValues.put(ctx.getResources().getString(R.string.tc_rsv_title)
                    , dbCursor.getString(dbCursor.getColumnIndex(
                            ctx.getResources().getString(R.string.tc_rsv_title))));
            rsvValues.put(ctx.getResources().getString(R.string.tc_rsv_note)
                    , dbCursor.getString(dbCursor.getColumnIndex(
                            ctx.getResources().getString(R.string.tc_rsv_note))));
            rsvValues.put(ctx.getResources().getString(R.string.tc_rsv_grp_id)
                    , dbCursor.getLong(dbCursor.getColumnIndex(
                            ctx.getResources().getString(R.string.tc_rsv_grp_id))));
            rsvValues.put(ctx.getResources().getString(R.string.tc_rsv_reminder_minutes)
                    , dbCursor.getInt(dbCursor.getColumnIndex(
                            ctx.getResources().getString(R.string.tc_rsv_reminder_minutes))));
            rsvValues.put(ctx.getResources().getString(R.string.tc_rsv_reminder_mode)
                    , dbCursor.getInt(dbCursor.getColumnIndex(
                            ctx.getResources().getString(R.string.tc_rsv_reminder_mode))));
            rsvValues.put(ctx.getResources().getString(R.string.tc_rsv_sms_reminder_mode)
                    , dbCursor.getInt(dbCursor.getColumnIndex(
                            ctx.getResources().getString(R.string.tc_rsv_sms_reminder_mode))));

            rsvValues.put(ctx.getResources().getString(R.string.tc_rsv_progress_note)
                    , dbCursor.getString(dbCursor.getColumnIndex(
                            ctx.getResources().getString(R.string.tc_rsv_progress_note))));
            rsvValues.put(ctx.getResources().getString(R.string.tc_rsv_vehicle_id)
                    , dbCursor.getLong(dbCursor.getColumnIndex(
                            ctx.getResources().getString(R.string.tc_rsv_vehicle_id))));
            rsvValues.put(ctx.getResources().getString(R.string.tc_rsv_persons_list)
                    , dbCursor.getString(dbCursor.getColumnIndex(
                            ctx.getResources().getString(R.string.tc_rsv_persons_list))));
            rsvValues.put(ctx.getResources().getString(R.string.tc_rsv_emp_id)
                    , dbCursor.getLong(dbCursor.getColumnIndex(
                            ctx.getResources().getString(R.string.tc_rsv_emp_id))));
            rsvValues.put(ctx.getResources().getString(R.string.tc_rsv_srvcs)
                    , dbCursor.getString(dbCursor.getColumnIndex(
                            ctx.getResources().getString(R.string.tc_rsv_srvcs))));
            rsvValues.put(ctx.getResources().getString(R.string.tc_rsv_rtc_start_ts)
                    , dbCursor.getLong(dbCursor.getColumnIndex(
                            ctx.getResources().getString(R.string.tc_rsv_rtc_start_ts))));
            rsvValues.put(ctx.getResources().getString(R.string.tc_rsv_rtc_duration_ms)
                    , dbCursor.getLong(dbCursor.getColumnIndex(
                            ctx.getResources().getString(R.string.tc_rsv_rtc_duration_ms))));

        } else {
            // A missing row is signalled by null rather than an empty ContentValues, which
            // getFirstPersonId checks for.
            rsvValues = null;
        }
        if (dbCursor != null)
            dbCursor.close();
        return rsvValues;
    }

    /**
     * Builds one ContentValues per pending reminder for reservations after the start of today:
     * type 0 for the normal reminder mode and type 1 for the SMS mode. Each entry holds the parent
     * reservation id, the fire time from computeReminderTime and a last-fired time of 0. A
     * reminder is included only when its fire time is more than 1000 ms after the moment the loop
     * starts, so one reservation yields zero, one or two entries. The list follows the query's
     * date order and is empty, not null, when nothing matches.
     */
    public static ArrayList<ContentValues> buildReminders(Context ctx, DatabaseHelper dbHelper) {
        ArrayList<ContentValues> remindersList = new ArrayList<>();
        String table_reservations = ctx.getResources().getString(R.string.db_tbl_reservation);
        String [] queryColumns = null;
        queryColumns = new String[9];
        queryColumns[0] = ctx.getResources().getString(R.string.tc_id);
        queryColumns[1] = ctx.getResources().getString(R.string.tc_rsv_year);
        queryColumns[2] = ctx.getResources().getString(R.string.tc_rsv_month);
        queryColumns[3] = ctx.getResources().getString(R.string.tc_rsv_day);
        queryColumns[4] = ctx.getResources().getString(R.string.tc_rsv_hour);
        queryColumns[5] = ctx.getResources().getString(R.string.tc_rsv_minute);
        queryColumns[6] = ctx.getResources().getString(R.string.tc_rsv_state);
        queryColumns[7] = ctx.getResources().getString(R.string.tc_rsv_reminder_mode);
        queryColumns[8] = ctx.getResources().getString(R.string.tc_rsv_sms_reminder_mode);
        // Same filter as in hasUpcomingReminder, except that the date must be strictly greater
        // than the start of today. A reservation at exactly 00:00 today is left out here but
        // counted by hasUpcomingReminder.
        String filterClause = ctx.getResources().getString(R.string.tc_rsv_state) + " <> ? "
             + " AND ( " + ctx.getResources().getString(R.string.tc_rsv_reminder_mode) + " <> ?"
             + " OR " + ctx.getResources().getString(R.string.tc_rsv_sms_reminder_mode) + " <> ? ) "
             + " AND ( strftime('%Y-%m-%d %H:%M:%S', " + ctx.getResources().getString(R.string.tc_rsv_year)
             + "||'-'||substr('0' || (" + ctx.getResources().getString(R.string.tc_rsv_month) + "+1), -2)"
             + " ||'-'||substr('0' || (" + ctx.getResources().getString(R.string.tc_rsv_day) + "),"  + " -2) "
             + " ||' '||substr('0' || (" + ctx.getResources().getString(R.string.tc_rsv_hour) + "),"  + " -2) "
             + " ||':'||substr('0' || (" + ctx.getResources().getString(R.string.tc_rsv_minute) + "),"  + " -2) "
             + " ||':'||'00', '-0 day' ) > DATETIME('now', 'localtime', 'start of day') )";

        // Bound in order: the IN_CACHE state to exclude, then -1 for each of the two reminder
        // modes.
        String [] whereArgs = new String[] { ""
                + ctx.getResources().getInteger(R.integer.APPOINTMENT_STATE_IN_CACHE), "-1", "-1" };


        // Sorting on the five stored date columns gives chronological order when they hold
        // numbers. The list keeps that order because items are appended in cursor order.
        String orderClause = ctx.getResources().getString(R.string.tc_rsv_year)
                + "," + ctx.getResources().getString(R.string.tc_rsv_month)
                + "," + ctx.getResources().getString(R.string.tc_rsv_day)
                + "," + ctx.getResources().getString(R.string.tc_rsv_hour)
                + "," + ctx.getResources().getString(R.string.tc_rsv_minute);
        SQLiteDatabase database = dbHelper.getWritableDatabase();
        Cursor dbCursor = database.query(table_reservations, queryColumns,
                filterClause, whereArgs, null, null, orderClause, null);
        if (dbCursor != null && dbCursor.moveToFirst()) {
            // One Calendar is reused for all rows. Seconds and milliseconds are cleared because
            // set with five fields leaves them unchanged.
            Calendar revisedCal = Calendar.getInstance();
            revisedCal.set(Calendar.SECOND, 0);
            revisedCal.set(Calendar.MILLISECOND, 0);
            long leadTimeMillis = 1000;
            // Read once, so every row is compared with the same instant plus the 1000 ms lead
            // time.
            long currTs = System.currentTimeMillis();
            int nItem = 0;
            do {
                Long currRsvId = dbCursor.getLong(dbCursor.getColumnIndex(
                        ctx.getResources().getString(R.string.tc_id)));

                ContentValues rsvValues = null;
                revisedCal.set(dbCursor.getInt(dbCursor.getColumnIndex(ctx.getResources().getString(R.string.tc_rsv_year))),
                        dbCursor.getInt(dbCursor.getColumnIndex(ctx.getResources().getString(R.string.tc_rsv_month))),
                        dbCursor.getInt(dbCursor.getColumnIndex(ctx.getResources().getString(R.string.tc_rsv_day))),
                        dbCursor.getInt(dbCursor.getColumnIndex(ctx.getResources().getString(R.string.tc_rsv_hour))),
                        dbCursor.getInt(dbCursor.getColumnIndex(ctx.getResources().getString(R.string.tc_rsv_minute))));
                revisedCal.set(Calendar.SECOND, 0);
                revisedCal.set(Calendar.MILLISECOND, 0);
                // The reservation time is saved before computeReminderTime runs, because that call
                // changes revisedCal in place.
                long currRsvTime = revisedCal.getTimeInMillis();
                long currRemindAtTs = computeReminderTime(revisedCal,
                        dbCursor.getInt(dbCursor.getColumnIndex(ctx.getResources().getString(R.string.tc_rsv_reminder_mode))));
                if (currRemindAtTs > currTs + leadTimeMillis) {
                    rsvValues = new ContentValues();
                    rsvValues.put(ctx.getString(R.string.tc_rmd_parent_id), currRsvId);
                    rsvValues.put(ctx.getString(R.string.tc_rmd_type), 0);
                    rsvValues.put(ctx.getString(R.string.tc_rmd_ts), currRemindAtTs);
                    rsvValues.put(ctx.getString(R.string.tc_rmd_lastfired_ts), new Long(0));
                    remindersList.add(nItem, rsvValues);
                    ++nItem;
                    rsvValues = null;
                }
                // revisedCal still holds the shifted time from the first call, so it is reset to
                // the reservation time before the SMS reminder is computed. Without this, the SMS
                // offset would be applied on top of the normal one. For example, a 10:00
                // reservation with modes 2 and 1 gives 09:45, then after the reset 09:55.
                revisedCal.setTimeInMillis(currRsvTime);
                currRemindAtTs = computeReminderTime(revisedCal,
                        dbCursor.getInt(dbCursor.getColumnIndex(ctx.getResources().getString(R.string.tc_rsv_sms_reminder_mode))));
                // Example: with the clock at 09:50, a 10:00 reservation with reminder mode 2 gives
                // 09:45, which is past and skipped. With SMS mode 1 it gives 09:55, which is
                // listed as type 1.
                if (currRemindAtTs > currTs + leadTimeMillis) {
                    rsvValues = new ContentValues();
                    rsvValues.put(ctx.getString(R.string.tc_rmd_parent_id), currRsvId);
                    rsvValues.put(ctx.getString(R.string.tc_rmd_type), 1);
                    rsvValues.put(ctx.getString(R.string.tc_rmd_ts), currRemindAtTs);
                    rsvValues.put(ctx.getString(R.string.tc_rmd_lastfired_ts), new Long(0));
                    remindersList.add(nItem, rsvValues);
                    ++nItem;
                    rsvValues = null;
                }
            } while (dbCursor.moveToNext());
        }
        if (dbCursor != null)
            dbCursor.close();
        return remindersList;
    }

    /**
     * Returns a HistoryRow for each reservation not in the IN_CACHE state whose date falls between
     * the local dates of fromTs and toTs, both ends included and the time of day ignored. Rows are
     * ordered by date and time. Each row carries its id and the same 25 columns that
     * getReservationValues reads. An empty list is returned when nothing matches.
     */
    public static ArrayList getReservationsInRange(Context ctx, DatabaseHelper dbHelper
    , long fromTs, long toTs) {
        ArrayList<HistoryRow> resultList = new ArrayList<HistoryRow>();
        String table_reservations = ctx.getResources().getString(R.string.db_tbl_reservation);
        String [] queryColumns = null;
        queryColumns = new String[1];
        queryColumns[0] = "*";
        // A fromTs of -1 becomes 0, so the lower bound is the local date of the epoch start. A
        // toTs of -1 becomes a fixed large millisecond value.
        fromTs = (fromTs == -1 ? 0 : fromTs);
        toTs = (toTs == -1 ? 67092816972922L : toTs);
        // The stored date is formatted as year-MM-DD (month +1, two-digit padding) and compared as
        // text with DATE(ts/1000, 'unixepoch', 'localtime'). The integer division there turns
        // milliseconds into whole seconds. With a four-digit year, both sides have the same fixed
        // width, so text order matches date order. The two timestamps are written into the SQL as
        // numbers, and only the state is bound.
        String filterClause = ctx.getResources().getString(R.string.tc_rsv_state) + " <> ? "
                + " AND strftime('%Y-%m-%d', " + ctx.getResources().getString(R.string.tc_rsv_year)
                + "||'-'||substr('0' || (" + ctx.getResources().getString(R.string.tc_rsv_month) + "+1), -2)"
                + " ||'-'||substr('0' || (" + ctx.getResources().getString(R.string.tc_rsv_day) + "),"  + " -2), "
                + " '-0 day' ) "
                + " >= DATE( " + fromTs + "/" + 1000 + ",'unixepoch','localtime') "
                + " AND strftime('%Y-%m-%d', " + ctx.getResources().getString(R.string.tc_rsv_year)
                + "||'-'||substr('0' || (" + ctx.getResources().getString(R.string.tc_rsv_month) + "+1), -2)"
                + " ||'-'||substr('0' || (" + ctx.getResources().getString(R.string.tc_rsv_day) + "),"  + " -2), "
                + " '-0 day' ) "
                + " <= DATE( " + toTs + "/" + 1000 + ",'unixepoch','localtime') ";
        String [] whereArgs = new String[] { "" + ctx.getResources().getInteger(R.integer.APPOINTMENT_STATE_IN_CACHE) };
        String orderClause = ctx.getResources().getString(R.string.tc_rsv_year)
                + "," + ctx.getResources().getString(R.string.tc_rsv_month)
                + "," + ctx.getResources().getString(R.string.tc_rsv_day)
                + "," + ctx.getResources().getString(R.string.tc_rsv_hour)
                + "," + ctx.getResources().getString(R.string.tc_rsv_minute);
        SQLiteDatabase database = dbHelper.getWritableDatabase();
        Cursor dbCursor = database.query(table_reservations, queryColumns, filterClause, whereArgs, null, null, orderClause, null);
        if (dbCursor != null && dbCursor.moveToFirst()) {
            int rowIndex = 0;
            do {
                Long currRsvId = dbCursor.getLong(dbCursor.getColumnIndex(
                        ctx.getResources().getString(R.string.tc_id)));
                // A fresh ContentValues is made per row, since each one is kept inside its
                // HistoryRow.
                ContentValues rsvValues = new ContentValues();

                rsvValues.put(ctx.getResources().getString(R.string.tc_rsv_repeat_mode)
                        , dbCursor.getInt(dbCursor.getColumnIndex(
                                ctx.getResources().getString(R.string.tc_rsv_repeat_mode))));
                rsvValues.put(ctx.getResources().getString(R.string.tc_rsv_seq_id)
                        , dbCursor.getInt(dbCursor.getColumnIndex(
                                ctx.getResources().getString(R.string.tc_rsv_seq_id))));
                rsvValues.put(ctx.getResources().getString(R.string.tc_rsv_seq_to_date)
                        , dbCursor.getString(dbCursor.getColumnIndex(
                                ctx.getResources().getString(R.string.tc_rsv_seq_to_date))));
                rsvValues.put(ctx.getResources().getString(R.string.tc_rsv_year)
                        , dbCursor.getInt(dbCursor.getColumnIndex(
                                ctx.getResources().getString(R.string.tc_rsv_year))));
                rsvValues.put(ctx.getResources().getString(R.string.tc_rsv_month)
                        , dbCursor.getInt(dbCursor.getColumnIndex(
                                ctx.getResources().getString(R.string.tc_rsv_month))));
                rsvValues.put(ctx.getResources().getString(R.string.tc_rsv_day)
                        , dbCursor.getInt(dbCursor.getColumnIndex(
                                ctx.getResources().getString(R.string.tc_rsv_day))));
                rsvValues.put(ctx.getResources().getString(R.string.tc_rsv_hour)
                        , dbCursor.getInt(dbCursor.getColumnIndex(
                                ctx.getResources().getString(R.string.tc_rsv_hour))));
                rsvValues.put(ctx.getResources().getString(R.string.tc_rsv_minute)
                        , dbCursor.getInt(dbCursor.getColumnIndex(
                                ctx.getResources().getString(R.string.tc_rsv_minute))));
                rsvValues.put(ctx.getResources().getString(R.string.tc_rsv_end_hour)
                        , dbCursor.getInt(dbCursor.getColumnIndex(
                                ctx.getResources().getString(R.string.tc_rsv_end_hour))));
                rsvValues.put(ctx.getResources().getString(R.string.tc_rsv_end_minute)
                        , dbCursor.getInt(dbCursor.getColumnIndex(
                                ctx.getResources().getString(R.string.tc_rsv_end_minute))));
                rsvValues.put(ctx.getResources().getString(R.string.tc_rsv_duration)
                        , dbCursor.getInt(dbCursor.getColumnIndex(
                                ctx.getResources().getString(R.string.tc_rsv_duration))));
                rsvValues.put(ctx.getResources().getString(R.string.tc_rsv_state)
                        , dbCursor.getInt(dbCursor.getColumnIndex(
                                ctx.getResources().getString(R.string.tc_rsv_state))));
                rsvValues.put(ctx.getResources().getString(R.string.tc_rsv_title)
                        , dbCursor.getString(dbCursor.getColumnIndex(
                                ctx.getResources().getString(R.string.tc_rsv_title))));
                rsvValues.put(ctx.getResources().getString(R.string.tc_rsv_note)
                        , dbCursor.getString(dbCursor.getColumnIndex(
                                ctx.getResources().getString(R.string.tc_rsv_note))));
                rsvValues.put(ctx.getResources().getString(R.string.tc_rsv_grp_id)
                        , dbCursor.getLong(dbCursor.getColumnIndex(
                                ctx.getResources().getString(R.string.tc_rsv_grp_id))));
                rsvValues.put(ctx.getResources().getString(R.string.tc_rsv_reminder_minutes)
                        , dbCursor.getInt(dbCursor.getColumnIndex(
                                ctx.getResources().getString(R.string.tc_rsv_reminder_minutes))));
                rsvValues.put(ctx.getResources().getString(R.string.tc_rsv_reminder_mode)
                        , dbCursor.getInt(dbCursor.getColumnIndex(
                                ctx.getResources().getString(R.string.tc_rsv_reminder_mode))));
                rsvValues.put(ctx.getResources().getString(R.string.tc_rsv_sms_reminder_mode)
                        , dbCursor.getInt(dbCursor.getColumnIndex(
                                ctx.getResources().getString(R.string.tc_rsv_sms_reminder_mode))));
                rsvValues.put(ctx.getResources().getString(R.string.tc_rsv_progress_note)
                        , dbCursor.getString(dbCursor.getColumnIndex(
                                ctx.getResources().getString(R.string.tc_rsv_progress_note))));
                rsvValues.put(ctx.getResources().getString(R.string.tc_rsv_vehicle_id)
                        , dbCursor.getLong(dbCursor.getColumnIndex(
                                ctx.getResources().getString(R.string.tc_rsv_vehicle_id))));
                rsvValues.put(ctx.getResources().getString(R.string.tc_rsv_persons_list)
                        , dbCursor.getString(dbCursor.getColumnIndex(
                                ctx.getResources().getString(R.string.tc_rsv_persons_list))));
                rsvValues.put(ctx.getResources().getString(R.string.tc_rsv_emp_id)
                        , dbCursor.getLong(dbCursor.getColumnIndex(
                                ctx.getResources().getString(R.string.tc_rsv_emp_id))));
                rsvValues.put(ctx.getResources().getString(R.string.tc_rsv_srvcs)
                        , dbCursor.getString(dbCursor.getColumnIndex(
                                ctx.getResources().getString(R.string.tc_rsv_srvcs))));
                rsvValues.put(ctx.getResources().getString(R.string.tc_rsv_rtc_start_ts)
                        , dbCursor.getLong(dbCursor.getColumnIndex(
                                ctx.getResources().getString(R.string.tc_rsv_rtc_start_ts))));
                rsvValues.put(ctx.getResources().getString(R.string.tc_rsv_rtc_duration_ms)
                        , dbCursor.getLong(dbCursor.getColumnIndex(
                                ctx.getResources().getString(R.string.tc_rsv_rtc_duration_ms))));

                HistoryRow currHistoryRow = new HistoryRow(currRsvId, rsvValues);
                resultList.add(rowIndex, currHistoryRow);
                rowIndex += 1;
            } while (dbCursor.moveToNext());
        }
        if (dbCursor != null)
            dbCursor.close();
        return resultList;
    }

    /**
     * Like getReservationsInRange, but keeps only rows in the OK state. Each HistoryRow gets only
     * the year, month, day, hour and minute values, read from the seven selected columns.
     */
    public static ArrayList getConfirmedInRange(Context ctx, DatabaseHelper dbHelper
    , long fromTs, long toTs) {
        ArrayList<HistoryRow> resultList = new ArrayList<HistoryRow>();
        String table_reservations = ctx.getResources().getString(R.string.db_tbl_reservation);
        String [] queryColumns = new String[7];
        queryColumns[0] = ctx.getResources().getString(R.string.tc_id);
        queryColumns[1] = ctx.getResources().getString(R.string.tc_rsv_state);
        queryColumns[2] = ctx.getResources().getString(R.string.tc_rsv_year);
        queryColumns[3] = ctx.getResources().getString(R.string.tc_rsv_month);
        queryColumns[4] = ctx.getResources().getString(R.string.tc_rsv_day);
        queryColumns[5] = ctx.getResources().getString(R.string.tc_rsv_hour);
        queryColumns[6] = ctx.getResources().getString(R.string.tc_rsv_minute);
        fromTs = (fromTs == -1 ? 0 : fromTs);
        toTs = (toTs == -1 ? 67092816972922L : toTs);
        // Same date bounds as getReservationsInRange; only the state test differs, = OK instead of
        // <> IN_CACHE.
        String filterClause = ctx.getResources().getString(R.string.tc_rsv_state) + " = ? "
                + " AND strftime('%Y-%m-%d', " + ctx.getResources().getString(R.string.tc_rsv_year)
                + "||'-'||substr('0' || (" + ctx.getResources().getString(R.string.tc_rsv_month) + "+1), -2)"
                + " ||'-'||substr('0' || (" + ctx.getResources().getString(R.string.tc_rsv_day) + "),"  + " -2), "
                + " '-0 day' ) "
                + " >= DATE( " + fromTs + "/" + 1000 + ",'unixepoch','localtime') "
                + " AND strftime('%Y-%m-%d', " + ctx.getResources().getString(R.string.tc_rsv_year)
                + "||'-'||substr('0' || (" + ctx.getResources().getString(R.string.tc_rsv_month) + "+1), -2)"
                + " ||'-'||substr('0' || (" + ctx.getResources().getString(R.string.tc_rsv_day) + "),"  + " -2), "
                + " '-0 day' ) "
                + " <= DATE( " + toTs + "/" + 1000 + ",'unixepoch','localtime') ";
        String [] whereArgs = new String[] { "" + ctx.getResources().getInteger(R.integer.APPOINTMENT_STATE_OK) };
        String orderClause = ctx.getResources().getString(R.string.tc_rsv_year)
                + "," + ctx.getResources().getString(R.string.tc_rsv_month)
                + "," + ctx.getResources().getString(R.string.tc_rsv_day)
                + "," + ctx.getResources().getString(R.string.tc_rsv_hour)
                + "," + ctx.getResources().getString(R.string.tc_rsv_minute);
        SQLiteDatabase database = dbHelper.getWritableDatabase();
        Cursor dbCursor = database.query(table_reservations, queryColumns
                , filterClause, whereArgs, null, null, orderClause, null);
        if (dbCursor != null && dbCursor.moveToFirst()) {
            int rowIndex = 0;
            do {
                Long currRsvId = dbCursor.getLong(dbCursor.getColumnIndex(
                        ctx.getResources().getString(R.string.tc_id)));
                ContentValues rsvValues = new ContentValues();
                rsvValues.put(ctx.getResources().getString(R.string.tc_rsv_year)
                        , dbCursor.getInt(dbCursor.getColumnIndex(
                                ctx.getResources().getString(R.string.tc_rsv_year))));
                rsvValues.put(ctx.getResources().getString(R.string.tc_rsv_month)
                        , dbCursor.getInt(dbCursor.getColumnIndex(
                                ctx.getResources().getString(R.string.tc_rsv_month))));
                rsvValues.put(ctx.getResources().getString(R.string.tc_rsv_day)
                        , dbCursor.getInt(dbCursor.getColumnIndex(
                                ctx.getResources().getString(R.string.tc_rsv_day))));
                rsvValues.put(ctx.getResources().getString(R.string.tc_rsv_hour)
                        , dbCursor.getInt(dbCursor.getColumnIndex(
                                ctx.getResources().getString(R.string.tc_rsv_hour))));
                rsvValues.put(ctx.getResources().getString(R.string.tc_rsv_minute)
                        , dbCursor.getInt(dbCursor.getColumnIndex(
                                ctx.getResources().getString(R.string.tc_rsv_minute))));
                HistoryRow currHistoryRow = new HistoryRow(currRsvId, rsvValues);
                resultList.add(rowIndex, currHistoryRow);
                rowIndex += 1;
            } while (dbCursor.moveToNext());
        }
        if (dbCursor != null)
            dbCursor.close();
        return resultList;
    }


    /**
     * Finds reservations not in the IN_CACHE state whose date lies between the dates of fromTs and
     * toTs, both included, narrowed by the search mode. It returns SearchResultItem objects
     * holding the id, the start time in milliseconds and the Integer that the group map gives for
     * the reservation's group, ordered by date and time. BY_GROUP and BY_EMPLOYEE compare personId
     * with the group or employee column in SQL. BY_USER checks the persons list in Java after the
     * query. BY_TEXT matches searchText in the title and/or the note, as chosen by two shared
     * preferences. Any other mode returns an empty list without querying.
     */
    public static ArrayList searchReservations(
            Context ctx,
            DatabaseHelper dbHelper,
            SearchMode mode,
            String searchText,
            long personId,
            long fromTs,
            long toTs
    ) {
        ArrayList<SearchResultItem> resultList = new ArrayList<>();
        Calendar periodBeginCal = Calendar.getInstance();
        Calendar periodEndCal = Calendar.getInstance();
        // Only the dates of these two Calendars enter the filter below, so clearing SECOND does
        // not change which rows match.
        periodBeginCal.setTimeInMillis(fromTs);
        periodBeginCal.set(Calendar.SECOND,0);
        periodEndCal.setTimeInMillis(toTs);
        periodEndCal.set(Calendar.SECOND,0);

        String [] queryColumns = null;

        // The group map is loaded once per call and looked up for each result row.
        HashMap<Long,Integer> groupIndex = GroupRepository.getSelectorMap(ctx, dbHelper);

        // Both preferences default to true, so text search covers title and note until one of them
        // is switched off.
        SharedPreferences shPrefs = ctx.getSharedPreferences(ctx.getPackageName(), Context.MODE_PRIVATE);
        Boolean appShPref_searchInTitle = shPrefs.getBoolean(
                ctx.getString(R.string.appShPref_searchInTitle), true);
        Boolean appShPref_searchInDescr = shPrefs.getBoolean(
                ctx.getString(R.string.appShPref_searchInDescr), true);

        String table_search = ctx.getString(R.string.db_tbl_reservation);

        queryColumns = new String[15];
        queryColumns[0] = "_id";
        queryColumns[1] = ctx.getString(R.string.tc_rsv_emp_id);
        queryColumns[2] = ctx.getString(R.string.tc_rsv_year);
        queryColumns[3] = ctx.getString(R.string.tc_rsv_month);
        queryColumns[4] = ctx.getString(R.string.tc_rsv_day);
        queryColumns[5] = ctx.getString(R.string.tc_rsv_hour);
        queryColumns[6] = ctx.getString(R.string.tc_rsv_minute);
        queryColumns[7] = ctx.getString(R.string.tc_rsv_end_hour);
        queryColumns[8] = ctx.getString(R.string.tc_rsv_end_minute);
        queryColumns[9] = ctx.getString(R.string.tc_rsv_grp_id);
        queryColumns[10] = ctx.getString(R.string.tc_rsv_state);
        queryColumns[11] = ctx.getString(R.string.tc_rsv_title);
        queryColumns[12] = ctx.getString(R.string.tc_rsv_note);
        queryColumns[13] = ctx.getString(R.string.tc_rsv_duration);
        queryColumns[14] = ctx.getString(R.string.tc_rsv_persons_list);
        // The period bounds are built by SQLite from the Java Calendar fields, with month +1 and
        // two-digit padding, in the same way as the stored columns. Both sides of BETWEEN are then
        // year-MM-DD text, and the range includes both end dates.
        String filterClause =
                ctx.getString(R.string.tc_rsv_state) + " <> ? "
                    + " AND ( strftime('%Y-%m-%d', " + ctx.getString(R.string.tc_rsv_year)
                    + "||'-'||substr('0' || (" + ctx.getString(R.string.tc_rsv_month) + "+1), -2)"
                    + " ||'-'||substr('0' || (" + ctx.getString(R.string.tc_rsv_day) + "),"  + " -2), "
                    + " '-0 day' ) "
                    + " BETWEEN"
                    + " strftime('%Y-%m-%d', "
                    + periodBeginCal.get(Calendar.YEAR)
                    + "||'-'||substr('0' || (" + periodBeginCal.get(Calendar.MONTH) + "+1), -2)"
                    + " ||'-'||substr('0' || (" + periodBeginCal.get(Calendar.DAY_OF_MONTH) + "),"  + " -2), "
                    + " '-0 day' ) "
                    + " AND strftime('%Y-%m-%d', "
                    + periodEndCal.get(Calendar.YEAR)
                    + "||'-'||substr('0' || (" + periodEndCal.get(Calendar.MONTH) + "+1), -2)"
                    + " ||'-'||substr('0' || (" + periodEndCal.get(Calendar.DAY_OF_MONTH) + "),"  + " -2), "
                    + " '-0 day' )"
                    + " )";
        String [] whereArgs;

        // Each branch sets whereArgs to match the placeholders it adds. The first argument is the
        // IN_CACHE state value in every branch that queries.
        if (mode == SearchMode.BY_GROUP) {

            filterClause += " AND " + ctx.getString(R.string.tc_rsv_grp_id) + " = ?";

            whereArgs = new String[] { ""
                    + ctx.getResources().getInteger(R.integer.APPOINTMENT_STATE_IN_CACHE)
                    , "" + personId };
        } else if (mode == SearchMode.BY_EMPLOYEE) {

            filterClause += " AND " + ctx.getString(R.string.tc_rsv_emp_id) + " = ?";

            whereArgs = new String[] { ""
                    + ctx.getResources().getInteger(R.integer.APPOINTMENT_STATE_IN_CACHE)
                    , "" + personId };
        }  else if (mode == SearchMode.BY_USER) {

            // BY_USER adds nothing to the SQL. The state and date filters alone pick rows, and
            // persons are matched in the loop below.
            whereArgs = new String[] { ""
                    + ctx.getResources().getInteger(R.integer.APPOINTMENT_STATE_IN_CACHE) };
        } else if (mode == SearchMode.BY_TEXT) {
            // With both preferences off there is no column to search, so an empty list is returned
            // before querying.
            if (!appShPref_searchInTitle && !appShPref_searchInDescr) {
                return resultList;
            }
            String searchTextPredicate = "";
            filterClause += " AND ";
            boolean hasPredicate = false;
            if (appShPref_searchInTitle) {
                // With both columns chosen the predicate is title||note, so a match may span the
                // end of the title and the start of the note. In SQLite a NULL in either column
                // makes the concatenation NULL, and that row does not match.
                searchTextPredicate += ctx.getString(R.string.tc_rsv_title);
                hasPredicate = true;
            }
            if (appShPref_searchInDescr) {
                if (hasPredicate) {
                    searchTextPredicate += "||";
                }
                searchTextPredicate += ctx.getString(R.string.tc_rsv_note);
                hasPredicate = true;
            }
            if (hasPredicate) {
                // the search text is bound as a parameter
                searchTextPredicate += " LIKE ? ESCAPE '\\'";
            }

            filterClause += searchTextPredicate;

            // searchText is wrapped in % on both sides so it matches anywhere in the text. A % or
            // _ inside it keeps its LIKE meaning unless escaped with a backslash.
            whereArgs = new String[] { ""
                    + ctx.getResources().getInteger(R.integer.APPOINTMENT_STATE_IN_CACHE)
                    , "%" + searchText + "%"
                    };
        } else {
            // Any other mode, including null, leaves whereArgs null, and the check below returns
            // the empty list.
            whereArgs = null;
        }

        if (whereArgs == null) {
            return resultList;
        }

        String orderClause = ctx.getString(R.string.tc_rsv_year)
                + "," + ctx.getString(R.string.tc_rsv_month)
                + "," + ctx.getString(R.string.tc_rsv_day)
                + "," + ctx.getString(R.string.tc_rsv_hour)
                + "," + ctx.getString(R.string.tc_rsv_minute);

        // Opened readable, since this method only reads.
        SQLiteDatabase database = dbHelper.getReadableDatabase();
        Cursor dbCursor = database.query(table_search, queryColumns,
                filterClause,
                whereArgs, null, null, orderClause, null);

        if (dbCursor != null && dbCursor.moveToFirst()) {
            do {
                long rsvId = dbCursor.getLong(dbCursor.getColumnIndex("_id"));

                String persons_list_str = dbCursor.getString(dbCursor.getColumnIndex(ctx.getString(R.string.tc_rsv_persons_list)));
                // parseIdList returns an empty list for a null or blank column, so a row with no
                // persons is skipped in BY_USER mode.
                ArrayList<Long> persons_list = parseIdList(persons_list_str);

                if (mode == SearchMode.BY_USER) {
                    // contains(personId) boxes the long into a Long, which equals the Long items
                    // from parseIdList by value.
                    if (!persons_list.contains(personId)) {
                        continue;
                    }
                }

                // periodEndCal is no longer needed for the filter built above, so it is reused to
                // turn the row's date and time into milliseconds. The month column goes straight
                // into Calendar.set.
                periodEndCal.set(
                        dbCursor.getInt(dbCursor.getColumnIndex(ctx.getString(R.string.tc_rsv_year))),
                        dbCursor.getInt(dbCursor.getColumnIndex(ctx.getString(R.string.tc_rsv_month))),
                        dbCursor.getInt(dbCursor.getColumnIndex(ctx.getString(R.string.tc_rsv_day))),
                        dbCursor.getInt(dbCursor.getColumnIndex(ctx.getString(R.string.tc_rsv_hour))),
                        dbCursor.getInt(dbCursor.getColumnIndex(ctx.getString(R.string.tc_rsv_minute)))
                );
                periodEndCal.set(Calendar.SECOND,0);
                long rsvTimestamp = periodEndCal.getTimeInMillis();

                // The reservation's group id is looked up in the map from
                // GroupRepository.getSelectorMap, and the Integer found is unboxed to int.
                int rsvColor = groupIndex.get(dbCursor.getLong(dbCursor.getColumnIndex(ctx.getString(R.string.tc_rsv_grp_id))));

                // The two text fields of each item are passed as empty strings.
                SearchResultItem currItem = new SearchResultItem(
                        rsvId,
                        rsvTimestamp,
                        rsvColor,
                        "",
                        "");
                resultList.add(currItem);
            } while (dbCursor.moveToNext());
        }
        if (dbCursor != null) {
            dbCursor.close();
        }
        return resultList;
    }

    /**
     * Returns the first usable id in the reservation's persons list, or -1 when the reservation
     * does not exist or its list yields no ids. For example, a persons list of "-1,x,12,5" gives
     * 12, because parseIdList drops the -1 and the unparsable part.
     */
    public static long getFirstPersonId(long rsvId, Context ctx, DatabaseHelper dbHelper) {
        ContentValues rsvValues = getReservationValues(rsvId,ctx, dbHelper);
        if (rsvValues == null)
            return -1;

        ArrayList<Long> persons_list = parseIdList(
                rsvValues.getAsString(
                        ctx.getString(R.string.tc_rsv_persons_list)
                    ));
        if (persons_list == null || persons_list.size() <= 0) {
            return -1;
        } else {
            return persons_list.get(0);
        }
    }

    /**
     * Applies the same first-id rule as getFirstPersonId to an id string the caller already has. A
     * null or blank string gives -1, and "7,3" gives 7.
     */
    public static long getFirstId(String idsStr, Context ctx, DatabaseHelper dbHelper) {

        ArrayList<Long> persons_list = parseIdList(idsStr);

        if (persons_list == null || persons_list.size() <= 0) {
            return -1;
        } else {
            return persons_list.get(0);
        }
    }

    /**
     * Returns the value UserDatabase.getUserTelNo gives for the first person on the reservation,
     * or an empty string when getFirstPersonId gives -1.
     */
    public static String getPersonName(long reservationId, Context ctx, DatabaseHelper dbHelper) {

        long personId = getFirstPersonId(reservationId, ctx, dbHelper);
        if (personId == -1)
            return "";
        else
            return UserDatabase.getUserTelNo(personId,ctx,dbHelper);
    }

    /**
     * Collects contacts for the OK-state reservations on one date, optionally for one employee.
     * For every person in each reservation's persons list, it looks up the user and adds a display
     * name and a phone number. Persons without stored values or with an empty phone number are
     * left out, and a phone number already collected is not added again. The three lists in the
     * returned ContactList run in parallel, and the contact id entries are empty strings.
     */
    public static ContactList getPersonContacts(
            Context ctx,
            DatabaseHelper dbHelper,
            int currYear,
            int currMonth,
            int currDay,
            long filterEmpId
    ) {

        String table_reservation = ctx.getResources().getString(R.string.db_tbl_reservation);
        String filterClause = ctx.getResources().getString(R.string.tc_rsv_state) + " = ?"
                + " AND " + ctx.getResources().getString(R.string.tc_rsv_year) + " = ?"
                + " AND " + ctx.getResources().getString(R.string.tc_rsv_month) + " = ?"
                + " AND " + ctx.getResources().getString(R.string.tc_rsv_day) + " = ? ";
        String [] whereArgs = new String[] {
                "" + ctx.getResources().getInteger(R.integer.APPOINTMENT_STATE_OK),
                "" + currYear, "" + currMonth, "" + currDay
        };
        if (filterEmpId != -1) {
            filterClause = filterClause
                    + " AND " + ctx.getResources().getString(R.string.tc_rsv_emp_id) + " = ? ";
            whereArgs = new String[] {
                    "" + ctx.getResources().getInteger(R.integer.APPOINTMENT_STATE_OK),
                    "" + currYear, "" + currMonth, "" + currDay,
                    "" + filterEmpId
            };
        }
        String [] queryColumns = null;
        queryColumns = new String[1];
        queryColumns[0] = ctx.getResources().getString(R.string.tc_rsv_persons_list);
        ArrayList<String> phoneNumbers = new ArrayList<String> ();
        ArrayList<String> names = new ArrayList<String> ();
        ArrayList<String> contactIds = new ArrayList<String> ();
        SQLiteDatabase database = dbHelper.getWritableDatabase();
        Cursor dbCursor = database.query(table_reservation, queryColumns, filterClause,
                whereArgs, null, null, null, null);
        if (dbCursor != null && dbCursor.moveToFirst()) {
            int currIndex = 0;
            do {
                String currPersonsListRaw = dbCursor.getString(dbCursor.getColumnIndex(
                        ctx.getResources().getString(R.string.tc_rsv_persons_list)));
                // Rows without a persons list add nothing. continue inside a do-while still runs
                // moveToNext, so the loop advances.
                if (currPersonsListRaw == null || currPersonsListRaw.isEmpty())
                    continue;

                ArrayList<Long> currPersonsList = parseIdList(currPersonsListRaw);
                for (long currId: currPersonsList) {
                    ContentValues currUser = UserDatabase.getUserValues(currId, ctx, dbHelper);
                    if (currUser == null || currUser.size() == 0)
                        continue;
                    if (currUser == null || currUser.getAsString(ctx.getResources()
                            .getString(R.string.tc_user_tel_no)).isEmpty())
                        continue;
                    // Deduplication is by exact phone text. The same person on several
                    // reservations is added once, and when two persons share a number only the
                    // first is kept.
                    if (phoneNumbers.contains(currUser.getAsString(ctx.getResources()
                            .getString(R.string.tc_user_tel_no))))
                        continue;

                    // The surname value comes first and gets a trailing space only when it is not
                    // empty, so surname S and name N give "S N".
                    String preposition = currUser.getAsString(ctx.getResources()
                            .getString(R.string.tc_user_surname));
                    if (preposition != null && !preposition.isEmpty())
                        preposition += " ";
                    String name = preposition +
                            currUser.getAsString(ctx.getResources().getString(R.string.tc_user_name));
                    // currIndex equals the size of each list, so the three adds append at the same
                    // position and keep the lists aligned.
                    phoneNumbers.add(currIndex,
                            currUser.getAsString(ctx.getResources().getString(R.string.tc_user_tel_no)));
                    names.add(currIndex, name);
                    contactIds.add(currIndex, "");
                    ++currIndex;
                } // .for (long currId: currPersonsList)
            } while (dbCursor.moveToNext());
        }
        if (dbCursor != null)
            dbCursor.close();
        // Returned even when nothing matched, in which case all three lists are empty.
        return new ContactList(names, phoneNumbers, contactIds);
    } // getPersonContacts

    /**
     * Returns a HistoryRow for each OK-state reservation on the given date, optionally for one
     * employee. Each row carries the id plus the date, start, end, duration, persons list and
     * employee values. No ORDER BY is given, so rows come in the order SQLite returns them. An
     * empty list is returned when none match.
     */
    public static ArrayList getReservationsForDay(Context ctx, DatabaseHelper dbHelper,
                                                  int currYear, int currMonth, int currDay,
                                                  long filterEmpId) {
        ArrayList<HistoryRow> rsvList = new ArrayList<HistoryRow>();
        String table_reservation = ctx.getResources().getString(R.string.db_tbl_reservation);
        String filterClause = ctx.getResources().getString(R.string.tc_rsv_state) + " = ?"
                + " AND " + ctx.getResources().getString(R.string.tc_rsv_year) + " = ?"
                + " AND " + ctx.getResources().getString(R.string.tc_rsv_month) + " = ?"
                + " AND " + ctx.getResources().getString(R.string.tc_rsv_day) + " = ? ";
        String [] whereArgs;
        // Four placeholders take four arguments; the employee branch below replaces the array with
        // one of five.
        whereArgs = new String[4];
        whereArgs[0] = "" + ctx.getResources().getInteger(R.integer.APPOINTMENT_STATE_OK);
        whereArgs[1] = "" + currYear;
        whereArgs[2] = "" + currMonth;
        whereArgs[3] = "" + currDay;
        if (filterEmpId != -1) {
            filterClause = filterClause
                    + " AND " + ctx.getResources().getString(R.string.tc_rsv_emp_id) + " = ? ";
            whereArgs = new String[] {
                    "" + ctx.getResources().getInteger(R.integer.APPOINTMENT_STATE_OK),
                    "" + currYear, "" + currMonth, "" + currDay,
                    "" + filterEmpId
            };
        }
        String [] queryColumns = null;
        queryColumns = new String[11];
        queryColumns[0] = ctx.getResources().getString(R.string.tc_id);
        queryColumns[1] = ctx.getResources().getString(R.string.tc_rsv_year);
        queryColumns[2] = ctx.getResources().getString(R.string.tc_rsv_month);
        queryColumns[3] = ctx.getResources().getString(R.string.tc_rsv_day);
        queryColumns[4] = ctx.getResources().getString(R.string.tc_rsv_hour);
        queryColumns[5] = ctx.getResources().getString(R.string.tc_rsv_minute);
        queryColumns[6] = ctx.getResources().getString(R.string.tc_rsv_end_hour);
        queryColumns[7] = ctx.getResources().getString(R.string.tc_rsv_end_minute);
        queryColumns[8] = ctx.getResources().getString(R.string.tc_rsv_duration);
        queryColumns[9] = ctx.getResources().getString(R.string.tc_rsv_persons_list);
        queryColumns[10] = ctx.getResources().getString(R.string.tc_rsv_emp_id);

        SQLiteDatabase database = dbHelper.getWritableDatabase();
        Cursor dbCursor = database.query(table_reservation, queryColumns, filterClause,
                whereArgs, null, null, null, null);
        if (dbCursor != null && dbCursor.moveToFirst()) {
            int currIndex = 0;
            do {
                Long currRsvId = dbCursor.getLong(dbCursor.getColumnIndex(
                        ctx.getResources().getString(R.string.tc_id)));

                ContentValues rsvValues = new ContentValues();
                rsvValues.put(ctx.getResources().getString(R.string.tc_rsv_year)
                        , dbCursor.getInt(dbCursor.getColumnIndex(
                                ctx.getResources().getString(R.string.tc_rsv_year))));
                rsvValues.put(ctx.getResources().getString(R.string.tc_rsv_month)
                        , dbCursor.getInt(dbCursor.getColumnIndex(
                                ctx.getResources().getString(R.string.tc_rsv_month))));
                rsvValues.put(ctx.getResources().getString(R.string.tc_rsv_day)
                        , dbCursor.getInt(dbCursor.getColumnIndex(
                                ctx.getResources().getString(R.string.tc_rsv_day))));

                rsvValues.put(ctx.getResources().getString(R.string.tc_rsv_hour)
                        , dbCursor.getInt(dbCursor.getColumnIndex(
                                ctx.getResources().getString(R.string.tc_rsv_hour))));
                rsvValues.put(ctx.getResources().getString(R.string.tc_rsv_minute)
                        , dbCursor.getInt(dbCursor.getColumnIndex(
                                ctx.getResources().getString(R.string.tc_rsv_minute))));
                rsvValues.put(ctx.getResources().getString(R.string.tc_rsv_end_hour)
                        , dbCursor.getInt(dbCursor.getColumnIndex(
                                ctx.getResources().getString(R.string.tc_rsv_end_hour))));
                rsvValues.put(ctx.getResources().getString(R.string.tc_rsv_end_minute)
                        , dbCursor.getInt(dbCursor.getColumnIndex(
                                ctx.getResources().getString(R.string.tc_rsv_end_minute))));
                rsvValues.put(ctx.getResources().getString(R.string.tc_rsv_duration)
                        , dbCursor.getInt(dbCursor.getColumnIndex(
                                ctx.getResources().getString(R.string.tc_rsv_duration))));

                rsvValues.put(ctx.getResources().getString(R.string.tc_rsv_persons_list)
                        , dbCursor.getString(dbCursor.getColumnIndex(
                                ctx.getResources().getString(R.string.tc_rsv_persons_list))));

                rsvValues.put(ctx.getResources().getString(R.string.tc_rsv_emp_id)
                        , dbCursor.getLong(dbCursor.getColumnIndex(
                                ctx.getResources().getString(R.string.tc_rsv_emp_id))));

                HistoryRow currHistoryRow = new HistoryRow(currRsvId, rsvValues);
                rsvList.add(currIndex, currHistoryRow);
                ++currIndex;
            } while (dbCursor.moveToNext());
        }
        if (dbCursor != null)
            dbCursor.close();
        return rsvList;
    } // getReservationsForDay


    /**
     * Inserts the given values as a new reservation and returns the new row id. If insertOrThrow
     * throws for any reason, the method returns -1 instead.
     */
    public static long insertReservation(ContentValues rsvContent, Activity activity, DatabaseHelper dbHelper) {
        String table_reservation = activity.getResources().getString(R.string.db_tbl_reservation);
        SQLiteDatabase database = dbHelper.getWritableDatabase();
        long rsvId = 0;
        try {
            rsvId = database.insertOrThrow(table_reservation, null, rsvContent);
            return rsvId;
        } catch (Exception e) {
            return -1;
        }
    } // insertReservation

    /**
     * Rebuilds one reservation from backup lines and inserts it with the given id. Each line is
     * recognised by its opening marker, field number and value delimiter, using the numbering that
     * exportReservations writes. The value is the text after the first '>' in the line, decoded
     * with BackupHelper.base64Decode. Lines with no matching prefix are ignored, and fields absent
     * from the lines are not put.
     */
    public static void restoreReservation(Activity currentActivity, DatabaseHelper dbHelper, long id, String [] lines, boolean isRepeat) {
        ContentValues rsvValues = new ContentValues();
        String odelStr = currentActivity.getResources().getString(R.string.lt);
        String vdelStr = currentActivity.getResources().getString(R.string.gt);
        try {
            // The id from the backup is put explicitly, so the restored row keeps the id it was
            // exported with.
            rsvValues.put(currentActivity.getResources().getString(R.string.tc_id), id);
            for (String currLine: lines) {
                // Each test includes the value delimiter after the number. With a non-digit
                // delimiter, the test for field 1 therefore does not also catch fields 10 to 19,
                // nor the test for 2 catch 20 to 24.
                if (currLine.startsWith(odelStr + "0" + vdelStr)) {
                    // A numeric field whose decoded text is not a number makes the Integer or Long
                    // constructor throw. Control then jumps to the catch below and the whole
                    // reservation is dropped, since the insert comes after the loop.
                    rsvValues.put(currentActivity.getResources().getString(R.string.tc_rsv_repeat_mode)
                            , new Integer(BackupHelper.base64Decode(
                                    currLine.substring(currLine.indexOf(">") + 1, currLine.length()))));
                } else if (currLine.startsWith(odelStr + "1" + vdelStr)) {
                    rsvValues.put(currentActivity.getResources().getString(R.string.tc_rsv_seq_id)
                            , new Integer(BackupHelper.base64Decode(
                                    currLine.substring(currLine.indexOf(">") + 1, currLine.length()))));
                } else if (currLine.startsWith(odelStr + "2" + vdelStr)) {
                    rsvValues.put(currentActivity.getResources().getString(R.string.tc_rsv_seq_to_date)
                            , BackupHelper.base64Decode(
                                    currLine.substring(currLine.indexOf(">") + 1, currLine.length())));
                } else if (currLine.startsWith(odelStr + "3" + vdelStr)) {
                    rsvValues.put(currentActivity.getResources().getString(R.string.tc_rsv_year)
                            , new Integer(BackupHelper.base64Decode(
                                    currLine.substring(currLine.indexOf(">") + 1, currLine.length()))));
                }
                else if (currLine.startsWith(odelStr + "4" + vdelStr)) {
                    rsvValues.put(currentActivity.getResources().getString(R.string.tc_rsv_month)
                            , new Integer(BackupHelper.base64Decode(
                                    currLine.substring(currLine.indexOf(">") + 1, currLine.length()))));
                }
                else if (currLine.startsWith(odelStr + "5" + vdelStr)) {
                    rsvValues.put(currentActivity.getResources().getString(R.string.tc_rsv_day)
                            , new Integer(BackupHelper.base64Decode(
                                    currLine.substring(currLine.indexOf(">") + 1, currLine.length()))));
                }
                else if (currLine.startsWith(odelStr + "6" + vdelStr)) {
                    rsvValues.put(currentActivity.getResources().getString(R.string.tc_rsv_hour)
                            , new Integer(BackupHelper.base64Decode(
                                    currLine.substring(currLine.indexOf(">") + 1, currLine.length()))));
                } else if (currLine.startsWith(odelStr + "7" + vdelStr)) {
                    rsvValues.put(currentActivity.getResources().getString(R.string.tc_rsv_minute)
                            , new Integer(BackupHelper.base64Decode(
                                    currLine.substring(currLine.indexOf(">") + 1, currLine.length()))));
                } else if (currLine.startsWith(odelStr + "8" + vdelStr)) {
                    rsvValues.put(currentActivity.getResources().getString(R.string.tc_rsv_duration)
                            , new Integer(BackupHelper.base64Decode(
                                    currLine.substring(currLine.indexOf(">") + 1, currLine.length()))));
                } else if (currLine.startsWith(odelStr + "9" + vdelStr)) {
                    rsvValues.put(currentActivity.getResources().getString(R.string.tc_rsv_state)
                            , new Integer(BackupHelper.base64Decode(
                                    currLine.substring(currLine.indexOf(">") + 1, currLine.length()))));
                } else if (currLine.startsWith(odelStr + "10" + vdelStr)) {
                    rsvValues.put(currentActivity.getResources().getString(R.string.tc_rsv_title)
                            , BackupHelper.base64Decode(
                                    currLine.substring(currLine.indexOf(">") + 1, currLine.length())));
                } else if (currLine.startsWith(odelStr + "11" + vdelStr)) {
                    rsvValues.put(currentActivity.getResources().getString(R.string.tc_rsv_note)
                            , BackupHelper.base64Decode(
                                    currLine.substring(currLine.indexOf(">") + 1, currLine.length())));
                } else if (currLine.startsWith(odelStr + "12" + vdelStr)) {
                    rsvValues.put(currentActivity.getResources().getString(R.string.tc_rsv_grp_id)
                            , new Long(BackupHelper.base64Decode(
                                    currLine.substring(currLine.indexOf(">") + 1, currLine.length()))));
                } else if (currLine.startsWith(odelStr + "13" + vdelStr)) {
                    rsvValues.put(currentActivity.getResources().getString(R.string.tc_rsv_reminder_minutes)
                            , new Integer(BackupHelper.base64Decode(
                                    currLine.substring(currLine.indexOf(">") + 1, currLine.length()))));
                } else if (currLine.startsWith(odelStr + "14" + vdelStr)) {
                    rsvValues.put(currentActivity.getResources().getString(R.string.tc_rsv_reminder_mode)
                            , new Integer(BackupHelper.base64Decode(
                                    currLine.substring(currLine.indexOf(">") + 1, currLine.length()))));
                } else if (currLine.startsWith(odelStr + "15" + vdelStr)) {
                    rsvValues.put(currentActivity.getResources().getString(R.string.tc_rsv_progress_note)
                            , BackupHelper.base64Decode(
                                    currLine.substring(currLine.indexOf(">") + 1, currLine.length())));
                } else if (currLine.startsWith(odelStr + "16" + vdelStr)) {
                    rsvValues.put(currentActivity.getResources().getString(R.string.tc_rsv_sms_reminder_mode)
                            , new Integer(BackupHelper.base64Decode(
                                    currLine.substring(currLine.indexOf(">") + 1, currLine.length()))));
                } else if (currLine.startsWith(odelStr + "17" + vdelStr)) {
                    rsvValues.put(currentActivity.getResources().getString(R.string.tc_rsv_vehicle_id)
                            , new Long(BackupHelper.base64Decode(
                                    currLine.substring(currLine.indexOf(">") + 1, currLine.length()))));
                } else if (currLine.startsWith(odelStr + "18" + vdelStr)) {
                    rsvValues.put(currentActivity.getResources().getString(R.string.tc_rsv_persons_list)
                            , BackupHelper.base64Decode(
                                    currLine.substring(currLine.indexOf(">") + 1, currLine.length())));
                } else if (currLine.startsWith(odelStr + "19" + vdelStr)) {
                    // Only the employee id is parsed in its own try: an unreadable or null value
                    // becomes -1 instead of ending the restore.
                    String emp_id_str = BackupHelper.base64Decode(
                            currLine.substring(currLine.indexOf(">") + 1, currLine.length()));
                    long emp_id = -1;
                    if (emp_id_str != null) {
                        try {
                            emp_id = new Long(emp_id_str);
                        } catch (Exception e) {

                        }
                    }
                    rsvValues.put(currentActivity.getResources().getString(R.string.tc_rsv_emp_id)
                            , emp_id);
                } else if (currLine.startsWith(odelStr + "20" + vdelStr)) {
                    rsvValues.put(currentActivity.getResources().getString(R.string.tc_rsv_srvcs)
                            , BackupHelper.base64Decode(
                                    currLine.substring(currLine.indexOf(">") + 1, currLine.length())));
                } else if (currLine.startsWith(odelStr + "21" + vdelStr)) {
                    rsvValues.put(currentActivity.getResources().getString(R.string.tc_rsv_rtc_start_ts)
                            , new Long(BackupHelper.base64Decode(
                                    currLine.substring(currLine.indexOf(">") + 1, currLine.length()))));
                } else if (currLine.startsWith(odelStr + "22" + vdelStr)) {
                    rsvValues.put(currentActivity.getResources().getString(R.string.tc_rsv_rtc_duration_ms)
                            , new Long(BackupHelper.base64Decode(
                                    currLine.substring(currLine.indexOf(">") + 1, currLine.length()))));
                } else if (currLine.startsWith(odelStr + "23" + vdelStr)) {
                    rsvValues.put(currentActivity.getResources().getString(R.string.tc_rsv_end_hour)
                            , new Integer(BackupHelper.base64Decode(
                                    currLine.substring(currLine.indexOf(">") + 1, currLine.length()))));
                } else if (currLine.startsWith(odelStr + "24" + vdelStr)) {
                    rsvValues.put(currentActivity.getResources().getString(R.string.tc_rsv_end_minute)
                            , new Integer(BackupHelper.base64Decode(
                                    currLine.substring(currLine.indexOf(">") + 1, currLine.length()))));
                }
            } // for
            // The result of insertReservation is not checked, so a failed insert shows only as the
            // -1 that method returns internally.
            insertReservation(rsvValues, currentActivity, dbHelper);
        } catch (Exception e) {
            e.printStackTrace();
        }
    } // restoreReservation

    /**
     * Returns true when no reservation in the OK state exists on the given date, optionally for
     * one employee. Reservations in other states do not make a day busy.
     */
    public static boolean isDayFree(
            Context ctx, DatabaseHelper dbHelper
            , int currYear, int currMonth, int currDay
            , long filterEmpId) {

        String table_reservation = ctx.getResources().getString(R.string.db_tbl_reservation);
        String filterClause = ctx.getResources().getString(R.string.tc_rsv_state) + " = ?"
                + " AND " + ctx.getResources().getString(R.string.tc_rsv_year) + " = ?"
                + " AND " + ctx.getResources().getString(R.string.tc_rsv_month) + " = ?"
                + " AND " + ctx.getResources().getString(R.string.tc_rsv_day) + " = ? ";
        String [] whereArgs = new String[] {
                "" + ctx.getResources().getInteger(R.integer.APPOINTMENT_STATE_OK),
                "" + currYear, "" + currMonth, "" + currDay
        };
        if (filterEmpId != -1) {
            filterClause = filterClause
                    + " AND " + ctx.getResources().getString(R.string.tc_rsv_emp_id) + " = ? ";
            whereArgs = new String[] {
                    "" + ctx.getResources().getInteger(R.integer.APPOINTMENT_STATE_OK),
                    "" + currYear, "" + currMonth, "" + currDay,
                    "" + filterEmpId
            };
        }
        String [] queryColumns = null;
        queryColumns = new String[1];
        queryColumns[0] = ctx.getResources().getString(R.string.tc_id);
        SQLiteDatabase database = dbHelper.getWritableDatabase();
        Cursor dbCursor = database.query(table_reservation, queryColumns, filterClause,
                whereArgs, null, null, null, null);
        int currIndex = 0;
        // Counts rows by stepping through the cursor; only whether the count is zero is used.
        if (dbCursor != null && dbCursor.moveToFirst()) {
            do {
                ++currIndex;
            } while (dbCursor.moveToNext());
        }
        if (dbCursor != null)
            dbCursor.close();
        // currIndex is also 0 when the query returns no cursor, so that case reports the day as
        // free.
        return currIndex == 0;
    } // isDayFree
    /**
     * Moves every OK-state reservation on the current date, optionally for one employee, to the
     * view date. Only year, month and day are rewritten, so the time of day and the _id stay the
     * same. ReservationSmsSender is called with mode 2 for the old date before the update and with
     * mode 1 for the new date after it, both with the same employee filter.
     */
    public static void moveReservations(Context ctx, DatabaseHelper dbHelper,
                                        int currYear, int currMonth, int currDay,
                                        int viewYear, int viewMonth, int viewDay,
                                        long filterEmpId
    ) {
        String table_reservation = ctx.getResources().getString(R.string.db_tbl_reservation);
        String filterClause = ctx.getResources().getString(R.string.tc_rsv_state) + " = ?"
                + " AND " + ctx.getResources().getString(R.string.tc_rsv_year) + " = ?"
                + " AND " + ctx.getResources().getString(R.string.tc_rsv_month) + " = ?"
                + " AND " + ctx.getResources().getString(R.string.tc_rsv_day) + " = ? ";
        String [] whereArgs = new String[] {
                "" + ctx.getResources().getInteger(R.integer.APPOINTMENT_STATE_OK),
                "" + currYear, "" + currMonth, "" + currDay
        };
        if (filterEmpId != -1) {
            filterClause = filterClause
                    + " AND " + ctx.getResources().getString(R.string.tc_rsv_emp_id) + " = ? ";
            whereArgs = new String[] {
                    "" + ctx.getResources().getInteger(R.integer.APPOINTMENT_STATE_OK),
                    "" + currYear, "" + currMonth, "" + currDay,
                    "" + filterEmpId
            };
        }

        // Only the three date columns are set, so the update changes nothing else on the matching
        // rows.
        ContentValues rsvValues = new ContentValues();
        rsvValues.put(ctx.getResources().getString(R.string.tc_rsv_year)
                , viewYear);
        rsvValues.put(ctx.getResources().getString(R.string.tc_rsv_month)
                , viewMonth);
        rsvValues.put(ctx.getResources().getString(R.string.tc_rsv_day)
                , viewDay);
        // Placed before the update, while the rows still carry the old date.
        ReservationSmsSender.sendSmsForReservations(currYear, currMonth, currDay,
                2, ctx, dbHelper, filterEmpId);
        SQLiteDatabase database = dbHelper.getWritableDatabase();
        database.update(table_reservation, rsvValues, filterClause, whereArgs);
        // Runs after the update, when the moved rows already carry the new date.
        ReservationSmsSender.sendSmsForReservations(viewYear, viewMonth, viewDay,
                1, ctx, dbHelper, filterEmpId);
    } // moveReservations

    /**
     * Splits a comma-separated id string into Longs in input order, dropping parts that do not
     * parse and every -1. Null or blank input gives an empty list, never null. Only the whole
     * string is trimmed, so a part with surrounding spaces fails to parse and is dropped: "3,-1,
     * 5,x,7" gives [3, 7]. Duplicate ids are kept.
     */
    public static ArrayList<Long> parseIdList(String inputStr) {
        ArrayList<Long> contactIdsList = new ArrayList<Long>();
        contactIdsList.clear();
        if (inputStr == null)
            return contactIdsList;
        if (inputStr.trim().length() <= 0)
            return contactIdsList;

        String [] contactIdsStrArray = inputStr.trim().split(",");
        for (String contactIdStr: contactIdsStrArray) {
            try {
                // Each part is parsed twice, once to test for -1 and once to add. An exception
                // from the first parse skips the part.
                if (Long.parseLong(contactIdStr) != -1) {
                    contactIdsList.add(Long.parseLong(contactIdStr));
                }
            } catch (Exception e) {}
        }

        return contactIdsList;
    }

    /**
     * Builds a text summary and a total for a reservation's service list. Each entry from
     * parseServiceItems is looked up with ServiceDao.getServiceValues using the entry's
     * getStartMillis() value, and entries with no values are skipped. The text lists the service
     * names one per line. When at least one was found, it adds a last line "( duration / total
     * unit )". The total uses each entry's own rate unless that rate is -1, in which case the
     * service's price is used. The result holds the text under "txt" and the total as a double
     * under "tot".
     */
    public static ContentValues buildServiceSummary(String srvcsListRaw, Context ctx,
                                                    DatabaseHelper dbHelper) {
        ContentValues result = new ContentValues();
        // Defaults for a list with no known services: empty text and a total of 0.0. In that case
        // the puts at the end write the same values again.
        result.put("txt", "");
        result.put("tot", 0.0);
        String srvcNames = "";
        boolean hasServices = false;
        double servicesTotal = 0;
        int servicesTotalDuration = 0;
        ArrayList<RateEntry> servicesList = parseServiceItems(srvcsListRaw);
        for (int i = 0; i < servicesList.size(); ++i) {
            // The argument passed is whatever getStartMillis() returns for the entry, the second
            // field of the matching parsed entry.
            ContentValues currSrvcValues = ServiceDao.getServiceValues(
                    servicesList.get(i).getStartMillis(),
                    ctx, dbHelper
            );
            if (currSrvcValues == null || currSrvcValues.size() == 0) {
                continue;
            }
            if (!srvcNames.isEmpty())
                srvcNames += "\n";
            // Names are joined with newlines, and a name is added only for an entry whose service
            // values were found.
            srvcNames += currSrvcValues.getAsString(ctx.getResources().getString(R.string.tc_srvc_name));
            hasServices = true;
            // Example: entry "3:0:20" and entry "8:0", whose service price is 12.5, add 20 + 12.5
            // = 32.5.
            servicesTotal += servicesList.get(i).getRate() != -1 ? servicesList.get(i).getRate() :
                currSrvcValues.getAsDouble(ctx.getResources().getString(R.string.tc_srvc_price));
            // The duration always comes from the service's default minutes, even when the entry
            // carries its own rate.
            servicesTotalDuration +=
                    currSrvcValues.getAsInteger(ctx.getResources().getString(R.string.tc_srvc_def_dur_mins));
        } // .for
        if (hasServices) {
            srvcNames += "\n ( ";
            srvcNames +=
                    DateUtils.formatDuration(ctx, servicesTotalDuration);

            // Whole totals print without decimals and others with two, so 35.0 gives "35" and 32.5
            // gives "32.50". The unit is the first part of the payment-units setting, trimmed and
            // split on a comma or a space, so a setting of "pts, points" gives "pts".
            srvcNames += " / " + String.format(servicesTotal % 1 == 0 ? "%.0f" : "%.2f",
                    servicesTotal)
                    + " " + ConfigStore.getConfigValue(ctx,
                    ctx.getResources().getString(R.string.appCfg_paymentUnits))
                    .trim().split("[,\\ ]")[0];
            srvcNames += " )";
        } // .if(hasServices)
        result.put("txt", srvcNames);
        result.put("tot", servicesTotal);
        return result;
    } // buildServiceSummary

    /**
     * Deletes every reservation whose tc_rdb_id column is -1, which is the value
     * resetReservationIds writes into all rows.
     */
    public static void deleteUnsynced(Activity currentActivity, DatabaseHelper dbHelper) {
        String table_reservation = currentActivity.getResources().getString(R.string.db_tbl_reservation);
        String filterClause = currentActivity.getResources().getString(R.string.tc_rdb_id) + " = ?";
        String [] whereArgs = new String[] {"-1" };
        SQLiteDatabase database = dbHelper.getWritableDatabase();
        database.delete(table_reservation, filterClause, whereArgs);
    }

}
