/*
 * Displays facts about the phone's own Bluetooth adapter: name, address, whether it is
 * discovering, on/off state, scan mode, the service UUIDs it reports, and a readable label for
 * each UUID found in profileNames. onCreate finds the views and fills the table. It then calls
 * loadAdapterInfo at once if the adapter is already on, or registers stateReceiver, which calls it
 * after the adapter reports STATE_ON. loadAdapterInfo reads the adapter, passes the scan mode
 * through scanModeName and each UUID through appendProfileName, which appends lines to the labels.
 * onDestroy unregisters the receiver in case it is still waiting.
 */
package monster.cloud.guitarphotoeditor.view.activity;

import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.ParcelUuid;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Objects;

import monster.cloud.guitarphotoeditor.ActivityHelper;
import monster.cloud.guitarphotoeditor.R;

public class MyBluetoothInfoActivity extends AppCompatActivity {

    /**
     * Taken from getDefaultAdapter in onCreate. loadAdapterInfo fetches it again if it is still
     * null.
     */
    BluetoothAdapter bluetoothAdapter;
    /**
     * These labels are found in onCreate after the adapter check, so they stay null on a device
     * with no adapter. loadAdapterInfo writes to them and needs onCreate to have found them first.
     */
    TextView stateView;
    TextView uuidListView;
    TextView addressView;
    TextView nameView;
    TextView discoveringView;
    TextView scanModeView;
    TextView profilesView;

