/*
 * Lets the user search reservations in a date range, either by a person picked by matching the
 * typed text to a user name or by free text matched against reservation titles and notes. A search
 * click, a typed name that matches a user, an options change or onStart starts a SearchTask. The
 * task calls renderResults on a background thread, which queries the reservation table and builds
 * one checkbox row and one detail row per hit, posting every view change to the main-thread
 * handler. The static searchMode, the user map filled by loadUsers, the date bounds and the
 * current task are shared by all these paths, and each path cancels the running task before
 * starting a new one. Tapping a result either opens another activity or returns its date and time
 * as this activity's result, and the options menu can export the results to an HTML file after
 * sign-in or toggle a selection mode for deletion.
 */
package gmin.app.reservations.ts.free;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.BaseColumns;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.dialog.UiUtils;

import com.google.android.gms.ads.AdView;

import app.support.AdRequestBuilder;
import app.support.ConfigStore;
import app.support.DatabaseHelper;
import app.support.DeleteDialogHelper;
import app.support.EmployeeDao;
import app.support.GroupRepository;
import app.support.ReservationDb;
import app.support.SearchOptionsDialog;
import app.support.StampedMap;
import app.support.SuggestionAdapter;
import app.support.LicenseChecker;
import app.support.ThemeUtils;
import app.support.DateUtils;
import app.support.UserDatabase;
import app.support.VehicleDao;

import app.cloud.AuthHelper;

import report.HtmlReport;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Silences the lint check on passing getColumnIndex results, which can be -1, straight into Cursor
 * getters, as this class does throughout.
 */
@SuppressLint("Range")
public class SearchReservationActivity extends Activity {
    /**
     * Theme text colours read in onCreate and applied to the result cells; being static, they are
     * shared by all instances and overwritten by each onCreate.
     */
    static int colorText1;
    static int colorText2;
    static int colorText3;
    static int colorText4;
    static int colorText5;
    static int colorText6;
    static int colorTextTrd;

    /**
     * Values for searchMode, taken from the "md" intent extra; 0, which is also the default when
     * the extra is missing, selects person search.
     */
    public static int modePerson = 0;
    public static int modeText = 1;

    /**
     * Static, so every instance sees the mode read by the most recent onCreate.
     */
    private static int searchMode;

    private AdView adView;
    /**
     * Created while the activity is constructed on the main thread, so runnables posted to it from
     * the background search run on the UI thread; every view change made by renderResults goes
     * through it.
     */
    Handler handler = new Handler();
    /**
     * The most recent search; every path that starts a new search first cancels this one if it is
     * not already cancelled.
     */
    SearchTask searchTask = null;
    AutoCompleteTextView customerEdit;
    ConfigStore settings = null;
    DatabaseHelper db = null;
    ContentValues appConfig = null;
    /**
     * Maps each user _id to "surname name" as filled by loadUsers; person searches find an id by
     * comparing the trimmed field text with these trimmed values.
     */
    private StampedMap userMap = new StampedMap(); // keyed by _id
    private static String[] userNames;
    private static ArrayAdapter suggestionAdapter;
    /**
     * Set to -1 and kept at -1 in this class, so comparing a resolved id with it tells whether the
     * typed text matched any user.
     */
    long selectedUserId = -1;
    /**
     * Read from the "cid" extra; when not -1, onCreate puts that user's name into the field, which
     * starts a search through the text watcher.
     */
    long initialUserId = -1;
    /**
     * Measured width of a row checkbox from the last render; it stays -1 when no row was built,
     * and renderResults then hides the selection controls.
     */
    int checkWidth = -1;
    /**
     * Search range bounds, loaded once in onCreate; used by the query, the export file name and
     * the options dialog.
     */
    Calendar fromDate = null;
    Calendar toDate = null;
    Activity activity = this;

