/*
 * Keeps a foreground service alive until the default network becomes available. At that point it
 * calls SrvcWebCal.m with "GDC" and "GDG" when ReminderScheduler reports new data of each kind.
 * onStartCommand stores the intent's action in pendingAction, posts the status-bar notification
 * with startForeground, and queues an empty message for ServiceHandler on a background
 * HandlerThread. The handler registers one network callback for "ConnMonitorSrvc:start" and runs
 * shutdown for "ConnMonitorSrvc:stop". The notification broadcasts that stop action, and shutdown
 * also runs from onDestroy, so both paths tear down the callback, looper and wake lock.
 */
package gmin.app.reservations.ts.free;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.Uri;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.PowerManager;

import androidx.annotation.NonNull;
import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import app.dialog.BatteryHelper;
import app.support.ReminderScheduler;
import gmin.app.reservations.ts.free.webcal.SrvcWebCal;

public class ConnMonitorSrvc extends Service
{
    private Looper	serviceLooper = null;
    private ServiceHandler serviceHandler = null;
    /**
     * Set only from a start intent that has an action. The handler reads whatever value is current
     * when it runs, so a later start can overwrite it before an earlier message is handled.
     */
    private String pendingAction;
    private final String logTag = "XXX_ConnMonSrvc";
    private final int defaultStartId = 1;
    private boolean stopping = false;

    /**
     * Non-null once the handler has registered a callback. The handler uses it to ignore a
     * repeated start action, and shutdown uses it to decide whether to unregister.
     */
    ConnectivityManager.NetworkCallback networkCallback = null;
    private PowerManager.WakeLock wakeLock = null;


