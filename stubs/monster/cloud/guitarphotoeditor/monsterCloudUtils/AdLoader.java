// Stand-in for the ad service's banner loader, which is not part of this app. It loads and shows
// no ad: the banner container stays empty.
package monster.cloud.guitarphotoeditor.monsterCloudUtils;

import android.app.Activity;
import android.widget.LinearLayout;

public final class AdLoader {

    private AdLoader() {
    }

    public static void loadBanner(Activity activity, LinearLayout container) {
    }
}
