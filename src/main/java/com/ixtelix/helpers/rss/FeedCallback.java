/*
 * Receives the items gathered from all feeds, or an error message.
 */
package com.ixtelix.helpers.rss;

import java.util.List;

public interface FeedCallback {
    void onFeedLoaded(List<FeedItem> items);

    void onError(String errorMessage);
}
