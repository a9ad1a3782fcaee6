/*
 * Handles the answer from the delete prompt: OK removes the file, or a directory with its whole
 * tree, then reports 1 to the caller's callback, and cancel reports 0.
 */
package app.support;

import android.app.Dialog;
import android.os.Handler;
import android.os.Message;

import gmin.app.reservations.ts.free.R;

class DeleteConfirmCallback implements Handler.Callback {
    final DeleteClickListener lsn;

    DeleteConfirmCallback(DeleteClickListener lsn) {
        this.lsn = lsn;
    }

    @Override
    public boolean handleMessage(Message message) {
        int i = message.arg1;
        if(i == R.id.ok_btn){
            // A plain file needs one delete call, but a directory must be emptied first, which
            // deleteFile does.
            if( !lsn.df.isDirectory() ) lsn.df.delete();
            else FileMenuDialog.deleteFile(lsn.df);
            FileMenuDialog.sendResultAndDismiss(1, lsn.dlg, lsn.cb);
        } else if(i == R.id.cancel_btn){
            FileMenuDialog.sendResultAndDismiss(0, lsn.dlg, lsn.cb);
        }
        Dialog dialog = lsn.dlg;
        if(dialog != null) dialog.dismiss();
        return false;
    }
}
