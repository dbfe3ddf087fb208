/*
 * Runs a four-page introduction in a ViewPager before the hide-apps passcode screen.
 * IntroPagerAdapter builds one IntroPageFragment per page and passes it a 1-based section number;
 * the fragment uses that number to show one of three illustration layouts. The activity listens to
 * the pager and, in onPageScrolled, sets the shared title, description and four page dots for the
 * current index. The next and skip buttons both open PassCodeActivity, store false under
 * "isHideAppsTutorial" and finish this screen.
 */
package com.ixtelix.ui.activities.hideapps;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixtelix.R;
import com.ixtelix.helpers.utils.BitmapUtils;
import com.ixtelix.helpers.utils.PreferenceStore;
import com.crashlytics.android.Crashlytics;

public class HideAppsIntroActivity extends AppCompatActivity implements ViewPager.OnPageChangeListener {

    private ImageView firstCircle;
    private ImageView secondCircle;
    private ImageView thirdCircle;
    private ImageView fourthCircle;

    private TextView titleText;
    private TextView descriptionText;

    private Button nextButton;
    private Button skipButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Crashlytics.setString("Activity", "HideAppsIntroActivity");

        setContentView(R.layout.activity_hide_apps_introduction);
        // Applies the blurred background to the root content view before the pager is set up.
        BitmapUtils.applyBlurredBackground(this, findViewById(R.id.main_content));

        // onPageScrolled dereferences the fields that initViews assigns, so both calls must finish
        // before the pager reports any scrolling.
        setupPager();
        initViews();

