// Stand-in for the StartApp SDK (utils.WebViewUtils): WebView life-cycle helpers of the html ad screens.
package com.startapp.android.publish.utils;

import android.webkit.WebView;

public class WebViewUtils {

    public static void destroy(WebView webView) {
        if (webView != null) webView.destroy();
    }

    public static void pause(WebView webView) {
        webView.onPause();
    }
}
