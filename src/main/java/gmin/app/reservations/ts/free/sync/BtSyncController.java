/*
 * Runs one Bluetooth sync session between two devices. The constructor opens an RFCOMM listening
 * socket and ties a SyncThread to this controller. start launches that thread and a daemon that
 * accepts one peer, while connect lets the user pick a paired device and dial it. Whichever socket
 * reaches setSocket first is kept, and a reader daemon is started for it; readPackets hands each
 * framed packet to onPacket, which drives the SyncThread's state and answers file headers and
 * chunks with 7 or 8. send is shared by the SyncThread and the reader, and stop or a failed read
 * or write tears the socket down.
 */
package gmin.app.reservations.ts.free.sync;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothServerSocket;
import android.bluetooth.BluetoothSocket;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Base64;

import app.support.ConfigStore;
import app.support.DatabaseHelper;
import app.support.ThemeUtils;
import app.sync.transfer.ByteUtils;
import app.sync.transfer.DeviceDialogs;
import app.sync.transfer.FileTransfer;
import app.sync.transfer.SyncProgressDialog;

import gmin.app.reservations.ts.free.R;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.UUID;

/**
 * The Bluetooth end of a sync session: listens for a peer (the "connection" is the listening
 * socket), connects to a paired device picked from a list, carries the SyncThread's packets over
 * RFCOMM, each after its length as a 4-byte int, and acts on the peer's packets:
 * 1 cancel, 2 mirror request, 3 the peer prepares its database, 5 file header, 6 file chunk,
 * 7 chunk or header taken, 8 file refused, 9 database restored at the peer, 10 photo count,
 * 11 last photo sent.
 */
public class BtSyncController {

    /**
     * The same UUID is used to listen and to connect, so both ends must share it to find each
     * other's service record.
     */
    static final UUID SERVICE_UUID = UUID.fromString("5d3f9a52-6a1c-4d8e-9b7e-2f0c1a4b8e61");
    /**
     * Name published with the listening socket's service record.
     */
    static final String SERVICE_NAME = "ts-sync";
    /** The long of a mirror request (packet type 2), as BTmainActivity sends it. */
    static final long MIRROR_REQUEST = 81139050L;

    /**
     * Null when there is no BluetoothManager or adapter; start and connect use it without a check,
     * so they must only run on a controller whose getConnection was non-null.
     */
    public BluetoothAdapter bluetoothAdapter;

    final Activity activity;
    /**
     * Null whenever the constructor returned early; otherwise it is created once and started at
     * most once, by start.
     */
    SyncThread syncThread;
    /**
     * Main-thread handler through which the accept, connect and reader daemons reach the UI.
     */
    final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Closed by finish and nulled by stop; closing it makes the accept daemon's blocking accept
     * end with an IOException.
     */
    BluetoothServerSocket serverSocket;
    /**
     * The one connected peer; it is read and written under this object's lock together with out.
     */
    BluetoothSocket socket;
    private Thread acceptThread;
    /**
     * Framing stream over socket, null while no peer is connected, so send drops packets then.
     */
    private DataOutputStream out;
    /**
     * Created on the first packet that needs it and shared with the SyncThread.
     */
    private SyncProgressDialog dialog;
    /**
     * Holds the file being received across its header packet and its chunk packets.
     */
    private final FileTransfer receiver = new FileTransfer();
    /**
     * False while the database file is expected and true after it arrived; it picks the folder for
     * later files and decides whether a finished file counts as a photo.
     */
    private boolean receivingPhotos = false;

