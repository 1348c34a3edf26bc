package unnamed;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.os.Environment;

import java.io.File;

/**
 * Helpers for locating cache and backup directories.
 */
@TargetApi(Build.VERSION_CODES.FROYO)
public final class CacheDirs {
    private CacheDirs() { }
    
    
    /**
     * Gets the private internal cache directory for the given context.
     */
    public static File getInternalCacheDir(Context context) {
        return context.getCacheDir();
    }
    
    
    /**
     * Gets a file in the cache directory of the given context, preferring external storage
     * over private internal.
     */
    public static File getCacheFile(Context context, String fileName) {
        // Null when external storage is unavailable, hence the internal fallback.
        File cacheDir = context.getExternalCacheDir();
        
        if (cacheDir == null) {
            cacheDir = context.getCacheDir();
        }
        
        // Only builds the path. The file is not created.
        return new File(cacheDir, fileName);
    }
    
    
    /**
     * Determines if external storage is mounted.
     */
    public static boolean isExternalStorageMounted() {
        final String storageState = Environment.getExternalStorageState();
        return (Environment.MEDIA_MOUNTED.equals(storageState));
    }
    
    
    /**
     * Returns the app's backup dir on external storage if it is mounted, else null.
     */
    public static File getBackupDir(Context context) {
        // Stays null when external storage is not mounted, so callers must handle a null return.
        File backupDir = null;
        
        if (isExternalStorageMounted()) {
            final String extBackupDir = Environment.getExternalStorageDirectory().getAbsolutePath();
            // Lives under the shared external storage root, not an app-specific directory. It is
            // not created here.
            backupDir = new File(extBackupDir + "/backup/" + context.getPackageName());
        }
        
        return backupDir;
    }
}
