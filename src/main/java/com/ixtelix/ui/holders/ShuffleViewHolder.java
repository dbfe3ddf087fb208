/*
 * Grid cell for the shuffle-ad entry. It is shown only when AdManager has shuffle ads, plays a
 * rocking candy animation on bind at most once per interval, and on click animates its icon and
 * then opens a shuffle ad. The constructor builds one AnimatorSet over the icon and four candy
 * views, and bindItem starts it when the time stamp in PreferenceStore is old enough. That stamp
 * is shared by every holder of this type.
 */
package com.ixtelix.ui.holders;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.LevelListDrawable;
import android.view.View;

import com.ixtelix.R;
import com.ixtelix.helpers.datamanager.AdManager;
import com.ixtelix.helpers.utils.LauncherUtils;
import com.ixtelix.helpers.utils.PreferenceStore;
import com.ixtelix.model.AppItem;

public class ShuffleViewHolder extends BaseViewHolder {

    private View candyView0, candyView1, candyView2, candyView3;
    private AnimatorSet shuffleAnimator;

    public ShuffleViewHolder(View itemView, final int viewType, ItemActionListener listener, int sectionNum) {
        super(itemView, viewType, listener, sectionNum);
        clickable = true;
        candyView0 = itemView.findViewById(R.id.candy0);
        candyView1 = itemView.findViewById(R.id.candy1);
        candyView2 = itemView.findViewById(R.id.candy2);
        candyView3 = itemView.findViewById(R.id.candy3);
        // Built after the candy views are found, since the animators hold those references, and
        // reused on every start; the arguments are 800 ms, a 10 ms start delay and rotation
        // keyframes -10, 10, -10, 0.
        shuffleAnimator = createCandyAnimator(800, 10, -10, 10, -10, 0);
    }

    @Override
    public void bindItem(AppItem item) {
        super.bindItem(item);
        if (AdManager.hasShuffleAds()) {
            itemView.setVisibility(View.VISIBLE);
            // The icon is loaded only once; a rebind that already has a drawable keeps it.
            if (icon.getDrawable() == null)
                loadIcon(itemView.getContext(), item);
            long now = System.currentTimeMillis();
            long lastShuffleAnim = PreferenceStore.getLongPreference(R.string.key_last_shuffle_amimation, 0L);
            // Play the animation at most once every four hours.
            if (now - lastShuffleAnim >= 14400000L) {
                // The stamp is written before starting, so with the default of 0 the first bind
                // plays and any bind within the next 14,400,000 ms skips.
                PreferenceStore.setPreference(R.string.key_last_shuffle_amimation, now);
                shuffleAnimator.start();
            }
        } else {
            // Without shuffle ads, the cell is hidden on each bind.
            itemView.setVisibility(View.GONE);
        }
    }

    /**
     * When online, switches the icon's level-list to level 1, whose current drawable must be an
     * AnimationDrawable, starts it, and opens the shuffle ad 2000 ms later so the animation runs
     * first. When offline, it only shows a toast.
     */
    private void onIconClick(final View v) {
        if (LauncherUtils.isNetworkConnected(v.getContext())) {
            icon.setImageLevel(1);
            LevelListDrawable levels = (LevelListDrawable) icon.getDrawable();
            ((AnimationDrawable) levels.getCurrent()).start();
            v.postDelayed(new Runnable() {
                @Override
                public void run() {
                    AdManager.showShuffleAd(v.getContext());
                }
            }, 2000);
        } else {
            LauncherUtils.showToast(v.getContext(), R.string.no_internet);
        }
    }

    @Override
    void onItemClick(View v, int viewType) {
        // Base click handling runs first, then the shuffle behavior.
        super.onItemClick(v, viewType);
        onIconClick(v);
    }

