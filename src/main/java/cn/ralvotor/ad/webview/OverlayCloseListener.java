/*
 * Listens to the overlay's closing animation. At its start it reports the closed web ad through
 * the shared AdDisplayUtil instance, and at its end it detaches the container from the overlay's
 * parentLayout and makes hostLayout visible again.
 */
package cn.ralvotor.ad.webview;

import android.view.View;
import android.view.animation.Animation;

import cn.ralvotor.ad.util.AdDisplayUtil;

/**
 * End of the overlay's closing slide: the overlay goes and the anchor shows again.
 */
final class OverlayCloseListener implements Animation.AnimationListener {
    private WebAdOverlay overlay;

    OverlayCloseListener(WebAdOverlay overlay) {
        this.overlay = overlay;
    }

    @Override
    public final void onAnimationStart(Animation animation) {
        AdDisplayUtil.getInstance().onWebAdClosed();
    }

    @Override
    public final void onAnimationEnd(Animation animation) {
        // The container is a static field of WebAdOverlay, while the two layouts belong to this
        // listener's own overlay.
        overlay.parentLayout.removeView(WebAdOverlay.container);
        overlay.hostLayout.setVisibility(View.VISIBLE);
    }

    @Override
    public final void onAnimationRepeat(Animation animation) {
    }
}
