/*
 * Static UI helpers: screen size, the stored launch count, theme color lookup, system-bar and
 * inset setup, theme selection by index, and a message dialog with a title and a message. The
 * launch count, read from private preferences, decides both the bar style here and the dim level
 * in PopupHelper. Message-dialog results go to a Handler.Callback, with arg1 set to 1 for OK and
 * to 0 on dismissal, so an OK tap delivers 1 followed by 0.
 */
package app.dialog;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.res.TypedArray;
import android.graphics.Point;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.activity.ComponentActivity;
import androidx.activity.EdgeToEdge;
import androidx.activity.SystemBarStyle;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

public abstract class UiUtils
{
    public static int getScreenHeight(Activity activity)
    {
        // getDefaultDisplay().getSize reports the area available to the app, which can leave out
        // system decorations, so the result may be smaller than the physical screen.
        Display display = ((WindowManager)activity.getApplicationContext().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        int screenHeight = size.y;
        return screenHeight;
    }

    public static int getScreenWidth(Activity activity)
    {
        Display display = ((WindowManager)activity.getApplicationContext().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        return size.x;
    }

    /**
     * Reads the int stored under key ati in the athp preferences. The result is 0 if the key was
     * never written and -1 if reading fails; callers treat -1 as a low count.
     */
    public static int getLaunchCount(Context context)
    {
        SharedPreferences prefs;
        int count;

        try { prefs = context.getSharedPreferences("athp", Context.MODE_PRIVATE); }
        catch (Exception ex) { return -1; }

        // getInt throws ClassCastException when the key holds a value that is not an int, and that
        // case also yields -1.
        try { count = prefs.getInt("ati", 0); }
        catch (Exception ex) { return -1; }

        return count;
    }

    /**
     * Resolves a theme attribute to a color, returning 0 (fully transparent) when the attribute is
     * missing, is not a color, or the lookup throws.
     */
    public static int getThemeColor(Context context, int attr)
    {
        int colorCode = 0;

        try
        {
            TypedArray arr = context.getTheme().obtainStyledAttributes(new int[]{attr});

            try { colorCode = arr.getColor(0, 0); }
            catch (Exception ex) { }

            // recycle still runs when getColor fails, because that failure is caught first.
            arr.recycle();
        }
        catch (Exception ex) { }

        return colorCode;
    }

    public static void applySystemBars(ComponentActivity activity, int contentRoot)
    {
        // Below API 35, more than 3 launches selects light bar styles that use the theme color and
        // a fixed dark scrim value, and fewer selects dark styles that use the theme color. From
        // API 35 on, only the insets listener below is installed.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.VANILLA_ICE_CREAM)
        {
            // Below API 35, enable edge-to-edge with bar colors taken from the theme
            if (getLaunchCount(activity) > 3)
                EdgeToEdge.enable(activity, SystemBarStyle.light(getThemeColor(activity, AttrIds.colorAttr), -16777216), SystemBarStyle.light(getThemeColor(activity, AttrIds.colorAttr), -16777216));
            else
                EdgeToEdge.enable(activity, SystemBarStyle.dark(getThemeColor(activity, AttrIds.colorAttr)), SystemBarStyle.dark(getThemeColor(activity, AttrIds.colorAttr)));
        }

        // The listener turns system-bar insets into margins on the content root, so content stays
        // clear of the bars, and returns CONSUMED so child views receive no insets.
        ViewCompat.setOnApplyWindowInsetsListener(activity.findViewById(contentRoot), (v, insets) ->
        {
            Insets margins = insets.getInsets(WindowInsetsCompat.Type.systemBars());
            // The cast requires the root's parent to give it MarginLayoutParams, as FrameLayout
            // and LinearLayout do.
            ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) v.getLayoutParams();
            mlp.topMargin = margins.top;
            mlp.leftMargin = margins.left;
            mlp.bottomMargin = margins.bottom;
            mlp.rightMargin = margins.right;
            v.setLayoutParams(mlp);
            return WindowInsetsCompat.CONSUMED;
        });
    }

    public static void applyTheme(Activity activity, int theme)
    {
        // -1 means no saved choice and maps to 4, the black theme; values outside 0 to 6 change
        // nothing.
        if (theme == -1)
            theme = 4; // Set default to black theme

        switch (theme)
        {
            case 0:
            {
                // setTheme affects only views inflated afterwards, so this must run before
                // setContentView.
                try { activity.setTheme(ThemeIds.themeDefault); }
                catch (Exception ignored) { }

                break;
            }

            case 1:
            {
                try { activity.setTheme(ThemeIds.themeLight); }
                catch (Exception ignored) { }

                break;
            }

            case 2:
            {
                try { activity.setTheme(ThemeIds.themeDark); }
                catch (Exception ignored) { }

                break;
            }

            case 3:
            {
                try { activity.setTheme(ThemeIds.themeDarkBlue); }
                catch (Exception ignored) { }

                break;
            }

            case 4:
            {
                try { activity.setTheme(ThemeIds.themeBlack); }
                catch (Exception ignored) { }

                break;
            }

            case 5:
            {
                try { activity.setTheme(ThemeIds.themeSepia); }
                catch (Exception ignored) { }

                break;
            }

            case 6:
            {
                try { activity.setTheme(ThemeIds.themeAmoled); }
                catch (Exception ignored) { }

                break;
            }
        }
    }

    public static void showMessageDialog(Context context, String title, String message, Handler.Callback callback)
    {
        final TitleDialog dialog = new TitleDialog(context, ThemeIds.dialogTheme);

        // requestWindowFeature must come before setContentView, or the platform throws.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(LayoutIds.messageDialogLayout);
        // The layout must contain extraView, or this line throws a NullPointerException; the view
        // stays hidden in this dialog.
        dialog.findViewById(ViewIds.extraView).setVisibility(View.GONE);
        dialog.setCancelable(true);

        // A null or empty title hides the title view rather than leaving blank space.
        if (title != null && !title.isEmpty())
        {
            TextView titleText = dialog.findViewById(ViewIds.titleText);
            titleText.setText(title);
        }
        else
            dialog.findViewById(ViewIds.titleText).setVisibility(View.GONE);

        // Visibility is set explicitly in both branches, so the layout's default does not matter.
        if (message != null && !message.isEmpty())
        {
            TextView subtitleText = dialog.findViewById(ViewIds.subtitleText);
            subtitleText.setText(message);
            dialog.findViewById(ViewIds.subtitleText).setVisibility(View.VISIBLE);
        }
        else
            dialog.findViewById(ViewIds.subtitleText).setVisibility(View.GONE);

        dialog.findViewById(ViewIds.okButton).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Tapping OK posts arg1 = 1, then dismiss fires the listener below, which posts
                // arg1 = 0; a back press produces only the 0.
                if (callback != null)
                {
                    // Each message goes through a new Handler on the current looper, so the
                    // callback runs after this click returns.
                    Handler handler = new Handler(callback);
                    Message msg = new Message();
                    msg.arg1 = 1;
                    handler.sendMessage(msg);
                }

                dialog.dismiss();
            }
        });

        dialog.setOnDismissListener(new DialogInterface.OnDismissListener()
        {
            @Override
            public void onDismiss(DialogInterface dialog)
            {
                if (callback != null)
                {
                    Handler handler = new Handler(callback);
                    Message msg = new Message();
                    msg.arg1 = 0;
                    handler.sendMessage(msg);
                }
            }
        });

        dialog.show();
    }
}
