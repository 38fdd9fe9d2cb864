/*
 * Checks ScanResult's distance, progress, levels and range against RSSI cases worked by hand, and
 * its icons for each device class, using Robolectric shadow devices.
 */
package app.scan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothClass;
import android.bluetooth.BluetoothDevice;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBluetoothDevice;

import monster.cloud.guitarphotoeditor.R;

@RunWith(RobolectricTestRunner.class)
public class ScanResultTest {

    /**
     * Every case shares one address and has exactly one update.
     */
    private static ScanResult seen(int rssi) {
        ScanResult result = new ScanResult(ShadowBluetoothDevice.newInstance("00:11:22:33:44:55"));
        result.update(rssi);
        return result;
    }

    @Test
    public void distanceAndNearnessFollowTheRssi() {
        // -59 gives 1 m and progress round(97.14) = 97. Level is min(4, 97 / 20) = 4, and the
        // signal level is 121 / 25 = 4.
        ScanResult atOneMetre = seen(-59);
        assertEquals(1.0, atOneMetre.getDistance(), 1e-9);
        assertEquals(97, atOneMetre.getProgress());
        assertEquals(4, atOneMetre.getLevel());
        assertEquals(4, atOneMetre.getSignalLevel());
        assertTrue(atOneMetre.isInRange());

        // -79 gives 10 m and progress round(71.43) = 71. Level is 71 / 20 = 3, and the signal
        // level is 95 / 25 = 3.
        ScanResult tenTimesFurther = seen(-79);
        assertEquals(10.0, tenTimesFurther.getDistance(), 1e-9);
        assertEquals(71, tenTimesFurther.getProgress());
        assertEquals(3, tenTimesFurther.getLevel());
        assertEquals(3, tenTimesFurther.getSignalLevel());

        // -89 gives about 31.6 m, still inside 35 m. Progress is round(9.65) = 10, level is 0, and
        // the signal level is 34 / 25 = 1.
        ScanResult nearTheEdge = seen(-89);
        assertEquals(10, nearTheEdge.getProgress());
        assertEquals(0, nearTheEdge.getLevel());
        assertEquals(1, nearTheEdge.getSignalLevel());
        assertTrue(nearTheEdge.isInRange());
    }

    @Test
    public void beyondThirtyFiveMetresOrNotFoundAgainIsOutOfRange() {
        // -90 gives about 35.5 m, so progress is 0 and the signal level is 24 / 25 = 0.
        ScanResult beyond = seen(-90);
        assertTrue(beyond.getDistance() >= ScanResult.MAX_RANGE);
        assertEquals(0, beyond.getProgress());
        assertEquals(0, beyond.getSignalLevel());
        assertFalse(beyond.isInRange());

        // -60 gives about 1.12 m. Clearing found alone puts the result out of range, and the next
        // update brings it back.
        ScanResult lost = seen(-60);
        lost.setFound(false);
        assertFalse(lost.isInRange());
        lost.update(-60);
        assertTrue(lost.isInRange());
    }

    @Test
    public void deviceClassGivesTheIconOfThePairedList() {
        // AUDIO_VIDEO_VCR is not among the switch's cases, so it falls to the unknown icon.
        int[][] classToIcon = {
                {BluetoothClass.Device.AUDIO_VIDEO_HEADPHONES, R.drawable.ic_headphone_icon},
                {BluetoothClass.Device.COMPUTER_LAPTOP, R.drawable.ic_computer},
                {BluetoothClass.Device.PHONE_SMART, R.drawable.ic_phone},
                {BluetoothClass.Device.WEARABLE_WRIST_WATCH, R.drawable.ic_wearable},
                {BluetoothClass.Device.AUDIO_VIDEO_VCR, R.drawable.ic_unknown}};
        for (int[] pair : classToIcon) {
            BluetoothDevice device = ShadowBluetoothDevice.newInstance("00:11:22:33:44:55");
            shadowOf(device).setBluetoothClass(new BluetoothClass(pair[0]));
            assertEquals(pair[1], new ScanResult(device).getIconResId());
        }
        // A device with no class set also gets the unknown icon.
        assertEquals(R.drawable.ic_unknown, new ScanResult(ShadowBluetoothDevice.newInstance("00:11:22:33:44:56")).getIconResId());
    }
}
