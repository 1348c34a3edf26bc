/*
 * Wraps a glow pad slider that answers or rejects an incoming call, and pings it repeatedly to
 * draw attention. Outside the layout editor, the constructor reads whether the wizard layout is
 * wanted, inflates one of two layouts and creates the handler. onFinishInflate then attaches the
 * trigger and touch listeners and starts pinging every 1.5 seconds. Touching the pad pauses the
 * pings until the finger lifts or the gesture is cancelled, and detaching from the window stops
 * them. Target 0 calls onAnswer and target 2 calls onReject on a weakly held listener.
 */
package org.mitarex.avesha.vcicore.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import java.lang.ref.WeakReference;

import net.frakbot.glowpadbackport.GlowPadView;

import org.mitarex.avesha.videocallid.R;

import unnamed.CallActionListener;
import unnamed.IncomingCallSource;

@SuppressLint("ClickableViewAccessibility")
public class InCallGlowPad extends FrameLayout implements IncomingCallSource {

    private static final String TAG = "InCallGlowPad";

    private GlowPadView glowPad;
    private WeakReference<CallActionListener> listenerRef;
    /**
     * Bound to the constructing thread's looper; pingRunnable reschedules itself on it.
     */
    private Handler handler;
    private boolean wizardStyle;

    public InCallGlowPad(Context context) {
        this(context, null);
    }

    public InCallGlowPad(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public InCallGlowPad(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        if (!isInEditMode()) {
            TypedArray array = context.obtainStyledAttributes(attrs,
                    R.styleable.InCallGlowPad, defStyleAttr, 0);
            // first attribute of the styleable selects the wizard layout
            wizardStyle = array.getBoolean(0, false);
            array.recycle();
            inflateLayout();
            handler = new Handler();
        }
    }

    private void inflateLayout() {
        LayoutInflater.from(getContext())
                .inflate(wizardStyle ? R.layout.wz_incall_glow_pad_ui
                        : R.layout.incall_glow_pad_ui, this, true);
    }

    private CallActionListener getListener() {
        return listenerRef != null ? listenerRef.get() : null;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        stopRepeatingPing();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        if (!isInEditMode()) {
            glowPad = (GlowPadView) findViewById(R.id.incall_glow_pad);
            glowPad.setOnTriggerListener(triggerListener);
            glowPad.setOnTouchListener(touchListener);
            // Relies on the handler created in the constructor, which runs before onFinishInflate.
            startRepeatingPing();
        }
    }

    private GlowPadView.OnTriggerListener triggerListener = new GlowPadView.OnTriggerListener() {

        @Override
        public void onReleased(View v, int handle) {
        }

        @Override
        public void onTrigger(View v, int target) {
            CallActionListener listener = getListener();
            if (listener != null) {
                // Any other target index, such as 1 or 3, is ignored.
                switch (target) {
                    case 0:
                        listener.onAnswer();
                        break;
                    case 2:
                        listener.onReject();
                        break;
                }
            }
        }

        @Override
        public void onGrabbed(View v, int handle) {
        }

        @Override
        public void onGrabbedStateChange(View v, int handle) {
        }

        @Override
        public void onFinishFinalAnimation() {
        }
    };

    private OnTouchListener touchListener = new OnTouchListener() {

        @SuppressLint("ClickableViewAccessibility")
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                stopRepeatingPing();
            } else if (event.getAction() == MotionEvent.ACTION_UP
                    || event.getAction() == MotionEvent.ACTION_CANCEL) {
                startRepeatingPing();
            }
            // Returns false so the glow pad still receives the event and handles the drag itself.
            return false;
        }
    };

    public void ping() {
        if (glowPad != null)
            glowPad.ping();
    }

    @Override
    public void setOnIncomingCallListener(CallActionListener listener) {
        listenerRef = new WeakReference<CallActionListener>(listener);
    }

    /**
     * Runs the first ping synchronously. Each run then posts the next one 1500 ms later, until
     * stopRepeatingPing removes the pending post.
     */
    public void startRepeatingPing() {
        pingRunnable.run();
    }

    private Runnable pingRunnable = new Runnable() {

        @Override
        public void run() {
            ping();
            handler.postDelayed(pingRunnable, 1500);
        }
    };

    public void stopRepeatingPing() {
        // Removes every pending post of pingRunnable, which breaks the self-rescheduling chain.
        handler.removeCallbacks(pingRunnable);
    }
}
