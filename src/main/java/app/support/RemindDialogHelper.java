/*
 * Defines reminder options as small integers and maps each one to a trigger time, a label, a
 * themed icon and a button of a chooser popup. -1 means no reminder, 1 to 6 are offsets of 5, 15,
 * 30, 60, 120 and 240 minutes before the event, and 7 to 10 mean 8:00, 11:00, 16:00 or 19:00 on
 * the day before. showReminderDialog labels each button through reminderIdToOption and
 * describeReminder, and a tap posts the option and that label to the caller's callback.
 */
package app.support;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.PopupWindow;

import app.dialog.PopupHelper;

import gmin.app.reservations.ts.free.R;

import java.util.Calendar;

public abstract class RemindDialogHelper {
	
	/**
	 * Works in the default time zone; seconds are zeroed but milliseconds are kept. With option 2,
	 * an event at 14:37:45 gives 14:22:00. With option 9, an event at 09:30 gives 16:00 on the
	 * previous day. Any unlisted option other than -1 returns the event time with seconds cleared.
	 */
	public static long computeReminderTime(int remindOption, long eventTimestamp) {
		Calendar timeCal = Calendar.getInstance();
		timeCal.setTimeInMillis(eventTimestamp);
		timeCal.set(Calendar.SECOND, 0);
		
		switch (remindOption) {
			case 1: timeCal.add(Calendar.MINUTE, -5); break;
			case 2: timeCal.add(Calendar.MINUTE, -15); break;
			case 3: timeCal.add(Calendar.MINUTE, -30); break;
			case 4: timeCal.add(Calendar.MINUTE, -60); break;
			case 5: timeCal.add(Calendar.MINUTE, -120); break;
			case 6: timeCal.add(Calendar.MINUTE, -240); break;
			case 7: timeCal.add(Calendar.DAY_OF_MONTH, -1);
					timeCal.set(Calendar.HOUR_OF_DAY, 8);
					timeCal.set(Calendar.MINUTE, 0);
					break;
			case 8: timeCal.add(Calendar.DAY_OF_MONTH, -1);
					timeCal.set(Calendar.HOUR_OF_DAY, 11);
					timeCal.set(Calendar.MINUTE, 0);
					break;
			case 9: timeCal.add(Calendar.DAY_OF_MONTH, -1);
					timeCal.set(Calendar.HOUR_OF_DAY, 16);
					timeCal.set(Calendar.MINUTE, 0);
					break;
			case 10: timeCal.add(Calendar.DAY_OF_MONTH, -1);
				 	timeCal.set(Calendar.HOUR_OF_DAY, 19);
				 	timeCal.set(Calendar.MINUTE, 0);
				 break;
			default: break;
		}//switch
		
		// The -1 check comes after the switch, so no-reminder yields -1L instead of a time.
		if (remindOption==-1)
			return -1L;
		else
			return (timeCal.getTimeInMillis());
	}//computeReminderTime
	
	

	public static String describeReminder(Context ctx, int option)
	{
		String s;
		// Only the hour and minute of today's calendar reach formatClock, so the day shift in
		// cases 7 to 10 does not change the text.
		Calendar dayCal = Calendar.getInstance();
		dayCal.set(Calendar.SECOND, 0);
		
		switch(option)
		{
		case 1: s = "5 "+ctx.getString(R.string.text_unit_minutes);
			break;
		case 2: s = "15 "+ctx.getString(R.string.text_unit_minutes);
			break;
		case 3: s = "30 "+ctx.getString(R.string.text_unit_minutes);
			break;
		case 4:
			s = "1 "+ctx.getString(R.string.text_unit_hours);
			break;
		case 5:
			s = "2 "+ctx.getString(R.string.text_unit_hours);
			break;
		case 6:
			s = "4 "+ctx.getString(R.string.text_unit_hours);
			break;
		case 7:
			dayCal.add(Calendar.DAY_OF_MONTH, -1);
			dayCal.set(Calendar.HOUR_OF_DAY, 8);
			dayCal.set(Calendar.MINUTE, 0);
			s = DateUtils.formatClock(ctx, dayCal.get(Calendar.HOUR_OF_DAY), dayCal.get(Calendar.MINUTE))
					+" "+ctx.getString(R.string.text_rmd_dayBefore);
			break;
		case 8:
			dayCal.add(Calendar.DAY_OF_MONTH, -1);
			dayCal.set(Calendar.HOUR_OF_DAY, 11);
			dayCal.set(Calendar.MINUTE, 0);
			s = DateUtils.formatClock(ctx, dayCal.get(Calendar.HOUR_OF_DAY), dayCal.get(Calendar.MINUTE))
					+" "+ctx.getString(R.string.text_rmd_dayBefore);
			break;
		case 9:
			dayCal.add(Calendar.DAY_OF_MONTH, -1);
			dayCal.set(Calendar.HOUR_OF_DAY, 16);
			dayCal.set(Calendar.MINUTE, 0);
			s = DateUtils.formatClock(ctx, dayCal.get(Calendar.HOUR_OF_DAY), dayCal.get(Calendar.MINUTE))
					+" "+ctx.getString(R.string.text_rmd_dayBefore);
			break;
		case 10:
			dayCal.add(Calendar.DAY_OF_MONTH, -1);
			dayCal.set(Calendar.HOUR_OF_DAY, 19);
			dayCal.set(Calendar.MINUTE, 0);
			s = DateUtils.formatClock(ctx, dayCal.get(Calendar.HOUR_OF_DAY), dayCal.get(Calendar.MINUTE))
					+" "+ctx.getString(R.string.text_rmd_dayBefore);
			break;
		case -1:
			s = ctx.getString(R.string.text_No);
			break;
		// Unknown options get an empty label, unlike -1, which gets the localized no text.
		default: s="";
		}//switch
		
		return s;
	}//describeReminder

	
	
