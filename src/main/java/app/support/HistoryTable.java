/*
 * Reads and writes rows of the history table, whose name and column names all come from string
 * resources. Rows are added, changed and removed by id, listed for display with a time cutoff or a
 * time range, and exported to a tagged text form and imported back from it. readValues and
 * listRecent copy the same 24 columns into ContentValues, and listAsTagged and restoreFromTagged
 * give those columns numbered tags 0 to 23, so the four lists must change together. Every method
 * takes the Context and DatabaseHelper from its caller and keeps no state of its own.
 */
package app.support;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;

import app.dialog.Codes;
import app.timeline.RowItem;

import gmin.app.reservations.ts.free.R;

import java.util.ArrayList;
import java.util.Calendar;

/**
 * The class is abstract and has only static members, so it is never instantiated. Its synchronized
 * methods all lock on HistoryTable.class, so they never run at the same time as each other.
 * deleteAll, listAsTagged, listByDateRange and restoreFromTagged take no lock.
 */
public abstract class HistoryTable {

	/**
	 * Adds one row and returns the new row id that SQLite assigns. insertOrThrow throws an
	 * SQLException when the insert fails, for example on a duplicate _id, and does not return -1.
	 */
	public synchronized static long insert(ContentValues values, Context context, DatabaseHelper mDbHelper ) {

		String DATABASE_TABLE = context.getResources().getString(R.string.db_tbl_history); 
		// With no null-column hack, the ContentValues passed in must hold at least one column,
		// because SQLite cannot insert a row with no columns named.
		String nullColumnHack = null;   				

		SQLiteDatabase db = mDbHelper.getWritableDatabase();

		return db.insertOrThrow(DATABASE_TABLE, nullColumnHack, values);
	}

	public synchronized static  boolean update2(long mRowId, ContentValues updateValues, Activity ctx, DatabaseHelper mDbHelper) {

		String table = ctx.getResources().getString(R.string.db_tbl_history);

		String where = "_id = ?";
		// Binds the row id as a text argument of the prepared where clause. It is not concatenated
		// into the SQL.
		String[] whereArgs = {mRowId+""};

		SQLiteDatabase db = mDbHelper.getWritableDatabase();

		db.update(table, updateValues, where, whereArgs);

		// Returns true even when no row has that id, because the row count from db.update is
		// ignored.
		return true;				

	}	

	/**
	 * Deletes every row, because the where clause is null. The result is true whenever the delete
	 * ran, whatever the number of rows removed.
	 */
	public static boolean deleteAll(Activity ctx, DatabaseHelper mDbHelper) {

		String table = ctx.getResources().getString(R.string.db_tbl_history);

		String whereClause = null;
		String[] whereArgs = null;

		SQLiteDatabase db = mDbHelper.getWritableDatabase();

		int result = db.delete(table, whereClause, whereArgs);

		if (result >= 0) {
			return true;
		}else {
			return false;
		}

	}


	/**
	 * Removes a history row together with its dependent records. CuFileStore, ServiceHistoryDao
	 * and CuHistoryDao delete their rows for this id first, and the history row itself goes last.
	 */
	public synchronized static boolean deleteById(long id, Activity ctx, DatabaseHelper mDbHelper) {

		String table = ctx.getResources().getString(R.string.db_tbl_history);

		String whereClause = "_id = ?";
		String whereArg[] = {""+id};

		// delete ref data (attachments & files) if exists.

		CuFileStore.deleteByParent( id,  Codes.CODE_109,  ctx,  mDbHelper );

		ServiceHistoryDao.deleteHistory( id,  ctx,  mDbHelper );

		CuHistoryDao.deleteHistoryById( id,  ctx,  mDbHelper );


		// The history row is deleted only after all three dependent deletes have returned. If one
		// of them throws, the history row stays in place.
		SQLiteDatabase db = mDbHelper.getWritableDatabase();

		db.delete(table, whereClause, whereArg);

		// Returns true whether or not a row with this id existed.
		return true;

	}

	


