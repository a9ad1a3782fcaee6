/*
 * Static helpers that read, write, export and restore rows of the employee table through a
 * DatabaseHelper, looking up the table and column names from string resources on each call. Reads
 * return ContentValues or lists of HistoryRow objects that pair a row id with its values.
 * exportEmployees turns each row into a tagged, base64-encoded text record, and restoreEmployee
 * parses such fields back and inserts them under a given id. resetRdbIds sets tc_rdb_id to -1 on
 * every row, and deleteUnsyncedEmployees later removes each row still holding -1, so rows survive
 * only if some write changes that column in between. Every query closes its own cursor before
 * returning.
 */
package app.support;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import gmin.app.reservations.ts.free.R;

import java.util.ArrayList;
import java.util.HashMap;

public abstract class EmployeeDao
{
	/**
	 * Primary key column name used by the id-based selections; deleteById writes the same name out
	 * as a literal.
	 */
	static String ID_COLUMN = "_id";


	/**
	 * Passing a null where clause makes the update touch every row, marking all of them with -1.
	 */
	public static void resetRdbIds(Activity context, DatabaseHelper mDbHelper)
	{
		String table = context.getResources().getString(R.string.tbl_employee);

		ContentValues initialValues = new ContentValues();
		initialValues.put(context.getResources().getString(R.string.tc_rdb_id), -1);
		SQLiteDatabase db = mDbHelper.getWritableDatabase();
		db.update(table, initialValues, null, null);
	}

	/**
	 * A null where clause removes every row in the table.
	 */
	public static boolean deleteAll(Activity context, DatabaseHelper mDbHelper)
	{
		String table = context.getResources().getString(R.string.tbl_employee);

		// Returns true whenever the delete ran, whatever the number of rows deleted.
		int num = mDbHelper.getWritableDatabase().delete(table, null, null);
		return num >= 0;
	}

	/**
	 * Removes at most the one row whose _id equals rowId, and returns true whether or not such a
	 * row existed.
	 */
	public static boolean deleteById(long rowId, Activity context, DatabaseHelper mDbHelper)
	{
		String table = context.getResources().getString(R.string.tbl_employee);

		String index = "_id = ?";
		String[] indexArgs = {"" + rowId};

		SQLiteDatabase db = mDbHelper.getWritableDatabase();
		db.delete(table, index, indexArgs);
		return true;
	}


	/**
	 * Queries only _id and then fetches each row's fields through a second query in
	 * getEmployeeValues. Each record is droit, the id and zgt, then fields 0 (name), 1 (note) and
	 * 2 (enabled), each written as tagStart+index+zgt, a base64 body and tagEnd+index+zgt, and
	 * finally ndroit. There is no ORDER BY, so records follow the table's scan order.
	 */
	public static ArrayList exportEmployees(Context context, DatabaseHelper mDbHelper)
	{
		ArrayList<String> exportData = new ArrayList<>();
		String table = context.getResources().getString(R.string.tbl_employee);
		String[] strArr = {ID_COLUMN};
		Cursor cursor = mDbHelper.getWritableDatabase().query(table, strArr, null, null, null, null, null, null);

		String tagStart = context.getResources().getString(R.string.lt);
		String tagEnd = context.getResources().getString(R.string.nlt);
		String zgt = context.getResources().getString(R.string.gt);
		String droit = context.getResources().getString(R.string.dr);
		String ndroit = context.getResources().getString(R.string.ndr);
		// the table header is only written in front of the first record
		String tableName = context.getResources().getString(R.string.ltt) + context.getResources().getString(R.string.a18f) + context.getResources().getString(R.string.nltt);

		if(cursor != null && cursor.moveToFirst())
		{
			int i = 0;
			do
			{
				Long rowIdLong = new Long(cursor.getLong(cursor.getColumnIndex(ID_COLUMN)));

				tableName += droit + rowIdLong + zgt;

				ContentValues cv = getEmployeeValues(rowIdLong, context, mDbHelper);

				HistoryRow hr = new HistoryRow(rowIdLong, cv);

				// The "" + prefix turns a null name or note into the four letters "null" before
				// encoding, so a missing value is exported as that text instead of throwing.
				tableName += tagStart + "0" + zgt + BackupHelper.base64Encode("" + hr.getValues().getAsString(context.getResources().getString(R.string.tc_emp_name))) + tagEnd + "0" + zgt;
				tableName += tagStart + "1" + zgt + BackupHelper.base64Encode("" + hr.getValues().getAsString(context.getResources().getString(R.string.tc_emp_note))) + tagEnd + "1" + zgt;
				// getEmployeeValues stores enabled as a String, and getAsInteger parses it back,
				// so a value of "1" is exported as the encoding of "1".
				tableName += tagStart + "2" + zgt + BackupHelper.base64Encode("" + hr.getValues().getAsInteger(context.getResources().getString(R.string.tc_emp_enabled))) + tagEnd + "2" + zgt;

				tableName += ndroit;

				exportData.add(i++, tableName);

				// Clearing the accumulator makes each later record begin directly with its droit
				// marker.
				tableName = "";
			} while(cursor.moveToNext());
		}
		if(cursor != null)
			cursor.close();

		return exportData;
	}

