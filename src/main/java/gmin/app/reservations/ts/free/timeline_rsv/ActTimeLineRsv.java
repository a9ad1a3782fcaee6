/*
 * Shows reservation history rows for a date window in a vertical list, starting at 20 days before
 * today and ending 20 days after it. onCreate sets up the window, the ad area and the pickers.
 * onStart, an OK result for request 9301 and each changed picker value call reloadRows, which
 * queries HistoryTable for the current window and refreshes the adapter. The two Calendar fields
 * are shared state: the pickers change them, updateDateButtons shows them and reloadRows reads
 * them.
 */
package gmin.app.reservations.ts.free.timeline_rsv;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import androidx.activity.ComponentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.AdView;

import gmin.app.reservations.ts.free.R;

import app.support.HistoryTable;
import app.support.DatabaseHelper;
import app.support.MonthCalendarPicker;
import app.support.AdRequestBuilder;
import app.support.DateUtils;
import app.support.LicenseChecker;
import app.support.ThemeUtils;

import app.dialog.ViewConfig;
import app.timeline.RowItem;
import app.timeline.TimelineAdapter;

import java.util.ArrayList;
import java.util.Calendar;

public class ActTimeLineRsv extends ComponentActivity {
    private final int requestBase = 9300;
    private ComponentActivity context = this;
    private AdView adView;
    private DatabaseHelper dbHelper;
    private Handler handler;
    private RecyclerView rowsRecyclerView;
    private RecyclerView.LayoutManager layoutManager;
    private RecyclerView.Adapter adapter;
    /**
     * Holds the RowItems last loaded by reloadRows, and is passed to the adapter when it is
     * created.
     */
    private ArrayList rows = new ArrayList();
    /**
     * Start of the query window; onCreate sets it to local midnight and each "from" pick keeps it
     * at 00:00:00.
     */
    private Calendar fromDate;
    /**
     * End of the query window, set to late on its day so that rows from that day fall inside the
     * range.
     */
    private Calendar toDate;
    private String pendingExtra = null;
    private boolean rowsPending = false;