	/**
	 * Lists history rows newer than a cutoff chosen by filterRes, newest first. It then drops rows
	 * by filterMain and copies each remaining row's columns into a HistoryRow. The result is an
	 * empty list, not null, when nothing matches.
	 */
	public synchronized static ArrayList<HistoryRow> listRecent(Context ctx, DatabaseHelper mDbHelper, int filterRes, int filterMain) {

		ArrayList<HistoryRow> dataList = new ArrayList<HistoryRow>();


		String table = ctx.getResources().getString(R.string.db_tbl_history); 

		String[] columns = {"*"}; 
		// The two comparisons are joined with SQLite's bitwise-or operator "|". Each comparison
		// yields 0 or 1, so a row passes when either its reservation start or its due time is
		// after the cutoff.
		String selection =  "(" + ctx.getResources().getString(R.string.tc_hist_rsv_from_ts) + " > ? ) |  ( " + ctx.getResources().getString(R.string.tc_hist_td_due_ts) + " > ? )";


		// The cutoff starts from the current time. Only the second, hour and minute fields are
		// overwritten, so milliseconds carry over from now. Calendar.HOUR_OF_DAY is the 24-hour field.
		Calendar ca = Calendar.getInstance();

		// The cutoff is 23:59:00 today, keeping the current milliseconds. For example, a call at
		// 14:30:12.345 gives 23:59:00.345 of the same day.
		ca.set(Calendar.SECOND, 0);
		ca.set(Calendar.HOUR_OF_DAY, 23);
		ca.set(Calendar.MINUTE, 59);

		// filterRes 1, 2, 3 and 4 move the cutoff back 1, 3, 7 and 31 days. Any other value, 0
		// included, leaves it at the end of today. For example, filterRes 2 at 14:30 gives 23:59
		// three days earlier, so the last two full days plus today are listed.
		switch (filterRes) {
		case 1:
			ca.add(Calendar.DAY_OF_YEAR, -1);
			break;
		case 2: 
			ca.add(Calendar.DAY_OF_YEAR, -3);	
			break;
		case 3:
			ca.add(Calendar.DAY_OF_YEAR, -7);	
			break;
		case 4:
			ca.add(Calendar.DAY_OF_YEAR, -31);	
			break;	
		case 5:
			// Sets year 1970, month index 1 and day 1, and keeps the 23:59 time. Any row with a
			// timestamp after that moment passes the selection.
			ca.set(1970, 1, 1);	
			break;		
		}

		// Both placeholders get the same cutoff in epoch milliseconds, one for each side of the
		// "|" test.
		String[] selectionArgs = {ca.getTimeInMillis()+"",  ca.getTimeInMillis()+""}; 
		String groupBy = null;
		String having = null;
		// Sorts by the sum of the two timestamps. A row that has only one of them set, with -1 in
		// the other, sorts by that one timestamp minus 1. For example, a row with (-1, 5000) sums
		// to 4999 and comes before a row with (3000, -1), which sums to 2999.
		String orderBy = ctx.getResources().getString(R.string.tc_hist_rsv_from_ts) + " + " + ctx.getResources().getString(R.string.tc_hist_td_due_ts) + " DESC";

		SQLiteDatabase 	db  				= mDbHelper.getWritableDatabase();		
		Cursor 			cursor 				= db.query(table, columns, selection, selectionArgs, groupBy, having, orderBy);							
		// moveToFirst returning false means an empty result, and the method then returns the empty
		// list.
		if (cursor!=null && cursor.moveToFirst()) {						

			int i = 0;

			do {

				// filterMain 1: entries with a reservation only, 2: entries without a reservation only

				long fECol = cursor.getLong(cursor.getColumnIndex(ctx.getResources().getString(R.string.tc_hist_rsv_from_ts)));

				// filterMain 1 keeps only rows whose reservation start is not -1, and filterMain 2
				// keeps only rows where it is -1. Any other value keeps all rows. Inside a
				// do-while, continue jumps to the moveToNext() test, so a skipped row still
				// advances the cursor.
				if (filterMain == 1 && fECol == -1) {
					continue;
				}

				if (filterMain == 2 && fECol != -1) {
					continue;
				}



				// The id is read through the tc_id resource name and kept apart from the values,
				// which hold the other columns only.
				Long idLong = new Long(cursor.getLong(cursor.getColumnIndex(ctx.getResources().getString(R.string.tc_id))));

				ContentValues values = new ContentValues();


				// Copies the same 24 columns, with the same getter per type, as readValues. A
				// column added to the table has to be added in both places.
				values.put(ctx.getResources().getString(R.string.tc_hist_complete_ts), cursor.getLong(cursor.getColumnIndex(ctx.getResources().getString(R.string.tc_hist_complete_ts))));
				values.put(ctx.getResources().getString(R.string.tc_hist_title), cursor.getString(cursor.getColumnIndex(ctx.getResources().getString(R.string.tc_hist_title))));
				values.put(ctx.getResources().getString(R.string.tc_hist_td_due_ts), cursor.getLong(cursor.getColumnIndex(ctx.getResources().getString(R.string.tc_hist_td_due_ts))));

				values.put(ctx.getResources().getString(R.string.tc_hist_rsv_grp_name), cursor.getString(cursor.getColumnIndex(ctx.getResources().getString(R.string.tc_hist_rsv_grp_name))));

				values.put(ctx.getResources().getString(R.string.tc_hist_rsv_from_ts), cursor.getLong(cursor.getColumnIndex(ctx.getResources().getString(R.string.tc_hist_rsv_from_ts))));
				values.put(ctx.getResources().getString(R.string.tc_hist_rsv_to_ts), cursor.getLong(cursor.getColumnIndex(ctx.getResources().getString(R.string.tc_hist_rsv_to_ts))));
				values.put(ctx.getResources().getString(R.string.tc_hist_rsv_dur), cursor.getString(cursor.getColumnIndex(ctx.getResources().getString(R.string.tc_hist_rsv_dur))));


				values.put(ctx.getResources().getString(R.string.tc_hist_desc), cursor.getString(cursor.getColumnIndex(ctx.getResources().getString(R.string.tc_hist_desc))));
				values.put(ctx.getResources().getString(R.string.tc_hist_progress), cursor.getString(cursor.getColumnIndex(ctx.getResources().getString(R.string.tc_hist_progress))));
				values.put(ctx.getResources().getString(R.string.tc_hist_closing_comment), cursor.getString(cursor.getColumnIndex(ctx.getResources().getString(R.string.tc_hist_closing_comment))));

				values.put(ctx.getResources().getString(R.string.tc_hist_rsv_participants_text), cursor.getString(cursor.getColumnIndex(ctx.getResources().getString(R.string.tc_hist_rsv_participants_text))));
				values.put(ctx.getResources().getString(R.string.tc_hist_rsv_services_text), cursor.getString(cursor.getColumnIndex(ctx.getResources().getString(R.string.tc_hist_rsv_services_text))));

				values.put(ctx.getResources().getString(R.string.tc_hist_rsv_paymentTotal), cursor.getDouble(cursor.getColumnIndex(ctx.getResources().getString(R.string.tc_hist_rsv_paymentTotal))));
				values.put(ctx.getResources().getString(R.string.tc_hist_rsv_paymentDiscount), cursor.getDouble(cursor.getColumnIndex(ctx.getResources().getString(R.string.tc_hist_rsv_paymentDiscount))));
				values.put(ctx.getResources().getString(R.string.tc_hist_rsv_paymentAdvance), cursor.getDouble(cursor.getColumnIndex(ctx.getResources().getString(R.string.tc_hist_rsv_paymentAdvance))));
				values.put(ctx.getResources().getString(R.string.tc_hist_rsv_paymentDeposit), cursor.getDouble(cursor.getColumnIndex(ctx.getResources().getString(R.string.tc_hist_rsv_paymentDeposit))));
				values.put(ctx.getResources().getString(R.string.tc_hist_rsv_paymentUnit), cursor.getString(cursor.getColumnIndex(ctx.getResources().getString(R.string.tc_hist_rsv_paymentUnit))));

				values.put(ctx.getResources().getString(R.string.tc_hist_rsv_employee_text), cursor.getString(cursor.getColumnIndex(ctx.getResources().getString(R.string.tc_hist_rsv_employee_text))));
				values.put(ctx.getResources().getString(R.string.tc_hist_rsv_resource_text), cursor.getString(cursor.getColumnIndex(ctx.getResources().getString(R.string.tc_hist_rsv_resource_text))));

				values.put(ctx.getResources().getString(R.string.tc_hist_rsv_adults_cnt), cursor.getInt(cursor.getColumnIndex(ctx.getResources().getString(R.string.tc_hist_rsv_adults_cnt))));
				values.put(ctx.getResources().getString(R.string.tc_hist_rsv_children_cnt), cursor.getInt(cursor.getColumnIndex(ctx.getResources().getString(R.string.tc_hist_rsv_children_cnt))));

				values.put(ctx.getResources().getString(R.string.tc_hist_rsv_loc_lat), cursor.getDouble(cursor.getColumnIndex(ctx.getResources().getString(R.string.tc_hist_rsv_loc_lat))));
				values.put(ctx.getResources().getString(R.string.tc_hist_rsv_loc_lon), cursor.getDouble(cursor.getColumnIndex(ctx.getResources().getString(R.string.tc_hist_rsv_loc_lon))));

				values.put(ctx.getResources().getString(R.string.tc_hist_rsv_id), cursor.getLong(cursor.getColumnIndex(ctx.getResources().getString(R.string.tc_hist_rsv_id))));


				HistoryRow item = new HistoryRow(idLong, values);
				// i always equals the list size here, so add(i++, item) appends, and rows keep the
				// cursor's order.
				dataList.add(i++, item);	  	

			} while (cursor.moveToNext());	 		  					 			   
		}

		// The cursor is closed on both paths, whether or not it held rows.
		if (cursor!=null) {
			cursor.close();		 			
		}		 

		return dataList;		
	}


