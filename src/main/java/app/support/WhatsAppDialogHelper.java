/*
 * Builds and drives a dialog offering a WhatsApp message, voice call or video call for a phone
 * number. showWhatsAppDialog resolves the number to a contact display name, then looks up that
 * name's WhatsApp voice and video data rows. It attaches MessageClickListener,
 * VoiceCallClickListener and VideoCallClickListener to the buttons, all sharing one ACTION_VIEW
 * intent. Each listener hands its work to dispatchDialogAction, which checks access before running
 * it.
 */
package app.support;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.provider.BaseColumns;
import android.provider.ContactsContract;
import android.view.View;
import android.widget.Button;

import java.util.List;

import app.dialog.TitleDialog;
import gmin.app.reservations.ts.free.R;

public abstract class WhatsAppDialogHelper {

    /**
     * Wraps the action in a Handler on the current thread's looper and sends it a message holding
     * the view id and, for a Button, its text. The callback therefore runs after this click
     * returns and after the dialog has been dismissed. Without access the dialog stays open and a
     * timed message is shown instead. The result is true in both cases.
     */
    static public boolean dispatchDialogAction(View v, Dialog dialog, Handler.Callback callback) {
        if (LicenseChecker.hasAccess(dialog.getContext())) {
            Handler handler = new Handler(callback);
            Message msg = new Message();
            msg.arg1 = v.getId();
            msg.obj = "";
            if (v instanceof Button)
                msg.obj = ((Button) v).getText().toString();
            handler.sendMessage(msg);
            dialog.dismiss();
        } else {
            ThemeUtils.showTimedMessage(dialog.getContext(),
                    dialog.getContext().getString(R.string.text_PurchaseRenewalRquiredEx));
        }
        return true;
    }

    /**
     * Returns the _ID of the first contacts data row, ordered by display name, that has exactly
     * this display name and the WhatsApp voice mimetype, or 0 when there is none.
     * showWhatsAppDialog treats 0 as no voice call available.
     */
    static public int getVoiceContactId(String displayName, Context context) {
        String whatsAppMimeType = context.getString(R.string.whatsApp_mimetype_prefix)
                + context.getString(R.string.whatsApp_mimetype_suffix_voice);

        Cursor cursor = context.getContentResolver().query(
                ContactsContract.Data.CONTENT_URI,
                new String[]{BaseColumns._ID},
                ContactsContract.Data.DISPLAY_NAME + "=? and " + ContactsContract.Data.MIMETYPE + "=?",
                new String[]{displayName, whatsAppMimeType},
                ContactsContract.Data.DISPLAY_NAME);
        int result = 0;
        if (cursor != null && cursor.getCount() > 0) {
            cursor.moveToNext();
            result = cursor.getInt(cursor.getColumnIndex(BaseColumns._ID));
        }
        if (null != cursor) {
            cursor.close();
        }
        return result;
    }

    /**
     * Same lookup as getVoiceContactId, but for the video mimetype; 0 again means no match.
     */
    static public int getVideoContactId(String displayName, Context context) {
        String whatsAppMimeType = context.getString(R.string.whatsApp_mimetype_prefix)
                + context.getString(R.string.whatsApp_mimetype_suffix_video);

        Cursor cursor = context.getContentResolver().query(
                ContactsContract.Data.CONTENT_URI,
                new String[]{BaseColumns._ID},
                ContactsContract.Data.DISPLAY_NAME + "=? and " + ContactsContract.Data.MIMETYPE + "=?",
                new String[]{displayName, whatsAppMimeType},
                ContactsContract.Data.DISPLAY_NAME);
        int result = 0;
        if (cursor != null && cursor.getCount() > 0) {
            cursor.moveToFirst();
            result = cursor.getInt(cursor.getColumnIndex(BaseColumns._ID));
        }
        if (null != cursor) {
            cursor.close();
        }
        return result;
    }

    /**
     * Resolves a phone number to the display name of the first matching contact through the
     * PhoneLookup filter URI, encoding the number so it fits in the URI path. Returns an empty
     * string when nothing matches.
     */
    static public String getContactName(String phoneNumber, Context context) {
        Uri uri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(phoneNumber));
        String[] projection = new String[]{ContactsContract.PhoneLookup.DISPLAY_NAME};

        String contactName = "";
        Cursor cursor = context.getContentResolver().query(uri, projection, null, null, null);

        if (cursor != null) {
            if (cursor.moveToFirst()) {
                contactName = cursor.getString(0);
            }
            cursor.close();
        }

        return contactName;
    }

    /**
     * Scans every installed package for the WhatsApp package name taken from resources.
     */
    static public boolean isWhatsAppInstalled(Context context) {
        List<PackageInfo> packageInfo = context.getApplicationContext().getPackageManager()
                .getInstalledPackages(0);
        for (PackageInfo pkg : packageInfo)
            if (pkg.packageName.equals(context.getString(R.string.whatsApp_pkg_name)))
                return true;
        return false;
    }

    static public void showWhatsAppDialog(final Activity activity, final String phoneNumber, String title) {
        final TitleDialog dialog = new TitleDialog(activity, R.style.custom_dialog_style);
        dialog.setContentView(R.layout.cu_list_item_dlg_whatsapp);
        dialog.setTitle(activity.getString(R.string.whatsApp) + ": " + title);
        ThemeUtils.applyDialogTitleStyle(dialog);
        dialog.setCancelable(true);

        // When requestPermissions returns true, the method returns before the contact lookups, and
        // the dialog built above is not shown.
        if (true == PermissionUtils.requestPermissions(activity, new Handler(), 5))
            return;

        String displayName = WhatsAppDialogHelper.getContactName(phoneNumber, activity);

        final int voiceContactId = WhatsAppDialogHelper.getVoiceContactId(displayName, activity);
        final int videoContactId = WhatsAppDialogHelper.getVideoContactId(displayName, activity);

        // One intent serves all three listeners, each setting its own data, type and package just
        // before starting the activity.
        final Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);

        dialog.findViewById(R.id.msg_btn).setOnClickListener(new MessageClickListener(dialog, intent, activity, phoneNumber));

        // A zero id means no WhatsApp voice row was found for the name, so the button is dimmed,
        // disabled and given no listener; the video button below follows the same rule.
        if (voiceContactId == 0) {
            dialog.findViewById(R.id.voice_btn).setAlpha(0.65f);
            dialog.findViewById(R.id.voice_btn).setEnabled(false);
        } else
            dialog.findViewById(R.id.voice_btn).setOnClickListener(new VoiceCallClickListener(dialog, intent, activity, voiceContactId));

        if (videoContactId == 0) {
            dialog.findViewById(R.id.video_btn).setAlpha(0.65f);
            dialog.findViewById(R.id.video_btn).setEnabled(false);
        } else
           dialog.findViewById(R.id.video_btn).setOnClickListener(new VideoCallClickListener(dialog, intent, activity, videoContactId));

        dialog.findViewById(R.id.cancel_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        dialog.show();
    }
}
