/*
 * Reads and writes the group table named by R.string.db_tbl_cugrp, with every table and column
 * name fetched from string resources on each call, through static methods that take a Context or
 * Activity plus a DatabaseHelper. Loading methods copy cursor columns into ContentValues and pair
 * each with its row id in a HistoryRow; the name and selector maps are built on top of
 * loadGroupEntries. Backup goes through buildGroupStrings, which emits one tagged, base64-encoded
 * string per group, and restoreGroup, which parses such fields back and inserts a row.
 * clearRdbFlags marks every row with rdb_id -1 and deleteRdbGroup deletes rows still holding that
 * mark, so calling them in that order removes the rows that kept it.
 */
package app.support;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import gmin.app.reservations.ts.free.R;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Abstract and made only of static members, so it cannot be instantiated directly and is used
 * through the class name.
 */
public abstract class GroupRepository {

    /* Groups */

    /*
     * Set the 'rdb_id' of every row in the table to -1.
     */
    public static void clearRdbFlags(
            final Activity activity,
            final DatabaseHelper databaseHelper ) {

        String lvTable = activity.getResources().getString(R.string.db_tbl_cugrp);

        ContentValues values = new ContentValues();

        // The value -1 is exactly what deleteRdbGroup later matches with its rdb_id = "-1" clause,
        // which makes the two methods a mark-then-delete pair.
        values.put(
                activity.getResources().getString(R.string.tc_rdb_id),
                new Integer(-1));

        // A null where clause and null arguments make this update touch every row of the table,
        // including ones that already hold -1.
        databaseHelper.getWritableDatabase().update(
                lvTable,
                values,
                null,
                null );
    }

    /*
     * Delete all group entries. Returns true if exactly one row was removed.
     */
    public static boolean deleteAllGroups(
            final Activity activity,
            final DatabaseHelper databaseHelper ) {

        String lvTable = activity.getResources().getString(R.string.db_tbl_cugrp);

        // Passing a null where clause deletes every row, so the count equals the number of groups
        // that were stored. The result is true whenever the delete ran, whatever that count.
        int count = databaseHelper.getWritableDatabase().delete(lvTable, null, null);

        return count >= 0 ? true : false;
    }

