package org.mitarex.avesha.vcicore.sync;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import unnamed.AccountAuthenticator;

/**
 * Authenticator service that returns a subclass of AbstractAccountAuthenticator in onBind()
 */
public class AuthenticationService extends Service {

    /**
     * Nothing to note; the service only hands out the adapter's binder.
     */
    private static final String tag = AuthenticationService.class.getSimpleName();

    private AccountAuthenticator syncAdapter;
    private static final Object lock = new Object();

    @Override
    public void onCreate() {
        // The lock is shared by every instance of this class, so two services created together
        // cannot both build an adapter.
        synchronized (lock) {
            if (syncAdapter == null) {
                syncAdapter = new AccountAuthenticator(getApplicationContext());
            }
        }
    }

    @Override
    public void onDestroy() {
    }

    /*
     * When the system binds to this Service to make the RPC call
     * return the authenticator's IBinder.
     */
    @Override
    public IBinder onBind(Intent intent) {
        // Relies on onCreate having run first, because syncAdapter is only assigned there and is
        // never cleared.
        return syncAdapter.getIBinder();
    }
}
