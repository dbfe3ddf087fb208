/*
 * Builds and maintains the row of page indicator radio buttons for MainActivity. create must run
 * first, since it sets the static showNews flag that update and createIndicatorButton read. update
 * later grows or shrinks the row to match MainActivity.sectionCount, and checkIndicator marks one
 * button by index.
 */
package com.ixtelix.helpers.indicators;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.AppCompatRadioButton;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioButton;

import com.ixtelix.R;
import com.ixtelix.helpers.app.logging.Logger;
import com.ixtelix.helpers.utils.AppGridLayout;
import com.ixtelix.helpers.utils.PreferenceStore;
import com.ixtelix.ui.activities.MainActivity;
import com.ixtelix.ui.pager.MainPagerAdapter;
import com.crashlytics.android.Crashlytics;

import java.util.List;

/**
 * Keeps activity.radioButtons and the views in mLayoutWithIndicators in the same order: one
 * indicator per page, plus a leading news indicator at index 0 when showNews is set.
 */
public class PageIndicators {

    /**
     * Set only in create, so a preference change takes effect in update only after create runs
     * again.
     */
    private static boolean showNews;
    
    public static void create(final MainActivity activity) {

        // Infinite scroll turns the news indicator off, whatever the preference says.
        showNews = PreferenceStore.getBooleanPreference(R.string.key_show_news, true) && !AppGridLayout.infiniteScroll;

        LinearLayout mLayoutWithIndicators = activity.indicatorsLayout;
        List<RadioButton> mRadioButtons = activity.radioButtons;

        // If the layout is missing, no buttons are created. A later update then adds buttons to
        // the list only.
        if (mLayoutWithIndicators == null) {
            Logger.error("mLayoutWithIndicators is NULL");
        } else {
            Crashlytics.setString("MainActivity", "createPageIndicators");
            mLayoutWithIndicators.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Logger.debug("Indicators CLICK");
                    activity.onPageIndicatorsClick();
                }
            });

            // For example, sectionCount 3 with news gives 4 indicators, where index 0 is the news
            // one.
            int indicatorAmount = showNews ? MainActivity.sectionCount + 1 : MainActivity.sectionCount;

            // Appends without clearing, so radioButtons is expected to be empty here.
            for (int i = 0; i < indicatorAmount; i++) {
                RadioButton indicator = createIndicatorButton(activity, i);
                mRadioButtons.add(indicator);
                mLayoutWithIndicators.addView(indicator);
            }
            // With news, index 0 is the news indicator, so the first page is index 1.
            checkIndicator(activity, !showNews ? 0 : 1);
        }
    }

    /**
     * Grows or shrinks the indicator list to match sectionCount. When the count already matches,
     * nothing happens at all, including the checked state.
     */
    public static void update(MainActivity activity) {

        LinearLayout mLayoutWithIndicators = activity.indicatorsLayout;
        List<RadioButton> mRadioButtons = activity.radioButtons;

        int size = mRadioButtons.size();
        int indicators = showNews ? MainActivity.sectionCount + 1 : MainActivity.sectionCount;
        if (indicators != size) {

            if(indicators > size) {
                // Add additional RadioButtons to mRadioButtons and add to mLayoutWithIndicators
                while (indicators > mRadioButtons.size()) {
                    // Passing -1 means added buttons never get the news drawable; a news indicator
                    // stays at index 0 from create.
                    RadioButton indicator = createIndicatorButton(activity, -1);
                    mRadioButtons.add(indicator);
                    if (mLayoutWithIndicators != null) {
                        mLayoutWithIndicators.addView(indicator);
                    }
                }
            } else {
                // Remove additional RadioButtons from mRadioButtons and remove from mLayoutWithIndicators
                while(indicators < mRadioButtons.size()) {
                    // Buttons are removed from the end, so a news indicator at index 0 is kept.
                    RadioButton indicator = mRadioButtons.remove(mRadioButtons.size() - 1);
                    if (mLayoutWithIndicators != null) {
                        mLayoutWithIndicators.removeView(indicator);
                    }
                }
            }

            uncheckAll(mRadioButtons);

            int position = MainPagerAdapter.getSectionNumber(activity.viewPager.getCurrentItem());
            // Example with news and 4 indicators: section -1 gives 1, section 2 gives 3, and
            // section 5 is clamped to 3.
            position = position < 0 ? (showNews ? 1 : 0) : position >= indicators ? indicators - 1 : showNews ? position + 1 : position;

            try {
                if (position < mRadioButtons.size()) {
                    mRadioButtons.get(position).setChecked(true);
                }
            } catch (IndexOutOfBoundsException e) {
                Logger.error("IndexOutOfBoundsException. Shouldn't happen but it is.");
            }
        }
    }

    private static void uncheckAll(List<RadioButton> mRadioButtons) {

        for (RadioButton radioButton : mRadioButtons) {
            radioButton.setChecked(false);
        }
    }

    /**
     * Compares indexOf for each button, so an out-of-range position leaves every button unchecked.
     */
    public static void checkIndicator(MainActivity activity, int position) {
        List<RadioButton> radioButtons = activity.radioButtons;
        for (RadioButton radioButton : radioButtons) {
            boolean isSelect = radioButtons.indexOf(radioButton) == position;
            radioButton.setChecked(isSelect);
        }
    }

    /**
     * Only index 0 with showNews gets the news drawable. Buttons are not clickable, so taps reach
     * the layout listener set in create.
     */
    @NonNull
    private static RadioButton createIndicatorButton(Context context, int i) {

        int indicatorIcon = showNews && i == 0
                ? R.drawable.custom_btn_radio_news
                : R.drawable.custom_btn_radio;
        RadioButton radioButton = new AppCompatRadioButton(context);
        radioButton.setButtonDrawable(context.getResources().getDrawable(indicatorIcon));
        radioButton.setClickable(false);
        radioButton.setPadding(10, 0, 10, 0);

        return radioButton;
    }
}