        // Replaces the identical listener that initViews has just set on this button, so it has no
        // further effect.
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(HideAppsIntroActivity.this, PassCodeActivity.class));
                // Stores the flag after asking for PassCodeActivity. Then finish removes this
                // screen from the back stack, so going back from the passcode screen does not
                // return here.
                PreferenceStore.setPreferenceByKey("isHideAppsTutorial", false);
                finish();
            }
        });
    }

    private void setupPager() {

        ViewPager viewPager = (ViewPager) findViewById(R.id.container);
        viewPager.setAdapter(new IntroPagerAdapter(getSupportFragmentManager()));
        // The activity itself receives page callbacks. Only onPageScrolled does any work.
        viewPager.setOnPageChangeListener(this);
    }

    private void initViews() {
        firstCircle = (ImageView) findViewById(R.id.circle11);
        secondCircle = (ImageView) findViewById(R.id.circle22);
        thirdCircle = (ImageView) findViewById(R.id.circle33);
        fourthCircle = (ImageView) findViewById(R.id.circle44);

        titleText = (TextView) findViewById(R.id.primary_hide_apps_tutorial);
        descriptionText = (TextView) findViewById(R.id.secondary_hide_apps_tutorial);

        nextButton = (Button) findViewById(R.id.next_hide_apps_introduction);
        skipButton = (Button) findViewById(R.id.skip_hide_apps_tutorial);

        // Skip takes the same three steps as next, so it can leave the introduction from any page.
        skipButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(HideAppsIntroActivity.this, PassCodeActivity.class));
                PreferenceStore.setPreferenceByKey("isHideAppsTutorial", false);
                finish();
            }
        });
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(HideAppsIntroActivity.this, PassCodeActivity.class));
                PreferenceStore.setPreferenceByKey("isHideAppsTutorial", false);
                finish();
            }
        });
    }

    /**
     * ViewPager passes the index of the leftmost visible page. Dragging from page 1 back toward
     * page 0 therefore switches the text and dots to page 0 at once, while dragging forward keeps
     * the old page until the new one fully settles. The call repeats on every scroll frame and
     * sets the same resources again each time.
     */
    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        // The adapter reports four pages, so positions 0 to 3 are covered. Any other index would
        // leave the views unchanged.
        switch (position) {
            case 0:
                titleText.setText(R.string.introduction_title_first_page);
                descriptionText.setText(R.string.introduction_description_first_page);

                firstCircle.setImageResource(R.drawable.circle_full);
                secondCircle.setImageResource(R.drawable.circle);
                thirdCircle.setImageResource(R.drawable.circle);
                fourthCircle.setImageResource(R.drawable.circle);
                break;

            case 1:
                titleText.setText(R.string.introduction_title_second_page);
                descriptionText.setText(R.string.introduction_description_second_page);

                firstCircle.setImageResource(R.drawable.circle);
                secondCircle.setImageResource(R.drawable.circle_full);
                thirdCircle.setImageResource(R.drawable.circle);
                fourthCircle.setImageResource(R.drawable.circle);
                break;
            case 2:
                titleText.setText(R.string.introduction_title_third_page);
                descriptionText.setText(R.string.introduction_description_third_page);

                firstCircle.setImageResource(R.drawable.circle);
                secondCircle.setImageResource(R.drawable.circle);
                thirdCircle.setImageResource(R.drawable.circle_full);
                fourthCircle.setImageResource(R.drawable.circle);
                break;
            case 3:
                titleText.setText(R.string.introduction_title_fours_page);
                descriptionText.setText(R.string.introduction_description_fours_page);

                firstCircle.setImageResource(R.drawable.circle);
                secondCircle.setImageResource(R.drawable.circle);
                thirdCircle.setImageResource(R.drawable.circle);
                fourthCircle.setImageResource(R.drawable.circle_full);

                // The next button's starting visibility comes from the layout. Once it is shown on
                // the last page, nothing here hides it again, so it stays visible after scrolling
                // back.
                nextButton.setVisibility(View.VISIBLE);

                break;
        }

    }

    /**
     * Required by ViewPager.OnPageChangeListener; selection and scroll state need no handling
     * here.
     */
    @Override
    public void onPageSelected(int position) {

    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }
    /**
     * Inner class, so it holds a reference to the activity. FragmentPagerAdapter keeps created
     * pages in the fragment manager, so getItem runs once per page and is not called again for
     * every swipe.
     */
    public class IntroPagerAdapter extends FragmentPagerAdapter {

        public IntroPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // Maps the 0-based pager position to the 1-based section number the fragment switches
            // on, e.g. position 0 gives section 1 and position 3 gives section 4.
            return IntroPageFragment.newInstance(position + 1);
        }

        @Override
        public int getCount() {
            return 4;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Fixed labels for the four positions. Any other position returns null.
            switch (position) {
                case 0:
                    return "SECTION 1";
                case 1:
                    return "SECTION 2";
                case 2:
                    return "SECTION 3";
                case 3:
                    return "SECTION 4";
            }
            return null;
        }
    }

    /**
     * A single page of the hide apps introduction.
     */
    public static class IntroPageFragment extends Fragment {
        /**
         * The fragment argument representing the section number for a
         * fragment.
         */
        private static final String ARG_SECTION_NUMBER = "section_number";

        /**
         * Returns a new instance of this fragment for the given section
         * number.
         */
        public static IntroPageFragment newInstance(int sectionNumber) {
            // Passing the number through arguments, rather than a field, lets the fragment read it
            // again after the system recreates it.
            IntroPageFragment fragment = new IntroPageFragment();
            Bundle args = new Bundle();
            args.putInt(ARG_SECTION_NUMBER, sectionNumber);
            fragment.setArguments(args);
            return fragment;
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            // attachToRoot is false because the ViewPager adds the returned view itself.
            View rootView = inflater.inflate(R.layout.fragment_hide_apps_introduction, container, false);

            ImageView leftImage = (ImageView) rootView.findViewById(R.id.left_image);
            ImageView rightImage = (ImageView) rootView.findViewById(R.id.right_image);
            ImageView vRightIcon = (ImageView) rootView.findViewById(R.id.v_right_icon);

            TextView rightImageLabel = (TextView) rootView.findViewById(R.id.right_image_label);
            TextView leftImageLabel = (TextView) rootView.findViewById(R.id.left_image_label);

            RelativeLayout rlBigLockIcon = (RelativeLayout) rootView.findViewById(R.id.big_lock_icon);
            RelativeLayout rlTwoIcons = (RelativeLayout) rootView.findViewById(R.id.two_icons);
            RelativeLayout rlDigits = (RelativeLayout) rootView.findViewById(R.id.layout_digits);


            // Section 1 shows the big lock, 2 and 4 show the two-icon layout with different
            // content, and 3 shows the digits. Any other number leaves the layout's default
            // visibility.
            switch (getArguments().getInt(ARG_SECTION_NUMBER)) {
                case 1:
                    // Leaves the big lock icon at its layout visibility and hides the other two
                    // layouts.
                    rlTwoIcons.setVisibility(View.INVISIBLE);
                    rlDigits.setVisibility(View.INVISIBLE);
                    break;

                case 2:
                    rlBigLockIcon.setVisibility(View.INVISIBLE);
                    rlDigits.setVisibility(View.INVISIBLE);


                    try {
                        // getActivity is null while the fragment is detached. In that case the
                        // icons and labels keep their layout defaults.
                        if (getActivity() != null) {
                            // Reads the launcher icon of that package from the installed apps. If
                            // the package is not installed, NameNotFoundException skips everything
                            // below, so the labels and the check icon are never set.
                            Drawable icon = getActivity().getPackageManager().getApplicationIcon("com.google.android.gm");
                            leftImage.setImageDrawable(icon);
                            // The same icon appears twice: dimmed to half opacity on the left and
                            // at full opacity on the right.
                            leftImage.setAlpha(0.5f);
                            rightImage.setImageDrawable(icon);

                            leftImageLabel.setText(R.string.introduction_hide_apps_gmail);
                            rightImageLabel.setText(R.string.introduction_hide_apps_gmail);

                            vRightIcon.setVisibility(View.VISIBLE);
                        }
                    } catch (PackageManager.NameNotFoundException e) {
                        // The failure is only printed, and the page still shows with default
                        // images.
                        e.printStackTrace();
                    }

                    break;
                case 3:
                    rlBigLockIcon.setVisibility(View.INVISIBLE);
                    rlTwoIcons.setVisibility(View.INVISIBLE);
                    // Unlike case 1, this case makes the digits layout visible explicitly instead
                    // of relying on the layout default.
                    rlDigits.setVisibility(View.VISIBLE);
                    break;
                case 4:


                    rlBigLockIcon.setVisibility(View.INVISIBLE);
                    rlDigits.setVisibility(View.INVISIBLE);
                    rlTwoIcons.setVisibility(View.VISIBLE);

                    // Reuses the two-icon layout but swaps in app drawables in place of the
                    // looked-up package icon.
                    leftImage.setImageResource(R.drawable.ic_safe_app);
                    rightImage.setImageResource(R.drawable.ic_icon_2fingerup);

                    // Each page inflates a fresh view, so these empty strings clear the layout's
                    // default label text, not text from section 2.
                    leftImageLabel.setText("");
                    rightImageLabel.setText("");

                    // Hides the check icon, which only section 2 makes visible.
                    vRightIcon.setVisibility(View.INVISIBLE);


                    break;
            }
            return rootView;
        }
    }

}
