/*
 * Lets the user search reservations for one service, group or employee within a date range, list
 * the matches in a RecyclerView, delete several matches at once, or export the results as an HTML
 * report. The mode and an optional preset employee come from the starting intent. onCreate wires
 * the views. Picking a resource or a date, or pressing search, goes through startSearch.
 * startSearch replaces any running SearchTask, and that task queries in the background and posts a
 * fresh SearchResultsAdapter to the list on the UI thread. The UI handlers and the background task
 * share selectedId, fromDate, toDate, adapter, config and database.
 */
package gmin.app.reservations.ts.free.srch2;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.activity.ComponentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.AdView;

import app.cloud.AuthHelper;
import app.dialog.ViewConfig;
import report.HtmlReport;
import app.search.ReservationSearch;
import app.search.SearchResultsAdapter;
import app.support.AdBannerLoader;
import app.support.ConfigStore;
import app.support.ContactPicker;
import app.support.DatabaseHelper;
import app.support.DateUtils;
import app.support.DeleteDialogHelper;
import app.support.ThemeUtils;
import app.support.EmployeeDao;
import app.support.GroupRepository;
import app.support.LicenseChecker;
import app.support.MonthCalendarPicker;
import app.support.ReservationDb;
import app.support.SearchMode;
import app.support.SearchOptionsDialog;
import app.support.SelectDialogs;
import app.support.StampedMap;

import gmin.app.reservations.ts.free.R;
import gmin.app.reservations.ts.free.SelectionUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

/**
 * Search Reservations By Resource= {Employee, Group, Service} <br/>
 * For Results in RecyclerView display a Custom Adapter={@link SearchResultsAdapter}
 */
public class SearchResourceRsv_v2 extends ComponentActivity {

    /**
     * Search mode from the intent extra "m": 0 searches by service, 1 by group and 2 by employee.
     * It chooses the picker, the label styling, the SearchMode passed to SearchTask and the export
     * branch.
     */
    int searchMode;
    /**
     * Employee id from the intent extra "cid", or -1 when absent; onCreate only uses it in mode 2,
     * where it preselects an employee and starts a search at once.
     */
    long presetId;

    private final int requestCode = 9300;
    /**
     * Built while the activity is constructed on the main thread, so runnables posted to it by
     * SearchTask run on the UI thread.
     */
    Handler handler = new Handler();
    /**
     * The current background search; startSearch cancels it before replacing it, and onDestroy
     * cancels it too.
     */
    SearchTask searchTask = null;

    ConfigStore appSettings = null;
    DatabaseHelper database = null;
    /**
     * All configuration values read once in onCreate; the report export reads the backup path from
     * it.
     */
    ContentValues config = null;

    private RecyclerView rowsRecyclerView;            // The RecyclerView
    /**
     * Replaced by every search from the background thread and cast to SearchResultsAdapter
     * wherever selection mode or selected ids are needed; it stays null until the first search
     * finishes.
     */
    private RecyclerView.Adapter adapter;          // The Adapter
    private RecyclerView.LayoutManager layoutManager;    // The Layout Manager
    private AdView adView;                         // Ads

    /**
     * Id of the chosen group or employee, where -1 means none. The picker callback, showEmployee
     * and the preset set it, and SearchTask reads it when the query runs rather than when the task
     * is built.
     */
    private long selectedId = -1;
    private StampedMap selections = new StampedMap();

    long pendingId = -1;

    /**
     * Range start, loaded from the stored boundary in onCreate and changed in place by the date
     * picker. The background query reads it, so edits show up in the next search.
     */
    Calendar fromDate = null;
    Calendar toDate = null;

    ComponentActivity activity = this;

