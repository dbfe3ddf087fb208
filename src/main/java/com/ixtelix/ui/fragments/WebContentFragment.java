/*
 * Shows one web page in a WebView and offers to share its address. The address comes from the
 * arguments; onCreateView loads it. Only when the layout has the WebView does it also apply system
 * bar padding and wire the share button.
 */
package com.ixtelix.ui.fragments;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import com.ixtelix.R;
import com.ixtelix.helpers.app.logging.Logger;
import com.ixtelix.helpers.utils.AppGridLayout;

public class WebContentFragment extends Fragment {

    private String link;

    public static WebContentFragment newInstance(String link) {
        WebContentFragment fragment = new WebContentFragment();
        Bundle args = new Bundle();
        args.putString("link", link);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without a "link" argument, this default address is loaded.
        link = getArguments().getString("link", "https://www.google.com");
        Logger.debug("WebView link: " + link);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View rootView = inflater.inflate(R.layout.fragment_news_content, container, false);
        WebView webView = (WebView) rootView.findViewById(R.id.webview);
        View mainLayout = rootView.findViewById(R.id.mainLayout);
        if (webView != null) {
            // A plain WebViewClient keeps navigation inside this WebView instead of handing links
            // to another app.
            webView.setWebViewClient(new WebViewClient());
            Log.d("LINK: ", link);
            webView.loadUrl(link);
            applySystemBarPadding(rootView, mainLayout);
            setupShareButton(rootView);
        }

        return rootView;
    }

    /**
     * Applies only outside infinite-scroll mode. It shows a background strip sized to the
     * navigation bar, whose parent must be a LinearLayout for the cast, and pads the main layout
     * by the status bar height.
     */
    private void applySystemBarPadding(View rootView, View mainLayout) {
        if (!AppGridLayout.infiniteScroll) {
            if (AppGridLayout.hasNavigationBarFlag()) {
                Logger.debug("softKeyExist");
                View navigationBarBg = rootView.findViewById(R.id.fake_nav_bar_bg);
                navigationBarBg.setVisibility(View.VISIBLE);
                LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) navigationBarBg.getLayoutParams();
                lp.height = AppGridLayout.getNavigationBarHeight();
                navigationBarBg.setLayoutParams(lp);
            }
            if (mainLayout != null) {
                // Looks up the same view as mainLayout again.
                View mainBg = rootView.findViewById(R.id.mainLayout);
                mainBg.setPadding(0, AppGridLayout.getStatusBarHeight(), 0, 0);
                // The color string is ARGB with alpha 0x77, roughly 47% opaque black behind the
                // page.
                rootView.setBackgroundColor(Color.parseColor("#77000000"));
            }
        }
    }

    /**
     * Shares the link as plain text through the system chooser, titled with the share string.
     */
    private void setupShareButton(View rootView) {
        FloatingActionButton fab = (FloatingActionButton) rootView.findViewById(R.id.fab);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, link);
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, getString(R.string.share)));
            }
        });
    }
}
