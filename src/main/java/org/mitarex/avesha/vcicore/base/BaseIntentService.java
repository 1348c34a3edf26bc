package org.mitarex.avesha.vcicore.base;

import android.app.IntentService;

/**
 * Base of the app's background jobs; the name names the worker thread.
 */
public abstract class BaseIntentService extends IntentService {

    public BaseIntentService(String name) {
        super(name);
    }
}
