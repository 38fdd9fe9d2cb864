// Stand-in for the ad service's start-up hook, which Myapplication calls. It starts nothing.
package app.core;

import android.app.Application;

public final class AppInitializer {

    private AppInitializer() {
    }

    public static void init(Application application) {
    }
}
