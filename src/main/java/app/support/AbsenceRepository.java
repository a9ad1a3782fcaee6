/*
 * Stores and reads employee absence periods in one table whose table and column names all come
 * from string resources. Each static method opens the helper's writable database for a single
 * operation. Reads return rows as ContentValues or as lists of them, and getAbsenceDaysInRange
 * expands each matching absence into one entry per calendar day, which isAbsentOnDate then checks
 * a date against. getBackupRows encodes each row as a marked-up string of base64 cells, and
 * saveAbsenceFromStrings parses such cells back and inserts the row. markAllUnsynced and
 * deleteUnsynced share the rdb id value -1.
 */
package app.support;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import gmin.app.reservations.ts.free.R;

import java.util.ArrayList;
import java.util.Calendar;

public abstract class AbsenceRepository {

	/**
	 * Primary key column used by every lookup, update and delete by entity id; the other column
	 * names are read from resources on each call.
	 */
	static String idColumn = "_id";
	
	public static void markAllUnsynced(Activity context, DatabaseHelper databaseHelper) {		
		// sets the rdb id of every row to -1
		
        String aTable = context.getResources().getString(R.string.tbl_absence_cal);
        String ccRdbId = context.getResources().getString(R.string.tc_rdb_id);
		ContentValues cVals = new ContentValues();            
		cVals.put(ccRdbId, Integer.valueOf(-1));
	    String nullStr = null;
		// A null where clause and null arguments make the update cover the whole table;
		// deleteUnsynced looks for this same -1 value.
		databaseHelper.getWritableDatabase().update(aTable, cVals, nullStr, null);
	}
		
	public static boolean deleteAll(Activity context, DatabaseHelper databaseHelper) {
	    String aTable = context.getResources().getString(R.string.tbl_absence_cal);
	    String nullStr = null;
	    // A null selection deletes every row in the table.
	    int nDel = databaseHelper.getWritableDatabase().delete(aTable, nullStr, null);
		// True whenever the delete ran, whatever the number of rows removed.
		return 0 <= nDel;
	}
	
	/**
	 * Removes all absences of one employee and returns true whether or not any row matched, since
	 * the delete count is ignored.
	 */
	public static boolean deleteForEmployee(long empId, Context context, DatabaseHelper databaseHelper) {
	    String aTable = context.getResources().getString(R.string.tbl_absence_cal);
        String ccEmpId = context.getResources().getString(R.string.tc_absence_employee_id);
	    String selection = ccEmpId + " = ?";
	    String strId = "" + empId;
	    String[] selectionArgs = new String[] {strId};
	    databaseHelper.getWritableDatabase().delete(aTable, selection, selectionArgs);
		return true;
	}
	
	/**
	 * Deletes the single row with this primary key and returns true even when no row had that id.
	 */
	public static boolean deleteAbsence(long entityId, Context context, DatabaseHelper databaseHelper) {
	    String aTable = context.getResources().getString(R.string.tbl_absence_cal);
        String selection = idColumn + " = ?";
	    String strId = "" + entityId;
	    String[] selectionArgs = new String[] {strId};
	    databaseHelper.getWritableDatabase().delete(aTable, selection, selectionArgs);
		return true;
	}
	
