/*
 * Stores VContact rows through ORMLite and keeps their titles and media aligned with the device's
 * address book and groups. Finders match rows on contactType plus the data2 and data3 columns. The
 * create methods first look a row up, then either build a new one or refresh the one found, and
 * save it with createOrUpdate. Inserts, updates and deletes made through createVContact,
 * updateVContact and deleteVContact also broadcast the change via ContactCache, and the overridden
 * insert, create, update and delete entry points route to those methods. Fixed ids mark the single
 * default, self, hidden and unknown rows.
 */
package unnamed;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Pair;

import com.google.firebase.perf.metrics.Trace;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;
import com.j256.ormlite.support.ConnectionSource;

import java.io.File;
import java.io.IOException;
import java.sql.SQLException;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.mitarex.avesha.vcicore.App;
import org.mitarex.avesha.vcicore.SelectGroupActivity;
import org.mitarex.avesha.vcicore.SelectedContact;
import org.mitarex.avesha.vcicore.db.ContactType;
import org.mitarex.avesha.vcicore.db.Row;
import org.mitarex.avesha.vcicore.db.RowDao;
import org.mitarex.avesha.vcicore.db.VContact;
import org.mitarex.avesha.vcicore.db.VOptions;

public class VContactDao extends RowDao<VContact> {
    private final static String TAG = "ckk";

    /**
     * Created on first need by clearOptions or saveFriend, on this DAO's connection source.
     */
    private VOptionsDao optionsDao;

    public VContactDao(ConnectionSource connectionSource) throws SQLException {
        super(connectionSource, VContact.class);
    }

    /**
     * Returns how many address book rows received a new title.
     */
    private int syncAddressbookNames(ContentResolver resolver) throws SQLException {
        List<VContact> contacts = findContactsByType(ContactType.Addressbook);
        int count = 0;
        for (VContact itr : contacts) {
            if (refreshTitle(resolver, itr)) {
                count++;
            }
        }
        return count;
    }


    /**
     * Returns only rows of that type whose deleted field is false.
     */
    private List<VContact> findContactsByType(ContactType contactType) throws SQLException {
        HashMap<String, Object> values = new HashMap<>();
        values.put("contactType", contactType);
        values.put("deleted", false);
        return findByFields(values);
    }

    /**
     * Matches the lookup key against data2 alone, ignoring the contact id and the deleted field.
     */
    private VContact findByLookupKey(String lookupKey) throws SQLException {
        HashMap<String, Object> values = new HashMap<>(2);
        values.put("contactType", ContactType.Addressbook);
        values.put("data2", lookupKey);

        QueryBuilder<VContact, String> qb = buildEqualQuery(values, null);
        PreparedQuery<VContact> query = qb.prepare();
        return queryForFirst(query);
    }


    /**
     * Builds a row with a fresh id from newRowWithId and order number 0. Nothing is written until
     * the caller saves it.
     */
    private VContact newContact(String title, String url, String thumb, ContactType contactType) {
        VContact vc = newRowWithId();
        vc.setTitle(title);
        vc.setLocalUrl(url);
        vc.setLocalThumb(thumb);
        vc.setContactType(contactType);
        vc.setOrderNum(0);
        return vc;
    }

    /**
     * Reads the current name from the contacts provider, for address book and group rows only; any
     * other type leaves displayName null and returns false. An empty name or an unchanged title
     * also returns false, so the sync counts include only real renames. Example: title "Ann",
     * provider name "Ann B." gives a saved update, a broadcast, and true.
     */
    private boolean refreshTitle(ContentResolver resolver, VContact vc) throws SQLException {
        String displayName = null;
        ContactType contactType = vc.getContactType();
        if (contactType == ContactType.Addressbook) {
            displayName = ContactUtils.getDisplayName(resolver, vc.getContactLookup());
        } else if (contactType == ContactType.Group) {
            displayName = ContactUtils.getGroupTitle(resolver, vc.getGroupId());
        }
        if (!TextUtils.isEmpty(displayName) && !displayName.equals(vc.getTitle())) {
            vc.setTitle(displayName);
            updateVContact(vc);
            return true;
        }
        return false;
    }

