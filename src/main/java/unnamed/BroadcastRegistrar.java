/*
 * Wraps one BroadcastReceiver that passes each received intent's action, and the intent itself, to
 * a Listener. The receiver is registered either with LocalBroadcastManager or with the application
 * context. Instances come from Builder, which collects actions into one IntentFilter. The
 * registered flag turns unregister into a no-op until register has run, so calling it twice, or
 * again from finalize, does nothing.
 */
package unnamed;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.support.v4.content.LocalBroadcastManager;

/**
 * 广播注册启动器
 */
public final class BroadcastRegistrar {
    private static final String TAG = "bxg";

    private final IntentFilter filter;
    private final Context context;
    private final Listener listener;
    /**
     * Chooses the local bus or the system one; unregister reads it again, so the receiver is
     * removed from the same place it was added.
     */
    private boolean localOnly;

    private boolean registered;

    /**
     * Forwards only when a listener was supplied; otherwise incoming broadcasts are dropped.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (listener != null) {
                listener.onReceive(action, intent);
            }
        }
    };

    private BroadcastRegistrar(Context context, IntentFilter filter, Listener listener, boolean localOnly) {
        // Holds the application context, so the registration doesn't keep a caller's Activity
        // alive.
        this.context = context.getApplicationContext();
        this.filter = filter;
        this.listener = listener;
        this.localOnly = localOnly;
    }

    public Intent register() {
        Intent intent;
        if (localOnly) {
            LocalBroadcastManager.getInstance(context).registerReceiver(receiver, filter);
            // Local registration returns no sticky intent, so null is returned.
            intent = null;
        } else {
            intent = registerNotExported(context, receiver, filter);
        }
        registered = true;
        return intent;
    }

    /**
     * Registers a receiver of the app's own broadcasts: not exported from API 33 on, as Android 14
     * requires of an app that targets it. Returns the current sticky intent, if any.
     */
    public static Intent registerNotExported(Context context, BroadcastReceiver receiver, IntentFilter filter) {
        // From API 33 registerReceiver accepts an export flag; earlier releases use the
        // two-argument form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            return context.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        }
        return context.registerReceiver(receiver, filter);
    }

    public void unregister() {
        if (registered) {
            if (localOnly) {
                LocalBroadcastManager.getInstance(context).unregisterReceiver(receiver);
            } else {
                context.unregisterReceiver(receiver);
            }
            // Clearing the flag makes repeated unregister calls harmless.
            registered = false;
        }
    }

    @Override
    protected void finalize() throws Throwable {
        try {
            // Removes a still-registered receiver when the object is collected; the finally block
            // keeps the superclass finalizer running even if unregister throws.
            unregister();
        } finally {
            super.finalize();
        }
    }

    public interface Listener {
        void onReceive(String action, Intent intent);
    }

    public static class Builder {
        private final IntentFilter filter;
        private final Context context;
        private Listener listener;
        private boolean localOnly;

        public Builder(Context context) {
            this.context = context.getApplicationContext();
            this.filter = new IntentFilter();
        }

        public Builder setListener(Listener listener) {
            this.listener = listener;
            return this;
        }

        /**
         * Every call adds to the same filter, so one registrar listens for all the added actions.
         */
        public Builder addAction(String action) {
            this.filter.addAction(action);
            return this;
        }

        public BroadcastRegistrar build() {
            return new BroadcastRegistrar(context, filter, listener, localOnly);
        }
    }
}