	/**
	 * Builds one backup string per absence row, in cursor order. Only ids are queried here, and
	 * each row's data is then read again through getAbsenceValues. Returns null rather than an
	 * empty list when the table is empty or no cursor comes back.
	 */
	public static ArrayList getBackupRows(Context context, DatabaseHelper databaseHelper) {

		ArrayList result = new ArrayList();
		
        String aTable = context.getResources().getString(R.string.tbl_absence_cal);
        String ccA20 = context.getResources().getString(R.string.a20f);
	    String[] columns = new String[] {idColumn};
        Cursor c =
                databaseHelper.getWritableDatabase().query(aTable, columns, null, null, null, null, null, null);
        
        String lt = context.getResources().getString(R.string.lt);
        String nlt = context.getResources().getString(R.string.nlt);
        String gt = context.getResources().getString(R.string.gt);
        String dr = context.getResources().getString(R.string.dr);
        String ndr = context.getResources().getString(R.string.ndr);
        String ltt = context.getResources().getString(R.string.ltt);
        String nltt = context.getResources().getString(R.string.nltt);
		// The header made of ltt, the a20f resource and nltt prefixes only the first row, because
		// row is reset to an empty string after each add.
		String row = ltt + ccA20 + nltt;
        if (c != null && c.moveToFirst()) {
            int i = 0;
        	while (true) {
	            Long entityId =  Long.valueOf(c.getLong(c.getColumnIndex(idColumn)));
				row += dr 
					+ entityId
					+ gt;
				// add cells
				ContentValues cv = getAbsenceValues(entityId, context, databaseHelper);
				HistoryRow rh = new HistoryRow(entityId, cv);
				// Cells are numbered 0 to 3 in the order employee id, from_ts, to_ts and
				// description, the same numbers saveAbsenceFromStrings matches on. Each value is
				// turned into text, base64 encoded and wrapped between markers carrying the cell
				// number. Example: the first cell reads lt + "0" + gt, then the encoded employee
				// id, then nlt + "0" + gt.
				row += lt + "0" + gt 
						+ BackupHelper.base64Encode("" + rh.getValues().getAsLong(context.getResources().getString(R.string.tc_absence_employee_id)))
						+ nlt + "0" + gt;
				row += lt + "1" + gt 
						+ BackupHelper.base64Encode("" + rh.getValues().getAsLong(context.getResources().getString(R.string.tc_absence_from_ts))) 
						+ nlt + "1" + gt;
				row += lt + "2" + gt 
						+ BackupHelper.base64Encode("" + rh.getValues().getAsLong(context.getResources().getString(R.string.tc_absence_to_ts))) 
						+ nlt + "2" + gt;
				// String concatenation turns a null description into the text "null", which is
				// what gets encoded.
				row += lt + "3" + gt 
						+ BackupHelper.base64Encode("" + rh.getValues().getAsString(context.getResources().getString(R.string.tc_absence_descr))) 
						+ nlt + "3" + gt;
				row += ndr;
				result.add(i++, row);
				row = "";
	            if (!c.moveToNext()) {
	            	break;
	            }
        	}
        } else {
            // An empty table gives null here, while the list readers below give an empty list.
            result = null;
        }
        if (c != null) {
            c.close();
        }
        return result;
	}

	/**
	 * Reads the four data columns of one row by primary key and returns null when no row has that
	 * id, so callers must check before use. The primary key and rdb id are not copied into the
	 * result.
	 */
	public static ContentValues getAbsenceValues(long entityId, Context context, DatabaseHelper databaseHelper) {

        ContentValues result = new ContentValues();

        String aTable = context.getResources().getString(R.string.tbl_absence_cal);
        String[] columns = new String[] {"*"};
        String selection = idColumn + " = ?";
	    String strId = "" + entityId;
        String[] selectionArgs = new String[] {strId};
        Cursor c =
                databaseHelper.getWritableDatabase().query(aTable, columns, selection, selectionArgs, null, null, null, null);

        if (c != null && c.moveToFirst()) {
        	result.put(context.getResources().getString(R.string.tc_absence_employee_id),
        			c.getLong(c.getColumnIndex(context.getResources().getString(R.string.tc_absence_employee_id))));
        	result.put(context.getResources().getString(R.string.tc_absence_from_ts),
        			c.getLong(c.getColumnIndex(context.getResources().getString(R.string.tc_absence_from_ts))));
        	result.put(context.getResources().getString(R.string.tc_absence_to_ts),
        			c.getLong(c.getColumnIndex(context.getResources().getString(R.string.tc_absence_to_ts))));
        	result.put(context.getResources().getString(R.string.tc_absence_descr),
        			c.getString(c.getColumnIndex(context.getResources().getString(R.string.tc_absence_descr))));
        } else {
        	result = null;
        }
        if (c != null) {
            c.close();
        }
        return result;
	}
	
