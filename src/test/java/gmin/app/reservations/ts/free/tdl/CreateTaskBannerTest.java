/*
 * Checks that the new-task screen builds exactly one ad banner when the ads switch is on in the
 * package's default shared preferences and no subscription is stored.
 */
package gmin.app.reservations.ts.free.tdl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

import com.google.android.gms.ads.AdView;

import app.support.ConfigStore;

import gmin.app.reservations.ts.free.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CreateTaskBannerTest {

    /**
     * With ads switched on (the remote-config value that RemoteConfigManager stores) and no
     * subscription, the new-task screen opens with one banner view in its ad container.
     */
    @Test
    public void unsubscribedScreenOpensWithOneBanner() {
        Application app = RuntimeEnvironment.getApplication();
        new ConfigStore(app).initializeDatabase("en");
        // Stores 1 under the key named by FCMRC_CMTX_7013 in the preferences file named after the
        // package, before the activity is built, so setup already sees it.
        app.getSharedPreferences(app.getPackageName(), Context.MODE_PRIVATE).edit()
                .putLong(app.getString(R.string.FCMRC_CMTX_7013), 1).commit();
        CreateTaskActivity act = Robolectric.buildActivity(CreateTaskActivity.class).setup().get();

        LinearLayout container = act.findViewById(R.id.adViewContainer);
        assertEquals(View.VISIBLE, container.getVisibility());
        // Exactly one child, so a banner added twice during setup also fails the test.
        assertEquals(1, container.getChildCount());
        assertTrue(container.getChildAt(0) instanceof AdView);
    }
}
