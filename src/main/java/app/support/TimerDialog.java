/*
 * Runs a popup stopwatch for one reservation, keeping its state in two record fields: a start
 * timestamp (0 while paused) and accumulated milliseconds. Start writes the current time as the
 * start. Pause writes 0 as the start and adds the elapsed stretch to the duration. Reset, after a
 * confirmation, writes both as 0. While marked running, a DurationThread running TimerTickTask
 * re-reads the record each second and posts TimerPostUpdate through the given handler to redraw.
 * The loop ends when the popup is dismissed, the popup is null or the view is no longer visible,
 * and dismissal also sends an empty Message to the caller's callback.
 */
package app.support;

import android.app.Activity;
import android.content.ContentValues;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import app.dialog.PopupHelper;

import gmin.app.reservations.ts.free.R;

// Dialog for counting time by simple start/pause control.

public class TimerDialog {
    /**
     * Created afresh by each showTimerDialog and started only when counting begins.
     */
    DurationThread thread;
    PopupWindow popup;
    View dialogView;

    class ResetClickListener implements View.OnClickListener {
        final TimerDialog timer;
        final Activity activity;
        final long recordId;
        final DatabaseHelper dbHelper;

        ResetClickListener(TimerDialog timer, Activity activity, long recordId, DatabaseHelper dbHelper) {
            this.timer = timer;
            this.activity = activity;
            this.recordId = recordId;
            this.dbHelper = dbHelper;
        }

        @Override
        public void onClick(View vParent) {
            // Opens a confirmation anchored on the reset button; ResetConfirmCallback receives the
            // id of the button the user chose.
            DeleteDialogHelper.showDeleteDialog(timer.dialogView.findViewById(R.id.reset_btn),
                    "?", "", new ResetConfirmCallback(this), false);
        }

        class ResetConfirmCallback implements Handler.Callback {
            final ResetClickListener listener;

            ResetConfirmCallback(ResetClickListener listener) {
                this.listener = listener;
            }

            public boolean handleMessage(final Message msg) {
                // Any choice other than OK leaves the record unchanged.
                if ( msg.arg1 != R.id.ok_btn ) {
                    return false;
                }

              // Stop thread if running
                try { listener.timer.thread.setRunning(false); } catch (Exception ex) {}

              // Update values
                ContentValues cv = new ContentValues();
                // Zero for both fields is the reset state, which updateTimeDisplay(0, 0) renders
                // as " 0 : 00".
                cv.put(listener.activity.getString(R.string.tc_rsv_rtc_start_ts), 0);
                cv.put(listener.activity.getString(R.string.tc_rsv_rtc_duration_ms), 0);
                ResetClickListener this_listener = listener;
                ReservationDb.updateReservation(this_listener.recordId, cv, this_listener.activity, this_listener.dbHelper);

              // Update buttons
                listener.timer.updateStartPauseIcon(listener.timer.dialogView, listener.timer.thread.isRunning());

              // Update text
                listener.timer.updateTimeDisplay(listener.timer.dialogView, 0, 0);

                return false;
            }
        }
    }

    class TimerTickTask implements Runnable {
        final TimerDialog timer;
        final long recordId;
        final Activity activity;
        final DatabaseHelper dbHelper;
        final Handler handler;

        TimerTickTask(TimerDialog timer, long recordId, Activity activity, DatabaseHelper dbHelper, Handler handler) {
            this.timer = timer;
            this.recordId = recordId;
            this.activity = activity;
            this.dbHelper = dbHelper;
            this.handler = handler;
        }

        public void run() {
            // finished is set by the dismiss listener, so the worker exits within about a second
            // of the popup closing.
            while (timer.thread != null && !timer.thread.finished) {
                if (timer.popup == null) { break; }
                if (timer.dialogView.getVisibility() != View.VISIBLE) {
                    break;
                }

              // Get interval fields:
                if (timer.thread.isRunning()) {
                    ContentValues cv = ReservationDb.getReservationValues(recordId, activity, dbHelper);
                    if (cv == null || cv.size() == 0) {
                        // When the record has vanished, continue skips the sleep and goes straight
                        // back to the loop checks.
                        continue;
                    }
                    handler.post(new TimerPostUpdate(this, cv));
                }

                try {
                    // The one-second tick between redraws; while paused the loop only sleeps, so
                    // the thread stays alive across pauses.
                    Thread.sleep(1000);
                } catch (Exception ex) {}
            }
        }

        class TimerPostUpdate implements Runnable {
            final TimerTickTask task;
            final ContentValues values;

            TimerPostUpdate(TimerTickTask task, ContentValues values) {
                this.task = task;
                this.values = values;
            }

