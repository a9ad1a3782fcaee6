/*
 * Lists the timeline entries of one parent record, given by the "pi" extra, within a date range,
 * optionally narrowed by a text filter. onCreate sets the default range and wires the date
 * buttons, the filter field and the add button, and onStart performs the first load. Changing the
 * range or the filter, or getting RESULT_OK back from the entry editor, ends in reloadEntries.
 * That method re-queries the database and refills the items list that the adapter shares. Date
 * picks come back through onActivityResult and are recognised by their y/m/d extras, not by
 * request code. Ads are set up only when the license check fails.
 */
package gmin.app.reservations.ts.free.timeline;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.widget.AutoCompleteTextView;
import android.widget.TextView;

import androidx.activity.ComponentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.AdView;

import app.support.AdRequestBuilder;
import app.support.DatabaseHelper;
import app.support.DateUtils;
import app.support.ThemeUtils;
import app.support.HistoryRow;
import app.support.LicenseChecker;
import app.support.TimelineDb;
import app.support.VehicleDao;

import gmin.app.reservations.ts.free.DatePickerAct;
import gmin.app.reservations.ts.free.R;

import timelinelist.TimelineAdapter;
import timelinelist.TimelineItem;

import java.util.ArrayList;
import java.util.Calendar;

public class ActTimeLine extends ComponentActivity {
    /**
     * Request code for both date-picker launches, while the editor uses 9301. onActivityResult
     * tells date results apart by their extras, not by this value.
     */
    private final int requestCode = 9300;

    private ComponentActivity context = this;
    private DatabaseHelper dbHelper;
    private RecyclerView recyclerView;
    private RecyclerView.Adapter adapter;
    private RecyclerView.LayoutManager layoutManager;
    /**
     * Backing list shared with the adapter. It is refilled in place, so the adapter keeps the same
     * reference and notifyDataSetChanged picks up the new rows.
     */
    private ArrayList items = new ArrayList<TimelineItem>();

    private long parentId;
    private Handler handler;
    private Calendar fromDate;
    private Calendar toDate;
    private String filterText = null;
    private boolean loading = false;
    private AdView adView;

