/*
 * Finishes a banner swap started by SlideAnimator. When the outgoing view's slide-out ends, it
 * removes that view, adds the new view to the same parent and slides it in over one second.
 */
package cn.ralvotor.ad.banner;

import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

final class RemoveViewAnimationListener implements Animation.AnimationListener {

    private SlideAnimator slide;

    RemoveViewAnimationListener(SlideAnimator slide) {
        this.slide = slide;
    }

    @Override
    public final void onAnimationStart(Animation animation) {

    }

    @Override
    public final void onAnimationEnd(Animation animation) {
        // Removes the child captured at attach time, which was the parent's first child then.
        slide.parent.removeView(slide.firstChild);
        Animation anim;
        // The new view enters from the side the old one left by: one parent height below when the
        // parent sits below the screen top, otherwise one above.
        if(slide.parent.getTop() > 0){
            anim = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 0, Animation.RELATIVE_TO_PARENT, 0,
                    Animation.RELATIVE_TO_PARENT, 1, Animation.RELATIVE_TO_PARENT, 0);
        } else {
            anim = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 0, Animation.RELATIVE_TO_PARENT, 0,
                    Animation.RELATIVE_TO_PARENT, -1, Animation.RELATIVE_TO_PARENT, 0);
        }
        anim.setAnimationListener(
                new HoldingAnimationListener(slide));
        anim.setDuration(1000);
        slide.parent.addView(slide.newView);
        slide.newView.startAnimation(anim);
    }

    @Override
    public final void onAnimationRepeat(Animation animation) {

    }
}