	/**
	 * Lists every absence of one employee, ordered by from_ts ascending. Each entry holds employee
	 * id, from_ts, to_ts and description but not the row id, and the result is an empty list when
	 * there are none.
	 */
	public static ArrayList getAbsencesForEmployee(long empId, Context context, DatabaseHelper databaseHelper) {
		
		ArrayList result = new ArrayList();
		
        String aTable = context.getResources().getString(R.string.tbl_absence_cal);
        String[] columns = new String[] {"*"};
        String selection = context.getResources().getString(R.string.tc_absence_employee_id) + " = ?";
	    String strEmpId = "" + empId;
        String[] selectionArgs = new String[] {strEmpId};
        String orderBy = context.getResources().getString(R.string.tc_absence_from_ts);
        Cursor c =
                databaseHelper.getWritableDatabase().query(aTable, columns, selection, selectionArgs, null, null, orderBy, null);
        
        if (c != null && c.moveToFirst()) {
            int i = 0;
        	while (true) {
	            Long entityId =  Long.valueOf(c.getLong(c.getColumnIndex(idColumn)));
	            ContentValues cv = new ContentValues();
	            cv.put(context.getResources().getString(R.string.tc_absence_employee_id),
	        			c.getLong(c.getColumnIndex(context.getResources().getString(R.string.tc_absence_employee_id))));
	        	cv.put(context.getResources().getString(R.string.tc_absence_from_ts),
	        			c.getLong(c.getColumnIndex(context.getResources().getString(R.string.tc_absence_from_ts))));
	        	cv.put(context.getResources().getString(R.string.tc_absence_to_ts),
	        			c.getLong(c.getColumnIndex(context.getResources().getString(R.string.tc_absence_to_ts))));
	        	cv.put(context.getResources().getString(R.string.tc_absence_descr),
	        			c.getString(c.getColumnIndex(context.getResources().getString(R.string.tc_absence_descr))));
	        	result.add(i++, cv);
	            
	            if (!c.moveToNext()) {
	            	break;
	            }
        	}
        } else {
            result = new ArrayList();
        }
        if (c != null) {
            c.close();
        }
        return result;
	}

