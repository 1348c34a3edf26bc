/*
 * Static media helpers: intents to pick, get or view images and videos, content URI to file path
 * conversion, bitmap decoding, scaling, rotation, rounding and saving, and video metadata. Video
 * thumbnails are found in stages: getThumbnailFromUri resolves a path, getVideoThumbnailFromPath
 * maps it to a MediaStore id through getVideoUriByPath and getVideoIdByPath and asks MediaStore
 * for a mini thumbnail, then falls back to a retriever frame, and getThumbnailFromUri last tries
 * ThumbnailUtils. Each helper opens and releases its own streams, cursors and retrievers; no state
 * is kept between calls.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

public final class MediaUtils {

    private MediaUtils() {

    }

    public static Intent createPickVideoIntent() {
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setType("video/*");
        return intent;
    }

    public static Intent createViewVideoIntent(Uri uri) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(uri, "video/*");
        return intent;
    }

    @SuppressLint("InlinedApi")
    public static Intent createGetVideoIntent(boolean localOnly, boolean useSAF) {
        Intent intent = new Intent();
        intent.setType("video/*");
        intent.putExtra(Intent.EXTRA_LOCAL_ONLY, localOnly);

        // ACTION_GET_CONTENT is chosen when useSAF is true or the device predates KitKat;
        // otherwise ACTION_OPEN_DOCUMENT, which exists only from KitKat on, is used.
        if (useSAF
                || Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {

            intent.setAction(Intent.ACTION_GET_CONTENT);

        } else {

            // Open's the SAF
            intent.setAction(Intent.ACTION_OPEN_DOCUMENT);
            intent.addCategory(Intent.CATEGORY_OPENABLE);
            // Read, write and persistable grants let the returned URI's access be kept later with
            // takePersistableUriPermission, as getPathFromIntent does.
            intent.setFlags(
                    Intent.FLAG_GRANT_READ_URI_PERMISSION |
                            Intent.FLAG_GRANT_WRITE_URI_PERMISSION |
                            Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION);
        }
        return intent;
    }

    /**
     * Get a rounded bitmap in given dimensions and rounding radius
     *
     * @param context           the context used for getting metrics
     * @param originalBitmap    the bitmap to get a rounded one from
     * @param radius            the radius to set to corners, in dp
     * @param width             the new width
     * @param height            the new height
     * @param topLeft           keeps the top-left corner square
     * @param topRight          keeps the top-right corner square
     * @param bottomLeft        keeps the bottom-left corner square
     * @param bottomRight       keeps the bottom-right corner square
     * @return the desired image
     */
    public static Bitmap cropRoundedCorners(Context context, Bitmap originalBitmap, int radius, int width, int height, boolean topLeft, boolean topRight, boolean bottomLeft, boolean bottomRight) {

        // Create a new bitmap in the destination size
        Bitmap scaledBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);

        // Will draw into the scaled bitmap
        Canvas canvas = new Canvas(scaledBitmap);

        // Get the density of current screen
        float density = context.getResources().getDisplayMetrics().density;

        // Used for drawing
        Paint paint = new Paint();

        // The destination rect, from 0,0 to <width>,<height>
        final Rect destinationRect = new Rect(0, 0, width, height);

        // The region to draw from
        final RectF region = new RectF(destinationRect);

        // The corner radius
        float r = radius * density;

        // The radius was converted from dp to pixels, e.g. 8 dp at density 2.0 gives 16 px, and
        // antialiasing smooths the curved mask edge.
        paint.setAntiAlias(true);
        canvas.drawARGB(0, 0, 0, 0);
        // Any opaque color works: the shape only serves as an alpha mask for the SRC_IN draw
        // below.
        paint.setColor(0xff424242);
        // draw rounded rectangle to 'draw' the shape
        canvas.drawRoundRect(region, r, r, paint);

        // Each flagged quadrant is filled solid over the rounded shape, squaring that corner
        // again; for width 100 and height 60, topLeft covers 0..50 by 0..30, with odd sizes split
        // by integer division.
        if (topLeft) {
            canvas.drawRect(0, 0, width / 2, height / 2, paint);
        }
        if (topRight) {
            canvas.drawRect(width / 2, 0, width, height / 2, paint);
        }
        if (bottomLeft) {
            canvas.drawRect(0, height / 2, width / 2, height, paint);
        }
        if (bottomRight) {
            canvas.drawRect(width / 2, height / 2, width, height, paint);
        }

        // Used for final drawing
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        // Draw the original bitmap into the destination size
        canvas.drawBitmap(originalBitmap, 0, 0, paint);

        // The original was drawn unscaled at the top-left, so only its top-left width by height
        // area can appear, and SRC_IN keeps its pixels only where the mask is opaque.
        return scaledBitmap;
    }

    //
    //  Video Metadata
    //

    private static Bitmap getVideoThumbnail(Context context, Uri uri, int kind) {
        // parseId reads the trailing numeric segment and gives -1 when the URI has no last
        // segment; inSampleSize 1 requests the thumbnail without downsampling.
        long id = ContentUris.parseId(uri);
        if (id != -1L) {
            BitmapFactory.Options bitmapOptions = new BitmapFactory.Options();
            bitmapOptions.inSampleSize = 1;
            return MediaStore.Video.Thumbnails.getThumbnail(context.getContentResolver(), id, kind, bitmapOptions);
        }
        return null;
    }

    public static Bitmap getVideoThumbnailFromPath(Context context, String path) {
        Bitmap bitmap;

        Uri uri = getVideoUriByPath(context, path);
        // A path MediaStore has no row for gives a null URI, and a null from either lookup
        // triggers the frame fallback.
        bitmap = uri != null ? getVideoThumbnail(context, uri, MediaStore.Video.Thumbnails.MINI_KIND) : null;

        if (bitmap == null) {
            //Try to extract a frame from the video
            bitmap = getVideoFrameFromPath(path);
        }

        return bitmap;
    }

    public static Bitmap decodeScaledBitmap(Context context, String filePath, int maxWidth, int maxHeight, boolean resize) throws IOException {

        // Will contain the file bitmap
        Bitmap fileBitmap = null;

        // A missing file returns null without throwing; an existing file that cannot be opened
        // throws from the FileInputStream constructor.
        if (new File(filePath).exists()) {

            final FileInputStream fis = new FileInputStream(filePath);

            try {
                BitmapFactory.Options options = new BitmapFactory.Options();
                // inJustDecodeBounds fills outWidth and outHeight without allocating pixels; the
                // stream is consumed afterwards, so a second stream is opened for the real decode.
                options.inJustDecodeBounds = true;
                BitmapFactory.decodeStream(fis, null, options);

                fis.close();

                // Little hit over the Garbage Collector
                System.gc();

                int bitmapWidth = options.outWidth;
                int bitmapHeight = options.outHeight;

                // Restart the input stream from the start of the file
                final FileInputStream fis2 = new FileInputStream(filePath);


                try {
                    BitmapFactory.Options scalingOptions = new BitmapFactory.Options();

                    // Sample down by the larger of the two reduction factors
                    int scale = Math.max((bitmapWidth / maxWidth), (bitmapHeight / maxHeight));
                    // Integer division gives the reduction factor: 4000x3000 with limits 1000x1000
                    // gives max(4, 3) = 4 and decodes near 1000x750; an image within the limits
                    // gives 0, which the decoder treats as 1.
                    scalingOptions.inSampleSize = scale;

                    fileBitmap = BitmapFactory.decodeStream(fis2, null, scalingOptions);

                    // Little hit over the Garbage Collector
                    System.gc();

                    if (resize) {
                        // Create a matrix for the scaling and add the scaling data
                        Matrix m = new Matrix();

                        // CENTER scales uniformly to fit inside maxWidth by maxHeight, and
                        // values[0] and values[4] are the x and y scales: a decoded 1000x750 with
                        // limits 800x800 gets 0.8 and becomes 800x600, while 500x400 gets 1.6 and
                        // is enlarged to 800x640.
                        m.setRectToRect(new RectF(0, 0, fileBitmap.getWidth(), fileBitmap.getHeight()), new RectF(0, 0, maxWidth, maxHeight), Matrix.ScaleToFit.CENTER);
                        float[] values = new float[9];
                        m.getValues(values);

                        // resize the bitmap
                        fileBitmap = Bitmap.createScaledBitmap(fileBitmap, (int) (fileBitmap.getWidth() * values[0]), (int) (fileBitmap.getHeight() * values[4]), true);

                        // Little hit over the Garbage Collector
                        System.gc();
                    }

                } finally {
                    FileUtils.closeQuietly(fis2);
                }
            } finally {
                FileUtils.closeQuietly(fis);
            }
        }

        return fileBitmap;
    }

    public static Bitmap resizeToMaxDimension(Bitmap bitmap, int maxSmallSide) {
        // maxSmallSide caps the longer side, as traced in scaleToMaxDimension.
        return scaleToMaxDimension(bitmap, maxSmallSide);
    }

    public static String getPathFromIntent(Context context, Intent intent) {
        Uri uri = intent.getData();

        // On KitKat and later the read and write grant bits carried by the intent are kept as a
        // persistable permission; a SecurityException, thrown when no persistable grant exists, is
        // logged and path resolution still proceeds.
        if (uri != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            try {
                int takeFlags = intent.getFlags()
                        & (Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                context.getContentResolver().takePersistableUriPermission(uri, takeFlags);
            } catch (SecurityException ex) {
                LogUtils.logError(ex);
            }
        }
        return getPathFromUri(context, uri);
    }

    public static String getPathFromUri(Context context, Uri uri) {
        String path = null;

        if (uri != null) {
            // UriPathResolver is tried first; if it yields nothing, the URI's own path is used
            // only when a file exists there, e.g. a file URI for /sdcard/a.mp4 gives
            // "/sdcard/a.mp4", and a null URI or two failed attempts give null.
            path = UriPathResolver.getPath(context, uri);
            if (TextUtils.isEmpty(path)) {
                try {
                    String uriPath = uri.getPath();
                    if (!TextUtils.isEmpty(uriPath) && new File(uriPath).exists()) {
                        path = uriPath;
                    }
                } catch (Exception e) {
                    LogUtils.logError(e);
                }
            }
        }

        return path;
    }

    public static boolean saveBitmap(Bitmap bitmap, String filePath, Bitmap.CompressFormat format, int quality) throws IOException {
        File file = new File(filePath);
        // An existing file is deleted before writing; the result is compress's success flag,
        // quality runs 0 to 100, and a failure to open the file throws IOException to the caller.
        if (file.exists()) {
            file.delete();
        }
        boolean saved = false;

        FileOutputStream fileOutputStream = null;
        try {
            fileOutputStream = new FileOutputStream(file);
            saved = bitmap.compress(format, quality, fileOutputStream);
            fileOutputStream.flush();
        } finally {
            FileUtils.closeQuietly(fileOutputStream);
        }

        return saved;
    }

    public static boolean hasVideoTrack(String path) {
        boolean hasVideoTrack = false;
        MediaMetadataRetriever metadataRetriever = null;
        try {
            metadataRetriever = new MediaMetadataRetriever();
            metadataRetriever.setDataSource(path);
            String metadata = metadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_HAS_VIDEO);

            // The retriever reports "yes" when the source has a video track; any failure in
            // setDataSource or extraction is logged and leaves false.
            hasVideoTrack = metadata != null && metadata.equals("yes");

        } catch (Exception e) {
            LogUtils.logError(e);
        } finally {
            if (metadataRetriever != null) {

                try { metadataRetriever.release(); } catch (java.io.IOException ignored) { }
            }
        }

        return hasVideoTrack;
    }

    public static int getVideoDurationFromPath(Context context, String filePath) {
        // The path string is parsed as a URI as it stands, with no file scheme added, and handed
        // to MediaPlayer.
        Uri videoUri = Uri.parse(filePath);
        return getVideoDuration(context, videoUri);
    }

    public static Intent createPickImageIntent() {
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setType("image/jpeg");
        return intent;
    }

    @SuppressLint("InlinedApi")
    public static Intent createGetImageIntent(boolean localOnly, boolean useSAF) {
        Intent intent = new Intent();
        intent.setType("image/*");
        intent.putExtra(Intent.EXTRA_LOCAL_ONLY, localOnly);

        if (useSAF
                || Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {

            intent.setAction(Intent.ACTION_GET_CONTENT);

        } else {

            // Open's the SAF
            intent.setAction(Intent.ACTION_OPEN_DOCUMENT);
            intent.addCategory(Intent.CATEGORY_OPENABLE);
            intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION
                    | Intent.FLAG_GRANT_WRITE_URI_PERMISSION
                    | Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION);
        }
        return intent;
    }

    public static Bitmap getThumbnailFromUri(Context context, Uri uri) {
        String videoPath = MediaUtils.getPathFromUri(context, uri);
        Bitmap thumbnail = null;
        // A URI with no resolvable path returns null without any thumbnail attempt.
        if (!TextUtils.isEmpty(videoPath)) {
            // Gets a thumbnail from the video
            thumbnail = MediaUtils.getVideoThumbnailFromPath(context, videoPath);
            if (thumbnail == null) {
                //Tries to create a thumbnail with ThumbnailUtils
                thumbnail = createVideoThumbnail(context, videoPath);
            }
        }
        return thumbnail;
    }

    public static Bitmap rotateBitmap(Bitmap source, int degree) {
        // A zero angle or null source returns the input untouched.
        if (degree != 0 && source != null) {
            Matrix matrix = new Matrix();
            // Rotation pivots on the center and createBitmap sizes the result to the rotated
            // bounds, so 90 degrees on 400x300 gives 300x400.
            matrix.setRotate(degree, source.getWidth() / 2f, source.getHeight() / 2f);

            try {
                Bitmap rotatedBmp = Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), matrix, true);
                // When a new bitmap is produced the source is recycled, so callers must use only
                // the returned bitmap; on OutOfMemoryError the unrotated source is returned.
                if (source != rotatedBmp) {
                    source.recycle();
                    source = rotatedBmp;
                }
            } catch (OutOfMemoryError e) {
                // nothing we can do to rotate it
            }
        }
        return source;
    }

    @Nullable
    private static Bitmap getVideoFrameFromPath(String path) {
        MediaMetadataRetriever retriever = null;

        Bitmap videoFrame = null;
        try {
            retriever = new MediaMetadataRetriever();
            retriever.setDataSource(path);

            // With no argument the retriever picks the frame itself; failures are logged and give
            // null, and the retriever is released in finally.
            videoFrame = retriever.getFrameAtTime();
        } catch (Exception ee) {
            LogUtils.logError(ee);
        } finally {
            if (retriever != null) {
                try { retriever.release(); } catch (java.io.IOException ignored) { }
            }
        }

        return videoFrame;
    }

    public static int getVideoDuration(Context context, Uri uri) {
        int duration = -1;

        // create prepares the player synchronously and returns null when creation fails, leaving
        // -1; otherwise the duration in milliseconds is read and the player released at once.
        MediaPlayer mp = MediaPlayer.create(context, uri);
        if (mp != null) {
            duration = mp.getDuration();
            mp.release();
        }
        return duration;
    }

    public static Bitmap makeRoundedCorners(Bitmap originalBitmap, int radius) {

        // Create a new bitmap in the bitmap size
        Bitmap scaledBitmap = Bitmap.createBitmap(originalBitmap.getWidth(), originalBitmap.getHeight(), Bitmap.Config.ARGB_8888);

        // Will draw into the scaled bitmap
        Canvas canvas = new Canvas(scaledBitmap);

        // Used for drawing
        Paint paint = new Paint();

        // The destination rect, from 0,0 to <width>,<height>
        final Rect destinationRect = new Rect(0, 0, originalBitmap.getWidth(), originalBitmap.getHeight());

        // The region to draw from
        final RectF region = new RectF(destinationRect);

        // The corner radius
        float r = radius;

        // Same mask technique as cropRoundedCorners, but the output keeps the original size, the
        // radius is already in pixels, and identical source and destination rects copy without
        // scaling.
        paint.setAntiAlias(true);
        canvas.drawARGB(0, 0, 0, 0);
        paint.setColor(0xff424242);
        // draw rounded rectangle to 'draw' the shape
        canvas.drawRoundRect(region, r, r, paint);

        // Used for final drawing
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        // Draw the original bitmap into the destination size
        canvas.drawBitmap(originalBitmap, destinationRect, destinationRect, paint);

        return scaledBitmap;
    }

    public static Uri getVideoUriByPath(Context context, String videoPath) {
        long id = getVideoIdByPath(context, videoPath);
        if (id != -1L) {
            // The id is appended to the external video collection URI, e.g. id 17 adds /17.
            return ContentUris.withAppendedId(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, id);
        }
        return null;
    }

    public static int getVideoIdByPath(Context context, String videoPath) {
        String[] columns = new String[]{MediaStore.Video.Media._ID};
        // DATA must equal the given path exactly as MediaStore stored it; the first matching row
        // wins, and no match or a null cursor gives -1.
        String whereClause = MediaStore.Video.Media.DATA + " = ?";
        String[] whereArgs = new String[]{videoPath};
        int recordID = -1;

        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, columns, whereClause, whereArgs, null);
            if (cursor != null && cursor.moveToFirst()) {
                recordID = cursor.getInt(cursor.getColumnIndex(MediaStore.Video.Media._ID));
            }

        } finally {
            FileUtils.closeCursor(cursor);
        }

        return recordID;
    }

    private static Bitmap scaleToMaxDimension(Bitmap bitmap, int maxSmallSide) {
        int originalHeight = bitmap.getHeight();
        int originalWidth = bitmap.getWidth();

        double ratio;

        int finalHeight;
        int finalWidth;

        // Only the longer side is capped: 2000x1000 with limit 500 gives ratio 0.25 and 500x250.
        // Equal sides match neither branch, so a square keeps its size.
        if (originalWidth > originalHeight && originalWidth > maxSmallSide) {

            ratio = ((double) maxSmallSide) / originalWidth;

            finalWidth = maxSmallSide;
            finalHeight = (int) (originalHeight * ratio);

        } else if (originalHeight > originalWidth && originalHeight > maxSmallSide) {

            ratio = ((double) maxSmallSide) / originalHeight;

            finalHeight = maxSmallSide;
            finalWidth = (int) (originalWidth * ratio);

        } else {
            finalWidth = originalWidth;
            finalHeight = originalHeight;
        }

        return Bitmap.createScaledBitmap(bitmap, finalWidth, finalHeight, true);
    }

    private static Bitmap createVideoThumbnail(Context context, String videoPath) {
        Bitmap thumbnail = null;

        // Last fallback for getThumbnailFromUri; null when the platform cannot create a thumbnail.
        thumbnail = ThumbnailUtils.createVideoThumbnail(videoPath, MediaStore.Video.Thumbnails.MINI_KIND);

        return thumbnail;
    }
}
