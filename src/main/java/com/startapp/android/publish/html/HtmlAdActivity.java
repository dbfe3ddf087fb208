/*
 * Shows an HTML page from the app's assets in a full-screen WebView. onCreate stores the page path
 * from the intent's "htmlSrc" extra, and showContent later builds the layout and loads the page
 * with JavaScript enabled. Once loading finishes, AdWebViewClient applies transparency and passes
 * the mode to the page. onClose pauses the WebView and closes the activity only in "back" mode.
 */
package com.startapp.android.publish.html;

import android.os.Bundle;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;

import com.startapp.android.publish.utils.WebViewUtils;

public class HtmlAdActivity extends AdBaseActivity {
	private String htmlSource;
	protected WebView webView;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);	
		// This is null when the extra is absent, and showContent then builds no WebView.
		htmlSource = getIntent().getStringExtra("htmlSrc");
	}
	
	@Override
	public void showContent() {
		if (htmlSource != null) {
			// Create the layout and the WebView
			RelativeLayout layout = new RelativeLayout(getActivity());
			layout.setContentDescription("StartApp Ad");
			layout.setId(1475346432);
			getActivity().setContentView(layout);
			
			webView = new WebView(getActivity().getApplicationContext());
			webView.getSettings().setJavaScriptEnabled(true);
			webView.setWebChromeClient(new WebChromeClient());
			webView.addJavascriptInterface(getJavascriptInterface(), "startappwall");
			// Subclasses can adjust the WebView here before loading starts; InterstitialActivity
			// makes the background transparent.
			this.onPageLoaded(webView);
			webView.loadUrl("file:///android_asset/" + htmlSource);
			webView.setWebViewClient(new AdWebViewClient());
			RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
		            RelativeLayout.LayoutParams.MATCH_PARENT,
		            RelativeLayout.LayoutParams.MATCH_PARENT);
	    	layout.addView(webView, lp);
	    	
		} else {
			WebViewUtils.destroy(webView);
		}
	}
	
	@Override
	public void onClose() {
		if(webView != null){
			WebViewUtils.pause(webView);
		}
		
		if (getMode().equals("back")){
			close();
		}
	}
	
	/*
	 * Applies transparency and passes the current mode to the page once it has loaded.
	 */
	private class AdWebViewClient extends WebViewClient {

		@Override
		public void onPageFinished(WebView view, String url) {
			applyTransparency(view);
			callJavascript("gClientInterface.setMode", getMode());
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Returning false lets the WebView load every navigated URL itself.
			return false;
		}
	}
}
