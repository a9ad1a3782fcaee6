/*
 * Keeps the app's settings as name/value text rows in one SQLite config table, and builds and
 * seeds the rest of the app's database on first run. The static readers and writers
 * (readAllConfig, getConfigValue, setConfigValue) and their instance twins each open their own
 * DatabaseHelper, run one query or update matched by parameter name, and close it again.
 * initializeDatabase probes each table with a one-row query, creates any table that fails the
 * probe, and fills it with defaults or sample rows. The row ids it gets back link later tables to
 * earlier ones, so the order of its table sections matters. migrateBcpPath and updateBcpPath move
 * the backup folder on disk with moveRecursively and then rewrite the stored backup path.
 */
package app.support;

import android.content.ContentValues;
import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.sqlite.SQLiteOpenHelper;
import android.icu.util.LocaleData;
import android.icu.util.ULocale;

import androidx.core.content.ContextCompat;

import app.dialog.Codes;
import app.dialog.FeatureGate;

import gmin.app.reservations.ts.free.R;

import java.io.File;
import java.util.Calendar;
import java.util.Currency;
import java.util.Locale;

/**
 * Instances carry a Context for the instance methods, while the static methods take the Context as
 * an argument. Both styles work on the same table, whose name comes from the db_tbl_config
 * resource, and match rows by the param_name column.
 */
public class ConfigStore {
    /**
     * Set once by the constructor. readConfigValue, initializeDatabase and setConfig use it for
     * resources and for each DatabaseHelper they open.
     */
    private       Context context;
    private final boolean enabled = false;


    /**
     * Only stores the given Context; no database is opened until an instance method runs.
     */
    public ConfigStore(Context cntxt) {
        context = cntxt;
    }


    /**
     * Returns true only when the config table can be queried and yields exactly one row under
     * LIMIT 1. A missing table and an existing but empty table both give false. Any exception,
     * such as SQLite's no-such-table error, is turned into false. The caller's helper is used and
     * is not closed here, so the caller decides when to close it.
     */
    private static boolean configTableExists(Context cntxt, DatabaseHelper dbHelper) {
        String dbTblConfig = cntxt.getResources().getString(R.string.db_tbl_config);
        try {
            boolean tableExists = false;

            SQLiteOpenHelper db = dbHelper;

            // Empty strings for selection, grouping, having and order add no clause, so this reads
            // the param_name of at most one row. getWritableDatabase opens the helper's database,
            // creating the file if it does not exist yet.
            Cursor cu = db.getWritableDatabase().query(
                    dbTblConfig,
                    new String[]{cntxt.getString(R.string.tc_cfg_param_name)},
                    "",
                    new String[]{},
                    "",
                    "",
                    "",
                    "1");

            // With limit 1 the count is 0 or 1. An empty table gives 0 and is reported as missing,
            // which matters in initializeDatabase, where false here leads to a CREATE TABLE
            // attempt.
            if (cu.getCount() == 1)
                tableExists = true;
            else
                tableExists = false;

            return tableExists;
        } catch (Exception e) {
            return false;
        }
    }


    //======================================================================================
    // Accessor methods
    //======================================================================================

    /**
     * Read all Configuration parameters from database.
     *
     * @return ContentValues that contains configuration param_name-param_value
     */
    public static ContentValues readAllConfig(Context cntxt) {
        // Stays empty when the table is missing or has no rows, so callers get an empty map rather
        // than null in both cases.
        ContentValues configParams = new ContentValues();

        String dbTblConfig = cntxt.getResources().getString(R.string.db_tbl_config);

        boolean tableExists = false;

        // A fresh helper for each call. It is closed at the end whether or not the query
        // succeeded.
        SQLiteOpenHelper db = new DatabaseHelper(cntxt);

        Cursor cu = null;

        String[] colsToReturn;

        colsToReturn = new String[2];
        colsToReturn[0] = cntxt.getString(R.string.tc_cfg_param_name);
        colsToReturn[1] = cntxt.getString(R.string.tc_cfg_param_value);


        try {
            // Null selection, grouping, order and limit read every row of the table. If the query
            // throws, tableExists stays false and cu stays null, so the loop below is skipped and
            // nothing is added.
            cu = db.getWritableDatabase().query(dbTblConfig, colsToReturn, null, null, null, null, null, null);

            tableExists = true;
        } catch (Exception ex) {
        }

        if (tableExists == true) {
            // moveToFirst returns false on an empty result, which also skips the loop and returns
            // an empty map.
            if ((cu != null) && (cu.moveToFirst())) {

                do {
                    String paramName = "";
                    String paramValue = "";

                    // Column indexes are looked up by name on every row. The names come from the
                    // same resources used for colsToReturn, so the lookup always finds a projected
                    // column.
                    paramName = cu.getString(cu.getColumnIndex(cntxt.getResources().getString(R.string.tc_cfg_param_name)));

                    paramValue = cu.getString(cu.getColumnIndex(cntxt.getResources().getString(R.string.tc_cfg_param_value)));

                    // A repeated name would overwrite the earlier value in the map. The config
                    // table that initializeDatabase creates has param_name as its primary key, so
                    // each name appears only once there.
                    configParams.put(paramName, paramValue);
                } while (cu.moveToNext());
            }
        }
        // Close the cursor and db to the end.
        if (cu != null)
            cu.close();

        // Closing the helper closes its cached database connection. The cursor is closed first
        // because it reads through that connection.
        db.close();

        return configParams;
    }

    /**
     * SELECT from database the value of Configuration parameter according to param_name value ("key").
     *
     * @return Value of appropriate parameter, else null
     */
    public static String getConfigValue(Context cntxt, String key) {
        // Each call opens and then closes its own helper, separate from any helper the caller
        // already holds.
        SQLiteOpenHelper db = new DatabaseHelper(cntxt);
        ContentValues cv = new ContentValues();

        String[] colsToReturn;

        colsToReturn = new String[2];
        colsToReturn[0] = cntxt.getResources().getString(R.string.tc_cfg_param_name);
        colsToReturn[1] = cntxt.getResources().getString(R.string.tc_cfg_param_value);

        String[] args;
        args = new String[1];

        Cursor cu = null;

        // Select the parameter row by its name.
        String condition = cntxt.getString(R.string.tc_cfg_param_name) + " = ?";
        // The key is bound to the ? placeholder, so it is compared literally as text and is never
        // spliced into the SQL string.
        args[0] = key;
        String dbTblConfig = cntxt.getResources().getString(R.string.db_tbl_config);

        String result = null;
        try {
            // A missing table throws here, and the catch below leaves result null. Because
            // param_name is the primary key, at most one row can match.
            cu = db.getWritableDatabase().query(dbTblConfig, colsToReturn, condition, args,
                    null, null, null, null);

            if ((cu != null) && (cu.moveToFirst())) {
                // result stays null when no row matches, so callers see null both for an unknown
                // key and for a failed query. A row whose value is SQL NULL also returns null from
                // getString.
                result = cu.getString(cu.getColumnIndex(cntxt.getResources().getString(R.string.tc_cfg_param_value)));
            }

        } catch (Exception ex) {
        }

        // Close the cursor and db to the end.
        if (cu != null)
            cu.close();

        db.close();

        return result;
    }


    /**
     * Moves a file or a whole directory tree to destinationPath, depth first. Each regular file is
     * renamed into place, and each source directory is deleted after its children have been moved.
     * Any failed rename, mkdirs or delete throws a RuntimeException at once, so a failure partway
     * leaves part of the tree at the old place and part at the new one. File.renameTo may not be
     * able to move a file between different filesystems.
     */
    private static void moveRecursively(File file,
                                        File destinationPath) {
        if (file.isDirectory()) {
            // Each child keeps its name under the matching destination folder. For example,
            // old/a/b.zip moves to new/a/b.zip, and new/a is created when its first file is moved.
            for (File fileToMove : file.listFiles())
                moveRecursively(fileToMove,
                        new File(destinationPath, fileToMove.getName()));
            // Runs after the loop, when the directory should be empty. An empty source directory
            // is removed without a counterpart being made at the destination, because destination
            // folders are only created for files.
            if (!file.delete())
                throw new RuntimeException();
        } else {
            // mkdirs builds every missing parent folder in one call. It is skipped when the parent
            // already exists because mkdirs returns false in that case, which would otherwise
            // throw.
            if (!destinationPath.getParentFile().exists())
                if (!destinationPath.getParentFile().mkdirs())
                    throw new RuntimeException();
            // A source that does not exist is not a directory, so it reaches this rename, which
            // fails and throws.
            if (!file.renameTo(destinationPath))
                throw new RuntimeException();
        }
    }


    /**
     * Changes only a row that already exists. The update touches rows whose param_name equals key,
     * and a key with no row changes nothing and reports nothing. There is no catch here, so a
     * missing table or another database error reaches the caller.
     */
    public static void setConfigValue(Context cntxt, String key, String value) {
        SQLiteOpenHelper db = new DatabaseHelper(cntxt);
        ContentValues cv = new ContentValues();
        String[] args;

        // Update the parameter row by its name.
        String condition = cntxt.getString(R.string.tc_cfg_param_name) + " = ?";
        args = new String[1];
        args[0] = key;
        String dbTblConfig = cntxt.getResources().getString(R.string.db_tbl_config);
        cv.clear();
        // String concatenation turns a null value into the four-letter text null rather than SQL
        // NULL. Only the value column is set, so the row's name stays as it was.
        cv.put(cntxt.getString(R.string.tc_cfg_param_value), "" + value);

        // The returned count of changed rows is ignored, so 0 and 1 look the same to the caller.
        db.getWritableDatabase().update(dbTblConfig, cv, condition, args);

        db.close();
    }