	/**
	 * Returns "?" when the row is missing or its name is null or empty. getEmployeeBasicValues
	 * returns a new ContentValues even for an unknown id, so a missing row reaches the name check
	 * with an empty set rather than null.
	 */
	public static String getEmployeeName(long rowId, final Context context, final DatabaseHelper mDbHelper)
	{
		ContentValues cv = getEmployeeBasicValues(rowId, context, mDbHelper);
		if(cv == null)
			return "?";
		String empRecord = cv.getAsString(context.getResources().getString(R.string.tc_emp_name));
		if(empRecord == null || empRecord.isEmpty())
			return "?";
		return empRecord;
	}

	/**
	 * Maps each row id, a Long, to its name. Rows with a null or empty name are left out, so
	 * looking up their ids returns null.
	 */
	public static HashMap getEmployeeNameMap(final Context context, final DatabaseHelper mDbHelper)
	{
		HashMap map = new HashMap();

		ArrayList<HistoryRow> employeeRecords = listEmployeeRecords(context, mDbHelper);

		for(HistoryRow hr : employeeRecords)
		{
			String empName = hr.getValues().getAsString(context.getResources().getString(R.string.tc_emp_name));
			if(empName != null && !empName.isEmpty())
				map.put(hr.getId(), empName);
		}

		return map;
	}

	/**
	 * Copies name, note and enabled from one row, each read as a string. For an unknown id the
	 * result is an empty ContentValues, not null, and the id itself is not included.
	 */
	public static ContentValues getEmployeeValues(long employeeId, Context context, DatabaseHelper mDbHelper)
	{
		ContentValues cv = new ContentValues();

		String table = context.getResources().getString(R.string.tbl_employee);
		String[] columns = new String[]
				{
						"*"
				};

		String selection = ID_COLUMN + " = ?";
		String[] selectionArgs = {"" + employeeId};

		Cursor cursor = mDbHelper.getWritableDatabase().query(table, columns, selection, selectionArgs, null, null, null, null);
		if(cursor != null && cursor.moveToFirst())
		{
			cv.put(context.getResources().getString(R.string.tc_emp_name), cursor.getString(cursor.getColumnIndex(context.getResources().getString(R.string.tc_emp_name))));
			cv.put(context.getResources().getString(R.string.tc_emp_note), cursor.getString(cursor.getColumnIndex(context.getResources().getString(R.string.tc_emp_note))));
			cv.put(context.getResources().getString(R.string.tc_emp_enabled), cursor.getString(cursor.getColumnIndex(context.getResources().getString(R.string.tc_emp_enabled))));
		}

		if(cursor != null)
			cursor.close();

		return cv;
	}

