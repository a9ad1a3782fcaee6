/*
 * Robolectric tests that take CsAppStartActivity from creation, through its background
 * startThread, to the launch of CsAppMl21Activity. Before each test, a preference is written and
 * every manifest permission is granted, so the start runs without prompting. Each test waits on
 * startThread first. It then idles the main looper, so the work that thread posted back runs
 * before the next started activity is read.
 */
package gmin.app.reservations.ts.free;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class CsAppStartConsentTest {

    /** Ads on, no subscription, and every permission the start asks for already granted. */
    @Before
    public void adsOnAndPermissionsGranted() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // commit() writes synchronously, unlike apply(), so the long value 1 is stored under that
        // string resource's key before the activity built in a test reads the preferences.
        app.getSharedPreferences(app.getPackageName(), Context.MODE_PRIVATE).edit()
                .putLong(app.getString(R.string.FCMRC_CMTX_7013), 1).commit();
        // The granted permissions are the ones the manifest requests, read through
        // GET_PERMISSIONS, so no runtime permission request can stop the start.
        shadowOf(app).grantPermissions(app.getPackageManager()
                .getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions);
    }

    /**
     * With ads on and no subscription the start asks for consent; offline the consent check fails
     * with an internet error, and that failure is what takes the start on to the main screen.
     */
    @Test
    public void offlineConsentCheckLeadsToTheMainScreen() throws Exception {
        CsAppStartActivity start = Robolectric.buildActivity(CsAppStartActivity.class).setup().get();
        // The wait is capped at 20 seconds. If the thread is still running after that, the
        // assertions run anyway instead of the test hanging.
        start.startThread.join(20000);
        // The first stage the start recorded must be its consent stage; otherwise the offline path
        // below was never taken.
        assertEquals(start.stageFirst, start.consentStage);
        // Without this idle, the callbacks posted by the start thread would not have run, and no
        // activity would have been started yet.
        shadowOf(Looper.getMainLooper()).idle();

        Intent next = shadowOf(start).getNextStartedActivity();
        assertEquals(CsAppMl21Activity.class.getName(), next.getComponent().getClassName());
    }

    /**
     * Coming back to the start screen after its start work is done, while the consent answer is
     * still pending, does not close it; the answer then takes the start on to the main screen.
     */
    @Test
    public void startingAgainAfterTheStartWorkIsDoneKeepsTheScreenOpen() throws Exception {
        ActivityController<CsAppStartActivity> controller = Robolectric.buildActivity(CsAppStartActivity.class).create().start();
        CsAppStartActivity start = controller.get();
        start.startThread.join(20000);
        // The same instance is stopped and restarted after startThread has finished, so onRestart
        // and a second onStart run on a start whose work is already done.
        controller.stop().restart().start();
        assertFalse(start.isFinishing());

        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(CsAppMl21Activity.class.getName(),
                shadowOf(start).getNextStartedActivity().getComponent().getClassName());
    }
}
