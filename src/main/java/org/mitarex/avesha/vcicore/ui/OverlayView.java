/*
 * Base for views shown as system overlay windows owned by an OverlayService. A subclass calls
 * show, which inflates its layout into the view, adds the view to the WindowManager hidden, then
 * runs refresh to pick its visibility. Subclasses shape the window through the size and gravity
 * hooks and react through onLayoutInflated, onContentRefresh and the touch callbacks. Every
 * visibility request also starts or stops the service's foreground notification for this overlay's
 * id, and destory removes the window again.
 */
package org.mitarex.avesha.vcicore.ui;

import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Build;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;

import org.mitarex.avesha.vcicore.base.OverlayService;
import org.mitarex.avesha.vcicore.callhandler.CallerInfo;

@SuppressWarnings("WeakerAccess")
public abstract class OverlayView extends FrameLayout {
	/**
	 * Layout resource inflated into this view by show and again by refreshLayout.
	 */
	private int layoutResId;
	/**
	 * Identifier handed to the service whenever the foreground notification is started or stopped.
	 */
	private int overlayId;

	/**
	 * Built by createLayoutParams inside attachToWindow and reused by refreshLayout, so
	 * refreshLayout must only follow show.
	 */
	protected WindowManager.LayoutParams layoutParams;
	protected final CallerInfo callerInfo;

	/**
	 * The service serves as the view's context, which getService later casts back.
	 */
	public OverlayView(OverlayService service, CallerInfo callerInfo,int layoutResId,int overlayId) {
		super(service);
		this.callerInfo = callerInfo;
		this.layoutResId = layoutResId;
		this.overlayId = overlayId;
		this.setLongClickable(true);

		// Long presses go to onTouchEventLongPress, which subclasses can override; its return
		// value tells whether the press was consumed.
		setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                return onTouchEventLongPress();
            }
        });
	}

	private void createLayoutParams() {
        boolean isStatusBarHidden = callerInfo.isHideSystemBar();
        boolean isFullBrightness = callerInfo.isFullBrightness();

		// Hiding the system bar selects the error window type, otherwise the alert type; from
		// Android O both give way to TYPE_APPLICATION_OVERLAY, the overlay type apps may use
		// there.
		int layoutType = isStatusBarHidden ? WindowManager.LayoutParams.TYPE_SYSTEM_ERROR : WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            layoutType = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        }

		// Width, height and gravity come from overridable hooks, so subclasses choose a size
		// without touching the flags. The flags keep the window unfocusable and non-modal so
		// touches outside it reach other apps, keep the screen on, and show it over the lock
		// screen.
		layoutParams = new WindowManager.LayoutParams(
				getLayoutParamsWidth(),
				getLayoutParamsHeight(),
				layoutType,
				WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
						| WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
						| WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
						| WindowManager.LayoutParams.FLAG_FULLSCREEN
						| WindowManager.LayoutParams.FLAG_IGNORE_CHEEK_PRESSES
						| WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH
						| WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
						| WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
						| WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD,
				PixelFormat.TRANSLUCENT);

		layoutParams.gravity = getLayoutGravity();


        // Lets the window extend over the status bar area when system bars should be hidden.
        if(isStatusBarHidden){
			layoutParams.flags |= WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN;
		}

        // 1.0f is full brightness; otherwise the default negative value keeps the user's setting.
        if (isFullBrightness) {
            layoutParams.screenBrightness = 1.0f;
        }



	}

	protected void onLayoutInflated(){}

	/**
	 * Inflates into this view itself, then lets the subclass look up its children in
	 * onLayoutInflated.
	 */
	private void inflateLayout(){
		LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(layoutResId, this);
		onLayoutInflated();
	}
	
	/**
	 * Lets a subclass veto a visibility change; setVisibility still updates the notification
	 * regardless.
	 */
	protected boolean acceptsVisibility(int visibility){
		return true;
	}
	
	/**
	 * The view is added hidden, and refresh decides afterwards whether it becomes visible.
	 */
	protected void attachToWindow() {
		createLayoutParams();
		WindowManager windowManager = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
		windowManager.addView(this, layoutParams);
        // Calls the FrameLayout version directly, so adding the window does not touch the service
        // notification.
        super.setVisibility(View.GONE);
	}

	/**
	 * Order matters: children must exist before the window is added, and refresh acts on the
	 * attached window.
	 */
	protected void show(){
		inflateLayout();
		attachToWindow();
        refresh();
	}
	
	@Override
	public void setVisibility(int visibility) {
		// The notification is updated even when the visibility is unchanged or vetoed, so repeated
		// calls repeat the service call.
		if(visibility == View.VISIBLE)
			getService().startForegroundById(overlayId, !isInteractive());
		else
			getService().stopNotification(overlayId, !isInteractive());
			
		// The view changes only on a real change that acceptsVisibility allows.
		if(getVisibility() != visibility && acceptsVisibility(visibility))
			super.setVisibility(visibility);
	}
	
	/**
	 * Always true here, so by default refresh always shows the overlay; subclasses override this
	 * to hide it.
	 */
	public boolean isVisible(){
		return true;
	}
	
	protected void onContentRefresh(){}

	public void destory() {
		WindowManager windowManager = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
		windowManager.removeView(this);
	}
	
	/**
	 * onContentRefresh runs only on the visible path.
	 */
	public void refresh(){
		if(!isVisible())
			setVisibility(View.GONE);
		else{
			setVisibility(View.VISIBLE);
			onContentRefresh();
		}
	}
	
	/**
	 * Rebuilds the children from the layout resource and reapplies the stored layoutParams; does
	 * nothing while isVisible is false.
	 */
	public void refreshLayout(){
		if(isVisible()){
			removeAllViews();
			inflateLayout();
			WindowManager windowManager = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
			windowManager.updateViewLayout(this, this.layoutParams);
			refresh();
		}
	}

	public OverlayService getService() {
		return (OverlayService) getContext();
	}
		
	/**
	 * Its negation is passed to the service whenever the overlay is shown or hidden.
	 * @return
	 */
	protected boolean isInteractive(){
		return true;
	}
	
	// LayoutParams Metods
	protected int getLayoutParamsHeight (){
		return LayoutParams.WRAP_CONTENT;
	}
	
	protected int getLayoutParamsWidth (){
		return LayoutParams.WRAP_CONTENT;
	}
	
	public int getLayoutGravity (){
		return Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL;
	}
	
	// ================ Position getter ============
	protected int getLeftOnScreen(){
		// getLocationOnScreen fills [x, y] of the view's top-left corner in screen coordinates.
		int[] leftTopPosition = new int[2];
		getLocationOnScreen(leftTopPosition);
		return leftTopPosition[0];
	}
	
	protected int getTopOnScreen(){
		int[] leftTopPosition = new int[2];
		getLocationOnScreen(leftTopPosition);
		return leftTopPosition[1];
	}
	
	// Touch event
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Hands down, up and move to the hooks but always returns the FrameLayout result, so the
        // hooks cannot consume events; other actions, such as cancel, reach no hook.
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN)
            onTouchDown(event);
        else if (event.getActionMasked() == MotionEvent.ACTION_UP)
            onTouchUp(event);
        else if (event.getActionMasked() == MotionEvent.ACTION_MOVE)
            onTouchMove(event);
        return super.onTouchEvent(event);
    }

    public boolean onTouchEventLongPress() {
        return false;
    }

	protected void onTouchDown(MotionEvent ev){}
	protected void onTouchMove(MotionEvent ev){}
	protected void onTouchUp(MotionEvent ev){}
	
}
