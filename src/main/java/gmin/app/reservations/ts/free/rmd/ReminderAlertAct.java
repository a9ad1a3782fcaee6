/*
 * Dialog-style alert listing reminder items as label and value rows. onCreate reads the date
 * extras "fy", "fm" and "fd" and the "dta" and "ita" lists, wires the buttons and registers a
 * local receiver; onStart and each later broadcast rebuild the rows from the two lists. Every way
 * out (the OK button, the back key, a row tap or the start button) clears the shared "alen" flag
 * that the alarm loop polls and sends "BT" to SmsIntentService as a foreground service. Row and
 * start-button taps also open the main activity for the reminder date.
 */
package gmin.app.reservations.ts.free.rmd;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import app.reminders.SmsIntentService;

import app.support.DatabaseHelper;
import app.support.ThemeUtils;

import gmin.app.reservations.ts.free.CsAppMl21Activity;
import gmin.app.reservations.ts.free.R;

import java.util.ArrayList;

public class ReminderAlertAct extends Activity 
{
/**
 * Reference to this activity, used by the anonymous listeners and the theme helpers.
 */
private Activity activity;
DatabaseHelper dbHelper=null;
/**
 * Parallel lists: labels.get(i) is shown next to values.get(i).
 */
ArrayList< String > labels, values;
Handler handler=new Handler();
/**
 * Date from the launching intent; -1 in any part makes onCreate stop early.
 */
int year, month,day;

public ReminderAlertAct(){
super();
activity=this;
}

/**
 * Rebuilds the item list from scratch, so calls after new broadcasts show each pair once and do
 * not repeat earlier rows. Lists that are null, empty or of unequal length leave the views
 * untouched.
 */
private void renderItems(){
if(labels == null || values == null || labels.size() != values.size() || labels.size() == 0 ) return ;

      LinearLayout.LayoutParams linearLayoutLayoutParams =
         new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
         LinearLayout.LayoutParams linearLayoutLayoutParams1 =
         new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		 linearLayoutLayoutParams1.rightMargin=getResources().getDimensionPixelSize(R.dimen.dialog_btn_padding);
		 linearLayoutLayoutParams1.leftMargin=getResources().getDimensionPixelSize(R.dimen.dialog_btn_padding);
         ( ( LinearLayout ) findViewById( R.id.items_ll) ).removeAllViews();
         ( ( LinearLayout ) findViewById( R.id.items_ll) ).invalidate();

for(int i=0; i < labels.size(); i++){

TextView textView_label= new TextView( getApplicationContext() );
ThemeUtils.setTextViewStyle( activity, textView_label, R.style.dataForm_labelStyle );
textView_label.setGravity( Gravity.LEFT );
textView_label.setTextColor( ThemeUtils.getThemeColor( activity, R.attr.textYellowColor ) );
textView_label.setText( labels.get( i ) );

final TextView textView_data= new TextView( getApplicationContext() );
ThemeUtils.setTextViewStyle( activity,textView_data, R.style.dataForm_labelStyle );
textView_data.setGravity( Gravity.LEFT );
textView_data.setTextColor( ThemeUtils.getThemeColor( activity,R.attr.textWhiteColor ) );
textView_data.setText( values.get(i) );

LinearLayout linearLayout_data_ls=new LinearLayout(this);
linearLayout_data_ls.setClickable(true);
// Copied into finals so each click listener captures the date in effect when its row was built.
final int year=this.year;
final int month=this.month;
final int day=this.day;
linearLayout_data_ls.setOnClickListener(new View.OnClickListener(){
public void onClick(View v){
// Row taps pass the date as "y", "m" and "d", unlike the start button, which uses "to_year",
// "to_month" and "to_day".
setAlarmEnabled(false);
Intent appIntent= new Intent( getApplicationContext(), CsAppMl21Activity.class);
// REORDER_TO_FRONT brings an existing main activity forward instead of stacking a new one.
appIntent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
appIntent.putExtra("y",year);
appIntent.putExtra("m",month);
appIntent.putExtra("d",day);
startActivity(appIntent);
finish();
}

});

linearLayout_data_ls.setLayoutParams(linearLayoutLayoutParams);
linearLayout_data_ls.setOrientation(LinearLayout.HORIZONTAL);
linearLayout_data_ls.addView(textView_label, linearLayoutLayoutParams1);
linearLayout_data_ls.addView(textView_data, linearLayoutLayoutParams1);

( ( LinearLayout ) findViewById( R.id.items_ll) ).addView(linearLayout_data_ls, linearLayoutLayoutParams);
}

// If no row was added there is nothing to show, so the alert closes.
if( ( ( LinearLayout ) findViewById( R.id.items_ll) ).getChildCount() == 0 ) {
	finish();
}


}

/**
 * Writes the "alen" flag synchronously with commit so the alarm thread sees it on its next read,
 * then sends action "BT" to SmsIntentService with "bst" set.
 */
private void setAlarmEnabled(boolean enabled) {
SharedPreferences pref;
SharedPreferences.Editor prefEditor;
	   pref = getSharedPreferences( getApplicationContext().getPackageName(), 0);
	   prefEditor = pref.edit();
final Intent intent = new Intent(getApplicationContext(),SmsIntentService.class);
        
	if(enabled){
	prefEditor.putBoolean("alen",true);		
	// The intent is new and has no "st" extra, so getIntExtra returns its default: "bst" is 1 when
	// enabling and 0 when disabling.
	intent.putExtra("bst",intent.getIntExtra("st",1));
	}else{
	prefEditor.putBoolean("alen",false);
	intent.putExtra("bst",intent.getIntExtra("st",0));				
	}
		
	prefEditor.commit();
        intent.setAction("BT");
		
		// Started as a foreground service, which Android then expects to call startForeground soon
		// after it starts.
		ContextCompat.startForegroundService( getApplicationContext(), intent );
return;
}

@Override
protected void onCreate(Bundle savedInstanceState) {
   super.onCreate(savedInstanceState);
   ThemeUtils.applyDialogTheme(activity);
   requestWindowFeature(Window.FEATURE_NO_TITLE);

   setContentView(R.layout.rmd_alert);
// NOT_TOUCH_MODAL lets touches outside the dialog reach the windows behind it.
getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL, WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);

year=getIntent().getIntExtra("fy",-1);
month=getIntent().getIntExtra("fm",-1);
day=getIntent().getIntExtra("fd",-1);
   // Without a full date and both lists the alert stays empty: no buttons are wired, no receiver
   // is registered and onStart finds no lists.
   if(year==-1 || month==-1 ||day==-1 || !getIntent().hasExtra("dta") || !getIntent().hasExtra("ita")){
      return;
   }
  labels=new ArrayList< String >();
  values=new ArrayList< String >();
try{
   // If "dta" is missing, both lists stay empty; if only "ita" is missing, their sizes differ.
   // Either way renderItems draws nothing.
   labels.addAll(getIntent().getStringArrayListExtra("dta"));
   values.addAll(getIntent().getStringArrayListExtra("ita"));
}catch(Exception e){return;}
dbHelper = new DatabaseHelper( getApplicationContext() );

((ImageButton)findViewById(R.id.ok_btn)).setOnClickListener(new View.OnClickListener()
   {
      public void onClick(View view)
      {
setAlarmEnabled(false);
// Goes through the back-key handler, which clears the flag again and finishes.
onKeyDown(KeyEvent.KEYCODE_BACK,null);
      }//onClick

   }
);

((ImageButton)findViewById(R.id.start_app_btn)).setOnClickListener(new View.OnClickListener()
   {
      public void onClick(View view)
      {
setAlarmEnabled(false);		 
Intent appIntent= new Intent( getApplicationContext(), CsAppMl21Activity.class);
appIntent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
appIntent.putExtra("to_year", year);
appIntent.putExtra("to_month", month);
appIntent.putExtra("to_day", day);
startActivity(appIntent);
finish();
}//onClick

   }
);

// Registered only when the full data is present; the action is the package name plus ".adu".
LocalBroadcastManager.getInstance(this)
    .registerReceiver(updateReceiver,
                       new IntentFilter(getApplicationContext().getPackageName()+".adu") );

}

