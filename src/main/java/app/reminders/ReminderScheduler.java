package app.reminders;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

import androidx.core.app.AlarmManagerCompat;
import androidx.work.Data;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;
import androidx.work.WorkRequest;

import app.support.ConfigStore;
import app.support.DatabaseHelper;
import app.support.DbTimestamps;
import app.support.GroupRepository;
import app.support.HistoryRow;
import app.support.NotificationHelper;
import app.support.ReminderDao;
import app.support.ReservationDb;
import app.support.DateUtils;
import app.support.TodoTaskDao;
import app.support.UserDatabase;
import app.support.VehicleDao;

import gmin.app.reservations.ts.free.R;
import gmin.app.reservations.ts.free.rmd.AlarmAudioService;
import gmin.app.reservations.ts.free.rmd.BgWorkerAudio;
import gmin.app.reservations.ts.free.rmd.BootCompleteReceiver;
import gmin.app.reservations.ts.free.rmd.ReminderReceiver2;

import java.util.ArrayList;
import java.util.Calendar;

public class ReminderScheduler
{

    class AlarmEntry implements Comparable<Object>
    {
        long recordId;
        long parentId;
        long triggerMillis;
        int type;

        public AlarmEntry(long precId, long prntId, long trgMls, int typ)
        {
            recordId = precId;
            parentId = prntId;

            triggerMillis = trgMls;
            type = typ;
        }

        /**
         * Uses explicit < and > instead of returning a difference, because subtracting two
         * millisecond longs and casting to int could overflow and flip the sign; equal times give
         * 0, so the order is ascending by trigger time.
         */
        public int compareByTime(AlarmEntry other)
        {
            if (this.triggerMillis < other.triggerMillis) return -1;
            if (this.triggerMillis > other.triggerMillis) return 1;
            return 0;
        }

        @Override
        public int compareTo(Object o)
        {
            // The cast is unchecked, so comparing against anything other than an AlarmEntry throws
            // ClassCastException.
            return this.compareByTime((AlarmEntry) o);
        }

        public long getTriggerMillis()
        {
            return triggerMillis;
        }

        public int getType()
        {
            return type;
        }

        @Override
        public String toString()
        {
            return "" + triggerMillis + " rtcAlarmType: " + type
                    + "" + recordId;
        }
    }

