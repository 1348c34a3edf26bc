/*
 * Quota contract implemented by CallUsageTracker: register a listener to wait for readiness, then
 * record usage and credit.
 */
package unnamed;

import android.support.annotation.Nullable;
import android.support.annotation.WorkerThread;

public interface UploadQuota {


    void addListener(@Nullable Listener listener);

    boolean isReady();

    @WorkerThread
    boolean addUsage(long missedTime);

    Optional<String> getCallId();

    boolean addCredit(long awardTime);

    boolean isLimitReached();

    long getTotalTime();

    long getUsedTime();

    /**
     * CallUsageTracker calls one of these per finished request and then clears its listeners.
     */
    interface Listener {

        void onReady();

        void onUnavailable();
    }

}
