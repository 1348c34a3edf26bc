package org.mitarex.avesha.vcicore;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.ContactsContract;

import java.util.List;

import org.robolectric.Robolectric;

/**
 * The device's address book for the tests: a small contacts provider on SQLite, registered with
 * Robolectric under the contacts authority. It answers the queries the app makes (contacts, lookup
 * uris, phones, phone lookup, data rows, groups and their summary).
 */
public class FakeContacts extends ContentProvider {
    private static final String PHONE = "vnd.android.cursor.item/phone_v2";
    private static final String MEMBER = "vnd.android.cursor.item/group_membership";
    private SQLiteDatabase db;

    /** Registers a fresh, empty address book. */
    public static FakeContacts install() {
        return Robolectric.setupContentProvider(FakeContacts.class, ContactsContract.AUTHORITY);
    }

    @Override
    public boolean onCreate() {
        db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE contacts(_id INTEGER PRIMARY KEY, display_name TEXT, lookup TEXT, has_phone_number INTEGER)");
        db.execSQL("CREATE TABLE groups(_id INTEGER PRIMARY KEY, title TEXT, account_name TEXT, account_type TEXT, deleted INTEGER DEFAULT 0)");
        db.execSQL("CREATE TABLE raw(_id INTEGER PRIMARY KEY, contact_id INTEGER, mimetype TEXT, data1 TEXT)");
        db.execSQL("CREATE VIEW data AS SELECT raw.*, display_name, lookup, has_phone_number FROM raw JOIN contacts c ON c._id = contact_id");
        db.execSQL("CREATE VIEW phones AS SELECT * FROM data WHERE mimetype = '" + PHONE + "'");
        db.execSQL("CREATE VIEW phone_lookup AS SELECT contact_id AS _id, display_name, lookup, data1 AS number,"
                + " 2 AS type, NULL AS label FROM phones"); // every number is a mobile
        db.execSQL("CREATE VIEW groups_summary AS SELECT g.*, (SELECT count(*) FROM data WHERE mimetype = '" + MEMBER
                + "' AND data1 = g._id AND has_phone_number = 1) AS summ_phones FROM groups g");
        return true;
    }

    /** A contact with the given phone numbers; its lookup key is "key" + its id. */
    public long addContact(String name, String... phones) {
        ContentValues values = new ContentValues();
        values.put("display_name", name);
        values.put("has_phone_number", phones.length > 0 ? 1 : 0);
        long id = db.insert("contacts", null, values);
        db.execSQL("UPDATE contacts SET lookup = 'key' || _id WHERE _id = ?", new Object[]{id});
        for (String phone : phones) addData(id, PHONE, phone);
        return id;
    }

    public void rename(long contactId, String name) {
        db.execSQL("UPDATE contacts SET display_name = ? WHERE _id = ?", new Object[]{name, contactId});
    }

    public long addGroup(String title, String account, long... members) {
        ContentValues values = new ContentValues();
        values.put("title", title);
        values.put("account_name", account);
        values.put("account_type", account == null ? null : "com.google");
        long id = db.insert("groups", null, values);
        for (long member : members) addData(member, MEMBER, String.valueOf(id));
        return id;
    }

    private void addData(long contactId, String mimeType, String data1) {
        ContentValues values = new ContentValues();
        values.put("contact_id", contactId);
        values.put("mimetype", mimeType);
        values.put("data1", data1);
        db.insert("raw", null, values);
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
        List<String> path = uri.getPathSegments();
        String table = path.get(0);
        String where = null;
        String arg = null;
        if (path.get(path.size() - 1).equals("photo")) {
            return null; // no contact has a photo
        } else if (table.equals("contacts") && path.size() == 2) {
            where = "_id = ?";
            arg = path.get(1);
        } else if (table.equals("contacts") && path.size() > 2 && path.get(1).equals("lookup")) {
            where = "lookup = ?";
            arg = path.get(2);
        } else if (table.equals("phone_lookup") && path.size() == 2) {
            where = "number = ?";
            arg = path.get(1);
        } else if (table.equals("data") && path.size() == 2 && path.get(1).equals("phones")) {
            table = "phones";
        } else if (path.size() > 1) {
            return null;
        }
        if (where != null) {
            selection = DatabaseUtils.concatenateWhere(selection, where);
            args = DatabaseUtils.appendSelectionArgs(args, new String[]{arg});
        }
        return db.query(table, projection, selection, args, null, null, sortOrder);
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        throw new UnsupportedOperationException();
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        throw new UnsupportedOperationException();
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        throw new UnsupportedOperationException();
    }
}
