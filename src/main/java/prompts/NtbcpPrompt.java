/*
 * Shows nothing itself: it checks the licence and enqueues a one-time BgWorkerDrive request with
 * WorkManager, through the application context so that the work keeps no reference to the closing
 * activity.
 */
package prompts;

import android.app.Activity;

import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;

import app.support.LicenseChecker;

import gmin.app.reservations.ts.free.ntbcp.BgWorkerDrive;

/**
 * Called as the main screen closes with the network backup switched on and the database changed
 * since the last upload (the main screen checks both): when the network backup is bought, the
 * backup to Drive is started as background work, which outlives the screen.
 */
public class NtbcpPrompt {
    public void show(Activity activity) {
        if (!LicenseChecker.isNtbcpActive(activity))
            return;
        WorkManager.getInstance(activity.getApplicationContext())
                .enqueue(new OneTimeWorkRequest.Builder(BgWorkerDrive.class).build());
    }
}
