/*
 * Intent service that takes a set of chosen found friends from the "friends" extra, which start()
 * fills, and passes them with the database helper to SyncFriendManager.syncFriends. Intents
 * without that extra are ignored.
 */
package org.mitarex.avesha.vcicore.sync;

import android.content.Context;
import android.content.Intent;

import java.util.HashSet;

import org.mitarex.avesha.vcicore.base.DBIntentService;
import org.mitarex.avesha.vcicore.db.DBOpenHelper;

public class SetAsVContactService extends DBIntentService {

    private static final String tag = SetAsVContactService.class.getSimpleName();

    /**
     * HashSet is Serializable, so putExtra stores the whole set serialized, without each contact's
     * transient photo.
     */
    static void start(Context context, HashSet<FoundFriendsActivity.FriendContact> contacts) {
        Intent intent = new Intent(context, SetAsVContactService.class);
        intent.putExtra("friends", contacts);
        context.startService(intent);
    }

    public SetAsVContactService() {
        super(tag);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        HashSet<FoundFriendsActivity.FriendContact> contacts = null;
        if (intent != null && intent.hasExtra("friends")) {
            // This unchecked cast relies on the extra having been put there by start().
            contacts = (HashSet<FoundFriendsActivity.FriendContact>)intent.getSerializableExtra("friends");
        }
        if(contacts != null) {
            Context context = getApplicationContext();
            
            // helperHolder comes from the base service, so this fails before any syncing rather than
            // running without a database.
            if (helperHolder == null) {
        		throw new IllegalStateException("DBOpenHelper was not available, because the event 'onCreate()' has not yet arrived!");
        	}
        	DBOpenHelper dbHelper = helperHolder.getHelper();            
            
            SyncFriendManager.syncFriends(context, dbHelper, contacts);
        }
    }
}
