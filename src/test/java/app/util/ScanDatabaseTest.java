/*
 * Checks ScanDatabase's upsert, newest-first ordering and single-id delete against a Robolectric
 * database.
 */
package app.util;

import static org.junit.Assert.assertEquals;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;

import app.scan.ScanResult;

@RunWith(RobolectricTestRunner.class)
public class ScanDatabaseTest {

    @After
    public void forgetDatabase() {
        // Closes the shared helper and clears the singleton, so the next test opens a new helper
        // on its own application.
        ScanDatabase.getInstance(RuntimeEnvironment.getApplication()).close();
        ReflectionHelpers.setStaticField(ScanDatabase.class, "instance", null);
    }

    @Test
    public void aSecondUpdateOfTheSameIdKeepsFirstSeenReplacesTheRestAndDeleteRemovesOnlyThatId() {
        ScanDatabase database = ScanDatabase.getInstance(RuntimeEnvironment.getApplication());
        database.update(new ScanResult("A", "Speaker", 2.5, 1000, 2000, 1.0, 2.0));
        database.update(new ScanResult("B", "Watch", 9.0, 1000, 1500, 3.0, 4.0));
        // Same id A with a newer last_seen and a different first_seen of 2800. The update matches
        // one row, so the stored first_seen stays 1000.
        database.update(new ScanResult("A", "Speaker", 1.5, 2800, 3000, 5.5, 6.5));

        List<ScanResult> all = database.getAll();
        assertEquals(2, all.size());
        // Ordered by last_seen DESC, so A at 3000 comes before B at 1500.
        ScanResult speaker = all.get(0);
        assertEquals("A", speaker.getId());
        assertEquals(1.5, speaker.getDistance(), 0);
        assertEquals(1000, speaker.getFirstSeenTime());
        assertEquals(3000, speaker.getLastSeenTime());
        assertEquals(5.5, speaker.getLatitude(), 0);
        assertEquals(6.5, speaker.getLongitude(), 0);

        database.delete(speaker);
        all = database.getAll();
        assertEquals(1, all.size());
        assertEquals("B", all.get(0).getId());
    }
}
