/*
 * Posts four kinds of status-bar notification through NotificationManagerCompat. Each method first
 * registers a silent, badge-free channel (NotificationChannel needs API level 26 or later), then
 * builds a PendingIntent that opens an activity on tap, and then notifies under a given id,
 * replacing any notification already shown with that id. The purchase notification can also start
 * its activity at once, and the reminder and action notifications send a broadcast to
 * ReminderReceiver2 when dismissed.
 */
package app.support;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.media.AudioAttributes;
import android.media.AudioManager;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import gmin.app.reservations.ts.free.CsAppStartActivity;
import gmin.app.reservations.ts.free.PurchaseProdAct;
import gmin.app.reservations.ts.free.R;
import gmin.app.reservations.ts.free.rmd.ReminderReceiver2;

import java.util.Calendar;

public abstract class NotificationHelper {

    /** posts a notification that leads to PurchaseProdAct; an alert also opens that activity at once */
    public static void showNotification(Context mCtx,
                                        String chId, String chName, String noteText,
                                        int smallIconRes, int notificationId, boolean inclContentIntent, boolean isAlert) {
        // isAlert selects high or default channel importance and, further down, the builder
        // priority and an immediate activity start.
        int importance = isAlert? NotificationManager.IMPORTANCE_HIGH : NotificationManager.IMPORTANCE_DEFAULT;

        NotificationChannel mChannel = new NotificationChannel(chId, chName, importance);
        mChannel.setShowBadge(false);
        // A null sound Uri makes the channel silent; the builder below also sets a null sound.
        mChannel.setSound(null,
                new AudioAttributes
                        .Builder()
                        .setUsage(AudioAttributes.USAGE_NOTIFICATION)
                        .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
                        .build());

        NotificationManagerCompat nm = NotificationManagerCompat.from(mCtx);
        nm.createNotificationChannel(mChannel);
        NotificationManagerCompat nn = NotificationManagerCompat.from(mCtx);

        Intent mIntent = new Intent(mCtx, PurchaseProdAct.class);
        mIntent.putExtra("tt", "cxxxx");
        mIntent.putExtra("bd", noteText);
        // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent on every call, since
        // extras do not count toward PendingIntent identity, so the newest noteText replaces the
        // "bd" extra of older notifications still on screen.
        PendingIntent contentIntent = PendingIntent.getActivity(mCtx, 0,
                mIntent , PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);


        NotificationCompat.Builder builder2 = new NotificationCompat.Builder(mCtx, chId)
                .setSmallIcon(smallIconRes)
                .setLargeIcon(BitmapFactory.decodeResource(mCtx.getResources(),
                        R.drawable.ic_launcher))
                .setContentTitle(noteText)
                .setOnlyAlertOnce(false)
                .setSound(null, AudioManager.STREAM_NOTIFICATION)
                .setAutoCancel(true);

        builder2.setChannelId(chId);
        // Without the content intent, tapping the notification opens nothing.
        if (inclContentIntent) {
            builder2.setContentIntent(contentIntent);
        }

        if (isAlert) {
            // The activity starts right away, without the tt and bd extras of the tap intent;
            // FLAG_ACTIVITY_NEW_TASK is required when mCtx is not an Activity.
            Intent intent = new Intent(mCtx, PurchaseProdAct.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            mCtx.startActivity(intent);

            // 1 and 0 equal NotificationCompat.PRIORITY_HIGH and PRIORITY_DEFAULT; on API 26 and
            // later the channel importance governs instead.
            builder2.setPriority(1);
            builder2.setFullScreenIntent(null, true);
        } else {
            // meaning not alert
            builder2.setPriority(0);
        }

        // Reusing notificationId replaces the earlier notification instead of adding one.
        nn.notify(notificationId, builder2.build());
    }

    /** posts a high-importance notification that opens CsAppStartActivity */
    public static void showReminderNotification(Context mCtx,
                                                String chId, String chName, int timeSt, String noteText,
                                                int smallIconRes) {
        NotificationChannel mChannel = new NotificationChannel(chId, chName, NotificationManager.IMPORTANCE_HIGH);
        mChannel.setShowBadge(false);
        mChannel.setSound(null,
                new AudioAttributes
                        .Builder()
                        .setUsage(AudioAttributes.USAGE_NOTIFICATION)
                        .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
                        .build());

        NotificationManagerCompat nm = NotificationManagerCompat.from(mCtx);
        nm.createNotificationChannel(mChannel);
        NotificationManagerCompat nn = NotificationManagerCompat.from(mCtx);

        Intent mIntent = new Intent(mCtx, CsAppStartActivity.class);
        mIntent.putExtra("tt", "cxxxx");
        mIntent.putExtra("bd", noteText);

        Calendar currTm = Calendar.getInstance();
        // The request code is minute*100+second, so 14:37:05 gives 3705; codes lie between 0 and
        // 5959, and reminders posted at the same minute and second of different hours share one
        // PendingIntent, the later overwriting its extras.
        PendingIntent contentIntent = PendingIntent.getActivity(mCtx, currTm.get(Calendar.MINUTE)*100
                        + currTm.get(Calendar.SECOND) ,
                mIntent , PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        // broadcast to ReminderReceiver2 when the notification is deleted
        Intent delIntent = new Intent(mCtx, ReminderReceiver2.class);
        // Every delete intent uses action "BE" and request code 0, so all reminder and action
        // notifications share one delete PendingIntent.
        delIntent.setAction("BE");
        PendingIntent deleteIntent = PendingIntent.getBroadcast(mCtx.getApplicationContext(),
                0, delIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);


        Notification notification0 = new NotificationCompat.Builder(mCtx, chId)
                .setSmallIcon(smallIconRes)
                .setLargeIcon(BitmapFactory.decodeResource(mCtx.getResources(),
                        R.drawable.ic_launcher))
                .setContentTitle(noteText)
                .setPriority(1)
                .setFullScreenIntent(null, true)
                .setContentIntent(contentIntent)
                .setDeleteIntent(deleteIntent)
                .setSound(null, AudioManager.STREAM_NOTIFICATION)
                .setLocalOnly(true)
                .setAutoCancel(true)
                .setChannelId(chId)
                .build();
        // timeSt is the notification id, so reminders with different timeSt values stay side by
        // side and an equal one replaces the earlier.
        nn.notify(timeSt, notification0);
    }

    /** use as firebase notification */
    public static void showFcmNotification(Context mCtx,
                                           String title, String message,
                                           int smallIconRes, int notificationId) {

        // The channel id and name come from resources, so every FCM message goes to one
        // default-importance channel.
        NotificationChannel mChannel = new NotificationChannel(mCtx.getString(R.string.text_NC_ID_FCM_GIMIN_stbar),
                mCtx.getString(R.string.text_NCname_FCM_GIMIN_stbar),
                NotificationManager.IMPORTANCE_DEFAULT);
        mChannel.setShowBadge(false);
        mChannel.setSound(null,
                new AudioAttributes
                        .Builder()
                        .setUsage(AudioAttributes.USAGE_NOTIFICATION)
                        .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
                        .build());

        NotificationManagerCompat nm = NotificationManagerCompat.from(mCtx);
        nm.createNotificationChannel(mChannel);
        NotificationManagerCompat nn = NotificationManagerCompat.from(mCtx);

        Intent intent0 = new Intent(mCtx, CsAppStartActivity.class);
        intent0.putExtra("tt", "cxxxx");
        intent0.putExtra("bd", message);
        // Request code 0 again shares one PendingIntent, so the latest message replaces the "bd"
        // extra of older FCM notifications.
        PendingIntent contentIntent = PendingIntent.getActivity(mCtx, 0,
                intent0 , PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        // BigTextStyle shows the whole message when expanded; collapsed, only the title appears
        // since no content text is set.
        Notification notification = new NotificationCompat.Builder(mCtx,
                mCtx.getString(R.string.text_NC_ID_FCM_GIMIN_stbar))
                .setStyle(new NotificationCompat.BigTextStyle()
                        .bigText(message))
                .setSmallIcon(smallIconRes)
                .setLargeIcon(BitmapFactory.decodeResource(mCtx.getResources(),
                        R.drawable.ic_launcher))
                .setContentTitle(title)
                .setPriority(0)
                .setFullScreenIntent(null, true)
                .setContentIntent(contentIntent)
                .setSound(null, AudioManager.STREAM_NOTIFICATION)
                .setLocalOnly(true)
                .setAutoCancel(true)
                .setChannelId(mCtx.getString(R.string.text_NC_ID_FCM_GIMIN_stbar))
                .build();
        nn.notify(notificationId, notification);
    }

    /**
     * Posts a high-importance notification titled with the text_msgTxProblem string and noteText
     * as its expanded body; received0Sms decides whether a tap opens an activity in another
     * package or CsAppStartActivity.
     */
    public static void showActionNotification(Context mCtx,
                                              String chId, String chName, int timeSt, String noteText,
                                              int smallIconRes, boolean received0Sms) {

        NotificationChannel mChannel = new NotificationChannel(chId, chName, NotificationManager.IMPORTANCE_HIGH);
        mChannel.setShowBadge(false);
        mChannel.setSound(null,
                new AudioAttributes
                        .Builder()
                        .setUsage(AudioAttributes.USAGE_NOTIFICATION)
                        .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
                        .build());

        NotificationManagerCompat nm = NotificationManagerCompat.from(mCtx);
        nm.createNotificationChannel(mChannel);
        NotificationManagerCompat nn = NotificationManagerCompat.from(mCtx);

        Intent mIntent;
        if (received0Sms) {
            // open the items list of the SMS package
            mIntent = new Intent();
            // The target is named by package and class strings, so an activity
            // "<package>.ItemsListAct" must exist in the package named by libsms_pkg; CLEAR_TOP
            // closes activities above an existing instance of it in its task.
            mIntent.setClassName(mCtx.getString(R.string.libsms_pkg), mCtx.getString(R.string.libsms_pkg)+".ItemsListAct");
            mIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            mIntent.putExtra("po", true);
            mIntent.putExtra("thi",
                            ThemeUtils.getThemeIndex(mCtx) ); // theme resources
        } else {
            mIntent = new Intent(mCtx, CsAppStartActivity.class);
            mIntent.putExtra("tt", "cxxxx");
            mIntent.putExtra("bd", noteText);
        }

        Calendar currTm = Calendar.getInstance();
        // In the non-SMS case the intent matches the reminder's, so both kinds share a
        // PendingIntent when their minute*100+second codes coincide.
        PendingIntent contentIntent = PendingIntent.getActivity(mCtx, currTm.get(Calendar.MINUTE)*100
                        + currTm.get(Calendar.SECOND) ,
                mIntent , PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        // broadcast to ReminderReceiver2 when the notification is deleted
        Intent delIntent = new Intent(mCtx, ReminderReceiver2.class);
        delIntent.setAction("BE");
        PendingIntent deleteIntent = PendingIntent.getBroadcast(mCtx.getApplicationContext(),
                0, delIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);


        Notification notification0 = new NotificationCompat.Builder(mCtx, chId)
                .setStyle(new NotificationCompat.BigTextStyle()
                        .bigText(noteText))
                .setSmallIcon(smallIconRes)
                .setLargeIcon(BitmapFactory.decodeResource(mCtx.getResources(),
                        R.drawable.ic_launcher))
                .setContentTitle(mCtx.getString(R.string.text_msgTxProblem))
                .setPriority(1)
                .setFullScreenIntent(null, true)
                .setContentIntent(contentIntent)
                .setDeleteIntent(deleteIntent)
                .setLocalOnly(true)
                .setAutoCancel(true)
                .setChannelId(chId)
                .build();
        // timeSt is the id, as for reminders, so an equal value replaces a notification of either
        // kind.
        nn.notify(timeSt, notification0);
    }
}
