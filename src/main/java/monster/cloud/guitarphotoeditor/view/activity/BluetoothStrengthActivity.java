/*
 * Scans for nearby Bluetooth devices for a set number of seconds and lists them with a signal
 * level, strongest first. A scan starts from the refresh gesture or a tap on the animation. It
 * clears foundDevices and starts classic discovery, whose results arrive in deviceReceiver.
 * Alongside it, GATT clients are opened to devices reported by the headset, A2DP and health
 * profiles and to devices already connected over GATT, each adding a row when its RSSI read
 * succeeds. When the countdown ends, discovery is cancelled and the list is sorted and shown.
 */
package monster.cloud.guitarphotoeditor.view.activity;

import static android.bluetooth.BluetoothClass.Device.*;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.preference.PreferenceManager;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.TooltipCompat;
import androidx.core.app.ActivityCompat;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.devices.DeviceListAdapter;
import app.model.DeviceInfo;

import com.airbnb.lottie.LottieAnimationView;
import com.skyfishjy.library.RippleBackground;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Set;

import monster.cloud.guitarphotoeditor.ActivityHelper;
import monster.cloud.guitarphotoeditor.R;

public class BluetoothStrengthActivity extends AppCompatActivity implements View.OnClickListener {
    /**
     * Looked up again on each scan in startScan and used by the countdown to show or hide the
     * ripple; it stays null until the first scan.
     */
    RippleBackground rippleBackground;

    public LottieAnimationView searchAnimation;
    public BluetoothAdapter bluetoothAdapter;

    /**
     * Rows shown in deviceList. The discovery receiver and the GATT read callbacks fill it; it is
     * cleared at each scan start and sorted in place by updateDeviceList.
     */
    public ArrayList<DeviceInfo> foundDevices;
    /**
     * Devices the profile proxies report as connected or connecting, refilled at each scan through
     * collectProfileDevices.
     */
    public ArrayList<BluetoothDevice> pairedDevices;
    /**
     * Devices connected over GATT or GATT_SERVER, rebuilt without duplicates at each scan by
     * readConnectedDevicesRssi.
     */
    public ArrayList<BluetoothDevice> connectedDevices;

    /**
     * The devices of this scan that already have a GATT client, so a device listed by several
     * profiles, or by one twice, is read once.
     */
    private final Set<BluetoothDevice> rssiReadDevices = new HashSet<>();

    /**
     * Every GATT client opened, closed in onDestroy so that none waiting for its device retries
     * after the screen is gone.
     */
    private final ArrayList<BluetoothGatt> gattClients = new ArrayList<>();

    public RecyclerView deviceList;
    public SwipeRefreshLayout refreshLayout;

    /**
     * Default shared preferences, set in onCreate and read by startScan for the scan length.
     */
    private SharedPreferences preferences;


