/*
 * Drives the whole finder screen under Robolectric. It uses the shadow Bluetooth adapter's
 * discovery flag, sends device-found and discovery-finished broadcasts to the application, and
 * idles the main looper by hand so the scanner, list, detail and radar react. Helpers build named
 * shadow devices, broadcast sightings, end a discovery and wait out its restart, fetch list rows,
 * tap views through the activity window and move radar dots. One test walks through list, detail,
 * radar and shutdown in turn; the other rebuilds the finder after recreation.
 */
package monster.cloud.guitarphotoeditor.view.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import app.devicescan.RadarFragment;
import app.scan.RadarDevice;
import monster.cloud.guitarphotoeditor.R;

@RunWith(RobolectricTestRunner.class)
public class FinderTest {

    /**
     * The shadow default adapter, whose discovery flag the assertions read.
     */
    private final BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();

    static BluetoothDevice device(String address, String name) {
        BluetoothDevice device = ShadowBluetoothDevice.newInstance(address);
        shadowOf(device).setName(name);
        return device;
    }

    static void found(BluetoothDevice device, int rssi) {
        // The RSSI is cast to short because the scanner reads it with getShortExtra. An int extra
        // would come back as the default, Short.MIN_VALUE.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(BluetoothDevice.ACTION_FOUND)
                .putExtra(BluetoothDevice.EXTRA_DEVICE, device).putExtra(BluetoothDevice.EXTRA_RSSI, (short) rssi));
        // Receivers run on the main looper, so idling delivers the broadcast before the caller
        // asserts.
        ShadowLooper.idleMainLooper();
    }

    /** The discovery ends; after ScanFragment's 5 s the next one starts. */
    private void endDiscovery() {
        // Cancelling first clears the discovering flag, so the later assertTrue proves a new start
        // rather than the old discovery.
        adapter.cancelDiscovery();
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(BluetoothAdapter.ACTION_DISCOVERY_FINISHED));
        ShadowLooper.idleMainLooper();
        assertFalse(adapter.isDiscovering());
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
        assertTrue(adapter.isDiscovering());
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private static View row(ScanAct scan, int position) {
        RecyclerView list = scan.findViewById(R.id.rc_devices);
        // Idling lets the RecyclerView lay out its latest data, so the view holder exists.
        ShadowLooper.idleMainLooper();
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** Touches the centre of the dot where the screen shows it, through the activity's window. */
    private static void tap(ScanAct scan, RadarDevice dot) {
        tap(scan, dot.getView(), dot.getView().getWidth() / 2f, dot.getView().getHeight() / 2f);
    }

    /** Touches the view at left, top where the screen shows it, through the activity's window. */
    private static void tap(ScanAct scan, View view, float left, float top) {
        int[] screen = new int[2];
        // Uses screen coordinates because the activity dispatches from its window root,
        // hit-testing through every view as a real touch would.
        view.getLocationOnScreen(screen);
        float x = screen[0] + left;
        float y = screen[1] + top;
        scan.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        scan.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, y, 0));
        ShadowLooper.idleMainLooper();
    }

    private static void place(RadarDevice dot, int x, int y) {
        dot.setX(x);
        dot.setY(y);
        dot.animate();
        // The move animation runs 300 ms, and a second of idling lets it end, so the view sits at
        // x, y.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
    }

    private static void back(ScanAct scan) {
        scan.onBackPressed();
        // Lets the fragment transaction from the back press commit.
        ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
    }

    /**
     * A fixed 360 by 640 dp screen at xxhdpi keeps the radar's size, and with it the band checks,
     * the same on every run.
     */
    @Test
    @Config(qualifiers = "w360dp-h640dp-xxhdpi")
    public void findsDevicesShowsTheirDetailAndPlacesThemOnTheRadar() {
        ActivityController<ScanAct> finder = Robolectric.buildActivity(ScanAct.class).setup();
        ScanAct scan = finder.get();
        ShadowLooper.idleMainLooper();
        // setup alone has started a discovery.
        assertTrue(adapter.isDiscovering());
        BluetoothDevice speaker = device("00:11:22:33:44:01", "Speaker");
        BluetoothDevice watch = device("00:11:22:33:44:02", "Watch");

        found(speaker, -59);
        found(watch, -80);
        // Same address, so this updates the speaker's result and the list stays at 2. -65 gives
        // 10^0.3, about 2.0 m. Progress is round(100 * (1 - 2.0 / 35)) = 94, and the signal level
        // is 118 / 25 = 4.
        found(speaker, -65);
        RecyclerView list = scan.findViewById(R.id.rc_devices);
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals("2 Devices found", ((TextView) scan.findViewById(R.id.tv_num_device)).getText().toString());
        View speakerRow = row(scan, 0);
        assertEquals("Speaker", text(speakerRow, R.id.tv_device));
        assertEquals(String.format("%.1f meter", 2.0), text(speakerRow, R.id.tv_distance));
        assertEquals("Just Now", text(speakerRow, R.id.tv_time));
        assertEquals(4, ((ImageView) speakerRow.findViewById(R.id.iv_cell)).getDrawable().getLevel());

        // A second scan finds only the speaker: the watch is out of range since its last sighting.
        endDiscovery();
        // -62 gives 10^0.15, about 1.41 m, and progress 96. The detail below shows this sighting.
        found(speaker, -62);
        endDiscovery();
        View watchRow = row(scan, 1);
        // The watch row shows "> 35m" and signal level 0, with its time counted in seconds since
        // the last sighting.
        assertEquals("> 35m", text(watchRow, R.id.tv_distance));
        assertTrue(text(watchRow, R.id.tv_time).matches("\\d+ sec ago"));
        assertEquals(0, ((ImageView) watchRow.findViewById(R.id.iv_cell)).getDrawable().getLevel());

        // Tapping a row opens its detail, which follows the device's next sightings.
        row(scan, 0).performClick();
        ShadowLooper.idleMainLooper();
        View detail = scan.detailView.getView();
        assertNotNull(detail);
        assertEquals("Speaker", text(detail, R.id.tv_title));
        // Progress 96 is level 4, shown as txt_lv0.
        assertEquals("96%", text(detail, R.id.tv_percent));
        assertEquals(scan.getString(R.string.txt_lv0), text(detail, R.id.tv_info));
        // -80 gives 10^1.05, about 11.2 m, and progress 68, which is level 3 and txt_lv1. The open
        // detail takes the change without being reopened.
        found(speaker, -80);
        assertEquals(String.format("%.1f Meter", 11.2), text(detail, R.id.tv_distance));
        assertEquals(scan.getString(R.string.txt_lv1), text(detail, R.id.tv_info));
        detail.findViewById(R.id.bt_found).performClick();
        assertEquals(scan.getString(R.string.txt_congratulation), text(detail, R.id.tv_info));
        back(scan);
        // Back removes the detail fragment.
        assertFalse(scan.detailView.isAdded());

        // The radar puts the near speaker in the bottom band and the far watch in the top one, every
        // dot inside it; a tap on a dot opens that device's detail.
        found(speaker, -60);
        // The speaker at -60 is about 1.1 m away, and the watch at -86 is 10^1.35, about 22.4 m.
        found(watch, -86);
        scan.findViewById(R.id.iv_detector).performClick();
        // A second of idling lets the radar open and its dots finish moving.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        View radar = scan.findViewById(R.id.fr_content);
        RadarDevice near = RadarFragment.devices.get(0);
        assertEquals("Speaker", text(near.getView(), R.id.tv_device));
        // Bands are measured over the radar's height less 150 px: the near dot in the bottom
        // third, the far one in the top third.
        int height = radar.getHeight() - 150;
        assertTrue(near.getY() >= 2 * height / 3);
        RadarDevice far = RadarFragment.devices.get(1);
        assertTrue(far.getY() < height / 3);
        // Every dot's view lies fully inside the radar.
        for (RadarDevice dot : RadarFragment.devices) {
            View view = dot.getView();
            assertTrue(view.getX() >= 0 && view.getX() + view.getWidth() <= radar.getWidth());
            assertTrue(view.getY() >= 0 && view.getY() + view.getHeight() <= radar.getHeight());
        }
        tap(scan, near);
        // The tag shows which fragment the tap opened.
        assertEquals("DETAIL_TAG", scan.currentTag);
        assertEquals("Speaker", text(scan.detailView.getView(), R.id.tv_title));
        back(scan);
        assertEquals("DETECTOR_TAG", scan.currentTag);
        tap(scan, far);
        assertEquals("Watch", text(scan.detailView.getView(), R.id.tv_title));

        // The hit box is the dot itself: the later dot's corner 100 px above and left of the earlier
        // one's takes a tap at its own centre, and the space just above and left of a dot is empty.
        back(scan);
        // Each place call waits out its animation, so both views sit at these spots before the
        // taps.
        place(near, 300, 600);
        place(far, 200, 500);
        tap(scan, far);
        assertEquals("Watch", text(scan.detailView.getView(), R.id.tv_title));
        back(scan);
        tap(scan, near);
        assertEquals("Speaker", text(scan.detailView.getView(), R.id.tv_title));
        back(scan);
        // The far dot moves to 600,100, leaving 200,500 empty. That point lies 100 px above and
        // left of the near dot's corner at 300,600, and a tap there must open nothing.
        place(far, 600, 100);
        tap(scan, radar, 200, 500);
        assertEquals("DETECTOR_TAG", scan.currentTag);

        back(scan);
        // Back from the radar returns to the home tag, and the radar's content leaves the view
        // tree.
        assertEquals("HOMG_TAG", scan.currentTag);
        assertFalse(scan.findViewById(R.id.fr_content) != null);

        // The finder closes within 5 s of a discovery's end: no discovery runs on afterwards.
        adapter.cancelDiscovery();
        // This discovery end starts the 5 s wait for a restart, and the back press below finishes
        // the activity within that wait.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(BluetoothAdapter.ACTION_DISCOVERY_FINISHED));
        ShadowLooper.idleMainLooper();
        back(scan);
        assertTrue(scan.isFinishing());
        finder.pause().stop().destroy();
        // 6 s is past the 5 s delay, so a restart still pending after destroy would show up here.
        ShadowLooper.idleMainLooper(6, TimeUnit.SECONDS);
        assertFalse(adapter.isDiscovering());
        // After destroy, no registered receiver still listens for found-device broadcasts.
        for (ShadowApplication.Wrapper receiver : shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers())
            assertFalse(receiver.getIntentFilter().hasAction(BluetoothDevice.ACTION_FOUND));
    }

    @Test
    public void rotationWithTheDetailAndRadarOpenRebuildsTheFinder() {
        ActivityController<ScanAct> finder = Robolectric.buildActivity(ScanAct.class).setup();
        ShadowLooper.idleMainLooper();
        found(device("00:11:22:33:44:01", "Speaker"), -59);
        finder.get().findViewById(R.id.iv_detector).performClick();
        row(finder.get(), 0).performClick();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);

        // recreate rebuilds the activity as a rotation does, with the radar and detail fragments
        // restored.
        finder.recreate();
        ScanAct scan = finder.get();
        ShadowLooper.idleMainLooper();
        // The sighting reaches the new activity's scanner. Row 0 is expected to be the Watch, and
        // its detail opens in the rebuilt activity.
        found(device("00:11:22:33:44:02", "Watch"), -80);
        row(scan, 0).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("Watch", text(scan.detailView.getView(), R.id.tv_title));
    }
}
