/*
 * Listens to the web ad panel's hide animation. At its start it reports the closed ad, and at its
 * end it sets the static firstLoad flag back to true, undoing what WebAdShowListener sets.
 */
package cn.ralvotor.ad.webview;

import android.view.ViewGroup;
import android.view.animation.Animation;

import cn.ralvotor.ad.util.AdDisplayUtil;

final class WebAdHideListener implements Animation.AnimationListener {
    private WebAdView webAdView;

    WebAdHideListener(WebAdView webAdView) {
        this.webAdView = webAdView;
    }

    @Override
    public final void onAnimationStart(Animation animation) {
        AdDisplayUtil.getInstance().onWebAdClosed();
    }

    @Override
    public final void onAnimationEnd(Animation animation) {
    	WebAdView.firstLoad = true;
        ViewGroup removeIn;
        // A top above 0 that is not containerHeight picks contentRoot's child 2, and any other top
        // picks child 0; with containerHeight 480, a top of 120 picks child 2 and a top of 480
        // picks child 0.
        if (webAdView.adLayout.getTop() > 0
                && webAdView.adLayout.getTop() != WebAdView.containerHeight) {
            removeIn = (ViewGroup) WebAdView.contentRoot.getChildAt(2);
        } else {
            removeIn = (ViewGroup) WebAdView.contentRoot.getChildAt(0);
        }
        removeIn.removeView(WebAdView.container);
    }

    @Override
    public final void onAnimationRepeat(Animation animation) {
    }
}
