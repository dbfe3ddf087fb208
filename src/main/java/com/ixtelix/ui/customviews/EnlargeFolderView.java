/*
 * A full-screen overlay for one folder cell: it lays the folder's apps out in a three-column grid,
 * grows out of the anchor cell on open, and shrinks back into it on close. The constructor
 * inflates the layout, attaches the view to the activity's content_frame and calls animateOpen,
 * which reads the folder from the anchor's view holder. While the overlay is open, the static
 * isOpen flag is true, pager swiping is off and the pager, indicators and bottom bar are faded
 * out. Renaming swaps the title TextView for an EditText and writes the new name back to the
 * folder model. close undoes the fades and then detaches the view.
 */
package com.ixtelix.ui.customviews;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixtelix.R;
import com.ixtelix.model.AppCell;
import com.ixtelix.model.AppItem;
import com.ixtelix.helpers.HomeLayoutHelper;
import com.ixtelix.helpers.RateHelper;
import com.ixtelix.helpers.ThemeManager;
import com.ixtelix.helpers.ViewAnimations;
import com.ixtelix.helpers.app.logging.Logger;
import com.ixtelix.helpers.datamanager.AdManager;
import com.ixtelix.helpers.datamanager.ads.AppHelpers;
import com.ixtelix.helpers.utils.AppGridLayout;
import com.ixtelix.helpers.utils.PreferenceStore;
import com.ixtelix.location.CategoryFetcher;
import com.ixtelix.ui.activities.MainActivity;
import com.ixtelix.ui.adapters.AdapterSection;
import com.ixtelix.ui.adapters.AppsAdapter;
import com.ixtelix.ui.holders.BaseViewHolder;

import java.util.Collections;

public class EnlargeFolderView extends FrameLayout implements View.OnClickListener, View.OnLongClickListener {

    /**
     * Open and close timings in milliseconds; the same fade duration is used both to hide and to
     * restore the launcher chrome.
     */
    private static final long OPEN_DELAY = 0;
    private static final long OPEN_DURATION = 150;
    private static final long CLOSE_DELAY = 0;
    private static final long CLOSE_DURATION = 150;
    private AppCell folderInfo;
    public View anchorView;
    private Rect globalRect;
    private Context context;
    private EditText nameEdit;
    private TextView folderNameText;
    private String folderName;
    private RelativeLayout editWrapper;
    private ImageView clearButton;
    private RecyclerView gridLayout;
    private AppsAdapter folderAdapter;
    /**
     * Screen position that close shrinks back to; it is set during opening and refreshed when the
     * open animation ends.
     */
    private int[] anchorLocation;
    /**
     * Static, so it is shared by every instance; true from the start of animateOpen until close.
     */
    public static Boolean isOpen = false;

    public EnlargeFolderView(Context context, View anchorView) {
        super(context);
        this.context = this.getContext();
        initViews(anchorView);
    }

    private void initViews(View anchorView) {
        inflate(this.context, R.layout.enlarge_folder_cell, this);
        // Assumes the context is an Activity whose layout contains content_frame; the overlay is
        // added there as the top child.
        ViewGroup contentFrame = (ViewGroup)((Activity)this.context).findViewById(R.id.content_frame);
        contentFrame.addView(this);
        folderNameText = (TextView) this.findViewById(R.id.text);
        gridLayout = (RecyclerView) this.findViewById(R.id.grid_layout);
        nameEdit = (EditText) this.findViewById(R.id.edit_text);
        clearButton = (ImageView) this.findViewById(R.id.folder_name_x);
        editWrapper = (RelativeLayout) this.findViewById(R.id.edit_hide_folder_wrapper);
        editWrapper.setOnClickListener(this);
        clearButton.setOnClickListener(this);
        editWrapper.setOnLongClickListener(this);
        // The anchor's on-screen x,y at construction, which animateOpen then shifts in place.
        int[] anchorLocation = new int[2];
        anchorView.getLocationOnScreen(anchorLocation);
        this.setId(R.id.enlarge_folder);
        this.anchorView = anchorView;
        this.animateOpen(anchorLocation);
    }

