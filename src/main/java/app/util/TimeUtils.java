/*
 * Turns elapsed milliseconds into short text in one unit.
 */
package app.util;

public final class TimeUtils {

    private TimeUtils() {
    }

    /** Elapsed milliseconds as short text in its largest whole unit, e.g. 90000 gives "1 min". */
    public static String formatElapsed(long milliseconds) {
        // Each step truncates: 3599999 ms is 3599 s, which gives "59 min". A negative input stays
        // under 60 and prints as negative seconds.
        long seconds = milliseconds / 1000;
        if (seconds < 60) return seconds + " sec";
        if (seconds < 3600) return seconds / 60 + " min";
        if (seconds < 86400) return seconds / 3600 + " h";
        return seconds / 86400 + " d";
    }
}
