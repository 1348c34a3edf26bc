/*
 * Detects the soft keyboard opening or closing by watching layout passes of one view's tree. On
 * each pass it estimates the keyboard height from the root view, a fixed offset and the visible
 * window frame, and compares that estimate with the previous one to call show or hide on the
 * listener. The view and the listener are held weakly, so callbacks stop quietly once either is
 * collected. Nothing is observed until startDetecting registers the observer; stopDetecting
 * unregisters it, and finalization also tries to.
 */
package org.mitarex.avesha.ui;

import android.annotation.SuppressLint;
import android.graphics.Rect;
import android.os.Build;
import android.view.View;
import android.view.ViewTreeObserver;

import java.lang.ref.WeakReference;

public final class SwitchSoftKeyboardObserver implements ViewTreeObserver.OnGlobalLayoutListener {

    private static final String TAG = "SwitchSoftKeyboardObserver";


    private final WeakReference<View> viewRef;
    private final WeakReference<SwitchSoftKeyboardListener> listenerRef;
    /**
     * Subtracted from the root height along with the visible frame; whatever height is left over
     * counts as keyboard.
     */
    private final int offset;

    /**
     * Starts at 0, so the first positive estimate reports a show.
     */
    private int previousKeyboardHeight;

    public SwitchSoftKeyboardObserver(View view, int offset, SwitchSoftKeyboardListener listener) {
        viewRef = new WeakReference<>(view);
        listenerRef = new WeakReference<>(listener);
        this.offset = offset;
        previousKeyboardHeight = 0;
    }

    private View getView() {
        return viewRef.get();
    }

    private SwitchSoftKeyboardListener getListener() {
        return listenerRef.get();
    }

    @Override
    protected void finalize() throws Throwable {
        try {
            stopDetecting();
        } finally {
            super.finalize();
        }
    }

    @Override
    public void onGlobalLayout() {
        View view = getView();
        if (view != null) {
            Rect rect = new Rect();
            view.getWindowVisibleDisplayFrame(rect);
            int windowHeight = view.getRootView().getHeight();
            int visibleDisplayFrameHeight = rect.bottom - rect.top;
            // Example: root 1920, offset 75 and a visible frame 1000 high give 1920 - 75 - 1000 =
            // 845.
            int keyboardHeight = windowHeight - offset - visibleDisplayFrameHeight;
            SwitchSoftKeyboardListener listener = getListener();
            if (listener != null) {
                // Only a change fires a callback, and an equal estimate fires neither. A height
                // that grows while the keyboard is already open calls onShowKeyboard again.
                if (keyboardHeight > previousKeyboardHeight) {
                    listener.onShowKeyboard(keyboardHeight);
                } else if (keyboardHeight < previousKeyboardHeight) {
                    listener.onHideKeyboard();
                }
            }
            // Updated even when the listener is gone, so later comparisons stay relative to the
            // latest layout.
            previousKeyboardHeight = keyboardHeight;
        }
    }

    public void startDetecting() {
        View view = getView();
        if (view != null) {
            view.getViewTreeObserver().addOnGlobalLayoutListener(this);
        }
    }

    @SuppressLint("NewApi")
    public void stopDetecting() {
        View view = getView();
        if (view != null) {
            // Below API 16 only the older removal method exists; @SuppressLint silences the
            // new-API lint warning for the other branch.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                view.getViewTreeObserver().removeGlobalOnLayoutListener(this);
            } else {
                view.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }
        }
    }

    public interface SwitchSoftKeyboardListener {
        void onShowKeyboard(int keyboardHeight);

        void onHideKeyboard();
    }
}