	/**
	 * Resolves a drawable resource id from the current theme's attribute for the option.
	 */
	public static int getReminderIcon(Context ctx, int reminderOption)
	{
		int icon = 0;
		switch(reminderOption)
		{
			case -1:
				icon = ThemeUtils.getThemeResourceId(ctx, R.attr.ic_clock2_off_drawable);
				break;
			case 1:
				icon = ThemeUtils.getThemeResourceId(ctx, R.attr.ic_clock2_5m_drawable);
				break;
			case 2:
				icon = ThemeUtils.getThemeResourceId(ctx, R.attr.ic_clock2_15m_drawable);
				break;
			case 3:
				icon = ThemeUtils.getThemeResourceId(ctx, R.attr.ic_clock2_30m_drawable);
				break;
			case 4:
				icon = ThemeUtils.getThemeResourceId(ctx, R.attr.ic_clock2_1h_drawable);
				break;
			case 5:
				icon = ThemeUtils.getThemeResourceId(ctx, R.attr.ic_clock2_2h_drawable);
				break;
			case 6:
				icon = ThemeUtils.getThemeResourceId(ctx, R.attr.ic_clock2_4h_drawable);
				break;
			case 7:
				icon = ThemeUtils.getThemeResourceId(ctx, R.attr.ic_clock2_8am_drawable);
				break;
			case 8:
				icon = ThemeUtils.getThemeResourceId(ctx, R.attr.ic_clock2_11am_drawable);
				break;
			case 9:
				icon = ThemeUtils.getThemeResourceId(ctx, R.attr.ic_clock2_4pm_drawable);
				break;
			case 10:
				icon = ThemeUtils.getThemeResourceId(ctx, R.attr.ic_clock2_7pm_drawable);
				break;
			// Unknown options share the no-reminder icon.
			default:
				icon = ThemeUtils.getThemeResourceId(ctx, R.attr.ic_clock2_off_drawable);
				break;
		}//switch
		
		return icon;
	}//getReminderIcon
	
	
	

    /**
     * Maps a chooser button's view id to its option. An id not listed falls through to -1, the
     * same value as the no-reminder button, and ctx is not read.
     */
    static int reminderIdToOption(Context ctx, int res)
    {
    	int o = -1;
    	switch(res)
    	{
    		case R.id.btn_normd:
    			o = -1;
    			break;
    		case R.id.rmd_5m:
    			o = 1;
    			break;
    		case R.id.rmd_15m:
    			o = 2;
    			break;
    		case R.id.rmd_30m:
    			o = 3;
    			break;
    		case R.id.rmd_1h:
    			o = 4;
    			break;
    		case R.id.rmd_2h:
    			o = 5;
    			break;
    		case R.id.rmd_4h:
    			o = 6;
    			break;
    		case R.id.rmd_1d8:
    			o = 7;
    			break;
    		case R.id.rmd_1d11:
    			o = 8;
    			break;
    		case R.id.rmd_1d16:
    			o = 9;
    			break;
    		case R.id.rmd_1d19:
    			o = 10;
    			break;
    	}
    	
    	return o;
    }//reminderIdToOption
    
    
    public static boolean sendReminderChoice(View btn, Handler.Callback icb)
    {
    	Handler hnd = new Handler(icb);
	    Message m = new Message();
	    Context ctx = btn.getContext();

	    // arg1 carries the option and obj the button's text, so btn must be a Button. The text
	    // matches describeReminder's output when the button came from showReminderDialog.
	    m.arg1 = reminderIdToOption(ctx, btn.getId());
	    m.obj = ((Button)btn).getText().toString();

		hnd.sendMessage(m);
    	return true;
    }//sendReminderChoice
    


    public static void showReminderDialog(Activity act, View anc, String sTitle, int layout, int btn_arr[], Handler.Callback callback)
    {
    	PopupHelper popup = new PopupHelper();
    	View vPopup;
    	PopupWindow popupWindow;
    	
    	popup.createPopup(act, layout);
    	vPopup = popup.getContentView();
    	popupWindow = popup.getPopupWindow();
    	popup.setMessage(sTitle);
    	
    	// Ids in btn_arr that are absent from the layout are skipped. Found buttons get their
    	// label from their own option, so any layout text is replaced.
    	for(int ix = 0; ix < btn_arr.length; ix++)
    	{
    		int resId = btn_arr[ix];
    		Button b = (Button) vPopup.findViewById(resId);
    		if(b != null)
    		{
    			b.setText(RemindDialogHelper.describeReminder(act, RemindDialogHelper.reminderIdToOption(act, resId)));

    			b.setOnClickListener(new View.OnClickListener() {
    			    public void onClick(final View btn) {
    			        // Dismisses before posting, so the choice arrives after the popup is
    			        // closed.
    			        popupWindow.dismiss();
    			        sendReminderChoice(btn, callback);
    			    }
    			});
    		}
    	}//for

    	popup.applyDimming(act, anc, ThemeUtils.getThemeIndex(act));
    }//showReminderDialog
    
}
