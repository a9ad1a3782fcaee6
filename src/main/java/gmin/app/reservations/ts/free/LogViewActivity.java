/*
 * Shows the SMS log text produced by SmsLogReader from a ConfigStore and a DatabaseHelper that are
 * opened in onCreate and kept for the activity's lifetime. onStart reloads the text each time the
 * screen becomes visible and scrolls to the end, and onDestroy closes the database helper.
 */
package gmin.app.reservations.ts.free;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import app.support.ConfigStore;
import app.support.DatabaseHelper;
import app.support.SmsLogReader;

public class LogViewActivity extends Activity{
	private  ConfigStore logFile= null;
	private  DatabaseHelper  dbHelper = null;

	Activity activity		=this;
	
	long pendingId =-1;
	
	private void refreshLogView(){
		((TextView)findViewById(R.id.hdr_label)).setText(activity.getString(R.string.text_SmsLogFile));
		((TextView)findViewById(R.id.textView)).setText(SmsLogReader.readSmsLog(activity, logFile, dbHelper));
		((TextView)findViewById(R.id.textView)).invalidate();
		// The scroll is posted so that it runs on a later message-loop turn, after the new text
		// has been set and can be laid out.
		new Handler().post(new Runnable() { public void run() {
			((android.widget.ScrollView)findViewById(R.id.center_layout)).scrollTo(0, ((android.widget.ScrollView)findViewById(R.id.center_layout)).getBottom());
		}});
	}

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.log_view_act);
		
		logFile = new ConfigStore(activity);
	    dbHelper = new DatabaseHelper(getApplicationContext());
		
		((Button)findViewById(R.id.cancel_btn)).setOnClickListener(new View.OnClickListener() {
  			@Override
  			public void onClick(final View v) {
				finish();
  			}
  		});

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
    	// Closes the helper opened in onCreate; the null check covers the case where onCreate did
    	// not reach that point.
    	if (dbHelper!=null) dbHelper.close();
	}

	@Override
	protected void onStart() {
		super.onStart();
		refreshLogView();
	}
}
