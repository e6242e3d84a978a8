package cn.ralvotor.ad.webview;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;
import android.webkit.WebViewClient;

final class AdWebViewClient extends WebViewClient {

	private Context	context;
	
	AdWebViewClient(Context context) {
		this.context = context;
	}

	@Override
	public final boolean shouldOverrideUrlLoading(WebView view, String url) {
		boolean b;
		if (url.endsWith(".apk")){
			Intent intent = new Intent("android.intent.action.VIEW", Uri.parse(url));
			context.startActivity(intent);
			b = true;
		} else {
			view.loadUrl(url);
			b = true;
		}
		return b;
	}
}
