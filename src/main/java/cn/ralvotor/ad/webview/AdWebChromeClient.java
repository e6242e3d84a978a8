package cn.ralvotor.ad.webview;

import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

final class AdWebChromeClient extends WebChromeClient {

    private WebAdView webAdView;

    AdWebChromeClient(WebAdView webAdView) {
        this.webAdView = webAdView;
    }

    @Override
    public final void onProgressChanged(WebView view, int newProgress) {
        super.onProgressChanged(view, newProgress);
        if (newProgress < 100) {
            webAdView.progress.setVisibility(View.VISIBLE);
        }
        if(newProgress == 100){
            webAdView.progress.setVisibility(View.GONE);
            WebAdView.container.setVisibility(View.VISIBLE);
            webAdView.webView.setVisibility(View.VISIBLE);
        }
    }
}
