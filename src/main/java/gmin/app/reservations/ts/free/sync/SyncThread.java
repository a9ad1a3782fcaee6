/*
 * Runs a polling state machine that, together with an inner sender thread, sends a database backup
 * and photo files over a BtSyncController connection, or restores a received backup. The outer
 * thread calls processState every 50 ms until finished is set. States 2 to 5 drive the steps:
 * sendMode 2 takes the sending branch, and any other mode restores from dbPath and then waits.
 * Files go to SendThread through queueFile and startSending, after which the caller spins on
 * isIdle. The sender's wait loops poll the busy and paused flags, which only beginBusy and
 * pauseSending set, while cancel and setState may run on other threads.
 */
package gmin.app.reservations.ts.free.sync;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;

import androidx.core.content.ContextCompat;

import app.dialog.FeatureGate;

import gmin.app.reservations.ts.free.R;

import app.support.DatabaseHelper;
import app.support.BackupHelper;
import app.support.ConfigStore;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;

import app.sync.transfer.ByteUtils;
import app.sync.transfer.FileTransfer;
import app.sync.transfer.SyncProgressDialog;

public class SyncThread extends Thread {
    SendThread sender;
    /**
     * -1 at construction and after cancel; processState only checks for 2, and every other value
     * takes the receiving branch.
     */
    volatile byte sendMode;
    /**
     * Step number read by processState; 0 means idle, and cancel returns early when it is already
     * 0.
     */
    volatile byte state;
    String bcpPath;
    Activity activity;
    Handler handler;
    SyncProgressDialog dialog;
    DatabaseHelper session;
    ConfigStore config;
    BtSyncController connection;
    volatile boolean busy;
    volatile boolean paused;
    int sentCount;
    int totalCount;
    String dbPath;
    ArrayList photoList;

    /**
     * Sends one queued file at a time: a header, a wait for the peer's busy or pause answer, then
     * chunks, each followed by a wait for the next pause; all waits are busy loops with no sleep.
     */
    class SendThread extends Thread {
        FileTransfer chunker = null;
        volatile boolean stopRequested = false;
        volatile boolean sending;
        volatile String pendingPath = null;

        public SendThread() {
            chunker = new FileTransfer();
            sending = false;
        }

        @Override
        public void run() {

            while (!stopRequested) {

                // While sending is false this loop spins continuously without sleeping.
                if (sending) {
                    String path = pendingPath;
                    if (path == null) {
                        continue;
                    }
                    chunker.openForReading(path);
                    byte[] header_packet = chunker.buildHeaderPacket();
                    resumeSending();
                    connection.send(header_packet);
                    // Ends on busy (drop the file), on paused (stream it), or when reset clears
                    // sending.
                    while (!isBusy() && !isPaused() && sending) {
                        // wait until the peer answers the header
                    }
                    if (isBusy()) // busy answer: drop this file
                    {
                        endBusy();
                        pendingPath = null;
                        sending = false;
                        continue;
                    }
                    // The check below caps the loop at about Integer.MAX_VALUE chunks.
                    int counter = 0; // safety for infinite loop
                    while (true) {
                        byte[] buf = chunker.readChunk();
                        if (buf != null) {
                            resumeSending(); // clear the pause flag before the chunk goes out
                            connection.send(buf);
                            while (!isPaused() && sending) {
                                // wait until the peer acknowledges the chunk
                            }
                            // Long arithmetic keeps offset*100 from overflowing int; offset 512 of
                            // 2048 bytes gives 51200/2048 = 25 percent.
                            int percent = (int) (chunker.getOffset() * 100L / chunker.getFileLength());
                            dialog.updateProgress(percent);
                        }
                        // A null chunk ends the file, and reset or a cleared pendingPath ends it
                        // early.
                        if (!sending || pendingPath == null || buf == null || counter++ >= Integer.MAX_VALUE) // don't trust loops!
                            break;
                    }
                    pendingPath = null;
                    sending = false;

                }
            }
        }

        public boolean isIdle() {
            return !sending;
        }

        public void startSending() {
            sending = true;
        }

        /**
         * Clearing busy keeps an earlier busy answer from making the header wait drop this new
         * file.
         */
        public void queueFile(String path) {
            pendingPath = path;
            endBusy();
        }

        /**
         * cancel calls this; the chunk loop then stops after its current wait, and the outer loop
         * idles again.
         */
        public void reset() {
            pendingPath = null;
            sending = false;
        }
    }

