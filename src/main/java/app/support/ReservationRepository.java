/*
 * Reads and writes rows of the reservation table through DatabaseHelper, taking table and column
 * names from string resources. The two write methods, insert and update4, reschedule all reminders
 * and record a web calendar update time after changing the table. The hour-range queries work out,
 * for each day, the earliest start hour and the latest end hour rounded up, then combine these
 * over consecutive days. The absence check compares a requested slot with an employee's absence
 * intervals, and the purge deletes rows older than a given number of days.
 */
package app.support;

import android.content.ContentValues;
import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;

import gmin.app.reservations.ts.free.R;

import java.util.ArrayList;
import java.util.Calendar;

/**
 * Persistence / query helpers for the reservation table.
 */
public abstract class ReservationRepository {

	/**
	 * Insert a new reservation and schedule a reminder.
	 */
	public static long insert(Context context, DatabaseHelper dbHelper, ContentValues values) {
		String tableName = context.getResources().getString(R.string.db_tbl_reservation);
		// insertOrThrow throws on failure, so reminders are rescheduled only after a row was
		// written; the returned value is the new row id.
		long nr = dbHelper.getWritableDatabase().insertOrThrow(tableName, null, values);
		new app.reminders.ReminderScheduler().rescheduleAll(context,dbHelper);
		new ReminderScheduler().saveLastWebCalUpdate(context, System.currentTimeMillis(), 2);
		return nr;
	}

	/**
	 * Returns the hour (int[0]=min start, int[1]=max end) for the specified date.
	 */
	private static int[] queryHourRange(Context context, DatabaseHelper dbHelper,
	                                     int year, int month, int dayOfMonth, int employeeId) {
		long s0 = System.currentTimeMillis();
		int[] res = {-1, -1};

		String tableName = context.getResources().getString(R.string.db_tbl_reservation);
		String[] columns = {
				context.getString(R.string.tc_rsv_hour),
				context.getString(R.string.tc_rsv_minute),
				context.getString(R.string.tc_rsv_end_hour),
				context.getString(R.string.tc_rsv_end_minute),
				context.getString(R.string.tc_rsv_duration)
		};
		// Rows in the cache state are left out of the range.
		String selection =
				context.getString(R.string.tc_rsv_state) + " <> ? AND " +
				context.getString(R.string.tc_rsv_year) + " = ? AND " +
				context.getString(R.string.tc_rsv_month) + " = ? AND " +
				context.getString(R.string.tc_rsv_day) + " = ?";
		String[] selectionArgs = {
				"" + context.getResources().getInteger(R.integer.APPOINTMENT_STATE_IN_CACHE),
				"" + year,
				"" + month,
				"" + dayOfMonth
		};

		Cursor c = dbHelper.getWritableDatabase().query(
				tableName, columns, selection, selectionArgs, null, null, null, null);

		if (c != null && c.moveToFirst()) {
			do {
				int i_hour = c.getInt(c.getColumnIndex(context.getString(R.string.tc_rsv_hour)));
				// start minute plus duration
				int i_end_minutes = c.getInt(c.getColumnIndex(context.getString(R.string.tc_rsv_minute)))
						+ DateUtils.minutesBetween(
						c.getInt(c.getColumnIndex(context.getString(R.string.tc_rsv_hour))),
						c.getInt(c.getColumnIndex(context.getString(R.string.tc_rsv_minute))),
						c.getInt(c.getColumnIndex(context.getString(R.string.tc_rsv_end_hour))),
						c.getInt(c.getColumnIndex(context.getString(R.string.tc_rsv_end_minute))));
				// The end hour is rounded up to a whole hour. Example: a 9:45 start lasting 30
				// minutes gives i_end_minutes = 75, so 75 / 60 + 9 = 10, and the 15-minute
				// remainder raises it to 11.
				int i_end_hour = i_end_minutes / 60 + i_hour;
				if (i_end_minutes % 60 > 0) {
					i_end_hour++;
				}

				// -1 means no row has been seen yet, so the first row sets both bounds; a day with
				// no rows returns {-1, -1}.
				if (res[0] == -1 || i_hour < res[0]) res[0] = i_hour;
				if (res[1] == -1 || i_end_hour > res[1]) res[1] = i_end_hour;
			} while (c.moveToNext());
		}
		if (c != null) {
			c.close();
		}
		return res;
	}

