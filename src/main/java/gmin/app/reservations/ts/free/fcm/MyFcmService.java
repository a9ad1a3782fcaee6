/*
 * Receives Firebase Cloud Messaging deliveries, clears this app's current notifications and posts
 * at most one localized notification per message. handleIntent turns a delivery's extras into a
 * RemoteMessage and passes it straight to onMessageReceived. onMessageReceived hands two strings
 * from the message to showLocalizedNotification, which reads <...> tags from bodyName for flags
 * and a first value, and from bodyMessage for a second value. A call-log service, an SMS service
 * and an active webcal license are required only when the flags ask for them.
 */
package gmin.app.reservations.ts.free.fcm;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import app.support.NotificationHelper;
import app.support.LicenseChecker;

import gmin.app.reservations.ts.free.R;

import app.reminders.SmsReminderSender;

import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class MyFcmService extends FirebaseMessagingService{

    private final String serviceTag = "XXX_SrvcFCM";

    /**
     * Builds an explicit intent from the package and class names in string resources and returns
     * true when the package manager resolves at least one service for it.
     */
    private boolean isCallLogServiceAvailable(Context context) {
        Intent sendIntent = new Intent();
        sendIntent.setClassName(context.getString(R.string.libcalllog_pkg), context.getString(R.string.libcalllog_clist_srvc));
        List<ResolveInfo> activities = context.getPackageManager().queryIntentServices(sendIntent, 0);
        boolean isIntentSafe = (activities.size() > 0);
        return isIntentSafe;
    }

    private boolean isFcmEnabled() {
        boolean result = true;
        return result;
    }

    public MyFcmService() {
        super();
    }
    /**
     * Copies each extra into the message data as its toString form and calls onMessageReceived
     * directly. A missing extras bundle, or any exception such as a null extra value failing on
     * toString, falls back to super.handleIntent, so the delivery is still handled.
     */
    @Override public void handleIntent(Intent intent) {
        try {
            if (intent.getExtras()!=null) {
                RemoteMessage.Builder builder = new RemoteMessage.Builder("MyFirebaseMessagingService");

                for (String key : intent.getExtras().keySet()) {
                    builder.addData(key, intent.getExtras().get(key).toString());
                }
                RemoteMessage message = builder.b();
                onMessageReceived(message);
            }else{
                super.handleIntent(intent);
            }
        }catch (Exception e){
            super.handleIntent(intent);
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void onRebind(Intent intent) {
        super.onRebind(intent);
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        // A non-null id is deleted as a notification channel, then all of this app's notifications
        // are cancelled, so a new notification replaces earlier ones rather than adding to them.
        String messageId = remoteMessage.m() != null ? remoteMessage.m().b() : null;
        if (messageId != null) {
            ((NotificationManager)getSystemService(NOTIFICATION_SERVICE)).deleteNotificationChannel(messageId);
        }
        ((NotificationManager)getSystemService(NOTIFICATION_SERVICE)).cancelAll();

        if (isFcmEnabled()) {
            if (remoteMessage.j().size()>0) {
                Locale.getDefault().getLanguage();
            }

            if (remoteMessage.m() != null) {
                showLocalizedNotification(remoteMessage.m().d(),remoteMessage.m().a());
            }
        }
    }

    public void showLocalizedNotification(String bodyName, String bodyMessage) {
        String lang = Locale.getDefault().getLanguage();
        // Any language other than the eight listed falls back to EN tags. For example, locale nl
        // selects EN while de selects DE.
        if (!lang.toUpperCase().equals("ES") && !lang.toUpperCase().equals("DE") && !lang.toUpperCase().equals("FR") && !lang.toUpperCase().equals("IT") && !lang.toUpperCase().equals("PT") &&  !lang.toUpperCase().equals("PL") && !lang.toUpperCase().equals("RU") && !lang.toUpperCase().equals("JA")) {
            lang = "EN";
        }
        Pattern p = Pattern.compile("<TH:(.*?)></>", Pattern.DOTALL);
        Pattern q;
        // Matches the shortest <...> segments, across line breaks because of DOTALL, so group 1 is
        // the tag content without brackets.
        q = Pattern.compile(Pattern.quote("<") + "(.*?)" + Pattern.quote(">"), Pattern.DOTALL);



        String directLangValue = null;
        boolean notForThis = false;
        boolean needsCl = false;
        boolean needsSl = false;
        boolean needsWc = false;
        Matcher m = q.matcher(bodyName);

        // Tags are read in order. TH: tags set flags, and the first DF or current-language tag
        // with text after its colon supplies directLangValue and ends the scan, so later TH tags
        // are ignored. With locale de, <TH:NTO:CL><DE:Hallo><DF:Hello> sets notForThis and needsCl
        // and yields Hallo; if the DF tag came first, it would win.
        while (m.find()) {
            if (m.group(1) != null) {
                if (m.group(1).toUpperCase().startsWith("TH:")) {
                    if (m.group(1).length() > (m.group(1).indexOf(":") + 1)) {
                        // Flags follow TH: separated by colons and match case-insensitively;
                        // unknown flags have no effect.
                        for (String ele : m.group(1).substring(m.group(1).indexOf(":")+1).split(":")) {
                            if (ele.toUpperCase().equals("NTO")) {
                                notForThis = true;
                            }
                            if (ele.toUpperCase().equals("CL")) {
                                needsCl = true;
                            }
                            if (ele.toUpperCase().equals("SL")) {
                                needsSl = true;
                            }
                            if (ele.toUpperCase().equals("WC")) {
                                needsWc = true;
                            }
                        }
                    }
                } else if (m.group(1).toUpperCase().startsWith("DF") || m.group(1).toUpperCase().startsWith(lang.toUpperCase())) {
                    if (m.group(1).length() > (m.group(1).indexOf(":") + 1)) {
                        directLangValue = m.group(1).substring(m.group(1).indexOf(":") + 1);
                        break;
                    }
                }
            }
        }
        // only messages carrying the NTO flag are shown
        if (notForThis) {
            // Each gate passes when its capability is present or its flag was not set, so a
            // message without CL, SL or WC is never blocked here.
            if (isCallLogServiceAvailable(getApplicationContext()) || !needsCl) {
                final SmsReminderSender tmp = new SmsReminderSender();
                if (tmp.isSmsServiceInstalled(getApplicationContext()) || !needsSl) {
                    if (LicenseChecker.isWebcalActive(getApplicationContext()) || !needsWc) {
                        String messageLangValue = null;
                        if (directLangValue != null) {
                            // bodyMessage is searched only when bodyName gave a value; the first
                            // DF or current-language tag with text after its colon becomes the
                            // second value.
                            m = q.matcher(bodyMessage);

                            while (m.find()) {
                                if (m.group(1) != null) {
                                    if (m.group(1).toUpperCase().startsWith("DF") || m.group(1).toUpperCase().startsWith(lang.toUpperCase())) {
                                        if (m.group(1).length() > (m.group(1).indexOf(":") + 1)) {
                                            messageLangValue = m.group(1).substring(m.group(1).indexOf(":") + 1);
                                            break;
                                        }
                                    }
                                }
                            }
                        }
                        // With no second value nothing is shown, which also covers a bodyName
                        // without a matching tag.
                        if (messageLangValue == null) {
                            return;
                        }
                        final Calendar cal = Calendar.getInstance();
                        NotificationHelper.showFcmNotification(getApplicationContext(), directLangValue, messageLangValue, R.drawable.ic_stbar_fcm, 3);

                    }
                }
            }
        }
    }
}
