/*
 * Answer and decline buttons laid out as a LinearLayout. Every constructor inflates the layout,
 * including in edit mode so the preview shows the buttons; the vibrator is fetched only outside
 * edit mode. onFinishInflate wires the two buttons, and each tap vibrates for 20 ms and then calls
 * onAnswer or onReject on a weakly held listener. If the listener has been collected, taps still
 * vibrate but nothing is reported.
 */
package org.mitarex.avesha.vcicore.ui;

import android.content.Context;
import android.os.Build;
import android.os.Vibrator;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import java.lang.ref.WeakReference;

import org.mitarex.avesha.videocallid.R;

import unnamed.CallActionListener;
import unnamed.IncomingCallSource;

public class InCallRoundRectButtonUi extends LinearLayout implements IncomingCallSource {

    /**
     * Weak so this view does not keep the listener alive; the caller must hold it.
     */
    private WeakReference<CallActionListener> listenerRef;
    private Vibrator vibrator;

    public InCallRoundRectButtonUi(Context context) {
        super(context);
        initViews(context);
    }

    public InCallRoundRectButtonUi(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public InCallRoundRectButtonUi(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }

    /**
     * This constructor exists only on API 21 and later, where LinearLayout gained the defStyleRes
     * variant.
     */
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public InCallRoundRectButtonUi(Context context, AttributeSet attrs, int defStyleAttr, int
            defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initViews(context);
    }

    private void vibrate() {
        if (vibrator != null) {
            vibrator.vibrate(20);
        }
    }

    private void initViews(Context context) {
        LayoutInflater inflater = LayoutInflater.from(context);
        // Inflation runs before the edit-mode check so the preview shows the buttons.
        inflater.inflate(R.layout.incall_btn_round_rect_ui, this, true);
        if (!isInEditMode()) {
            vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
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
        // Skipped in the editor, where the button lookups and click handlers are not needed.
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
