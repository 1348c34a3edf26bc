/*
 * Process-wide singleton that keeps at most one ContentObserver on the contacts URI and its
 * descendant URIs, and forwards each change notification to a listener. Each registerObserver call
 * first removes the previous observer, then registers a new one for the given listener.
 * unregisterObserver removes the current observer, if there is one.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.content.Context;
import android.database.ContentObserver;
import android.net.Uri;
import android.provider.ContactsContract;

import java.lang.ref.WeakReference;

public final class ContactsObserverManager {
    private final Context context;
    private static final Uri CONTACTS_URI = ContactsContract.Contacts.CONTENT_URI;

    @SuppressLint("StaticFieldLeak")
    private static volatile ContactsObserverManager instance;

    private ContactsObserverManager(Context context) {
        this.context = context.getApplicationContext();
    }

    public static ContactsObserverManager getInstance(Context context) {
        // Double-checked locking on a volatile field. Only the context from the first call is
        // kept, and later contexts are ignored.
        if (instance == null) {
            synchronized (ContactsObserverManager.class) {
                if (instance == null) {
                    instance = new ContactsObserverManager(context);
                }
            }
        }
        return instance;
    }

    private ContactObserver observer;

    public void unregisterObserver() {
        if (observer != null) {
            context.getContentResolver().unregisterContentObserver(observer);
            observer = null;
        }
    }

    public void registerObserver(ContactsListener listener) {
        // Removing the old observer first ensures only one is registered, so each call replaces
        // the previous listener.
        unregisterObserver();
        observer = new ContactObserver(listener);
        context.getContentResolver()
                .registerContentObserver(CONTACTS_URI, true, observer);
    }

    @Override
    protected void finalize() throws Throwable {
        try {
            unregisterObserver();
        } finally {
            super.finalize();
        }
    }

    static class ContactObserver extends ContentObserver {
        /**
         * A weak reference means the observer doesn't keep the listener alive. After the listener
         * is collected, changes are ignored, but the observer stays registered until
         * unregisterObserver runs.
         */
        private final WeakReference<ContactsListener> listenerRef;

        public ContactObserver(ContactsListener listener) {
            // With no Handler, onChange isn't posted to any Looper.
            super(null);
            listenerRef = new WeakReference<>(listener);
        }

        @Override
        public boolean deliverSelfNotifications() {
            // Returning false means changes this process makes itself aren't delivered.
            return false;
        }

        @Override
        public void onChange(boolean selfChange) {
            super.onChange(selfChange);
            ContactsListener listener = listenerRef.get();
            if (listener != null) {
                listener.onContactsChanged();
            }
        }
    }

    public interface ContactsListener {
        void onContactsChanged();
    }
}
