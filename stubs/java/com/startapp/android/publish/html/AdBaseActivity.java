// Stand-in for the StartApp SDK (html.AdBaseActivity): the base of the three html ad screens in
// src/main. It builds the screen (showContent) once created, hands back press to onClose, and calls
// the page's script functions on the WebView given to onPageLoaded. The mode comes from the "mode"
// extra ("back" when absent).
package com.startapp.android.publish.html;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.webkit.WebView;

public class AdBaseActivity extends Activity {

    private WebView pageView;

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        showContent();
    }

    @Override
    public void onBackPressed() {
        onClose();
    }

    public Activity getActivity() {
        return this;
    }

    public String getMode() {
        String mode = getIntent().getStringExtra("mode");
        return mode == null ? "back" : mode;
    }

    public void showContent() {
    }

    public void onClose() {
        close();
    }

    public void close() {
        finish();
    }

    public Object getJavascriptInterface() {
        return new Object();
    }

    public void onPageLoaded(WebView webView) {
        pageView = webView;
    }

    protected void applyTransparency(WebView webView) {
        webView.setBackgroundColor(Color.TRANSPARENT);
    }

    public void callJavascript(String function, String... args) {
        if (pageView == null) return;
        StringBuilder call = new StringBuilder("javascript:").append(function).append('(');
        for (int n = 0; n < args.length; n++) {
            call.append(n == 0 ? "'" : ",'").append(args[n].replace("'", "\\'")).append('\'');
        }
        pageView.loadUrl(call.append(')').toString());
    }
}