            public void run() {
                TimerTickTask this_task = task;
                // Runs on the handler's thread, which may touch the views, unlike the worker.
                this_task.timer.updateTimeDisplay(this_task.timer.dialogView, values.getAsLong(this_task.activity.getString(R.string.tc_rsv_rtc_start_ts)), values.getAsLong(this_task.activity.getString(R.string.tc_rsv_rtc_duration_ms)));
            }
        }
    }

    /**
     * false selects the theme's play icon and true the pause icon, both resolved from theme
     * attributes.
     */
    final void updateStartPauseIcon(final View dialogView, boolean flag_start_pause) {
        if (!flag_start_pause) {
            ((ImageView) dialogView.findViewById(R.id.startpause_btn)).setImageResource(
                    ThemeUtils.getThemeResourceId(dialogView.getContext(), R.attr.ic_player_play));
        } else {
            ((ImageView) dialogView.findViewById(R.id.startpause_btn)).setImageResource(
                    ThemeUtils.getThemeResourceId(dialogView.getContext(), R.attr.ic_player_pause));
        }
    }

    /**
     * Example: 90,061,000 ms gives 1 day, hours 25 % 24 = 1, minutes 1501 % 60 = 1, seconds 90061
     * % 60 = 1, shown as "1 : 1 :  1 : 01"; the minutes use a space-padded width of 2.
     */
    final void updateTimeDisplay(final View dialogView, long start_ts, long duration_vs) {
        long duration_vs_gross = duration_vs;
        if (start_ts > 0) {
            duration_vs_gross += (System.currentTimeMillis() - start_ts);
        }

        String txt;
        txt = "";
        if ((int) (duration_vs_gross / (24*3600*1000)) > 0) {
            txt += (int) (duration_vs_gross / (24*3600*1000)) + " : ";
        }
        if (!txt.isEmpty() || (int) (duration_vs_gross / (3600*1000)) > 0) {
            txt += String.format("%d", (int) (duration_vs_gross / (3600*1000)) % 24)
                    + " : ";
        }
        String txt_new = txt + (String.format("%2d", (int) (duration_vs_gross / (60*1000)) % 60));
        txt_new += " : " + String.format("%02d", (int) (duration_vs_gross / 1000) % 60);
        ((TextView) dialogView.findViewById(R.id.time_tv)).setText(txt_new);

        if (start_ts > 0) {
            Animation timerAnim = AnimationUtils.loadAnimation(dialogView.getContext(), R.anim.rtc_timer_anim_fo);
            ((TextView) dialogView.findViewById(R.id.time_tv)).startAnimation(timerAnim);
        }  else {
            ((TextView) dialogView.findViewById(R.id.time_tv)).clearAnimation();
        }

        // Without access, a count running past 5 minutes swaps the time for the purchase message
        // and disables the start/pause button; every other case restores both.
        if (!LicenseChecker.hasAccess(dialogView.getContext()) && start_ts > 0 && duration_vs_gross > (60 * 1000 * 5)) {
            dialogView.findViewById(R.id.time_tv).clearAnimation();
            dialogView.findViewById(R.id.time_tv).setVisibility(View.GONE);
            dialogView.findViewById(R.id.purchase_msg_tv).setVisibility(View.VISIBLE);
            dialogView.findViewById(R.id.startpause_btn).setAlpha(.7f);
            dialogView.findViewById(R.id.startpause_btn).setEnabled(false);
        } else {
            dialogView.findViewById(R.id.time_tv).setVisibility(View.VISIBLE);
            dialogView.findViewById(R.id.purchase_msg_tv).setVisibility(View.GONE);
            dialogView.findViewById(R.id.startpause_btn).setAlpha(1f);
            dialogView.findViewById(R.id.startpause_btn).setEnabled(true);
        }
    }

