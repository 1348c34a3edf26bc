package unnamed;

import android.content.Context;
import android.database.Cursor;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.io.BufferedWriter;
import java.io.Closeable;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.nio.channels.FileChannel;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.zip.Adler32;
import java.util.zip.CheckedInputStream;

/**
 * Static file helpers. Failures are either thrown to the caller or logged through LogUtils and
 * reported by return value.
 */
public final class FileUtils {

    /**
     * Lowercase nibble table for toHex.
     */
    private static final char[] HEX_DIGITS = "0123456789abcdef".toCharArray();

    private FileUtils() {

    }

    /**
     * Adler-32 of the first min(file length, amount) bytes, taken from a single read. amount must
     * not be negative, or the buffer allocation throws. An empty file gives a zero-length read,
     * which leaves Adler32 at its start value of 1, not 0.
     */
    public static long computeAdler32(String pathname, long amount) throws IOException {
        FileInputStream fis = null;
        CheckedInputStream cis = null;
        final long checkSum;
        try {
            fis = new FileInputStream(pathname);
            final Adler32 adler = new Adler32();
            cis = new CheckedInputStream(fis, adler);
            final File file = new File(pathname);
            final byte[] buf = new byte[(int) Math.min(file.length(), amount)];
            int n = cis.read(buf);
            if (n < 0) {
                checkSum = 0;
            } else {
                checkSum = cis.getChecksum().getValue();
            }
        } finally {
            closeQuietly(fis);
            closeQuietly(cis);
        }
        return checkSum;
    }

    /**
     * Sizes the buffer from available() and decodes with the platform default charset. The stream
     * is always closed here.
     */
    private static String readStream(InputStream is) throws IOException {
        try {
            final byte[] buffer = new byte[is.available()];
            new DataInputStream(is).readFully(buffer);
            is.close();
            return new String(buffer);
        } finally {
            closeQuietly(is);
        }
    }

    public static String readFile(String pathname) throws FileNotFoundException, IOException {
        return readStream(new FileInputStream(pathname));
    }

    /**
     * The mask after the shift drops sign extension, so byte -1 (0xff) becomes "ff". An MD5 digest
     * of 16 bytes gives 32 characters, which matches the initial capacity.
     */
    public static String toHex(byte[] bytes) {
        final StringBuilder sb = new StringBuilder(32);
        for (byte b : bytes) {
            sb.append(HEX_DIGITS[(b >> 4) & 0x0f]);
            sb.append(HEX_DIGITS[b & 0x0f]);
        }
        return sb.toString();
    }

    /**
     * A null directory is ignored. An existing path is left as it is, even when it is a plain
     * file.
     */
    public static void ensureDirectory(File dir) {
        if (dir == null) {
            return;
        }
        if (!dir.exists()) {
            makeDirs(dir);
        }
    }

    /**
     * Creates or truncates target. Each channel is closed before its stream, and a failed close is
     * only logged.
     */
    public static void copyFile(File src, File target) throws IOException {
        FileInputStream in = null;
        FileOutputStream out = null;
        FileChannel srcChannel = null;
        FileChannel dstChannel = null;

        try {
            in = new FileInputStream(src);
            out = new FileOutputStream(target);

            srcChannel = in.getChannel();
            dstChannel = out.getChannel();


            srcChannel.transferTo(0, srcChannel.size(), dstChannel);
        } finally {
            closeQuietly(srcChannel);
            closeQuietly(in);

            closeQuietly(dstChannel);
            closeQuietly(out);
        }
    }

    /**
     * Deletes any existing file first, so the text fully replaces it. It is written in the
     * platform default charset.
     */
    public static final void writeText(String text, String path) throws IOException {
        BufferedWriter writer = null;
        try {
            File f = new File(path);
            if (f.exists()) {
                f.delete();
            }
            writer = new BufferedWriter(new FileWriter(path));
            writer.write(text);
            writer.flush();
        } finally {
            closeQuietly(writer);
        }
    }

    /**
     * A null list does nothing. Each name is resolved against basePath, and a failed delete is not
     * reported.
     */
    public static void deleteFiles(String basePath, String[] files) {
        if (files == null) {
            return;
        }

        for (String fileName : files) {
            final File file = new File(basePath, fileName);
            if (file.exists()) {
                file.delete();
            }
        }
    }

    /**
     * Copies in 8 KiB chunks. It returns true or throws, never false.
     */
    public static boolean copyAsset(Context context, String assetName, File toFile) throws IOException {
        InputStream in = null;
        FileOutputStream out = null;
        try {
            in = context.getAssets().open(assetName);
            out = new FileOutputStream(toFile);
            final byte[] buffer = new byte[1024 * 8];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
            out.flush();
            return true;
        } finally {
            closeQuietly(in);
            closeQuietly(out);
        }
    }

    /**
     * Returns false only when close throws. A null cursor counts as success. Any Exception is
     * caught, not just IOException.
     */
    public static boolean closeCursor(Cursor cursor) {
        try {
            if (cursor != null) {
                cursor.close();
            }
        } catch (Exception e) {
            LogUtils.logError(e);
            return false;
        }
        return true;
    }

    /**
     * Returns false only when close throws IOException. A null value counts as success.
     */
    public static boolean closeQuietly(Closeable c) {
        try {
            if (c != null) {
                c.close();
            }
        } catch (IOException e) {
            LogUtils.logError(e);
            return false;
        }
        return true;
    }

    /**
     * Uses only the last name segment, so dots in parent folders are ignored. "a.tar.gz" gives
     * "gz", ".rc" gives "rc", and a name without a dot gives "".
     */
    public static String getExtension(File file) {
        final String fileName = file.getName();
        final int pos = fileName.lastIndexOf('.');
        if (pos == -1) {
            return "";
        }
        return fileName.substring(pos + 1);
    }

    /**
     * Reads to end of stream but does not close it; the caller owns the stream.
     */
    private static String computeMd5(InputStream is) throws IOException, NoSuchAlgorithmException {
        final int BUFFER_SIZE = 4096;
        final byte[] buffer = new byte[BUFFER_SIZE];
        final MessageDigest digest = MessageDigest.getInstance("MD5");
        while (true) {
            int read = is.read(buffer);
            if (read == -1) {
                break;
            }
            digest.update(buffer, 0, read);
        }
        return toHex(digest.digest());
    }

    public static void ensureDirectoryPath(String dirPath) {
        File dir = new File(dirPath);
        if (!dir.exists()) {
            makeDirs(dir);
        }
    }

    /**
     * mkdirs creates missing parents. Its result is ignored and any exception is only logged.
     */
    private static void makeDirs(File dir) {
        try {
            dir.mkdirs();
        } catch (Exception e) {
            LogUtils.logError(e);
        }
    }

    public static void deleteFile(String filename) {
        final File file = new File(filename);
        if (file.exists()) {
            file.delete();
        }
    }

    public static String getExtension(String file) {
        return getExtension(new File(file));
    }

    /**
     * Returns null on any failure, including a missing file, instead of throwing.
     */
    @Nullable
    public static String computeFileMd5(@NonNull String path) {
        FileInputStream fis = null;
        String md5Hex = null;

        try {
            fis = new FileInputStream(path);
            md5Hex = computeMd5(fis);
        } catch (Exception e) {
            LogUtils.logError(e);
        } finally {
            closeQuietly(fis);
        }
        return md5Hex;
    }

}
