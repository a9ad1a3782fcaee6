/*
 * Lists stored group entries as two aligned columns. Each entry gets a checkbox that writes its
 * availability flag through GroupRepository, and a button that opens UpdateServantActivity for
 * editing, dimmed while the entry is unavailable. refreshRows rebuilds both columns from the
 * database on each onStart and after every result from the editor. Row views are built in the loop
 * but attached by posts to mainHandler, so each refresh first drops pending posts and clears both
 * columns. The OK button returns RESULT_OK.
 */
package gmin.app.reservations.ts.free;

import android.content.ContentValues;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;

import androidx.activity.ComponentActivity;

import app.support.HistoryRow;
import app.support.DatabaseHelper;
import app.support.ThemeUtils;
import app.support.GroupRepository;

import java.util.ArrayList;

public class ActGroupMenuItems extends ComponentActivity {

	private Handler mainHandler = new Handler () ;
    DatabaseHelper dbHelper = null;
    private ComponentActivity activity = this;
    /**
     * Per-row layout params are set once in onCreate; rowParams and textRowParams share the same
     * height so the checkbox and button columns stay in step row by row.
     */
    LinearLayout.LayoutParams rowParams;
	LinearLayout.LayoutParams buttonParams;
	LinearLayout.LayoutParams boxParams;
	LinearLayout.LayoutParams textRowParams;

	@Override
    public void onConfigurationChanged (Configuration newConfig) {
        super.onConfigurationChanged (newConfig) ;

		ThemeUtils.applyEdgeToEdgeInsets (this, R.id.act_layout) ;
	}

    @Override
    protected void onActivityResult (int requestCode, int resultCode, Intent data) {
    	super.onActivityResult (requestCode, resultCode, data) ;
    	
    	// Any result from the editor, including cancel, reloads the rows so edited names and
    	// states show.
    	refreshRows () ;
    }
    
	@Override
	protected void onCreate (Bundle savedInstanceState) {		
		super.onCreate (savedInstanceState) ;
		ThemeUtils.applyActivityTheme (this) ;

		requestWindowFeature (Window.FEATURE_NO_TITLE) ;
		setContentView (R.layout.act_groupmenu_items) ;

		ThemeUtils.applyEdgeToEdgeInsets (this, R.id.act_layout) ;
		
        dbHelper = new DatabaseHelper (getApplicationContext ()) ;
        
        View btn = findViewById(R.id.ok_btn) ;
        btn.setOnClickListener (new View.OnClickListener() {
			@Override
			public void onClick (View v) {
				setResult (RESULT_OK);
				finish () ;
			}
		});
		
        // Row height is 96% of edit_text_height, e.g. 50 px gives 48 px, the same as textRowParams
        // below.
        rowParams = new LinearLayout.LayoutParams (ViewGroup.LayoutParams.WRAP_CONTENT, (int) (
	      		(getResources ().getDimensionPixelSize (R.dimen.edit_text_height)  * 0.96f))) ;
        rowParams.setMargins (0, getResources ().getDimensionPixelSize (R.dimen.formInputLabel_paddingV), 
	      		getResources ().getDimensionPixelSize (R.dimen.formInputLabel_paddingV), 0);
        rowParams.gravity = Gravity.CENTER_VERTICAL;

        // The checkbox placed before the button in each button row is 1 px wide.
        boxParams = new LinearLayout.LayoutParams (1, ViewGroup.LayoutParams.WRAP_CONTENT) ;
        boxParams.setMargins (0, 0, 0, 0);
        boxParams.gravity = Gravity.CENTER_VERTICAL;
        
        // -1 is MATCH_PARENT, so the button fills the rest of its row.
        buttonParams = new LinearLayout.LayoutParams (-1, -1) ;
        buttonParams.setMargins (0, 0, 0, 0);
        buttonParams.gravity = Gravity.CENTER_VERTICAL;
        
        textRowParams = new LinearLayout.LayoutParams (-1, 
	      	(int) ((getResources ().getDimensionPixelSize (R.dimen.edit_text_height) * 0.96f))) ;
        textRowParams.setMargins (getResources ().getDimensionPixelSize (R.dimen.formInputLabel_paddingV), 
	      		getResources ().getDimensionPixelSize (R.dimen.formInputLabel_paddingV), 0, 0) ;
	}
	
