/*
 * Creates a new to-do task or edits a stored one. onCreate reads the ids "td", "rd" and "sd" from
 * the intent, opens the database helper and wires every button. The first onStart fills the form
 * through loadFormValues, and the date and time pickers later change the shared dueMillis. The
 * reminder dialog changes the shared reminderMode. OK and a confirmed delete both go through
 * handleAction, which writes to the database, touches a timestamp, reschedules reminders and
 * finishes the activity with RESULT_OK.
 */
package gmin.app.reservations.ts.free.tdl;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.activity.ComponentActivity;
import androidx.annotation.NonNull;
import androidx.core.app.NotificationManagerCompat;

import app.dialog.BatteryHelper;
import app.dialog.Codes;
import app.dialog.ViewConfig;
import app.dialog.TimePickerResult;
import app.valsanor.CuFilesLoader;
import app.reminders.ReminderScheduler;
import app.support.AdBannerLoader;
import app.support.ConfigStore;
import app.support.DatabaseHelper;
import app.support.DbTimestamps;
import app.support.DeleteDialogHelper;
import app.support.FooterMenu;
import app.support.LicenseChecker;
import app.support.MonthCalendarPicker;
import app.support.PermissionUtils;
import app.support.RemindDialogHelper;
import app.support.ThemeUtils;
import app.support.DateUtils;
import app.support.TimePicker2;
import app.support.TodoTaskDao;

import com.google.android.gms.ads.AdView;

import gmin.app.reservations.ts.free.R;
import gmin.app.reservations.ts.free.cufiles.ActCuFiles;

