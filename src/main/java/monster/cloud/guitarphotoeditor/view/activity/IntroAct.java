/*
 * Shows an intro pager with page positions 0 to 3, and a next button that advances one page or
 * closes the screen on the last page. The page listener keeps currentPage, the button title and
 * the four dot indicators in step with the selected page. The next button reads currentPage to
 * decide what to do, and the skip button leaves through onBackPressed.
 */
package monster.cloud.guitarphotoeditor.view.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.viewpager.widget.ViewPager;

import base.BaseActivity;

import app.devices.ImagePagerAdapter;

import monster.cloud.guitarphotoeditor.R;

public class IntroAct  extends BaseActivity {

    private ImageView skipButton;
    CardView nextButton;
    TextView titleView;
    ViewPager viewPager;
    /**
     * Starts at 0 and changes only in the page callback onPageSelected.
     */
    int currentPage;

    ImageView dot1, dot2, dot3,dot4;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_intro);

        viewPager = findViewById(R.id.viewPager);
        skipButton = findViewById(R.id.btnSkip);

        skipButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                skipIntro();
            }
        });


        setupPager();

        // UI references

        nextButton = findViewById(R.id.btnNextClick);
        titleView = findViewById(R.id.btnTitle);
        dot1 = findViewById(R.id.e1);
        dot2 = findViewById(R.id.e2);
        dot3 = findViewById(R.id.e3);
        dot4 = findViewById(R.id.e4);

        // Moves to the next page, or finishes on the last one
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Page 3 is treated as the last page, where the title reads GOT IT. For example,
                // on page 1 a tap selects page 2, and the page listener then sets currentPage to
                // 2.
                if (currentPage == 3) {
                    finish();
                } else viewPager.setCurrentItem(currentPage + 1);
            }
        });

//        Update content based on slider position.
            viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                }

                @Override
                public void onPageSelected(int position) {
                    // Title, dots and currentPage change only here, so swipes and button taps stay
                    // in step.
                    titleView.setText(position == 3 ? "GOT IT" : "Next");
                    updateDots(position);
                    currentPage = position;
                }

                @Override
                public void onPageScrollStateChanged(int state) {

                }
            });

    }

    private void setupPager() {
        viewPager.setAdapter(new ImagePagerAdapter(this,getSupportFragmentManager()));

    }

 /**
  * Fills the dot for the given position and empties the other three. A position outside 0 to 3
  * changes nothing.
  */
 public  void updateDots(int pos){
        switch (pos){
            case 0:
                dot1.setImageResource(R.drawable.dot_fill);
                dot2.setImageResource(R.drawable.dot);
                dot3.setImageResource(R.drawable.dot);
                dot4.setImageResource(R.drawable.dot);
                break;

            case 1:
                dot1.setImageResource(R.drawable.dot);
                dot2.setImageResource(R.drawable.dot_fill);
                dot3.setImageResource(R.drawable.dot);
                dot4.setImageResource(R.drawable.dot);
                break;

            case 2:
                dot1.setImageResource(R.drawable.dot);
                dot2.setImageResource(R.drawable.dot);
                dot3.setImageResource(R.drawable.dot_fill);
                dot4.setImageResource(R.drawable.dot);
                break;
            case 3:
                dot1.setImageResource(R.drawable.dot);
                dot2.setImageResource(R.drawable.dot);
                dot3.setImageResource(R.drawable.dot);
                dot4.setImageResource(R.drawable.dot_fill);
                break;
        }
 }

    // Leaves the intro
    public void skipIntro() {
        onBackPressed();
    }
}
