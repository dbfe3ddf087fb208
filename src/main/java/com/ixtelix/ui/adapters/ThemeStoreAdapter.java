/*
 * Binds a list of themes either as a store grid, where StartApp banner ads are mixed in, or as the
 * user's own themes with the applied one marked. The constructor completes the list before any
 * binding: in store mode it inserts ad items, and in both modes it records the current theme as
 * installed. The view type picks paid theme, ad or owned theme. Each type loads its preview from a
 * local file or a remote URL and shows a progress view until the image arrives. In store mode, a
 * click opens the store page for a theme not yet installed. Otherwise a click opens the apply
 * dialog for another installed theme, or reports an ad click.
 */
package com.ixtelix.ui.adapters;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.LevelListDrawable;
import android.net.Uri;
import android.os.Handler;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import com.ixtelix.R;
import com.ixtelix.helpers.ThemeManager;
import com.ixtelix.helpers.app.AppContext;
import com.ixtelix.helpers.app.CrashReporter;
import com.ixtelix.helpers.app.logging.Logger;
import com.ixtelix.helpers.datamanager.AdManager;
import com.ixtelix.helpers.datamanager.ads.ParseDataLoader;
import com.ixtelix.helpers.utils.AppGridLayout;
import com.ixtelix.helpers.utils.LauncherUtils;
import com.ixtelix.model.ThemeItem;
import com.ixtelix.ui.activities.ThemeStoreActivity;
import com.ixtelix.ui.activities.dialogs.ApplyDialog;
import com.startapp.android.publish.nativead.NativeAdDetails;

import java.io.File;
import java.util.ArrayList;

public class ThemeStoreAdapter extends RecyclerView.Adapter<ThemeStoreAdapter.ThemeViewHolder> {

    /**
     * The caller's list, which the constructor changes by inserting ad items.
     */
    private final ArrayList<ThemeItem> themes;
    /**
     * Gains the current theme in the constructor; onClick reads it to choose between the store
     * page and the apply dialog.
     */
    private final ArrayList<String> installedPackages;
    /**
     * Fixed for the adapter's lifetime. It chooses the row layout and the holder's lookups, and
     * when it is false every view type is typeOwned.
     */
    private final boolean isStoreMode;
    private final int typePaid = 0;
    private final int typeAd = 1;
    private final int typeOwned = 2;
    /**
     * Format string for the download count, read once from the application context.
     */
    private final String placeholderTemplate;
    /**
     * The current theme as of construction, used to mark the selected cell while binding; onClick
     * asks ThemeManager again instead.
     */
    private String currentTheme;

    public ThemeStoreAdapter(Context context, ArrayList<ThemeItem> themes, ArrayList<String> themePackages, boolean isAll) {
        installedPackages = themePackages;
        this.isStoreMode = isAll;
        placeholderTemplate = AppContext.getInstance().getContext().getString(R.string.place_holder_template);
        this.themes = themes;
        if (isAll) {
            // Ads go to indices 3, 7, 11, ...: after each insert the next slot is four ahead,
            // leaving three themes between ads. For 9 themes, 3 ads are requested and land at 3, 7
            // and 11, the last one at the end of the list. Insertion stops once the index passes
            // the size.
            int index = 3;
            for (NativeAdDetails ad : AdManager.getBannerAds(context, themes.size() / 3)) {
                if (index > this.themes.size()) {
                    break;
                }
                this.themes.add(index, new ThemeItem(ad));
                index += 4;
            }
        }
        currentTheme = ThemeManager.getCurrentTheme();
        // ThemeManager's lists leave the applied theme out, and it is installed too
        installedPackages.add(currentTheme);
    }

