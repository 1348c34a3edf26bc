package org.mitarex.avesha.ui;

import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;

/**
 * View animations shared by the screens.
 */
public final class AnimatorHelper {

	private AnimatorHelper() {
	}

	/**
	 * Fades the view out and in again, each way taking the given time, until the view's animation
	 * is cleared.
	 */
	public static void blink(View view, int durationMillis) {
		AlphaAnimation animation = new AlphaAnimation(1f, 0f);
		animation.setDuration(durationMillis);
		animation.setRepeatMode(Animation.REVERSE);
		animation.setRepeatCount(Animation.INFINITE);
		view.startAnimation(animation);
	}
}
