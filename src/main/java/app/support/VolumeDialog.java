/*
 * Shows a popup with a seek bar for the music-stream volume, plays a sample at each new position,
 * and reports the chosen value when the popup closes. showVolumeDialog stores its arguments in
 * static fields that VolumeSeekListener reads and updates, so only one dialog's state exists at a
 * time.
 */
package app.support;

import android.app.Activity;
import android.content.Context;
import android.media.AudioManager;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.SeekBar;

import app.dialog.PopupHelper;
import app.reminders.SoundPlayer;

import gmin.app.reservations.ts.free.R;

public abstract class VolumeDialog {

    static Activity activity;
    static DatabaseHelper dbHelper;
    static SoundPlayer volumeStore;
    static VolumeSeekListener seekListener = new VolumeSeekListener();
    static int volume;
    static String tag;

    private static PopupHelper dialog;
    private static View view;


    /**
     * Posts a message carrying the current volume in arg1 to the callback through a new Handler on
     * the calling thread's looper; it always returns true.
     */
    public static boolean notifyVolume(Handler.Callback callback){
        Handler h = new Handler(callback);
        Message msg = new Message();
        msg.arg1 = volume;
        h.sendMessage(msg);
        return true;
    }


    public static void showVolumeDialog(Activity a, View anchorView, DatabaseHelper db, int vol, String s, Handler.Callback callback){

        activity = a;
        dbHelper = db;
        volume = vol;
        tag = s;

        volumeStore = new SoundPlayer( activity);

        dialog = new PopupHelper();
        dialog.createPopup(activity, R.layout.audio_cfg_dlg);
        view = dialog.getContentView();
        PopupWindow popw = dialog.getPopupWindow();

        AudioManager audioMan = (AudioManager) activity.getApplicationContext().getSystemService(Context.AUDIO_SERVICE);
        SeekBar sb = (SeekBar) view.findViewById(R.id.vol_sb);
        // The range runs from 0 to the stream's maximum index, so volume holds a raw index, not a
        // percentage.
        sb.setMax(audioMan.getStreamMaxVolume(AudioManager.STREAM_MUSIC));
        sb.setProgress(vol);
        sb.setOnSeekBarChangeListener(seekListener);

        // The percentage uses integer division: volume 7 of a maximum of 15 gives 700/15 = 46 %.
        dialog.setMessage(activity.getString(R.string.text_audioVolume) + "   " + (vol * 100) / (sb.getMax()) + " %");

        popw.setOnDismissListener(
                new PopupWindow.OnDismissListener() {
                    @Override
                    public void onDismiss() {
                        // Reports the last value set by the listener, or the initial vol if the
                        // bar never moved.
                        notifyVolume(callback);
                    }
                }
        );

        dialog.applyDimming(activity, anchorView, ThemeUtils.getThemeIndex(activity));

    }


    static class VolumeSeekListener implements SeekBar.OnSeekBarChangeListener {

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            // Every change, from the user or from code, updates the shared volume and plays the
            // tagged sound at that level.
            volume = progress;
            volumeStore.play( volume, tag);
            dialog.setMessage( activity.getString(R.string.text_audioVolume) + "   " + (progress * 100) / (seekBar.getMax()) + " %");
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {

        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {

        }
    }
}
