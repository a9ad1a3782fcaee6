/*
 * Keeps a TextView and a start/pause icon in step with a reservation's stopwatch fields: a start
 * timestamp (positive while counting) and an accumulated duration in milliseconds. The constructor
 * reads the record and, if it exists, creates an ElapsedThread and calls refresh. refresh draws
 * the time once, starts the thread when the start timestamp is positive, and sets the icon. Until
 * it is stopped, the thread wakes each second and posts a UI Runnable through the given Handler:
 * hide the text when the record is gone, redraw the time while counting, or reset the icon while
 * paused. stopThread ends the loop, and a later refresh builds a new thread.
 */
package app.support;

import android.app.Activity;
import android.content.ContentValues;
import android.os.Handler;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.Calendar;

import gmin.app.reservations.ts.free.R;

public class ElapsedTimerBinder {
    /**
     * Null until a record is found, and cleared again by stopThread; refresh creates a new one
     * whenever it finds it null.
     */
    ElapsedThread thread;
    long recordId;
    boolean showEmpty;

    class ElapsedTimerTask implements Runnable {
        final ElapsedTimerBinder timer;
        final Activity activity;
        final DatabaseHelper dbHelper;
        final Handler handler;
        final TextView timeView;
        final ImageView iconView;

        ElapsedTimerTask(ElapsedTimerBinder timer, Activity activity, DatabaseHelper dbHelper, Handler handler, TextView timeView, ImageView iconView) {
            this.timer = timer;
            this.activity = activity;
            this.dbHelper = dbHelper;
            this.handler = handler;
            this.timeView = timeView;
            this.iconView = iconView;
        }

        public void run() {
            Calendar cal = Calendar.getInstance();
            // The cast holds because this task is only ever handed to an ElapsedThread in
            // startThread.
            final ElapsedThread self = (ElapsedThread) Thread.currentThread();
            // The flag is volatile, so a stopThread call on the main thread is seen on the next
            // pass.
            while (!self.stopRequested) {
              // Get interval fields (duration refresh):
                if (self.isRunning()) {
                    ContentValues cv = ReservationDb.getReservationValues(timer.recordId, activity, dbHelper);
                    // When the record has vanished, continue goes straight back to the loop check
                    // without the one-second sleep.
                    if (cv == null || cv.size() == 0) {
                        handler.post(new ElapsedTimerBinder.ElapsedTimerTask.HideViewTask(this));
                        continue;
                    }
                    handler.post(new ElapsedTimerBinder.ElapsedTimerTask.ShowTimerTask(this, cv));
                } else {
                    // While paused, only the icon and text color are reset each second; the shown
                    // time text is left as it is.
                    handler.post(new ElapsedTimerBinder.ElapsedTimerTask.ResetDisplayTask(this));
                }

                try {
                    // Sets the one-second period; the interrupt from stopThread cuts the sleep
                    // short, the exception is swallowed, and the loop then re-checks
                    // stopRequested.
                    Thread.sleep(1000);
                } catch (Exception ex) {
                }
            }
        }

        class HideViewTask implements Runnable {
            final ElapsedTimerBinder.ElapsedTimerTask task;

            HideViewTask(ElapsedTimerBinder.ElapsedTimerTask task) {
                this.task = task;
            }

            public void run() {
                this.task.timeView.setVisibility(View.GONE);
            }
        }

        class ShowTimerTask implements Runnable {
            final ElapsedTimerBinder.ElapsedTimerTask task;
            final ContentValues values;

            ShowTimerTask(ElapsedTimerBinder.ElapsedTimerTask task, ContentValues values) {
                this.task = task;
                this.values = values;
            }

            public void run() {
                ElapsedTimerBinder.ElapsedTimerTask this_task = task;
                this_task.timer.updateTimeText(this_task.activity, this_task.timeView,
                        values.getAsLong(this_task.activity.getString(R.string.tc_rsv_rtc_start_ts)),
                        values.getAsLong(this_task.activity.getString(R.string.tc_rsv_rtc_duration_ms)));
            }
        }

        class ResetDisplayTask implements Runnable {
            final ElapsedTimerBinder.ElapsedTimerTask task;

            ResetDisplayTask(ElapsedTimerBinder.ElapsedTimerTask task) {
                this.task = task;
            }

            public void run() {
              // Update buttons
                ElapsedTimerBinder.ElapsedTimerTask this_task = task;
                // false selects the play icon with gray text.
                this_task.timer.updateStartPauseIcon(this_task.activity, this_task.iconView, this_task.timeView, false);
            }
        }
    }

    class ElapsedThread extends Thread {
        /**
         * Both flags are volatile because the main thread writes them and the worker loop reads
         * them.
         */
        volatile boolean stopRequested = false;
        private volatile boolean running;

        ElapsedThread(Runnable run) {
            super(run);
            running = false;
        }

        public boolean isRunning() { return running; }

        public void setStopRequested(boolean b) {
            stopRequested = b;
        }

        public void setRunning(boolean b) {
            running = b;
        }
    }

    /**
     * Only builds the thread; refresh starts it, and only when the record is counting.
     */
    private void startThread(Activity activity, DatabaseHelper dbHelper, Handler handler, ImageView iconView, TextView timeView) {
        thread = new ElapsedTimerBinder.ElapsedThread(new ElapsedTimerBinder.ElapsedTimerTask(this, activity, dbHelper, handler, timeView, iconView));
    }

