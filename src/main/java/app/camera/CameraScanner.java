/*
 * Runs Bluetooth discovery and turns its broadcasts into ScanResults. startScan registers one
 * receiver for found-device and discovery-finished broadcasts, then starts the adapter's
 * discovery. Each found broadcast looks up or creates the device's ScanResult, feeds it the RSSI
 * and hands it to the listener; each finished broadcast tells the listener to reset. The listener
 * must be set before the first broadcast arrives. Once release runs, no later startScan does
 * anything.
 */
package app.camera;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import java.util.ArrayList;
import java.util.List;

import app.scan.ScanResult;

/**
 * Finds devices with the Bluetooth adapter's discovery. Each found device creates or updates its
 * ScanResult, keyed by address; the end of a discovery is a scan reset.
 */
public class CameraScanner {

    public interface CameraScannerListener {
        void onDeviceFound(ScanResult scanResult);

        void onScanReset();
    }

    private final Context context;
    private final BluetoothAdapter bluetoothAdapter;
    private final List<ScanResult> scanResults = new ArrayList<>();
    private CameraScannerListener listener;
    private boolean registered;
    private boolean released;

    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (BluetoothDevice.ACTION_FOUND.equals(intent.getAction())) {
                BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                ScanResult scanResult = resultFor(device);
                // The RSSI is read as a short, so a missing extra gives Short.MIN_VALUE: (-59 +
                // 32768) / 20 makes the power overflow to an infinite distance, and progress
                // becomes 0.
                scanResult.update(intent.getShortExtra(BluetoothDevice.EXTRA_RSSI, Short.MIN_VALUE));
                listener.onDeviceFound(scanResult);
            } else if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED.equals(intent.getAction())) {
                listener.onScanReset();
            }
        }
    };

    public CameraScanner(Context context) {
        this.context = context;
        this.bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
    }

    /**
     * Linear search by address, so a device seen again updates the same ScanResult. Only a first
     * sighting appends, and the list keeps the order of discovery.
     */
    private ScanResult resultFor(BluetoothDevice device) {
        for (ScanResult scanResult : scanResults) {
            if (scanResult.getId().equals(device.getAddress())) return scanResult;
        }
        ScanResult scanResult = new ScanResult(device);
        scanResults.add(scanResult);
        return scanResult;
    }

    public void setListener(CameraScannerListener listener) {
        this.listener = listener;
    }

    /** Starts a discovery; after release it starts nothing, so a late refresh can't restart one. */
    public void startScan() {
        if (released) return;
        // startScan runs again for every new discovery, and this flag keeps the receiver from
        // being registered a second time.
        if (!registered) {
            IntentFilter filter = new IntentFilter(BluetoothDevice.ACTION_FOUND);
            filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
            context.registerReceiver(receiver, filter);
            registered = true;
        }
        // Without Bluetooth hardware there is no adapter, and nothing is found.
        if (bluetoothAdapter != null) bluetoothAdapter.startDiscovery();
    }

    public void stopScan() {
        if (bluetoothAdapter != null) bluetoothAdapter.cancelDiscovery();
    }

    public void release(Context context) {
        // Set before unregistering, so from here on startScan returns at once, even though the
        // receiver is gone.
        released = true;
        if (registered) {
            context.unregisterReceiver(receiver);
            registered = false;
        }
    }

    /**
     * Returns the live list itself, so results added by later broadcasts show up in what callers
     * already hold.
     */
    public List<ScanResult> getScanResults() {
        return scanResults;
    }
}
