/*
 * Lists the device's phone contacts as check-box rows and copies the ones the user ticks into the
 * app's own user table. onCreate sets up the screen, wires OK to a save task and asks for
 * permissions. onStart then runs a load task that fills contactLines in the background, and on the
 * UI thread builds one row per parsed line under a select-all header row. The save task walks the
 * same rows, reads each ticked box's contact id, fetches that contact's details and inserts them
 * with the default group, then closes the screen. The shared DatabaseHelper lives from onCreate to
 * onDestroy.
 */
package gmin.app.reservations.ts.free;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.activity.ComponentActivity;

import app.support.DatabaseHelper;
import app.support.GroupRepository;
import app.support.PermissionUtils;
import app.support.PhonebookSyncHelper;
import app.support.ThemeUtils;
import app.support.UserDatabase;

public class PhoneContactsListAct extends ComponentActivity {
	/**
	 * Alias for the activity, used inside the anonymous listeners and inner task classes, where
	 * this refers to something else.
	 */
	ComponentActivity activity = this;
	/**
	 * Created in onCreate and closed in onDestroy; the load and save tasks both use it.
	 */
	DatabaseHelper dbHelper = null;
	
	/**
	 * Filled on the load task's background thread and read in its onPostExecute; stays null until
	 * a load returns lines.
	 */
	private String[] contactLines;
	
	Handler handler = new Handler();
	
	@Override
	public void onConfigurationChanged(Configuration conf)
	{
		super.onConfigurationChanged(conf);
		ThemeUtils.applyEdgeToEdgeInsets(activity, R.id.act_layout);
	}
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
		ThemeUtils.applyActivityTheme(activity);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        
        setContentView(R.layout.sel_persons_act);
        ThemeUtils.applyEdgeToEdgeInsets(activity, R.id.act_layout);
        
        findViewById(R.id.filter_row_rl).setVisibility(View.GONE);
        // If the layout has no add_btn, findViewById returns null, and the exception from
        // setVisibility is swallowed here.
        try { findViewById(R.id.add_btn).setVisibility(View.GONE); }
        catch (Exception e) {}
        
        dbHelper = new DatabaseHelper (getApplicationContext());
	    
