/*
 * Static helpers that each need a Context: a vibration, a view animation loaded from resources,
 * and an intent that shows a place in a map app.
 */
package app.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Vibrator;
import android.view.View;
import android.view.animation.AnimationUtils;

import java.util.Locale;

public final class AppUtils {

    private AppUtils() {
    }

    public static void vibrate(Context context, long milliseconds) {
        ((Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE)).vibrate(milliseconds);
    }

    public static void startAnimation(Context context, View view, int animationRes) {
        view.startAnimation(AnimationUtils.loadAnimation(context, animationRes));
    }

    /** Opens the place in a map app. */
    public static void openMap(Context context, double latitude, double longitude) {
        // A geo URI takes plain decimals, with no exponent and a point whatever the phone's locale.
        String place = String.format(Locale.US, "%f,%f", latitude, longitude);
        // The same coordinates serve as both the geo point and the q query. %f prints six
        // decimals, so 1.5, 2.5 gives geo:1.500000,2.500000?q=1.500000,2.500000.
        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("geo:" + place + "?q=" + place)));
    }
}
