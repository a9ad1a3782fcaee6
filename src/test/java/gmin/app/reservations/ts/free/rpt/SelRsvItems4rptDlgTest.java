/*
 * Walks the booking report from the main screen's menu to the HTML viewer's share action in one
 * test. A booking is inserted with the same columns the add screen writes, and the menu popup's
 * report item starts the report dialog. The dialog's OK runs the export on a paused AsyncTask
 * executor while the button stays disabled. Two viewer intents follow, and both files must hold
 * the booking's escaped title, its note and the employee's name. The list report is then opened in
 * ActHtmlViewer, whose header shows the file path and whose share button sends the file through
 * the app's content provider.
 */
package gmin.app.reservations.ts.free.rpt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.widget.TextView;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;

import app.support.ConfigStore;
import app.support.CuGroupQueries;
import app.support.DatabaseHelper;
import app.support.EmployeeDao;
import app.support.HistoryRow;
import app.support.ReservationDb;

import gmin.app.reservations.ts.free.ActHtmlViewer;
import gmin.app.reservations.ts.free.CsAppMl21Activity;
import gmin.app.reservations.ts.free.R;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Calendar;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowPausedAsyncTask;

@RunWith(RobolectricTestRunner.class)
public class SelRsvItems4rptDlgTest {

    @After
    public void signOut() {
        // Clears the static account so that later tests start signed out.
        GoogleSignIn.setSignedInAccount(null);
    }

    /**
     * The main menu's report item opens the report dialog for the shown days; its OK writes the
     * HTML report, which holds a booking stored as the add screen stores it, and opens the viewer
     * on that file, which shows and shares it.
     */
    @Test
    public void reportOfTheShownDaysHoldsTheBookingAndOpensInTheViewer() throws Exception {
        Context ctx = RuntimeEnvironment.getApplication();
        new ConfigStore(ctx).initializeDatabase("en");
        DatabaseHelper db = new DatabaseHelper(ctx);
        // AsyncTasks queue here until runAll, which lets the test see the OK button disabled while
        // the export is pending.
        PausedExecutorService background = new PausedExecutorService();
        ShadowPausedAsyncTask.overrideExecutor(background);

        Calendar today = Calendar.getInstance();
        CsAppMl21Activity main = Robolectric.buildActivity(CsAppMl21Activity.class,
                new Intent(ctx, CsAppMl21Activity.class)).setup().get();
        // Takes the first employee record as the booking's owner; that name is read back later for
        // the report check.
        long employee = ((HistoryRow) EmployeeDao.listEmployeeRecords(ctx, db).get(0)).getId();
        ContentValues cv = new ContentValues();
        cv.put(ctx.getString(R.string.tc_rsv_emp_id), employee);
        cv.put(ctx.getString(R.string.tc_rsv_year), today.get(Calendar.YEAR));
        // The month is stored zero-based, as Calendar gives it.
        cv.put(ctx.getString(R.string.tc_rsv_month), today.get(Calendar.MONTH));
        cv.put(ctx.getString(R.string.tc_rsv_day), today.get(Calendar.DAY_OF_MONTH));
        cv.put(ctx.getString(R.string.tc_rsv_hour), 10);
        cv.put(ctx.getString(R.string.tc_rsv_minute), 15);
        cv.put(ctx.getString(R.string.tc_rsv_end_hour), 11);
        cv.put(ctx.getString(R.string.tc_rsv_end_minute), 0);
        cv.put(ctx.getString(R.string.tc_rsv_duration), -1);
        // The ampersand checks HTML escaping: the report must contain "Colour &amp; cut".
        cv.put(ctx.getString(R.string.tc_rsv_title), "Colour & cut");
        cv.put(ctx.getString(R.string.tc_rsv_note), "bring photos");
        cv.put(ctx.getString(R.string.tc_rsv_grp_id), CuGroupQueries.findDefaultGroupId(ctx));
        cv.put(ctx.getString(R.string.tc_rsv_persons_list), "");
        cv.put(ctx.getString(R.string.tc_rsv_vehicle_id), -1L);
        cv.put(ctx.getString(R.string.tc_rsv_state), ctx.getResources().getInteger(R.integer.APPOINTMENT_STATE_OK));
        // The booking is dated today and inserted with the set-up main activity as context, so it
        // falls within the days the report covers.
        ReservationDb.insertReservation(cv, main, db);

        main.findViewById(R.id.menu_btn).performClick();
        // The menu button opens a popup window, and the report item is looked up in the latest
        // popup.
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.app_opt_save2file).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent open = shadowOf(main).getNextStartedActivity();
        // The main screen may start other activities first, so intents are skipped until the
        // report dialog's intent is reached.
        while (!SelRsvItems4rptDlg.class.getName().equals(open.getComponent().getClassName()))
            open = shadowOf(main).getNextStartedActivity();

        SelRsvItems4rptDlg dlg = Robolectric.buildActivity(SelRsvItems4rptDlg.class, open).setup().get();
        GoogleSignIn.setSignedInAccount(new GoogleSignInAccount(new Account("owner@example.com", "com.google")));
        dlg.findViewById(R.id.ok_btn).performClick();
        // OK disables itself at once and is enabled again only after the task has run and its
        // result has reached the main looper.
        assertFalse(dlg.findViewById(R.id.ok_btn).isEnabled());
        background.runAll();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(dlg.findViewById(R.id.ok_btn).isEnabled());

        // the day grid report, then the list of the dialog's range; both hold the booking
        Intent full = shadowOf(dlg).getNextStartedActivity(), view = shadowOf(dlg).getNextStartedActivity();
        // The second intent is the range list, whose file name starts with "Rpt_".
        assertTrue(new File(view.getStringExtra("fp")).getName().startsWith("Rpt_"));
        File report = new File(view.getStringExtra("fp"));
        // Both the grid report and the list report open in the viewer, and both must carry the
        // booking.
        for (Intent shown : new Intent[]{view, full}) {
            assertEquals(ActHtmlViewer.class.getName(), shown.getComponent().getClassName());
            String html = new String(Files.readAllBytes(new File(shown.getStringExtra("fp")).toPath()), StandardCharsets.UTF_8);
            assertTrue(html.contains("Colour &amp; cut"));
            assertTrue(html.contains("bring photos"));
            assertTrue(html.contains(EmployeeDao.getEmployeeName(employee, ctx, db)));
        }

        ActHtmlViewer viewer = Robolectric.buildActivity(ActHtmlViewer.class, view).setup().get();
        // Advances the main looper clock 300 ms so any delayed work posted by the viewer runs
        // before checking that the viewer has not finished.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertFalse(viewer.isFinishing());
        assertEquals(report.getAbsolutePath(), ((TextView) viewer.findViewById(R.id.hdr_label)).getText().toString());
        viewer.findViewById(R.id.share_btn).performClick();
        // Share starts a chooser that wraps the ACTION_SEND intent in EXTRA_INTENT.
        Intent chooser = shadowOf(viewer).getNextStartedActivity();
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        Uri shared = share.getData();
        // The file is shared as a content URI under the package name plus ".provider", not as a
        // file path.
        assertEquals("content", shared.getScheme());
        assertEquals(ctx.getPackageName() + ".provider", shared.getAuthority());
    }
}