    private int syncGroupNames(ContentResolver resolver) throws SQLException {
        List<VContact> groups = findContactsByType(ContactType.Group);
        int count = 0;
        for (VContact itr : groups) {
            if (refreshTitle(resolver, itr)) {
                count++;
            }
        }
        return count;
    }

    /**
     * Options marked undeletable stay attached. Otherwise the row's reference is cleared and the
     * options row is deleted at once. The caller must still save vc to store the cleared
     * reference.
     */
    private void clearOptions(VContact vc) throws SQLException {
        VOptions options = vc.getOptions();
        if (options != null) {
            if (!options.undeletable()) {
                vc.setOptions(null);
                if (optionsDao == null) {
                    optionsDao = new VOptionsDao(getConnectionSource());
                }
                optionsDao.deleteRow(options);
            }
        }
    }

    /**
     * Only the Addressbook and Group entries of contactTypes are acted on, and other types are
     * ignored. An array with neither type returns 0; otherwise the result is the total number of
     * renamed rows.
     */
    public int syncNames(ContentResolver resolver, ContactType[] contactTypes) throws SQLException {
        List<ContactType> types = Arrays.asList(contactTypes);
        int count = 0;

        if (types.contains(ContactType.Addressbook)) {
            count += syncAddressbookNames(resolver);
        }
        if (types.contains(ContactType.Group)) {
            count += syncGroupNames(resolver);
        }

        return count;
    }


    @Override
    public int insertRow(VContact row) throws SQLException {
        Trace trace = PerformanceTracer.startTrace("db_create_vcontact");
        int count = createVContact(row);
        trace.stop();
        return count;
    }

    /**
     * Builds contactType IN contactTypes AND deleted != true, plus data1 LIKE %keys% when keys is
     * non-empty, so '%' or '_' inside keys act as wildcards. sortBy is passed as raw ORDER BY text
     * and must be a valid clause for this table. The caller must close the returned Cursor.
     */
    public Cursor selectContacts(ContactType[] contactTypes, String keys, String sortBy) throws SQLException {
        Trace trace = PerformanceTracer.startTrace("db_selectContacts");
        QueryBuilder<VContact, String> qb = queryBuilder();
        Where<VContact, String> where = qb.where();
        where.in("contactType", (Object[]) contactTypes);
        where.and();
        where.ne("deleted", true);
        if (!TextUtils.isEmpty(keys)) {
            where.and();
            where.like("data1", "%" + keys + "%");
        }
        if (!TextUtils.isEmpty(sortBy)) {
            qb.orderByRaw(sortBy);
        }

        Cursor cursor = queryCursor(qb);
        trace.stop();
        return cursor;
    }


    /**
     * The group id is matched against data3, with no deleted filter, so a row marked deleted can
     * be returned.
     */
    public VContact findGroupContact(long groupId) throws SQLException {
        HashMap<String, Object> values = new HashMap<>(2);
        values.put("contactType", ContactType.Group);
        values.put("data3", groupId);

        QueryBuilder<VContact, String> qb = buildEqualQuery(values, null);
        PreparedQuery<VContact> query = qb.prepare();
        return queryForFirst(query);
    }

    /**
     * The group row is not saved here; the caller persists it.
     */
    public VContact newGroupContact(long groupId, String title, String accountName, String localUrl, String localThumb) {
        VContact vc = newContact(title, localUrl, localThumb, ContactType.Group);
        vc.setGroupAccountName(accountName);
        vc.setGroupId(groupId);
        return vc;
    }

