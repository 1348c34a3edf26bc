/*
 * Builds, stores and loads video thumbnails, and exposes fixed media directories under
 * AppConfig.videoCallDir. Thumbnails are scaled to a pixel size that is read once from a dimension
 * resource and cached in a static field. They are then written as PNG into the frames directory
 * under a name derived from the video URI. The class also formats durations as clock text, picks a
 * random video file from a directory, and opens a path in a video viewer.
 */
package unnamed;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.text.TextUtils;

import java.io.File;
import java.io.IOException;
import java.util.Locale;
import java.util.Random;

import org.mitarex.avesha.videocallid.R;

public final class VideoThumbnails {

    /**
     * -1 means not read yet; the first getThumbSize call fills it from resources and later calls
     * reuse it.
     */
    private static int cachedThumbSize = -1;

    private final static String framesDir = AppConfig.videoCallDir
            + File.separatorChar + "vcFrames";


    private final static String videoDir = AppConfig.videoCallDir
            + File.separatorChar + "video";

    private final static String thumbnailDir = AppConfig.videoCallDir
            + File.separatorChar + "thumbnails";

    private final static String videoFriendsDir = AppConfig.videoCallDir
            + File.separatorChar + "video-friends";

    private final static String uploadTmpDir = AppConfig.videoCallDir
            + File.separatorChar + "tmpUpload";

    public final static Bitmap.CompressFormat pngFormat = Bitmap.CompressFormat.PNG;
    public final static Bitmap.CompressFormat jpegFormat = Bitmap.CompressFormat.JPEG;


    private VideoThumbnails() {

    }

    private static int getThumbSize(Context context) {
        if (cachedThumbSize == -1) {
            cachedThumbSize = context.getResources().getDimensionPixelSize(R.dimen.video_thumb_size);
        }
        return cachedThumbSize;
    }

    public static Bitmap createThumbnailFromPath(Context context, String path) throws IOException {
        int sz = getThumbSize(context);
        return MediaUtils.decodeScaledBitmap(context, path, sz, sz, false);
    }

    /**
     * @return uri of the written thumbnail, or null if no thumbnail could be created
     */
    public static Uri createThumbnailFromUri(Context context, Uri videoUri) throws IOException {

        Bitmap thumb = MediaUtils.getThumbnailFromUri(context, videoUri);
        Uri thumbUri = null;
        if (null != thumb) {
            // If resizeToMaxDimension returns null, nothing is written and null is returned; the
            // source bitmap is recycled in either case.
            Bitmap scaled = MediaUtils.resizeToMaxDimension(thumb, getThumbSize(context));

            if (null != scaled) {
                thumbUri = VideoThumbnails.writeThumbnail(scaled, videoUri);
            }
            thumb.recycle();
        }
        return thumbUri;
    }

    private static Uri writeThumbnail(Bitmap thumb, Uri videoUri) throws IOException {
        File thumbFile = getThumbFile(videoUri);
        // Saved as PNG with quality 90 and then recycled here, so callers must not draw the bitmap
        // afterwards.
        MediaUtils.saveBitmap(thumb, thumbFile.getAbsolutePath(), pngFormat, 90);
        thumb.recycle();
        return VideoThumbnails.toUri(thumbFile);
    }

    public static Uri toUri(File file) {
        return parseUri(file.getAbsolutePath());
    }


    public static Uri parseUri(String path) {
        // Paths are parsed as is, so a plain file path becomes a URI without a scheme.
        return Uri.parse(path);
    }

    public static File getFramesDir() {
        return new File(framesDir);
    }


    private static File getThumbFile(Uri videoUri) {

        String thumbName = String.format("vf_%s.thumb", new File(videoUri.toString()).getName());
        return new File(framesDir, thumbName);
    }

    public static String formatDuration(int millis) {

        // For 3,725,000 ms: sec 3725, s 5, m 62, mins 2, h 1, printed as 1:02:05; for 65,000 ms, h
        // is 0 and the result is 1:05, with the minutes left unpadded.
        int sec = millis / 1000;
        int s = sec % 60;
        int m = sec / 60;
        int mins = m % 60;
        int h = m / 60;

        StringBuilder sb = new StringBuilder();

        if (h > 0) {
            sb.append(h).append(':');
            sb.append(String.format(Locale.getDefault(), "%02d", mins));
        } else {
            sb.append(String.format(Locale.getDefault(), "%d", mins));
        }

        sb.append(':');
        sb.append(String.format(Locale.getDefault(), "%02d", s));
        return sb.toString();
    }

    public static Uri createThumbnailFromContentUri(Context context, Uri uri) throws IOException {
        // An empty or unresolved path returns null; the thumbnail file name comes from the content
        // URI, not from the resolved path.
        String path = MediaUtils.getPathFromUri(context, uri);
        if (!TextUtils.isEmpty(path)) {
            final Bitmap thumb = createThumbnailFromPath(context, path);
            if (null != thumb) {
                final Uri thumbUri = VideoThumbnails.writeThumbnail(thumb, uri);
                thumb.recycle();
                return thumbUri;
            }
        }

        return null;
    }

    public static File getVideoDir() {
        return new File(videoDir);
    }

    public static File pickRandomVideo(File dir) {

        File f = null;

        // Makes up to five random picks and returns null if none of them is a non-directory file
        // detected as video, even when the directory holds one.
        for (int i = 0; i < 5; i++) {
            File randFile = pickRandomFile(dir);

            if (null != randFile && !randFile.isDirectory()) {
                if (FileTypeDetector.detectContentType(randFile).isVideo()) {
                    f = randFile;
                    break;
                }
            }
        }

        return f;
    }

    public static boolean openInViewer(Context context, String path) {

        boolean success = false;

        if (!TextUtils.isEmpty(path)) {
            try {
                Intent intent = MediaUtils.createViewVideoIntent(VideoThumbnails.parseUri(path));
                context.startActivity(intent);
                success = true;
            } catch (ActivityNotFoundException e) {
                LogUtils.logError(e);
            }

        }
        return success;
    }

    public static Bitmap loadScaledBitmap(Context context, Uri thumbUri) throws IOException {

        Bitmap thumb = null;

        Bitmap orig = MediaUtils.getThumbnailFromUri(context, thumbUri);
        if (null != orig) {
            thumb = MediaUtils.resizeToMaxDimension(orig, getThumbSize(context));
            if (null != thumb) {
                // The original is recycled only when the resize produced a new bitmap; if resizing
                // returns null, the original is returned unscaled.
                if (thumb != orig) {
                    orig.recycle();
                }
            }
            else {
                thumb = orig;
            }
        }

        return thumb;

    }

    public static File getThumbnailDir() {
        return new File(thumbnailDir);
    }

    private static File pickRandomFile(File dir) {

        File f = null;
        // listFiles gives null for a missing or unreadable directory, and that case or an empty
        // listing yields null; a single entry is taken without using Random.
        File[] list = dir.listFiles();

        if (null != list && list.length > 0) {
            int index = 0;
            if (list.length > 1) {
                Random rand = new Random();
                index = rand.nextInt(list.length);
            }
            f = list[index];
        }

        return f;
    }

    public static File getVideoFriendsDir() {
        return new File(videoFriendsDir);
    }

    public static File getUploadTmpDir() {
        return new File(uploadTmpDir);
    }
}