	/**
	 * Builds one tagged text block per history row for export, as a raw list of Strings. It
	 * returns null, not an empty list, when the table has no rows. Field tag numbers 0 to 23 here
	 * must match the branches in restoreFromTagged.
	 */
	public static ArrayList listAsTagged(Context ctx, DatabaseHelper mDbHelper) {

		ArrayList<String> dataList = new ArrayList<String>();

		String table = ctx.getResources().getString(R.string.db_tbl_history); 

		String a = ctx.getResources().getString(R.string.a40f);

		// Queries only the ids. The full values of each row are then loaded one by one through
		// readValues.
		String columns[] = {ctx.getResources().getString(R.string.tc_id)};

		String selection =  null;
		String[] selectionArgs = null; 
		String groupBy = null;
		String having = null;
		String orderBy = null;

		// Holds a readable connection. readValues, called inside the loop, opens its own writable
		// connection and closes its own cursor.
		SQLiteDatabase 	db  				= mDbHelper.getReadableDatabase();		
		Cursor 			cursor 			= db.query(table, columns, selection, selectionArgs, groupBy, having, orderBy);


		String lt = ctx.getResources().getString(R.string.lt);
		String nlt = ctx.getResources().getString(R.string.nlt);
		String gt = ctx.getResources().getString(R.string.gt);
		String dr = ctx.getResources().getString(R.string.dr);
		String ndr = ctx.getResources().getString(R.string.ndr);


		// The table header is built from three string resources and goes in front of the first
		// record's text only, because it is cleared at the end of the first pass of the loop.
		String ltt = ctx.getResources().getString(R.string.ltt) + a + ctx.getResources().getString(R.string.nltt);
		

		if (cursor!=null && cursor.moveToFirst()) {						

			int i = 0;

			do {

				long mRowId = cursor.getLong(cursor.getColumnIndex(ctx.getResources().getString(R.string.tc_id)));

				// Each record is written as the record-open marker, the row id, then 24 fields,
				// then the record-close marker. Each field is the tag open marker, its number, the
				// Base64 of the value's text, and the matching close marker with the same number.
				String dataStream = "";

				dataStream += ltt;

				dataStream += dr;
				dataStream += mRowId; 
				dataStream += gt;

				// A second query per row. The id comes from this cursor, so the row it names is
				// the one being read.
				ContentValues presentValues = HistoryTable.readValues(mRowId, ctx, mDbHelper);   					 	
				HistoryRow historyRecord = new HistoryRow(mRowId, presentValues);

				dataStream += lt;
				dataStream += 0;
				dataStream += gt;
				// The value is joined to "" before encoding, so a missing or null column is
				// written as the four-letter text null. On restore, that text fails to parse as a
				// number.
				dataStream += BackupManager.base64Encode(""+historyRecord.getValues().getAsLong(ctx.getResources().getString(R.string.tc_hist_complete_ts))); // long
				dataStream += nlt;
				dataStream += 0;
				dataStream += gt;

				dataStream += lt;
				dataStream += 1;
				dataStream += gt;
				dataStream += BackupManager.base64Encode(""+historyRecord.getValues().getAsString(ctx.getResources().getString(R.string.tc_hist_title))); // string
				dataStream += nlt;
				dataStream += 1;
				dataStream += gt;

				dataStream += lt;
				dataStream += 2;
				dataStream += gt;
				dataStream += BackupManager.base64Encode(""+historyRecord.getValues().getAsLong(ctx.getResources().getString(R.string.tc_hist_td_due_ts))); // long
				dataStream += nlt;
				dataStream += 2;
				dataStream += gt;

				dataStream += lt;
				dataStream += 3;
				dataStream += gt;
				dataStream += BackupManager.base64Encode(""+historyRecord.getValues().getAsString(ctx.getResources().getString(R.string.tc_hist_rsv_grp_name))); // string
				dataStream += nlt;
				dataStream += 3;
				dataStream += gt;

				dataStream += lt;
				dataStream += 4;
				dataStream += gt;
				dataStream += BackupManager.base64Encode(""+historyRecord.getValues().getAsLong(ctx.getResources().getString(R.string.tc_hist_rsv_from_ts))); // long
				dataStream += nlt;
				dataStream += 4;
				dataStream += gt;

				dataStream += lt;
				dataStream += 5;
				dataStream += gt;
				dataStream += BackupManager.base64Encode(""+historyRecord.getValues().getAsLong(ctx.getResources().getString(R.string.tc_hist_rsv_to_ts))); // long
				dataStream += nlt;
				dataStream += 5;
				dataStream += gt;

				dataStream += lt;
				dataStream += 6;
				dataStream += gt;
				dataStream += BackupManager.base64Encode(""+historyRecord.getValues().getAsString(ctx.getResources().getString(R.string.tc_hist_rsv_dur))); // string
				dataStream += nlt;
				dataStream += 6;
				dataStream += gt;

				dataStream += lt;
				dataStream += 7;
				dataStream += gt;
				dataStream += BackupManager.base64Encode(""+historyRecord.getValues().getAsString(ctx.getResources().getString(R.string.tc_hist_desc))); // string
				dataStream += nlt;
				dataStream += 7;
				dataStream += gt;

				dataStream += lt;
				dataStream += 8;
				dataStream += gt;
				dataStream += BackupManager.base64Encode(""+historyRecord.getValues().getAsString(ctx.getResources().getString(R.string.tc_hist_progress))); // string
				dataStream += nlt;
				dataStream += 8;
				dataStream += gt;

				dataStream += lt;
				dataStream += 9;
				dataStream += gt;
				dataStream += BackupManager.base64Encode(""+historyRecord.getValues().getAsString(ctx.getResources().getString(R.string.tc_hist_closing_comment))); // string
				dataStream += nlt;
				dataStream += 9;
				dataStream += gt;

				dataStream += lt;
				dataStream += 10;
				dataStream += gt;
				dataStream += BackupManager.base64Encode(""+historyRecord.getValues().getAsString(ctx.getResources().getString(R.string.tc_hist_rsv_participants_text))); // string
				dataStream += nlt;
				dataStream += 10;
				dataStream += gt;

				dataStream += lt;
				dataStream += 11;
				dataStream += gt;
				dataStream += BackupManager.base64Encode(""+historyRecord.getValues().getAsString(ctx.getResources().getString(R.string.tc_hist_rsv_services_text))); // string
				dataStream += nlt;
				dataStream += 11;
				dataStream += gt;

				dataStream += lt;
				dataStream += 12;
				dataStream += gt;
				// The payment fields are stored as Double values, and getAsString returns their
				// toString text. For example, 12.5 becomes "12.5", which restoreFromTagged reads
				// back with Double.parseDouble.
				dataStream += BackupManager.base64Encode(""+historyRecord.getValues().getAsString(ctx.getResources().getString(R.string.tc_hist_rsv_paymentTotal))); // double
				dataStream += nlt;
				dataStream += 12;
				dataStream += gt;

				dataStream += lt;
				dataStream += 13;
				dataStream += gt;
				dataStream += BackupManager.base64Encode(""+historyRecord.getValues().getAsString(ctx.getResources().getString(R.string.tc_hist_rsv_paymentDiscount))); // double
				dataStream += nlt;
				dataStream += 13;
				dataStream += gt;

				dataStream += lt;
				dataStream += 14;
				dataStream += gt;
				dataStream += BackupManager.base64Encode(""+historyRecord.getValues().getAsString(ctx.getResources().getString(R.string.tc_hist_rsv_paymentAdvance))); // double
				dataStream += nlt;
				dataStream += 14;
				dataStream += gt;

				dataStream += lt;
				dataStream += 15;
				dataStream += gt;
				dataStream += BackupManager.base64Encode(""+historyRecord.getValues().getAsString(ctx.getResources().getString(R.string.tc_hist_rsv_paymentDeposit))); // double
				dataStream += nlt;
				dataStream += 15;
				dataStream += gt;

				dataStream += lt;
				dataStream += 16;
				dataStream += gt;
				dataStream += BackupManager.base64Encode(""+historyRecord.getValues().getAsString(ctx.getResources().getString(R.string.tc_hist_rsv_paymentUnit))); // string
				dataStream += nlt;
				dataStream += 16;
				dataStream += gt;

				dataStream += lt;
				dataStream += 17;
				dataStream += gt;
				dataStream += BackupManager.base64Encode(""+historyRecord.getValues().getAsString(ctx.getResources().getString(R.string.tc_hist_rsv_employee_text))); // string
				dataStream += nlt;
				dataStream += 17;
				dataStream += gt;

				dataStream += lt;
				dataStream += 18;
				dataStream += gt;
				dataStream += BackupManager.base64Encode(""+historyRecord.getValues().getAsString(ctx.getResources().getString(R.string.tc_hist_rsv_resource_text))); // string
				dataStream += nlt;
				dataStream += 18;
				dataStream += gt;

				dataStream += lt;
				dataStream += 19;
				dataStream += gt;
				// The count values were stored with cursor.getInt, so getAsInteger returns them as
				// they are, and the text written is their decimal form.
				dataStream += BackupManager.base64Encode(""+historyRecord.getValues().getAsInteger(ctx.getResources().getString(R.string.tc_hist_rsv_adults_cnt))); // int
				dataStream += nlt;
				dataStream += 19;
				dataStream += gt;

				dataStream += lt;
				dataStream += 20;
				dataStream += gt;
				dataStream += BackupManager.base64Encode(""+historyRecord.getValues().getAsInteger(ctx.getResources().getString(R.string.tc_hist_rsv_children_cnt))); // int
				dataStream += nlt;
				dataStream += 20;
				dataStream += gt;

				dataStream += lt;
				dataStream += 21;
				dataStream += gt;
				dataStream += BackupManager.base64Encode(""+historyRecord.getValues().getAsDouble(ctx.getResources().getString(R.string.tc_hist_rsv_loc_lat))); // double
				dataStream += nlt;
				dataStream += 21;
				dataStream += gt;

				dataStream += lt;
				dataStream += 22;
				dataStream += gt;
				dataStream += BackupManager.base64Encode(""+historyRecord.getValues().getAsDouble(ctx.getResources().getString(R.string.tc_hist_rsv_loc_lon))); // double
				dataStream += nlt;
				dataStream += 22;
				dataStream += gt;

				dataStream += lt;
				dataStream += 23;
				dataStream += gt;
				dataStream += BackupManager.base64Encode(""+historyRecord.getValues().getAsLong(ctx.getResources().getString(R.string.tc_hist_rsv_id))); // long
				dataStream += nlt;
				dataStream += 23;
				dataStream += gt;


				// Closes the record. The string is then added at index i, which equals the list
				// size, so records keep cursor order.
				dataStream += ndr;

				dataList.add(i++, dataStream);	 

				// the table header goes with the first record only
				ltt = "";

			} while (cursor.moveToNext());	 		  					 			   
		} else {
			// An empty table yields null. Callers have to tell this apart from a list of records.
			dataList = null;
		}

		if (cursor!=null) {
			cursor.close();		 			
		}	

		return dataList;

	}	


