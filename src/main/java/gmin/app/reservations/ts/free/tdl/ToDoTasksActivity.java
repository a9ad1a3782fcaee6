package gmin.app.reservations.ts.free.tdl;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.activity.ComponentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.support.ReservationDb;
import app.support.TodoTaskDao;
import app.support.DatabaseHelper;
import app.support.HistoryRow;
import app.support.FooterMenu;
import app.support.ConfigStore;
import app.support.ThemeUtils;

import app.support.PopupHelper;
import app.todo.ui.TodoListAdapter;
import app.todo.ui.ListEntry;
import app.todo.ui.OptionsMenu;

import app.cloud.AuthHelper;
import report.HtmlReport;

import gmin.app.reservations.ts.free.R;
import gmin.app.reservations.ts.free.timeline_rsv.ActTimeLineRsv;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

/**
 * Activity whose handlers, menu callback and background task all work against the one dbHelper
 * opened in onCreate.
 */
public class ToDoTasksActivity extends ComponentActivity {

    private final boolean isDebug = false;

    private RecyclerView rowsRecyclerView;
    private RecyclerView.Adapter rowsAdapter;
    private RecyclerView.LayoutManager layoutManager;
    private FooterMenu toolbarHelper;
    private ComponentActivity hostActivity = this;

    ConfigStore prefsHelper = null;
    DatabaseHelper dbHelper = null;

    /**
     * Created in onCreate on the main thread, so runnables posted from the background task run on
     * the UI thread, where views may be touched.
     */
    Handler uiHandler = null;

    int  lastRequest = -1;

    int  whatToShow  = 3; // 1 calendar items only, 2 - todo tasks only, 3 - both, hardcoded default value
    int  listLimit   = 5; // 1 today only, 2 - in two days, 3 - in seven days, 4 - month, 5 - all (default)

    /* 0 = open todos only, 1 - all items */
    int  showDoneMode   = 1;

    /**
     * Static, so the flag is class-wide rather than per instance. onActivityResult sets it before
     * onResume reads and then clears it, which lets one return from a sub-activity skip exactly
     * one reload.
     */
    static boolean skipNextReload;

    /* intent transfer codes */
    static final int    REQUEST_CALENDAR_INFO   = 23037;
    /**
     * Create and edit results both set skipNextReload to false, so the list reloads after a task
     * is added or changed.
     */
    static final int    REQUEST_CREATE_TASK     = 23042;
    static final int    REQUEST_EDIT_TASK       = 23047;


    /* settings */
    String keyWhatToShow      = "vm"; // what items to show - todo items only, calendar item, both
    String keyListLimit       = "lm"; // for what period of time
    String keyShowDone        = "vc"; // show done todos
    String prefsName          = "tdp"; // prefs store name

    /* due time limit for listed items */
    long   limitTs;

    /* colors */
    static int    textColorD1;
    /**
     * Static theme colors, overwritten from the current theme in every onCreate, so all instances
     * see the values of the most recently created one.
     */
    static int    textColorD2;
    static int    textColorD4;
    static int    textColorR7;

    static int    textOrangeColor;
    static int    textLightPurpleColor;
    static int    textWhiteColor;
    static int    textOrangeColorAlt;
    static int    textColorR1;
    static int    textColorR2;
    static int    textColorR3;
    static int    textColorR4;
    static int    textColorR5;
    static int    textColorR6;
    static int    textColorTrd;


