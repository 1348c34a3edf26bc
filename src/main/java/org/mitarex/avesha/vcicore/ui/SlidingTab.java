package org.mitarex.avesha.vcicore.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * Bar with a tab at each end. Dragging the left tab most of the way to the right triggers handle 1,
 * dragging the right tab to the left triggers handle 2. While a tab is held, the bar shows that
 * tab's bar art, the hint text, and the target art at the far end.
 */
public class SlidingTab extends FrameLayout {
    public static final int LEFT_HANDLE = 1;
    public static final int RIGHT_HANDLE = 2;
    /** Share of the free track a tab must travel to trigger. */
    private static final float TRIGGER_RATIO = 2f / 3f;

    public interface OnTriggerListener {
        void onTrigger(View v, int whichHandle);

        /** grabbedState is 0 when released, else the handle that is held. */
        void onGrabbedStateChange(View v, int grabbedState);
    }

    private final Tab leftTab;
    private final Tab rightTab;
    private final TextView hintView;
    private OnTriggerListener listener;
    private Tab grabbed;
    private float downX;

    public SlidingTab(Context context) {
        this(context, null);
    }

    public SlidingTab(Context context, AttributeSet attrs) {
        super(context, attrs);
        hintView = new TextView(context);
        hintView.setVisibility(View.INVISIBLE);
        addView(hintView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        leftTab = new Tab(context, LEFT_HANDLE, Gravity.LEFT | Gravity.CENTER_VERTICAL);
        rightTab = new Tab(context, RIGHT_HANDLE, Gravity.RIGHT | Gravity.CENTER_VERTICAL);
    }

    public void setLeftTabResources(int iconId, int targetId, int barId, int tabId) {
        leftTab.setResources(iconId, targetId, barId, tabId);
    }

    public void setRightTabResources(int iconId, int targetId, int barId, int tabId) {
        rightTab.setResources(iconId, targetId, barId, tabId);
    }

    public void setLeftHintText(int resId) {
        leftTab.hintId = resId;
    }

    public void setRightHintText(int resId) {
        rightTab.hintId = resId;
    }

    public void setOnTriggerListener(OnTriggerListener listener) {
        this.listener = listener;
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                grabbed = leftTab.contains(event.getX()) ? leftTab
                        : rightTab.contains(event.getX()) ? rightTab : null;
                if (grabbed == null) {
                    return false;
                }
                downX = event.getX();
                setGrabbed(grabbed);
                return true;
            case MotionEvent.ACTION_MOVE:
                if (grabbed != null) {
                    grabbed.moveTo(event.getX() - downX);
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (grabbed != null) {
                    Tab released = grabbed;
                    boolean triggered = event.getActionMasked() == MotionEvent.ACTION_UP
                            && released.progress() >= TRIGGER_RATIO;
                    setGrabbed(null);
                    if (triggered && listener != null) {
                        listener.onTrigger(this, released.handle);
                    }
                }
                return true;
            default:
                return true;
        }
    }

    private void setGrabbed(Tab tab) {
        Tab other = tab == leftTab ? rightTab : leftTab;
        if (tab != null) {
            setBackgroundResource(tab.barId);
            if (tab.hintId != 0) {
                hintView.setText(tab.hintId);
                hintView.setVisibility(View.VISIBLE);
            }
            other.view.setImageResource(tab.targetId);
        } else {
            setBackgroundResource(0);
            hintView.setVisibility(View.INVISIBLE);
            leftTab.restore();
            rightTab.restore();
            grabbed = null;
        }
        if (listener != null) {
            listener.onGrabbedStateChange(this, tab != null ? tab.handle : 0);
        }
    }

    /**
     * One end's tab: its view and the art and hint it uses.
     */
    private final class Tab {
        final int handle;
        final ImageView view;
        int iconId;
        int targetId;
        int barId;
        int hintId;

        Tab(Context context, int handle, int gravity) {
            this.handle = handle;
            view = new ImageView(context);
            view.setScaleType(ImageView.ScaleType.CENTER);
            addView(view, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, gravity));
        }

        void setResources(int iconId, int targetId, int barId, int tabId) {
            this.iconId = iconId;
            this.targetId = targetId;
            this.barId = barId;
            view.setImageResource(iconId);
            view.setBackgroundResource(tabId);
        }

        boolean contains(float x) {
            return x >= view.getLeft() && x < view.getRight();
        }

        /** Room the tab can travel towards the other end. */
        private float track() {
            return Math.max(1, getWidth() - view.getWidth());
        }

        void moveTo(float dx) {
            float distance = handle == LEFT_HANDLE ? dx : -dx;
            distance = Math.max(0, Math.min(track(), distance));
            view.setTranslationX(handle == LEFT_HANDLE ? distance : -distance);
        }

        float progress() {
            return Math.abs(view.getTranslationX()) / track();
        }

        void restore() {
            view.setTranslationX(0);
            view.setImageResource(iconId);
        }
    }
}
