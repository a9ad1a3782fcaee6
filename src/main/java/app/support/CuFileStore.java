/*
 * Stores and queries rows of a SQLite table of file records through static methods. The table and
 * column names come from string resources, and each method opens the writable database from the
 * given DatabaseHelper. Each row has an _id and is linked to a parent by a parent type and a
 * parent id, where -1 marks a row not yet attached: resetPageIds detaches rows, assignParent
 * attaches the detached rows of one parent type, and deleteUnassigned drops them. updateDetails
 * and renameFile first load a row by id through getValues, then match on file type plus file name,
 * so they change every row that shares that pair. serializeAll and importRecord turn rows into
 * tagged base64 strings and back.
 */
package app.support;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import app.dialog.TimedValue;

import gmin.app.reservations.ts.free.R;

import java.util.ArrayList;

/**
 * Holds no instance state: every member is static, and callers pass in the Context or Activity
 * that resolves resource names and the DatabaseHelper that supplies the database.
 */
public abstract class CuFileStore {
    /**
     * Name of the key column, used in projections and when reading ids back from cursors; a few
     * selections spell "_id" out directly instead.
     */
    static String idColumn = "_id";

    /**
     * Returns true when at least one row has this file type and file name. moveToFirst succeeds
     * only on a non-empty cursor, and a null cursor counts as not found. Only the id column is
     * fetched, because the rows themselves are not needed.
     */
    public static boolean existsFile(int fileType, String fileName, Context context, DatabaseHelper databaseHelper) {
        String tableName = context.getString(R.string.db_tbl_cufile);
        String[] columns = {idColumn};
        String selection = context.getString(R.string.tc_cufile_f_type) + " = ? and " +
                context.getString(R.string.tc_cufile_fname) + " = ?";
        String[] args = {
                fileType + "",
                fileName
        };

        SQLiteDatabase db = databaseHelper.getWritableDatabase();
        Cursor c = db.query(tableName, columns, selection, args, null, null, null, null);
        boolean exists = (c != null && c.moveToFirst());

        if (c != null) {
            c.close();
        }
        return exists;
    }
    /**
     * Returns true only when exactly one row shares the file type and file name of row id, meaning
     * that row is the only one referring to that file. The id must exist: getValues returns null
     * for an unknown id, and reading the name from it then fails.
     */
    public static boolean isUniqueName(long id, Activity activity, DatabaseHelper databaseHelper) {
        ContentValues values = getValues(id, activity, databaseHelper);
        String fileName = values.getAsString(activity.getString(R.string.tc_cufile_fname));
        int fileType = values.getAsInteger(activity.getString(R.string.tc_cufile_f_type));

        String[] args = new String[2];
        String selection = activity.getString(R.string.tc_cufile_f_type) + " = ? and " +
                activity.getString(R.string.tc_cufile_fname) + " = ?";
        args[0] = fileType + "";
        args[1] = fileName;

        String tableName = activity.getString(R.string.db_tbl_cufile);
        String[] columns = {idColumn};
        SQLiteDatabase db = databaseHelper.getWritableDatabase();

        Cursor c = db.query(tableName, columns, selection, args, null, null, null, null);
        // Counts the matching rows. For example, if rows 3 and 7 both hold type 1 and the same
        // name, i ends at 2 and the result is false for either id.
        int i = 0;
        if (c != null) {
            if (c.moveToFirst()) {
                do {
                    Long hId = new Long(c.getLong(c.getColumnIndex(idColumn)));
                    i++;
                } while (c.moveToNext());
            }
        }
        return (i == 1);
    }
    /**
     * Removes every row whose column named by tc_rdb_id holds -1, which is the value resetPageIds
     * writes into that column.
     */
    public static void deleteUnassigned(Activity activity, DatabaseHelper databaseHelper) {
        String tableName = activity.getString(R.string.db_tbl_cufile);
        String columnName = activity.getString(R.string.tc_rdb_id);
        String whereClause = columnName + " = ?";
        String[] whereArgs = new String[1];
        whereArgs[0] = "-1";
        SQLiteDatabase db = databaseHelper.getWritableDatabase();
        db.delete(tableName, whereClause, whereArgs);
    }
    /**
     * A null where clause makes the update apply to every row in the table, setting the tc_rdb_id
     * column to -1 throughout.
     */
    public static void resetPageIds(Activity activity, DatabaseHelper databaseHelper) {
        String tableName = activity.getString(R.string.db_tbl_cufile);
        ContentValues values = new ContentValues();
        values.put(activity.getString(R.string.tc_rdb_id), -1);

        SQLiteDatabase db = databaseHelper.getWritableDatabase();
        db.update(tableName, values, null, null);
    }
    /**
     * The result is true whenever the delete ran, whatever the number of rows deleted.
     */
    public static boolean deleteAll(Activity activity, DatabaseHelper databaseHelper) {
        String tableName = activity.getString(R.string.db_tbl_cufile);
        SQLiteDatabase db = databaseHelper.getWritableDatabase();
        // A null where clause makes SQLite delete every row; delete returns the number of rows
        // removed.
        return (db.delete(tableName, null, null) >= 0);
    }
    /**
     * Removes all rows whose parent type and parent id match the arguments.
     */
    public static void deleteByParent(long pid, int pType, Activity activity, DatabaseHelper databaseHelper) {
        // The photo manager call runs before the row delete, so the rows for this parent still
        // exist while it runs.
        CufilePhotoManager.deleteAllFiles(pid, pType, activity, databaseHelper);

        String tableName = activity.getString(R.string.db_tbl_cufile);
        String whereClause = activity.getString(R.string.tc_cufile_p_type) + " = ? and " +
                activity.getString(R.string.tc_cufile_pid) + " = ?";
        String[] whereArgs = {
                pType + "",
                pid + ""
        };

        SQLiteDatabase db = databaseHelper.getWritableDatabase();
        db.delete(tableName, whereClause, whereArgs);
    }
    /**
     * Deletes one row by id and returns true once the delete has run, whether or not a row was
     * removed.
     */
    public static boolean deleteById(long id, Activity activity, DatabaseHelper databaseHelper) {
        String tableName = activity.getString(R.string.db_tbl_cufile);
        String whereClause = "_id = ?";
        String[] whereArgs = { id + ""};
        // The file is handed to CufilePhotoManager only when no other row shares its type and
        // name, so a file still referenced elsewhere is kept. This check must come before the
        // delete below, because isUniqueName reads this row through getValues.
        if (CuFileStore.isUniqueName(id, activity, databaseHelper)) {
            CufilePhotoManager.deleteFile(id, activity, databaseHelper);
        }
        SQLiteDatabase db = databaseHelper.getWritableDatabase();
        db.delete(tableName, whereClause, whereArgs);
        return true;
    }
    /**
     * Sets title and description on every row that shares row id's file type and name, not only on
     * row id. For example, if rows 3 and 7 refer to the same file, updateDetails(3, ...) changes
     * both rows. Row id must exist, for the same reason as in isUniqueName.
     */
    public static void updateDetails(long id, String title, String descr, Activity activity, DatabaseHelper databaseHelper) {
        String tableName = activity.getString(R.string.db_tbl_cufile);
        String whereClause = activity.getString(R.string.tc_cufile_f_type) + " = ? AND " +
                activity.getString(R.string.tc_cufile_fname) + " = ?";
        ContentValues oldValues = getValues(id, activity, databaseHelper);
        String fileName = oldValues.getAsString(activity.getString(R.string.tc_cufile_fname));
        int fileType = oldValues.getAsInteger(activity.getString(R.string.tc_cufile_f_type));

        String[] whereArgs = new String[2];
        whereArgs[0] = fileType + "";
        whereArgs[1] = fileName;

        ContentValues values = new ContentValues();
        values.put(activity.getString(R.string.tc_cufile_title), title);
        values.put(activity.getString(R.string.tc_cufile_descr), descr);

        SQLiteDatabase db = databaseHelper.getWritableDatabase();
        db.update(tableName, values, whereClause, whereArgs);
    }
    /**
     * Writes newFileName into the name column of every row that matches row id's file type and old
     * name. The new name is not checked against existing rows; existsFile can be used for that.
     */
    public static void renameFile(long id, String newFileName, Activity activity, DatabaseHelper databaseHelper) {
        String tableName = activity.getString(R.string.db_tbl_cufile);
        String whereClause = activity.getString(R.string.tc_cufile_f_type) + " = ? AND " +
                activity.getString(R.string.tc_cufile_fname) + " = ?";
        ContentValues oldValues = getValues(id, activity, databaseHelper);
        String fileName = oldValues.getAsString(activity.getString(R.string.tc_cufile_fname));
        int fileType = oldValues.getAsInteger(activity.getString(R.string.tc_cufile_f_type));

        String[] whereArgs = new String[2];
        whereArgs[0] = fileType + "";
        whereArgs[1] = fileName;

        ContentValues values = new ContentValues();
        values.put(activity.getString(R.string.tc_cufile_fname), newFileName);

        SQLiteDatabase db = databaseHelper.getWritableDatabase();
        db.update(tableName, values, whereClause, whereArgs);
    }
    /**
     * Attaches every detached row (parent id -1) of parent type pType to parent pid. Detached rows
     * of other parent types keep -1.
     */
    public static void assignParent(long pid, int pType, Activity activity, DatabaseHelper databaseHelper) {
        String tableName = activity.getString(R.string.db_tbl_cufile);
        String whereClause = activity.getString(R.string.tc_cufile_p_type) + " = ? and " +
                activity.getString(R.string.tc_cufile_pid) + " = ?";
        String[] whereArgs = {
                pType + "",
                "-1"
        };

        ContentValues values = new ContentValues();
        values.clear();
        values.put(activity.getString(R.string.tc_cufile_pid), pid);

        SQLiteDatabase db = databaseHelper.getWritableDatabase();
        db.update(tableName, values, whereClause, whereArgs);
    }
    /**
     * Returns the new row id. insertOrThrow raises SQLException on failure instead of returning
     * -1, so callers do not need to check for -1.
     */
    public static long insert(ContentValues values, Activity activity, DatabaseHelper databaseHelper) {
        String tableName = activity.getString(R.string.db_tbl_cufile);
        SQLiteDatabase db = databaseHelper.getWritableDatabase();
        return db.insertOrThrow(tableName, null, values);
    }
    /**
     * Builds one string per row: the first row's string begins with the ltt, a16f and nltt
     * resource strings, and later ones do not. The result is null rather than an empty list when
     * the table has no rows or the query returns no cursor. Each row is loaded again through
     * getValues, which costs one extra query per id.
     */
    public static ArrayList serializeAll(Context context, DatabaseHelper databaseHelper) {
        ArrayList dataset = new ArrayList();
        String tableName = context.getString(R.string.db_tbl_cufile);
        String[] columns = {idColumn};
        SQLiteDatabase db = databaseHelper.getWritableDatabase();
        Cursor cursor = db.query(tableName, columns, null, null, null, null, null, null);

        String lt = context.getString(R.string.lt);
        String nlt = context.getString(R.string.nlt);
        String gt = context.getString(R.string.gt);
        String dr = context.getString(R.string.dr);
        String ndr = context.getString(R.string.ndr);
        String a16 = context.getString(R.string.a16f);
        String ltt = context.getString(R.string.ltt);
        String nltt = context.getString(R.string.nltt);

        int i = 0;
        String serial = ltt + a16 + nltt;
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                do {
                    Long hId = new Long(cursor.getLong(cursor.getColumnIndex(idColumn)));
                    // Each record opens with the dr delimiter, the row id and gt; after the seven
                    // fields it closes with ndr.
                    serial += dr + hId + gt;
                    ContentValues values = getValues(hId, context, databaseHelper);
                    HistoryRow historyRow = new HistoryRow(hId, values);

                    // Each field is wrapped as lt, its index, gt, the base64 payload, then nlt,
                    // the same index and gt. Indices 0 to 6 stand for parent id, file name, title,
                    // description, parent type, file type and timestamp, in that order, and
                    // importRecord relies on the same numbering. For example, a parent id of 5
                    // becomes lt "0" gt, then base64 of "5", then nlt "0" gt. The + "" turns a
                    // null column value into the text "null" before encoding.
                    serial += lt + 0 + gt + BackupHelper.base64Encode(historyRow.getValues().getAsLong(context.getString(R.string.tc_cufile_pid)) + "") + nlt + 0 + gt;
                    serial += lt + 1 + gt + BackupHelper.base64Encode(historyRow.getValues().getAsString(context.getString(R.string.tc_cufile_fname)) + "") + nlt + 1 + gt;
                    serial += lt + 2 + gt + BackupHelper.base64Encode(historyRow.getValues().getAsString(context.getString(R.string.tc_cufile_title)) + "") + nlt + 2 + gt;
                    serial += lt + 3 + gt + BackupHelper.base64Encode(historyRow.getValues().getAsString(context.getString(R.string.tc_cufile_descr)) + "") + nlt + 3 + gt;
                    serial += lt + 4 + gt + BackupHelper.base64Encode(historyRow.getValues().getAsInteger(context.getString(R.string.tc_cufile_p_type)) + "") + nlt + 4 + gt;
                    serial += lt + 5 + gt + BackupHelper.base64Encode(historyRow.getValues().getAsInteger(context.getString(R.string.tc_cufile_f_type)) + "") + nlt + 5 + gt;
                    serial += lt + 6 + gt + BackupHelper.base64Encode(historyRow.getValues().getAsLong(context.getString(R.string.tc_cufile_ts)) + "") + nlt + 6 + gt;
                    serial += ndr;
                    // Appends at the next index; i counts only the records that have been added.
                    dataset.add(i++, serial);
                    // The reset keeps the header prefix on the first record only; later records
                    // start with dr.
                    serial = "";
                } while (cursor.moveToNext());
            } else {
                // An empty table gives null here, while the list methods below return an empty
                // list.
                dataset = null;
            }
        } else {
            dataset = null;
        }

        if (cursor != null) {
            cursor.close();
        }

        return dataset;
    }
    /**
     * Rebuilds one row from its tagged elements and inserts it under the given id. An element is
     * matched by its lt+index+gt prefix, and its payload is everything after the first '>'
     * character, base64-decoded. Elements with no known tag are ignored.
     */
    public static void importRecord(Activity activity, DatabaseHelper databaseHelper, long id, String[] elements, boolean append) {
        ContentValues values = new ContentValues();
        String lt = activity.getString(R.string.lt);
        String gt = activity.getString(R.string.gt);
        try {
            // The _id is set explicitly, so the imported row keeps the id it had in the backup
            // instead of getting a new one.
            values.put(idColumn, id);
            for (String s : elements) {
                // Tags 0, 4, 5 and 6 are parsed as numbers, so a payload that decodes to text such
                // as "null" throws NumberFormatException.
                if (s.startsWith(lt + 0 + gt)) {
                    values.put(activity.getString(R.string.tc_cufile_pid), Long.valueOf(BackupHelper.base64Decode(s.substring(s.indexOf(">")+1, s.length()))));
                } else
                if (s.startsWith(lt + 1 + gt)) {
                    values.put(activity.getString(R.string.tc_cufile_fname), BackupHelper.base64Decode(s.substring(s.indexOf(">")+1, s.length())));
                } else
                if (s.startsWith(lt + 2 + gt)) {
                    values.put(activity.getString(R.string.tc_cufile_title), BackupHelper.base64Decode(s.substring(s.indexOf(">")+1, s.length())));
                } else
                if (s.startsWith(lt + 3 + gt)) {
                    values.put(activity.getString(R.string.tc_cufile_descr), BackupHelper.base64Decode(s.substring(s.indexOf(">")+1, s.length())));
                } else
                if (s.startsWith(lt + 4 + gt)) {
                    values.put(activity.getString(R.string.tc_cufile_p_type), Integer.valueOf(BackupHelper.base64Decode(s.substring(s.indexOf(">")+1, s.length()))));
                } else
                if (s.startsWith(lt + 5 + gt)) {
                    values.put(activity.getString(R.string.tc_cufile_f_type), Integer.valueOf(BackupHelper.base64Decode(s.substring(s.indexOf(">")+1, s.length()))));
                } else
                if (s.startsWith(lt + 6 + gt)) {
                    values.put(activity.getString(R.string.tc_cufile_ts), Long.valueOf(BackupHelper.base64Decode(s.substring(s.indexOf(">")+1, s.length()))));
                }
            }
        } catch (Exception e) {
            // Any parse or decode failure drops the whole record, so nothing is inserted for it.
            // Errors from insert itself are not caught, because the insert sits outside the try.
            values = null;
        }
        if (values != null) {
            insert(values, activity, databaseHelper);
        }
    }
    /**
     * Returns a HistoryRow for each row of the given parent, holding all seven data columns keyed
     * by resource column names. columnId is the string resource id of the sort column, or -1 for
     * database order. If no rows match, the list comes back empty, not null.
     */
    public static ArrayList listByParent(long pid, int pType, int columnId, String sortOrder, Activity activity, DatabaseHelper databaseHelper) {
        ArrayList dataset = new ArrayList();
        String tableName = activity.getString(R.string.db_tbl_cufile);
        String[] columns = {"*"};
        String selection = activity.getString(R.string.tc_cufile_p_type) + " = ? and " +
                           activity.getString(R.string.tc_cufile_pid) + " = ?";
        String[] args = {
                pType + "",
                pid +""
        };

        String sort = null;
        if (columnId != -1) {
            sort = activity.getString(columnId);
            // A non-empty sortOrder is appended after a space; for example, the timestamp column
            // with "DESC" sorts newest first. A null or empty sortOrder leaves SQLite's default
            // ascending order.
            sort += (sortOrder == null || sortOrder.isEmpty()) ? "" : " " + sortOrder;
        }

        // With both filters dropped, pType is ignored as well and every row in the table is
        // returned.
        if (pid == -9999) { // all files
            selection = null;
            args = null;
        }

        SQLiteDatabase db = databaseHelper.getWritableDatabase();
        Cursor c = db.query(tableName, columns, selection, args, null, null, sort, null);

        int i = 0;
        if (c != null) {
            if (c.moveToFirst()) {
                do {
                    Long hId = new Long(c.getLong(c.getColumnIndex(idColumn)));
                    ContentValues values = new ContentValues();
                    values.put(activity.getString(R.string.tc_cufile_pid), c.getLong(c.getColumnIndex(activity.getString(R.string.tc_cufile_pid))));
                    values.put(activity.getString(R.string.tc_cufile_fname), c.getString(c.getColumnIndex(activity.getString(R.string.tc_cufile_fname))));
                    values.put(activity.getString(R.string.tc_cufile_title), c.getString(c.getColumnIndex(activity.getString(R.string.tc_cufile_title))));
                    values.put(activity.getString(R.string.tc_cufile_descr), c.getString(c.getColumnIndex(activity.getString(R.string.tc_cufile_descr))));
                    values.put(activity.getString(R.string.tc_cufile_p_type), c.getInt(c.getColumnIndex(activity.getString(R.string.tc_cufile_p_type))));
                    values.put(activity.getString(R.string.tc_cufile_f_type), c.getInt(c.getColumnIndex(activity.getString(R.string.tc_cufile_f_type))));
                    values.put(activity.getString(R.string.tc_cufile_ts), c.getLong(c.getColumnIndex(activity.getString(R.string.tc_cufile_ts))));

                    HistoryRow historyRow = new HistoryRow(hId, values);
                    dataset.add(i++, historyRow);
                } while (c.moveToNext());
            }
        }

        if (c != null) {
            c.close();
        }

        return dataset;
    }
    /**
     * Takes pType before pid, the reverse of listByParent, and has no -9999 case. Each matching
     * row becomes a TimedValue holding the file type and the row id, which is enough to key rows
     * without loading their text columns.
     */
    public static ArrayList listKeysByParent(int pType, long pid, int columnId, String sortOrder, Activity activity, DatabaseHelper databaseHelper) {
        ArrayList dataset = new ArrayList();
        String tableName = activity.getString(R.string.db_tbl_cufile);
        String[] columns = {
                idColumn,
                activity.getString(R.string.tc_cufile_pid),
                activity.getString(R.string.tc_cufile_f_type)

        };
        String selection = activity.getString(R.string.tc_cufile_p_type) + " = ? and " +
                activity.getString(R.string.tc_cufile_pid) + " = ?";
        String[] args = {
                pType + "",
                pid +""
        };

        String sort = null;
        if (columnId != -1) {
            sort = activity.getString(columnId);
            sort += (sortOrder == null || sortOrder.isEmpty()) ? "" : " " + sortOrder;
        }

        SQLiteDatabase db = databaseHelper.getWritableDatabase();
        Cursor c = db.query(tableName, columns, selection, args, null, null, sort, null);

        int i = 0;
        if (c != null) {
            if (c.moveToFirst()) {
                do {
                    long hId = c.getLong(c.getColumnIndex(idColumn));
                    int fileType = c.getInt(c.getColumnIndex(activity.getString(R.string.tc_cufile_f_type)));
                    TimedValue tv = new TimedValue(fileType, hId);
                    dataset.add(i++, tv);
                } while (c.moveToNext());
            }
        }

        if (c != null) {
            c.close();
        }

        return dataset;
    }
    /**
     * Returns true when at least one row is attached to this parent type and parent id. It is used
     * the same way as existsFile, but matches on the parent pair instead of the file pair.
     */
    public static boolean existsForParent(int pType, long pid, Context context, DatabaseHelper databaseHelper) {
        String tableName = context.getString(R.string.db_tbl_cufile);
        String[] columns = {idColumn};
        String selection = context.getString(R.string.tc_cufile_p_type) + " = ? and " +
                           context.getString(R.string.tc_cufile_pid) + " = ?";
        String[] args = {
                pType + "",
                pid + ""
        };

        SQLiteDatabase db = databaseHelper.getWritableDatabase();
        Cursor c = db.query(tableName, columns, selection, args, null, null, null, null);
        boolean exists = (c != null && c.moveToFirst());

        if (c != null) {
            c.close();
        }
        return exists;
    }
    /**
     * Reads row id into ContentValues keyed by resource column names, with seven data columns and
     * no _id. The result is null when no row has this id, and callers that read fields from it
     * directly must pass an existing id.
     */
    public static ContentValues getValues(long id, Context context, DatabaseHelper databaseHelper) {
        ContentValues values = new ContentValues();
        String tableName = context.getString(R.string.db_tbl_cufile);
        String[] columns = {"*"};
        String selection = "_id = ?";
        String[] args = {
                id + ""
        };

        SQLiteDatabase db = databaseHelper.getWritableDatabase();
        Cursor c = db.query(tableName, columns, selection, args, null, null, null, null);

        if (c != null) {
            if (c.moveToFirst()) {
                values.put(context.getString(R.string.tc_cufile_pid), c.getLong(c.getColumnIndex(context.getString(R.string.tc_cufile_pid))));
                values.put(context.getString(R.string.tc_cufile_fname), c.getString(c.getColumnIndex(context.getString(R.string.tc_cufile_fname))));
                values.put(context.getString(R.string.tc_cufile_title), c.getString(c.getColumnIndex(context.getString(R.string.tc_cufile_title))));
                values.put(context.getString(R.string.tc_cufile_descr), c.getString(c.getColumnIndex(context.getString(R.string.tc_cufile_descr))));
                values.put(context.getString(R.string.tc_cufile_p_type), c.getInt(c.getColumnIndex(context.getString(R.string.tc_cufile_p_type))));
                values.put(context.getString(R.string.tc_cufile_f_type), c.getInt(c.getColumnIndex(context.getString(R.string.tc_cufile_f_type))));
                values.put(context.getString(R.string.tc_cufile_ts), c.getLong(c.getColumnIndex(context.getString(R.string.tc_cufile_ts))));
            } else {
                values = null;
            }
        } else  {
            values = null;
        }

        if (c != null) {
            c.close();
        }

        return values;
    }


}
