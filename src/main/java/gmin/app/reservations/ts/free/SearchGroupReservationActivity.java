/*
 * Lists the reservations of one customer group (mode 0) or one employee (any other mode) between
 * two boundary dates, and lets the user open one, delete checked ones or export an HTML report.
 * Choosing a group or employee sets selectedId and calls startSearch, which cancels any running
 * SearchTask and starts a new one. The task's background step calls populateRows, which queries
 * the reservation table and builds one checkbox row and one text row per reservation, posting
 * every view change through uiHandler. The columns cb_rows_ll and text_rows_ll are filled in step,
 * so row i of each belongs to the same reservation. Picking a row returns its date and time in
 * to_year, to_month, to_day and to_time extras, while OK returns -1 values and an empty time.
 */
package gmin.app.reservations.ts.free;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.BaseColumns;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.cloud.AuthHelper;

import app.dialog.UiUtils;

import com.google.android.gms.ads.AdView;

import report.HtmlReport;

import app.support.AdRequestBuilder;
import app.support.DeleteDialogHelper;
import app.support.ContactPicker;
import app.support.UserDatabase;
import app.support.ReservationDb;
import app.support.DatabaseHelper;
import app.support.SelectDialogs;
import app.support.SearchOptionsDialog;
import app.support.VehicleDao;
import app.support.DateUtils;
import app.support.CuGroupQueries;
import app.support.ConfigStore;
import app.support.LicenseChecker;
import app.support.ThemeUtils;
import app.support.GroupRepository;
import app.support.EmployeeDao;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

/**
 * Suppresses the Range lint check, which flags the getColumnIndex results that are passed straight
 * to Cursor getters below.
 */
@SuppressLint("Range")
public class SearchGroupReservationActivity extends Activity {

    /**
     * Created while the activity is constructed on the main thread, so runnables posted from the
     * background search run on the UI thread, in the order they were posted.
     */
    Handler uiHandler = new Handler();
    /**
     * The current search. startSearch cancels it before replacing it, and onDestroy cancels and
     * clears it.
     */
    SearchGroupReservationActivity.SearchTask searchTask = null;
    ConfigStore prefs = null;
    DatabaseHelper dbHelper = null;

    /**
     * Comes from the "m" extra. 0 lists a group's reservations, and any other value takes the
     * employee branches. 1 also gets employee button styling and the auto-search from "cid".
     */
    int mode;

    /**
     * All configuration values, read once in onCreate. The save option takes its export folder
     * from here.
     */
    ContentValues config = null;
    private Button serviceButton = null;
    private AdView adView;

    /**
     * Id of the chosen group (mode 0) or employee (other modes). It is -1 until something is
     * chosen, and the save option refuses to run while it is -1.
     */
    long pendingId = -1,selectedId = -1;
    /**
     * Measured width of the last checkbox built by populateRows. It is reset to -1 at each search,
     * so -1 after the loop means no row got as far as a checkbox.
     */
    int checkBoxWidth =-1;

    /**
     * Inclusive date range of the search, loaded in onCreate from the stored boundaries and shown
     * in the header label.
     */
    Calendar startDate = null,endDate = null;
    Activity activity = this;

    /**
     * Employee id from the "cid" extra, or -1 when the extra is absent. In mode 1 it preselects
     * that employee and starts a search.
     */
    long extraId;

    /**
     * Theme text colours read in onCreate. Because they are static, they hold the values of the
     * most recently created instance.
     */
    static int textColor1, textColor2, textColor3, textColor4, textColor5, textColor6, textColorTrd;


