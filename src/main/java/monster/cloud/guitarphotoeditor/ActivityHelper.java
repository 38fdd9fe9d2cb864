/*
 * Turns on the Up arrow in the action bar of the activity it is given; all the work happens in the
 * constructor.
 */
package monster.cloud.guitarphotoeditor;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

/**
 * The screens' shared set-up: shows the action bar's Up arrow where the screen has an action bar.
 */
public class ActivityHelper {

    public ActivityHelper(AppCompatActivity activity) {
        ActionBar actionBar = activity.getSupportActionBar();
        // An activity whose theme has no action bar gets null here and is left as it is.
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
    }
}
