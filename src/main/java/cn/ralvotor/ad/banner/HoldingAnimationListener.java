/*
 * Listener set on the incoming banner's slide-in animation; it stores the SlideAnimator it is
 * given but does nothing on start, repeat or end.
 */
package cn.ralvotor.ad.banner;

import android.view.animation.Animation;

final class HoldingAnimationListener implements Animation.AnimationListener {

    private SlideAnimator slide;

    HoldingAnimationListener(SlideAnimator slide) {
        this.slide = slide;
    }

    @Override
    public final void onAnimationEnd(Animation animation) {

    }

    @Override
    public final void onAnimationRepeat(Animation animation) {

    }

    @Override
    public final void onAnimationStart(Animation animation) {

    }
}
