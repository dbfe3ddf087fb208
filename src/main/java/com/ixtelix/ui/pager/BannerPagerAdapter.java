/*
 * Builds banner pages for a ViewPager from Parse records, choosing how each page is made by the
 * record's "Provider" field, and keeps them in the shared views list that getCount and
 * instantiateItem read. "Home" records download an image file and pass its bytes to an ImageLoader
 * thread, whose bitmap comes back through onImageDecoded. "Facebook" records load a native ad and
 * add a rendered page when it arrives. "StartApp" records add one image page per returned ad
 * straight away. Pages added from callbacks call notifyDataSetChanged; clicks reach onClick, which
 * acts on the view's banner tag, and clearImageRequests invalidates cached images and stops the
 * loader thread.
 */
package com.ixtelix.ui.pager;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;
import com.ixtelix.R;
import com.ixtelix.helpers.app.logging.Logger;
import com.ixtelix.helpers.datamanager.AdManager;
import com.ixtelix.location.ImageLoader;
import com.ixtelix.model.ThemeItem;
import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdView;
import com.parse.GetDataCallback;
import com.parse.ParseException;
import com.parse.ParseFile;
import com.parse.ParseObject;
import com.startapp.android.publish.nativead.NativeAdDetails;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class BannerPagerAdapter extends PagerAdapter implements View.OnClickListener, ImageLoader.ImageDecodeListener {

    /**
     * Filled in the order pages become ready, not record order: StartApp pages are in place before
     * the constructor returns, while Home and Facebook pages arrive later from callbacks.
     */
    private ArrayList<View> views = new ArrayList<>();
    private ImageLoader imageLoader;

    public BannerPagerAdapter(List<ParseObject> data, Context context) {
        // The loader is started and initialised before loadBanners runs, because Home banners hand
        // it bytes from their download callbacks.
        imageLoader = new ImageLoader(new Handler(), this, null);
        imageLoader.start();
        imageLoader.init();
        loadBanners(data, context);
    }

    @Override
    public int getCount() {
        return views.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the page View itself, so the View is its own key.
        return view.equals(object);
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Only detaches the view; it stays in views so the same object can be shown again later.
        container.removeView((View) object);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // Each position always reuses one View, so a page being re-instantiated may still sit in
        // its old container.
        View v = views.get(position);
        // Android's addView throws IllegalStateException for a child that already has a parent, so
        // it is detached first.
        if (v.getParent() != null)
            ((ViewGroup) v.getParent()).removeView(v);
        container.addView(v);
        return v;
    }

    @Override
    public void onClick(View v) {
        Object object = v.getTag(R.string.tag_banner_click);
        // The tag is a link String for Home pages and a NativeAdDetails for StartApp pages;
        // Facebook pages carry neither tag, so this method does nothing for them.
        if (object instanceof String) {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            // Lets startActivity work even when the view's context is not an Activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setData(Uri.parse((String) object));
            v.getContext().startActivity(intent);
        } else if (object instanceof NativeAdDetails) {
            ((NativeAdDetails) object).sendClick(v.getContext());
        }
    }

    private void loadBanners(List<ParseObject> data, Context context) {
        // Skipped records are removed first, so they never produce a page.
        removeSkippedBanners(data);

        for (ParseObject parseObject : data) {
            // A record whose provider matches none of the cases adds no page.
            switch (parseObject.getString("Provider")) {
                case "Home":
                    final ImageView imageView = new ImageView(context);
                    final String link = parseObject.getString("link");
                    ParseFile file = parseObject.getParseFile("banner");
                    // A Home record without a banner file adds no page; a failed download (e !=
                    // null) adds none either.
                    if (file != null) {
                        file.getDataInBackground(new GetDataCallback() {
                            @Override
                            public void done(byte[] data, ParseException e) {
                                if (e == null) {
                                    // Decoding is asynchronous, so the page is added before its
                                    // bitmap arrives through onImageDecoded.
                                    decodeBanner(data, imageView);
                                    imageView.setTag(R.string.tag_banner_click, link);
                                    imageView.setOnClickListener(BannerPagerAdapter.this);
                                    views.add(imageView);
                                    notifyDataSetChanged();
                                }
                            }
                        });
                    }

                    break;
                case "Facebook":
                    final String facebookId = parseObject.getString("FacebookId");
                    final NativeAd nativeAd = new NativeAd(context, facebookId);
                    nativeAd.setAdListener(new com.facebook.ads.AdListener() {

                        @Override
                        public void onAdClicked(com.facebook.ads.Ad ad) {
                        }

                        @Override
                        public void onError(com.facebook.ads.Ad ad, com.facebook.ads.AdError error) {
                            // Load errors are only logged, so a failed ad leaves no page behind.
                            Logger.debug(error.getErrorMessage());
                        }

                        @Override
                        public void onAdLoaded(com.facebook.ads.Ad ad) {
                            // A page is added only when the callback's argument is this same
                            // nativeAd.
                            if (nativeAd.equals(ad)) {
                                // Clears any earlier registration before the freshly rendered view
                                // is registered for clicks and impressions.
                                nativeAd.unregisterView();
                                View v = NativeAdView.render(context, nativeAd, NativeAdView.Type.HEIGHT_300);
                                nativeAd.registerViewForInteraction(v);
                                views.add(v);
                                notifyDataSetChanged();
                            }
                        }
                    });

                    nativeAd.loadAd();
                    break;
                case "StartApp":
                    // The record sets how many ads are requested; the page count grows by however
                    // many the list returned holds.
                    int numberOfBanners = parseObject.getInt("numOfBanners");
                    List<NativeAdDetails> ads = AdManager.getBannerAds(context, numberOfBanners);
                    for (NativeAdDetails ad : ads) {
                        ImageView view = new ImageView(context);
                        view.setTag(R.string.tag_banner_click, ad);
                        // These pages are added without notifyDataSetChanged, since they are
                        // already in views when the constructor finishes.
                        view.setOnClickListener(this);
                        // fit() scales the image to the view's measured size; this URL is the one
                        // later invalidated by clearImageRequests.
                        Picasso.with(context).load(Uri.parse(ad.getImageUrl())).fit().into(view);
                        views.add(view);
                    }
                    break;
            }
        }
    }

    /**
     * The bitmap is delivered later to onImageDecoded together with the same ImageView.
     */
    private void decodeBanner(byte[] data, ImageView imageView) {
        imageLoader.decode(data, imageView);
    }

    @Override
    public void onThemesLoaded(ArrayList<ThemeItem> items) {

    }

    @Override
    public void onImageDecoded(Bitmap bitmap, ImageView imageView) {
        Logger.debug("onImageDecoded");
        imageView.setImageBitmap(bitmap);
    }

    /**
     * Mutates the caller's list in place, so the list must support Iterator.remove; records whose
     * "Skip" is true are dropped.
     */
    private void removeSkippedBanners(List<ParseObject> data) {
        Iterator<ParseObject> iterator = data.iterator();
        while (iterator.hasNext()) {
            ParseObject object = iterator.next();
            if (object.getBoolean("Skip"))
                iterator.remove();
        }
    }

    /**
     * Only StartApp pages carry a NativeAdDetails tag, so only their image URLs, the same ones
     * passed in loadBanners, are invalidated in Picasso's cache. The decode thread ends too: the
     * screen builds a new adapter when its banners load again.
     */
    public void clearImageRequests() {
        for (View view : views) {
            Object object = view.getTag(R.string.tag_banner_click);
            if (object != null && object instanceof NativeAdDetails)
                Picasso.with(view.getContext()).invalidate(((NativeAdDetails) object).getImageUrl());
        }
        imageLoader.quit();
    }
}