    /**
     * Handles choices from the search options dialog, keyed by msg.arg1; onActivityResult also
     * calls it directly to replay a save after sign-in. It returns true for every id.
     */
    final Handler.Callback menuCallback = new Handler.Callback() {
        public boolean handleMessage(Message msg) {
            switch (msg.arg1) {
                case R.id.srch_opt_save:

                    String searchText = customerEdit.getText().toString().trim();

                    // Resolves the typed text to a user id the same way as onSearchClick: the
                    // first entry whose trimmed value equals the trimmed text wins.
                    long userId = selectedUserId;
                    if (searchMode == modePerson) {
                        for (Map.Entry<Long, String> entry : userMap.entrySet()) {
                            if (searchText.equals(entry.getValue().trim())) {
                                userId = entry.getKey();
                                break;
                            }
                        }
                    }

                    // In person mode an unmatched name leaves userId at -1, equal to
                    // selectedUserId, so nothing is exported; text mode always goes on.
                    if (userId == selectedUserId && searchMode != modeText)
                        break;

                    String customerName = customerEdit.getText().toString();
                    if (customerName == null) customerName = "";
                    customerName = customerName.trim();

                    String fileName = "";
                    if (searchMode == modePerson) {
                        // Spaces become underscores, then the from and to dates follow as
                        // four-digit year, two-digit month and two-digit day. Example: text "A B"
                        // with a from date of month index 0, day 5 gives "A_B-" followed by the
                        // year and "0105".
                        fileName = searchText.replace(" ", "_") + "-";
                        fileName += String.format(Locale.getDefault(), "%tY%tm%td", fromDate, fromDate, fromDate) + "-";
                        fileName += String.format(Locale.getDefault(), "%tY%tm%td", toDate, toDate, toDate) + ".html";
                    } else {
                        // Text searches use a localized prefix in place of the search text, so the
                        // file name does not depend on what was typed.
                        fileName = getString(R.string.text_TextSearch_htmlPrefix) + "-";
                        fileName += String.format(Locale.getDefault(), "%tY%tm%td", fromDate, fromDate, fromDate) + "-";
                        fileName += String.format(Locale.getDefault(), "%tY%tm%td", toDate, toDate, toDate) + ".html";
                    }

                    // Export needs a signed-in account; when not signed in, sign-in is requested
                    // and this save stops, and onActivityResult calls this case again after a
                    // successful sign-in.
                    AuthHelper helper = new AuthHelper();
                    if (!helper.isSignedIn(activity)) {
                        helper.requestSignIn(activity);
                        break;
                    }

                    // Passes the backup path stored in appConfig, the built file name, the trimmed
                    // field text and the current mode, so the export covers the same user and
                    // range as the screen.
                    HtmlReport.exportSearchReport(activity, db, userId, fromDate, toDate,
                            appConfig.getAsString(getResources().getString(R.string.app_cfg_param_bcp_path)), fileName,
                            customerName, searchMode);

                    break;
                case R.id.srch_opt_del:
                    // Acts only when result rows exist: it reruns the search through the button
                    // and then toggles the selection row.
                    LinearLayout ll = (LinearLayout) activity.findViewById(R.id.cb_rows_ll);
                    if (ll.getChildCount() > 0) {
                        findViewById(R.id.search_btn).performClick();
                        SelectionUtils.toggleSelectionRow(activity);
                    }
                    break;

                // A change to the highlight, description or title option reruns the search at
                // once, because renderResults reads these options from shared preferences on every
                // run.
                case R.id.opt_highlight_cb:
                case R.id.opt_descr_cb:
                case R.id.opt_title_cb:
                    if (searchTask != null && !searchTask.isCancelled()) {
                        searchTask.cancel(true);
                    }
                    // The rerun uses the user currently typed in.
                    long rerunUserId = selectedUserId;
                    // In text mode the id stays at selectedUserId; renderResults ignores the id
                    // outside person mode, so this does no harm.
                    if (searchMode == modePerson) {
                        String rerunText = customerEdit.getText().toString().trim();
                        for (Map.Entry<Long, String> entry : userMap.entrySet()) {
                            if (rerunText.equals(entry.getValue().trim())) {
                                rerunUserId = entry.getKey();
                                break;
                            }
                        }
                    }
                    searchTask = new SearchTask(handler, rerunUserId);
                    searchTask.execute();
                    break;

                default:
                    break;
            }

            return true;
        }
    };

    /**
     * Receives the result of the delete confirmation dialog. For the ok button it calls
     * countSelected with false, where the delete button used true before showing the dialog, then
     * reruns the search to rebuild the list; other ids return false so they count as unhandled.
     */
    final Handler.Callback okCallback = new Handler.Callback() {
        public boolean handleMessage(Message msg) {

            switch (msg.arg1) {

                case R.id.ok_btn:
                    SelectionUtils.countSelected(activity, db, false);

                    onSearchClick((ImageView) findViewById(R.id.search_btn));
                    break;

                default:
                    return false;
            }

            return true;
        }
    };

    /**
     * Reloads userMap from the user table's _id, name and surname columns, storing each user as
     * "surname name". The map is cleared first and stamped with selectedUserId, and a null cursor
     * leaves it empty. It always returns true, so the check in onCreate depends only on the mode
     * and on whether the map is empty.
     */
    private boolean loadUsers() {
        new StampedMap();
        Cursor cur = null;
        SQLiteDatabase db2 = db.getReadableDatabase();
        String tableName = getApplicationContext().getResources().getString(R.string.db_tbl_user);
        String[] fields = {BaseColumns._ID, getApplicationContext().getResources().getString(R.string.tc_user_name), getApplicationContext().getResources().getString(R.string.tc_user_surname)};

        cur = db2.query(tableName, fields, null, null, null, null, null, null);

        userMap.clear();
        userMap.setStamp(selectedUserId);

        if (cur != null) {
            if (cur.moveToFirst()) {
                Long rowId = 0l;
                do {
                    rowId = cur.getLong(cur.getColumnIndex(BaseColumns._ID));
                    userMap.put(rowId, cur.getString(cur.getColumnIndex(getApplicationContext().getResources().getString(R.string.tc_user_surname))) + " " + cur.getString(cur.getColumnIndex(getApplicationContext().getResources().getString(R.string.tc_user_name))));
                } while (cur.moveToNext());
            }
            cur.close();
        }
        return true;
    }

    public boolean onOkClick(View v) {
        if (v.getId() == R.id.ok_btn) {
            int toYear = -1;
            int toMonth = -1;
            int toDay = -1;
            String toTime = "";

            Intent data = new Intent();
            data.putExtra("to_year", toYear);
            data.putExtra("to_month", toMonth);
            data.putExtra("to_day", toDay);
            data.putExtra("to_time", toTime);
            setResult(RESULT_OK, data);

            finish();
        }
        return true;
    }

    /**
     * Starts a search for the typed text. Empty text does nothing, and a new task starts only when
     * the text names a user in person mode or when the mode is text. It always returns true.
     */
    public boolean onSearchClick(View v) {

        if (v.getId() == R.id.search_btn) {
            String searchText = customerEdit.getText().toString();

            if (searchText == null || searchText.isEmpty()) {
                return true;
            }
            searchText = searchText.trim();

            long userId = selectedUserId;
            if (searchMode == modePerson) {
                for (Map.Entry<Long, String> entry : userMap.entrySet()) {
                    if (searchText.equals(entry.getValue().trim())) {
                        userId = entry.getKey();
                        break;
                    }
                }
            }

            // Example: in person mode, text that matches the user with id 7 gives 7, which differs
            // from -1, so a search for 7 starts; text that matches no one stays at -1, so nothing
            // runs and the earlier results stay on screen.
            if (userId != selectedUserId || searchMode == modeText) {

                if (searchTask != null && !searchTask.isCancelled()) {
                    searchTask.cancel(true);
                }
                // The old task is dropped before the new one is created, so searchTask always
                // refers to the latest search.
                searchTask = null;

                searchTask = new SearchTask(handler, userId);
                searchTask.execute();
            }
            return true;
        }

        return true;
    }