    /*
     * Serialize all group rows into tagged, encoded strings.
     * Returns null if there are no rows.
     */
    public static ArrayList buildGroupStrings(
            final Context context,
            final DatabaseHelper databaseHelper ) {

        // Filled only with Strings, one per group in cursor order, and replaced by null when the
        // cursor is null or has no rows.
        ArrayList lvResult = new ArrayList();

        String lvTable = context.getResources().getString(R.string.db_tbl_cugrp);

        // a2f is used only as the middle piece of the header built below, between ltt and nltt.
        String lvA2F = context.getResources().getString(R.string.a2f);

        String lvId = context.getResources().getString(R.string.tc_id);

        // Only the id column is read by this query; each group's other values come from a separate
        // loadGroupById call below, so there is one extra query per group.
        String lvFields[] = {
                lvId
        };

        // getWritableDatabase is used for this read as it is for every query in this class.
        Cursor lvCursor = databaseHelper.getWritableDatabase().query(
                lvTable,
                lvFields,
                null,
                null,
                null,
                null,
                null,
                null);

        // Equals the list size before each add, so adding at that index appends.
        int lvCount = 0;

        // Tag pieces: lt and nlt open and close one field, gt ends a tag, dr and ndr open and
        // close one group; restoreGroup relies on lt and gt being these same resources.
        String lvLABTAG = context.getResources().getString(R.string.lt);
        String lvLANTAG = context.getResources().getString(R.string.nlt);
        String lvGT = context.getResources().getString(R.string.gt);

        String lvDR = context.getResources().getString(R.string.dr);
        String lvNDR = context.getResources().getString(R.string.ndr);

        String lvLTT = context.getResources().getString(R.string.ltt);
        String lvNLTT = context.getResources().getString(R.string.nltt);

        // The header of ltt, a2f and nltt is prepended to the first group's string only, because
        // the variable is reset to empty after each row is stored.
        String lvStartSequence = lvLTT + lvA2F + lvNLTT;

        // A null cursor and an empty table both give a null result, so callers cannot tell the two
        // apart.
        if( lvCursor != null ) {

            // Move to the first entry.
            if( lvCursor.moveToFirst() ) {

                do {

                    Long lvIdVal = new Long(
                            lvCursor.getLong(
                                    lvCursor.getColumnIndex(
                                            context.getResources().getString(R.string.tc_id))));

                    // Each group string opens with dr, the numeric id and gt; for example id 7
                    // gives dr + "7" + gt.
                    lvStartSequence += lvDR + lvIdVal + lvGT;

                    // Re-querying by id provides all six stored fields, including list position,
                    // which the id-only cursor lacks; the HistoryRow pairs them with the id.
                    ContentValues lvERow = loadGroupById(lvIdVal, context, databaseHelper);

                    HistoryRow lvHRow = new HistoryRow(lvIdVal, lvERow);

                    // Field 0 is the name: opening tag lt + "0" + gt, the base64 of the value,
                    // then closing tag nlt + "0" + gt. The "" prefix turns a missing value into
                    // the text "null" before encoding.
                    lvStartSequence +=
                            lvLABTAG + "0" + lvGT +
                                    BackupHelper.base64Encode("" +
                                            lvHRow.getValues().getAsString(
                                                    context.getResources().getString(R.string.tc_cugrp_name))) +
                                    lvLANTAG + "0" + lvGT;

                    lvStartSequence +=
                            lvLABTAG + "1" + lvGT +
                                    BackupHelper.base64Encode("" +
                                            lvHRow.getValues().getAsString(
                                                    context.getResources().getString(R.string.tc_cugrp_note))) +
                                    lvLANTAG + "1" + lvGT;

                    // Fields 2 to 5 follow the same pattern for is_default, available, const id
                    // and list position, read as Integers and encoded as their decimal text;
                    // restoreGroup maps the same indices back to the same columns.
                    lvStartSequence +=
                            lvLABTAG + "2" + lvGT +
                                    BackupHelper.base64Encode("" +
                                            lvHRow.getValues().getAsInteger(
                                                    context.getResources().getString(R.string.tc_cugrp_is_default))) +
                                    lvLANTAG + "2" + lvGT;

                    lvStartSequence +=
                            lvLABTAG + "3" + lvGT +
                                    BackupHelper.base64Encode("" +
                                            lvHRow.getValues().getAsInteger(
                                                    context.getResources().getString(R.string.tc_cugrp_available))) +
                                    lvLANTAG + "3" + lvGT;

                    lvStartSequence +=
                            lvLABTAG + "4" + lvGT +
                                    BackupHelper.base64Encode("" +
                                            lvHRow.getValues().getAsInteger(
                                                    context.getResources().getString(R.string.tc_cugrp_const_id))) +
                                    lvLANTAG + "4" + lvGT;

                    lvStartSequence +=
                            lvLABTAG + "5" + lvGT +
                                    BackupHelper.base64Encode("" +
                                            lvHRow.getValues().getAsInteger(
                                                    context.getResources().getString(R.string.tc_grp_list_position))) +
                                    lvLANTAG + "5" + lvGT;

                    // ndr closes the group, so one complete entry is dr, id, gt, six tagged
                    // fields, then ndr.
                    lvStartSequence += lvNDR;

                    lvResult.add(lvCount++, lvStartSequence);

                    lvStartSequence = "";

                }//do
                while( lvCursor.moveToNext() );
            }//if( lvCursor.moveToFirst() )

            else
                lvResult = null;
        }//if( lvCursor != null )

        else
            lvResult = null;

        // Closed on every path where a cursor exists, including the empty-result path that set the
        // list to null.
        if( lvCursor != null )
            lvCursor.close();

        return lvResult;
    }