	/**
	 * Returns the hour range spanning multiple days.
	 */
	public static int[] getHourRangeForDays(Context context, DatabaseHelper dbHelper,
	                                         int year, int month, int dayOfMonth,
	                                         int daysCount) {
		int[] res = {-1, -1};
		long s0 = System.currentTimeMillis();

		Calendar cal = Calendar.getInstance();
		cal.set(Calendar.YEAR, year);
		cal.set(Calendar.MONTH, month);
		cal.set(Calendar.DATE, dayOfMonth);
		cal.set(Calendar.HOUR_OF_DAY, 1);

		for (int d = 0; d < daysCount; d++) {
			int[] hr = queryHourRange(context, dbHelper,
					cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DATE), daysCount);
			// A day with no reservations returns -1 and does not lower the start; the first day's
			// start is taken as it is.
			if (res[0] != -1) {
				if (hr[0] != -1 && hr[0] < res[0]) {
					res[0] = hr[0];
				}
			} else {
				res[0] = hr[0];
			}
			// The end is widened only by days that have reservations, or simply copied while no
			// start is known yet, so days returning -1 leave a known end unchanged.
			if (res[0] == -1 || (hr[0] != -1 && hr[1] > res[1])) {
				res[1] = hr[1];
			}
			cal.add(Calendar.DATE, 1);
		}

