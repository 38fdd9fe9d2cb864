/*
 * Lists the Bluetooth devices this phone is already bonded with, gives each an icon from its
 * device class, and keeps each row's bond state current while the screen is open. onCreate fills
 * the shared devices list through loadBondedDevices and wraps that same list in a
 * BluetoothDeviceAdapter for the RecyclerView. Only after that does it register bondReceiver,
 * which rewrites bond states in the list and refreshes the adapter. The receiver is unregistered
 * in onDestroy. When nothing can be listed, a no-device text is shown instead.
 */
package monster.cloud.guitarphotoeditor.view.activity;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothClass;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.devices.BluetoothDeviceAdapter;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import monster.cloud.guitarphotoeditor.ActivityHelper;
import monster.cloud.guitarphotoeditor.R;

public class PairDeviceAct extends androidx.appcompat.app.AppCompatActivity {
    BluetoothAdapter bluetoothAdapter = null;
    /**
     * One list shared by the loader, the adapter and bondReceiver. The adapter is given this same
     * object, so items added or changed here show up once the adapter is notified.
     */
    List<models.BluetoothDeviceItem> devices = new ArrayList<>();
    TextView noDeviceText;
    RecyclerView deviceList;
    BluetoothDeviceAdapter deviceAdapter;

    /**
     * Follows the bond state that the system reports, so a row shows Unpair only once pairing has
     * completed, and Pair again when it fails or the bond is removed.
     */
    private final BroadcastReceiver bondReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The changed device is taken from the broadcast's standard device extra.
            BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
            // Matching is by hardware address, not by object identity. Every item with that
            // address gets the new state, not only the first.
            for (models.BluetoothDeviceItem item : devices) {
                if (item.getAddress().equals(device.getAddress())) {
                    item.setBondState(device.getBondState());
                }
            }
            // Refreshes the whole list, since the loop does not track which row changed.
            deviceAdapter.notifyDataSetChanged();
        }
    };

    @Override
    public boolean onSupportNavigateUp() {
        // Makes the toolbar up arrow behave exactly like the back key.
        onBackPressed();
        return true;
    }

    @SuppressLint("MissingPermission")
    private void loadBondedDevices() {
        try {
            // Only devices already bonded are read here; nothing is discovered. If the adapter is
            // null, this throws and the catch below handles it.
            Set<BluetoothDevice> bondedDevices = bluetoothAdapter.getBondedDevices();
            if (bondedDevices.size() > 0) {
                for (BluetoothDevice bondedItem :
                        bondedDevices) {
                    BluetoothClass deviceClass = bondedItem.getBluetoothClass();
                    // The device's major-and-minor class picks the icon. For example, a
                    // PHONE_SMART device falls through to the phone branch and gets ic_phone, and
                    // a class in none of the four groups gets ic_unknown. Each branch builds the
                    // same item from name, address, icon, the device itself, its current bond
                    // state and its UUIDs.
                    if (deviceClass.getDeviceClass() == BluetoothClass.Device.AUDIO_VIDEO_CAMCORDER ||
                            deviceClass.getDeviceClass() == BluetoothClass.Device.AUDIO_VIDEO_HANDSFREE ||
                            deviceClass.getDeviceClass() == BluetoothClass.Device.AUDIO_VIDEO_HEADPHONES ||
                            deviceClass.getDeviceClass() == BluetoothClass.Device.AUDIO_VIDEO_LOUDSPEAKER ||
                            deviceClass.getDeviceClass() == BluetoothClass.Device.AUDIO_VIDEO_HIFI_AUDIO ||
                            deviceClass.getDeviceClass() == BluetoothClass.Device.AUDIO_VIDEO_MICROPHONE ||
                            deviceClass.getDeviceClass() == BluetoothClass.Device.AUDIO_VIDEO_UNCATEGORIZED ||
                            deviceClass.getDeviceClass() == BluetoothClass.Device.AUDIO_VIDEO_VIDEO_DISPLAY_AND_LOUDSPEAKER ||
                            deviceClass.getDeviceClass() == BluetoothClass.Device.AUDIO_VIDEO_WEARABLE_HEADSET ||
                            deviceClass.getDeviceClass() == BluetoothClass.Device.AUDIO_VIDEO_VIDEO_MONITOR ||
                            deviceClass.getDeviceClass() == BluetoothClass.Device.AUDIO_VIDEO_CAR_AUDIO)
                        devices.add(new models.BluetoothDeviceItem(bondedItem.getName(), bondedItem.getAddress(), R.drawable.ic_headphone_icon, bondedItem, bondedItem.getBondState(), bondedItem.getUuids()));
                    //Computer
                    else if (deviceClass.getDeviceClass() == BluetoothClass.Device.COMPUTER_DESKTOP ||
                            deviceClass.getDeviceClass() == BluetoothClass.Device.COMPUTER_LAPTOP ||
                            deviceClass.getDeviceClass() == BluetoothClass.Device.COMPUTER_SERVER ||
                            deviceClass.getDeviceClass() == BluetoothClass.Device.COMPUTER_WEARABLE ||
                            deviceClass.getDeviceClass() == BluetoothClass.Device.COMPUTER_UNCATEGORIZED)
                        devices.add(new models.BluetoothDeviceItem(bondedItem.getName(), bondedItem.getAddress(), R.drawable.ic_computer, bondedItem, bondedItem.getBondState(), bondedItem.getUuids()));
                    //Phone
                    else if (deviceClass.getDeviceClass() == BluetoothClass.Device.PHONE_CELLULAR ||
                            deviceClass.getDeviceClass() == BluetoothClass.Device.PHONE_CORDLESS ||
                            deviceClass.getDeviceClass() == BluetoothClass.Device.PHONE_ISDN ||
                            deviceClass.getDeviceClass() == BluetoothClass.Device.PHONE_MODEM_OR_GATEWAY ||
                            deviceClass.getDeviceClass() == BluetoothClass.Device.PHONE_SMART ||
                            deviceClass.getDeviceClass() == BluetoothClass.Device.PHONE_UNCATEGORIZED)
                        devices.add(new models.BluetoothDeviceItem(bondedItem.getName(), bondedItem.getAddress(), R.drawable.ic_phone, bondedItem, bondedItem.getBondState(), bondedItem.getUuids()));
                    //Wearable
                    else if (deviceClass.getDeviceClass() == BluetoothClass.Device.WEARABLE_WRIST_WATCH ||
                            deviceClass.getDeviceClass() == BluetoothClass.Device.WEARABLE_HELMET ||
                            deviceClass.getDeviceClass() == BluetoothClass.Device.WEARABLE_GLASSES ||
                            deviceClass.getDeviceClass() == BluetoothClass.Device.WEARABLE_JACKET ||
                            deviceClass.getDeviceClass() == BluetoothClass.Device.WEARABLE_PAGER ||
                            deviceClass.getDeviceClass() == BluetoothClass.Device.WEARABLE_UNCATEGORIZED)
                        devices.add(new models.BluetoothDeviceItem(bondedItem.getName(), bondedItem.getAddress(), R.drawable.ic_wearable, bondedItem, bondedItem.getBondState(), bondedItem.getUuids()));
                    else
                        devices.add(new models.BluetoothDeviceItem(bondedItem.getName(), bondedItem.getAddress(), R.drawable.ic_unknown, bondedItem, bondedItem.getBondState(), bondedItem.getUuids()));
                }

            } else {
                // This is reached only when the bonded set is empty. An exception that leaves the
                // list empty shows the same text from the catch below.
                noDeviceText.setVisibility(View.VISIBLE);
            }
        } catch (
                Exception e) {
            // No adapter, or a device that failed before any was listed, leaves the list empty.
            if (devices.isEmpty()) noDeviceText.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Ends the activity after the default back handling.
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Status bar colouring needs API 21, so older devices keep the default bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.setStatusBarColor(getResources().getColor(R.color.statusBarColor));
        }

        setContentView(R.layout.activity_pair_device);

        new ActivityHelper(this);
        noDeviceText = findViewById(R.id.txtNoDeviceFound);
        // Must be set before loadBondedDevices, which reads it.
        bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        // Runs before the adapter exists. It fills the list in place, so the adapter built below
        // starts with every loaded item.
        loadBondedDevices();
        deviceList = findViewById(R.id.rvAvailableDevice);
        // Built with the same devices list that bondReceiver later edits.
        deviceAdapter = new BluetoothDeviceAdapter(PairDeviceAct.this, devices);
        deviceList.setLayoutManager(new LinearLayoutManager(PairDeviceAct.this));
        deviceList.setItemAnimator(new androidx.recyclerview.widget.DefaultItemAnimator());
        deviceList.setAdapter(deviceAdapter);
        // Registered last, so a bond broadcast cannot reach onReceive before deviceAdapter is
        // assigned.
        registerReceiver(bondReceiver, new IntentFilter(BluetoothDevice.ACTION_BOND_STATE_CHANGED));
    }

    @Override
    public void onDestroy() {
        // Matches the registration in onCreate, so the receiver stops touching the list and
        // adapter once the activity is gone.
        unregisterReceiver(bondReceiver);
        super.onDestroy();
    }
}
