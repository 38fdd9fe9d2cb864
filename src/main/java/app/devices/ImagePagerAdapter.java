/*
 * Supplies intro pages to a ViewPager through FragmentPagerAdapter, each page an IntroFragment
 * built from one drawable id. The pager calls getItem only when it needs a fragment for a
 * position, and that position indexes the id list directly, so valid positions run from 0 to 3.
 */
package app.devices;

import android.content.Context;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import app.devicescan.IntroFragment;

import java.util.ArrayList;
import java.util.List;

import monster.cloud.guitarphotoeditor.R;

public class ImagePagerAdapter extends FragmentPagerAdapter {

    private List<Integer> imageIds = new ArrayList<>();

    public ImagePagerAdapter(Context context, FragmentManager fm) {
        super(fm);
        // The order added is the page order. getCount() therefore returns 4.
        imageIds.add(R.drawable.i1);
        imageIds.add(R.drawable.i2);
        imageIds.add(R.drawable.i3);
        imageIds.add(R.drawable.i4);
    }

    @Override
    public int getCount() {
        return imageIds.size();
    }

    @Override
    public Fragment getItem(int position) {
        // The position is used as a list index, so any position outside 0 to 3 would throw
        // IndexOutOfBoundsException.
        return IntroFragment.newInstance(imageIds.get(position));
    }
}
