/*
 * A row of answer and decline buttons. Outside the layout editor, the constructor gets the
 * vibrator and inflates the buttons, and onFinishInflate attaches their click handlers. A tap
 * gives a short vibration and then forwards to the CallActionListener as onAnswer or onReject. The
 * listener is held through a weak reference, so this view does not keep it alive. Once it is
 * collected, or if it was never set, taps only vibrate.
 */
package org.mitarex.avesha.vcicore.ui;

import android.content.Context;
import android.os.Vibrator;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import java.lang.ref.WeakReference;

import org.mitarex.avesha.videocallid.R;

import unnamed.CallActionListener;
import unnamed.IncomingCallSource;

public class InCallButtonUi extends LinearLayout implements IncomingCallSource {

    /**
     * Weak reference, so the caller must keep its own strong reference for taps to reach the
     * listener.
     */
    private WeakReference<CallActionListener> listenerRef;
    private Vibrator vibrator;
    private Button answerButton;
    private Button declineButton;

    public InCallButtonUi(Context context) {
        this(context, null);
    }

    public InCallButtonUi(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public InCallButtonUi(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initVibrator();
    }

    private void initVibrator() {
        if (!isInEditMode()) {
            Context context = getContext();
            // Can be null, which is why vibrate checks before use.
            vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
            LayoutInflater.from(context).inflate(R.layout.incall_btn_ui, this, true);
        }
    }

    private void vibrate() {
        if (vibrator != null) {
            // Vibrates for 20 milliseconds as tap feedback.
            vibrator.vibrate(20);
        }
    }

    private void onAnswerClicked() {
        vibrate();
        CallActionListener listener = getListener();
        if (listener != null) {
            listener.onAnswer();
        }
    }

    private void onDeclineClicked() {
        vibrate();
        CallActionListener listener = getListener();
        if (listener != null) {
            listener.onReject();
        }
    }

    private CallActionListener getListener() {
        return listenerRef != null ? listenerRef.get() : null;
    }

    @Override
    protected void onFinishInflate() {
        // The buttons are looked up here rather than in the constructor. findViewById relies on
        // the incall_btn_ui content that initVibrator inflated.
        super.onFinishInflate();
        if (!isInEditMode()) {
            answerButton = (Button) findViewById(R.id.btn_answer);
            answerButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onAnswerClicked();
                }
            });
            declineButton = (Button) findViewById(R.id.btn_decline);
            declineButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onDeclineClicked();
                }
            });
        }
    }

    @Override
    public void setOnIncomingCallListener(CallActionListener listener) {
        // Each call replaces the previous reference.
        listenerRef = new WeakReference<CallActionListener>(listener);
    }
}