    /**
     * Handles the two actions registered in onCreate: a discovered device becomes a row, and a
     * bond change only shows a toast.
     */
    private final BroadcastReceiver deviceReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {


            // A device was found
            if (BluetoothDevice.ACTION_FOUND.equals(intent.getAction())) {
                /*
                 * Take the values of the device (Name, address, rssi and signal level)
                 */
                String deviceName = "Unknown";
                String deviceMac = "Unknown";
                // These defaults stay if reading the intent throws part way. For example, a null
                // device makes getName throw, so a row named Unknown with rssi -1000 and level 0
                // is still added, once.
                short deviceRssi = -1000;
                int deviceRssiLevel = 0;

                try {
                    BluetoothDevice bluetoothDevice = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                    deviceName = bluetoothDevice.getName();
                    deviceMac = bluetoothDevice.getAddress();
                    // A missing RSSI extra yields Short.MIN_VALUE, which falls into level 5.
                    deviceRssi = intent.getShortExtra(BluetoothDevice.EXTRA_RSSI, Short.MIN_VALUE);

                    // Grades dBm into levels 1 (strongest) to 5. For example, -80 is below -71 but
                    // at least -87, so it gets level 2, and -100 gets level 4.
                    if (deviceRssi >= -71) {
                        deviceRssiLevel = 1;
                    } else if (deviceRssi < -71 && deviceRssi >= -87) {
                        deviceRssiLevel = 2;
                    } else if (deviceRssi < -87 && deviceRssi >= -97) {
                        deviceRssiLevel = 3;
                    } else if (deviceRssi < -97 && deviceRssi >= -111) {
                        deviceRssiLevel = 4;
                    } else if (deviceRssi < -111) {
                        deviceRssiLevel = 5;
                    }

                } catch (Exception ignored) {
                }

                // If the device has no name or blank, ignore
                if (deviceName != null && !deviceName.isEmpty()) {

                    // Save the parametrsm device in an object to show them in the recyclerview
                    DeviceInfo info = new DeviceInfo(deviceName, deviceMac, deviceRssiLevel, deviceRssi);

                    // If the device is not already found, add to the list
                    if (!containsDevice(deviceName, foundDevices)) {
                        // Matching is by name only. A second device with the same name is not
                        // listed, and a later result for a known name does not update its RSSI.
                        foundDevices.add(info);
                    }
                }



                // We check if the device was paired with the device
            } else if (intent.getAction().equals(BluetoothDevice.ACTION_BOND_STATE_CHANGED)) {
                BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                int state = device.getBondState();
                Toast toast;
                // BOND_BONDING and any other state reach the default case and show no message.
                switch (state) {
                    case BluetoothDevice.BOND_BONDED:
                        toast = Toast.makeText(BluetoothStrengthActivity.this, "Pairing completed", Toast.LENGTH_SHORT);
                        toast.setGravity(Gravity.CENTER, 0, 0);
                        toast.show();
                        break;
                    case BluetoothDevice.BOND_NONE:
                        toast = Toast.makeText(BluetoothStrengthActivity.this, "Not paired", Toast.LENGTH_SHORT);
                        toast.setGravity(Gravity.CENTER, 0, 0);
                        toast.show();
                        break;
                    default:
                        break;
                }
            }
        }
    };
    /**
     * Scan length in seconds, read from preferences at each scan start.
     */
    private int searchSeconds = 0;


    /**
     * Request code 1 is answered in onRequestPermissionsResult, which either asks to enable
     * Bluetooth or closes the screen.
     */
    private void requestLocationPermission() {
        ActivityCompat.requestPermissions(
                this,
                new String[]{android.Manifest.permission.ACCESS_COARSE_LOCATION},
                1
        );

    }

    @Override
    public boolean onSupportNavigateUp() {
        // Routes the toolbar Up arrow through onBackPressed, which finishes the activity.
        onBackPressed();
        return true;
    }

    /**
     * Runs one timed scan if Bluetooth is on, otherwise asks to turn it on. The list is emptied
     * and rebound first, so rows from the previous scan disappear at once.
     */
    public void startScan() {

        if (bluetoothAdapter != null && bluetoothAdapter.isEnabled()) {
            foundDevices.clear();
            updateDeviceList();
            // Assigned here because the countdown's onFinish needs it, and startScan is the only
            // place that sets it.
            rippleBackground = findViewById(R.id.content);
            rippleBackground.startRippleAnimation();
            rippleBackground.setVisibility(View.VISIBLE);


            searchAnimation.setVisibility(View.GONE);
            Toast toast = Toast.makeText(getApplicationContext(), "Searching...", Toast.LENGTH_LONG);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();

            // The preference holds seconds as text, with "10" as the default. A value that is not
            // an integer makes parseInt throw before discovery starts.
            searchSeconds = Integer.parseInt(preferences.getString("opcionTiempoBusqueda", "10"));
            // Discovery runs asynchronously. Each device found arrives as ACTION_FOUND in
            // deviceReceiver until cancelDiscovery in onFinish.
            bluetoothAdapter.startDiscovery();

            searchAnimation.setEnabled(false);
            // The list is hidden while scanning; onFinish shows it again.
            deviceList.setVisibility(View.GONE);
            refreshLayout.setRefreshing(false);
            // Refresh is disabled so a second scan cannot start from the swipe while this one
            // runs; onFinish enables it again.
            refreshLayout.setEnabled(false);

            // Both GATT paths run alongside discovery and add rows as RSSI reads complete, which
            // can be after the countdown has ended.
            collectProfileDevices();
            readConnectedDevicesRssi();

            // Total time is searchSeconds * 1000 ms, so a preference of "15" gives 15000 ms. The
            // ticks every 333 ms do nothing.
            new CountDownTimer(searchSeconds * 1000, 333) {
                @Override
                public void onTick(long millisUntilFinished) {

                }

                @Override
                public void onFinish() {

                    rippleBackground.setVisibility(View.GONE);
                    searchAnimation.setVisibility(View.GONE);

                    // Ends discovery; the GATT clients opened for this scan are not touched here.
                    bluetoothAdapter.cancelDiscovery();

                    deviceList.setVisibility(View.VISIBLE);
                    refreshLayout.setEnabled(true);

                    // With no rows, the ripple stays visible as the empty state and a toast is
                    // shown.
                    if (foundDevices.size() == 0) {
                        rippleBackground.setVisibility(View.VISIBLE);
                        searchAnimation.setVisibility(View.GONE);
                        Toast toast = Toast.makeText(BluetoothStrengthActivity.this, "No devices found.", Toast.LENGTH_LONG);
                        toast.setGravity(Gravity.CENTER, 0, 0);
                        toast.show();

                    } else {
                        rippleBackground.setVisibility(View.GONE);
                        searchAnimation.setVisibility(View.GONE);

                    }

                    // Sorts and rebinds, so rows added up to this point appear strongest first.
                    updateDeviceList();
                }
            }.start();

        } else {
            requestBluetoothEnable();
        }

    }

    /**
     * Opens a GATT connection with autoConnect for each device in pairedDevices that has none in
     * this scan yet, and drops a second copy of a device that two profiles list. An RSSI read is
     * requested on every state change, not only on connect.
     */
    public void readPairedDevicesRssi() {
        // Removing a later copy of an earlier device and stepping j back keeps the loop on the
        // element that moved into slot j. For [A, B, A], j = 2 finds A at index 0, removes it, and
        // the loop ends with [A, B].
        for (int j = 0; j < pairedDevices.size(); j++) {
            if (pairedDevices.indexOf(pairedDevices.get(j)) < j) {
                pairedDevices.remove(j--);
                continue;
            }
            // Set.add returns false for a device already handled since collectProfileDevices
            // cleared the set, so profiles that call back later skip it.
            if (!rssiReadDevices.add(pairedDevices.get(j))) continue;

            try {
                // With autoConnect true, the client waits for the device to become available. The
                // client is kept in gattClients so onDestroy can close it.
                gattClients.add(pairedDevices.get(j).connectGatt(BluetoothStrengthActivity.this, true, new BluetoothGattCallback() {
                    @Override
                    public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
                        super.onConnectionStateChange(gatt, status, newState);
                        gatt.readRemoteRssi();
                    }

                    @Override
                    public void onReadRemoteRssi(BluetoothGatt gatt, int rssi, int status) {
                        super.onReadRemoteRssi(gatt, rssi, status);
                        if (status == BluetoothGatt.GATT_SUCCESS) {
                            int deviceRssiLevel = 0;
                            String deviceName = "";
                            String deviceAddress = "";

                            // With an empty pairedDevices the name stays empty, and no row is
                            // added.
                            if (pairedDevices.size() > 0) {
                                deviceName = gatt.getDevice().getName();
                                deviceAddress = gatt.getDevice().getAddress();
                            }

                            // Every paired-device reading is lowered by 62 before grading. For
                            // example, a read of -40 becomes -102, which is level 4.
                            rssi = rssi - 62;

                            if (rssi >= -71) {
                                deviceRssiLevel = 1;
                            } else if (rssi < -71 && rssi >= -87) {
                                deviceRssiLevel = 2;
                            } else if (rssi < -87 && rssi >= -97) {
                                deviceRssiLevel = 3;
                            } else if (rssi < -97 && rssi >= -111) {
                                deviceRssiLevel = 4;
                            } else if (rssi < -111) {
                                deviceRssiLevel = 5;
                            }

                            // If the device has no name or blank, ignore
                            if (deviceName != null && !deviceName.isEmpty()) {

                                // Save the parametrsm device in an object to show them in the recyclerview
                                DeviceInfo info = new DeviceInfo(deviceName, deviceAddress, deviceRssiLevel, rssi);

                                // The read arrives on a binder thread, while the main thread
                                // clears, sorts and shows the list.
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // If the device is not already found, add to the list
                                        if (!containsDevice(info.getName(), foundDevices)) {
                                            foundDevices.add(info);
                                        }
                                    }
                                });
                            }

                            // After the first successful read the client is closed, so this device
                            // produces no further readings from this client.
                            if (gatt != null) {
                                try {
                                    gatt.close();
                                    gatt.disconnect();
                                } catch (Exception e) {

                                }
                            }
                        } else {
                            // A failed read ends the client too.
                            gatt.close();
                        }
                    }
                }));
            } catch (NullPointerException ignored) {
            }
        }
    }

    /**
     * Reads the RSSI of devices already connected over GATT or GATT_SERVER, merging both lists
     * through a HashSet, which drops duplicates but loses order. This path does not check
     * rssiReadDevices, so a device that a profile also lists gets a second client.
     */
    public void readConnectedDevicesRssi() {

        connectedDevices.clear();

        BluetoothManager bluetoothManager = (BluetoothManager) getSystemService(BLUETOOTH_SERVICE);
        connectedDevices.addAll(bluetoothManager.getConnectedDevices(BluetoothProfile.GATT));
        connectedDevices.addAll(bluetoothManager.getConnectedDevices(BluetoothProfile.GATT_SERVER));

        Set<BluetoothDevice> hashSet = new HashSet<BluetoothDevice>();
        hashSet.addAll(connectedDevices);
        connectedDevices.clear();
        connectedDevices.addAll(hashSet);

        for (int j = 0; j < connectedDevices.size(); j++) {
            try {

                gattClients.add(connectedDevices.get(j).connectGatt(BluetoothStrengthActivity.this, true, new BluetoothGattCallback() {
                    @Override
                    public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
                        super.onConnectionStateChange(gatt, status, newState);

                        // RSSI is read only once connected. A disconnect closes the client,
                        // including one that never connected.
                        if (BluetoothProfile.STATE_CONNECTED == newState) {
                            gatt.readRemoteRssi();
                        } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                            if (gatt != null) {
                                try {
                                    gatt.close();
                                    gatt.disconnect();
                                } catch (Exception e) {

                                }
                            }
                        }
                    }

                    @Override
                    public void onReadRemoteRssi(BluetoothGatt gatt, int rssi, int status) {
                        super.onReadRemoteRssi(gatt, rssi, status);

                        if (status == BluetoothGatt.GATT_SUCCESS) {
                            int deviceRssiLevel = 0;
                            String deviceName = "";
                            String deviceAddress = "";

                            // An empty connectedDevices leaves the name empty, and no row is
                            // added.
                            if (connectedDevices.size() > 0) {
                                deviceName = gatt.getDevice().getName();
                                deviceAddress = gatt.getDevice().getAddress();
                            }

                            // Only audio and video device classes get the 62 offset. For example,
                            // a headset reading -40 becomes -102 (level 4), while another device
                            // reading -40 stays at level 1.
                            rssi = isAudioDeviceClass(gatt.getDevice().getBluetoothClass().getDeviceClass()) ? rssi - 62 : rssi;

                            if (rssi >= -71) {
                                deviceRssiLevel = 1;
                            } else if (rssi < -71 && rssi >= -87) {
                                deviceRssiLevel = 2;
                            } else if (rssi < -87 && rssi >= -97) {
                                deviceRssiLevel = 3;
                            } else if (rssi < -97 && rssi >= -111) {
                                deviceRssiLevel = 4;
                            } else if (rssi < -111) {
                                deviceRssiLevel = 5;
                            }

                            // If the device has no name or blank, ignore
                            if (deviceName != null && !deviceName.isEmpty()) {

                                // Save the parametrsm device in an object to show them in the recyclerview
                                DeviceInfo info = new DeviceInfo(deviceName, deviceAddress, deviceRssiLevel, rssi);

                                // The read arrives on a binder thread, while the main thread
                                // clears, sorts and shows the list.
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // If the device is not already found, add to the list
                                        if (!containsDevice(info.getName(), foundDevices)) {
                                            foundDevices.add(info);
                                        }
                                    }
                                });
                            }

                            // After the first successful read the client is closed, so this device
                            // adds no further rows from it.
                            if (gatt != null) {
                                try {
                                    gatt.close();
                                    gatt.disconnect();
                                } catch (Exception ignored) {

                                }
                            }
                        } else {
                            gatt.close();
                        }
                    }
                }));

            } catch (NullPointerException e) {

            }
        }
    }

    /**
     * Linear search by name that ignores addresses; an empty list gives false. A null deviceName
     * makes every comparison throw, and each throw is skipped, so the result is false.
     */
    public boolean containsDevice(String deviceName, ArrayList<DeviceInfo> foundDevices) {
        for (DeviceInfo device : foundDevices) {
            try {
                if (deviceName.equals(device.getName())) {
                    return true;
                }
            } catch (NullPointerException ignored) {
            }
        }
        return false;
    }

    /**
     * Request code 0 must match the case in onActivityResult. Nothing happens if Bluetooth is
     * already on, or if there is no Bluetooth hardware.
     */
    public void requestBluetoothEnable() {
        if (bluetoothAdapter != null && !bluetoothAdapter.isEnabled()) {
            Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
            startActivityForResult(enableBtIntent, 0);
        }
    }

    /**
     * True when the full device class equals one of the listed audio and video classes. It is used
     * only to choose the RSSI offset in readConnectedDevicesRssi.
     */
    public boolean isAudioDeviceClass(int deviceClass) {
        return deviceClass == AUDIO_VIDEO_CAR_AUDIO ||
                deviceClass == AUDIO_VIDEO_HANDSFREE ||
                deviceClass == AUDIO_VIDEO_UNCATEGORIZED ||
                deviceClass == AUDIO_VIDEO_CAMCORDER ||
                deviceClass == AUDIO_VIDEO_PORTABLE_AUDIO ||
                deviceClass == AUDIO_VIDEO_LOUDSPEAKER ||
                deviceClass == AUDIO_VIDEO_VIDEO_CAMERA ||
                deviceClass == AUDIO_VIDEO_SET_TOP_BOX ||
                deviceClass == AUDIO_VIDEO_VIDEO_MONITOR ||
                deviceClass == AUDIO_VIDEO_WEARABLE_HEADSET ||
                deviceClass == AUDIO_VIDEO_HIFI_AUDIO ||
                deviceClass == AUDIO_VIDEO_VCR ||
                deviceClass == AUDIO_VIDEO_VIDEO_DISPLAY_AND_LOUDSPEAKER ||
                deviceClass == AUDIO_VIDEO_HEADPHONES ||
                deviceClass == AUDIO_VIDEO_MICROPHONE ||
                deviceClass == AUDIO_VIDEO_VIDEO_CONFERENCING ||
                deviceClass == AUDIO_VIDEO_VIDEO_GAMING_TOY;
    }

    /**
     * Sorts foundDevices in place by descending RSSI, so -50 comes before -80. It then binds a new
     * adapter over the same list so the view shows the new order.
     */
    public void updateDeviceList() {
        try {
            Collections.sort(foundDevices, new Comparator<DeviceInfo>() {
                @Override
                public int compare(DeviceInfo x, DeviceInfo y) {
                    return (x.getRssi() < y.getRssi() ? 1 : (x.getRssi() > y.getRssi() ? -1 : 0)); //comparo los elementos
                }
            });
        } catch (NullPointerException ignored) {

        }

        DeviceListAdapter deviceListAdapter = new DeviceListAdapter(foundDevices);
        deviceList.setAdapter(deviceListAdapter);
    }

    /**
     * Requests the A2DP, headset and health profile proxies; as each connects, its connected or
     * connecting devices are added to pairedDevices and their RSSI is read. Clearing
     * rssiReadDevices here starts a fresh record of handled devices for this scan. It uses the
     * default adapter directly rather than the bluetoothAdapter field.
     */
    public void collectProfileDevices() {
        pairedDevices.clear();
        rssiReadDevices.clear();

        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();

        if (adapter != null && adapter.isEnabled()) {
            // Devices still connecting are included along with connected ones.
            int[] states = {BluetoothProfile.STATE_CONNECTED, BluetoothProfile.STATE_CONNECTING};
            BluetoothProfile.ServiceListener serviceListener = new BluetoothProfile.ServiceListener() {

                @Override
                public void onServiceDisconnected(int profile) {

                }

                @Override
                public void onServiceConnected(int profile, BluetoothProfile bluetoothProfile) {
                    // Each profile callback appends its devices and then calls
                    // readPairedDevicesRssi, which skips devices that earlier callbacks already
                    // handled. The proxy is closed once its devices are taken.
                    if (profile == BluetoothProfile.HEADSET) {
                        pairedDevices.addAll(bluetoothProfile.getDevicesMatchingConnectionStates(states));
                        // Reads the devices that no earlier profile callback has read.
                        readPairedDevicesRssi();
                        adapter.closeProfileProxy(BluetoothProfile.HEADSET, bluetoothProfile);
                    } else if (profile == BluetoothProfile.A2DP) {
                        pairedDevices.addAll(bluetoothProfile.getDevicesMatchingConnectionStates(states));
                        readPairedDevicesRssi();
                        adapter.closeProfileProxy(BluetoothProfile.A2DP, bluetoothProfile);
                    } else if (profile == BluetoothProfile.HEALTH) {
                        pairedDevices.addAll(bluetoothProfile.getDevicesMatchingConnectionStates(states));
                    readPairedDevicesRssi();
                        adapter.closeProfileProxy(BluetoothProfile.HEALTH, bluetoothProfile);
                    }
                }
            };

            // Each profile answers through serviceListener, and the three answers can come in any
            // order.
            adapter.getProfileProxy(this, serviceListener, BluetoothProfile.A2DP);
            adapter.getProfileProxy(this, serviceListener, BluetoothProfile.HEADSET);
            adapter.getProfileProxy(this, serviceListener, BluetoothProfile.HEALTH);

            // Removes duplicates present in pairedDevices at this point. Copies added by later
            // callbacks are removed in readPairedDevicesRssi.
            Set<BluetoothDevice> hashSet = new HashSet<BluetoothDevice>();
            hashSet.addAll(pairedDevices);
            pairedDevices.clear();
            pairedDevices.addAll(hashSet);

        } else {
            requestBluetoothEnable();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {

            // Code 0 is the enable request from requestBluetoothEnable. The result only shows a
            // toast and does not start a scan.
            case 0:
                Toast toast;
                // Any result but RESULT_OK, including cancel, shows the warning.
                if (resultCode == RESULT_OK) {

                    toast = Toast.makeText(BluetoothStrengthActivity.this, "Activating bluetooth, please wait...", Toast.LENGTH_LONG);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                } else {
                    toast = Toast.makeText(BluetoothStrengthActivity.this, "You must activate the bluetooth", Toast.LENGTH_LONG);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                }

                break;
            default:
                break;
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    @Override
    public void onClick(View v) {
        // Only the search animation is registered with this listener in onCreate; a tap on it
        // starts a scan.
        switch (v.getId()) {
            case R.id.animacionActualizar:
                startScan();


                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The status bar color call exists from Lollipop on, so older versions keep the default
        // bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.setStatusBarColor(getResources().getColor(R.color.statusBarColor));
        }
        setContentView(R.layout.activity_bluetooth_strength);
        new ActivityHelper(this);
        // The ads preference is read but its value is not used
        PreferenceManager.getDefaultSharedPreferences(this).getBoolean("anuncios", false);

        // The permission dialog answers asynchronously, so the setup below runs first.
        requestLocationPermission();

        // Null on hardware without Bluetooth. In that case startScan falls through to
        // requestBluetoothEnable, which then does nothing.
        bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        // The lists are created before the receiver is registered, because onReceive and the scan
        // code use them.
        foundDevices = new ArrayList<>();
        connectedDevices = new ArrayList<>();
        pairedDevices = new ArrayList<>();

        refreshLayout = findViewById(R.id.swipeRefresh);
        deviceList = findViewById(R.id.rvDispositivos);
        deviceList.setLayoutManager(new LinearLayoutManager(getApplicationContext()));
        deviceList.setItemAnimator(new DefaultItemAnimator());

        searchAnimation = findViewById(R.id.animacionActualizar);
        searchAnimation.setOnClickListener(this);

        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                startScan();
            }
        });

        TooltipCompat.setTooltipText(searchAnimation, "Press update");

        // Set before any scan can start, since scans begin only from the tap or swipe handlers.
        preferences = PreferenceManager.getDefaultSharedPreferences(this);


        Toast toast = Toast.makeText(getApplicationContext(), "To start, press update", Toast.LENGTH_LONG);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();

        // Filter to the receiver to be generated when a device is found
        IntentFilter filter = new IntentFilter(BluetoothDevice.ACTION_FOUND);
        filter.addAction(BluetoothDevice.ACTION_BOND_STATE_CHANGED);
        // Registered last; onDestroy unregisters it and tolerates the case where it is not
        // registered.
        registerReceiver(deviceReceiver, filter);

    }



    @Override
    public void onDestroy() {
        try {
            if (deviceReceiver != null) {
                unregisterReceiver(deviceReceiver);
            }
        } catch (Exception ignored) {
            // The receiver may not be registered
        }
        for (BluetoothGatt gatt : gattClients) {
            if (gatt != null) gatt.close();
        }
        super.onDestroy();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        Toast toast;
        switch (requestCode) {

            case 1:
                // An empty grantResults, which Android delivers when the request is interrupted,
                // is treated as a denial and closes the screen.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    requestBluetoothEnable();
                } else {
                    toast = Toast.makeText(BluetoothStrengthActivity.this, "Approximate location permission is necessary to be able to access the scan results of bluetooth devices", Toast.LENGTH_LONG);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                            finish();
                }
                return;
        }
    }
}
