/*
 * Background intent service that runs a friend search against the local database when the sync
 * policy says one is due. start() queues it, and each intent handled loads the login, requests a
 * login when not authorized, then asks SyncPolicy whether to search. The database helper comes
 * from the base class's helperHolder, which must be set before work arrives.
 */
package org.mitarex.avesha.vcicore.sync;

import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import org.mitarex.avesha.vcicore.aws.Login;
import org.mitarex.avesha.vcicore.base.DBIntentService;
import org.mitarex.avesha.vcicore.db.DBOpenHelper;

import unnamed.FriendFinder;
import unnamed.SyncPolicy;

public class FindFriendsService extends DBIntentService {
   
    private static final String tag = FindFriendsService.class.getSimpleName();
    private Login login;

    public static void start(Context context) {
        Intent intent = new Intent(context, FindFriendsService.class);
        context.startService(intent);
    }

    public FindFriendsService() {
        super(tag);
     }

    /**
     * Returning null means this service can only be started, never bound.
     */
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // The login is fetched again for every intent handled; the field only keeps the latest
        // instance.
        login = Login.getInstance(getApplicationContext());
        
        // Any status other than Authorized triggers a login request, and the sync check below runs
        // afterwards whatever that request did.
        if (!(login.status == Login.Status.Authorized)) {
            login.requestLogin(null, false);
        }
        if (SyncPolicy.isSyncNeeded(login)) {
            Context context = getApplicationContext();
            
            // helperHolder comes from the base service, and the helper cannot be had without it, so
            // this fails loudly instead of searching without a database.
            if (helperHolder == null) {
        		throw new IllegalStateException("DBOpenHelper was not available, because the event 'onCreate()' has not yet arrived!");
        	}
        	DBOpenHelper dbHelper = helperHolder.getHelper();
        	FriendFinder.findFriends(context, dbHelper);
        }
    }
}
