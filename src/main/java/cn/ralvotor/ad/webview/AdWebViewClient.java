/*
 * Handles link navigation inside ad web views: a URL ending in .apk opens through a VIEW intent
 * from the stored context, and any other URL loads in the same web view.
 */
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
		if (url.endsWith(".apk")){
			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
			context.startActivity(intent);
		} else {
			view.loadUrl(url);
		}
		// Returning true tells WebView the app took care of the URL in both cases.
		return true;
	}
}
