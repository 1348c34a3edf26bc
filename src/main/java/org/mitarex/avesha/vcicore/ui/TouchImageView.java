package org.mitarex.avesha.vcicore.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * Image view that can be zoomed, from code with setZoom or, while touch is enabled, by pinching,
 * and panned by dragging. A zoom of 1 fits the whole image centred in the view; the zoom stays
 * between the min and max zoom.
 */
public class TouchImageView extends ImageView {
    private final Matrix imageMatrix = new Matrix();
    private final ScaleGestureDetector scaleDetector;
    private float zoom = 1f;
    private float minZoom = 1f;
    private float maxZoom = 3f;
    private float panX;
    private float panY;
    private float lastTouchX;
    private float lastTouchY;
    private boolean touchEnabled = true;
    private boolean firstOnMeasureAfterZoom;

    public TouchImageView(Context context) {
        this(context, null);
    }

    public TouchImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                setZoom(zoom * detector.getScaleFactor());
                return true;
            }
        });
    }

    public void setEnableTouch(boolean enable) {
        touchEnabled = enable;
    }

    public void setMinZoom(float minZoom) {
        this.minZoom = minZoom;
    }

    public void setMaxZoom(float maxZoom) {
        this.maxZoom = maxZoom;
    }

    /**
     * With true, the zoom is applied again at the next measure, to the view's new size.
     */
    public void setFirstOnMeasureAfterZoom(boolean first) {
        firstOnMeasureAfterZoom = first;
    }

    /**
     * Back to a zoom of 1 with no pan.
     */
    public void reset() {
        zoom = 1f;
        panX = 0;
        panY = 0;
        if (getScaleType() == ScaleType.MATRIX) {
            applyZoom();
        }
    }

    public void setZoom(float zoom) {
        this.zoom = Math.max(minZoom, Math.min(maxZoom, zoom));
        setScaleType(ScaleType.MATRIX);
        applyZoom();
    }

    private void applyZoom() {
        Drawable drawable = getDrawable();
        int width = getWidth();
        int height = getHeight();
        if (drawable == null || width == 0 || height == 0
                || drawable.getIntrinsicWidth() <= 0 || drawable.getIntrinsicHeight() <= 0) {
            return;
        }
        float fit = Math.min(width / (float) drawable.getIntrinsicWidth(),
                height / (float) drawable.getIntrinsicHeight());
        float scale = fit * zoom;
        imageMatrix.setScale(scale, scale);
        imageMatrix.postTranslate((width - drawable.getIntrinsicWidth() * scale) / 2 + panX,
                (height - drawable.getIntrinsicHeight() * scale) / 2 + panY);
        setImageMatrix(imageMatrix);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (firstOnMeasureAfterZoom) {
            firstOnMeasureAfterZoom = false;
            post(this::applyZoom);
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (getScaleType() == ScaleType.MATRIX) {
            applyZoom();
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!touchEnabled) {
            return super.onTouchEvent(event);
        }
        scaleDetector.onTouchEvent(event);
        if (event.getActionMasked() == MotionEvent.ACTION_MOVE && !scaleDetector.isInProgress()
                && getScaleType() == ScaleType.MATRIX) {
            panX += event.getX() - lastTouchX;
            panY += event.getY() - lastTouchY;
            applyZoom();
        }
        if (event.getActionMasked() == MotionEvent.ACTION_POINTER_UP) {
            int remaining = event.getActionIndex() == 0 ? 1 : 0;
            lastTouchX = event.getX(remaining);
            lastTouchY = event.getY(remaining);
        } else {
            lastTouchX = event.getX();
            lastTouchY = event.getY();
        }
        return true;
    }
}