	private void refreshRows () {

		final LinearLayout vl_cb = (LinearLayout) findViewById (R.id.cb_rows_ll) ;
		final LinearLayout vl_tx = (LinearLayout) findViewById (R.id.text_rows_ll) ;
		
		// Drop row additions still pending from an earlier call, then unbind all rows from this parent
		mainHandler.removeCallbacksAndMessages (null) ;
		// onStart and onActivityResult can both call this method on return from the editor;
		// clearing the handler first keeps rows queued by the earlier call out of this list.
		vl_cb.removeAllViews () ;
		vl_tx.removeAllViews () ;

		// Load the group rows
        ArrayList <HistoryRow> groupRows = GroupRepository.loadFullGroupEntries (activity, dbHelper) ;
        // A null result leaves both columns empty.
        if (groupRows == null)
        	return ;
        
		LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams (ViewGroup.LayoutParams.WRAP_CONTENT,
	      		ViewGroup.LayoutParams.WRAP_CONTENT) ;
		llp.gravity = Gravity.CENTER_VERTICAL ;
		
		llp.setMargins ((int) (getResources ().getDimensionPixelSize (R.dimen.dialog_layout_padding) * 0.73f), 0, 0, 0) ;

		final int chkboxRes = ThemeUtils.getThemeResourceId (activity, R.attr.cb_custom) ;

		for (final HistoryRow record : groupRows) {
			
			// getAsInteger yields an Integer that is unboxed here, so every entry needs a value
			// under the id column.
			int id = record.getValues ().getAsInteger (activity.getString (R.string.tc_cugrp_const_id)) ;
			final String name = record.getValues ().getAsString (activity.getString (R.string.tc_cugrp_name)) ;
			final Button button = new Button (activity) ;
			ThemeUtils.setTextViewStyle (activity, button, R.style.dataForm_labelStyle) ;
			button.setTextColor (ThemeUtils.getThemeColor (activity, R.attr.textWhiteColor)) ;
			button.setText (name) ;
			button.setMaxLines (1) ;
			button.setEllipsize (TextUtils.TruncateAt.END) ;
			button.setGravity (Gravity.CENTER) ;
			// The background drawable is chosen from the group id.
			button.setBackgroundResource (GroupRepository.getGroupSelectorRes (activity, id)) ;
		    button.setCompoundDrawablesWithIntrinsicBounds (0, 0, R.drawable.ic_edit_color_ftbtn, 0) ;
		    button.setCompoundDrawablePadding (activity.getResources ().getDimensionPixelSize (
		    		R.dimen.dialog_btn_paddingLeftRight)) ;
		    button.setPadding (activity.getResources ().getDimensionPixelSize (R.dimen.dialog_btn_paddingLeftRight),
		    		activity.getResources ().getDimensionPixelSize (R.dimen.dialog_btn_margin),
		    		activity.getResources ().getDimensionPixelSize (R.dimen.dialog_btn_paddingLeftRight),
		    		activity.getResources ().getDimensionPixelSize (R.dimen.dialog_btn_margin)) ;
		    // A stored 0 dims the button to 70% opacity; any other value shows it fully.
		    boolean available = record.getValues ().getAsInteger (activity.getString (R.string.tc_cugrp_available)) == 0 ? false : true ;
			if (available)
				button.setAlpha (1.0f) ;
			else
				button.setAlpha (0.7f) ;

			button.setOnClickListener (new View.OnClickListener() {
				@Override
				public void onClick (View v) {
					Intent intent = new Intent (getApplicationContext (), UpdateServantActivity.class) ;
					// The editor receives the entry's row id; its result comes back through
					// onActivityResult, which refreshes the list.
					intent.putExtra ("servant_id", record.getId ()) ;
					startActivityForResult (intent, getApplicationContext ().getResources ().getInteger (
							R.integer.EDIT_SERVANT_ACTIVITY_ID)) ;
				}
			});
			
			final ReservationCheckBox cb = new ReservationCheckBox (activity, record.getId ()) ;
			cb.setButtonDrawable (chkboxRes) ;
			// The checkbox is checked only when the stored value is exactly 1. It is set before
			// the listener below is attached, so filling it in does not write to the database.
			available = record.getValues ().getAsInteger (activity.getString (R.string.tc_cugrp_available)) == 1 ? true : false ;
			if (available)
				cb.setChecked (true) ;
			else
				cb.setChecked (false) ;
			
			// Each toggle writes 0 or 1 under the available column for the entry whose id the
			// checkbox carries, and sets the button opacity to match, without rebuilding the list.
			cb.setOnCheckedChangeListener (new CompoundButton.OnCheckedChangeListener () {
				@Override
				public void onCheckedChanged (CompoundButton buttonView, boolean isChecked) {
					ContentValues cv =  new ContentValues () ;
					
					if (isChecked == false) {
						cv.put (getString (R.string.tc_cugrp_available), 0) ;
						button.setAlpha (0.7f) ;
					} else {
						cv.put (getString (R.string.tc_cugrp_available), 1) ;
						button.setAlpha (1.0f) ;
					}
					
					GroupRepository.updateGroup (cb.getReservationId (), cv, activity, dbHelper) ;
				}
			});
			
			final CheckBox chkBox = new CheckBox (activity) ;
			chkBox.setWidth (1) ;
			chkBox.setBackgroundColor (0x112233) ;
			final LinearLayout ll_cb = new LinearLayout (activity) ;
			ll_cb.setLayoutParams (new LinearLayout.LayoutParams (ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			ll_cb.setOrientation (LinearLayout.HORIZONTAL) ;
			ll_cb.addView (cb, llp) ;
			
			// Posts run in order on the main thread, so rows in each column are appended in list
			// order and each checkbox row lines up with its button row.
			mainHandler.post (new Runnable () {
				public void run () {
					final LinearLayout vl_cb = (LinearLayout) findViewById (R.id.cb_rows_ll) ;
					vl_cb.addView (ll_cb, rowParams) ;
				}
			});
			
			final LinearLayout ll_tx = new LinearLayout (activity) ;
			ll_tx.setOrientation (LinearLayout.HORIZONTAL) ;
			ll_tx.addView (chkBox, boxParams) ;
			// Button row: the 1 px checkbox, then the button filling the remainder.
			ll_tx.addView (button, buttonParams) ;
			ll_tx.setPadding (0, 0, 0, 0) ;
			
			mainHandler.post (new Runnable () {
				public void run () {
					final LinearLayout vl_tx = (LinearLayout) findViewById (R.id.text_rows_ll) ;
					vl_tx.addView (ll_tx, textRowParams) ;
				}
			});
		}
	}
	
	@Override
	protected void onDestroy () {
		super.onDestroy () ;
	}
	
	@Override
	protected void onPause () {
		super.onPause () ;
	}
	
	@Override
	protected void onResume () {
		super.onResume () ;
	}
	
	@Override
	protected void onStart () {
		super.onStart () ;
		// Reloads the list every time the activity becomes visible again.
		refreshRows () ;
	}
}
