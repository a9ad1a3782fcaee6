/*
 * Follows a booking's reminder from save to notification through Robolectric's shadows of
 * AlarmManager, NotificationManager, PackageManager and Vibrator. saveBookingTomorrow inserts the
 * booking and has to come first. reminderComesDue then moves its reminder row into the past so the
 * receivers treat it as due. Tests call ReminderReceiver2 or BootCompleteReceiver directly, or
 * broadcast boot, then check posted notifications, started or stopped services and set alarms; one
 * enqueues BgWorkerAudio and waits on the vibrator. tearDown closes the database and clears the
 * WorkManager delegate, since both outlive a test.
 */
package gmin.app.reservations.ts.free.rmd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.ServiceInfo;
import android.media.AudioManager;
import android.os.Looper;
import android.os.Vibrator;

import androidx.work.Configuration;
import androidx.work.Data;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;
import androidx.work.impl.WorkManagerImpl;
import androidx.work.impl.utils.taskexecutor.WorkManagerTaskExecutor;

import app.support.ConfigStore;
import app.support.DatabaseHelper;
import app.support.DateUtils;
import app.support.HistoryRow;
import app.support.ReminderDao;
import app.support.ReservationRepository;

import gmin.app.reservations.ts.free.R;

import java.util.Calendar;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

/**
 * A booking's reminder: its alarm set when the booking is saved, the check that the alarm's
 * receiver (and the boot receiver) runs through WorkManager, the notification it posts, and the
 * notification's delete intent that stops the alarm.
 */
@RunWith(RobolectricTestRunner.class)
public class ReminderAlarmTest {

