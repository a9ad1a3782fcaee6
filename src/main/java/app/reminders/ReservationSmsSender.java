/*
 * Builds personalised SMS texts for reservation participants and hands them to an external SMS
 * service in one batch. Each public method first checks four things: the device can send SMS, GSM
 * use is enabled, the service is installed, and auto-SMS is on for the action. It then loads the
 * reservations, skips past ones, fills a configured template for each person, and collects names,
 * phone numbers and texts in three parallel lists. A single foreground-service intent carrying
 * those lists is started only when at least one text was built.
 */
package app.reminders;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;

import androidx.core.content.ContextCompat;

import app.support.UserDatabase;
import app.support.ReservationDb;
import app.support.PhoneActions;
import app.support.DatabaseHelper;
import app.support.HistoryRow;
import app.support.VehicleDao;
import app.support.DateUtils;
import app.support.ConfigStore;
import app.support.EmployeeDao;

import gmin.app.reservations.ts.free.R;

import java.util.ArrayList;
import java.util.Calendar;

public abstract class ReservationSmsSender {

    /**
     * Sends sms with message for newly created reservation OR cancelled reservation
     * @param rsvId : ID of created(cancelled) rsv
     * @param rsv_action : 1- created, 2- cancelled
     * */
    public static void sendCreatedOrCancelledSms(long rsvId, int rsv_action, Context context, DatabaseHelper db){
        /* Check whether app is configured to use sms for rsv confirmation */
        if(!PhoneActions.isSmsCapable(context)) return;
        // The GSM switch must read exactly Y after trimming; any other value, including a
        // lowercase y, stops here.
        if(!ConfigStore.getConfigValue(context, context.getString(R.string.app_cfg_param_useGsm))
                .trim().equals("Y")) return;
        SmsReminderSender sr = new SmsReminderSender();
        // The service check runs before any database work, so nothing is loaded when the receiving
        // service is absent.
        if(!sr.isSmsServiceInstalled(context))
            return;
        // notify about the reservation event
        ReservationNotifier.onReservationEvent(rsvId, rsv_action, context, db);
        // check if need to send sms for particular action
        if(rsv_action == 1 && !( ConfigStore.getConfigValue(context, context.getString(R.string.appCfg_autoSmsOnRsvCreated))
                .trim().equals("1")))
            return;
        // The notifier has already run by this point, so turning off these settings silences only
        // the SMS, not the event hook. Actions other than 1 and 2 pass both checks and are stopped
        // later, inside the person loop.
        if(rsv_action == 2 && !( ConfigStore.getConfigValue(context, context.getString(R.string.appCfg_autoSmsOnRsvCancelled))
                .trim().equals("1")))
            return;


        // A missing or empty reservation row ends the method quietly and queues no SMS.
        ContentValues rsvValues = ReservationDb.getReservationValues(rsvId, context, db);
        if(rsvValues==null || rsvValues.size()==0)
            return;

        // cn holds recipient names, tn phone numbers and ts message texts; entry i of each list
        // belongs to the same recipient.
        ArrayList<String> cn = new ArrayList<>();
        ArrayList<String> tn = new ArrayList<>();
        ArrayList<String> ts = new ArrayList<>();
        cn.clear();
        tn.clear();
        ts.clear();

        // prepare date-time
        long rsvTimeInMillis;
        // Calendar.getInstance starts at the current moment, so only the seconds are zeroed and
        // the milliseconds of now remain. The stored month goes into Calendar unchanged, and
        // Calendar counts months from 0.
        Calendar calndr = Calendar.getInstance();
        calndr.set(Calendar.SECOND, 0);
        calndr.set(rsvValues.getAsInteger(context.getString(R.string.tc_rsv_year)),
                rsvValues.getAsInteger(context.getString(R.string.tc_rsv_month)),
                rsvValues.getAsInteger(context.getString(R.string.tc_rsv_day)),
                rsvValues.getAsInteger(context.getString(R.string.tc_rsv_hour)),
                rsvValues.getAsInteger(context.getString(R.string.tc_rsv_minute)));
        rsvTimeInMillis = calndr.getTimeInMillis();

        // A reservation whose start is already past gets no SMS, e.g. one at 09:00 when it is now
        // 09:05.
        if(rsvTimeInMillis < System.currentTimeMillis())
            return;

        // numItems is the index of the last added entry. Starting at -1 makes the first add go to
        // index 0, and it stays -1 when no one qualifies.
        int numItems = -1;
        String msg;

        /* Parse the list of persons of the reservation */
        ArrayList< Long > personsIds = ReservationDb.parseIdList(rsvValues
                .getAsString(context.getString(R.string.tc_rsv_persons_list)));
        // A reservation with no persons ends the method, since there is no one to text.
        if(personsIds.size()==0)
            return;

        for(Long pid : personsIds){
            ContentValues uv = UserDatabase.getUserValues(pid, context, db);
            if(uv==null)
                continue;

            String cname;
            // Display-name mode 2 supplies the recipient name sent alongside the number; modes 0
            // and 1 fill the fname and name placeholders below.
            String  cr = UserDatabase.getUserDisplayName(context, db, pid, 2);
            cname = cr;
            String ctel = uv.getAsString(context.getString(R.string.tc_user_tel_no));
            // Numbers shorter than four characters after trimming are skipped, e.g. "123" or " 12
            // ", so that person gets no entry in any list.
            if(ctel.trim().length() < 4)
                continue;

            msg = "";
            // Any action other than 1 or 2 leaves the whole method here, before any intent is
            // sent.
            if(rsv_action == 1)
                msg += ConfigStore.getConfigValue(context, context.getString(R.string.appCfg_msgAutoConfirmOnRsvCreatedTemplate));
            else if(rsv_action == 2)
                msg += ConfigStore.getConfigValue(context, context.getString(R.string.appCfg_msgAutoConfirmOnRsvCancelTemplate));
            else
                return;
            /* format message */
            msg = msg.replace(context.getString(R.string.smsPattern_date), DateUtils.formatDateTime(context, calndr));
            // The duration placeholder gets the minutes from start to end time as counted by
            // DateUtils.minutesBetween, then formatted. String.replace swaps every occurrence of a
            // placeholder, and a placeholder absent from the template simply changes nothing.
            msg = msg.replace(context.getString(R.string.smsPattern_duration),
                    DateUtils.formatDuration(context,
                            DateUtils.minutesBetween(
                                    rsvValues.getAsInteger(context.getString(R.string.tc_rsv_hour)),
                                    rsvValues.getAsInteger(context.getString(R.string.tc_rsv_minute)),
                                    rsvValues.getAsInteger(context.getString(R.string.tc_rsv_end_hour)),
                                    rsvValues.getAsInteger(context.getString(R.string.tc_rsv_end_minute))
                            )));
            msg = msg.replace(
                    context.getString(R.string.smsPattern_fname),
                    UserDatabase.getUserDisplayName(context, db, pid, 0));
            msg = msg.replace(
                    context.getString(R.string.smsPattern_name),
                    UserDatabase.getUserDisplayName(context, db, pid, 1));
            // Employee name mode 2, looked up from the reservation's employee id, fills the
            // employee placeholder.
            String msgEmp = EmployeeDao.getEmployeeNameById(context, db,
                    rsvValues.getAsLong(context.getString(R.string.tc_rsv_emp_id)), 2);
            msg = msg.replace(context.getString(R.string.smsPattern_employee), msgEmp);
            // get vehicle
            if( rsvValues.getAsLong( context.getString(R.string.tc_rsv_vehicle_id))>=0) {
                ContentValues vehicleValues = VehicleDao.getValues(rsvValues.getAsLong( context.getString(R.string.tc_rsv_vehicle_id)), context, db);
                if(vehicleValues!=null && vehicleValues.size() > 0)
                    msg = msg.replace(context.getString(R.string.smsPattern_vehicle), vehicleValues.getAsString(context.getString(R.string.tc_veh_registration_no)));
            }


            // append signature if needed
            msg = msg.replace(context.getString(R.string.smsPattern_signature), ConfigStore.getConfigValue(context, context.getString(R.string.app_cfg_param_sms_sign)));
            // Incrementing before the adds keeps each index equal to the current list size, so
            // add(index, value) appends to all three lists in step.
            numItems++;
            cn.add(numItems, cname);
            tn.add(numItems, ctel);
            ts.add(numItems, msg);
        }
        // run sms service
        if(numItems>-1 && sr.isSmsServiceInstalled(context)) {
            // The intent names its target component explicitly. The three lists travel as
            // string-list extras under the keys cn, tn and ts, in matching order, together with
            // the app name.
            Intent smsintent = new Intent();
            smsintent.setClassName("gmin.app.libsms", "gmin.app.libsms.CsLibSmsSrvc");
            smsintent.putExtra("an",context.getString(R.string.app_name));
            smsintent.putExtra("cn", cn);
            smsintent.putExtra("tn", tn);
            smsintent.putExtra("ts", ts);
            smsintent.setAction("RUN");
            // startForegroundService is used because the target runs as a foreground service; on
            // Android 8 and later it must call startForeground soon after starting.
            ContextCompat.startForegroundService(context, smsintent);
        }
    }

