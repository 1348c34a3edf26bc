/*
 * Fades a view's alpha over 300 ms, setting GONE only after a fade-out completes and VISIBLE at
 * once on show. The hideAnimator field links the two methods, so that show can cancel a pending
 * hide.
 */
package org.mitarex.avesha.ui.widget.fab;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.view.View;

public class FadeAnimation implements VisibilityAnimation {
    private final View view;
    private ObjectAnimator hideAnimator;

    public FadeAnimation(View view) {
        this.view = view;
    }

    @Override
    public void hide() {
        // Visibility changes once the 300 ms alpha animation has finished, unless show() came first.
        hideAnimator = ObjectAnimator.ofFloat(view, "alpha", 0f).setDuration(300);
        hideAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // cancel() also triggers onAnimationEnd, and a second hide replaces the field, so
                // only the latest uncancelled fade-out hides the view.
                if (animation == hideAnimator)
                    view.setVisibility(View.GONE);
            }
        });
        hideAnimator.start();
    }

    @Override
    public void show() {
        ObjectAnimator running = hideAnimator;
        // The field is cleared before cancel so that the end callback fired by the cancel fails
        // the identity check.
        hideAnimator = null;
        if (running != null)
            running.cancel();
        ObjectAnimator.ofFloat(view, "alpha", 1f).setDuration(300).start();
        // The view becomes visible at once, so the fade-in from the current alpha can be seen.
        view.setVisibility(View.VISIBLE);
    }
}