	/**
	 * Lists rows with a reservation start or a due time strictly between timeFrom and timeTo,
	 * newest first, as timeline items. Each item gets one timestamp, the reservation start when
	 * set and the due time otherwise. The result is an empty list, not null, when nothing matches.
	 */
	public static ArrayList listByDateRange(Context ctx, DatabaseHelper mDbHelper, long timeFrom, long timeTo) {

		ArrayList<RowItem> dataList = new ArrayList<RowItem>();

		String table = ctx.getString(R.string.db_tbl_history);

		// Only the columns used below are requested, plus complete_ts, rsv_id and closing_comment,
		// which the loop does not read.
		String[] columns = {   
				BaseColumns._ID
				, ctx.getString(R.string.tc_hist_complete_ts)
				, ctx.getString(R.string.tc_hist_rsv_id)
				, ctx.getString(R.string.tc_hist_td_due_ts)
				, ctx.getString(R.string.tc_hist_rsv_from_ts)
				, ctx.getString(R.string.tc_hist_closing_comment)
		};


		// Both ranges are exclusive at each end, and the two tests are joined with SQLite's
		// bitwise-or "|". A row therefore passes when either timestamp lies inside the range.
		String selection = "  (" + ctx.getString(R.string.tc_hist_rsv_from_ts) + " > ?  AND " +  ctx.getString(R.string.tc_hist_rsv_from_ts) + " < ?  ) | ( " + ctx.getString(R.string.tc_hist_td_due_ts) + " > ?  AND " + ctx.getString(R.string.tc_hist_td_due_ts) + " < ?  )";

		// The four placeholders are bound in the order they appear in the selection: from, to for
		// the reservation start, then from, to for the due time.
		String[] selectionArgs = {timeFrom+"",  timeTo+"", timeFrom+"",  timeTo+""}; 

		String groupBy = null;
		String having = null;

		// Same order as listRecent: the sum of the reservation start and the due time, descending.
		String orderBy = ctx.getString(R.string.tc_hist_rsv_from_ts) + " + " + ctx.getString(R.string.tc_hist_td_due_ts) + " DESC"; 

		SQLiteDatabase 	db  		= mDbHelper.getWritableDatabase();
		Cursor cursor 	= db.query(table, columns, selection, selectionArgs, groupBy, having, orderBy);	  		  	  	


		if (cursor!=null && cursor.moveToFirst()) {						

			int i = 0;

			do {
				Long idLong = new Long(cursor.getLong(cursor.getColumnIndex(ctx.getString(R.string.tc_id))));

				long millis = 0;
				boolean hasRsv = false;

				// A reservation start of -1 means the row has no reservation, and its due time is
				// used instead. For example, a row with start -1 and due 5000 yields RowItem(id,
				// 5000, false), and a row with start 3000 yields RowItem(id, 3000, true).
				if ( cursor.getLong(cursor.getColumnIndex(ctx.getString(R.string.tc_hist_rsv_from_ts))) != -1 ) {
					millis = cursor.getLong(cursor.getColumnIndex(ctx.getString(R.string.tc_hist_rsv_from_ts)));
					hasRsv = true;

				}else {
					millis = cursor.getLong(cursor.getColumnIndex(ctx.getString(R.string.tc_hist_td_due_ts)));					
				}

				RowItem item = new RowItem(idLong, millis, hasRsv);

				dataList.add(i++, item);	  
			} while(cursor.moveToNext());
		}


		if (cursor!=null) { 
			cursor.close();		                 
		}		

		// The list holds RowItem objects even though the return type is a raw ArrayList.
		return dataList;				  		

	}




