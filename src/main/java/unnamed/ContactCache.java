/*
 * Caches, by phone number, the app contact and address-book info used for calls, along with three
 * fallback contacts: default, hidden number and unknown. The constructor loads the fallbacks,
 * preloads numbers called in the last ten days, then listens for update and delete broadcasts and
 * for device contact changes. The static getContact checks the app's cache instance and otherwise
 * calls loadContact, storing the result. Broadcast-driven DAO reads and full reloads run on one
 * background executor, and after construction every map access takes the instance lock.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Pair;

import java.sql.SQLException;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.mitarex.avesha.vcicore.App;
import org.mitarex.avesha.vcicore.callhandler.ContactInfo;
import org.mitarex.avesha.vcicore.db.ContactType;
import org.mitarex.avesha.vcicore.db.DBOpenHelper;
import org.mitarex.avesha.vcicore.db.VContact;

public final class ContactCache implements BroadcastRegistrar.Listener, ContactsObserverManager.ContactsListener {
    static private final String TAG = "cju";
    private final Context context;
    private final VContactDao contactDao;
    /**
     * Holds only the three fallback types loaded in the constructor; updateContact replaces an
     * entry only for one of these types.
     */
    private final Map<ContactType, VContact> contactsByType;
    /**
     * Keyed by the phone string as passed in; the ContactInfo half is null for entries made from
     * an empty number.
     */
    private final Map<String, Pair<VContact, ContactInfo>> contactsByNumber;

    private final BroadcastRegistrar receiver;
    private final ExecutorService executor;
    /**
     * Set when construction completes; release checks it, so a second release, including the one
     * from finalize, returns early.
     */
    private boolean initialized;

    public ContactCache(Context context, DBOpenHelper helper, VContactDao contactDao) throws SQLException {
        this.context = context;
        this.contactDao = contactDao;
        this.contactsByType = new HashMap<>(3);
        this.contactsByType.put(ContactType.Default, contactDao.getDefaultContact());
        this.contactsByType.put(ContactType.HiddenNumber, contactDao.getHiddenContact());
        this.contactsByType.put(ContactType.Unknown, contactDao.getUnknownContact());
        this.contactsByNumber = new HashMap<>();

        // Preload runs before the receiver and observer are registered, so its puts, which take no
        // lock, cannot overlap an update.
        this.preloadContacts(helper);

        this.receiver = new BroadcastRegistrar.Builder(context)
                .addAction("org.mitarex.avesha.vcicore.ACTION_UPDATE_CONTACT")
                .addAction("org.mitarex.avesha.vcicore.ACTION_DELETE_CONTACT")
                .setListener(this)
                .build();
        this.receiver.register();

        ContactsObserverManager observerManager = ContactsObserverManager.getInstance(context);
        observerManager.registerObserver(this);

        // A single worker thread runs tasks in the order they are submitted, so an update and a
        // full reload never run at the same time.
        executor = Executors.newSingleThreadScheduledExecutor();
        initialized = true;
    }

    private synchronized Pair<VContact, ContactInfo> getCachedContact(String phone) {
        return this.contactsByNumber.get(phone);
    }

    public static Pair<VContact, ContactInfo> getContact(DBOpenHelper helper, String phone) throws SQLException {
        // get contact
        Pair<VContact, ContactInfo> contactInfo = null;
        Context context = helper.getContext();
        // On a cache hit the cached contact's options are refreshed; on a miss, or when the app
        // has no cache instance, the contact is loaded from the database and stored if a cache
        // exists.
        ContactCache contactStore = App.from(context).getContactCache();

        if (contactStore != null) {
            contactInfo = contactStore.getCachedContact(phone);
            if (contactInfo != null) {
                VContact.setOptionsIfNeed(helper, contactInfo.first);
            }
        }

        if (contactInfo == null) {
            // Passing null for the fallback map makes selectContact query the DAO instead of using
            // cached fallbacks.
            contactInfo = loadContact(helper, phone, null);
            if (contactStore != null) {
                contactStore.putCachedContact(phone, contactInfo);
            }
        }

        return contactInfo;
    }

    @NonNull
    private static Pair<VContact, ContactInfo> loadContact(
            DBOpenHelper helper, String phone, @Nullable Map<ContactType, VContact> contactsByType) throws SQLException {
        Context context = helper.getContext();
        // Uses the app's shared DAO when there is one, otherwise one from the helper.
        VContactDao dao = App.from(context).getContactDao();
        if (dao == null) {
            dao = helper.getDao(VContact.class);
        }
        VContact contact = null;
        ContactInfo contactInfo = null;
        if (TextUtils.isEmpty(phone)) {
            contact = selectContact(ContactType.HiddenNumber, dao, contactsByType);
        } else {
            contactInfo = ContactInfo.read(context, phone);
            if (contactInfo.mContactExists) {
                // addressbook
                contact = dao.findAddressbookContact(contactInfo.mLookupKey, contactInfo.mContactId);
                if (contact == null) {
                    // group
                    Iterable<Long> groups = ContactUtils.getGroupIdsByLookupKey(context.getContentResolver(), contactInfo.mLookupKey);
                    for (long groupId : groups) {
                        contact = dao.findGroupContact(groupId);
                        if (contact != null) {
                            break;
                        }
                    }
                }
            } else {
                contact = selectContact(ContactType.Unknown, dao, contactsByType);
            }
        }
        if (contact == null) {
            contact = selectContact(ContactType.Default, dao, contactsByType);
        }

        VContact.setOptionsIfNeed(helper, contact);

        return new Pair<>(contact, contactInfo);
    }

    private static VContact selectContact(ContactType type, VContactDao dao,
                                          @Nullable Map<ContactType, VContact> contactsByType) throws SQLException {
        // With no map the fallback is read from the DAO; with a map, a missing type yields null
        // instead of throwing.
        if (contactsByType == null) {
            switch (type) {
                case Default:
                    return dao.getDefaultContact();
                case HiddenNumber:
                    return dao.getHiddenContact();
                case Unknown:
                    return dao.getUnknownContact();
                default:
                    throw new IllegalArgumentException("Unexpected contact type: " + type);
            }
        } else {
            return contactsByType.get(type);
        }
    }

    public static void sendUpdateBroadcast(Context context, VContact contact) {
        Intent intent = AppConfig.createPackageIntent("org.mitarex.avesha.vcicore.ACTION_UPDATE_CONTACT");
        // onReceive reads this extra back by the same key.
        intent.putExtra("contact-id", contact.getId());
        context.sendBroadcast(intent);
    }

    private synchronized void putCachedContact(String phone, Pair<VContact, ContactInfo> contact) {
        this.contactsByNumber.put(phone, contact);
    }

    private void preloadContacts(DBOpenHelper helper) throws SQLException {
        // Ten-day window: at noon on the 20th, numbers called since noon on the 10th are
        // preloaded.
        Calendar ago = Calendar.getInstance();
        ago.add(Calendar.DAY_OF_YEAR, -10);
        long agoTime = ago.getTimeInMillis();

        Iterable<String> recentCallNumbers = CallLogHelper.getRecentCallNumbers(this.context, agoTime);

        String phone;
        Pair<VContact, ContactInfo> contactInfo;
        for (Iterator<String> it = recentCallNumbers.iterator(); it.hasNext(); ) {
            phone = it.next();
            // Uses the cached fallbacks, so preloading makes no DAO query for hidden, unknown or
            // default numbers.
            contactInfo = loadContact(helper, phone, this.contactsByType);
            this.contactsByNumber.put(phone, contactInfo);
        }
    }

    private synchronized void updateContact(VContact newContact) {
        final ContactType type = newContact.getContactType();

        ContactType currentType;
        // Replaces only a key that is already present, which means one of the three fallback
        // types; any other type leaves this map unchanged.
        for (Iterator<ContactType> it = this.contactsByType.keySet().iterator(); it.hasNext(); ) {
            currentType = it.next();
            if (currentType == type) {
                this.contactsByType.put(type, newContact);
                break;
            }
        }

        VContact oldContact;
        ContactInfo contactInfo;
        Pair<VContact, ContactInfo> value;

        String phone;
        for (Iterator<Map.Entry<String, Pair<VContact, ContactInfo>>> iterator =
             this.contactsByNumber.entrySet().iterator(); iterator.hasNext(); ) {
            Map.Entry<String, Pair<VContact, ContactInfo>> entry = iterator.next();
            value = entry.getValue();
            contactInfo = value.second;
            oldContact = value.first;

            // Entries holding an equal contact take the new one; their ContactInfo is read again
            // from the device only if they had one, so entries without one keep null.
            if (oldContact.equals(newContact)) {
                phone = entry.getKey();
                value = new Pair<>(newContact, contactInfo != null
                        ? ContactInfo.read(this.context, phone) : null);
                entry.setValue(value);
                continue;
            }

            // An address-book contact also takes over entries whose cached lookup key matches it,
            // such as a number that earlier fell back to the default contact.
            if (type == ContactType.Addressbook
                    && contactInfo != null
                    && newContact.getContactLookup().equals(contactInfo.mLookupKey)) {
                entry.setValue(new Pair<>(newContact, contactInfo));
            }
        }
    }

    public static void sendDeleteBroadcast(Context context, VContact contact) {
        Intent intent = AppConfig.createPackageIntent("org.mitarex.avesha.vcicore.ACTION_DELETE_CONTACT");
        intent.putExtra("contact-id", contact.getId());
        context.sendBroadcast(intent);
    }

    /**
     * Drops every number bound to the contact with this id.
     */
    private synchronized void removeContact(String contactId) {
        for (Iterator<Map.Entry<String, Pair<VContact, ContactInfo>>> it = this.contactsByNumber.entrySet()
                .iterator(); it.hasNext(); ) {
            Map.Entry<String, Pair<VContact, ContactInfo>> entry = it.next();
            if (entry.getValue().first.getId().equals(contactId)) {
                it.remove();
            }
        }
    }

    /**
     * The 20-second throttle measures from the last finished reload: with a stored time of 0 the
     * first reload always runs, while a change 5 s after a reload is dropped (5000 < 20000) and
     * not retried; the time is stored only after preload succeeds, so after an SQLException the
     * next change reloads at once.
     */
    private synchronized void reloadContacts() {
        DatabaseHelperHolder holder = null;
        try {
            InCallPreferences storage = new InCallPreferences(this.context);

            long currentTime = System.currentTimeMillis();
            long lastChange = storage.getLastChangeDeviceContact();
            long delta = currentTime - lastChange;
            // skip if the contacts were reloaded less than 20 seconds ago
            if (delta < 20000) {
                return;
            }

            // A database holder is opened for each reload and closed in finally, even if preload
            // throws.
            holder = new DatabaseHelperHolder(this.context);
            holder.onCreate();
            // The map is cleared before preload; readers wait on the lock meanwhile.
            this.contactsByNumber.clear();
            this.preloadContacts(holder.getHelper());
            storage.setLastChangeDeviceContact(currentTime);
        } catch (SQLException e) {
            LogUtils.logError(e);
        } finally {
            if (holder != null) {
                holder.onDestroy();
            }
        }
    }

    @Override
    public void onContactsChanged() {
        // Queued on the executor so the caller does not wait on the database and reloads run one
        // after another.
        executor.execute(new Runnable() {
            @Override
            public void run() {
                reloadContacts();
            }
        });
    }

    @Override
    public void onReceive(String action, Intent intent) {
        // Updates query the DAO on the executor. Deletes are applied on the receiving thread. An
        // update without a contact id (PhoneStateService.updateContacts) reloads all contacts.
        if ("org.mitarex.avesha.vcicore.ACTION_UPDATE_CONTACT".equals(action)) {
            final String contactId = intent.getStringExtra("contact-id");
            if (contactId == null) {
                onContactsChanged();
                return;
            }
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        VContact updatedContact = contactDao.queryForId(contactId);
                        if (updatedContact != null) {
                            updateContact(updatedContact);
                        }
                    } catch (SQLException e) {
                        LogUtils.logError(e);
                    }
                }
            });
        } else if ("org.mitarex.avesha.vcicore.ACTION_DELETE_CONTACT".equals(action)) {
            String contactId = intent.getStringExtra("contact-id");
            // Deletes wait for the lock on the receiving thread, so they block until any running
            // reload or update finishes.
            removeContact(contactId);
        }
    }

    /**
     * Unregisters the receiver and observer first so no new work arrives, then shuts down the
     * executor, which takes no new tasks but still runs queued ones, then clears both maps under
     * the lock.
     */
    public void release() {
        if (!this.initialized) {
            return;
        }

        if (receiver != null) {
            receiver.unregister();
        }
        ContactsObserverManager.getInstance(this.context).unregisterObserver();

        if (!executor.isTerminated()) {
            executor.shutdown();
        }
        synchronized (this) {
            contactsByType.clear();
            contactsByNumber.clear();
        }
        this.initialized = false;
    }

    @SuppressWarnings({"deprecation", "ObjectFinalize"})
    @Override
    protected void finalize() throws Throwable {
        try {
            // The initialized flag makes this a no-op when release was already called.
            this.release();
        } finally {
            super.finalize();
        }
    }
}
