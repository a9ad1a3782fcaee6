/*
 * Static helpers for the table named by R.string.tbl_timeline: deletes, single-row reads, filtered
 * queries, inserts, updates, and a delimited text form of each row together with its reverse.
 * getTimelineList turns every row into one string. For each id it reads the row again through
 * getEntryValues and wraps each field, passed through BackupHelper.base64Encode, in the lt, gt and
 * nlt resource strings. saveFromStrings takes one row's field lines, decodes them with
 * BackupHelper.base64Decode and adds the row through insert. Each method gets its database from
 * databaseHelper.getWritableDatabase and closes the cursors it opens.
 */
package app.support;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import gmin.app.reservations.ts.free.R;

import java.util.ArrayList;

public abstract class TimelineDb 
{
	
	// TIMELINE table functions

	
	public static boolean deleteAll(final Activity activity, DatabaseHelper databaseHelper)
	{
		// A null where clause makes SQLiteDatabase.delete match every row.
		boolean success = false;
		
		String tableName = activity.getResources().getString(R.string.tbl_timeline);
		
		SQLiteDatabase db = databaseHelper.getWritableDatabase();
		
        // Reports success whenever the delete ran, whatever the number of rows removed.
        if (db.delete(tableName, null, null) >= 0)
        {
        	success = true;
        }
    
	    return success;
	}


