package gmin.app.reservations.ts.free.sync;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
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

import app.support.BackupHelper;
import app.support.ConfigStore;
import app.support.CuHistoryDao;
import app.support.DatabaseHelper;
import app.sync.transfer.ByteUtils;

import gmin.app.reservations.ts.free.R;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.ArrayList;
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
        shadowOf(app).grantPermissions(Manifest.permission.WAKE_LOCK, Manifest.permission.BLUETOOTH_SCAN,
                Manifest.permission.BLUETOOTH_ADVERTISE, Manifest.permission.BLUETOOTH_CONNECT,
                Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS);
        shadowOf(app.getSystemService(LocationManager.class)).setLocationEnabled(true);
        BluetoothAdapter adapter = app.getSystemService(BluetoothManager.class).getAdapter();
        shadowOf(adapter).setEnabled(true);
        BluetoothDevice tablet = ShadowBluetoothDevice.newInstance("00:11:22:33:44:55");
        shadowOf(tablet).setName("Shop tablet");
        shadowOf(adapter).setBondedDevices(Collections.singleton(tablet));

        ActivityController<BTmainActivity> screen = Robolectric.buildActivity(BTmainActivity.class).setup();
        BTmainActivity act = screen.get();
        act.findViewById(R.id.connect_btn).performClick();
        act.findViewById(R.id.req_mirror_btn).performClick();

        View device = findInWindows(act, "btdev0");
        assertNotNull("paired device not listed", device);
        assertEquals("Shop tablet", ((Button) device).getText().toString());
        device.performClick();
        ShadowLooper.idleMainLooper();
        BtSyncController controller = act.syncController;
        for (int i = 0; i < 500 && !controller.isConnected(); i++)
            Thread.sleep(10);
        assertTrue(controller.isConnected());
        return screen;
    }

    private static byte[] readPacket(DataInputStream in) throws Exception {
        byte[] packet = new byte[in.readInt()];
        in.readFully(packet);
        return packet;
    }

    @Test
    public void aPairedDeviceIsListedAndPickingItStartsAMirrorTransfer() throws Exception {
        ActivityController<BTmainActivity> screen = connectedScreen();
        BTmainActivity act = screen.get();
        BtSyncController controller = act.syncController;

        act.findViewById(R.id.req_mirror_btn).performClick();
        DataInputStream sent = new DataInputStream(shadowOf(controller.socket).getOutputStreamSink());
        byte[] packet = readPacket(sent);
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
        byte[] request = new byte[9];
        ByteUtils.writeType((byte) 2, request);
        ByteUtils.writeLong(BtSyncController.MIRROR_REQUEST, request);
        peer.writeInt(9);
        peer.write(request);
        peer.flush();

        View accept = null;
        for (int i = 0; i < 500 && accept == null; i++) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
            accept = findInWindows(act, null);
        }
        assertNotNull("no accept dialog", accept);
        accept.performClick();

        assertEquals(3, ByteUtils.readType(readPacket(sent)));
        byte[] header = readPacket(sent);
        assertEquals(5, ByteUtils.readType(header));
        String name = new String(Base64.decode(new String(header, 9, header.length - 9), Base64.NO_WRAP));
        assertTrue(name, name.startsWith("bcp-"));
        assertTrue(ByteUtils.readLong(header) > 0);

        screen.pause().stop().destroy();
    }

    /** The sync popup of a database being prepared by the peer closes when its cancel is pressed. */
    @Test
    public void cancellingTheProgressOfAnIncomingTransferClosesIt() throws Exception {
        ActivityController<BTmainActivity> screen = connectedScreen();
        BTmainActivity act = screen.get();
        DataOutputStream peer = new DataOutputStream(shadowOf(act.syncController.socket).getInputStreamFeeder());
        byte[] prepared = new byte[9];
        ByteUtils.writeType((byte) 3, prepared);
        peer.writeInt(9);
        peer.write(prepared);
        peer.flush();

        View cancel = null;
        for (int i = 0; i < 500 && cancel == null; i++) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
            cancel = progressCancel(act);
        }
        assertNotNull("no progress popup", cancel);
        cancel.performClick();
        ShadowLooper.idleMainLooper();

        assertNull(progressCancel(act));
        screen.pause().stop().destroy();
    }

    private static View progressCancel(Context context) {
        ShadowWindowManagerImpl windows = Shadow.extract(context.getSystemService(Context.WINDOW_SERVICE));
        for (View root : windows.getViews())
            if (root.findViewById(R.id.progressCircleLL) != null)
                return root.findViewById(R.id.cancel_btn);
        return null;
    }

    /** The backup a sync sends, restored as the receiving side does, keeps the customers' history. */
    @Test
    public void theSyncBackupKeepsTheCustomersHistory() {
        Application app = RuntimeEnvironment.getApplication();
        new ConfigStore(app).initializeDatabase("en");
        Activity act = Robolectric.buildActivity(Activity.class).setup().get();
        DatabaseHelper db = new DatabaseHelper(act);
        ContentValues row = new ContentValues();
        row.put(app.getString(R.string.tc_hcur_hist_id), 7L);
        row.put(app.getString(R.string.tc_hcur_cu_id), 3L);
        row.put(app.getString(R.string.tc_hcur_cu_name), "Kowalski Jan");
        long id = CuHistoryDao.insertHistory(row, act, db);

        String backup = BackupHelper.backupToFolder(app.getFilesDir().getPath(), act, db);
        assertTrue(BackupHelper.restoreFromFile(true, BackupHelper.MODE_DECRYPT, backup, act, db));

        ContentValues restored = CuHistoryDao.loadHistoryValues(id, act, db);
        assertNotNull(restored);
        assertEquals("Kowalski Jan", restored.getAsString(app.getString(R.string.tc_hcur_cu_name)));
    }
}
