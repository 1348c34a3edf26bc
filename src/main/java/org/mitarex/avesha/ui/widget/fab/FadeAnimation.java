package org.mitarex.avesha.ui.widget.fab;

import android.animation.ObjectAnimator;
import android.view.View;

public class FadeAnimation implements VisibilityAnimation {
    private final View view;

    public FadeAnimation(View view) {
        this.view = view;
    }

    @Override
    public void hide() {
        // Visibility changes right away, without waiting for the 300 ms alpha animation to finish.
        ObjectAnimator.ofFloat(view, "alpha", 0f).setDuration(300).start();
        view.setVisibility(View.GONE);
    }

    @Override
    public void show() {
        ObjectAnimator.ofFloat(view, "alpha", 1f).setDuration(300).start();
        view.setVisibility(View.VISIBLE);
    }
}
