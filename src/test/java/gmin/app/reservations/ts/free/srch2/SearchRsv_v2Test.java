/*
 * Tests the reservation search screen and holds the helpers that the group search test imports.
 * book stores a booking with the columns the add screen writes, at builds a time for a saved range
 * boundary, and shownTitles reads the titles of the listed results. Each test saves the date range
 * with SelectionUtils before building the screen, inserts bookings, then drives the screen through
 * clicks and popups. AsyncTasks run inline, so results are ready after a looper idle. The tests
 * cover a text search widened on the calendar, a search started from a customer's row, and saving
 * the text-search report.
 */
package gmin.app.reservations.ts.free.srch2;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;

import app.support.CellButton;
import app.support.ConfigStore;
import app.support.CuGroupQueries;
import app.support.DatabaseHelper;
import app.support.EmployeeDao;
import app.support.ReservationDb;
import app.support.UserDatabase;

import gmin.app.reservations.ts.free.ActHtmlViewer;
import gmin.app.reservations.ts.free.CustomersActivity;
import gmin.app.reservations.ts.free.R;
import gmin.app.reservations.ts.free.SelectionUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

@RunWith(RobolectricTestRunner.class)
public class SearchRsv_v2Test {

    private Context ctx;

    @Before
    public void setUp() {
        ctx = RuntimeEnvironment.getApplication();
        new ConfigStore(ctx).initializeDatabase("en");
        // AsyncTasks run synchronously on the calling thread for every test in this class.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    @After
    public void tearDown() {
        // Resets the static signed-in account that the report test sets.
        GoogleSignIn.setSignedInAccount(null);
    }

    /** Stores a booking with the columns the add screen writes, for the first employee and the default group. */
    public static long book(Activity a, int year, int month, int day, String title, long customerId) {
        DatabaseHelper db = new DatabaseHelper(a);
        long employee = (Long) EmployeeDao.getEmployeeNameMap(a, db).keySet().iterator().next();
        return book(a, year, month, day, title, customerId, employee, CuGroupQueries.findDefaultGroupId(a));
    }

    /**
     * Every booking runs from 10:00 to 11:00 with an empty note, vehicle -1 and the OK state; the
     * month is zero-based, as in Calendar.
     */
    public static long book(Activity a, int year, int month, int day, String title, long customerId,
                     long employee, long group) {
        DatabaseHelper db = new DatabaseHelper(a);
        ContentValues v = new ContentValues();
        v.put(a.getString(R.string.tc_rsv_vehicle_id), -1L);
        v.put(a.getString(R.string.tc_rsv_emp_id), employee);
        v.put(a.getString(R.string.tc_rsv_year), year);
        v.put(a.getString(R.string.tc_rsv_month), month);
        v.put(a.getString(R.string.tc_rsv_day), day);
        v.put(a.getString(R.string.tc_rsv_hour), 10);
        v.put(a.getString(R.string.tc_rsv_minute), 0);
        v.put(a.getString(R.string.tc_rsv_end_hour), 11);
        v.put(a.getString(R.string.tc_rsv_end_minute), 0);
        v.put(a.getString(R.string.tc_rsv_duration), -1);
        v.put(a.getString(R.string.tc_rsv_title), title);
        v.put(a.getString(R.string.tc_rsv_note), "");
        v.put(a.getString(R.string.tc_rsv_grp_id), group);
        // A negative customer id stores an empty persons list; otherwise the list holds that id
        // alone, as text.
        v.put(a.getString(R.string.tc_rsv_persons_list), customerId < 0 ? "" : "" + customerId);
        v.put(a.getString(R.string.tc_rsv_state), a.getResources().getInteger(R.integer.APPOINTMENT_STATE_OK));
        long id = ReservationDb.insertReservation(v, a, db);
        // Each call opens its own helper and closes it after the insert.
        db.close();
        return id;
    }

    /**
     * Calendar.set leaves the milliseconds of the current time in place, so the result can be up
     * to 999 ms past the whole minute.
     */
    public static long at(int year, int month, int day, int hour, int minute) {
        Calendar c = Calendar.getInstance();
        c.set(year, month, day, hour, minute, 0);
        return c.getTimeInMillis();
    }
    /** The titles of the listed results, each read from its expanded details. */
    static List<String> shownTitles(RecyclerView rows) {
        // Idles first so that queued search results reach the adapter.
        shadowOf(Looper.getMainLooper()).idle();
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < rows.getAdapter().getItemCount(); i++) {
            // Measures and lays out at 1080 by 4000 pixels so the RecyclerView creates its child
            // views; getChildAt(i) then depends on every item fitting in that height.
            rows.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
            rows.layout(0, 0, 1080, 4000);
            // Tapping the header expands the row, and a second layout binds the expanded details
            // from which the title is read.
            rows.getChildAt(i).findViewById(R.id.row_hdr_ll).performClick();
            rows.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
            rows.layout(0, 0, 1080, 4000);
            titles.add(((TextView) rows.getChildAt(i).findViewById(R.id.rsv_title_tv)).getText().toString());
        }
        return titles;
    }

