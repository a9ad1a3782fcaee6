/*
 * Keeps one integer theme index under key "ati" in the private preferences file "athp" and maps it
 * to activity themes, dialog themes, display names and system bar styles, with indices 0 to 6 each
 * selecting one style. applyActivityTheme stores 4 when no index exists yet. saveNextTheme either
 * stores a given index or advances to the next one, wrapping after 6. Attribute lookups resolve
 * against the context's current theme, so they reflect whichever setTheme call has already run.
 * Also shows a hint dialog and a self-closing message dialog, and hides the soft keyboard.
 */
package app.support;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.activity.ComponentActivity;
import androidx.activity.EdgeToEdge;
import androidx.activity.SystemBarStyle;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

import app.dialog.PopupHelper;
import app.dialog.TitleDialog;

import gmin.app.reservations.ts.free.R;

public abstract class ThemeUtils {
    public static void setButtonTextStyle(Context ctx, Button v, int styleResId) {
        v.setTextAppearance(styleResId);
    }
    /**
     * Dialogs without the platform title view are left unchanged; the early return avoids a
     * NullPointerException on the cast below.
     */
    public static void applyDialogTitleStyle(Dialog dlg) {
        if (dlg.findViewById(android.R.id.title) == null) {
            return;
        }
        ((TextView) dlg.findViewById(android.R.id.title)).setTextAppearance(R.style.dialog_menu_item_style);
    }
    public static void setTextViewStyle(Context ctx, TextView v, int styleResId) {
        v.setTextAppearance(styleResId);
    }
    /**
     * Returns 0 when nothing is stored and -1 only if reading preferences throws;
     * applyEdgeToEdgeInsets treats -1 like the dark themes, since it is not above 3.
     */
    public static int getThemeIndex(Context ctx){
        try {
            SharedPreferences prefs =ctx.getSharedPreferences("athp", Context.MODE_PRIVATE);
            return prefs.getInt("ati", 0);
        } catch (Exception e) {
            return -1;
        }
    }
    /**
     * The name depends only on the UITheme argument, not on the stored index; any value outside 0
     * to 6 yields an empty string.
     */
    public static String getThemeName(Context ctx, int UITheme){
        try {
            ctx.getSharedPreferences("athp", Context.MODE_PRIVATE);
            switch (UITheme) {
                case 0: return ctx.getString(R.string.text_uiTheme0_name);
                case 1: return ctx.getString(R.string.text_uiTheme1_name);
                case 2: return ctx.getString(R.string.text_uiTheme2_name);
                case 3: return ctx.getString(R.string.text_uiTheme3_name);
                case 4: return ctx.getString(R.string.text_uiTheme4_name);
                case 5: return ctx.getString(R.string.text_uiTheme5_name);
                case 6: return ctx.getString(R.string.text_uiTheme6_name);
            }
        } catch (Exception e) {
            return "";
        }
        return "";
    }
    /**
     * Resolves attr against the context's current theme, so the result depends on an earlier
     * setTheme call; 0 is returned when the attribute is absent or any step throws.
     */
    public static int getThemeResourceId(Context ctx, int attr) {
        int ret = 0;
        try {
            ctx.getSharedPreferences("athp", Context.MODE_PRIVATE).getInt("ati", 0);
            final int[] attribute = new int[] { attr };
            TypedArray array = ctx.getTheme().obtainStyledAttributes(attribute);
            ret = array.getResourceId(0, 0);
            array.recycle();
        } catch (Exception e){}
        return ret;
    }
    public static int getThemeColor(Context ctx, int attr) {
        int ret = 0;
        try {
            ctx.getSharedPreferences("athp", Context.MODE_PRIVATE).getInt("ati", 0);
            final int[] attribute = new int[] { attr };
            TypedArray array = ctx.getTheme().obtainStyledAttributes(attribute);
            try {
                // The inner catch lets recycle still run when the attribute holds a value that
                // cannot be read as a colour, leaving ret at 0.
                ret = array.getColor(0, 0);
            } catch (Exception e3) {
            }
            array.recycle();
        } catch (Exception e){}
        return ret;
    }
    /**
     * ctx must be an Activity or the cast throws. The keyboard is hidden only when the currently
     * focused view is a text field, using the window token of viewForFocus rather than that of the
     * focused view.
     */
    public static void hideKeyboard(Context ctx, View viewForFocus){
        Activity a = (Activity)ctx;
        if (a.getCurrentFocus() == null || !(a.getCurrentFocus() instanceof EditText
                || a.getCurrentFocus() instanceof AutoCompleteTextView))
            return;
        InputMethodManager imm = (InputMethodManager) ctx.getApplicationContext().getSystemService(
                Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(viewForFocus.getWindowToken(), 0);
        viewForFocus.clearFocus();
    }
    /**
     * Unlike applyActivityTheme, a missing index falls back to 0 (black) and nothing is written.
     * setTheme only affects views inflated afterwards, so this must run before the content view is
     * set.
     */
    public static void applyDialogTheme(Activity act) {
        try {
            SharedPreferences prefs =act.getSharedPreferences("athp", Context.MODE_PRIVATE);
            int UITheme = prefs.getInt("ati", 0);
            switch (UITheme) {
                case 0: act.setTheme(R.style.Local_CUSTOM_BLACK_DLG); break;
                case 1: act.setTheme(R.style.Local_CUSTOM_DARK_BLUE_DLG); break;
                case 2: act.setTheme(R.style.Local_CUSTOM_GRAPHITE_DLG); break;
                case 3: act.setTheme(R.style.Local_CUSTOM_DARK_PURPLE_DLG); break;
                case 4: act.setTheme(R.style.Local_CUSTOM_LIGHT_BLUE_DLG); break;
                case 5: act.setTheme(R.style.Local_CUSTOM_LIGHT_BLUE2_DLG); break;
                case 6: act.setTheme(R.style.Local_CUSTOM_LIGHT_BLUE3_DLG); break;
            }
        } catch (Exception e) {}
    }
    /**
     * Only below Android 15 does this set bar colours itself via EdgeToEdge; on 15 and later just
     * the inset listener is installed. Theme indices above 3 are the light-blue family and take
     * the SystemBarStyle.light variant with Color.BLACK as second argument; 0..3 use the dark style.
     */
    public static void applyEdgeToEdgeInsets(ComponentActivity act, int viewID) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.VANILLA_ICE_CREAM){
            // support for older devices
            if (getThemeIndex(act) > 3) {
                EdgeToEdge.enable(act,
                        SystemBarStyle.light(getThemeColor(act, R.attr.actHdrAndStatusBarBgColor), Color.BLACK),
                        SystemBarStyle.light(getThemeColor(act, R.attr.actHdrAndStatusBarBgColor), Color.BLACK));
            }
            else {
                EdgeToEdge.enable(act,
                        SystemBarStyle.dark(getThemeColor(act, R.attr.actHdrAndStatusBarBgColor)),
                        SystemBarStyle.dark(getThemeColor(act, R.attr.actHdrAndStatusBarBgColor)));
            }
        }
        // findViewById returns null unless setContentView has already placed viewID in the layout.
        View rootView = act.findViewById(viewID);
        // Turns system bar insets into margins on the root view so content sits inside the bars.
        // For example, a 24 px status bar and 48 px navigation bar give topMargin 24 and
        // bottomMargin 48. Returning CONSUMED stops children from receiving the insets again. The
        // view's layout params must be MarginLayoutParams or the cast throws.
        ViewCompat.setOnApplyWindowInsetsListener(rootView, (v, insets) -> {
            Insets bars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
            ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) v.getLayoutParams();
            mlp.topMargin = bars.top;
            mlp.leftMargin = bars.left;
            mlp.bottomMargin = bars.bottom;
            mlp.rightMargin = bars.right;
            v.setLayoutParams(mlp);
            return WindowInsetsCompat.CONSUMED;
        });
    }
    public static void applyActivityTheme(Activity act) {
        try {
            SharedPreferences prefs =act.getSharedPreferences("athp", Context.MODE_PRIVATE);
            // A default of -1 tells "never stored" apart from a stored theme 0.
            int UITheme = prefs.getInt("ati", -1);
            if (UITheme==-1) {
                // no theme stored yet: default to theme 4
                SharedPreferences.Editor editor = prefs.edit();
                editor.putInt("ati",4);
                UITheme = 4;
                // commit writes synchronously, so the default of 4 is persisted before the theme
                // is applied.
                editor.commit();
            }
            // Indices outside 0 to 6 match no case, so setTheme is not called and the theme
            // already set on the activity stays.
            switch (UITheme) {
                case 0: act.setTheme(R.style.Local_CUSTOM_BLACK); break;
                case 1: act.setTheme(R.style.Local_CUSTOM_DARK_BLUE); break;
                case 2: act.setTheme(R.style.Local_CUSTOM_GRAPHITE); break;
                case 3: act.setTheme(R.style.Local_CUSTOM_DARK_PURPLE); break;
                case 4: act.setTheme(R.style.Local_CUSTOM_LIGHT_BLUE); break;
                case 5: act.setTheme(R.style.Local_CUSTOM_LIGHT_BLUE2); break;
                case 6: act.setTheme(R.style.Local_CUSTOM_LIGHT_BLUE3); break;
            }
        } catch (Exception e) {}
    }
    /**
     * A toSet of -1 means "advance". A stored 6 becomes 7 and wraps to 0, and an empty store reads
     * 0 and saves 1. Any other value is stored as given without a range check.
     */
    public static void saveNextTheme(Context ctx, int toSet) {
        try {
            SharedPreferences prefs = ctx.getSharedPreferences("athp", Context.MODE_PRIVATE);
            SharedPreferences.Editor e = prefs.edit();
            int uiTheme = toSet;
            if (uiTheme == -1) {
                uiTheme = prefs.getInt("ati", 0);
                uiTheme++;
                if (uiTheme > 6) uiTheme = 0;
            }
            e.putInt("ati", uiTheme);
            e.commit();
        } catch (Exception e){}
    }
    /**
     * Same mapping as getThemeName but driven by the stored index; an unmatched index leaves the
     * button text as it was.
     */
    public static void setThemeButtonText(Activity act, Button b) {
        try {
            SharedPreferences prefs =act.getSharedPreferences("athp", Context.MODE_PRIVATE);
            int UITheme = prefs.getInt("ati", 0);
            switch (UITheme) {
                case 0: b.setText(act.getString(R.string.text_uiTheme0_name)); break;
                case 1: b.setText(act.getString(R.string.text_uiTheme1_name)); break;
                case 2: b.setText(act.getString(R.string.text_uiTheme2_name)); break;
                case 3: b.setText(act.getString(R.string.text_uiTheme3_name)); break;
                case 4: b.setText(act.getString(R.string.text_uiTheme4_name)); break;
                case 5: b.setText(act.getString(R.string.text_uiTheme5_name)); break;
                case 6: b.setText(act.getString(R.string.text_uiTheme6_name)); break;
            }
        } catch (Exception e) {}
    }
    /**
     * Either hint string may be null or empty, which hides its text view. cb is notified only
     * through the OK button, because cancelling with back or an outside touch skips the listener.
     */
    public static void showUsageHint(Activity ctx, String hw, String hb, final Handler.Callback cb){
        final TitleDialog dlg = new TitleDialog(ctx, R.style.notitle_dialog_style);
        dlg.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dlg.setContentView(R.layout.usage_hint_dlg);
        // The dnsa_rl section of the layout is always hidden in this hint.
        dlg.findViewById(R.id.dnsa_rl).setVisibility(View.GONE);
        dlg.setCancelable(true);

        if (hw == null || hw.isEmpty()){
            dlg.findViewById(R.id.hint_tv_white).setVisibility(View.GONE);
        }
        else {
            ((TextView) dlg.findViewById(R.id.hint_tv_white)).setText(hw);
        }
        if (hb == null || hb.isEmpty()){
            dlg.findViewById(R.id.hint_tv_blue).setVisibility(View.GONE);
        }
        else {
            ((TextView) dlg.findViewById(R.id.hint_tv_blue)).setText(hb);
            // Made visible explicitly so the blue hint shows even if the layout hides it by
            // default.
            dlg.findViewById(R.id.hint_tv_blue).setVisibility(View.VISIBLE);
        }
        dlg.findViewById(R.id.ok_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (cb != null) {
                    // The Handler binds to the calling thread's looper, so this runs on the main
                    // thread. The message with arg1 = 1 is delivered asynchronously, after dismiss
                    // has already run.
                    Handler h = new Handler(cb);
                    Message msg = new Message();
                    msg.arg1 = 1;
                    h.sendMessage(msg);
                }
                dlg.dismiss();
            }
        });
        PopupHelper ph = new PopupHelper();
        // The dimming step receives the stored theme index, or -1 if it could not be read.
        ph.dimDialogWindow(dlg, getThemeIndex(ctx));
        dlg.show();
    }
    /**
     * Shows a non-cancellable message that closes itself 1200 ms later on the calling thread's
     * looper. The dialog is returned so callers can close it sooner.
     */
    public static Dialog showTimedMessage(Context ctx, String message) {
        final Dialog dialog = new Dialog(ctx);
        dialog.setContentView(R.layout.tmessage);
        // The tmessage layout may have no platform title view, in which case the
        // NullPointerException is swallowed.
        try {
            ((TextView) dialog.findViewById(android.R.id.title)).setVisibility(View.GONE);
        } catch (Exception e) {}
        ThemeUtils.applyDialogTitleStyle(dialog);
        dialog.setCancelable(false);
        ((TextView) dialog.findViewById(R.id.alert_text1)).setText(message);
        dialog.show();
        new Handler().postDelayed(new Runnable() {
            public void run() {
                // The isShowing check skips cancelling a dialog the caller has already dismissed.
                if (dialog!=null && dialog.isShowing()) {
                    try {
                        dialog.cancel();
                    } catch (Exception e) {}
                }
            }
        }, 1200);
        return dialog;
    }
}
