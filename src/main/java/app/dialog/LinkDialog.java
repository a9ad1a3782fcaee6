/*
 * Shows a cancelable themed dialog with a message and two buttons. Confirm opens the URL in
 * whichever app handles ACTION_VIEW and then finishes the calling activity; cancel only closes the
 * dialog.
 */
package app.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

public abstract class LinkDialog
{
    public static void show(Activity activity, String title, String message, String url)
    {
        Dialog dialog = new Dialog(activity, ThemeIds.dialogTheme);

        dialog.setContentView(LayoutIds.linkDialogLayout);
        TextView messageView = dialog.findViewById(ViewIds.bodyText);
        messageView.setText(message);

        dialog.findViewById(ViewIds.confirmButton).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // The dialog is cancelled before the activity finishes, so it does not outlive the
                // window that hosts it.
                dialog.cancel();
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                // If no app handles the URL, startActivity throws ActivityNotFoundException here,
                // before finish runs.
                activity.startActivity(intent);
                activity.finish();
            }
        });

        dialog.findViewById(ViewIds.cancelButton).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                dialog.cancel();
            }
        });

        dialog.setCancelable(true);

        // Exceptions from show, such as when the activity's window is already gone, are swallowed,
        // and no dialog appears.
        try { dialog.show(); }
        catch (Exception ignored) {}
    }
}