import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class CreateTaskActivity extends ComponentActivity
{
/**
 * Holds this activity so that anonymous listeners and callbacks can pass it as a context without
 * writing CreateTaskActivity.this.
 */
@SuppressWarnings("FieldCanBeLocal")
    private  ComponentActivity hostActivity=this;

    /**
     * Paused, resumed and destroyed along with the activity, but only when it is non-null.
     */
    private AdView adView;
    private FooterMenu footerMenu;


    /**
     * Comes from the "td" extra. -1 means a new task, so OK inserts a row and the delete button is
     * hidden.
     */
    long taskId;
    /**
     * Comes from the "rd" extra. When it is not -1, OK skips writing the title and description,
     * and the delete button is hidden.
     */
    long recurringId;
    /**
     * Comes from the "sd" extra. When it is not -1, the due time and reminder mode are written
     * even if recurringId is set.
     */
    long sourceId;

    ConfigStore appDatabaseSetup=null;
    DatabaseHelper dbHelper=null;
    Handler handler=null;
    /**
     * Stays -1 until loadFormValues sets it. The date and time pickers replace it, and OK saves it
     * as the due timestamp.
     */
    long dueMillis=-1;
    /**
     * Keeps loadFormValues to the first onStart. Later returns from pickers, settings screens or
     * the files screen then do not overwrite what the user has typed.
     */
    boolean formLoaded=false;
    /**
     * -2 marks a mode that is not yet chosen. -1 skips the notification checks in handleAction.
     */
    int reminderMode=-2;

    /** delete confirmation **/
    Handler.Callback deleteCallback=new Handler.Callback()
    {
        @Override
        public boolean handleMessage(Message msg)
        {
            // arg1 carries the id of the dialog button that was pressed. Only ok_btn deletes, and
            // any other button just closes the dialog.
            if(msg.arg1==R.id.ok_btn)
            {
                // The button is looked up only for its id, so handleAction takes the delete
                // branch.
                ImageButton iv=findViewById(R.id.delete_btn);
                handleAction(iv.getId());
                return false;
            }
            else
            {
                return false;
            }
        }//end handleMessage
    };/** end Handler **/


    /** reminder minutes **/
    Handler.Callback reminderCallback=new Handler.Callback()
    {
        @Override
        public boolean handleMessage(Message msg)
        {
            // A message with no label text is ignored and leaves the mode as it was.
            if(msg.obj==null)
            {
                return true;
            }

            // arg1 holds the chosen mode and obj holds its label. Once this is set, the mode is no
            // longer -2, so a later loadFormValues keeps the user's choice.
            reminderMode=msg.arg1;
            TextView tv=findViewById(R.id.rsv_rmdmins_btn);
            tv.setText((String)msg.obj);
            updateReminderIcon();
            return true;
        }//end handleMessage
    };/** end Handler **/



    /**
     * iid picks the branch: delete_btn removes the task, and ok_btn checks the input and saves it.
     * Every path that does not return early reaches the common tail, which touches a timestamp,
     * reschedules reminders and finishes with RESULT_OK.
     */
    private void handleAction(int iid)
    {
        if(iid== R.id.delete_btn)
        {
            TodoTaskDao.deleteTodoTask(taskId,hostActivity,dbHelper);
        }/** end delete **/
        else if(iid==R.id.ok_btn)
        {
            // With a reminder set, three checks run in order: the runtime permission, then whether
            // notifications are enabled, then battery optimisation. The first check that fails
            // hides the spinner and returns without saving, so the user must press OK again.
            if(reminderMode!=-1)
            {
                /** check android 13 permissions **/
                if(Build.VERSION.SDK_INT>=33)
                {
                    // A true result means a permission request is now in progress. The save is
                    // abandoned here and the request's result arrives in
                    // onRequestPermissionsResult.
                    if(true==PermissionUtils.requestPermissions(CreateTaskActivity.this,handler, 6))
                    {
                        /**
                         * permission is being requested
                         **/
                        try
                        {
                            // Any exception while hiding the progress overlay is swallowed, so the
                            // early return still happens.
                            findViewById(R.id.running_circle_progress_rl).setVisibility(View.GONE);
                        }catch (Exception ignored)
                        {}
                        return;
                    }
                }//end if request permission if needed
                    /** check if notifications are enabled **/
                    if(!NotificationManagerCompat.from(hostActivity).areNotificationsEnabled())
                    {
                        try
                        {
                            findViewById(R.id.running_circle_progress_rl).setVisibility(View.GONE);
                        }catch (Exception ignored)
                        {}
                        // Opens this app's notification settings page with request code 9999.
                        // onActivityResult only calls super, so the save does not resume when the
                        // user comes back.
                        Intent intent = new Intent();
                        intent.setAction(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
                        intent.putExtra(Settings.EXTRA_APP_PACKAGE, getPackageName());
                        startActivityForResult(intent, 9999);
                        return;
                    }

                    /** check if battery optimiser is OFF for this app **/
                    final BatteryHelper batteryHelper=new BatteryHelper();
                    // When the app is still battery optimised, a hint is shown whose callback asks
                    // for the exemption, and nothing is saved.
                    if(!batteryHelper.isIgnoringBatteryOptimizations(hostActivity))
                    {
                        ThemeUtils.showUsageHint(hostActivity, hostActivity.getString(R.string.text_batteryOptimiserOFFrequired), null, new Handler.Callback()
                        {
                            @Override
                            public boolean handleMessage(@NonNull Message msgg)
                            {
                                batteryHelper.requestBatteryExemption(hostActivity);
                                return false;
                            }//end handleMessage
                        });//end
                        try
                        {
                            findViewById(R.id.running_circle_progress_rl).setVisibility(View.GONE);
                        }catch (Exception ignored)
                        {}
                        return;
                    }//end if battery optimiser is OFF for this app
            }//end if reminders are active

            ContentValues values=new ContentValues();
            values.clear();
            String s="";
            // The emptiness check uses the untrimmed text, so a title of only spaces passes here
            // and is then stored trimmed as an empty string.
            s=((EditText)findViewById(R.id.title_et)).getText().toString();
            if(s==null || s.isEmpty())
            {
                // The hint is the title label with every colon removed.
                ThemeUtils.showTimedMessage(hostActivity,getString(R.string.text_Title).replace(":",""));
                return;
            }


            /** only when no recurring id was passed **/
            if(recurringId==-1)
            {
                /** desc **/
                s="";
                // Description and title are written only for non-recurring tasks. For a recurring
                // task, an update leaves those stored columns unchanged.
                s=((EditText)findViewById(R.id.desc_text)).getText().toString();
                values.put(hostActivity.getString(R.string.tc_todotask_desc),s!=null ? s.trim() : "");

                /** title **/
                s="";
                s=((EditText)findViewById(R.id.title_et)).getText().toString();
                values.put(hostActivity.getString(R.string.tc_todotask_title),s!=null ? s.trim() : "");
            }

            /** only without a recurring id, or with a source id **/
            if(recurringId==-1 || sourceId!=-1)
            {
                /** due millis **/
                values.put(hostActivity.getString(R.string.tc_todotask_due_ts), dueMillis);

                /** reminder mode **/
                values.put(getResources().getString(R.string.tc_todotask_reminder_mode), reminderMode);
            }

            /** progress notes **/
            s="";
            // The progress note is written in every case, including for recurring tasks.
            s=((EditText)findViewById(R.id.progress_note)).getText().toString();
            values.put(hostActivity.getString(R.string.tc_todotask_progress),s!=null ? s.trim() : "");

            // A stored id means an update of only the columns gathered above. Otherwise a new row
            // is inserted.
            if(taskId!=-1)
            {
                /** update existing **/
                TodoTaskDao.updateTodoTask(taskId,values,hostActivity,dbHelper);
            }//end update existing
            else
            if(taskId==-1)
            {
                /** insert new **/
                values.put(hostActivity.getString(R.string.tc_todotask_done),0);
                // A new task starts as not done, with -1 standing for "no completion time yet".
                values.put(hostActivity.getString(R.string.tc_todotask_done_ts),-1);
                // The creation time is set only on insert, so later updates keep the original
                // value.
                values.put(hostActivity.getString(R.string.tc_create_ts), System.currentTimeMillis());
                TodoTaskDao.insertTodoTask(values, hostActivity,dbHelper);
            }//and insert new
        }//end ok


        // Runs after the insert, update or delete, so both the timestamp touch and the reschedule
        // see the changed data.
        DbTimestamps.touchNtbcp(hostActivity,dbHelper);

        /** reminders **/
        (new ReminderScheduler()).rescheduleAll(hostActivity,dbHelper);

        Intent intentt;
        intentt = new Intent();
        // An empty result intent is returned. The caller learns only that something changed.
        setResult(Activity.RESULT_OK, intentt);
        finish();


    }//end handleAction






    /**
     * For an existing task, this copies the stored due time, texts and reminder into the fields.
     * For a new task, it only picks a default due time. If the load returns null, it returns
     * before updating the date and time buttons, so dueMillis stays -1.
     */
    private void loadFormValues()
    {
        ContentValues values=null;
        if(taskId!=-1)
        {
            values=TodoTaskDao.loadTodoTaskValues(taskId,hostActivity,dbHelper);
            if(values==null){return;}

            /** due millis **/
            dueMillis= values.getAsLong(hostActivity.getString(R.string.tc_todotask_due_ts));

            // All three text fields are set straight from the stored values, with no trimming or
            // defaults.
            String s;

            /** title **/
            s="";
            s= values.getAsString(hostActivity.getString(R.string.tc_todotask_title));
            ((EditText)findViewById(R.id.title_et)).setText(s);

            /** desc **/
            s="";
            s= values.getAsString(hostActivity.getString(R.string.tc_todotask_desc));
            ((EditText)findViewById(R.id.desc_text)).setText(s);

            /** progress **/
            s="";
            s= values.getAsString(hostActivity.getString(R.string.tc_todotask_progress));
            ((EditText)findViewById(R.id.progress_note)).setText(s);


            // This guard keeps a reminder already picked in the dialog from being reset to the
            // stored value.
            if(reminderMode==-2){
            /** reminder minutes **/
            reminderMode=values.getAsInteger(getResources().getString(R.string.tc_todotask_reminder_mode));
            }
            ((TextView)findViewById(R.id.rsv_rmdmins_btn)).setText(RemindDialogHelper.describeReminder(hostActivity,reminderMode));
            // The icon follows whichever mode survived the guard above, the stored one or one
            // picked earlier.
            updateReminderIcon();

        }//end if load task values from database
        else
        {
            /** default due time: next full 5 minutes **/
            long now=System.currentTimeMillis();
            // Five minutes is 300000 ms. Integer division floors the current time to a five-minute
            // step, and one step is then added. For example, 10:03:20 floors to 10:00:00 and
            // becomes 10:05:00. An exact 10:05:00.000 becomes 10:10:00.
            long fiveMin=1000*60*5;
            now=(now/fiveMin)*fiveMin;
            now+=fiveMin;
            dueMillis=now;
        }
        // Both branches set dueMillis before the buttons are drawn from it.
        updateDateTimeButtons();
    }//end loadformvalues




    /** SET TEXT ON TIME AND DATE BUTTONS **/
    private void updateDateTimeButtons()
    {
        /** date **/
        Calendar calendar=Calendar.getInstance();
        // The date button shows the day of the month, the abbreviated month name and the
        // four-digit year in the default locale.
        calendar.setTimeInMillis(dueMillis);
        ((Button)findViewById(R.id.date_btn)).setText(String.format(Locale.getDefault(), "%te %tb %tY", calendar,calendar,calendar));


        /** time **/
        calendar=Calendar.getInstance();
        // A fresh Calendar reads the same instant, and only the hour and minute are passed to the
        // clock formatter.
        calendar.setTimeInMillis(dueMillis);

        ((Button)findViewById(R.id.time_btn)).setText(DateUtils.formatClock(hostActivity,calendar.get(Calendar.HOUR_OF_DAY),calendar.get(Calendar.MINUTE)));

    }//end updateDateTimeButtons








    /**
     * Picks the icon for the current reminderMode. It is called after each change to that mode.
     */
    private void updateReminderIcon()
    {
        ((ImageView)findViewById(R.id.rsv_rmdmins_btn_ico)).setImageResource(RemindDialogHelper.getReminderIcon(hostActivity,reminderMode));
    }




    /**
     * Results from the notification settings (9999) and the files screen (21031) need no handling
     * here. The file list is redrawn in onResume instead.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // The edge-to-edge insets are applied again after a configuration change.
        super.onConfigurationChanged(newConfig);

        ThemeUtils.applyEdgeToEdgeInsets(hostActivity, R.id.act_layout);
    }//end onConfigurationChanged









    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // The theme is applied before setContentView so that the inflated views use it.
        ThemeUtils.applyActivityTheme(hostActivity);
        // Android requires window features to be requested before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.create_task_act);
        ThemeUtils.applyEdgeToEdgeInsets(hostActivity, R.id.act_layout);
        // The ad container is shown and filled only when the license check fails. Otherwise it is
        // collapsed.
        if(!LicenseChecker.hasAccess(hostActivity))
        {
            findViewById(R.id.adViewContainer).setVisibility(View.VISIBLE);
            final AdBannerLoader adBannerLoader=new AdBannerLoader();
            adBannerLoader.showAd(hostActivity, (LinearLayout) findViewById(R.id.adViewContainer));
        }
        else
        {
            findViewById(R.id.adViewContainer).setVisibility(View.GONE);
        }

        /**
         * ids passed by the caller
         **/
        taskId=getIntent().getLongExtra("td",-1);
        // A missing extra becomes -1, the same value used for "not given" throughout.
        recurringId=getIntent().getLongExtra("rd",-1);
        sourceId=getIntent().getLongExtra("sd",-1);

        /** init database **/
        appDatabaseSetup=new ConfigStore(getApplicationContext());
        // The helper uses the application context, and onDestroy closes it.
        dbHelper=new DatabaseHelper(getApplicationContext());
        // This Handler is bound to the main thread and passed to the permission request in
        // handleAction.
        handler=new Handler();

        /** cancel button **/
        (findViewById(R.id.cancel_btn)).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v) {
                Intent intent;
                intent = new Intent();
                // Cancel leaves without writing anything and returns RESULT_CANCELED.
                setResult(Activity.RESULT_CANCELED, intent);
                finish();
            }
        });//end cancel button action

        /** delete button **/
        if(taskId==-1 || recurringId!=-1)
        {
            (findViewById(R.id.delete_btn)).setVisibility(View.GONE);
        }
        Button actionButton;
        // The doubled semicolon is an empty statement and has no effect.
        actionButton=findViewById(R.id.date_btn);;
        actionButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                Calendar calendar=Calendar.getInstance();
                // The picker opens on the current due date. MONTH is zero-based, as Calendar
                // defines it.
                calendar.setTimeInMillis(dueMillis);
                (new MonthCalendarPicker()).show(hostActivity, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),calendar.get(Calendar.DAY_OF_MONTH), R.id.date_btn, new Handler.Callback()
                {
                    @Override
                    public boolean handleMessage(@NonNull Message msg)
                    {
                        // The callback returns false on every path. An object that is not a
                        // ViewConfig is ignored.
                        if(msg==null || msg.obj==null || !( msg.obj instanceof ViewConfig ))
                        {
                            return false;
                        }

                        ((ViewConfig)msg.obj).getLeft();

                        // The ViewConfig carries the new year, month and day in top, right and
                        // bottom, and the picker's starting date in width, spacing and height.
                        int nYear=((ViewConfig)msg.obj).getTop();
                        int nMonth=((ViewConfig)msg.obj).getRight();
                        int nDay  =((ViewConfig)msg.obj).getBottom();

                        int cYear=((ViewConfig) msg.obj).getWidth();
                        int cMonth=((ViewConfig) msg.obj).getSpacing();
                        int cDay=((ViewConfig) msg.obj).getHeight();


                        /** if date not modified pass **/
                        if(cYear==nYear && cMonth==nMonth && cDay==nDay)
                        {
                            // If the user confirms the same date, dueMillis and the button text
                            // stay as they are.
                            return false;
                        }

                        Calendar calendar=Calendar.getInstance();
                        calendar.setTimeInMillis(dueMillis);
                        // Only the date fields change, so the time of day in dueMillis is kept.
                        // For example, a due time of 14:35 moved to another day is still 14:35.
                        calendar.set(nYear,nMonth,nDay);

                        dueMillis= calendar.getTimeInMillis();

                        ((Button)findViewById(R.id.date_btn)).setText(String.format(Locale.getDefault(), "%te %tb %tY", calendar, calendar, calendar));

                        return false;
                    }//end handleMessage
                },findViewById(R.id.date_btn) );
            }//end onClick
        });//end listener

        actionButton=findViewById(R.id.time_btn);;
        actionButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                Calendar calendar=Calendar.getInstance();
                calendar.setTimeInMillis(dueMillis);
                // The picker starts at the hour and minute of the current due time.
                new  TimePicker2().show(hostActivity,"",
                        calendar.get(Calendar.HOUR_OF_DAY),
                        calendar.get(Calendar.MINUTE),
                        5,
                        -1,-1,-1,-1,
                        R.id.time_btn,
                        new Handler.Callback()
                        {
                            @Override
                            public boolean handleMessage(@NonNull Message msg)
                            {

                                if(msg==null || msg.obj==null || !(msg.obj instanceof TimePickerResult))
                                {
                                    return false;
                                }

                                ((TimePickerResult)msg.obj).getViewId();

                                // The new hour and minute are compared with the picker's starting
                                // values to detect a change.
                                int nHour=((TimePickerResult)msg.obj).getHour();
                                int nMinute=((TimePickerResult)msg.obj).getMinute();

                                int cHour=((TimePickerResult)msg.obj).getInitialHour();
                                int cMinute=((TimePickerResult)msg.obj).getInitialMinute();



                                /** if time not modified pass **/
                                if(cHour==nHour && cMinute==nMinute)
                                {
                                    return false;
                                }

                                Calendar now=Calendar.getInstance();
                                now.setTimeInMillis(dueMillis);
                                // Seconds are zeroed, and hour and minute are set on the existing
                                // day. Milliseconds keep whatever value dueMillis already had.
                                now.set(Calendar.SECOND,0);
                                now.set(Calendar.HOUR_OF_DAY,nHour);
                                now.set(Calendar.MINUTE,nMinute);


                                dueMillis= now.getTimeInMillis();
                                ((Button)findViewById(R.id.time_btn)).setText(DateUtils.formatTimeOfDay(getApplicationContext(),now));

                                return false;
                            }//end handle message
                        },
                        (TextView) findViewById(R.id.time_btn)
                        ) ;
            }//end onClick
        });//end listener




        /** hr separator **/
         ImageView iv = findViewById(R.id.ico_hrsep);
        // append always adds at the end of the description, not at the cursor.
        iv.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                ((EditText)findViewById(R.id.desc_text)).append("\n------\n");
            }
        });//end listener

        /** datetime sep **/
        iv = findViewById(R.id.ico_dt);
        iv.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // Inserts the current date and time using the device's short date and time
                // formats, wrapped in asterisks.
                final java.text.DateFormat dateFormat = android.text.format.DateFormat.getDateFormat(hostActivity.getApplicationContext());
                final java.text.DateFormat timeFormat = android.text.format.DateFormat.getTimeFormat(hostActivity.getApplicationContext());
                ((EditText)findViewById(R.id.desc_text)).append( " * "+dateFormat.format(new Date())+"  "+timeFormat.format(new Date())+" *  ");
            }
        });//end listener




        /** hr separator **/
        iv = findViewById(R.id.ico_hrsep2);
        // Does the same as the description separator, but for the progress note.
        iv.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                ((EditText)findViewById(R.id.progress_note)).append("\n------\n");
            }
        });//end listener

        /** datetime sep **/
        iv = findViewById(R.id.ico_dt2);
        // Does the same stamp as for the description, appended to the end of the progress note.
        iv.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                final java.text.DateFormat dateFormat = android.text.format.DateFormat.getDateFormat(hostActivity.getApplicationContext());
                final java.text.DateFormat timeFormat = android.text.format.DateFormat.getTimeFormat(hostActivity.getApplicationContext());
                ((EditText)findViewById(R.id.progress_note)).append( " * "+dateFormat.format(new Date())+"  "+timeFormat.format(new Date())+" *  ");
            }
        });//end listener



        /** default reminders **/
        if(taskId==-1) {
            // New tasks start with reminders off. The stored default replaces this only if it
            // parses as an integer, and any missing or bad value is swallowed and leaves -1. This
            // runs before onStart, and the new-task branch of loadFormValues does not touch
            // reminderMode.
            reminderMode = -1;
            try {
                reminderMode = Integer.parseInt(ConfigStore.getConfigValue(hostActivity,getString(R.string.appCfg_defaultRsvRmd)));
            } catch (Exception ignored) {
            }

            ((TextView) findViewById(R.id.rsv_rmdmins_btn)).setText(RemindDialogHelper.describeReminder(hostActivity, reminderMode));
            updateReminderIcon();
        }



        /** remind minutes **/
        (findViewById(R.id.rsv_rmdmins_btn_ll)).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // The dialog gets eleven option button ids, and the user's choice comes back
                // through reminderCallback.
                RemindDialogHelper.showReminderDialog(hostActivity,v, hostActivity.getString(R.string.text_Remind), R.layout.sel_rmd_dlg,
                        new int[]{R.id.btn_normd, R.id.rmd_5m,R.id.rmd_15m,R.id.rmd_30m,
                                R.id.rmd_1h,R.id.rmd_2h,R.id.rmd_4h,R.id.rmd_1d8,R.id.rmd_1d11,R.id.rmd_1d16,R.id.rmd_1d19
                        },reminderCallback);
            }
        });//end listener


        /** delete button **/
        (findViewById(R.id.delete_btn)).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v) {
                // Confirming the dialog reaches deleteCallback, which then calls handleAction with
                // the delete button id.
                DeleteDialogHelper.showDeleteDialog(v, "?",getString(R.string.text_DeleteTaskQ),deleteCallback,false);
            }
        });//end delete button action

        /** done button **/
        (findViewById(R.id.ok_btn)).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v) {
                // Always passes ok_btn, which selects the save branch in handleAction.
                handleAction(v.getId());
            }
        });//end ok button action



        /** attached files **/
        (findViewById(R.id.ci_files_btn)).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v) {
                Intent intent=null;
                // The files screen gets the task id, which is -1 for a task not yet saved, along
                // with the owner-type code. Its list is redrawn in onResume when the user returns.
                intent=new Intent(hostActivity, ActCuFiles.class);
                intent.putExtra("pid", taskId);
                intent.putExtra("pt", Codes.CODE_108);
                startActivityForResult(intent,21031);
            }

        }
        );



        /** footer menu **/
        footerMenu=new FooterMenu();
        // The shared footer menu is set up last, after every field and listener exists.
        footerMenu.setUpMenu(hostActivity);


    }//end onCreate




