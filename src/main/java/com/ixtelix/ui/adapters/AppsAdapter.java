/*
 * Shows the cards of one AppCell in a RecyclerView and runs the edit and drag actions for them.
 * The constructor first moves every hole item to the end of cell.items, so the first visibleCount
 * entries are the visible cards. When a category is given, it also loads folder ads for that
 * category. getItemCount then pads the list to a multiple of three and appends a three-card offer
 * row, and getItemViewType maps each position to a card type that createItemHolder turns into a
 * holder class. Every inflated view is kept in itemViews, so edit mode can start or stop the
 * wiggle on all cards and animateRemove can find a card by its data tag.
 */
package com.ixtelix.ui.adapters;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Activity;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ixtelix.R;
import com.ixtelix.model.AppCell;
import com.ixtelix.model.AppItem;
import com.ixtelix.helpers.HomeLayoutHelper;
import com.ixtelix.helpers.ViewAnimations;
import com.ixtelix.helpers.app.AppContext;
import com.ixtelix.helpers.app.CrashReporter;
import com.ixtelix.helpers.app.logging.Logger;
import com.ixtelix.helpers.datamanager.AdManager;
import com.ixtelix.helpers.datamanager.ads2.AdItem;
import com.ixtelix.helpers.utils.LauncherUtils;
import com.ixtelix.helpers.utils.PreferenceStore;
import com.ixtelix.ui.activities.MainActivity;
import com.ixtelix.ui.customviews.EnlargeFolderView;
import com.ixtelix.ui.customviews.recyclerview.BitmapDragShadowBuilder;
import com.ixtelix.ui.holders.AdViewHolder;
import com.ixtelix.ui.holders.BadgeViewHolder;
import com.ixtelix.ui.holders.BaseViewHolder;
import com.ixtelix.ui.holders.BoosterViewHolder;
import com.ixtelix.ui.holders.CalendarViewHolder;
import com.ixtelix.ui.holders.ClockViewHolder;
import com.ixtelix.ui.holders.FolderOfferViewHolder;
import com.ixtelix.ui.holders.FolderViewHolder;
import com.ixtelix.ui.holders.ShuffleViewHolder;
import com.ixtelix.ui.holders.WeatherViewHolder;

import java.util.ArrayList;

/**
 * AppsAdapter for the cards of an app cell
 */
public class AppsAdapter extends RecyclerView.Adapter<BaseViewHolder> implements View.OnLongClickListener, BaseViewHolder.ItemActionListener {

    /**
     * Its items list is reordered in place by compactHoles.
     */
    public final AppCell cell;
    /**
     * Read once at construction, so a later change to the badge preference only affects a new
     * adapter.
     */
    private final boolean showBadges;
    public EnlargeFolderView folderListener;
    public String folderName;
    /**
     * The non-hole count, written by getItemCount and read by getItemViewType, which relies on
     * getItemCount having run first.
     */
    private int visibleCount;
    private AdManager.AdCategory category;
    /**
     * Null when no category was given. Otherwise it holds the folder ads for that category, and
     * its size decides whether the offer row exists.
     */
    private ArrayList<AdItem> folderItems;
    /**
     * Every view this adapter has inflated, including views no longer on screen; emptied when the
     * adapter is detached.
     */
    private ArrayList<View> itemViews = new ArrayList<>();