@Override
    protected void onStart(){
    super.onStart();
renderItems();
}

@Override
protected void onDestroy()
{
if(updateReceiver!=null)
LocalBroadcastManager.getInstance(this).unregisterReceiver(updateReceiver);
updateReceiver=null; 	
if(dbHelper!=null)dbHelper.close();
   super.onDestroy();
}

//adds items broadcast while the alert is shown
private BroadcastReceiver updateReceiver = new BroadcastReceiver() {
    @Override
    public void onReceive(Context context, Intent intent) {
       // Only intents carrying both lists are used; their pairs are appended and shown by a full
       // redraw.
       if((intent.getAction().equals(getApplicationContext().getPackageName()+".adu"))
            && intent.hasExtra("dta") && intent.hasExtra("ita")){
	if(labels == null) labels=new ArrayList< String >();
        if(values == null) values=new ArrayList< String >();
        labels.addAll(intent.getStringArrayListExtra("dta"));
        values.addAll(intent.getStringArrayListExtra("ita"));
// Posted to the handler created with the activity, so the redraw runs on that thread.
handler.post(new Runnable(){
@Override
public void run(){
renderItems();
}
});

            }
        }

    };

/**
 * Back always dismisses the alert and silences the alarm, and returning true stops the default
 * back handling; other keys keep their default behaviour.
 */
public boolean onKeyDown(int keyCode, KeyEvent event){
switch(keyCode){
case KeyEvent.KEYCODE_BACK:
{

setAlarmEnabled(false);
finish();
}
break;
default:return super.onKeyDown(keyCode,event);
}
return true;
}

}
