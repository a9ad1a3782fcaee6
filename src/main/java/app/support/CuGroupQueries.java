/*
 * Reads customer-group rows from the table named by the db_tbl_cugrp resource. Each call opens its
 * own DatabaseHelper and closes the cursor and the helper before returning, so callers hold no
 * database state between calls. findDefaultGroupId finds the row flagged as default and returns
 * its id. That id can then be passed to loadGroupValues, which copies the row's columns into a
 * ContentValues keyed by the same resource column names.
 */
package app.support;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteOpenHelper;

import gmin.app.reservations.ts.free.R;

public abstract class CuGroupQueries
{
    /**
     * Returns the _id of the first row whose is_default column equals "1", or -1 when no row
     * matches. The query has no ORDER BY, so if several rows are flagged, SQLite decides which one
     * comes first.
     */
    public static long findDefaultGroupId(Context context)
    {
        long groupId = -1;
        SQLiteOpenHelper dbHelper = new DatabaseHelper(context);
        String table = context.getResources().getString(R.string.db_tbl_cugrp);
        context.getResources().getString(R.string.tc_cugrp_is_default);
        String[] cugrpCols = {
                "_id",
                context.getResources().getString(R.string.tc_cugrp_is_default),
                context.getResources().getString(R.string.tc_cugrp_const_id),
        };
        String whereClause = context.getResources().getString(R.string.tc_cugrp_is_default) + " = ?";
        String[] whereArgs = { "1" };
        String orderBy = null;
        String limit = null;
        String having = null;
        String groupBy = null;
        Cursor cursor = null;
        cursor = dbHelper.getReadableDatabase().query(table,
                cugrpCols,
                whereClause, whereArgs, groupBy, having, orderBy, limit);
        // moveToFirst is false on an empty result, which leaves groupId at -1.
        if (cursor != null && cursor.moveToFirst()) {
            groupId = cursor.getInt(cursor.getColumnIndex("_id"));
        }
        if( cursor != null)
            cursor.close();
        dbHelper.close();
        return groupId;
    }

    /**
     * Returns an empty ContentValues, not null, when no row has this id. Otherwise _id is stored
     * as an Integer and the other four columns as Strings, so is_default comes back as text such
     * as "1" rather than a number.
     */
    public static ContentValues loadGroupValues(Context context, long groupId)
    {
        ContentValues selectedCuGroup = new ContentValues();
        String table = context.getResources().getString(R.string.db_tbl_cugrp);
        String[] cugrpCols = {
                "_id",
                context.getResources().getString(R.string.tc_cugrp_const_id),
                context.getResources().getString(R.string.tc_cugrp_name),
                context.getResources().getString(R.string.tc_cugrp_is_default),
                context.getResources().getString(R.string.tc_cugrp_note),
        };
        String whereClause = "_id = ?";
        // The id is passed as a bound string argument; for example, groupId 7 becomes "7" and
        // matches the row whose _id is 7.
        String[] whereArgs = { groupId + "" };
        String orderBy = null;
        String limit = null;
        String having = null;
        String groupBy = null;
        Cursor cursor = null;
        SQLiteOpenHelper dbHelper = new DatabaseHelper(context);
        cursor = dbHelper.getReadableDatabase().query(table, cugrpCols,
                whereClause, whereArgs, groupBy, having, orderBy, limit);
        if (cursor != null && cursor.moveToFirst()) {
            selectedCuGroup.put("_id",
                    cursor.getInt(cursor.getColumnIndex("_id")));
            selectedCuGroup.put(context.getResources().getString(R.string.tc_cugrp_const_id),
                    cursor.getString(cursor.getColumnIndex(context.getResources().getString(R.string.tc_cugrp_const_id))));
            selectedCuGroup.put(context.getResources().getString(R.string.tc_cugrp_name),
                    cursor.getString(cursor.getColumnIndex(context.getResources().getString(R.string.tc_cugrp_name))));
            selectedCuGroup.put(context.getResources().getString(R.string.tc_cugrp_is_default),
                    cursor.getString(cursor.getColumnIndex(context.getResources().getString(R.string.tc_cugrp_is_default))));
            selectedCuGroup.put(context.getResources().getString(R.string.tc_cugrp_note),
                    cursor.getString(cursor.getColumnIndex(context.getResources().getString(R.string.tc_cugrp_note))));
        }
        if( cursor != null)
            cursor.close();
        // The helper is closed after the cursor is closed, and the returned values no longer refer
        // to either.
        dbHelper.close();
        return selectedCuGroup;
    }
}