    /**
     * Sends sms with message for newly created reservation OR cancelled reservation
     * @param rsv_year : year of day to process rsv for
     * @param rsv_month,rsv_day: day to process rsv for
     * @param rsv_action : 1- created, 2- cancelled
     * */
    public static void sendSmsForReservations(int rsv_year, int rsv_month, int rsv_day, int rsv_action, Context context, DatabaseHelper db, long empId ){
        /* Check whether app is configured to use sms for rsv confirmation */
        if(!PhoneActions.isSmsCapable(context)) return;
        // Same gating as the single-reservation method, except that no notifier call is made for a
        // day batch.
        if(!ConfigStore.getConfigValue(context, context.getString(R.string.app_cfg_param_useGsm))
                .trim().equals("Y")) return;
        SmsReminderSender sr = new SmsReminderSender();
        if(!sr.isSmsServiceInstalled(context))
            return;

        // check if need to send sms for particular action
        if(rsv_action == 1 && !( ConfigStore.getConfigValue(context, context.getString(R.string.appCfg_autoSmsOnRsvCreated))
                .trim().equals("1")))
            return;
        if(rsv_action == 2 && !( ConfigStore.getConfigValue(context, context.getString(R.string.appCfg_autoSmsOnRsvCancelled))
                .trim().equals("1")))
            return;

        // Messages for every reservation of the day collect into these lists and go out together
        // in one intent.
        ArrayList<String> cn;
        ArrayList<String> tn;
        ArrayList<String> ts;
        cn = new ArrayList<>();
        tn = new ArrayList<>();
        ts = new ArrayList<>();
        cn.clear();
        tn.clear();
        ts.clear();

        int numItems = -1;
        String msg;

        // get all rsvs on specified day
        // prepare date-time
        long rsvTimeInMillis;
        // One Calendar is reused for all reservations. Each pass resets the seconds and overwrites
        // the date, hour and minute fields, so values from the previous reservation do not carry
        // over.
        Calendar calndr = Calendar.getInstance();
        ArrayList<HistoryRow> l;
        // Reservations are fetched for the given day and employee id; each HistoryRow exposes its
        // stored columns through getValues.
        l = ReservationDb.getReservationsForDay(context, db, rsv_year, rsv_month, rsv_day, empId);
        for(HistoryRow r : l){
        calndr.set(Calendar.SECOND, 0);
        calndr.set(
                r.getValues().getAsInteger(context.getString(R.string.tc_rsv_year)),
                r.getValues().getAsInteger(context.getString(R.string.tc_rsv_month)),
                r.getValues().getAsInteger(context.getString(R.string.tc_rsv_day)),
                r.getValues().getAsInteger(context.getString(R.string.tc_rsv_hour)),
                r.getValues().getAsInteger(context.getString(R.string.tc_rsv_minute)));
        rsvTimeInMillis = calndr.getTimeInMillis();

        // A past reservation is skipped with continue here, whereas the single-reservation method
        // returns.
        if(rsvTimeInMillis < System.currentTimeMillis())
            continue;

        /* Parse the list of persons of the reservation */
        ArrayList< Long > personsIds = ReservationDb.parseIdList(
                r.getValues().getAsString(
                        context.getString(R.string.tc_rsv_persons_list)));
        if(personsIds.size()==0)
            continue;

        for(Long pid : personsIds){
            ContentValues uv = UserDatabase.getUserValues(pid, context, db);
            if(uv==null)
                continue;

            String cname;
            String  cr = UserDatabase.getUserDisplayName(context, db, pid, 2);
            cname = cr;
            String ctel = uv.getAsString(context.getString(R.string.tc_user_tel_no));
            if(ctel.trim().length() < 4)
                continue;

            msg = "";
            // An invalid action returns from the whole method, dropping every message already
            // collected for earlier reservations.
            if(rsv_action == 1)
                msg += ConfigStore.getConfigValue(context, context.getString(R.string.appCfg_msgAutoConfirmOnRsvCreatedTemplate));
            else if(rsv_action == 2)
                msg += ConfigStore.getConfigValue(context, context.getString(R.string.appCfg_msgAutoConfirmOnRsvCancelTemplate));
            else
                return;
            /* format message */
            msg = msg.replace(context.getString(R.string.smsPattern_date), DateUtils.formatDateTime(context, calndr));
            msg = msg.replace(context.getString(R.string.smsPattern_duration), DateUtils.formatDuration(context,
                    DateUtils.minutesBetween(
                            r.getValues().getAsInteger(context.getString(R.string.tc_rsv_hour)),
                            r.getValues().getAsInteger(context.getString(R.string.tc_rsv_minute)),
                            r.getValues().getAsInteger(context.getString(R.string.tc_rsv_end_hour)),
                            r.getValues().getAsInteger(context.getString(R.string.tc_rsv_end_minute))
                    ))) ;
            // This batch path fills only the date, duration, name and signature placeholders;
            // employee and vehicle placeholders remain as written in the template.
            msg = msg.replace(context.getString(R.string.smsPattern_fname), UserDatabase.getUserDisplayName( context,  db,  pid, 0 ));
            msg = msg.replace(context.getString(R.string.smsPattern_name),UserDatabase.getUserDisplayName( context,  db,  pid, 1 ));
            // append signature if needed
            msg = msg.replace(context.getString(R.string.smsPattern_signature), ConfigStore.getConfigValue(context, context.getString(R.string.app_cfg_param_sms_sign)));
            numItems++;
            cn.add(numItems, cname);
            tn.add(numItems, ctel);
            ts.add(numItems, msg);
        }
        }
        // run sms service
        if(numItems>-1 && sr.isSmsServiceInstalled(context)) {
            // Each reservation of the day contributes one entry per qualifying person, so a person
            // booked twice gets two texts in the same batch.
            Intent smsintent = new Intent();
            smsintent.setClassName("gmin.app.libsms", "gmin.app.libsms.CsLibSmsSrvc");
            smsintent.putExtra("an",context.getString(R.string.app_name));
            smsintent.putExtra("cn", cn);
            smsintent.putExtra("tn", tn);
            smsintent.putExtra("ts", ts);
            smsintent.setAction("RUN");
            ContextCompat.startForegroundService(context, smsintent);
        }
    }
}
