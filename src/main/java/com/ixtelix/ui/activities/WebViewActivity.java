/*
 * Shows the terms of service or the privacy policy in an in-app WebView, chosen by a type string
 * from the intent, and logs a matching timed analytics event.
 */
package com.ixtelix.ui.activities;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.ixtelix.R;
import com.ixtelix.helpers.app.logging.Logger;
import com.crashlytics.android.Crashlytics;
import com.flurry.android.FlurryAgent;

public class WebViewActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
	    Crashlytics.setString("Activity", "WebViewActivity");
        Logger.debug("onCreate");
        setContentView(R.layout.activity_web_view);
        String type = null;
        Intent intent = getIntent();
        // EXTRA_TEXT takes precedence over the data URI; otherwise the URI host is the type, for
        // example a link whose host is privacy. With no extra and no data, type stays null.
        if(intent.hasExtra(Intent.EXTRA_TEXT)){
            type = intent.getStringExtra(Intent.EXTRA_TEXT);
        }
        else {
            Uri data = intent.getData();
            type = data != null ? data.getHost() : null;
        }
        WebView webView = findViewById(R.id.webview);
        if(webView!=null){
            // A plain WebViewClient keeps link navigation inside this view. Any type other than
            // terms or privacy loads nothing.
            webView.setWebViewClient(new WebViewClient());
            if("terms".equals(type)){
                FlurryAgent.logEvent(getString(R.string.terms_event), true);
                webView.loadUrl("http://app-site.example/terms-of-service/");
            }
            else if("privacy".equals(type)){
                FlurryAgent.logEvent(getString(R.string.pp_event), true);
                webView.loadUrl("http://app-site.example/privacy-policy/");
            }
        }
    }
}