    /*
     * Load the default group entry, the one with 'is_default' = 1.
     * Returns empty values if there is none.
     */
    public static ContentValues loadDefaultGroup(
            final Context context,
            final DatabaseHelper databaseHelper ) {

        // Stays empty rather than null when no row has is_default = 1, so callers test for a
        // missing key instead of null.
        ContentValues lvResult = new ContentValues();

        String lvTable = context.getResources().getString(R.string.db_tbl_cugrp);

        String lvFields[] = {
                "*"
        };

        // The bound argument "1" selects rows whose is_default is 1; if several match, only the
        // first row the cursor returns is copied.
        String lvWhereClause =
                context.getResources().getString(R.string.tc_cugrp_is_default) + " = ?" ;

        String lvValues[] = {
                "1"
        };

        Cursor lvCursor = databaseHelper.getWritableDatabase().query(
                lvTable,
                lvFields,
                lvWhereClause,
                lvValues,
                null,
                null,
                null,
                null);

        // Unlike loadGroupById, the copy below includes the id column and leaves out the list
        // position.
        if( lvCursor != null ) {

            // Move to the first entry.
            if( lvCursor.moveToFirst() ) {

                // Copy the columns into the result.
                lvResult.put(
                        context.getResources().getString(R.string.tc_id),
                        lvCursor.getLong(
                                lvCursor.getColumnIndex(
                                        context.getResources().getString(R.string.tc_id))));


                lvResult.put(
                        context.getResources().getString(R.string.tc_cugrp_name),
                        lvCursor.getString(
                                lvCursor.getColumnIndex(
                                        context.getResources().getString(R.string.tc_cugrp_name))));


                lvResult.put(
                        context.getResources().getString(R.string.tc_cugrp_note),
                        lvCursor.getString(
                                lvCursor.getColumnIndex(
                                        context.getResources().getString(R.string.tc_cugrp_note))));


                lvResult.put(
                        context.getResources().getString(R.string.tc_cugrp_is_default),
                        lvCursor.getInt(
                                lvCursor.getColumnIndex(
                                        context.getResources().getString(R.string.tc_cugrp_is_default))));

                lvResult.put(
                        context.getResources().getString(R.string.tc_cugrp_available),
                        lvCursor.getInt(
                                lvCursor.getColumnIndex(
                                        context.getResources().getString(R.string.tc_cugrp_available))));

                lvResult.put(
                        context.getResources().getString(R.string.tc_cugrp_const_id),
                        lvCursor.getInt(
                                lvCursor.getColumnIndex(
                                        context.getResources().getString(R.string.tc_cugrp_const_id))));

            }//if( lvCursor.moveToFirst() )
        }//if( lvCursor != null )

        if( lvCursor != null )
            lvCursor.close();

        return lvResult;
    }

