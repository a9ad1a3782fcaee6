/*
 * Feeds Firebase Cloud Messaging messages to MyFcmService and counts the notifications held by
 * Robolectric's NotificationManager shadow. Messages are built as bundles of gcm.n.* keys, which
 * RemoteMessage reads as the notification part. Title and body carry tagged segments such as
 * <EN:...> and <TH:...>, and only messages tagged as the first test's are shown.
 */
package gmin.app.reservations.ts.free.fcm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Bundle;

import com.google.firebase.messaging.RemoteMessage;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MyFcmServiceTest {

    /**
     * The field initializer runs for each test instance, after Robolectric has set up the
     * application for that test.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    private static Bundle message(String title, String body) {
        Bundle b = new Bundle();
        // "1" under gcm.n.e marks the bundle as holding a notification part; every message uses
        // the same channel id.
        b.putString("gcm.n.e", "1");
        b.putString("gcm.n.title", title);
        b.putString("gcm.n.body", body);
        b.putString("gcm.n.android_channel_id", "news");
        return b;
    }

    private List<Notification> shown() {
        return shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications();
    }

    @Test
    public void receivedMessageForThisDeviceShowsItsTextInTheDeviceLanguage() {
        Intent intent = new Intent("com.google.android.c2dm.intent.RECEIVE")
                .putExtras(message("<TH:NTO><DE:Neu><EN:Schedule update>", "<DE:Mehr><EN:New hours from Monday>"));
        // Starting the service with a RECEIVE intent sends the message through the service's own
        // intake rather than calling onMessageReceived directly.
        Robolectric.buildService(MyFcmService.class, intent).create().startCommand(0, 1);

        List<Notification> shown = shown();
        assertEquals(1, shown.size());
        // The test runs in an English locale, so the <EN:...> segments are picked over the
        // <DE:...> ones.
        assertEquals("Schedule update", shown.get(0).extras.getString(Notification.EXTRA_TITLE));
        assertEquals("New hours from Monday", shown.get(0).extras.getCharSequence(Notification.EXTRA_BIG_TEXT).toString());
    }

    @Test
    public void messageNotFlaggedForThisAppOrNeedingTheWebCalendarLicenceShowsNothing() {
        MyFcmService service = Robolectric.buildService(MyFcmService.class).create().get();

        // Three rejected cases: a title with no <TH:NTO> tag, a tag extended with :WC, and a body
        // with only a <DE:...> segment and none for English.
        service.onMessageReceived(new RemoteMessage(message("<EN:Schedule update>", "<EN:New hours>")));
        service.onMessageReceived(new RemoteMessage(message("<TH:NTO:WC><EN:Web calendar>", "<EN:Now syncs faster>")));
        service.onMessageReceived(new RemoteMessage(message("<TH:NTO><EN:Schedule update>", "<DE:Nur Deutsch>")));

        assertTrue(shown().isEmpty());
    }

    /** A message with data only and no notification part is taken in and shows nothing. */
    @Test
    public void dataOnlyMessageShowsNothing() {
        MyFcmService service = Robolectric.buildService(MyFcmService.class).create().get();
        Bundle data = new Bundle();
        data.putString("kind", "sync");

        service.onMessageReceived(new RemoteMessage(data));

        assertTrue(shown().isEmpty());
    }
}
