/*
 * Shows one image resource, loaded with Glide without disk or memory caching. The resource id
 * travels in the fragment arguments under "imageRes".
 */
package app.devicescan;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import monster.cloud.guitarphotoeditor.R;

public class IntroFragment extends Fragment {

    //view elements
    ImageView imageView;

    //data elements
    private int imageRes;

    public IntroFragment() {

    }

    /**
     * imageRes is also kept in the fragment arguments, so a fragment that the system recreates
     * through the empty constructor shows the same image.
     */
    public IntroFragment(int imageRes) {
        this.imageRes = imageRes;
        Bundle arguments = new Bundle();
        arguments.putInt("imageRes", imageRes);
        setArguments(arguments);
    }

    public static IntroFragment newInstance(int imageRes) {
        return new IntroFragment(imageRes);
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.frg_intro, container, false);
        imageView = rootView.findViewById(R.id.image);
        // The id is read from the arguments, not the field, because a recreated instance only has
        // the arguments. It assumes arguments were set through the one-argument constructor or
        // newInstance.
        imageRes = getArguments().getInt("imageRes");
        Glide.with(getContext()).load(imageRes).diskCacheStrategy(DiskCacheStrategy.NONE).skipMemoryCache(true).into(imageView);
        return rootView;
    }
}