    private void animateOpen(final int[] anchorLocation) {
        // Set before the holder check, so an anchor without a view holder still leaves the flag
        // set and pager swiping disabled.
        isOpen = true;
        final MainActivity activity = (MainActivity) context;
        final MainSectionsViewPager pager = activity.getViewPager();
        pager.setSwipeEnabled(false);
        BaseViewHolder holder = (BaseViewHolder) anchorView.getTag(R.string.tagViewHolder);
        // With no view holder on the anchor there is no folder to show, and the overlay gets no
        // content or animation.
        if (holder != null) {
            folderInfo = holder.itemGroup;

            setupGrid();
            // Edit mode makes the title tappable with a clear button; otherwise the edit widgets
            // are reset without touching the label.
            if (MainActivity.editMode) {
                showEditWrapper();
            } else {
                exitEditMode(false);
            }

            folderName = folderInfo.getCategory();
            folderNameText.setText(folderName);
            // Longer names get smaller text and names over 17 characters are also cut. For
            // example, a 20-character name shows its first 15 characters plus "..", at 30sp. A
            // 17-character name uses 28sp, 15 or 16 characters use 30sp, 13 or 14 use 35sp, and 12
            // or fewer keep the layout's size.
            if (folderName.length() > 17) {
                folderNameText.setText(String.format("%s..", folderName.substring(0, 15)));
                folderNameText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 30);
            }
            else if (folderName.length() > 16) {
                folderNameText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 28);
                Logger.debug("text size 28");
            } else if (folderName.length() > 14) {
                folderNameText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 30);
                Logger.debug("text size 30");
            } else if (folderName.length() > 12) {
                folderNameText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 35);
                Logger.debug("text size 35");
            }
            Logger.debug("folderName " + folderName);
            folderNameText.setTextColor(ThemeManager.iconLabelColor);
            Drawable frameDrawable = ThemeManager.getThemeDrawable("round_frame");
            if (frameDrawable != null) {
                gridLayout.setBackgroundDrawable(frameDrawable);
            }

            // Start point of the grow animation, relative to the anchor cell
            this.anchorLocation = anchorLocation;
            // The int is widened to double and the result is truncated back to int. For example,
            // with an item width of 100 and height of 120, an anchor at (300, 500) becomes (130,
            // 230).
            this.anchorLocation[0] -= (AppGridLayout.getItemWidth() * 1.7);
            this.anchorLocation[1] -= (AppGridLayout.getItemHeight() * 2.25);

            final int translateX = this.anchorLocation[0];
            final int translateY = this.anchorLocation[1];
            // A zero-duration jump that places the view at the anchor offset at 0.2 scale, so the
            // timed set below grows from there.
            ViewAnimations.playTranslationUniformScale(this, 0, 0, translateX, translateY, 0.2f).start();
            ViewAnimations.createFadeAnimator(pager, CLOSE_DURATION, CLOSE_DELAY, 1f, 0f).start();
            ViewAnimations.createFadeAnimator(activity.findViewById(R.id.indicatorsLinLayout), CLOSE_DURATION, CLOSE_DELAY, 1f, 0f).start();
            ViewAnimations.createFadeAnimator(activity.findViewById(R.id.bottomRecyclerView), CLOSE_DURATION, CLOSE_DELAY, 1f, 0f).start();
            ViewAnimations.startScale(editWrapper, 0.9f, 0.9f, 430);


            // Grows from the anchor offset and 0.2 scale to full size in place over OPEN_DURATION.
            AnimatorSet set = ViewAnimations.playTranslationScale(this, OPEN_DURATION, OPEN_DELAY, translateX, 1, translateY, 1, 0.2f, 1.0f);
            set.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    // The overlay is registered as the activity's enlarged view only once it is
                    // fully open. The close target is then re-read from the anchor's current
                    // screen position, in case the anchor moved during the animation.
                    int[] anchorLocation = new int[2];
                    activity.enlargedView = EnlargeFolderView.this;
                    EnlargeFolderView.this.anchorView.getLocationOnScreen(anchorLocation);
                    EnlargeFolderView.this.anchorLocation = anchorLocation;
                    EnlargeFolderView.this.anchorLocation[0] -= (AppGridLayout.getItemWidth() * 1.7);
                    EnlargeFolderView.this.anchorLocation[1] -= (AppGridLayout.getItemHeight() * 2.25);
                }
            });

            set.start();

            boolean isTutorialEnabled = RateHelper.isFolderTutorialEnabled(context);
            // The drag tutorial is played only for folders holding more than 9 apps, and only
            // while its preference is still enabled.
            if (isTutorialEnabled && folderInfo.items.size() > 9) {

                final RelativeLayout animationRelativeLayout = (RelativeLayout) findViewById(R.id.animation_relative_layout);
                final ImageView handImageView = (ImageView) findViewById(R.id.hand_image_view);
                final TextView textForAnimation = (TextView) findViewById(R.id.text_for_animation);

                ViewAnimations.createFadeAnimator(gridLayout, 250, 150, 1, 0.4f).start();

                animationRelativeLayout.setVisibility(View.VISIBLE);
                ViewAnimations.createFadeAnimator(animationRelativeLayout, 1000, 150, 0, 1).start();

                ViewAnimations.playIntroSequence(textForAnimation, handImageView, gridLayout, animationRelativeLayout);
                // Turning the preference off makes the tutorial play once.
                PreferenceStore.setPreferenceByKey(context.getString(R.string.is_folder_tutorial), false);
            }
        }
    }

    private void setupGrid() {
        // Sorts the model list in place, so the grid order and folderInfo.items stay the same.
        Collections.sort(folderInfo.items, AppItem.positionComparator);
        gridLayout.setLayoutManager(new GridLayoutManager(this.getContext(), 3));


        // App recommendations are on unless the preference is off; when off, the adapter gets a
        // null category.
        boolean showAppRecom = PreferenceStore.getBooleanPreferenceByKey(this.getContext().getString(R.string.key_show_app_recom), true);
        AdManager.AdCategory category = null;
        if (showAppRecom) {
            category = AppHelpers.getCategory(folderInfo.getCategory(), CategoryFetcher.categories);
        }
        folderAdapter = new AppsAdapter(this.getContext(), folderInfo, this, category, folderInfo.getCategory());
        gridLayout.setAdapter(folderAdapter);
    }

    /**
     * Finds the first folder item whose package matches the pending uninstall and removes it. If
     * one app then remains, the anchor cell is redrawn and the overlay closes; otherwise the grid
     * animates the single removal. With no match, the whole grid is refreshed.
     */
    public void onAppRemoved(MainActivity activity) {
        AppItem appData = null;
        Logger.debug("=== DataHelper.sLastRemovedPackageName: " + HomeLayoutHelper.pendingUninstallPackage);
        for (AppItem searchData : folderInfo.items) {
            if (searchData.packageName.equals(HomeLayoutHelper.pendingUninstallPackage)) {
                appData = searchData;
                break;
            }
        }
        if (appData != null) {
            Logger.debug("appData: " + appData.label);
            folderInfo.items.remove(appData);
            if (folderInfo.items.size() == 1) {
                AdapterSection adapter = (AdapterSection) anchorView.getTag(R.string.tagAdapter);
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
                close(activity);
            } else {
                folderAdapter.animateRemove(appData);
            }
        } else {
            Logger.debug("appData: null");
            folderAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Order matters: the chrome fades back in first, then the view shrinks into anchorLocation and
     * is detached when the shrink ends. With no anchorLocation, the view is detached at once. The
     * soft keyboard is hidden either way.
     */
    public void close(final MainActivity activity) {
        isOpen = false;
        final MainSectionsViewPager pager = activity.getViewPager();
        pager.setSwipeEnabled(true);
        ViewAnimations.createFadeAnimator(pager, CLOSE_DURATION, CLOSE_DELAY, 0, 1).start();
        ViewAnimations.createFadeAnimator(activity.findViewById(R.id.indicatorsLinLayout), CLOSE_DURATION, CLOSE_DELAY, 0, 1).start();
        ViewAnimations.createFadeAnimator(activity.findViewById(R.id.bottomRecyclerView), CLOSE_DURATION, CLOSE_DELAY, 0, 1).start();

        if (anchorLocation != null) {
            AnimatorSet animatorSet = ViewAnimations.playTranslationUniformScale(this, OPEN_DURATION, OPEN_DELAY, anchorLocation[0], anchorLocation[1], 0.0f);
            animatorSet.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    cleanupAfterClose(activity);
                }
            });

            animatorSet.start();
        } else {
            cleanupAfterClose(activity);
        }
        pager.setEnabled(true);
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Activity.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(EnlargeFolderView.this.getWindowToken(), 0);
        Logger.debug("folderName " + folderName);
    }

    /**
     * Runs after the shrink animation; removeView is guarded because the view may already have
     * been detached. It clears the activity's enlarged-view reference and the stored context.
     */
    private void cleanupAfterClose(MainActivity activity) {
        ViewGroup parent = (ViewGroup) this.getParent();
        if (parent != null) {
            parent.removeView(this);
        }
        MainSectionsViewPager pager = activity.getViewPager();
        // When the pager is mid-drag, its dragHandled flag is reset so the drag is processed again
        // after the overlay is gone.
        if (pager.isDragging()) {
            pager.dragHandled = false;
        }
        activity.enlargedView = null;
        context = null;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // No break: the clear button empties the label and then acts like a tap on the title
            // wrapper.
            case R.id.folder_name_x:
                folderNameText.setText("");
            case R.id.edit_hide_folder_wrapper:
                // In edit mode a tap starts renaming; outside edit mode it closes the folder.
                if (MainActivity.editMode) {
                    startRenaming();
                } else {
                    close((MainActivity)v.getContext());
                }
                break;
            default:
                startRenaming();
        }
    }

    /**
     * Moves the current label text into the EditText and shows it in place of the TextView,
     * forcing the soft keyboard.
     */
    private void startRenaming() {

        String name = folderNameText.getText().toString();
        folderNameText.setVisibility(GONE);
        nameEdit.setText(name);
        nameEdit.setVisibility(VISIBLE);
        nameEdit.requestFocus();
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Activity.INPUT_METHOD_SERVICE);
        imm.showSoftInput(nameEdit, InputMethodManager.SHOW_FORCED);
        nameEdit.setOnKeyListener(new OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Back saves the typed name through exitEditMode(true). Returning false lets the
                // key event continue to other handlers.
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    exitEditMode(true);
                }
                return false;
            }
        });
        nameEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                // Either the IME Done action or a hardware Enter key commits the name and hides
                // the keyboard.
                if (actionId == EditorInfo.IME_ACTION_DONE || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
                    renameFolder(v);
                    InputMethodManager imm = (InputMethodManager) context.getSystemService(Activity.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                    handled = true;
                }
                return handled;
            }
        });
    }

    private void renameFolder(TextView v) {
        String name = v.getText().toString();
        // An empty name leaves both the category and the label unchanged. The anchor cell is still
        // redrawn at its stored position number.
        if (name.length() > 0) {
            folderInfo.setCategory(name);
            folderNameText.setText(name);
        }
        AdapterSection adapter = (AdapterSection) anchorView.getTag(R.string.tagAdapter);
        adapter.notifyItemChanged((Integer) anchorView.getTag(R.string.tagPositionNum));
    }

    public void showEditWrapper() {
        editWrapper.setClickable(true);
        clearButton.setVisibility(View.VISIBLE);
        editWrapper.setBackgroundColor(getResources().getColor(R.color.folderBackground));
    }

    @Override
    public boolean onLongClick(View v) {
        switch (v.getId()) {
            // A long press on the title enables the edit styling and opens the rename field
            // directly, even outside edit mode. The method returns true, so a click never follows.
            case R.id.edit_hide_folder_wrapper:
                this.showEditWrapper();
                startRenaming();
        }
        return true;
    }

    /**
     * With updateLabel true, the grid stops wiggling, the typed name is committed, and the label
     * falls back to the category if it was cleared. In every case the edit field is hidden and the
     * title returns to its non-editable look.
     */
    public void exitEditMode(boolean updateLabel) {
        if (updateLabel) {
            ((AppsAdapter)gridLayout.getAdapter()).stopWiggle();
            renameFolder(nameEdit);
            if (folderNameText.getText().equals("")) {
                folderNameText.setText(folderInfo.getCategory());
            }
        }
        nameEdit.setVisibility(GONE);
        folderNameText.setVisibility(VISIBLE);
        editWrapper.setClickable(false);
        clearButton.setVisibility(View.GONE);
        editWrapper.setBackgroundColor(getResources().getColor(android.R.color.transparent));
    }

    public boolean handleOutsideTouch(int x, int y, int itemPosition) {
        // The grid's visible bounds are captured on the first call and reused for every later
        // call.
        if (globalRect == null) {
            globalRect = new Rect();
            gridLayout.getGlobalVisibleRect(globalRect);
        }


        boolean isHandled = false;
        // A touch outside the grid counts as dropping the dragged item out of the folder. The
        // method returns true only in that case.
        if (!globalRect.contains(x, y)) {
            onItemDropped(itemPosition);
            isHandled = true;
        }
        return isHandled;
    }

    private void onItemDropped(int itemPosition) {
        close((MainActivity) context);
        // Only item positions below 9 are passed on, so the anchor cell hides that child after the
        // folder closes.
        if (itemPosition < 9) {
            AdapterSection adapter = (AdapterSection) anchorView.getTag(R.string.tagAdapter);
            adapter.hideChild(anchorView, itemPosition);
        }
    }

    /**
     * Asks the anchor cell's adapter to show every child again.
     */
    public void notifyFolderRemoved() {
        AdapterSection adapter = (AdapterSection) anchorView.getTag(R.string.tagAdapter);
        adapter.showAllChildren(anchorView);
    }

}