    /*
     * Return the group selector resource specified by the constant id.
     */
    public static int getGroupSelectorRes(final Context context, int constId) {

        // Group 1
        if( constId == context.getResources().getInteger(R.integer.SERVANT1_CONST_ID) ) {

            // Each branch compares constId with one of fifteen integer resources, first match
            // winning, and resolves the matching grp selector attribute against the current theme
            // through ThemeUtils; when none match, the fixed drawable service1_selector is
            // returned without any theme lookup.
            return ThemeUtils.getThemeResourceId(context, R.attr.grp1_selector_hr);

        }

        // Group 2
        if( constId == context.getResources().getInteger(R.integer.SERVANT2_CONST_ID) ) {

            return ThemeUtils.getThemeResourceId(context, R.attr.grp2_selector_hr);

        }

        // Group 3
        if( constId == context.getResources().getInteger(R.integer.SERVANT3_CONST_ID) ) {

            return ThemeUtils.getThemeResourceId(context, R.attr.grp3_selector_hr);

        }

        // Group 4
        if( constId == context.getResources().getInteger(R.integer.SERVANT4_CONST_ID) ) {

            return ThemeUtils.getThemeResourceId(context, R.attr.grp4_selector_hr);

        }

        // Group 5
        if( constId == context.getResources().getInteger(R.integer.SERVANT5_CONST_ID) ) {

            return ThemeUtils.getThemeResourceId(context, R.attr.grp5_selector_hr);

        }

        // Group 6
        if( constId == context.getResources().getInteger(R.integer.SERVANT6_CONST_ID) ) {

            return ThemeUtils.getThemeResourceId(context, R.attr.grp6_selector_hr);

        }

        // Group 7
        if( constId == context.getResources().getInteger(R.integer.SERVANT7_CONST_ID) ) {

            return ThemeUtils.getThemeResourceId(context, R.attr.grp7_selector_hr);

        }

        // Group 8
        if( constId == context.getResources().getInteger(R.integer.SERVANT8_CONST_ID) ) {

            return ThemeUtils.getThemeResourceId(context, R.attr.grp8_selector_hr);

        }

        // Group 9
        if( constId == context.getResources().getInteger(R.integer.SERVANT9_CONST_ID) ) {

            return ThemeUtils.getThemeResourceId(context, R.attr.grp9_selector_hr);

        }

        // Group 10
        if( constId == context.getResources().getInteger(R.integer.SERVANT10_CONST_ID) ) {

            return ThemeUtils.getThemeResourceId(context, R.attr.grp10_selector_hr);

        }

        // Group 11
        if( constId == context.getResources().getInteger(R.integer.SERVANT11_CONST_ID) ) {

            return ThemeUtils.getThemeResourceId(context, R.attr.grp11_selector_hr);

        }

        // Group 12
        if( constId == context.getResources().getInteger(R.integer.SERVANT12_CONST_ID) ) {

            return ThemeUtils.getThemeResourceId(context, R.attr.grp12_selector_hr);

        }

        // Group 13
        if( constId == context.getResources().getInteger(R.integer.SERVANT13_CONST_ID) ) {

            return ThemeUtils.getThemeResourceId(context, R.attr.grp13_selector_hr);

        }

        // Group 14
        if( constId == context.getResources().getInteger(R.integer.SERVANT14_CONST_ID) ) {

            return ThemeUtils.getThemeResourceId(context, R.attr.grp14_selector_hr);

        }

        // Group 15
        if( constId == context.getResources().getInteger(R.integer.SERVANT15_CONST_ID) ) {

            return ThemeUtils.getThemeResourceId(context, R.attr.grp15_selector_hr);

        }

        // Nothing found...
        return R.drawable.service1_selector;
    }

    /*
     * Map each group id to its selector resource.
     */
    public static HashMap getSelectorMap(
            final Context context,
            final DatabaseHelper databaseHelper ) {

        // Keys are each row's getId() and values Integer resource ids; being a HashMap, it does
        // not keep the position order that loadGroupEntries sorted by.
        HashMap lvMap = new HashMap();

        // loadGroupEntries returns an empty list rather than null for an empty table, so the loop
        // then just yields an empty map.
        ArrayList lvList = loadGroupEntries(context, databaseHelper);

        for( Object lvObj : lvList ) {

            HistoryRow lvRow = (HistoryRow )lvObj;

            Integer lvConstId =
                    lvRow.getValues().getAsInteger(
                            context.getResources().getString(R.string.tc_cugrp_const_id));

            // The const id Integer is unboxed for getGroupSelectorRes; for example a row whose
            // const id equals SERVANT3_CONST_ID maps to the theme's grp3 selector.
            Integer lvIdVal = new Integer(getGroupSelectorRes(context, lvConstId));

            lvMap.put(lvRow.getId(), lvIdVal );

        }

        return lvMap;
    }

    /*
     * Map each group id to its name.
     */
    public static HashMap getNameMap(
            final Context context,
            final DatabaseHelper databaseHelper ) {

        HashMap lvMap = new HashMap();

        ArrayList lvList = loadGroupEntries(context, databaseHelper);

        for( Object lvObj : lvList ) {

            HistoryRow lvRow = (HistoryRow )lvObj;

            String lvNameVal =
                    lvRow.getValues().getAsString(
                            context.getResources().getString(R.string.tc_cugrp_name));

            // Same key scheme as getSelectorMap, with the name string, which may be null, as the
            // value.
            lvMap.put(lvRow.getId(), lvNameVal );

        }

        return lvMap;
    }

