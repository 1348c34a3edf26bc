package org.mitarex.avesha.ui.widget.fab;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

/**
 * Touch listener for a scrolling list that reports the direction of each drag longer than the touch
 * slop: the finger moving down is onScrollDown, moving up is onScrollUp. The touches are never
 * consumed, so the list still scrolls.
 */
public abstract class ScrollDetector implements View.OnTouchListener {

    private final int touchSlop;
    private float lastY;
    private boolean ignore;

    public ScrollDetector(Context context) {
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public abstract void onScrollDown();

    public abstract void onScrollUp();

    /**
     * While set, drags are not reported.
     */
    public void setIgnore(boolean ignore) {
        this.ignore = ignore;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastY = event.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                float dy = event.getY() - lastY;
                if (Math.abs(dy) > touchSlop) {
                    lastY = event.getY();
                    if (!ignore) {
                        if (dy > 0) {
                            onScrollDown();
                        } else {
                            onScrollUp();
                        }
                    }
                }
                break;
        }
        return false;
    }
}
