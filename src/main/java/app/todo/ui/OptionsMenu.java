/*
 * Shows a full-width popup of five options at the bottom of the screen, anchored to the activity's
 * menu button. A tap posts a Message whose arg1 is the tapped view's id to the caller's
 * Handler.Callback, then closes the popup.
 */
package app.todo.ui;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import gmin.app.reservations.ts.free.R;

/**
 * The to-do list's options menu, pinned to the bottom of the screen like the main screen's: the
 * chosen option's id comes to the callback in msg.arg1.
 */
public class OptionsMenu {
    private void dispatchAction(int id, PopupWindow popup, Handler.Callback responceCallback){
        // The Handler is bound to the calling thread's looper, so the callback runs on a later
        // pass of that loop, after dismiss below has already run.
        Handler handler = new Handler(responceCallback);
        Message msg = new Message();
        msg.arg1 = id;
        handler.sendMessage(msg);

        popup.dismiss();
    }

    public void show(Activity activity, Handler.Callback responceCallback){
        View view = LayoutInflater.from(activity).inflate(R.layout.todo_options_dialog, null, false);

        // The final true makes the popup focusable, so it takes key input such as back while
        // shown.
        PopupWindow popup = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, true);

        final int[] ids = new int[]{R.id.act_opt_what2show, R.id.act_opt_showDone,
                R.id.act_opt_listLength, R.id.act_opt_history, R.id.act_opt_save2file};

        for(final int id : ids) {
            view.findViewById(id).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dispatchAction(id, popup, responceCallback);
                }
            });
        }

        popup.setAnimationStyle(R.style.ActFotterMenuPopupAnimation2);
        // The menu button supplies only the window token; Gravity.BOTTOM with zero offsets places
        // the popup at the bottom edge of the screen.
        popup.showAtLocation((View) activity.findViewById(R.id.menu_btn), Gravity.BOTTOM, 0, 0);
    }
}
