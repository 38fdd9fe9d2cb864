/*
 * Tracks one Bluetooth device's sighting state, built either from a live device or from a stored
 * history row. update(rssi) is the only step that derives distance and progress and stamps the
 * times. getLevel, getSignalLevel and isInRange all read from progress, distance and found. A
 * caller clears found with setFound(false), and the next update sets it again and restarts
 * foundTime. setProgress overrides progress without touching distance.
 */
package app.scan;

import static android.bluetooth.BluetoothClass.Device.*;

import android.bluetooth.BluetoothClass;
import android.bluetooth.BluetoothDevice;

import monster.cloud.guitarphotoeditor.R;

/**
 * One device seen by the finder, keyed by its address. Each sighting's RSSI gives the distance,
 * and the distance gives the nearness: progress 0..100, level 0..4 and the signal icon's level.
 */
public class ScanResult {

    /** The list's edge of range, in metres. */
    public static final double MAX_RANGE = 35;
    /** The RSSI at one metre, in dBm. */
    private static final int RSSI_AT_ONE_METRE = -59;

    private final String id;
    private final String name;
    /**
     * Starts at the unknown icon, which the stored-result constructor leaves in place.
     */
    private int iconResId = R.drawable.ic_unknown;
    /**
     * Stays 0 until the first update, or holds the stored value for a history row.
     */
    private double distance;
    private int progress;
    private boolean found;
    /**
     * Stamped by the first update after found was false.
     */
    private long foundTime;
    private long firstSeenTime;
    private long lastSeenTime;
    private double latitude;
    private double longitude;

    /**
     * Stamps firstSeenTime now. Distance stays 0 and found stays false until update is called.
     */
    public ScanResult(BluetoothDevice device) {
        this.id = device.getAddress();
        this.name = device.getName();
        this.iconResId = iconFor(device.getBluetoothClass());
        this.firstSeenTime = System.currentTimeMillis();
    }

    /** A stored result, as the history keeps it. */
    public ScanResult(String id, String name, double distance, long firstSeenTime, long lastSeenTime,
                      double latitude, double longitude) {
        this.id = id;
        this.name = name;
        this.distance = distance;
        this.firstSeenTime = firstSeenTime;
        this.lastSeenTime = lastSeenTime;
        this.latitude = latitude;
        this.longitude = longitude;
    }

    /** The same device classes give the same icons as the paired devices list. */
    private static int iconFor(BluetoothClass bluetoothClass) {
        // A device that reports no class gets the unknown icon before the switch is reached.
        if (bluetoothClass == null) return R.drawable.ic_unknown;
        switch (bluetoothClass.getDeviceClass()) {
            case AUDIO_VIDEO_CAMCORDER: case AUDIO_VIDEO_HANDSFREE: case AUDIO_VIDEO_HEADPHONES:
            case AUDIO_VIDEO_LOUDSPEAKER: case AUDIO_VIDEO_HIFI_AUDIO: case AUDIO_VIDEO_MICROPHONE:
            case AUDIO_VIDEO_UNCATEGORIZED: case AUDIO_VIDEO_VIDEO_DISPLAY_AND_LOUDSPEAKER:
            case AUDIO_VIDEO_WEARABLE_HEADSET: case AUDIO_VIDEO_VIDEO_MONITOR: case AUDIO_VIDEO_CAR_AUDIO:
                return R.drawable.ic_headphone_icon;
            case COMPUTER_DESKTOP: case COMPUTER_LAPTOP: case COMPUTER_SERVER: case COMPUTER_WEARABLE:
            case COMPUTER_UNCATEGORIZED:
                return R.drawable.ic_computer;
            case PHONE_CELLULAR: case PHONE_CORDLESS: case PHONE_ISDN: case PHONE_MODEM_OR_GATEWAY:
            case PHONE_SMART: case PHONE_UNCATEGORIZED:
                return R.drawable.ic_phone;
            case WEARABLE_WRIST_WATCH: case WEARABLE_HELMET: case WEARABLE_GLASSES: case WEARABLE_JACKET:
            case WEARABLE_PAGER: case WEARABLE_UNCATEGORIZED:
                return R.drawable.ic_wearable;
            default:
                return R.drawable.ic_unknown;
        }
    }

    /**
     * A new sighting. The distance follows the free-space path loss from the RSSI at one metre, so
     * -59 dBm is 1 m and every 20 dB less is ten times further; progress falls from 100 at the
     * device to 0 at MAX_RANGE and beyond.
     */
    public void update(int rssi) {
        long now = System.currentTimeMillis();
        // Worked numbers: -79 gives (-59 + 79) / 20 = 1, so 10 m. -89 gives 10^1.5, about 31.6 m.
        distance = Math.pow(10, (RSSI_AT_ONE_METRE - rssi) / 20.0);
        // 31.6 m gives round(100 * (1 - 0.903)) = 10. At -90 the distance is about 35.5 m, and the
        // check yields 0 instead of a negative value.
        progress = distance >= MAX_RANGE ? 0 : (int) Math.round(100 * (1 - distance / MAX_RANGE));
        // foundTime restarts only when the result was not found, so repeated sightings within one
        // scan keep the first time.
        if (!found) foundTime = now;
        found = true;
        lastSeenTime = now;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public int getIconResId() {
        return iconResId;
    }

    /** Estimated distance in metres. */
    public double getDistance() {
        return distance;
    }

    /** Nearness from 0 (out of range) to 100. */
    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }

    /** Nearness in five steps, 0 for progress under 20 up to 4 for 80 and over. */
    public int getLevel() {
        // progress / 20 is 5 at 100, so min caps the result at 4. For example, 97 gives 4 and 71
        // gives 3.
        return Math.min(4, progress / 20);
    }

    /** The signal icon's level: 0 at progress 0, then 1..4 by quarters. */
    public int getSignalLevel() {
        // Adding 24 makes the division round up: 1..25 gives 1, 26..50 gives 2, 76..100 gives 4,
        // and 0 stays 0.
        return (progress + 24) / 25;
    }

    /** Found in the current scan and nearer than MAX_RANGE. */
    public boolean isInRange() {
        // Both tests are needed: after setFound(false) the result is out of range even though
        // distance keeps its last value.
        return found && distance < MAX_RANGE;
    }

    public boolean isFound() {
        return found;
    }

    public void setFound(boolean found) {
        this.found = found;
    }

    public void setFoundTime(long foundTime) {
        this.foundTime = foundTime;
    }

    public long getFirstSeenTime() {
        return firstSeenTime;
    }

    public long getLastSeenTime() {
        return lastSeenTime;
    }

    /** The last sighting is the last update. */
    public long getLastUpdateTime() {
        // Returns the same field as getLastSeenTime.
        return lastSeenTime;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }
}
