/*
 * Drives the loading spinner of an ad web view from page progress. The spinner shows while
 * progress is below 100, and at 100 it is hidden while the container and the web view become
 * visible.
 */
package cn.ralvotor.ad.webview;

import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.ProgressBar;

final class AdWebChromeClient extends WebChromeClient {

    private ProgressBar progress;
    private View container;

    AdWebChromeClient(ProgressBar progress, View container) {
        this.progress = progress;
        this.container = container;
    }

    @Override
    public final void onProgressChanged(WebView view, int newProgress) {
        super.onProgressChanged(view, newProgress);
        if (newProgress < 100) {
            progress.setVisibility(View.VISIBLE);
        }
        if(newProgress == 100){
            progress.setVisibility(View.GONE);
            // The web views in this package are added hidden, so they appear only at full
            // progress.
            container.setVisibility(View.VISIBLE);
            view.setVisibility(View.VISIBLE);
        }
    }
}
