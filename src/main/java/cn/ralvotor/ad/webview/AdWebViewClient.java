package cn.ralvotor.ad.webview;

import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;
import android.webkit.WebViewClient;

final class AdWebViewClient extends WebViewClient {

	private WebAdView	webAdView;
	
	AdWebViewClient(WebAdView aThis) {
		this.webAdView = aThis;
	}

	@Override
	public final boolean shouldOverrideUrlLoading(WebView view, String url) {
		boolean b;
		if (url.endsWith(".apk")){
			Intent intent = new Intent("android.intent.action.VIEW", Uri.parse(url));
			webAdView.context.startActivity(intent);
			b = true;
		} else {
			webAdView.webView.loadUrl(url);
			b = false;
		}
		return b;
	}
}
