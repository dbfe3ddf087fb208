/*
 * Data holder for one feed entry as filled by RssFeedParser, with a comparator that orders entries
 * newest first by parsing their publication date text.
 */
package com.ixtelix.helpers.rss;

import android.annotation.SuppressLint;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Comparator;
import java.util.Date;
import java.util.Locale;

public class FeedItem {

    public static Comparator<FeedItem> BY_DATE_DESC = new Comparator<FeedItem>() {
        @Override
        public int compare(FeedItem feedItem, FeedItem t1) {
            return compareItems(feedItem, t1);
        }

        // Arguments are swapped, so later dates sort first: for 10:00 and 12:00 on the same day,
        // Long.compare(12:00 ms, 10:00 ms) is positive and the 12:00 item comes first. Missing or
        // unparsable dates count as 0 and sort last. Each comparison parses both dates again.
        public int compareItems(FeedItem feedItem, FeedItem t1) {
            return Long.compare(parseDate(t1.getPubDate()), parseDate(feedItem.getPubDate()));
        }
    };

    private String title;
    private String link;
    private String description;
    private String imageUrl;
    private String category;
    private String pubDate;
    private boolean featured;

    public boolean isFeatured() {
        return featured;
    }

    /**
     * setFeatured and setLink return this so calls can be chained; the other setters return
     * nothing.
     */
    public FeedItem setFeatured(boolean featured) {
        this.featured = featured;
        return this;
    }


    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getLink() {
        return link;
    }

    public FeedItem setLink(String link) {
        this.link = link;
        return this;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public String getPubDate() {
        return pubDate;
    }

    public void setPubDate(String pubDate) {
        this.pubDate = pubDate;
    }

    /**
     * Accepts only dates ending in the literal text GMT, e.g. "Mon, 02 Jan 2017 10:00:00 GMT". Day
     * and month names are read in English. A missing date or any other form returns 0.
     */
    @SuppressLint("SimpleDateFormat")
    private static long parseDate(String dateString) {
        // A new format per call keeps the non-thread-safe SimpleDateFormat from being shared
        // between threads.
        SimpleDateFormat format = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss 'GMT'", Locale.ENGLISH);
        Date date;
        if (dateString == null) {
            return 0;
        }
        try {
            date = format.parse(dateString);
        } catch (ParseException e) {
            e.printStackTrace();
            return 0;
        }
        return date.getTime();
    }
}
