/*
 * Guesses a file's FileContentType by comparing its first eight bytes with each known type's
 * signature, falling back to the type registered for its extension. When no signature matches, the
 * read yields no bytes, or any exception occurs, getContentTypeFromExtension maps the lowercased
 * extension to a MIME type and then to a FileContentType.
 */
package unnamed;

import android.webkit.MimeTypeMap;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.Locale;

import org.mitarex.avesha.util.FileContentType;

public final class FileTypeDetector {

    private FileTypeDetector() {

    }

    public static FileContentType detectContentType(File file) {
        // Open the file and reads the first 8 bytes.
        // Check if the bytes matches the patterns of standard file types.
        byte[] header = new byte[8];
        InputStream inputStream = null;
        boolean isFound = false;
        FileContentType fileType = null;
        try {
            inputStream = new FileInputStream(file);
            // An empty file makes read return -1, so the signature loop is skipped; a file under
            // eight bytes leaves the rest of header as zeros.
            if (inputStream.read(header) > 0) {
                for (FileContentType contentType : FileContentType.values()) {
                    // Test against each known content type; the last match wins
                    if (contentType != FileContentType.Unknown && contentType.haveDataTheSameMimeType(header)) {
                        fileType = contentType;
                        isFound = true;
                    }
                }
            }

            if (!isFound) {
                fileType = getContentTypeFromExtension(file);
            }
        } catch (Exception e) {
            LogUtils.logError(e);
            fileType = getContentTypeFromExtension(file);
        } finally {
            FileUtils.closeQuietly(inputStream);
        }

        return fileType;
    }

    private static FileContentType getContentTypeFromExtension(File file) {
        String extension = FileUtils.getExtension(file.getAbsolutePath()).toLowerCase(Locale.getDefault());
        String mime = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
        return FileContentType.getByMime(mime);
    }
}
