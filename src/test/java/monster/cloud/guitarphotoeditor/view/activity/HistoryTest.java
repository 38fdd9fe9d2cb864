/*
 * Drives the finder screen to save two found devices with location fixes, then checks that the
 * history screen lists them from ScanDatabase, deletes one row, opens a map for another and still
 * shows the deletion after reopening. The database is a static singleton, so each test ends by
 * closing it and clearing its instance. saveFound must run while the ScanAct it is given is
 * showing the finder list, because it clicks rows by adapter position.
 */
package monster.cloud.guitarphotoeditor.view.activity;

import static monster.cloud.guitarphotoeditor.view.activity.FinderTest.device;
import static monster.cloud.guitarphotoeditor.view.activity.FinderTest.found;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.location.Location;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.util.concurrent.TimeUnit;

import app.util.ScanDatabase;
import monster.cloud.guitarphotoeditor.R;

@RunWith(RobolectricTestRunner.class)
public class HistoryTest {

    /**
     * Without closing and nulling the static instance, the next test would get the same database
     * object, still holding this test's rows.
     */
    @After
    public void forgetDatabase() {
        ScanDatabase.getInstance(RuntimeEnvironment.getApplication()).close();
        ReflectionHelpers.setStaticField(ScanDatabase.class, "instance", null);
    }

    /** Opens the device's detail from the finder list, closes it, and then a location fix arrives for it. */
    private static void saveFound(ScanAct scan, int row, double latitude, double longitude) {
        RecyclerView list = scan.findViewById(R.id.rc_devices);
        // The finder list is laid out only after the main looper runs, and
        // findViewHolderForAdapterPosition returns null before that.
        ShadowLooper.idleMainLooper();
        list.findViewHolderForAdapterPosition(row).itemView.performClick();
        ShadowLooper.idleMainLooper();
        scan.onBackPressed();
        // Lets delayed work from closing the detail run, up to 300 ms, before the fix is injected.
        ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
        Location location = new Location("gps");
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        // The fix is set directly on the detail view rather than coming from a location provider,
        // so saveLocation stores exactly these coordinates.
        scan.detailView.location = location;
        scan.detailView.saveLocation();
    }

    private static RecyclerView openHistory() {
        HistoryAct history = Robolectric.buildActivity(HistoryAct.class).setup().get();
        ShadowLooper.idleMainLooper();
        return history.findViewById(R.id.rc_devices);
    }

    /**
     * Rows are matched by their shown name because the history order is not asserted; a missing
     * name fails the test instead of returning null.
     */
    private static View rowNamed(RecyclerView list, String name) {
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (name.equals(((TextView) row.findViewById(R.id.tv_device)).getText().toString())) return row;
        }
        throw new AssertionError("no row " + name);
    }

    @Test
    public void foundDevicesAreListedDeletedAndOpenedOnAMap() {
        ScanAct scan = Robolectric.buildActivity(ScanAct.class).setup().get();
        ShadowLooper.idleMainLooper();
        found(device("00:11:22:33:44:01", "Speaker"), -59);
        found(device("00:11:22:33:44:02", "Watch"), -79);
        // Speaker is row 0 and gets the Greenwich fix; Watch, row 1, gets the New York one.
        saveFound(scan, 0, 51.4769, -0.0005);
        saveFound(scan, 1, 40.71, -74.0);

        RecyclerView list = openHistory();
        assertEquals(2, list.getAdapter().getItemCount());
        View watch = rowNamed(list, "Watch");
        // Watch was reported at -79 dBm, and its row is expected to read 10.0 followed by Metter,
        // formatted with the default locale.
        assertEquals(String.format("%.1f Metter", 10.0), ((TextView) watch.findViewById(R.id.tv_distance)).getText().toString());
        assertTrue(((TextView) watch.findViewById(R.id.tv_first_time)).getText().toString().matches("\\d+ sec"));
        assertTrue(((TextView) watch.findViewById(R.id.tv_last_time)).getText().toString().matches("\\d+ sec"));

        watch.findViewById(R.id.iv_delete).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(1, list.getAdapter().getItemCount());
        rowNamed(list, "Speaker").findViewById(R.id.iv_share).performClick();
        // The share icon's intent is read from the application shadow, not from an activity
        // shadow.
        Intent map = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, map.getAction());
        // Each coordinate is printed with six decimals, so -0.0005 becomes -0.000500, and the same
        // pair is repeated as the query.
        assertEquals("geo:51.476900,-0.000500?q=51.476900,-0.000500", map.getDataString());

        // A fresh activity reads the database again, which shows the delete was stored and not
        // only removed from the adapter.
        RecyclerView reopened = openHistory();
        assertEquals(1, reopened.getAdapter().getItemCount());
        rowNamed(reopened, "Speaker");
    }

    @Test
    public void emptyHistoryOpensAsAnEmptyList() {
        assertEquals(0, openHistory().getAdapter().getItemCount());
    }
}
