/*
 * Shows a two-button popup centered over a view of the activity and reports which button was
 * tapped. PopupHelper inflates the layout and owns the PopupWindow. Each button's click posts a
 * Message, whose arg1 is that button's view ID, to the caller's Handler.Callback and then
 * dismisses the popup. After the popup is shown, PopupHelper.applyDimming shows it again at the
 * same spot and dims behind it according to the stored launch count.
 */
package app.dialog;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.widget.PopupWindow;

public class ChoicePopup
{
    private void sendResult(int code, PopupWindow popup, Handler.Callback callback)
    {
        // A new Handler binds to the calling thread's Looper, so the callback runs after the click
        // handler returns rather than inside it.
        Handler handler = new Handler(callback);
        Message message = new Message();
        message.arg1 = code;
        handler.sendMessage(message);
        popup.dismiss();
    }

    public void show(Activity activity, int refViewID, Handler.Callback callback)
    {
        final PopupWindow popup;
        PopupHelper helper;

        helper = new PopupHelper();
        helper.createPopup(activity, LayoutIds.popupLayout);

        View popupContentView = helper.getContentView();
        popup = helper.getPopupWindow();

        int[] ids = new int[]{ViewIds.buttonOne, ViewIds.buttonTwo};

        for(int id : ids)
            popupContentView.findViewById(id).setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    // arg1 carries the view ID, not a position, so callers compare it against
                    // ViewIds.buttonOne or ViewIds.buttonTwo.
                    sendResult(id, popup, callback);
                }
            });

        popup.setAnimationStyle(ThemeIds.popupAnimation);
        popup.showAtLocation((View) activity.findViewById(refViewID), Gravity.CENTER, 0, 0);
        helper.applyDimming(activity, activity.findViewById(refViewID), UiUtils.getLaunchCount(activity));
    }
}
