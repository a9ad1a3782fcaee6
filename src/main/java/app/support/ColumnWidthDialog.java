/*
 * Shows a popup with a seek bar for a column width percentage between 60 and 150. Every change is
 * stored under shPref_columnWidthPercent in the package-named preferences, and when the popup is
 * dismissed the final value is posted as arg1 to the caller's callback. The listener and the send
 * method use static fields that showColumnWidthDialog fills, so it must run before any seek bar
 * event, and a second dialog replaces the state of the first.
 */
package app.support;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.SeekBar;

import app.dialog.PopupHelper;

import gmin.app.reservations.ts.free.R;

public abstract class ColumnWidthDialog {

    static private PopupHelper popup;
    static private View dialogView;
    static Activity activity;
    static DatabaseHelper dbHelper;
    static ColumnWidthListener listener;
    static int columnWidth;

    static {
        listener = new ColumnWidthListener();
    }

    static class ColumnWidthListener implements SeekBar.OnSeekBarChangeListener {

        /**
         * Runs on every progress step and commits synchronously each time, so dragging writes
         * preferences repeatedly. popup and activity must already be set.
         */
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            columnWidth = progress;
            popup.setMessage(activity.getString(R.string.text_ColumnWidth) + "   " + progress + " %");

            // write out
            SharedPreferences.Editor ed = activity.getSharedPreferences(activity.getPackageName(), 0).edit();
            ed.putInt(activity.getString(R.string.shPref_columnWidthPercent), columnWidth);
            ed.commit();
        }

        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        public void onStopTrackingTouch(SeekBar seekBar) {
        }

    }//ColumnWidthListener

   public static boolean sendColumnWidth(final Handler.Callback icb)
    {
       // The Handler is bound to the calling thread's looper, so the callback runs later on that
       // thread with whatever columnWidth holds at send time.
       Handler hnd = new Handler(icb);
       Message m = new Message();

       m.arg1 = columnWidth;
       hnd.sendMessage(m);

       return true;
    }//sendColumnWidth


    public static void showColumnWidthDialog(Activity act, final View anc, DatabaseHelper dbh,
			final Handler.Callback icb)
    {
        final PopupWindow popupWindow;
        SeekBar sk;

        activity = act;
        dbHelper = dbh;
        popup = new PopupHelper();

        popup.createPopup(act, R.layout.dlg_column_width);
        dialogView = popup.getContentView();
        popupWindow = popup.getPopupWindow();
        // Falls back to 100 percent when nothing has been saved yet.
        columnWidth = act.getSharedPreferences(act.getPackageName(), 0).getInt(act.getString(R.string.shPref_columnWidthPercent), 100);

        sk = (SeekBar) dialogView.findViewById(R.id.vol_sb);
        sk.setMax(150);
        sk.setMin(60);
        sk.setProgress(columnWidth);
        sk.setOnSeekBarChangeListener(listener);

        popup.setMessage(activity.getString(R.string.text_ColumnWidth) + "   " + columnWidth + " %");

        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
          public void onDismiss() {
                sendColumnWidth(icb);
          }//onDismiss
        });//setOnDismissListener

        popup.applyDimming(act, anc, ThemeUtils.getThemeIndex(act));
    }//showColumnWidthDialog
}//abstract class ColumnWidthDialog