    public ElapsedTimerBinder(Activity activity, DatabaseHelper dbHelper, Handler handlerCounter, ImageView iconView, TextView timeView, long _recordId, boolean pShowEmpty) {
        recordId = _recordId;
        showEmpty = pShowEmpty;
        // With no record there is no thread and no first draw, so stopThread is a no-op and
        // refresh starts from scratch later.
        ContentValues reservationValues = ReservationDb.getReservationValues(recordId, activity, dbHelper);
        if (reservationValues == null || reservationValues.size() == 0) {
            return;
        }

        startThread(activity, dbHelper, handlerCounter, iconView, timeView);

      // Update values
        refresh(activity, dbHelper, handlerCounter, iconView, timeView, recordId, showEmpty);
    }

    /**
     * true means counting: pause icon and white text; false means play icon and gray text. A null
     * icon skips the text color as well.
     */
    final void updateStartPauseIcon(Activity activity, final ImageView iconView, final TextView timeView, boolean flag_start_pause) {
        if (iconView == null) { return; }

        if (!flag_start_pause) {
            timeView.setTextColor(ThemeUtils.getThemeColor(activity, R.attr.textGrayColor));
            iconView.setImageResource(R.drawable.ic_play_g);
        } else {
            timeView.setTextColor(ThemeUtils.getThemeColor(activity, R.attr.textWhiteColor));
            iconView.setImageResource(R.drawable.ic_pause_y);
        }
    }

    /**
     * Adds the live stretch since start_ts to the stored duration. Example: 3,600,000 ms stored
     * plus 90 s live gives 3,690,000 ms, which is 0 days, hours 1, minutes 61 % 60 = 1, seconds
     * 3690 % 60 = 30, shown as "1 :  1 : 30".
     */
    final void updateTimeText(Activity activity, final TextView timeView, long start_ts, long duration_vs) {
        long duration_vs_gross = duration_vs;
        if (start_ts > 0) {
            duration_vs_gross += (System.currentTimeMillis() - start_ts);
        }

        String txt_new;
        String txt;
        txt = "";
        // A day count appears only after a full day; once it does, hours always follow, even when
        // 0.
        if ((int) (duration_vs_gross / (24 * 3600 * 1000)) > 0) {
            txt += (int) (duration_vs_gross / (24 * 3600 * 1000)) + " : ";
        }
        if (!txt.isEmpty() || (int) (duration_vs_gross / (3600 * 1000)) > 0) {
            txt += String.format("%d", (int) (duration_vs_gross / (3600 * 1000)) % 24)
                    + " : ";
        }
        txt_new = txt + (String.format("%2d", (int) (duration_vs_gross / (60 * 1000)) % 60));
        txt_new += " : " + String.format("%02d", (int) (duration_vs_gross / 1000) % 60);
        // Both values zero means never started or reset, and showEmpty picks the placeholder or
        // hides the view.
        if (start_ts == 0 && duration_vs == 0) {
            if (showEmpty) {
                timeView.setText("- : -");
                timeView.setVisibility(View.VISIBLE);
            } else {
                timeView.setVisibility(View.GONE);
            }
        } else {

            timeView.setText(txt_new);
            timeView.setVisibility(View.VISIBLE);
        }

        // The animation runs only while counting and is cleared when paused.
        if (start_ts > 0) {
            Animation timerAnim = AnimationUtils.loadAnimation(activity, R.anim.rtc_timer_anim_fo);
            timeView.startAnimation(timerAnim);
        } else {
            timeView.clearAnimation();
        }

        // Without access, a count that is running past 5 minutes (300,000 ms) has its time
        // replaced by a purchase message; paused counts keep their time.
        if (!LicenseChecker.hasAccess(activity) && start_ts > 0 && duration_vs_gross > (60 * 1000 * 5)) {
            timeView.clearAnimation();
            timeView.setText(activity.getString(R.string.text_PurchaseRenewalRquiredEx));
        }
    }

    /**
     * A thread that was built but never started is not alive, so it is kept and reused by the next
     * refresh.
     */
    public void stopThread() {
        if (thread != null && thread.isAlive()) {
            thread.setStopRequested(true);
            thread.interrupt();
            // Nulled so the next refresh creates a fresh thread, since a Thread cannot be started
            // twice.
            thread = null;
        }
    }

    /**
     * Updates the bound record id and the empty-display choice, draws the time at once, and then
     * matches the thread's running flag and the icon to the stored start timestamp.
     */
    public void refresh(Activity activity, DatabaseHelper dbHelper, Handler handlerCounter, ImageView iconView, TextView timeView, long _recordId, boolean pShowEmpty) {
        recordId = _recordId;
        showEmpty = pShowEmpty;
        ContentValues reservationValues = ReservationDb.getReservationValues(recordId, activity, dbHelper);
        if (reservationValues == null || reservationValues.size() == 0) {
            return;
        }

      // Update values
        updateTimeText(activity, timeView,
                reservationValues.getAsLong(activity.getString(R.string.tc_rsv_rtc_start_ts)),
                reservationValues.getAsLong(activity.getString(R.string.tc_rsv_rtc_duration_ms)));

        if (thread == null) {
            startThread(activity, dbHelper, handlerCounter, iconView, timeView);
        }

        // Calling start on a thread that is already started throws IllegalThreadStateException,
        // which is swallowed, so repeated refreshes while counting keep the one existing loop.
        if (reservationValues.getAsLong(activity.getString(R.string.tc_rsv_rtc_start_ts)) > 0) {
            thread.setRunning(true);
            try {
                thread.start();
            } catch (Exception ex) {
            }
        } else {
            // A started thread stays alive while paused, and its loop keeps posting
            // ResetDisplayTask.
            thread.setRunning(false);
        }

      // Update buttons
        updateStartPauseIcon(activity, iconView, timeView, thread.isRunning());
    }
}
