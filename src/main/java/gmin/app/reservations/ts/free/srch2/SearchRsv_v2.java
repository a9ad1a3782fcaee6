/*
 * Searches stored reservations inside a from/to date range, either for one customer chosen by
 * exact name or for free text, and lists the hits in a RecyclerView. onCreate reads the mode and
 * an optional customer id from the intent, loads all customers into customerMap, restores the
 * saved date range and wires the buttons. Typing a known name, changing a date, onStart, a
 * configuration change or a finished delete each start a new SearchTask, directly or through
 * onSearchClicked. SearchTask runs ReservationSearch off the main thread, posts a new
 * SearchResultsAdapter back through the shared handler, and brackets its work with
 * dbHelper.taskStarted and taskEnded. The options dialog reports through menuCallback to rerun
 * text searches, switch the list into delete-selection mode, or export the range as an HTML report
 * once signed in.
 */
package gmin.app.reservations.ts.free.srch2;

import android.content.ContentValues;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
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
import app.support.DatabaseHelper;
import app.support.DeleteDialogHelper;
import app.support.MonthCalendarPicker;
import app.support.ReservationDb;
import app.support.SearchMode;
import app.support.SearchOptionsDialog;
import app.support.StampedMap;
import app.support.LicenseChecker;
import app.support.SuggestionAdapter;
import app.support.ThemeUtils;
import app.support.DateUtils;

import gmin.app.reservations.ts.free.R;
import gmin.app.reservations.ts.free.SelectionUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;
import java.util.Map;

public class SearchRsv_v2 extends ComponentActivity {
    /**
     * Value of the "md" intent extra for a search by customer; 0 is also the default when the
     * extra is absent, so customer mode is used unless a caller asks otherwise.
     */
    public static int MODE_CUSTOMER = 0;
    /**
     * "md" value for free-text search: the edit field's text is passed as the query instead of a
     * customer id.
     */
    public static int MODE_TEXT = 1;

    /**
     * Created with the activity, so runnables that SearchTask posts here run on the main thread
     * and may touch views.
     */
    Handler handler = new Handler();
    /**
     * Every path that starts a search first cancels the task held here, so at most one result set
     * is being produced for the list at a time.
     */
    SearchTask searchTask = null;
    ConfigStore appSetup = null;
    DatabaseHelper dbHelper = null;
    ContentValues settings = null;
    /**
     * Maps a customer row _id to "surname name" as built by loadCustomers; each name lookup in
     * this class compares trimmed field text against these trimmed values, exactly and
     * case-sensitively.
     */
    private StampedMap customerMap	= new StampedMap();
    /**
     * A customer search starts only when the matched id differs from this value; onCreate sets it
     * to -1, so any real matched id passes that check.
     */
    long selectedCustomerId = -1L;
    long initialCustomerId = -1L;    // Set via intent extra "cid"
    /**
     * Bounds of the search range, filled from the saved boundaries in onCreate and changed by the
     * two date pickers; SearchTask and the HTML export both read them.
     */
    Calendar fromDate = null;
    Calendar toDate = null;
    private AdView adView;
    ComponentActivity activity = this;
    private static String[] customerNames;
    AutoCompleteTextView customerEdit;
    private static ArrayAdapter customerAdapter;
    /**
     * Static and overwritten from the "md" extra in each onCreate; every branch between customer
     * and text behaviour reads it.
     */
    private static int searchMode;

    private RecyclerView rowsRecycler;
    /**
     * Replaced by a new SearchResultsAdapter after each completed search; the delete, options and
     * back-key code cast it to that type and treat null as no results yet.
     */
    private RecyclerView.Adapter resultsAdapter;
    private RecyclerView.LayoutManager layoutManager;

    private final int requestCode = 9300;
    @Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        ThemeUtils.applyActivityTheme(activity);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(gmin.app.reservations.ts.free.R.layout.search_rsv_v2);
        ThemeUtils.applyEdgeToEdgeInsets(activity,gmin.app.reservations.ts.free.R.id.act_layout);
        // The ad container is shown and filled only when LicenseChecker denies access; otherwise
        // it is collapsed with GONE so it takes no space.
        if ( ! LicenseChecker.hasAccess(activity)) {
            // show the ad banner
            findViewById(gmin.app.reservations.ts.free.R.id.adViewContainer).setVisibility(View.VISIBLE);
            new AdBannerLoader()
                    .showAd(activity, (LinearLayout) findViewById(gmin.app.reservations.ts.free.R.id.adViewContainer));
        } else {
            findViewById(gmin.app.reservations.ts.free.R.id.adViewContainer).setVisibility(View.GONE);
        }

