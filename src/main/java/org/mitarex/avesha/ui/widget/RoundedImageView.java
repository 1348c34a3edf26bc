/*
 * An ImageView that draws its BitmapDrawable scaled to the view's measured size, with corners
 * rounded by MediaUtils.cropRoundedCorners using roundAngle. super.onDraw is never called, so this
 * replaces the default image drawing.
 */
package org.mitarex.avesha.ui.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

import unnamed.MediaUtils;

/**
 * RoundedImageView
 */
public class RoundedImageView extends AppCompatImageView {
    /**
     * Corner value passed to cropRoundedCorners; setting it does not invalidate the view, so a new
     * value shows on the next draw.
     */
    private int roundAngle = 5;

    public RoundedImageView(Context context) {
        this(context, null);
    }

    public RoundedImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RoundedImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public int getRoundAngle() {
        return roundAngle;
    }

    /**
     * @see android.widget.ImageView#onDraw(android.graphics.Canvas)
     */
    @SuppressLint("DrawAllocation")
    @Override
    protected void onDraw(Canvas canvas) {
        // The drawable must be a BitmapDrawable; any other type fails this cast.
        BitmapDrawable drawable = (BitmapDrawable) getDrawable();

        if (drawable == null) {
            return;
        }

        // Before layout gives the view a size nothing is drawn, which avoids scaling a bitmap to
        // zero width or height.
        if (getWidth() != 0 && getHeight() != 0) {
            Bitmap b = drawable.getBitmap();
            Bitmap bitmap = b;

            int w = getMeasuredWidth();
            int h = getMeasuredHeight();
            Bitmap smallBitmap;
            if (w != bitmap.getWidth() || h != bitmap.getHeight()) { // if the given dimension and the size of the bitmap image is different
                // resize the bitmap image to fit the given dimension
                smallBitmap = Bitmap.createScaledBitmap(bitmap, w, h, true);
            }
            else {
                // No scaling is needed when sizes match, for example a 100x100 bitmap in a 100x100
                // view.
                smallBitmap = bitmap;
            }

            // extract the rounded part from the rectBitmap
            Bitmap roundBitmap = MediaUtils
                    .cropRoundedCorners(getContext(), smallBitmap, roundAngle, w, h,
                            false, false, false, false);
            // Drawn at the top-left corner, so padding and scale type are not applied.
            canvas.drawBitmap(roundBitmap, 0, 0, null);
        }
    }

    public void setRoundAngle(int roundAngle) {
        this.roundAngle = roundAngle;
    }
}