	/**
	 * Returns one entry per calendar day of each absence that overlaps tsFrom to tsTo. Each entry
	 * holds the row id, the employee id and the day as y, m and d, where m is the zero-based
	 * Calendar month.
	 */
	public static ArrayList getAbsenceDaysInRange(long empId, long tsFrom, long tsTo, Context context, DatabaseHelper databaseHelper) {
		
		ArrayList result = new ArrayList();
		
        String aTable = context.getResources().getString(R.string.tbl_absence_cal);
        String[] columns = new String[] {idColumn
        		, context.getResources().getString(R.string.tc_absence_employee_id)
        		, context.getResources().getString(R.string.tc_absence_from_ts)
        		, context.getResources().getString(R.string.tc_absence_to_ts)};
        // absences starting, ending or spanning within the range; -9999 matches all employees
        String selection = (empId== -9999L ? "" : context.getResources().getString(R.string.tc_absence_employee_id) + " = ? AND ") 
        + " (( ".concat(context.getResources().getString(R.string.tc_absence_from_ts)).concat(" >= ? ")
        		.concat(" AND ").concat(context.getResources().getString(R.string.tc_absence_from_ts)).concat(" <= ? ")
                		.concat(" ) OR ( ").concat(context.getResources().getString(R.string.tc_absence_to_ts))
				        		.concat(" >= ? ").concat(" AND ").concat(context.getResources().getString(R.string.tc_absence_to_ts))
				        		.concat(" <= ? ").concat(" ) OR ( ").concat(context.getResources().getString(R.string.tc_absence_from_ts)).concat(" < ? ")
                				.concat(" AND ").concat(context.getResources().getString(R.string.tc_absence_to_ts)).concat(" > ? ").concat(" ))");
	    String strEmpId = "" + empId;
	    String strFrom = "" + tsFrom;
	    String strTo = "" + tsTo;
	    String [] selectionArgs = null;
	    String orderBy = "";
        // Argument lists follow the placeholders, with one extra leading value when filtering by
        // employee. Each from/to pair feeds one of the three clauses: start inside the range, end
        // inside the range, or an absence strictly enclosing it. Example: for a range of 10 to 20,
        // an absence from 5 to 25 fails the first two clauses but matches the third.
        if (empId == -9999L) {
        	selectionArgs = new String[] {strFrom, strTo, strFrom, strTo, strFrom, strTo};
    		// Without the employee filter, days are grouped by employee and then ordered by start.
    		orderBy = context.getResources().getString(R.string.tc_absence_employee_id) + "," + context.getResources().getString(R.string.tc_absence_from_ts);
        } else {
    	    selectionArgs = new String[] {strEmpId, strFrom, strTo, strFrom, strTo, strFrom, strTo};
    		orderBy = context.getResources().getString(R.string.tc_absence_from_ts);
        }
        Cursor c =
                databaseHelper.getWritableDatabase().query(aTable, columns, selection, selectionArgs, null, null, orderBy, null);
        
		// These second and minute settings are overwritten for every row, so each day walk starts
		// at midnight of the row's from day.
		Calendar fromDate = Calendar.getInstance();
		fromDate.set(Calendar.SECOND, 0);
		fromDate.set(Calendar.MINUTE, 1);

        // Days are computed in the time zone of Calendar.getInstance(), so which dates an absence
        // covers depends on the device zone.
        if (c != null && c.moveToFirst()) {
			long absentTs = 0L;
            int i = 0;
        	while (true) {
	            absentTs = c.getLong(c.getColumnIndex(context.getResources().getString(R.string.tc_absence_to_ts)));
				fromDate.setTimeInMillis(c.getLong(c.getColumnIndex(context.getResources().getString(R.string.tc_absence_from_ts))));
				// Truncating to midnight of the start day makes a partial first day count as a
				// whole day.
				fromDate.set(fromDate.get(Calendar.YEAR), fromDate.get(Calendar.MONTH), fromDate.get(Calendar.DAY_OF_MONTH), 0, 0, 0);
				fromDate.set(Calendar.MILLISECOND, 0);
				// Steps one day at a time until it passes to_ts. Example: from Mon 09:00 to Wed
				// 08:00 gives Mon, Tue and Wed, since the walk starts at Mon 00:00. Every day of an
				// absence is listed, including days outside the requested range.
				while (fromDate.getTimeInMillis() <= absentTs) {
		            Long entityId =  Long.valueOf(c.getLong(c.getColumnIndex(idColumn)));
		            ContentValues cv = new ContentValues();
		            cv.put(idColumn, entityId.longValue());
		            cv.put(context.getResources().getString(R.string.tc_absence_employee_id),
		        			c.getLong(c.getColumnIndex(context.getResources().getString(R.string.tc_absence_employee_id))));
		        	// Keys y, m and d are what isAbsentOnDate compares against.
		        	cv.put("y", fromDate.get(Calendar.YEAR));
		        	cv.put("m", fromDate.get(Calendar.MONTH));
		        	cv.put("d", fromDate.get(Calendar.DAY_OF_MONTH));
		        	result.add(i++, cv);
					// Calendar.add rolls the month and year over, so 31 January plus one day
					// becomes 1 February.
					fromDate.add(Calendar.DAY_OF_MONTH, +1);
				}
				if (!c.moveToNext()) {
	            	break;
	            }
        	}
        } else {
            result = new ArrayList();
        }
        if (c != null) {
            c.close();
        }
        return result;
	}