	/**
	 * Loads every column except the id for one row into ContentValues and returns null when no row
	 * has that id. listAsTagged calls it once per exported row.
	 */
	public synchronized static ContentValues readValues(long mRowId, Context ctx, DatabaseHelper mDbHelper) {		 

		ContentValues values = new ContentValues();

		String table = ctx.getResources().getString(R.string.db_tbl_history); 

		String[] columns = {"*"}; 
		// Matches on the tc_id column with the id bound as text, so only that row, or nothing,
		// comes back.
		String selection =  ctx.getResources().getString(R.string.tc_id) + " = ?";
		String[] selectionArgs = {mRowId+""}; 
		String groupBy = null;


		SQLiteDatabase 	db  = mDbHelper.getWritableDatabase();		
		Cursor cursor 		= db.query(table, columns, selection, selectionArgs, groupBy, null, null);

		// Only the first row of the cursor is read. Any further rows with the same id would be
		// ignored.
		if (cursor!=null && cursor.moveToFirst()) {						


			values.put(ctx.getResources().getString(R.string.tc_hist_complete_ts), cursor.getLong(cursor.getColumnIndex(ctx.getResources().getString(R.string.tc_hist_complete_ts))));
			values.put(ctx.getResources().getString(R.string.tc_hist_title), cursor.getString(cursor.getColumnIndex(ctx.getResources().getString(R.string.tc_hist_title))));
			values.put(ctx.getResources().getString(R.string.tc_hist_td_due_ts), cursor.getLong(cursor.getColumnIndex(ctx.getResources().getString(R.string.tc_hist_td_due_ts))));

			values.put(ctx.getResources().getString(R.string.tc_hist_rsv_grp_name), cursor.getString(cursor.getColumnIndex(ctx.getResources().getString(R.string.tc_hist_rsv_grp_name))));

			values.put(ctx.getResources().getString(R.string.tc_hist_rsv_from_ts), cursor.getLong(cursor.getColumnIndex(ctx.getResources().getString(R.string.tc_hist_rsv_from_ts))));
			values.put(ctx.getResources().getString(R.string.tc_hist_rsv_to_ts), cursor.getLong(cursor.getColumnIndex(ctx.getResources().getString(R.string.tc_hist_rsv_to_ts))));
			values.put(ctx.getResources().getString(R.string.tc_hist_rsv_dur), cursor.getString(cursor.getColumnIndex(ctx.getResources().getString(R.string.tc_hist_rsv_dur))));

			values.put(ctx.getResources().getString(R.string.tc_hist_desc), cursor.getString(cursor.getColumnIndex(ctx.getResources().getString(R.string.tc_hist_desc))));
			values.put(ctx.getResources().getString(R.string.tc_hist_progress), cursor.getString(cursor.getColumnIndex(ctx.getResources().getString(R.string.tc_hist_progress))));
			values.put(ctx.getResources().getString(R.string.tc_hist_closing_comment), cursor.getString(cursor.getColumnIndex(ctx.getResources().getString(R.string.tc_hist_closing_comment))));

			values.put(ctx.getResources().getString(R.string.tc_hist_rsv_participants_text), cursor.getString(cursor.getColumnIndex(ctx.getResources().getString(R.string.tc_hist_rsv_participants_text))));
			values.put(ctx.getResources().getString(R.string.tc_hist_rsv_services_text), cursor.getString(cursor.getColumnIndex(ctx.getResources().getString(R.string.tc_hist_rsv_services_text))));

			values.put(ctx.getResources().getString(R.string.tc_hist_rsv_paymentTotal), cursor.getDouble(cursor.getColumnIndex(ctx.getResources().getString(R.string.tc_hist_rsv_paymentTotal))));
			values.put(ctx.getResources().getString(R.string.tc_hist_rsv_paymentDiscount), cursor.getDouble(cursor.getColumnIndex(ctx.getResources().getString(R.string.tc_hist_rsv_paymentDiscount))));
			values.put(ctx.getResources().getString(R.string.tc_hist_rsv_paymentAdvance), cursor.getDouble(cursor.getColumnIndex(ctx.getResources().getString(R.string.tc_hist_rsv_paymentAdvance))));
			values.put(ctx.getResources().getString(R.string.tc_hist_rsv_paymentDeposit), cursor.getDouble(cursor.getColumnIndex(ctx.getResources().getString(R.string.tc_hist_rsv_paymentDeposit))));
			values.put(ctx.getResources().getString(R.string.tc_hist_rsv_paymentUnit), cursor.getString(cursor.getColumnIndex(ctx.getResources().getString(R.string.tc_hist_rsv_paymentUnit))));

			values.put(ctx.getResources().getString(R.string.tc_hist_rsv_employee_text), cursor.getString(cursor.getColumnIndex(ctx.getResources().getString(R.string.tc_hist_rsv_employee_text))));
			values.put(ctx.getResources().getString(R.string.tc_hist_rsv_resource_text), cursor.getString(cursor.getColumnIndex(ctx.getResources().getString(R.string.tc_hist_rsv_resource_text))));

			values.put(ctx.getResources().getString(R.string.tc_hist_rsv_adults_cnt), cursor.getInt(cursor.getColumnIndex(ctx.getResources().getString(R.string.tc_hist_rsv_adults_cnt))));
			values.put(ctx.getResources().getString(R.string.tc_hist_rsv_children_cnt), cursor.getInt(cursor.getColumnIndex(ctx.getResources().getString(R.string.tc_hist_rsv_children_cnt))));

			values.put(ctx.getResources().getString(R.string.tc_hist_rsv_loc_lat), cursor.getDouble(cursor.getColumnIndex(ctx.getResources().getString(R.string.tc_hist_rsv_loc_lat))));
			values.put(ctx.getResources().getString(R.string.tc_hist_rsv_loc_lon), cursor.getDouble(cursor.getColumnIndex(ctx.getResources().getString(R.string.tc_hist_rsv_loc_lon))));

			values.put(ctx.getResources().getString(R.string.tc_hist_rsv_id), cursor.getLong(cursor.getColumnIndex(ctx.getResources().getString(R.string.tc_hist_rsv_id))));


		}else {
			// A missing row yields null, not an empty ContentValues. Callers have to check for
			// null before reading.
			values = null;

		}

		if (cursor!=null) {
			cursor.close();		 			
		}		                 

		return values;		 		  	  	
	}	



