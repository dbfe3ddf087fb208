/*
 * A RecyclerView adapter for one section of the home grid, numbered by sectionNum, where -2 is the
 * dock. getItemViewType turns each AppCell into a view type: 0 for empty, hole or all-fixed cells,
 * 1/2 for single apps, 4/5 for badged apps, 3 for folders and 100–105 for special items.
 * createHolder builds the holder for that type and gives each view the shared HomeDragHandler and
 * this adapter as long-click listener, so a long press starts a drag and edit mode. Views of
 * non-zero type are tracked in attachedViews while on screen. The wobble, refresh and
 * removal-animation methods work only on that list.
 */
package com.ixtelix.ui.adapters;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.ClipData;
import android.content.Context;
import android.support.constraint.ConstraintLayout;
import android.support.v7.widget.GridLayout;
import android.support.v7.widget.RecyclerView;
import android.view.InflateException;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ixtelix.MyApplication;
import com.ixtelix.R;
import com.ixtelix.helpers.HomeLayoutHelper;
import com.ixtelix.helpers.ViewAnimations;
import com.ixtelix.helpers.ThemeManager;
import com.ixtelix.helpers.app.AppContext;
import com.ixtelix.helpers.app.CrashReporter;
import com.ixtelix.helpers.app.logging.Logger;
import com.ixtelix.helpers.datamanager.AdManager;
import com.ixtelix.helpers.utils.AppGridLayout;
import com.ixtelix.helpers.utils.LauncherUtils;
import com.ixtelix.helpers.utils.PreferenceStore;
import com.ixtelix.model.AppCell;
import com.ixtelix.model.AppItem;
import com.ixtelix.ui.adapters.drag.HomeDragHandler;
import com.ixtelix.ui.activities.MainActivity;
import com.ixtelix.ui.customviews.EnlargeFolderView;
import com.ixtelix.ui.customviews.HiddenAppsView;
import com.ixtelix.ui.customviews.SquareGridLayout;
import com.ixtelix.ui.customviews.SquareImageViewS;
import com.ixtelix.ui.customviews.recyclerview.BitmapDragShadowBuilder;
import com.ixtelix.ui.holders.AdViewHolder;
import com.ixtelix.ui.holders.BadgeViewHolder;
import com.ixtelix.ui.holders.BaseViewHolder;
import com.ixtelix.ui.holders.BoosterViewHolder;
import com.ixtelix.ui.holders.CalendarViewHolder;
import com.ixtelix.ui.holders.ClockViewHolder;
import com.ixtelix.ui.holders.FolderViewHolder;
import com.ixtelix.ui.holders.ShuffleViewHolder;
import com.ixtelix.ui.holders.WeatherViewHolder;
import com.ixtelix.ui.widgets.weather.CustomWeatherView;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

/**
 * Also acts as the long-click listener of every view it inflates, turning a long press into a
 * platform drag of that view.
 */
public class AdapterSection extends RecyclerView.Adapter implements View.OnLongClickListener {
    /**
     * The same list is handed to HomeDragHandler in the constructor, so changes made there show up
     * in getItemCount and binding.
     */
    public ArrayList<AppCell> items;
    public BaseViewHolder.ItemActionListener listener;

    /**
     * Holds the item views attached to the window whose view type is not 0. addAttached and
     * removeAttached keep it in step, and the wobble and removal loops walk it.
     */
    private ArrayList<View> attachedViews = new ArrayList<>();
    /**
     * Read once when the adapter is built, so a later change to the badge preference only applies
     * to a new adapter.
     */
    private boolean showBadges;
    public HomeDragHandler dragListener;
    /**
     * Set during each dock bind from the dock item count and applied to the inner icon view of the
     * bound holder.
     */
    private int padding;

