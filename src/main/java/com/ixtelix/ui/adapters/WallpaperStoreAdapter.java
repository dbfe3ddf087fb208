/*
 * Shows a grid of wallpaper cards from a list of ThemeItem, optionally led by a system wallpaper
 * row and a fixed banner row. getItemViewType, getItemCount and onBindViewHolder share one
 * position scheme: with showBanner, adapter positions are shifted down by two before they index
 * items. Each card's image comes from a cached preview file when one is present. Otherwise it
 * comes from the item's Parse thumbnail URL, and the downloaded bitmap is then handed to an
 * ImageLoader under a per-item prefix. Binding stores either the banner position or the item's
 * ParseObject as a view tag, and the holder's click handler reads that tag to decide what
 * WallPaperActivity receives.
 */
package com.ixtelix.ui.adapters;

import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import com.ixtelix.R;
import com.ixtelix.model.ThemeItem;
import com.ixtelix.helpers.app.CrashReporter;
import com.ixtelix.helpers.app.logging.Logger;
import com.ixtelix.helpers.datamanager.ads.ParseDataLoader;
import com.ixtelix.helpers.utils.LauncherUtils;
import com.ixtelix.ui.activities.WallPaperActivity;
import com.parse.ParseObject;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Adapter for wallpapers. With showBanner on, two extra rows lead the list: position 0 uses the
 * system layout and position 1 shows the fixed main_bg2 drawable. Items then start at adapter
 * position 2.
 */
public class WallpaperStoreAdapter extends RecyclerView.Adapter<WallpaperStoreAdapter.ThemeViewHolder> {

    /**
     * Held by reference. The cachedPreview and cachedLogo fields of these items are cleared when
     * the adapter is detached.
     */
    private List<ThemeItem> items;
    /**
     * Fixed for the adapter's life; it decides both the two leading rows and the position offset.
     */
    private boolean showBanner;

    public WallpaperStoreAdapter(ArrayList<ThemeItem> items, boolean showBanner) {
        this.items = items;
        this.showBanner = showBanner;
    }

    /**
     * For each item, passes any cached files to Picasso.with(context).load(...) and drops both cached bitmaps
     * so they are no longer held by the items.
     */
    @Override
    public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
        super.onDetachedFromRecyclerView(recyclerView);
        Context context = recyclerView.getContext();
        // Walks every item in the list, not only the bound ones, so its cost grows with the list
        // size.
        for (ThemeItem item : items) {
            if (item.previewFile != null) {
                Picasso.with(context).load(item.previewFile);
            }
            if (item.logoFile != null) {
                Picasso.with(context).load(item.logoFile);
            }
            item.cachedPreview = null;
            item.cachedLogo = null;
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Only position 0 with showBanner gets view type 1. The banner row at position 1 stays
        // type 0 and is handled inside onBindViewHolder.
        return showBanner && position == 0 ? 1 : 0;
    }