	/**
	 * Returns one employee's absences that overlap tsFrom to tsTo, ordered by from_ts, using the
	 * same three-clause test as getAbsenceDaysInRange. Each entry holds the id, from_ts, to_ts and
	 * description, without the employee id, and the result is an empty list when nothing overlaps.
	 */
	public static ArrayList getOverlappingAbsences(long empId, long tsFrom, long tsTo, Context context, DatabaseHelper databaseHelper) {
		
		ArrayList result = new ArrayList();
		
        String aTable = context.getResources().getString(R.string.tbl_absence_cal);
	    String[] columns = new String[] {idColumn
	        		, context.getResources().getString(R.string.tc_absence_employee_id)
	        		, context.getResources().getString(R.string.tc_absence_from_ts)
	        		, context.getResources().getString(R.string.tc_absence_to_ts)
	        		, context.getResources().getString(R.string.tc_absence_descr)};
	    String selection = 
        		context.getResources().getString(R.string.tc_absence_employee_id)
        		+ " = ? AND "
        		+ " (( ".concat(context.getResources().getString(R.string.tc_absence_from_ts)).concat(" >= ? ")
        		.concat(" AND ").concat(context.getResources().getString(R.string.tc_absence_from_ts)).concat(" <= ? ")
        		.concat(" ) OR ( ").concat(context.getResources().getString(R.string.tc_absence_to_ts))
        		.concat(" >= ? ").concat(" AND ").concat(context.getResources().getString(R.string.tc_absence_to_ts))
        		.concat(" <= ? ").concat(" ) OR ( ").concat(context.getResources().getString(R.string.tc_absence_from_ts)).concat(" < ? ")
        		.concat(" AND ").concat(context.getResources().getString(R.string.tc_absence_to_ts)).concat(" > ? ").concat(" ))");
	    String strEmpId = "" + empId;
	    String strFrom = "" + tsFrom;
	    String strTo = "" + tsTo;
		// Seven arguments for seven placeholders: the employee id, then the from/to pair once per
		// clause.
		String[] selectionArgs = new String[] {strEmpId, strFrom, strTo, strFrom, strTo, strFrom, strTo};
		String orderBy = context.getResources().getString(R.string.tc_absence_from_ts);

        Cursor c =
                databaseHelper.getWritableDatabase().query(aTable, columns, selection, selectionArgs, null, null, orderBy, null);
        
        if (c != null && c.moveToFirst()) {
			int i = 0;
        	while (true) {
		            Long entityId =  Long.valueOf(c.getLong(c.getColumnIndex(idColumn)));
		            ContentValues cv = new ContentValues();
		            cv.put(idColumn, entityId.longValue());
		            cv.put(context.getResources().getString(R.string.tc_absence_from_ts),
		        			c.getLong(c.getColumnIndex(context.getResources().getString(R.string.tc_absence_from_ts))));
		        	cv.put(context.getResources().getString(R.string.tc_absence_to_ts),
		        			c.getLong(c.getColumnIndex(context.getResources().getString(R.string.tc_absence_to_ts))));
		        	cv.put(context.getResources().getString(R.string.tc_absence_descr),
		        			c.getString(c.getColumnIndex(context.getResources().getString(R.string.tc_absence_descr))));
		        	result.add(i++, cv);
			
				if (!c.moveToNext()) {
	            	break;
	            }
        	}
        } else {
            result = new ArrayList();
        }
        if (c != null) {
            c.close();
        }
        return result;
	}

	/**
	 * insertOrThrow raises database errors as exceptions instead of returning -1; on success the
	 * new row id is returned.
	 */
	public static long insertAbsence(ContentValues cVals, Context context, DatabaseHelper databaseHelper) {
	    String tableName = context.getResources().getString(R.string.tbl_absence_cal);
	    long lId = databaseHelper.getWritableDatabase().insertOrThrow(tableName, null, cVals);
		return lId;
	}
	
