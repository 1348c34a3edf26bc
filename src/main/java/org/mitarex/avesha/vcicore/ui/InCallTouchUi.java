/*
 * Slide-to-answer control built on a SlidingTab, where the left handle answers and the right
 * handle declines. On a trigger it fades the tab out over 250 ms and tells the weakly held
 * CallActionListener. In demo mode it rebuilds its layout instead, which resets the control
 * without reporting anything. onFinishInflate sets the tab's images, hint texts and trigger
 * listener, and reinflate calls it again after rebuilding the layout.
 */
package org.mitarex.avesha.vcicore.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.FrameLayout;

import java.lang.ref.WeakReference;

import org.mitarex.avesha.videocallid.R;

import unnamed.CallActionListener;
import unnamed.IncomingCallSource;

public class InCallTouchUi extends FrameLayout
        implements IncomingCallSource, SlidingTab.OnTriggerListener {
    private static final String TAG = "InCallTouchUi";

    /**
     * Replaced by a new instance on each reinflate.
     */
    private SlidingTab slidingTab;
    private boolean ready;
    private boolean demoMode;
    private WeakReference<CallActionListener> listenerRef;

    public InCallTouchUi(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflateLayout(context);
        ready = true;
    }

    private void inflateLayout(Context ctx) {
        LayoutInflater.from(ctx).inflate(R.layout.incall_slider_ui,
                this, true);
    }

    /**
     * Fades only a visible tab with no animation in progress, so a second trigger during the fade
     * does not restart it.
     */
    private void fadeOutTab() {
        if (slidingTab.getVisibility() == View.VISIBLE) {
            Animation a = slidingTab.getAnimation();
            if (a == null) {
                AlphaAnimation anim = new AlphaAnimation(1f, 0f);
                anim.setDuration(250);
                anim.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        // An alpha animation does not keep its end state, so the tab is set to
                        // GONE to stay hidden.
                        slidingTab.clearAnimation();
                        slidingTab.setVisibility(View.GONE);
                    }
                });

                slidingTab.startAnimation(anim);
            }
        }
    }

    private void showTab() {
        // Stops a fade in progress so the tab returns at full opacity.
        Animation a = slidingTab.getAnimation();
        if (a != null) {
            a.reset();
            slidingTab.clearAnimation();
        }

        slidingTab.setVisibility(View.VISIBLE);
    }

    private CallActionListener getListener() {
        return listenerRef != null ? listenerRef.get() : null;
    }

    void reinflate() {
        // Posted so the rebuild runs after the current trigger callback returns, not while the old
        // SlidingTab is still handling the touch.
        post(new Runnable() {
            @Override
            public void run() {
                removeAllViews();
                inflateLayout(getContext());
                // Inflating into this view does not call this view's onFinishInflate, so it is
                // called by hand to bind and set up the new SlidingTab.
                onFinishInflate();
            }
        });
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        if (!isInEditMode()) {
            slidingTab = (SlidingTab) findViewById(R.id.incall_sliding_tab);
            // The left handle gets the answer images and the right handle the decline images,
            // matching how onTrigger handles them.
            slidingTab.setLeftTabResources(
                    R.drawable.ic_jog_dial_answer,
                    R.drawable.jog_tab_target_green,
                    R.drawable.jog_tab_bar_left_answer,
                    R.drawable.jog_tab_left_answer);
            slidingTab.setRightTabResources(
                    R.drawable.ic_jog_dial_decline,
                    R.drawable.jog_tab_target_red,
                    R.drawable.jog_tab_bar_right_decline,
                    R.drawable.jog_tab_right_decline);
            slidingTab.setLeftHintText(R.string.slide_to_answer_hint);
            slidingTab.setRightHintText(R.string.slide_to_decline_hint);
            // This view receives the tab's trigger callbacks.
            slidingTab.setOnTriggerListener(this);
            showTab();
        }
    }

    @Override
    public void onGrabbedStateChange(View v, int grabbedState) {

    }

    @Override
    public void onTrigger(View v, final int whichHandle) {
        final CallActionListener listener = getListener();

        switch (whichHandle) {
            // Any other handle value is ignored.
            case SlidingTab.LEFT_HANDLE: // answer
                // In demo mode the tab resets, with no fade and no listener call.
                if (demoMode) {
                    reinflate();
                    break;
                }

                // Hides the tab so the handle cannot be triggered again after answering.
                fadeOutTab();

                if (listener != null) {
                    listener.onAnswer();
                }
                break;

            case SlidingTab.RIGHT_HANDLE: // decline
                if (demoMode) {
                    reinflate();
                    break;
                }

                // Hides the tab so the handle cannot be triggered again after declining.
                fadeOutTab();

                if (listener != null) {
                    listener.onReject();
                }
                break;
        }
    }

    public void setDemoMode(boolean demoMode) {
        this.demoMode = demoMode;
    }

    @Override
    public void setOnIncomingCallListener(CallActionListener li) {
        listenerRef = new WeakReference<>(li);
    }

    /**
     * Takes a View visibility constant such as View.GONE; calling it before onFinishInflate fails
     * because slidingTab is still null.
     */
    public void setVisibilitySliterTab(int hide) {
        slidingTab.setVisibility(hide);
    }
}
