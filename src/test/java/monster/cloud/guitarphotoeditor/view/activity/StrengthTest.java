/*
 * Tests the signal strength screen. Once location is granted and the adapter is on, refresh starts
 * discovery and also reads RSSI through a GATT client for devices already connected under a
 * profile. Found devices are listed once per name, strongest first, each rated with a signal
 * level. Tapping a row opens MedidorEspecifico, which shows the device and fills its progress
 * circle from the RSSI. Scan results, GATT callbacks and client closing are driven by hand through
 * shadows and the main looper.
 */
package monster.cloud.guitarphotoeditor.view.activity;

import static monster.cloud.guitarphotoeditor.view.activity.FinderTest.device;
import static monster.cloud.guitarphotoeditor.view.activity.FinderTest.found;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothProfile;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Proxy;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import monster.cloud.guitarphotoeditor.R;

@RunWith(RobolectricTestRunner.class)
public class StrengthTest {

    /**
     * Every test answers the screen's permission request with this array and request code 1.
     */
    private static final String[] LOCATION = {Manifest.permission.ACCESS_COARSE_LOCATION};
    private final BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();

    /** BLUETOOTH is granted at install, as a phone does for the manifest's normal permissions. */
    @Before
    public void install() {
        // Granted before each test so that only the location permission is left to be answered
        // through the screen.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.BLUETOOTH);
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private BluetoothStrengthActivity openGranted() {
        // Enabling the adapter before setup means the grant does not lead to a request to turn
        // Bluetooth on, which the first test shows happening when the adapter is off.
        shadowOf(adapter).setEnabled(true);
        BluetoothStrengthActivity screen = Robolectric.buildActivity(BluetoothStrengthActivity.class).setup().get();
        screen.onRequestPermissionsResult(1, LOCATION, new int[]{PackageManager.PERMISSION_GRANTED});
        return screen;
    }

    /**
     * Idles the main looper first so the list has laid out the row; before that the view holder
     * would be null.
     */
    private static View row(BluetoothStrengthActivity screen, int position) {
        RecyclerView list = screen.findViewById(R.id.rvDispositivos);
        ShadowLooper.idleMainLooper();
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    @Test
    public void scanListsDevicesOncePerNameStrongestFirstAndOpensTheMeter() {
        BluetoothStrengthActivity screen = Robolectric.buildActivity(BluetoothStrengthActivity.class).setup().get();
        // Setup alone asks for coarse location, before any scan.
        assertEquals(LOCATION[0], shadowOf(screen).getLastRequestedPermission().requestedPermissions[0]);
        screen.onRequestPermissionsResult(1, LOCATION, new int[]{PackageManager.PERMISSION_GRANTED});
        // With the adapter still off, the grant leads to a request to enable Bluetooth.
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE,
                shadowOf(screen).getNextStartedActivityForResult().intent.getAction());
        shadowOf(adapter).setEnabled(true);

        screen.findViewById(R.id.animacionActualizar).performClick();
        assertEquals("Searching...", ShadowToast.getTextOfLatestToast());
        assertTrue(adapter.isDiscovering());
        // Speaker is reported twice under different MACs, and only the first report, at -90 dBm,
        // is kept even though the second is stronger.
        found(device("00:11:22:33:44:01", "Speaker"), -90);
        found(device("00:11:22:33:44:02", "Watch"), -60);
        found(device("00:11:22:33:44:03", "Speaker"), -50);
        // Ten seconds of main-looper time lets the scan end on its own, which stops discovery.
        ShadowLooper.idleMainLooper(10, TimeUnit.SECONDS);
        assertFalse(adapter.isDiscovering());

        RecyclerView list = screen.findViewById(R.id.rvDispositivos);
        assertEquals(2, list.getAdapter().getItemCount());
        // Watch at -60 dBm ranks above Speaker at -90 dBm, so the list is ordered strongest first.
        View watch = row(screen, 0);
        assertEquals("Device: Watch", text(watch, R.id.txtNombreDispositivo));
        assertEquals("MAC: 00:11:22:33:44:02", text(watch, R.id.txtDireccionMac));
        assertEquals("RSSI: -60 dBm", text(watch, R.id.txtRssi));
        assertEquals("Signal strength: Excellent", text(watch, R.id.txtIntensidadSignal));
        assertEquals("Device: Speaker", text(row(screen, 1), R.id.txtNombreDispositivo));
        assertEquals("RSSI: -90 dBm", text(row(screen, 1), R.id.txtRssi));

        watch.findViewById(R.id.cardClick).performClick();
        // The row's intent is read from the application shadow, and building the meter with it
        // hands over the name, MAC and RSSI.
        Intent meter = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        MedidorEspecifico meterScreen = Robolectric.buildActivity(MedidorEspecifico.class, meter).setup().get();
        assertEquals("Watch", ((TextView) meterScreen.findViewById(R.id.txtDispositivo)).getText().toString());
        assertEquals("00:11:22:33:44:02", ((TextView) meterScreen.findViewById(R.id.txtMAC)).getText().toString());
        assertEquals("-60 dBm", ((TextView) meterScreen.findViewById(R.id.txtRSSI)).getText().toString());
        assertEquals("Signal strength: Excellent", ((TextView) meterScreen.findViewById(R.id.txtIntensidadSignal)).getText().toString());
        // One second lets the circle's animation finish; -60 dBm is above -71, so progress reaches
        // the full 100.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        float progress = ReflectionHelpers.getField(meterScreen.circleProgressView, "progress");
        assertEquals(100f, progress, 0);
    }

    /** The system's proxy for the profile, which lists the devices as connected. */
    private void connectedUnder(int profile, BluetoothDevice... devices) {
        List<BluetoothDevice> connected = Arrays.asList(devices);
        shadowOf(adapter).setProfileProxy(profile, (BluetoothProfile) Proxy.newProxyInstance(
                BluetoothProfile.class.getClassLoader(), new Class<?>[]{BluetoothProfile.class},
                (proxy, method, args) -> method.getName().equals("equals") ? proxy == args[0] : connected));
    }

    /**
     * Fails unless exactly one GATT client was opened for the device, then returns that client.
     */
    private static BluetoothGatt onlyClientOf(BluetoothDevice device) {
        assertEquals(1, shadowOf(device).getBluetoothGatts().size());
        return shadowOf(device).getBluetoothGatts().get(0);
    }

    @Test
    public void aHeadsetUnderTwoProfilesIsReadOnceAndListedOnTheMainThread() throws InterruptedException {
        BluetoothDevice headset = device("00:11:22:33:44:06", "Headset");
        // The same headset is connected under both A2DP and HEADSET, and onlyClientOf then checks
        // that it still gets a single client.
        connectedUnder(BluetoothProfile.A2DP, headset);
        connectedUnder(BluetoothProfile.HEADSET, headset);
        BluetoothStrengthActivity screen = openGranted();
        screen.findViewById(R.id.animacionActualizar).performClick();
        BluetoothGatt gatt = onlyClientOf(headset);
        // The read completes on a binder thread.
        Thread binder = new Thread(() -> shadowOf(gatt).getGattCallback().onReadRemoteRssi(gatt, -10, BluetoothGatt.GATT_SUCCESS));
        binder.start();
        binder.join();
        // Nothing is listed yet, because the screen hands the result to the main thread instead of
        // changing the list on the caller's thread.
        assertTrue(screen.foundDevices.isEmpty());
        ShadowLooper.idleMainLooper(10, TimeUnit.SECONDS);
        assertEquals("Headset", screen.foundDevices.get(0).getName());
        // The listed RSSI is expected to be -72, not the -10 the read reported.
        assertEquals(-72, screen.foundDevices.get(0).getRssi());
    }

    @Test
    public void gattClientsCloseWhenTheirReadFailsOrTheScreenCloses() {
        BluetoothDevice failing = device("00:11:22:33:44:07", "Speaker");
        BluetoothDevice away = device("00:11:22:33:44:08", "Watch");
        // No location result is fed here, yet with the adapter on, refresh still opens a client
        // for each connected device.
        connectedUnder(BluetoothProfile.A2DP, failing, away);
        shadowOf(adapter).setEnabled(true);
        ActivityController<BluetoothStrengthActivity> strength = Robolectric.buildActivity(BluetoothStrengthActivity.class).setup();
        strength.get().findViewById(R.id.animacionActualizar).performClick();
        BluetoothGatt failed = onlyClientOf(failing);
        // A failed read closes its client at once.
        shadowOf(failed).getGattCallback().onReadRemoteRssi(failed, 0, BluetoothGatt.GATT_FAILURE);
        assertTrue(shadowOf(failed).isClosed());
        // The other device stays out of range, so its auto-connecting client waits until the screen closes.
        ShadowLooper.idleMainLooper(10, TimeUnit.SECONDS);
        assertFalse(shadowOf(onlyClientOf(away)).isClosed());
        // Destroying the screen closes the client that was left waiting.
        strength.pause().stop().destroy();
        assertTrue(shadowOf(onlyClientOf(away)).isClosed());
    }

    @Test
    public void signalLevelsChangeAtTheirBoundaries() {
        BluetoothStrengthActivity screen = openGranted();
        screen.findViewById(R.id.animacionActualizar).performClick();
        // The values come in pairs one dBm apart that straddle each boundary: -71 and -72, -87 and
        // -88, -97 and -98, -111 and -112.
        int[] rssi = {-71, -72, -87, -88, -97, -98, -111, -112};
        for (int i = 0; i < rssi.length; i++) {
            found(device("00:11:22:33:44:1" + i, "Device " + i), rssi[i]);
        }
        ShadowLooper.idleMainLooper(10, TimeUnit.SECONDS);
        // Each pair splits across a level change: -71 is level 1 and -72 level 2, -87 is 2 and -88
        // is 3, -97 is 3 and -98 is 4, -111 is 4 and -112 is 5.
        int[] level = {1, 2, 2, 3, 3, 4, 4, 5};
        for (int i = 0; i < rssi.length; i++) {
            // The devices were reported strongest first, so foundDevices keeps the same order as
            // the rssi array.
            assertEquals(rssi[i], screen.foundDevices.get(i).getRssi());
            assertEquals(level[i], screen.foundDevices.get(i).getSignalLevel());
        }
    }

    @Test
    public void emptyScanBondChangeAndDeniedPermissionTellTheUser() {
        BluetoothStrengthActivity screen = openGranted();
        screen.findViewById(R.id.animacionActualizar).performClick();
        // With nothing reported, the scan ends with a toast saying no devices were found.
        ShadowLooper.idleMainLooper(10, TimeUnit.SECONDS);
        assertEquals("No devices found.", ShadowToast.getTextOfLatestToast());

        BluetoothDevice paired = device("00:11:22:33:44:05", "Speaker");
        shadowOf(paired).setBondState(BluetoothDevice.BOND_BONDED);
        // A change to BONDED, sent through the screen's receiver, shows a pairing toast.
        screen.sendBroadcast(new Intent(BluetoothDevice.ACTION_BOND_STATE_CHANGED).putExtra(BluetoothDevice.EXTRA_DEVICE, paired));
        ShadowLooper.idleMainLooper();
        assertEquals("Pairing completed", ShadowToast.getTextOfLatestToast());

        // A denied location result finishes the screen.
        screen.onRequestPermissionsResult(1, LOCATION, new int[]{PackageManager.PERMISSION_DENIED});
        assertTrue(screen.isFinishing());
    }

    @Test
    public void rssiToProgressSpansMinus111ToMinus71() {
        // rssiToProgress is called on an instance built with new, with no activity setup.
        MedidorEspecifico meter = new MedidorEspecifico();
        // -111 maps to 0, -71 to 100 and -91, halfway between, to 50; values beyond either end
        // clamp to 0 or 100.
        assertEquals(0, meter.rssiToProgress(-111, 101));
        assertEquals(0, meter.rssiToProgress(-130, 101));
        assertEquals(50, meter.rssiToProgress(-91, 101));
        assertEquals(100, meter.rssiToProgress(-71, 101));
        assertEquals(100, meter.rssiToProgress(-40, 101));
    }
}
