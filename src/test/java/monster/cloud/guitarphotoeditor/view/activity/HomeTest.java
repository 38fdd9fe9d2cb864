/*
 * Checks the home screen. Setup turns a disabled Bluetooth adapter on, each tile starts its own
 * screen, and that screen can be built from the started intent. The tests also check that the main
 * screens open and close when the device has no Bluetooth, and that the up arrow finishes a
 * screen.
 */
package monster.cloud.guitarphotoeditor.view.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.content.pm.PackageManager;

import androidx.appcompat.app.AppCompatActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBluetoothAdapter;
import org.robolectric.shadows.ShadowLooper;

import monster.cloud.guitarphotoeditor.R;
import monster.cloud.guitarphotoeditor.monsterCloudUtils.Myapplication;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {

    @Test
    public void homeTurnsBluetoothOnAndEachTileOpensItsScreen() {
        assertTrue(RuntimeEnvironment.getApplication() instanceof Myapplication);
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(false);
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The adapter was disabled just before setup, so this proves the home screen enabled it.
        assertTrue(adapter.isEnabled());

        // tiles and screens are paired by index, so adding a tile means adding its screen at the
        // same position.
        int[] tiles = {R.id.llPairDevice, R.id.llBluetoothInfo, R.id.llBluetoothStrength,
                R.id.llHowtoUse, R.id.btnScanDevice, R.id.llHistory};
        Class<?>[] screens = {PairDeviceAct.class, MyBluetoothInfoActivity.class,
                BluetoothStrengthActivity.class, IntroAct.class, ScanAct.class, HistoryAct.class};
        for (int i = 0; i < tiles.length; i++) {
            home.findViewById(tiles[i]).performClick();
            // Reading the next started activity also removes it, so each pass sees only the intent
            // from its own click.
            Intent next = shadowOf(home).getNextStartedActivity();
            assertEquals(screens[i].getName(), next.getComponent().getClassName());
            // Building the screen from the started intent hands it whatever extras home put there.
            Activity screen = Robolectric.buildActivity(screens[i].asSubclass(Activity.class), next).setup().get();
            ShadowLooper.idleMainLooper();
            assertTrue(screen.getWindow().getDecorView().isShown());
        }
    }

    @Test
    public void withoutBluetoothHardwareTheScreensStillOpen() {
        // The adapter reports no Bluetooth support, so every screen below must start without one.
        ShadowBluetoothAdapter.setIsBluetoothSupported(false);
        assertTrue(Robolectric.buildActivity(MainActivity.class).setup().get().getWindow().getDecorView().isShown());
        Robolectric.buildActivity(MyBluetoothInfoActivity.class).setup();
        // Running the scan screen through destroy checks that its teardown also copes without
        // Bluetooth.
        Robolectric.buildActivity(ScanAct.class).setup().pause().stop().destroy();
        BluetoothStrengthActivity strength = Robolectric.buildActivity(BluetoothStrengthActivity.class).setup().get();
        // The strength screen gets a granted location result for request code 1, and then its
        // refresh is pressed; neither may finish the screen.
        strength.onRequestPermissionsResult(1, new String[]{Manifest.permission.ACCESS_COARSE_LOCATION},
                new int[]{PackageManager.PERMISSION_GRANTED});
        strength.findViewById(R.id.animacionActualizar).performClick();
        assertFalse(strength.isFinishing());
    }

    @Test
    public void upArrowGoesBack() {
        AppCompatActivity screen = Robolectric.buildActivity(PairDeviceAct.class).setup().get();
        // Clicking the home menu item stands in for the toolbar's up arrow.
        shadowOf(screen).clickMenuItem(android.R.id.home);
        assertTrue(screen.isFinishing());
    }
}
