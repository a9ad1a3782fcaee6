/*
 * Shows a search-options popup at the bottom of the activity and reports each choice to the caller
 * as a Handler message whose arg1 holds a view id. When searchReports is set, three checkboxes
 * mirror boolean flags in the package-named SharedPreferences; any change is committed, reported,
 * and closes the popup. The delete and save buttons only report and close.
 */
package app.support;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.PopupWindow;

import gmin.app.reservations.ts.free.R;

import java.util.Calendar;

public class SearchOptionsDialog {

	/**
	 * The Handler binds to the calling thread's Looper, so the callback runs later on that thread,
	 * after dismiss below has already closed the popup.
	 */
	private void notifyOptionChanged(int opt, PopupWindow popupDialog, Handler.Callback callback) {
		Handler calbackHandler = new Handler(callback);
		Message callbackMessage = new Message();
		callbackMessage.arg1 = opt;
		calbackHandler.sendMessage(callbackMessage);
		popupDialog.dismiss();
	}
	
	public void showSearchOptions(final Activity activity, final Handler.Callback callback, Calendar dayStart, Calendar dayEnd, boolean searchReports) {
        // Create popup window
		LayoutInflater inflater = LayoutInflater.from(activity);
		View popupView = inflater.inflate(R.layout.search_options_dialog, null, false);
		// Focusable, so the popup takes key input such as Back while it is open.
		final PopupWindow popupDialog = new PopupWindow(popupView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);

		// Text search options are shown only when requested
		if (!searchReports)
			popupView.findViewById(R.id.textsearch_cboxes_ll).setVisibility(View.GONE);
		else {
			popupView.findViewById(R.id.textsearch_cboxes_ll).setVisibility(View.VISIBLE);
			// Missing preference keys default to true, so on first use all three boxes start
			// checked.
			SharedPreferences settings = activity.getSharedPreferences(activity.getPackageName(), Context.MODE_PRIVATE);
			CheckBox cb = null;
			cb = (CheckBox)(popupView.findViewById(R.id.opt_title_cb));
			// Boxes are set before their listeners are attached, so restoring saved state neither
			// writes preferences nor fires the callback.
			cb.setChecked(settings.getBoolean(activity.getString(R.string.appShPref_searchInTitle), true));
			cb = (CheckBox)(popupView.findViewById(R.id.opt_descr_cb));
			cb.setChecked(settings.getBoolean(activity.getString(R.string.appShPref_searchInDescr), true));
			cb = (CheckBox)(popupView.findViewById(R.id.opt_highlight_cb));
			cb.setChecked(settings.getBoolean(activity.getString(R.string.appShPref_highlightText), true));
			((CheckBox)(popupView.findViewById(R.id.opt_title_cb))).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					Context context = activity;
					SharedPreferences settings = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
					SharedPreferences.Editor editor = settings.edit();
					editor.putBoolean(activity.getString(R.string.appShPref_searchInTitle), isChecked);
					// commit writes synchronously, so whoever handles the callback already reads
					// the new value.
					editor.commit();
					notifyOptionChanged(R.id.opt_title_cb, popupDialog, callback);
				}
			});
			((CheckBox)(popupView.findViewById(R.id.opt_descr_cb))).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					Context context = activity;
					SharedPreferences settings = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
					SharedPreferences.Editor editor = settings.edit();
					editor.putBoolean(activity.getString(R.string.appShPref_searchInDescr), isChecked);
					editor.commit();
					notifyOptionChanged(R.id.opt_title_cb, popupDialog, callback);
				}
			});
			((CheckBox)(popupView.findViewById(R.id.opt_highlight_cb))).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					Context context = activity;
					SharedPreferences settings = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
					SharedPreferences.Editor editor = settings.edit();
					editor.putBoolean(activity.getString(R.string.appShPref_highlightText), isChecked);
					editor.commit();
					notifyOptionChanged(R.id.opt_title_cb, popupDialog, callback);
				}
			});
		}

		// Options buttons
		int[] opts = {R.id.srch_opt_del, R.id.srch_opt_save};
		// Each button reports its own R.id value as arg1; the final loop variable gives every
		// listener its own copy.
		for (final int opt: opts) {
			// Command button in menu
			popupView.findViewById(opt).setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					notifyOptionChanged(opt, popupDialog, callback);
				}
			});
		}

		// Prepare to show
        popupDialog.setAnimationStyle(R.style.ActFotterMenuPopupAnimation2);
        // menu_btn only supplies the window to show in; Gravity.BOTTOM with zero offsets puts the
        // popup at that window's bottom edge.
        popupDialog.showAtLocation((View) activity.findViewById(R.id.menu_btn), Gravity.BOTTOM, 0, 0);
	}
	
}
