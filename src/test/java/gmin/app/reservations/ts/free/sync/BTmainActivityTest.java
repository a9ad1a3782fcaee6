/*
 * Tests the Bluetooth sync screen over Robolectric's shadowed socket. connectedScreen prepares the
 * config, permissions, location and an enabled adapter with one bonded device, then picks that
 * device from the screen's popup and waits until the sync controller reports a connection. The
 * tests then play the peer by writing packets into the socket's input feeder, and read the
 * screen's own packets from its output sink. Each packet is an int length followed by the packet
 * bytes, whose first nine bytes hold the type and the long that ByteUtils writes, followed by any
 * data. Popups are found by scanning the window manager's views, and each test destroys the screen
 * at its end.
 */
package gmin.app.reservations.ts.free.sync;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.ContentValues;
import android.content.Context;
import android.location.LocationManager;
import android.util.Base64;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import app.support.BackupHelper;
import app.support.ConfigStore;
import app.support.CuHistoryDao;
import app.support.DatabaseHelper;
import app.sync.transfer.ByteUtils;

import gmin.app.reservations.ts.free.R;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.shadow.api.Shadow;

@RunWith(RobolectricTestRunner.class)
public class BTmainActivityTest {

    /** A view in the screen's popups: the one with this content description, or with null the OK button. */
    private static View findInWindows(Context context, String description) {
        ArrayList<View> found = new ArrayList<>();
        ShadowWindowManagerImpl windows = Shadow.extract(context.getSystemService(Context.WINDOW_SERVICE));
        for (View root : windows.getViews()) {
            if (description == null && root.findViewById(R.id.ok_btn) != null)
                return root.findViewById(R.id.ok_btn);
            if (description != null)
                root.findViewsWithText(found, description, View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
        }
        return found.isEmpty() ? null : found.get(0);
    }

    private static ActivityController<BTmainActivity> connectedScreen() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        new ConfigStore(app).initializeDatabase("en");
        // Granting these permissions up front lets the screen reach the device list without any
        // permission request.
        shadowOf(app).grantPermissions(Manifest.permission.WAKE_LOCK, Manifest.permission.BLUETOOTH_SCAN,
                Manifest.permission.BLUETOOTH_ADVERTISE, Manifest.permission.BLUETOOTH_CONNECT,
                Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS);
        shadowOf(app.getSystemService(LocationManager.class)).setLocationEnabled(true);
        BluetoothAdapter adapter = app.getSystemService(BluetoothManager.class).getAdapter();
        shadowOf(adapter).setEnabled(true);
        BluetoothDevice tablet = ShadowBluetoothDevice.newInstance("00:11:22:33:44:55");
        shadowOf(tablet).setName("Shop tablet");
        // One bonded device with a name and a fixed address is the single entry the screen can
        // list, which findInWindows looks up as "btdev0".
        shadowOf(adapter).setBondedDevices(Collections.singleton(tablet));

        ActivityController<BTmainActivity> screen = Robolectric.buildActivity(BTmainActivity.class).setup();
        BTmainActivity act = screen.get();
        act.findViewById(R.id.connect_btn).performClick();
        // Pressed before a connection exists, the mirror button opens the device chooser popup
        // that is searched next.
        act.findViewById(R.id.req_mirror_btn).performClick();

        View device = findInWindows(act, "btdev0");
        assertNotNull("paired device not listed", device);
        assertEquals("Shop tablet", ((Button) device).getText().toString());
        device.performClick();
        ShadowLooper.idleMainLooper();
        BtSyncController controller = act.syncController;
        // The connection completes outside the main looper, so this polls up to 500 times at 10 ms
        // intervals, about five seconds, before asserting.
        for (int i = 0; i < 500 && !controller.isConnected(); i++)
            Thread.sleep(10);
        assertTrue(controller.isConnected());
        return screen;
    }

    private static byte[] readPacket(DataInputStream in) throws Exception {
        // DataInputStream.readInt reads the four-byte big-endian length, and readFully blocks
        // until the whole packet has arrived.
        byte[] packet = new byte[in.readInt()];
        in.readFully(packet);
        return packet;
    }

    @Test
    public void aPairedDeviceIsListedAndPickingItStartsAMirrorTransfer() throws Exception {
        ActivityController<BTmainActivity> screen = connectedScreen();
        BTmainActivity act = screen.get();
        BtSyncController controller = act.syncController;

        // Pressed again now that a connection exists, the button sends the request instead of
        // opening the chooser.
        act.findViewById(R.id.req_mirror_btn).performClick();
        DataInputStream sent = new DataInputStream(shadowOf(controller.socket).getOutputStreamSink());
        byte[] packet = readPacket(sent);
        // Nine bytes means a header with no data: type 2 with MIRROR_REQUEST carried in its long.
        assertEquals(9, packet.length);
        assertEquals(2, ByteUtils.readType(packet));
        assertEquals(BtSyncController.MIRROR_REQUEST, ByteUtils.readLong(packet));

        screen.pause().stop().destroy();
    }

    @Test
    public void aMirrorRequestTheUserAcceptsSendsTheDatabase() throws Exception {
        ActivityController<BTmainActivity> screen = connectedScreen();
        BTmainActivity act = screen.get();
        BtSyncController controller = act.syncController;
        DataOutputStream peer = new DataOutputStream(shadowOf(controller.socket).getInputStreamFeeder());
        DataInputStream sent = new DataInputStream(shadowOf(controller.socket).getOutputStreamSink());
        // The peer asks for a mirror; the screen answers by showing an accept dialog, which the
        // loop waits for while idling the main looper.
        send(peer, 2, BtSyncController.MIRROR_REQUEST, new byte[0]);

        View accept = null;
        for (int i = 0; i < 500 && accept == null; i++) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
            accept = findInWindows(act, null);
        }
        assertNotNull("no accept dialog", accept);
        accept.performClick();

