/*
 * Moves configuration rows between the config table and a tagged text form. loadConfigLines reads
 * every row and keeps only those whose parameter name is in a fixed list of 34 resource names. For
 * each kept row it wraps the name and the value, each passed through BackupManager.base64Encode,
 * into one record string. importConfig does the reverse for the field lines of one record: it
 * decodes the name and value into a ContentValues and hands it to updateConfig. updateConfig
 * overwrites the row with that name. Rows are only updated, never inserted, so a name absent from
 * the table changes nothing.
 */
package app.support;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import gmin.app.reservations.ts.free.R;

import java.util.ArrayList;

/**
 * Holds only static methods, and being abstract it cannot be instantiated directly; callers supply
 * the context and the DatabaseHelper.
 */
public abstract class ConfigDao {

    /**
     * Returns one string per recognised config row, in cursor order, or an empty list when the
     * table is empty or no name matches; only the cursor is closed, and the database from the
     * helper is left open.
     */
    public static ArrayList loadConfigLines (Context context, DatabaseHelper clsDbHelper) {

        // Must equal the length of appConfigParams below, which has 34 entries; a larger bound
        // would index past the array for a row that matches none of them.
        final int APP_CFG_RECORDS = 34;
        ArrayList configLines = new ArrayList();
        // oldLines is incremented with every add, so it always equals configLines.size() and
        // add(oldLines, rec) appends at the end.
        int oldLines = 0;
        String cfgTblName = context.getResources().getString(R.string.db_tbl_config);
        String cfgTxRoot = context.getResources().getString(R.string.a0f);
        String[] selectAll = {"*"};

        SQLiteDatabase db = clsDbHelper.getWritableDatabase();
        Cursor cursor = db.query(cfgTblName, selectAll,
                null, null, null, null,
                null, null);

        String lt = context.getResources().getString(R.string.lt);
        String nlt = context.getResources().getString(R.string.nlt);
        String gt = context.getResources().getString(R.string.gt);

        String drt = context.getResources().getString(R.string.dr);
        String dnrt = context.getResources().getString(R.string.ndr);
        String ltt = context.getResources().getString(R.string.ltt);
        String nltt = context.getResources().getString(R.string.nltt);
        // table header, written only in front of the first record
        String tbl = ltt + cfgTxRoot + nltt;
        String rec = "";
        // Counts only matched rows from 0, so skipped rows leave no gaps in the record ids.
        long recId = 0;

        String[] appConfigParams = {

            context.getResources().getString(R.string.app_cfg_param_time_slot_size),
            context.getResources().getString(R.string.app_cfg_param_show_from_hour),
            context.getResources().getString(R.string.app_cfg_param_show_to_hour),
            context.getResources().getString(R.string.app_cfg_param_sms_sign),
            context.getResources().getString(R.string.appCfg_msgSimpleTemplate),
            context.getResources().getString(R.string.appCfg_msgExtTemplate),
            context.getResources().getString(R.string.appCfg_msgRmdTemplate),
            context.getResources().getString(R.string.appCfg_msgAutoConfirmOnRsvCreatedTemplate),
            context.getResources().getString(R.string.appCfg_msgAutoConfirmOnRsvCancelTemplate),
            context.getResources().getString(R.string.appCfg_autoSmsOnRsvCreated),
            context.getResources().getString(R.string.appCfg_autoSmsOnRsvCancelled),
            context.getResources().getString(R.string.appCfg_defaultRsvDur),
            context.getResources().getString(R.string.appCfg_defaultRsvRmd),
            context.getResources().getString(R.string.appCfg_defaultRsvSmsRmd),
            context.getResources().getString(R.string.appCfg_paymentUnits),
            context.getResources().getString(R.string.appCfg_webCal_coName),
            context.getResources().getString(R.string.appCfg_webCal_coDescr),
            context.getResources().getString(R.string.appCfg_webCal_coTel),
            context.getResources().getString(R.string.appCfg_webCal_coEma),
            context.getResources().getString(R.string.appCfg_webCal_coLocLat),
            context.getResources().getString(R.string.appCfg_webCal_coLocLng),
            context.getResources().getString(R.string.appCfg_webCal_subDir),
            context.getResources().getString(R.string.appCfg_webCal_pass),
            context.getResources().getString(R.string.appCfg_webCal_orderNo),
            context.getResources().getString(R.string.appCfg_webCal_labelType),
            context.getResources().getString(R.string.app_cfg_param_calendar_layout_type),
            context.getResources().getString(R.string.app_cfg_param_view_days),
            context.getResources().getString(R.string.app_cfg_param_show_days),
            context.getResources().getString(R.string.app_cfg_param_keep_days),
            context.getResources().getString(R.string.app_cfg_param_use_as_label),
            context.getResources().getString(R.string.app_cfg_param_useGsm),
            context.getResources().getString(R.string.appCfg_alertPeriodMs),
            context.getResources().getString(R.string.appCfg_msg2employeeOnRsvActionTemplate),
            context.getResources().getString(R.string.appCfg_autoSms2EmployeeOnRsvAction)

        };

        int i = 0;
        if (cursor != null && cursor.moveToFirst()) {

            do {

                // Linear search of the known names: break stops at the first match, and a row
                // whose name is not listed produces no output at all.
                for (i = 0; i<APP_CFG_RECORDS; i++) {

                    if (cursor.getString(cursor.getColumnIndex(context.getResources().getString(R.string.tc_cfg_param_name))).equals(appConfigParams[i])) {

                        // For the first matched row, rec is tbl + drt + "0" + gt, then lt + "0" +
                        // gt, the encoded name and nlt + "0" + gt, then the same with "1" around
                        // the encoded value, closed by dnrt; the second match is built the same
                        // way with id 1 and no header.
                        rec = tbl + drt + recId + gt;
                        // The "" + prefix turns a null column into the text "null" before
                        // encoding, so the encoder never receives null.
                        rec += lt + "0" + gt + BackupManager.base64Encode("" + cursor.getString(cursor.getColumnIndex(context.getResources().getString(R.string.tc_cfg_param_name)))) + nlt + "0" + gt;
                        rec += lt + "1" + gt + BackupManager.base64Encode("" + cursor.getString(cursor.getColumnIndex(context.getResources().getString(R.string.tc_cfg_param_value)))) + nlt + "1" + gt;
                        rec += dnrt;
                        configLines.add(oldLines, rec);
                        oldLines++;
                        recId++;
                        tbl = "";
                        break;

                    }

                }

            } while (cursor.moveToNext());

        }

        if (cursor != null) cursor.close();

        return configLines;

    }

