/*
 * Receives the raw item elements of one fetched feed, or an error.
 */
package com.ixtelix.helpers.rss;

import org.jsoup.select.Elements;

public interface ItemsCallback {
    void onItems(Elements items);

    void onError(String errorMessage);
}
