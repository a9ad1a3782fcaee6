/*
 * Tests the web calendar screen and its services against a WebCalServer started at the app's
 * configured server URL before each test and stopped after it. Screen actions and the scheduler
 * only start IntentServices. runStarted takes the next started service intent, checks its class,
 * runs it on the test thread and idles the main looper so the result dialog appears. The tests
 * then check stored config values, the dialog text and what the server holds for the calendar's
 * directory.
 */
package gmin.app.reservations.ts.free.webcal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.app.Application;
import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;

import app.support.ConfigStore;
import app.support.ReminderScheduler;

import gmin.app.reservations.ts.free.R;

import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import standin.WebCalServer;

@RunWith(RobolectricTestRunner.class)
public class ActWebCalTest {

    private Application app;
    private WebCalServer server;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        new ConfigStore(app).initializeDatabase("en");
        server = new WebCalServer(app.getString(R.string.webCal_serverUrl)).start();
    }

    @After
    public void tearDown() {
        server.stop();
        // Clears the signed-in account so it cannot carry over into the next test.
        GoogleSignIn.setSignedInAccount(null);
    }

    /** The test's own purchase of the web calendar, as the billing screen stores it. */
    private void buyWebCal() {
        // Writes the purchase time into the package-named preferences; commit writes
        // synchronously, so the screen and the scheduler see it immediately.
        app.getSharedPreferences(app.getPackageName(), Context.MODE_PRIVATE).edit()
                .putLong("webcal.30", System.currentTimeMillis()).commit();
    }

    private void runStarted(Class<? extends IntentService> type) {
        Intent intent = shadowOf(app).getNextStartedService();
        assertNotNull("no service started", intent);
        assertEquals(type.getName(), intent.getComponent().getClassName());
        // Runs the service's intent handling directly instead of leaving it to a worker thread.
        Robolectric.buildIntentService(type, intent).create().handleIntent();
        ShadowLooper.idleMainLooper();
    }

    private String shownMessage() {
        // Reads the message text of the most recently shown dialog.
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.alert_text1)).getText().toString();
    }

    private String config(int key) {
        return ConfigStore.getConfigValue(app, app.getString(key));
    }

    @Test
    public void formIsRegisteredAndSentToTheServerAndItsAnswerShows() {
        buyWebCal();
        GoogleSignIn.setSignedInAccount(new GoogleSignInAccount(new Account("shop@example.com", "com.google")));
        ActWebCal act = Robolectric.buildActivity(ActWebCal.class).setup().get();
        ((EditText) act.findViewById(R.id.co_name_et)).setText("Corner Garage");
        ((EditText) act.findViewById(R.id.tel_no_et)).setText("555 0101");
        ((EditText) act.findViewById(R.id.password_et)).setText("s3cret");

        act.findViewById(R.id.ok_btn).performClick();
        // A new registration first gets a server directory, and only then sends the form, so the
        // two services must run in this order.
        runStarted(SrvcGetServerDir.class);
        runStarted(SrvcWebCal.class);

        String dir = ((TextView) act.findViewById(R.id.serverdir_tv)).getText().toString();
        // The directory the server assigned is digits only, and it is both shown and saved in the
        // config.
        assertTrue(dir, dir.matches("[0-9]+"));
        assertEquals(dir, config(R.string.appCfg_webCal_subDir));
        Map<String, String> calendar = server.calendar(dir);
        assertEquals("shop@example.com", calendar.get("cgae"));
        assertEquals("Corner Garage", calendar.get("con"));
        assertEquals("555 0101", calendar.get("cotel"));
        assertNotNull(calendar.get("gd"));
        assertEquals(app.getString(R.string.text_Updated), shownMessage());
        // A successful upload clears the pending company-data mark.
        assertFalse(ReminderScheduler.hasNewCoData(app));
    }

    @Test
    public void aCalendarTheServerRefusesShowsTheFailure() {
        buyWebCal();
        // This directory was never registered with the server, so the upload is refused and the
        // server keeps no calendar under it.
        ConfigStore.setConfigValue(app, app.getString(R.string.appCfg_webCal_subDir), "424242");
        ConfigStore.setConfigValue(app, app.getString(R.string.appCfg_webCal_pass), "s3cret");
        ActWebCal act = Robolectric.buildActivity(ActWebCal.class).setup().get();

        act.findViewById(R.id.ok_btn).performClick();
        runStarted(SrvcWebCal.class);

        assertEquals(app.getString(R.string.text_UpdateFailedEx), shownMessage());
        assertNull(server.calendar("424242"));
    }

    @Test
    public void companyDataMarkUploadsOnlyWhileTheWebCalendarIsPaidFor() {
        ConfigStore.setConfigValue(app, app.getString(R.string.appCfg_webCal_pass), "s3cret");
        ConfigStore.setConfigValue(app, app.getString(R.string.appCfg_webCal_coName), "Corner Garage");
        // Registers the calendar with the md5Hex of the same password that is stored in the
        // config, so the server accepts the uploads that follow.
        String dir = server.register(SrvcWebCal.md5Hex("s3cret"));
        ConfigStore.setConfigValue(app, app.getString(R.string.appCfg_webCal_subDir), dir);

        new ReminderScheduler().saveLastWebCalUpdate(app, System.currentTimeMillis(), 1);
        // Without a purchase, saving the update time starts no service and leaves the company data
        // marked as new.
        assertNull(shadowOf(app).getNextStartedService());
        assertTrue(ReminderScheduler.hasNewCoData(app));

        buyWebCal();
        new ReminderScheduler().saveLastWebCalUpdate(app, System.currentTimeMillis(), 1);
        runStarted(SrvcWebCal.class);
        assertEquals("Corner Garage", server.calendar(dir).get("con"));
        // This path uploads the company data without the "gd" value that the form submission
        // sends.
        assertNull(server.calendar(dir).get("gd"));
        assertFalse(ReminderScheduler.hasNewCoData(app));
    }

    /** A password change the server refuses keeps the stored password and shows the failure. */
    @Test
    public void aPasswordChangeTheServerRefusesKeepsTheOldPassword() {
        buyWebCal();
        String dir = server.register(SrvcWebCal.md5Hex("s3cret"));
        ConfigStore.setConfigValue(app, app.getString(R.string.appCfg_webCal_subDir), dir);
        // The stored password differs from the one registered with the server, so the change
        // request is refused.
        ConfigStore.setConfigValue(app, app.getString(R.string.appCfg_webCal_pass), "not-it");
        ActWebCal act = Robolectric.buildActivity(ActWebCal.class).setup().get();

        act.findViewById(R.id.password_chg_btn).performClick();
        // The change dialog is a popup window, so its views are reached through its content view.
        View dialog = shadowOf(app).getLatestPopupWindow().getContentView();
        ((EditText) dialog.findViewById(R.id.name_edit)).setText("n3w-pass");
        dialog.findViewById(R.id.ok_btn).performClick();
        ShadowLooper.idleMainLooper();
        runStarted(SrvcChgPass.class);

        assertEquals(app.getString(R.string.text_UpdateFailedEx), shownMessage());
        assertEquals("not-it", config(R.string.appCfg_webCal_pass));
        // The server still holds the hash of the original password, and the config keeps the old
        // value.
        assertEquals(SrvcWebCal.md5Hex("s3cret"), server.calendar(dir).get("cop"));
    }
}