    public void showTimerDialog(Activity activity, View parentView, final DatabaseHelper dbHelper, final Handler handlerCounter, final Handler.Callback callback, final long recordId) {
        // With no record there is no popup and no thread.
        ContentValues reservationValues = ReservationDb.getReservationValues(recordId, activity, dbHelper);
        if (reservationValues == null || reservationValues.size() == 0) {
            return;
        }

      // Setup view
        PopupHelper popupHelper = new PopupHelper();
        popupHelper.createPopup(activity, R.layout.rtc_duration_dlg);
        dialogView = popupHelper.getContentView();
        popup = popupHelper.getPopupWindow();
        popupHelper.setMessage(activity.getString(R.string.text_DurationClock));
        dialogView.findViewById(R.id.purchase_msg_tv).setVisibility(View.GONE);

        // The thread's task captures handlerCounter, so redraws are posted there.
        thread = new DurationThread(new TimerTickTask(this, recordId, activity, dbHelper, handlerCounter));
        dialogView.findViewById(R.id.startpause_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View vParent) {
              // Get interval fields:
                ContentValues cv = new ContentValues();
                // Re-reads the record on each click, so start and pause always build on the stored
                // values.
                cv = ReservationDb.getReservationValues(recordId, activity, dbHelper);
                long duration_ts_start, duration;
                if (cv != null) {
                    duration_ts_start = cv.getAsLong(activity.getString(R.string.tc_rsv_rtc_start_ts));
                    duration = cv.getAsLong(activity.getString(R.string.tc_rsv_rtc_duration_ms));
                }  else {
                    // The record no longer exists: a running count stops and nothing is written.
                    try { thread.setRunning(false); } catch (Exception ex) {}
                    updateStartPauseIcon(dialogView, false);
                    return;
                }
                long duration_vs_gross = duration;
                if (duration_ts_start > 0) {
                    duration_vs_gross += (System.currentTimeMillis() - duration_ts_start);
                }

                // Once the limit is passed without access, clicks change nothing.
                if (!LicenseChecker.hasAccess(activity) && duration_ts_start > 0 && duration_vs_gross > (60 * 1000 * 5)) {
                    return;
                }

                // The branch follows the thread's running flag, not the stored start timestamp.
                if (thread.isRunning()) {    // ***** PAUSE *****
                  // Update start time
                    try { thread.setRunning(false); } catch (Exception ex) {}
                    // Cleared so that only the two timer fields are written back. Example: 60,000
                    // ms stored and a start 30 s ago give a new duration of 90,000 ms and a start
                    // of 0.
                    cv.clear();
                    cv.put(activity.getString(R.string.tc_rsv_rtc_start_ts), 0);
                  // Update duration
                    cv.put(activity.getString(R.string.tc_rsv_rtc_duration_ms), duration + (System.currentTimeMillis() - duration_ts_start));
                } else {    // ***** START *****
                  // Update start time
                    cv.put(activity.getString(R.string.tc_rsv_rtc_start_ts), System.currentTimeMillis());

                  // Start thread
                    try { thread.setRunning(true); } catch (Exception ex) {}
                    // Within one dialog the thread is started at most once; later starts only flip
                    // the running flag, because the paused loop keeps the thread alive.
                    try {
                        if (!thread.isAlive()) {
                            thread.start();
                        }
                    } catch (Exception ex) {}
                }

              // Update reservation
                ReservationDb.updateReservation(recordId, cv, activity, dbHelper);

              // Update buttons
                updateStartPauseIcon(dialogView, thread.isRunning());

              // Update time display
                updateTimeDisplay(dialogView,
                        cv.getAsLong(activity.getString(R.string.tc_rsv_rtc_start_ts)),
                        cv.getAsLong(activity.getString(R.string.tc_rsv_rtc_duration_ms)));
            }
        });
        // Shares this dialog's thread, so a confirmed reset also pauses the ticking.
        dialogView.findViewById(R.id.reset_btn).setOnClickListener(new ResetClickListener(this, activity, recordId, dbHelper));
        ((TextView) dialogView.findViewById(R.id.time_tv)).setText("0:00:00 s");

        // Setting finished stops the tick loop; the caller is then told that the dialog closed.
        popup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
              // Stop thread
                try {
                    // Read once into a local, so the check and the write act on the same thread
                    // object.
                    DurationThread t = thread;
                    if (t != null) { t.finished = true; }
                } catch (Exception ex) {}

              // Notify parent that dialog has been closed
                Handler handler = new Handler(callback);
                // An empty Message, so what and arg1 are both 0.
                Message msg = new Message();
                handler.sendMessage(msg);
            }
        });

        // Reopening on a record that is counting resumes the ticking straight away.
        if (reservationValues.getAsLong(activity.getString(R.string.tc_rsv_rtc_start_ts)) > 0) {
            try { thread.setRunning(true); } catch (Exception ex) {}
            try {
                if (!thread.isAlive()) {
                    thread.start();
                }
            } catch (Exception ex) {}
        }

      // Update buttons
        updateStartPauseIcon(dialogView, thread.isRunning());

      // Update time display
        updateTimeDisplay(dialogView,
                reservationValues.getAsLong(activity.getString(R.string.tc_rsv_rtc_start_ts)),
                reservationValues.getAsLong(activity.getString(R.string.tc_rsv_rtc_duration_ms)));

        popupHelper.applyDimming(activity, parentView, ThemeUtils.getThemeIndex(activity));
    }

    class DurationThread extends Thread {
        /**
         * Set only by the dismiss listener; once true, the tick loop ends for good.
         */
        boolean finished = false;
        /**
         * Whether counting is active. Start/pause, reset and the initial open toggle it, and the
         * tick loop reads it.
         */
        private boolean running;

        DurationThread(Runnable run) {
            super(run);
            running = false;
        }

        public boolean isRunning() {
            return running;
        }

        public void setRunning(boolean b) {
            running = b;
        }
    }
}
