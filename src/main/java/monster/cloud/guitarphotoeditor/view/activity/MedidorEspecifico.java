/*
 * Shows the signal of one Bluetooth device. onCreate reads its name, MAC, RSSI text and signal
 * text from the launching intent's extras, fills four labels and animates a circular gauge to the
 * position computed by rssiToProgress. While the screen is open, a broadcast receiver adds found
 * devices to foundDevices, one entry per name, and shows toasts on bond-state changes. The
 * receiver is registered in onCreate and unregistered in onDestroy.
 */
package monster.cloud.guitarphotoeditor.view.activity;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.moos.library.CircleProgressView;

import java.util.ArrayList;
import java.util.ConcurrentModificationException;

import app.model.DeviceInfo;
import monster.cloud.guitarphotoeditor.ActivityHelper;
import monster.cloud.guitarphotoeditor.R;

public class MedidorEspecifico extends AppCompatActivity {

    public CircleProgressView circleProgressView;
    public ArrayList<DeviceInfo> foundDevices;
    private TextView deviceNameView;
    public TextView signalView;
    public TextView rssiView;
    private TextView macView;
    private IntentFilter intentFilter;
    private String deviceName;
    public String macAddress;
    private String rssiText;
    public String signalText;
    private Bundle extras;

    /**
     * Cancelled in onBackPressed when set.
     */
    public CountDownTimer progressTimer;
    private CountDownTimer countDownTimer;

    // Maps an RSSI between -111 and -71 onto 0 .. maxProgress - 1
    public int rssiToProgress(int rssi, int maxProgress) {
        // Values at or below -111 pin to 0, and values at or above -71 pin to the top step. The
        // division below therefore only sees 0 < rssi + 111 < 40.
        if (rssi <= -111) {
            return 0;
        } else if (rssi >= -71) {
            return maxProgress - 1;
        } else {
            // Linear over the 40 dB span. With rssi -91 and maxProgress 101: (-91 + 111) × 100 /
            // 40 = 50. The float is truncated toward zero, so -90 gives 52.5, which becomes 52.
            return (int) ((float) (rssi + 111) * (maxProgress - 1) / 40.0F);
        }
    }


    /**
     * Matches by name only, with equals, so two devices sharing a name count as one. A null entry
     * is skipped. If the list changes while it is being walked, the search stops and answers
     * false.
     */
    public boolean containsDevice(String deviceName, ArrayList<DeviceInfo> foundDevices) {
        try {
            for (DeviceInfo device : foundDevices) {
                try {
                    if (deviceName.equals(device.getName())) {
                        return true;
                    }
                } catch (NullPointerException e) {
                }
            }
        } catch (ConcurrentModificationException e) {
        }
        return false;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 0 is handled. RESULT_OK shows the "please wait" toast; any other
        // result asks the user to turn Bluetooth on.
        switch (requestCode) {
            case 0:
                if (resultCode == RESULT_OK) {
                    Toast toast = Toast.makeText(MedidorEspecifico.this, "Activating bluetooth, please wait...", Toast.LENGTH_LONG);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                } else {
                    Toast toast = Toast.makeText(MedidorEspecifico.this, "You must activate the bluetooth", Toast.LENGTH_LONG);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                }
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // The null checks allow for timers that were never started.
        if (progressTimer != null) {
            progressTimer.cancel();
        }
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = this.getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.setStatusBarColor(getResources().getColor(R.color.statusBarColor));
        }
        setContentView(R.layout.activity_medidor_especifico);
        new ActivityHelper(MedidorEspecifico.this);

        circleProgressView = this.findViewById(R.id.circleProgress);
        // Identical start and end colors give a single-color arc.
        circleProgressView.setStartColor(getResources().getColor(R.color.maintext));
        circleProgressView.setEndColor(getResources().getColor(R.color.maintext));
        circleProgressView.setCircleBroken(true);
        circleProgressView.setTrackWidth(15);
        circleProgressView.setProgressDuration(1000);
        circleProgressView.setTrackEnabled(true);
        circleProgressView.setFillEnabled(false);

        deviceNameView = findViewById(R.id.txtDispositivo);
        macView = findViewById(R.id.txtMAC);
        rssiView = findViewById(R.id.txtRSSI);
        signalView = findViewById(R.id.txtIntensidadSignal);

        BluetoothAdapter.getDefaultAdapter();
        foundDevices = new ArrayList<>();
        extras = getIntent().getExtras();
        // Each missing extra falls back to "". Without any extras, the labels keep their layout
        // text.
        if (extras != null) {
            deviceName = extras.getString("dispositivo", "");
            macAddress = extras.getString("mac", "");
            rssiText = extras.getString("rssi", "");
            signalText = extras.getString("signal", "");
            deviceNameView.setText(deviceName);
            macView.setText(macAddress);
            rssiView.setText(rssiText);
            signalView.setText(signalText);
        }

        intentFilter = new IntentFilter(BluetoothDevice.ACTION_FOUND);
        intentFilter.addAction(BluetoothDevice.ACTION_BOND_STATE_CHANGED);
        // The receiver only hears broadcasts sent between this call and the unregister in
        // onDestroy.
        registerReceiver(deviceReceiver, intentFilter);

        // The last four characters are removed before parsing, so the RSSI extra must be a whole
        // number followed by exactly four characters. A shorter or non-numeric value makes
        // substring or parseInt throw.
        int rssiRecuperado = Integer.parseInt( rssiText.substring(0, rssiText.length() - 4) ); // strip the unit suffix
        // A maximum of 101 gives gauge positions 0 to 100.
        int progressRecuperado = rssiToProgress(rssiRecuperado, 101);

        circleProgressView.setEndProgress(progressRecuperado);

        circleProgressView.startProgressAnimation();

    }

