/*
 * Root view of the incoming-call screen. From a CallerInfo, it inflates the layout chosen by the
 * contact's in-call style. It then fills stubs for the combined contact-and-control section, the
 * answer control, an optional preview hint, and either a photo or a video area. Afterwards it asks
 * each of the video, contact card and photo children that implements InCallView to build itself
 * from the same CallerInfo. Outside the layout editor it registers a Handler with
 * HandlerBroadcaster and unregisters it on detach. A message with what -100 becomes onHangup on
 * the weakly held listener. The listener should be set before build, because the answer control
 * receives it during inflation.
 */
package org.mitarex.avesha.vcicore.ui;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewStub;
import android.widget.FrameLayout;

import com.google.firebase.perf.metrics.Trace;

import java.lang.ref.WeakReference;

import org.mitarex.avesha.ui.AnimatorHelper;
import org.mitarex.avesha.vcicore.callhandler.CallerInfo;
import org.mitarex.avesha.vcicore.db.AnswerControl;
import org.mitarex.avesha.vcicore.db.VContact;
import org.mitarex.avesha.vcicore.db.VOptions;
import org.mitarex.avesha.videocallid.R;

import unnamed.CallActionListener;
import unnamed.HandlerBroadcaster;
import unnamed.IncomingCallSource;
import unnamed.PerformanceTracer;