    /**
     * Tries up to four queries and stops at the first hit: an exact lookup key and contact id,
     * then a partial lookup key with the contact id, then the lookup key alone, then the contact
     * id alone. None of these queries checks the deleted field.
     */
    public VContact findAddressbookContact(String lookupKey, long contactId) throws SQLException {
        Trace trace = PerformanceTracer.startTrace("db_findAddressbookContact");
        VContact contact = null;
        // With contactId 0 the exact match is skipped.
        if (contactId != 0) {
            HashMap<String, Object> values = new HashMap<>(3);
            values.put("contactType", ContactType.Addressbook);
            values.put("data2", lookupKey);
            values.put("data3", contactId);

            QueryBuilder<VContact, String> qb = buildEqualQuery(values, null);
            PreparedQuery<VContact> query = qb.prepare();
            contact = queryForFirst(query);
        }

        // Base criteria for the later comparison queries: Addressbook type and data3 equal to
        // contactId, even when that is 0.
        Map<Pair<String, Comparison>, Object> values = new HashMap<>(2);
        values.put(new Pair<>("contactType", Comparison.Equal), ContactType.Addressbook);
        values.put(new Pair<>("data3", Comparison.Equal), contactId);

        if (contact == null) {
            // Splits the key on '.'. For "a1.b2", the first segment gives data2 LIKE '%a1%'
            // together with the base criteria. A key without a dot gives one element, and this
            // step is skipped.
            String[] values1 = lookupKey.split("\\.");
            if (values1.length > 1) {
                // Copies the base map so the last query can still run without the LIKE clause.
                Map<Pair<String, Comparison>, Object> values1Map = new HashMap<>(values);
                String cn = "%" + values1[0] + "%";
                values1Map.put(new Pair<>("data2", Comparison.Like), cn);

                QueryBuilder<VContact, String> qb1 = buildComparisonQuery(values1Map, null);
                PreparedQuery<VContact> query1 = qb1.prepare();
                contact = queryForFirst(query1);
            }
        }
        if (contact == null) {
            contact = findByLookupKey(lookupKey);
        }
        // Last resort: any Addressbook row with this contact id, whatever its lookup key.
        if (contact == null) {
            QueryBuilder<VContact, String> qb2 = buildComparisonQuery(values, null);
            PreparedQuery<VContact> query2 = qb2.prepare();
            contact = queryForFirst(query2);
        }

        trace.stop();
        return contact;
    }

    public VContact newAddressbookContact(String title, String lookupKey, long contactId, String localUrl, String localThumb) {
        VContact vc = newContact(title, localUrl, localThumb, ContactType.Addressbook);
        vc.setContactLookup(lookupKey);
        vc.setContactId(contactId);
        return vc;
    }

    public VContact newDefaultContact(String title, String localUrl, String localThumb) {
        VContact vc = newContact(title, localUrl, localThumb, ContactType.Default);
        // Uses the id that getDefaultContact reads; since that id is the row id, at most one
        // default row can exist.
        vc.setId("11111111-1111-1111-1111-111111111111");
        return vc;
    }


    /**
     * One thumbnail is shared by all selected contacts. For a photo, the media itself is used when
     * no thumbnail can be made. Existing rows take the new media and lose their options. The
     * contact id is rewritten because the match may have been made by lookup key alone. Each row
     * is flagged modified, so the next backup sync uploads it.
     */
    public void createAddressbookContacts(Context context, List<SelectedContact> selectedItems, Uri mediaUri, boolean photo) throws IOException, SQLException {
        Trace trace = PerformanceTracer.startTrace("db_createAddressbookContacts");
        // Photos get a thumbnail made from the content URI and videos one made from the URI. For a
        // video, a null thumbnail stays null.
        Uri thumbUri = photo ? VideoThumbnails.createThumbnailFromContentUri(context, mediaUri) : VideoThumbnails.createThumbnailFromUri(context, mediaUri);
        if (photo && thumbUri == null) {
            thumbUri = mediaUri;
        }
        String url = mediaUri.toString();
        String thumb = (thumbUri == null) ? null : thumbUri.toString();

        for (SelectedContact itr : selectedItems) {
            VContact vc = findAddressbookContact(itr.lookupKey, itr.id);
            // New rows take the selected display name, and the else branch replaces an existing
            // title with it too.
            if (vc == null) {
                vc = newAddressbookContact(itr.displayName, itr.lookupKey, itr.id, url, thumb);
            } else {
                vc.setContactId(itr.id);
                vc.setTitle(itr.displayName);
                vc.setLocalUrl(url);
                vc.setLocalThumb(thumb);
                clearOptions(vc);
            }
            vc.setAsPhotoContact(photo);
            vc.setModified(true);
            createOrUpdate(vc);
        }

        trace.stop();
    }

