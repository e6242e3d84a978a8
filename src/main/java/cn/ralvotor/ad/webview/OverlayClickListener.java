package cn.ralvotor.ad.webview;

import android.view.View;

/**
 * The overlay's flag image: a tap slides the overlay away.
 */
final class OverlayClickListener implements View.OnClickListener {
    private WebAdOverlay overlay;

    OverlayClickListener(WebAdOverlay overlay) {
        this.overlay = overlay;
    }

    @Override
    public final void onClick(View v) {
        WebAdOverlay.container.startAnimation(overlay.closeAnim);
    }
}
