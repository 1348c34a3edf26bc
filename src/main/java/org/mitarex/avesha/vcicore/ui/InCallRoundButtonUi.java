/*
 * Answer and decline buttons laid out as a RelativeLayout. The layout is inflated into this view
 * in the constructor, the two buttons are wired in onFinishInflate, and each tap gives a 20 ms
 * vibration and then calls onAnswer or onReject on the listener. The listener is held only weakly,
 * so the caller must keep its own reference; once it is collected, taps still vibrate but report
 * nothing. In edit mode nothing is inflated and no vibrator is fetched.
 */
package org.mitarex.avesha.vcicore.ui;

import android.content.Context;
import android.os.Vibrator;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import java.lang.ref.WeakReference;

import org.mitarex.avesha.videocallid.R;

import unnamed.CallActionListener;
import unnamed.IncomingCallSource;

public class InCallRoundButtonUi extends RelativeLayout implements IncomingCallSource {

    /**
     * Weak so this view does not keep the listener alive.
     */
    private WeakReference<CallActionListener> listenerRef;
    private Vibrator vibrator;

    public InCallRoundButtonUi(Context context) {
        this(context, null);
    }

    public InCallRoundButtonUi(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public InCallRoundButtonUi(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setup();
    }

    private void setup() {
        if (!isInEditMode()) {
            Context ctx = getContext();
            vibrator = (Vibrator) ctx.getSystemService(Context.VIBRATOR_SERVICE);

            LayoutInflater inflater = LayoutInflater.from(ctx);
            inflater.inflate(R.layout.incall_btn_round_ui, this, true);
        }
    }

    private void vibrate() {
        // Null in edit mode, where vibrating is skipped.
        if (vibrator != null) {
            vibrator.vibrate(20);
        }
    }

    private void onAnswerClicked() {
        vibrate();
        // Null when no listener was set or it has been garbage-collected.
        CallActionListener li = getListener();
        if (li != null) {
            li.onAnswer();
        }
    }

    private void onDeclineClicked() {
        vibrate();
        CallActionListener li = getListener();
        if (li != null) {
            li.onReject();
        }
    }

    private CallActionListener getListener() {
        return listenerRef != null ? listenerRef.get() : null;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        if (!isInEditMode()) {
            findViewById(R.id.btn_answer).setOnClickListener(
                    new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            onAnswerClicked();
                        }
                    });
            findViewById(R.id.btn_decline).setOnClickListener(
                    new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            onDeclineClicked();
                        }
                    });
        }
    }

    @Override
    public void setOnIncomingCallListener(CallActionListener li) {
        // Each call replaces the previous listener; passing null acts like having none.
        listenerRef = new WeakReference<>(li);
    }
}