	/**
	 * Deletes the row whose _id equals id, a column written literally here where other methods use
	 * R.string.tc_id. Returns true once delete returns, including when no row matched.
	 */
	public static boolean deleteById(long id, Activity activity, final DatabaseHelper databaseHelper)
	{

		boolean success = false;

		SQLiteDatabase db = databaseHelper.getWritableDatabase();

		// delete from database
		String table = activity.getResources().getString(R.string.tbl_timeline);
		String whereClause = "_id = ?";
		// The id is bound as a string argument, so 42 is passed as "42".
		String[] whereArgs = { "" + id };
		db.delete(table, whereClause, whereArgs);

		success = true;

		return success;
	}
	
	
	/**
	 * Returns one string per row in the order the query yields them (there is no ORDER BY).
	 * Returns null, not an empty list, when the table is empty or the cursor is null.
	 */
	public static ArrayList getTimelineList(Context context, DatabaseHelper databaseHelper)
	{
	    ArrayList data = new ArrayList();
	
		String table = context.getResources().getString(R.string.tbl_timeline);
		String sepChar = context.getResources().getString(R.string.a42f);
		// Only ids are selected; each row's fields come from a separate getEntryValues query, so n
		// rows cost n + 1 queries.
		String[] columns = { context.getResources().getString(R.string.tc_id)};
	    
	    SQLiteDatabase db = databaseHelper.getWritableDatabase();
	    
	    Cursor cursor = db.query(table, 
					    		     columns,
					    		     null,
					    		     null,  
					    		     null, 
					    		     null,
					    		     null,
					    		     null);
	    
	    
		String lt = context.getResources().getString(R.string.lt);
		String nlt = context.getResources().getString(R.string.nlt);
		String gt = context.getResources().getString(R.string.gt);
		String dr = context.getResources().getString(R.string.dr);
		String ndr = context.getResources().getString(R.string.ndr);
		
	    // Header joined by sepChar; it is cleared after the first row, so only the first string
	    // starts with it.
	    String recordDist = context.getResources().getString(R.string.ltt) + sepChar + context.getResources().getString(R.string.nltt);
	    
	    if (cursor != null && cursor.moveToFirst()) 
		{
	        int i = 0;
	        
	        do
	        {
	        	// A Long is needed because HistoryRow is built from it and it is concatenated into
	        	// the record's dr + id + gt prefix.
	        	Long id = new Long(cursor.getLong(cursor.getColumnIndex(context.getResources().getString(R.string.tc_id))));
	        	
		    	// form 2 dimension string to represent record
		        String record = recordDist + dr + id + gt;

		        ContentValues values = getEntryValues(id, context, databaseHelper);
		        
	    		HistoryRow entryRecord = new HistoryRow(id, values);

	    		// Fields are tagged 0 to 3 in a fixed order: parent id, timestamp, title, note.
	    		// Each one is written as lt + n + gt, then the encoded value, then nlt + n + gt.
	    		// saveFromStrings tells the fields apart by these tag numbers.
	    		int tagNumInt = 0;
	    		String tagNum = "" + tagNumInt;
				String tagSep = lt + tagNum + gt;
				
        		// String concatenation turns an absent column into the text "null", which is then
        		// encoded like any other value.
        		String fieldData = ""  +  entryRecord.getValues().getAsLong(context.getResources().getString(R.string.tc_tmln_parent_id));
        		fieldData = BackupHelper.base64Encode(fieldData);

        		tagNum = "" + tagNumInt;
        		record = record + tagSep + fieldData + nlt + tagNum + gt;

        		tagNumInt += 1;
		        tagNum = "" + tagNumInt;
				tagSep = lt + tagNum + gt;

		        
        		fieldData = ""  + entryRecord.getValues().getAsLong(context.getResources().getString(R.string.tc_tmln_ts));
        		fieldData = BackupHelper.base64Encode(fieldData);

        		record = record + tagSep + fieldData + nlt + tagNum + gt;
        		
        		tagNumInt += 1;
		        tagNum = "" + tagNumInt;
				tagSep = lt + tagNum + gt;

        		fieldData = "" + entryRecord.getValues().getAsString(context.getResources().getString(R.string.tc_tmln_title));
        		fieldData = BackupHelper.base64Encode(fieldData);

        		record = record + tagSep + fieldData + nlt + tagNum + gt;

        		tagNumInt += 1;
		        tagNum = "" + tagNumInt;
				tagSep = lt + tagNum + gt;

        		fieldData = "" + entryRecord.getValues().getAsString(context.getResources().getString(R.string.tc_tmln_note));
        		fieldData = BackupHelper.base64Encode(fieldData);

        		record = record + tagSep + fieldData + nlt + tagNum + gt;

        		// ndr closes the record opened by dr + id + gt.
        		record = record + ndr;
        		
		    	// add to list
			    data.add(i, record);

	        	// Inserting at index i appends, because i always equals the list size.
	        	i = i+1;

	        	// the header only precedes the first record
	        	recordDist = "";

	        }while(cursor.moveToNext());
	    }
	    else
	    {
	    	// Empty table or null cursor: the caller gets null rather than an empty list.
	    	data = null;
	    }
	    
		if (cursor!=null)
		{
			cursor.close();
		}
				
	    return data;
	}

	
	/**
	 * Reads the parent id, timestamp, title and note of the row whose tc_id equals cpy_id, keyed
	 * by their column names. The id itself is not stored. Returns null when no row matches or the
	 * cursor is null.
	 */
	public static ContentValues getEntryValues(long cpy_id, Context context, DatabaseHelper databaseHelper)
	{
		ContentValues values = new ContentValues();
		
		boolean bEntryExists = false;
		
		String table = context.getResources().getString(R.string.tbl_timeline);
		
		// Every column is selected, but only four are copied below.
		String[] columns = {"*"};
		
		String selection = context.getResources().getString(R.string.tc_id) + " = ?";
		String[] selectionArgs = {"" + cpy_id};
		
		String groupBy = null;
		String having = null;
		String orderBy = null;

		SQLiteDatabase db = databaseHelper.getWritableDatabase();
		
		Cursor cursor = db.query(table, 
	    		     columns,
	    		     selection,
	    		     selectionArgs,  
	    		     groupBy, 
	    		     having,
	    		     orderBy,
	    		     null);
		
		if (cursor !=null) 
		{
			if (cursor.moveToFirst())
			{
	            bEntryExists = true;
			}
		}
		
		if (bEntryExists)
		{
			values.put(context.getResources().getString(R.string.tc_tmln_parent_id), cursor.getLong(cursor.getColumnIndex(context.getResources().getString(R.string.tc_tmln_parent_id))));
			values.put(context.getResources().getString(R.string.tc_tmln_ts), cursor.getLong(cursor.getColumnIndex(context.getResources().getString(R.string.tc_tmln_ts))));
	        values.put(context.getResources().getString(R.string.tc_tmln_title), cursor.getString(cursor.getColumnIndex(context.getResources().getString(R.string.tc_tmln_title))));
			values.put(context.getResources().getString(R.string.tc_tmln_note), cursor.getString(cursor.getColumnIndex(context.getResources().getString(R.string.tc_tmln_note))));
		}
		else
		{
			values = null;
		}
		
		
		if (cursor!=null)
		{
			cursor.close();
		}
		
		return values;
	}
		
