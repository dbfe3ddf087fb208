/*
 * Shows RSS feed items in a RecyclerView and, for non-pro users, mixes in ad slots, which are
 * placeholder FeedItems flagged as featured. Rows exist only after setData, which stores the
 * Facebook ad manager and the StartApp ads, inserts the placeholders, swaps in the list and shows
 * or hides the empty view. Binding a news row fills in the title, description, relative date and
 * image. Binding an ad row shows a Facebook native ad at positions 9 and 14 when one is available,
 * and otherwise a StartApp image with a download badge. One click listener serves every row and
 * acts on the row's view tag.
 */
package com.ixtelix.ui.adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.constraint.ConstraintLayout;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import com.ixtelix.R;
import com.ixtelix.helpers.app.AppContext;
import com.ixtelix.helpers.rss.FeedItem;
import com.ixtelix.helpers.utils.LauncherUtils;
import com.ixtelix.ui.fragments.NewsFragment;
import com.startapp.android.publish.nativead.NativeAdDetails;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

public class NewsAdapter extends RecyclerView.Adapter<NewsAdapter.NewsViewHolder> implements View.OnClickListener {

    /**
     * Read directly by other code; it is null until setData, and in that case getItemCount reports
     * 0.
     */
    public List<FeedItem> items;

    private final NewsFragment.NewsListener listener;
    private View emptyView;
    /**
     * View types returned by getItemViewType; featured placeholders map to adViewType.
     */
    private final int newsViewType = 0;
    private final int adViewType = 1;
    /**
     * Facebook native ads, checked on each ad-row bind. While the manager is not loaded, StartApp
     * ads fill the slot.
     */
    private com.facebook.ads.NativeAdsManager adManager;
    /**
     * StartApp ads, indexed by position / 5, one per ad slot.
     */
    private ArrayList<NativeAdDetails> startAppAds;

    public NewsAdapter(View emptyView, NewsFragment.NewsListener listener) {
        this.emptyView = emptyView;
        this.listener = listener;
    }