    /**
     * Moves the backup files to the app's external files dir and stores that path in the config table.
     */
    public static void migrateBcpPath(Context cntxt) {

        // getExternalFilesDirs returns one entry per storage volume, and entry 0 is the primary
        // shared storage. An entry is null when that volume is not available, and in that case
        // nothing below runs.
        File[] exStoragePaths = ContextCompat.getExternalFilesDirs(cntxt, null);

        // ***** Initialization. - Make sure we have external env. dir.
        if (exStoragePaths[0] == null)
            return;

        // This helper is only used to probe the table and to write the new path. Reading the old
        // path goes through getConfigValue, which opens and closes a separate helper.
        SQLiteOpenHelper dbHelper = new DatabaseHelper(cntxt);

        ContentValues cv = new ContentValues();
        // condition and args select the single row whose name is the bcp_path parameter. The same
        // pair drives the update at the end.
        String condition = cntxt.getString(R.string.tc_cfg_param_name) + " = ?";
        String[] args = new String[1];
        args[0] = cntxt.getString(R.string.app_cfg_param_bcp_path);
        String dbTblConfig = cntxt.getResources().getString(R.string.db_tbl_config);

        // If the config table is missing or empty, nothing is moved and nothing is stored. The
        // helper is closed before returning.
        if (!configTableExists(cntxt, (DatabaseHelper) dbHelper)) {
            dbHelper.close();
            return;
        }

        // Null when the parameter row is missing. That skips the move below, but the update still
        // runs and then matches no row.
        String bcpPath = ConfigStore.getConfigValue(cntxt, cntxt.getString(R.string.app_cfg_param_bcp_path));
        // File concatenation uses File.toString, so the new path is the primary app files folder,
        // a separator and the subfolder name from the appSafSubDirName_prefix resource.
        String bcpPathNew = exStoragePaths[0] + File.separator + cntxt.getString(R.string.appSafSubDirName_prefix);

        // Equal paths mean the files are already in place, so nothing is moved. The row is still
        // rewritten below with the same text.
        if ((bcpPath != null) && !bcpPath.equals(bcpPathNew)) {

            try {
                // Errors from the move are printed and otherwise ignored. The path update below
                // runs whether or not every file was moved.
                moveRecursively(new File(bcpPath), new File(bcpPathNew));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Store the new backup path in the config table.
        cv.clear();
        // Setting param_name to the name it already has leaves the row's key unchanged; only the
        // value can differ.
        cv.put(cntxt.getString(R.string.tc_cfg_param_name), cntxt.getString(R.string.app_cfg_param_bcp_path));
        cv.put(cntxt.getString(R.string.tc_cfg_param_value), bcpPathNew);
        try {
            // Failures of the update are swallowed, and the helper is still closed afterwards.
            dbHelper.getWritableDatabase().update(dbTblConfig, cv, condition, args);

        } catch (Exception ex)
        {
        }

        dbHelper.close();
    }


    /**
     * Moves the backup files to the app's external files dir and stores that path in the config table,
     * using the given helper, which is left open.
     */
    public static void updateBcpPath(Context cntxt, DatabaseHelper dbHelper) {

        // Same steps as migrateBcpPath, but on the caller's helper, which this method never
        // closes. The caller owns that connection and closes it when done.
        File[] exStoragePaths = ContextCompat.getExternalFilesDirs(cntxt, null);

        // ***** Initialization. - Make sure we have external env. dir.
        if (exStoragePaths[0] == null)
            return;

        ContentValues cv = new ContentValues();
        String condition = cntxt.getString(R.string.tc_cfg_param_name) + " = ?";
        String[] args = new String[1];
        args[0] = cntxt.getString(R.string.app_cfg_param_bcp_path);
        String dbTblConfig = cntxt.getResources().getString(R.string.db_tbl_config);

        // Returns without closing dbHelper, unlike migrateBcpPath, because the helper belongs to
        // the caller.
        if (!configTableExists(cntxt, dbHelper)) {
            return;
        }

        // modify DB path (Path = ExternalStorage + Folder)
        String bcpPath = ConfigStore.getConfigValue(cntxt, cntxt.getString(R.string.app_cfg_param_bcp_path));
        String bcpPathNew = exStoragePaths[0] + File.separator + cntxt.getString(R.string.appSafSubDirName_prefix);

        if (bcpPathNew == null)
            return;


        // The move runs only when a path is stored and differs from the new one. A stored path
        // equal to the new one, as written by initializeDatabase on the same device, skips it.
        if ((bcpPath != null) && !bcpPath.equals(bcpPathNew)) {

            try {
                moveRecursively(new File(bcpPath), new File(bcpPathNew));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }


        cv.clear();
        cv.put(cntxt.getString(R.string.tc_cfg_param_name), cntxt.getString(R.string.app_cfg_param_bcp_path));
        cv.put(cntxt.getString(R.string.tc_cfg_param_value), bcpPathNew);
        try {
            // Any failure of the update is swallowed and the caller gets no signal. dbHelper stays
            // open for the caller either way.
            dbHelper.getWritableDatabase().update(dbTblConfig, cv, condition, args);
        } catch (Exception ex)
        {
        }
    }


    //======================================================================================
    // BEGIN ACCESSOR methods
    //======================================================================================

    /**
     * SELECT from database the value of Configuration parameter according to param_name value ("key").
     *
     * @return Value of appropriate parameter, else null
     */
    public String readConfigValue(String key) {
        // Instance twin of getConfigValue. It runs the same parameterized query and has the same
        // null result rules, but takes resources from the stored context instead of an argument.
        SQLiteOpenHelper db = new DatabaseHelper(context);
        ContentValues cv = new ContentValues();

        String[] colsToReturn;

        colsToReturn = new String[2];
        colsToReturn[0] = context.getResources().getString(R.string.tc_cfg_param_name);
        colsToReturn[1] = context.getResources().getString(R.string.tc_cfg_param_value);

        String[] args;
        args = new String[1];

        Cursor cu = null;

        // Select the parameter row by its name.
        String condition = context.getString(R.string.tc_cfg_param_name) + " = ?";
        args[0] = key;
        String dbTblConfig = context.getResources().getString(R.string.db_tbl_config);

        String result = null;
        try {
            // A missing table throws here and the catch leaves result null. At most one row
            // matches because param_name is the primary key.
            cu = db.getWritableDatabase().query(dbTblConfig, colsToReturn, condition, args,
                    null, null, null, null);

            if ((cu != null) && (cu.moveToFirst())) {
                // result stays null for an unknown key, for a failed query and for a stored SQL
                // NULL.
                result = cu.getString(cu.getColumnIndex(context.getResources().getString(R.string.tc_cfg_param_value)));
            }

        } catch (Exception ex)
        {
        }

        // Close the cursor and db to the end.
        if (cu != null)
            cu.close();

        db.close();

        return result;
    }
    //======================================================================================
    // END ACCESSOR methods
    //======================================================================================

//======================================================================================
// Initialization
//======================================================================================


    /**
     * Creates missing tables, initializes the config parameters and fills the other new tables with sample data.
     */
    public boolean initializeDatabase(String deviceLanguage) {
        // success only changes just before the return, so the method returns true whenever it runs
        // to the end. Exceptions from inserts that sit outside a try leave the method instead of
        // producing false.
        boolean success = false;

        ContentValues cv = new ContentValues();


        // r reads resources through the application context. The few lines that call
        // context.getString read the same resource ids through the stored context.
        Resources r = context.getApplicationContext().getResources();

        // One helper serves every table below. getWritableDatabase hands back the same open
        // connection on each call until db.close near the end.
        SQLiteOpenHelper db = new DatabaseHelper(context);


        // ***** Config table
        String dbTblConfig = context.getResources().getString(R.string.db_tbl_config);

        // cu holds the cursor from the most recent table probe and is reassigned by each section
        // below.
        Cursor cu = null;
        boolean tableExists = false;

        // A false result, meaning a missing or empty table, leads to CREATE TABLE. If the table
        // exists but is empty, the CREATE throws, the catch below swallows it, and none of the
        // default parameters are inserted.
        if (!configTableExists(context, (DatabaseHelper) db)) {
            // Table does not exist, so create one.
            String sqlCmd;
            // param_name is the primary key, so each parameter name can appear once. A second
            // insert with the same name makes insertOrThrow throw.
            sqlCmd = "CREATE TABLE " +
                    dbTblConfig +
                    "(" +
                    r.getString(R.string.tc_cfg_param_name) + " TEXT PRIMARY KEY," +
                    r.getString(R.string.tc_cfg_param_value) + " TEXT" +
                    " )";

            // All defaults share this one try. The first failing statement ends the config setup,
            // and every parameter after it is left out.
            try {
                db.getWritableDatabase().execSQL(sqlCmd);
                // setVersion writes SQLite's user_version and setLocale sets the locale for the
                // LOCALIZED collation. Both calls are repeated after several of the tables below.
                db.getWritableDatabase().setVersion(1);
                db.getWritableDatabase().setLocale(Locale.getDefault());


                cv.clear();

                cv.put(r.getString(R.string.tc_cfg_param_name), r.getString(R.string.app_cfg_param_show_days));
                // Every value in this table lands in the TEXT param_value column. Numbers are
                // written as text, often by concatenating onto an empty string, as the next
                // parameter does with 15.
                cv.put(r.getString(R.string.tc_cfg_param_value), "1,2,3,4,5,6");
                db.getWritableDatabase().insertOrThrow(dbTblConfig, null, cv);
                cv.clear();

                cv.put(r.getString(R.string.tc_cfg_param_name), r.getString(R.string.app_cfg_param_time_slot_size));
                cv.put(r.getString(R.string.tc_cfg_param_value), "" + "15");
                db.getWritableDatabase().insertOrThrow(dbTblConfig, null, cv);
                cv.clear();

                cv.put(r.getString(R.string.tc_cfg_param_name), r.getString(R.string.app_cfg_param_keep_days));
                cv.put(r.getString(R.string.tc_cfg_param_value), "ALWAYS");
                db.getWritableDatabase().insertOrThrow(dbTblConfig, null, cv);
                cv.clear();

                cv.put(r.getString(R.string.tc_cfg_param_name), r.getString(R.string.app_cfg_param_show_from_hour));
                cv.put(r.getString(R.string.tc_cfg_param_value), "9:00");
                db.getWritableDatabase().insertOrThrow(dbTblConfig, null, cv);
                cv.clear();

                cv.put(r.getString(R.string.tc_cfg_param_name), r.getString(R.string.app_cfg_param_show_to_hour));
                cv.put(r.getString(R.string.tc_cfg_param_value), "17:00");
                db.getWritableDatabase().insertOrThrow(dbTblConfig, null, cv);
                cv.clear();

                cv.put(r.getString(R.string.tc_cfg_param_name), r.getString(R.string.app_cfg_param_use_as_label));
                // getInteger returns an int, which goes into the TEXT column. SQLite's text
                // affinity stores it as text.
                cv.put(r.getString(R.string.tc_cfg_param_value), r.getInteger(R.integer.OPT_LABEL_USE_VEHICLE));
                db.getWritableDatabase().insertOrThrow(dbTblConfig, null, cv);
                cv.clear();

                // -------------------------------------------  ---------------------------------------------------
                if (deviceLanguage.length() < 2)
                    deviceLanguage = "en";

                // At this point deviceLanguage has at least two characters, because a shorter one,
                // such as an empty string, was replaced by en just above. A null deviceLanguage
                // would have thrown on length(), ending the config setup through the catch below.
                cv.put(r.getString(R.string.tc_cfg_param_name), r.getString(R.string.app_cfg_param_language));
                cv.put(r.getString(R.string.tc_cfg_param_value), deviceLanguage);
                db.getWritableDatabase().insertOrThrow(dbTblConfig, null, cv);
                cv.clear();

                cv.put(r.getString(R.string.tc_cfg_param_name), r.getString(R.string.app_cfg_param_sms_sign));
                cv.put(r.getString(R.string.tc_cfg_param_value), "Android Application");
                db.getWritableDatabase().insertOrThrow(dbTblConfig, null, cv);
                cv.clear();

                cv.put(r.getString(R.string.tc_cfg_param_name), r.getString(R.string.app_cfg_param_calendar_layout_type));
                cv.put(r.getString(R.string.tc_cfg_param_value), "" + r.getInteger(R.integer.CALENDAR_LAYOUT_TYPE_SINGLE_COLUMN_PER_DAY));
                db.getWritableDatabase().insertOrThrow(dbTblConfig, null, cv);
                cv.clear();

                cv.put(r.getString(R.string.tc_cfg_param_name), r.getString(R.string.app_cfg_param_view_days));
                cv.put(r.getString(R.string.tc_cfg_param_value), "7");
                db.getWritableDatabase().insertOrThrow(dbTblConfig, null, cv);
                cv.clear();

                cv.put(r.getString(R.string.tc_cfg_param_name), r.getString(R.string.app_cfg_param_lastSyncTs));
                // Stored as the text -1, not as a number, because it is concatenated onto an empty
                // string.
                cv.put(r.getString(R.string.tc_cfg_param_value), "" + "-1");
                db.getWritableDatabase().insertOrThrow(dbTblConfig, null, cv);
                cv.clear();

                cv.put(r.getString(R.string.tc_cfg_param_name), r.getString(R.string.app_cfg_param_dev1));
                cv.put(r.getString(R.string.tc_cfg_param_value), "");
                db.getWritableDatabase().insertOrThrow(dbTblConfig, null, cv);
                cv.clear();

                cv.put(r.getString(R.string.tc_cfg_param_name), r.getString(R.string.app_cfg_param_dev2));
                cv.put(r.getString(R.string.tc_cfg_param_value), "");
                db.getWritableDatabase().insertOrThrow(dbTblConfig, null, cv);
                cv.clear();

                cv.put(r.getString(R.string.tc_cfg_param_name), r.getString(R.string.app_cfg_param_useGsm));
                // N is stored only when the device reports neither SMS nor voice capability.
                // Either one alone gives Y.
                if (PhoneActions.isSmsCapable(context) == false && PhoneActions.isVoiceCapable(context) == false) {
                    cv.put(r.getString(R.string.tc_cfg_param_value), "" + "N");
                } else {
                    cv.put(r.getString(R.string.tc_cfg_param_value), "" + "Y");
                }
                db.getWritableDatabase().insertOrThrow(dbTblConfig, null, cv);
                cv.clear();

                // ------------------ BEGIN: global backups path ---------------------------------
                FeatureGate featureGate = new FeatureGate();

                // Index 0 is the primary external files folder. The path is built the same way as
                // in migrateBcpPath and updateBcpPath, so on the same device those methods later
                // find the stored path equal and move nothing.
                String path = ContextCompat.getExternalFilesDirs(context, null)[0] + File.separator + context.getString(R.string.appSafSubDirName_prefix);

                cv.put(r.getString(R.string.tc_cfg_param_name), r.getString(R.string.app_cfg_param_bcp_path));
                cv.put(r.getString(R.string.tc_cfg_param_value), path);
                db.getWritableDatabase().insertOrThrow(dbTblConfig, null, cv);
                cv.clear();

                File file = new File(path);
                // The folder is created only if it is not already a directory. The result of
                // mkdirs is not checked, and setup continues either way.
                if (!file.isDirectory()) {
                    try {
                        file.mkdirs();
                    } catch (Exception ex) {
                    }
                }
                // ------------------ END: global backups path ---------------------------------

                // ------------------ BEGIN: global complex app params ---------------------------------
                cv.put(r.getString(R.string.tc_cfg_param_name), r.getString(R.string.appCfg_rmdToneName));
                cv.put(r.getString(R.string.tc_cfg_param_value), "");
                db.getWritableDatabase().insertOrThrow(dbTblConfig, null, cv);
                cv.clear();

                cv.put(r.getString(R.string.tc_cfg_param_name), r.getString(R.string.appCfg_rmdToneUriStr));
                cv.put(r.getString(R.string.tc_cfg_param_value), "");
                db.getWritableDatabase().insertOrThrow(dbTblConfig, null, cv);
                cv.clear();

                cv.put(r.getString(R.string.tc_cfg_param_name), r.getString(R.string.appCfg_rmdVolume));
                // The integer 5 becomes the text 5 through concatenation.
                cv.put(r.getString(R.string.tc_cfg_param_value), "" + 5);
                db.getWritableDatabase().insertOrThrow(dbTblConfig, null, cv);
                cv.clear();

                cv.put(r.getString(R.string.tc_cfg_param_name), r.getString(R.string.appCfg_alertPeriodMs));
                // 15 * 1000 is 15000, stored as text and matching the Ms in the parameter name.
                cv.put(r.getString(R.string.tc_cfg_param_value), "" + (15 * 1000)); // 15s
                db.getWritableDatabase().insertOrThrow(dbTblConfig, null, cv);
                cv.clear();


                cv.put(r.getString(R.string.tc_cfg_param_name), r.getString(R.string.appCfg_msgSimpleTemplate));
                // Message templates are copied from string resources at setup time. They take the
                // language active at that moment, and later resource changes do not alter the
                // stored rows.
                cv.put(r.getString(R.string.tc_cfg_param_value), "" + r.getString(R.string.msgText_simpleMessage_default));
                db.getWritableDatabase().insertOrThrow(dbTblConfig, null, cv);
                cv.clear();

                cv.put(r.getString(R.string.tc_cfg_param_name), r.getString(R.string.appCfg_msgExtTemplate));
                cv.put(r.getString(R.string.tc_cfg_param_value), "" + r.getString(R.string.msgText_extendedMessage_default));
                db.getWritableDatabase().insertOrThrow(dbTblConfig, null, cv);
                cv.clear();

                cv.put(r.getString(R.string.tc_cfg_param_name), r.getString(R.string.appCfg_msgRmdTemplate));
                cv.put(r.getString(R.string.tc_cfg_param_value), "" + r.getString(R.string.msgText_reminder_default));
                db.getWritableDatabase().insertOrThrow(dbTblConfig, null, cv);
                cv.clear();

                cv.put(r.getString(R.string.tc_cfg_param_name), r.getString(R.string.appCfg_adCnt_dpAct));
                // Stored as the text 0, as is the next parameter.
                cv.put(r.getString(R.string.tc_cfg_param_value), "" + 0);
                db.getWritableDatabase().insertOrThrow(dbTblConfig, null, cv);
                cv.clear();

                cv.put(r.getString(R.string.tc_cfg_param_name), r.getString(R.string.appCfg_adCnt_mtvAct));
                cv.put(r.getString(R.string.tc_cfg_param_value), "" + 0);
                db.getWritableDatabase().insertOrThrow(dbTblConfig, null, cv);
                cv.clear();

                cv.put(r.getString(R.string.tc_cfg_param_name), r.getString(R.string.appCfg_defaultRsvDur));
                cv.put(r.getString(R.string.tc_cfg_param_value), "" + 0);
                db.getWritableDatabase().insertOrThrow(dbTblConfig, null, cv);
                cv.clear();

                cv.put(r.getString(R.string.tc_cfg_param_name), r.getString(R.string.appCfg_defaultRsvRmd));
                // The text -1 is stored here and for the next parameter.
                cv.put(r.getString(R.string.tc_cfg_param_value), "" + "-1");
                db.getWritableDatabase().insertOrThrow(dbTblConfig, null, cv);
                cv.clear();

                cv.put(r.getString(R.string.tc_cfg_param_name), r.getString(R.string.appCfg_defaultRsvSmsRmd));
                cv.put(r.getString(R.string.tc_cfg_param_value), "" + "-1");
                db.getWritableDatabase().insertOrThrow(dbTblConfig, null, cv);
                cv.clear();

                // Currency.getInstance throws IllegalArgumentException for a locale that has no
                // country, such as a language-only locale. In that case payUnits stays empty and
                // the unit text from resources is used below.
                Locale locale = context.getResources().getConfiguration().locale;
                String payUnits = "";
                try {
                    Currency currency = Currency.getInstance(locale);
                    payUnits = currency.getSymbol();
                } catch (Exception ce) {
                }

                // Empty also covers a symbol lookup that threw. The stored unit therefore comes
                // either from the locale's currency or from text_defaultPayUnit.
                if (payUnits.isEmpty()) {
                    payUnits = r.getString(R.string.text_defaultPayUnit);
                }

                cv.put(r.getString(R.string.tc_cfg_param_name), r.getString(R.string.appCfg_paymentUnits));
                cv.put(r.getString(R.string.tc_cfg_param_value), "" + payUnits);
                db.getWritableDatabase().insertOrThrow(dbTblConfig, null, cv);
                cv.clear();

                cv.put(r.getString(R.string.tc_cfg_param_name), r.getString(R.string.appCfg_msgAutoConfirmOnRsvCreatedTemplate));
                cv.put(r.getString(R.string.tc_cfg_param_value), "" + r.getString(R.string.msgText_autoConfirm_created));
                db.getWritableDatabase().insertOrThrow(dbTblConfig, null, cv);
                cv.clear();

                cv.put(r.getString(R.string.tc_cfg_param_name), r.getString(R.string.appCfg_msgAutoConfirmOnRsvCancelTemplate));
                cv.put(r.getString(R.string.tc_cfg_param_value), "" + r.getString(R.string.msgText_autoConfirm_cancelled));
                db.getWritableDatabase().insertOrThrow(dbTblConfig, null, cv);
                cv.clear();


                cv.put(r.getString(R.string.tc_cfg_param_name), r.getString(R.string.appCfg_autoSmsOnRsvCreated));
                // Both auto-SMS flags, for created and for cancelled reservations, start as the
                // text 0.
                cv.put(r.getString(R.string.tc_cfg_param_value), "" + "0");
                db.getWritableDatabase().insertOrThrow(dbTblConfig, null, cv);
                cv.clear();

                cv.put(r.getString(R.string.tc_cfg_param_name), r.getString(R.string.appCfg_autoSmsOnRsvCancelled));
                cv.put(r.getString(R.string.tc_cfg_param_value), "" + "0");
                db.getWritableDatabase().insertOrThrow(dbTblConfig, null, cv);
                cv.clear();


                // --------------------- Webcalendar companyDetails configs ----------------------
                cv.put(r.getString(R.string.tc_cfg_param_name), r.getString(R.string.appCfg_webCal_coName));
                // The web-calendar company details start as empty text. The two coordinates below
                // start as the text 0.
                cv.put(r.getString(R.string.tc_cfg_param_value), "" + "");
                db.getWritableDatabase().insertOrThrow(dbTblConfig, null, cv);
                cv.clear();

                cv.put(r.getString(R.string.tc_cfg_param_name), r.getString(R.string.appCfg_webCal_coDescr));
                cv.put(r.getString(R.string.tc_cfg_param_value), "" + "");
                db.getWritableDatabase().insertOrThrow(dbTblConfig, null, cv);
                cv.clear();

                cv.put(r.getString(R.string.tc_cfg_param_name), r.getString(R.string.appCfg_webCal_coTel));
                cv.put(r.getString(R.string.tc_cfg_param_value), "" + "");
                db.getWritableDatabase().insertOrThrow(dbTblConfig, null, cv);
                cv.clear();

                cv.put(r.getString(R.string.tc_cfg_param_name), r.getString(R.string.appCfg_webCal_coEma));
                cv.put(r.getString(R.string.tc_cfg_param_value), "" + "");
                db.getWritableDatabase().insertOrThrow(dbTblConfig, null, cv);
                cv.clear();

                cv.put(r.getString(R.string.tc_cfg_param_name), r.getString(R.string.appCfg_webCal_coLocLat));
                cv.put(r.getString(R.string.tc_cfg_param_value), "" + "0");
                db.getWritableDatabase().insertOrThrow(dbTblConfig, null, cv);
                cv.clear();

                cv.put(r.getString(R.string.tc_cfg_param_name), r.getString(R.string.appCfg_webCal_coLocLng));
                cv.put(r.getString(R.string.tc_cfg_param_value), "" + "0");
                db.getWritableDatabase().insertOrThrow(dbTblConfig, null, cv);
                cv.clear();


                cv.put(r.getString(R.string.tc_cfg_param_name), r.getString(R.string.appCfg_webCal_subDir));
                cv.put(r.getString(R.string.tc_cfg_param_value), "" + "");
                db.getWritableDatabase().insertOrThrow(dbTblConfig, null, cv);
                cv.clear();

                cv.put(r.getString(R.string.tc_cfg_param_name), r.getString(R.string.appCfg_webCal_pass));
                cv.put(r.getString(R.string.tc_cfg_param_value), "" + "");
                db.getWritableDatabase().insertOrThrow(dbTblConfig, null, cv);
                cv.clear();

                cv.put(r.getString(R.string.tc_cfg_param_name), r.getString(R.string.appCfg_webCal_orderNo));
                cv.put(r.getString(R.string.tc_cfg_param_value), "" + "");
                db.getWritableDatabase().insertOrThrow(dbTblConfig, null, cv);
                cv.clear();

                // --------------------- ---------------------- ---------------------- -----------------
                cv.put(r.getString(R.string.tc_cfg_param_name), r.getString(R.string.appCfg_webCal_labelType));
                // The default label type comes from a string resource, not from a literal.
                cv.put(r.getString(R.string.tc_cfg_param_value), "" + r.getString(R.string.webCal_labelType_DEFAULT));
                db.getWritableDatabase().insertOrThrow(dbTblConfig, null, cv);
                cv.clear();


                cv.put(r.getString(R.string.tc_cfg_param_name), r.getString(R.string.appCfg_msg2employeeOnRsvActionTemplate));
                cv.put(r.getString(R.string.tc_cfg_param_value), "" + r.getString(R.string.msgText_employeeMessage_default));
                db.getWritableDatabase().insertOrThrow(dbTblConfig, null, cv);
                cv.clear();

                cv.put(r.getString(R.string.tc_cfg_param_name), r.getString(R.string.appCfg_autoSms2EmployeeOnRsvAction));
                cv.put(r.getString(R.string.tc_cfg_param_value), "" + "0");
                // cv is not cleared after this insert. The clear after the measurement lookup
                // empties it before the next parameter is put.
                db.getWritableDatabase().insertOrThrow(dbTblConfig, null, cv);

                ULocale uLocale = ULocale.getDefault();
                // getMeasurementSystem maps the default ICU locale to SI, US or UK. isImperial
                // becomes 1 only for US or UK, so a locale such as fr_FR stores 0 and en_US stores
                // 1.
                LocaleData.MeasurementSystem ms = LocaleData.getMeasurementSystem(uLocale);
                int isImperial = 0;
                if (ms != LocaleData.MeasurementSystem.SI) { // SI, UK, US
                    if (ms == LocaleData.MeasurementSystem.UK || ms == LocaleData.MeasurementSystem.US) {
                        isImperial = 1;
                    }
                }
                cv.clear();
                cv.put(r.getString(R.string.tc_cfg_param_name), r.getString(R.string.appCfg_distanceUnit));
                cv.put(r.getString(R.string.tc_cfg_param_value), "" + isImperial);
                db.getWritableDatabase().insertOrThrow(dbTblConfig, null, cv);
                cv.clear();


            } catch (Exception ex) {
            }
        }
        // ***** End of Config table


        // ***** Customer groups table
        long[] groupsRowId = new long[17];

        // groupsRowId has 17 slots, but only the first 15 are filled, and only when the group
        // table is created here. If the table already exists, every slot stays 0 and the sample
        // customers and reservations below refer to group id 0.
        String dbCuGrpTable = r.getString(R.string.db_tbl_cugrp);

        cu = null;
        tableExists = false;
        try {
            // A query on _id with LIMIT 1 is the existence probe for each table below. It throws
            // when the table is missing, which is the only way tableExists becomes false. Unlike
            // configTableExists, an empty table counts as present.
            cu = db.getWritableDatabase().query(dbCuGrpTable, new String[]{"_id"}, "",
                    new String[]{}, "", "", "", "1");
            tableExists = true;
        } catch (Exception e) {
            tableExists = false;
        }
        if (tableExists == false) {
            // Table does not exist, so create one.
            String sqlCmd;
            // _id is AUTOINCREMENT, so ids of deleted groups are not handed out again. List
            // position and the rdb id start at -1 unless set.
            sqlCmd = "CREATE TABLE " +
                    dbCuGrpTable +
                    "(" +
                    "_id INTEGER PRIMARY KEY AUTOINCREMENT," +

                    r.getString(R.string.tc_cugrp_name) + " TEXT DEFAULT ''," +
                    r.getString(R.string.tc_cugrp_note) + " TEXT DEFAULT ''," +
                    r.getString(R.string.tc_cugrp_is_default) + " INTEGER DEFAULT 0," +
                    r.getString(R.string.tc_cugrp_available) + " INTEGER DEFAULT 1," +
                    r.getString(R.string.tc_cugrp_const_id) + " INTEGER DEFAULT 1," +

                    r.getString(R.string.tc_grp_list_position) + " INTEGER DEFAULT -1," +

                    r.getString(R.string.tc_rdb_id) + " INTEGER DEFAULT " + -1 +
                    " )";

            // A failed CREATE is swallowed, but the inserts below are outside this try. The first
            // failing insertOrThrow then propagates out of initializeDatabase.
            try {
                db.getWritableDatabase().execSQL(sqlCmd);
            } catch (Exception ex) {
            }

            db.getWritableDatabase().setVersion(1);
            db.getWritableDatabase().setLocale(Locale.getDefault());



            cv.clear();

            // groups and grpConstId are parallel arrays: entry j gives both the group's name
            // resource and its constant id.
            int[] groups = new int[]{
                    R.string.test_cu_grp1_name,
                    R.string.test_cu_grp2_name,
                    R.string.test_cu_grp3_name,
                    R.string.test_cu_grp4_name,
                    R.string.test_cu_grp5_name,
                    R.string.test_cu_grp6_name,
                    R.string.test_cu_grp7_name,
                    R.string.test_cu_grp8_name,
                    R.string.test_cu_grp9_name,
                    R.string.test_cu_grp10_name,
                    R.string.test_cu_grp11_name,
                    R.string.test_cu_grp12_name,
                    R.string.test_cu_grp13_name,
                    R.string.test_cu_grp14_name,
                    R.string.test_cu_grp15_name};

            int[] grpConstId = new int[]{R.integer.SERVANT1_CONST_ID,
                    R.integer.SERVANT2_CONST_ID,
                    R.integer.SERVANT3_CONST_ID,
                    R.integer.SERVANT4_CONST_ID,
                    R.integer.SERVANT5_CONST_ID,
                    R.integer.SERVANT6_CONST_ID,
                    R.integer.SERVANT7_CONST_ID,
                    R.integer.SERVANT8_CONST_ID,
                    R.integer.SERVANT9_CONST_ID,
                    R.integer.SERVANT10_CONST_ID,
                    R.integer.SERVANT11_CONST_ID,
                    R.integer.SERVANT12_CONST_ID,
                    R.integer.SERVANT13_CONST_ID,
                    R.integer.SERVANT14_CONST_ID,
                    R.integer.SERVANT15_CONST_ID,
            };

            // testSetIndex chooses which entries to seed and in what order. Listing 0 to 14 seeds
            // all fifteen in array order, and groupsRowId[j] records each new row id under the
            // same index.
            int[] testSetIndex = new int[]{0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14};

            for (int i = 0; i < testSetIndex.length; i++) {
                int j = testSetIndex[i];

                cv.clear();

                cv.put(r.getString(R.string.tc_cugrp_name), r.getString(groups[j]));
                // The note repeats the group name.
                cv.put(r.getString(R.string.tc_cugrp_note), r.getString(groups[j]));

                // Only entry 0, the first seeded group, is flagged as default.
                if (j == 0)
                    cv.put(r.getString(R.string.tc_cugrp_is_default), 1);
                else
                    cv.put(r.getString(R.string.tc_cugrp_is_default), 0);

                cv.put(r.getString(R.string.tc_cugrp_available), 1);
                cv.put(r.getString(R.string.tc_cugrp_const_id), r.getInteger(grpConstId[j]));

                // The constant id is used as an index into GroupRepository.slotOrder, so every
                // SERVANTn_CONST_ID value must be a valid index of that array.
                cv.put(r.getString(R.string.tc_grp_list_position), GroupRepository.slotOrder[ r.getInteger(grpConstId[j]) ]);

                // insertOrThrow returns the new _id. Later tables use these ids as group
                // references; for example, the first customer's group id is groupsRowId[0].
                groupsRowId[j] = db.getWritableDatabase().insertOrThrow(dbCuGrpTable, null, cv);
                cv.clear();
            }
        }


        /******** test services table */
        long[] exercisesRowId = new long[17];

        // exercisesRowId is filled only when the service table is created here. Otherwise every
        // slot stays 0 and the reservations' service lists refer to id 0.
        String dbServiceTable = r.getString(R.string.db_tbl_service);

        tableExists = false;
        try {
            cu = db.getWritableDatabase().query(dbServiceTable, new String[]{"_id"}, "",
                    new String[]{}, "", "", "", "1");
            tableExists = true;
        } catch (Exception e) {
            tableExists = false;
        }
        if (tableExists == false) {
            // Table does not exist, so create one.
            String sqlCmd;
            // Price is REAL and the default duration in minutes is INTEGER, with -1 when unset.
            sqlCmd = "CREATE TABLE " +
                    dbServiceTable +
                    "(" +
                    "_id INTEGER PRIMARY KEY AUTOINCREMENT," +

                    r.getString(R.string.tc_srvc_name) + " TEXT    DEFAULT ''," +
                    r.getString(R.string.tc_srvc_note) + " TEXT    DEFAULT ''," +
                    r.getString(R.string.tc_srvc_is_default) + " INTEGER DEFAULT  0," +
                    r.getString(R.string.tc_srvc_enabled) + " INTEGER DEFAULT  1," +

                    r.getString(R.string.tc_srvc_def_dur_mins) + " INTEGER DEFAULT -1," +
                    r.getString(R.string.tc_srvc_price) + " REAL DEFAULT 0.0" +
                    ")";

            try {
                db.getWritableDatabase().execSQL(sqlCmd);
            } catch (Exception ex) {
            }

            db.getWritableDatabase().setVersion(1);
            db.getWritableDatabase().setLocale(Locale.getDefault());


            cv.clear();

            // Four parallel arrays give the name, description, price and duration resources of the
            // same service at the same index. All four must be at least as long as exercises,
            // because the loop runs over exercises.length.
            int[] exercises = new int[]{
                    R.string.text_exSrvcOilChange,
                    R.string.text_exSrvcTiresSwap,
                    R.string.text_exSrvcAirCondClean,
                    R.string.text_exSrvcHeadlightRepl};
            int[] exersisesDescr = new int[]{
                    R.string.test_srvc3_descr,
                    R.string.test_srvc4_descr,
                    R.string.test_srvc5_descr,
                    R.string.test_srvc6_descr};
            int[] exersisesPrice = new int[]{
                    R.string.test_srvc3_price,
                    R.string.test_srvc4_price,
                    R.string.test_srvc5_price,
                    R.string.test_srvc6_price};

            int[] exersisesDur = new int[]{
                    R.string.test_srvc3_dur_mins,
                    R.string.test_srvc4_dur_mins,
                    R.string.test_srvc5_dur_mins,
                    R.string.test_srvc6_dur_mins};

            for (int i = 0; i < exercises.length; i++) {
                int j = i;

                cv.clear();

                cv.put(r.getString(R.string.tc_srvc_name), r.getString(exercises[j]));
                cv.put(r.getString(R.string.tc_srvc_note), r.getString(exersisesDescr[j]));

                if (j == 0)
                    cv.put(r.getString(R.string.tc_srvc_is_default), 1);
                else
                    cv.put(r.getString(R.string.tc_srvc_is_default), 0);

                // Price and duration are parsed from string resources. Text that is not a number
                // throws NumberFormatException, which is not caught and leaves initializeDatabase.
                cv.put(r.getString(R.string.tc_srvc_price), Double.parseDouble(r.getString(exersisesPrice[j])));

                cv.put(r.getString(R.string.tc_srvc_def_dur_mins), Integer.parseInt(r.getString(exersisesDur[j])));

                // Row ids go into exercisesRowId[0] to [3]. The reservations below build their
                // service lists from them.
                exercisesRowId[j] = db.getWritableDatabase().insertOrThrow(dbServiceTable, null, cv);
                cv.clear();
            }
        }
        /******** END test services table */


        // ***** Customers table
        String dbCUsTable = r.getString(R.string.db_tbl_user);

        tableExists = false;
        try {
            cu = db.getWritableDatabase().query(dbCUsTable, new String[]{"_id"}, "",
                    new String[]{}, "", "", "", "1");
            tableExists = true;
        } catch (Exception e) {
            tableExists = false;
        }

        // cusRowId has 17 slots, but only indexes 0 to 2 receive ids, and the last four of the
        // seven sample customers are inserted without keeping theirs. If the customer table
        // already exists, all slots stay 0.
        long[] cusRowId = new long[17];

        if (tableExists == false) {
            // Table does not exist, so create one.
            String sqlCmd;
            sqlCmd = "CREATE TABLE " +
                    dbCUsTable +
                    "(" +
                    "_id INTEGER PRIMARY KEY AUTOINCREMENT," +

                    r.getString(R.string.tc_user_group_id) + " INTEGER," +
                    r.getString(R.string.tc_user_phonebook_id) + " INTEGER," +

                    r.getString(R.string.tc_user_name) + " TEXT," +
                    r.getString(R.string.tc_user_surname) + " TEXT, " +
                    r.getString(R.string.tc_user_tel_no) + " TEXT, " +
                    r.getString(R.string.tc_user_email) + " TEXT," +
                    r.getString(R.string.tc_user_address) + " TEXT DEFAULT ''," +
                    r.getString(R.string.tc_user_note) + " TEXT," +

                    r.getString(R.string.tc_rdb_id) + " INTEGER DEFAULT " + -1 +

                    " )";

            try {
                db.getWritableDatabase().execSQL(sqlCmd);
            } catch (Exception ex) {
            }

            db.getWritableDatabase().setVersion(1);
            db.getWritableDatabase().setLocale(Locale.getDefault());


            cv.clear();

            // Sample customer n joins group n-1, so the first customer gets groupsRowId[0], the
            // default group.
            cv.put(r.getString(R.string.tc_user_group_id), groupsRowId[0]);
            cv.put(r.getString(R.string.tc_user_phonebook_id), -1);

            cv.put(r.getString(R.string.tc_user_name), r.getString(R.string.test_customer1_surname));
            cv.put(r.getString(R.string.tc_user_surname), r.getString(R.string.test_customer1_name));
            cv.put(r.getString(R.string.tc_user_tel_no), "+41601601601");
            cv.put(r.getString(R.string.tc_user_email), "ema@ema1.com");
            // The address is the text_address resource, an underscore and the customer number,
            // e.g. suffix _1 for the first customer.
            cv.put(r.getString(R.string.tc_user_address), r.getString(R.string.text_address) + "_" + 1);
            cv.put(r.getString(R.string.tc_user_note), r.getString(R.string.test_customer1_note));

            // Only the first three customers' ids are kept. Vehicles, reservations and timeline
            // entries below link to them.
            cusRowId[0] = db.getWritableDatabase().insertOrThrow(dbCUsTable, null, cv);
            cv.clear();


            cv.put(r.getString(R.string.tc_user_group_id), groupsRowId[1]);
            cv.put(r.getString(R.string.tc_user_phonebook_id), -1);

            cv.put(r.getString(R.string.tc_user_name), r.getString(R.string.test_customer2_surname));
            cv.put(r.getString(R.string.tc_user_surname), r.getString(R.string.test_customer2_name));
            cv.put(r.getString(R.string.tc_user_tel_no), "+42602602602");
            cv.put(r.getString(R.string.tc_user_email), "ema@ema2.com");
            cv.put(r.getString(R.string.tc_user_address), r.getString(R.string.text_address) + "_" + 2);
            cv.put(r.getString(R.string.tc_user_note), r.getString(R.string.test_customer2_note));

            cusRowId[1] = db.getWritableDatabase().insertOrThrow(dbCUsTable, null, cv);
            cv.clear();


            cv.put(r.getString(R.string.tc_user_group_id), groupsRowId[2]);
            cv.put(r.getString(R.string.tc_user_phonebook_id), -1);

            cv.put(r.getString(R.string.tc_user_name), r.getString(R.string.test_customer3_surname));
            cv.put(r.getString(R.string.tc_user_surname), r.getString(R.string.test_customer3_name));
            cv.put(r.getString(R.string.tc_user_tel_no), "+43603603603");
            cv.put(r.getString(R.string.tc_user_email), "ema@ema3.com");
            cv.put(r.getString(R.string.tc_user_address), r.getString(R.string.text_address) + "_" + 3);
            cv.put(r.getString(R.string.tc_user_note), r.getString(R.string.test_customer3_note));

            cusRowId[2] = db.getWritableDatabase().insertOrThrow(dbCUsTable, null, cv);
            cv.clear();


            cv.put(r.getString(R.string.tc_user_group_id), groupsRowId[3]);
            cv.put(r.getString(R.string.tc_user_phonebook_id), -1);

            cv.put(r.getString(R.string.tc_user_name), r.getString(R.string.test_customer4_surname));
            cv.put(r.getString(R.string.tc_user_surname), r.getString(R.string.test_customer4_name));
            cv.put(r.getString(R.string.tc_user_tel_no), "+44604604604");
            cv.put(r.getString(R.string.tc_user_email), "ema@ema4.com");
            cv.put(r.getString(R.string.tc_user_address), r.getString(R.string.text_address) + "_" + 4);
            cv.put(r.getString(R.string.tc_user_note), r.getString(R.string.test_customer4_note));

            // From the fourth customer on, the returned id is discarded.
            db.getWritableDatabase().insertOrThrow(dbCUsTable, null, cv);
            cv.clear();

            cv.put(r.getString(R.string.tc_user_group_id), groupsRowId[4]);
            cv.put(r.getString(R.string.tc_user_phonebook_id), -1);

            cv.put(r.getString(R.string.tc_user_name), r.getString(R.string.test_customer5_surname));
            cv.put(r.getString(R.string.tc_user_surname), r.getString(R.string.test_customer5_name));
            cv.put(r.getString(R.string.tc_user_tel_no), "+45605605605");
            cv.put(r.getString(R.string.tc_user_email), "ema@ema5.com");
            cv.put(r.getString(R.string.tc_user_address), r.getString(R.string.text_address) + "_" + 5);
            cv.put(r.getString(R.string.tc_user_note), r.getString(R.string.test_customer5_note));

            db.getWritableDatabase().insertOrThrow(dbCUsTable, null, cv);
            cv.clear();

            cv.put(r.getString(R.string.tc_user_group_id), groupsRowId[5]);
            cv.put(r.getString(R.string.tc_user_phonebook_id), -1);

            cv.put(r.getString(R.string.tc_user_name), r.getString(R.string.test_customer6_surname));
            cv.put(r.getString(R.string.tc_user_surname), r.getString(R.string.test_customer6_name));
            cv.put(r.getString(R.string.tc_user_tel_no), "+46606606606");
            cv.put(r.getString(R.string.tc_user_email), "ema@ema6.com");
            cv.put(r.getString(R.string.tc_user_address), r.getString(R.string.text_address) + "_" + 6);
            cv.put(r.getString(R.string.tc_user_note), r.getString(R.string.test_customer6_note));

            db.getWritableDatabase().insertOrThrow(dbCUsTable, null, cv);
            cv.clear();

            cv.put(r.getString(R.string.tc_user_group_id), groupsRowId[6]);
            cv.put(r.getString(R.string.tc_user_phonebook_id), -1);

            cv.put(r.getString(R.string.tc_user_name), r.getString(R.string.test_customer7_surname));
            cv.put(r.getString(R.string.tc_user_surname), r.getString(R.string.test_customer7_name));
            cv.put(r.getString(R.string.tc_user_tel_no), "+47607607607");
            cv.put(r.getString(R.string.tc_user_email), "ema@ema7.com");
            cv.put(r.getString(R.string.tc_user_address), r.getString(R.string.text_address) + "_" + 7);
            cv.put(r.getString(R.string.tc_user_note), r.getString(R.string.test_customer7_note));

            db.getWritableDatabase().insertOrThrow(dbCUsTable, null, cv);
            cv.clear();


        }

        // *************************************************** CUSTOMER FILE table
        String dbCustomerFileTable = r.getString(R.string.db_tbl_cufile);

        tableExists = false;
        try {
            cu = db.getWritableDatabase().query(dbCustomerFileTable, new String[]{"_id"}, "",
                    new String[]{}, "", "", "", "1");
            tableExists = true;
        } catch (Exception e) {
            tableExists = false;
        }

        if (tableExists == false) {
            // Table does not exist, so create one.
            String sqlCmd;
            // The DEFAULT for the timestamp column is the millisecond clock read when this SQL
            // string is built. Every row later inserted without a timestamp gets the table's
            // creation time, not its own insert time.
            sqlCmd = "CREATE TABLE " +
                    dbCustomerFileTable +
                    "(" +
                    "_id INTEGER PRIMARY KEY AUTOINCREMENT," +

                    r.getString(R.string.tc_cufile_pid) + " INTEGER DEFAULT -1," +

                    r.getString(R.string.tc_cufile_fname) + " TEXT DEFAULT ''," +
                    r.getString(R.string.tc_cufile_title) + " TEXT DEFAULT ''," +
                    r.getString(R.string.tc_cufile_descr) + " TEXT DEFAULT ''," +

                    r.getString(R.string.tc_cufile_p_type) + " INTEGER DEFAULT " + Codes.CODE_101 + "," +
                    r.getString(R.string.tc_cufile_f_type) + " INTEGER DEFAULT " + Codes.STATE_1 + "," +

                    r.getString(R.string.tc_cufile_ts) + " DATE DEFAULT " + System.currentTimeMillis() + "," +

                    r.getString(R.string.tc_rdb_id) + " INTEGER DEFAULT " + -1 +
                    " )";


            // No sample rows are added to this table.
            try {
                db.getWritableDatabase().execSQL(sqlCmd);
            } catch (Exception ex) {
            }
        }

        //*************************************************************** VEHICLE table
        long[] vehicleId = new long[]{-1, -1, -1, -1, -1, -1};
        // vehicleId has six slots prefilled with -1. Six vehicles are inserted, but the fourth
        // one's id is not kept, so five ids are stored and index 5 stays -1. If the vehicle table
        // already exists, every slot stays -1, and the reservations store -1 as their vehicle id.
        String dbVehicleTable = r.getString(R.string.tbl_vehicle);
        tableExists = false;
        try {
            cu = db.getWritableDatabase().query(dbVehicleTable, new String[]{"_id"}, "", new String[]{}, "", "", "", "1");
            tableExists = true;
        } catch (Exception e) { }
        if (tableExists == false) {
            // Table does not exist, so create one.
            String sqlCmd;
            sqlCmd = "CREATE TABLE " +
                    dbVehicleTable +
                    "(" +
                    "_id INTEGER PRIMARY KEY AUTOINCREMENT," +

                    r.getString(R.string.tc_veh_owner_id) + " INTEGER DEFAULT 0," +
                    r.getString(R.string.tc_veh_type) + " INTEGER DEFAULT 0," +

                    r.getString(R.string.tc_veh_registration_no) + " TEXT DEFAULT ''," +
                    r.getString(R.string.tc_veh_mileage) + " INTEGER DEFAULT 0," +

                    r.getString(R.string.tc_veh_oil_change_ts) + " DATE DEFAULT 0," +
                    r.getString(R.string.tc_veh_tech_insp_ts) + " DATE DEFAULT 0," +

                    r.getString(R.string.tc_veh_prod_year) + " INTEGER DEFAULT 0," +
                    r.getString(R.string.tc_veh_brand_type) + " TEXT DEFAULT ''," +

                    r.getString(R.string.tc_veh_note) + " TEXT DEFAULT ''" +
                    " )";

            try {
                db.getWritableDatabase().execSQL(sqlCmd);
            } catch (Exception ex) {  }

            // One Calendar is shifted step by step for all six vehicles, so each date depends on
            // the ones before. Relative to now, oil change and inspection fall at -120 and -132
            // days for the first vehicle, then -22/-34, +66/+54, +164/+152, +222/+210 and
            // +280/+268.
            Calendar calendar = Calendar.getInstance();
            // Only milliseconds are zeroed, so every stored time keeps the current time of day.
            calendar.set(Calendar.MILLISECOND, 0);

            cv.clear();
            // The first two vehicles belong to the first customer, the next two to the second, and
            // the last two to the third.
            cv.put(context.getString(R.string.tc_veh_owner_id), cusRowId[0]);
            cv.put(context.getString(R.string.tc_veh_registration_no), "A-11111");
            // The type column takes the static values VehicleDao.rowCount and
            // VehicleDao.defaultCount as they are at this moment. The third, fifth and sixth
            // vehicles set no type and get the column default 0.
            cv.put(context.getString(R.string.tc_veh_type), VehicleDao.rowCount);
            cv.put(context.getString(R.string.tc_veh_mileage), 320);
            calendar.add(Calendar.DAY_OF_MONTH, -120);
            cv.put(context.getString(R.string.tc_veh_oil_change_ts), calendar.getTimeInMillis());
            calendar.add(Calendar.DAY_OF_MONTH, -12);
            cv.put(context.getString(R.string.tc_veh_tech_insp_ts), calendar.getTimeInMillis());
            cv.put(context.getString(R.string.tc_veh_brand_type), "Toyota Camry");
            cv.put(context.getString(R.string.tc_veh_prod_year), 1994);
            cv.put(context.getString(R.string.tc_veh_note), context.getString(R.string.text_description));
            vehicleId[0] = db.getWritableDatabase().insertOrThrow(dbVehicleTable, null, cv);

            cv.clear();
            cv.put(context.getString(R.string.tc_veh_owner_id), cusRowId[0]);
            cv.put(context.getString(R.string.tc_veh_registration_no), "B-2020");
            cv.put(context.getString(R.string.tc_veh_type), VehicleDao.defaultCount);
            cv.put(context.getString(R.string.tc_veh_mileage), 152);
            calendar.add(Calendar.DAY_OF_MONTH, 110);
            cv.put(context.getString(R.string.tc_veh_oil_change_ts), calendar.getTimeInMillis());
            calendar.add(Calendar.DAY_OF_MONTH, -12);
            cv.put(context.getString(R.string.tc_veh_tech_insp_ts), calendar.getTimeInMillis());
            cv.put(context.getString(R.string.tc_veh_brand_type), "Suzuki XII");
            cv.put(context.getString(R.string.tc_veh_prod_year), 2004);
            cv.put(context.getString(R.string.tc_veh_note), context.getString(R.string.text_description));
            vehicleId[1] = db.getWritableDatabase().insertOrThrow(dbVehicleTable, null, cv);

            cv.clear();
            cv.put(context.getString(R.string.tc_veh_owner_id), cusRowId[1]);
            cv.put(context.getString(R.string.tc_veh_registration_no), "C-33333");
            cv.put(context.getString(R.string.tc_veh_mileage), 132);
            calendar.add(Calendar.DAY_OF_MONTH, 100);
            cv.put(context.getString(R.string.tc_veh_oil_change_ts), calendar.getTimeInMillis());
            calendar.add(Calendar.DAY_OF_MONTH, -12);
            cv.put(context.getString(R.string.tc_veh_tech_insp_ts), calendar.getTimeInMillis());
            cv.put(context.getString(R.string.tc_veh_brand_type), "Renalut Captur");
            cv.put(context.getString(R.string.tc_veh_prod_year), 2012);
            cv.put(context.getString(R.string.tc_veh_note), context.getString(R.string.text_description));
            vehicleId[2] = db.getWritableDatabase().insertOrThrow(dbVehicleTable, null, cv);

            cv.clear();
            cv.put(context.getString(R.string.tc_veh_owner_id), cusRowId[1]);
            cv.put(context.getString(R.string.tc_veh_registration_no), "D-2020");
            cv.put(context.getString(R.string.tc_veh_type), VehicleDao.defaultCount);
            cv.put(context.getString(R.string.tc_veh_mileage), 152);
            calendar.add(Calendar.DAY_OF_MONTH, 110);
            cv.put(context.getString(R.string.tc_veh_oil_change_ts), calendar.getTimeInMillis());
            calendar.add(Calendar.DAY_OF_MONTH, -12);
            cv.put(context.getString(R.string.tc_veh_tech_insp_ts), calendar.getTimeInMillis());
            cv.put(context.getString(R.string.tc_veh_brand_type), "Yamaha XT");
            cv.put(context.getString(R.string.tc_veh_prod_year), 2004);
            cv.put(context.getString(R.string.tc_veh_note), context.getString(R.string.text_description));
            // The fourth vehicle's id is not kept, so vehicleId[3] ends up holding the fifth
            // vehicle's row.
            db.getWritableDatabase().insertOrThrow(dbVehicleTable, null, cv);

            cv.clear();
            cv.put(context.getString(R.string.tc_veh_owner_id), cusRowId[2]);
            cv.put(context.getString(R.string.tc_veh_registration_no), "FA 40404");
            cv.put(context.getString(R.string.tc_veh_mileage), 220);
            calendar.add(Calendar.DAY_OF_MONTH, 70);
            cv.put(context.getString(R.string.tc_veh_oil_change_ts), calendar.getTimeInMillis());
            calendar.add(Calendar.DAY_OF_MONTH, -12);
            cv.put(context.getString(R.string.tc_veh_tech_insp_ts), calendar.getTimeInMillis());
            cv.put(context.getString(R.string.tc_veh_brand_type), "Volkswagen Passat");
            cv.put(context.getString(R.string.tc_veh_prod_year), 2011);
            cv.put(context.getString(R.string.tc_veh_note), context.getString(R.string.text_description));
            vehicleId[3] = db.getWritableDatabase().insertOrThrow(dbVehicleTable, null, cv);

            cv.clear();
            cv.put(context.getString(R.string.tc_veh_owner_id), cusRowId[2]);
            cv.put(context.getString(R.string.tc_veh_registration_no), "GA 84084");
            cv.put(context.getString(R.string.tc_veh_mileage), 220);
            calendar.add(Calendar.DAY_OF_MONTH, 70);
            cv.put(context.getString(R.string.tc_veh_oil_change_ts), calendar.getTimeInMillis());
            calendar.add(Calendar.DAY_OF_MONTH, -12);
            cv.put(context.getString(R.string.tc_veh_tech_insp_ts), calendar.getTimeInMillis());
            cv.put(context.getString(R.string.tc_veh_brand_type), "Audi A6");
            cv.put(context.getString(R.string.tc_veh_prod_year), 2014);
            cv.put(context.getString(R.string.tc_veh_note), context.getString(R.string.text_description));
            vehicleId[4] = db.getWritableDatabase().insertOrThrow(dbVehicleTable, null, cv);

        }


        // *************************************************** EMPLOYEE table
        long[] employeeRowId = new long[]{-1, -1, -1};
        // employeeRowId starts at -1 and is filled only when the table is created here and the
        // inserts succeed. The day periods, absences and reservations below use these ids.
        String dbEmployeeTable = r.getString(R.string.tbl_employee);

        tableExists = false;
        try {
            cu = db.getWritableDatabase().query(dbEmployeeTable, new String[]{"_id"}, "",
                    new String[]{}, "", "", "", "1");
            tableExists = true;
        } catch (Exception e) {
            tableExists = false;
        }
        if (tableExists == false) {
            // Table does not exist, so create one.
            String sqlCmd;
            sqlCmd = "CREATE TABLE " +
                    dbEmployeeTable +
                    "(" +
                    "_id INTEGER PRIMARY KEY AUTOINCREMENT," +

                    r.getString(R.string.tc_emp_name) + " TEXT DEFAULT ''," +
                    r.getString(R.string.tc_emp_note) + " TEXT DEFAULT ''," +

                    r.getString(R.string.tc_emp_enabled) + " INTEGER DEFAULT  0," +

                    r.getString(R.string.tc_rdb_id) + " INTEGER DEFAULT " + -1 +
                    " )";

            // Creation and the three inserts share one try, so a failure leaves the remaining
            // slots at -1.
            try {
                db.getWritableDatabase().execSQL(sqlCmd);
                db.getWritableDatabase().setVersion(1);
                db.getWritableDatabase().setLocale(Locale.getDefault());

                cv.clear();

                // Names are the abbreviation resource plus -1, -2 and -3. Notes are the full
                // resource, a space and the number.
                cv.put(r.getString(R.string.tc_emp_name), r.getString(R.string.text_WorkStationAbbrev) + "-1");
                cv.put(r.getString(R.string.tc_emp_note), r.getString(R.string.text_WorkStation) + " " + 1);
                cv.put(r.getString(R.string.tc_emp_enabled), 1);

                employeeRowId[0] = db.getWritableDatabase().insertOrThrow(dbEmployeeTable, null, cv);

                cv.clear();

                cv.put(r.getString(R.string.tc_emp_name), r.getString(R.string.text_WorkStationAbbrev) + "-2");
                cv.put(r.getString(R.string.tc_emp_note), r.getString(R.string.text_WorkStation) + " " + 2);
                cv.put(r.getString(R.string.tc_emp_enabled), 1);

                employeeRowId[1] = db.getWritableDatabase().insertOrThrow(dbEmployeeTable, null, cv);

                cv.clear();

                cv.put(r.getString(R.string.tc_emp_name), r.getString(R.string.text_WorkStationAbbrev) + "-3");
                cv.put(r.getString(R.string.tc_emp_note), r.getString(R.string.text_WorkStation) + " " + 3);
                cv.put(r.getString(R.string.tc_emp_enabled), 1);

                employeeRowId[2] = db.getWritableDatabase().insertOrThrow(dbEmployeeTable, null, cv);
            } catch (Exception ex)
            {

            }
        }

        // ----------------- Day periods = schedule
        String dbDayPeriods = r.getString(R.string.tbl_day_periods);

        tableExists = false;
        try {
            cu = db.getWritableDatabase().query(dbDayPeriods, new String[]{"_id"}, "",
                    new String[]{}, "", "", "", "1");
            tableExists = true;
        } catch (Exception e) {
            tableExists = false;
        }

        if (tableExists == false) {
            // Table does not exist, so create one.
            String sqlCmd;
            sqlCmd = "CREATE TABLE " +
                    dbDayPeriods +
                    "(" +
                    "_id INTEGER PRIMARY KEY AUTOINCREMENT," +

                    r.getString(R.string.tc_dp_employee_id) + " INTEGER DEFAULT -1," +
                    r.getString(R.string.tc_dp_calendar_day) + " INTEGER DEFAULT  0," +
                    r.getString(R.string.tc_dp_day_enabled) + " INTEGER DEFAULT  1," +

                    r.getString(R.string.tc_dp_from_hour24) + " INTEGER DEFAULT  0," +
                    r.getString(R.string.tc_dp_from_mins) + " INTEGER DEFAULT  0," +
                    r.getString(R.string.tc_dp_to_hour24) + " INTEGER DEFAULT  0," +
                    r.getString(R.string.tc_dp_to_mins) + " INTEGER DEFAULT  0," +

                    r.getString(R.string.tc_rdb_id) + " INTEGER DEFAULT " + -1 +
                    " )";

            try {
                db.getWritableDatabase().execSQL(sqlCmd);
                db.getWritableDatabase().setVersion(1);
                db.getWritableDatabase().setLocale(Locale.getDefault());

                cv.clear();

                // Each of the three employees gets one row per day of the week, 21 rows in all.
                long[] ix = new long[]{employeeRowId[0], employeeRowId[1], employeeRowId[2]};


                // If the employee table already existed, all three ids are -1. Each pass then
                // equals employeeRowId[2], and all 21 rows take the third employee's hours with
                // employee id -1.
                for (long index : ix) {

                    int[] day = new int[]{
                            Calendar.SUNDAY, // SUNDAY = 1
                            Calendar.MONDAY,
                            Calendar.TUESDAY,
                            Calendar.WEDNESDAY,
                            Calendar.THURSDAY,
                            Calendar.FRIDAY,
                            Calendar.SATURDAY // SATURDAY = 7
                    };


                    for (int d : day) {

                        cv.clear();

                        cv.put(r.getString(R.string.tc_dp_employee_id), index);
                        // The stored day is the Calendar constant itself, so readers must use the
                        // same 1-to-7 numbering.
                        cv.put(r.getString(R.string.tc_dp_calendar_day), d);

                        {

                            // The first two employees work 9:00 to 17:00 on weekdays and 10:00 to
                            // 14:00 on Saturday; Sunday carries the same 10 to 14 hours but is
                            // disabled. The third employee works 10:00 to 14:00 on weekdays and is
                            // disabled on weekends, where the hours keep the column default 0.
                            if (index != employeeRowId[2]) {
                                if (d == Calendar.SATURDAY || d == Calendar.SUNDAY) {
                                    cv.put(r.getString(R.string.tc_dp_from_hour24), 10);
                                    cv.put(r.getString(R.string.tc_dp_from_mins), 0);
                                    cv.put(r.getString(R.string.tc_dp_to_hour24), 14);
                                    cv.put(r.getString(R.string.tc_dp_to_mins), 0);

                                    if (d == Calendar.SATURDAY) cv.put(r.getString(R.string.tc_dp_day_enabled), 1);
                                    else cv.put(r.getString(R.string.tc_dp_day_enabled), 0);
                                } else {
                                    cv.put(r.getString(R.string.tc_dp_from_hour24), 9);
                                    cv.put(r.getString(R.string.tc_dp_from_mins), 0);
                                    cv.put(r.getString(R.string.tc_dp_to_hour24), 17);
                                    cv.put(r.getString(R.string.tc_dp_to_mins), 0);
                                    cv.put(r.getString(R.string.tc_dp_day_enabled), 1);
                                }
                            } else {
                                if (d == Calendar.SATURDAY || d == Calendar.SUNDAY) {
                                    cv.put(r.getString(R.string.tc_dp_day_enabled), 0);
                                } else {
                                    cv.put(r.getString(R.string.tc_dp_from_hour24), 10);
                                    cv.put(r.getString(R.string.tc_dp_from_mins), 0);
                                    cv.put(r.getString(R.string.tc_dp_to_hour24), 14);
                                    cv.put(r.getString(R.string.tc_dp_to_mins), 0);
                                    cv.put(r.getString(R.string.tc_dp_day_enabled), 1);
                                }
                            }

                            db.getWritableDatabase().insertOrThrow(dbDayPeriods, null, cv);

                        }

                    }
                }


            } catch (Exception ex)
            {

            }
        }


        // ----------------- Absence table
        String dbAbsenceCal = r.getString(R.string.tbl_absence_cal);

        tableExists = false;
        try {
            cu = db.getWritableDatabase().query(dbAbsenceCal, new String[]{"_id"}, "",
                    new String[]{}, "", "", "", "1");
            tableExists = true;
        } catch (Exception e) {
            tableExists = false;
        }
        if (tableExists == false) {
            // Table does not exist, so create one.
            String sqlCmd;
            sqlCmd = "CREATE TABLE " +
                    dbAbsenceCal +
                    "(" +
                    "_id INTEGER PRIMARY KEY AUTOINCREMENT," +

                    r.getString(R.string.tc_absence_employee_id) + " INTEGER DEFAULT -1," +
                    r.getString(R.string.tc_absence_from_ts) + " INTEGER DEFAULT  0," +
                    r.getString(R.string.tc_absence_to_ts) + " INTEGER DEFAULT  0," +
                    r.getString(R.string.tc_absence_descr) + " TEXT DEFAULT ''," +

                    r.getString(R.string.tc_rdb_id) + " INTEGER DEFAULT " + -1 +
                    " )";

            try {
                db.getWritableDatabase().execSQL(sqlCmd);
                db.getWritableDatabase().setVersion(1);
                db.getWritableDatabase().setLocale(Locale.getDefault());

                cv.clear();

                // Sample absences start on the next Monday.
                Calendar cal = Calendar.getInstance();
                // The time becomes 00:01:00 today; milliseconds keep their current value.
                cal.set(Calendar.SECOND, 0);
                cal.set(Calendar.MINUTE, 1);
                cal.set(Calendar.HOUR_OF_DAY, 0);

                // Advances one day at a time until Monday. On a Monday it does not move, so the
                // first absence starts today.
                while (cal.get(Calendar.DAY_OF_WEEK) != Calendar.MONDAY) {
                    cal.add(Calendar.DAY_OF_MONTH, 1);
                }

                cv.clear();

                // Third employee: Monday 00:01 to Tuesday 23:59.
                cv.put(r.getString(R.string.tc_absence_employee_id), employeeRowId[2]);

                cv.put(r.getString(R.string.tc_absence_from_ts), cal.getTimeInMillis());
                cal.add(Calendar.DAY_OF_MONTH, 1);
                cal.set(Calendar.SECOND, 0);
                cal.set(Calendar.MINUTE, 59);
                cal.set(Calendar.HOUR_OF_DAY, 23);
                cv.put(r.getString(R.string.tc_absence_to_ts), cal.getTimeInMillis());

                db.getWritableDatabase().insertOrThrow(dbAbsenceCal, null, cv);


                // Rewinding the clock on the same day makes the next absence start on Tuesday at
                // 00:01, the day the previous one ended.
                cal.set(Calendar.SECOND, 0);
                cal.set(Calendar.MINUTE, 1);
                cal.set(Calendar.HOUR_OF_DAY, 0);

                cv.clear();

                // Second employee: Tuesday 00:01 to Wednesday 23:59, so the two absences overlap
                // by one day.
                cv.put(r.getString(R.string.tc_absence_employee_id), employeeRowId[1]);

                cv.put(r.getString(R.string.tc_absence_from_ts), cal.getTimeInMillis());
                cal.add(Calendar.DAY_OF_MONTH, 1);
                cal.set(Calendar.SECOND, 0);
                cal.set(Calendar.MINUTE, 59);
                cal.set(Calendar.HOUR_OF_DAY, 23);
                cv.put(r.getString(R.string.tc_absence_to_ts), cal.getTimeInMillis());


                db.getWritableDatabase().insertOrThrow(dbAbsenceCal, null, cv);


                // Two days after Wednesday is Friday. The first employee is absent from Friday
                // 00:01 until the Wednesday twelve days later at 23:59.
                cal.add(Calendar.DAY_OF_MONTH, 2);
                cal.set(Calendar.SECOND, 0);
                cal.set(Calendar.MINUTE, 1);
                cal.set(Calendar.HOUR_OF_DAY, 0);

                cv.clear();

                cv.put(r.getString(R.string.tc_absence_employee_id), employeeRowId[0]);

                cv.put(r.getString(R.string.tc_absence_from_ts), cal.getTimeInMillis());
                cal.add(Calendar.DAY_OF_MONTH, 12);

                cal.set(Calendar.SECOND, 0);
                cal.set(Calendar.MINUTE, 59);
                cal.set(Calendar.HOUR_OF_DAY, 23);

                cv.put(r.getString(R.string.tc_absence_to_ts), cal.getTimeInMillis());

                db.getWritableDatabase().insertOrThrow(dbAbsenceCal, null, cv);


            } catch (Exception ex)
            {

            }
        }


        // *************************************************** Reservations table
        String dbReservationTable = r.getString(R.string.db_tbl_reservation);

        tableExists = false;
        try {
            cu = db.getWritableDatabase().query(dbReservationTable, new String[]{"_id"}, "",
                    new String[]{}, "", "", "", "1");
            tableExists = true;
        } catch (Exception e) {
            tableExists = false;
        }
        if (tableExists == false) {
            // Table does not exist, so create one.
            String sqlCmd;
            // Reservations keep their date in separate year, month, day, hour and minute columns.
            // Month comes from Calendar.MONTH below, so it is zero-based, with 0 for January.
            sqlCmd = "CREATE TABLE " +
                    dbReservationTable +
                    "(" +
                    "_id INTEGER PRIMARY KEY AUTOINCREMENT," +

                    r.getString(R.string.tc_rsv_repeat_mode) + " INTEGER DEFAULT " + r.getInteger(R.integer.DONT_REPEAT_CONST_ID) + "," +
                    r.getString(R.string.tc_rsv_seq_id) + " INTEGER DEFAULT -1," +
                    r.getString(R.string.tc_rsv_seq_to_date) + " DATE DEFAULT 'NULL'," +

                    r.getString(R.string.tc_rsv_year) + " INTEGER," +
                    r.getString(R.string.tc_rsv_month) + " INTEGER," +
                    r.getString(R.string.tc_rsv_day) + " INTEGER," +
                    r.getString(R.string.tc_rsv_hour) + " INTEGER," +
                    r.getString(R.string.tc_rsv_minute) + " INTEGER," +

                    r.getString(R.string.tc_rsv_end_hour) + " INTEGER," +
                    r.getString(R.string.tc_rsv_end_minute) + " INTEGER," +


                    r.getString(R.string.tc_rsv_duration) + " INTEGER DEFAULT -1," +
                    r.getString(R.string.tc_rsv_state) + " INTEGER DEFAULT " + r.getInteger(R.integer.APPOINTMENT_STATE_OK) + "," +


                    r.getString(R.string.tc_rsv_title) + " TEXT DEFAULT ''," +
                    r.getString(R.string.tc_rsv_note) + " TEXT," +
                    r.getString(R.string.tc_rsv_emp_id) + " INTEGER DEFAULT -1," +


                    r.getString(R.string.tc_rsv_grp_id) + " INTEGER DEFAULT 0," +

                    r.getString(R.string.tc_rdb_id) + " INTEGER DEFAULT " + -1 + "," +

                    r.getString(R.string.tc_rsv_reminder_minutes) + " INTEGER DEFAULT -1," +
                    r.getString(R.string.tc_rsv_reminder_mode) + " INTEGER DEFAULT -1," +
                    r.getString(R.string.tc_rsv_sms_reminder_mode) + " INTEGER DEFAULT -1," +

                    r.getString(R.string.tc_rsv_persons_list) + " TEXT DEFAULT '', " +
                    r.getString(R.string.tc_rsv_vehicle_id) + " INTEGER DEFAULT -1, " +

                    r.getString(R.string.tc_rsv_progress_note) + " TEXT DEFAULT ''," +
                    r.getString(R.string.tc_rsv_srvcs) + " TEXT DEFAULT ''," +

                    r.getString(R.string.tc_rsv_rtc_start_ts) + " DATE DEFAULT 0," +
                    r.getString(R.string.tc_rsv_rtc_duration_ms) + " DATE DEFAULT 0" +
                    ")";

            try {
                db.getWritableDatabase().execSQL(sqlCmd);
            } catch (Exception ex) {
            }


            // Seeds three consecutive days starting today. Each day gets seven reservations and
            // the first two days get two more, 25 rows in all, titled with counter values 0 to 24.
            final int testData = 3;

            cv.clear();
            Calendar cal = Calendar.getInstance();

            int counter = 0;
            for (int i = 0; i < testData; i++) {

                db.getWritableDatabase().setVersion(1);
                db.getWritableDatabase().setLocale(Locale.getDefault());

                String srvcs;

                // A service list is text of id:number pairs joined by commas. This first one has
                // no leading comma, while the next two start with one, e.g. ,id1:0,id2:3.
                srvcs = exercisesRowId[0] + ":" + 0;

                cv.clear();

                // Only this first row sets repeat mode and sequence end date; the rows after it
                // take the column defaults.
                cv.put(r.getString(R.string.tc_rsv_repeat_mode), r.getInteger(R.integer.DONT_REPEAT_CONST_ID));
                cv.put(r.getString(R.string.tc_rsv_seq_to_date), "2016-07-01");
                cv.put(r.getString(R.string.tc_rsv_year), cal.get(Calendar.YEAR));
                cv.put(r.getString(R.string.tc_rsv_month), cal.get(Calendar.MONTH));
                cv.put(r.getString(R.string.tc_rsv_day), cal.get(Calendar.DAY_OF_MONTH));

                // The first employee gets 10:00, 10:15 and 10:30 for 15 minutes and 10:45 for 30
                // each day. The second employee gets 11:15 for 30, 11:45 for 15 and 12:00 for 30.
                cv.put(r.getString(R.string.tc_rsv_hour), 10);
                cv.put(r.getString(R.string.tc_rsv_minute), 0);
                cv.put(r.getString(R.string.tc_rsv_duration), 15);

                cv.put(r.getString(R.string.tc_rsv_state), r.getInteger(R.integer.APPOINTMENT_STATE_OK));


                cv.put(r.getString(R.string.tc_rsv_title), r.getString(R.string.text_Title) + (counter++));
                cv.put(r.getString(R.string.tc_rsv_note), r.getString(R.string.test_appointment1_note));
                cv.put(r.getString(R.string.tc_rsv_emp_id), employeeRowId[0]);
                cv.put(r.getString(R.string.tc_rsv_grp_id), groupsRowId[0]);
                // persons_list holds customer ids as text. Here it holds one id, while some rows
                // below store an empty list.
                cv.put(r.getString(R.string.tc_rsv_persons_list), "" + cusRowId[0]);
                cv.put(r.getString(R.string.tc_rsv_vehicle_id), vehicleId[0]);

                cv.put(r.getString(R.string.tc_rsv_srvcs), srvcs);

                db.getWritableDatabase().insertOrThrow(dbReservationTable, null, cv);


                cv.clear();


                // Both services of this row come from exercisesRowId, and the list starts with a
                // comma, unlike the first row's list.
                srvcs =
                        "," + exercisesRowId[1] + ":" + 0 +
                                "," + exercisesRowId[2] + ":" + 3;


                // ------               -----------------
                cv.put(r.getString(R.string.tc_rsv_year), cal.get(Calendar.YEAR));
                cv.put(r.getString(R.string.tc_rsv_month), cal.get(Calendar.MONTH));
                cv.put(r.getString(R.string.tc_rsv_day), cal.get(Calendar.DAY_OF_MONTH));

                cv.put(r.getString(R.string.tc_rsv_hour), 10);
                cv.put(r.getString(R.string.tc_rsv_minute), 15);

                cv.put(r.getString(R.string.tc_rsv_duration), 15);

                cv.put(r.getString(R.string.tc_rsv_state), r.getInteger(R.integer.APPOINTMENT_STATE_OK));
                cv.put(r.getString(R.string.tc_rsv_title), r.getString(R.string.text_Title) + (counter++));
                cv.put(r.getString(R.string.tc_rsv_note), r.getString(R.string.test_appointment2_note));
                cv.put(r.getString(R.string.tc_rsv_emp_id), employeeRowId[0]);
                cv.put(r.getString(R.string.tc_rsv_grp_id), groupsRowId[7]);
                cv.put(r.getString(R.string.tc_rsv_persons_list), "" + cusRowId[0]);
                cv.put(r.getString(R.string.tc_rsv_vehicle_id), vehicleId[1]);

                cv.put(r.getString(R.string.tc_rsv_srvcs), srvcs);

                db.getWritableDatabase().insertOrThrow(dbReservationTable, null, cv);


                cv.clear();

                srvcs = "," + exercisesRowId[2] + ":3" +
                        "," + exercisesRowId[3] + ":0";

                // ------               -----------------
                cv.put(r.getString(R.string.tc_rsv_year), cal.get(Calendar.YEAR));
                cv.put(r.getString(R.string.tc_rsv_month), cal.get(Calendar.MONTH));
                cv.put(r.getString(R.string.tc_rsv_day), cal.get(Calendar.DAY_OF_MONTH));

                cv.put(r.getString(R.string.tc_rsv_hour), 10);
                cv.put(r.getString(R.string.tc_rsv_minute), 30);

                cv.put(r.getString(R.string.tc_rsv_duration), 15);

                cv.put(r.getString(R.string.tc_rsv_state), r.getInteger(R.integer.APPOINTMENT_STATE_OK));
                cv.put(r.getString(R.string.tc_rsv_title), r.getString(R.string.text_Title) + (counter++));
                cv.put(r.getString(R.string.tc_rsv_note), r.getString(R.string.test_appointment3_note));
                cv.put(r.getString(R.string.tc_rsv_emp_id), employeeRowId[0]);
                cv.put(r.getString(R.string.tc_rsv_grp_id), groupsRowId[9]);
                cv.put(r.getString(R.string.tc_rsv_persons_list), "" + cusRowId[1]);
                cv.put(r.getString(R.string.tc_rsv_vehicle_id), vehicleId[2]);

                cv.put(r.getString(R.string.tc_rsv_srvcs), srvcs);

                db.getWritableDatabase().insertOrThrow(dbReservationTable, null, cv);


                cv.clear();

                // ------               -----------------
                cv.put(r.getString(R.string.tc_rsv_year), cal.get(Calendar.YEAR));
                cv.put(r.getString(R.string.tc_rsv_month), cal.get(Calendar.MONTH));
                cv.put(r.getString(R.string.tc_rsv_day), cal.get(Calendar.DAY_OF_MONTH));

                cv.put(r.getString(R.string.tc_rsv_hour), 10);
                cv.put(r.getString(R.string.tc_rsv_minute), 45);

                cv.put(r.getString(R.string.tc_rsv_duration), 30);


                cv.put(r.getString(R.string.tc_rsv_state), r.getInteger(R.integer.APPOINTMENT_STATE_OK));
                cv.put(r.getString(R.string.tc_rsv_title), r.getString(R.string.text_Title) + (counter++));
                cv.put(r.getString(R.string.tc_rsv_note), r.getString(R.string.test_appointment4_note));
                cv.put(r.getString(R.string.tc_rsv_emp_id), employeeRowId[0]);
                cv.put(r.getString(R.string.tc_rsv_grp_id), groupsRowId[2]);
                cv.put(r.getString(R.string.tc_rsv_persons_list), "" + cusRowId[2]);
                cv.put(r.getString(R.string.tc_rsv_vehicle_id), vehicleId[3]);

                // From this row on no service list is set, so the column keeps its empty default.
                db.getWritableDatabase().insertOrThrow(dbReservationTable, null, cv);


                cv.clear();

                // ------               -----------------
                cv.put(r.getString(R.string.tc_rsv_year), cal.get(Calendar.YEAR));
                cv.put(r.getString(R.string.tc_rsv_month), cal.get(Calendar.MONTH));
                cv.put(r.getString(R.string.tc_rsv_day), cal.get(Calendar.DAY_OF_MONTH));

                cv.put(r.getString(R.string.tc_rsv_hour), 11);
                cv.put(r.getString(R.string.tc_rsv_minute), 15);

                cv.put(r.getString(R.string.tc_rsv_duration), 30);


                cv.put(r.getString(R.string.tc_rsv_state), r.getInteger(R.integer.APPOINTMENT_STATE_OK));
                cv.put(r.getString(R.string.tc_rsv_title), r.getString(R.string.text_Title) + (counter++));
                cv.put(r.getString(R.string.tc_rsv_note), r.getString(R.string.test_appointment5_note));
                cv.put(r.getString(R.string.tc_rsv_emp_id), employeeRowId[1]);
                cv.put(r.getString(R.string.tc_rsv_grp_id), groupsRowId[6]);
                cv.put(r.getString(R.string.tc_rsv_persons_list), "" + cusRowId[2]);
                cv.put(r.getString(R.string.tc_rsv_vehicle_id), vehicleId[4]);

                db.getWritableDatabase().insertOrThrow(dbReservationTable, null, cv);


                cv.clear();

                // ------               -----------------
                cv.put(r.getString(R.string.tc_rsv_year), cal.get(Calendar.YEAR));
                cv.put(r.getString(R.string.tc_rsv_month), cal.get(Calendar.MONTH));
                cv.put(r.getString(R.string.tc_rsv_day), cal.get(Calendar.DAY_OF_MONTH));

                cv.put(r.getString(R.string.tc_rsv_hour), 11);
                cv.put(r.getString(R.string.tc_rsv_minute), 45);

                cv.put(r.getString(R.string.tc_rsv_duration), 15);


                cv.put(r.getString(R.string.tc_rsv_state), r.getInteger(R.integer.APPOINTMENT_STATE_OK));
                cv.put(r.getString(R.string.tc_rsv_title), r.getString(R.string.text_Title) + (counter++));
                cv.put(r.getString(R.string.tc_rsv_note), r.getString(R.string.test_appointment6_note));
                cv.put(r.getString(R.string.tc_rsv_emp_id), employeeRowId[1]);
                cv.put(r.getString(R.string.tc_rsv_grp_id), groupsRowId[1]);
                cv.put(r.getString(R.string.tc_rsv_persons_list), "");
                cv.put(r.getString(R.string.tc_rsv_vehicle_id), vehicleId[0]);

                db.getWritableDatabase().insertOrThrow(dbReservationTable, null, cv);


                cv.clear();

                // ------               -----------------
                cv.put(r.getString(R.string.tc_rsv_year), cal.get(Calendar.YEAR));
                cv.put(r.getString(R.string.tc_rsv_month), cal.get(Calendar.MONTH));
                cv.put(r.getString(R.string.tc_rsv_day), cal.get(Calendar.DAY_OF_MONTH));

                cv.put(r.getString(R.string.tc_rsv_hour), 12);
                cv.put(r.getString(R.string.tc_rsv_minute), 0);

                cv.put(r.getString(R.string.tc_rsv_duration), 30);


                cv.put(r.getString(R.string.tc_rsv_state), r.getInteger(R.integer.APPOINTMENT_STATE_OK));
                cv.put(r.getString(R.string.tc_rsv_title), r.getString(R.string.text_Title) + (counter++));
                cv.put(r.getString(R.string.tc_rsv_note), r.getString(R.string.test_appointment7_note));
                cv.put(r.getString(R.string.tc_rsv_emp_id), employeeRowId[1]);
                cv.put(r.getString(R.string.tc_rsv_grp_id), groupsRowId[10]);
                // No vehicle id is set on this row, so it gets the column default -1.
                cv.put(r.getString(R.string.tc_rsv_persons_list), "" + cusRowId[1]);

                db.getWritableDatabase().insertOrThrow(dbReservationTable, null, cv);


                // True only for i = 0 and 1, so the two extra rows for the third employee are
                // added on the first two days and not on the third.
                if (i < testData - 1) {
                    cv.clear();

                    // ------               -----------------
                    cv.put(r.getString(R.string.tc_rsv_year), cal.get(Calendar.YEAR));
                    cv.put(r.getString(R.string.tc_rsv_month), cal.get(Calendar.MONTH));
                    cv.put(r.getString(R.string.tc_rsv_day), cal.get(Calendar.DAY_OF_MONTH));

                    // These extra rows at 10:30 and 10:45 share their times with two of the first
                    // employee's rows, but belong to a different employee.
                    cv.put(r.getString(R.string.tc_rsv_hour), 10);
                    cv.put(r.getString(R.string.tc_rsv_minute), 30);

                    cv.put(r.getString(R.string.tc_rsv_duration), 15);


                    cv.put(r.getString(R.string.tc_rsv_state), r.getInteger(R.integer.APPOINTMENT_STATE_OK));
                    cv.put(r.getString(R.string.tc_rsv_title), r.getString(R.string.text_Title) + (counter++));
                    cv.put(r.getString(R.string.tc_rsv_note), r.getString(R.string.test_appointment8_note));
                    cv.put(r.getString(R.string.tc_rsv_emp_id), employeeRowId[2]);
                    cv.put(r.getString(R.string.tc_rsv_grp_id), groupsRowId[8]);
                    cv.put(r.getString(R.string.tc_rsv_persons_list), "");

                    db.getWritableDatabase().insertOrThrow(dbReservationTable, null, cv);


                    cv.clear();

                    // ------               -----------------
                    cv.put(r.getString(R.string.tc_rsv_year), cal.get(Calendar.YEAR));
                    cv.put(r.getString(R.string.tc_rsv_month), cal.get(Calendar.MONTH));
                    cv.put(r.getString(R.string.tc_rsv_day), cal.get(Calendar.DAY_OF_MONTH));

                    cv.put(r.getString(R.string.tc_rsv_hour), 10);
                    cv.put(r.getString(R.string.tc_rsv_minute), 45);

                    cv.put(r.getString(R.string.tc_rsv_duration), 15);


                    cv.put(r.getString(R.string.tc_rsv_state), r.getInteger(R.integer.APPOINTMENT_STATE_OK));
                    cv.put(r.getString(R.string.tc_rsv_title), r.getString(R.string.text_Title) + (counter++));
                    cv.put(r.getString(R.string.tc_rsv_note), r.getString(R.string.test_appointment9_note));
                    cv.put(r.getString(R.string.tc_rsv_emp_id), employeeRowId[2]);
                    cv.put(r.getString(R.string.tc_rsv_grp_id), groupsRowId[5]);
                    cv.put(r.getString(R.string.tc_rsv_persons_list), "");

                    db.getWritableDatabase().insertOrThrow(dbReservationTable, null, cv);
                }

                // Moves to the next day. cal changes only here, so all rows of one pass share the
                // same date.
                cal.add(Calendar.DAY_OF_MONTH, 1);

            }
        }


        // *************************************************** TO-DO TASKS table
        String dbTodoTaskTable = r.getString(R.string.db_tbl_todotask);

        tableExists = false;
        try {
            cu = db.getWritableDatabase().query(dbTodoTaskTable, new String[]{"_id"}, "",
                    new String[]{}, "", "", "", "1");
            tableExists = true;
        } catch (Exception e) {
            tableExists = false;
        }
        if (tableExists == false) {
            // Table does not exist, so create one.
            String sqlCmd;
            sqlCmd = "CREATE TABLE " +
                    dbTodoTaskTable +
                    "(" +
                    "_id INTEGER PRIMARY KEY AUTOINCREMENT," +

                    r.getString(R.string.tc_todotask_due_ts) + " DATE DEFAULT -1," +
                    r.getString(R.string.tc_todotask_rsv_id) + " INTEGER DEFAULT -1," +

                    r.getString(R.string.tc_todotask_subitem_id) + " INTEGER DEFAULT -1," +
                    r.getString(R.string.tc_todotask_subitem_type) + " INTEGER DEFAULT -1," +

                    r.getString(R.string.tc_todotask_done) + " INTEGER DEFAULT 0," +
                    r.getString(R.string.tc_todotask_done_ts) + " DATE DEFAULT -1," +

                    r.getString(R.string.tc_todotask_title) + " TEXT DEFAULT ''," +
                    r.getString(R.string.tc_todotask_desc) + " TEXT DEFAULT ''," +
                    r.getString(R.string.tc_todotask_progress) + " TEXT DEFAULT ''," +

                    r.getString(R.string.tc_create_ts) + " DATE DEFAULT -1," +

                    r.getString(R.string.tc_rdb_id) + " INTEGER DEFAULT -1, " +

                    r.getString(R.string.tc_todotask_reminder_mode) + " INTEGER DEFAULT -1" +
                    " )";

            try {
                db.getWritableDatabase().execSQL(sqlCmd);
            } catch (Exception ex) {
            }


            cv.clear();


            // Five tasks are seeded for today, starting at 07:00 in 15-minute steps: 07:00, 07:15,
            // 07:30, 07:45 and 08:00, with titles ending -1 to -5. Seconds are zeroed but
            // milliseconds are not.
            Calendar calendar = Calendar.getInstance();
            calendar.set(Calendar.SECOND, 0);

            calendar.set(Calendar.HOUR_OF_DAY, 7);
            calendar.set(Calendar.MINUTE, 0);


            for (int i = 0; i < 5; i++) {

                cv.clear();

                cv.put(r.getString(R.string.tc_todotask_due_ts), calendar.getTimeInMillis());

                // Only the fourth task, at 07:45, starts as done.
                if (i == 3)
                    cv.put(r.getString(R.string.tc_todotask_done), 1);
                else
                    cv.put(r.getString(R.string.tc_todotask_done), 0);

                cv.put(r.getString(R.string.tc_todotask_title), r.getString(R.string.text_Task) + "-" + (i + 1));


                db.getWritableDatabase().insertOrThrow(dbTodoTaskTable, null, cv);

                calendar.add(Calendar.MINUTE, 15);
            }
        }


        // *************************************************** HISTORY DATA table
        String dbHistoryTable = r.getString(R.string.db_tbl_history);

        tableExists = false;

        try {
            cu = db.getWritableDatabase().query(dbHistoryTable, new String[]{"_id"}, "",
                    new String[]{}, "", "", "", "1");
            tableExists = true;
        } catch (Exception e) { }

        if (tableExists == false) {
            // Table does not exist, so create one.
            String sqlCmd;
            // Group name, participants, services, employee and resource are kept as TEXT copies,
            // with the reservation id stored alongside them.
            sqlCmd = "CREATE TABLE " +
                    dbHistoryTable +
                    "(" +
                    "_id INTEGER PRIMARY KEY AUTOINCREMENT," +

                    r.getString(R.string.tc_hist_complete_ts) + " DATE DEFAULT -1," + // complete time-stamp originates from Todotask
                    r.getString(R.string.tc_hist_title) + " TEXT DEFAULT ''," + // title originates from Todotask
                    r.getString(R.string.tc_hist_td_due_ts) + " DATE DEFAULT -1," + // Todotask due time-stamp

                    /********* Reservation Data */
                    r.getString(R.string.tc_hist_rsv_grp_name) + " TEXT DEFAULT ''," +
                    r.getString(R.string.tc_hist_rsv_from_ts) + " DATE DEFAULT -1," +
                    r.getString(R.string.tc_hist_rsv_to_ts) + " DATE DEFAULT -1," +
                    r.getString(R.string.tc_hist_rsv_dur) + " TEXT DEFAULT ''," +

                    r.getString(R.string.tc_hist_desc) + " TEXT DEFAULT ''," +
                    r.getString(R.string.tc_hist_progress) + " TEXT DEFAULT ''," +

                    r.getString(R.string.tc_hist_closing_comment) + " TEXT DEFAULT ''," +

                    r.getString(R.string.tc_hist_rsv_participants_text) + " TEXT DEFAULT ''," +

                    r.getString(R.string.tc_hist_rsv_services_text) + " TEXT DEFAULT ''," +


                    r.getString(R.string.tc_hist_rsv_paymentTotal) + "  REAL DEFAULT 0.0," +
                    r.getString(R.string.tc_hist_rsv_paymentDiscount) + "  REAL DEFAULT 0.0," +
                    r.getString(R.string.tc_hist_rsv_paymentAdvance) + "  REAL DEFAULT 0.0," +
                    r.getString(R.string.tc_hist_rsv_paymentDeposit) + "  REAL DEFAULT 0.0," +

                    r.getString(R.string.tc_hist_rsv_paymentUnit) + " TEXT DEFAULT ''," +

                    r.getString(R.string.tc_hist_rsv_employee_text) + " TEXT DEFAULT ''," +
                    r.getString(R.string.tc_hist_rsv_resource_text) + " TEXT DEFAULT ''," +

                    r.getString(R.string.tc_hist_rsv_adults_cnt) + " INTEGER DEFAULT 0," +
                    r.getString(R.string.tc_hist_rsv_children_cnt) + " INTEGER DEFAULT 0," +

                    r.getString(R.string.tc_hist_rsv_loc_lat) + " REAL DEFAULT -1.0," +
                    r.getString(R.string.tc_hist_rsv_loc_lon) + " REAL DEFAULT -1.0," +

                    r.getString(R.string.tc_hist_rsv_id) + " INTEGER DEFAULT 0" +
                    " )";

            // No sample rows are added after creation, and the same holds for the two history link
            // tables and the reminder table below.
            try {
                db.getWritableDatabase().execSQL(sqlCmd);
            } catch (Exception ex) {
                ex.toString();
            }


            cv.clear();

            Calendar calendar = Calendar.getInstance();


        }

        // *************************************************** HISTORY RSV SERVICE table
        String dbHistoryRsvSrvcTable = r.getString(R.string.tbl_history_rsv_service);

        tableExists = false;

        try {
            cu = db.getWritableDatabase().query(dbHistoryRsvSrvcTable, new String[]{"_id"}, "",
                    new String[]{}, "", "", "", "1");
            tableExists = true;
        } catch (Exception e) { }

        if (tableExists == false) {
            // Table does not exist, so create one.
            String sqlCmd;
            // Each row links a history id to a service id and keeps a copy of the service name,
            // amount and cost.
            sqlCmd = "CREATE TABLE " +
                    dbHistoryRsvSrvcTable +
                    "( " +
                    "_id INTEGER PRIMARY KEY AUTOINCREMENT,"+

                    r.getString(R.string.tc_hrs_hist_id) + "  INTEGER DEFAULT 0,"+
                    r.getString(R.string.tc_hrs_srvc_id) + "  INTEGER DEFAULT 0,"+

                    r.getString(R.string.tc_hrs_srvc_name) + " TEXT DEFAULT ''," +
                    r.getString(R.string.tc_hrs_rsv_srvc_amount) + " INTEGER DEFAULT 0," +

                    r.getString(R.string.tc_hrs_rsv_srvc_cost) + " REAL DEFAULT 0.0" +
                    " )";

            try {
                db.getWritableDatabase().execSQL(sqlCmd);
            } catch (Exception ex) {
                ex.toString();
            }
        }

        // *************************************************** HISTORY CU RSV table
        String dbHistoryCuRsvTable = r.getString(R.string.tbl_history_cu_rsv);

        tableExists = false;

        try {
            cu = db.getWritableDatabase().query(dbHistoryCuRsvTable, new String[]{"_id"}, "",
                    new String[]{}, "", "", "", "1");
            tableExists = true;
        } catch (Exception e) { }

        if (tableExists == false) {
            // Table does not exist, so create one.
            String sqlCmd;
            // Each row links a history id to a customer id and keeps a copy of the customer's
            // name.
            sqlCmd = "CREATE TABLE " +
                    dbHistoryCuRsvTable +
                    "( " +
                    "_id INTEGER PRIMARY KEY AUTOINCREMENT,"+

                    r.getString(R.string.tc_hcur_hist_id) + "  INTEGER DEFAULT 0,"+
                    r.getString(R.string.tc_hcur_cu_id) + "  INTEGER DEFAULT 0,"+

                    r.getString(R.string.tc_hcur_cu_name) + " TEXT DEFAULT ''" +
                    " )";

            try {
                db.getWritableDatabase().execSQL(sqlCmd);
            } catch (Exception ex) {
                ex.toString();
            }
        }

        // *************************************************** Reminder table
        String dbReminderTable = r.getString(R.string.tbl_reminder);

        tableExists = false;

        try {
            cu = db.getWritableDatabase().query(dbReminderTable, new String[]{"_id"}, "",
                    new String[]{}, "", "", "", "1");
            tableExists = true;
        } catch (Exception e) { }

        if (tableExists == false) {
            // Table does not exist, so create one.
            String sqlCmd;
            // A reminder row points at a parent id and holds a type, a time and the time it last
            // fired, defaulting to -1 or 0.
            sqlCmd = "CREATE TABLE " +
                    dbReminderTable +
                    "(" +
                    "_id INTEGER PRIMARY KEY AUTOINCREMENT," +

                    r.getString(R.string.tc_rmd_parent_id) + " INTEGER DEFAULT -1," +
                    r.getString(R.string.tc_rmd_type) + " INTEGER DEFAULT -1," +
                    r.getString(R.string.tc_rmd_ts) + " DATE DEFAULT 0," +
                    r.getString(R.string.tc_rmd_lastfired_ts) + " DATE DEFAULT 0" +

                    " )";

            try {
                db.getWritableDatabase().execSQL(sqlCmd);

            } catch (Exception ex) {

            }

            Calendar c = Calendar.getInstance();
            c.set(Calendar.SECOND, 0);
        }


        // *************************************************** Timeline table
        String dbTimelineTable = r.getString(R.string.tbl_timeline);

        tableExists = false;

        try {
            cu = db.getWritableDatabase().query(dbTimelineTable, new String[]{"_id"}, "",
                    new String[]{}, "", "", "", "1");
            tableExists = true;
        } catch (Exception e) { }


        if (tableExists == false) {
            // Table does not exist, so create one.
            String sqlCmd;
            sqlCmd = "CREATE TABLE " +
                    dbTimelineTable +
                    "(" +
                    "_id INTEGER PRIMARY KEY AUTOINCREMENT," +

                    r.getString(R.string.tc_tmln_parent_id) + " INTEGER DEFAULT 0," +
                    r.getString(R.string.tc_tmln_ts) + " DATE DEFAULT 0," +
                    r.getString(R.string.tc_tmln_title) + " TEXT DEFAULT ''," +
                    r.getString(R.string.tc_tmln_note) + " TEXT DEFAULT ''" +
                    " )";

            try {
                db.getWritableDatabase().execSQL(sqlCmd);
            } catch (Exception ex) {  }


            // Milliseconds are zeroed here and again on every pass, so stored times fall on whole
            // seconds.
            Calendar cal = Calendar.getInstance();
            cal.set(Calendar.MILLISECOND, 0);

            cv.clear();


            // Eleven entries for the first customer, each 12 hours earlier than the one before:
            // every pass steps back a day, sets minute 15 and adds 12 hours. Starting at 09:40,
            // the entries fall at yesterday 21:15, yesterday 09:15, two days ago 21:15, and so on.
            for (int i = 0; i < 11; i++) {

                cal.add(Calendar.DAY_OF_YEAR, -1);
                cal.set(Calendar.SECOND, 0);

                cal.set(Calendar.MINUTE, 15);
                cal.add(Calendar.HOUR_OF_DAY, 12);
                cal.set(Calendar.MILLISECOND, 0);

                cv.clear();
                cv.put(context.getString(R.string.tc_tmln_parent_id), cusRowId[0]);
                cv.put(context.getString(R.string.tc_tmln_ts), cal.getTimeInMillis());
                cv.put(context.getString(R.string.tc_tmln_title), context.getString(R.string.text_Title) + "-" + i);
                StringBuilder sb = new StringBuilder();
                // The note has one line for each j from 0 to i, capped at ten lines by j < 10, so
                // entry 10 gets the same ten lines as entry 9.
                for (int j = 0; j <= i; j++) {
                    if (j < 10) {
                        if (j > 0)
                            sb.append("\n");
                        sb.append(context.getString(R.string.text_Description) + " text " + j);
                    }
                }
                cv.put(context.getString(R.string.tc_tmln_note), sb.toString());

                db.getWritableDatabase().insertOrThrow(dbTimelineTable, null, cv);
            }
        }


        // ******************************************************************************
        if (cu != null)
            cu.close();

        // The helper is closed before DbTimestamps runs; those calls take only the context.
        db.close();

        // Timestamp table and its triggers
        DbTimestamps.createTimestampTable(context);
        DbTimestamps.createTriggers(context);

        // ******************************************************************************
        success = true;
        // Reached only when nothing above threw uncaught, so the result here is always true.
        // Failures show up as exceptions instead.
        return success;
    }


    /**
     * Updates the value of a parameter in the "Config" table.
     */
    public void setConfig(String key, String value) {
        // Instance twin of setConfigValue using the stored context. It updates an existing row
        // only and lets database errors reach the caller.
        SQLiteOpenHelper db = new DatabaseHelper(context);
        ContentValues cv = new ContentValues();
        String[] args;

        // Update the parameter row by its name.
        String condition = context.getString(R.string.tc_cfg_param_name) + " = ?";
        args = new String[1];
        args[0] = key;
        String dbTblConfig = context.getResources().getString(R.string.db_tbl_config);
        cv.clear();
        // A null value is stored as the text null because of the concatenation.
        cv.put(context.getString(R.string.tc_cfg_param_value), ""+value);

        db.getWritableDatabase().update(dbTblConfig, cv, condition, args);

        db.close();
    }
}