    /**
     * The angles are rotation keyframes; 10, -10, 10, -10, 0 rocks the views and ends them
     * upright. Each candy moves 80 px toward its own diagonal while it fades in and back out,
     * from its place each time, so a restart moves it again.
     */
    private AnimatorSet createCandyAnimator(long candyDuration, long delayBeforeStart, float... angles) {
        ObjectAnimator iconRotate = ObjectAnimator.ofFloat(icon, View.ROTATION, angles);
        ObjectAnimator candyView0Rotate = ObjectAnimator.ofFloat(candyView0, View.ROTATION, angles);
        ObjectAnimator candyView1Rotate = ObjectAnimator.ofFloat(candyView1, View.ROTATION, angles);
        ObjectAnimator candyView2Rotate = ObjectAnimator.ofFloat(candyView2, View.ROTATION, angles);
        ObjectAnimator candyView3Rotate = ObjectAnimator.ofFloat(candyView3, View.ROTATION, angles);

        // Alpha keyframes are spread evenly over 800 ms: 0 at 0 ms, .2 at 200, .4 at 400, fully
        // opaque at 600 and back to 0 at 800, so the candies end invisible.
        ObjectAnimator candyView0Alpha = ObjectAnimator.ofFloat(candyView0, View.ALPHA, 0.f, .2f, .4f, 1f, 0f);
        ObjectAnimator candyView1Alpha = ObjectAnimator.ofFloat(candyView1, View.ALPHA, 0.f, .2f, .4f, 1f, 0f);
        ObjectAnimator candyView2Alpha = ObjectAnimator.ofFloat(candyView2, View.ALPHA, 0.f, .2f, .4f, 1f, 0f);
        ObjectAnimator candyView3Alpha = ObjectAnimator.ofFloat(candyView3, View.ALPHA, 0.f, .2f, .4f, 1f, 0f);

        // Directions: candy 0 moves right and up, 1 left and up, 2 right and down, 3 left and
        // down; the icon only rotates.
        ObjectAnimator candyView0TranslateX = ObjectAnimator.ofFloat(candyView0, View.TRANSLATION_X, 0, 80);
        ObjectAnimator candyView0TranslateY = ObjectAnimator.ofFloat(candyView0, View.TRANSLATION_Y, 0, -80);
        ObjectAnimator candyView1TranslateX = ObjectAnimator.ofFloat(candyView1, View.TRANSLATION_X, 0, -80);
        ObjectAnimator candyView1TranslateY = ObjectAnimator.ofFloat(candyView1, View.TRANSLATION_Y, 0, -80);
        ObjectAnimator candyView2TranslateX = ObjectAnimator.ofFloat(candyView2, View.TRANSLATION_X, 0, 80);
        ObjectAnimator candyView2TranslateY = ObjectAnimator.ofFloat(candyView2, View.TRANSLATION_Y, 0, 80);
        ObjectAnimator candyView3TranslateX = ObjectAnimator.ofFloat(candyView3, View.TRANSLATION_X, 0, -80);
        ObjectAnimator candyView3TranslateY = ObjectAnimator.ofFloat(candyView3, View.TRANSLATION_Y, 0, 80);

        AnimatorSet candyRotatorSet = new AnimatorSet();
        candyRotatorSet.playTogether(iconRotate, candyView0Rotate, candyView1Rotate, candyView2Rotate, candyView3Rotate);

        AnimatorSet candyTranslatorSet = new AnimatorSet();
        candyTranslatorSet.playTogether(candyView0Alpha, candyView1Alpha, candyView2Alpha, candyView3Alpha,
                candyView0TranslateX, candyView0TranslateY, candyView1TranslateX, candyView1TranslateY,
                candyView2TranslateX, candyView2TranslateY, candyView3TranslateX, candyView3TranslateY);

        AnimatorSet candyAnim = new AnimatorSet();
        // Rotation runs first, then fade and move; setDuration applies 800 ms to each child, so
        // the whole run takes 1600 ms after the 10 ms delay.
        candyAnim.playSequentially(candyRotatorSet, candyTranslatorSet);
        candyAnim.setDuration(candyDuration);
        candyAnim.setStartDelay(delayBeforeStart);
        candyAnim.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // Requests one redraw of the whole cell after the last frame.
                itemView.invalidate();
            }
        });
        return candyAnim;
    }

}