	/**
	 * Same lookup as getEmployeeValues but limited to name and enabled, so callers get no note
	 * key.
	 */
	public static ContentValues getEmployeeBasicValues(long employeeId, Context context, DatabaseHelper mDbHelper)
	{
		ContentValues cv = new ContentValues();

		String table = context.getResources().getString(R.string.tbl_employee);
		String[] columns = new String[]
				{
						context.getResources().getString(R.string.tc_emp_name),
						context.getResources().getString(R.string.tc_emp_enabled)
				};

		String selection = ID_COLUMN + " = ?";
		String[] selectionArgs = {"" + employeeId};

		Cursor cursor = mDbHelper.getWritableDatabase().query(table, columns, selection, selectionArgs, null, null, null, null);
		if(cursor != null && cursor.moveToFirst())
		{
			cv.put(context.getResources().getString(R.string.tc_emp_name), cursor.getString(cursor.getColumnIndex(context.getResources().getString(R.string.tc_emp_name))));
			cv.put(context.getResources().getString(R.string.tc_emp_enabled), cursor.getString(cursor.getColumnIndex(context.getResources().getString(R.string.tc_emp_enabled))));
		}

		if(cursor != null)
			cursor.close();

		return cv;
	}


	/**
	 * Reads the whole table sorted by name, ignoring case. With pEmployeeId == -1 every row is
	 * kept; otherwise only the matching row is kept, so the list holds zero or one entry. The
	 * filtering happens in Java after all rows are read.
	 */
	public static ArrayList listEmployees(long pEmployeeId, Activity context, DatabaseHelper mDbHelper)
	{
		ArrayList rv = new ArrayList();

		String table = context.getResources().getString(R.string.tbl_employee);
		String[] columns = new String[]
				{
						"*"
				};
		String orderBy = context.getResources().getString(R.string.tc_emp_name) + " COLLATE NOCASE ASC";

		Cursor cursor = mDbHelper.getWritableDatabase().query(table, columns, null, null, null, null, orderBy, null);
		if(cursor != null && cursor.moveToFirst())
		{
			int i = 0;
			do
			{
				Long rowIdLong = new Long(cursor.getLong(cursor.getColumnIndex(ID_COLUMN)));

				// Comparing the Long with a primitive long unboxes it, so this is a numeric match
				// and not a reference comparison.
				if(pEmployeeId == -1 || rowIdLong == pEmployeeId)
				{
					ContentValues cv = new ContentValues();
					cv.put(context.getResources().getString(R.string.tc_emp_name), cursor.getString(cursor.getColumnIndex(context.getResources().getString(R.string.tc_emp_name))));
					cv.put(context.getResources().getString(R.string.tc_emp_note), cursor.getString(cursor.getColumnIndex(context.getResources().getString(R.string.tc_emp_note))));
					cv.put(context.getResources().getString(R.string.tc_emp_enabled), cursor.getString(cursor.getColumnIndex(context.getResources().getString(R.string.tc_emp_enabled))));


					HistoryRow hr = new HistoryRow(rowIdLong, cv);
					rv.add(i++, hr);
				}
			} while(cursor.moveToNext());
		}

		if(cursor != null)
			cursor.close();

		return rv;
	}

	/**
	 * Returns "" when no row matches, since the values are then empty; otherwise it returns the
	 * name, which can itself be null.
	 */
	public static String getEmployeeNameById(final Context context, final DatabaseHelper mDbHelper, long rId, int noSuchEmployeeResId)
	{
		ContentValues cv = EmployeeDao.getEmployeeBasicValues(rId, context, mDbHelper);
		if(cv == null || cv.size() == 0)
			return "";

		return cv.getAsString(context.getResources().getString(R.string.tc_emp_name));
	}