    /*
     * Load a group by id. Returns null if it does not exist.
     */
    public static ContentValues loadGroupById(
            long lvId,
            final Context context,
            final DatabaseHelper databaseHelper ) {

        // Stays null unless a row with this id exists.
        ContentValues lvResult = null;

        String lvTable = context.getResources().getString(R.string.db_tbl_cugrp);

        String lvFields[] = {
                "*"
        };

        String lvWhereClause =
                context.getResources().getString(R.string.tc_id) + " = ?" ;

        // The long id is bound as text, e.g. 42 becomes "42", and compared against the tc_id
        // column.
        String lvValues[] = {
                "" + lvId
        };

        Cursor lvCursor = databaseHelper.getWritableDatabase().query(
                lvTable,
                lvFields,
                lvWhereClause,
                lvValues,
                null,
                null,
                null,
                null);

        if( lvCursor != null ) {

            // Move to the first entry.
            if( lvCursor.moveToFirst() ) {

                // The id itself is not stored in the values; callers already hold it, as
                // buildGroupStrings does when it wraps the result in a HistoryRow.
                lvResult = new ContentValues();
                // Load the entry into the row.

                lvResult.put(
                        context.getResources().getString(R.string.tc_cugrp_name),
                        lvCursor.getString(
                                lvCursor.getColumnIndex(
                                        context.getResources().getString(R.string.tc_cugrp_name))));

                lvResult.put(
                        context.getResources().getString(R.string.tc_cugrp_note),
                        lvCursor.getString(
                                lvCursor.getColumnIndex(
                                        context.getResources().getString(R.string.tc_cugrp_note))));

                lvResult.put(
                        context.getResources().getString(R.string.tc_cugrp_is_default),
                        lvCursor.getInt(
                                lvCursor.getColumnIndex(
                                        context.getResources().getString(R.string.tc_cugrp_is_default))));

                lvResult.put(
                        context.getResources().getString(R.string.tc_cugrp_available),
                        lvCursor.getInt(
                                lvCursor.getColumnIndex(
                                        context.getResources().getString(R.string.tc_cugrp_available))));

                lvResult.put(
                        context.getResources().getString(R.string.tc_cugrp_const_id),
                        lvCursor.getInt(
                                lvCursor.getColumnIndex(
                                        context.getResources().getString(R.string.tc_cugrp_const_id))));

                lvResult.put(
                        context.getResources().getString(R.string.tc_grp_list_position),
                        lvCursor.getInt(
                                lvCursor.getColumnIndex(
                                        context.getResources().getString(R.string.tc_grp_list_position))));

            }
        }

        if( lvCursor != null )
            lvCursor.close();

        return lvResult;
    }

