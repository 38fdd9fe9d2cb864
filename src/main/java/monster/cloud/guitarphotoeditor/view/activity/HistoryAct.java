/*
 * Screen that hosts HistoryFragment through BaseActivity's fragment handling and turns the Up
 * arrow into a back press.
 */
package monster.cloud.guitarphotoeditor.view.activity;

import android.os.Bundle;

import app.devicescan.HistoryFragment;
import base.BaseActivity;
import monster.cloud.guitarphotoeditor.ActivityHelper;
import monster.cloud.guitarphotoeditor.R;

/**
 * Shows the history of found devices.
 */
public class HistoryAct extends BaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_history);
        new ActivityHelper(this);
        // Only on a fresh start. After recreation the fragment manager restores the fragment, and
        // adding another would stack a duplicate.
        if (savedInstanceState == null) showFragment(new HistoryFragment(), "HISTORY_TAG");
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Up behaves exactly as the back button.
        onBackPressed();
        return true;
    }
}