	/**
	 * Returns every row as a HistoryRow holding only name and enabled, sorted by name ignoring
	 * case. An empty table gives an empty list.
	 */
	public static ArrayList listEmployeeRecords(Context context, DatabaseHelper mDbHelper)
	{
		ArrayList rv = new ArrayList();
		String table = context.getResources().getString(R.string.tbl_employee);

		String[] columns = new String[]
				{
						ID_COLUMN,
						context.getResources().getString(R.string.tc_emp_name),
						context.getResources().getString(R.string.tc_emp_enabled)
				};

		String orderBy = context.getResources().getString(R.string.tc_emp_name) + " COLLATE NOCASE ASC";

		Cursor cursor = mDbHelper.getWritableDatabase().query(table, columns, null, null, null, null, orderBy, null);

		if(cursor != null && cursor.moveToFirst())
		{
			int i = 0;
			do
			{
				Long rowIdLong = new Long(cursor.getLong(cursor.getColumnIndex(ID_COLUMN)));

				ContentValues cv = new ContentValues();
				cv.put(context.getResources().getString(R.string.tc_emp_name), cursor.getString(cursor.getColumnIndex(context.getResources().getString(R.string.tc_emp_name))));
				cv.put(context.getResources().getString(R.string.tc_emp_enabled), cursor.getString(cursor.getColumnIndex(context.getResources().getString(R.string.tc_emp_enabled))));

				HistoryRow hr = new HistoryRow(rowIdLong, cv);
				rv.add(i++, hr);
			} while(cursor.moveToNext());
		}

		if(cursor != null)
			cursor.close();

		return rv;
	}

	/**
	 * insertOrThrow raises an SQLException instead of returning -1 when the insert fails, for
	 * example when a table constraint is violated.
	 */
	public static long insertEmployee(ContentValues initialValues, Activity context, DatabaseHelper mDbHelper)
	{
		String table = context.getResources().getString(R.string.tbl_employee);
		long newId = mDbHelper.getWritableDatabase().insertOrThrow(table, null, initialValues);
		return newId;
	}


	/**
	 * Rebuilds a row from field strings in the export format and keeps empId as its _id. Each
	 * string is matched by its tagStart+digit+zgt prefix, and the text after the first ">" is
	 * base64-decoded. Strings without a known prefix are ignored. Any exception while building the
	 * values, such as enabled not parsing as an integer, drops the whole row rather than inserting
	 * part of it. The insert sits outside the try, so an insert failure still reaches the caller.
	 */
	public static void restoreEmployee(Activity context, DatabaseHelper mDbHelper, long empId, String[] eRDetail, boolean araSepereti)
	{
		ContentValues newValues = new ContentValues();

		String tagStart = context.getResources().getString(R.string.lt);
		String zgt = context.getResources().getString(R.string.gt);

		try
		{
			newValues.put(ID_COLUMN, empId);
			for(String s : eRDetail)
			{
				if(s.startsWith(tagStart + "0" + zgt))
					newValues.put(context.getResources().getString(R.string.tc_emp_name), BackupHelper.base64Decode(s.substring(s.indexOf(">") + 1, s.length())));
				else if(s.startsWith(tagStart + "1" + zgt))
					newValues.put(context.getResources().getString(R.string.tc_emp_note), BackupHelper.base64Decode(s.substring(s.indexOf(">") + 1, s.length())));
				else if(s.startsWith(tagStart + "2" + zgt))
					newValues.put(context.getResources().getString(R.string.tc_emp_enabled), new Integer(BackupHelper.base64Decode(s.substring(s.indexOf(">") + 1, s.length()))));
			}
		}
		catch(Exception e)
		{
			newValues = null;
		}

		if(newValues != null)
			insertEmployee(newValues, context, mDbHelper);
	}

	/**
	 * Removes each row whose tc_rdb_id still holds the -1 that resetRdbIds writes.
	 */
	public static void deleteUnsyncedEmployees(Activity context, DatabaseHelper mDbHelper)
	{
		String table = context.getResources().getString(R.string.tbl_employee);

		String index = context.getResources().getString(R.string.tc_rdb_id) + " = ?";
		String[] indexArgs = {"-1"};

		SQLiteDatabase db = mDbHelper.getWritableDatabase();
		db.delete(table, index, indexArgs);
	}

	/**
	 * Changes only the columns present in updateValues on the row with that id, and returns true
	 * even when no row matched.
	 */
	public static boolean updateEmployee(long rowId, ContentValues updateValues, Activity context, DatabaseHelper mDbHelper)
	{
		String table = context.getResources().getString(R.string.tbl_employee);

		String updateIndex = ID_COLUMN + " = ?";
		String[] updateIndexArgs = {"" + rowId};

		SQLiteDatabase db = mDbHelper.getWritableDatabase();
		db.update(table, updateValues, updateIndex, updateIndexArgs);
		return true;
	}
}
