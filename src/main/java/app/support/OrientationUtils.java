/*
 * Pins an activity to the orientation it is currently showing and later releases it.
 * lockOrientationToDisplay infers whether the device's natural orientation is landscape or
 * portrait by comparing the configuration orientation with the display rotation, then maps the
 * rotation to a fixed screen orientation. unlockOrientation hands the choice back to the system.
 */
package app.support;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.view.Surface;
import android.view.WindowManager;

public abstract class OrientationUtils {

    public static void lockOrientationToDisplay(Activity activity) {
        // Any exception is swallowed and leaves the requested orientation as it was.
        try {
            WindowManager wm = (WindowManager) activity.getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
            Configuration config = activity.getResources().getConfiguration();
            int rotation = wm.getDefaultDisplay().getRotation();
            // True only when the device's natural orientation, at rotation 0, is landscape: for
            // example landscape at ROTATION_0 or portrait at ROTATION_90.
            if ( ((config.orientation == Configuration.ORIENTATION_LANDSCAPE)
                    && (rotation == Surface.ROTATION_0 || rotation ==Surface.ROTATION_180))
                    || ((config.orientation == Configuration.ORIENTATION_PORTRAIT)
                    && (rotation == Surface.ROTATION_90 || rotation == Surface.ROTATION_270)) )
            {
                if(rotation == Surface.ROTATION_0) {
                    activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                } else if(rotation == Surface.ROTATION_90) {
                    activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT);
                } else if(rotation == Surface.ROTATION_180) {
                    activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
                } else if(rotation == Surface.ROTATION_270) {
                    activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                }
            } else {
                // Portrait-natural devices, and configurations that are neither landscape nor
                // portrait, land here: rotation 0 stays portrait, 90 gives landscape, and 180 and
                // 270 give the reverse forms.
                if(rotation == Surface.ROTATION_0) {
                    activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                } else if(rotation == Surface.ROTATION_90) {
                    activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                } else if(rotation == Surface.ROTATION_180) {
                    activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT);
                } else if(rotation == Surface.ROTATION_270) {
                    activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
                }
            }
        } catch (Exception _x) {
        }
    }

    public static void unlockOrientation(Activity activity) {
        try {
            // UNSPECIFIED lets the system pick the orientation again; exceptions are ignored.
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        } catch (Exception _x) {
        }
    }
}