    @Override
    public ThemeViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // Type 1, the system row, has its own layout. The banner row and all item rows share the
        // card layout.
        switch (viewType) {
            case 1:
                View systemWallpaper = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.theme_store_item_sytem, parent, false);
                return new ThemeViewHolder(systemWallpaper);
            default:
                View normalView = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.theme_store_wallpaper_card, parent, false);
                return new ThemeViewHolder(normalView);
        }
    }

    @Override
    public void onBindViewHolder(final ThemeViewHolder holder, int position) {
        int viewType = getItemViewType(position);
        // Type 1 rows carry no per-item data, so they are not bound.
        if (viewType == 0) {

            if (showBanner) {
                if (position == 1) {
                    // The banner image is a local drawable, and fit() scales it to the image
                    // view's measured size.
                    Picasso.with(holder.itemView.getContext())
                            .load(R.drawable.main_bg2)
                            .fit()
                            .into(holder.image, new Callback() {
                                @Override
                                public void onSuccess() {
                                    // findViewById returns null when the inflated layout has no
                                    // progress_bar, so the check guards that case.
                                    if (holder.progressBar != null) {
                                        holder.progressBar.setVisibility(View.GONE);
                                    }
                                }

                                // A failed load leaves the progress bar showing.
                                @Override
                                public void onError() {

                                }
                            });
                    // An Integer tag marks the banner row. onClick checks the tag's type to decide
                    // whether to pass an object id.
                    holder.itemView.setTag(R.string.tag_banner_click, position);
                    // Returns before the item lookup, because the banner row has no ThemeItem.
                    return;
                }
                // The system wallpaper entry and the banner take the first two positions
                position -= 2;
            }


            // Here position indexes items directly. With showBanner, adapter position 2 maps to
            // items.get(0).
            final ThemeItem item = items.get(position);
            // The bar is shown on every bind so a recycled card signals loading again.
            // loadBannerFile hides it at once, and loadBannerImage hides it only after the
            // download succeeds.
            if (holder.progressBar != null) {
                holder.progressBar.setVisibility(View.VISIBLE);
            }
            // A cached file of length 0 counts as absent, so the thumbnail is loaded from its URL
            // instead.
            if (item.previewFile != null && item.previewFile.length() > 0) {
                // Example: with showBanner, adapter position 5 has already become index 3 above,
                // so this is items.get(3).previewFile.
                loadBannerFile(holder, item.previewFile);
            } else {
                // objectId and the thumbnail key are joined with no separator.
                final String prefix = item.objectId + ParseDataLoader.getThumbnailKey();
                // parseObject must be non-null and hold a file under the thumbnail key for this
                // chain to return a URL.
                final String url = item.parseObject.getParseFile(ParseDataLoader.getThumbnailKey()).getUrl();
                loadBannerImage(holder, url, prefix);

            }
            // onClick reads the object id from this tag.
            holder.itemView.setTag(R.string.tag_banner_click, item.parseObject);
        }

    }

    /**
     * Hides the progress bar before decoding. If decoding runs out of memory, the error is
     * reported and the progress bar is shown again, so the row stays in its loading state.
     */
    private void loadBannerFile(final ThemeViewHolder holder, File file) {
        Logger.debug("set theme banner from file");
        // Unlike onBindViewHolder, this uses progressBar without a null check, so the card layout
        // must contain one.
        holder.progressBar.setVisibility(View.GONE);
        try {
            // The file is decoded at full size on the calling thread. decodeFile returns null for
            // an undecodable file, which leaves the image empty.
            holder.image.setImageBitmap(BitmapFactory.decodeFile(file.getAbsolutePath()));
        } catch (OutOfMemoryError error) {
            CrashReporter.reportError(error);
            holder.progressBar.setVisibility(View.VISIBLE);
        }

    }

    /**
     * The prefix is the item's objectId plus the thumbnail key. In callback a() the image
     * view's drawable must be a BitmapDrawable, or the cast fails.
     */
    private void loadBannerImage(final ThemeViewHolder holder, String url, final String prefix) {
        // Picasso loads the URL asynchronously, and the callback runs only after the image has
        // been set into holder.image.
        Picasso.with(holder.itemView.getContext())
                .load(url)
                .into(holder.image, new Callback() {
                    @Override
                    public void onSuccess() {
                        holder.progressBar.setVisibility(View.GONE);
                        // A new ImageLoader is built for every successful download, including
                        // repeated binds of the same item.
                        com.ixtelix.location.ImageLoader imageLoader = new com.ixtelix.location.ImageLoader(new Handler(), null, prefix);
                        imageLoader.start();
                        imageLoader.init();
                        imageLoader.saveBitmap(((BitmapDrawable) holder.image.getDrawable()).getBitmap());
                    }

                    // On failure the progress bar stays visible and nothing is saved.
                    @Override
                    public void onError() {

                    }
                });
    }

    @Override
    public int getItemCount() {
        // Two extra rows, the system entry and the banner, come before the items.
        return showBanner ? items.size() + 2 : items.size();
    }

    /**
     * Used for all three row kinds. image and progressBar are null wherever the inflated layout
     * lacks those ids.
     */
    public class ThemeViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        ImageView image;
        ProgressBar progressBar;

        public ThemeViewHolder(View itemView) {
            super(itemView);
            image = (ImageView) itemView.findViewById(R.id.icon_theme);
            progressBar = (ProgressBar) itemView.findViewById(R.id.progress_bar);

            // Every row gets the listener, including the system row.
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // The application context is not an activity, which is why both started intents carry
            // FLAG_ACTIVITY_NEW_TASK.
            final Context context = view.getContext().getApplicationContext();
            // The holder's type, fixed at creation, identifies the system row. That row needs no
            // network and no tag.
            if (getItemViewType() == 1) {

                Intent chooser = Intent.createChooser(new Intent(Intent.ACTION_SET_WALLPAPER), "Select Wallpaper");
                if (chooser != null) {
                    chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(chooser);
                }
                return;
            }
            // The network check comes before the tag lookup, so offline taps never reach the tag
            // lookup or the activity start.
            if (!LauncherUtils.isNetworkConnected(context)) {
                LauncherUtils.showToast(context, R.string.no_internet);
            } else {
                Object tag = (view.getTag(R.string.tag_banner_click));
                // A row with no tag yet shows the no_internet toast instead of opening the
                // activity.
                if (tag == null) {
                    LauncherUtils.showToast(context, R.string.no_internet);

                } else {
                    Intent intent = new Intent(context, WallPaperActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    // The banner row opens WallPaperActivity without an object id. Every other tag
                    // is cast to ParseObject.
                    if (!showBanner || !(tag instanceof Integer)) {
                        // Without showBanner, every tag is cast to ParseObject, whatever its type.
                        intent.putExtra("parseObject", ((ParseObject) tag).getObjectId());
                    }
                    // Starts from the view's own context, while the toasts use the application
                    // context.
                    view.getContext().startActivity(intent);
                }
            }
        }
    }


}