    /**
     * Unlike the create methods, a photo uses its own URI as thumbnail without trying to make one.
     * A video gets a generated thumbnail, which may be null. clearOptions runs before the save so
     * that the cleared options reference is stored.
     */
    public void updateMediaFile(Context context, VContact vc, String mediaUri, boolean photo) throws IOException, SQLException {
        Trace trace = PerformanceTracer.startTrace("db_updateMediaFile");
        Uri uri = VideoThumbnails.parseUri(mediaUri);
        Uri thumbUri = photo ? uri : VideoThumbnails.createThumbnailFromUri(context, uri);
        String url = uri.toString();
        String thumb = (thumbUri == null) ? null : thumbUri.toString();
        vc.setLocalUrl(url);
        vc.setLocalThumb(thumb);
        vc.setAsPhotoContact(photo);
        vc.setModified(true);
        clearOptions(vc);
        createOrUpdate(vc);
        trace.stop();

    }

    public void removeContact(VContact vc) throws SQLException {
        // deleteVContact sends the delete broadcast before removing the row.
        deleteVContact(vc);
    }

    @Override
    public int updateRow(VContact row) throws SQLException {
        Trace trace = PerformanceTracer.startTrace("db_update_vcontact");
        int count = updateVContact(row);
        trace.stop();
        return count;
    }

    /**
     * Calls the base insertRow rather than the override, which would lead straight back here. It
     * then broadcasts with the application context, even when the insert count is 0.
     */
    public int createVContact(VContact vContact) throws SQLException {
        Trace trace = PerformanceTracer.startTrace("db_create_vcontact");
        int count = super.insertRow(vContact);
        ContactCache.sendUpdateBroadcast(App.getAppContext(), vContact);
        trace.stop();
        return count;
    }

    public VContact newUnknownContact(String title, String localUrl, String localThumb) {
        VContact vc = newContact(title, localUrl, localThumb, ContactType.Unknown);
        vc.setId("00000000-0000-0000-0000-000000000000");
        return vc;
    }

    /**
     * Same flow as createAddressbookContacts, keyed by group id: one shared thumbnail; existing
     * rows take the new title and media and lose deletable options; every row is marked modified
     * and saved. The account name is set only on new rows.
     */
    public void createGroupContacts(Context context, List<SelectGroupActivity.GroupHolder> groups, Uri mediaUri, boolean photo) throws IOException, SQLException {
        Trace trace = PerformanceTracer.startTrace("db_createGroupContacts");
        Uri thumbUri = photo ? VideoThumbnails.createThumbnailFromContentUri(context, mediaUri) : VideoThumbnails.createThumbnailFromUri(context, mediaUri);
        if (photo && thumbUri == null) {
            thumbUri = mediaUri;
        }
        String url = mediaUri.toString();
        String thumb = (thumbUri == null) ? null : thumbUri.toString();

        for (SelectGroupActivity.GroupHolder itr : groups) {
            VContact vc = findGroupContact(itr.id);
            if (vc == null) {
                vc = newGroupContact(itr.id, itr.title, itr.accountName, url, thumb);
            } else {
                vc.setTitle(itr.title);
                vc.setLocalUrl(url);
                vc.setLocalThumb(thumb);
                clearOptions(vc);
            }
            vc.setAsPhotoContact(photo);
            vc.setModified(true);
            createOrUpdate(vc);
        }

        trace.stop();
    }