    /**
     * Depth-first search for the CellButton whose text equals day; returns the first match, or
     * null when there is none.
     */
    private static CellButton dayCell(View v, String day) {
        if (v instanceof CellButton && day.contentEquals(((CellButton) v).getText())) return (CellButton) v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                CellButton c = dayCell(((ViewGroup) v).getChildAt(i), day);
                if (c != null) return c;
            }
        }
        return null;
    }

    /** A text search lists the bookings of the date range whose title holds the text; a wider
     *  range picked on the calendar adds the one after it. */
    @Test
    public void textSearchFindsMatchingBookingsInTheDateRange() {
        SelectionUtils.saveBoundary(ctx, true, at(2031, Calendar.MARCH, 10, 0, 0));
        SelectionUtils.saveBoundary(ctx, false, at(2031, Calendar.MARCH, 20, 23, 56));
        SearchRsv_v2 search = Robolectric.buildActivity(SearchRsv_v2.class,
                new Intent(ctx, SearchRsv_v2.class).putExtra("md", SearchRsv_v2.MODE_TEXT)).setup().get();
        book(search, 2031, Calendar.MARCH, 12, "Brake pads", -1);
        book(search, 2031, Calendar.MARCH, 15, "Oil change", -1);
        // 25 March is after the saved end, so only the wider range picked later includes it.
        book(search, 2031, Calendar.MARCH, 25, "Brake discs", -1);

        ((EditText) search.findViewById(R.id.customer_edit)).setText("brake");
        search.findViewById(R.id.search_btn).performClick();
        RecyclerView rows = search.findViewById(R.id.rows_recycler_view);
        assertEquals(List.of("Brake pads"), shownTitles(rows));

        // The to-date button opens a calendar popup; picking 31 moves the range end to 31 March,
        // and the list is searched again.
        search.findViewById(R.id.hdr_to_date_btn).performClick();
        dayCell(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView(), "31")
                .performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("Brake pads", "Brake discs"), shownTitles(rows));
    }

    /** The search action of a customer's row in the list opens this screen on her bookings only. */
    @Test
    public void customerRowSearchListsHerBookings() {
        SelectionUtils.saveBoundary(ctx, true, at(2031, Calendar.MARCH, 1, 0, 0));
        SelectionUtils.saveBoundary(ctx, false, at(2031, Calendar.MARCH, 31, 23, 56));
        CustomersActivity list = Robolectric.buildActivity(CustomersActivity.class,
                new Intent(ctx, CustomersActivity.class)).setup().get();
        DatabaseHelper db = new DatabaseHelper(ctx);
        ContentValues cu = new ContentValues();
        cu.put(ctx.getString(R.string.tc_user_surname), "Kowalski");
        cu.put(ctx.getString(R.string.tc_user_name), "Jan");
        cu.put(ctx.getString(R.string.tc_user_tel_no), "");
        cu.put(ctx.getString(R.string.tc_user_email), "");
        cu.put(ctx.getString(R.string.tc_user_group_id), CuGroupQueries.findDefaultGroupId(ctx));
        long id = UserDatabase.insertUser(cu, list, db);
        book(list, 2031, Calendar.MARCH, 12, "Wheel alignment", id);
        // This booking belongs to a different customer id and must not be listed.
        book(list, 2031, Calendar.MARCH, 13, "Tyre swap", id + 1000);

        ((EditText) list.findViewById(R.id.cu_filter_input)).setText("Kowalski");
        ((View) ((LinearLayout) list.findViewById(R.id.customerRows_layout)).getChildAt(0)).performClick();
        // Filtering by surname leaves her row first; clicking it opens a row popup whose search
        // button starts the search screen.
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow()
                .getContentView().findViewById(R.id.search_btn).performClick();
        Intent next = shadowOf(list).getNextStartedActivity();
        SearchRsv_v2 search = Robolectric.buildActivity(SearchRsv_v2.class, next).setup().get();

        // The search screen fills its text field with the surname, then the first name.
        assertEquals("Kowalski Jan", ((EditText) search.findViewById(R.id.customer_edit)).getText().toString());
        assertEquals(List.of("Wheel alignment"), shownTitles(search.findViewById(R.id.rows_recycler_view)));
    }

    /** The text-search report is saved and opened in the viewer with searching in title and description both off. */
    @Test
    public void textSearchReportIsSavedWithTitleAndDescriptionSearchOff() {
        SelectionUtils.saveBoundary(ctx, true, at(2031, Calendar.MARCH, 10, 0, 0));
        SelectionUtils.saveBoundary(ctx, false, at(2031, Calendar.MARCH, 20, 23, 56));
        // Both search-scope preferences are turned off before the screen is built.
        ctx.getSharedPreferences(ctx.getPackageName(), Context.MODE_PRIVATE).edit()
                .putBoolean(ctx.getString(R.string.appShPref_searchInTitle), false)
                .putBoolean(ctx.getString(R.string.appShPref_searchInDescr), false).commit();
        SearchRsv_v2 search = Robolectric.buildActivity(SearchRsv_v2.class,
                new Intent(ctx, SearchRsv_v2.class).putExtra("md", SearchRsv_v2.MODE_TEXT)).setup().get();
        book(search, 2031, Calendar.MARCH, 12, "Brake pads", -1);
        ((EditText) search.findViewById(R.id.customer_edit)).setText("brake");
        // With an account set, saving skips the sign-in request, so the first started activity is
        // the viewer.
        GoogleSignIn.setSignedInAccount(new GoogleSignInAccount(new Account("owner@example.com", "com.google")));

        search.findViewById(R.id.menu_btn).performClick();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.srch_opt_save).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(ActHtmlViewer.class.getName(),
                shadowOf(search).getNextStartedActivity().getComponent().getClassName());
    }
}
