/*
 * Runs the app from its launcher intent through to the main screen and reports what it shows. The
 * start activity is built, and any permission it requests is granted and answered. The test then
 * waits for the start thread and idles the main looper, so the activity started next can be read.
 * The main screen is opened through MainScreenDriver, which supplies the application instance. Its
 * date, day header columns and booking count are printed, and the window is drawn into a bitmap
 * saved as a PNG.
 */
package gmin.app.reservations.ts.free;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.schedule.views.DateView;
import app.schedule.views.ScheduleButton;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

/**
 * The start command (README): starts the app as the launcher does on a fresh install, follows it
 * to the main screen, prints what that shows and writes its screenshot to target/main-screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp-xxhdpi")
public class StartApp {

    /**
     * NATIVE graphics mode makes drawing produce real pixels, and the qualifiers fix the screen
     * size and density that the decor view, and so the screenshot, take.
     */
    @Test
    public void startShowsTheMainScreen() throws Exception {
        MainScreenDriver d = new MainScreenDriver();
        Application app = d.app;
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // The package's launcher intent must resolve to the start activity.
        assertEquals(CsAppStartActivity.class.getName(), launch.getComponent().getClassName());
        CsAppStartActivity start = Robolectric.buildActivity(CsAppStartActivity.class, launch).setup().get();

        // The user grants what the start asks for; then its start thread sets up the database.
        ShadowActivity.PermissionsRequest asked = shadowOf(start).getLastRequestedPermission();
        // With no request made there is nothing to answer, and the start is followed as it is.
        if (asked != null) {
            shadowOf(app).grantPermissions(asked.requestedPermissions);
            // One PERMISSION_GRANTED per requested permission, in the same order, as
            // onRequestPermissionsResult expects.
            int[] granted = new int[asked.requestedPermissions.length];
            Arrays.fill(granted, PackageManager.PERMISSION_GRANTED);
            start.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, granted);
        }
        // Waits at most 20 seconds; after that the test carries on whether or not the thread has
        // ended.
        start.startThread.join(20000);
        // Runs work queued on the main thread before the started activity is checked.
        shadowOf(Looper.getMainLooper()).idle();

        Intent next = shadowOf(start).getNextStartedActivity();
        assertEquals(CsAppMl21Activity.class.getName(), next.getComponent().getClassName());
        CsAppMl21Activity main = d.open(next);

        String date = ((TextView) main.findViewById(R.id.date_buttonH)).getText().toString();
        System.out.println("Main screen: " + date);
        ViewGroup header = main.findViewById(R.id.days_header);
        int columns = 0;
        for (int i = 0; i < header.getChildCount(); i++) {
            List<String> names = new ArrayList<>();
            for (DateView v : MainScreenDriver.findAll(header.getChildAt(i), DateView.class, new ArrayList<>()))
                names.add(v.getText().toString().trim());
            // Each header child is one group of day columns; every DateView in it counts as a
            // column, and the total must be above zero at the end.
            columns += names.size();
            System.out.println("  " + MainScreenDriver.find(header.getChildAt(i), ScheduleButton.class).getText()
                    + ": " + String.join(", ", names));
        }
        System.out.println("  bookings shown: "
                + MainScreenDriver.findAll(main.findViewById(R.id.days_container), ReservationButton.class, new ArrayList<>()).size());

        View decor = main.getWindow().getDecorView();
        // The bitmap takes the decor view's laid-out size, and ARGB_8888 keeps full colour and
        // alpha for the PNG.
        Bitmap shot = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(shot));
        File png = new File("target/main-screen.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            // PNG is lossless, so the quality value 100 has no effect here.
            shot.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: " + png.getAbsolutePath());
        // The checks come after the screenshot, so a failing run still leaves the picture and the
        // printed lines.
        assertFalse(date.isEmpty());
        assertFalse(columns == 0);
    }
}
