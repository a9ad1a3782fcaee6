/*
 * Manages rows of the service history table and converts them to and from a tagged, Base64-encoded
 * text form. getHistoryEntries turns each row into one record string, fetching its fields through
 * loadHistoryValues. saveHistoryEntries parses the tagged field strings of one record back into
 * ContentValues and inserts them with insertHistory. The remaining methods delete one entry or all
 * entries. Table, column and tag text all come from string resources, so the text format follows
 * those resources.
 */
package app.support;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import gmin.app.reservations.ts.free.R;

import java.util.ArrayList;

public abstract class ServiceHistoryDao {

	/*
	 * CRUD for Services History
	 * Table tbl_history_rsv_service
	 */

	public static boolean deleteAllHistory(Context ctx, DatabaseHelper dbHelper){
		 String tblHistoryRsvServiceStr= ctx.getString(R.string.tbl_history_rsv_service);
		 SQLiteDatabase db = dbHelper.getWritableDatabase();
		 int res =  db.delete(tblHistoryRsvServiceStr, null, null);
		 // Reports success whenever the delete completes, whatever the number of rows removed,
		 // so clearing an empty table or a table of several rows both return true.
		 if (res >= 0) return true;
		 return false;
	}

	public static void deleteHistory(long histEntryId, Context ctx, DatabaseHelper dbHelper){
		String tblHistoryRsvServiceStr= ctx.getString(R.string.tbl_history_rsv_service);
		String colHistoryIdStr = ctx.getString(R.string.tc_hrs_hist_id);
		// Matches on the history id column, not on the row id column used by loadHistoryValues, so
		// one call may remove several rows that share a history id.
		String whereClause = colHistoryIdStr+" = ?";
		String[] whereArgs = {""+histEntryId};
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		db.delete(tblHistoryRsvServiceStr, whereClause, whereArgs);

	}

	public static ArrayList getHistoryEntries(Context ctx, DatabaseHelper dbHelper){
		// returns: list of encoded record strings, or null if there are no records
		ArrayList res = new ArrayList();
		String tblHistoryRsvServiceStr= ctx.getString(R.string.tbl_history_rsv_service);
		String MSG_SEPARATOR_STR = ctx.getString(R.string.a44f);
		String colIdStr = ctx.getString(R.string.tc_id);
		String[] projectionStr = {colIdStr};
			int recCounter = 0;
			SQLiteDatabase db = dbHelper.getWritableDatabase();
			// Only row ids are read here. Each row's fields come from a second query per row in
			// loadHistoryValues.
			Cursor cur = db.query(tblHistoryRsvServiceStr, projectionStr, null, null, null, null, null, null);
			String ltStr = ctx.getString(R.string.lt);
			String nltStr = ctx.getString(R.string.nlt);
			String gtStr = ctx.getString(R.string.gt);
			String drStr = ctx.getString(R.string.dr);
			String ndrStr = ctx.getString(R.string.ndr);
			String startMsgStr = ctx.getString(R.string.ltt)+MSG_SEPARATOR_STR+ctx.getString(R.string.nltt);
			if (cur!=null && cur.moveToFirst()){
			while (true){
				Long recordId = new Long ( cur.getLong(cur.getColumnIndex(colIdStr)) );
				// Each record is the dr tag wrapping the row id, then five fields numbered 0 to 4,
				// then ndr. Each field is lt+k+gt, the Base64 value, then nlt+k+gt.
				String recordStr = startMsgStr + drStr+recordId+gtStr;
				ContentValues cv = loadHistoryValues(recordId, ctx, dbHelper);
				HistoryRow cufileRec = new HistoryRow(recordId, cv);
				// Values become text through ""+ before encoding, so a null column is encoded as
				// the text "null". Cost is written in Double.toString form.
				recordStr += ltStr+"0"+gtStr+BackupHelper.base64Encode(""+cufileRec.getValues().getAsLong(ctx.getString(R.string.tc_hrs_hist_id)))+nltStr+"0"+gtStr;
				recordStr += ltStr+"1"+gtStr+BackupHelper.base64Encode(""+cufileRec.getValues().getAsLong(ctx.getString(R.string.tc_hrs_srvc_id)))+nltStr+"1"+gtStr;
				recordStr += ltStr+"2"+gtStr+BackupHelper.base64Encode(""+cufileRec.getValues().getAsString(ctx.getString(R.string.tc_hrs_srvc_name)))+nltStr+"2"+gtStr;
				recordStr += ltStr+"3"+gtStr+BackupHelper.base64Encode(""+cufileRec.getValues().getAsInteger(ctx.getString(R.string.tc_hrs_rsv_srvc_amount)))+nltStr+"3"+gtStr;
				recordStr += ltStr+"4"+gtStr+BackupHelper.base64Encode(""+cufileRec.getValues().getAsDouble(ctx.getString(R.string.tc_hrs_rsv_srvc_cost)))+nltStr+"4"+gtStr;
				recordStr += ndrStr;

				res.add(recCounter++, recordStr);
				if (!(cur.moveToNext()))
					break;
				// the message header precedes only the first record
				startMsgStr = "";
			}
			}
			else
				res = null;
			// close cursor
			if (cur != null)
				cur.close();
		return res;

	}


