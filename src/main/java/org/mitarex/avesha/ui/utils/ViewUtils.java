/*
 * Visibility helpers that can fade a view over 200 ms, plus lookup of a child view by id with an
 * optional null check. Each visibility helper first cancels any running animation on the view, so
 * an earlier fade's end action cannot override the new state.
 */
package org.mitarex.avesha.ui.utils;

import android.support.annotation.IdRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewCompat;
import android.view.View;

public final class ViewUtils {

    private ViewUtils() {
        // no instance
    }


    public static void hideView(final View view, boolean animation) {
        ViewCompat.animate(view).cancel();
        if (view.getVisibility() == View.GONE) {
            return;
        }
        if (animation) {
            // Visibility changes only when the fade ends, and alpha stays at 0 afterwards.
            ViewCompat.animate(view).alpha(0.0f).setDuration(200).withEndAction(new Runnable() {
                @Override
                public void run() {
                    view.setVisibility(View.GONE);
                }
            });
        } else {
            view.setVisibility(View.GONE);
        }
    }

    public static void makeViewInvisible(final View view, boolean animation) {
        ViewCompat.animate(view).cancel();
        if (view.getVisibility() == View.INVISIBLE) {
            return;
        }
        if (animation) {
            ViewCompat.animate(view).alpha(0.0f).setDuration(200).withEndAction(new Runnable() {
                @Override
                public void run() {
                    view.setVisibility(View.INVISIBLE);
                }
            });
        } else {
            view.setVisibility(View.INVISIBLE);
        }
    }

    public static void showView(final View view, boolean animation) {
        ViewCompat.animate(view).cancel();
        if (view.getVisibility() == View.VISIBLE) {
            // The cancel may have stopped a fade partway, so full opacity is forced back.
            view.setAlpha(1.0f);
            return;
        }
        if (animation) {
            // The view becomes visible first so that the fade-in can be seen; it starts from the
            // current alpha, which is 0 after an animated hide.
            view.setVisibility(View.VISIBLE);
            ViewCompat.animate(view).alpha(1.0f).setDuration(200);
        } else {
            view.setVisibility(View.VISIBLE);
        }
    }

    @Nullable
    public static <V extends View> V tryFindView(@NonNull View view, @IdRes int id) {
        // Unchecked cast: a mismatched V surfaces as a ClassCastException where the caller assigns
        // the result.
        return (V) view.findViewById(id);
    }

    @NonNull
    public static <V extends View> V findView(@NonNull View view, @IdRes int id) {
        // Throws a RuntimeException instead of returning null when no view has the id.
        return Precondition.checkNotNull(tryFindView(view, id));
    }

}