    /**
     * Builds the text shown after the date in a reservation notification, choosing the source from
     * the configured label option: title, person names, vehicle registration or group name. Any
     * blank result falls back to the group name and then to " ...".
     */
    private String getReminderLabel(long rsvId, Context mContext, DatabaseHelper dbHlp)
    {

        String label = "";

        // A negative id or a null context skips every lookup and returns the empty string, not the
        // " ..." placeholder.
        if (rsvId >= 0 && mContext != null)
        {

            ContentValues rsvValues = ReservationDb.getReservationValues(rsvId, mContext, dbHlp);
            if (rsvValues == null)
            {
                return "";
            }
            ContentValues groupValues = GroupRepository.loadGroupById(rsvValues.getAsLong(mContext.getResources().getString(R.string.tc_rsv_grp_id)), mContext, dbHlp);

            // Looked up before the option is known, but only the vehicle option uses it.
            String vehicle = VehicleDao.getRegistrationNo(rsvValues.getAsLong(mContext.getString(R.string.tc_rsv_vehicle_id)), mContext, dbHlp);
            // Integer.parseInt throws NumberFormatException unless the stored option is a numeric
            // string, so the config value must hold one of the OPT_LABEL_USE_* integers.
            int labelPref = Integer.parseInt(ConfigStore.getConfigValue(mContext, mContext.getResources().getString(R.string.app_cfg_param_use_as_label)));
            if (labelPref == mContext.getResources().getInteger(R.integer.OPT_LABEL_USE_TITLE))
            {
                label = rsvValues.getAsString(mContext.getString(R.string.tc_rsv_title));

                // A blank title falls back to the person names, built exactly as in the names
                // option below.
                if (label.trim().length() == 0)
                {
                    label = "";

                    // Example: persons with surname Kim and name Ana, then surname empty and name
                    // Ben, give "Kim Ana, Ben"; persons that fail to load are skipped and add no
                    // comma.
                    for (Long personId : ReservationDb.parseIdList(rsvValues.getAsString(mContext.getString(R.string.tc_rsv_persons_list))))
                    {
                        ContentValues personValues = UserDatabase.getUserSummaryValues(personId, mContext, dbHlp);
                        if (personValues == null)
                        {
                            continue;
                        }
                        else if (label.length() > 0)
                        {
                            label = label + ", ";
                        }

                        // The space is added only when both parts are present, so a person with
                        // surname Lee and an empty name gives just "Lee".
                        if (!personValues.getAsString(mContext.getString(R.string.tc_user_surname)).isEmpty())
                        {
                            label = label + personValues.getAsString(mContext.getString(R.string.tc_user_surname));
                            if (!personValues.getAsString(mContext.getString(R.string.tc_user_name)).isEmpty())
                            {
                                label = label + " ";
                            }
                        }
                        label = label + personValues.getAsString(mContext.getString(R.string.tc_user_name));

                    }

                }
            }
            else if (labelPref == mContext.getResources().getInteger(R.integer.OPT_LABEL_USE_NAME))
            {
                for (Long personId : ReservationDb.parseIdList(rsvValues.getAsString(mContext.getString(R.string.tc_rsv_persons_list))))
                {
                    ContentValues personValues = UserDatabase.getUserSummaryValues(personId, mContext, dbHlp);
                    if (personValues == null)
                    {
                        continue;
                    }
                    else if (label.length() > 0)
                    {
                        label = label + ", ";
                    }
                    if (personValues.getAsString(mContext.getString(R.string.tc_user_surname)).length() > 0)
                    {
                        label = label + personValues.getAsString(mContext.getString(R.string.tc_user_surname));
                        if (!personValues.getAsString(mContext.getString(R.string.tc_user_name)).isEmpty())
                        {
                            label = label + " ";
                        }
                    }
                    label = label + personValues.getAsString(mContext.getString(R.string.tc_user_name));
                }
            }
            else if (labelPref == mContext.getResources().getInteger(R.integer.OPT_LABEL_USE_VEHICLE) && !vehicle.isEmpty())
            {
                label = vehicle;
            }
            else if (groupValues != null)
            {
                // Reached for any option other than title or names, including the vehicle option
                // when the registration number is empty.
                label = groupValues.getAsString(mContext.getResources().getString(R.string.tc_cugrp_name));
            }

            // A source that produced only whitespace falls back to the group name, as long as the
            // group loaded.
            if (label.trim().length() == 0 && groupValues != null)
            {
                label = groupValues.getAsString(mContext.getResources().getString(R.string.tc_cugrp_name));
            }
            if (label.trim().length() == 0)
            {
                // Reached when the group is missing or its name is blank too, so an existing
                // reservation never yields a blank label.
                label = " ...";

            }
        }
        return label;
    }

    /**
     * Cancels the alarm held by a broadcast PendingIntent for each of the two receivers, built
     * with request code 0, an empty action and no data URI.
     */
    private void cancelAlarms(Context mContext)
    {
        Intent intent;
        AlarmManager am = (AlarmManager) mContext.getSystemService(Context.ALARM_SERVICE);
        PendingIntent pintent;

        int requestCode = 0;
        // FLAG_UPDATE_CURRENT makes getBroadcast reuse a matching PendingIntent instead of
        // creating a second one, and FLAG_IMMUTABLE stops its intent from being changed by whoever
        // sends it.
        int flags = PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT;

        intent = new Intent(mContext, ReminderReceiver2.class);
        intent.setAction("");
        pintent = PendingIntent.getBroadcast(mContext, requestCode, intent, flags);
        if (pintent != null)
        {
            try
            {
                // Exceptions are swallowed so that a failure here does not stop the second cancel
                // or the scheduling that follows.
                am.cancel(pintent);
            }
            catch (Exception e)
            {

            }
        }
        intent = new Intent(mContext, BootCompleteReceiver.class);
        intent.setAction("");
        pintent = PendingIntent.getBroadcast(mContext, requestCode, intent, flags);
        if (pintent != null)
        {
            try
            {
                am.cancel(pintent);
            }
            catch (Exception e)
            {

            }
        }

    }