    @Override
    public NewsViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Only the layout differs by type; both types use the same holder class, which looks up
        // every view in either layout.
        int layout = R.layout.item_news;
        switch (viewType) {
            case adViewType:
                layout = R.layout.item_news_fb_ad;
                break;
        }
        View view = LayoutInflater.from(parent.getContext())
                .inflate(layout, parent, false);
        return new NewsViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final NewsViewHolder holder, final int position) {
        final Context context = holder.itemView.getContext();
        if (getItemViewType(position) == newsViewType) {
            holder.titleText.setText(items.get(position).getTitle());
            holder.sourceText.setText(items.get(position).getDescription());
            // Shows either a relative time or, when parsing fails, the raw pubDate string.
            holder.dateText.setText(formatRelativeTime(items.get(position).getPubDate()));

            String imageUrl = items.get(position).getImageUrl();
            // A URL of five characters or fewer starts no load; a recycled row then drops the
            // previous item's image (and its pending load) for the placeholder.
            if ((imageUrl != null) && (imageUrl.length() > 5)) {
                Picasso.with(context)
                        .load(imageUrl)
                        .placeholder(R.drawable.img_place_holder)
                        .error(R.drawable.img_place_holder)
                        .into(holder.imageView);
            } else {
                Picasso.with(context)
                        .load((String) null)
                        .placeholder(R.drawable.img_place_holder)
                        .into(holder.imageView);
            }
            // The position is stored as the tag, and onClick unboxes it to pick the article.
            holder.itemView.setOnClickListener(this);
            holder.itemView.setTag(position);
        } else {
            // Each bind starts from an empty container, because a recycled ad row still holds the
            // previous ad's views.
            if (holder.addContainer != null) {
                holder.addContainer.removeAllViews();
                if (adManager.isLoaded()) {
                    // nextNativeAd is called whenever the manager is loaded, before the position
                    // check. Only positions 9 and 14, the second and third ad slots, render the
                    // ad, and the row's click listener is cleared so the adapter does not handle
                    // taps there.
                    com.facebook.ads.NativeAd fbAd = adManager.nextNativeAd();
                    if ((fbAd != null) && (position == 9 || position == 14)) {
                        View addView = com.facebook.ads.NativeAdView.render(context, fbAd, com.facebook.ads.NativeAdView.Type.HEIGHT_300, null);
                        holder.addContainer.addView(addView);
                        holder.itemView.setOnClickListener(null);
                        return;
                    }
                }

                // Ad slots sit at positions 4, 9, 14, ..., so position / 5 gives StartApp indices
                // 0, 1, 2. A slot past the end of the ad list stays empty.
                int index = position / 5;
                if (index < startAppAds.size()) {
                    RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                            RelativeLayout.LayoutParams.WRAP_CONTENT);
                    ImageView imageView = new ImageView(context);
                    imageView.setLayoutParams(params);
                    final NativeAdDetails currentAd = startAppAds.get(index);
                    String imgUrl = currentAd.getImageUrl();
                    // The badge is added only after the image loads, so a failed load leaves the
                    // ad image with no badge.
                    if ((imgUrl != null) && (imgUrl.length() > 5)) {
                        Picasso.with(context)
                                .load(imgUrl)
                                .into(imageView, new Callback() {
                                    @Override
                                    public void onSuccess() {
                                        addAdOverlay(holder, AppContext.getInstance().getContext());
                                    }

                                    @Override
                                    public void onError() {

                                    }
                                });

                        // The ImageView is added to the container before its load finishes, and
                        // Picasso fills it in later.
                        holder.addContainer.addView(imageView);
                    }
                    holder.itemView.setOnClickListener(this);
                    // The ad object replaces any position tag, so a tap goes to
                    // NativeAdDetails.sendClick.
                    holder.itemView.setTag(currentAd);
                }
            }

        }
    }

    // adds a download badge at the bottom-right corner of the ad container
    private void addAdOverlay(NewsViewHolder holder, Context context) {
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        ImageView additionalIconView = new ImageView(context);
        additionalIconView.setImageResource(R.drawable.ic_dialog_download_white);
        additionalIconView.setBackgroundResource(R.drawable.bg_ad_news);
        final int padding = LauncherUtils.dpToPx(7);
        additionalIconView.setPadding(padding, padding, padding, padding);
        // The badge is a 34dp square with 7dp padding, pinned bottom-right and moved 12dp up and
        // left so it sits inside the corner.
        params.height = params.width = LauncherUtils.dpToPx(34);
        params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
        final int translation = LauncherUtils.dpToPx(12);
        additionalIconView.setTranslationY(-translation);
        additionalIconView.setTranslationX(-translation);
        additionalIconView.setLayoutParams(params);
        holder.addContainer.addView(additionalIconView);
    }

    @SuppressLint("SimpleDateFormat")
    private String formatRelativeTime(String date) {
        String result = date;
        // Parses only the fixed RSS form with a literal GMT suffix, in English and in GMT, so day
        // and month names and the clock are read the same way on every device. A null or
        // unparseable string is returned unchanged.
        SimpleDateFormat rssDateFormat = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss 'GMT'", Locale.ENGLISH);
        rssDateFormat.setTimeZone(TimeZone.getTimeZone("GMT"));

        Date rssDate = null;
        // An item without a pubDate shows no date.
        if (date == null) return result;
        try {
            rssDate = rssDateFormat.parse(date.trim());
        } catch (ParseException e) {
            e.printStackTrace();
            return result;
        }

        // This is the current instant in epoch milliseconds; the GMT calendar does not shift it,
        // so the difference does not depend on the device's time zone.
        Calendar gmtCalendar = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
        Date serverDate = new Date(gmtCalendar.getTimeInMillis());
        // A pubDate in the future gives a negative difference and shows as "now".
        long diffInMinutes = TimeUnit.MILLISECONDS.toMinutes(serverDate.getTime() - rssDate.getTime());


        // Buckets: 45 minutes gives "45 minutes ago", 90 gives "1 hour ago", and 150 gives 150 /
        // 60 = "2 hours ago". At 1440 minutes or more, the result falls back to a month-day-year
        // time in the device's time zone.
        if (diffInMinutes < 1) {
            result = "now";
        } else if (diffInMinutes < 60) {
            result = diffInMinutes + " minutes ago";
        } else if (diffInMinutes < 120) {
            result = "1 hour ago";
        } else if (diffInMinutes < 24 * 60) {

            result = (diffInMinutes / 60) + " hours ago";
        } else {
            SimpleDateFormat outputDateFormat = new SimpleDateFormat("MM-dd-yyyy HH:mm");
            outputDateFormat.setTimeZone(TimeZone.getDefault());
            result = outputDateFormat.format(rssDate);
        }
        return result;
    }


    @Override
    public void onClick(View v) {
        // Acts on the tag: a StartApp ad reports its click, a string is passed on as a title, and
        // anything else is taken as the Integer position stored by a news row.
        if (v.getTag() instanceof NativeAdDetails) {
            NativeAdDetails nativeAd = (NativeAdDetails) v.getTag();
            nativeAd.sendClick(v.getContext());
        } else if (v.getTag() instanceof String) {
            listener.onTitleChanged((String) v.getTag());
        } else {
            int position = (int) v.getTag();
            listener.onArticleSelected(items.get(position));
        }
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public int getItemViewType(int position) {
        return items.get(position).isFeatured() ? adViewType : newsViewType;
    }

    /**
     * Changes rssItems in place. Unless isPro, a placeholder is inserted at index 4 and then at
     * every fifth index of the growing list. The bound is checked against the current size, so 10
     * items become 12, with ad slots at 4 and 9.
     */
    public void setData(List<FeedItem> rssItems, boolean isPro, com.facebook.ads.NativeAdsManager adManager, ArrayList<NativeAdDetails> startAppAds) {
        this.adManager = adManager;
        this.startAppAds = startAppAds;
        if (!isPro) {
            for (int i = 4; i < rssItems.size(); i += 5) {
                rssItems.add(i, new FeedItem().setFeatured(true));
            }
        }

        items = rssItems;
        notifyDataSetChanged();
        // The empty view is updated after the swap, so it reflects the list including any ad
        // slots.
        emptyView.setVisibility(getItemCount() == 0 ? View.VISIBLE : View.GONE);
    }

    public class NewsViewHolder extends RecyclerView.ViewHolder {

        public final View rootView;
        public final TextView sourceText;
        public final TextView titleText;
        public final TextView dateText;
        public final ImageView imageView;
        public final RelativeLayout addContainer;
        public final ConstraintLayout constraintLayout;

        /**
         * Every field is looked up in both layouts; a view missing from the inflated layout leaves
         * its field null.
         */
        public NewsViewHolder(View view) {
            super(view);
            rootView = view;
            constraintLayout = (ConstraintLayout) view.findViewById(R.id.constraintLayout);
            titleText = (TextView) view.findViewById(R.id.title);
            sourceText = (TextView) view.findViewById(R.id.source);
            dateText = (TextView) view.findViewById(R.id.dateTime);
            imageView = (ImageView) view.findViewById(R.id.image);
            addContainer = (RelativeLayout) view.findViewById(R.id.add_container);
        }
    }

}