    private final BroadcastReceiver deviceReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (BluetoothDevice.ACTION_FOUND.equals(action)) {
                String deviceName = "Unknown";
                String macAddress;
                // If reading the device throws before the RSSI is read, the entry keeps power
                // -1000 and signal 0.
                short power = -1000;
                int deviceSignal = 0;
                try {
                    BluetoothDevice bluetoothDevice = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                    String name = bluetoothDevice.getName();
                    macAddress = bluetoothDevice.getAddress();
                    // A missing RSSI extra reads as Short.MIN_VALUE, which lands in bucket 5.
                    power = intent.getShortExtra(BluetoothDevice.EXTRA_RSSI, Short.MIN_VALUE);
                    // Buckets run from strongest to weakest: 1 is -71 and above, 2 is -87 to -72,
                    // 3 is -97 to -88, 4 is -111 to -98, and 5 is below -111. For example, -90
                    // gives 3.
                    if (power >= -71) deviceSignal = 1;
                    else if (power < -71 && power >= -87) deviceSignal = 2;
                    else if (power < -87 && power >= -97) deviceSignal = 3;
                    else if (power < -97 && power >= -111) deviceSignal = 4;
                    else if (power < -111) deviceSignal = 5;
                    // A device with no name sets this to null, so it is not stored.
                    deviceName = name;
                } catch (Exception e) {
                    // When reading the device fails, the name stays "Unknown" and the MAC becomes
                    // "Unknown", so such a device can still be stored once under that name.
                    macAddress = "Unknown";
                }
                // Skips null or empty names, and names already in the list.
                if (deviceName != null && !deviceName.isEmpty() &&
                        !containsDevice(deviceName, foundDevices)) {
                    foundDevices.add(new DeviceInfo(deviceName, macAddress, deviceSignal, power));
                }
            } else {
                if (action.equals(BluetoothDevice.ACTION_BOND_STATE_CHANGED)) {
                    BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                    // A bond still in progress shows nothing; only the final bonded or unbonded
                    // states show a toast.
                    switch (device.getBondState()) {
                        case BluetoothDevice.BOND_BONDING:
                            break;
                        case BluetoothDevice.BOND_BONDED: {
                            Toast toast = Toast.makeText(MedidorEspecifico.this, "Pairing completed", Toast.LENGTH_SHORT);
                            toast.setGravity(Gravity.CENTER, 0, 0);
                            toast.show();
                            break;
                        }
                        case BluetoothDevice.BOND_NONE: {
                            Toast toast = Toast.makeText(MedidorEspecifico.this, "Not paired", Toast.LENGTH_SHORT);
                            toast.setGravity(Gravity.CENTER, 0, 0);
                            toast.show();
                            break;
                        }
                    }
                }
            }
        }
    };

    @Override
    public void onDestroy() {
        try {
            // Failures while unregistering are ignored, so teardown always reaches
            // super.onDestroy.
            if (deviceReceiver != null) unregisterReceiver(deviceReceiver);
        } catch (Exception e) {
        }
        super.onDestroy();
    }

}