    /**
     * Gives the address book contact the video downloaded from a friend's own contact, with a copy
     * of the friend's options when the server sent them.
     */
    public void saveFriend(Context context, VContact friend, String displayName, String lookupKey, File videoFile) throws IOException, SQLException {
        SelectedContact selected = new SelectedContact();
        // A negative contact id from the lookup becomes 0, which makes findAddressbookContact skip
        // its exact match.
        selected.id = Math.max(ContactUtils.getContactIdByLookupKey(context.getContentResolver(), lookupKey), 0);
        selected.lookupKey = lookupKey;
        selected.displayName = displayName;
        // The video file becomes this contact's media, with a generated video thumbnail, and any
        // deletable options the row had are removed.
        createAddressbookContacts(context, Collections.singletonList(selected), VideoThumbnails.toUri(videoFile), false);
        // Read back here because createAddressbookContacts does not return the saved row.
        VContact vc = findAddressbookContact(lookupKey, selected.id);
        if (vc != null && friend.getOptions() != null) {
            if (optionsDao == null) {
                optionsDao = new VOptionsDao(getConnectionSource());
            }
            // The friend's options are copied into a new row with its own id, so the two contacts
            // never share an options row. The copy is inserted before it is linked, and the link
            // is saved through updateVContact with a broadcast.
            VOptions options = optionsDao.copyOptions(friend.getOptions());
            optionsDao.create(options);
            vc.setOptions(options);
            updateVContact(vc);
        }
    }

    @Override
    public int deleteRow(VContact row) throws SQLException {
        return deleteVContact(row);
    }

    /**
     * Calls the base updateRow rather than the override, which would lead back here, then
     * broadcasts even if no row was updated.
     */
    public int updateVContact(VContact contact) throws SQLException {
        Trace trace = PerformanceTracer.startTrace("db_update_vcontact");
        int count =super.updateRow(contact);
        ContactCache.sendUpdateBroadcast(App.getAppContext(), contact);
        trace.stop();
        return count;
    }

    public VContact getDefaultContact() throws SQLException {
        // Returns null when no row has the fixed default id.
        return queryForId("11111111-1111-1111-1111-111111111111");
    }

    public VContact newHiddenContact(String title, String localUrl, String localThumb) {
        VContact vc = newContact(title, localUrl, localThumb, ContactType.HiddenNumber);
        vc.setId("33333333-3333-3333-3333-333333333333");
        return vc;
    }

    @Override
    public int create(VContact data) throws SQLException {
        Trace trace = PerformanceTracer.startTrace("db_create_vcontact");
        int count = createVContact(data);
        trace.stop();
        return count;
    }

    public int deleteVContact(VContact contact) throws SQLException {
        // The delete broadcast goes out before the row is removed and is still sent if the delete
        // then throws.
        ContactCache.sendDeleteBroadcast(App.getAppContext(), contact);
        return super.deleteRow(contact);
    }

    public VContact getUnknownContact() throws SQLException {
        return queryForId("00000000-0000-0000-0000-000000000000");
    }

    public VContact newSelfContact(String title, String localUrl, String localThumb) {
        VContact vc = newContact(title, localUrl, localThumb, ContactType.Self);
        vc.setId("22222222-2222-2222-2222-222222222222");
        return vc;
    }

    @Override
    public int delete(VContact data) throws SQLException {
        return deleteVContact(data);
    }

    public VContact getHiddenContact() throws SQLException {
        return queryForId("33333333-3333-3333-3333-333333333333");
    }

    public VContact getSelfContact() throws SQLException {
        return queryForId("22222222-2222-2222-2222-222222222222");
    }

    public long countContacts() throws SQLException {
        // Counts every row in vContacts, including rows marked deleted and the fixed-id rows.
        String sql = "select count(*) from vContacts";

        return queryRawValue(sql);
    }

    @Override
    public int update(VContact data) throws SQLException {
        Trace trace = PerformanceTracer.startTrace("db_update_vcontact");
        int count = updateVContact(data);
        trace.stop();
        return count;
    }
}
