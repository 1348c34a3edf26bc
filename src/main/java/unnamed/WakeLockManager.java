/*
 * Hands out integer ids for partial wake locks and keeps them in a static id-to-lock map so a
 * later call can release a lock by id; the map's monitor guards both the map and the id counter.
 */
package unnamed;

import android.content.Context;
import android.os.PowerManager;
import android.os.PowerManager.WakeLock;
import android.util.SparseArray;

public final class WakeLockManager {
    private static final String TAG = "bxr";
    
    private static final SparseArray<WakeLock> wakeLocks = new SparseArray<WakeLock>();
    
    private static int nextLockId = 1;
    
    private WakeLockManager() { }
    
    
    /**
     * Acquires a partial wake lock with a ten-minute timeout.
     * 
     * @return The id of the lock, or -1 if no power manager is available
     */
    public static int acquireWakeLock(Context context, String logTag) {
        final int lockId;
        
        synchronized (wakeLocks) {
            lockId = nextLockId++;
            
            // When the counter passes Integer.MAX_VALUE it wraps negative; it is reset to 1 so
            // returned ids stay positive and never equal 0 or -1.
            if (nextLockId <= 0) {
                nextLockId = 1;
            }
            
            final PowerManager pm = (PowerManager)context.getSystemService(Context.POWER_SERVICE);
            
            if (pm != null) {
                final WakeLock wl = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "wake:" + logTag);
                // Not reference counted, so one release frees the lock; the 600,000 ms timeout
                // (ten minutes) frees it even if release never comes.
                wl.setReferenceCounted(false);
                wl.acquire(600000L);
                wakeLocks.put(lockId, wl);
            }
            else {
                return -1;
            }
        }
        
        return lockId;
    }
    
    
    /**
     * Releases the wake lock with the given id.
     * 
     * @return false for id 0, else true
     */
    public static boolean releaseWakeLock(int lockId) {
        if (lockId == 0) {
            return false;
        }
        
        synchronized (wakeLocks) {
            final WakeLock wl = wakeLocks.get(lockId);
            
            // An unknown id, such as -1 from a failed acquire or one already released, only logs
            // and still returns true.
            if (wl != null) {
                wl.release();
                wakeLocks.remove(lockId);
            }
            else {
                LogUtils.logMessageFrom(TAG, "releaseWakeLock: No active wake lock id #" + lockId);
            }
        }
        
        return true;
    }
}
