/*
 * A screen that drives Bluetooth mirroring of the local database through a BtSyncController.
 * onCreate builds the config store, database helper and handler, takes a partial wake lock and
 * wires two buttons. Connect checks location, then Bluetooth permission, creates the controller
 * when needed and starts it. Request-mirror connects first, then later sends a nine-byte request
 * packet. When the user returns from location settings, the activity restarts itself with an "rsc"
 * extra, and onStart turns that into an automatic connect click. onStop stops the controller,
 * releases the wake lock, closes the database and unlocks orientation.
 */
package gmin.app.reservations.ts.free.sync;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.provider.Settings;
import android.view.View;
import android.view.Window;
import android.widget.Button;

import androidx.activity.ComponentActivity;
import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.core.location.LocationManagerCompat;

import gmin.app.reservations.ts.free.R;

import app.support.ConfigStore;
import app.support.DatabaseHelper;
import app.support.ThemeUtils;
import app.support.OrientationUtils;
import app.support.PermissionUtils;
import app.sync.transfer.ByteUtils;

import java.util.Calendar;

/***************************************************************
 * main activity for bluetooth transfer mode to mirror a database
 *
 **************************************************************/
public class BTmainActivity extends ComponentActivity {

    /**
     * Lets the anonymous listeners and runnables reach the activity, since "this" inside them
     * refers to the anonymous object.
     */
    final ComponentActivity activity = this;

    /**
     * Stays null until the first connect click. It is set back to null when no connection exists,
     * so the next click builds a new one.
     */
    BtSyncController syncController;
    ConfigStore configStore = null;
    DatabaseHelper dbHelper = null;
    Handler handler;
    /**
     * Stays null when WAKE_LOCK is not granted. It is released in onStop.
     */
    private PowerManager.WakeLock wakeLock = null;

    /**
     * Marks the return from the location settings screen, which onActivityResult matches against.
     */
    final int requestCode = 18932;

    private void startSync() {
        // Both a missing controller and one without a connection show the failure message.
        if(syncController == null || syncController.getConnection()==null)
        {
            ThemeUtils.showTimedMessage(activity, getString(R.string.text_BluetoothInitFailedEx));
            syncController = null;
        }
        else
            syncController.start(activity);
    }

    private boolean checkBluetoothPermission() {
        // Returns true when requestPermissions reports no denial for group 4. A request it
        // launches comes back through onRequestPermissionsResult.
        return !PermissionUtils.requestPermissions(activity, handler, 4);
    }

