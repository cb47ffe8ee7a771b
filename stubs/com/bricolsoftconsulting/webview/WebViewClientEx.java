// Stand-in for the WebViewClientEx library, which no registry serves: a WebViewClient whose
// shouldOverrideUrlLoading hands on to shouldOverrideUrlLoadingEx.
package com.bricolsoftconsulting.webview;

import android.content.Context;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public class WebViewClientEx extends WebViewClient {

	public WebViewClientEx(Context context) {
	}

	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		return shouldOverrideUrlLoadingEx(view, url);
	}

	public boolean shouldOverrideUrlLoadingEx(WebView view, String url) {
		return false;
	}
}
