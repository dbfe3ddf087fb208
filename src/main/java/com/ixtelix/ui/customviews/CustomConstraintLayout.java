/*
 * Turns vertical swipes on the home screen into shortcuts. A one-finger drag down grows a search
 * bar pinned to the top, and a one-finger drag up grows a news bar pinned to the bottom. Passing a
 * larger threshold animates the bar and starts the search or news activity, while multi-finger
 * swipes start other screens instead. onInterceptTouchEvent records the pointer count and feeds
 * the gesture detector, whose listener reads the gesture preferences in onDown and decides what to
 * do in onScroll.
 */
package com.ixtelix.ui.customviews;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.support.constraint.ConstraintLayout;
import android.support.v4.view.GestureDetectorCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.Toolbar;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.ixtelix.MyApplication;
import com.ixtelix.R;
import com.ixtelix.helpers.RateHelper;
import com.ixtelix.helpers.ViewAnimations;
import com.ixtelix.helpers.indicators.PageIndicators;
import com.ixtelix.helpers.app.CrashReporter;
import com.ixtelix.helpers.utils.AppGridLayout;
import com.ixtelix.helpers.utils.PreferenceStore;
import com.ixtelix.ui.activities.MainActivity;
import com.ixtelix.ui.activities.MoreActivity;
import com.ixtelix.ui.activities.NewsActivity;
import com.ixtelix.ui.activities.SearchActivity;
import com.ixtelix.ui.activities.hideapps.HideAppsIntroActivity;
import com.ixtelix.ui.activities.hideapps.PassCodeActivity;

public class CustomConstraintLayout extends ConstraintLayout {
    private GestureDetectorCompat gestureDetector;
    /**
     * True from the moment the search bar is added until removeSearchBar runs, except while its
     * closing animation plays: animateSearchBar clears it so that an up event cannot remove the
     * bar mid-animation.
     */
    private boolean searchOpen;
    /**
     * Same role as searchOpen, for the news bar; openDrawer refuses while either flag is set.
     */
    private boolean newsOpen;
    /**
     * Finger count of the latest intercepted non-up event; the listener uses it to choose between
     * one-finger and multi-finger actions, and a second finger during resizing removes the bar.
     */
    private int pointerCount;
    private View searchBar;
    private View newsBar;
    /**
     * The params of the bar last created or resized; each bar keeps its own params.
     */
    private ConstraintLayout.LayoutParams barParams;