    /*
     * Load all group entries with name, note and flags.
     * Returns null if there are no rows.
     */
    public static ArrayList loadFullGroupEntries(
            final Activity activity,
            final DatabaseHelper databaseHelper ) {

        // Becomes null when the cursor is null or empty, unlike loadGroupEntries, which returns an
        // empty list; callers must check for null.
        ArrayList lvResult = new ArrayList();

        String lvTable = activity.getResources().getString(R.string.db_tbl_cugrp);

        String lvFields[] = {
                "*"
        };

        // Sort by list position, then const id, then name; COLLATE NOCASE applies only to the
        // name, so "alpha" and "Alpha" compare as equal there.
        String lvOrderByField =
                activity.getResources().getString(R.string.tc_grp_list_position) + "," +
                activity.getResources().getString(R.string.tc_cugrp_const_id) + "," +
                activity.getResources().getString(R.string.tc_cugrp_name) + " COLLATE NOCASE";

        Cursor lvCursor = databaseHelper.getWritableDatabase().query(
                lvTable,
                lvFields,
                null,
                null,
                null,
                null,
                lvOrderByField,
                null);

        int lvCount = 0;

        if( lvCursor != null ) {

            // Move to the first entry.
            if( lvCursor.moveToFirst() ) {

                do {

                    Long lvIdVal = new Long(
                            lvCursor.getLong(
                                    lvCursor.getColumnIndex(
                                            activity.getResources().getString(R.string.tc_id))));

                    // Holds name, note, is_default, available and const id, but not the list
                    // position that loadGroupEntries carries.
                    ContentValues lvERow = new ContentValues();

                    lvERow.put(
                            activity.getResources().getString(R.string.tc_cugrp_name),
                            lvCursor.getString(
                                    lvCursor.getColumnIndex(
                                            activity.getResources().getString(R.string.tc_cugrp_name))));

                    lvERow.put(
                            activity.getResources().getString(R.string.tc_cugrp_note),
                            lvCursor.getString(
                                    lvCursor.getColumnIndex(
                                            activity.getResources().getString(R.string.tc_cugrp_note))));

                    lvERow.put(
                            activity.getResources().getString(R.string.tc_cugrp_is_default),
                            lvCursor.getInt(
                                    lvCursor.getColumnIndex(
                                            activity.getResources().getString(R.string.tc_cugrp_is_default))));

                    lvERow.put(
                            activity.getResources().getString(R.string.tc_cugrp_available),
                            lvCursor.getInt(
                                    lvCursor.getColumnIndex(
                                            activity.getResources().getString(R.string.tc_cugrp_available))));

                    lvERow.put(
                            activity.getResources().getString(R.string.tc_cugrp_const_id),
                            lvCursor.getInt(
                                    lvCursor.getColumnIndex(
                                            activity.getResources().getString(R.string.tc_cugrp_const_id))));

                    // Each element is paired with the id read from the same cursor row, so the
                    // list order follows the sort above.
                    HistoryRow lvHRow = new HistoryRow(lvIdVal, lvERow);

                    lvResult.add(lvCount++, lvHRow);

                }//do
                while( lvCursor.moveToNext() );
            }//if( lvCursor.moveToFirst() )

            else
                lvResult = null;
        }//if( lvCursor != null )

        else
            lvResult = null;

        if( lvCursor != null )
            lvCursor.close();

        return lvResult;
    }

    /*
     * Load group entries.
     */
    public static ArrayList loadGroupEntries(
            final Context context,
            final DatabaseHelper databaseHelper ) {

        // Only ever returned as this list, so the result is never null, just empty when the table
        // has no rows.
        ArrayList lvResult = new ArrayList();

        String lvTable = context.getResources().getString(R.string.db_tbl_cugrp);

        // Only these five columns are fetched, so note and is_default are not available in the
        // rows this method builds.
        String lvFields[] = {
                context.getResources().getString(R.string.tc_id),
                context.getResources().getString(R.string.tc_cugrp_name),
                context.getResources().getString(R.string.tc_cugrp_const_id),
                context.getResources().getString(R.string.tc_cugrp_available),
                context.getResources().getString(R.string.tc_grp_list_position)
        };


        // Same ordering as loadFullGroupEntries, so both methods list groups in the same sequence.
        String lvOrderByField =
                context.getResources().getString(R.string.tc_grp_list_position) + "," +
                context.getResources().getString(R.string.tc_cugrp_const_id) + "," +
                context.getResources().getString(R.string.tc_cugrp_name) + " COLLATE NOCASE";

        Cursor lvCursor = databaseHelper.getWritableDatabase().query(
                lvTable,
                lvFields,
                null,
                null,
                null,
                null,
                lvOrderByField,
                null);

        int lvCount = 0;

        if( lvCursor != null ) {

            // Move to the first entry.
            if( lvCursor.moveToFirst() ) {

                do {

                    Long lvIdVal = new Long(
                            lvCursor.getLong(
                                    lvCursor.getColumnIndex(
                                            context.getResources().getString(R.string.tc_id))));

                    ContentValues lvERow = new ContentValues();

                    lvERow.put(
                            context.getResources().getString(R.string.tc_cugrp_name),
                            lvCursor.getString(
                                    lvCursor.getColumnIndex(
                                            context.getResources().getString(R.string.tc_cugrp_name))));

                    lvERow.put(
                            context.getResources().getString(R.string.tc_cugrp_const_id),
                            lvCursor.getInt(
                                    lvCursor.getColumnIndex(
                                            context.getResources().getString(R.string.tc_cugrp_const_id))));

                    lvERow.put(
                            context.getResources().getString(R.string.tc_cugrp_available),
                            lvCursor.getInt(
                                    lvCursor.getColumnIndex(
                                            context.getResources().getString(R.string.tc_cugrp_available))));

                    lvERow.put(
                            context.getResources().getString(R.string.tc_grp_list_position),
                            lvCursor.getInt(
                                    lvCursor.getColumnIndex(
                                            context.getResources().getString(R.string.tc_grp_list_position))));

                    HistoryRow lvHRow = new HistoryRow(lvIdVal, lvERow);

                    lvResult.add(lvCount++, lvHRow);

                }//do
                while( lvCursor.moveToNext() );
            }//if( lvCursor.moveToFirst() )
        }//if( lvCursor != null )

        if( lvCursor != null )
            lvCursor.close();

        return lvResult;
    }