    /**
     * Re-runs the search by clicking the search button. The rows are rebuilt and their minimum
     * width is recomputed from the new screen width.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged( newConfig );

        View v = findViewById(R.id.search_btn);
        v.performClick();

    }

    /**
     * Builds the screen, wires the buttons and loads the date range. In mode 1 with a "cid" extra,
     * it selects that employee and searches at once.
     */
    @Override
    protected void onCreate (Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The theme is applied first, so the colours read below and the layout inflated by
        // setContentView both use it.
        ThemeUtils.applyActivityTheme(activity);

        textColor1 = ThemeUtils.getThemeColor(activity, R.attr.textColor_r1);
        textColor2 = ThemeUtils.getThemeColor(activity, R.attr.textColor_r2);
        textColor3 = ThemeUtils.getThemeColor(activity, R.attr.textColor_r3);
        textColor4 = ThemeUtils.getThemeColor(activity, R.attr.textColor_r4);
        textColor5 = ThemeUtils.getThemeColor(activity, R.attr.textColor_r5);
        textColor6 = ThemeUtils.getThemeColor(activity, R.attr.textColor_r6);
        textColorTrd = ThemeUtils.getThemeColor(activity, R.attr.textColor_trd);


        // Has to come before setContentView, because requesting a window feature after the content
        // is set throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.search_group_reservations_layout);


        // Ads appear only when LicenseChecker denies access. Otherwise the ad view is hidden and
        // adView stays null, which the lifecycle methods check for.
        if ( !LicenseChecker.hasAccess(activity) ) {
            AdRequestBuilder adRequestBuilder = new AdRequestBuilder();
            adView = (AdView) findViewById(R.id.adView);
            adView.b(adRequestBuilder.buildAdRequest(activity));
            findViewById(R.id.adView).setVisibility( View.VISIBLE );
        } else {
            findViewById(R.id.adView).setVisibility( View.GONE );

        }

        prefs = new ConfigStore(getApplicationContext());
        config = ConfigStore.readAllConfig(getApplicationContext());
        dbHelper = new DatabaseHelper(getApplicationContext());

        // A missing "m" extra yields -1, and the activity is finished.
        mode = getIntent().getIntExtra("m", -1);
        if (mode==-1) finish();

        extraId = getIntent().getLongExtra("cid", -1);
        pendingId = -1;
        serviceButton = (Button)findViewById(R.id.srchPerSrvc_service_spinner_btn);

        /* Fill results when selection changed */
        serviceButton.setOnClickListener(new View.OnClickListener() {
            // Mode 0 opens the group picker and other modes open the work-station list. Both
            // report the chosen id to selectionCallback.
            @Override
            public void onClick(View view) {
                /* Show group or employee selection dialog */
                if (mode == 0)
                    ContactPicker.showGroupSelect(activity, view, dbHelper, selectionCallback);
                else
                    SelectDialogs.showGroupSelectDialog(activity,
                                dbHelper,
                                view,
                                activity.getString(R.string.text_WorkStations),
                                false,
                                selectionCallback
                            );
            }

        });


        ((ImageView)findViewById(R.id.search_btn)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startSearch(view);
            }
        });

        // The selection column and the select-all row start hidden. They appear only when
        // selection mode is toggled through SelectionUtils.
        findViewById(R.id.allCboxRow_ll).setVisibility(View.GONE);
        findViewById(R.id.cb_rows_ll).setVisibility(View.GONE);

        SelectionUtils.bindSelectAll(activity);

        ImageButton delBtn = (ImageButton) findViewById(R.id.delBtn_btn);

        /* Delete button click */
        delBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Counts checked rows with the flag true. The confirmation dialog opens only when
                // at least one row is checked, and its answer goes to deleteCallback.
                int selected = SelectionUtils.countSelected(activity, dbHelper, true);
                if (selected>0) {
                    DeleteDialogHelper.showDeleteDialog(v, "?", "", deleteCallback, false);
                }
            }
        });

        // Ok button is visible at start, delete button hidden
        findViewById(R.id.delBtn_btn).setVisibility(View.GONE);
        findViewById(R.id.ok_btn).setVisibility(View.VISIBLE);

        (findViewById(R.id.ok_btn)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onOkClick(view);
            }
        }
        );

        /* Set dates shown in the header */
        if (startDate==null) { startDate = Calendar.getInstance(); startDate.setTimeInMillis(SelectionUtils.loadBoundary(getApplicationContext(), true)); }
        // Each boundary is loaded only if not yet set. true asks SelectionUtils for the start
        // boundary and false for the end boundary.
        if (endDate==null) { endDate = Calendar.getInstance(); endDate.setTimeInMillis(SelectionUtils.loadBoundary(getApplicationContext(), false)); }

        ((TextView) findViewById(R.id.hdr_label)).setText(
                DateUtils.formatDayMonthYear(activity,startDate)
                        + "  -  " +
                        DateUtils.formatDayMonthYear(activity,endDate)
        );

        /* Show search options dialog on menu button click */
        findViewById(R.id.menu_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The options dialog reports the chosen option id in arg1 to menuCallback.
                new SearchOptionsDialog().showSearchOptions(activity, menuCallback, startDate, endDate, false);
            }
        });

        /* EMPLOYEE MODE */

        if (mode==1) {
            // Employee mode gives the service button the themed employee background and text
            // colour.
            serviceButton.setBackgroundResource(ThemeUtils.getThemeResourceId(activity, R.attr.employee_btn_bg));
            serviceButton.setTextColor(ThemeUtils.getThemeColor(activity, R.attr.mainCalDaysBarDayBtnTextColor));

        }

        ((Button) findViewById(R.id.srchPerSrvc_service_spinner_btn)).setText("?");
        // Theme indexes below 4 get white button text and higher ones black.
        // applyEmployeeSelection repeats the same rule.
        if ( ThemeUtils.getThemeIndex(activity) < 4 )
            serviceButton.setTextColor(Color.WHITE);
        else
            serviceButton.setTextColor(Color.BLACK);

        /* AUTO START IF PERSON (AS EMPLOYEE MODE) GIVEN IN EXTRA DATA */
        if ( mode==1 && extraId!=-1 ) {
            // selectedId is set before the lookup, so the search still gets an id even when
            // applyEmployeeSelection finds no employee and leaves the button unchanged.
            selectedId = extraId;
            applyEmployeeSelection( extraId );
            startSearch(findViewById(R.id.search_btn));
        }

    }


    /**
     * Receives the picked id boxed in msg.obj. The cast unboxes it as a long, so the pickers must
     * send a Long.
     */
    Handler.Callback selectionCallback = new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {
            long resultCode = (long) msg.obj;
            if (mode == 0) {
                // resultCode is the group _id
                ContentValues groupValues = CuGroupQueries.loadGroupValues(getApplicationContext(), resultCode);
                String grpName = groupValues.getAsString(getResources().getString(R.string.tc_cugrp_name));

                serviceButton.setTextColor(Color.WHITE);
                applyGroupSelection(resultCode,
                        groupValues.getAsInteger(getResources().getString(R.string.tc_cugrp_const_id)),grpName);
            } else {
                // An employee that cannot be found leaves selectedId at its previous value.
                applyEmployeeSelection(resultCode);
            }
            // Perform search once a group or employee is selected
            if ( selectedId != -1) {
                startSearch((ImageView) findViewById(R.id.search_btn));
            }

            return true;
        }
    };

    /**
     * Gives the service button the group's selector background, white text and the group name, and
     * records groupId as selectedId. It does not start a search itself; the caller does.
     */
    private void applyGroupSelection(long groupId, int constId, String grpName) {
        serviceButton.setBackgroundResource(
                GroupRepository.getGroupSelectorRes(
                        getApplicationContext(), constId));
        serviceButton.setTextColor(Color.WHITE);
        serviceButton.setText(grpName);
        selectedId = groupId;
    }

    /**
     * Looks up the employee. If found, it shows the name on the themed employee button, using the
     * same theme-index text colour rule as onCreate, and stores contactId in selectedId. When the
     * lookup returns null, nothing changes.
     */
    private void applyEmployeeSelection(long contactId) {
        ContentValues empl = EmployeeDao.getEmployeeBasicValues(contactId, activity, dbHelper);
        if (empl == null) return;
        String name = empl.getAsString(activity.getString(R.string.tc_emp_name));
        serviceButton.setBackgroundResource(ThemeUtils.getThemeResourceId(activity, R.attr.employee_btn_bg));
        if ( ThemeUtils.getThemeIndex(activity) < 4 )
            serviceButton.setTextColor(Color.WHITE);
        else
            serviceButton.setTextColor(Color.BLACK);
        serviceButton.setText(name);
        selectedId = contactId;
    }

    /**
     * Acts only for the OK button. It returns RESULT_OK with -1 date fields and an empty time,
     * meaning no reservation was picked, then finishes. It returns true for any view.
     */
    public boolean onOkClick(View v) {
        if (v.getId()==R.id.ok_btn) {
            Intent i = new Intent();
            i.putExtra("to_year", -1);
            i.putExtra("to_month", -1);
            i.putExtra("to_day", -1);
            i.putExtra("to_time", "");

            setResult(RESULT_OK, i);
            SearchGroupReservationActivity.this.finish();
        }
        return true;
    }


    /**
     * Ignores views other than the search button. It cancels a running task with interruption and
     * starts a new one bound to the current selectedId, so a later selection never changes a
     * search already under way. It always returns true.
     */
    public boolean startSearch(View v) {
        if (v.getId()==R.id.search_btn) {
            if (searchTask!=null && !searchTask.isCancelled()) {
                searchTask.cancel(true);
            }

            searchTask = new SearchGroupReservationActivity.SearchTask(uiHandler, selectedId);
            searchTask.execute();
        }
        return true;
    }

    /* Inner worker thread for populating listview */
    class SearchTask extends AsyncTask<Void, Integer, Integer> {

        /**
         * UI handler for posting button state. When it is null, the task neither touches the
         * buttons nor loads rows.
         */
        private Handler handler = null;
        /**
         * Id copied from selectedId when the task is created and handed to populateRows.
         */
        private long targetId ;


        public SearchTask ( Handler uiHandler, long targetId ) {
            this.targetId = targetId;
            handler = uiHandler;
        }

        /**
         * Runs loadReservations on the worker thread. The result is always 0.
         */
        @Override
        protected Integer doInBackground(Void ...params) {
            return loadReservations(params);
        }

        /**
         * Re-enables the buttons and reports the end of the task to dbHelper.
         */
        @Override
        protected void onPostExecute( Integer result) {
            enableButtons(result);
            dbHelper.taskEnded();
        }

        /**
         * Reports the end without re-enabling the buttons. AsyncTask calls only one of
         * onPostExecute and onCancelled, so each taskStarted is matched once.
         */
        @Override
        protected void onCancelled( Integer result) {
            dbHelper.taskEnded();
        }

        @Override
        protected void onPreExecute() {
            // Reports the start to dbHelper before anything else. The posted runnable then
            // disables search and OK until the rows are built.
            dbHelper.taskStarted();
            if (handler==null) return;
            handler.post(new Runnable() {@Override public void run() {
                // Disable buttons while searching
                ((ImageView) activity.findViewById(R.id.search_btn)).setEnabled(false);
                ((ImageButton) activity.findViewById(R.id.ok_btn)).setEnabled(false);
            }});

        }

        //Populate rows with data
        protected Integer loadReservations(Void... params) {
            // Returns without loading when there is no handler, since every view change made
            // during loading is posted through it.
            if (handler==null) return 0;
            // Waits 200 ms before querying. Any exception from the sleep is ignored and loading
            // goes on.
            try { Thread.sleep(200); } catch (Exception ex) {}
            populateRows(targetId);
            return 0;
        }

        // Re-enable buttons after the search
        protected void enableButtons( Integer result) {
            if (handler==null){
                return;
            }
            handler.post(new Runnable() {@Override public void run() {
                ((ImageView)activity.findViewById(R.id.search_btn)).setEnabled(true);
                ((ImageButton)activity.findViewById(R.id.ok_btn)).setEnabled(true);
            }});

        }

    }

    /**
     * Handles options from the search options dialog, keyed by msg.arg1. It is also called
     * directly from onActivityResult to repeat a save after sign-in.
     */
    final Handler.Callback menuCallback = new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {

            switch (msg.arg1) {

                // Delete option. Only when rows exist does it refresh the list and toggle
                // selection mode so the checkboxes appear.
                case R.id.srch_opt_del:
                    LinearLayout selectedRows = (LinearLayout) activity.findViewById(R.id.cb_rows_ll);
                    if (selectedRows.getChildCount() > 0) {
                        findViewById(R.id.search_btn).performClick();
                        SelectionUtils.toggleSelectionRow(activity);
                    }
                    break;


                case R.id.srch_opt_save:

                    // Nothing is exported until a group or employee is chosen. false tells the
                    // caller the option was not handled.
                    if (selectedId==-1) return false;

                    AuthHelper auth = new AuthHelper();
                    // Without sign-in, sign-in is requested and the export waits for
                    // onActivityResult to replay it.
                    if ( !auth.isSignedIn( activity ) ) {
                        auth.requestSignIn( activity );
                    } else {
                        if (mode == 0) {
                                // The file name is the button text with spaces turned into
                                // underscores, followed by the start and end dates as a four-digit
                                // year, two-digit month and two-digit day. Button text "Team A"
                                // gives Team_A-YYYYMMDD-YYYYMMDD.html in the configured folder.
                                HtmlReport.exportGroupReport(activity, dbHelper, selectedId,
                                        startDate, endDate, config.getAsString(getResources().getString(R.string.app_cfg_param_bcp_path)),
                                        serviceButton.getText().toString().replace(" ", "_")
                                                + "-" +
                                                String.format(Locale.getDefault(), "%tY%tm%td", startDate, startDate, startDate)
                                                + "-" +
                                                String.format(Locale.getDefault(), "%tY%tm%td", endDate, endDate, endDate)
                                                + ".html");

                        } else if (mode == 1) {
                                // Same naming rule as the group report, with the employee name
                                // taken from the button text.
                                HtmlReport.exportEmployeeReport(activity, dbHelper, selectedId,
                                        startDate, endDate, config.getAsString(getResources().getString(R.string.app_cfg_param_bcp_path)),
                                        serviceButton.getText().toString().replace(" ", "_")
                                                + "-" +
                                                String.format(Locale.getDefault(), "%tY%tm%td", startDate, startDate, startDate)
                                                + "-" +
                                                String.format(Locale.getDefault(), "%tY%tm%td", endDate, endDate, endDate)
                                                + ".html");
                        }
                    }
                    break;
            }

            return true;
        }
    };

    /**
     * Only successful results are handled. After a sign-in result is processed and the user is
     * signed in, the backup path setting is migrated and the save option is replayed through
     * menuCallback with a hand-built Message.
     */
    @Override
    protected void onActivityResult (int requestCode, int resultCode, Intent data) {

        if (resultCode==RESULT_OK) {
            switch (requestCode) {
                case AuthHelper.REQUEST_SIGN_IN:
                    AuthHelper auth = new AuthHelper();
                    auth.handleSignInResult( activity, data );
                    if ( auth.isSignedIn( getApplicationContext() ) ) {
                        ConfigStore.migrateBcpPath(getApplicationContext());
                        // Repeat the save command
                        Message msg = new Message();
                        msg.arg1 = R.id.srch_opt_save;
                        menuCallback.handleMessage(msg);
                    }
                    break;
            }
        }
    }


    /**
     * Called with the dialog's button id in arg1. OK calls countSelected with the flag false,
     * unlike the true used to count before the dialog, then re-runs the search to rebuild the
     * list. Other buttons return false.
     */
    final Handler.Callback deleteCallback = new Handler.Callback() {

        @Override
        public boolean handleMessage( Message msg) {

            switch (msg.arg1) {
                case R.id.ok_btn:
                    SelectionUtils.countSelected(activity, dbHelper, false);
                    /* Refresh search results */
                    View v = findViewById(R.id.search_btn);
                    startSearch(v);
                    return true;
            }

            return false;
        }
    };




    /**
     * Runs on the search worker thread and posts each view change through uiHandler, starting with
     * a clear of both columns. It queries reservations of the selected group or employee that are
     * not in the cache state and fall within startDate..endDate, ordered by date and time. For
     * each row it builds a checkbox row and a text row and posts both. groupId filters rows in
     * mode 0, while the query itself binds selectedId. If no checkbox was measured, the selection
     * controls are hidden.
     */
    public void populateRows( long groupId ) {

        // Define cell layout params and padding
        LinearLayout.LayoutParams cellLayoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT
        );
        // A left margin of twice the button padding separates the text cells.
        cellLayoutParams.setMargins(
                getResources().getDimensionPixelSize(R.dimen.dialog_btn_padding) * 2,
                0, 0, 0
        );

        LinearLayout.LayoutParams checkboxParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
        );
        checkboxParams.gravity = Gravity.CENTER_VERTICAL;
        // The checkbox left margin is 0.73 of the layout padding, truncated: a 16 px padding gives
        // 11 px.
        checkboxParams.setMargins(
                (int)(0.73F * (float)getResources().getDimensionPixelSize(R.dimen.dialog_layout_padding)), 0, 0, 0
        );

        // Define row layout params for check box rows
        LinearLayout.LayoutParams rowLayoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                (int)(((float)getResources().getDimensionPixelSize(R.dimen.edit_text_height)) * 1.0F)
        );
        // Checkbox rows and text rows share the edit_text_height height, so each checkbox lines up
        // with its text row.
        rowLayoutParams.setMargins(0,0,0,0);
        rowLayoutParams.gravity = Gravity.CENTER_VERTICAL;

        // Define row layout params for text rows
        LinearLayout.LayoutParams textRowLayoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                (int)(((float)getResources().getDimensionPixelSize(R.dimen.edit_text_height)) * 1.0F)
        );
        textRowLayoutParams.setMargins(0,0,0,0);
        textRowLayoutParams.gravity = Gravity.CENTER_VERTICAL;

        // Define cell layout params for the spacer check box
        LinearLayout.LayoutParams cbRowLayoutParams = new LinearLayout.LayoutParams(1,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        // The spacer checkbox is 1 px wide, so it takes almost no room in the text row.
        cbRowLayoutParams.setMargins(0,0,0,0);
        cbRowLayoutParams.gravity = Gravity.CENTER_VERTICAL;

        // Define cell layout params for color box
        LinearLayout.LayoutParams colorBoxLayoutParams = new LinearLayout.LayoutParams(
                getResources().getDimensionPixelSize(R.dimen.grpColorBox_w),
                (getResources().getDimensionPixelSize(R.dimen.grpColorBox_h))
        );
        colorBoxLayoutParams.setMargins(
                getResources().getDimensionPixelSize(R.dimen.dialog_layout_padding),
                0,
                getResources().getDimensionPixelSize(R.dimen.dialog_btn_margin), 0
        );
        colorBoxLayoutParams.gravity = Gravity.CENTER_VERTICAL;

        /* Clear old rows data */
        uiHandler.post(new Runnable() {@Override public void run() {
            // Remove all views from linear layout containers
            ((LinearLayout) activity.findViewById(R.id.cb_rows_ll)).removeAllViews();
            ((LinearLayout) activity.findViewById(R.id.text_rows_ll)).removeAllViews();
            // Uncheck possible SELECT ALL checkbox
            ((CheckBox)findViewById(R.id.all_cb)).setChecked(false);
        }});

        // The clear above is posted before any row, so it runs first and old rows never mix with
        // new ones. The select-all box is unchecked in the same step.
        String tableName = getApplicationContext().getResources().getString(R.string.db_tbl_reservation);
        String[] columns = {
                BaseColumns._ID,
                getResources().getString(R.string.tc_rsv_persons_list),
                getResources().getString(R.string.tc_rsv_emp_id),
                getResources().getString(R.string.tc_rsv_year),
                getResources().getString(R.string.tc_rsv_month),
                getResources().getString(R.string.tc_rsv_day),
                getResources().getString(R.string.tc_rsv_hour),
                getResources().getString(R.string.tc_rsv_minute),
                getResources().getString(R.string.tc_rsv_end_hour),
                getResources().getString(R.string.tc_rsv_end_minute),
                getResources().getString(R.string.tc_rsv_grp_id),
                getResources().getString(R.string.tc_rsv_state),
                getResources().getString(R.string.tc_rsv_title),
                getResources().getString(R.string.tc_rsv_vehicle_id),
                getResources().getString(R.string.tc_rsv_note),
                getResources().getString(R.string.tc_rsv_duration)
        };

        // Each date is built as Y-MM-DD text. The month gets +1 because months are stored
        // zero-based like Calendar, and substr('0'||n, -2) pads to two digits, so month index 2
        // gives '03' and day 12 gives '12'. strftime with '-0 day' keeps the same day. BETWEEN on
        // these strings is inclusive at both ends. The boundary dates go into the SQL text, while
        // the id and the excluded state are bound as arguments.
        String whereClause =
                ( mode==0 ?
                    getResources().getString(R.string.tc_rsv_grp_id)
                    + " = ? AND "
                    : getResources().getString(R.string.tc_rsv_emp_id)
                +" = ? AND "
                )
                        + getResources().getString(R.string.tc_rsv_state)
                        + " <> ?  AND ( strftime('%Y-%m-%d', "
                        + getResources().getString(R.string.tc_rsv_year)
                        + "||'-'||substr('0' || (" +  getResources().getString(R.string.tc_rsv_month) + "+1), -2) "
                        + "||'-'||substr('0' || (" + getResources().getString(R.string.tc_rsv_day) + "), -2),  '-0 day' ) "

                        + "BETWEEN strftime('%Y-%m-%d', "
                        + startDate.get(Calendar.YEAR) + "||'-'||substr('0' || (" + startDate.get(Calendar.MONTH) + "+1), -2) "
                        + "||'-'||substr('0' || (" + startDate.get(Calendar.DAY_OF_MONTH) + "), -2),  '-0 day' ) "

                        + "AND strftime('%Y-%m-%d', "
                        + endDate.get(Calendar.YEAR) + "||'-'||substr('0' || (" + endDate.get(Calendar.MONTH) + "+1), -2) "
                        + "||'-'||substr('0' || (" + endDate.get(Calendar.DAY_OF_MONTH) + "), -2),  '-0 day' ) )";

        // Chronological order: year, month and day, then start hour and minute.
        String orderBy = activity.getString(R.string.tc_rsv_year)+","+
                activity.getString(R.string.tc_rsv_month)+","+
                activity.getString(R.string.tc_rsv_day)+","+
                activity.getString(R.string.tc_rsv_hour)+","+
                activity.getString(R.string.tc_rsv_minute);

        // The first argument is the selected id (group id in mode 0, employee id otherwise). The
        // second is the state excluded by the <> test.
        String[] whereArgs;
        if ( mode==0 ) {
            whereArgs = new String[]{
                    "" + selectedId,
                    "" + getResources().getInteger(R.integer.APPOINTMENT_STATE_IN_CACHE),
            };
        } else {
            whereArgs = new String[]{
                    "" + selectedId,
                    "" + getResources().getInteger(R.integer.APPOINTMENT_STATE_IN_CACHE),
            };
        }


        // One Calendar is reused for every row's date label.
        Calendar c = Calendar.getInstance();
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        Cursor rsvCursor = db.query(
                tableName,
                columns,
                whereClause,
                whereArgs,
                null,
                null,
                orderBy, null
        );

        String date, time, timeStr;
        // Checkbox drawable from the theme, used for both the real checkbox and the spacer
        // checkbox.
        int cboxRes = ThemeUtils.getThemeResourceId(activity, R.attr.cb_custom);
        // Reset so the test after the loop knows whether any row got as far as a checkbox.
        checkBoxWidth = -1;
        if (rsvCursor!=null && rsvCursor.moveToFirst()) {

            do {
                long id = rsvCursor.getLong(rsvCursor.getColumnIndex(BaseColumns._ID));
                int empId = rsvCursor.getInt(rsvCursor.getColumnIndex((getApplicationContext().getResources().getString(R.string.tc_rsv_emp_id))));
                int year = rsvCursor.getInt(rsvCursor.getColumnIndex((getApplicationContext().getResources().getString(R.string.tc_rsv_year))));
                int month = rsvCursor.getInt(rsvCursor.getColumnIndex((getApplicationContext().getResources().getString(R.string.tc_rsv_month))));
                int dayOfMonth = rsvCursor.getInt(rsvCursor.getColumnIndex((getApplicationContext().getResources().getString(R.string.tc_rsv_day))));
                int hour = rsvCursor.getInt(rsvCursor.getColumnIndex((getApplicationContext().getResources().getString(R.string.tc_rsv_hour))));
                int minute = rsvCursor.getInt(rsvCursor.getColumnIndex((getApplicationContext().getResources().getString(R.string.tc_rsv_minute))));
                long rsvGroupId = rsvCursor.getLong(rsvCursor.getColumnIndex((getApplicationContext().getResources().getString(R.string.tc_rsv_grp_id))));
                String persons = rsvCursor.getString(rsvCursor.getColumnIndex((getApplicationContext().getResources().getString(R.string.tc_rsv_persons_list))));
                String title= rsvCursor.getString(rsvCursor.getColumnIndex((getApplicationContext().getResources().getString(R.string.tc_rsv_title))));


                // A second filter on top of the query. In mode 0, rows of a group other than the
                // task's id are skipped; in other modes, rows of an employee other than selectedId
                // are skipped.
                if (mode==0 && rsvGroupId != groupId) {
                    continue;
                }

                if (mode!=0 && empId != selectedId) {
                    continue;
                }

                // The month stays zero-based, matching both the table and Calendar. The label
                // shows the day, the short month name and the year, followed by the start time.
                c.set(year, month, dayOfMonth);

                date = String.format(Locale.getDefault(), "%te %tb %tY", c, c, c);
                time = DateUtils.formatClock(getApplicationContext(), hour, minute);

                /* DATE LABEL */
                TextView tv = new TextView(getApplicationContext());
                tv.setPadding(getResources().getDimensionPixelSize(R.dimen.formTextInput_paddingH), 0, 0, 0);
                ThemeUtils.setTextViewStyle(activity, tv, R.style.dataForm_labelStyle);
                tv.setText(date + "  " + time);
                tv.setTextColor(textColor2);
                tv.setSingleLine(true);
                tv.setEllipsize(TextUtils.TruncateAt.END);
                tv.setGravity(Gravity.CENTER_VERTICAL | Gravity.RIGHT);

                /* EMPLOYEE LABEL (group mode) */
                TextView service_tv=null;
                // Group mode shows each reservation's employee. In employee mode that is already
                // known, so the label stays null and is never added.
                if (mode == 0) {
                    service_tv = new TextView(getApplicationContext());
                    service_tv.setPadding(getResources().getDimensionPixelSize(R.dimen.formTextInput_paddingH), 0, 0, 0);
                    ThemeUtils.setTextViewStyle(activity, service_tv, R.style.dataForm_labelStyle);
                    service_tv.setTextColor(textColor4);
                    service_tv.setText( EmployeeDao.getEmployeeName(empId, activity, dbHelper) );
                    service_tv.setSingleLine(true);
                    service_tv.setEllipsize(TextUtils.TruncateAt.END);
                    service_tv.setGravity(Gravity.CENTER_VERTICAL);
                }


                /* DURATION LABEL */
                int hFrom = rsvCursor.getInt(rsvCursor.getColumnIndex(activity.getString(R.string.tc_rsv_hour)));
                int mFrom = rsvCursor.getInt(rsvCursor.getColumnIndex(activity.getString(R.string.tc_rsv_minute)));
                int hTo = rsvCursor.getInt(rsvCursor.getColumnIndex(activity.getString(R.string.tc_rsv_end_hour)));
                int mTo = rsvCursor.getInt(rsvCursor.getColumnIndex(activity.getString(R.string.tc_rsv_end_minute)));
                // Duration in minutes between the start and end times, turned into text by
                // DateUtils.formatDuration.
                int min = DateUtils.minutesBetween(hFrom, mFrom, hTo, mTo);

                timeStr = DateUtils.formatDuration(activity, min);
                TextView tv1 = new TextView(getApplicationContext());
                tv1.setPadding(getResources().getDimensionPixelSize(R.dimen.formTextInput_paddingH), 0, 0, 0);
                ThemeUtils.setTextViewStyle(activity, tv1, R.style.dataForm_labelStyle);
                tv1.setText(timeStr);
                tv1.setTextColor(textColor3);
                tv1.setSingleLine(true);
                tv1.setEllipsize(TextUtils.TruncateAt.END);
                tv1.setGravity(Gravity.CENTER_VERTICAL);

                // A row whose group cannot be loaded is skipped here, before any of its views are
                // posted, so both columns keep the same row count.
                ContentValues groupValues = GroupRepository.loadGroupById(rsvGroupId, activity, dbHelper);
                if (groupValues==null) {
                    continue;
                }
                // The group's constant id picks the colour box background, the same selector
                // resource that applyGroupSelection uses for the button.
                int colorRes = GroupRepository.getGroupSelectorRes(
                        getApplicationContext(),
                        groupValues.getAsInteger(activity.getString(R.string.tc_cugrp_const_id))
                );
                View colorBox = new View(activity);
                colorBox.setClickable(false);
                colorBox.setBackgroundResource(colorRes);

                TextView title_tv = new TextView(getApplicationContext());
                title_tv.setPadding(getResources().getDimensionPixelSize(R.dimen.formTextInput_paddingH), 0,
                        getResources().getDimensionPixelSize(R.dimen.formTextInput_paddingH), 0);
                title_tv.setGravity(Gravity.CENTER_VERTICAL);
                ThemeUtils.setTextViewStyle(activity, title_tv, R.style.dataForm_labelStyle);
                title_tv.setTextColor(textColorTrd);
                // The title passes through SelectionUtils.highlightMatches with an empty search
                // string before being shown.
                title_tv.setText(SelectionUtils.highlightMatches(activity, title, "", 35, false));
                title_tv.setSingleLine(true);
                title_tv.setEllipsize(TextUtils.TruncateAt.END);

                /* NAME */
                String plNames = "";
                // Participants are stored as an id list. Each user found adds "surname firstname"
                // (no space when the surname is empty), joined by ", ", and unknown ids are
                // skipped. Once the text passes 100 characters, it is cut to 100 plus "..." and
                // the loop stops.
                if (persons!=null && !persons.isEmpty()) {
                    ArrayList<Long> persIds = ReservationDb.parseIdList(persons);
                    for (long persId : persIds) {
                        ContentValues persVals = UserDatabase.getUserValues(persId, activity, dbHelper);
                        if (persVals==null) continue;
                        String lname =  persVals.getAsString(activity.getString(R.string.tc_user_surname));
                        if (!lname.isEmpty()) lname += " ";
                        String fname = persVals.getAsString(activity.getString(R.string.tc_user_name));
                        String pers = lname+fname;
                        if (!plNames.isEmpty()) plNames+=", ";
                        plNames += pers;
                        if (plNames.length()>100) { plNames=plNames.substring(0,100)+"..."; break; }
                    }
                }
                TextView pn_tv = new TextView(getApplicationContext());
                if (!plNames.isEmpty()) {
                    pn_tv.setPadding(getResources().getDimensionPixelSize(R.dimen.formTextInput_paddingH), 0,
                            getResources().getDimensionPixelSize(R.dimen.formTextInput_paddingH), 0);
                    pn_tv.setGravity(Gravity.CENTER_VERTICAL);
                    ThemeUtils.setTextViewStyle(activity, pn_tv, R.style.dataForm_labelStyle);
                    pn_tv.setText(plNames);
                    pn_tv.setTextColor(textColor6);
                    pn_tv.setSingleLine(true);
                    pn_tv.setEllipsize(TextUtils.TruncateAt.END);
                }


                /* VEHICLE MARKERS */
                long vid =  rsvCursor.getLong(rsvCursor.getColumnIndex((getString(R.string.tc_rsv_vehicle_id))));
                String licenceNo = "";
                // A negative vehicle id leaves the registration text empty. The label is still
                // added to the row.
                if (vid>=0) licenceNo = VehicleDao.getRegistrationNo(vid, activity, dbHelper);

                TextView lcn_tv = new TextView(getApplicationContext());
                lcn_tv.setPadding(getResources().getDimensionPixelSize(R.dimen.formTextInput_paddingH), 0,
                        getResources().getDimensionPixelSize(R.dimen.formTextInput_paddingH), 0);
                lcn_tv.setGravity(Gravity.CENTER_VERTICAL);
                ThemeUtils.setTextViewStyle(activity, lcn_tv, R.style.dataForm_labelStyle);
                lcn_tv.setTextColor(textColor6);
                lcn_tv.setText(licenceNo);
                lcn_tv.setTypeface(Typeface. DEFAULT, Typeface.BOLD);
                lcn_tv.setSingleLine(true);
                lcn_tv.setEllipsize(TextUtils.TruncateAt.END);


                /* Create check box */
                CheckBox cb = new ReservationCheckBox(activity, id);
                cb.setButtonDrawable(cboxRes);

                // Measured with WRAP_CONTENT passed as raw measure specs. The width sets the text
                // row's minimum width and marks that at least one row was built.
                cb.measure(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                checkBoxWidth = cb.getMeasuredWidth();

                /* Checkbox placeholder */
                TextView tvCbPl = new TextView(getApplicationContext());
                tvCbPl.setPadding(0, 0, 0, 0);
                ThemeUtils.setTextViewStyle(activity, tvCbPl, R.style.dataForm_labelStyle);
                tvCbPl.setText("");

                // Create spacer cbox view
                CheckBox spacerCB = new CheckBox(activity);
                spacerCB.setButtonDrawable(cboxRes);
                spacerCB.setWidth(1);
                spacerCB.setBackgroundColor(0x112233);

                /* Combined layout */
                LinearLayout cboxRow = new LinearLayout(activity);
                cboxRow.setLayoutParams(new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                cboxRow.setOrientation(LinearLayout.HORIZONTAL);
                cboxRow.setPadding(getResources().getDimensionPixelSize(R.dimen.dialog_layout_margin), 0,
                        getResources().getDimensionPixelSize(R.dimen.dialog_layout_margin), 0);
                cboxRow.addView(cb, checkboxParams);
                cboxRow.addView(tvCbPl, cellLayoutParams);

                /* Above row view final for usage anonymous Runnable().run() */
                final LinearLayout cboxRowFinal = cboxRow;
                final LinearLayout.LayoutParams rowLayoutParamsFinal = rowLayoutParams;

                /* Add check box */
                uiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        ((LinearLayout) activity.findViewById(R.id.cb_rows_ll)).addView(cboxRowFinal, rowLayoutParamsFinal);
                    }                });

                /* Combined layout of text */
                LinearLayout textInfoRow = new LinearLayout(activity);
                textInfoRow.setOrientation(LinearLayout.HORIZONTAL);
                textInfoRow.setGravity(Gravity.CENTER_VERTICAL);
                // The minimum width fills the screen beside the checkbox column. With the column
                // shown, it is the screen width minus 1.5 checkbox widths (1080 px and a 48 px box
                // give 1008). With the column hidden, it is the screen width minus both layout
                // margins. Results of 10 or less are ignored.
                if (checkBoxWidth > 10) {
                    int lwScreen = UiUtils.getScreenWidth(activity);
                    int lwText;
                    if (findViewById(R.id.cb_rows_ll).getVisibility() == View.VISIBLE) {
                        lwText = lwScreen - (int)(1.5F * (float)( checkBoxWidth));
                    } else {
                        lwText = lwScreen - getResources().getDimensionPixelSize(R.dimen.dialog_layout_margin) * 2;
                    }
                    if (lwText > 10) textInfoRow.setMinimumWidth(lwText);
                }

                // Cell order: spacer, colour box, date and time, duration, employee (group mode
                // only), registration, participants if any, then the title if it is not empty.
                textInfoRow.addView(spacerCB, cbRowLayoutParams);
                textInfoRow.addView(colorBox, colorBoxLayoutParams);
                textInfoRow.addView(tv, cellLayoutParams);
                textInfoRow.addView(tv1, cellLayoutParams);

                if ( mode == 0 ) textInfoRow.addView(service_tv, cellLayoutParams);
                textInfoRow.addView(lcn_tv, cellLayoutParams);
                if (!plNames.isEmpty())
                    textInfoRow.addView(pn_tv, cellLayoutParams);


                if (!title.isEmpty()) textInfoRow.addView(title_tv, cellLayoutParams);

                textInfoRow.setBackgroundResource(ThemeUtils.getThemeResourceId( activity, R.attr.todoRowBackground ));
                textInfoRow.setPadding(0, 0, 0, 0);

                /* Make rows clickable */
                final int clickYear = year, clickMonth = month, clickDay = dayOfMonth;
                // The click captures this row's date (month zero-based) and formatted start time.
                final String clickTime = time;
                textInfoRow.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent i = new Intent();
                        // In mode 1, when opened with a "cid" extra, CsAppMl21Activity is started
                        // with the row's date and time and this screen stays open. Otherwise the
                        // values are returned as the result and the activity finishes.
                        if (mode == 1 && activity.getIntent() != null
                                && activity.getIntent().hasExtra("cid")) {
                            i = new Intent(activity, CsAppMl21Activity.class);
                            i.putExtra("to_year", clickYear);
                            i.putExtra("to_month", clickMonth);
                            i.putExtra("to_day", clickDay);
                            i.putExtra("to_time", clickTime);
                            activity.startActivity(i);
                            return;
                        }

                        i.putExtra("to_year", clickYear);
                        i.putExtra("to_month", clickMonth);
                        i.putExtra("to_day", clickDay);
                        i.putExtra("to_time", clickTime);
                        setResult(Activity.RESULT_OK, i);
                        SearchGroupReservationActivity.this.finish();
                    }
                });

                /* Above row view final for usage anonymous Runnable().run() */
                final LinearLayout textInfoRowFinal = textInfoRow;
                final LinearLayout.LayoutParams rowLayoutParamsFinal2 = textRowLayoutParams;

                uiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        final LinearLayout text_rows_ll = (LinearLayout) activity.findViewById(R.id.text_rows_ll);
                        text_rows_ll.addView( textInfoRowFinal, rowLayoutParamsFinal2 );
                    }
                });

            } while (rsvCursor.moveToNext()); }

        // A value still at -1 means no row reached the checkbox step. The selection controls and
        // delete button are hidden and OK is shown again.
        if ( checkBoxWidth == -1 ) {

            uiHandler.post(new Runnable() {
                @Override
                public void run() {
                    /* If no reservation rows were added */
                    findViewById(R.id.allCboxRow_ll).setVisibility(View.GONE);
                    findViewById(R.id.cb_rows_ll).setVisibility(View.GONE);
                    findViewById(R.id.delBtn_btn).setVisibility(View.GONE);
                    findViewById(R.id.ok_btn).setVisibility(View.VISIBLE);
                }
            });
        }

        // The cursor is closed after the loop, whether or not it had rows.
        if (rsvCursor!=null) rsvCursor.close();
    }


    /**
     * Clears both columns and searches each time the activity starts, so returning from another
     * screen shows fresh rows. This search replaces any search started in onCreate.
     */
    @Override
    protected void onStart() {
        super.onStart();
        final LinearLayout cb_rows_ll = (LinearLayout) activity.findViewById(R.id.cb_rows_ll);
        final LinearLayout text_rows_ll = (LinearLayout) activity.findViewById(R.id.text_rows_ll);
        cb_rows_ll.removeAllViews();
        text_rows_ll.removeAllViews();

        View view = findViewById(R.id.search_btn);
        startSearch(view);

    }

    @Override
    protected void onPause() {
        // The ad view exists only when onCreate loaded ads, hence the null check.
        if ( adView != null )
            adView.c();
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Same null check as onPause; it is skipped when ads were not loaded.
        if ( adView != null ) {
            adView.d();
        }
    }


    /**
     * Back while the checkbox column is visible leaves selection mode: the list is refreshed,
     * selection is toggled and the activity stays. Otherwise back finishes with RESULT_OK. Other
     * keys fall through to the default handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {

            case KeyEvent.KEYCODE_BACK:

                if (
                        activity.findViewById(R.id.cb_rows_ll).getVisibility() == View.VISIBLE
                ) {
                    View v = findViewById(R.id.search_btn);
                    v.performClick();
                    SelectionUtils.toggleSelectionRow(activity);
                    return true;
                }
                setResult(RESULT_OK);
                SearchGroupReservationActivity.this.finish();
                return true;

        }

        return super.onKeyDown( keyCode, event );
    }


    @Override
    protected void onDestroy() {
        if ( adView != null )
            adView.a();
        // Any running search is cancelled before dbHelper is asked to close when idle.
        if (searchTask!=null && !searchTask.isCancelled()) {
            searchTask.cancel(true);
        }
        searchTask = null;
        if (dbHelper!=null) dbHelper.closeWhenIdle();


        // The result carries -1 date fields and an empty time, the same values OK sends.
        Intent i = new Intent();
        i.putExtra("to_year", -1);
        i.putExtra("to_month", -1);
        i.putExtra("to_day", -1);
        i.putExtra("to_time", "");

        setResult(RESULT_OK, i);

        super.onDestroy();
    }


    /**
     * Opens the search options dialog in place of a menu, sending choices to menuCallback like the
     * menu button does.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        new SearchOptionsDialog().showSearchOptions(activity, menuCallback, startDate, endDate, false);

        // Returning false keeps the options menu from showing
        return false;
    }


}
