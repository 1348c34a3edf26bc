/*
 * A standard Android VideoView that shows the caller's video by passing build to an
 * InCallVideoPresenter created in the constructor with this view.
 */
package org.mitarex.avesha.vcicore.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.VideoView;

import org.mitarex.avesha.vcicore.callhandler.CallerInfo;

import unnamed.InCallVideoPresenter;
import unnamed.VideoPlayerControl;

public class InCallVideoView extends VideoView
        implements VideoPlayerControl, InCallView {
    private InCallVideoPresenter helper;

    public InCallVideoView(Context context) {
        this(context, null);
    }

    public InCallVideoView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public InCallVideoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        helper = new InCallVideoPresenter(this);
    }

    @Override
    public void build(CallerInfo callerInfo) {
        // The presenter is cleared on detach, so build on a detached view does nothing.
        if (helper != null) {
            helper.build(callerInfo);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // A view reattached later has no presenter, and build stays a no-op.
        helper = null;
    }
}
