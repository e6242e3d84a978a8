package cn.ralvotor.ad.webview;

import android.view.animation.Animation;

/**
 * The overlay's opening slide: the overlay stays as it is once it is in.
 */
final class OverlayOpenListener implements Animation.AnimationListener {
    private WebAdOverlay overlay;

    OverlayOpenListener(WebAdOverlay overlay) {
        this.overlay = overlay;
    }

    @Override
    public final void onAnimationStart(Animation animation) {
    }

    @Override
    public final void onAnimationEnd(Animation animation) {
    }

    @Override
    public final void onAnimationRepeat(Animation animation) {
    }
}