public class InCallLayout extends FrameLayout implements
        Handler.Callback, IncomingCallSource,
        InCallView {

    private static final String TAG = "InCallLayout";
    private WeakReference<CallActionListener> listenerRef;
    private CallerInfo callerInfo;
    private Handler handler;
    /**
     * Children built in this order; any id not found, or any view that is not an InCallView, is
     * skipped.
     */
    private static final int[] videoContentIds = {
            R.id.incall_video,
            R.id.incall_contact_card,
            R.id.incall_photo,
    };

    public InCallLayout(Context context) {
        this(context, null);
    }

    public InCallLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public InCallLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        registerHandler();
    }

    private void registerHandler() {
        if (!isInEditMode()) {
            handler = new Handler(this);
            HandlerBroadcaster.getInstance().register(handler);
        }
    }

    private void buildChildView(int id) {
        View view = findViewById(id);
        if (view instanceof InCallView) {
            ((InCallView) view).build(callerInfo);
        }
    }

    private void notifyError(String error) {
        CallActionListener listener = getListener();
        if (listener != null) {
            listener.onHangup(error);
        }
    }

    /**
     * AnswerControl.None uses the touch stub and every other mode uses the standard stub. The
     * inflated control must contain a view with id answer_call_control that implements
     * IncomingCallSource. It gets the listener as it is at this moment, so later
     * setOnIncomingCallListener calls do not reach it.
     */
    private void inflateAnswerControl(AnswerControl answerControl) {
        ViewStub stub = (ViewStub) findViewById(answerControl == AnswerControl.None
                ? R.id.stub_answer_call_control_touch : R.id.stub_answer_call_control);
        int resIdLayout;
        switch (answerControl) {
            default:
                throw new IllegalArgumentException("Unknown answer control type.");
            case Standart:
                resIdLayout = R.layout.incall_control_btn;
                break;
            case RoundButtons:
                resIdLayout = R.layout.incall_control_btn_round;
                break;
            case RoundRectButtons:
                resIdLayout = R.layout.incall_control_btn_round_rect;
                break;
            case Slider:
                resIdLayout = R.layout.incall_control_slider;
                break;
            case GlowPad:
                resIdLayout = R.layout.incall_control_glowpad;
                break;
            case None:
                resIdLayout = R.layout.incall_control_none;
                break;
        }
        stub.setLayoutResource(resIdLayout);
        View controlView = stub.inflate();
        ((IncomingCallSource) controlView
                .findViewById(R.id.answer_call_control))
                .setOnIncomingCallListener(getListener());
    }

    private void buildLayout() {
        VContact contact = callerInfo.getContact();
        VOptions options = contact.getOptions();
        InCallWindowStyle style = options.getInCallStyle();
        LayoutInflater inflater = LayoutInflater.from(getContext());
        View rootView = inflater.inflate(style.getResIdLayout(), this, true);
        // Background colour comes from the options only when the style supports it.
        if (style.isSupportedOption(InCallWindowStyle.DependentOption.BrgColor)) {
            rootView.setBackgroundColor(options.getBgrColor());
        }
        AnswerControl answerControl = options.getAnswerControl();
        ViewStub stub;
        // Layouts without this stub skip the combined contact-and-control section.
        stub = (ViewStub) findViewById(R.id.stub_ccard_answer_control);
        if (stub != null) {
            int resIdLayout;
            // Landscape styles with round buttons get their own layout. The round-photo styles get
            // the round-photo layout, or its glow variant with GlowPad. Every other style gets the
            // default layout.
            if (InCallWindowStyle.showInLandscapeMode(style)
                    && answerControl == AnswerControl.RoundButtons) {
                resIdLayout = R.layout.incall_layout_contact_and_control_round_btn;
            } else if (style != InCallWindowStyle.FullscreenRoundPhoto
                    && style != InCallWindowStyle.FullscreenRoundPhotoPulse) {
                resIdLayout = R.layout.incall_layout_contact_and_control_default;
            } else {
                resIdLayout = R.layout.incall_layout_contact_and_control_round_photo;
                if (answerControl == AnswerControl.GlowPad)
                    resIdLayout = R.layout.incall_layout_contact_and_control_round_photo_glow;
            }
            stub.setLayoutResource(resIdLayout);
            stub.inflate();
        }
        // Inflated when the style shows a control, and also for None so the touch control still
        // exists.
        if (style.isSupportedOption(InCallWindowStyle.DependentOption.ShowAnswerControl)
                || answerControl == AnswerControl.None) {
            inflateAnswerControl(answerControl);
        }
        if (callerInfo.isPreviewMode()) {
            showPreviewHint();
        }
        stub = (ViewStub) findViewById(R.id.stub_incall_video);
        // Photo contacts get a still photo. Video contacts get the rotated layout when rotation is
        // not None or the scale differs from 1, so scale 1.2 with no rotation still uses it.
        if (contact.isPhotoContact()) {
            stub.setLayoutResource(R.layout.incall_layout_photo);
            stub.inflate();
        } else {
            RotateVideo rotateVideo = options.getRotateVideo();
            float scale = options.getScaleVideo();
            boolean needRotate = rotateVideo != RotateVideo.None || scale != 1f;
            stub.setLayoutResource(needRotate ? R.layout.incall_layout_video_rotated
                    : R.layout.incall_layout_video);
            stub.inflate();
            if (needRotate) {
                InCallRotatedVideoView videoView;
                videoView = (InCallRotatedVideoView) findViewById(R.id.incall_video);
                videoView.setRotation(rotateVideo.getRotation());
                videoView.setScale(scale);
            }
        }
        // Children are built last, after every stub is inflated, so findViewById can find them.
        for (int id : videoContentIds) {
            buildChildView(id);
        }
    }

    private void showPreviewHint() {
        ViewStub stub = (ViewStub) findViewById(R.id.stub_preview_hint);
        if (stub != null) {
            View hintView = stub.inflate();
            AnimatorHelper.blink(hintView, 1000);
        }
    }

    private CallActionListener getListener() {
        return listenerRef != null ? listenerRef.get() : null;
    }

    @Override
    public void build(CallerInfo callerInfo) {
        // Performance trace around the build; it is stopped after buildLayout returns normally.
        Trace trace = PerformanceTracer.startTrace("ui_InCallLayout_build");
        this.callerInfo = callerInfo;
        buildLayout();
        trace.stop();
    }

    @Override
    public boolean handleMessage(Message msg) {
        // Handles -100 and returns true. Returning false passes other messages on to the Handler's
        // own handling.
        if (msg.what == -100) {
            notifyError("Error play video");
            return true;
        }
        return false;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (handler != null) {
            // Balances the register call; handler is null only when constructed in the layout
            // editor.
            HandlerBroadcaster.getInstance().unregister(handler);
        }
    }

    @Override
    public void setOnIncomingCallListener(CallActionListener listener) {
        // Each call replaces the previous reference.
        listenerRef = new WeakReference<CallActionListener>(listener);
    }
}
