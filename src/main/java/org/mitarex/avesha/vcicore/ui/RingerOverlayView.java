/*
 * Full-width overlay pinned to the top of the screen that shows the incoming-call layout for a
 * caller. Its constructor computes the window height and creates an InCallPresenter before calling
 * show, because show inflates the layout and onLayoutInflated hands that presenter to the
 * InCallLayout. Answering starts the in-call activity and stops the service; detaching the window
 * ends any active call through the presenter.
 */
package org.mitarex.avesha.vcicore.ui;

import android.annotation.SuppressLint;
import android.view.Gravity;

import org.mitarex.avesha.vcicore.base.OverlayService;
import org.mitarex.avesha.vcicore.callhandler.CallerInfo;
import org.mitarex.avesha.vcicore.callhandler.InCallActivity;
import org.mitarex.avesha.videocallid.R;

import unnamed.InCallPresenter;

@SuppressLint("ViewConstructor")
public class RingerOverlayView extends OverlayView implements InCallPresenter.InCallListener{
	private InCallLayout inLayout;
    private InCallPresenter incomingCallHandler;
	private int layoutHeight;
	
	public RingerOverlayView(OverlayService overlayService,CallerInfo callerInfo,	int overlayId) {
		super(overlayService, callerInfo, R.layout.ringer_incall_layout,overlayId);
		
		// Must be set before show, since attachToWindow reads it through getLayoutParamsHeight.
		layoutHeight = computeWindowHeight(callerInfo);
        incomingCallHandler = new InCallPresenter(overlayService.getApplicationContext(), callerInfo, this);


        show();
    }

	/**
	 * Returns -1, the value of LayoutParams.MATCH_PARENT, when the style does not support a custom
	 * height or the stored height is not positive; otherwise clamps it to the display height.
	 * Example: a stored 3000 on a 2400-pixel-high display gives 2400.
	 */
	private int computeWindowHeight(CallerInfo callerInfo){
		int height = -1;
		if(!callerInfo.getInCallStyle().isSupportedOption(InCallWindowStyle.DependentOption.CustomIncallWindowHeigth))
			return height;

		int h = callerInfo.getContact().getOptions().getWindowsHeight();

		if(h > 0){
			height = Math.min(h, getContext().getResources().getDisplayMetrics().heightPixels);
		}

		return height;
	}

	@Override
	protected void onLayoutInflated() {
        super.onLayoutInflated();

		// Skips the wiring in the layout editor preview.
		if(isInEditMode())
			return;

		inLayout = (InCallLayout) findViewById(R.id.incall_layout);
		
		inLayout.setOnIncomingCallListener(incomingCallHandler);
		inLayout.build(callerInfo);
        // Tells the presenter the call UI is shown only after the layout is built.
        incomingCallHandler.onCallShown();
	}
	
	@Override
    protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// Removing the overlay window ends any call that is still active.
		this.incomingCallHandler.endCallIfActive();
	}
	
	@Override
	public int getLayoutGravity() {
		return Gravity.TOP;
	}

	@Override
	protected int getLayoutParamsHeight() {
		return layoutHeight;
	}

	@Override
	protected int getLayoutParamsWidth() {
		return LayoutParams.MATCH_PARENT;
	}

	@Override
	public void onAnswerCall() {
		// Starts the talking screen before stopping the service that owns this overlay.
		InCallActivity.startTalking(getContext(), callerInfo);
		getService().stopSelf();
	}

	@Override
	public void onFinishInCallScreen() {
        getService().stopSelf();
	}
	
}
