/*
 * Subclass of HtmlAdActivity that makes the WebView background transparent in two places: before
 * loading when the mode is "interstitial", and one second after each page finishes loading.
 */
package com.startapp.android.publish.html;

import android.graphics.Color;
import android.os.Handler;
import android.webkit.WebView;

public class InterstitialActivity extends HtmlAdActivity {

	public InterstitialActivity() {
		super();
	}

	@Override
	public void onPageLoaded(WebView _webView) {
		super.onPageLoaded(_webView);
		if (getMode().equals("interstitial")) {
			_webView.setBackgroundColor(Color.TRANSPARENT);
		}
	}

	/*
	 * Apply transparency on the WebView after a 1 second delay.
	 */
	@Override
	protected void applyTransparency(final WebView webView) {
		Handler h = new Handler();
		h.postDelayed(new Runnable() {
			public void run() {
				// Any exception is caught and ignored, so the delayed call cannot throw out of the
				// handler.
				try {
					webView.setBackgroundColor(Color.TRANSPARENT);
				} catch (Exception e) {
				}
			}
		}, 1000);
	}

}
