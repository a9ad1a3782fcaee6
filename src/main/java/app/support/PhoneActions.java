/*
 * Static helpers that pass a phone number to the device's dialer or messaging app through implicit
 * intents. A number is passed on only after it looks dialable and the device reports voice or SMS
 * capability. Both capability checks read the TelephonyManager system service and can also be
 * called on their own.
 */
package app.support;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.telephony.PhoneNumberUtils;
import android.telephony.TelephonyManager;

public abstract class PhoneActions extends BroadcastReceiver{

    public static void dialPhoneNumber(Activity activityContext, String phoneNumber) {
        // A number passes only if it is non-null, not blank after trimming, and its caller-ID
        // min-match form from PhoneNumberUtils is non-null with at least 3 characters after
        // trimming. Any other input does nothing and raises no error.
        if (   (phoneNumber != null)
                && (phoneNumber.toString().trim().length() != 0)
                && (PhoneNumberUtils.toCallerIDMinMatch(phoneNumber) != null)
                && (PhoneNumberUtils.toCallerIDMinMatch(phoneNumber).toString().trim().length() >= 3 )
                && (isVoiceCapable( activityContext.getApplicationContext() ) )   ) {
            // ACTION_DIAL opens the dialer with the number filled in; it does not place the call.
            final Intent callIntent = new Intent ("android.intent.action.DIAL", Uri.parse ("tel:" + phoneNumber));
            // The activity is started only when some app resolves the intent, so devices without a
            // dialer get no ActivityNotFoundException.
            if (callIntent.resolveActivity(activityContext.getPackageManager()) != null) {
                activityContext.startActivity(callIntent);
            }
        }
    }

    public static boolean isVoiceCapable (Context c) {
        // Without a TelephonyManager the device counts as having no voice capability.
        TelephonyManager telephonyManager = ((TelephonyManager) (c.getApplicationContext().getSystemService(Context.TELEPHONY_SERVICE)));
        if (telephonyManager == null) {
            return false;
        } else {
            return telephonyManager.isVoiceCapable();
        }
    }

    public static boolean isSmsCapable (Context c) {
        TelephonyManager telephonyManager = ((TelephonyManager) (c.getApplicationContext().getSystemService(Context.TELEPHONY_SERVICE)));
        if (telephonyManager == null) {
            return false;
        } else {
            return telephonyManager.isSmsCapable();
        }
    }

    public static void sendSms( Activity activityContext, String phoneNumber, String text) {
        if (   (phoneNumber != null)
                && (phoneNumber.toString().trim().length() != 0)
                && (PhoneNumberUtils.toCallerIDMinMatch(phoneNumber) != null)
                && (PhoneNumberUtils.toCallerIDMinMatch(phoneNumber).toString().trim().length() >= 3 )
                && (isSmsCapable( activityContext.getApplicationContext() ) )   ) {
            Uri smsUri = Uri.parse ("smsto:" + phoneNumber);
            final Intent sendToSmsIntent = new Intent(Intent.ACTION_SENDTO, smsUri);
            // The message text is attached under both the sms_body extra and EXTRA_TEXT.
            sendToSmsIntent.putExtra("sms_body", text);
            sendToSmsIntent.putExtra(Intent.EXTRA_TEXT, text);
            activityContext.startActivity(sendToSmsIntent);
        }
    }

} // PhoneActions