    public int sectionNum;
    public static boolean dragEnabled = true;

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindViewHolder((BaseViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    @Override
    public void onViewAttachedToWindow(RecyclerView.ViewHolder holder) {
        addAttached((BaseViewHolder) holder);
    }

    @Override
    public void onViewDetachedFromWindow(RecyclerView.ViewHolder holder) {
        removeAttached((BaseViewHolder) holder);
    }

    public AdapterSection(ArrayList<AppCell> items, BaseViewHolder.ItemActionListener listener, int sectionNum) {

        this.sectionNum = sectionNum;
        this.items = items;
        this.listener = listener;
        showBadges = PreferenceStore.getBooleanPreference(R.string.key_badges, false);
        // One drag handler per section, sharing the item list and section number, is set on every
        // view that createHolder makes.
        dragListener = new HomeDragHandler(this, items, sectionNum);
    }

    @Override
    public boolean onLongClick(View view) {
        boolean result = false;
        boolean isLocked = PreferenceStore.getBooleanPreference(R.string.key_lock, false);
        // Expects the holder to be stored under the tagViewHolder tag of the pressed view.
        RecyclerView.ViewHolder holder = (RecyclerView.ViewHolder) view.getTag(R.string.tagViewHolder);
        // Drags start only if no enlarged folder is open, the layout is not locked, the holder is
        // bound, hidden apps are not showing and the cell is not type 0, so empty, hole and fixed
        // cells never drag.
        if (!EnlargeFolderView.isOpen &&
                !isLocked && holder.getAdapterPosition() != RecyclerView.NO_POSITION &&
                HiddenAppsView.isShowing == false && holder.getItemViewType() != 0) {
            Logger.debug("Set tag with section num: " + sectionNum);

            // Marks the dragged view with the section it leaves from.
            view.setTag(R.string.tagSectionNum, sectionNum);

            // The static flag makes only the first drag of a session start edit mode, even when
            // later drags come from other sections.
            if (!MainActivity.isDragging) {
                MainActivity.isDragging = true;
                ((MainActivity) view.getContext()).startEditMode(this);
            }
            // The clip label carries the adapter position as text, e.g. position 7 becomes "7",
            // with empty clip text.
            ClipData clipData = ClipData.newPlainText(holder.getAdapterPosition() + "", "");

            try {
                // The view itself is the local state of the drag. It is hidden only if startDrag
                // returns without throwing. If a NullPointerException is caught, it is reported
                // and the view stays visible.
                view.startDrag(clipData, new BitmapDragShadowBuilder(view), view, 0);
                view.setVisibility(View.INVISIBLE);
            } catch (NullPointerException exception) {
                CrashReporter.reportAndLog(exception);
            }
            // The long click is consumed whenever the guard passed, even if starting the drag
            // threw.
            result = true;
        }
        return result;
    }

    @Override
    public int getItemViewType(int position) {
        int result;
        // Positions past the end of the list fall back to type 0 instead of throwing.
        if (position >= items.size()) {
            result = 0;
        } else {
            AppCell cell = items.get(position);
            switch (cell.items.size()) {
                case 0:
                    result = 0;
                    break;
                case 1:
                    // A single item gets: 0 if it is a hole; its specialType if non-zero, except
                    // that 104 needs shuffle ads and 105 needs a network connection, else 0; 4
                    // (wide) or 5 when selected and badges are on; 4 for the market app entry past
                    // its interval; otherwise 1 (wide) or 2. With key_market_interval unset, the
                    // default of -1 makes the elapsed time exceed the limit, so the market entry
                    // gets 4.
                    AppItem item = cell.items.get(0);
                    // the market entry gets a badge again once more than two days have passed
                    if (item.isHole) {
                        result = 0;
                    } else
                        result = item.specialType != 0 ?
                                item.specialType == 104 ? (AdManager.hasShuffleAds() ? item.specialType : 0)
                                        : item.specialType == 105 ? (LauncherUtils.isNetworkConnected(AppContext
                                        .getInstance().getContext()) ? item.specialType :
                                        0) : item.specialType :
                                item.selected && showBadges ? item.isWide ? 4 :
                                        5 :
                                        item.isAppEntry && item.packageName.equals(LauncherUtils.getStringInEnglish(R.string.appMarket)) &&
                                                (System.currentTimeMillis() -
                                                PreferenceStore.getLongPreference(R.string.key_market_interval, -1L)) > 172800000L ?
                                                4 : item.isWide ? 1 : 2;
                    break;
                default:
                    // Several items form a folder (type 3), unless HomeLayoutHelper reports them
                    // all fixed, in which case the cell is type 0.
                    result = HomeLayoutHelper.allItemsFixed(cell.items) ? 0 : 3;
                    break;
            }
        }
        return result;
    }

    public BaseViewHolder createHolder(ViewGroup parent, int viewType) {
        int layout = BaseViewHolder.getLayoutRes(viewType);
        // The item count is passed only to BadgeViewHolder.
        int size = getItemCount();

        BaseViewHolder holder;
        try {
            View view = LayoutInflater.from(parent.getContext()).inflate(layout, parent, false);
            // Every inflated view both receives drag events and can start a drag by long click.
            view.setOnDragListener(dragListener);
            view.setOnLongClickListener(this);
            // Types 4 and 5 share BadgeViewHolder. Any type not listed, including 0, 1 and 2, gets
            // a plain BaseViewHolder.
            switch (viewType) {
                case 5:
                case 4:
                    holder = new BadgeViewHolder(view, viewType, listener, sectionNum, size);
                    break;
                case 100:
                    holder = new CalendarViewHolder(view, viewType, listener, sectionNum);
                    break;
                case 101:
                    holder = new ClockViewHolder(view, viewType, listener, sectionNum);
                    break;
                case 103:
                    holder = new BoosterViewHolder(view, viewType, listener, sectionNum);
                    break;
                case 102:
                    holder = new WeatherViewHolder(view, viewType, listener, sectionNum);
                    break;
                case 3:
                    holder = new FolderViewHolder(view, viewType, listener, sectionNum);
                    break;
                case 104:
                    holder = new ShuffleViewHolder(view, viewType, listener, sectionNum);
                    break;
                case 105:
                    holder = new AdViewHolder(view, viewType, listener, sectionNum);
                    break;
                default:
                    holder = new BaseViewHolder(view, viewType, listener, sectionNum);
                    break;
            }
        } catch (InflateException exception) {
            CrashReporter.reportAndLog(exception);
            View view = new View(parent.getContext());
            view.setOnDragListener(dragListener);
            holder = new BaseViewHolder(view, viewType, listener, sectionNum);
        }

        return holder;
    }

    public void removeAttached(BaseViewHolder holder) {
        // Only non-zero types are removed, mirroring addAttached, so type-0 views never enter
        // attachedViews.
        super.onViewDetachedFromWindow(holder);
        if (holder.getItemViewType() != 0) {
            attachedViews.remove(holder.itemView);
        }
    }

    public void addAttached(BaseViewHolder holder) {
        super.onViewAttachedToWindow(holder);
        if (holder.getItemViewType() != 0) {
            attachedViews.add(holder.itemView);
        }
    }

    public void bindViewHolder(BaseViewHolder holder, int position) {
        // Uses the position argument: the holder's adapter position is NO_POSITION while updates
        // are pending.

        if (position == 0) {
            // Theme colors reload once per pass through the list, when its first position binds.
            ThemeManager.loadThemeColors();
        }

        // The type is worked out again from the current data, not taken from the holder.
        int itemViewType = getItemViewType(position);

        // These tags let the view's listeners find its section, its position and this adapter.
        holder.itemView.setTag(R.string.tagSectionNum, sectionNum);
        holder.itemView.setTag(R.string.tagPositionNum, position);
        holder.itemView.setTag(R.string.tagAdapter, this);

        // dock section
        if (sectionNum == -2) {
            // When dock titles are off, the label is hidden and the icon gets a top margin of
            // three times the padding resource. Folders (type 3) get 0, so a resource value of d
            // gives others a margin of 3d.
            if (holder.label != null && !PreferenceStore.getBooleanPreference(R.string.key_dock_title, true)) {
                int defaultPadding = holder.itemView.getContext().getResources().getInteger(
                        R.integer.default_bottom_app_padding_dp);
                int padding = itemViewType == 3 ? 0 : defaultPadding;

                holder.label.setVisibility(View.GONE);
                ((ConstraintLayout.LayoutParams) holder.icon.getLayoutParams()).setMargins(0, padding * 3, 0, 0);
            }

            // Reads back the position tag set above. The dock view at
            // MainActivity.bottomEmptyCellIndex becomes the drag handler's homeView.
            if ((int) holder.itemView.getTag(R.string.tagPositionNum) == MainActivity.bottomEmptyCellIndex) {
                dragListener.homeView = holder.itemView;
            }

            // Each dock cell is sized for as many columns as the dock has items, with the standard
            // row height.
            RecyclerView.LayoutParams params = new RecyclerView.LayoutParams(
                    AppGridLayout.getWidthForColumns(items.size()),
                    AppGridLayout.getRowHeight());
            holder.itemView.setLayoutParams(params);

            // A dock of exactly five items uses the bottom app padding resource. Any other count
            // uses the default app padding.
            boolean small = items.size() == 5;
            Context context = AppContext.getInstance().getContext();

            this.padding = small ? context.getResources().getInteger(
                    R.integer.default_bottom_app_padding_dp) : context.getResources().getInteger(
                    R.integer.default_app_padding_dp);

            // The padding goes on the square inner view each layout uses. Type 0 and unlisted
            // types get none.
            switch (itemViewType) {
                case 1:
                case 2:
                case 4:
                case 5:
                case 104:
                    ((SquareImageViewS) holder.itemView.findViewById(R.id.item_app_icon)).setPadding(padding);

                    break;
                case 3:
                    ((SquareGridLayout) holder.itemView.findViewById(R.id.grid_in_cell)).setPadding(padding);
                    break;
                case 100:
                case 101:
                    ((SquareImageViewS) holder.itemView.findViewById(R.id.sqare)).setPadding(padding);
                    break;
                case 102:
                    ((CustomWeatherView) holder.itemView.findViewById(R.id.item_weather_icon)).setPadding(padding);
                    break;
                case 103:
                    ((SquareImageViewS) holder.itemView.findViewById(R.id.boost_bg_holder)).setPadding(padding);

                    break;
            }

        }

        // Unlike getItemViewType, there is no bounds guard here, so position must be less than
        // items.size().
        AppCell cell = items.get(position);

        // Type 0 binds with no item, folders bind the whole cell, and every other type binds the
        // cell's first item.
        switch (itemViewType) {
            case 0:
                holder.bindSection(cell, null);
                break;
            case 3:
                holder.bindSection(cell);
                break;
            default:
                holder.bindSection(cell, cell.items.get(0));
                break;
        }
    }

    public int getItemCount() {
        return items.size();
    }

    public void clearAttached() {
        attachedViews.clear();
    }

    public void hideChild(View view, int position) {
        // The view must carry a FolderViewHolder under tagViewHolder. A position with no grid
        // child is ignored.
        FolderViewHolder cellViewHolder = (FolderViewHolder) view.getTag(R.string.tagViewHolder);
        View child = cellViewHolder.folderGrid.getChildAt(position);
        if (child != null)
            child.setVisibility(View.INVISIBLE);
    }

    /**
     * Undoes hideChild for every child of the folder grid.
     */
    public void showAllChildren(View view) {
        FolderViewHolder cellViewHolder = (FolderViewHolder) view.getTag(R.string.tagViewHolder);
        GridLayout gridLayout = cellViewHolder.folderGrid;
        for (int i = 0; i < gridLayout.getChildCount(); i++) {
            View child = gridLayout.getChildAt(i);
            child.setVisibility(View.VISIBLE);
        }
    }

    public void stopWobble() {
        // Each holder first updates its animation. startWobble(false) then starts any animator not
        // yet started, without hardware layers or close icons.
        stopWobbleAll(false);
        startWobble(false);
    }

    public void startWobble(boolean wobbleAll) {
        for (View view : attachedViews) {
            // Unlike stopWobbleAll, this assumes every tracked view has a holder tag.
            BaseViewHolder holder = (BaseViewHolder) view.getTag(R.string.tagViewHolder);

            // In full wobble, views move to a hardware layer, and close icons show only on types 2
            // and 5.
            if (wobbleAll) {
                view.setLayerType(View.LAYER_TYPE_HARDWARE, null);
                if (holder.getItemViewType() == 2 || holder.getItemViewType() == 5) {
                    holder.closeIcon.setVisibility(View.VISIBLE);
                }
            }

            if (!holder.animator.isStarted()) {
                holder.animator.start();
            }
        }
    }

    public void stopWobbleAll(boolean wobbleAll) {
        for (View view : attachedViews) {
            BaseViewHolder holder = (BaseViewHolder) view.getTag(R.string.tagViewHolder);
            // Views without a holder tag are skipped with a debug log.
            if (holder != null) {
                holder.updateAnimation();
            } else {
                Logger.debug("viewHolder is null, I can't stop wobble!");
            }
        }
    }

    /**
     * Returns the live list, so callers see later attach and detach changes.
     */
    public ArrayList<View> getAttachedViews() {
        return attachedViews;
    }

    public void onAppRemoved(int position) {
        Logger.debug("appRemoved");
        animateRemoval(position);
    }

    private void animateRemoval(int position) {
        boolean notifyChange = true;
        // Looks among attached views for the holder now at the removed position.
        for (View view : attachedViews) {
            Object tag = view.getTag(R.string.tagViewHolder);
            if (tag != null && tag instanceof BaseViewHolder) {

                if (((BaseViewHolder) tag).getAdapterPosition() == position) {
                    Logger.debug("viewFounded!: " + tag.toString());

                    // When the animation ends, the pending package is removed from the
                    // application's pages. A successful removal rebuilds the pager, and otherwise
                    // the position is rebound.
                    Animator animator = ViewAnimations.playScaleAlpha(((BaseViewHolder) tag).itemView, 600L, 400L, 1f,
                            new float[]{1f, 1.2f, 1f, 0.5f, 0f});
                    // Once a view is found, the immediate path below is skipped and removal waits
                    // for the animation.
                    notifyChange = false;
                    animator.addListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            if (HomeLayoutHelper.removePackage(HomeLayoutHelper.pendingUninstallPackage, ((MyApplication) AppContext.getInstance().getContext()).getPages())) {
                                ((MainActivity) view.getContext()).updatePagerAdapter();
                            } else {
                                notifyItemChanged(position);
                            }
                        }
                    });
                    animator.start();
                }
            }
        }
        // No attached view showed the position, so the removal runs at once without animation.
        if (notifyChange) {
            if (HomeLayoutHelper.removePackage(HomeLayoutHelper.pendingUninstallPackage, ((MyApplication) AppContext.getInstance().getContext()).getPages())) {
                // no view of this section may be attached, so the home comes from the application
                MainActivity activity = MyApplication.getMainActivity();
                if (activity != null) {
                    activity.updatePagerAdapter();
                }
            } else {
                notifyItemChanged(position);
            }
        }
    }

    /**
     * Forwards position changes to the listener given at construction.
     */
    public void notifyListener(int position) {
        listener.onPositionChanged(position);
    }

    public void refreshWobble() {
        for (View view : attachedViews) {
            final BaseViewHolder holder = (BaseViewHolder) view.getTag(R.string.tagViewHolder);
            if (holder != null) {
                // Holders that are not clickable are left alone.
                if (!holder.isClickable()) {
                    continue;
                }
                // Posting defers the notify until the view's queue runs, and the adapter position
                // is read only then.
                view.post(new Runnable() {
                    @Override
                    public void run() {
                        notifyItemChanged(holder.getAdapterPosition());
                    }
                });
            }
        }
    }

    /** Fetches the icons of this page before it scrolls in (MainPagerAdapter). */
    public void preload(boolean highPriority) {
        Context context = AppContext.getInstance().getContext();
        for (AppCell cell : items) {
            for (AppItem item : cell.items) {
                // Items without an icon URI are skipped. fetch only warms Picasso's cache and
                // loads into no view.
                if (item.iconUri != null) {
                    Picasso.with(context).load(android.net.Uri.parse(item.iconUri))
                            .priority(highPriority ? Picasso.Priority.HIGH : Picasso.Priority.LOW).fetch();
                }
            }
        }
    }
}