    /**
     * Runs on the SearchTask background thread. It reads the search options, queries reservations
     * in the date range, builds two rows for each hit and posts each addition to the handler, so
     * the views are attached on the UI thread in cursor order.
     */
    public void renderResults(long userId) {
        String searchText = customerEdit.getText().toString();
        if (searchText == null || searchText.trim().isEmpty()) {
            return;
        }
        searchText = searchText.trim();

        // Options come from shared preferences named after the package, and each defaults to true;
        // only the title, description and highlight flags change what this method does.
        SharedPreferences sharedPrefs = getSharedPreferences(getApplicationContext().getPackageName(), MODE_PRIVATE);
        boolean searchInTitle = sharedPrefs.getBoolean(getString(R.string.appShPref_searchInTitle), true);
        boolean searchInDescr = sharedPrefs.getBoolean(getString(R.string.appShPref_searchInDescr), true);
        boolean searchInProgress = sharedPrefs.getBoolean(getString(R.string.appShPref_searchInProgress), true);
        boolean highlightText = sharedPrefs.getBoolean(getString(R.string.appShPref_highlightText), true);
        boolean searchIncludeTasks = sharedPrefs.getBoolean(getString(R.string.appShPref_searchIncludeTasks), true);

        // Text mode only: % and _ get a backslash so LIKE matches them literally, and the text is
        // later wrapped in % for a substring match. Example: "5_%" becomes "5\_\%", and the bound
        // argument is "%5\_\%%".
        String balancelessRegex = "";
        if (searchMode == modeText) {
            balancelessRegex = customerEdit.getText().toString().trim();

            if (balancelessRegex == null || balancelessRegex.isEmpty()) {
                return;
            }
            balancelessRegex = balancelessRegex.replace("%", "\\%");
            balancelessRegex = balancelessRegex.replace("_", "\\_");
        }

        // Layout params are built once per render and reused for the views of every row.
        LinearLayout.LayoutParams checkBoxColumnParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
        checkBoxColumnParams.setMargins(getResources().getDimensionPixelSize(R.dimen.dialog_btn_padding) * 2, 0, 0, 0);
        LinearLayout.LayoutParams checkBoxRowParams;
        checkBoxRowParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        checkBoxRowParams.gravity = Gravity.CENTER_VERTICAL;
        checkBoxRowParams.setMargins((int) (getResources().getDimensionPixelSize(R.dimen.dialog_layout_padding) * 0.73f), 0, 0, 0);
        LinearLayout.LayoutParams labelTextParamsCentered = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, (int) (getResources().getDimensionPixelSize(R.dimen.edit_text_height) * 1.0f));
        labelTextParamsCentered.setMargins(0, 0, 0, 0);
        labelTextParamsCentered.gravity = Gravity.CENTER_VERTICAL;
        LinearLayout.LayoutParams labelTextParamsLeft = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int) (getResources().getDimensionPixelSize(R.dimen.edit_text_height) * 1.0f));
        labelTextParamsLeft.setMargins(0, 0, 0, 0);
        labelTextParamsLeft.gravity = Gravity.CENTER_VERTICAL;
        LinearLayout.LayoutParams labelTextParamsLeftColumn = new LinearLayout.LayoutParams(1, LinearLayout.LayoutParams.WRAP_CONTENT);
        labelTextParamsLeftColumn.setMargins(0, 0, 0, 0);
        labelTextParamsLeftColumn.gravity = Gravity.CENTER_VERTICAL;
        LinearLayout.LayoutParams colorViewParam = new LinearLayout.LayoutParams(getResources().getDimensionPixelSize(R.dimen.grpColorBox_w),
                getResources().getDimensionPixelSize(R.dimen.grpColorBox_h));
        colorViewParam.setMargins(getResources().getDimensionPixelSize(R.dimen.dialog_layout_padding),
                0, getResources().getDimensionPixelSize(R.dimen.dialog_btn_margin), 0);
        colorViewParam.gravity = Gravity.CENTER_VERTICAL;


        // The clear is posted before any row is posted, and the handler runs posts in order, so
        // old rows are removed before new ones are added.
        this.handler.post(new Runnable() {
            @Override
            public void run() {
                LinearLayout cb_ll = (LinearLayout) activity.findViewById(R.id.cb_rows_ll);
                cb_ll.removeAllViews();
                LinearLayout text_ll = (LinearLayout) activity.findViewById(R.id.text_rows_ll);
                text_ll.removeAllViews();
                CheckBox allCb = (CheckBox) findViewById(R.id.all_cb);
                allCb.setChecked(false);
            }
        });

        String tableName = getApplicationContext().getResources().getString(R.string.db_tbl_reservation);
        String[] itemFields = {BaseColumns._ID,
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
                getResources().getString(R.string.tc_rsv_note),
                getResources().getString(R.string.tc_rsv_vehicle_id),
                getResources().getString(R.string.tc_rsv_duration),
                getResources().getString(R.string.tc_rsv_persons_list),
        };
        // Keeps reservations whose state differs from the in-cache state and whose date lies in
        // the range, both bounds included.
        String whereClause = "";
        whereClause += getResources().getString(R.string.tc_rsv_state) + " <> ? ";
        whereClause += " AND ";
        whereClause += "( strftime('%Y-%m-%d', ";
        // Builds a date string from the year, the month plus one and the day, padding each part to
        // two digits by putting '0' in front and keeping the last two characters. Example: month 2
        // and day 9 give "-03-09", while month 11 gives "012" and keeps "12".
        whereClause += getResources().getString(R.string.tc_rsv_year) + "||'-'||substr('0' || (" + getResources().getString(R.string.tc_rsv_month) + "+1), -2) ||'-'||substr('0' || (" + getResources().getString(R.string.tc_rsv_day) + "), -2),  '-0 day' ) ";
        whereClause += "BETWEEN strftime('%Y-%m-%d', ";
        // Bounds are inlined from the Calendar fields using the same zero-based month, so both
        // sides compare as year-month-day strings.
        whereClause += fromDate.get(Calendar.YEAR) + "||'-'||substr('0' || (" + fromDate.get(Calendar.MONTH) + "+1), -2) ||'-'||substr('0' || (" + fromDate.get(Calendar.DAY_OF_MONTH) + "), -2),  '-0 day' )";
        whereClause += " AND ";
        whereClause += "strftime('%Y-%m-%d', ";
        whereClause += toDate.get(Calendar.YEAR) + "||'-'||substr('0' || (" + toDate.get(Calendar.MONTH) + "+1), -2) ||'-'||substr('0' || (" + toDate.get(Calendar.DAY_OF_MONTH) + "), -2),  '-0 day' ) )";
        // In text mode the LIKE pattern is tested against the title, the note, or title||note when
        // both options are on, so a match may run across the point where the two texts meet.
        if (searchMode == modeText) {
            whereClause += " AND ";
            boolean prepend = false;
            if (searchInTitle) {
                whereClause += getResources().getString(R.string.tc_rsv_title);
                prepend = true;
            }
            if (searchInDescr) {
                if (prepend) whereClause += "||";
                whereClause += getResources().getString(R.string.tc_rsv_note);
            }

            // the search text is bound as a query argument
            whereClause += " LIKE ? ESCAPE '\\'";
        }

        // Sorts results by date and start time, so rows appear in chronological order.
        final String orderBy = activity.getString(R.string.tc_rsv_year)
                + "," + activity.getString(R.string.tc_rsv_month)
                + "," + activity.getString(R.string.tc_rsv_day)
                + "," + activity.getString(R.string.tc_rsv_hour)
                + "," + activity.getString(R.string.tc_rsv_minute);

        // The argument order follows the placeholders: the state first, then the pattern in text
        // mode only.
        String stateArg = "" + getResources().getInteger((R.integer.APPOINTMENT_STATE_IN_CACHE));
        String[] whereArgs = searchMode == modeText
                ? new String[]{stateArg, "%" + balancelessRegex + "%"}
                : new String[]{stateArg};
        Cursor cur = null;

        SQLiteDatabase db2 = db.getReadableDatabase();
        Calendar cal = Calendar.getInstance();

        cur = db2.query(tableName, itemFields, whereClause, whereArgs, null, null, orderBy, null);

        int checkBoxResource = ThemeUtils.getThemeResourceId(activity, R.attr.cb_custom);
        checkWidth = -1;

        // Background resources by group id, used for each row's colour box.
        HashMap<Long, Integer> colorsMap = GroupRepository.getSelectorMap(activity, db);
        if (cur != null) {
            if (cur.moveToFirst()) {
                Long rowId = 0l;
                do {

                    // Person filtering happens here, not in SQL: the persons list is parsed into
                    // ids and the row is skipped unless it holds userId. In a do-while, continue
                    // jumps to the moveToNext condition, so the loop goes on to the next row.
                    String personsList = cur.getString(cur.getColumnIndex(activity.getString(R.string.tc_rsv_persons_list)));
                    ArrayList<Long> personsArray = ReservationDb.parseIdList(personsList);
                    if (searchMode == modePerson) {
                        if (!personsArray.contains(userId))
                            continue;
                    }

                    rowId = cur.getLong(cur.getColumnIndex(BaseColumns._ID));
                    int employeeId = cur.getInt(cur.getColumnIndex(getApplicationContext().getResources().getString(R.string.tc_rsv_emp_id)));
                    int toYear = cur.getInt(cur.getColumnIndex(getApplicationContext().getResources().getString(R.string.tc_rsv_year)));
                    int toMonth = cur.getInt(cur.getColumnIndex(getApplicationContext().getResources().getString(R.string.tc_rsv_month)));

                    int toDay = cur.getInt(cur.getColumnIndex(getApplicationContext().getResources().getString(R.string.tc_rsv_day)));
                    int toHour = cur.getInt(cur.getColumnIndex(getApplicationContext().getResources().getString(R.string.tc_rsv_hour)));
                    int toMinute = cur.getInt(cur.getColumnIndex(getApplicationContext().getResources().getString(R.string.tc_rsv_minute)));
                    long grpId = cur.getLong(cur.getColumnIndex(getApplicationContext().getResources().getString(R.string.tc_rsv_grp_id)));
                    personsList = cur.getString(cur.getColumnIndex(getApplicationContext().getResources().getString(R.string.tc_rsv_persons_list)));
                    final String title = cur.getString(cur.getColumnIndex(getApplicationContext().getResources().getString(R.string.tc_rsv_title)));

                    // One Calendar is reused for every row; only the date is set, formatted as
                    // day, short month name and year in the default locale.
                    cal.set(toYear, toMonth, toDay);
                    String dateText = String.format(Locale.getDefault(), "%te %tb %tY", cal, cal, cal);
                    String timeText = DateUtils.formatClock(getApplicationContext(), toHour, toMinute);

                    // Final copies that the click listener can capture.
                    final int toYearFinal = toYear, toMonthFinal = toMonth, toDayFinal = toDay;
                    final String toTimeFinal = timeText;

                    TextView firstCell = new TextView(getApplicationContext());
                    firstCell.setPadding(activity.getResources().getDimensionPixelSize(R.dimen.formTextInput_paddingH), 0, 0, 0);
                    ThemeUtils.setTextViewStyle(activity, firstCell, R.style.dataForm_labelStyle);
                    firstCell.setText(dateText + "  " + timeText);
                    firstCell.setTextColor(colorText2);
                    firstCell.setSingleLine(true);
                    firstCell.setEllipsize(TextUtils.TruncateAt.END);
                    firstCell.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);

                    TextView employeeCell = new TextView(getApplicationContext());
                    employeeCell.setPadding(activity.getResources().getDimensionPixelSize(R.dimen.formTextInput_paddingH), 0, 0, 0);
                    ThemeUtils.setTextViewStyle(activity, employeeCell, R.style.dataForm_labelStyle);
                    employeeCell.setTextColor(colorText4);
                    employeeCell.setSingleLine(true);
                    employeeCell.setEllipsize(TextUtils.TruncateAt.END);
                    employeeCell.setGravity(Gravity.CENTER_VERTICAL);
                    String emp = EmployeeDao.getEmployeeName(employeeId, activity, this.db);
                    employeeCell.setText(emp);

                    // Duration in minutes between the start and end hour and minute, turned into
                    // text by formatDuration.
                    int totalMinutes = DateUtils.minutesBetween(
                            cur.getInt(cur.getColumnIndex(activity.getString(R.string.tc_rsv_hour))),
                            cur.getInt(cur.getColumnIndex(activity.getString(R.string.tc_rsv_minute))),
                            cur.getInt(cur.getColumnIndex(activity.getString(R.string.tc_rsv_end_hour))),
                            cur.getInt(cur.getColumnIndex(activity.getString(R.string.tc_rsv_end_minute))));
                    String totalTime = DateUtils.formatDuration(activity, totalMinutes);

                    TextView timeCell = new TextView(getApplicationContext());
                    timeCell.setPadding(activity.getResources().getDimensionPixelSize(R.dimen.formTextInput_paddingH), 0, 0, 0);
                    ThemeUtils.setTextViewStyle(activity, timeCell, R.style.dataForm_labelStyle);
                    timeCell.setText(totalTime);
                    timeCell.setTextColor(colorText3);
                    timeCell.setSingleLine(true);
                    timeCell.setEllipsize(TextUtils.TruncateAt.END);
                    timeCell.setGravity(Gravity.CENTER_VERTICAL);

                    View colorView = new View(activity);
                    colorView.setClickable(false);
                    colorView.setBackgroundResource(colorsMap.get(grpId));

                    TextView batterseaTextView5 = new TextView(getApplicationContext());
                    batterseaTextView5.setPadding(activity.getResources().getDimensionPixelSize(R.dimen.formTextInput_paddingH), 0,
                            activity.getResources().getDimensionPixelSize(R.dimen.formTextInput_paddingH), 0);
                    batterseaTextView5.setGravity(Gravity.CENTER_VERTICAL);
                    ThemeUtils.setTextViewStyle(activity, batterseaTextView5, R.style.dataForm_labelStyle);
                    batterseaTextView5.setTextColor(colorTextTrd);
                    // The title is highlighted only when searching text, searching titles and the
                    // highlight option is on; 35 is passed on to highlightMatches as it stands.
                    batterseaTextView5.setText(SelectionUtils.highlightMatches(activity, title, searchText, 35, searchMode == modeText && searchInTitle && highlightText));
                    batterseaTextView5.setSingleLine(true);
                    batterseaTextView5.setEllipsize(TextUtils.TruncateAt.END);

                    // Joins attendee names as "surname name" with ", ", skipping ids that return
                    // no values. Once the text passes 100 characters it is cut to 100 plus "..."
                    // and the loop stops; for example, 98 characters plus ", " and a further name
                    // go over 100 and get cut.
                    String personNames = "";
                    if (!(personsList == null || personsList.isEmpty())) {
                        ArrayList<Long> personIds = ReservationDb.parseIdList(personsList);
                        ContentValues userValues;
                        for (Long personId : personIds) {
                            userValues = UserDatabase.getUserValues(personId, activity, this.db);
                            if (userValues != null) {
                                String surname = userValues.getAsString(activity.getString(R.string.tc_user_surname));
                                // The space goes in only when a surname exists, so a user with no
                                // surname shows just the name.
                                if (!surname.isEmpty())
                                    surname += " ";
                                surname += userValues.getAsString(activity.getString(R.string.tc_user_name));

                                if (!personNames.isEmpty())
                                    personNames += ", ";
                                personNames += surname;

                                if (personNames.length() > 100) {
                                    personNames = personNames.substring(0, 100) + "...";
                                    break;
                                }
                            }
                        }
                    }
                    TextView batterseaTextView6 = new TextView(activity.getApplicationContext());
                    // The names cell is styled only when there are names, and it is added to the
                    // row only in that case.
                    if (!personNames.isEmpty()) {
                        batterseaTextView6.setPadding(activity.getResources().getDimensionPixelSize(R.dimen.formTextInput_paddingH), 0,
                                activity.getResources().getDimensionPixelSize(R.dimen.formTextInput_paddingH), 0);
                        batterseaTextView6.setGravity(Gravity.CENTER_VERTICAL);
                        ThemeUtils.setTextViewStyle(activity, batterseaTextView6, R.style.dataForm_labelStyle);
                        batterseaTextView6.setText(personNames);
                        batterseaTextView6.setTextColor(colorText6);
                        batterseaTextView6.setSingleLine(true);
                        batterseaTextView6.setEllipsize(TextUtils.TruncateAt.END);
                    }

                    long vehicleId = cur.getLong(cur.getColumnIndex(activity.getString(R.string.tc_rsv_vehicle_id)));
                    String vehicleFullName = "";
                    // Vehicle registration is looked up only for ids of 0 or more; otherwise the
                    // cell shows empty text.
                    if (vehicleId >= 0) vehicleFullName = VehicleDao.getRegistrationNo(vehicleId, activity, this.db);
                    TextView vehicleTextView = new TextView(activity.getApplicationContext());
                    vehicleTextView.setPadding(activity.getResources().getDimensionPixelSize(R.dimen.formTextInput_paddingH), 0,
                            activity.getResources().getDimensionPixelSize(R.dimen.formTextInput_paddingH), 0);
                    vehicleTextView.setGravity(Gravity.CENTER_VERTICAL);
                    ThemeUtils.setTextViewStyle(activity, vehicleTextView, R.style.dataForm_labelStyle);
                    vehicleTextView.setTextColor(colorText6);
                    vehicleTextView.setText(vehicleFullName);
                    vehicleTextView.setTypeface(Typeface.DEFAULT, Typeface.BOLD);
                    vehicleTextView.setSingleLine(true);
                    vehicleTextView.setEllipsize(TextUtils.TruncateAt.END);

                    // Checkbox tied to the reservation's rowId for the left column; its measured
                    // width sets the detail row width and shows later code that at least one row
                    // was built.
                    ReservationCheckBox reservationCheckBox1 = new ReservationCheckBox(activity, rowId);
                    reservationCheckBox1.setButtonDrawable(checkBoxResource);

                    reservationCheckBox1.measure(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    checkWidth = reservationCheckBox1.getMeasuredWidth();

                    TextView emptyTextView = new TextView(activity.getApplicationContext());
                    emptyTextView.setPadding(0, 0, 0, 0);
                    ThemeUtils.setTextViewStyle(activity, emptyTextView, R.style.dataForm_labelStyle);
                    emptyTextView.setText("");

                    CheckBox checkBox;
                    checkBox = new CheckBox(activity);
                    checkBox.setButtonDrawable(checkBoxResource);
                    // The detail row starts with a checkbox one pixel wide, placed with
                    // labelTextParamsLeftColumn, which is also one pixel wide.
                    checkBox.setWidth(1);
                    checkBox.setBackgroundColor(0x112233);

                    // Left-column row with the reservation checkbox and an empty spacer, posted to
                    // cb_rows_ll.
                    final LinearLayout personRow = new LinearLayout(activity);
                    LinearLayout.LayoutParams personParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    personRow.setLayoutParams(personParams);
                    personRow.setOrientation(LinearLayout.HORIZONTAL);
                    personRow.setPadding(getResources().getDimensionPixelSize(R.dimen.dialog_layout_margin), 0,
                            getResources().getDimensionPixelSize(R.dimen.dialog_layout_margin), 0);
                    personRow.addView(reservationCheckBox1, checkBoxRowParams);
                    personRow.addView(emptyTextView, checkBoxColumnParams);

                    final LinearLayout.LayoutParams finalLabelTextParamsCentered = labelTextParamsCentered;
                    this.handler.post(new Runnable() {
                        @Override
                        public void run() {
                            LinearLayout ll = (LinearLayout) activity.findViewById(R.id.cb_rows_ll);
                            ll.addView(personRow, finalLabelTextParamsCentered);
                        }
                    });

                    final LinearLayout linearLayout6 = new LinearLayout(activity);
                    linearLayout6.setOrientation(LinearLayout.HORIZONTAL);
                    // The detail row gets a minimum width that fills the screen beside the
                    // checkbox column. Example: a 1080 px screen with a visible column and
                    // checkWidth 60 gives 1080 - (60 + 30) = 990.
                    if (checkWidth > 10) {
                        int maxWidth = UiUtils.getScreenWidth(activity), newWidth = 0;
                        LinearLayout checkBoxContainer = findViewById(R.id.cb_rows_ll);
                        if (checkBoxContainer.getVisibility() == View.VISIBLE)
                            newWidth = maxWidth - (checkWidth + checkWidth / 2);
                        else
                            newWidth = maxWidth - getResources().getDimensionPixelSize(R.dimen.dialog_layout_margin) * 2;
                        if (newWidth > 10)
                            linearLayout6.setMinimumWidth(newWidth);
                    }
                    linearLayout6.addView(checkBox, labelTextParamsLeftColumn);
                    linearLayout6.addView(colorView, colorViewParam);
                    linearLayout6.addView(firstCell, checkBoxColumnParams);
                    linearLayout6.addView(timeCell, checkBoxColumnParams);
                    linearLayout6.addView(employeeCell, checkBoxColumnParams);
                    linearLayout6.addView(vehicleTextView, checkBoxColumnParams);
                    if (!personNames.isEmpty())
                        linearLayout6.addView(batterseaTextView6, checkBoxColumnParams);
                    // The title cell is added only when the title is not empty.
                    if (!title.isEmpty())
                        linearLayout6.addView(batterseaTextView5, checkBoxColumnParams);

                    linearLayout6.setBackgroundResource(ThemeUtils.getThemeResourceId(activity, R.attr.todoRowBackground));
                    linearLayout6.setPadding(0, 0, 0, 0);

                    // In person mode, when opened with "cid", a tap opens CsAppMl21Activity at the
                    // reservation's date and time; otherwise that date and time are returned as
                    // this activity's result and it finishes.
                    linearLayout6.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            if (searchMode == modePerson && getIntent() != null && getIntent().hasExtra("cid")) {
                                Intent intent = new Intent(activity, CsAppMl21Activity.class);
                                intent.putExtra("to_year", toYearFinal);
                                intent.putExtra("to_month", toMonthFinal);
                                intent.putExtra("to_day", toDayFinal);
                                intent.putExtra("to_time", toTimeFinal);
                                startActivity(intent);
                            } else {
                                Intent data = new Intent();
                                data.putExtra("to_year", toYearFinal);
                                data.putExtra("to_month", toMonthFinal);
                                data.putExtra("to_day", toDayFinal);
                                data.putExtra("to_time", toTimeFinal);
                                setResult(RESULT_OK, data);

                                finish();
                            }
                        }
                    });

                    // Posted after the matching checkbox row, so both columns grow in the same
                    // order and row i on the left lines up with row i on the right.
                    final LinearLayout.LayoutParams finalLabelTextParamsLeft = labelTextParamsLeft;
                    this.handler.post(new Runnable() {
                        @Override
                        public void run() {
                            LinearLayout text_ll = (LinearLayout) activity.findViewById(R.id.text_rows_ll);
                            text_ll.addView(linearLayout6, finalLabelTextParamsLeft);
                        }
                    });
                } while (cur.moveToNext());
            }
        }

        // No row was built, so the select-all row, the checkbox column and the delete button are
        // hidden and the ok button is shown.
        if (checkWidth == -1) {
            this.handler.post(new Runnable() {
                @Override
                public void run() {
                    findViewById(R.id.allCboxRow_ll).setVisibility(View.GONE);
                    findViewById(R.id.cb_rows_ll).setVisibility(View.GONE);
                    findViewById(R.id.delBtn_btn).setVisibility(View.GONE);
                    findViewById(R.id.ok_btn).setVisibility(View.VISIBLE);
                }
            });
        }

        if (cur != null) cur.close();
    }

    @Override
    protected void onActivityResult(int request, int result, Intent resultIntent) {
        // The sign-in request code is checked for the sign-in result. On success, the save that was
        // waiting on sign-in is replayed.
        if (result == RESULT_OK && request == AuthHelper.REQUEST_SIGN_IN) {
            AuthHelper helper = new AuthHelper();
            helper.handleSignInResult(activity, resultIntent);
            if (helper.isSignedIn(getApplicationContext())) {
                ConfigStore.migrateBcpPath(getApplicationContext());
                // Only arg1 is set, because menuCallback reads nothing else.
                Message msg = new Message();
                msg.arg1 = R.id.srch_opt_save;
                menuCallback.handleMessage(msg);
            }
        }
    }

    /**
     * Reruns the search through the button after a configuration change; it only starts a task
     * when onSearchClick's rules allow it.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        findViewById(R.id.search_btn).performClick();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ThemeUtils.applyActivityTheme(activity);

        // Colours are read after the activity theme has been applied.
        colorText1 = ThemeUtils.getThemeColor(activity, R.attr.textColor_r1);
        colorText2 = ThemeUtils.getThemeColor(activity, R.attr.textColor_r2);
        colorText3 = ThemeUtils.getThemeColor(activity, R.attr.textColor_r3);
        colorText4 = ThemeUtils.getThemeColor(activity, R.attr.textColor_r4);
        colorText5 = ThemeUtils.getThemeColor(activity, R.attr.textColor_r5);
        colorText6 = ThemeUtils.getThemeColor(activity, R.attr.textColor_r6);
        colorTextTrd = ThemeUtils.getThemeColor(activity, R.attr.textColor_trd);

        // Must come before setContentView, since Android rejects window features requested after
        // the content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        this.setContentView(R.layout.search_reservation_layout);

        // The ad view is set up and shown only when LicenseChecker.hasAccess is false; otherwise
        // it is hidden.
        boolean vip = LicenseChecker.hasAccess(activity);

        if (!vip) {
            AdRequestBuilder adRequestBuilder = new AdRequestBuilder();
            adView = findViewById(R.id.adView);
            adView.b(adRequestBuilder.buildAdRequest(activity));

            findViewById(R.id.adView).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.adView).setVisibility(View.GONE);
        }

        if (getIntent() != null)
            initialUserId = getIntent().getLongExtra("cid", -1);

        // A missing "md" extra gives 0, which is person mode.
        if (getIntent() != null)
            searchMode = getIntent().getIntExtra("md", 0);

        settings = new ConfigStore(getApplicationContext());
        appConfig = ConfigStore.readAllConfig(getApplicationContext());
        // The database helper is opened here and closed in onDestroy.
        db = new DatabaseHelper(getApplicationContext());

        customerEdit = (AutoCompleteTextView) findViewById(R.id.customer_edit);
        if (searchMode == modePerson) customerEdit.setHint(getApplicationContext().getResources().getString(R.string.text_enter_personname_prompt));
        else customerEdit.setHint(getApplicationContext().getResources().getString(R.string.text_enter_text_prompt));
        selectedUserId = -1;

        ImageView searchButton = (ImageView) findViewById(R.id.search_btn);
        searchButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                onSearchClick(v);
            }
        });

        // Selection controls start hidden, the delete button is hidden and the ok button is
        // visible until a render with rows changes them.
        RelativeLayout allCbRow = (RelativeLayout) findViewById(R.id.allCboxRow_ll);
        allCbRow.setVisibility(View.GONE);
        LinearLayout checkBoxContainer = (LinearLayout) findViewById(R.id.cb_rows_ll);
        checkBoxContainer.setVisibility(View.GONE);
        SelectionUtils.bindSelectAll(activity);

        ImageButton deleteButton = (ImageButton) findViewById(R.id.delBtn_btn);
        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Delete only goes on when at least one row is selected; the confirmation dialog
                // reports back through okCallback.
                int selectionCount = SelectionUtils.countSelected(activity, db, true);
                if (selectionCount <= 0)
                    return;

                DeleteDialogHelper.showDeleteDialog(v, "?", "", okCallback, false);
            }
        });
        findViewById(R.id.delBtn_btn).setVisibility(View.GONE);
        findViewById(R.id.ok_btn).setVisibility(View.VISIBLE);
        ImageButton okButton = (ImageButton) findViewById(R.id.ok_btn);
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onOkClick(v);
            }
        });

        // Both bounds are null at this point, so they are always loaded here from the stored
        // boundaries as milliseconds.
        if (fromDate == null) {
            fromDate = Calendar.getInstance();
            fromDate.setTimeInMillis(SelectionUtils.loadBoundary(getApplicationContext(), true));
        }

        if (toDate == null) {
            toDate = Calendar.getInstance();
            toDate.setTimeInMillis(SelectionUtils.loadBoundary(getApplicationContext(), false));
        }

        TextView rangeLabel = (TextView) findViewById(R.id.hdr_label);
        String fromDateStr = DateUtils.formatDayMonthYear(activity, fromDate);
        String toDateStr = DateUtils.formatDayMonthYear(activity, toDate);
        rangeLabel.setText(fromDateStr + "  -  " + toDateStr);

        // Opens the options dialog with the current bounds and a flag telling whether the mode is
        // text.
        findViewById(R.id.menu_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new SearchOptionsDialog().showSearchOptions(activity, menuCallback, fromDate, toDate, searchMode == modeText);
            }
        });

        // Autocomplete is set up only in person mode and only when users exist; userNames holds
        // the map values in iteration order, trimmed.
        if (loadUsers() && searchMode == modePerson && !userMap.isEmpty()) {
            int i = 0;
            userNames = new String[userMap.size()];
            for (String name : userMap.values()) {
                userNames[i++] = name.trim();
            }

            customerEdit = (AutoCompleteTextView) this.findViewById(R.id.customer_edit);
            suggestionAdapter = new SuggestionAdapter(this, android.R.layout.simple_dropdown_item_1line, userNames, userMap);
            customerEdit.setAdapter(suggestionAdapter);
            // When the text exactly equals a user name, for example after a suggestion is picked,
            // the keyboard is hidden and a search for that user starts without a button press.
            // Unlike onSearchClick, it does not compare with selectedUserId.
            customerEdit.addTextChangedListener(new TextWatcher() {
                public void afterTextChanged(Editable s) {
                    String currentName = customerEdit.getText().toString().trim();

                    for (Map.Entry<Long, String> entry : userMap.entrySet()) {
                        if (currentName.equals(entry.getValue().trim())) {
                            ThemeUtils.hideKeyboard(activity, customerEdit);
                            if (searchTask != null && !searchTask.isCancelled()) {
                                searchTask.cancel(true);
                            }
                            searchTask = null;

                            searchTask = new SearchTask(handler, entry.getKey());
                            searchTask.execute();
                            break;
                        }
                    }
                }

                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }
            });
        }

        // Fills the field with the name of the user passed as "cid"; the watcher above, when
        // installed, sees the match and starts the search. The Long key is unboxed for the ==
        // comparison, so ids compare by value.
        if (initialUserId != -1) {
            for (Map.Entry<Long, String> entry : userMap.entrySet()) {
                if (entry.getKey() == initialUserId) {
                    customerEdit.setText(entry.getValue());
                    break;
                }
            }
        }
    }

    /**
     * Shows the options dialog instead of a system menu; returning false keeps the menu from being
     * displayed.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        new SearchOptionsDialog().showSearchOptions(activity, menuCallback, fromDate, toDate, searchMode == modeText);
        return false;
    }

    /**
     * Cancels the running search, closes the database and sets a result with -1 date parts and an
     * empty time.
     */
    @Override
    protected void onDestroy() {
        if (adView != null) {
            adView.a();
        }
        if (searchTask != null && !searchTask.isCancelled()) {
            searchTask.cancel(true);
        }
        searchTask = null;


        if (db != null) db.close();
        int toYear = -1;
        int toMonth = -1;
        int toDay = -1;
        String toTime = "";

        Intent data = new Intent();
        data.putExtra("to_year", toYear);
        data.putExtra("to_month", toMonth);
        data.putExtra("to_day", toDay);
        data.putExtra("to_time", toTime);

        setResult(RESULT_OK, data);
        super.onDestroy();
    }

    /**
     * Back leaves selection mode when the checkbox column is visible, by rerunning the search and
     * toggling the selection row; otherwise it finishes with RESULT_OK and no data.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                LinearLayout checkBoxContainer = (LinearLayout) activity.findViewById(R.id.cb_rows_ll);
                if (checkBoxContainer.getVisibility() == View.VISIBLE) {
                    findViewById(R.id.search_btn).performClick();
                    SelectionUtils.toggleSelectionRow(activity);
                    return true;
                }

                setResult(RESULT_OK);
                finish();

                return true;

            default:
                break;
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onPause() {
        if (adView != null) {
            adView.c();
        }
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (adView != null) {
            adView.d();
        }
    }

    /**
     * Clears both result columns and reruns the search on every start, so the list is rebuilt when
     * returning from another activity. On the first start this cancels any task the prefill in
     * onCreate started and starts it again when the text resolves.
     */
    @Override
    protected void onStart() {
        super.onStart();

        LinearLayout ll = (LinearLayout) activity.findViewById(R.id.cb_rows_ll);
        ll.removeAllViews();

        ll = (LinearLayout) activity.findViewById(R.id.text_rows_ll);
        ll.removeAllViews();

        onSearchClick(findViewById(R.id.search_btn));
    }

    /**
     * Runs renderResults off the UI thread and disables the search and ok buttons while it runs;
     * all view changes are posted to the stored handler.
     */
    class SearchTask extends AsyncTask<Void, Void, Integer> {
        private long userId = -1;
        private Handler handler = null;

        public SearchTask(Handler handler, long userId) {
            this.userId = userId;
            this.handler = handler;
        }

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected Integer doInBackground(Void... urls) {
            // Without a handler nothing can reach the UI, so the task does nothing.
            if (this.handler == null) {
                return 0;
            }

            // Posted because doInBackground runs off the UI thread, where views must not be
            // touched.
            this.handler.post(new Runnable() {
                @Override
                public void run() {
                    ImageView searchButtonLocal = (ImageView) activity.findViewById(R.id.search_btn);
                    searchButtonLocal.setEnabled(false);
                    ImageButton okButtonLocal = (ImageButton) activity.findViewById(R.id.ok_btn);
                    okButtonLocal.setEnabled(false);
                    ThemeUtils.hideKeyboard(activity, customerEdit);
                }
            });

            try {
                // A short pause of 200 ms before rendering; an interrupt during it is caught and
                // ignored.
                Thread.sleep(200);
            } catch (Exception e) {

            }

            // Any exception from renderResults is swallowed; rows posted before the failure stay
            // on screen.
            try {
                renderResults(this.userId);
            } catch (Exception e) {

            }
            return 0;
        }

        @Override
        protected void onPostExecute(Integer arg) {
            if (this.handler == null) {
                return;
            }
            this.handler.post(new Runnable() {
                @Override
                public void run() {
                    ImageView searchButtonLocal = (ImageView) activity.findViewById(R.id.search_btn);
                    searchButtonLocal.setEnabled(true);
                    ImageButton okButtonLocal = (ImageButton) activity.findViewById(R.id.ok_btn);
                    okButtonLocal.setEnabled(true);
                }
            });
        }
    }
}