        // get predefined customer to show search data for
        if ( getIntent() != null ) {
            // When "cid" names an existing customer, that name is written into the edit field at
            // the end of onCreate, which starts its search through the text watcher.
            initialCustomerId = getIntent().getLongExtra("cid", -1 );
        }
        // optional search mode, if not defined, then will search for customers, if defined then uses the mode
        if ( getIntent() != null ) {
            searchMode = getIntent().getIntExtra("md", 0 );
        }
        appSetup = new ConfigStore(getApplicationContext());
        // Snapshot of all configuration values; SearchTask passes it to ReservationSearch and the
        // export takes its backup path from it.
        settings = ConfigStore.readAllConfig(getApplicationContext());
        dbHelper = new DatabaseHelper(getApplicationContext());
        // === Recycler setup ===
        layoutManager = new LinearLayoutManager(this);
        rowsRecycler = findViewById(gmin.app.reservations.ts.free.R.id.rows_recycler_view);
        rowsRecycler.setLayoutManager(layoutManager);

        customerEdit = (AutoCompleteTextView)findViewById(gmin.app.reservations.ts.free.R.id.customer_edit);
        // The hint tells the user whether a person's name or a piece of text is expected, matching
        // how onSearchClicked will read the field.
        if ( searchMode == MODE_CUSTOMER ) {
            customerEdit.setHint(
                    getApplicationContext().getResources().getString(gmin.app.reservations.ts.free.R.string.text_enter_personname_prompt)
            );
        } else {
            customerEdit.setHint(
                    getApplicationContext().getResources().getString(gmin.app.reservations.ts.free.R.string.text_enter_text_prompt)
            );

        }

        selectedCustomerId = -1;