    volatile boolean finished = false;
    volatile boolean cancelled = false;
    /**
     * Static, so it is set once when the class loads and shared by all instances.
     */
    static long startMillis=System.currentTimeMillis();
    /**
     * setState sets this to -1 for states 0 and 1, 180000 ms for states 2 and 3, and 300000 ms for
     * states 4 and 5.
     */
    long timeoutMS=-1;//data receive timeout
    /**
     * Wall-clock milliseconds when the current state was entered; cancel resets it to -1.
     */
    long stateTime=-1;
    public final long unlimitedTimeout=-1; //unlimited
    public final long unlimitedTimeoutB=-1; //unlimited
    public final long shortTimeout=180000; // 3 m
    public final long shortTimeoutB=180000;
    public final long longTimeout=300000;  // 5 m 
    public final long longTimeoutB=300000;  //  5m 
    String deviceName= Build.MODEL+"  ";




    /**
     * The sender thread starts here, so it is already spinning before run is called.
     */
    public SyncThread(Activity activity, DatabaseHelper session, ConfigStore config) {
        state = 0;
        sendMode = -1;
        this.activity = activity;
        this.session = session;
        this.config = config;
        handler = new Handler();
        bcpPath = ConfigStore.readAllConfig(activity).getAsString(activity.getResources().getString(R.string.app_cfg_param_bcp_path));
        // A blank configured path falls back to the external storage root when the gate is
        // enabled, and to the first app-specific external files directory when it is not.
        if (bcpPath.trim().equals("")) {
            FeatureGate fg=new FeatureGate();
            if (!fg.isEnabled(activity))
            {
                File[] dirs = ContextCompat.getExternalFilesDirs(activity, null);
                bcpPath = "" + dirs[0];
            }
            else
                bcpPath = "" + Environment.getExternalStorageDirectory().getAbsolutePath();
        }
        sender = new SendThread();
        sender.start();

    }

    public synchronized void setConnection(BtSyncController connection) {
        this.connection = connection;
    }

    public synchronized void setDialog(SyncProgressDialog dialog) {
        this.dialog = dialog;
    }

    /**
     * Starting a new total also restarts the sent count at zero.
     */
    public void setTotal(int count) {
        totalCount = count;
        sentCount=0;
    }

    public int getTotal() {
        return totalCount;
    }

    public int getSent() {
        return sentCount;
    }

    public void incrementSent() {
        sentCount++;
    }

    public synchronized void setSendMode(byte mode) {

        sendMode = mode;
    }

    public void setDbPath(String path) {
        dbPath = path;
    }

    public synchronized byte getSendState() {
        return state;
    }

    public synchronized void beginBusy() {
        busy = true;
    }

    public synchronized void endBusy() {
        busy = false;
    }

    public synchronized boolean isBusy() {
        return busy;
    }

    public void pauseSending() {
        paused = true;
    }

    public void resumeSending() {
        paused = false;
    }

    public boolean isPaused() {
        return paused;
    }

    /**
     * When cancelled is set, state is forced to 0 and stateTime is kept, yet the timeout still
     * follows newState: setState(4) then gives state 0 with timeoutMS 300000.
     */
    public synchronized void setState(byte newState) {
        if (cancelled) {
            state = 0;
        } else {
            state = newState;
            stateTime = new Date().getTime();
        }
        // other states keep the current timeout
        switch (newState) {
            case 0:
            case 1:
                timeoutMS = unlimitedTimeout;
                break;
            case 2:
            case 3:
                timeoutMS = shortTimeout;
                break;
            case 4:
            case 5:
                timeoutMS = longTimeout;
                break;
        }
    }

    /**
     * Stops the current transfer: it clears sendMode, resets the sender, sends a type 1 packet to
     * the peer and closes the dialogs.
     */
    public synchronized void cancel() {
        sendMode = -1;
        stateTime = -1;
        // With state already 0 nothing is sent, but sendMode and stateTime are still cleared.
        if (state == 0) return;
        state = 0;
        if (sender != null) if (!sender.isIdle()) sender.reset();
        byte[] buf = new byte[9];
        ByteUtils.writeType((byte) 1, buf);
        ByteUtils.writeLong(0L, buf);
        connection.send(buf);
        if (dialog != null) dialog.dismissDialogs();
        cancelled = true;
    }

    /**
     * Polls every 50 ms; an interrupt only cuts that sleep short.
     */
    @Override
    public void run() {
        while (!finished) {
            processState();
            try {
                sleep(50);
            } catch (InterruptedException e) {
            }
        }
        // The sender's loops do not check interruption, so this flag is what ends it once its
        // current wait returns.
        sender.stopRequested = true;
        try {
            sender.interrupt();
        } catch (Exception e) {
            // in case it is already stopped
        }
    }

