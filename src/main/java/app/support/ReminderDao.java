/*
 * Reads and writes reminder rows in a SQLite table whose table and column names come from string
 * resources. Each row pairs a parent id and type with a due timestamp and the time it last fired.
 * A reminder counts as pending while its last-fired time is below its due time, and every query
 * here uses that test. Callers pass the Context for name lookup and a DatabaseHelper that supplies
 * the writable database.
 */
package app.support;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import gmin.app.reservations.ts.free.R;

import java.util.ArrayList;

abstract public class ReminderDao {

	
	public static void deleteOldReminders(Context ctx, DatabaseHelper dbHelper){
		String tblReminderStr= ctx.getString(R.string.tbl_reminder);
		String rmdTimestampStr = ctx.getString(R.string.tc_rmd_ts);
		String lastFiredTsStr = ctx.getString(R.string.tc_rmd_lastfired_ts);
		// Keeps only rows whose due time has passed and whose last-fired time is still below it.
		// Every other row is deleted, including rows not yet due and rows already fired.
		String whereClause = "NOT( "+rmdTimestampStr+" < ? and ("+lastFiredTsStr+" < "+rmdTimestampStr+" ))";
		String[] whereArgs = {""+System.currentTimeMillis()};
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		db.delete(tblReminderStr, whereClause, whereArgs);

	}
	
	public static ArrayList<HistoryRow> getReminders(Context ctx, DatabaseHelper dbHelper, int upcomingOnes){
		// returns: reminder records ordered by timestamp ascending
		ArrayList res = new ArrayList();
		String tblReminderStr= ctx.getString(R.string.tbl_reminder);
		String[] projection = {"*"};
		String rmdTimestampStr = ctx.getString(R.string.tc_rmd_ts);
		String lastFiredTsStr = ctx.getString(R.string.tc_rmd_lastfired_ts);
		String selection = null;
		String[] selectionArgs = null;
		// A value of 0 selects due reminders and 1 selects future ones, both unfired. Any other
		// value leaves the selection null, so every row is returned.
		if (upcomingOnes == 0){
			// select reminders which are due to be fired
			selection = rmdTimestampStr+" > 0 and "+rmdTimestampStr+
				" <= ? and "+lastFiredTsStr+" < "+rmdTimestampStr;
			// The cutoff is now plus 1000 ms. For example, a time of 5,000,000 gives "5001000", so
			// a reminder due within the next second counts as due, not upcoming.
			selectionArgs = new String[]
				{""+(System.currentTimeMillis() + 1 // one second ahead
	                   * 1000)};
		}
		else
		if (upcomingOnes == 1){
			// select upcoming reminders which have not been fired yet
			selection = rmdTimestampStr+" > ? and "+lastFiredTsStr+
				" < "+rmdTimestampStr;
			selectionArgs = new String[]
				{""+(System.currentTimeMillis() + 1 * 1000)}; // one second ahead
		}
		String sortOrder = rmdTimestampStr + " ASC";
        int recCounter = 0;
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		Cursor cur = db.query(tblReminderStr, projection, 
			selection, selectionArgs, null, null, sortOrder, null);
		if (cur!=null && cur.moveToFirst()){
		while (true){
			// Column indexes are looked up by resource name on every row, and only these five
			// values go into each returned HistoryRow.
			Long recordId = new Long ( cur.getLong(cur.getColumnIndex(ctx.getString(R.string.tc_id))) );
			ContentValues cv = new ContentValues();
			cv.put( ctx.getString(R.string.tc_rmd_parent_id), cur.getLong(cur.getColumnIndex(ctx.getString(R.string.tc_rmd_parent_id))) );
			cv.put( ctx.getString(R.string.tc_rmd_type), cur.getInt(cur.getColumnIndex(ctx.getString(R.string.tc_rmd_type))) );
			cv.put( ctx.getString(R.string.tc_rmd_ts), cur.getLong(cur.getColumnIndex(ctx.getString(R.string.tc_rmd_ts))) );
			cv.put( ctx.getString(R.string.tc_rmd_lastfired_ts), cur.getLong(cur.getColumnIndex(ctx.getString(R.string.tc_rmd_lastfired_ts))) );
			HistoryRow cufileRec = new HistoryRow(recordId, cv);
			res.add(recCounter++, cufileRec);
			if (!(cur.moveToNext()))
				break;
        }
		}
		// close cursor
		if (cur != null)
			cur.close();
		return res;
	}
	

	/*
	 * CRUD for Reminders
	 * Table Reminder
	 */
	
	public static long insertReminder(ContentValues ce, Context ctx, DatabaseHelper dbHelper){
		String tblReminderStr = ctx.getString(R.string.tbl_reminder);
		// remove an existing reminder with the same parent and type first
		if (ce.containsKey(ctx.getString(R.string.tc_rmd_parent_id)) &&
			ce.containsKey(ctx.getString(R.string.tc_rmd_type)) ){
			// Through this method at most one reminder exists per parent id and type pair. Without
			// both keys, the row is inserted with no deletion.
			String where = ctx.getString(R.string.tc_rmd_parent_id)+" = ? and "+
				ctx.getString(R.string.tc_rmd_type)+" = ?";
			String[] whereargs = {
				""+ce.getAsLong(ctx.getString(R.string.tc_rmd_parent_id)),
				""+ce.getAsInteger(ctx.getString(R.string.tc_rmd_type)),
			};
			SQLiteDatabase db = dbHelper.getWritableDatabase();
			db.delete(tblReminderStr, where, whereargs);
		}// OF if		
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		// insertOrThrow returns the new row id and throws SQLException if the insert fails.
		return db.insertOrThrow(tblReminderStr, null, ce);
	}
	
	public static void clearReminders(Context ctx, DatabaseHelper dbHelper){
	}
	
	public static boolean updateReminder(long reminderId, ContentValues ce, Context ctx, 
			DatabaseHelper dbHelper){
		String tblReminderStr = ctx.getString(R.string.tbl_reminder);
		String whereClause = "_id = ?";
		String[] whereArgs = {""+reminderId};
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		// The row is matched on the literal column _id, and true is returned whatever number of
		// rows changed.
		db.update(tblReminderStr, ce, whereClause, whereArgs);
		return true;
	}
	
	/*
	 * Fine CRUD for Reminders
	 * Table Reminder
	 */

	
}