    /* Handles menu and popup dialog selections */
    final Handler.Callback menuCallback = new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {

            // msg.arg1 carries the chosen menu or popup item id. Each filter choice updates one
            // field and calls reloadTasks, which also saves the new value to preferences and
            // redraws the header icons.
            switch (msg.arg1) {
                case R.id.limit_today: {
                    listLimit = 1;
                    reloadTasks();
                    break;
                }
                case R.id.limit_in2days: {
                    listLimit = 2;
                    reloadTasks();
                    break;
                }
                case R.id.limit_in7days: {
                    listLimit = 3;
                    reloadTasks();
                    break;
                }
                case R.id.limit_inMonth: {
                    listLimit = 4;
                    reloadTasks();
                    break;
                }
                case R.id.limit_all: {
                    listLimit = 5;
                    reloadTasks();
                    break;
                }
                case R.id.what_tasks_only: {
                    whatToShow = 2;
                    reloadTasks();
                    break;
                }
                case R.id.what_cal_only: {
                    whatToShow = 1;
                    reloadTasks();
                    break;
                }
                case R.id.what_booth: {
                    whatToShow = 3;
                    reloadTasks();
                    break;
                }
                case R.id.what_open_only: {
                    showDoneMode = 0;
                    reloadTasks();
                    break;
                }
                case R.id.what_plus_completted: {
                    showDoneMode = 1;
                    reloadTasks();
                    break;
                }
                case R.id.act_opt_what2show: {
                    // Opens a popup offering the three what-to-show ids handled above, hands it
                    // this same callback and anchors it at the menu button.
                    PopupHelper.showPopup(hostActivity, menuCallback, R.layout.todo_what_dlg, new int[] {
                            R.id.what_tasks_only,
                            R.id.what_cal_only,
                            R.id.what_booth
                    },
                    hostActivity.getString(R.string.text_Data), findViewById(R.id.menu_btn));
                    break;
                }
                case R.id.act_opt_showDone: {
                    PopupHelper.showPopup(hostActivity, menuCallback, R.layout.todo_show_done_dlg, new int[] {
                            R.id.what_plus_completted,
                            R.id.what_open_only,
                    },
                    hostActivity.getString(R.string.text_Data), findViewById(R.id.menu_btn));
                    break;
                }
                case R.id.act_opt_listLength: {
                    // Offers the ids for listLimit values 1 to 5, in order from today to all.
                    PopupHelper.showPopup(hostActivity, menuCallback, R.layout.todo_limit_dlg, new int[] {
                                    R.id.limit_today,
                                    R.id.limit_in2days,
                                    R.id.limit_in7days,
                                    R.id.limit_inMonth,
                                    R.id.limit_all
                            },
                            hostActivity.getString(R.string.text_Limit), findViewById(R.id.menu_btn));
                    break;
                }
                case R.id.act_opt_history: {
                    // Opens the reservation timeline, passing the current whatToShow as the md
                    // extra. Its result arrives with REQUEST_CALENDAR_INFO, which never triggers a
                    // reload.
                    Intent intent = new Intent(hostActivity, ActTimeLineRsv.class);
                    intent.putExtra("md", whatToShow);
                    startActivityForResult(intent, REQUEST_CALENDAR_INFO);
                    break;
                }
                case R.id.act_opt_save2file: {
                        AuthHelper authHelper = new AuthHelper();
                        // Without sign-in the export is deferred. onActivityResult runs the same
                        // export once a REQUEST_SIGN_IN result comes back with RESULT_OK and the
                        // user is signed in.
                        if (!authHelper.isSignedIn(hostActivity)) {
                            authHelper.requestSignIn(hostActivity);
                            break;
                        }
                    HtmlReport.exportTasksReport(whatToShow, listLimit, showDoneMode, limitTs,hostActivity, dbHelper);
                    break;
                }
            }
            // Every id, handled or not, is reported as consumed.
            return true;
        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The theme is applied before any theme attribute is resolved and before the layout is
        // inflated, so the colors and views pick up the chosen theme.
        ThemeUtils.applyActivityTheme(hostActivity);
        textColorD1 = ThemeUtils.getThemeColor(hostActivity, R.attr.textColor_d1);
        textColorD2 = ThemeUtils.getThemeColor(hostActivity, R.attr.textColor_d2);
        textColorD4 = ThemeUtils.getThemeColor(hostActivity, R.attr.textColor_d4);
        textColorR7 = ThemeUtils.getThemeColor(hostActivity, R.attr.textColor_r7);
        textOrangeColor = ThemeUtils.getThemeColor(hostActivity, R.attr.textOrangeColor);
        textLightPurpleColor = ThemeUtils.getThemeColor(hostActivity, R.attr.textLightPurpleColor);
        textWhiteColor = ThemeUtils.getThemeColor(hostActivity, R.attr.textWhiteColor);
        textOrangeColorAlt = ThemeUtils.getThemeColor(hostActivity, R.attr.textOrangeColor);
        textColorR1 = ThemeUtils.getThemeColor(hostActivity, R.attr.textColor_r1);
        textColorR2 = ThemeUtils.getThemeColor(hostActivity, R.attr.textColor_r2);
        textColorR3 = ThemeUtils.getThemeColor(hostActivity, R.attr.textColor_r3);
        textColorR4 = ThemeUtils.getThemeColor(hostActivity, R.attr.textColor_r4);
        textColorR5 = ThemeUtils.getThemeColor(hostActivity, R.attr.textColor_r5);
        textColorR6 = ThemeUtils.getThemeColor(hostActivity, R.attr.textColor_r6);
        textColorTrd = ThemeUtils.getThemeColor(hostActivity, R.attr.textColor_trd);
        // Window features must be requested before setContentView, otherwise Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.todo_tasks_act);
        ThemeUtils.applyEdgeToEdgeInsets(hostActivity, R.id.act_layout);
        prefsHelper = new ConfigStore(getApplicationContext());
        dbHelper = new DatabaseHelper(getApplicationContext());
        uiHandler = new Handler();
        try {
            /* read views and params preferences */
            SharedPreferences prefs = getSharedPreferences(prefsName, MODE_PRIVATE);
            // These defaults match the field initializers. A missing key, or a failed read
            // swallowed below, leaves mode 3, limit 5 and done mode 1.
            whatToShow   = prefs.getInt(keyWhatToShow, 3);   // show both calendar and todo items
            listLimit    = prefs.getInt(keyListLimit, 5);    // show all items
            showDoneMode = prefs.getInt(keyShowDone, 1);  // show also done items
        } catch (Exception ignored) {  }

        // Manual refresh takes the same reloadTasks path as filter changes. The initial load is
        // left to onResume, which runs right after onCreate.
        findViewById(R.id.refresh_btn).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) { reloadTasks(); }
        });

        findViewById(R.id.back_btn).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The back button and the BACK key both finish with RESULT_OK; this path attaches
                // an empty intent.
                Intent resultIntent = new Intent();
                setResult(Activity.RESULT_OK, resultIntent);
                finish();
            }
        });

        findViewById(R.id.create_btn).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(hostActivity, CreateTaskActivity.class);
                // The result is handled in onActivityResult, where RESULT_OK triggers a reload and
                // any other result suppresses it.
                startActivityForResult(intent, REQUEST_CREATE_TASK);
            }
        });

        findViewById(R.id.menu_btn).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                new OptionsMenu().show(hostActivity, menuCallback);
            }
        });

        layoutManager = new LinearLayoutManager(hostActivity);
        rowsRecyclerView = findViewById(R.id.rows_recycler_view);
        rowsRecyclerView.setLayoutManager(layoutManager);
        toolbarHelper = new FooterMenu();
        toolbarHelper.setUpMenu(hostActivity);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Reapplies the edge-to-edge insets to the root layout, whose system bar sizes can differ
        // under the new configuration.
        ThemeUtils.applyEdgeToEdgeInsets(hostActivity, R.id.act_layout);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Android delivers this before onResume, so the flag set here decides the reload there.
        // For example, a cancelled create returns RESULT_CANCELED with REQUEST_CREATE_TASK: this
        // branch sets skipNextReload and returns, and onResume then skips the reload and resets
        // the flag. Calendar results pass regardless of result code.
        if (resultCode != RESULT_OK && requestCode != REQUEST_CALENDAR_INFO) {
            // skip the list reload when a sub-activity was cancelled
            skipNextReload = true;
            return;
        }
        if (requestCode == REQUEST_CALENDAR_INFO) {
            // don't need refresh data provided from calendar item
            skipNextReload = true;
        } else if (requestCode == REQUEST_EDIT_TASK || requestCode == REQUEST_CREATE_TASK) {
            // reload data after a task was added or edited
            skipNextReload = false;
        } else if (requestCode == AuthHelper.REQUEST_SIGN_IN) {
            // storage access granted: export the report
            AuthHelper ah = new AuthHelper();
            // Only a RESULT_OK sign-in reaches here. skipNextReload is not touched, and the last
            // onResume cleared it, so the list reloads as well.
            ah.handleSignInResult(hostActivity, data);
            if (ah.isSignedIn(getApplicationContext())) {
                ConfigStore.migrateBcpPath(getApplicationContext());
                HtmlReport.exportTasksReport(whatToShow, listLimit, showDoneMode, limitTs,hostActivity, dbHelper);
            }
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloads unless the last sub-activity result asked to skip. Clearing the flag afterwards
        // limits the skip to a single resume, so later resumes reload again.
        if (!skipNextReload) {
            // refresh data by default
            reloadTasks();
        }
        skipNextReload = false;

    }

    /**
     * Additional menu implementation dialog
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Shows the custom options dialog instead; returning false tells Android not to display
        // its own options menu.
        new OptionsMenu().show(hostActivity, menuCallback);
        return false;
    }

    @Override
    protected void onDestroy( ) {
        // dbHelper is null only if onCreate did not reach its creation. Running ReloadTasks report
        // their start and end to this same helper through taskStarted and taskEnded.
        if (dbHelper != null)
            dbHelper.closeWhenIdle();
        super.onDestroy();
    }

    /* BACK key closes the list with an OK result */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            // Consumes BACK and finishes with RESULT_OK, matching the back button, so the caller
            // sees OK whichever way the user leaves.
            case KeyEvent.KEYCODE_BACK: {
                setResult(Activity.RESULT_OK);
                finish();
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

/*----------------------------------------------------------------------------------------------------------------*/

    class ReloadTask extends AsyncTask<Void, Void, Integer> {

        public ReloadTask() {
        }

        /**
         * Runs on the UI thread before the background work. Every taskStarted here is matched by a
         * taskEnded in either onPostExecute or onCancelled.
         */
        @Override
        protected void onPreExecute() {
            dbHelper.taskStarted();
        }

        @Override
        protected Integer doInBackground(Void... params) {
            // The sync must come before buildRows so that new or re-dated reservation tasks are
            // already in the table when rows are filtered. Both run on a worker thread; buildRows
            // posts its UI changes to uiHandler.
            syncTasksWithReservations();
            buildRows();
            return 1;
        }

        @Override
        protected void onPostExecute(Integer result) {
            onReloadDone(result);
            dbHelper.taskEnded();
        }

        @Override
        protected void onCancelled(Integer result) {
            dbHelper.taskEnded();
        }

        protected void onReloadDone(Integer result) {
            ;
        }

    }


    /**
     * Must run on the UI thread, because saveAndRefreshIcons touches views directly and
     * AsyncTask.execute is called here. limitTs is computed first because buildRows reads it on
     * the worker thread.
     */
    private void reloadTasks() {
        computeLimitTime();
        saveAndRefreshIcons();
        // The progress circle is shown through a posted runnable, and buildRows hides it the same
        // way once rows are built, so show and hide run in post order.
        uiHandler.post(new Runnable() {
            @Override
            public void run() {
                RelativeLayout circleBarRl = (RelativeLayout) hostActivity.findViewById(R.id.running_circle_progress_rl);
                circleBarRl.setVisibility(View.VISIBLE);
            }
        });
        ReloadTask reloadTask = new ReloadTask();
        reloadTask.execute();
    }


    /**
     * Sync todo tasks created for reservations with calendar items themself by date
     */
    private void syncTasksWithReservations() {
        // The same rdbId value is written to both updated and newly inserted tasks.
        Integer rdbId = 9;
        long now = System.currentTimeMillis();
        ContentValues values = new ContentValues();
        // load all items at +/- 33 days
        long rangeStart = now - 33 * 24 * 3600 * 1000L; // 33 days back from now
        long rangeEnd   = now + 33 * 24 * 3600 * 1000L; // 33 days ahead from now
        ArrayList<HistoryRow> calItems = ReservationDb.getConfirmedInRange(hostActivity, dbHelper, rangeStart, rangeEnd);
        // A null result skips the whole sync, including the expired-task cleanup at the end.
        if (calItems == null)
            return;

        // This calendar is reused for every reservation. Each loop pass overwrites date, hour,
        // minute and second, so only the fields not set there keep the current time.
        Calendar cal = Calendar.getInstance();
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.SECOND, 1);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.HOUR_OF_DAY, 0);

        TodoTaskDao.resetReservationIds(hostActivity, dbHelper);
        HashMap<Long, long[]> tasksByRsvId = TodoTaskDao.getTodoTaskMappings(hostActivity, dbHelper);

        for (HistoryRow item : calItems) {

            values.clear();

            /* 1) reset due date to calendar event date in the task */
            cal.set(Calendar.YEAR,          item.getValues().getAsInteger(hostActivity.getString(R.string.tc_rsv_year)));
            // The stored month goes to Calendar.MONTH unchanged, so it is taken as Calendar's
            // zero-based month.
            cal.set(Calendar.MONTH,         item.getValues().getAsInteger(hostActivity.getString(R.string.tc_rsv_month)));
            cal.set(Calendar.DAY_OF_MONTH,  item.getValues().getAsInteger(hostActivity.getString(R.string.tc_rsv_day)));
            cal.set(Calendar.HOUR_OF_DAY,   item.getValues().getAsInteger(hostActivity.getString(R.string.tc_rsv_hour)));
            cal.set(Calendar.MINUTE,        item.getValues().getAsInteger(hostActivity.getString(R.string.tc_rsv_minute)));
            cal.set(Calendar.SECOND,        0);

            /* 2) check if todo item already exists */
            long times[] = tasksByRsvId.get(item.getId());
            // A reservation with no mapped task gets {-1, -1}, which routes it to the insert
            // branch below.
            if (times == null)
                times = new long[]{-1, -1};
            long todoId     = times[0];
            long itemTime   = times[1];

            // Times are compared in whole minutes. A task stored at 10:00 for a reservation moved
            // to 10:30 differs by 30 minutes, so done is reset to 0; seconds within the same
            // minute do not count as a change.
            if (todoId != -1) {
                // todo item already exists: update due date, mark undone if the time changed
                if (cal.getTimeInMillis() / 1000 / 60 != itemTime / 1000 / 60) {
                    // reservation time changed
                    values.put(hostActivity.getString(R.string.tc_todotask_done), 0);
                }
                values.put(hostActivity.getString(R.string.tc_rdb_id), rdbId);
                values.put(hostActivity.getString(R.string.tc_todotask_due_ts), cal.getTimeInMillis());
                // An existing task keeps its done flag unless the time changed, since done is only
                // written in that case.
                TodoTaskDao.updateTodoTask(todoId, values, hostActivity, dbHelper);

            }
            if (todoId == -1) {
                // no todo item yet for this reservation, create it
                values.clear();
                values.put(hostActivity.getString(R.string.tc_todotask_due_ts), cal.getTimeInMillis());
                values.put(hostActivity.getString(R.string.tc_todotask_done_ts), -1); // undone on creation
                values.put(hostActivity.getString(R.string.tc_todotask_rsv_id), item.getId());
                values.put(hostActivity.getString(R.string.tc_rdb_id), rdbId);
                TodoTaskDao.insertTodoTask(values, hostActivity, dbHelper);
            }
        } // calendar items loop
        now = System.currentTimeMillis();
        // Runs after the loop on every sync that got a reservation list.
        TodoTaskDao.deleteExpiredTodoTasks(hostActivity, dbHelper);
    }


    /**
     * Build the list of rows including according to current filter conditions
     */
    private synchronized void buildRows() {
        // Synchronized on the activity, so two overlapping reloads build and publish their rows
        // one at a time. Runs on a worker thread and touches views only through uiHandler.
        long now = System.currentTimeMillis();
        ArrayList<ListEntry> rows = new ArrayList<ListEntry>();

        Calendar currCal = Calendar.getInstance();
        // get timestamp for start of the day
        Calendar cal = Calendar.getInstance();
        // Day window: start is yesterday 23:59:59 and finish is today 23:59:59, with milliseconds
        // left as read from the clock. A daysDiff of 0 means the item is due within that window.
        cal.add(Calendar.DAY_OF_MONTH, -1);
        cal.set(Calendar.HOUR_OF_DAY,23);
        cal.set(Calendar.MINUTE,59);
        cal.set(Calendar.SECOND,59);
        long currDayStartTs = cal.getTimeInMillis();
        cal.add(Calendar.DAY_OF_MONTH, 1);
        long currDayFinishTs = cal.getTimeInMillis();

        ArrayList<HistoryRow> todos = TodoTaskDao.loadAllTodoTasks(this, dbHelper);
        for (HistoryRow row : todos) {

            // First cut: anything due after the limitTs from computeLimitTime is dropped before
            // the day count.
            if (row.getValues().getAsLong(hostActivity.getString(R.string.tc_todotask_due_ts)) > limitTs)
                continue;

            if (whatToShow == 2 && row.getValues().getAsLong(hostActivity.getString(R.string.tc_todotask_rsv_id)) != -1)
                continue;
            if (whatToShow == 1 && row.getValues().getAsLong(hostActivity.getString(R.string.tc_todotask_rsv_id)) == -1)
                continue;

            // In mode 0 any nonzero done value hides the row; mode 1 keeps it.
            if (row.getValues().getAsInteger(hostActivity.getString(R.string.tc_todotask_done)) != 0 && showDoneMode == 0)
                continue; // skip done items

            // Reservation tasks without a subitem id take the live reservation time instead of the
            // stored due time. If the reservation is gone, getReservationTime returns -1, a time
            // decades back, so the count below passes -5370 and the row is dropped.
            if (row.getValues().getAsLong(hostActivity.getString(R.string.tc_todotask_rsv_id)) != -1 && row.getValues().getAsLong(hostActivity.getString(R.string.tc_todotask_subitem_id)) == -1) {
                // use schedule item due time
                cal.setTimeInMillis(getReservationTime(row.getValues().getAsLong(hostActivity.getString(R.string.tc_todotask_rsv_id)), hostActivity, dbHelper));
            } else
                cal.setTimeInMillis(row.getValues().getAsLong(hostActivity.getString(R.string.tc_todotask_due_ts)));

            // daysDiff counts the whole-day steps needed to bring the time into today's window.
            // For example, tomorrow 10:00 is past finish and one step back lands on today 10:00,
            // so daysDiff is 1. Two days ago 09:00 needs two steps forward, giving -2.
            int daysDiff = 0;
            if (cal.getTimeInMillis() > currDayFinishTs) {
                while (cal.getTimeInMillis() > currDayFinishTs) {
                    cal.add(Calendar.DATE, -1);
                    daysDiff++;
                    // The loop stops after more than 5370 steps in either direction, and such rows
                    // are skipped.
                    if (daysDiff > 5370)
                        break;
                }
                if (daysDiff > 5370)
                    continue;
            } else
            if (cal.getTimeInMillis() < currDayStartTs) {
                while (cal.getTimeInMillis() < currDayStartTs) {
                    cal.add(Calendar.DATE, 1);
                    daysDiff--;
                    if (daysDiff < -5370)
                        break;
                }
                if (daysDiff < -5370)
                    continue;
            }

            // Limit 5 has no day check here; only the limitTs cut applies, reaching ten years
            // ahead. For limits 2 to 4, past rows are kept down to -1, -7 or -31 days, while
            // future rows are also capped by limitTs.
            if (listLimit == 1) {
                // skip all except for today
                if (daysDiff != 0)
                    continue;
            } else
            if (listLimit == 2) {
                // skip all except for days: previous, today and tomorrow
                if (daysDiff < -1 || daysDiff > 1)
                    continue;
            } else if (listLimit == 3) {
                // skip all except for 15 days period
                if (daysDiff < -7 || daysDiff > 7)
                    continue;
            } else if (listLimit == 4) {
                // skip all except for 63 days period
                if (daysDiff < -31 || daysDiff > 31)
                    continue;
            }
            rows.add(new ListEntry(row.getId(),
                    row.getValues().getAsLong(hostActivity.getString(R.string.tc_todotask_subitem_id)),
                    row.getValues().getAsLong(hostActivity.getString(R.string.tc_todotask_rsv_id))
            ));
        }

        // attach the new adapter on the UI thread
        rowsAdapter = new TodoListAdapter(this, dbHelper, rows, whatToShow, listLimit, showDoneMode);
        // rowsAdapter is built on the worker thread but attached only inside this posted runnable,
        // on the UI thread.
        uiHandler.post(new Runnable() {
            @Override
            public void run() {
                rowsRecyclerView.setAdapter(rowsAdapter);
            }
        });

        // Posted after the adapter runnable, so the progress circle hides only once the new list
        // is attached.
        uiHandler.post(new Runnable() {
            @Override
            public void run() {
                ((RelativeLayout) hostActivity.findViewById(R.id.running_circle_progress_rl)).setVisibility(View.GONE);
            }
        });
    }


    /**
     * Compute the due time limit for the selected list length
     * Sets the field limitTs
     */
    private void computeLimitTime() {
        // Starts at today 23:58:00 and moves forward by the selected period. For example, limit 3
        // on the 10th gives the 17th at 23:58:00, and limit 5 sets a time ten years ahead.
        Calendar cal = Calendar.getInstance();
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MINUTE, 58);
        cal.set(Calendar.HOUR_OF_DAY, 23);
        switch (listLimit) {
            case 1: break; // today
            case 2: cal.add(Calendar.DAY_OF_MONTH, 1); break; //+ tomorrow
            case 3: cal.add(Calendar.DAY_OF_MONTH, 7); break; // +7 days
            case 4: cal.add(Calendar.MONTH, 1); break; // +1 month
            case 5: cal.add(Calendar.YEAR, 10); break; // all
            // An unknown limit value returns without writing, leaving limitTs as it was.
            default: return;
        }

        limitTs = cal.getTimeInMillis();
    }


    /**
     * Save view mode parameters and render header icons according to the state of the flags
     */
    private void saveAndRefreshIcons() {
        // commit writes synchronously on the UI thread. Failures are swallowed so the icon refresh
        // still runs.
        try {
            SharedPreferences.Editor prefsEditor = this.getSharedPreferences(prefsName, MODE_PRIVATE).edit();
            prefsEditor.putInt(keyWhatToShow, whatToShow);   // store settings into prefs
            prefsEditor.putInt(keyListLimit, listLimit);
            prefsEditor.putInt(keyShowDone, showDoneMode);
            prefsEditor.commit();
        } catch (Exception ignored) { }

        // Selected "Show also completed" items
        if (showDoneMode == 0) {
            ((ImageView)findViewById(R.id.hdr_ico_viewdone)).setImageResource(R.drawable.ic_tdl_notdoneonly);
        } else {
            ((ImageView)findViewById(R.id.hdr_ico_viewdone)).setImageResource(R.drawable.ic_tdl_withdone);
        }
        // Selected "Show items data"
        if (whatToShow == 2) {
            findViewById(R.id.hdr_ico_calitems).setVisibility(View.GONE);
            findViewById(R.id.hdr_ico_taskitems).setVisibility(View.VISIBLE);
        } else if (whatToShow == 1) {
            findViewById(R.id.hdr_ico_calitems).setVisibility(View.VISIBLE);
            findViewById(R.id.hdr_ico_taskitems).setVisibility(View.GONE);
        } else if (whatToShow == 3) {
            findViewById(R.id.hdr_ico_calitems).setVisibility(View.VISIBLE);
            findViewById(R.id.hdr_ico_taskitems).setVisibility(View.VISIBLE);
        } else {
            // Any whatToShow outside 1 to 3 hides both header icons.
            findViewById(R.id.hdr_ico_calitems).setVisibility(View.GONE);
            findViewById(R.id.hdr_ico_taskitems).setVisibility(View.GONE);
        }
        // Selected limit of items to show
        if (listLimit == 1) {
            ((ImageView)findViewById(R.id.hdr_ico_limit)).setImageResource(R.drawable.ic_listlen_0d);
        } else if (listLimit == 2) {
            ((ImageView)findViewById(R.id.hdr_ico_limit)).setImageResource(ThemeUtils.getThemeResourceId(hostActivity, R.attr.ic_listlen_2d_drawable));
        } else if (listLimit == 3) {
            ((ImageView)findViewById(R.id.hdr_ico_limit)).setImageResource(ThemeUtils.getThemeResourceId(hostActivity, R.attr.ic_listlen_7d_drawable));
        } else if (listLimit == 4) {
            ((ImageView)findViewById(R.id.hdr_ico_limit)).setImageResource(ThemeUtils.getThemeResourceId(hostActivity, R.attr.ic_listlen_30d_drawable));
        } else if (listLimit == 5) {
            ((ImageView)findViewById(R.id.hdr_ico_limit)).setImageResource(ThemeUtils.getThemeResourceId(hostActivity, R.attr.ic_listlen_all_drawable));
        }
    }


    /**
     * Create string with top bar text label - view mode parameters user can select in popup menu
     */
    public static String buildFilterLabel(int whatToShow, int listLimit, int showDoneMode, Activity hostActivity) {
        // Public and static, taking the filter modes as arguments instead of reading the
        // activity's fields.
        String text = "";

        // An unknown listLimit returns an empty label at once, while an unknown whatToShow keeps
        // the period text with its trailing space. For example, limit 2 with mode 3 gives the
        // in-two-days text, a space, then calendar items + tasks only.
        if (listLimit == 1)
            text = hostActivity.getString(R.string.text_Today);
        else if (listLimit == 2)
            text = hostActivity.getString(R.string.text_in2days);
        else if (listLimit == 3)
            text = hostActivity.getString(R.string.text_in7days);
        else if (listLimit == 4)
            text = hostActivity.getString(R.string.text_inMonth);
        else if (listLimit == 5)
            text = hostActivity.getString(R.string.text_All);
        else
            return "";
        text += " ";

        if (whatToShow == 1)
            text += hostActivity.getString(R.string.text_CalendarItems);
        else if (whatToShow == 2)
            text += hostActivity.getString(R.string.text_TasksOnly);
        else if (whatToShow == 3)
            text += hostActivity.getString(R.string.text_CalendarItems) + " + " + hostActivity.getString(R.string.text_TasksOnly);

        return text;
    }



    /**
     * Get the reservation start time as timestamp, -1 if the reservation is not found
     */
    public static long getReservationTime(long rowId, Activity hostActivity, DatabaseHelper dbHelper) {
        // A missing reservation yields -1 rather than an exception; buildRows passes that value
        // straight into its day count.
        ContentValues schRow  = ReservationDb.getReservationValues(rowId, hostActivity, dbHelper);
        if (schRow == null)
            return -1;
        Calendar cal = Calendar.getInstance();
        // Uses the same field mapping as syncTasksWithReservations, so for an unchanged
        // reservation this live time and the task's synced due time agree to the minute.
        cal.set(Calendar.YEAR,  schRow.getAsInteger(hostActivity.getString(R.string.tc_rsv_year)));
        cal.set(Calendar.MONTH, schRow.getAsInteger(hostActivity.getString(R.string.tc_rsv_month)));
        cal.set(Calendar.DATE,  schRow.getAsInteger(hostActivity.getString(R.string.tc_rsv_day)));
        cal.set(Calendar.HOUR_OF_DAY, schRow.getAsInteger(hostActivity.getString(R.string.tc_rsv_hour)));
        cal.set(Calendar.MINUTE, schRow.getAsInteger(hostActivity.getString(R.string.tc_rsv_minute)));
        cal.set(Calendar.SECOND, 0);
        return cal.getTimeInMillis();
    }

}
