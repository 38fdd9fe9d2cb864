/*
 * Runs the base application setup first, then passes the application to AppInitializer.
 */
package monster.cloud.guitarphotoeditor.monsterCloudUtils;

import app.core.AppInitializer;
import app.core.BaseApplication;

public class Myapplication extends BaseApplication {
    @Override
    public void onCreate() {
        super.onCreate();
        AppInitializer.init(this);
    }
}