    private void showNotification(Context mContext, DatabaseHelper dbHelper, long parentId, String dateStr, int rtcAlarmType, int mId)
    {

        ContentValues reservationValues = null, todotaskValues = null;
        String nMessage;

        // 0-2: reservation reminders, 3: todo task reminder
        if (rtcAlarmType == 0 || rtcAlarmType == 1 || rtcAlarmType == 2)
        {
            reservationValues = ReservationDb.getReservationValues(parentId, mContext, dbHelper);
            if (reservationValues == null || reservationValues.size() == 0)
            {

                return;
            }
        }
        else if (rtcAlarmType == 3)
        {
            todotaskValues = TodoTaskDao.loadTodoTaskValues(parentId, mContext, dbHelper);
            if (todotaskValues == null || todotaskValues.size() == 0)
            {
                return;
            }
        }

        switch (rtcAlarmType)
        {
            // Only types 0 and 3 post a notification; types 1 and 2 pass the reservation check
            // above and then end in the default branch.
            case 0:
                String label = getReminderLabel(parentId, mContext, dbHelper);
                // Two spaces join the formatted date and the label; a blank label leaves the date
                // followed by the two spaces.
                nMessage = dateStr + "  " + (label.trim().length() != 0 ? label : "");

                NotificationHelper.showReminderNotification(
						mContext,
                        mContext.getString(R.string.text_NC_ID_Notifications_stbar),
                        mContext.getString(R.string.text_NCname_Notifications_stbar),
                        mId, nMessage,
                        R.drawable.notify_ico_rsv);
                break;
            case 3:
                if (todotaskValues != null && todotaskValues.size() != 0)
                {
                    String title = todotaskValues.getAsString(mContext.getString(R.string.tc_todotask_title));
                    nMessage = dateStr + "  " + (title.trim().length() != 0 ? title : "");

                    NotificationHelper.showReminderNotification(
                            mContext,
                            mContext.getString(R.string.text_NC_ID_Notifications_stbar),
                            mContext.getString(R.string.text_NCname_Notifications_stbar),
                            mId, nMessage,
                            R.drawable.task_noty_ico);
                }
                break;
            default:
                break;
        }

    }

    /**
     * Schedules an alarm for the next day at 00:00:12.
     */
    private void scheduleDailyReset(Context mContext, int rqstCode)
    {
        Calendar cal;
        int flags;
        AlarmManager am = (AlarmManager) mContext.getSystemService(Context.ALARM_SERVICE);
        PendingIntent pintent;
        Intent intent;

        flags = PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT;
        intent = new Intent(mContext, BootCompleteReceiver.class);
        intent.setAction("");
        // The data URI carries the request code, so this intent is told apart from others; because
        // it targets BootCompleteReceiver, it does not match a reminder alarm that uses the same
        // code on ReminderReceiver2.
        intent.setData(Uri.parse("myalarms://" + rqstCode));
        pintent = PendingIntent.getBroadcast(mContext, rqstCode, intent, flags);

        cal = Calendar.getInstance();
        // The fields are moved to midnight before the day is added, so the target is always the
        // next day. A call at 15:30 or at 00:00:05 both fire at 00:00:12 of the following day,
        // never later the same day.
        cal.set(Calendar.MILLISECOND, 0);
        cal.set(Calendar.SECOND, 12);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.HOUR_OF_DAY, 0);

