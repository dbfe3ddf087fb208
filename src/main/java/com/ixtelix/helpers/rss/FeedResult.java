/*
 * Pairs a list of feed items with a timestamp, both set in the constructor and exposed only
 * through getters.
 */
package com.ixtelix.helpers.rss;

import java.util.List;

public class FeedResult {

    private List<FeedItem> items;
    private long timestamp;

    public FeedResult(List<FeedItem> items, long timestamp) {
        this.items = items;
        this.timestamp = timestamp;
    }


    public List<FeedItem> getItems() {
        return items;
    }

    public long getTimestamp() {
        return timestamp;
    }
}