/**
 * Frees the ad view when it exists, then closes the database helper before the superclass
 * teardown.
 */
@Override
protected void onDestroy()
{
    if (null != adView) {
        adView.destroy();
    }
    if( dbHelper!=null)
    {
        dbHelper.close();
    }
    super.onDestroy();
}


    /**
     * Pauses the ad view, when it exists, before the activity pauses.
     */
    @Override
    protected void onPause()
    {
        if (null != adView) {
            adView.pause();
        }
        super.onPause();
    }




    /**
     * Passes the grant results to PermissionUtils first and stops when it returns 0. Otherwise,
     * for request code 3894 on API 33 and above, it opens this app's notification settings.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
    {

        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if(
                PermissionUtils.checkGrantResults(CreateTaskActivity.this,new Handler(),requestCode,permissions,grantResults) ==0
        )
        {
            return;
        }

        if( requestCode== 3894 && Build.VERSION.SDK_INT>=33)
        {
            /** open the notifications setting **/
            Intent intent = new Intent();
            intent.setAction(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
            intent.putExtra(Settings.EXTRA_APP_PACKAGE, getPackageName());
            startActivityForResult(intent,9999);
            return;
        }//end if sdk is >= 33

    }//end on request permissions result


    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, so files added or removed in the files screen show up as soon as
        // the user returns.
        new CuFilesLoader().renderList(taskId, Codes.CODE_108,R.id.cu_files_ll,hostActivity,dbHelper);
        if (null != adView) {
            adView.resume();
        }
    }

    @Override
    protected void onStart()
    {
        super.onStart();
        // loadFormValues runs only on the first start, so values the user has entered survive a
        // stop and restart.
        if(!formLoaded)
        {
            loadFormValues();
            formLoaded=true;
        }
    }


}//end class
