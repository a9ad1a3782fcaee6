/*
 * Shows a bottom popup of app options and reports the tapped option's view id to a caller-supplied
 * Handler.Callback, closing the popup afterwards.
 */
package gmin.app.reservations.ts.free;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

public class OptionsMenu {
    private void dispatchAction(int id, PopupWindow popup, Handler.Callback responceCallback){
        // A Handler built here binds to the calling thread's Looper, so the callback gets the id
        // in msg.arg1 later, after this click handling returns.
        Handler handler = new Handler(responceCallback);
        Message msg = new Message();
        msg.arg1 = id;
        handler.sendMessage(msg);

        popup.dismiss();
    }

    public void show(Activity activity, Handler.Callback responceCallback){
        ((CsAppMl21Activity)activity).resetFooter();

        LayoutInflater layoutInflater = LayoutInflater.from(activity);
        View view = layoutInflater.inflate(R.layout.app_options_dialog, null, false);

        // Focusable popup, full width and wrap-content height.
        PopupWindow popup = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, true);

        final int[] ids = new int[]{R.id.app_opt_search, R.id.app_opt_customers, R.id.app_opt_save2file,
                R.id.app_opt_grpmsg, R.id.app_opt_dayWeekSwitch, R.id.app_opt_tasks,
                R.id.app_opt_employee, R.id.app_opt_settings};

        // Every listed option gets the same kind of listener, differing only in the id passed on.
        for(final int id : ids) {
            view.findViewById(id).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dispatchAction(id, popup, responceCallback);
                }
            });
        }

        popup.setAnimationStyle(R.style.ActFotterMenuPopupAnimation2);
        // Shown at the bottom of the window that holds the menu button.
        popup.showAtLocation((View) activity.findViewById(R.id.menu_btn), Gravity.BOTTOM, 0, 0);
    }
}