    @Override
    public ThemeViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The layout follows the mode, not viewType, because paid and ad cells share the store
        // layout.
        View layout = LayoutInflater.from(parent.getContext()).inflate(
                isStoreMode ? R.layout.theme_store_row : R.layout.theme_store_row_mine, parent, false);
        return new ThemeViewHolder(layout);
    }

    @Override
    public int getItemViewType(int position) {
        // In store mode, a theme with no parse object is treated as an ad item.
        return !isStoreMode ? typeOwned : (themes.get(position).parseObject != null ? typePaid : typeAd);
    }

    @Override
    public void onBindViewHolder(final ThemeViewHolder holder, int position) {
        ThemeItem item = themes.get(position);
        // A null entry returns early, and a recycled holder keeps showing what it last bound.
        if (item == null) {
            return;
        }
        // The progress view is shown on every bind and hidden by the image loaders once a picture
        // is set.
        if (holder.progressBar != null) {
            holder.progressBar.setVisibility(View.VISIBLE);
        }
        switch (getItemViewType(position)) {
            case typePaid: {
                holder.downloadCount.setText(String.format(placeholderTemplate, item.downloads));
                holder.itemView.setTag(R.string.tag_banner_click, item);

                // try to load bitmap from file
                if (item.previewFile != null && item.previewFile.length() > 0) {
                    loadLocalImage(holder, holder.themeIcon, item.previewFile);
                } else {
                    // The remote preview's cache key joins the object id and the picture key, so
                    // each theme and picture kind is stored separately.
                    loadRemoteTheme(holder, holder.themeIcon,
                            item.parseObject.getParseFile(ParseDataLoader.getPreviewPicKey()).getUrl(),
                            item.objectId + ParseDataLoader.getPreviewPicKey());
                }
                break;
            }
            // Ad cells carry the NativeAdDetails as their click tag and show a fixed prompt
            // instead of a download count.
            case typeAd: {
                NativeAdDetails ad = item.ad;
                holder.itemView.setTag(R.string.tag_banner_click, ad);
                holder.downloadCount.setText(holder.itemView.getContext().getString(R.string.prompted));
                loadAdImage(holder, holder.themeIcon, item.ad);
                break;
            }
            case typeOwned: {

                // set logo
                if (item.logoFile != null && item.logoFile.length() > 0) {
                    // A local logo is decoded on the UI thread during binding; otherwise Picasso
                    // loads the remote logo picture.
                    loadBitmapFile(holder.logo, item.logoFile);
                } else {
                    loadUrl(holder.logo, item.parseObject.getParseFile("LogoPic").getUrl());
                }
                // Level 1 of the background and the check icon mark the applied theme. Every other
                // cell is reset to level 0 and GONE, so a recycled holder drops the mark.
                holder.backgroundDrawable.setLevel(!currentTheme.equals(item.packageName) ? 0 : 1);
                holder.selectedIcon.setVisibility(!currentTheme.equals(item.packageName) ? View.GONE : View.VISIBLE);
                holder.itemView.setTag(R.string.tag_banner_click, item);

                if (item.previewFile != null && item.previewFile.length() > 0) {
                    loadLocalImage(holder, holder.themeIcon, item.previewFile);
                } else {
                    loadRemoteTheme(holder, holder.themeIcon,
                            item.parseObject.getParseFile(ParseDataLoader.getPreviewPicMineKey()).getUrl(),
                            item.objectId + ParseDataLoader.getPreviewPicMineKey());
                }
            }
        }
    }

    /**
     * Decodes on the calling thread, which is the UI thread when called during binding.
     */
    private void loadBitmapFile(ImageView view, File file) {
        view.setImageBitmap(BitmapFactory.decodeFile(file.getAbsolutePath()));
    }

    private void loadUrl(ImageView view, String url) {
        Picasso.with(view.getContext()).load(url).into(view);
    }

    /**
     * Hides the progress view first. If decoding runs out of memory, the error is reported and the
     * progress view comes back in place of the missing image.
     */
    private void loadLocalImage(final ThemeViewHolder holder, ImageView view, File file) {
        holder.progressBar.setVisibility(View.GONE);
        try {
            view.setImageBitmap(BitmapFactory.decodeFile(file.getAbsolutePath()));
        } catch (OutOfMemoryError e) {
            CrashReporter.reportError(e);
            holder.progressBar.setVisibility(View.VISIBLE);
        }
    }

    // once loaded, the bitmap is handed to a background thread under cacheKey
    private void loadRemoteTheme(final ThemeViewHolder holder, ImageView view, String url, final String cacheKey) {
        Picasso.with(view.getContext())
                .load(url)
                .into(view, new Callback() {
                    @Override
                    public void onSuccess() {
                        // Runs after Picasso has set the image. Every caller passes
                        // holder.themeIcon as view, so the drawable read below is the bitmap just
                        // loaded.
                        holder.progressBar.setVisibility(View.GONE);
                        com.ixtelix.location.ImageLoader imageLoader = new com.ixtelix.location.ImageLoader(new Handler(), null, cacheKey);
                        imageLoader.start();
                        imageLoader.init();
                        imageLoader.saveBitmap(((BitmapDrawable) holder.themeIcon.getDrawable()).getBitmap());
                    }

                    @Override
                    public void onError() {
                        // On failure the progress view stays visible.
                        Logger.debug("picasso error");
                    }
                });
    }

    private void loadAdImage(final ThemeViewHolder holder, ImageView view, NativeAdDetails ad) {
        Picasso.with(view.getContext())
                .load(ad.getImageUrl())
                .into(view, new Callback() {
                    @Override
                    public void onSuccess() {
                        holder.progressBar.setVisibility(View.GONE);
                    }

                    @Override
                    public void onError() {
                        Logger.debug("picasso error");
                    }
                });
    }

    @Override
    public int getItemCount() {
        return themes.size();
    }


    @Override
    public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
        super.onDetachedFromRecyclerView(recyclerView);

        Context context = recyclerView.getContext();
        // Clears the cached preview and logo of every item, ad items included, when the adapter
        // leaves its RecyclerView.
        for (ThemeItem item : themes) {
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

    public class ThemeViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        ImageView themeIcon;
        View progressBar;
        TextView downloadCount;
        ImageView logo;
        ImageView selectedIcon;
        LevelListDrawable backgroundDrawable;


        public ThemeViewHolder(View view) {
            super(view);
            themeIcon = (ImageView) view.findViewById(R.id.icon_theme);
            progressBar = view.findViewById(R.id.progress_bar);
            view.setOnClickListener(this);
            // Store cells only need the download count, while owned cells need the logo, the check
            // icon and the level-list background; the other mode's fields stay null.
            if (isStoreMode) {
                downloadCount = (TextView) view.findViewById(R.id.text_view_down_count);
            } else {
                logo = (ImageView) view.findViewById(R.id.logo);
                selectedIcon = (ImageView) view.findViewById(R.id.icon_yes);
                backgroundDrawable = (LevelListDrawable) view.findViewById(R.id.root).getBackground();

                // Owned cells are sized to half the content width and half the screen height.
                ViewGroup.LayoutParams lp = view.getLayoutParams();
                lp.width = AppGridLayout.getContentWidth() / 2;
                lp.height = AppGridLayout.getScreenHeight() / 2;
                view.setLayoutParams(lp);
            }
        }

        @Override
        public void onClick(View v) {
            // The cast requires the adapter to be shown inside ThemeStoreActivity.
            ThemeStoreActivity context = (ThemeStoreActivity) v.getContext();

            Object tag = v.getTag(R.string.tag_banner_click);
            if (tag == null) {
                LauncherUtils.showToast(context, R.string.server_is_not_available);
                return;
            }

            if (tag instanceof NativeAdDetails) {
                ((NativeAdDetails) tag).sendClick(v.getContext());
                return;
            }

            Intent intent;
            // Because the constructor added the current theme to installedPackages, tapping that
            // theme in store mode reaches the already-default toast rather than the store.
            boolean installed = installedPackages.contains(((ThemeItem) tag).packageName);
            if (isStoreMode && !installed) {
                intent = new Intent(Intent.ACTION_VIEW);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                String url = ((ThemeItem) tag).storeUrl;
                if (url != null) {
                    intent.setData(Uri.parse(url));
                } else {
                    // Without a store URL, falls back to the Play Store details page for the
                    // theme's package name.
                    intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=" + ((ThemeItem) tag).packageName));
                }
            } else {
                if (((ThemeItem) tag).packageName.equals(ThemeManager.getCurrentTheme())) {
                    LauncherUtils.showToast(context, R.string.this_already_default);
                    return;
                } else {
                    // Other installed themes open ApplyDialog with the object id, the package name
                    // and whether the tap came from the owned list.
                    intent = new Intent(v.getContext(), ApplyDialog.class);
                    intent.putExtra("objectId", ((ThemeItem) tag).objectId);
                    intent.putExtra("packageName", ((ThemeItem) tag).packageName);
                    intent.putExtra("mineTab", !isStoreMode);
                }
            }

            // If no activity can handle the intent, such as no app for the store URL, the
            // exception is caught and logged, so the tap does nothing.
            try {
                v.getContext().startActivity(intent);
            } catch (ActivityNotFoundException e) {
                e.printStackTrace();
            }
        }
    }
}
