/*
 * Opens the absences report's employee dialog the way a user does, from the report button of the
 * absences screen, and exports the report. The setup captures the started intent, builds the
 * dialog from it, and keeps the first listed employee's name and checkbox. AsyncTask work is
 * queued on a paused executor, so each test decides when the export runs. runAll executes the
 * export, then idling the main looper delivers its result and the viewer start. Google sign-in is
 * faked through the static signed-in account, which each test clears afterwards.
 */
package gmin.app.reservations.ts.free.rpt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;

import app.support.AbsenceRepository;
import app.support.ConfigStore;
import app.support.DatabaseHelper;
import app.support.EmployeeDao;

import gmin.app.reservations.ts.free.ActHtmlViewer;
import gmin.app.reservations.ts.free.EmployeeAbsencesAct;
import gmin.app.reservations.ts.free.R;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Calendar;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowPausedAsyncTask;

@RunWith(RobolectricTestRunner.class)
public class SelEmpl4absrptDlgTest {
    private Context ctx;
    private DatabaseHelper db;
    /**
     * Queues AsyncTask work instead of running it; nothing runs until runAll is called.
     */
    private final PausedExecutorService background = new PausedExecutorService();
    private SelEmpl4absrptDlg dlg;
    private CheckBox firstBox;
    private String firstName;

    /** The absences screen's report button opens the dialog, listing the employees by name. */
    @Before
    public void openFromTheAbsencesScreen() {
        ctx = RuntimeEnvironment.getApplication();
        new ConfigStore(ctx).initializeDatabase("en");
        db = new DatabaseHelper(ctx);
        // Must be installed before the dialog is built so that the dialog's tasks land on this
        // executor.
        ShadowPausedAsyncTask.overrideExecutor(background);
        EmployeeAbsencesAct absences = Robolectric.buildActivity(EmployeeAbsencesAct.class,
                new Intent(ctx, EmployeeAbsencesAct.class)).setup().get();
        absences.findViewById(R.id.htm_btn).performClick();
        Intent open = shadowOf(absences).getNextStartedActivity();
        dlg = Robolectric.buildActivity(SelEmpl4absrptDlg.class, open).setup().get();
        // Each employee row is a RelativeLayout with the name TextView first and its CheckBox
        // second.
        RelativeLayout row = (RelativeLayout) ((LinearLayout) dlg.findViewById(R.id.html_items_dialog1)).getChildAt(0);
        firstName = ((TextView) row.getChildAt(0)).getText().toString();
        firstBox = (CheckBox) row.getChildAt(1);
    }

    @After
    public void signOut() {
        // The signed-in account is static and outlives a test, so it is reset to keep the sign-in
        // test starting signed out.
        GoogleSignIn.setSignedInAccount(null);
    }

    private long employeeNamed(String name) {
        // Searches the map by value and rebuilds the map on every pass; returns -1 when no
        // employee has that name.
        for (Object id : EmployeeDao.getEmployeeNameMap(ctx, db).keySet())
            if (name.equals(EmployeeDao.getEmployeeNameMap(ctx, db).get(id))) return (Long) id;
        return -1;
    }

    /**
     * With an employee checked, OK writes the absences report of the dialog's range, which holds
     * that employee's absence with its days, and opens it in the viewer.
     */
    @Test
    public void reportOfTheCheckedEmployeeHoldsItsAbsence() throws Exception {
        long employee = employeeNamed(firstName);
        // The absence runs from 00:01 three days ahead to 23:59 on the following day, touching two
        // calendar days; the report shows this as the 2 in its width:3em cell.
        Calendar from = Calendar.getInstance();
        from.add(Calendar.DAY_OF_MONTH, 3);
        from.set(Calendar.HOUR_OF_DAY, 0);
        from.set(Calendar.MINUTE, 1);
        Calendar to = (Calendar) from.clone();
        to.add(Calendar.DAY_OF_MONTH, 1);
        to.set(Calendar.HOUR_OF_DAY, 23);
        to.set(Calendar.MINUTE, 59);
        ContentValues cv = new ContentValues();
        cv.put(ctx.getString(R.string.tc_absence_employee_id), employee);
        cv.put(ctx.getString(R.string.tc_absence_from_ts), from.getTimeInMillis());
        cv.put(ctx.getString(R.string.tc_absence_to_ts), to.getTimeInMillis());
        // The angle brackets check that the report escapes text, expecting "&lt;course&gt;".
        cv.put(ctx.getString(R.string.tc_absence_descr), "Training <course>");
        AbsenceRepository.insertAbsence(cv, ctx, db);

        // OK stays disabled until at least one employee is checked.
        assertFalse(dlg.findViewById(R.id.ok_btn).isEnabled());
        firstBox.setChecked(true);
        assertTrue(dlg.findViewById(R.id.ok_btn).isEnabled());
        GoogleSignIn.setSignedInAccount(new GoogleSignInAccount(new Account("owner@example.com", "com.google")));
        dlg.findViewById(R.id.ok_btn).performClick();
        // Runs the queued export, then idles the main looper so its completion starts the viewer.
        background.runAll();
        shadowOf(Looper.getMainLooper()).idle();

        Intent view = shadowOf(dlg).getNextStartedActivity();
        assertEquals(ActHtmlViewer.class.getName(), view.getComponent().getClassName());
        // The viewer intent carries the written file's path in "fp".
        String html = new String(Files.readAllBytes(new File(view.getStringExtra("fp")).toPath()), StandardCharsets.UTF_8);
        assertTrue(html.contains(firstName));
        assertTrue(html.contains("Training &lt;course&gt;"));
        assertTrue(html.contains("<td style=\"width:3em;\">2</td>"));
    }

    /** Without a signed-in account, OK asks for sign-in first and exports once it succeeds. */
    @Test
    public void withoutAnAccountTheReportWaitsForSignIn() {
        firstBox.setChecked(true);
        dlg.findViewById(R.id.ok_btn).performClick();
        background.runAll();
        // With no account set, the first started activity is the sign-in request, and no viewer
        // follows yet.
        Intent signIn = shadowOf(dlg).getNextStartedActivity();
        assertEquals("com.google.android.gms.auth.GOOGLE_SIGN_IN", signIn.getAction());
        assertNull(shadowOf(dlg).getNextStartedActivity());

        GoogleSignIn.setSignedInAccount(new GoogleSignInAccount(new Account("owner@example.com", "com.google")));
        // Delivers RESULT_OK for the sign-in request; with an account now set, this resumes the
        // export.
        shadowOf(dlg).receiveResult(signIn, Activity.RESULT_OK, new Intent());
        background.runAll();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(ActHtmlViewer.class.getName(), shadowOf(dlg).getNextStartedActivity().getComponent().getClassName());
    }
}