		return res;
	}

	/**
	 * Checks if the reservation date/time overlaps with an absence.
	 */
	public static boolean hasAbsenceConflict(Context context, DatabaseHelper dbHelper,
	                                          long employeeId,
	                                          int year, int month, int dayOfMonth,
	                                          int hour, int minute, int duration,
	                                          long existingReservationStartTimestamp,
	                                          long existingReservationMinutes,
	                                          ContentValues reservationPanelData) {
		boolean conflict = false;
		Calendar requestedAppointmentDate = Calendar.getInstance();
		requestedAppointmentDate.set(Calendar.SECOND, 0);
		requestedAppointmentDate.set(Calendar.MINUTE, minute);
		requestedAppointmentDate.set(Calendar.HOUR_OF_DAY, hour);
		requestedAppointmentDate.set(Calendar.DATE, dayOfMonth);
		requestedAppointmentDate.set(Calendar.MONTH, month);
		requestedAppointmentDate.set(Calendar.YEAR, year);

		// Start and end are epoch milliseconds; the duration is added through Calendar, so a slot
		// can run past midnight.
		long appStartTime = requestedAppointmentDate.getTimeInMillis();
		// add duration
		requestedAppointmentDate.add(Calendar.MINUTE, duration);
		long appEndTime = requestedAppointmentDate.getTimeInMillis();

		ArrayList<ContentValues> eaList = AbsenceRepository.getAbsencesForEmployee(employeeId, context, dbHelper);
		for (ContentValues ea : eaList) {
			long eaStart = ea.getAsLong(context.getResources().getString(R.string.tc_absence_from_ts));
			long eaStop = ea.getAsLong(context.getResources().getString(R.string.tc_absence_to_ts));
			// Each edge of the slot is moved 3 minutes inward and tested with strict bounds, so a
			// slot that touches an absence, or overlaps it by 3 minutes or less at either end, is
			// not a conflict. The third test catches a slot that covers the whole absence.
			// Example: a 10:00–11:00 slot against an absence starting at 10:58 tests 10:57 for the
			// end, which is not after 10:58, so there is no conflict.
			if ((appStartTime + 3 * 60 * 1000 > eaStart && appStartTime + 3 * 60 * 1000 < eaStop)
					|| (appEndTime - 3 * 60 * 1000 > eaStart && appEndTime - 3 * 60 * 1000 < eaStop)
					|| (appStartTime <= eaStart && appEndTime >= eaStop)) {
				conflict = true;
				break;
			}
		}
		return conflict;
	}

	/**
	 * Remove reservations older than the given number of days, except those in cache state.
	 */
	public static void purgeOldCached(Context context, DatabaseHelper dbHelper, int cachedDaysRange) {
		// A zero or negative range deletes nothing.
		if (cachedDaysRange <= 0) {
			return;
		}
		Resources r = context.getResources();
		Calendar cal = Calendar.getInstance();
		String tableName = context.getResources().getString(R.string.db_tbl_reservation);
		// Builds a YYYY-MM-DD string from the stored columns. The month is stored zero-based, so 1
		// is added, and substr('0' || x, -2) pads it to two digits: month 0 becomes '01' and day 5
		// becomes '05'. Rows dated on or before the day cachedDaysRange days back are deleted,
		// unless they are in the cache state.
		String whereClause = r.getString(R.string.tc_rsv_state) + " <> ?  " +
				"AND ( strftime('%Y-%m-%d', " + r.getString(R.string.tc_rsv_year) +
				"||'-'||substr('0' || ("+r.getString(R.string.tc_rsv_month)+"+1), -2) ||'-'||substr('0' || (" + r.getString(R.string.tc_rsv_day) + "), -2)," +
				"  '-0 day' ) <=  DATE('now', '-"+cachedDaysRange+" day')  )";
		String[] whereArgs = new String[]{ ""+ r.getInteger(R.integer.APPOINTMENT_STATE_IN_CACHE) };
		dbHelper.getWritableDatabase().delete(tableName, whereClause, whereArgs);
		// The helper is closed once the delete is done.
		dbHelper.close();
	}

	/**
	 * Updates state, employee and date/time of a reservation and recalculates its end time.
	 */
	public static boolean update4(Context context, DatabaseHelper dbHelper,
	                               long id, Integer state, long employeeId,
	                               int year, int month, int day, int hour, int minute) {
		String tableName = context.getResources().getString(R.string.db_tbl_reservation);
		String[] whereArgs = {""+id};
		ContentValues values = new ContentValues();

		// If the stored values come back null, nothing is written and false is returned.
		ContentValues cv = ReservationDb.getReservationValues(id, context, dbHelper);
		if (cv == null) {
			return false;
		}

		// recalculate endTime
		if (state != context.getResources().getInteger(R.integer.APPOINTMENT_STATE_IN_CACHE)) {
			int aMinutes = DateUtils.minutesBetween(
					cv.getAsInteger(context.getString(R.string.tc_rsv_hour)),
					cv.getAsInteger(context.getString(R.string.tc_rsv_minute)),
					cv.getAsInteger(context.getString(R.string.tc_rsv_end_hour)),
					cv.getAsInteger(context.getString(R.string.tc_rsv_end_minute)));

			Calendar cal = Calendar.getInstance();
			cal.set(Calendar.SECOND, 0);
			cal.set(cv.getAsInteger(context.getString(R.string.tc_rsv_year)),
					cv.getAsInteger(context.getString(R.string.tc_rsv_month)),
					cv.getAsInteger(context.getString(R.string.tc_rsv_day)),
					(hour >= 0 && hour < 25) ? hour : cv.getAsInteger(context.getString(R.string.tc_rsv_hour)),
					(minute >= 0 && minute < 60) ? minute : cv.getAsInteger(context.getString(R.string.tc_rsv_minute)));
			cal.add(Calendar.MINUTE, aMinutes);
			values.put(context.getString(R.string.tc_rsv_end_hour), cal.get(Calendar.HOUR_OF_DAY));
			values.put(context.getString(R.string.tc_rsv_end_minute), cal.get(Calendar.MINUTE));
		}

		// set new date/time
		values.put(context.getResources().getString(R.string.tc_rsv_state), state);
		values.put(context.getResources().getString(R.string.tc_rsv_emp_id), employeeId);
		// A non-positive year or day, a negative month, or an hour or minute out of range, leave
		// the stored value as it is.
		if (year > 0) values.put(context.getResources().getString(R.string.tc_rsv_year), year);
		if (month >= 0) values.put(context.getResources().getString(R.string.tc_rsv_month), month);
		if (day > 0) values.put(context.getResources().getString(R.string.tc_rsv_day), day);
		if (hour >= 0 && hour < 25) values.put(context.getResources().getString(R.string.tc_rsv_hour), hour);
		if (minute >= 0 && minute < 60) values.put(context.getResources().getString(R.string.tc_rsv_minute), minute);

		// Reminders are rescheduled only after the row is updated, so they are built from the new
		// values.
		dbHelper.getWritableDatabase().update(tableName, values, "_id = ?", whereArgs);
		// reschedule reminders after update
		new app.reminders.ReminderScheduler().rescheduleAll(context,dbHelper);
		new ReminderScheduler().saveLastWebCalUpdate(context, System.currentTimeMillis(), 2);
		return true;
	}
}
