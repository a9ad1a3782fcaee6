/*
 * Shows a popup with a single text field. When OK is pressed, the popup is dismissed and the
 * trimmed text is sent to the caller's Handler.Callback as a Message, with obj holding the text
 * and arg1 holding the clicked view's id.
 */
package app.support;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.text.InputFilter;
import android.text.InputType;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import app.dialog.PopupHelper;

import gmin.app.reservations.ts.free.R;

public abstract class NameDialogHelper
{
	/**
	 * new Handler(callback) binds to the current thread's Looper, so this must run on a thread
	 * that has one. The callback runs later from that message queue, not inline.
	 */
	public static boolean postResult(String msg, View v, Handler.Callback callback)
	{
		Handler h = new Handler(callback);
		Message newMsg = new Message();
		newMsg.arg1 = v.getId();
		newMsg.obj = msg;
		h.sendMessage(newMsg);
		return true;
	}

	public static void showNameEditDialog(final Activity activity, View anchor, String labelText, String defaultText, final Handler.Callback callback)
	{
		PopupHelper ph = new PopupHelper();
		ph.createPopup(activity, R.layout.name_edit_dlg);
		final View contentView = ph.getContentView();
		final PopupWindow popup = ph.getPopupWindow();

		ph.setMessage(labelText);

		((TextView) contentView.findViewById(R.id.et_lbl)).setVisibility(View.GONE);

		// Labels that begin with either password prompt switch the field to password input and cap
		// it at 32 characters. The match is by prefix, so the label must start with exactly that
		// text.
		if(labelText.startsWith(activity.getString(R.string.text_NewPasswordC))
		|| labelText.startsWith(activity.getString(R.string.text_PasswordC)))
		{
			((EditText) contentView.findViewById(R.id.name_edit)).setInputType(InputType.TYPE_CLASS_TEXT|InputType.TYPE_TEXT_VARIATION_PASSWORD|InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
			((EditText) contentView.findViewById(R.id.name_edit)).setHint(R.string.text_hintMax32Letters);
			((EditText) contentView.findViewById(R.id.name_edit)).setFilters(new InputFilter[]{ new InputFilter.LengthFilter(32)});
		}

		((EditText) contentView.findViewById(R.id.name_edit)).setText(defaultText.trim());

		contentView.findViewById(R.id.ok_btn).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Dismissing first means the callback runs only after the popup is gone.
				popup.dismiss();
				postResult(((EditText) contentView.findViewById(R.id.name_edit)).getText().toString().trim(), v, callback);
			}
		});

		ph.applyDimming(activity, anchor,ThemeUtils.getThemeIndex(activity));
	}
}
