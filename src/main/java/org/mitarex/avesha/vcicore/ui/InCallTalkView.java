/*
 * Shows an active call: the contact's name, phone label, number and photo, a running elapsed-time
 * text, speaker and microphone toggles, and an end-call button. build fills in the caller data and
 * starts a timer that reposts itself on a Handler every 100 ms until stopTimer removes it and
 * clears the handler; ending the call and detaching both stop it. Toggle taps go to an
 * InCallTalkActionListener and end-call goes to a CallActionListener as onReject; both are held
 * strongly and dropped on detach. build needs onFinishInflate to have run first, because that is
 * where the child views are looked up.
 */
package org.mitarex.avesha.vcicore.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Vibrator;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import org.mitarex.avesha.ui.widget.fab.FabView;
import org.mitarex.avesha.vcicore.callhandler.CallerInfo;
import org.mitarex.avesha.videocallid.R;

import unnamed.CallActionListener;
import unnamed.IncomingCallSource;
import unnamed.VideoThumbnails;

public class InCallTalkView extends FrameLayout implements IncomingCallSource, InCallView {
    private static final String TAG = "InCallTalkView";

    /**
     * Held strongly, unlike the button views, and cleared in onDetachedFromWindow.
     */
    private CallActionListener incomingCallListener;
    private InCallTalkActionListener actionListener;
    private TextView contactNameView;
    private TextView phoneLabelView;
    private TextView phoneNumberView;
    private TextView elapsedTimeView;
    private ImageView contactPhotoView;
    private Vibrator vibrator;
    private Handler handler;
    /**
     * Set by startTimer and read by every timer tick.
     */
    private volatile long startTime;

    private OnClickListener buttonClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            int id = v.getId();
            // The view's selected flag is the toggle state: an unselected speaker button becomes
            // selected and reports Speaker with true.
            final boolean state = !v.isSelected();
            v.setSelected(state);

            InCallTalkActionListener.Action action = null;

            if (id == R.id.btn_speaker) {
                action = InCallTalkActionListener.Action.Speaker;
            } else if (id == R.id.btn_microphone) {
                action = InCallTalkActionListener.Action.Microphone;
            }

            // Without an action listener the button still changes its look but nothing vibrates or
            // is reported.
            if (action != null && actionListener != null) {
                vibrate();
                actionListener.onCheckedChanged(action, state);
            }
        }
    };

    private Runnable timerTask = new Runnable() {
        @Override
        public void run() {
            // Milliseconds elapsed since startTimer, cast to int and formatted by
            // VideoThumbnails.formatDuration.
            long secondsPassed = System.currentTimeMillis() - startTime;
            String s = VideoThumbnails.formatDuration((int) secondsPassed);

            // stopTimer nulls the handler, so a tick that runs afterward neither updates the text
            // nor reposts, and the loop ends.
            if (handler != null) {
                elapsedTimeView.setText(s);
                handler.postDelayed(timerTask, 100);
            }
        }
    };

    public InCallTalkView(Context context) {
        this(context, null);
    }

    public InCallTalkView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public InCallTalkView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setupVibrator();
    }

    private void setupVibrator() {
        if (!isInEditMode()) {
            Context ctx = getContext();
            vibrator = (Vibrator) ctx.getSystemService(Context.VIBRATOR_SERVICE);

            LayoutInflater inflater = LayoutInflater.from(ctx);
            inflater.inflate(R.layout.incall_talk_ui, this, true);
        }
    }

    private void vibrate() {
        if (vibrator != null) {
            vibrator.vibrate(20);
        }
    }

    private void startTimer() {
        startTime = System.currentTimeMillis();
        // A new Handler binds to the calling thread's Looper, so build must be called on a thread
        // that has one, normally the main thread.
        handler = new Handler();
        handler.postDelayed(timerTask, 100);
    }

    private void stopTimer() {
        if (handler != null) {
            // Pending ticks are removed first; nulling the handler then stops a tick that is
            // already running from posting again.
            handler.removeCallbacks(timerTask);
            handler = null;
        }
    }

    /**
     * The timer stops before the listener is told, so the shown time freezes at the moment of
     * hang-up.
     */
    protected void endCall() {
        vibrate();
        stopTimer();

        if (incomingCallListener != null) {
            incomingCallListener.onReject();
        }
    }

    @Override
    public void build(CallerInfo callerInfo) {
        contactNameView.setText(callerInfo.getContactName());
        phoneLabelView.setText(callerInfo.getPhoneType());
        phoneNumberView.setText(callerInfo.getPhoneNumber());

        Bitmap photo = callerInfo.getContactPhoto(true);
        // Falls back to a placeholder drawable when the caller has no photo.
        if (photo != null) {
            contactPhotoView.setImageBitmap(photo);
        } else {
            contactPhotoView.setImageResource(R.drawable.incall_img_no_image);
        }

        startTimer();
    }

    @Override
    protected void onDetachedFromWindow() {
        // The timer stops before the parent detaches so no tick touches the view afterward; both
        // listeners are dropped so the view holds no references to them.
        stopTimer();
        incomingCallListener = null;
        actionListener = null;
        super.onDetachedFromWindow();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        if (!isInEditMode()) {
            contactNameView = (TextView) findViewById(R.id.talk_contact_name);
            phoneLabelView = (TextView) findViewById(R.id.talk_phone_label);
            phoneNumberView = (TextView) findViewById(R.id.talk_phone_number);
            elapsedTimeView = (TextView) findViewById(R.id.talk_elapsed_time);
            findViewById(R.id.btn_speaker).setOnClickListener(buttonClickListener);
            findViewById(R.id.btn_microphone).setOnClickListener(buttonClickListener);
            contactPhotoView = (ImageView) findViewById(R.id.talk_contact_photo);

            // Android calls onFinishInflate only for XML inflation, so in a view built in code
            // these lookups and click handlers are never set up.
            final FabView endCallBtn = (FabView) findViewById(R.id.fab_end_call);
            endCallBtn.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    endCall();
                }
            });
        }
    }

    public void setOnInCallTalkActionListener(InCallTalkActionListener li) {
        actionListener = li;
    }

    @Override
    public void setOnIncomingCallListener(CallActionListener li) {
        incomingCallListener = li;
    }


}
