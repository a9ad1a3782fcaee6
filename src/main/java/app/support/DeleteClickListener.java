/*
 * Connects the file menu's delete button to a confirmation prompt, keeping the target file, the
 * menu dialog and the caller's callback so the confirmation handler can act on them.
 */
package app.support;

import android.app.Activity;
import android.os.Handler;
import android.view.View;

import app.dialog.TitleDialog;
import gmin.app.reservations.ts.free.R;

import java.io.File;

class DeleteClickListener implements View.OnClickListener {
    final Activity act;
    final File df;
    final TitleDialog dlg;
    final Handler.Callback cb;

    DeleteClickListener(Activity act, File df, TitleDialog dlg, Handler.Callback cb) {
        this.act = act;
        this.df = df;
        this.dlg = dlg;
        this.cb = cb;
    }

    @Override
    public void onClick(View v) {
        // The listener itself goes to the confirmation callback, which reads its fields once the
        // user answers.
        DeleteDialogHelper.showDeleteDialog(v, act.getString(R.string.text_confirm2delete),
                "", new DeleteConfirmCallback(this), false);
    }
}