	/**
	 * Lists records of one parent ordered by timestamp ascending, as HistoryRow objects without
	 * the parent id. The date range applies only when both bounds are positive, and then both ends
	 * are exclusive.
	 */
	public static ArrayList queryEntries(Activity activity, DatabaseHelper databaseHelper, long parent_id, long startDt, long endDt, String filter)
	{
	    ArrayList data = new ArrayList();
	
		String table = activity.getResources().getString(R.string.tbl_timeline);
		
		String[] columns = {"*"};

		String selection = null;
		String[] selectionArgs = null;;

		// With startDt 100 and endDt 200, rows with timestamps 101 to 199 are kept. With startDt
		// 100 and endDt 0, the range is dropped and every row of the parent is returned.
		if ((startDt > 0) && (endDt > 0))
		{
			selection = activity.getString(R.string.tc_tmln_parent_id) + " = ? AND " + activity.getString(R.string.tc_tmln_ts)  + " > ? AND " + activity.getString(R.string.tc_tmln_ts) + " < ?";
			String[] sArgs = {"" + parent_id, ""+startDt, "" + endDt};
			selectionArgs = sArgs;
		}
		else
		{
			selection = activity.getString(R.string.tc_tmln_parent_id) + " = ?";
			String[] sArgs = {"" + parent_id};
			selectionArgs = sArgs;
		}
		if ((filter != null) && !filter.isEmpty())
		{
			// Title or note must contain filter anywhere. The ESCAPE clause makes a backslash in
			// filter escape the next character, so \% and \_ match literally, while unescaped %
			// and _ act as wildcards.
			selection = selection + " AND ( " + activity.getString(R.string.tc_tmln_title) + " LIKE ? ESCAPE '\\'" + "  OR " + activity.getString(R.string.tc_tmln_note) + " LIKE ? ESCAPE '\\' )";

			// the filter is bound as an argument, not written into the SQL text
			String likeArg = "%" + filter + "%";
			// Earlier arguments come first, then the same pattern twice, in placeholder order;
			// with a range this gives {parent, start, end, %x%, %x%}.
			String[] sArgs = new String[selectionArgs.length + 2];
			System.arraycopy(selectionArgs, 0, sArgs, 0, selectionArgs.length);
			sArgs[selectionArgs.length] = likeArg;
			sArgs[selectionArgs.length + 1] = likeArg;
			selectionArgs = sArgs;
		}

		String groupBy = null;
		String having = null;
		String orderBy = activity.getResources().getString(R.string.tc_tmln_ts) + " ASC";
		
	    SQLiteDatabase db = databaseHelper.getWritableDatabase();
	    
	    Cursor cursor = db.query(table, 
					    		     columns,
					    		     selection,
					    		     selectionArgs,  
					    		     groupBy, 
					    		     having,
					    		     orderBy,
					    		     null);
		
		if (cursor !=null) 
		{
	    	// No rows gives an empty list here, unlike getTimelineList, which returns null.
	    	if (cursor.moveToFirst())
	    	{
		        int i = 0;
		        
		        do
		        {
		        	Long id = new Long(cursor.getLong(cursor.getColumnIndex(activity.getResources().getString(R.string.tc_id))));
		        	
		        	// Only timestamp, title and note are copied; the parent id is left out, as the
		        	// caller already has it.
		        	ContentValues values = new ContentValues();
		        	values.put(activity.getResources().getString(R.string.tc_tmln_ts), cursor.getLong(cursor.getColumnIndex(activity.getResources().getString(R.string.tc_tmln_ts))));
					values.put(activity.getResources().getString(R.string.tc_tmln_title), cursor.getString(cursor.getColumnIndex(activity.getResources().getString(R.string.tc_tmln_title))));
					values.put(activity.getResources().getString(R.string.tc_tmln_note), cursor.getString(cursor.getColumnIndex(activity.getResources().getString(R.string.tc_tmln_note))));
		        	
    		    	// add to list
	        		HistoryRow record = new HistoryRow(id, values);
	        		
			    	data.add(i, record);

		        	i = i+1;

		        }while(cursor.moveToNext());
	    	}
	    }
	    
		if (cursor!=null)
		{
			cursor.close();
		}
				
	    return data;
	}

	
	/**
	 * Returns the new row id; insertOrThrow throws an SQLException on failure instead of returning
	 * -1.
	 */
	public static long insert(ContentValues values, Activity activity, DatabaseHelper databaseHelper)
	{
		String table = activity.getResources().getString(R.string.tbl_timeline);
	
		SQLiteDatabase db = databaseHelper.getWritableDatabase();
		
		// throws exception if constraint violated
		return db.insertOrThrow(table, null, values);
	}
	
	