        // fromDate is read when the picker opens; it is assigned further down in onCreate, before
        // any click can be delivered.
        findViewById(gmin.app.reservations.ts.free.R.id.hdr_from_date_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Show month-calendar picker
                MonthCalendarPicker picker = new MonthCalendarPicker();
                picker.show(activity,
                        fromDate.get(Calendar.YEAR),
                        fromDate.get(Calendar.MONTH),
                        fromDate.get(Calendar.DATE),
                        gmin.app.reservations.ts.free.R.id.hdr_from_date_btn, new Handler.Callback() {
                    @Override
                    public boolean handleMessage(Message msg) {
                        // Only a ViewConfig result is handled; any other message leaves the range
                        // unchanged.
                        if (msg != null && msg.obj != null && msg.obj instanceof ViewConfig) {
                            ViewConfig cfgRes = ((ViewConfig) msg.obj);
                            cfgRes.getLeft();
                            int y = cfgRes.getTop();
                            int mon = cfgRes.getRight();
                            int d = cfgRes.getBottom();
                            // The pick is applied only when at least one of year, month and day
                            // (top, right, bottom) differs from the values the result carries in
                            // width, spacing and height.
                            if (
                                    y      != ( (ViewConfig)msg.obj).getWidth()
                                            || mon  != ( (ViewConfig)msg.obj).getSpacing()
                                            || d    != ( (ViewConfig)msg.obj).getHeight()) {

                                fromDate.set(Calendar.YEAR, y);
                                fromDate.set(Calendar.MONTH, mon);
                                fromDate.set(Calendar.DATE, d);
                                // The lower bound starts at 00:00:00 of the chosen day, so
                                // reservations from that whole day fall inside the range.
                                fromDate.set(Calendar.HOUR_OF_DAY, 0);
                                fromDate.set(Calendar.MINUTE, 0);
                                fromDate.set(Calendar.SECOND, 0);

                                // Stored with the flag true, the same flag the loadBoundary call
                                // below uses to restore fromDate in a later onCreate.
                                SelectionUtils.saveBoundary(getApplicationContext(), true, fromDate.getTimeInMillis());
                                ((TextView)findViewById(gmin.app.reservations.ts.free.R.id.hdr_from_date_btn)).setText(
                                        DateUtils.formatDayMonthYear(activity, fromDate)
                                );
                                ((TextView)findViewById(gmin.app.reservations.ts.free.R.id.hdr_to_date_btn)).setText(
                                        DateUtils.formatDayMonthYear(activity, toDate)
                                );

                                // In customer mode the search is rerun only when the field holds
                                // an exact known customer name; a partial or unknown name leaves
                                // the list as it is.
                                if ( searchMode == MODE_CUSTOMER ) {
                                    String customerNameTxt = customerEdit.getText().toString().trim();
                                    for ( Map.Entry<Long, String> customerIdName : customerMap.entrySet() ) {
                                        if ( ! customerNameTxt.equals(customerIdName.getValue().trim())) continue;
                                        // it's known and same as before
                                        onSearchClicked((ImageView)findViewById(gmin.app.reservations.ts.free.R.id.search_btn));
                                        break;
                                    }
                                } else if ( searchMode == MODE_TEXT ) {
                                    // Text mode reruns with whatever text is in the field;
                                    // onSearchClicked itself ignores an empty field.
                                    onSearchClicked((ImageView)findViewById(gmin.app.reservations.ts.free.R.id.search_btn));
                                }
                            }
                        }
                        // Returning false reports the message as not consumed to the picker.
                        return false;
                    }
                }, findViewById(gmin.app.reservations.ts.free.R.id.hdr_from_date_btn));
            }
        });
        // Mirror of the from-date handler for the upper bound; it differs only in the time of day
        // written into toDate and the false flag given to saveBoundary.
        findViewById(gmin.app.reservations.ts.free.R.id.hdr_to_date_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Show month-calendar picker
                MonthCalendarPicker picker = new MonthCalendarPicker();
                picker.show(activity,
                        toDate.get(Calendar.YEAR),
                        toDate.get(Calendar.MONTH),
                        toDate.get(Calendar.DATE),
                        gmin.app.reservations.ts.free.R.id.hdr_to_date_btn, new Handler.Callback() {
                    @Override
                    public boolean handleMessage(Message msg) {
                        if (msg != null && msg.obj != null && msg.obj instanceof ViewConfig) {
                            ViewConfig cfgRes = ((ViewConfig) msg.obj);
                            cfgRes.getLeft();
                            int y = cfgRes.getTop();
                            int mon = cfgRes.getRight();
                            int d = cfgRes.getBottom();
                            if (
                                    y      != ( (ViewConfig)msg.obj).getWidth()
                                            || mon  != ( (ViewConfig)msg.obj).getSpacing()
                                            || d    != ( (ViewConfig)msg.obj).getHeight()) {

                                toDate.set(Calendar.YEAR, y);
                                toDate.set(Calendar.MONTH, mon);
                                toDate.set(Calendar.DATE, d);
                                toDate.set(Calendar.HOUR_OF_DAY, 23);
                                toDate.set(Calendar.MINUTE, 56);
                                toDate.set(Calendar.SECOND, 0);

                                SelectionUtils.saveBoundary(getApplicationContext(), false, toDate.getTimeInMillis());
                                ((TextView)findViewById(gmin.app.reservations.ts.free.R.id.hdr_from_date_btn)).setText(
                                        DateUtils.formatDayMonthYear(activity, fromDate)
                                );
                                ((TextView)findViewById(gmin.app.reservations.ts.free.R.id.hdr_to_date_btn)).setText(
                                        DateUtils.formatDayMonthYear(activity, toDate)
                                );

                                if ( searchMode == MODE_CUSTOMER ) {
                                    String customerNameTxt = customerEdit.getText().toString().trim();
                                    for ( Map.Entry<Long, String> customerIdName : customerMap.entrySet() ) {
                                        if ( ! customerNameTxt.equals(customerIdName.getValue().trim())) continue;
                                        // it's known and same as before
                                        onSearchClicked((ImageView)findViewById(gmin.app.reservations.ts.free.R.id.search_btn));
                                        break;
                                    }
                                } else if ( searchMode == MODE_TEXT ) {
                                    onSearchClicked((ImageView)findViewById(gmin.app.reservations.ts.free.R.id.search_btn));
                                }
                            }
                        }
                        return false;
                    }
                }, findViewById(gmin.app.reservations.ts.free.R.id.hdr_to_date_btn));
            }
        });

        ((ImageView)findViewById(gmin.app.reservations.ts.free.R.id.search_btn)).setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v){
                onSearchClicked(v);
            }
        });
        ((ImageButton)findViewById(gmin.app.reservations.ts.free.R.id.delBtn_btn)).setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                // Nothing happens without results or without at least one row ticked in selection
                // mode.
                if ( resultsAdapter == null || ((SearchResultsAdapter)resultsAdapter).getSelectedIds() == null || ((SearchResultsAdapter)resultsAdapter).getSelectedIds().isEmpty()  ) return ;
                // deleteCallback runs when the dialog reports its button; it deletes only on the
                // OK button id.
                DeleteDialogHelper.showDeleteDialog(v, "?", "", deleteCallback, false);
            }
        });

        // Normal mode starts with OK shown and delete hidden; the srch_opt_del option and the back
        // key swap the two.
        findViewById(gmin.app.reservations.ts.free.R.id.delBtn_btn).setVisibility(View.GONE);
        findViewById(gmin.app.reservations.ts.free.R.id.ok_btn).setVisibility(View.VISIBLE);
        ((ImageButton)findViewById(gmin.app.reservations.ts.free.R.id.ok_btn)).setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v){
                onOkClicked(v);
            }
        });

        // get start and end date for calendar
        // start date
        if (fromDate == null) {
            fromDate = Calendar.getInstance();
            fromDate.setTimeInMillis(SelectionUtils.loadBoundary(getApplicationContext(), true));
        }

        // end date
        if (toDate == null) {
            toDate = Calendar.getInstance();
            toDate.setTimeInMillis(SelectionUtils.loadBoundary(getApplicationContext(), false));
        }

        ((TextView)findViewById(gmin.app.reservations.ts.free.R.id.hdr_from_date_btn)).setText(
                DateUtils.formatDayMonthYear(activity, fromDate)
        );
        ((TextView)findViewById(gmin.app.reservations.ts.free.R.id.hdr_to_date_btn)).setText(
                DateUtils.formatDayMonthYear(activity, toDate)
        );

        // The menu button opens the same options dialog as onCreateOptionsMenu, flagged with
        // whether text mode is active.
        findViewById(gmin.app.reservations.ts.free.R.id.menu_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view){
                SearchOptionsDialog dlg = new SearchOptionsDialog();
                dlg.showSearchOptions(activity,
                        menuCallback,
                        fromDate,
                        toDate,
                        (searchMode == MODE_TEXT)?true:false
                );
            }
        });


        // The map must be filled before the suggestion list is built from it and before the "cid"
        // lookup below.
        loadCustomers();
        // Suggestions and the auto-search watcher are set up only in customer mode and only when
        // at least one customer exists.
        if ( searchMode == MODE_CUSTOMER && ! customerMap.isEmpty() ) {
            // Dropdown entries are the trimmed map values in map iteration order, so a picked
            // entry matches the same trimmed comparison used everywhere else.
            customerNames = new String[customerMap.size()];
            int i = 0;
            for ( String s:customerMap.values()) {
                customerNames[i++] = s.trim();
            }
            customerEdit = (AutoCompleteTextView)findViewById(gmin.app.reservations.ts.free.R.id.customer_edit);
            customerAdapter = new SuggestionAdapter(this, android.R.layout.simple_dropdown_item_1line, customerNames, customerMap);
            customerEdit.setAdapter(customerAdapter);
            customerEdit.addTextChangedListener(new TextWatcher() {
                @Override
                public void afterTextChanged(Editable s) {
                    String customerNameTxt = customerEdit.getText().toString().trim();
                    for ( Map.Entry<Long, String> customerIdName : customerMap.entrySet() ) {
                        if ( ! customerNameTxt.equals(customerIdName.getValue().trim())) continue;

                        ThemeUtils.hideKeyboard(activity, customerEdit);
                        if ( searchTask != null && ! searchTask.isCancelled()) searchTask.cancel(true);
                        searchTask = null;
                        searchTask = new SearchTask(handler, customerIdName.getKey(), SearchMode.BY_USER);
                        searchTask.execute(new Void[0]);
                        break;
                    }
                }
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }
            });
        }
        // Looks up the "cid" customer; an id with no row leaves the field empty and starts no
        // search.
        if ( initialCustomerId != -1 ) {
            for ( Map.Entry<Long, String> customerIdName : customerMap.entrySet()) {
                if ( customerIdName.getKey() != initialCustomerId ) continue;
                // setText fires the watcher registered above, which starts the search for this
                // customer; without the watcher, only onStart's search applies.
                customerEdit.setText(customerIdName.getValue());
                break;
            }
        }
    }

    // Menu callback from the search options dialog
    final Handler.Callback menuCallback = new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {

            switch (msg.arg1) {
                // Any of the three option checkboxes reruns a BY_TEXT search with the current
                // field text, whatever searchMode is, so changed options take effect at once.
                case R.id.opt_descr_cb:
                case R.id.opt_title_cb:
                case R.id.opt_highlight_cb:
                    String text = customerEdit.getText().toString();
                    // A blank field leaves the current results untouched and reports the message
                    // as not handled.
                    if ( text == null || text.trim().isEmpty()) {
                        return false;
                    }
                    if ( searchTask != null && ! searchTask.isCancelled()) {
                        searchTask.cancel(true);
                    }
                    searchTask = new SearchTask(handler, text, SearchMode.BY_TEXT);
                    searchTask.execute(new Void[0]);

                    break;
                // Toggles row-selection mode and swaps OK for delete, so the delete button is only
                // reachable while rows can be ticked.
                case R.id.srch_opt_del:
                    if ( resultsAdapter == null ) {
                        break;
                    }
                    ((SearchResultsAdapter)resultsAdapter).toggleSelectionMode();
                    if ( ((SearchResultsAdapter)resultsAdapter).isSelectionMode() ) {
                        findViewById(gmin.app.reservations.ts.free.R.id.ok_btn).setVisibility(View.GONE);
                        findViewById(gmin.app.reservations.ts.free.R.id.delBtn_btn).setVisibility(View.VISIBLE);
                    } else {
                        findViewById(gmin.app.reservations.ts.free.R.id.ok_btn).setVisibility(View.VISIBLE);
                        findViewById(gmin.app.reservations.ts.free.R.id.delBtn_btn).setVisibility(View.GONE);
                    }
                    break;
                // Exports the current range to an HTML report, limited to one customer when the
                // field names one.
                case R.id.srch_opt_save:
                    // check if export is limited to single cNameId
                    String fl = customerEdit.getText().toString().trim();
                    long cNameId = selectedCustomerId;
                    // The labelled block ends at the first exact name match; without a match, or
                    // in text mode, cNameId keeps the value of selectedCustomerId.
                    exam:
                    {
                        {
                            if (searchMode == MODE_CUSTOMER) {
                                for (Map.Entry<Long, String> customerIdName : customerMap.entrySet()) {
                                    if (!fl.equals(customerIdName.getValue().trim())) continue;
                                    // it's known and same as before
                                    cNameId = customerIdName.getKey();
                                    break exam;
                                }
                            }
                        }
                    }

                    // anyway save into selected destination
                    // check access rights: if not signed in, start sign-in and stop
                    if ( (cNameId == selectedCustomerId) == false || searchMode == MODE_TEXT ) {

                        String htmlFl = "";
                        String textFromUser = customerEdit.getText().toString();
                        if ( textFromUser == null ) textFromUser = "";
                        final String strSearchText = textFromUser.trim();
                        if ( searchMode == MODE_CUSTOMER ) {
                            htmlFl = fl;
                            htmlFl = htmlFl.replace(" ", "_");
                            // Name spaces become underscores and each bound is formatted as year,
                            // month and day digits, so "Surname Name" gives
                            // "Surname_Name-yyyyMMdd-yyyyMMdd.html".
                            htmlFl += "-" + String.format(Locale.getDefault(), "%tY%tm%td", fromDate, fromDate, fromDate)
                                    + "-" + String.format(Locale.getDefault(),"%tY%tm%td", toDate, toDate, toDate) + ".html";
                        } else {
                            // Text mode uses a fixed prefix from resources instead of a person's
                            // name, followed by the same two range stamps.
                            String str_html_prefix = getString(R.string.text_TextSearch_htmlPrefix);
                            htmlFl = str_html_prefix;
                            htmlFl += "-" + String.format(Locale.getDefault(), "%tY%tm%td", fromDate, fromDate, fromDate)
                                    + "-" + String.format(Locale.getDefault(),"%tY%tm%td", toDate, toDate, toDate) + ".html";

                        }
                        AuthHelper auth = new AuthHelper();
                        // Without sign-in it requests sign-in and stops; onActivityResult sends
                        // srch_opt_save here again once sign-in succeeds, so the export resumes.
                        if ( ! auth.isSignedIn(activity)) {
                            auth.requestSignIn(activity);
                            break;
                        }
                        // The destination folder is the backup-path setting read at onCreate; the
                        // trimmed text and searchMode decide which reservations the report holds.
                        HtmlReport.exportSearchReport(
                                activity, dbHelper,
                                cNameId,
                                fromDate, toDate,
                                settings.getAsString(getResources().getString(R.string.app_cfg_param_bcp_path)),
                                htmlFl,strSearchText,
                                searchMode
                        );

                    }
                    break;
                default:
                    break;
            }
            return true;
        }
    };

    // callback for the "delete" yes/Ok handler
    final Handler.Callback deleteCallback = new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {
            // Any button other than OK cancels the delete.
            if (msg.arg1 != R.id.ok_btn) return false;
            // resultsAdapter is non-null here because the delete button returns early without an
            // adapter or a selection.
            for (long idToDelete: ((SearchResultsAdapter)resultsAdapter).getSelectedIds() ) {
                ReservationDb.deleteReservation(idToDelete, activity, dbHelper);
            }
            // Reruns the search so the list no longer shows the deleted rows, under
            // onSearchClicked's usual rules.
            onSearchClicked((ImageView) findViewById(R.id.search_btn));
            return true;
        }
    };

    /**
     * Reads every row's _id, name and surname from the user table with no filter or ordering and
     * rebuilds customerMap from them; it always returns true.
     */
    private boolean loadCustomers() {
        new StampedMap();
        String tableName = getApplicationContext().getResources().getString(R.string.db_tbl_user);

        String[] COLUMNS = new String[3];
        COLUMNS[0] = "_id";
        COLUMNS[1] = getApplicationContext().getResources().getString(R.string.tc_user_name);
        COLUMNS[2] = getApplicationContext().getResources().getString(R.string.tc_user_surname);
        SQLiteDatabase _db = dbHelper.getReadableDatabase();
        Cursor listCursor = _db.query(
                tableName,
                COLUMNS,
                null,
                null,
                null,
                null,
                null,
                null
        );

        // go through the database and populate the result into map cNameId - data
        customerMap.clear();
        // The map is emptied first, so reloading never keeps customers that are no longer in the
        // table, and it is stamped with the current selectedCustomerId.
        customerMap.setStamp(selectedCustomerId);
        // A null cursor or an empty table leaves the map empty, which skips the suggestion setup
        // in onCreate.
        if (  listCursor != null && listCursor.moveToFirst() ) {
            Long cNameId = new Long(0);
            do {
                // Each value is surname, a space, then name, the same form users type and the
                // matching code compares.
                cNameId = listCursor.getLong(listCursor.getColumnIndex("_id"));
                customerMap.put(
                        cNameId,
                        listCursor.getString(
                                listCursor.getColumnIndex(
                                        getApplicationContext().getResources().getString(R.string.tc_user_surname)
                                )
                        )
                                + " "
                                + listCursor.getString(
                                listCursor.getColumnIndex(
                                        getApplicationContext().getResources().getString(R.string.tc_user_name)
                                )
                        )
                );
            }
            while (listCursor.moveToNext());
        }
        // The cursor is closed once all rows have been copied into the map.
        if ( listCursor != null ) listCursor.close();
        return true;
    }
    /**
     * The OK button closes the screen with RESULT_OK and y, m and d set to -1 with an empty
     * to_time; any other view id just returns true.
     */
    public boolean onOkClicked(View selectedBtn) {
        int selectedBtnId = selectedBtn.getId();
        switch (selectedBtnId) {
            case gmin.app.reservations.ts.free.R.id.ok_btn:
                Intent retIntent_6 = new Intent();
                retIntent_6.putExtra("y", -1);
                retIntent_6.putExtra("m", -1);
                retIntent_6.putExtra("d", -1);
                retIntent_6.putExtra("to_time", "");
                setResult(RESULT_OK, retIntent_6);

                finish();
                return true;
        }
        return true;
    }

    /**
     * Always returns true; a search starts only for the search button id and a non-empty field.
     */
    public boolean onSearchClicked(View selectedBtn) {
        int selectedBtnId = selectedBtn.getId();
        switch (selectedBtnId) {
            case gmin.app.reservations.ts.free.R.id.search_btn:

                String fl = customerEdit.getText().toString();
                // An empty field starts no search, so startup with no customer selected leaves the
                // list empty.
                if (fl == null || fl.isEmpty()) return true;
                fl = fl.trim();
                long cNameId = selectedCustomerId;
                exam:
                    {
                        // Only customer mode resolves the text to an id; the first exact trimmed
                        // match wins and leaves the labelled block.
                        if ( searchMode == MODE_CUSTOMER ) {
                            for ( Map.Entry<Long, String> customerIdName : customerMap.entrySet() ) {
                                if ( ! fl.equals(customerIdName.getValue().trim())) continue;
                                // it's known and same as before
                                cNameId = customerIdName.getKey();
                                break exam;
                            }
                        }
                    }
                // An unmatched name keeps cNameId equal to selectedCustomerId and starts nothing;
                // text mode always searches.
                if ( cNameId != selectedCustomerId || searchMode == MODE_TEXT ) {
                    if (searchTask != null && !searchTask.isCancelled()) searchTask.cancel(true);
                    searchTask = null;
                    if (searchMode == MODE_CUSTOMER) {
                        searchTask = new SearchTask(handler, cNameId, SearchMode.BY_USER);
                    } else {
                        // The query is the untrimmed field text, so leading or trailing spaces
                        // reach ReservationSearch as typed.
                        String str = customerEdit.getText().toString();
                        if (str == null || str.isEmpty()) return true;
                        searchTask = new SearchTask(handler, str, SearchMode.BY_TEXT);
                    }

                    searchTask.execute(new Void[0]);
                }
                return true;
        }
        return true;
    }
    /**
     * Raw AsyncTask running one search: the id constructor is used for BY_USER and the query
     * constructor for BY_TEXT, and the field not set keeps its default of -1 or "".
     */
    class SearchTask extends AsyncTask {
        private Handler handler;
        private String query = "";
        private long customerId = -1;
        SearchMode searchType;

        public SearchTask(Handler handler, long customerId, SearchMode searchType) {
            super();
            this.customerId = customerId;
            this.handler = handler;
            this.searchType = searchType;
        }

        public SearchTask(Handler handler, String query, SearchMode searchType) {
            super();
            this.query = query;
            this.handler = handler;
            this.searchType = searchType;
        }


        @Override
        protected void onPreExecute() {
            // Runs on the main thread before the background work; it is paired with taskEnded in
            // onPostExecute or in onCancelled.
            dbHelper.taskStarted();
        }

        /**
         * Background body: returns 0 after posting the new adapter, or at once when there is no
         * handler, and 1 when cancelled during the search.
         */
        protected Integer doSearch(Void... params) {
            if ( handler == null ) return 0;
            // disable the buttons and hide the keyboard while searching
            handler.post(
                new Runnable(){
                    @Override
                    public void run() {
                        ((ImageView) activity.findViewById(R.id.search_btn)).setEnabled( false);
                        ((ImageButton) activity.findViewById(R.id.ok_btn)).setEnabled( false);
                        ThemeUtils.hideKeyboard(activity, customerEdit);
                    }						
                }
            );		
            try {
                // Waits 200 ms; an interrupt from cancel(true) lands in the empty catch, the
                // search still runs, and isCancelled is checked after it.
                Thread.sleep(200);
            }
            catch (Exception e) {

            }
            long startTime = System.currentTimeMillis();
            ReservationSearch rsvSearch = new ReservationSearch();
            // Reads fromDate and toDate at this moment, so a date changed later only applies to
            // the next search.
            ArrayList searchResults = rsvSearch.search(
                    customerId,
                    searchType,
                    handler,
                    activity,
                    dbHelper,
                    settings,
                    fromDate.getTimeInMillis(),
                    toDate.getTimeInMillis(),
                    query
            );
            // A cancelled task stops here and does not replace the adapter, so the newer task's
            // results are not overwritten.
            if (isCancelled()) return 1;
            resultsAdapter = new SearchResultsAdapter(SearchRsv_v2.this, dbHelper, searchResults, query );
            if ( resultsAdapter == null ) return 1;
            handler.post(
                new Runnable(){
                    @Override
                    public void run(){
                        // Checked again because the task can be cancelled between posting and the
                        // runnable running on the main thread.
                        if (!isCancelled())
                            rowsRecycler.setAdapter(resultsAdapter);

                    }
                }
            );
            return 0;
        }

        /**
         * Re-enables the buttons that doSearch disabled; the result value itself is not used.
         */
        protected void showResult(Integer result) {
            if ( handler == null ) {
                return;
            }
            handler.post(
                new Runnable(){
                    @Override
                    public void run() {
                        ((ImageView) activity.findViewById(R.id.search_btn)) .setEnabled( true);
                        ((ImageButton) activity.findViewById(R.id.ok_btn)).setEnabled( true);
                    }
                }
            );
        }

        @Override
        protected Object doInBackground( Object[] args) {
            // Callers pass new Void[0], so the runtime array type matches this cast.
            Integer result = doSearch((Void[])args);
            return result;
        }

        @Override
        protected void onPostExecute( Object result) {
            showResult((Integer)result);
            dbHelper.taskEnded();
        }

        @Override
        protected void onCancelled( Object result) {
            dbHelper.taskEnded();
        }
    }
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        SearchOptionsDialog dlg = new SearchOptionsDialog();
        dlg.showSearchOptions(activity,
            menuCallback,
            fromDate,
            toDate,
            (searchMode == MODE_TEXT)?true:false
        );
        return false;
    }
    @Override
    protected void onResume() {
        super.onResume();
        // Passes the resume to the banner only when adView is set.
        if ( adView != null ) adView.resume();
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results other than RESULT_OK are ignored.
        if ( resultCode == RESULT_OK ) {
            if (requestCode == AuthHelper.REQUEST_SIGN_IN) {
                AuthHelper auth = new AuthHelper();
                auth.handleSignInResult(activity, data);
                if ( auth.isSignedIn(getApplicationContext())) {
                    // After a successful sign-in the backup path setting is migrated and
                    // srch_opt_save is sent to menuCallback again to finish the export that asked
                    // for sign-in.
                    ConfigStore.migrateBcpPath(getApplicationContext());
                    Message msg = new Message();
                    msg.arg1 = R.id.srch_opt_save;
                    menuCallback.handleMessage(msg);
                }
            } else if (requestCode == 8940) {
                // This request code reruns the search so the list shows changes made on the screen
                // that was opened.
                onSearchClicked((ImageView) findViewById(R.id.search_btn));
            }
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig){
        super.onConfigurationChanged(newConfig);
        ThemeUtils.applyEdgeToEdgeInsets(activity, gmin.app.reservations.ts.free.R.id.act_layout);
        findViewById(gmin.app.reservations.ts.free.R.id.search_btn).performClick();
        return;
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs on every start, including a return from another screen, so the list is refreshed
        // when a known name or text is in the field.
        onSearchClicked(findViewById(gmin.app.reservations.ts.free.R.id.search_btn));
    }

    @Override
    protected void onPause() {

        // The banner is paused before the activity itself pauses.
        if ( adView != null ) adView.pause();
        super.onPause();
    }

    /**
     * Back first leaves selection mode, restoring OK over delete; only a second back closes the
     * screen with RESULT_OK.
     */
    @Override public boolean onKeyDown(int keyCode, KeyEvent event) {

        switch(keyCode){
            case KeyEvent.KEYCODE_BACK:
                if (resultsAdapter != null && ((SearchResultsAdapter)resultsAdapter).isSelectionMode()) {
                    ((SearchResultsAdapter)resultsAdapter).toggleSelectionMode();
                    findViewById(gmin.app.reservations.ts.free.R.id.delBtn_btn).setVisibility(View.GONE);
                    findViewById(gmin.app.reservations.ts.free.R.id.ok_btn).setVisibility(View.VISIBLE);

                } else {
                    setResult(RESULT_OK);
                    finish();
                }
                return true;

        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        // Cancels any running search, lets dbHelper close once its tasks have ended, and sets the
        // same -1 result extras as the OK button.
        super.onDestroy();
        if ( adView != null ) adView.destroy();
        if ( searchTask != null && ! searchTask.isCancelled()) searchTask.cancel(true);
        searchTask = null;
        if ( dbHelper != null ) dbHelper.closeWhenIdle();
        Intent retIntent = new Intent();
        retIntent.putExtra("y", -1);
        retIntent.putExtra("m", -1);
        retIntent.putExtra("d", -1);
        retIntent.putExtra("to_time", "");
        setResult(RESULT_OK, retIntent);
    }


}//class SearchRsv_v2
