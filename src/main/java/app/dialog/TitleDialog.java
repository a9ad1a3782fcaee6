/*
 * Dialog that, once created, enlarges and pads the platform title view when its window has one.
 */
package app.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;

public class TitleDialog extends Dialog
{
    public TitleDialog(Context context, int themeResId)
    {
        super(context, themeResId);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        Resources res = getContext().getResources();

        // The title view is looked up at runtime by name in the android package; when it is
        // absent, for example under FEATURE_NO_TITLE, this yields null and the resize is skipped.
        View titleView = findViewById(res.getIdentifier("title", "id", "android"));

        if (titleView != null)
        {
            // The height is 1.3 times the titleHeight dimension, truncated to an int: a 48 px
            // dimension gives 62 px.
            titleView.getLayoutParams().height = (int)(res.getDimensionPixelSize(DimenIds.titleHeight) * 1.3f);
            // Only horizontal padding is set; the top and bottom padding become 0.
            titleView.setPadding(res.getDimensionPixelSize(DimenIds.titlePadding), 0, res.getDimensionPixelSize(DimenIds.titlePadding), 0);
        }
    }
}
