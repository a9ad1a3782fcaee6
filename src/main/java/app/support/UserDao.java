/*
 * Reads user rows from the user table in two shapes: one user's fields as a ContentValues keyed by
 * column name, and every user as a sorted array of pipe-separated strings. getUserValues creates
 * and closes its own DatabaseHelper, while listUsers uses the helper passed in and leaves it open.
 * Both resolve table and column names from string resources on each call. Both return null rather
 * than an empty result when nothing is found.
 */
package app.support;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import gmin.app.reservations.ts.free.R;

public abstract class UserDao {

    /**
     * Looks up the row with the given _id and copies the group and phonebook ids as Integer and
     * the six text columns as strings; _id is selected but not copied into the result.
     */
    public static ContentValues getUserValues(Context context, long user_id) {

        ContentValues cvUser = new ContentValues();
        DatabaseHelper clsDbHelper = new DatabaseHelper(context);
        String tblName = context.getResources().getString(R.string.db_tbl_user);
        String[] returnCols = {
                "_id",
                context.getResources().getString(R.string.tc_user_group_id),
                context.getResources().getString(R.string.tc_user_phonebook_id),
                context.getResources().getString(R.string.tc_user_name),
                context.getResources().getString(R.string.tc_user_surname),
                context.getResources().getString(R.string.tc_user_tel_no),
                context.getResources().getString(R.string.tc_user_email),
                context.getResources().getString(R.string.tc_user_address),
                context.getResources().getString(R.string.tc_user_note)
        };

        String wc = "_id = ?";
        String[] args = {"" + user_id};

        SQLiteDatabase db = clsDbHelper.getReadableDatabase();
        Cursor cursor = db.query(tblName, returnCols, wc, args,
                null, null,
                null, null);

        // moveToFirst fails on an empty result, and that sets cvUser to null; when it succeeds,
        // only the first row is read.
        if (cursor != null && cursor.moveToFirst()) {

            cvUser.put(context.getResources().getString(R.string.tc_user_group_id), Integer.valueOf(cursor.getInt(cursor.getColumnIndex(context.getResources().getString(R.string.tc_user_group_id)))));
            cvUser.put(context.getResources().getString(R.string.tc_user_phonebook_id), Integer.valueOf(cursor.getInt(cursor.getColumnIndex(context.getResources().getString(R.string.tc_user_phonebook_id)))));
            cvUser.put(context.getResources().getString(R.string.tc_user_name), cursor.getString(cursor.getColumnIndex(context.getResources().getString(R.string.tc_user_name))));
            cvUser.put(context.getResources().getString(R.string.tc_user_surname), cursor.getString(cursor.getColumnIndex(context.getResources().getString(R.string.tc_user_surname))));
            cvUser.put(context.getResources().getString(R.string.tc_user_tel_no), cursor.getString(cursor.getColumnIndex(context.getResources().getString(R.string.tc_user_tel_no))));
            cvUser.put(context.getResources().getString(R.string.tc_user_email), cursor.getString(cursor.getColumnIndex(context.getResources().getString(R.string.tc_user_email))));
            cvUser.put(context.getResources().getString(R.string.tc_user_address), cursor.getString(cursor.getColumnIndex(context.getResources().getString(R.string.tc_user_address))));
            cvUser.put(context.getResources().getString(R.string.tc_user_note), cursor.getString(cursor.getColumnIndex(context.getResources().getString(R.string.tc_user_note))));

        } else cvUser = null;

        if (cursor != null) cursor.close();
        // The helper was created in this method, so it is closed here before the values are
        // returned.
        clsDbHelper.close();
        return cvUser;

    }

    /**
     * Returns one entry per user in name_s order, or null rather than an empty array when the
     * table has no rows.
     */
    public static String[] listUsers (Context context, DatabaseHelper clsDbHelper) {

        String[] members = null;
        String tblName = context.getResources().getString(R.string.db_tbl_user);

        // name_s joins surname and name with no separator, so surname Lee and name Ann sort as
        // "LeeAnn". In SQLite, || with a NULL operand yields NULL, and NULLs sort first in
        // ascending order.
        String query = "select  _id,"
                + context.getResources().getString(R.string.tc_user_group_id) + ","
                + context.getResources().getString(R.string.tc_user_name) + ","
                + context.getResources().getString(R.string.tc_user_surname) + ","
                + context.getResources().getString(R.string.tc_user_tel_no) + ","
                    + "(" + context.getResources().getString(R.string.tc_user_surname) + "||" + context.getResources().getString(R.string.tc_user_name) + ") as name_s"
                + " from " + tblName + " order by name_s";

        SQLiteDatabase db = clsDbHelper.getReadableDatabase();

        Cursor cursor = db.rawQuery(query, null);

        if (cursor != null && cursor.moveToFirst()) {

            // Sized from the row count and filled by cursor position, so each index from 0 to
            // count-1 is set once, in sort order.
            members = new String[cursor.getCount()];

            do {

                // Example: id 7, surname Lee, name Ann, tel 555, group 2 gives "7|Lee|Ann|555|2 ",
                // with a trailing space. A NULL text column shows up as "null" through string
                // concatenation. The integer group id is read with getString, which returns its
                // text form.
                members[cursor.getPosition()] = "" +
                        cursor.getLong(cursor.getColumnIndex("_id"))
                        + "|"
                        + cursor.getString(cursor.getColumnIndex(context.getResources().getString(R.string.tc_user_surname)))
                        + "|"
                        + cursor.getString(cursor.getColumnIndex(context.getResources().getString(R.string.tc_user_name)))
                        + "|"
                        + cursor.getString(cursor.getColumnIndex(context.getResources().getString(R.string.tc_user_tel_no)))
                        + "|"
                        + cursor.getString(cursor.getColumnIndex(context.getResources().getString(R.string.tc_user_group_id)))
                        + " ";

            } while (cursor.moveToNext());

        }

        if (cursor != null) cursor.close();

        return members;

    }

}