    /**
     * Without Bluetooth on, asks the user to switch it on and leaves the connection null, so the
     * screen drops this controller and builds a new one on the next tap.
     */
    public BtSyncController(Activity activity, DatabaseHelper dbHelper, ConfigStore configStore) {
        this.activity = activity;
        BluetoothManager manager = activity.getSystemService(BluetoothManager.class);
        bluetoothAdapter = manager == null ? null : manager.getAdapter();
        if (bluetoothAdapter == null)
            return;
        if (!bluetoothAdapter.isEnabled()) {
            activity.startActivity(new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE));
            return;
        }
        try {
            // If this fails, for example without permission, the null connection marks the
            // controller as unusable, as in the disabled case.
            serverSocket = bluetoothAdapter.listenUsingRfcommWithServiceRecord(SERVICE_NAME, SERVICE_UUID);
        } catch (IOException | SecurityException e) {
            serverSocket = null;
            return;
        }
        // The sync thread is only created once listening works, so a non-null getConnection also
        // means syncThread exists.
        syncThread = new SyncThread(activity, dbHelper, configStore);
        syncThread.setConnection(this);
    }

    /**
     * Non-null from a successful constructor until stop; finish closes the socket but leaves the
     * field set.
     */
    public BluetoothServerSocket getConnection() {
        return serverSocket;
    }

    /**
     * Makes this device visible to others, runs the session thread and waits for a peer.
     */
    public void start(Activity activity) {
        try {
            // Asks for discoverability unless the adapter is already connectable and discoverable;
            // a missing permission is ignored so listening still goes ahead.
            if (bluetoothAdapter.getScanMode() != BluetoothAdapter.SCAN_MODE_CONNECTABLE_DISCOVERABLE)
                activity.startActivity(new Intent(BluetoothAdapter.ACTION_REQUEST_DISCOVERABLE));
        } catch (SecurityException e) {
        }
        // Copied to a local so the accept daemon keeps the socket it started with even after stop
        // nulls the field.
        final BluetoothServerSocket listening = serverSocket;
        // No second accept daemon is started while one still waits or a peer is connected, so
        // repeated taps start nothing new.
        if (listening == null || isConnected() || (acceptThread != null && acceptThread.isAlive()))
            return;
        // A Thread can be started only once, so only a thread still in the NEW state is started.
        if (syncThread.getState() == Thread.State.NEW)
            syncThread.start();
        acceptThread = startDaemon(new Runnable() {
            @Override
            public void run() {
                try {
                    // Blocks until a peer connects; only one socket is accepted per start.
                    setSocket(listening.accept());
                } catch (IOException e) {
                    // closed by finish or stop
                }
            }
        });
    }

    /**
     * Synchronized with setSocket and closeSocket, so every thread sees a consistent socket.
     */
    public synchronized boolean isConnected() {
        return socket != null && socket.isConnected();
    }

    /**
     * Lists the paired devices; the one picked is connected to in the background.
     */
    public void connect() {
        ArrayList devices = new ArrayList();
        try {
            // Without the permission the list is shown empty.
            devices.addAll(bluetoothAdapter.getBondedDevices());
        } catch (SecurityException e) {
        }
        DeviceDialogs.showDeviceList(activity, devices, activity.getString(R.string.text_connect), new Handler.Callback() {
            @Override
            public boolean handleMessage(Message message) {
                // A message that does not carry a DeviceButton is ignored but still reported as
                // handled.
                if (message.obj instanceof DeviceButton)
                    connectTo(((DeviceButton) message.obj).device);
                return true;
            }
        });
    }

    private void connectTo(final BluetoothDevice device) {
        startDaemon(new Runnable() {
            @Override
            public void run() {
                try {
                    // Discovery is cancelled first because a running scan slows down or breaks an
                    // RFCOMM connect.
                    bluetoothAdapter.cancelDiscovery();
                    BluetoothSocket s = device.createRfcommSocketToServiceRecord(SERVICE_UUID);
                    s.connect();
                    // If a peer was already accepted meanwhile, setSocket closes this new socket.
                    setSocket(s);
                } catch (IOException | SecurityException e) {
                    // The failure message is posted to the main thread because it touches the UI.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            ThemeUtils.showTimedMessage(activity, activity.getString(R.string.text_BluetoothInitFailedEx));
                        }
                    });
                }
            }
        });
    }

    /**
     * Daemon threads do not keep the process alive once the app's other threads end.
     */
    private static Thread startDaemon(Runnable r) {
        Thread t = new Thread(r);
        t.setDaemon(true);
        t.start();
        return t;
    }

    /**
     * Synchronized so that an accepted socket and a dialled socket arriving together cannot both
     * become the session; the one that comes second is closed.
     */
    private synchronized void setSocket(final BluetoothSocket s) throws IOException {
        if (socket != null) {
            // one peer at a time
            s.close();
            return;
        }
        socket = s;
        // out is set before the reader starts, so a reply to the very first packet already has a
        // stream.
        out = new DataOutputStream(s.getOutputStream());
        startDaemon(new Runnable() {
            @Override
            public void run() {
                readPackets(s);
            }
        });
    }

    public void write(byte[] packet) {
        send(packet);
    }

    /**
     * Takes out under the controller lock, then writes under the stream's own lock, so packets
     * from the SyncThread and the reader's replies never interleave and a slow write does not
     * block isConnected. Each packet goes out as a 4-byte big-endian length followed by its bytes;
     * a 9-byte reply is sent as 00 00 00 09 and then the nine bytes. Null packets, and packets
     * sent while no peer is connected, are dropped silently.
     */
    public void send(byte[] packet) {
        DataOutputStream o;
        synchronized (this) {
            o = out;
        }
        if (packet == null || o == null)
            return;
        synchronized (o) {
            try {
                o.writeInt(packet.length);
                o.write(packet);
                o.flush();
            } catch (IOException e) {
                // A failed write ends the connection; the reader then gets an IOException and
                // stops as well.
                closeSocket();
            }
        }
    }

    /**
     * A type and a zero long, 9 bytes in all; this controller's own onPacket ignores the value for
     * types 1, 7 and 8.
     */
    private void reply(byte type) {
        byte[] buf = new byte[9];
        ByteUtils.writeType(type, buf);
        ByteUtils.writeLong(0L, buf);
        send(buf);
    }

    /**
     * The session is under way: no other device is taken any more.
     */
    public void finish() {
        // Closing the listening socket ends a pending accept; a peer that is already connected
        // stays connected.
        try {
            if (serverSocket != null)
                serverSocket.close();
        } catch (IOException e) {
        }
    }

    /**
     * Ends the session; with notifyPeer the peer is told first with a cancel packet.
     */
    public void stop(Activity activity, boolean notifyPeer) {
        // The cancel is sent before the socket is closed below, because it could not be sent
        // afterwards.
        if (notifyPeer && isConnected())
            reply((byte) 1);
        if (syncThread != null) {
            // The sync thread and its sender are flagged to stop before the socket closes.
            syncThread.finished = true;
            syncThread.sender.reset();
            syncThread.sender.stopRequested = true;
        }
        finish();
        // Nulled so that getConnection reports the controller as used up and start refuses to
        // listen again.
        serverSocket = null;
        closeSocket();
    }

    /**
     * Does nothing to a missing socket; clearing out makes later send calls drop their packets.
     */
    private synchronized void closeSocket() {
        try {
            if (socket != null)
                socket.close();
        } catch (IOException e) {
        }
        socket = null;
        out = null;
    }

    /**
     * Reads framed packets until the stream fails or a length falls outside the allowed range.
     * Checking the length first keeps a corrupt length from allocating an oversized array.
     */
    private void readPackets(BluetoothSocket s) {
        try {
            DataInputStream in = new DataInputStream(s.getInputStream());
            while (true) {
                // Every packet must hold at least the 9 bytes of type and value.
                int length = in.readInt();
                // a header or a chunk is at most 9 + 950 bytes
                if (length < 9 || length > 9 + 950)
                    break;
                byte[] packet = new byte[length];
                // readFully waits for the whole packet, since RFCOMM may deliver it in pieces.
                in.readFully(packet);
                onPacket(packet, length);
            }
        } catch (IOException e) {
        }
        // The socket is only closed while s is still the current one, so a reader of an earlier
        // socket cannot close a newer session's socket.
        synchronized (this) {
            if (socket != s)
                return;
        }
        closeSocket();
    }

    private void ensureDialog() {
        // Created once, on the first packet that starts a session, and handed to the sync thread
        // so both update the same dialog.
        if (dialog == null) {
            dialog = new SyncProgressDialog(activity, handler, activity.findViewById(R.id.connect_btn), syncThread);
            syncThread.setDialog(dialog);
        }
    }

    /**
     * Runs on the reader thread, once per packet, in arrival order. Every packet carries a value,
     * but only types 2, 5 and 10 use it.
     */
    private void onPacket(byte[] packet, int length) {
        long value = ByteUtils.readLong(packet);
        switch (ByteUtils.readType(packet)) {
            case 1:
                syncThread.cancel();
                break;
            case 2:
                // the peer asks for this device's data: the user is asked first
                if (value != MIRROR_REQUEST)
                    break;
                ensureDialog();
                // State 1 is set before the accept dialog opens, so the sync thread sees the
                // request while the user decides.
                syncThread.setState((byte) 1);
                dialog.showAcceptDialog(1);
                break;
            case 3:
                // the peer prepares its database for this device
                ensureDialog();
                // An incoming transfer always begins with the database, so the photo flag is reset
                // even if an earlier session left it set.
                receivingPhotos = false;
                syncThread.setSendMode((byte) 1);
                syncThread.setState((byte) 2);
                break;
            case 5: {
                ensureDialog();
                // The file name follows the 9-byte head as Base64 text; the long value is handed
                // to openForWriting together with the path.
                String name = new String(Base64.decode(new String(packet, 9, length - 9), Base64.NO_WRAP));
                String dir = syncThread.bcpPath;
                if (receivingPhotos)
                    dir = dir + File.separator + activity.getString(R.string.photo_dir);
                // Only the last element of the sent name is kept, so a name such as ../x.db still
                // lands in the target folder as x.db. Any result other than 1 refuses the file
                // with an 8.
                if (receiver.openForWriting(dir + File.separator + new File(name).getName(), value) != 1) {
                    reply((byte) 8);
                    break;
                }
                // Only the database header moves the session to state 3; photo headers leave the
                // state as it is.
                if (!receivingPhotos)
                    syncThread.setState((byte) 3);
                // The 7 tells the peer that the header was taken and the first chunk may follow.
                reply((byte) 7);
                break;
            }
            case 6: {
                // rc 5 marks the file's last chunk; a negative rc is answered with 8 and every
                // other rc with 7.
                int rc = receiver.writeChunk(packet, length);
                if (dialog != null && receiver.getTotalSize() > 0)
                    dialog.updateProgress((int) (receiver.getOffset() * 100L / receiver.getTotalSize()));
                // The first complete file of a session is always the database; every file after it
                // counts as a photo.
                if (rc == 5) {
                    if (!receivingPhotos) {
                        // the database is in: SyncThread restores it in state 4
                        receivingPhotos = true;
                        syncThread.setDbPath(receiver.getFilePath());
                        syncThread.setState((byte) 4);
                    } else
                        syncThread.incrementSent();
                }
                reply(rc < 0 ? (byte) 8 : (byte) 7);
                break;
            }
            // Types 7 and 8 are the peer's answers to this device's own headers and chunks: 7 goes
            // to pauseSending and 8 to beginBusy.
            case 7:
                syncThread.pauseSending();
                break;
            case 8:
                syncThread.beginBusy();
                break;
            case 9:
                // the peer restored the database: the photos follow
                syncThread.setState((byte) 5);
                break;
            case 10:
                // The photo count arrives as the long value and is narrowed to int.
                syncThread.setTotal((int) value);
                break;
            case 11:
                // Last photo received: state 0 ends the session, the dialogs are dismissed, and a
                // second later the screen closes with RESULT_OK.
                syncThread.setState((byte) 0);
                if (dialog != null)
                    dialog.dismissDialogs();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        activity.setResult(Activity.RESULT_OK, new Intent());
                        activity.finish();
                    }
                }, 1000);
                break;
        }
    }
}