    /**
     * Shared reply handler for both the group picker and the employee picker. It expects msg.obj
     * to be a boxed long id.
     */
    Handler.Callback employeeCallback = new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            // A null object or an id of -1 means the picker closed with no choice; returning false
            // leaves the current selection and results as they are.
            if (msg.obj == null)
                return false;
            long pickedId = (long) msg.obj;
            if (pickedId == -1)
                return false;
            selectedId = pickedId;
            // Redraws the resource button for the new id, then runs a new search so the list
            // matches the new choice at once.
            refreshSelectionLabel();
            startSearch(findViewById(R.id.search_btn));
            return true;
        }
    };

    /**
     * Handles the search options dialog, where msg.arg1 carries the id of the chosen option.
     * onActivityResult also calls it directly to replay a save after sign-in.
     */
    final Handler.Callback optionsCallback = new Handler.Callback() {
        @Override public boolean handleMessage(Message msg) {
            switch (msg.arg1) {
                // Toggles multi-select on the current results. In selection mode the OK button is
                // swapped for the delete button, and the swap is undone when the mode is toggled
                // off.
                case R.id.srch_opt_del: {
                    // Enable onDelItem Event Handling for the Multi-Select mode
                    if (adapter == null) return true;
                    ((SearchResultsAdapter)adapter).toggleSelectionMode();
                    if (((SearchResultsAdapter)adapter).isSelectionMode()) {
                        findViewById(R.id.ok_btn).setVisibility(View.GONE);
                        findViewById(R.id.delBtn_btn).setVisibility(View.VISIBLE);
                    } else {
                        findViewById(R.id.ok_btn).setVisibility(View.VISIBLE);
                        findViewById(R.id.delBtn_btn).setVisibility(View.GONE);
                    }
                    break;
                }
                // Exporting needs a signed-in account. If there is none, sign-in is started and
                // the export is skipped here; onActivityResult calls this case again once sign-in
                // succeeds.
                case R.id.srch_opt_save: {

                    AuthHelper auth = new AuthHelper();
                    if (!auth.isSignedIn(activity)){
                        auth.requestSignIn(activity);
                        break;
                    }

                    // --------------------------------------------
                    if (searchMode == 2) {
                        // Save View Results as an HTML report
                        if (selectedId == -1)
                            return false;

                        // In employee mode the report name comes from the resource button's label,
                        // which showEmployee set to the employee name, with spaces turned into
                        // underscores.
                        String resourceName = ((Button) findViewById(R.id.srchPerSrvc_service_spinner_btn)).getText().toString();
                        resourceName = resourceName.replace(" ", "_").trim();
                        if (resourceName == null)
                            return false;
                        resourceName = resourceName.replace(" ", "_");

                        // Builds "name-YYYYMMDD-YYYYMMDD.html" from the range ends; a resource
                        // labelled "Room A" gives a name that begins "Room_A-" followed by the two
                        // compact dates.
                        String attachmentName = resourceName
                                + "-" + String.format(Locale.getDefault(), "%tY%tm%td", fromDate, fromDate, fromDate)
                                + "-" + String.format(Locale.getDefault(), "%tY%tm%td", toDate, toDate, toDate) + ".html";

                        // Writes the employee report for selectedId over the current range into
                        // the configured backup path under the built name.
                        HtmlReport.exportEmployeeReport(
                                activity,
                                database,
                                selectedId,
                                fromDate,
                                toDate,
                                config.getAsString(getResources().getString(R.string.app_cfg_param_bcp_path)),
                                attachmentName
                        );

                    } else if (searchMode == 1) {
                        // In group mode the name comes from the stored group record instead of the
                        // button text; if the group cannot be loaded, nothing is exported and
                        // false is returned. Mode 0 has no export branch, so saving does nothing
                        // there.
                        ContentValues groupCv = GroupRepository.loadGroupById(selectedId, activity, database);
                        if (groupCv == null) return false;
                        String resourceName = groupCv.getAsString(activity.getString(R.string.tc_cugrp_name)).replace(" ", "_");

                        String attachmentName = resourceName
                                + "-" + String.format(Locale.getDefault(), "%tY%tm%td", fromDate, fromDate, fromDate)
                                + "-" + String.format(Locale.getDefault(), "%tY%tm%td", toDate, toDate, toDate) + ".html";

                        // Save the group report as HTML
                        HtmlReport.exportGroupReport(
                                activity,
                                database,
                                selectedId,
                                fromDate,
                                toDate,
                                config.getAsString(getResources().getString(R.string.app_cfg_param_bcp_path)),
                                attachmentName
                        );
                    }
                    break;
                }
            }

            // Every option id reaches here as handled, including ids that neither case matches.
            return true;
        }
    };

    /**
     * Handles the answer of the delete confirmation dialog. Only the OK button counts as consent,
     * and any other button returns false without deleting.
     */
    final Handler.Callback deleteCallback = new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.arg1) {
                case R.id.ok_btn: {
                    ArrayList<Long> ids = ((SearchResultsAdapter) adapter).getSelectedIds();
                    // Deletes the chosen reservations one at a time; the list of ids is taken from
                    // the adapter before the search below replaces that adapter.
                    for (long id : ids) {
                        ReservationDb.deleteReservation(id, activity, database);
                    }
                    // refresh search results table
                    startSearch(findViewById(R.id.search_btn));
                    // Reruns the query so the rows that were just deleted disappear from the list.
                    break;
                }
                default:
                    return false;
            }
            return true;
        }
    };

    /**
     * Shows an employee on the resource button and records the id as the selection. A missing or
     * empty record returns early and leaves both the label and selectedId unchanged.
     */
    private void showEmployee(long id) {
        ContentValues employeeCv = EmployeeDao.getEmployeeBasicValues(id, activity, database);
        if (employeeCv == null || employeeCv.size()==0)
            return;
        String employeeName = employeeCv.getAsString(activity.getString(R.string.tc_emp_name));
        Button fromButton = ((Button) findViewById(R.id.srchPerSrvc_service_spinner_btn));
        fromButton.setBackgroundResource
                (ThemeUtils.getThemeResourceId(activity, R.attr.employee_btn_bg));
        // Theme indexes below 4 get white text and the others black, to contrast with the themed
        // employee background.
        if (ThemeUtils.getThemeIndex(activity) < 4)
            fromButton.setTextColor(Color.WHITE);
        else
            fromButton.setTextColor(Color.BLACK);
        fromButton.setText(employeeName);
        selectedId = id;
    }

    /**
     * Redraws the resource button from selectedId for the current mode. Mode 0 draws nothing here,
     * and mode 1 with no selection keeps the default button.
     */
    private void refreshSelectionLabel() {
        if (searchMode == 2) {
            showEmployee(selectedId);
            return;
        }
        if (searchMode == 1 && selectedId != -1) {
            ContentValues groupCv = GroupRepository.loadGroupById(selectedId, activity, database);
            if (groupCv != null) {
                String resourceName = groupCv.getAsString(activity.getString(R.string.tc_cugrp_name));
                // Looks up the selector background for the group's constant id; -1 means there is
                // none, so the button keeps its current background while its text and colour still
                // change.
                int bgResId = GroupRepository.getGroupSelectorRes(
                        activity,
                        groupCv.getAsInteger(activity.getString(R.string.tc_cugrp_const_id))
                );
                ((TextView) findViewById(R.id.srchPerSrvc_service_spinner_btn))
                        .setTextColor(ThemeUtils.getThemeColor(activity, R.attr.textWhiteColor));
                if (bgResId!=-1)
                    ((Button) findViewById(R.id.srchPerSrvc_service_spinner_btn))
                            .setBackgroundResource(bgResId);
                ((Button) findViewById(R.id.srchPerSrvc_service_spinner_btn))
                        .setText(resourceName);
            }
        }
    }

    // ---------------------- On Click Events

    public boolean onOkClick(View v) {
        // Only the OK button finishes the activity. It returns an intent whose y, m and d are -1
        // and whose to_time is empty, which carries no date back to the caller.
        if (v.getId() == R.id.ok_btn) {
            Intent preIntent = new Intent();
            preIntent.putExtra("y", -1);
            preIntent.putExtra("m", -1);
            preIntent.putExtra("d", -1);
            preIntent.putExtra("to_time", "");
            setResult(Activity.RESULT_OK, preIntent);
            finish();
        }
        return true;
    }

    /**
     * Single entry point for every refresh; callers pass the search button's view because only
     * that id passes the check. Any running task is cancelled with interruption first, so only the
     * newest search can install its adapter.
     */
    public boolean startSearch(View v) {
        if (v.getId() == R.id.search_btn) {
            if (searchTask != null && !searchTask.isCancelled()) {
                searchTask.cancel(true);
            }
            // Maps the int mode onto SearchMode: 0 becomes BY_SERVICE, 1 BY_GROUP and 2
            // BY_EMPLOYEE.
            if (searchMode == 0) {
                searchTask = new SearchTask(handler, selectedId, SearchMode.BY_SERVICE);
            } else if (searchMode == 1) {
                searchTask = new SearchTask(handler, selectedId, SearchMode.BY_GROUP);
            } else if (searchMode == 2){
                searchTask = new SearchTask(handler, selectedId, SearchMode.BY_EMPLOYEE);
            }

            // An AsyncTask runs only once, which is why a new task is built for each search rather
            // than reusing the old one.
            searchTask.execute();
        }
        return true;
    }

    // ------------------------------------------------------
    // ----------------- Activity Callbacks -----------------
    // ------------------------------------------------------

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only successful results are acted on; a cancelled sign-in or an unsuccessful child
        // activity changes nothing.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == AuthHelper.REQUEST_SIGN_IN){
                AuthHelper auth = new AuthHelper();
                auth.handleSignInResult(activity, data);
                // if the account is authorized
                if (auth.isSignedIn(getApplicationContext())) {
                    // After sign-in is confirmed, the backup path setting is migrated and then the
                    // pending save is replayed through the same options handler with the save
                    // option id.
                    ConfigStore.migrateBcpPath(getApplicationContext());
                    // perform "save report" action
                    Message msg = new Message(); msg.arg1 = R.id.srch_opt_save;
                    optionsCallback.handleMessage(msg);
                }
            } else if (requestCode == 8940) {
                // A successful return from this request code refreshes the results.
                startSearch(findViewById(R.id.search_btn));
            }
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Insets are applied again for the new configuration, and a programmatic click on the
        // search button reruns the search through its listener; that listener exists only when the
        // intent carried the "m" extra.
        super.onConfigurationChanged(newConfig);
        ThemeUtils.applyEdgeToEdgeInsets(activity, R.id.act_layout);
        findViewById(R.id.search_btn).performClick();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The theme is applied, and the title feature removed, before setContentView; Android
        // requires window features to be requested before content is set.
        ThemeUtils.applyActivityTheme(activity);

        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.search_resource_rsv_v2);

        // padding for edge to edge display
        ThemeUtils.applyEdgeToEdgeInsets(activity, R.id.act_layout);

        // --------------------------------- Ads
        if (!LicenseChecker.hasAccess(activity)) {
            // Users without licensed access get the banner container shown and an ad loaded into
            // it; everyone else has the container hidden.
            findViewById(R.id.adViewContainer).setVisibility(View.VISIBLE);
            new AdBannerLoader()
                    .showAd(activity, findViewById(R.id.adViewContainer));
        } else {
            findViewById(R.id.adViewContainer).setVisibility(View.GONE);
        }

        // ---------------------------------

        if (getIntent().hasExtra("m")) {
            // All setup below runs only when the intent carries "m". Without it the activity shows
            // its layout with no listeners, no database and no search.
            searchMode = getIntent().getIntExtra("m", -1);
            presetId = getIntent().getLongExtra("cid", -1);

            appSettings = new ConfigStore(getApplicationContext());
            config = ConfigStore.readAllConfig(getApplicationContext());

            // connect database
            database = new DatabaseHelper(getApplicationContext());

            // Find the RecyclerView
            layoutManager = new LinearLayoutManager(this);    // Create a Layout Manager
            // A linear layout manager gives the results a single vertical list; the adapter is
            // attached later by SearchTask.
            rowsRecyclerView =  findViewById(R.id.rows_recycler_view);
            rowsRecyclerView.setLayoutManager(layoutManager);

            selectedId = -1;
            pendingId = -1;

            // Opens a month calendar preset to the current start date; the reply updates fromDate
            // only when the user picked something.
            findViewById(R.id.hdr_from_date_btn).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // pick the start date
                    new MonthCalendarPicker().show(
                            activity,
                            fromDate.get(Calendar.YEAR),
                            fromDate.get(Calendar.MONTH),
                            fromDate.get(Calendar.DAY_OF_MONTH),
                            R.id.hdr_from_date_btn,
                            new Handler.Callback() {
                                @Override
                                public boolean handleMessage(Message msg) {
                                    if (msg != null && msg.obj!=null && msg.obj instanceof ViewConfig) {
                                        ((ViewConfig) msg.obj).getLeft();
                                        // The picked year, month and day come from the top, right
                                        // and bottom fields of the ViewConfig; the month is used
                                        // directly as the Calendar month field.
                                        int yy = ((ViewConfig) msg.obj).getTop(); // full_year
                                        int mm = ((ViewConfig) msg.obj).getRight();   // month_of_year
                                        int dd = ((ViewConfig) msg.obj).getBottom(); // day_of_month
                                        // The date is applied only when at least one of year,
                                        // month or day differs from the width, spacing and height
                                        // fields of the same object; otherwise the reply is
                                        // ignored.
                                        if (yy != ((ViewConfig) msg.obj).getWidth()
                                                || mm != ((ViewConfig) msg.obj).getSpacing()
                                                || dd != ((ViewConfig) msg.obj).getHeight()) {
                                            fromDate.set(Calendar.YEAR, yy);
                                            fromDate.set(Calendar.MONTH, mm);
                                            fromDate.set(Calendar.DAY_OF_MONTH, dd);
                                            // The start is moved to the beginning of the chosen
                                            // day so that day's reservations are included, and the
                                            // new boundary is stored so later openings reuse it.
                                            fromDate.set(Calendar.HOUR_OF_DAY, 0);
                                            fromDate.set(Calendar.MINUTE, 0);
                                            fromDate.set(Calendar.SECOND, 0);
                                            SelectionUtils.saveBoundary(getApplicationContext(), true, fromDate.getTimeInMillis());
                                            ((TextView) findViewById(R.id.hdr_from_date_btn)).setText(DateUtils.formatDayMonthYear(activity, fromDate));
                                            ((TextView) findViewById(R.id.hdr_to_date_btn)).setText(DateUtils.formatDayMonthYear(activity, toDate));
                                            // Both header labels are redrawn, and then the search
                                            // reruns with the new range.
                                            startSearch(findViewById(R.id.search_btn));
                                        }
                                    }
                                    // Returns false even when a date was applied.
                                    return false;
                                }
                            },
                            findViewById(R.id.hdr_from_date_btn)
                    );
                }
            });

            // Mirrors the start-date picker for the range end, storing the boundary under the end
            // flag instead.
            findViewById(R.id.hdr_to_date_btn).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // pick the end date
                    new MonthCalendarPicker().show(
                            activity,
                            toDate.get(Calendar.YEAR),
                            toDate.get(Calendar.MONTH),
                            toDate.get(Calendar.DAY_OF_MONTH),
                            R.id.hdr_to_date_btn,
                            new Handler.Callback() {
                                @Override
                                public boolean handleMessage(Message msg) {
                                    if (msg != null && msg.obj!=null && msg.obj instanceof ViewConfig) {
                                        ((ViewConfig) msg.obj).getLeft();
                                        int yy = ((ViewConfig) msg.obj).getTop(); // full_year
                                        int mm = ((ViewConfig) msg.obj).getRight();   // month_of_year
                                        int dd = ((ViewConfig) msg.obj).getBottom(); // day_of_month
                                        if (yy != ((ViewConfig) msg.obj).getWidth()
                                                || mm != ((ViewConfig) msg.obj).getSpacing()
                                                || dd != ((ViewConfig) msg.obj).getHeight()) {
                                            toDate.set(Calendar.YEAR, yy);
                                            toDate.set(Calendar.MONTH, mm);
                                            toDate.set(Calendar.DAY_OF_MONTH, dd);
                                            // Pins the time of day late on the chosen day, so the
                                            // range end falls on that day rather than at its
                                            // midnight start.
                                            toDate.set(Calendar.HOUR_OF_DAY, 23);
                                            toDate.set(Calendar.MINUTE, 56);
                                            toDate.set(Calendar.SECOND, 0);
                                            SelectionUtils.saveBoundary(getApplicationContext(), false, toDate.getTimeInMillis());
                                            ((TextView) findViewById(R.id.hdr_from_date_btn)).setText(DateUtils.formatDayMonthYear(activity, fromDate));
                                            ((TextView) findViewById(R.id.hdr_to_date_btn)).setText(DateUtils.formatDayMonthYear(activity, toDate));
                                            startSearch(findViewById(R.id.search_btn));
                                        }
                                    }
                                    return false;
                                }
                            },
                            findViewById(R.id.hdr_to_date_btn)
                    );
                }
            });

            // onResourceClick : pick a group (mode 1) or an employee (mode 2)
            ((Button) findViewById(R.id.srchPerSrvc_service_spinner_btn)).setOnClickListener(new View.OnClickListener() {
                // Mode 0 ignores clicks. Mode 1 opens the group picker and mode 2 the employee
                // dialog, and both answer through employeeCallback.
                @Override
                public void onClick(View v) {
                    // by_service=0, by_group=1, by_employee=2
                    if (searchMode == 0) {
                        return;
                    }
                    if (searchMode == 1) {
                        ContactPicker.showGroupSelect(activity, v, database, employeeCallback);
                    }
                    else if (searchMode == 2){
                        SelectDialogs.showGroupSelectDialog(
                                activity,
                                database,
                                v,
                                activity.getString(R.string.text_Employees),
                                false,
                                employeeCallback
                        );
                    }
                }
            });

            ((ImageView) findViewById(R.id.search_btn)).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    startSearch(view);
                }
            });

            ((ImageButton) findViewById(R.id.delBtn_btn)).setOnClickListener(new View.OnClickListener() {
                // Opens the delete confirmation only when there are results and at least one row
                // is selected; deletion itself happens in deleteCallback.
                public void onClick(View v) {
                    // confirm delete selected items
                            if (adapter == null)
                                return;
                            if (((SearchResultsAdapter) adapter).getSelectedIds() == null
                                    || ((SearchResultsAdapter) adapter).getSelectedIds().isEmpty())
                                return;
                            DeleteDialogHelper.showDeleteDialog(v, "?", "",
                                    deleteCallback, false);
                }
            });

            // Starts in normal mode, with OK visible and delete hidden, matching a new adapter
            // that is not in selection mode.
            findViewById(R.id.delBtn_btn).setVisibility(View.GONE);
            findViewById(R.id.ok_btn).setVisibility(View.VISIBLE);

            ((ImageButton) findViewById(R.id.ok_btn)).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onOkClick(v);
                }
            });

            //-- fromDate and toDate settings
            if (fromDate==null) {
                // Each range end is restored from its stored boundary, where true asks for the
                // start and false for the end, so the last range used is reused.
                fromDate = Calendar.getInstance();
                fromDate.setTimeInMillis(SelectionUtils.loadBoundary(getApplicationContext(), true));
            }
            if (toDate==null) {
                toDate = Calendar.getInstance();
                toDate.setTimeInMillis(SelectionUtils.loadBoundary(getApplicationContext(), false));
            }
            ((TextView) findViewById(R.id.hdr_from_date_btn)).setText(DateUtils.formatDayMonthYear(activity, fromDate));
            ((TextView) findViewById(R.id.hdr_to_date_btn)).setText(DateUtils.formatDayMonthYear(activity, toDate));


            // The menu button and onCreateOptionsMenu both open the same options dialog, passing
            // the current range objects.
            findViewById(R.id.menu_btn).setOnClickListener(new View.OnClickListener() {
                @Override public void onClick(View v) {
                    new SearchOptionsDialog().showSearchOptions(
                            activity, optionsCallback, fromDate, toDate, false);
                }
            });

            // Draws the resource button for the starting selection, which is still -1 at this
            // point.
            refreshSelectionLabel();

            String[] selectedStrings = new String[selections.size()];
            selections.values().toArray(selectedStrings);

            // With a preset employee, the list is shown right away without waiting for a pick.
            if (searchMode == 2 && presetId != -1) {
                selectedId = presetId;
                showEmployee(selectedId);
                startSearch(findViewById(R.id.search_btn));
            }

        } //end if-has-extra
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Shows the app's own options dialog instead of building a menu; returning false keeps the
        // system options menu from being displayed.
        new SearchOptionsDialog().showSearchOptions(
                activity, optionsCallback, fromDate, toDate, false);
        return false;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        if (adView != null) {
            adView.destroy();
        }

        // A running search is cancelled so its background work stops and it posts no adapter after
        // the activity is gone.
        if (searchTask != null && !searchTask.isCancelled()) {
            searchTask.cancel(true);
        }
        searchTask = null;

        // Asks the helper to close once it is idle, since a cancelled task may still be between
        // taskStarted and taskEnded.
        if (database != null) database.closeWhenIdle();

        // Sets the same result with no date that onOkClick sends.
        Intent preIntent = new Intent();
        preIntent.putExtra("y", -1);
        preIntent.putExtra("m", -1);
        preIntent.putExtra("d", -1);
        preIntent.putExtra("to_time", "");
        setResult(Activity.RESULT_OK, preIntent);
    }

    /** Intercepts the Android Back Button         */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        if (keyCode == KeyEvent.KEYCODE_BACK) {

            // In selection mode, Back leaves multi-select and restores the OK button instead of
            // closing the screen.
            if (adapter != null && ((SearchResultsAdapter) adapter).isSelectionMode()) {
                ((SearchResultsAdapter) adapter).toggleSelectionMode();
                findViewById(R.id.delBtn_btn).setVisibility(View.GONE);
                findViewById(R.id.ok_btn).setVisibility(View.VISIBLE);
                return true;
            }

            // Otherwise Back finishes with RESULT_OK and no data intent.
            setResult(Activity.RESULT_OK);
            finish();
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onPause() {
        // Any loaded banner is paused and resumed along with the activity lifecycle.
        if (adView != null) {adView.pause();}
        super.onPause();

    }

    @Override
    protected void onResume() {
        super.onResume();
        if (adView != null) {adView.resume();}
    }

    @Override
    protected void onStart() {
        super.onStart();
    } // end on-start

    /** BG Loader */
    class SearchTask extends AsyncTask<Void, Integer, Integer> {

        /**
         * Stored by the constructor, but the query reads the activity's selectedId instead.
         */
        private long resourceId;
        /**
         * Search type passed to ReservationSearch; it hides the activity's int searchMode inside
         * this class.
         */
        SearchMode searchMode;
        private Handler uiHandler;

        public SearchTask(Handler callback, long resourceId, SearchMode mode) {
            this.resourceId = resourceId;
            this.uiHandler = callback;
            this.searchMode = mode;
        }

        @Override
        protected void onPreExecute() {
            // Marks the helper busy; AsyncTask then calls exactly one of onPostExecute or
            // onCancelled, and each of those marks the work ended.
            database.taskStarted();
            if (uiHandler == null)
                return;
            // Search and OK stay disabled while the query runs, so neither can be used mid-search.
            uiHandler.post(new Runnable() {
                @Override
                public void run() {
                    ((ImageView) activity.findViewById(R.id.search_btn)).setEnabled(false);
                    ((ImageButton) activity.findViewById(R.id.ok_btn)).setEnabled(false);
                } });
        }

        @Override
        protected Integer doInBackground(Void... voids) {
            if (uiHandler == null) return 0;
            // Waits briefly before querying; an interruption from cancel ends the wait early and
            // is ignored.
            try { Thread.sleep(200); } catch (Exception d) { }
            System.currentTimeMillis();
            // Queries with the activity's current selection, range and config, using the empty
            // string for the last filter argument; the handler is passed along to the search.
            ArrayList<ContentValues> searchResult = new ReservationSearch().search(
                    selectedId,
                    searchMode,
                    uiHandler,
                    activity,
                    database,
                    config,
                    fromDate.getTimeInMillis(),
                    toDate.getTimeInMillis(), ""
            );
            // A task cancelled during the query returns without replacing the adapter, so an older
            // search cannot overwrite a newer one's results.
            if (isCancelled()) return 1;
            adapter = new SearchResultsAdapter(SearchResourceRsv_v2.this, database, searchResult, "");
            if (adapter == null) return 1;
            // The adapter is attached on the UI thread, and cancellation is checked once more in
            // case it happened after the posting.
            uiHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (!isCancelled())
                        rowsRecyclerView.setAdapter(adapter);
                }});

            return 0;
        }

        @Override
        protected void onPostExecute(Integer result) {
            // Marks the work ended and re-enables the search and OK buttons.
            database.taskEnded();
            if (uiHandler == null) return;
            uiHandler.post(new Runnable() {
                @Override
                public void run() {
                    ((ImageView) activity.findViewById(R.id.search_btn)).setEnabled(true);
                    ((ImageButton) activity.findViewById(R.id.ok_btn)).setEnabled(true);
                }
            });
        }

        @Override
        protected void onCancelled(Integer result) {
            // A cancelled task still marks the work ended but leaves the buttons as they are,
            // since the replacing task disables them anyway.
            database.taskEnded();
        }
    } // end class SearchTask

} // end main activity class