    /*
     * Insert a new row into the table.
     */
    public static long insertGroup(
            final ContentValues values,
            final Activity activity,
            final DatabaseHelper databaseHelper ) {

        long lvRowId = -1;

        String lvTable = activity.getResources().getString(R.string.db_tbl_cugrp);

        // insertOrThrow raises SQLException when the insert fails instead of returning -1, and
        // nothing here catches it; restoreGroup calls this outside its try block, so such an error
        // reaches restoreGroup's caller.
        lvRowId = databaseHelper.getWritableDatabase().insertOrThrow(lvTable, null, values);

        return lvRowId;
    }

    /*
     * Restore one group from the encoded string elements.
     */
    public static void restoreGroup(
            final Activity activity,
            final DatabaseHelper databaseHelper,
            final long aId,
            final String fields[],
            boolean aOverwrite ) {

        ContentValues lvGrpRow = new ContentValues();

        lvGrpRow.clear();

        String lvLABTAG = activity.getResources().getString(R.string.lt);
        String lvGT = activity.getResources().getString(R.string.gt);

        try {

            // The backup id is put explicitly into tc_id, so the inserted row carries the id it
            // was saved with.
            lvGrpRow.put(
                    activity.getResources().getString(R.string.tc_id),
                    aId);

            // Each field is matched by its opening tag lt + index + gt, and its value is
            // everything after the first '>' character, base64-decoded. Fields with no known tag
            // are ignored, and a later field with the same tag overwrites the earlier value.
            for (String lvField : fields) {

                if( lvField.startsWith(lvLABTAG + "0" + lvGT) ) {

                    lvGrpRow.put(
                            activity.getResources().getString(R.string.tc_cugrp_name),
                            BackupHelper.base64Decode(
                                    lvField.substring(
                                            lvField.indexOf(">") + 1,
                                            lvField.length())));

                    continue;
                }

                if( lvField.startsWith(lvLABTAG + "1" + lvGT) ) {

                    lvGrpRow.put(
                            activity.getResources().getString(R.string.tc_cugrp_note),
                            BackupHelper.base64Decode(
                                    lvField.substring(
                                            lvField.indexOf(">") + 1,
                                            lvField.length())));

                    continue;
                }

                if( lvField.startsWith(lvLABTAG + "2" + lvGT) ) {

                    // Indices 2 to 5 are parsed with new Integer, so decoded text that is not a
                    // decimal number throws NumberFormatException, which the catch below turns
                    // into a skipped row.
                    lvGrpRow.put(
                            activity.getResources().getString(R.string.tc_cugrp_is_default),
                            new Integer(BackupHelper.base64Decode(
                                    lvField.substring(
                                            lvField.indexOf(">") + 1,
                                            lvField.length()))));
                    continue;
                }

                if( lvField.startsWith(lvLABTAG + "3" + lvGT) ) {

                    lvGrpRow.put(
                            activity.getResources().getString(R.string.tc_cugrp_available),
                            new Integer(BackupHelper.base64Decode(
                                    lvField.substring(
                                            lvField.indexOf(">") + 1,
                                            lvField.length()))));
                    continue;
                }

                if( lvField.startsWith(lvLABTAG + "4" + lvGT) ) {

                    lvGrpRow.put(
                            activity.getResources().getString(R.string.tc_cugrp_const_id),
                            new Integer(BackupHelper.base64Decode(
                                    lvField.substring(
                                            lvField.indexOf(">") + 1,
                                            lvField.length()))));
                    continue;
                }

                if( lvField.startsWith(lvLABTAG + "5" + lvGT) ) {

                    lvGrpRow.put(
                            activity.getResources().getString(R.string.tc_grp_list_position),
                            new Integer(BackupHelper.base64Decode(
                                    lvField.substring(
                                            lvField.indexOf(">") + 1,
                                            lvField.length()))));
                    continue;
                }

            }
        }
        catch( Exception ex ) {

            // Any failure while decoding or parsing discards the whole row, so no partially filled
            // group is inserted.
            lvGrpRow = null;

        }

        if( lvGrpRow != null ) {

            insertGroup(lvGrpRow, activity, databaseHelper);

        }

    }