	// table restore

	public static void restoreFromTagged(Activity ctx, DatabaseHelper mDbHelper, long newRowID, String[] frame) {

		// Turns one record's tagged lines back into a row with the given id and inserts it. Each
		// line is matched by its opening field tag and decoded from Base64 into the column type. A
		// failure while parsing any field drops the whole record, and nothing is inserted.
		ContentValues crs_Values = new ContentValues(); 

		String lt = ctx.getResources().getString(R.string.lt);
		String gt = ctx.getResources().getString(R.string.gt);

		try {

			// The id comes from the caller, not from the tagged text. insert then uses this _id,
			// so a row that already has it makes insertOrThrow throw.
			crs_Values.put(ctx.getResources().getString(R.string.tc_id), newRowID); 

			for (int i = 0; i < frame.length; i++) {

				String line = frame[i];

				// A line whose tag matches no branch, or that carries no tag at all, is ignored. A
				// column whose tag never appears is simply left out of the insert.
				if (line.startsWith(lt + "0" + gt)) {
					// The value is everything after the first ">" character in the line. If the
					// line holds a second tag after the value, that tag text is decoded along with
					// it.
					String from = line.substring(line.indexOf(">") + 1, line.length());
					from = BackupManager.base64Decode(from);
					// Long.parseLong throws on text such as null or an empty value. The catch
					// below then discards the whole record.
					crs_Values.put(ctx.getResources().getString(R.string.tc_hist_complete_ts), Long.parseLong(from));

				}

				else if (line.startsWith(lt + "1" + gt)) {
					String tag = line.substring(line.indexOf(">") + 1, line.length());							
					crs_Values.put(ctx.getResources().getString(R.string.tc_hist_title), BackupManager.base64Decode(tag));

				}

				else if (line.startsWith(lt + "2" + gt)) {
					String from = line.substring(line.indexOf(">") + 1, line.length());
					from = BackupManager.base64Decode(from);
					crs_Values.put(ctx.getResources().getString(R.string.tc_hist_td_due_ts), Long.parseLong(from));

				}			
				else if (line.startsWith(lt + "3" + gt)) {
					String tag = line.substring(line.indexOf(">") + 1, line.length());	
					crs_Values.put(ctx.getResources().getString(R.string.tc_hist_rsv_grp_name), BackupManager.base64Decode(tag));

				}

				else if (line.startsWith(lt + "4" + gt)) {
					String from = line.substring(line.indexOf(">") + 1, line.length());
					from = BackupManager.base64Decode(from);
					crs_Values.put(ctx.getResources().getString(R.string.tc_hist_rsv_from_ts), Long.parseLong(from));

				}

				else if (line.startsWith(lt + "5" + gt)) {
					String to = line.substring(line.indexOf(">") + 1, line.length());	
					to = BackupManager.base64Decode(to);

					crs_Values.put(ctx.getResources().getString(R.string.tc_hist_rsv_to_ts), Long.parseLong(to));

				}					

				else if (line.startsWith(lt + "6" + gt)) {
					String freq = line.substring(line.indexOf(">") + 1, line.length());	
					freq = BackupManager.base64Decode(freq);

					crs_Values.put(ctx.getResources().getString(R.string.tc_hist_rsv_dur), freq);

				} 

				else if (line.startsWith(lt + "7" + gt)) {
					String desc = line.substring(line.indexOf(">") + 1, line.length());	

					crs_Values.put(ctx.getResources().getString(R.string.tc_hist_desc), BackupManager.base64Decode(desc));

				}

				else if (line.startsWith(lt + "8" + gt)) {
					String progress = line.substring(line.indexOf(">") + 1, line.length());		

					crs_Values.put(ctx.getResources().getString(R.string.tc_hist_progress), BackupManager.base64Decode(progress));

				}													

				else if (line.startsWith(lt + "9" + gt)) {  	
					String closingComment  = line.substring(line.indexOf(">") + 1, line.length());		

					crs_Values.put(ctx.getResources().getString(R.string.tc_hist_closing_comment), BackupManager.base64Decode(closingComment));

				}
				else if (line.startsWith(lt + "10" + gt)) {  	
					String value  = line.substring(line.indexOf(">") + 1, line.length());		

					crs_Values.put(ctx.getResources().getString(R.string.tc_hist_rsv_participants_text), BackupManager.base64Decode(value));

				}
				else if (line.startsWith(lt + "11" + gt)) {  	
					String value  = line.substring(line.indexOf(">") + 1, line.length());		

					crs_Values.put(ctx.getResources().getString(R.string.tc_hist_rsv_services_text), BackupManager.base64Decode(value));

				}

				else if (line.startsWith(lt + "12" + gt)) {  	
					String value  = line.substring(line.indexOf(">") + 1, line.length());		

					// The decoded payment text, for example "12.5", is parsed back to a Double,
					// which matches what listRecent and readValues read from the cursor with
					// getDouble.
					crs_Values.put(ctx.getResources().getString(R.string.tc_hist_rsv_paymentTotal), Double.parseDouble(BackupManager.base64Decode(value)));

				}
				else if (line.startsWith(lt + "13" + gt)) {  	
					String value  = line.substring(line.indexOf(">") + 1, line.length());		

					crs_Values.put(ctx.getResources().getString(R.string.tc_hist_rsv_paymentDiscount), Double.parseDouble(BackupManager.base64Decode(value)));

				}
				else if (line.startsWith(lt + "14" + gt)) {  	
					String value  = line.substring(line.indexOf(">") + 1, line.length());		

					crs_Values.put(ctx.getResources().getString(R.string.tc_hist_rsv_paymentAdvance), Double.parseDouble(BackupManager.base64Decode(value)));

				}
				else if (line.startsWith(lt + "15" + gt)) {  	
					String value  = line.substring(line.indexOf(">") + 1, line.length());		

					crs_Values.put(ctx.getResources().getString(R.string.tc_hist_rsv_paymentDeposit), Double.parseDouble(BackupManager.base64Decode(value)));

				}
				else if (line.startsWith(lt + "16" + gt)) {  	
					String value  = line.substring(line.indexOf(">") + 1, line.length());		

					crs_Values.put(ctx.getResources().getString(R.string.tc_hist_rsv_paymentUnit), BackupManager.base64Decode(value));

				}
				else if (line.startsWith(lt + "17" + gt)) {  	
					String value  = line.substring(line.indexOf(">") + 1, line.length());		

					crs_Values.put(ctx.getResources().getString(R.string.tc_hist_rsv_employee_text), BackupManager.base64Decode(value));

				}
				else if (line.startsWith(lt + "18" + gt)) {  	
					String value  = line.substring(line.indexOf(">") + 1, line.length());		

					crs_Values.put(ctx.getResources().getString(R.string.tc_hist_rsv_resource_text), BackupManager.base64Decode(value));

				}
				else if (line.startsWith(lt + "19" + gt)) {  	
					String value  = line.substring(line.indexOf(">") + 1, line.length());		

					// The decoded count text is parsed back to an Integer. Non-numeric text
					// throws, and the catch below discards the whole record.
					crs_Values.put(ctx.getResources().getString(R.string.tc_hist_rsv_adults_cnt), Integer.parseInt(BackupManager.base64Decode(value)));

				}
				else if (line.startsWith(lt + "20" + gt)) {  	
					String value  = line.substring(line.indexOf(">") + 1, line.length());		

					crs_Values.put(ctx.getResources().getString(R.string.tc_hist_rsv_children_cnt), Integer.parseInt(BackupManager.base64Decode(value)));

				}
				else if (line.startsWith(lt + "21" + gt)) {  	
					String value  = line.substring(line.indexOf(">") + 1, line.length());		

					crs_Values.put(ctx.getResources().getString(R.string.tc_hist_rsv_loc_lat), Double.parseDouble(BackupManager.base64Decode(value)));

				}
				else if (line.startsWith(lt + "22" + gt)) {  	
					String value  = line.substring(line.indexOf(">") + 1, line.length());		

					crs_Values.put(ctx.getResources().getString(R.string.tc_hist_rsv_loc_lon), Double.parseDouble(BackupManager.base64Decode(value)));

				}
				else if (line.startsWith(lt + "23" + gt)) {  	
					String value  = line.substring(line.indexOf(">") + 1, line.length());		

					crs_Values.put(ctx.getResources().getString(R.string.tc_hist_rsv_id), Long.parseLong(BackupManager.base64Decode(value)));

				}


			}

		}catch (Exception e) {
			// Any exception from the parsing above sets the values to null, so a bad field drops
			// the record without reporting anything to the caller.
			crs_Values = null;
		}		

		if (crs_Values != null) {
			// The insert is outside the try, so an SQLException from insertOrThrow, for example on
			// a duplicate id, reaches the caller and is not swallowed.
			HistoryTable.insert(crs_Values, ctx, mDbHelper);
		}					

	}




} // end class
