/*
 * Swaps a new banner view into a parent. With an empty parent the view is added at once. Otherwise
 * the first child slides out over one second, and RemoveViewAnimationListener, which reads the
 * package fields, removes it and slides the new view in.
 */
package cn.ralvotor.ad.banner;

import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.RelativeLayout;

public final class SlideAnimator {
    /**
     * Package fields shared with RemoveViewAnimationListener; attach must run before that listener
     * fires.
     */
    View firstChild = null;
    View newView    = null;
    ViewGroup parent;

    public SlideAnimator(){
        firstChild = null;
    }

    public final void attach(View root,ViewGroup p){
        this.parent  = p;
        this.newView = root;

        // The direct-add path casts the parent to RelativeLayout to center the view horizontally,
        // so other parent types throw there.
        if (parent.getChildCount() > 0) {
            this.firstChild = parent.getChildAt(0);
            Animation anim;
            // A parent below the screen top sends the old view down by the parent's height,
            // otherwise up.
            if(parent.getTop()>0){
                anim = new TranslateAnimation(
                        Animation.RELATIVE_TO_PARENT, 0, Animation.RELATIVE_TO_PARENT, 0,
                        Animation.RELATIVE_TO_PARENT, 0, Animation.RELATIVE_TO_PARENT, 1);
            } else {
                anim = new TranslateAnimation(
                        Animation.RELATIVE_TO_PARENT, 0, Animation.RELATIVE_TO_PARENT, 0,
                        Animation.RELATIVE_TO_PARENT, 0, Animation.RELATIVE_TO_PARENT, -1);
            }
            anim.setDuration(1000);
            anim.setAnimationListener(
                    new RemoveViewAnimationListener(this));
            firstChild.startAnimation(anim);
        } else {
        	((RelativeLayout)parent).setGravity(Gravity.CENTER_HORIZONTAL);
            parent.addView(root);
        }
    }
}
