/*
 * Base screen that adds fragments to R.id.container, shows one again if it is already added, and
 * removes them. currentTag records only the last tag passed to showFragment, and removing a
 * fragment leaves it unchanged.
 */
package base;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import monster.cloud.guitarphotoeditor.R;

/**
 * Activity that stacks fragments in the screen's R.id.container. currentTag holds the tag of the
 * fragment shown last.
 */
public class BaseActivity extends AppCompatActivity {

    public String currentTag = "";

    /**
     * Adds the fragment over what is shown, or shows it again when it is already added. The
     * fragments under it stay.
     */
    public void showFragment(Fragment fragment, String tag) {
        currentTag = tag;
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // A fragment that is already added is shown rather than added again, because the fragment
        // manager rejects a second add of the same instance.
        if (fragment.isAdded()) {
            transaction.show(fragment);
        } else {
            transaction.add(R.id.container, fragment, tag);
        }
        transaction.commit();
    }

    public void removeFragment(Fragment fragment) {
        getSupportFragmentManager().beginTransaction().remove(fragment).commit();
    }

    public void closeFragment(Fragment fragment) {
        // Only removes; it does nothing beyond removeFragment.
        removeFragment(fragment);
    }
}