	/**
	 * Adds one row from field lines in the getTimelineList format. entryId becomes tc_id, and each
	 * line starting with the tag for 0 to 3 fills parent id, timestamp, title or note. Lines with
	 * any other prefix are skipped, and a repeated tag keeps its last value.
	 */
	public static void saveFromStrings(Activity activity, DatabaseHelper databaseHelper, long entryId, String[] tmlnEntryStrings)
	{
		ContentValues tmlnRecordValues = new ContentValues();

		String lt = activity.getResources().getString(R.string.lt);
		String gt = activity.getResources().getString(R.string.gt);
		
		try
		{
			tmlnRecordValues.put(activity.getResources().getString(R.string.tc_id), entryId);
		
			for (String fieldLine : tmlnEntryStrings) 
			{
				if (fieldLine.startsWith(lt + "0" + gt))
				{
					// The value is everything after the first '>' in the line, decoded. Parent id
					// and timestamp must decode to a decimal long, or new Long throws
					// NumberFormatException.
					tmlnRecordValues.put(activity.getResources().getString(R.string.tc_tmln_parent_id), (new Long(BackupHelper.base64Decode(fieldLine.substring(fieldLine.indexOf(">") +1 , fieldLine.length())))));
				}
				else if (fieldLine.startsWith(lt + "1" + gt))
				{
					tmlnRecordValues.put(activity.getResources().getString(R.string.tc_tmln_ts), (new Long(BackupHelper.base64Decode(fieldLine.substring(fieldLine.indexOf(">") +1 , fieldLine.length())))));
				}
				else if (fieldLine.startsWith(lt + "2" + gt))
				{
					tmlnRecordValues.put(activity.getResources().getString(R.string.tc_tmln_title), (BackupHelper.base64Decode(fieldLine.substring(fieldLine.indexOf(">") +1 , fieldLine.length()))));
				}
				else if (fieldLine.startsWith(lt + "3" + gt))
				{
					tmlnRecordValues.put(activity.getResources().getString(R.string.tc_tmln_note), (BackupHelper.base64Decode(fieldLine.substring(fieldLine.indexOf(">") +1 , fieldLine.length()))));
				}
			}
			
			// Any exception is caught below and dropped, so no row is written and the caller is
			// not told. This covers a bad number, a failed decode or a constraint violation from
			// insertOrThrow.
			insert(tmlnRecordValues, activity, databaseHelper);
		}
		catch(Exception e)
		{
		}

	}

	
	/**
	 * Writes values to the row with _id = id and returns true however many rows changed, including
	 * zero.
	 */
	public static boolean update5(long id, ContentValues values, Activity activity, DatabaseHelper databaseHelper)
	{
		String table = activity.getResources().getString(R.string.tbl_timeline);
		String whereClause = "_id = ?";
		String[] whereArgs = {""+id};
	
		SQLiteDatabase db = databaseHelper.getWritableDatabase();
	    db.update(table, values, whereClause, whereArgs);		
	    
	    return true;
	}
	

}
