/*
 * Holds one scanned device's name, MAC, signal level and RSSI as an immutable value, set once in
 * the constructor and read back through getters.
 */
package app.model;

/**
 * A device found by the signal strength scan: its name, MAC, signal level (1 strongest .. 5) and
 * RSSI in dBm.
 */
public class DeviceInfo {

    private final String name;
    private final String mac;
    private final int signalLevel;
    private final int rssi;

    public DeviceInfo(String name, String mac, int signalLevel, int rssi) {
        this.name = name;
        this.mac = mac;
        this.signalLevel = signalLevel;
        this.rssi = rssi;
    }

    public String getName() {
        return name;
    }

    public String getMac() {
        return mac;
    }

    public int getSignalLevel() {
        return signalLevel;
    }

    public int getRssi() {
        return rssi;
    }
}
