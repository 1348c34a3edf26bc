package unnamed;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.provider.OpenableColumns;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Copies a media file that another app shares by uri into a local file.
 */
public final class MediaDownloader {

    private MediaDownloader() {
    }

    /**
     * Name and size in bytes as the provider reports them; size is -1 when unknown.
     */
    public static final class FileInfo {
        public final String name;
        public final long size;

        FileInfo(String name, long size) {
            this.name = name;
            this.size = size;
        }
    }

    /**
     * Null when the uri names no readable file.
     */
    public static FileInfo getFileInfo(Context context, Uri uri) {
        if (ContentResolver.SCHEME_CONTENT.equals(uri.getScheme())) {
            Cursor cursor = context.getContentResolver().query(uri,
                    new String[]{OpenableColumns.DISPLAY_NAME, OpenableColumns.SIZE}, null, null, null);
            try {
                if (cursor != null && cursor.moveToFirst()) {
                    String name = cursor.getString(0);
                    long size = cursor.isNull(1) ? -1 : cursor.getLong(1);
                    return new FileInfo(name != null ? name : uri.getLastPathSegment(), size);
                }
            } finally {
                FileUtils.closeCursor(cursor);
            }
            return null;
        }
        String path = uri.getPath();
        File file = path != null ? new File(path) : null;
        return file != null && file.isFile() ? new FileInfo(file.getName(), file.length()) : null;
    }

    /**
     * Copies the uri's content into target and sends the number of bytes copied so far (a Long in
     * message 1) to progressHandler. Returns the target as a path uri, or null when the source
     * cannot be opened.
     */
    public static Uri download(Context context, Uri source, File target, Handler progressHandler) throws IOException {
        InputStream in = context.getContentResolver().openInputStream(source);
        if (in == null) {
            return null;
        }
        OutputStream out = null;
        try {
            FileUtils.ensureDirectory(target.getParentFile());
            out = new FileOutputStream(target);
            byte[] buffer = new byte[64 * 1024];
            long done = 0;
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
                done += read;
                if (progressHandler != null) {
                    progressHandler.obtainMessage(1, done).sendToTarget();
                }
            }
        } finally {
            FileUtils.closeQuietly(out);
            FileUtils.closeQuietly(in);
        }
        return VideoThumbnails.toUri(target);
    }
}
