/*
 * A ScrollDetector subclass that shows the view on scroll down and hides it on scroll up, playing
 * animations loaded from anim resources. Visibility changes immediately and the animation then
 * plays on the view. While an animation runs, the detector's ignore flag is set, and
 * onAnimationEnd clears it again. The one-argument constructor uses the floating action button
 * show and hide animations.
 */
package org.mitarex.avesha.ui.widget.fab;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import org.mitarex.avesha.videocallid.R;

public class ShowHideOnScroll extends ScrollDetector
        implements Animation.AnimationListener, VisibilityAnimation {
    private final View view;
    private final int showAnimation;
    private final int hideAnimation;

    public ShowHideOnScroll(View view) {
        this(view, R.anim.floating_action_button_show, R.anim.floating_action_button_hide);
    }

    public ShowHideOnScroll(View view, int showAnimation, int hideAnimation) {
        super(view.getContext());
        this.view = view;
        this.showAnimation = showAnimation;
        this.hideAnimation = hideAnimation;
    }

    /**
     * An animation id of 0 means no animation, so visibility changes without any animation and the
     * ignore flag stays as it was.
     */
    private void startAnimation(int animation) {
        if (animation != 0) {
            Animation a = AnimationUtils.loadAnimation(view.getContext(), animation);
            a.setAnimationListener(this);
            view.startAnimation(a);
            setIgnore(true);
        }
    }

    @Override
    public void hide() {
        // This guard makes repeated hide calls do nothing until the view is shown again.
        if (view.getVisibility() == View.VISIBLE) {
            view.setVisibility(View.GONE);
            startAnimation(hideAnimation);
        }
    }

    /**
     * @see Animation.AnimationListener#onAnimationEnd(Animation)
     */
    @Override
    public void onAnimationEnd(Animation animation) {
        // Clears the ignore flag set in startAnimation.
        setIgnore(false);
    }

    /**
     * @see Animation.AnimationListener#onAnimationRepeat(Animation)
     */
    @Override
    public void onAnimationRepeat(Animation animation) {
        // do nothing
    }

    /**
     * @see Animation.AnimationListener#onAnimationStart(Animation)
     */
    @Override
    public void onAnimationStart(Animation animation) {
        // do nothing
    }

    /**
     * @see ScrollDetector#onScrollDown()
     */
    @Override
    public void onScrollDown() {
        // Scrolling down shows the view.
        show();
    }

    /**
     * @see ScrollDetector#onScrollUp()
     */
    @Override
    public void onScrollUp() {
        // Scrolling up hides the view.
        hide();
    }

    @Override
    public void show() {
        // Like hide, it acts only when the visibility actually changes, so no animation restarts.
        if (view.getVisibility() != View.VISIBLE) {
            view.setVisibility(View.VISIBLE);
            startAnimation(showAnimation);
        }
    }
}