	/**
	 * Rebuilds one absence from cell strings and inserts it with primary key pk. Each string is
	 * matched by the lt + number + gt prefix that getBackupRows writes, strings with other
	 * prefixes are ignored, and missing cells are simply left out of the insert.
	 */
	public static void saveAbsenceFromStrings(Activity context, DatabaseHelper databaseHelper, long pk, String[] rows, boolean useNewEntityId) {
		
		ContentValues cv = new ContentValues(); 
		String lt = context.getResources().getString(R.string.lt);
		String gt = context.getResources().getString(R.string.gt);
		
		try {
			cv.put(idColumn, pk);
			for (String r : rows) {
				// The whole remainder after the first ">" is base64 decoded, so any text left
				// after the value is decoded with it. Numeric cells are parsed through the Long
				// constructor.
				if (r.startsWith(lt + "0" + gt)) {
					cv.put(context.getResources().getString(R.string.tc_absence_employee_id)
							, new Long(BackupHelper.base64Decode(r.substring(r.indexOf(">")+1, r.length()))));
				} else if (r.startsWith(lt + "1" + gt)) {
					cv.put(context.getResources().getString(R.string.tc_absence_from_ts)
							, new Long(BackupHelper.base64Decode(r.substring(r.indexOf(">")+1, r.length()))));
				} else if (r.startsWith(lt + "2" + gt)) {
					cv.put(context.getResources().getString(R.string.tc_absence_to_ts)
							, new Long(BackupHelper.base64Decode(r.substring(r.indexOf(">")+1, r.length()))));
				} else if (r.startsWith(lt + "3" + gt)) {
					cv.put(context.getResources().getString(R.string.tc_absence_descr)
							, BackupHelper.base64Decode(r.substring(r.indexOf(">")+1, r.length())));
				}
			}
		} catch (Exception e) {
			// Any failure, such as bad base64 or a non-numeric value, drops the whole row so
			// nothing is inserted; errors from the insert itself fall outside this try and reach
			// the caller.
			cv = null;
		}
		if (cv != null) {
			insertAbsence(cv, context, databaseHelper);
		}		
	}

	/**
	 * Checks one day against the list from getAbsenceDaysInRange, so month must be zero-based to
	 * match m. Each element must carry the employee id, y, m and d, because a missing key would
	 * unbox null. A null or empty list gives false, and otherwise the first match returns true.
	 */
	public static boolean isAbsentOnDate(
			Context context
			, ArrayList absences
			, long empId
			, int year
			, int month
			, int day) {

		if (absences != null && absences.size() != 0) {
			for (ContentValues iter : (ArrayList<ContentValues>)absences) {
				if ((empId == iter.getAsLong(context.getResources().getString(R.string.tc_absence_employee_id)).longValue()) 
						&& (year == iter.getAsInteger("y").intValue())
						&& (month == iter.getAsInteger("m").intValue())
						&& (day == iter.getAsInteger("d").intValue())) {
					return true;
				}
			}
		}
		return false;
	}	

	public static void deleteUnsynced(Activity context, DatabaseHelper databaseHelper) {		
		// deletes the rows whose rdb id is -1

        String aTable = context.getResources().getString(R.string.tbl_absence_cal);
        String ccRdbId = context.getResources().getString(R.string.tc_rdb_id);
		// Only rows still holding -1 from markAllUnsynced are removed; the value is passed as a
		// text argument.
		String selection = ccRdbId + " = ?";
	    String strIdUnsynced = "-1";
		String[] selectionArgs = new String[] {strIdUnsynced};
		databaseHelper.getWritableDatabase().delete(aTable, selection, selectionArgs);
	}

	/**
	 * Writes the given columns to the row with this id and returns true whatever the update count,
	 * including when no row matched.
	 */
	public static boolean updateAbsence(long entityId, ContentValues values, Context context, DatabaseHelper databaseHelper) {
        String aTable = context.getResources().getString(R.string.tbl_absence_cal);
        String selection = idColumn + " = ?";
	    String strId = "" + entityId;
	    String[] selectionArgs = new String[] {strId};
	    databaseHelper.getWritableDatabase().update(aTable, values, selection, selectionArgs);
		return true;
	}

}