	public static ContentValues loadHistoryValues(long histEntryId, Context ctx, DatabaseHelper dbHelper){
		ContentValues res = new ContentValues();
		String tblHistoryRsvServiceStr= ctx.getString(R.string.tbl_history_rsv_service);
		String colIdStr = ctx.getString(R.string.tc_id);
		String[] projectionStr = {"*"};
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		String selectionStr = colIdStr + " = ?"; 
		String[] selectionArgs = {""+histEntryId};
		Cursor cur = db.query(tblHistoryRsvServiceStr, projectionStr, 
			selectionStr, selectionArgs, null, null, null, null);
		// Only the first matching row is read, and null is returned when no row has this id.
		if (cur!=null && cur.moveToFirst()){
			res.put( ctx.getString(R.string.tc_hrs_hist_id), cur.getLong( cur.getColumnIndex( ctx.getString(R.string.tc_hrs_hist_id) ) ) );
			res.put( ctx.getString(R.string.tc_hrs_srvc_id), cur.getLong( cur.getColumnIndex( ctx.getString(R.string.tc_hrs_srvc_id) ) ) );
			res.put( ctx.getString(R.string.tc_hrs_srvc_name), cur.getString( cur.getColumnIndex( ctx.getString(R.string.tc_hrs_srvc_name) ) ) );
			res.put( ctx.getString(R.string.tc_hrs_rsv_srvc_amount), cur.getInt( cur.getColumnIndex( ctx.getString(R.string.tc_hrs_rsv_srvc_amount) ) ) );
			res.put( ctx.getString(R.string.tc_hrs_rsv_srvc_cost), cur.getDouble( cur.getColumnIndex( ctx.getString(R.string.tc_hrs_rsv_srvc_cost) ) ) );
		}
		else
			res = null;
		// close cursor
		if (cur != null)
			cur.close();
    	return res;
    }

	public static long insertHistory(ContentValues ce, Context ctx, DatabaseHelper dbHelper){
		String tblHistoryRsvServiceStr = ctx.getString(R.string.tbl_history_rsv_service);
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		// Returns the new row id and throws SQLException if the insert fails.
		return db.insertOrThrow(tblHistoryRsvServiceStr, null, ce);
	}

	public static void saveHistoryEntries(Context ctx, DatabaseHelper dbHelper, 
			long ownerId, String[] purchasedServices){
    	ContentValues valuesRsvSrvc = new ContentValues();
		String ltStr = ctx.getString(R.string.lt);
		String gtStr = ctx.getString(R.string.gt);
		String histRecIdStr, serviceIdStr, rsvServiceNameStr;
		

		// The row id column takes ownerId rather than a generated value.
		try{
			// parse the tagged, encoded fields
			valuesRsvSrvc.put( ctx.getString(R.string.tc_id), ownerId);
			// Each entry must start with its opening tag. Entries matching none of the five tags
			// are skipped, and a repeated tag overwrites the earlier value.
			for (String srvcEntryStr: purchasedServices){
				if (srvcEntryStr.startsWith(ltStr+"0"+gtStr)){
					// extract history record id
					histRecIdStr = srvcEntryStr.substring( srvcEntryStr.indexOf(">")+1, srvcEntryStr.length() );
					// The value runs from just after the first '>' character to the end of the
					// entry, so anything after the encoded value, such as a closing tag, would be
					// decoded with it.
					valuesRsvSrvc.put( ctx.getString(R.string.tc_hrs_hist_id), 
						new Long ( BackupHelper.base64Decode(histRecIdStr) )); 
				}
				else if (srvcEntryStr.startsWith(ltStr+"1"+gtStr)){
					// extract service id
					serviceIdStr = srvcEntryStr.substring( srvcEntryStr.indexOf(">")+1, srvcEntryStr.length() );
					valuesRsvSrvc.put( ctx.getString(R.string.tc_hrs_srvc_id), 
						new Long ( BackupHelper.base64Decode(serviceIdStr) ));
				} // tc_hrs_srvc_name
				else if (srvcEntryStr.startsWith(ltStr+"2"+gtStr)){
					// extract service name
					rsvServiceNameStr = srvcEntryStr.substring( srvcEntryStr.indexOf(">")+1, srvcEntryStr.length() );
					valuesRsvSrvc.put( ctx.getString(R.string.tc_hrs_srvc_name), 
						BackupHelper.base64Decode(rsvServiceNameStr) );
				} // reserved service amount
				else if (srvcEntryStr.startsWith(ltStr+"3"+gtStr)){
					// extract reserved service amount
					String srvcAmountStr = srvcEntryStr.substring( srvcEntryStr.indexOf(">")+1, srvcEntryStr.length() );
					valuesRsvSrvc.put( ctx.getString(R.string.tc_hrs_rsv_srvc_amount), 
						new Integer( BackupHelper.base64Decode(srvcAmountStr) ));
				} // reserved service cost
				else if (srvcEntryStr.startsWith(ltStr+"4"+gtStr)){
					// extract service cost at the moment of purchase
					String costStr = srvcEntryStr.substring( srvcEntryStr.indexOf(">")+1, srvcEntryStr.length() );
					valuesRsvSrvc.put( ctx.getString(R.string.tc_hrs_rsv_srvc_cost), 
						new Double( BackupHelper.base64Decode(costStr) ));
				}
			} // for
		}
		catch(Exception e){
			// Any parse failure, such as a decoded value that is not a valid number, drops the
			// whole record, and nothing is inserted.
			valuesRsvSrvc = null;
		}
		// Fields absent from the input are left unset on the inserted row. An empty array inserts
		// only the row id.
		if (valuesRsvSrvc != null)
			insertHistory(valuesRsvSrvc, ctx, dbHelper);
	}
	

	/*
	 * Fine CRUD for Services History
	 * Table tbl_history_rsv_service
	 */

}