    /*
     * Delete the group entries with the rdb flag.
     */
    public static void deleteRdbGroup(
            final Activity activity,
            final DatabaseHelper databaseHelper ) {

        String lvTable = activity.getResources().getString(R.string.db_tbl_cugrp);

        activity.getResources().getString(R.string.tc_rdb_id);

        // Deletes only rows whose rdb_id is still -1, the mark clearRdbFlags puts on every row;
        // rows given another rdb_id after that are kept.
        String lvWhereClause =
                activity.getResources().getString(R.string.tc_rdb_id) + " = ?";

        String lvRdbId = "-1";

        String lvWhereValues[] = { lvRdbId };

        databaseHelper.getWritableDatabase().delete(
                lvTable,
                lvWhereClause,
                lvWhereValues );
    }

    /*
     * Make the given group the default one.
     *
     * First, clear the default bit, then set it, finally set available to one.
     */
    public static void setDefaultGroup(
            final Context context,
            final DatabaseHelper databaseHelper,
            long lvGroupId ) {

        String lvTable = context.getResources().getString(R.string.db_tbl_cugrp);

        // The id as text, bound to the where clause of the second update.
        String lvWhereClause = "" + lvGroupId;

        // First, clear the current default value.
        String lvWhereValues[] = { lvWhereClause };

        ContentValues lvValues = new ContentValues();

        lvValues.put(
                context.getResources().getString(R.string.tc_cugrp_is_default),
                new Integer(0));

        // A null where clause clears is_default on every row first, so no previously default row
        // keeps the flag.
        databaseHelper.getWritableDatabase().update(
                lvTable,
                lvValues,
                null,
                null);

        // Then, set a new default value.
        lvValues.clear();

        lvValues.put(
                context.getResources().getString(R.string.tc_cugrp_is_default),
                new Integer(1));

        lvValues.put(
                context.getResources().getString(R.string.tc_cugrp_available),
                new Integer(1));

        // Sets is_default and available to 1 on the row with this id; if no row has it, the table
        // ends up with no default, and loadDefaultGroup then returns empty values.
        databaseHelper.getWritableDatabase().update(
                lvTable,
                lvValues,
                "_id = ?",
                lvWhereValues);
    }

    /*
     * Update a group entry.
     */
    public static boolean updateGroup(
            long lvRowIdToUpdate,
            final ContentValues values,
            final Activity activity,
            final DatabaseHelper databaseHelper ) {

        boolean lvResult = false;

        String lvTable = activity.getResources().getString(R.string.db_tbl_cugrp);

        String lvWhereClause = "_id = ?";

        String lvWhereValues[] = { "" + lvRowIdToUpdate };

        // The affected row count returned by update is not checked; the method returns true once
        // update returns, even if no row had this id.
        databaseHelper.getWritableDatabase().update(
                lvTable,
                values,
                lvWhereClause,
                lvWhereValues);

        lvResult = true;

        return lvResult;
    }


    // Slot order table; the first entry is -1.
    public static int[] slotOrder = {
            -1,
            6,
            0,
            11,
            8,
            4,
            14,
            13,
            7,
            3,
            9,
            1,
            2,
            5,
            12,
            10 };

}
