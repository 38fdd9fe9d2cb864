package app.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Vibrator;
import android.view.View;
import android.view.animation.AnimationUtils;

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
        String place = latitude + "," + longitude;
        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("geo:" + place + "?q=" + place)));
    }
}
