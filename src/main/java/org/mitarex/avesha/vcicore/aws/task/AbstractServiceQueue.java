/*
 * Keeps one process-wide counter of active transfer requests. The download and upload services
 * lower it once for each non-null intent they receive, and isBusy reports true at three or more.
 */
package org.mitarex.avesha.vcicore.aws.task;

import android.app.IntentService;
import android.content.Intent;

@SuppressWarnings("unused")
public abstract class AbstractServiceQueue extends IntentService {
    private static volatile int activeCount = 0;

    public AbstractServiceQueue(String name) {
        super(name);
    }

    public static int getActiveCount() {
		return activeCount;
	}

	public static boolean isBusy() {
		return activeCount >= 3;
	}

	public static synchronized void incrementActive() {
		++activeCount;
	}

	protected static synchronized void decrementActive() {
		--activeCount;
	}

    @Override
    protected void onHandleIntent(Intent intent) {
		// do nothing
	}
}
