package cn.ralvotor.ad.webview;

import android.view.animation.Animation;

/**
 * End of the panel's show animation: the panel is open, so the next show() closes it.
 */
final class WebAdShowListener implements Animation.AnimationListener {
    private WebAdView webAdView;

    WebAdShowListener(WebAdView webAdView) {
        this.webAdView = webAdView;
    }

    @Override
    public final void onAnimationStart(Animation animation) {
    }

    @Override
    public final void onAnimationEnd(Animation animation) {
        WebAdView.firstLoad = false;
    }

    @Override
    public final void onAnimationRepeat(Animation animation) {
    }
}