    /**
     * Writes every key in cv, the name included, to the row whose name column equals cv's name; a
     * missing row is not created. The count returned by db.update is not checked, so true comes
     * back even when no row matched.
     */
    public static boolean updateConfig (ContentValues cv, Activity activity, DatabaseHelper clsDbHelper) {

        String cfgTblName = activity.getResources().getString(R.string.db_tbl_config);
        String wc = activity.getResources().getString(R.string.tc_cfg_param_name) + " = ?";
        // If cv holds no name, "" + null gives the text "null", and only a row with that name
        // would match.
        String[] args = {"" + cv.getAsString(activity.getResources().getString(R.string.tc_cfg_param_name))};

        SQLiteDatabase db = clsDbHelper.getWritableDatabase();
        db.update(cfgTblName, cv, wc, args);
        return true;

    }

    /**
     * Expects the field lines of one record. Each line starting with lt + "0" + gt sets the name,
     * and each starting with lt + "1" + gt sets the value. If several lines of either kind are
     * present, only the last one is kept, and a single update is made.
     */
    public static void importConfig (Activity activity, DatabaseHelper clsDbHelper, String[] rawRecords) {

        ContentValues cv = new ContentValues();
        String lt = activity.getResources().getString(R.string.lt);
        String gt = activity.getResources().getString(R.string.gt);

        try {

            for (String rawRecord : rawRecords) {

                if (rawRecord.startsWith(lt + "0" + gt)) {
                    // The field text is everything after the first '>' character in the line,
                    // passed through BackupManager.base64Decode.
                    cv.put(
                            activity.getResources().getString(R.string.tc_cfg_param_name),
                            BackupManager.base64Decode(rawRecord.substring(rawRecord.indexOf(">") + 1, rawRecord.length()) )
                    );
                } else if (rawRecord.startsWith(lt + "1" + gt)) {
                    cv.put(
                            activity.getResources().getString(R.string.tc_cfg_param_value),
                            BackupManager.base64Decode(rawRecord.substring(rawRecord.indexOf(">") + 1, rawRecord.length()) )
                    );
                }

            }

    } catch (Exception x) {cv = null;}

    // Any exception in the loop, including iterating a null rawRecords array, sets cv to null so
    // no update happens; otherwise the update runs even if some lines matched neither prefix.
    if (cv != null) ConfigDao.updateConfig(cv, activity, clsDbHelper);

    }

}