    private boolean ensureLocationEnabled() {
        // Returns true when location is off and a hint is shown. The hint opens location settings
        // only when its message carries arg1 == 1.
        if(!LocationManagerCompat.isLocationEnabled((LocationManager) getSystemService(Context.LOCATION_SERVICE))) {
            ThemeUtils.showUsageHint(activity, null, getString(R.string.text_BtSyncLocationHint), new Handler.Callback() {
                @Override
                public boolean handleMessage(Message message) {
                    if(message.arg1 == 1)
                        startActivityForResult(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS), requestCode);
                    return false;
                }
            });
            return true;
        }
        return false;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);

        // Only the return from location settings is handled here.
        if(requestCode==this.requestCode) {
            // If location is still off, the activity ends with RESULT_CANCELED.
            if(!LocationManagerCompat.isLocationEnabled((LocationManager) getSystemService(Context.LOCATION_SERVICE))) {
                setResult(RESULT_CANCELED);
                finish();
                return;
            }
            // After 400 ms the activity finishes and relaunches itself with rsc=1, which onStart
            // reads to connect without a tap.
            new Handler().postDelayed(new Runnable() {
                public void run()
                {
                    Intent intent = new Intent(activity, activity.getClass());
                    intent.putExtra("rsc", 1);
                    activity.setResult(RESULT_OK);
                    activity.finish();
                    activity.startActivity(intent);
                    activity.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                }
            }, 400);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Insets are applied again because the layout's size changes with the configuration.
        ThemeUtils.applyEdgeToEdgeInsets(activity, R.id.act_layout);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ThemeUtils.applyActivityTheme(activity);

        // Must run before setContentView, or the window feature cannot be requested.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.sync_activity);

        ThemeUtils.applyEdgeToEdgeInsets(activity, R.id.act_layout);

        // Orientation stays locked while this screen is up and is unlocked in onStop.
        OrientationUtils.lockOrientationToDisplay(activity);

        configStore = new ConfigStore(getApplicationContext());
        dbHelper = new DatabaseHelper(getApplicationContext());
        handler =  new Handler();

        // Without WAKE_LOCK the method returns here, so neither button gets a listener.
        if(checkSelfPermission(Manifest.permission.WAKE_LOCK) != PackageManager.PERMISSION_GRANTED)
            return;

        PowerManager powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
        // A partial wake lock keeps the CPU running while the screen is off.
        wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "ts:lt:WL7A43k93aBT");
        if(wakeLock!= null)
        {
            try { wakeLock.acquire(); } catch(Exception e) {/* ignore */}
        }

        // On a fresh instance the controller is still null, so the button starts with the
        // enable-Bluetooth label.
        if(syncController == null || syncController.bluetoothAdapter ==null)
            ((Button)findViewById(R.id.connect_btn)).setText(getString(R.string.text_enableBluetooth));

        findViewById(R.id.connect_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Connection proceeds only when location is already on and Bluetooth permission is
                // granted.
                if(true != ensureLocationEnabled())
                if(checkBluetoothPermission()) {

                    // A controller without an adapter is replaced on every click.
                    if(syncController==null || syncController.bluetoothAdapter==null)
                        syncController = new BtSyncController(activity, dbHelper, configStore);

                    // With no adapter, or a disabled one, the click stops here without starting
                    // the sync.
                    if(syncController.bluetoothAdapter==null || !syncController.bluetoothAdapter.isEnabled())
                        return;

                    startSync();
                }
            }
        });

        findViewById(R.id.req_mirror_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no controller nothing happens. When not connected, the click only connects,
                // and a later click sends the request.
                if(syncController!=null)
                    if(!syncController.isConnected())
                        syncController.connect();
                    else {
                        // The request packet is sent only when permission group 1 reports no
                        // denial.
                        boolean accessDenied =
                            PermissionUtils.requestPermissions(activity, handler, 1);
                        if( !accessDenied )
                        {
                            Calendar calendar = Calendar.getInstance();
                            // Nine bytes leave room for the one-byte type and an eight-byte long.
                            byte[] packet = new byte[9];
                            ByteUtils.writeType((byte)2, packet);
                            ByteUtils.writeLong(81139050L, packet);
                            syncController.write(packet);
                        }
                    }
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onPostResume() {
        super.onPostResume();
        // On every resume, a missing BLUETOOTH_SCAN grant triggers the group-4 request and skips
        // the label update.
        if(ContextCompat.checkSelfPermission(this, Manifest.permission.BLUETOOTH_SCAN) != PackageManager.PERMISSION_GRANTED
        ) {
            PermissionUtils.requestPermissions(activity, handler, 4);
            return;
        }
        // The label switches to connect only when a connection exists, the adapter is on and the
        // device is connectable and discoverable.
        if(syncController!=null && syncController.getConnection()!=null && syncController.bluetoothAdapter.isEnabled()) {
            if (syncController.bluetoothAdapter.getScanMode() == BluetoothAdapter.SCAN_MODE_CONNECTABLE_DISCOVERABLE)
                ((Button) findViewById(R.id.connect_btn)).setText(getString(R.string.text_connect));
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Any nonzero result shows the permission-required message. A zero result clicks connect
        // again, so the flow resumes once permissions are granted.
        if(PermissionUtils.checkGrantResults(this, new Handler(),
            requestCode, permissions, grantResults) != 0) {
            ThemeUtils.showTimedMessage(activity, getString(R.string.text_PermissionRequired));
            return;
        }
        findViewById(R.id.connect_btn).callOnClick();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // relaunched after location was enabled: connect right away
        int rc = getIntent().getIntExtra("rsc", -1);
        if(rc > -1)
            findViewById(R.id.connect_btn).callOnClick();// connect
    }

    @Override
    protected void onStop() {
        super.onStop();
        // The controller is stopped whenever the activity leaves the foreground, not only when it
        // is destroyed.
        if(syncController != null)
            syncController.stop(this, false);
        if(wakeLock!=null)
        {
            try { wakeLock.release(); } catch(Exception e) {/* ignore */}
        }
        // The database helper is closed here, so its next use has to reopen it.
        if(dbHelper != null)
            dbHelper.close();

        OrientationUtils.unlockOrientation(activity);
    }
}
