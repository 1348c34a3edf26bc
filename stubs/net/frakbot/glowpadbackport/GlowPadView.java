/*
 * Stand-in for GlowPadView of the GlowPadBackport library (net.frakbot.glowpadbackport), which no
 * registry serves: a ring of four targets (0 right, 1 top, 2 left, 3 bottom) around a centre
 * handle. Dragging the handle out to the ring triggers the target nearest to the drag direction.
 * Only the members the app calls.
 */
package net.frakbot.glowpadbackport;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class GlowPadView extends View {
    private static final int[] TARGET_COLORS = {Color.GREEN, Color.GRAY, Color.RED, Color.GRAY};
    private static final long PING_MILLIS = 1000;

    public interface OnTriggerListener {
        void onGrabbed(View v, int handle);

        void onReleased(View v, int handle);

        void onTrigger(View v, int target);

        void onGrabbedStateChange(View v, int handle);

        void onFinishFinalAnimation();
    }

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private OnTriggerListener listener;
    private boolean grabbed;
    private float handleX;
    private float handleY;
    private long pingTime;

    public GlowPadView(Context context) {
        this(context, null);
    }

    public GlowPadView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnTriggerListener(OnTriggerListener listener) {
        this.listener = listener;
    }

    /** Sends one pulse out from the handle to the ring. */
    public void ping() {
        pingTime = SystemClock.uptimeMillis();
        invalidate();
    }

    private float ringRadius() {
        return Math.min(getWidth(), getHeight()) * 0.4f;
    }

    private float handleRadius() {
        return ringRadius() / 4;
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float dx = event.getX() - getWidth() / 2f;
        float dy = event.getY() - getHeight() / 2f;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                if (Math.hypot(dx, dy) > handleRadius() * 2) {
                    return false;
                }
                grabbed = true;
                if (listener != null) {
                    listener.onGrabbed(this, 0);
                    listener.onGrabbedStateChange(this, 1);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                handleX = dx;
                handleY = dy;
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (!grabbed) {
                    return false;
                }
                grabbed = false;
                handleX = 0;
                handleY = 0;
                if (listener != null) {
                    listener.onReleased(this, 0);
                    if (event.getActionMasked() == MotionEvent.ACTION_UP && Math.hypot(dx, dy) >= ringRadius() * 0.8f) {
                        // Angles grow clockwise on screen; target 1 is at the top.
                        double angle = Math.toDegrees(Math.atan2(-dy, dx));
                        listener.onTrigger(this, (int) Math.round((angle + 360) / 90) % 4);
                    }
                    listener.onGrabbedStateChange(this, 0);
                    listener.onFinishFinalAnimation();
                }
                break;
            default:
                break;
        }
        invalidate();
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        float ring = ringRadius();
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(2);
        paint.setColor(Color.LTGRAY);
        canvas.drawCircle(cx, cy, ring, paint);
        long sincePing = SystemClock.uptimeMillis() - pingTime;
        if (sincePing < PING_MILLIS) {
            canvas.drawCircle(cx, cy, handleRadius() + (ring - handleRadius()) * sincePing / PING_MILLIS, paint);
            postInvalidateOnAnimation();
        }
        paint.setStyle(Paint.Style.FILL);
        for (int i = 0; i < TARGET_COLORS.length; i++) {
            paint.setColor(TARGET_COLORS[i]);
            double angle = Math.toRadians(i * 90);
            canvas.drawCircle(cx + ring * (float) Math.cos(angle), cy - ring * (float) Math.sin(angle), handleRadius() / 2, paint);
        }
        paint.setColor(Color.WHITE);
        canvas.drawCircle(cx + handleX, cy + handleY, handleRadius(), paint);
    }
}
