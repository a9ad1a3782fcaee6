/*
 * Checks for a separate SMS service package, whether it holds the permissions the reminder flow
 * depends on, and hands reminder texts to it. sendReminderSms loads a reservation, builds one
 * personalised message per person with a usable phone number, and starts the service with three
 * index-aligned lists of names, numbers and messages. ReminderScheduler calls the two checks
 * before sendReminderSms; sendReminderSms itself checks only that the service is installed.
 */
package app.reminders;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;

import androidx.core.content.ContextCompat;

import com.google.firebase.analytics.FirebaseAnalytics;

import app.dialog.InstallChecker;
import app.dialog.LinkDialog;
import app.support.ConfigStore;
import app.support.DatabaseHelper;
import app.support.EmployeeDao;
import app.support.ReservationDb;
import app.support.DateUtils;
import app.support.UserDatabase;
import app.support.VehicleDao;

import gmin.app.reservations.ts.free.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class SmsReminderSender
{

    /**
     * Reports whether the package manager resolves a service for the explicit component named by
     * the libsms_pkg and libsms_sms_srvcD resources.
     */
    public static boolean isSmsServiceInstalled(Context ctx)
    {
        final Intent smsIntent = new Intent();
        boolean isAvailableSrvc = false;
        smsIntent.setClassName(ctx.getString(R.string.libsms_pkg), ctx.getString(R.string.libsms_sms_srvcD));

        final PackageManager packageManager = ctx.getPackageManager();
        List<ResolveInfo> list = packageManager.queryIntentServices(smsIntent, 0);
        // Any resolved entry counts as installed; an empty list means the package or that service
        // is absent.
        if (list.size() > 0)
        {
            isAvailableSrvc = true;
        }
        for (ResolveInfo ri : list)
        {

        }

        return isAvailableSrvc;

    }

    /**
     * Returns false if the SMS package cannot be read or if it requested READ_PHONE_STATE,
     * SEND_SMS or WAKE_LOCK without being granted it; other requested permissions are ignored.
     */
    public static boolean hasSmsPermissions(Context ctx)
    {
        PackageManager pm = ctx.getPackageManager();
        PackageInfo packageInfo;
        int ix;
        try
        {
            packageInfo = pm.getPackageInfo(ctx.getString(R.string.libsms_pkg), PackageManager.GET_PERMISSIONS);
            String[] requestedPerms = packageInfo.requestedPermissions;
            if (requestedPerms == null)
            {
                // A package that requests no permissions at all passes the check.
                return true;
            }

            for (ix = 0; ix < requestedPerms.length; ix++)
            {
                if (requestedPerms[ix] == null)
                {
                    continue;
                }

                else if (requestedPerms[ix].isEmpty() == false &&
                        (requestedPerms[ix].equals("android.permission.READ_PHONE_STATE") ||
                                requestedPerms[ix].equals("android.permission.SEND_SMS") ||
                                requestedPerms[ix].equals("android.permission.WAKE_LOCK")))
                {
                    // Example: a package requesting SEND_SMS and INTERNET, with SEND_SMS not
                    // granted, returns false; INTERNET is never checked.
                    if ((packageInfo.requestedPermissionsFlags[ix] & PackageInfo.REQUESTED_PERMISSION_GRANTED) == 0)
                    {
                        return false;
                    }
                }

            }
        }
        catch (Exception ex3454)
        {

            // getPackageInfo throws NameNotFoundException when the package is not installed, which
            // lands here as false.
            return false;
        }
        return true;
    }

    public static void showSmsLibRequired(Activity activity)
    {
        // Shows the not-installed message through LinkDialog, with a download address for the SMS
        // add-on.
        LinkDialog.show(activity, "!", activity.getString(R.string.text_SmsLibRequired),
                "http://www.sms-addon.example/apps/SMSlib");
    }

    /**
     * Builds and sends the reminder texts for one reservation; nothing happens if the reservation
     * is missing or empty or no person qualifies.
     */
    public void sendReminderSms(Context mContext, DatabaseHelper dbHlpr, long reservationId)
    {

        ContentValues reservationValues = ReservationDb.getReservationValues(
                reservationId, mContext, dbHlpr);
        if (reservationValues == null)
        {
            return;
        }
        else if (reservationValues.size() == 0)
        {
            return;
        }

        ArrayList<String> recipientNames = new ArrayList<>();
        ArrayList<String> recipientNumbers = new ArrayList<>();
        ArrayList<String> recipientMessages = new ArrayList<>();
        int pos = -1;
        recipientNames.clear();
        recipientNumbers.clear();
        recipientMessages.clear();


        String message, rsid;

        Calendar cal = Calendar.getInstance();
        // One message per person in the reservation's person list; persons that fail to load are
        // skipped.
        for (Long userId : ReservationDb.parseIdList(reservationValues.getAsString(mContext.getString(R.string.tc_rsv_persons_list))))
        {

            ContentValues userValues = UserDatabase.getUserValues(userId, mContext, dbHlpr);
            if (userValues == null)
            {
                continue;
            }
            else if (userValues.size() == 0)
            {
                continue;
            }

            // Display-name mode 2 is what appears in the recipient name list sent to the service.
            rsid = UserDatabase.getUserDisplayName(mContext, dbHlpr, userId, 2);

            String telno = userValues.getAsString(mContext.getString(R.string.tc_user_tel_no));
            // Numbers shorter than 4 characters after trimming are skipped: "12" is dropped, "
            // 1234 " is kept and passed on untrimmed.
            if (telno.trim().length() < 4)
            {  // skip empty
                continue;
            }

            // The same Calendar is reused for every person, so each field is set again on every
            // pass.
            cal.set(Calendar.YEAR,
                    reservationValues.getAsInteger(mContext.getString(R.string.tc_rsv_year)));
            cal.set(Calendar.MONTH,
                    reservationValues.getAsInteger(mContext.getString(R.string.tc_rsv_month)));
            cal.set(Calendar.DAY_OF_MONTH,
                    reservationValues.getAsInteger(mContext.getString(R.string.tc_rsv_day)));
            cal.set(Calendar.HOUR_OF_DAY,
                    reservationValues.getAsInteger(mContext.getString(R.string.tc_rsv_hour)));
            cal.set(Calendar.MINUTE,
                    reservationValues.getAsInteger(mContext.getString(R.string.tc_rsv_minute)));
            cal.set(Calendar.SECOND, 0);
            // String.replace swaps every occurrence of each placeholder. The duration is the time
            // between the reservation's start and end hour and minute, formatted by DateUtils.
            message = ConfigStore.getConfigValue(mContext,mContext.getString(R.string.appCfg_msgRmdTemplate))
                    .replace(mContext.getString(R.string.smsPattern_date), DateUtils.formatDateTime(mContext, cal))
                    .replace(mContext.getString(R.string.smsPattern_duration), DateUtils.formatDuration(mContext,
                            DateUtils.minutesBetween(
                                    reservationValues.getAsInteger(mContext.getString(R.string.tc_rsv_hour)),
                                    reservationValues.getAsInteger(mContext.getString(R.string.tc_rsv_minute)),
                                    reservationValues.getAsInteger(mContext.getString(R.string.tc_rsv_end_hour)),
                                    reservationValues.getAsInteger(mContext.getString(R.string.tc_rsv_end_minute)))))
                    .replace(mContext.getString(R.string.smsPattern_fname), UserDatabase.getUserDisplayName(mContext, dbHlpr, userId, 0))
                    .replace(mContext.getString(R.string.smsPattern_name), UserDatabase.getUserDisplayName(mContext, dbHlpr, userId, 1))
                    .replace(mContext.getString(R.string.smsPattern_employee),
                            EmployeeDao.getEmployeeNameById(mContext, dbHlpr, reservationValues.getAsLong(mContext.getString(R.string.tc_rsv_emp_id)), 2));

            // With no vehicle id, or a vehicle that fails to load, the vehicle placeholder stays
            // in the message as written.
            if (reservationValues.getAsLong(mContext.getString(R.string.tc_rsv_vehicle_id)) >= 0)
            {
                ContentValues vehicleValues = VehicleDao.getValues(
                        reservationValues.getAsLong(mContext.getString(R.string.tc_rsv_vehicle_id)),
                        mContext, dbHlpr);
                if (vehicleValues != null)
                {
                    if (vehicleValues.size() > 0)
                    {
                        message = message.replace(
                                mContext.getString(R.string.smsPattern_vehicle),
                                vehicleValues.getAsString(mContext.getString(R.string.tc_veh_registration_no)));
                    }
                }
            }
            // The signature comes from the app config and is substituted last.
            message = message.replace(
                    mContext.getString(R.string.smsPattern_signature),
                    ConfigStore.getConfigValue(mContext,mContext.getString(R.string.app_cfg_param_sms_sign)));

            // pos runs from 0 upward in step with the three lists, so name, number and message for
            // one person share an index.
            recipientNames.add(++pos, rsid);
            recipientNumbers.add(pos, telno);
            recipientMessages.add(pos, message);

        }

        // pos is still -1 when no person qualified, and then nothing is sent.
        if (pos > -1)
        {
            SmsReminderSender smsSender = new SmsReminderSender();
            if (SmsReminderSender.isSmsServiceInstalled(mContext))
            {
                // The analytics event is logged only when InstallChecker reports a recent install;
                // any failure is swallowed so sending goes ahead.
                if (InstallChecker.isRecentlyInstalled(mContext))
                {  //firebase analytics
                    try
                    {
                        FirebaseAnalytics fbAnalytics = FirebaseAnalytics.getInstance(mContext);
                        Bundle params = new Bundle();
                        params.putString(FirebaseAnalytics.Param.ITEM_ID, "SMS-R-hr2-free");
                        params.putString(FirebaseAnalytics.Param.ITEM_NAME, "SMS_r_hr2_free");
                        params.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "sms_r_cnt");
                        fbAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, params);

                    }
                    catch (Exception ex55)
                    {
                    }
                }


                Intent intent = new Intent();
                // Targets the service component named by the libsms_pkg and libsms_sms_srvcR
                // resources, a different service name from the one probed by
                // isSmsServiceInstalled.
                intent.setClassName(mContext.getString(R.string.libsms_pkg), mContext.getString(R.string.libsms_sms_srvcR));

                // The service receives the app name under "an" and the names, numbers and messages
                // lists under "cn", "tn" and "ts".
                intent.putExtra("an", mContext.getString(R.string.app_name));
                intent.putExtra("cn", recipientNames);
                intent.putExtra("tn", recipientNumbers);
                intent.putExtra("ts", recipientMessages);
                intent.setAction("RUN");

                // Started as a foreground service so the start is allowed while the app is in the
                // background.
                ContextCompat.startForegroundService(mContext, intent);
            }
        }

    }

}