    public CustomConstraintLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        gestureDetector = new GestureDetectorCompat(context, new SwipeGestureListener());
    }

    /**
     * Sees every touch before the children do, but intercepts only when the pager's shared
     * swipeEnabled flag is on and ConstraintLayout itself would intercept; the gesture handling is
     * a side effect.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        boolean handled;

        final int action = ev.getActionMasked();

        // Up and cancel are not passed to the detector; they end the gesture by removing any
        // attached bar.
        if (action == MotionEvent.ACTION_CANCEL || action == MotionEvent.ACTION_UP) {
            removeSearchBar();
            removeNewsBar();
        } else {
            // No swipe handling while an enlarged folder or the hidden apps view is on screen.
            if (!EnlargeFolderView.isOpen && !HiddenAppsView.isShowing) {
                pointerCount = ev.getPointerCount();
                gestureDetector.onTouchEvent(ev);
            }
        }

        try {
            // if swipeEnabled and super.onInterceptTouchEvent
            handled = MainSectionsViewPager.swipeEnabled && super.onInterceptTouchEvent(ev);
        } catch (IllegalArgumentException ex) {
            CrashReporter.reportAndLog(ex);
            handled = MainSectionsViewPager.swipeEnabled;
        }

        return handled;
    }

    /**
     * Classifies a scroll by how far the finger has moved vertically from the down point, relative
     * to the grid height; gestureActive lets at most one open action fire per gesture.
     */
    private class SwipeGestureListener extends GestureDetector.SimpleOnGestureListener {
        private float downX, downY;
        boolean searchEnabled, newsEnabled, moreEnabled, hideAppsEnabled, showNewsEnabled, gestureActive;

        /**
         * Rereads the five gesture preferences on every touch-down, so changing them takes effect
         * on the next gesture, and re-arms gestureActive.
         */
        @Override
        public boolean onDown(MotionEvent e) {
            downX = e.getX();
            downY = e.getY();
            moreEnabled = PreferenceStore.getBooleanPreference(R.string.key_g1, true);
            searchEnabled = PreferenceStore.getBooleanPreference(R.string.key_g2, true);
            hideAppsEnabled = PreferenceStore.getBooleanPreference(R.string.key_g3, true);
            newsEnabled = PreferenceStore.getBooleanPreference(R.string.key_g4, true);
            showNewsEnabled = PreferenceStore.getBooleanPreference(R.string.key_show_news, true);

            gestureActive = true;

            return true;
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            return true;
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {

            // Once an open action has fired, or while gestures are disabled app-wide, the rest of
            // the gesture is ignored.
            if (!gestureActive || MainActivity.gesturesDisabled) {
                return false;
            }

            // With infinite scroll off, a move more than 10 px right of the down point opens the
            // drawer when possible, and that consumes the scroll.
            if (!AppGridLayout.infiniteScroll) {
                if (e2.getX() - downX > 10 && openDrawer()) {
                    return true;
                }
            }

            // Check if your finger have not sloped too much during the swipe.
            if (Math.abs(e1.getX() - e2.getX()) > 250) {
                return false;
            } else {

                // Branch order matters. With a grid height of 1000: a rise of more than 500 px
                // opens news through onSwipeDown, and a drop of more than 470 opens search through
                // onSwipeUp. A drop of more than 100 and up to 470 sizes the search bar to the
                // drop. A rise beyond a tenth of the screen height, but not past 500, sizes the
                // news bar.
                if (downY - e2.getY() > AppGridLayout.getGridHeight() / 2) {
                    onSwipeDown();
                } else if (e2.getY() - downY > .47f * AppGridLayout.getGridHeight()) {
                    onSwipeUp();
                } else if (searchEnabled && e2.getY() - downY > AppGridLayout.getGridHeight() / 10) {
                    resizeSearchBar((int) (e2.getY() - downY));
                } else if (newsEnabled && showNewsEnabled && (downY - e2.getY() > AppGridLayout.getScreenHeight() / 10)) {
                    resizeNewsBar((int) (downY - e2.getY()));
                }
            }

            return true;
        }

        /**
         * Reached by a long downward drag: one finger opens search through the bar animation, and
         * more fingers open MoreActivity, each only if its preference allows.
         */
        private void onSwipeUp() {
            gestureActive = false;
            if (pointerCount == 1) {
                if (searchEnabled) {
                    animateSearchBar();
                }
            } else {
                if (moreEnabled) {
                    getContext().startActivity(new Intent(getContext(), MoreActivity.class));
                }
            }
        }

        /**
         * Reached by a long upward drag: one finger opens news when both news preferences allow
         * it. More fingers open the hide-apps tutorial while RateHelper reports it enabled, and
         * the passcode screen otherwise.
         */
        private void onSwipeDown() {
            gestureActive = false;
            if (pointerCount == 1) {
                if (newsEnabled && showNewsEnabled) {
                    animateNewsBar();
                }
            } else {
                if (hideAppsEnabled) {
                    Intent i;
                    if (RateHelper.isHideAppsTutorialEnabled(getContext())) {
                        i = new Intent(getContext(), HideAppsIntroActivity.class);
                    } else {
                        i = new Intent(getContext(), PassCodeActivity.class);
                    }

                    getContext().startActivity(i);
                }
            }
        }

        /**
         * Opens the start drawer only when the main activity and its drawer exist, the drawer is
         * closed and not locked closed, and neither bar is out; it sets the page indicator to 0
         * first and returns whether it opened.
         */
        private boolean openDrawer() {
            MainActivity activity = MyApplication.getMainActivity();
            if (activity != null &&
                    activity.drawerLayout != null &&
                    !activity.drawerLayout.isDrawerOpen(Gravity.START) &&
                    activity.drawerLayout.getDrawerLockMode(Gravity.START) != DrawerLayout.LOCK_MODE_LOCKED_CLOSED &&
                    !searchOpen &&
                    !newsOpen) {
                PageIndicators.checkIndicator(activity, 0);
                activity.drawerLayout.openDrawer(Gravity.START);
                return true;
            } else {
                return false;
            }
        }
    }

    /**
     * A bar whose params are still WRAP_CONTENT was added but never resized, so the activity opens
     * at once. Otherwise the bar is translated by minus (bar height − search field height), for
     * example 600 − 150 = 450, and the activity starts when the animation ends.
     */
    private void animateSearchBar() {
        if (barParams != null && barParams.height == ViewGroup.LayoutParams.WRAP_CONTENT) {
            openSearchActivity();
        } else {
            // Clearing the flag keeps the up event's removeSearchBar from pulling the bar out
            // while it animates; openSearchActivity sets it again.
            searchOpen = false;

            if (searchBar != null) {
                View searchEditText = searchBar.findViewById(R.id.searchview);
                float editTextHeight = searchEditText.getHeight();
                float barHeight = barParams.height;
                float translationDistance = barHeight - editTextHeight;
                AnimatorSet animatorSet = ViewAnimations.playTranslation(searchBar, 200, 0, 1.0f, 1.0f, 1.0f, -translationDistance);
                animatorSet.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        openSearchActivity();
                    }
                });
                animatorSet.start();
            }
        }
    }

    /**
     * Same pattern for the news bar, translated by minus (screen height − bar height), e.g. 2000 −
     * 500 = 1500.
     */
    private void animateNewsBar() {
        if (barParams != null && barParams.height == ViewGroup.LayoutParams.WRAP_CONTENT) {
            openNewsActivity();
        } else {
            newsOpen = false;

            if (newsBar != null) {
                float barHeight = barParams.height;
                float screenHeight = AppGridLayout.getScreenHeight();
                float translationDistance = screenHeight - barHeight;

                AnimatorSet animatorSet = ViewAnimations.playTranslation(newsBar, 200, 0, 1.0f, 1.0f, 1.0f, -translationDistance);
                animatorSet.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        openNewsActivity();
                    }
                });
                animatorSet.start();
            }
        }
    }

    /**
     * Starts SearchActivity, marks the bar open and removes it one second later, so the bar stays
     * on screen while the activity comes up; setting searchOpen is what lets the delayed removal
     * act.
     */
    private void openSearchActivity() {
        Intent intent = new Intent(getContext(), SearchActivity.class);
        getContext().startActivity(intent);
        searchOpen = true;

        postDelayed(new Runnable() {
            @Override
            public void run() {
                removeSearchBar();
            }
        }, 1000);
    }

    /**
     * Same sequence for NewsActivity and the news bar.
     */
    private void openNewsActivity() {
        Intent intent = new Intent(getContext(), NewsActivity.class);
        getContext().startActivity(intent);
        newsOpen = true;

        postDelayed(new Runnable() {
            @Override
            public void run() {
                removeNewsBar();
            }
        }, 1000);
    }

    /**
     * The first one-finger call adds the inflated search toolbar at full width and wrap-content
     * height, pinned to this layout's top. Later one-finger calls set its height to the drag
     * distance, and any call with more fingers removes it.
     */
    private void resizeSearchBar(int height) {
        if (!searchOpen) {
            if (pointerCount == 1) {
                searchOpen = true;
                barParams = new ConstraintLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                barParams.topToTop = this.getId();
                searchBar = LayoutInflater.from(getContext()).inflate(R.layout.toolbar_search_activity, null);
                addView(searchBar, barParams);
            }
        } else {
            if (pointerCount == 1) {
                // The search bar's own params: the news bar may have been added since.
                barParams = (ConstraintLayout.LayoutParams) searchBar.getLayoutParams();
                barParams.height = height;
                searchBar.setLayoutParams(barParams);
            } else {
                removeSearchBar();
            }
        }
    }

    /**
     * Mirror of resizeSearchBar for the news toolbar pinned to the bottom. On creation it also
     * styles the toolbar found by R.id.toolbar in this layout with white text, news titles and the
     * menu icon.
     */
    private void resizeNewsBar(int height) {
        if (!newsOpen) {
            if (pointerCount == 1) {
                newsOpen = true;
                barParams = new ConstraintLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                barParams.bottomToBottom = this.getId();
                newsBar = LayoutInflater.from(getContext()).inflate(R.layout.toolbar_news_activity, null);
                addView(newsBar, barParams);

                Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
                toolbar.setTitleTextColor(Color.WHITE);
                toolbar.setSubtitleTextColor(Color.WHITE);
                toolbar.setTitle(R.string.news2);
                toolbar.setSubtitle(R.string.news_top_stories);
                toolbar.setNavigationIcon(R.drawable.menu_btn);
            }
        } else {
            if (pointerCount == 1) {
                barParams = (ConstraintLayout.LayoutParams) newsBar.getLayoutParams();
                barParams.height = height;
                newsBar.setLayoutParams(barParams);
            } else {
                removeNewsBar();
            }
        }
    }

    /**
     * Does nothing unless searchOpen is set; the flag is cleared even when there is no bar view.
     */
    private void removeSearchBar() {
        if (searchOpen) {
            if (searchBar != null) {
                removeView(searchBar);
            }
            searchOpen = false;
        }
    }

    private void removeNewsBar() {
        if (newsOpen) {
            if (newsBar != null) {
                removeView(newsBar);
            }
            newsOpen = false;
        }
    }
}
