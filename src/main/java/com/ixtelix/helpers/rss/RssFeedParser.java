/*
 * Loads several RSS feeds one after another and merges their items into a single list. start
 * resets the list and the index, then each FeedFetchTask reports back to onItems, which converts
 * the item elements to FeedItems and starts the next URL; after the last URL the list goes to the
 * FeedCallback. An error from any URL is forwarded and ends the chain, so onFeedLoaded is not
 * called for that run. setUrls must be called before start.
 */
package com.ixtelix.helpers.rss;

import android.support.annotation.Nullable;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class RssFeedParser implements ItemsCallback {

    /**
     * Selectors written ns|tag, such as media|thumbnail, match namespaced elements like
     * media:thumbnail in jsoup.
     */
    private static String TAG_TITLE = "title";
    private static String TAG_DESCRIPTION = "description";
    private static String TAG_LINK = "link";
    private static String TAG_MEDIA_THUMBNAIL = "media|thumbnail";
    private static String TAG_MEDIA_CONTENT = "media|content";
    private static String TAG_IMAGE = "image";
    private static String TAG_CATEGORY = "category";
    private static String TAG_PUB_DATE = "pubDate";
    private static String TAG_URL = "url";
    private String[] urls;
    private FeedCallback callback;
    /**
     * This same list is handed to onFeedLoaded, so a later start clears the list an earlier
     * receiver got.
     */
    private List<FeedItem> items = new ArrayList<>();
    private int urlIndex = 0;

    public RssFeedParser setUrls(String[] urls) {
        this.urls = urls;
        return this;
    }

    /**
     * An empty array finishes at once: fetchUrl(0) sees 0 equal to the length and reports an empty
     * list.
     */
    public void start(FeedCallback callback) {
        this.callback = callback;
        if (items != null) {
            items.clear();
        }

        if (urls == null) {
            throw new NullPointerException("Url list cannot be empty");
        }
        urlIndex = 0;
        fetchUrl(0);
    }

    /**
     * Tasks run one after another, because the next one starts only from onItems, so items keep
     * the order of the URLs.
     */
    private void fetchUrl(int i) {
        if (i != urls.length) {
            new FeedFetchTask(urls[i], this).execute();
        } else {
            callback.onFeedLoaded(items);
        }
    }


    @Override
    public void onItems(Elements elements) {
        for (Element e : elements) {
            items.add(parseItem(e));
        }
        urlIndex++;
        fetchUrl(urlIndex);
    }

    @Override
    public void onError(String errorMessage) {
        callback.onError(errorMessage);
    }

    private FeedItem parseItem(Element element) {
        // A missing pubDate, description or category becomes null. Each item is expected to have
        // title and link elements.
        String pubDate = element.select(TAG_PUB_DATE).isEmpty() ? null : element.select(TAG_PUB_DATE).first().text();
        String title = element.select(TAG_TITLE).first().text();
        // Cuts at the last hyphen, e.g. "Storm hits coast - Daily" becomes "Storm hits coast "
        // with its trailing space.
        if (title.contains("-")) {
            title = title.substring(0, title.lastIndexOf('-'));
        }
        String linkRaw = element.select(TAG_LINK).first().text();
        // Keeps what follows "&url=", e.g. "...&url=X" gives "X". A link without that marker is
        // already the article's own URL and is kept whole.
        int urlStart = linkRaw.indexOf("&url=");
        // 5 is the length of "&url=".
        String link = urlStart < 0 ? linkRaw : linkRaw.substring(urlStart + 5);
        Log.d("LINK ", link);
        String description = null;
        String image = null;

        String descriptionRaw = element.select(TAG_DESCRIPTION).isEmpty() ? "" : element.select(TAG_DESCRIPTION).first().text();
        // Only descriptions starting with escaped markup or longer than 300 characters are parsed
        // as HTML; otherwise description stays null. The text comes from the first element with
        // size="-1" (null without one), and the image from the first src, prefixed with "http:".
        if (descriptionRaw.startsWith("&lt;") || descriptionRaw.length() > 300) {
            Document doc = Jsoup.parse(descriptionRaw);
            Elements sourceElements = doc.getElementsByAttributeValue("size", "-1");
            description = sourceElements.isEmpty() ? null : sourceElements.get(0).text();
            if (doc.getElementsByAttribute("src").size() > 0) {
                image = "http:" + doc.getElementsByAttribute("src").get(0).attr("src");
            }
        }
        image = image == null ? findMediaUrl(element) : image;
        String category = element.select(TAG_CATEGORY).isEmpty() ? null : element.select(TAG_CATEGORY).first().text();

        FeedItem item = new FeedItem();
        item.setTitle(title);
        item.setLink(link);
        item.setDescription(description);
        item.setImageUrl(image);
        item.setCategory(category);
        item.setPubDate(pubDate);

        return item;
    }

    @Nullable
    private String findMediaUrl(Element element) {
        // Tries media:thumbnail, then media:content, then image; if the matched elements lack a
        // url attribute the result is an empty string, not null.
        return !element.select(TAG_MEDIA_THUMBNAIL).isEmpty() ? element.select(TAG_MEDIA_THUMBNAIL).attr(TAG_URL)
                : !element.select(TAG_MEDIA_CONTENT).isEmpty() ? element.select(TAG_MEDIA_CONTENT).attr(TAG_URL)
                : !element.select(TAG_IMAGE).isEmpty() ? element.select(TAG_IMAGE).attr(TAG_URL)
                : null;
    }
}
