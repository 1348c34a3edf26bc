/*
 * Key-value store backed by a properties file in the app's files directory, named after the store
 * with a .properties suffix. Every read reloads the whole file from disk, and every write stores
 * the whole in-memory set back, so values written by another instance show up on the next read. A
 * read-write lock orders access within one instance, and an exclusive file lock is held during
 * each load and save. Numbers and booleans are kept as their string forms.
 */
package unnamed;

import android.content.Context;
import android.support.annotation.NonNull;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.nio.channels.FileChannel;
import java.nio.channels.FileLock;
import java.util.Properties;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

final class PropertiesStore implements KeyValueStore {

    private static final String TAG = "cmk";

    private final File file;
    private final ReentrantReadWriteLock rwLock = new ReentrantReadWriteLock();
    private final Lock readLock = rwLock.readLock();
    private final Lock writeLock = rwLock.writeLock();

    private Properties properties;

    PropertiesStore(Context context, String name) {
        file = new File(context.getFilesDir(), name + ".properties");
        properties = load(file);
    }

    /**
     * Creates the file if it is missing, so a first run loads an empty set. On an IOException the
     * error is logged and whatever was read so far, possibly nothing, is returned.
     */
    private static synchronized Properties load(File file) {
        Properties properties = new Properties();
        InputStream inputStream = null;
        FileLock lock = null;
        RandomAccessFile writer = null;

        try {
            file.createNewFile();
            // The channel is opened read-write because an exclusive FileChannel lock needs a
            // writable channel; the data itself is read through a separate stream.
            writer = new RandomAccessFile(file, "rw");
            final FileChannel channel = writer.getChannel();
            lock = channel.lock();
            inputStream = new FileInputStream(file);
            properties.load(inputStream);
        } catch (IOException e) {
            LogUtils.logError(e);
        } finally {
            // The lock is released before the streams close, and each cleanup step logs its own
            // failure instead of throwing.
            releaseLock(lock);
            FileUtils.closeQuietly(inputStream);
            if (writer != null) {
                try {
                    writer.close();
                } catch (IOException e) {
                    LogUtils.logError(e);
                }
            }
        }

        return properties;
    }

    private static void releaseLock(FileLock lock) {
        if (lock != null) {
            try {
                lock.release();
            } catch (IOException e) {
                LogUtils.logError(e);
            }
        }
    }

    /**
     * Returns true once the set is written, or false if opening, locking or writing throws an
     * IOException.
     */
    private synchronized boolean save(Properties properties, File file) {
        FileOutputStream outputStream = null;
        FileLock lock = null;

        try {
            outputStream = new FileOutputStream(file);
            lock = outputStream.getChannel().lock();
            properties.store(outputStream, null);
            return true;
        } catch (IOException e) {
            LogUtils.logError(e);
        } finally {
            releaseLock(lock);
            FileUtils.closeQuietly(outputStream);
        }

        return false;
    }

    @Override
    public int getInt(@NonNull String pKey, int pDefValue) {
        // The default is turned into a string and parsed like a stored value; a stored value that
        // is not a valid int, such as "abc", is logged and the default is returned.
        final String property = getString(pKey, String.valueOf(pDefValue));
        try {
            return Integer.parseInt(property);
        } catch (NumberFormatException e) {
            LogUtils.logError(e);
            return pDefValue;
        }
    }

    @Override
    public long getLong(@NonNull String pKey, long pDefValue) {
        final String property = getString(pKey, String.valueOf(pDefValue));
        try {
            return Long.parseLong(property);
        } catch (NumberFormatException e) {
            LogUtils.logError(e);
            return pDefValue;
        }
    }

    public boolean setString(@NonNull String pKey, String pValue) {
        writeLock.lock();
        try {
            // Writes the full set to disk and returns save's result; the in-memory value stays set
            // even if saving fails.
            properties.setProperty(pKey, pValue);
            return save(properties, file);
        } finally {
            writeLock.unlock();
        }
    }

    @Override
    public boolean getBoolean(@NonNull String pKey, boolean pDefValue) {
        final String property = getString(pKey, String.valueOf(pDefValue));
        try {
            // Boolean.parseBoolean gives true only for "true" in any letter case, so a stored
            // "yes" reads as false rather than as the default.
            return Boolean.parseBoolean(property);
        } catch (NumberFormatException e) {
            LogUtils.logError(e);
            return pDefValue;
        }
    }

    public String getString(@NonNull String pKey, String pDefValue) {
        readLock.lock();
        try {
            // Replaces the in-memory set with the file's current contents before the lookup.
            properties = load(file);
            return properties.getProperty(pKey, pDefValue);
        } finally {
            readLock.unlock();
        }
    }

    @Override
    public boolean setInt(@NonNull String pKey, int pValue) {
        return setString(pKey, String.valueOf(pValue));
    }

    @Override
    public boolean setLong(@NonNull String pKey, long pValue) {
        return setString(pKey, String.valueOf(pValue));
    }

    @Override
    public boolean setBoolean(@NonNull String pKey, boolean pValue) {
        return setString(pKey, String.valueOf(pValue));
    }
}