	    // save the selected contacts
        findViewById(R.id.ok_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// A fresh task per click, since an AsyncTask instance can be executed only once.
				SaveContactsTask task = new SaveContactsTask();
				task.execute();
			}
		});
        
        PermissionUtils.requestPermissions(
				PhoneContactsListAct.this, handler, 1);
    }    
    
    @Override    
	protected void onDestroy() { 	
	    super.onDestroy(); 
	     
		if	(dbHelper != null) dbHelper.close();	
		
		findViewById(R.id.running_circle_progress_rl).setVisibility(View.GONE);
	}
	
	// -----------------------------------------------------------
	// permissions
	@Override
	public void onRequestPermissionsResult(
			final int requestCode, final String[] permissions, final int[] grantResults) {
		
		int res = PermissionUtils.checkGrantResults(
				PhoneContactsListAct.this, handler, requestCode, permissions, grantResults);

		// When the helper returns 0, the activity restarts itself after 400 ms: it reports
		// RESULT_OK to any caller, finishes, and launches a new instance of the same class in a
		// new task with a fade.
		if (res == 0) {
	    	Handler handler = new Handler();
			handler.postDelayed(new Runnable() {
		      public void run() {
		  		activity.setResult(RESULT_OK);
		    	activity.finish();// exit activity 
		    	activity.startActivity(new Intent(activity, activity.getClass()).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
				activity.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
		      }
			}, 400);
		}
	}
        
	@Override
	public void onStart() {
		super.onStart();
		// Runs on every start, so returning to the screen reloads the contacts and rebuilds all
		// rows, which drops any ticks made before.
		startLoading();
	}
	
	// --------------------------------------------------------------------
	private class LoadContactsTask extends android.os.AsyncTask<Void, Integer, Void> {
	    
	    // -------------------------------------------------------
	    protected Void loadContacts(final Void... param) {  
	    	try {
			    // wait needs the monitor of the object it is called on, hence the synchronized
			    // block on the task; nothing notifies it, so the five 150 ms waits give roughly a
			    // 750 ms pause.
			    synchronized(this) {			    	
				    // short delay before loading
				    for	(int i = 0; i <= 4; i++) wait(150);
				    
				    contactLines = PhonebookSyncHelper.loadContactLines(activity, dbHelper);
			    }			    
	    	} catch (final Exception ex)  {
	    		// A failure leaves contactLines as it was, which is null on a first load, so
	    		// showContacts then only hides the spinner.
	    		ex.printStackTrace();
			}
	    	
	    	return null;
		} 
	    
	    protected void publishStatus(final Integer... values) {
	    }

	    // -------------------------------------------------------
	    protected void showContacts(final Void param) {
	    	// theme icons
			final int checkBoxDrawable = ThemeUtils.getThemeResourceId(activity, R.attr.cb_custom);;
			final int textColor = ThemeUtils.getThemeColor(activity, R.attr.textWhiteColor);
	    	
			final LinearLayout dlb = (LinearLayout)findViewById(R.id.data_rows_ll);
			// Clears the rows of a previous load before rebuilding.
			dlb.removeAllViews();
			
			// psl sizes each whole row, psb the check box and psp the name label; all three use
			// the edit-text height and centre vertically.
			final LinearLayout.LayoutParams psl = new LinearLayout.LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT,
					(int)((float)getResources().getDimensionPixelSize(R.dimen.edit_text_height)*1.0f));
			psl.setMargins(
					(int)(getResources().getDimensionPixelSize(R.dimen.dialog_btn_margin)), 0, 
					(int)(getResources().getDimensionPixelSize(R.dimen.dialog_btn_margin)), 0);
			psl.gravity = Gravity.CENTER_VERTICAL;
			
			final LinearLayout.LayoutParams psb = new LinearLayout.LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT,
					(int)((float)getResources().getDimensionPixelSize(R.dimen.edit_text_height)*1.0f));
			psb.setMargins(0, 0,
					(int)(getResources().getDimensionPixelSize(R.dimen.dialog_btn_margin)), 0);
			psb.gravity = Gravity.CENTER_VERTICAL;
			
			final LinearLayout.LayoutParams psp = new LinearLayout.LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT,
					(int)((float)getResources().getDimensionPixelSize(R.dimen.edit_text_height)*1.0f));
			psp.setMargins(
					(int)(getResources().getDimensionPixelSize(R.dimen.dialog_btn_margin)), 0, 
					(int)(getResources().getDimensionPixelSize(R.dimen.dialog_btn_margin)), 0);
					
			psp.gravity = Gravity.CENTER_VERTICAL;
			
			// With no lines there is no header row either, and the list stays empty.
			if	(contactLines == null) {
				findViewById(R.id.running_circle_progress_rl).setVisibility(View.GONE);
				return;
			}
			
			// header
			addContactRow(psb);
				        
	        for	(int i = 0; i < contactLines.length; i++) {	
	        	// Skips lines without the marker (indexOf -1) and lines where it sits at index 0,
	        	// which would leave an empty name.
	        	if	(contactLines[i].indexOf("cxn:") <= 0) continue;
	        	
	        	// Everything after the marker is the id and everything before it, trimmed, is the
	        	// name: "Alex Lee cxn:42" gives cid 42 and the name "Alex Lee".
	        	int cid = Integer.parseInt(contactLines[i].substring(contactLines[i].indexOf("cxn:") + 4, contactLines[i].length()));
	        	String contactName = contactLines[i].substring(0, contactLines[i].indexOf("cxn:")).trim();
	        	
	        	LinearLayout cl = new LinearLayout(activity);
	        	cl.setOrientation(LinearLayout.HORIZONTAL);
	        	cl.setPadding(activity.getResources().getDimensionPixelSize(R.dimen.dialog_btn_padding), 0, 0, 0);
	        	
	        	// The box carries the contact id, which saveSelectedContacts reads back when OK is
	        	// pressed.
	        	ContactCheckBox c = new ContactCheckBox(getApplicationContext(), cid); c.setPadding(0, 0, 0, 0);
	        	c.setButtonDrawable(checkBoxDrawable); 
		        cl.addView(c, psb);
		        
		        TextView tv = new TextView(getApplicationContext());
		        // The suffix is the index into contactLines, so skipped lines leave gaps in the
		        // numbering.
		        tv.setContentDescription("cn_" + i); 
		        tv.setText(contactName);
		        ThemeUtils.setTextViewStyle(activity, tv, R.style.dataForm_labelStyle);
		        tv.setTextColor(textColor);
		        // The literal has a zero alpha byte, so this background draws fully transparent.
		        tv.setBackgroundColor(0xCCCCCC);
		        tv.setPadding(activity.getResources().getDimensionPixelSize(R.dimen.dialog_btn_padding) * 2, 0, 0, 0);
		        tv.setGravity(Gravity.CENTER_VERTICAL);
		        
		        cl.addView(tv, psp);
				dlb.addView(cl, psl);
	        }
	        
	        dlb.invalidate();
	        findViewById(R.id.running_circle_progress_rl).setVisibility(View.GONE);
	    } 

	    // ---------------------------------------------------
	    @Override
	    protected void onPreExecute() {
	        // Runs on the UI thread before the background load; showContacts hides the spinner on
	        // both of its paths.
	        findViewById(R.id.running_circle_progress_rl).setVisibility(View.VISIBLE);
	    }

	    @Override
	    protected void onPostExecute(final Void param) {
	    	showContacts(param);
	    }

	    
		@Override
		protected void onProgressUpdate(final Integer... values) {
			publishStatus(values);
		}

		@Override
		protected Void doInBackground(final Void... params) {
			return loadContacts(params);
		}
	}	

	// --------------------------------------------------------------------
	private class SaveContactsTask extends android.os.AsyncTask<Void, Integer, Void> {
	    
	    // -------------------------------------------------------
	    protected Void saveContacts(final Void... param) {  
	    	try {	
	    		// A fixed 1.1 s pause, with the spinner showing, before any row is read.
	    		try { Thread.sleep(1100); } catch (Exception e) {}
	    		
			    synchronized(this) {	
			    	// saveSelectedContacts reads the check boxes from this background thread.
			    	saveSelectedContacts();
			    }			    
	    	} catch (final Exception ex)  {
	    		ex.printStackTrace();
			}
	    	
	    	return null;
		} 
	    
	    protected void publishStatus(final Integer... values) {
	    }

	    // -------------------------------------------------------
	    protected void onSaved(final Void param) {
	    	findViewById(R.id.running_circle_progress_rl).setVisibility(View.GONE);
	    	// finish this form
	    	activity.finish();
	    } 

	    // ---------------------------------------------------
	    @Override
	    protected void onPreExecute() {
	        findViewById(R.id.running_circle_progress_rl).setVisibility(View.VISIBLE);
	    }

	    @Override
	    protected void onPostExecute(final Void param) {
	    	onSaved(param);
	    }

	    
		@Override
		protected void onProgressUpdate(final Integer... values) {
			publishStatus(values);
		}

		@Override
		protected Void doInBackground(final Void... params) {
			return saveContacts(params);
		}
	}	
	
	// --------------------------------------------------------------------	
	class ContactCheckBox extends CheckBox {
		private int contactId;
		
		public ContactCheckBox(final Context context, final int cid) {
			super(context);
			contactId = cid;
		}
		
		int getContactId() {
			return contactId;
		}
	}

	/**
	 * Builds the header row, a select-all ContactCheckBox and a blank button, and inserts it at
	 * index 0 of the row container.
	 */
	private void addContactRow(final LinearLayout.LayoutParams psb) {
		final LinearLayout dlb = (LinearLayout)findViewById(R.id.data_rows_ll);
    	LinearLayout cl = new LinearLayout(activity);
    	cl.setOrientation(LinearLayout.HORIZONTAL);
    	cl.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
    	
    	cl.setPadding(activity.getResources().getDimensionPixelSize(R.dimen.dialog_btn_padding) + 
    			activity.getResources().getDimensionPixelSize(R.dimen.dialog_btn_margin), 0, 0, 0);
    	
    	// The select-all box is a ContactCheckBox too, with id -1. The select-all loop also
    	// reaches it; saving skips it.
    	final ContactCheckBox c = new ContactCheckBox(getApplicationContext(), -1); c.setPadding(0, 0, 0, 0);
    	c.setButtonDrawable(ThemeUtils.getThemeResourceId(activity, R.attr.cb_custom)); 
        cl.addView(c, psb);
        // The button has no text, no listener and a transparent background.
        Button b = new Button(getApplicationContext());
        b.setBackgroundColor(0xCCCCCC);
        cl.addView(b, psb); 
		dlb.addView(cl, 0);
		
		// select all 
    	c.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(final CompoundButton buttonView, final boolean isChecked) {
				for	(int i = 0; i < ((LinearLayout)findViewById(R.id.data_rows_ll)).getChildCount(); i++) {
					if	(!(((LinearLayout)findViewById(R.id.data_rows_ll)).getChildAt(i) instanceof LinearLayout)) continue;

					final LinearLayout cl = (LinearLayout)((LinearLayout)findViewById(R.id.data_rows_ll)).getChildAt(i);
					
					for	(int j = 0; j < cl.getChildCount(); j++) {
						if	(cl.getChildAt(j) instanceof ContactCheckBox) {
							try	{ 
								((ContactCheckBox)cl.getChildAt(j)).setChecked(isChecked);
							} catch	(Exception ex) {}
						}
					}
				}				
			}
		});
	}
	
    // -----------------------------------------------
	private void startLoading() {
    	LoadContactsTask task = new LoadContactsTask();
		task.execute();
	}

	// -----------------------------------------------------------------			
	private void saveSelectedContacts() {
		// A single ContentValues is reused for every insert and cleared per contact, so no field
		// carries over from the previous one.
		ContentValues ud = new ContentValues();
		for	(int i = 0; i < ((LinearLayout)findViewById(R.id.data_rows_ll)).getChildCount(); i++) {
			if	(!(((LinearLayout)findViewById(R.id.data_rows_ll)).getChildAt(i) instanceof LinearLayout)) continue;

			final LinearLayout cl = (LinearLayout)((LinearLayout)findViewById(R.id.data_rows_ll)).getChildAt(i);
			
			for	(int j = 0; j < cl.getChildCount(); j++) {
				// get member for checked
				if	(cl.getChildAt(j) instanceof ContactCheckBox
					&& ((ContactCheckBox)cl.getChildAt(j)).getContactId() != -1
					&& ((ContactCheckBox)cl.getChildAt(j)).isChecked()) {	
					// The helper's map uses the keys fn, nm, tn, em and ad, which are copied,
					// trimmed, into the surname, name, phone, email and address columns, whose
					// names come from string resources.
					ContentValues cv = PhonebookSyncHelper.getContactValues(activity, 
							((ContactCheckBox)cl.getChildAt(j)).getContactId());
					
					ud.clear();
					
					ud.put(getResources().getString(R.string.tc_user_phonebook_id), ((ContactCheckBox)cl.getChildAt(j)).getContactId());
					ud.put(getResources().getString(R.string.tc_user_surname), cv.getAsString("fn").trim());
					ud.put(getResources().getString(R.string.tc_user_name), cv.getAsString("nm").trim());
					ud.put(getResources().getString(R.string.tc_user_tel_no), cv.getAsString("tn").trim());
					ud.put(getResources().getString(R.string.tc_user_email), cv.getAsString("em").trim());
					ud.put(getResources().getString(R.string.tc_user_address), cv.getAsString("ad").trim());
					
					// add default group
					ContentValues dg = GroupRepository.loadDefaultGroup(activity, dbHelper);
					if	(dg != null && dg.size() > 0) {
					ud.put(getResources().getString(R.string.tc_user_group_id), 
								dg.getAsLong(getString(R.string.tc_id)));
					}
					
					// One insert per ticked contact, in row order.
					UserDatabase.insertUser(ud, activity, dbHelper);
				}
			}
		}
	}
}