    /**
     * Runs one step of the current state on the polling thread; steps that send files block here
     * until the sender is idle.
     */
    private void processState() {

        // The flag lasts only until the next pass, so a cancel made while a step runs turns that
        // step's setState into 0.
        cancelled = false;
        switch (state) {

            case 2:
                dialog.setStateLater(2, true);

                // The type 3 packet goes out before the backup is written, and the backup file is
                // queued but not sent until state 3.
                if (sendMode == 2) {
                    byte[] buf = new byte[9];
                    ByteUtils.writeType((byte) 3, buf);
                    ByteUtils.writeLong(0L, buf);
                    connection.send(buf);
                    String curFileName = BackupHelper.backupToFolder(bcpPath, activity, session);
                    sender.queueFile(curFileName);
                    connection.finish();
                    setState((byte) 3);
                }
                break;

            case 3:
                dialog.setStateLater(3, false);
                if (sendMode == 2) {
                    // Blocks this thread in a busy loop until the whole backup file has been sent
                    // or dropped.
                    sender.startSending();
                    while (!sender.isIdle()) ;
                    setState((byte) 4);
                    return;
                }
                break;

            case 4:
                // The dialog state is only reset when it differs, so repeated polls don't post it
                // again.
                if (dialog.getState() != 2) {
                    dialog.setStateLater(2, true);
                }
                // The sending side stays in state 4 and shows the wait text on every poll; only
                // another caller of setState moves it on.
                if (sendMode == 2) {
                    dialog.setStatusText(activity.getString(R.string.text_databaseUpdateWaitResult));
                    return;
                }
                // Entering state 4 again refreshes stateTime and the 300000 ms timeout before the
                // restore.
                setState((byte) 4);
                dialog.setStatusText(activity.getString(R.string.text_databaseUpdate));
                boolean success = BackupHelper.restoreFromFile(true, BackupHelper.MODE_DECRYPT, dbPath, activity, session);
                try {
                    // The received file is deleted whether or not the restore succeeded.
                    new File(dbPath).delete();
                } catch (Exception e) {
                }
                connection.finish();
                // A failed restore ends at state 0 with no packet sent to the peer; success sends
                // type 9 and moves to state 5.
                if (!success) {
                    dialog.setStatusText(activity.getString(R.string.text_UpdateFailedEx));
                    setState((byte) 0);
                } else {
                    byte[] buf = new byte[9];
                    ByteUtils.writeType((byte) 9, buf);
                    ByteUtils.writeLong(0L, buf);
                    connection.send(buf);
                    setState((byte) 5);
                }
                break;

            case 5:
                if (dialog.getState() != 3) {
                    dialog.setStateLater(3, false);
                }
                if (sendMode == 2) {

                    dialog.setStatusText(activity.getString(R.string.text_sendingPhotos));
                    // Photos are read from the photo directory under bcpPath.
                    String photodir = bcpPath + "/" + activity.getResources().getString(R.string.photo_dir);
                    photoList = new FileTransfer().listTransferableFiles(photodir);

                    byte[] buf = new byte[9];
                    // With no photos the type 10 packet is skipped and only the type 11 packet is
                    // sent.
                    if (photoList.size() > 0) {
                        ByteUtils.writeType((byte) 10, buf);
                        ByteUtils.writeLong(photoList.size(), buf);
                        connection.send(buf);
                        // Each photo is queued and fully sent before the next, since queueFile
                        // would overwrite a pending path.
                        for (Object item : photoList) {
                            String photoPath = (String) item;
                            sender.queueFile(photoPath);
                            sender.startSending();
                            while (!sender.isIdle()) ;
                        }
                    }
                    ByteUtils.writeType((byte) 11, buf);
                    ByteUtils.writeLong(0L, buf);
                    connection.send(buf);
                    if (dialog != null) {
                        dialog.dismissDialogs();
                    }
                    setState((byte) 0);
                    // After a 1000 ms delay the activity finishes with RESULT_OK.
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            Intent in = new Intent();
                            activity.setResult(Activity.RESULT_OK, in);
                            activity.finish();
                        }
                    }, 1000);
                    return;
                }
                dialog.setStatusText(activity.getString(R.string.text_updatingPhotos));
                // The receiving side blocks the polling thread here until another thread changes
                // the state or cancel sets the flag.
                while (state == 5 && !cancelled) {
                }
                break;
        }
    }

}
