/*
 * Shows a still image for a call, decoded from a file path at about screen size, rotated, and
 * zoomed by a fixed amount taken from the caller's contact options. build stores the rotation and
 * scale first and then loads the image, because loadBitmap and setImageURI read those two fields
 * while decoding. setupView records the screen size once and turns touch off, so the image cannot
 * be panned or pinched by the user.
 */
package org.mitarex.avesha.vcicore.ui;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.Uri;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.widget.ImageView;

import java.io.File;
import java.io.IOException;

import org.mitarex.avesha.vcicore.callhandler.CallerInfo;
import org.mitarex.avesha.vcicore.db.VOptions;

import unnamed.LogUtils;
import unnamed.MediaUtils;

public class InCallPhotoView extends TouchImageView implements InCallView {
    private int screenHeight;
    private int screenWidth;
    /**
     * Both values stay 0 until build or the setters run; setImageURI treats any scale other than
     * exactly 1 as a zoom request.
     */
    private float rotation;
    private float scale;

    public InCallPhotoView(Context context) {
        super(context);
        setupView();
    }

    public InCallPhotoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setupView();
    }

    private Bitmap loadBitmap(Uri uri) {
        Context ctx = getContext();
        // The Uri's string form is used directly as a file path, so only a Uri that holds a bare
        // path names a readable file.
        File file = new File(uri.toString());
        boolean hasScale = scale != 1f;

        Bitmap bmp = null;
        try {
            // The final flag is true only when no extra zoom is wanted: a scale of 1 passes true,
            // a scale of 1.5 passes false.
            bmp = MediaUtils.decodeScaledBitmap(ctx, file.getAbsolutePath(), screenWidth, screenHeight, !hasScale);
            if (bmp != null && rotation != 0) {
                // The rotation is truncated to int here, so 90.7 is applied as 90.
                bmp = MediaUtils.rotateBitmap(bmp, (int) rotation);
            }
        } catch (IOException e) {
            // A failed decode is logged and null is returned, which makes setImageURI keep
            // whatever image was shown before.
            LogUtils.logError(e);
        }

        return bmp;
    }

    private void setupView() {
        DisplayMetrics metrics = getContext().getResources().getDisplayMetrics();
        screenHeight = metrics.heightPixels;
        screenWidth = metrics.widthPixels;

        setScaleType(ImageView.ScaleType.FIT_CENTER);
        setEnableTouch(false);
    }

    @Override
    public void build(CallerInfo callerInfo) {
        VOptions options = callerInfo.getContact().getOptions();
        // Rotation and scale must be stored before setImageURI below, since loading the bitmap
        // reads them.
        setRotation(options.getRotateVideo().getRotation());
        setScale(options.getScaleVideo());

        Uri uri = callerInfo.getVideoUri();
        if (uri != null) {
            setImageURI(uri);
        }
    }

    @Override
    public float getRotation() {
        return rotation;
    }

    public float getScale() {
        return scale;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        setFirstOnMeasureAfterZoom(false);
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void setImageURI(Uri uri) {
        Bitmap bmp = loadBitmap(uri);

        if (bmp != null) {
            // Clears the previous image's zoom state before the new bitmap is shown.
            reset();
            setImageBitmap(bmp);
            if (scale != 1f) {
                // Zoom is applied only after the bitmap is set; onConfigurationChanged clears the
                // flag set on the next line before the parent handles the change.
                setZoom(scale);
                setFirstOnMeasureAfterZoom(true);
            }
        }
    }

    @Override
    public void setRotation(float rotation) {
        this.rotation = rotation;
    }

    public void setScale(float scale) {
        this.scale = scale;
    }
}