        cal.add(Calendar.DAY_OF_YEAR, 1);
        // Uses RTC_WAKEUP, which follows wall-clock time and wakes the device; unlike the reminder
        // alarms, it is not set with the allow-while-idle call.
        AlarmManagerCompat.setExact(am,
                AlarmManager.RTC_WAKEUP,
                cal.getTimeInMillis(),
                pintent);

    }

    /**
     * Sets one exact wake-up alarm for an entry, delivering a broadcast with action "AT" to
     * ReminderReceiver2 at the entry's trigger time.
     */
    private void scheduleExactAlarm(Context mContext, AlarmEntry ae, int rqstCode, boolean longDelayed)
    {

        int flags = PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT;
        AlarmManager am = (AlarmManager) mContext.getSystemService(Context.ALARM_SERVICE);
        PendingIntent pintent;
        Intent intent = null;

        if (ae.getType() == 0 || ae.getType() == 1
                || ae.getType() == 2 || ae.getType() == 3)
        {
            intent = new Intent(mContext, ReminderReceiver2.class);
            intent.setAction("AT");
        }

        // Intent matching compares the data URI but not the extras. Two entries given the same
        // request code therefore resolve to the same PendingIntent, and under FLAG_UPDATE_CURRENT
        // the later call replaces the earlier alarm.
        intent.setData(Uri.parse("myalarms://" + rqstCode));
        // The reminder type travels as an int extra under an empty key.
        intent.putExtra("", ae.getType());

        pintent = PendingIntent.getBroadcast(mContext, rqstCode, intent, flags);

        if (ae.getType() == 0 || ae.getType() == 2 || ae.getType() == 3)
        {
            // setExactAndAllowWhileIdle lets the alarm fire even when the device is in its idle
            // power-saving state.
            AlarmManagerCompat.setExactAndAllowWhileIdle(am, AlarmManager.RTC_WAKEUP, ae.triggerMillis, pintent);
        }
        else
        {
            AlarmManagerCompat.setExactAndAllowWhileIdle(am, AlarmManager.RTC_WAKEUP, ae.triggerMillis, pintent);
        }
    }

    /**
     * Starts the alarm sound service, falling back to a one-time WorkManager job if the direct
     * start fails.
     */
    private void startAlarmAudio(Context context)
    {
        SharedPreferences sprefs1 = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
        SharedPreferences.Editor prefsEditor1 = sprefs1.edit();
        prefsEditor1.putBoolean("alen", true);
        // commit writes synchronously, so the "alen" flag is stored before the wake lock is taken
        // and the service is started.
        prefsEditor1.commit();

        AlarmAudioService.acquireWakeLock(context);
        Intent svc = new Intent(context, AlarmAudioService.class);

        try
        {
            // startService can throw, for example when the app may not start a background service
            // at that moment; the catch below takes that path.
            context.startService(svc);

        }
        catch (Exception ex)
        { // the service could not be started directly, run the audio through WorkManager instead
            Data.Builder BuilderOut = new Data.Builder();
            BuilderOut.putString("act", "BB");
            WorkRequest workRequest =
                    new OneTimeWorkRequest.Builder(BgWorkerAudio.class)
                            .setInputData(BuilderOut.build()).build();
            WorkManager.getInstance(context).enqueue(workRequest);
        }

    } // startAlarmAudio

    /**
     * Handles the reminder rows returned for mode 0, then rebuilds and reschedules all alarms. The
     * DatabaseHelper opened here is shared by every call in the run and closed at the end.
     */
    public void checkReminders(Context context)
    {
        long nowStamp = System.currentTimeMillis();
        Calendar calDateTime;
        String formattedDateTime;
        DatabaseHelper dbHelper = new DatabaseHelper(context);
        // Paired with the call near the end that passes 1, so every database write in this run
        // happens while the triggers are disabled.
        DbTimestamps.setTriggersEnabled(context, dbHelper, 0);

        SharedPreferences sprefs = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
        // With no saved value the first notification id is 10.
        int lastUsedRsvNotyID = sprefs.getInt(context.getString(R.string.shPref_lastUsedRsvNotyficationID),
                10);
        boolean isSmsLibRequired = false;
        boolean isSmsLibNotAllowed = false;

        ContentValues cvRemindersHistory = new ContentValues(), todotaskValues;
        String msgSmsState;

        ReminderDao.clearReminders(context, dbHelper);

        ArrayList<HistoryRow> remindersToExecute = ReminderDao.getReminders(context, dbHelper, 0);
        ContentValues rsvValues;
        long rsvId;
        int rtcAlarmType;
        boolean alarmAudioStarted = false;

        for (HistoryRow hr : remindersToExecute)
        {
            rsvValues = null;
            todotaskValues = null;

            // Both values are unboxed, so a row lacking its parent id or type throws
            // NullPointerException.
            rsvId = hr.getValues().getAsLong(context.getString(R.string.tc_rmd_parent_id));
            rtcAlarmType = hr.getValues().getAsInteger(context.getString(R.string.tc_rmd_type));


            if (rtcAlarmType == 0 || rtcAlarmType == 1 || rtcAlarmType == 2)
            {
                rsvValues = ReservationDb.getReservationValues(rsvId, context, dbHelper);
                if (rsvValues == null || rsvValues.size() == 0)
                {

                    continue;
                }
                // Only reservations whose state equals APPOINTMENT_STATE_OK produce a reminder;
                // cancelled or other states are skipped without a last-fired stamp.
                if (rsvValues.getAsInteger(context.getString(R.string.tc_rsv_state)) != context.getResources().getInteger(R.integer.APPOINTMENT_STATE_OK))
                {
                    continue;
                }
                calDateTime = Calendar.getInstance();
                calDateTime.set(Calendar.SECOND, 0);
                calDateTime.set(Calendar.MILLISECOND, 0);
                // The stored month goes to Calendar unchanged, so it must follow Calendar's
                // zero-based month numbering; seconds and milliseconds were zeroed above.
                calDateTime.set(rsvValues.getAsInteger(context.getString(R.string.tc_rsv_year)),
                        rsvValues.getAsInteger(context.getString(R.string.tc_rsv_month)),
                        rsvValues.getAsInteger(context.getString(R.string.tc_rsv_day)),
                        rsvValues.getAsInteger(context.getString(R.string.tc_rsv_hour)),
                        rsvValues.getAsInteger(context.getString(R.string.tc_rsv_minute)));
                formattedDateTime = DateUtils.formatDateTime(context, calDateTime);
            }
            else if (rtcAlarmType == 3)
            {
                todotaskValues = TodoTaskDao.loadTodoTaskValues(rsvId, context, dbHelper);
                if (todotaskValues == null)
                {
                    continue;
                }
                else if (todotaskValues.size() == 0)
                {
                    continue;
                }
                else if (todotaskValues.getAsInteger(context.getString(R.string.tc_todotask_done_ts)) != -1)
                {
                    continue;
                }
                calDateTime = Calendar.getInstance();
                calDateTime.setTimeInMillis(todotaskValues.getAsLong(context.getString(R.string.tc_todotask_due_ts)));
                formattedDateTime = DateUtils.formatDateTime(context, calDateTime);

            }
            else
            {
                // Unknown types are skipped without updating the row.
                continue;
            }


            // SMS reminders are not sent for reservations starting within the next minute
            if (rtcAlarmType == 1 && (calDateTime.getTimeInMillis() - nowStamp < 60000))
            {
                // The check also catches reservations that have already started, since the
                // difference is then negative. Example: start 10:00, now 09:59:30 gives 30000 and
                // the row is skipped; now 09:58:00 gives 120000 and the SMS is sent.
                continue;
            }
            SmsReminderSender mSmsSender;
            boolean alarmActivated = false;

            switch (rtcAlarmType)
            {
                case 0:
                case 2:
                case 3:
                    // The current id is used first and then advanced, so notifications posted in
                    // one run get ids in increasing order.
                    showNotification(context, dbHelper, rsvId, formattedDateTime, rtcAlarmType, lastUsedRsvNotyID);
                    lastUsedRsvNotyID++;
                    // Keeps ids within 10..200: after the notification with id 200, the counter
                    // reaches 201 and resets to 10.
                    if (lastUsedRsvNotyID > 200)
                    { // notification ids restart at 10 after 200
                        lastUsedRsvNotyID = 10;
                    }
                    // One audio start per run, however many notifications fire.
                    if (!alarmAudioStarted)
                    {
                        startAlarmAudio(context);
                        alarmAudioStarted = true;
                    }
                    alarmActivated = true;
                    break;

                case 1:
                    mSmsSender = new SmsReminderSender();
                    // When the SMS service is missing or not permitted, break skips setting
                    // alarmActivated, so the row gets no last-fired stamp and a single error
                    // notification follows the loop.
                    if (!SmsReminderSender.isSmsServiceInstalled(context))
                    {
                        isSmsLibRequired = true;
                        break;

                    }
                    else if (!SmsReminderSender.hasSmsPermissions(context))
                    {
                        isSmsLibNotAllowed = true;
                        break;
                    }
                    else
                    {
                        mSmsSender.sendReminderSms(context, dbHelper, rsvId);
                    }
                    alarmActivated = true;
                    break;

                default:
            }
            // if activated set last fired
            if (alarmActivated == true)
            {
                // The ContentValues object is reused, so clearing it first makes each update write
                // only the last-fired time.
                cvRemindersHistory.clear();
                cvRemindersHistory.put(context.getString(R.string.tc_rmd_lastfired_ts), System.currentTimeMillis());
                ReminderDao.updateReminder(hr.getId(), cvRemindersHistory, context, dbHelper);
            }

        }

        // If both problems occurred, the not-permitted text replaces the not-installed text, and
        // only that case asks for an action.
        if (isSmsLibRequired || isSmsLibNotAllowed)
        {
            msgSmsState = "";
            if (isSmsLibRequired)
            {
                msgSmsState = context.getString(R.string.text_Err_SmsLibNotInstalled);
            }
            boolean isActActionReq = false;
            if (isSmsLibNotAllowed)
            {
                isActActionReq = true;
                msgSmsState = context.getString(R.string.text_Err_SmsLibNotPermited);
            }
            // Uses the id the next reminder notification would get; the counter is not advanced
            // for it.
            NotificationHelper.showActionNotification(
					context,
                    context.getString(R.string.text_NC_ID_Notifications_stbar),
                    context.getString(R.string.text_NCname_Notifications_stbar),
                    lastUsedRsvNotyID, msgSmsState, R.drawable.ic_stbar_autosms_error, isActActionReq);

        }

        SharedPreferences.Editor prefsEditor = sprefs.edit();

        // Saved before rescheduling, so the next run continues the id sequence.
        prefsEditor.putInt(context.getString(R.string.shPref_lastUsedRsvNotyficationID), lastUsedRsvNotyID);
        prefsEditor.commit();
        // Runs before the triggers are re-enabled, so the rebuild of reminder rows also happens
        // with the triggers off.
        rescheduleAll(context, dbHelper);
        DbTimestamps.setTriggersEnabled(context, dbHelper, 1);
        dbHelper.close();
    }


    public void rescheduleAll(Context context, DatabaseHelper dbHelper)
    {

        ReminderDao.deleteOldReminders(context, dbHelper);

        for (ContentValues cv : ReservationDb.buildReminders(context, dbHelper))
        {
            ReminderDao.insertReminder(cv, context, dbHelper);
        }
        for (ContentValues cv : TodoTaskDao.getDueReminders(context, dbHelper))
        {
            ReminderDao.insertReminder(cv, context, dbHelper);
        }
        scheduleNextAlarms(context, dbHelper);
    }

    /**
     * Sets exact alarms for the earliest reminder rows returned for mode 1, plus a daily midnight
     * alarm.
     */
    public void scheduleNextAlarms(Context context, DatabaseHelper dbHelper)
    {
        int ALARMS_MAX;
        ALARMS_MAX = 10;
        long nowStamp = System.currentTimeMillis();
        long rsvId;
        Calendar calAppDate;
        ArrayList<AlarmEntry> activeAlarms = new ArrayList<AlarmEntry>();

        SharedPreferences sprefs = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);


        // Cancelling first keeps alarms from an earlier schedule from piling up next to the new
        // ones.
        cancelAlarms(context);

        int rtcAlarmType;
        calAppDate = Calendar.getInstance();

        ContentValues reservationValues = new ContentValues();
        for (HistoryRow hr : ReminderDao.getReminders(context, dbHelper, 1))
        {

            rsvId = hr.getValues().getAsLong(context.getString(R.string.tc_rmd_parent_id));
            rtcAlarmType = hr.getValues().getAsInteger(context.getString(R.string.tc_rmd_type));

            if (rtcAlarmType == 0 || rtcAlarmType == 1 || rtcAlarmType == 2)
            {
                reservationValues = ReservationDb.getReservationValues(rsvId, context, dbHelper);
                if (reservationValues == null || reservationValues.size() == 0)
                {
                    continue;
                }
                calAppDate.setTimeInMillis(hr.getValues().getAsLong(context.getString(R.string.tc_rmd_ts)));
            }
            else if (rtcAlarmType == 3)
            {
                ContentValues todotaskValues = TodoTaskDao.loadTodoTaskValues(rsvId, context, dbHelper);
                if (todotaskValues == null || todotaskValues.size() == 0)
                {
                    continue;
                }
            }
            activeAlarms.add(new AlarmEntry(hr.getId(), rsvId,
                    hr.getValues().getAsLong(context.getString(R.string.tc_rmd_ts)),
                    rtcAlarmType));

        }

        if (activeAlarms.size() > 0)
        {
            // Sorts ascending by trigger time, so the loop below schedules the earliest reminders
            // first.
            activeAlarms.sort((entry1, entry2) -> entry1.compareByTime(entry2));

            for (int ix = 0; ix < activeAlarms.size(); ix++)
            {
                // request code: minutes since a fixed base time
                int rqstCode = (int) (((activeAlarms.get(ix).triggerMillis - 1672531201000L) / 60000L) % 2147483647);
                scheduleExactAlarm(context, activeAlarms.get(ix), rqstCode, false);

                // The check comes after scheduling, so at most 11 alarms are set, for indices 0
                // through 10.
                if (ix >= ALARMS_MAX)
                {
                    break;
                }
            }
        }
        // Request code 2 with BootCompleteReceiver sets the next 00:00:12 wake-up.
        scheduleDailyReset(context, 2);

    }


}