        // After acceptance the screen first sends a type-3 packet, then a type-5 header whose long
        // is the file size and whose data, from byte 9, is the Base64 file name.
        assertEquals(3, ByteUtils.readType(readPacket(sent)));
        byte[] header = readPacket(sent);
        assertEquals(5, ByteUtils.readType(header));
        String name = new String(Base64.decode(new String(header, 9, header.length - 9), Base64.NO_WRAP));
        assertTrue(name, name.startsWith("bcp-"));
        assertTrue(ByteUtils.readLong(header) > 0);

        screen.pause().stop().destroy();
    }

    private static void send(DataOutputStream peer, int type, long value, byte[] data) throws Exception {
        // Builds the same layout that readPacket expects: nine header bytes followed by the data,
        // written with an int length prefix and flushed at once.
        byte[] packet = new byte[9 + data.length];
        ByteUtils.writeType((byte) type, packet);
        ByteUtils.writeLong(value, packet);
        System.arraycopy(data, 0, packet, 9, data.length);
        peer.writeInt(packet.length);
        peer.write(packet);
        peer.flush();
    }

    /** The shown sync progress popup, waited for while the peer's packets are handled; null if none shows. */
    private static View progressPopup(Context context, String message) throws Exception {
        // Polls for about five seconds for a window with the progress circle; with a message, its
        // messageText must also equal that message.
        for (int i = 0; i < 500; i++) {
            ShadowLooper.idleMainLooper();
            ShadowWindowManagerImpl windows = Shadow.extract(context.getSystemService(Context.WINDOW_SERVICE));
            for (View root : windows.getViews())
                if (root.findViewById(R.id.progressCircleLL) != null && (message == null
                        || message.equals(((TextView) root.findViewById(R.id.messageText)).getText().toString())))
                    return root;
            Thread.sleep(10);
        }
        return null;
    }

    /** The sync popup of a database being prepared by the peer closes when its cancel is pressed. */
    @Test
    public void cancellingTheProgressOfAnIncomingTransferClosesIt() throws Exception {
        ActivityController<BTmainActivity> screen = connectedScreen();
        BTmainActivity act = screen.get();
        // A type-3 packet alone is enough to open the progress popup for an incoming transfer.
        send(new DataOutputStream(shadowOf(act.syncController.socket).getInputStreamFeeder()), 3, 0, new byte[0]);

        View popup = progressPopup(act, null);
        assertNotNull("no progress popup", popup);
        popup.findViewById(R.id.cancel_btn).performClick();
        ShadowLooper.idleMainLooper();

        // A popup detached from its window after cancel shows that it was dismissed.
        assertFalse(popup.isAttachedToWindow());
        screen.pause().stop().destroy();
    }

    /** A database received from the peer is restored with the customers' history, and the shown popup moves on to the photos. */
    @Test
    public void anIncomingDatabaseIsRestoredAndThePopupFollowsIt() throws Exception {
        ActivityController<BTmainActivity> screen = connectedScreen();
        BTmainActivity act = screen.get();
        DatabaseHelper db = new DatabaseHelper(act);
        ContentValues row = new ContentValues();
        row.put(act.getString(R.string.tc_hcur_hist_id), 7L);
        row.put(act.getString(R.string.tc_hcur_cu_id), 3L);
        row.put(act.getString(R.string.tc_hcur_cu_name), "Kowalski Jan");
        // The history row is written before the backup is made, so the file sent to the screen
        // carries it; finding it after the restore shows that the restored data kept it.
        long id = CuHistoryDao.insertHistory(row, act, db);
        File peerDir = new File(act.getFilesDir(), "peer");
        peerDir.mkdirs();
        File backup = new File(BackupHelper.backupToFolder(peerDir.getPath(), act, db));
        byte[] data = Files.readAllBytes(backup.toPath());
        DataOutputStream peer = new DataOutputStream(shadowOf(act.syncController.socket).getInputStreamFeeder());

        send(peer, 3, 0, new byte[0]);
        assertNotNull("no progress popup", progressPopup(act, null));
        // Same order as the screen's own outgoing transfer: type 3, then a type-5 header with the
        // byte count and the Base64 name, then type-6 data.
        send(peer, 5, data.length, Base64.encode(backup.getName().getBytes(), Base64.NO_WRAP));
        // Sends the file in 950-byte chunks; for example, a 2000-byte file goes as 950, 950 and
        // 100, with Math.min bounding the last chunk.
        for (int from = 0; from < data.length; from += 950)
            send(peer, 6, 0, Arrays.copyOfRange(data, from, Math.min(from + 950, data.length)));

        // The popup's message switches to the photos text only after the database part has been
        // handled.
        assertNotNull(progressPopup(act, act.getString(R.string.text_updatingPhotos)));
        ContentValues restored = CuHistoryDao.loadHistoryValues(id, act, db);
        assertNotNull(restored);
        assertEquals("Kowalski Jan", restored.getAsString(act.getString(R.string.tc_hcur_cu_name)));
        screen.pause().stop().destroy();
    }
}