    /**
     * Maps a UUID's 16-bit short form, written as four uppercase hex digits, to a profile or
     * service label. Several ids share a label, for example "HSP" under 1108, 1112 and 1131, so
     * the profile list can show the same line more than once.
     */
    private final HashMap<String, String> profileNames = new HashMap<>();

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }

    /**
     * Filled from onCreate before any lookup. Calling it again only overwrites the same keys with
     * the same labels.
     */
    private final void initProfileNames() {
        profileNames.put("1101", "Serial Port(SPP)");
        profileNames.put("1102", "LAN Access");
        profileNames.put("1103", "Dial-up Networking(DUN)");
        profileNames.put("1104", "SYNC - IrMC");
        profileNames.put("1105", "OPP");
        profileNames.put("1106", "FTP");
        profileNames.put("1107", "SYNC - IrMC Command");
        profileNames.put("1108", "HSP");
        profileNames.put("1109", "Cordless Telephony(CTP)");
        profileNames.put("110A", "A2DP - SRC");
        profileNames.put("110B", "A2DP - SNK");
        profileNames.put("110C", "AVRCP - TG");
        profileNames.put("110D", "A2DP");
        profileNames.put("110E", "AVRCP");
        profileNames.put("110F", "AVRCP - CT");
        profileNames.put("1110", "Intercom Profile(ICP)");
        profileNames.put("1111", "FAX");
        profileNames.put("1112", "HSP");
        profileNames.put("1113", "WAP");
        profileNames.put("1114", "WAP_CLIENT");
        profileNames.put("1115", "Personal Area Networking(PAN) - PANU");
        profileNames.put("1116", "Personal Area Networking(PAN) - NAP");
        profileNames.put("1117", "Personal Area Networking(PAN) - GN"); // GN(Group Network Service UUID)
        profileNames.put("1118", "Basic Printing(BPP) - Direct");  // BPP : Basic Printing Profile
        profileNames.put("1119", "Basic Printing(BPP) - Reference");
        profileNames.put("111A", "Basic Imaging(BIP)");  // BIP : Basic Imaging Profile
        profileNames.put("111B", "Basic Imaging(BIP) - Imaging Responder");
        profileNames.put("111C", "Basic Imaging(BIP) - Imaging Automotive Archive");
        profileNames.put("111D", "Basic Imaging(BIP) - Imaging Referenced Objects");
        profileNames.put("111E", "HFP"); // HFP : Hand-Free Profile
        profileNames.put("111F", "HFP - Audio Gateway");
        profileNames.put("1120", "Basic Printing(BPP) - Direct");
        profileNames.put("1121", "Basic Printing(BPP) - Reflected UI");
        profileNames.put("1122", "Basic Printing(BPP)");
        profileNames.put("1123", "Basic Printing(BPP)- Printing Status"); // BPP : Basic Printing Profile
        profileNames.put("1124", "HID"); // HID : Human Interface Device Profile
        profileNames.put("1125", "HCRP"); // HCRP : Hardcopy Cable Replacement Profile
        profileNames.put("1126", "HCRP - Print");
        profileNames.put("1127", "HCRP - Scan");
        profileNames.put("1128", "Common ISDN Access(CIP)");  // CIP : Common ISDN Access Profile
        profileNames.put("112D", "SAP"); // SAP : SIM Access Profile
        profileNames.put("112E", "Phonebook Access(PBAP) - PCE");
        profileNames.put("112F", "Phonebook Access(PBAP) - PSE");
        profileNames.put("1130", "Phonebook Access(PBAP)");
        profileNames.put("1131", "HSP");  // HSP : Headset Profile
        profileNames.put("1132", "Message Access(MAP) - Server");
        profileNames.put("1133", "Message Access(MAP) - Notification");
        profileNames.put("1134", "Message Access(MAP)");
        profileNames.put("1135", "GNSS"); // GNSS(Global Navigation Satellite System)
        profileNames.put("1136", "GNSS - Server");
        profileNames.put("1137", "3D Synchronization(3DSP) - Display");  // 3D Synchronization Profile
        profileNames.put("1138", "3D Synchronization(3DSP) - Glasses");
        profileNames.put("1139", "3D Synchronization(3DSP) - Sync ");
        profileNames.put("113A", "Multi-Profile Specification(MPS)"); // Multi-Profile Specification(MPS)
        profileNames.put("113B", "Multi-Profile Specification(MPS)");
        profileNames.put("113C", "Calendar, Task, and Notes(CTN) - Access");  // CTN : Calendar, Task, and Notes
        profileNames.put("113D", "Calendar, Task, and Notes(CTN) - Notification");
        profileNames.put("113E", "Calendar, Task, and Notes(CTN)");
        profileNames.put("1200", "Device Identification(DID)"); // Device Identification(DID)
        profileNames.put("1201", "Generic Networking"); // Generic Networking
        profileNames.put("1202", "Generic FileTransfer");
        profileNames.put("1203", "Generic Audio");
        profileNames.put("1204", "Generic Telephony");
        profileNames.put("1205", "ESDP");
        profileNames.put("1206", "ESDP");
        profileNames.put("1300", "ESDP");
        profileNames.put("1301", "ESDP");
        profileNames.put("1302", "ESDP");
        profileNames.put("1303", "Video Distribution(VDP) - SRC"); // VDP : Video Distribution Profile
        profileNames.put("1304", "Video Distribution(VDP) - SNK");
        profileNames.put("1305", "Video Distribution(VDP)"); // VDP : Video Distribution Profile
        profileNames.put("1400", "Health Device(HDP)");
        profileNames.put("1401", "Health Device(HDP) - SRC");
        profileNames.put("1402", "Health Device(HDP) - SNK");
        profileNames.put("1800", "Generic Access"); // Generic Access Profile
        profileNames.put("1801", "Generic Attribute");
        profileNames.put("1802", "Immediate Alert");
        profileNames.put("1803", "Link Loss");
        profileNames.put("1804", "Tx Power");
        profileNames.put("1805", "Current Time Service");
        profileNames.put("1806", "Reference Time Update Service");
        profileNames.put("1807", "Next DST Change Service");
        profileNames.put("1808", "Glucose");
        profileNames.put("1809", "Health Thermometer");
        profileNames.put("180A", "Device Information");
        profileNames.put("180D", "Heart Rate");
        profileNames.put("180E", "Phone Alert Status Service");
        profileNames.put("180F", "Battery Service");
        profileNames.put("1810", "Blood Pressure");
        profileNames.put("1811", "Alert Notification Service");
        profileNames.put("1812", "GATT - HID");
        profileNames.put("1813", "Scan Parameters");
        profileNames.put("1814", "Running Speed and Cadence");
        profileNames.put("1815", "Automation IO");
        profileNames.put("1816", "Cycling Speed and Cadence");
        profileNames.put("1818", "Cycling Power");
        profileNames.put("1819", "Location and Navigation");
        profileNames.put("181A", "Environmental Sensing");
        profileNames.put("181B", "Body Composition");
        profileNames.put("181C", "User Data");
        profileNames.put("181D", "Weight Scale");
        profileNames.put("181E", "Bond Management Service");
        profileNames.put("181F", "Continuous Glucose Monitoring");
        profileNames.put("1820", "Internet Protocol Support Service");
        profileNames.put("1821", "Indoor Positioning");
        profileNames.put("1822", "Pulse Oximeter Service");
        profileNames.put("1823", "HTTP Proxy");
        profileNames.put("1824", "Transport Discovery");
        profileNames.put("1825", "Object Transfer Service");
        profileNames.put("1826", "Fitness Machine"); // Fitness Machine Service
        profileNames.put("1827", "Mesh Provisioning Service");
        profileNames.put("1828", "Mesh Proxy Service");
        profileNames.put("1829", "Reconnection Configuration");
        profileNames.put("183A", "Insulin Delivery");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setStatusBarColor exists only from API 21. The color is drawn only with
        // FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS set and FLAG_TRANSLUCENT_STATUS cleared.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = this.getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.setStatusBarColor(getResources().getColor( R.color.statusBarColor));
        }
        setContentView(R.layout.activity_my_bluetooth_info);
        new ActivityHelper(this);
        bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        // Without Bluetooth hardware there is no adapter, and the labels stay blank.
        if (bluetoothAdapter == null) return;
        // enable() returns before the adapter is on. When Bluetooth starts off, the isEnabled
        // check below is usually still false, so the info is loaded once the adapter reports on.
        bluetoothAdapter.enable();

        stateView = findViewById(R.id.txtState);
        uuidListView = findViewById(R.id.txtUUIDList);
        nameView = findViewById(R.id.txtName);
        addressView = findViewById(R.id.txtAddress);
        discoveringView = findViewById(R.id.txtDiscovering);
        scanModeView = findViewById(R.id.txtScanMode);
        profilesView = findViewById(R.id.txtProfileSupported);

        // The table must be filled before loadAdapterInfo, which may run right below.
        initProfileNames();

        // If the adapter is already on, the info loads right away; otherwise the receiver waits
        // for the state broadcast.
        if (bluetoothAdapter.isEnabled()) {
            loadAdapterInfo();
        } else {
            // The receiver is registered only on this branch; onDestroy copes with the case where
            // it never was.
            registerReceiver(stateReceiver, new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED));
        }
    }

    /**
     * Loads the info once, when the adapter that onCreate turned on reports STATE_ON.
     */
    private final BroadcastReceiver stateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A missing state extra reads as ERROR, which never equals STATE_ON. Intermediate
            // states such as STATE_TURNING_ON are ignored as well.
            if (intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR) == BluetoothAdapter.STATE_ON) {
                // Unregistering before loading makes the load run once. onDestroy's later
                // unregister then throws, and that exception is ignored.
                unregisterReceiver(this);
                loadAdapterInfo();
            }
        }
    };

    public void loadAdapterInfo() {
        if (bluetoothAdapter == null) {
            bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        }
        // Each value is read once; the labels are set here and not refreshed later.
        String name = bluetoothAdapter.getName();
        String address = bluetoothAdapter.getAddress();
        // Converted to text by scanModeName below.
        int scanMode = bluetoothAdapter.getScanMode();
        boolean isDiscovering = bluetoothAdapter.isDiscovering();
        boolean isEnabled = bluetoothAdapter.isEnabled();
        nameView.setText(name);
        addressView.setText(address);
        // Booleans are shown as True/False for discovery and On/Off for state.
        discoveringView.setText(isDiscovering ? "True" : "False");
        stateView.setText(isEnabled ? "On" : "Off");
        String scanModeString = scanModeName(scanMode);
        scanModeView.setText(scanModeString);

        try {
            // getUuids is hidden API, so it is reached through reflection
            Method method = BluetoothAdapter.class.getDeclaredMethod("getUuids");
            ParcelUuid[] uuids = (ParcelUuid[]) method.invoke(bluetoothAdapter);
            // A null array makes requireNonNull throw NullPointerException before the loop starts.
            Objects.requireNonNull(uuids);
            for (ParcelUuid uuid : uuids) {
                // Text is appended, not replaced, so each call adds its lines again. Each UUID is
                // preceded by a newline, so the list starts with a line break. Each reported UUID
                // adds one line here and, when its short id is known, one line to the profile
                // list.
                uuidListView.setText(uuidListView.getText().toString() + "\n" + uuid.getUuid().toString());
                appendProfileName(uuid.getUuid().toString());
            }
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }
    }

    /**
     * Takes characters 4 to 7 of the UUID string, which hold the 16-bit short id in UUIDs built on
     * the Bluetooth base UUID. Example: "0000110a-0000-1000-8000-00805f9b34fb" gives "110a", which
     * becomes "110A" and is found as "A2DP - SRC". An unknown id adds nothing.
     */
    public void appendProfileName(String profilesId) {
        String refinedId = null;
        refinedId = profilesId.substring(4, 8);
        if (refinedId != null) {
            // UUID.toString writes lowercase hex while the table keys are uppercase, so the id is
            // uppercased before the lookup.
            refinedId = refinedId.toUpperCase();
            if (profileNames.containsKey(refinedId)) {
                profilesView.setText(profilesView.getText().toString() + "\n" + profileNames.get(refinedId));
            }
        }
    }

    /**
     * Maps the three adapter scan-mode constants to their names. Any other value gives an empty
     * string, which leaves the label blank.
     */
    public String scanModeName(int scanMode) {
        String scanModeString = "";
        switch (scanMode) {
            case BluetoothAdapter.SCAN_MODE_NONE:
                scanModeString = "NONE";
                break;
            case BluetoothAdapter.SCAN_MODE_CONNECTABLE:
                scanModeString = "CONNECTABLE";
                break;
            case BluetoothAdapter.SCAN_MODE_CONNECTABLE_DISCOVERABLE:
                scanModeString = "CONNECTABLE_DISCOVERABLE";
                break;
            default:
                scanModeString = "";
                break;
        }
        return scanModeString;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    @Override
    public void onDestroy() {
        try {
            // unregisterReceiver throws IllegalArgumentException when the receiver is not
            // registered. That happens when it was never registered or when it has already
            // unregistered itself after loading.
            unregisterReceiver(stateReceiver);
        } catch (Exception ignored) {
            // Registered only while the adapter was turning on
        }
        super.onDestroy();
    }
}
