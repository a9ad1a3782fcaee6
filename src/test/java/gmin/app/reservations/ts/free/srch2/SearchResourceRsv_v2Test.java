/*
 * Checks the group search screen. A date range is stored through SelectionUtils, bookings of two
 * groups are inserted, and the first group is picked from the screen's popup list. AsyncTasks run
 * inline, so after the pick and a looper idle the result list is final. That list must hold only
 * the first group's booking inside the range.
 */
package gmin.app.reservations.ts.free.srch2;

import static gmin.app.reservations.ts.free.srch2.SearchRsv_v2Test.at;
import static gmin.app.reservations.ts.free.srch2.SearchRsv_v2Test.book;
import static gmin.app.reservations.ts.free.srch2.SearchRsv_v2Test.shownTitles;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.Button;
import android.widget.LinearLayout;

import app.support.ConfigStore;
import app.support.DatabaseHelper;
import app.support.EmployeeDao;
import app.support.GroupRepository;
import app.support.HistoryRow;

import gmin.app.reservations.ts.free.R;
import gmin.app.reservations.ts.free.SelectionUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

@RunWith(RobolectricTestRunner.class)
public class SearchResourceRsv_v2Test {

    /** Searching by a group picked in its popup lists that group's bookings of the date range. */
    @Test
    public void groupSearchListsThatGroupsBookingsInTheRange() {
        Context ctx = RuntimeEnvironment.getApplication();
        new ConfigStore(ctx).initializeDatabase("en");
        // Runs AsyncTask work at once on the calling thread, so searches finish inside
        // performClick.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // The saved range runs from 10 March 00:00 to 20 March 23:56, 2031; the month is a
        // zero-based Calendar constant.
        SelectionUtils.saveBoundary(ctx, true, at(2031, Calendar.MARCH, 10, 0, 0));
        SelectionUtils.saveBoundary(ctx, false, at(2031, Calendar.MARCH, 20, 23, 56));
        SearchResourceRsv_v2 search = Robolectric.buildActivity(SearchResourceRsv_v2.class,
                new Intent(ctx, SearchResourceRsv_v2.class).putExtra("m", Integer.valueOf(1))).setup().get();

        DatabaseHelper db = new DatabaseHelper(ctx);
        ArrayList<HistoryRow> groups = GroupRepository.loadGroupEntries(search, db);
        long employee = (Long) EmployeeDao.getEmployeeNameMap(ctx, db).keySet().iterator().next();
        // Takes the first two stored groups; "blue" and "red" are only labels.
        long blue = groups.get(0).getId(), red = groups.get(1).getId();
        book(search, 2031, Calendar.MARCH, 12, "Blue in range", -1, employee, blue);
        book(search, 2031, Calendar.MARCH, 13, "Red in range", -1, employee, red);
        // 22 March falls after the range end, so this blue booking must stay out of the results.
        book(search, 2031, Calendar.MARCH, 22, "Blue later", -1, employee, blue);

        search.findViewById(R.id.srchPerSrvc_service_spinner_btn).performClick();
        LinearLayout items = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow()
                .getContentView().findViewById(R.id.items_list_ll);
        String blueName = groups.get(0).getValues().getAsString(ctx.getString(R.string.tc_cugrp_name));
        for (int i = 0; i < items.getChildCount(); i++) {
            // Clicks the popup button whose text equals the first group's name.
            if (blueName.contentEquals(((Button) items.getChildAt(i)).getText())) items.getChildAt(i).performClick();
        }
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(List.of("Blue in range"), shownTitles(search.findViewById(R.id.rows_recycler_view)));
    }
}