    /**
     * Re-queries the entries for parentId between fromDate and toDate using the current filter
     * text, then rebuilds items. The adapter is created on the first call, so recyclerView and
     * both dates must already be set by onCreate.
     */
    private void reloadEntries() {
        AutoCompleteTextView acTextView = (AutoCompleteTextView) findViewById(R.id.filter_input);
        String filter = acTextView.getText().toString() ;
        String escapedFilter = "";
        // Example: typing 50%_off sends 50\%\_off to the query, while the adapter below receives
        // the unescaped text.
        if ((filter != null) && (!filter.isEmpty())) {
            //-- Escape SQL LIKE wildcards so user input is matched literally
            escapedFilter = filter.replace("%", "\\%").replace("_", "\\_");
        }

        items.clear();
        ArrayList<HistoryRow> historyRows = TimelineDb.queryEntries(
                context, dbHelper, parentId, fromDate.getTimeInMillis(), toDate.getTimeInMillis(), escapedFilter);
        for (HistoryRow item : historyRows) {
            // Each row is inserted at index 0, so the list ends up in the reverse of the query's
            // order: rows r1, r2, r3 display as r3, r2, r1.
            items.add(0, new TimelineItem(  item.getId(),
                    item.getValues().getAsLong(getString(R.string.tc_tmln_ts)),
                    item.getValues().getAsString(getString(R.string.tc_tmln_title)),
                    item.getValues().getAsString(getString(R.string.tc_tmln_note))
            ));
        }

        // The first load creates the adapter and attaches it to the view. Later loads reuse it and
        // only hand over the new filter.
        if (adapter == null) {
            adapter = new TimelineAdapter(this, dbHelper, items, parentId);
            ((TimelineAdapter)adapter).setFilter(filter);
            recyclerView.setAdapter(adapter);
        } else {
            ((TimelineAdapter)adapter).setFilter(filter);
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * Shows the current range bounds on the two header buttons, so call it after either date
     * changes.
     */
    private void updateDateButtons() {
        TextView tv = (TextView)findViewById(R.id.hdr_from_date_btn);
        tv.setText(DateUtils.formatDayMonthYear(context, fromDate));
        tv = (TextView)findViewById(R.id.hdr_to_date_btn);
        tv.setText(DateUtils.formatDayMonthYear(context, toDate));
    }

    /* Handles results from DatePickerAct and from the entry editor */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);	// Call the superclass implementation

        if (resultCode == RESULT_OK) {
            // A date-picker result carries all of y, m and d, and its svi extra holds the id of
            // the button that opened the picker. Any svi other than the from button, including the
            // -1 default, updates toDate.
            if ((data != null) && (data.hasExtra("y")) && (data.hasExtra("m")) && (data.hasExtra("d"))) {
                /* date picker activity fills data extra */
                int svi = data.getIntExtra("svi", -1);
                if (svi == R.id.hdr_from_date_btn) {
                    fromDate.set(Calendar.YEAR, data.getExtras().getInt("y"));
                    fromDate.set(Calendar.MONTH, data.getExtras().getInt("m"));
                    fromDate.set(Calendar.DAY_OF_MONTH, data.getExtras().getInt("d"));
                    // The start bound moves to 00:00:00 of the chosen day. Its milliseconds stay 0
                    // from onCreate.
                    fromDate.set(Calendar.HOUR_OF_DAY, 0);
                    fromDate.set(Calendar.MINUTE, 0);
                    fromDate.set(Calendar.SECOND, 0);
                } else {
                    toDate.set(Calendar.YEAR, data.getExtras().getInt("y"));
                    toDate.set(Calendar.MONTH, data.getExtras().getInt("m"));
                    toDate.set(Calendar.DAY_OF_MONTH, data.getExtras().getInt("d"));
                    toDate.set(Calendar.HOUR_OF_DAY, 23);
                    toDate.set(Calendar.MINUTE, 56);
                    toDate.set(Calendar.SECOND, 0);
                }
                updateDateButtons();
                reloadEntries();
                // Returning here keeps a date result from also being treated as an editor result
                // below.
                return;
            }

            // 9301 is the code used when opening ActTimeLineEntryEdit. A cancelled edit returns
            // RESULT_CANCELED, fails the check above and does not reload.
            if (requestCode == 9301) {
                // New/updated entry result – reload the list
                reloadEntries();
            }
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Insets are reapplied here because a configuration change handled by the activity itself
        // does not rerun onCreate.
        ThemeUtils.applyEdgeToEdgeInsets(context, R.id.act_layout);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ThemeUtils.applyActivityTheme(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.timeline_act);
        ThemeUtils.applyEdgeToEdgeInsets(context, R.id.act_layout);

        // Ads are loaded and shown only without license access. With access, adView stays null, so
        // the lifecycle methods below skip it.
        if (!LicenseChecker.hasAccess(context)) {
            final AdRequestBuilder adb = new AdRequestBuilder();
            this.adView = (AdView) this.findViewById(R.id.adView);
            this.adView.b(adb.buildAdRequest(context));
            this.findViewById(R.id.adView).setVisibility(View.VISIBLE);
        } else {
            this.findViewById(R.id.adView).setVisibility(View.GONE);
        }

        // The parent id is required. Without it the screen closes before any database or view
        // setup.
        if (!getIntent().hasExtra("pi")) {
            finish();
            return;
        }
        parentId = getIntent().getLongExtra("pi", -1);

        dbHelper = new DatabaseHelper(getApplicationContext());
        handler = new Handler();
        loading = false;

        if (getIntent() != null) {
            if (getIntent().hasExtra("md")) {
            }
        }

        // The default range starts 20 days before today at midnight. Calendar.add carries across
        // month ends, so on day 10 of a month the start lands in the previous month.
        fromDate = Calendar.getInstance();
        fromDate.set(Calendar.MILLISECOND, 0);
        fromDate.set(Calendar.SECOND, 0);
        fromDate.set(Calendar.MINUTE, 0);
        fromDate.set(Calendar.HOUR_OF_DAY, 0);
        fromDate.add(Calendar.DAY_OF_MONTH, -20);
        // The default end bound is today at 23:59:50, with milliseconds cleared.
        toDate = Calendar.getInstance();
        toDate.set(Calendar.MILLISECOND, 0);
        toDate.set(Calendar.SECOND, 50);
        toDate.set(Calendar.MINUTE, 59);
        toDate.set(Calendar.HOUR_OF_DAY, 23);

        TextView tv = (TextView) findViewById(R.id.hdr_title_tv);
        // The header shows the registration number looked up for parentId.
        tv.setText(VehicleDao.getRegistrationNo(parentId, context, dbHelper));
        updateDateButtons();


        // Each date button opens DatePickerAct with its own id as svi and its current bound as
        // y/m/d. The picker therefore starts on that date, and the result can be routed back to
        // the right bound.
        findViewById(R.id.hdr_from_date_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getApplicationContext(), DatePickerAct.class);
                intent.putExtra("svi",R.id.hdr_from_date_btn );
                intent.putExtra("y", fromDate.get(Calendar.YEAR));
                intent.putExtra("m", fromDate.get(Calendar.MONTH));
                intent.putExtra("d", fromDate.get(Calendar.DAY_OF_MONTH));
                startActivityForResult(intent, requestCode);
            }
        });
        findViewById(R.id.hdr_to_date_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getApplicationContext(), DatePickerAct.class);
                intent.putExtra("svi",R.id.hdr_to_date_btn );
                intent.putExtra("y", toDate.get(Calendar.YEAR));
                intent.putExtra("m", toDate.get(Calendar.MONTH));
                intent.putExtra("d", toDate.get(Calendar.DAY_OF_MONTH));
                startActivityForResult(intent, requestCode);
            }
        });


        AutoCompleteTextView acTextView = (AutoCompleteTextView) findViewById(R.id.filter_input);
        // Every edit of the filter text triggers a full reload from the database.
        acTextView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                reloadEntries();
            }
        });


        // Opens the editor for a new entry under parentId. Its RESULT_OK comes back with code 9301
        // and reloads the list.
        findViewById(R.id.add_new_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(context, ActTimeLineEntryEdit.class);
                intent.putExtra("pi", parentId);
                startActivityForResult(intent, 9301);
            }
        });

        // No adapter is set here; reloadEntries creates it on the first onStart.
        layoutManager = new LinearLayoutManager(this);
        recyclerView = findViewById(R.id.rows_recycler_view);
        recyclerView.setLayoutManager(layoutManager);
    }

    @Override
    protected void onDestroy() {
        if (this.adView != null) {
            this.adView.a();
        }
        super.onDestroy();
    }
    @Override
    protected void onPause() {
        if (this.adView != null) {
            this.adView.c();
        }
        super.onPause();
    }
    @Override
    protected void onResume() {
        super.onResume();
        if (this.adView != null) {
            this.adView.d();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();

        // Reloading on every start refreshes the list each time the screen becomes visible again,
        // including the first load after onCreate.
        items.clear();
        reloadEntries();
    }

}
