/*
 * Holds a bonded device for the pair list: name, address, icon, device handle and service UUIDs,
 * all fixed at construction. Only bondState can change afterwards, through setBondState.
 */
package models;

import android.bluetooth.BluetoothDevice;
import android.os.ParcelUuid;

/**
 * A bonded device as the pair list shows it, with the bond state the list last knew.
 */
public class BluetoothDeviceItem {

    private final String name;
    private final String address;
    private final int iconResId;
    private final BluetoothDevice device;
    private int bondState;
    private final ParcelUuid[] uuids;

    public BluetoothDeviceItem(String name, String address, int iconResId, BluetoothDevice device,
                               int bondState, ParcelUuid[] uuids) {
        this.name = name;
        this.address = address;
        this.iconResId = iconResId;
        this.device = device;
        this.bondState = bondState;
        this.uuids = uuids;
    }

    public String getName() {
        return name;
    }

    public String getAddress() {
        return address;
    }

    public int getIconResId() {
        return iconResId;
    }

    public BluetoothDevice getDevice() {
        return device;
    }

    public int getBondState() {
        return bondState;
    }

    public void setBondState(int bondState) {
        this.bondState = bondState;
    }
}
