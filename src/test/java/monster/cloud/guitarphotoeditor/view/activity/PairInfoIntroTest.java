/*
 * Tests three screens. The paired-device list shows each bonded device with an icon chosen from
 * its Bluetooth class and toggles its bond. The Bluetooth info screen fills in the adapter's name,
 * address, state, scan mode and profiles, including when the adapter finishes turning on only
 * later. In the intro pager, the Next button, the dots and Skip drive the pages and end the
 * screen. The helpers read a TextView's text and the resource id an ImageView's drawable was
 * created from, so icons are compared by resource rather than by pixels.
 */
package monster.cloud.guitarphotoeditor.view.activity;

import static monster.cloud.guitarphotoeditor.view.activity.FinderTest.device;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothClass;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowBluetoothAdapter;
import org.robolectric.shadows.ShadowLooper;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import monster.cloud.guitarphotoeditor.R;

@RunWith(RobolectricTestRunner.class)
public class PairInfoIntroTest {

    /**
     * Every test works on the single default adapter and shapes it through its shadow before
     * building the screen under test.
     */
    private final BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    private static int imageRes(View view, int id) {
        // getCreatedFromResId gives the drawable resource the image was loaded from, which is what
        // the icon assertions compare.
        return shadowOf(((ImageView) view.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void pairedDevicesShowTheirClassIconAndUnpairOrPair() {
        // Granted before the screen is built, because the list reads bonded devices and changes
        // bonds.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT);
        Map<String, Integer> icons = new HashMap<>();
        icons.put("Headphones", R.drawable.ic_headphone_icon);
        icons.put("Laptop", R.drawable.ic_computer);
        icons.put("Phone", R.drawable.ic_phone);
        icons.put("Watch", R.drawable.ic_wearable);
        // TOY_ROBOT has no dedicated icon, so this entry checks the fallback icon.
        icons.put("Toy", R.drawable.ic_unknown);
        // classes and names are parallel arrays: the device at index i gets names[i] and
        // classes[i], and its MAC ends in 0i, from 00 for Headphones to 04 for Toy.
        int[] classes = {BluetoothClass.Device.AUDIO_VIDEO_HEADPHONES, BluetoothClass.Device.COMPUTER_LAPTOP,
                BluetoothClass.Device.PHONE_SMART, BluetoothClass.Device.WEARABLE_WRIST_WATCH,
                BluetoothClass.Device.TOY_ROBOT};
        String[] names = {"Headphones", "Laptop", "Phone", "Watch", "Toy"};
        Set<BluetoothDevice> bonded = new HashSet<>();
        BluetoothDevice headphonesDevice = null;
        for (int i = 0; i < names.length; i++) {
            BluetoothDevice device = device("00:11:22:33:44:0" + i, names[i]);
            shadowOf(device).setBluetoothClass(new BluetoothClass(classes[i]));
            shadowOf(device).setBondState(BluetoothDevice.BOND_BONDED);
            // setCreatedBond(true) lets the device's next createBond call report success; the
            // headphones need it set again before they are paired a second time below.
            shadowOf(device).setCreatedBond(true);
            bonded.add(device);
            if (i == 0) headphonesDevice = device;
        }
        shadowOf(adapter).setBondedDevices(bonded);

        PairDeviceAct screen = Robolectric.buildActivity(PairDeviceAct.class).setup().get();
        RecyclerView list = screen.findViewById(R.id.rvAvailableDevice);
        ShadowLooper.idleMainLooper();
        // All five bonded devices must be laid out as rows at once.
        assertEquals(5, list.getChildCount());
        View headphones = null;
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            String name = text(row, R.id.deviceName);
            assertEquals((int) icons.get(name), imageRes(row, R.id.bluetoothDeviceType));
            assertTrue(text(row, R.id.deviceMAC).startsWith("00:11:22:33:44:0"));
            // Every row starts as bonded, so each label offers Unpair, the action its button would
            // take.
            assertEquals("Unpair", text(row, R.id.txtBondStatus));
            if (name.equals("Headphones")) headphones = row;
        }
        // Clicking Unpair removes the bond, so the row flips to Pair and the device reports
        // BOND_NONE.
        headphones.findViewById(R.id.btnPair).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("Pair", text(headphones, R.id.txtBondStatus));
        assertEquals(BluetoothDevice.BOND_NONE, headphonesDevice.getBondState());
        // createBond is made to succeed again, so the second click pairs the device and the row
        // returns to Unpair.
        shadowOf(headphonesDevice).setCreatedBond(true);
        headphones.findViewById(R.id.btnPair).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("Unpair", text(headphones, R.id.txtBondStatus));

        // The pairing fails after it started: the system reports the device unbonded, and the row follows.
        shadowOf(headphonesDevice).setBondState(BluetoothDevice.BOND_NONE);
        // Sending through the screen lets the bond-state receiver it registered see the change.
        screen.sendBroadcast(new Intent(BluetoothDevice.ACTION_BOND_STATE_CHANGED).putExtra(BluetoothDevice.EXTRA_DEVICE, headphonesDevice));
        ShadowLooper.idleMainLooper();
        assertEquals("Pair", text(headphones, R.id.txtBondStatus));
    }

    /** A phone's adapter: enable() only starts turning it on, and the system reports it on later. */
    @Implements(BluetoothAdapter.class)
    public static class TurningOnAdapter extends ShadowBluetoothAdapter {
        @Implementation
        protected boolean enable() {
            // enable() returns true while the state is still TURNING_ON, so a screen that reads
            // the adapter right after enable() finds it not yet on.
            setState(BluetoothAdapter.STATE_TURNING_ON);
            return true;
        }
    }

    @Test
    @Config(shadows = TurningOnAdapter.class)
    public void bluetoothInfoLoadsOnceTheAdapterIsOn() {
        shadowOf(adapter).setState(BluetoothAdapter.STATE_OFF);
        shadowOf(adapter).setAddress("AA:BB:CC:DD:EE:FF");
        MyBluetoothInfoActivity screen = Robolectric.buildActivity(MyBluetoothInfoActivity.class).setup().get();
        View root = screen.getWindow().getDecorView();
        // While the adapter is only turning on, the address field stays empty.
        assertEquals("", text(root, R.id.txtAddress));
        shadowOf(adapter).setState(BluetoothAdapter.STATE_ON);
        // The shadow state is set to ON before the broadcast, so a screen that reads the adapter
        // on receiving it finds the adapter on.
        screen.sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED).putExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_ON));
        ShadowLooper.idleMainLooper();
        assertEquals("AA:BB:CC:DD:EE:FF", text(root, R.id.txtAddress));
        assertEquals("On", text(root, R.id.txtState));
    }

    @Test
    public void noPairedDeviceShowsTheNoDeviceText() {
        // The bonded set is empty, so the list has no rows and the no-device text must be visible.
        shadowOf(adapter).setBondedDevices(new HashSet<>());
        PairDeviceAct screen = Robolectric.buildActivity(PairDeviceAct.class).setup().get();
        assertEquals(View.VISIBLE, screen.findViewById(R.id.txtNoDeviceFound).getVisibility());
    }

    @Test
    public void bluetoothInfoShowsTheAdapter() {
        shadowOf(adapter).setEnabled(true);
        adapter.setName("My phone");
        shadowOf(adapter).setAddress("AA:BB:CC:DD:EE:FF");
        // Discovery is left off, so the Discovering field reads False, and the scan mode is shown
        // by its constant's name.
        shadowOf(adapter).setScanMode(BluetoothAdapter.SCAN_MODE_CONNECTABLE_DISCOVERABLE);
        MyBluetoothInfoActivity screen = Robolectric.buildActivity(MyBluetoothInfoActivity.class).setup().get();
        View root = screen.getWindow().getDecorView();
        assertEquals("My phone", text(root, R.id.txtName));
        assertEquals("AA:BB:CC:DD:EE:FF", text(root, R.id.txtAddress));
        assertEquals("On", text(root, R.id.txtState));
        assertEquals("False", text(root, R.id.txtDiscovering));
        assertEquals("CONNECTABLE_DISCOVERABLE", text(root, R.id.txtScanMode));

        // scanModeName maps each scan-mode constant to its name, and an unknown value such as -1
        // to an empty string.
        assertEquals("CONNECTABLE", screen.scanModeName(BluetoothAdapter.SCAN_MODE_CONNECTABLE));
        assertEquals("NONE", screen.scanModeName(BluetoothAdapter.SCAN_MODE_NONE));
        assertEquals("", screen.scanModeName(-1));
        // appendProfileName adds one line per known profile UUID to the supported-profiles text.
        // Here the first two add the A2DP source and serial port lines and the unknown third adds
        // nothing, so those two lines end the text.
        screen.appendProfileName("0000110a-0000-1000-8000-00805f9b34fb");
        screen.appendProfileName("00001101-0000-1000-8000-00805f9b34fb");
        screen.appendProfileName("0000ffff-0000-1000-8000-00805f9b34fb");
        assertTrue(text(root, R.id.txtProfileSupported).endsWith("\nA2DP - SRC\nSerial Port(SPP)"));
    }

    @Test
    public void introPagesFollowNextAndTheDotsUntilGotIt() {
        IntroAct intro = Robolectric.buildActivity(IntroAct.class).setup().get();
        ViewPager pager = intro.findViewById(R.id.viewPager);
        // The pager holds four pages, with one dot per page marking the current one.
        assertEquals(4, pager.getAdapter().getCount());
        int[] dots = {R.id.e1, R.id.e2, R.id.e3, R.id.e4};
        View root = intro.getWindow().getDecorView();
        // The pager starts on page 0, and each Next moves one page, so after three clicks it is on
        // the last page.
        for (int page = 1; page < 4; page++) {
            intro.findViewById(R.id.btnNextClick).performClick();
            ShadowLooper.idleMainLooper();
            assertEquals(page, pager.getCurrentItem());
            for (int dot = 0; dot < 4; dot++) {
                // Only the current page's dot is filled; the other three stay plain.
                assertEquals(dot == page ? R.drawable.dot_fill : R.drawable.dot, imageRes(root, dots[dot]));
            }
        }
        // On the last page the button reads GOT IT, and the next click finishes the intro instead
        // of moving on.
        assertEquals("GOT IT", text(root, R.id.btnTitle));
        intro.findViewById(R.id.btnNextClick).performClick();
        assertTrue(intro.isFinishing());

        IntroAct skipped = Robolectric.buildActivity(IntroAct.class).setup().get();
        // Skip finishes the intro straight from the first page.
        skipped.findViewById(R.id.btnSkip).performClick();
        assertTrue(skipped.isFinishing());
    }

    @Test
    public void introPageKeepsItsImageWhenRotated() throws InterruptedException {
        ActivityController<IntroAct> intro = Robolectric.buildActivity(IntroAct.class).setup();
        // recreate runs the activity through a configuration change, as a rotation would, which
        // rebuilds its fragments.
        intro.recreate();
        ImageView image = intro.get().getSupportFragmentManager().getFragments().get(0).getView().findViewById(R.id.image);
        // Glide decodes on its own threads and then hands the image to the main thread.
        for (int wait = 0; wait < 250 && image.getDrawable() == null; wait++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        assertNotNull(image.getDrawable());
    }
}