    @Override
    public void onBindViewHolder(BaseViewHolder holder, int position) {
        bindItemHolder(holder, position);
    }

    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createItemHolder(parent, viewType);
    }

    public AppsAdapter(final Context context, AppCell cell, EnlargeFolderView folderListener, AdManager.AdCategory category, String folderName) {
        this.cell = cell;
        // Has to run before anything reads visibleCount, because the counting assumes holes sit
        // after all visible items.
        this.compactHoles();
        this.folderListener = folderListener;
        this.category = category;
        this.folderName = folderName;
        this.showBadges = PreferenceStore.getBooleanPreference(R.string.key_badges, false);

        if (category != null) {
            folderItems = AdManager.getAdsFor(context, AdManager.AdPlacement.FOLDER, category);
        }
    }

    @Override
    public int getItemCount() {

        // Recounted on every call, so visibleCount follows changes to the isHole flags.
        this.visibleCount = 0;
        for (AppItem appItem : cell.items) {
            if (!appItem.isHole) {
                visibleCount++;
            }
        }

        if (folderItems == null || folderItems.size() == 0) {
            return visibleCount;
        }

        // This is the padding that rounds visibleCount up to a multiple of three: a remainder of 1
        // needs 2, and a remainder of 2 needs 1. Under four cards a further three are added, then
        // 3 more for the offer row. For example, 5 cards give 5 + 3 + 1 = 9, 2 cards give 2 + 3 +
        // 4 = 9, and 7 cards give 7 + 3 + 2 = 12.
        int groups = visibleCount % 3;
        if (groups == 1) groups = 2;
        else if (groups == 2) groups = 1;

        if (visibleCount < 4)
            groups += 3;

        groups = visibleCount + 3 + groups;

        return groups;

    }

    @Override
    public int getItemViewType(int position) {

        // Positions past the visible cards are filler (type 0), except the last three, which form
        // the offer row.
        if (category != null && position >= visibleCount) {

            if (position < getItemCount() - 3)
                return 0;


            if (folderItems != null && folderItems.size() != 0) {
                // The total is a multiple of three, so the last three positions are 0, 1 and 2
                // modulo 3 and become types 6, 7 and 8 in that order. With 9 rows, positions 6, 7
                // and 8 map to types 6, 7 and 8.
                if (position % 3 == 0) {
                    return 6;
                } else if (position % 3 == 1) {
                    return 7;
                } else {
                    return 8;

                }
            } else {
                if (position % 3 == 1) {
                    return 9;
                } else {
                    return 0;
                }

            }

        }

        AppItem item = cell.items.get(position);
        if (item.isHole) return 0;
        // handle every item that's not apps first
        else if (item.specialType != 0) return item.specialType;
        else if (!item.isNew && item.selected && showBadges) {
            // Badge layouts (4 wide, 5 normal) are used only when badges are on and the item is
            // selected but not new. Otherwise wide items get 1 and the rest get 2.
            return item.isWide ? 4 : 5;
        } else {
            return item.isWide ? 1 : 2;
        }
    }

    @Override
    public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
        super.onDetachedFromRecyclerView(recyclerView);
        // Drops the references to this list's views, so later wiggle or removal passes no longer
        // reach them.
        itemViews.clear();
    }

    /**
     * Create viewHolder for the card
     */
    public BaseViewHolder createItemHolder(final ViewGroup parent, int viewType) {
        int layoutId = BaseViewHolder.getLayoutRes(viewType);
        View cellContainer = LayoutInflater.from(parent.getContext()).inflate(layoutId, parent, false);
        // The adapter tag lets code that holds only the view find this adapter.
        cellContainer.setTag(R.string.tagAdapter, this);
        // Every card's long click comes to this adapter's onLongClick, whatever the card's type.
        cellContainer.setOnLongClickListener(this);

        itemViews.add(cellContainer);

        switch (viewType) {
            case 3:
                return new FolderViewHolder(cellContainer, viewType, this, -1);

            case 4:
            case 5:
                return new BadgeViewHolder(cellContainer, viewType, this, -1, getItemCount());

            case 6:
            case 7:
            case 8:
                // Offer cards receive the cell itself instead of a position.
                return new FolderOfferViewHolder(cellContainer, viewType, this, cell);
            case 100:
                return new CalendarViewHolder(cellContainer, viewType, this, -1);
            case 101:
                return new ClockViewHolder(cellContainer, viewType, this, -1);
            case 102:
                return new WeatherViewHolder(cellContainer, viewType, this, -1);
            case 103:
                return new BoosterViewHolder(cellContainer, viewType, this, -1);
            case 104:
                return new ShuffleViewHolder(cellContainer, viewType, this, -1);
            case 105:
                return new AdViewHolder(cellContainer, viewType, this, -1);

            default:
                return new BaseViewHolder(cellContainer, viewType, this, -1);
        }
    }

    /**
     * bind data to viewholder
     */
    public void bindItemHolder(BaseViewHolder h, int position) {

        int itemType = this.getItemViewType(position);

        AppItem item = null;
        if (position < cell.items.size()) {
            item = cell.items.get(position);
        } else {
            // Positions past the list that are not offer cards are left unbound and untagged.
            // onLongClick then reads no view type for them and treats them as filler.
            if (itemType < 6) {
                return;
            }
        }


        h.itemView.setTag(R.string.tag_app_data, item);
        h.itemView.setTag(R.string.tagItemViewType, itemType);
        h.itemView.setTag(R.string.tagPositionNum, Integer.valueOf(position));


        // Offer slot 6 shows the first folder ad, and slot 7 the second when there is more than
        // one. Slot 8 is bound with no ad.
        switch (itemType) {
            case 6:
                if (folderItems != null) h.bindOffer(folderItems.get(0), itemType, category);
                return;
            case 7:
                if (folderItems != null && folderItems.size() != 1) {
                    h.bindOffer(folderItems.get(1), itemType, category);
                }
                return;
            case 8:
                h.bindOffer(null, itemType, category);

                return;
            default:
                // App, badge and special cards all bind from the cell and the item.
                h.bindSection(cell, item);
                break;
        }
    }

    // implement ItemActionListener interface methods of the BaseViewHolder
    @Override
    public void onPackageLaunched(String packageName) {
        // MainActivity.editMode is a static flag, and onLongClick is what sets it.
        if (MainActivity.editMode) {
            // if putting screen to edit mode we do NOT START activity
            return;
        }


        try {
            Context context = AppContext.getInstance().getContext();
            // A package with no launch intent, such as one without a launcher activity, gets an
            // error toast instead.
            Intent intent = context.getPackageManager().getLaunchIntentForPackage(packageName);
            if (intent != null) {
                // NEW_TASK allows the start from the context AppContext holds. CLEAR_TOP clears
                // activities above the launched one if it is already in the task.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                context.startActivity(intent);
            } else {
                LauncherUtils.showCustomToast(context, "Error, please try again");
            }
        } catch (NullPointerException e) {
            CrashReporter.reportAndLog(e);
        }
    }

    @Override
    public void onPackageRemoved(String packageName) {
        // The cast requires the folder view's context to be an Activity.
        HomeLayoutHelper.requestUninstall((Activity) folderListener.getContext(), packageName);
    }

    @Override
    public void onPackageClicked(String packageName) {
        Context context = AppContext.getInstance().getContext();
        startPackageIntent(context, packageName);
    }

    @Override
    public void onPositionChanged(int position) {
    }

    @Override
    public void onPositionSelected(int position) {
    }

    /**
     * Start an intent when the viewholder is clicked
     */
    private void startPackageIntent(Context context, String packageName) {
        // Unlike onPackageLaunched, this path ignores edit mode. A null intent does nothing, and a
        // failure to start is reported instead of thrown.
        Intent intent = HomeLayoutHelper.buildLaunchIntent(packageName, context.getPackageManager(), context);
        if (intent != null) {
            try {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                context.startActivity(intent);
            } catch (Exception e) {
                CrashReporter.reportAndLog(e);
            }
        }
    }

    /**
     * Used to start the wiggle of all cards when edit mode starts on long click
     */
    private void startWiggle() {
        for (View view : itemViews) {
            // Holders are found through each view's tagViewHolder tag. Views without a holder, or
            // whose holder has no animator, are skipped.
            final BaseViewHolder vh = (BaseViewHolder) view.getTag(R.string.tagViewHolder);
            if (vh != null && vh.animator != null) {
                if (vh.closeIcon != null) {
                    vh.closeIcon.setVisibility(View.VISIBLE);
                }
                // Checking isRunning keeps a second call from restarting cards that are already
                // wiggling.
                if (!vh.animator.isRunning()) {
                    vh.animator.start();
                }
            }
        }
    }

    /**
     * update the animation of every card
     */
    public void stopWiggle() {
        for (View view : itemViews) {
            BaseViewHolder vh = (BaseViewHolder) view.getTag(R.string.tagViewHolder);
            if (vh != null) vh.updateAnimation();
        }
    }

    /**
     * remove an item from adapter and animate removal
     */
    public void animateRemove(AppItem item) {
        boolean fallback = true;
        for (final View view : itemViews) {
            Object data = view.getTag(R.string.tag_app_data);
            // Matches by equals on the app data tag set in bindItemHolder. Nothing is removed from
            // cell.items here, so the refresh only redraws from the list as it stands.
            if (data != null && data instanceof AppItem && item.equals(data)) {
                fallback = false;
                Animator a = ViewAnimations.playScaleAlpha(view, 800L, 400L, 0.2f, new float[]{1, 0});
                a.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        // The view is reset before the refresh because RecyclerView may reuse it
                        // for another card, which would otherwise stay shrunk or faded.
                        view.setAlpha(1f);
                        view.setScaleX(1f);
                        view.setScaleY(1f);
                        // When several views match, each one refreshes the whole list as its
                        // animation ends.
                        notifyDataSetChanged();
                    }
                });
                a.start();
            }
        }
        // No card on screen showed the item, so the list refreshes at once.
        if (fallback) {
            notifyDataSetChanged();
        }
    }

    /**
     * Compact holes or gaps between the items
     */
    private void compactHoles() {
        // swap until we fix all the holes..
        while (firstHoleIndex() >= 0) {
            Logger.debug("getFirstHole(): " + firstHoleIndex());
            Logger.debug("getLastNotHole(): " + lastNotHoleIndex());
            // Example: [A, hole, B, C] swaps positions 1 and 3, giving [A, C, B, hole]. After that
            // no hole comes before a card and the loop stops. The order of the visible cards can
            // change.
            swapItems(firstHoleIndex(), lastNotHoleIndex());
        }
    }

    /**
     * Item swapping code
     */
    private void swapItems(int i, int j) {
        AppItem temp = cell.items.get(i);
        cell.items.set(i, cell.items.get(j));
        cell.items.set(j, temp);
    }

    private int lastNotHoleIndex() {
        // Scans from the end and returns -1 when every item is a hole or the list is empty.
        for (int i = cell.items.size() - 1; i > -1; i--) {
            if (!cell.items.get(i).isHole)
                return i;
        }
        return -1;
    }

    private int firstHoleIndex() {
        // i takes the indexOf position of each hole seen and is returned at the first visible item
        // after it. The method returns -1 once all holes trail the visible items.
        int i = -1;
        for (AppItem item : cell.items) {
            if (i >= 0 && !item.isHole) {
                return i;
            }
            i = item.isHole ? cell.items.indexOf(item) : i;
        }
        return -1;
    }

    /**
     * Starts edit mode if needed and drags the long clicked card.
     */
    @Override
    public boolean onLongClick(View view) {

        // The view type comes from the tag set in bindItemHolder; filler cells have none.
        int viewType = view.getTag(R.string.tagItemViewType) == null ? 0 : (Integer) view.getTag(R.string.tagItemViewType);

        // Filler and offer cards take the long click without acting on it, so neither edit mode
        // nor a drag starts from them.
        if (viewType == 6 || viewType == 7 || viewType == 8 || viewType == 0) {
            return true;
        }

        // if putting screen to edit mode is Locked by Preference then we won't allow
        if (PreferenceStore.getBooleanPreference(R.string.key_lock, false)) {
            // With the lock preference on, the long click is not consumed and nothing starts.
            return false;
        }

        if (!MainActivity.editMode) {

            // activate edit mode only once if NOT yet activated
            MainActivity.editMode = true;
            // Edit mode is entered only once: the flag is set first, so later long clicks only
            // start a drag.
            folderListener.showEditWrapper();

            // The casts require an AdapterSection in the anchor view's adapter tag and a
            // MainActivity as the card's context.
            AdapterSection adapterSection = (AdapterSection) folderListener.anchorView.getTag(R.string.tagAdapter);

            MainActivity activity = (MainActivity) view.getContext();
            activity.startEditMode(adapterSection);

            startWiggle();
        }

        RecyclerView.ViewHolder vh = (RecyclerView.ViewHolder) view.getTag(R.string.tagViewHolder);
        // The position is NO_POSITION, for example, while an adapter change waits for layout. No
        // drag starts then.
        if (vh.getAdapterPosition() == RecyclerView.NO_POSITION) {
            return false;
        }

        // The drag label carries the card's adapter position as text, for example "4" for the
        // fifth card. The view itself goes along as the drag's local state.
        ClipData dragData = ClipData.newPlainText("" + vh.getAdapterPosition(), "");

        // Trigger the drag process
        view.startDrag(
                dragData,
                new BitmapDragShadowBuilder(view),
                view,
                0
        );

        view.setTag(R.string.tagSectionNum, Integer.valueOf(-1));

        return true;
    }
}