    private Application app;
    private DatabaseHelper db;
    /**
     * The real system service; its shadow records every alarm set through it.
     */
    private AlarmManager alarms;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        new ConfigStore(app).initializeDatabase("en");
        db = new DatabaseHelper(app);
        alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        // WorkManager as its startup provider sets it up, with its executors on this thread
        Configuration cfg = new Configuration.Builder()
                .setExecutor(Runnable::run).setTaskExecutor(Runnable::run).build();
        // Until tearDown clears it, this delegate is what WorkManager.getInstance returns
        // throughout the process.
        WorkManagerImpl.setDelegate(new WorkManagerImpl(app, cfg,
                new WorkManagerTaskExecutor(cfg.getTaskExecutor()), true));
    }

    @After
    public void tearDown() {
        db.close();
        WorkManagerImpl.setDelegate(null);
    }

    /** Saves a booking tomorrow at 10:00 with a reminder (of the given kind) 15 minutes before it. */
    private Calendar saveBookingTomorrow(int reminderKind) {
        // Tomorrow at 10:00:00.000 local time, so the reminder at 09:45 is always in the future
        // when saved.
        Calendar at = Calendar.getInstance();
        at.add(Calendar.DAY_OF_MONTH, 1);
        at.set(Calendar.HOUR_OF_DAY, 10);
        at.set(Calendar.MINUTE, 0);
        at.set(Calendar.SECOND, 0);
        at.set(Calendar.MILLISECOND, 0);
        ContentValues cv = new ContentValues();
        cv.put(app.getString(R.string.tc_rsv_year), at.get(Calendar.YEAR));
        // The month is stored as Calendar's zero-based value, with January as 0.
        cv.put(app.getString(R.string.tc_rsv_month), at.get(Calendar.MONTH));
        cv.put(app.getString(R.string.tc_rsv_day), at.get(Calendar.DAY_OF_MONTH));
        cv.put(app.getString(R.string.tc_rsv_hour), 10);
        cv.put(app.getString(R.string.tc_rsv_minute), 0);
        cv.put(app.getString(R.string.tc_rsv_duration), 30);
        cv.put(app.getString(R.string.tc_rsv_title), "Oil change");
        cv.put(app.getString(R.string.tc_rsv_grp_id), 1);
        cv.put(app.getString(R.string.tc_rsv_persons_list), "1"); // a customer of the start's data
        // reminderKind is the string resource id of the column to set, for the plain or the SMS
        // reminder. The value 2 gives the 15-minute lead that the first test asserts.
        cv.put(app.getString(reminderKind), 2);
        // Only the insert runs, so the insert itself must set the reminder alarm.
        ReservationRepository.insert(app, db, cv);
        return at;
    }

    /**
     * Returns the first alarm whose PendingIntent explicitly targets the given receiver class, or
     * null if there is none. Implicit intents are skipped.
     */
    private ShadowAlarmManager.ScheduledAlarm alarmFor(Class<?> receiver) {
        for (ShadowAlarmManager.ScheduledAlarm a : shadowOf(alarms).getScheduledAlarms()) {
            Intent i = shadowOf(a.operation).getSavedIntent();
            if (i.getComponent() != null && i.getComponent().getClassName().equals(receiver.getName()))
                return a;
        }
        return null;
    }

    private Notification onlyNotification() {
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Fails if anything besides the one expected notification was posted.
        assertEquals(1, shadowOf(nm).getAllNotifications().size());
        return shadowOf(nm).getAllNotifications().get(0);
    }

    @Test
    public void savedBookingSetsItsReminderAlarmWhoseFiringPostsTheNotification() throws Exception {
        Calendar at = saveBookingTomorrow(R.string.tc_rsv_reminder_mode);

        ShadowAlarmManager.ScheduledAlarm reminder = alarmFor(ReminderReceiver2.class);
        assertNotNull(reminder);
        // The trigger is 10:00 tomorrow minus 15 × 60000 ms, that is 09:45 tomorrow, as wall-clock
        // time that wakes the device.
        assertEquals(at.getTimeInMillis() - 15 * 60000L, reminder.getTriggerAtMs());
        assertEquals(AlarmManager.RTC_WAKEUP, reminder.getType());

        reminderComesDue();
        // The receiver gets the alarm's saved intent, the same intent AlarmManager would deliver.
        new ReminderReceiver2().onReceive(app, shadowOf(reminder.operation).getSavedIntent());
        // Runs work that the receiver or its WorkManager job posted to the main looper.
        shadowOf(Looper.getMainLooper()).idle();

        Notification n = onlyNotification();
        assertTrue(n.extras.getString(Notification.EXTRA_TITLE).startsWith(DateUtils.formatDateTime(app, at)));
        assertEquals(AlarmAudioService.class.getName(),
                shadowOf(app).getNextStartedService().getComponent().getClassName());
        // The "alen" flag is true once the reminder has fired.
        assertTrue(app.getSharedPreferences(app.getPackageName(), 0).getBoolean("alen", false));
        // With argument 0 the reminder query is empty once the reminder has fired.
        assertTrue(ReminderDao.getReminders(app, db, 0).isEmpty());

        // swiping the notification away stops the alarm
        new ReminderReceiver2().onReceive(app, shadowOf(n.deleteIntent).getSavedIntent());
        // The default is true here, so only an explicit false written by the delete handling
        // passes.
        assertFalse(app.getSharedPreferences(app.getPackageName(), 0).getBoolean("alen", true));
        assertEquals(AlarmAudioService.class.getName(),
                shadowOf(app).getNextStoppedService().getComponent().getClassName());
    }

    /** The time of the booking's one reminder comes: its row is due now. */
    private void reminderComesDue() {
        // Assumes the booking produced exactly one row for this query with argument 1.
        HistoryRow due = ReminderDao.getReminders(app, db, 1).get(0);
        ContentValues now = new ContentValues();
        // Setting the time one second in the past makes the row due under either a < or a <=
        // comparison with now.
        now.put(app.getString(R.string.tc_rmd_ts), System.currentTimeMillis() - 1000);
        ReminderDao.updateReminder(due.getId(), now, app, db);
    }

    @Test
    public void dueSmsReminderWithoutTheSmsAddOnPostsItsNotice() {
        saveBookingTomorrow(R.string.tc_rsv_sms_reminder_mode);
        reminderComesDue();
        // The boot receiver also processes due reminders. With no SMS add-on installed, it posts
        // the error notice instead of sending.
        new BootCompleteReceiver().onReceive(app, new Intent(Intent.ACTION_BOOT_COMPLETED));
        shadowOf(Looper.getMainLooper()).idle();

        Notification n = onlyNotification();
        assertEquals(app.getString(R.string.text_msgTxProblem), n.extras.getString(Notification.EXTRA_TITLE));
        assertEquals(app.getString(R.string.text_Err_SmsLibNotInstalled),
                n.extras.getCharSequence(Notification.EXTRA_BIG_TEXT).toString());
    }

    @Test
    public void dueSmsReminderGoesToTheInstalledSmsAddOnWithItsFourExtras() {
        // Registers the add-on package with both service names taken from resources, so queries to
        // the package manager see it installed.
        PackageInfo addOn = new PackageInfo();
        addOn.packageName = app.getString(R.string.libsms_pkg);
        addOn.services = new ServiceInfo[] { new ServiceInfo(), new ServiceInfo() };
        addOn.services[0].name = app.getString(R.string.libsms_sms_srvcD);
        addOn.services[1].name = app.getString(R.string.libsms_sms_srvcR);
        // Each service also needs the package name for its component to resolve.
        for (ServiceInfo si : addOn.services) si.packageName = addOn.packageName;
        shadowOf(app.getPackageManager()).installPackage(addOn);
        saveBookingTomorrow(R.string.tc_rsv_sms_reminder_mode);
        reminderComesDue();
        new BootCompleteReceiver().onReceive(app, new Intent(Intent.ACTION_BOOT_COMPLETED));
        shadowOf(Looper.getMainLooper()).idle();

        // The first started service must be the add-on's R service, carrying the four extras.
        Intent sms = shadowOf(app).getNextStartedService();
        assertEquals(app.getString(R.string.libsms_pkg), sms.getComponent().getPackageName());
        assertEquals(app.getString(R.string.libsms_sms_srvcR), sms.getComponent().getClassName());
        assertEquals(app.getString(R.string.app_name), sms.getStringExtra("an"));
        assertEquals(1, sms.getStringArrayListExtra("cn").size());
        // "tn" holds the phone number of the customer seeded at start-up and named in the booking.
        assertEquals("+41601601601", sms.getStringArrayListExtra("tn").get(0));
        assertEquals(1, sms.getStringArrayListExtra("ts").size());
    }

    @Test
    public void theAudioWorkRingsTheAlarmWhereTheServiceCannotStart() throws Exception {
        // The configured alert period is "20". Vibrate ringer mode lets the test read the outcome
        // from the vibrator shadow.
        ConfigStore.setConfigValue(app, app.getString(R.string.appCfg_alertPeriodMs), "20");
        ((AudioManager) app.getSystemService(Context.AUDIO_SERVICE)).setRingerMode(AudioManager.RINGER_MODE_VIBRATE);
        Vibrator vibrator = (Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE);
        // "alen" is set before the work runs and cleared after the wait.
        app.getSharedPreferences(app.getPackageName(), 0).edit().putBoolean("alen", true).commit();

        WorkManager.getInstance(app).enqueue(new OneTimeWorkRequest.Builder(BgWorkerAudio.class)
                .setInputData(new Data.Builder().putString("act", "BB").build()).build());
        shadowOf(Looper.getMainLooper()).idle();
        // The work may run off this thread, so the test polls up to 200 × 10 ms = 2 s and stops as
        // soon as the vibrator reports 350 ms.
        for (int i = 0; i < 200 && shadowOf(vibrator).getMilliseconds() != 350; i++) Thread.sleep(10);
        app.getSharedPreferences(app.getPackageName(), 0).edit().putBoolean("alen", false).commit();
        assertEquals(350, shadowOf(vibrator).getMilliseconds());
    }

    @Test
    public void bootSetsTheAlarmsAgain() {
        saveBookingTomorrow(R.string.tc_rsv_reminder_mode);
        // All alarms are cancelled, so only the boot handling can set them again.
        for (ShadowAlarmManager.ScheduledAlarm a : shadowOf(alarms).getScheduledAlarms())
            alarms.cancel(a.operation);

        // A real broadcast reaches receivers declared in the manifest, so the boot receiver's
        // registration is exercised along with its onReceive.
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED).setPackage(app.getPackageName()));
        shadowOf(Looper.getMainLooper()).idle();

        assertNotNull(alarmFor(ReminderReceiver2.class));
        // Boot must also set an alarm aimed back at BootCompleteReceiver itself.
        assertNotNull(alarmFor(BootCompleteReceiver.class));
    }
}
