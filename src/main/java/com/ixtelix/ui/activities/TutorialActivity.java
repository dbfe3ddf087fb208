/*
 * Runs a short paged tutorial. The activity fills a swipeable pager with one fragment per page,
 * numbers the pages from 1, and gives the pager a fixed-speed scroller. Each page fragment picks
 * its text and hand image from its number. When its action label is tapped, it either asks the
 * activity to advance or finishes it on the last page. The static pageCount is set in onCreate
 * from AppGridLayout.infiniteScroll and is read by the adapter and by nextPage. The fragments'
 * last-page checks must agree with it on 3 or 4 pages.
 */
package com.ixtelix.ui.activities;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixtelix.R;
import com.ixtelix.helpers.utils.AppGridLayout;
import com.ixtelix.ui.activities.settings.SetScrollingActivity;
import com.ixtelix.ui.customviews.NonSwipableViewPager;
import com.ixtelix.ui.transform.unused.TabletTransformer;

import java.lang.reflect.Field;

public class TutorialActivity extends AppCompatActivity {

    /**
     * Shared page total: 4 with infinite scroll, 3 without, in which case the one-finger-up page
     * is dropped. Being static, it holds the value from the most recent onCreate.
     */
    public static int pageCount = 4;
    /**
     * The {@link ViewPager} that will host the section contents.
     */
    private NonSwipableViewPager viewPager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tutorial);

        // Must be set before the adapter is attached, since getCount returns this value.
        pageCount = AppGridLayout.infiniteScroll ? 4 : 3;

        // Create the adapter that will return a fragment for each tutorial page.
        SectionsPagerAdapter mSectionsPagerAdapter = new SectionsPagerAdapter(getSupportFragmentManager());

        viewPager = findViewById(R.id.container);
        viewPager.setSwipeEnabled(true);
        viewPager.setAdapter(mSectionsPagerAdapter);

        viewPager.setPageTransformer(true, new TabletTransformer());

        // Replace the pager's private scroller through reflection.
        try {
            Field mScroller;
            // Swaps the pager's private mScroller for a FixedSpeedScroller with an accelerating
            // curve. If the field can't be found or set, the exceptions are swallowed and the
            // pager keeps its default scroller.
            mScroller = ViewPager.class.getDeclaredField("mScroller");
            mScroller.setAccessible(true);
            SetScrollingActivity.FixedSpeedScroller scroller = new SetScrollingActivity.FixedSpeedScroller(viewPager.getContext(), new AccelerateInterpolator());
            mScroller.set(viewPager, scroller);
        } catch (NoSuchFieldException e) {
        } catch (IllegalArgumentException e) {
        } catch (IllegalAccessException e) {
        }
    }

    public void nextPage() {
        // Advances only below the last index. With 3 pages (indices 0 to 2) it moves from 0 to 1
        // and from 1 to 2, and does nothing on 2.
        if (viewPager.getCurrentItem() < TutorialActivity.pageCount - 1) {
            viewPager.setCurrentItem(viewPager.getCurrentItem() + 1);
        }
    }


    /**
     * A fragment showing one tutorial page.
     */
    public static class TutorialFragment extends Fragment implements View.OnClickListener {
        /**
         * The fragment argument representing the section number for a fragment.
         */
        public static final String ARG_SECTION_NUMBER = "section_number";

        private TextView actionText;
        private TextView tutorialText;
        private ImageView fingersImage;

        private int sectionNumber;

        /**
         * Returns a new instance of this fragment for the given section
         * number.
         */
        public static TutorialFragment newInstance(int sectionNumber) {
            TutorialFragment fragment = new TutorialFragment();
            Bundle args = new Bundle();
            args.putInt(ARG_SECTION_NUMBER, sectionNumber);
            fragment.setArguments(args);
            return fragment;
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                 Bundle savedInstanceState) {
            View rootView = inflater.inflate(R.layout.fragment_tutorial, container, false);
            Bundle args = getArguments();
            // Section numbers run from 1, because the adapter passes position + 1.
            sectionNumber = args.getInt(ARG_SECTION_NUMBER);

            actionText = rootView.findViewById(R.id.action_text);
            tutorialText = rootView.findViewById(R.id.tutorialTv);
            fingersImage = rootView.findViewById(R.id.fingersImage);
            actionText.setOnClickListener(this);

            switch (sectionNumber) {
                case 1:
                    tutorialText.setText(R.string.down2);
                    fingersImage.setImageResource(R.drawable.img_hand_mascot_two_finger_down);
                    break;
                case 2:
                    tutorialText.setText(R.string.up2);
                    fingersImage.setImageResource(R.drawable.img_hand_mascot_two_finger_up);
                    break;
                case 3:
                    tutorialText.setText(R.string.down1);
                    fingersImage.setImageResource(R.drawable.img_hand_mascot_one_finger_down);

                    // Without infinite scroll, section 3 is the last page, so its label becomes
                    // done. Section 4 exists only with infinite scroll and always shows done.
                    if (!AppGridLayout.infiniteScroll) {
                        actionText.setText(getString(R.string.done));
                    }

                    break;
                case 4:
                    tutorialText.setText(R.string.up1);
                    fingersImage.setImageResource(R.drawable.img_hand_mascot_one_finger_up);
                    actionText.setText(getString(R.string.done));

                    break;
            }
            return rootView;
        }

        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.action_text) {
                // This last-page test mirrors pageCount: section 4 with infinite scroll, section 3
                // without. Any other page advances through the host activity, which must be a
                // TutorialActivity for the cast to hold.
                if ((AppGridLayout.infiniteScroll && sectionNumber == 4) || (!AppGridLayout.infiniteScroll && sectionNumber == 3)) {
                    getActivity().finish();
                } else {
                    ((TutorialActivity) getActivity()).nextPage();
                }
            }
        }
    }

    /**
     * A {@link FragmentPagerAdapter} that returns a fragment corresponding to
     * one of the sections/tabs/pages.
     */
    public class SectionsPagerAdapter extends FragmentPagerAdapter {

        public SectionsPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // getItem is called to instantiate the fragment for the given page.
            return TutorialFragment.newInstance(position + 1);
        }

        @Override
        public int getCount() {
            return pageCount;
        }
    }


}
