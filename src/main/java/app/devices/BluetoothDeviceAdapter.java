/*
 * Shows a list of BluetoothDeviceItem rows, each with a name, an address, a type icon and a
 * Pair/Unpair toggle, and lets the user change a device's bond from its row. onCreateViewHolder
 * inflates a row, and DeviceViewHolder looks up its views once. onBindViewHolder fills those views
 * from the item at that position and attaches a click listener. The click reads the item's stored
 * bond state and calls pairDevice or unpairDevice on the wrapped BluetoothDevice. On a true result
 * it copies the device's current bond state into the item and redraws every row.
 */
package app.devices;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.List;

import models.BluetoothDeviceItem;

import monster.cloud.guitarphotoeditor.R;

public class BluetoothDeviceAdapter extends RecyclerView.Adapter<BluetoothDeviceAdapter.DeviceViewHolder> {

    /**
     * The caller's list is held by reference, not copied, so it is the backing data; an empty list
     * gives zero rows.
     */
    private List<BluetoothDeviceItem> devices;

    /**
     * The context argument is not stored; rows are inflated from the parent's context instead.
     */
    public BluetoothDeviceAdapter(Context context, List<BluetoothDeviceItem> devices) {
        this.devices = devices;
    }

    @Override
    public int getItemCount() {
        return devices.size();
    }

    // Invokes createBond through reflection.
    public boolean pairDevice(BluetoothDevice device) throws ClassNotFoundException,
            IllegalAccessException,NoSuchMethodException, InvocationTargetException {
        // The method is looked up by name at run time, so if it is absent the call throws
        // NoSuchMethodException, which the click handler catches and prints.
        Method m = Class.forName("android.bluetooth.BluetoothDevice").getMethod("createBond");
        // The reflective result is unboxed here, and only a true value makes the click handler
        // update the item and redraw.
        return (Boolean) m.invoke(device);
    }

    // Invokes removeBond through reflection.
    public boolean unpairDevice(BluetoothDevice device) throws ClassNotFoundException,
            IllegalAccessException,NoSuchMethodException, InvocationTargetException {
        Method m = Class.forName("android.bluetooth.BluetoothDevice").getMethod("removeBond");
        return (Boolean) m.invoke(device);
    }

    @Override
    public void onBindViewHolder(DeviceViewHolder holder, final int position) {
        // The click listener captures this item, so a click acts on the item bound when the
        // listener was set, not on a position read later.
        final BluetoothDeviceItem device = devices.get(position);
        holder.deviceName.setText(devices.get(position).getName());
        holder.deviceMac.setText(devices.get(position).getAddress());
        holder.deviceTypeIcon.setImageResource(device.getIconResId());
        // Only BOND_BONDED shows Unpair; every other state, including a bond still in progress,
        // shows Pair.
        if (device.getBondState() == BluetoothDevice.BOND_BONDED) {
            holder.bondStatus.setText("Unpair");
        } else {
            holder.bondStatus.setText("Pair");
        }
        holder.pairButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The choice uses the item's cached state rather than the live device, so it
                // matches the label the row currently shows.
                int bond = device.getBondState();
                try {
                    if (bond == BluetoothDevice.BOND_BONDED) {
                        boolean status = unpairDevice(device.getDevice());
                        if (status){
                            // The item changes only when the call returns true. It takes the
                            // device's state now, and PairDeviceAct follows the system's later
                            // reports.
                            device.setBondState(device.getDevice().getBondState());
                            notifyDataSetChanged();
                        }
                    } else {
                        boolean status =pairDevice(device.getDevice());
                        if (status) {
                            // Pairing has only started, so the row shows Unpair once the device
                            // reports bonded.
                            device.setBondState(device.getDevice().getBondState());
                            notifyDataSetChanged();
                        }
                    }
                } catch(Exception e){
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public DeviceViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the row to the parent itself.
        View row = LayoutInflater.from(parent.getContext()).inflate(R.layout.bluetooth_list_item, parent, false);
        return new DeviceViewHolder(row);
    }

    public class DeviceViewHolder extends RecyclerView.ViewHolder {
        public TextView deviceName;
        public TextView deviceMac;
        public TextView bondStatus;
        RelativeLayout pairButton;
        ImageView deviceTypeIcon;

        public DeviceViewHolder(View view) {
            super(view);
            deviceName =  view.findViewById(R.id.deviceName);
            deviceMac =  view.findViewById(R.id.deviceMAC);
            bondStatus =  view.findViewById(R.id.txtBondStatus);
            pairButton = view.findViewById(R.id.btnPair);
            deviceTypeIcon = view.findViewById(R.id.bluetoothDeviceType);
        }
    }

}
