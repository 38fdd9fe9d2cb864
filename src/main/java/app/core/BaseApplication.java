package app.core;

import android.app.Application;

/**
 * The application base that Myapplication extends.
 */
public class BaseApplication extends Application {
}
