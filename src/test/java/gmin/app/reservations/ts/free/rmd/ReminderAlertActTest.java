/*
 * Drives the reminder alert screen through Robolectric, together with the alarm service it
 * interrupts. Each test builds the alert from an intent that carries a date in the "fy", "fm" and
 * "fd" extras. The intent also carries two parallel string lists, "dta" with times and "ita" with
 * titles, which the screen shows as one row per pair. The first test starts AlarmAudioService and
 * waits for its vibration and wake lock. It then presses OK and checks that the service's thread
 * ends, the lock is released and a "BT" service start is sent. The other tests check the row click
 * into the main grid and the empty screen.
 */
package gmin.app.reservations.ts.free.rmd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.PowerManager;
import android.os.Vibrator;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.support.ConfigStore;

import gmin.app.reservations.ts.free.CsAppMl21Activity;
import gmin.app.reservations.ts.free.R;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPowerManager;

/** The reminder alert screen over the ringing alarm of AlarmAudioService. */
@RunWith(RobolectricTestRunner.class)
public class ReminderAlertActTest {

    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.WAKE_LOCK); // granted at install
        // Seeds the configuration database in English before any screen or service reads its
        // settings.
        new ConfigStore(app).initializeDatabase("en");
    }

    private Intent alert() {
        return new Intent(app, ReminderAlertAct.class)
                .putExtra("fy", 2030).putExtra("fm", 4).putExtra("fd", 7)
                .putStringArrayListExtra("dta", new ArrayList<>(Arrays.asList("10:00", "11:30")))
                .putStringArrayListExtra("ita", new ArrayList<>(Arrays.asList("Oil change", "Tyres")));
    }

    @Test
    public void okOnTheAlertStopsTheRingingAlarm() throws Exception {
        ConfigStore.setConfigValue(app, app.getString(R.string.appCfg_alertPeriodMs), "20");
        ((AudioManager) app.getSystemService(Context.AUDIO_SERVICE)).setRingerMode(AudioManager.RINGER_MODE_VIBRATE);
        Vibrator vibrator = (Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE);
        // The "alen" flag starts out true here; the row test shows that the alert screen writes it
        // back to false.
        app.getSharedPreferences(app.getPackageName(), 0).edit().putBoolean("alen", true).commit();

        // startCommand runs onStartCommand synchronously, but the alarm runs on the service's
        // alarmThread, so the state must be polled below.
        AlarmAudioService audio = Robolectric.buildService(AlarmAudioService.class).create().startCommand(0, 1).get();
        // Polls at most 200 times 10 ms, about 2 s, until the vibrator shadow records a 350 ms
        // vibration; with the ringer in vibrate mode, this shows the alarm thread is running.
        for (int i = 0; i < 200 && shadowOf(vibrator).getMilliseconds() != 350; i++) Thread.sleep(10);
        assertEquals(350, shadowOf(vibrator).getMilliseconds());
        PowerManager.WakeLock lock = ShadowPowerManager.getLatestWakeLock();
        assertTrue(lock.isHeld());

        ReminderAlertAct act = Robolectric.buildActivity(ReminderAlertAct.class, alert()).setup().get();
        LinearLayout rows = act.findViewById(R.id.items_ll);
        assertEquals(2, rows.getChildCount());
        // Rows follow list order, so index 1 pairs the second time "11:30" with the second title
        // "Tyres".
        LinearLayout row = (LinearLayout) rows.getChildAt(1);
        assertEquals("11:30", ((TextView) row.getChildAt(0)).getText().toString());
        assertEquals("Tyres", ((TextView) row.getChildAt(1)).getText().toString());

        act.findViewById(R.id.ok_btn).performClick();
        assertTrue(act.isFinishing());
        // Waits up to 2 s for the alarm thread to end before checking that it stopped and released
        // the wake lock.
        audio.alarmThread.join(2000);
        assertFalse(audio.alarmThread.isAlive());
        assertFalse(lock.isHeld());
        Intent told = shadowOf(app).getNextStartedService();
        assertEquals("BT", told.getAction());
        assertEquals(0, told.getIntExtra("bst", -1));
    }

    @Test
    public void aRowOpensTheMainGridOnTheRemindedDay() {
        ReminderAlertAct act = Robolectric.buildActivity(ReminderAlertAct.class, alert()).setup().get();
        ((LinearLayout) act.findViewById(R.id.items_ll)).getChildAt(0).performClick();

        Intent grid = shadowOf(act).getNextStartedActivity();
        assertEquals(CsAppMl21Activity.class.getName(), grid.getComponent().getClassName());
        assertEquals(2030, grid.getIntExtra("y", -1));
        assertEquals(4, grid.getIntExtra("m", -1));
        assertEquals(7, grid.getIntExtra("d", -1));
        // The read defaults to true, so the check passes only if the screen actually wrote false
        // to "alen".
        assertFalse(app.getSharedPreferences(app.getPackageName(), 0).getBoolean("alen", true));
        assertTrue(act.isFinishing());
    }

    @Test
    public void withoutItsDateTheAlertOpensEmpty() {
        // An intent with no extras gives the screen no date and no lists, so no rows are added.
        ReminderAlertAct act = Robolectric.buildActivity(ReminderAlertAct.class,
                new Intent(app, ReminderAlertAct.class)).setup().get();
        assertEquals(0, ((LinearLayout) act.findViewById(R.id.items_ll)).getChildCount());
    }
}
