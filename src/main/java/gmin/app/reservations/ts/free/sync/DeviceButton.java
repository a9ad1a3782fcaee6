/*
 * BtSyncController.connect takes the device from the chosen button and connects to it in the
 * background.
 */
package gmin.app.reservations.ts.free.sync;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.widget.Button;

/**
 * A device choice in the Bluetooth device dialog; the button carries the device it stands for, so
 * the click can hand the device on.
 */
public class DeviceButton extends Button {
    public BluetoothDevice device;

    public DeviceButton(Context context, BluetoothDevice device) {
        super(context);
        this.device = device;
    }
}
