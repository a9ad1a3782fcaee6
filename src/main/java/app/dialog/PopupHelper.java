/*
 * Builds a focusable, wrap-content PopupWindow from a layout and dims what lies behind it, or
 * behind an activity or dialog window. createPopup must run first, because it sets contentView and
 * popupWindow, which applyDimming, setMessage and the getters read. Every dimming path picks one
 * of four amounts, depending on whether the launch count is below 4 and whether the SDK is below
 * 36, and adds FLAG_DIM_BEHIND to the existing flags. applyDimming shows the popup itself, because
 * the window view whose params carry the dim exists only while the popup is showing.
 */
package app.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Build;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.TextView;

public class PopupHelper
{
    /**
     * Root view inflated by createPopup; it is null until that call.
     */
    View contentView;
    PopupWindow popupWindow;

    /**
     * Dim amounts run from 0 (no dim) to 1 (opaque). The Old values apply below SDK 36 and the New
     * values from 36 on; Small is used for fewer than 4 launches and Large otherwise.
     */
    private final float dimSmallOld = 0.63f;
    private final float dimLargeOld = 0.64f;
    private final float dimSmallNew = 0.22f;
    private final float dimLargeNew = 0.28f;

    public void applyDimming(Activity act, View refView, int launches)
    {
        UiUtils.getScreenHeight(act);

        // Pre-measure content view
        if (contentView.findViewById(ViewIds.popupContent) != null)
        {
            // measure(0, 0) passes UNSPECIFIED specs, so the view takes its natural size before
            // the popup is shown.
            contentView.findViewById(ViewIds.popupContent).measure(0, 0);
        }

        // Dim background view
        popupWindow.setAnimationStyle(ThemeIds.popupAnimation);
        // showAtLocation uses refView only for its window token, and the popup is centered in that
        // window.
        popupWindow.showAtLocation(refView, Gravity.CENTER, 0, 0);
        // The dim is set on the content's parent, the popup's top-level window view, whose layout
        // params are WindowManager.LayoutParams.
        View container = (View) popupWindow.getContentView().getParent();

        // A null parent means the popup is not attached, and no dim is applied.
        if (container != null)
        {
            WindowManager wm = (WindowManager)act.getSystemService(Context.WINDOW_SERVICE);
            WindowManager.LayoutParams p = (WindowManager.LayoutParams)container.getLayoutParams();
            p.flags |= WindowManager.LayoutParams.FLAG_DIM_BEHIND; // Apply dimming
            float currentDimAmount;

            // launches comes from UiUtils.getLaunchCount, which returns -1 on failure; -1 also
            // falls into this under-4 branch. For example, 2 launches on SDK 35 gives 0.63.
            if (launches < 4)
            {
                if (Build.VERSION.SDK_INT < 36 /* BAKLAVA, Android 16 */)
                    currentDimAmount = dimSmallOld;
                else
                    currentDimAmount = dimSmallNew;
            }
            else
            {
                if (Build.VERSION.SDK_INT < 36 /* BAKLAVA, Android 16 */)
                    currentDimAmount = dimLargeOld;
                else
                    currentDimAmount = dimLargeNew;
            }

            p.dimAmount = currentDimAmount; // Set dim level
            // Edited params on an attached view have no effect until updateViewLayout passes them
            // to the window manager.
            wm.updateViewLayout(container, p);
        }
    }

    public View getContentView() { return contentView; }

    public PopupWindow getPopupWindow() { return popupWindow; }

    public void createPopup(Activity host, int contentViewId)
    {
        // Both dimensions wrap content, so the popup takes the size of the inflated layout.
        final int dialogWidth = android.view.ViewGroup.LayoutParams.WRAP_CONTENT;
        final int dialogHeight = android.view.ViewGroup.LayoutParams.WRAP_CONTENT;

        LayoutInflater inflater = LayoutInflater.from(host);
        // Inflating with a null parent means the root's layout_ attributes have no parent to apply
        // them, so the popup's own size governs instead.
        contentView = inflater.inflate(contentViewId, null, false);

        // Create PopupWindow
        popupWindow = new PopupWindow(contentView, dialogWidth, dialogHeight, true);

        // Dismiss when the content view is tapped
        contentView.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v) { popupWindow.dismiss(); }
        });
    }

    /**
     * Applies the same launch- and SDK-based dim to the activity's own window and centers that
     * window vertically.
     */
    public void dimActivityWindow(Activity act, int launches)
    {
        Window window = act.getWindow();
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        float currentDimAmount;

        layoutParams.gravity = Gravity.CENTER_VERTICAL;
        // Adds FLAG_DIM_BEHIND while keeping every existing window flag.
        layoutParams.flags |= WindowManager.LayoutParams.FLAG_DIM_BEHIND;

        if (launches < 4)
        {
            if (Build.VERSION.SDK_INT < 36 /* BAKLAVA, Android 16 */)
                currentDimAmount = dimSmallOld;
            else
                currentDimAmount = dimSmallNew;
        }
        else
        {
            if (Build.VERSION.SDK_INT < 36 /* BAKLAVA, Android 16 */)
                currentDimAmount = dimLargeOld;
            else
                currentDimAmount = dimLargeNew;
        }

        layoutParams.dimAmount = currentDimAmount;

        // Edits to the attributes object reach the window only through setAttributes.
        window.setAttributes(layoutParams);
    }

    /**
     * Dialog counterpart of dimActivityWindow; for example, 5 launches on SDK 36 gives a dim of
     * 0.28.
     */
    public void dimDialogWindow(Dialog dialog, int launches)
    {
        Window window = dialog.getWindow();
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        float currentDimAmount;

        layoutParams.gravity = Gravity.CENTER_VERTICAL;
        // Adds FLAG_DIM_BEHIND while keeping every existing window flag.
        layoutParams.flags |= WindowManager.LayoutParams.FLAG_DIM_BEHIND;

        if (launches < 4)
        {
            if (Build.VERSION.SDK_INT < 36 /* BAKLAVA, Android 16 */)
                currentDimAmount = dimSmallOld;
            else
                currentDimAmount = dimSmallNew;
        }
        else
        {
            if (Build.VERSION.SDK_INT < 36 /* BAKLAVA, Android 16 */)
                currentDimAmount = dimLargeOld;
            else
                currentDimAmount = dimLargeNew;
        }

        layoutParams.dimAmount = currentDimAmount;

        window.setAttributes(layoutParams);
    }

    /**
     * Requires that createPopup ran with a layout containing ViewIds.messageText; otherwise a null
     * view or contentView makes this throw a NullPointerException.
     */
    public void setMessage(String text)
    {
        TextView messageText = contentView.findViewById(ViewIds.messageText);
        messageText.setText(text);
    }
}