    @Override
    protected void onActivityResult(int requestCodepart, int resultCode, Intent data) {
        super.onActivityResult(requestCodepart, resultCode, data);
        if(resultCode == RESULT_OK) {
            // Only an OK result for request code 9301 triggers a reload; other codes and cancelled
            // results leave the list as it is.
            if(requestCodepart == 9301) {
                reloadRows();
            }

        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Insets are applied again because a configuration change can change the window's system
        // bar areas.
        ThemeUtils.applyEdgeToEdgeInsets(context, R.id.act_layout);
    }

    private void reloadRows() {
        // Clearing first keeps earlier results from piling up when the window changes.
        rows.clear();
        // Both bounds are epoch milliseconds taken from the current fromDate and toDate.
        ArrayList<RowItem> newRows = HistoryTable.listByDateRange(context, dbHelper, fromDate.getTimeInMillis(), toDate.getTimeInMillis());
        int i = 0;
        for(RowItem row : newRows) {
            rows.add(i, row);
            i++;
        }
        // The adapter is built and attached on the first load only; later loads refill rows and
        // just notify it.
        if(adapter == null) {
            adapter = new TimelineAdapter(ActTimeLineRsv.this, dbHelper, rows);
            rowsRecyclerView.setAdapter(adapter);
        }
        // Full refresh, since the whole list may have changed.
        adapter.notifyDataSetChanged();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ThemeUtils.applyActivityTheme(context);
        // Called before setContentView, because window features must be requested before content
        // is set.
        this.requestWindowFeature(1);
        setContentView(R.layout.timeline_act);
        ThemeUtils.applyEdgeToEdgeInsets(context, R.id.act_layout);
        ((View)findViewById(R.id.footer_layout)).setVisibility(View.GONE);

        // Ad
        boolean isSubscribed = LicenseChecker.hasAccess(context);
        // Ads are requested only when LicenseChecker reports no access; otherwise the ad view is
        // hidden and adView stays null, so the lifecycle methods skip it.
        if(!isSubscribed) {
            AdRequestBuilder arb = new AdRequestBuilder();
            adView = ((AdView)findViewById(R.id.adView));
            adView.b(arb.buildAdRequest(context));
            findViewById(R.id.adView).setVisibility(android.view.View.VISIBLE);
        } else {
            findViewById(R.id.adView).setVisibility(android.view.View.GONE);
        }

        // Built on the application context so the helper is not tied to this activity.
        dbHelper = new DatabaseHelper(this.getApplicationContext());

        handler = new Handler();
        rowsPending = false;

        Intent extras = getIntent();

        if (null != extras) {
            getIntent().hasExtra("md");
        }

        // From this moment, move to midnight and then back 20 days: on day 25 at 14:30 this gives
        // day 5 at 00:00:00.000, and add rolls into the previous month when needed.
        fromDate = Calendar.getInstance();
        fromDate.set(Calendar.MILLISECOND, 00);
        fromDate.set(Calendar.SECOND, 00);
        fromDate.set(Calendar.MINUTE, 00);
        fromDate.set(Calendar.HOUR_OF_DAY, 00);
        fromDate.add(Calendar.DATE, -20);

        // Same idea forward: day 25 becomes day 14 of the next month (for a 31-day month) at
        // 23:59, with seconds set to 50 and millis to 0.
        toDate = Calendar.getInstance();
        toDate.set(Calendar.MILLISECOND, 0);
        toDate.set(Calendar.SECOND, 50);
        toDate.set(Calendar.MINUTE, 59);
        toDate.set(Calendar.HOUR_OF_DAY, 23);
        toDate.add(Calendar.DATE, 20);

        findViewById(R.id.filter_row_rl).setVisibility(View.GONE);

        findViewById(R.id.hdr_title_tv).setVisibility(View.GONE);

        updateDateButtons();
        findViewById(R.id.hdr_from_date_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MonthCalendarPicker dp = new MonthCalendarPicker();
                // The picker opens on the current fromDate; Calendar months are zero-based and are
                // passed through unchanged.
                dp.show(context, fromDate.get(Calendar.YEAR), fromDate.get(Calendar.MONTH), fromDate.get(Calendar.DATE), R.id.hdr_from_date_btn,
                        new Handler.Callback() {
                            @Override
                            public boolean handleMessage(Message msg) {
                                if(msg != null && msg.obj != null && msg.obj instanceof ViewConfig) {
                                    ((ViewConfig)msg.obj).getLeft();
                                    int newYear = ((ViewConfig)msg.obj).getTop();
                                    int newMonth = ((ViewConfig)msg.obj).getRight();
                                    int newDayOfMonht = ((ViewConfig)msg.obj).getBottom();
                                    // The new date is applied only if year, month or day differs
                                    // from the paired getWidth, getSpacing and getHeight values,
                                    // so choosing the same date skips the reload.
                                    if (newYear != ((ViewConfig)msg.obj).getWidth() || newMonth != ((ViewConfig)msg.obj).getSpacing() || newDayOfMonht != ((ViewConfig)msg.obj).getHeight()) {
                                        // The six-argument set leaves milliseconds alone, so the
                                        // zero set in onCreate stays in place.
                                        fromDate.set(newYear, newMonth, newDayOfMonht, 00, 00, 00);
                                        updateDateButtons();
                                        reloadRows();
                                    }
                                }
                                return false;
                            }
                        },
                        findViewById(R.id.hdr_from_date_btn));
            }
        });
        findViewById(R.id.hdr_to_date_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MonthCalendarPicker dp = new MonthCalendarPicker();
                // Same flow as the "from" picker, but it updates the window end.
                dp.show(context, toDate.get(Calendar.YEAR), toDate.get(Calendar.MONTH), toDate.get(Calendar.DATE), R.id.hdr_to_date_btn,
                        new Handler.Callback() {
                            @Override
                            public boolean handleMessage(Message msg) {
                                if(msg != null && msg.obj != null && msg.obj instanceof ViewConfig) {
                                    ((ViewConfig)msg.obj).getLeft();
                                    int newYear = ((ViewConfig)msg.obj).getTop();
                                    int newMonth = ((ViewConfig)msg.obj).getRight();
                                    int newDayOfMonht = ((ViewConfig)msg.obj).getBottom();
                                    if (newYear != ((ViewConfig)msg.obj).getWidth() || newMonth != ((ViewConfig)msg.obj).getSpacing() || newDayOfMonht != ((ViewConfig)msg.obj).getHeight()) {
                                        // The end time for the chosen day is set to 23:57:00.
                                        toDate.set(newYear, newMonth, newDayOfMonht, 23, 57, 00);
                                        updateDateButtons();
                                        reloadRows();
                                    }
                                }
                                return false;
                            }
                        },
                        findViewById(R.id.hdr_to_date_btn));
            }
        });
        findViewById(R.id.add_new_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        // Vertical linear list; the adapter is attached later by the first reloadRows.
        layoutManager = new LinearLayoutManager(this);
        rowsRecyclerView = findViewById(R.id.rows_recycler_view);
        rowsRecyclerView.setLayoutManager(layoutManager);
    }

    @Override
    protected void onDestroy() {
        if(adView != null) {
            adView.a();
        }
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        if(adView != null) {
            adView.c();
        }
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if(adView != null) {
            adView.d();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Clearing here is repeated by reloadRows; onStart runs after onCreate, so the dates,
        // helper and list view are already set when it loads.
        rows.clear();
        reloadRows();
    }

    /**
     * Called after each date change so the header buttons always show the window being queried.
     */
    private void updateDateButtons() {
        ((TextView) findViewById(R.id.hdr_from_date_btn)).setText(DateUtils.formatDayMonthYear(context, fromDate));
        ((TextView) findViewById(R.id.hdr_to_date_btn)).setText(DateUtils.formatDayMonthYear(context, toDate));
    }
}