    /**
     * Creates a low-importance silent channel, posts notification id 1 with a cancel action, and
     * makes the service foreground with it. The action button and a tap on the notification fire
     * the same stop broadcast. If startForeground throws, the trace is printed and the
     * notification stays posted while the service is not in the foreground.
     */
    private void showUpdateNotification(Context context)
    {
        int NOTYID = 1;
        String NOTY_ID = getString(R.string.text_NC_ID_WebCalendarUpdate_stbar);

        NotificationChannel channel = new NotificationChannel(NOTY_ID
                , getString(R.string.text_NCname_WebCalendarUpdate_stbar)
                , NotificationManager.IMPORTANCE_LOW);

        channel.setShowBadge(false);
        channel.setAllowBubbles(false);
        // A null Uri passed to setSound gives the channel no sound, so the audio attributes have
        // nothing to play.
        Uri soundUri = null;

        AudioAttributes audioAttributes = new AudioAttributes.Builder()
                .setUsage(AudioAttributes.USAGE_NOTIFICATION)
                .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
                .build();
        channel.setSound(soundUri, audioAttributes);

        NotificationManagerCompat.from(context).createNotificationChannel(channel);

        NotificationManagerCompat notMngr = NotificationManagerCompat.from(context);
        Intent intent = new Intent(context, NotyficationReceiver.class);
        intent.setAction("ConnMonitorSrvc:stop");
        // FLAG_CANCEL_CURRENT replaces any earlier pending intent with request code 1 and the same
        // intent, so only the newest one fires. Newer platform versions require a mutability flag
        // such as FLAG_IMMUTABLE.
        PendingIntent pIntent = PendingIntent.getBroadcast(context.getApplicationContext(), NOTYID, intent,
                PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        NotificationCompat.Builder b = new NotificationCompat.Builder(context, NOTY_ID)
                .setLargeIcon(BitmapFactory.decodeResource(getResources(), R.drawable.ic_launcher))
                .setSmallIcon(R.drawable.stbar_webcalerr_blink)

                .addAction(new NotificationCompat.Action(R.drawable.ic_delete, getString(R.string.text_cancel), pIntent))
                .setContentText(context.getString(R.string.text_WebCalNotUpToDate))
                 .setContentIntent(pIntent)
                .setSound(null, AudioManager.STREAM_NOTIFICATION);

        b.setChannelId(NOTY_ID);

        Notification notification = b.build();
        notMngr.notify(NOTYID, notification);
        try
        {
            startForeground(NOTYID, notification);
        }
        catch (Exception e)
        {
            e.printStackTrace();
            return;
        }
        return;
    }
    /**
     * Called from the handler on the stop action and from onDestroy. On the stop path, stopSelf
     * leads to onDestroy, so this runs twice, and the second run finds the callback already
     * unregistered and the looper already quitting.
     */
    private void shutdown()
    {
        // Passing true also removes notification id 1 posted by showUpdateNotification.
        stopForeground( true);
        stopping = true;
        try
        {
            // This removes the background-processing channel, not the NOTYID notification, and
            // any failure is swallowed.
            NotificationManagerCompat.from(getApplicationContext())
                    .deleteNotificationChannel(getString(R.string.text_NC_ID_BgProcessing));
        }
        catch (Exception e)
        {
        }
        releaseWakeLock(getApplicationContext());
        if (networkCallback != null)
        {
            try
            {
                ((ConnectivityManager) getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE))
                        .unregisterNetworkCallback(networkCallback);
            }
            catch (IllegalArgumentException e)
            {
                // Already unregistered by the callback itself or by an earlier run.
            }
        }
        if (serviceLooper != null)
        {
            // Ends the HandlerThread's loop without handling messages still queued, and later
            // messages are refused.
            serviceLooper.quit();
        }

        stopSelf();
    }
    @Override
    public IBinder onBind(Intent intent)
    {
        return null;
    }
    @Override
    public void onCreate()
    {
        HandlerThread thread = new HandlerThread("ServiceStartArguments", 5);
        thread.start();

        // getLooper waits until the thread has prepared its looper, so the handler is bound to a
        // running loop.
        serviceLooper = thread.getLooper();
        serviceHandler = new ServiceHandler(serviceLooper);

    }
    @Override
    public void onDestroy()
    {
        shutdown();
    }
    @Override
    public int onStartCommand(Intent intent, int flags, int startId)
    {
        // Intents without an action, including a null intent, are ignored. START_NOT_STICKY keeps
        // the system from restarting the service with a null intent after killing it.
        if (intent != null && intent.getAction() != null)
        {
            pendingAction = intent.getAction();
            // This runs for the stop action too, so a stop briefly reposts the notification before
            // shutdown removes it.
            showUpdateNotification(getApplicationContext());

            Message msg = serviceHandler.obtainMessage();
            serviceHandler.sendMessage(msg);
        }
        return START_NOT_STICKY;
    }
    private final class ServiceHandler extends Handler
    {
        public ServiceHandler(Looper looper)
        {
            super(looper);
        }
        @Override
        public void handleMessage(Message msg)
        {
            int startId = msg.arg1;
            // pendingAction is non-null here because a message is only sent after it is set from a
            // non-null action. Any action other than the two literals matches neither branch and
            // is ignored.
            if (pendingAction.equals("ConnMonitorSrvc:start"))
            {
                if (networkCallback == null)
                {
                    networkCallback = new ConnectivityManager.NetworkCallback()
                    {
                        @Override
                        public void onAvailable(@NonNull Network network)
                        {
                            super.onAvailable(network);
                            if(ReminderScheduler.hasNewCoData(getApplicationContext()))
                                SrvcWebCal.m(getApplicationContext(), "GDC");
                            if(ReminderScheduler.hasNewGridData(getApplicationContext()))
                                SrvcWebCal.m(getApplicationContext(), "GDG");
                            ConnectivityManager cm = (ConnectivityManager) getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
                            cm.unregisterNetworkCallback( networkCallback );
                            stopSelf();
                        }
                        @Override
                        public void onLost(@NonNull Network network)
                        {
                            super.onLost(network);
                        }
                        @Override
                        public void onUnavailable()
                        {
                            super.onUnavailable();
                        }
                    };
                    ConnectivityManager connMngr = (ConnectivityManager) getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
                    connMngr.registerDefaultNetworkCallback(networkCallback);
                }
                else
                {
                    return;
                }
            }
            else if (pendingAction.equals("ConnMonitorSrvc:stop"))
            {
                shutdown();
            }
        }
    }
    /**
     * Acts only when a lock is held, and clears the field afterwards so a second call does
     * nothing.
     */
    public void releaseWakeLock(Context context)
    {
        if(wakeLock != null && wakeLock.isHeld() )
        {
            BatteryHelper bh = new BatteryHelper();
            bh.releaseWakeLock(context, wakeLock);
            wakeLock = null;
        }
    }

}
